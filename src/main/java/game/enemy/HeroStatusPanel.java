/*
 * Shows the hero's hp in one left-aligned label. act redraws it at most every refreshInterval
 * seconds and skips the redraw while the idle screen is up.
 */
package game.enemy;

import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The lead hero's status line: its hp as "current / max". It follows the hero's
 * hp on its own every refreshInterval seconds; refresh() updates it at once, as after a battle
 * reset, when the hero's hp has been set back.
 */
public class HeroStatusPanel extends Table {
	Hero2 hero;
	Label hpLabel;

	float refreshTimer = 0;
	float refreshInterval = 0.25f;

	public HeroStatusPanel(Hero2 hero) {
		this.hero = hero;
		setSize(200, 40);
		left();

		hpLabel = new Label("", GameUtils.getPanelButtonStyle());
		// 8 is the left value of libGDX's Align.
		hpLabel.setAlignment(8);
		add(hpLabel).width(200).height(30);
		refresh();
	}

	public void refresh() {
		refreshTimer = 0;
		// hpValue is held as text and is read as a number before formatting.
		double current = GameUtils.parseDoubleSafe(hero.hpValue);
		// The hp never shows below zero.
		if (current < 0) current = 0;
		hpLabel.setText(GameUtils.formatLargeNumber(current, 6) + " / " + GameUtils.formatLargeNumber(hero.maxHp, 6));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		refreshTimer += delta;
		// The timer keeps growing while the idle screen is shown, so the first frame after the
		// idle screen closes refreshes at once.
		if (GameUtils.idleScreenShown || refreshTimer < refreshInterval) return;
		refresh();
	}
}
