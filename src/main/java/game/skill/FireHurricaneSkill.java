/*
 * Plays a fire skill as three copies of one 12-frame animation drawn side by side, each copy
 * starting when the previous one reaches frame 4. A 200 by 200 hit box moves 200 units right for
 * each copy, and damageTargets hits the targets under it. initWithSkill places the effect beside
 * the hero, and draw then advances the three copies. Each copy has its own timer: elapsedTime for
 * the first, startX for the second and elapsedTime4 for the third.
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

public class FireHurricaneSkill extends CombatActor {

	/**
	 * Set once the third burst's damageTargets call reports a hit, so that burst stops checking.
	 */
	boolean hitLate;

	/**
	 * Timer for the third burst; it advances by frameDelta only while GameUtils.paused is false.
	 */
	float elapsedTime4 = 0.0F;

	public FireHurricaneSkill() {

		TextureAtlas skillAtlas = GameUtils.getAtlas("skill");

		TextureRegion[] frames = new TextureRegion[12];

		TextureRegion region = skillAtlas.findRegion("fire_hurricane_red");

		// the sheet is a single row of 17 frames; frames 5 to 16 are used
		TextureRegion[][] regions = region.split(region.getRegionWidth() / 17, region.getRegionHeight() / 1);

		for (int i = 0, frameIndex = 0; i < frames.length; i++, frameIndex++) {

			frames[frameIndex] = regions[0][i + 5];

		}

		// 12 frames at 0.04 s make each burst last 0.48 s.
		this.idleAnim = new Animation<>(0.04F, frames);

		setSize(350.0F, 350.0F);

		this.bounds.setSize(200.0F, 200.0F);

	}

	@Override

	public void initWithSkill(Hero hero, Array<BattleUnit> targets, String skillName) {

		super.initWithSkill(hero, targets, skillName);

		setPosition(hero.updateHitBox().x + 30.0F, hero.getSettings().y - 10.0F);

		// The hit box starts 50 units below the effect, and draw shifts only its X for the later
		// bursts.
		this.bounds.setPosition(getX(), getY() - 50.0F);

		this.elapsedTime4 = 0.0F;

		this.hitLate = false;

		SoundManager.getInstance().playSoundSafely("Fire_Hit_01");

	}

	/**
	 * Returns true when at least one living target overlaps bounds, and hits each such target once
	 * per call. With skillLevel above 0 the hit uses 1.5 times skillPower, so 200 becomes 300;
	 * otherwise plain tryHit is used.
	 */
	public boolean damageTargets() {

		boolean anyHit = false;

		for (int i = 0; i < this.spriteSource.size; i++) {

			BattleUnit target = (BattleUnit) this.spriteSource.get(i);

			if (!GameUtils.isAlive(target)) {

				continue;

			}

			if (!target.overlapsRect(this.bounds)) {

				continue;

			}

			anyHit = true;

			if (this.skillLevel > 0) {

				tryHitWithPower(target, this.skillPower * 1.5F);

				continue;

			} 

			tryHit(target);

		}

		return anyHit;

	}

	@Override

	public void draw(Batch batch, float deltaTime) {

		super.draw(batch, deltaTime);

		// Frame index of the first burst; 4 or more, about 0.16 s in, starts the second burst. In
		// the animation's normal play mode the index stays on the last frame after the end, so the
		// later bursts keep running.
		int index = this.idleAnim.getKeyFrameIndex(this.elapsedTime);

		if (!this.idleAnim.isAnimationFinished(this.elapsedTime)) {

			if (!GameUtils.idleScreenShown) {

				TextureRegion region = this.idleAnim.getKeyFrame(this.elapsedTime);

				batch.draw(region, getX() - 75.0F, getY() - 40.0F, 350.0F, 350.0F);

			}

			// isCasting makes the first burst deal damage and shake the camera only once, on its
			// first drawn frame; unlike the later bursts it does not retry when nothing is hit.
			if (!this.isCasting) {

				this.isCasting = true;

				damageTargets();

				GameData.getInstance().shakeCamera(30.0F, 300.0F, false, 0.0F);

			}

		}

		if (index >= 4) {

			if (!GameUtils.paused) {

				this.startX += this.frameDelta;

			}

			if (!GameUtils.idleScreenShown) {

				TextureRegion region = this.idleAnim.getKeyFrame(this.startX);

				batch.draw(region, getX() + 130.0F, getY() - 40.0F, 350.0F, 350.0F);

			}

			if (!this.isCritical) {

				this.isCritical = true;

				SoundManager.getInstance().playSoundSafely("Fire_Hit_01");

			}

			// The second and third bursts call damageTargets every frame until it reports a hit,
			// each at its own position.
			if (!this.isHitting) {

				this.bounds.setPosition(getX() + 200.0F, this.bounds.y);

				if (damageTargets()) {

					this.isHitting = true;

				}

			}

			// From here index refers to the second burst, whose frame 4 starts the third.
			index = this.idleAnim.getKeyFrameIndex(this.startX);

			if (index >= 4) {

				if (!GameUtils.paused) {

					this.elapsedTime4 += this.frameDelta;

				}

				if (!GameUtils.idleScreenShown) {

					TextureRegion region = this.idleAnim.getKeyFrame(this.elapsedTime4);

					batch.draw(region, getX() + 330.0F, getY() - 40.0F, 350.0F, 350.0F);

				}

				if (!this.isBlocked) {

					this.isBlocked = true;

					SoundManager.getInstance().playSoundSafely("Fire_Hit_01");

				}

				if (!this.hitLate) {

					this.bounds.setPosition(getX() + 400.0F, this.bounds.y);

					if (damageTargets()) {

						this.hitLate = true;

					}

				}

			}

		}

		// The actor ends when the third burst finishes, about 0.48 s after it starts, even if no
		// later burst ever hit.
		if (this.idleAnim.isAnimationFinished(this.elapsedTime4)) {

			die();

		}

	}

}
