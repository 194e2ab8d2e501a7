/*
 * Plays a weapon strike effect twice, the second copy starting shortly after the first, and hits
 * each living target under a 400 by 200 box once per strike. initWithSkill places the effect from
 * the hero's getSettings() rectangle and plays the strike sound. draw then times the two copies
 * with elapsedTime and startX and calls die() when the second copy ends.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;
import com.badlogic.gdx.utils.Array;

public class WeaponStrikeSkill extends CombatActor {

	public WeaponStrikeSkill() {

		TextureAtlas skillAtlas = GameUtils.getAtlas("skill");

		TextureRegion[] frames = new TextureRegion[18];

		for (int i = 0; i < 18; i++) {

			frames[i] = skillAtlas.findRegion("effect66", i + 1);

		}

		// 0.8 s spread over 18 frames gives about 0.044 s per frame.
		this.idleAnim = new Animation<>(0.8F / (float)frames.length, frames);

		setSize(600.0F, 348.0F);

		this.bounds.setSize(400.0F, 200.0F);

		skillLevel = 1;

	}

	@Override

	public void initWithSkill(Hero hero, Array<BattleUnit> targets, String skillName) {

		super.initWithSkill(hero, targets, skillName);

		setPosition(hero.getSettings().x + 30.0F, hero.getSettings().y - 90.0F);

		// The hit box sits 50 units above the effect, and draw realigns its X to the actor on
		// every frame.
		this.bounds.setPosition(getX(), getY() + 50.0F);

		SoundManager.getInstance().playSound("heroWeapon");

	}

	@Override

	public void draw(Batch batch, float deltaTime) {

		super.draw(batch, deltaTime);

		// The first copy is drawn rotated 30 degrees, while the second copy below is drawn
		// unrotated and 10 units higher.
		if (!GameUtils.idleScreenShown)

		batch.draw(this.idleAnim.getKeyFrame(this.elapsedTime), getX() - 175.0F, getY() - 20.0F, getOriginX(), getOriginY(), 580.0F, 336.0F, getScaleX(), getScaleY(), 30.0F);

		int index = this.idleAnim.getKeyFrameIndex(this.elapsedTime);

		if (index >= 0) {

			this.bounds.setPosition(getX(), this.bounds.y);

			// isCasting limits the first strike to one round of hits and one camera shake.
			if (!this.isCasting) {

				this.isCasting = true;

				for (int i = 0; i < this.spriteSource.size; i++) {

					BattleUnit target = (BattleUnit) this.spriteSource.get(i);

					if (!GameUtils.isAlive(target)) {

						continue;

					}

					if (this.bounds.overlaps(target.getSettings())) {

						tryHit(target);

					}

				}

				GameData.getInstance().shakeCamera(20.0F, 200.0F, false, 0.0F);

			}

			// The second pass starts at frame 2, about 0.089 s in. It is timed by startX, which
			// advances only while GameUtils.paused is false.
			if (index >= 2) {

				if (!GameUtils.paused) {

					this.startX += this.frameDelta;

				}

				index = this.idleAnim.getKeyFrameIndex(this.startX);

				if (!GameUtils.idleScreenShown)

				batch.draw(this.idleAnim.getKeyFrame(this.startX), getX() - 175.0F, getY() - 10.0F, getOriginX(), getOriginY(), 580.0F, 336.0F, getScaleX(), getScaleY(), 0.0F);

				// isHitting does the same for the second strike, which also plays the sound again.
				if (index >= 0 && !this.isHitting) {

					this.isHitting = true;

					SoundManager.getInstance().playSound("heroWeapon");

					for (int i = 0; i < this.spriteSource.size; i++) {

						BattleUnit target = (BattleUnit) this.spriteSource.get(i);

						if (!GameUtils.isAlive(target)) {

							continue;

						}

						if (this.bounds.overlaps(target.getSettings())) {

							tryHit(target);

						}

					}

					GameData.getInstance().shakeCamera(20.0F, 200.0F, false, 0.0F);

				}

				// The second copy ends 0.8 s after it starts, about 0.89 s in. Meanwhile the first
				// copy holds its last frame under the normal play mode.
				if (this.idleAnim.isAnimationFinished(this.startX)) {

					die();

				}

			}

		}

	}

}
