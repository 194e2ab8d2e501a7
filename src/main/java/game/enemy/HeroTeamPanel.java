/*
 * Shows one 36 x 36 portrait for each entry of battle.units, found in the icon atlas as "hero_"
 * plus the unit's name. The joined names are cached in the actor's name so an unchanged team is
 * not rebuilt.
 */
package game.enemy;

import app.asset.GameUtils;
import app.sound.BattleStage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * The row of portraits of the heroes fighting beside the lead hero, in their slot order.
 * refresh() lays the row out again for the battle's current team, after a new team is set.
 */
public class HeroTeamPanel extends Table {
	BattleStage battle;

	public HeroTeamPanel(BattleStage battle) {
		this.battle = battle;
		setSize(220, 40);
		left();
		// The name holds the comma-joined hero names currently laid out; "" means none.
		setName("");
		refresh();
	}

	public void refresh() {
		String names = "";
		for (int i = 0; i < battle.units.size; i++) {
			// Two units named a and b give "a,b". The same string means the same team in the same
			// order.
			names += (i > 0 ? "," : "") + battle.units.get(i).getName();
		}
		// Rebuilds the row only when the team or its order changed.
		if (getName().equals(names)) return;
		setName(names);
		// clear() drops the old portraits and their cells before the new row is added.
		clear();
		for (int i = 0; i < battle.units.size; i++) {
			// Each unit name needs a matching "hero_" region, because findRegion returns null when
			// the region is missing.
			Image portrait = new Image(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + battle.units.get(i).getName())));
			add(portrait).width(36).height(36).padRight(4);
		}
	}
}
