/*
 * Runs a hero skill in one of two forms chosen by the char given to activate. With 'I' it plays
 * only a short intro effect; with any other value it plays a looping effect under chained passes
 * of the 9-frame idleAnim and hits targets in the hit box. activate places the actor according to
 * Layout.mirrored and the variant, and resets every timer, counter and the hit list before draw
 * runs. draw advances the passes, hits each overlapping target at most once per pass and reports
 * the outcome through canHit and this.target.skillLocked.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.GameSave;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;
import com.badlogic.gdx.utils.Array;

public class HeroSkillF1 extends CombatActor {

	/**
	 * Targets already hit in the current pass; it is cleared as each new pass starts, so a target
	 * can be hit once per pass.
	 */
	Array<BattleUnit> hitTargets = new Array<>();

	/**
	 * hitCount1 to hitCount3 hold the key frame indexes of the first three passes, not counts.
	 */
	public int hitCount1 = 0;

	public int hitCount2 = 0;

	public int hitCount3 = 0;

	char variant = 'I';

	/**
	 * elapsed1 to elapsed3 time the second, third and fourth passes of idleAnim.
	 */
	float elapsed1 = 0.0F;

	float elapsed2 = 0.0F;

	float elapsed3 = 0.0F;

	boolean finished2 = false;

	/**
	 * Written by the hit loop in draw; false from activate until that loop first runs.
	 */
	public boolean canHit = true;

	public Animation<TextureRegion> introAnim;

	public Animation<TextureRegion> mainAnim;

	public HeroSkillF1() {

		TextureRegion[] frames = new TextureRegion[9];

		TextureAtlas skillAtlas = GameUtils.getAtlas("skill");

		for (int i = 0; i < frames.length; i++) {

			frames[i] = skillAtlas.findRegion("heroSkill", i + 1);

		}

		// 9 frames at 0.042 s, so each pass lasts 0.378 s.
		this.idleAnim = new Animation<>(0.042F, frames);

		setSize(516.0F, 200.0F);

		TextureRegion[] introFrames = new TextureRegion[6];

		for (int i = 0; i < introFrames.length; i++) {

			introFrames[i] = skillAtlas.findRegion("effect7", i + 1);

		}

		this.introAnim = new Animation<>(0.038F, introFrames);

		TextureRegion[] mainFrames = new TextureRegion[10];

		for (int i = 0; i < mainFrames.length; i++) {

			mainFrames[i] = skillAtlas.findRegion("effect95", i + 1);

		}

		this.mainAnim = new Animation<>(0.052F, mainFrames);

		this.bounds.setSize(200.0F, 200.0F);

	}

	public void activate(Hero hero, Array<BattleUnit> targets, char var) {

		super.initWithSkill(hero, targets, "heroSkillF1");

		if (Layout.mirrored) {

			if (var == 'I') {

				setPosition(hero.getX() - 50.0F, hero.getY() - 20.0F);

			} else {

				setPosition(hero.getX() + 180.0F, hero.getY() - 20.0F);

			}

		} else if (var == 'I') {

			setPosition(hero.getX() - 50.0F, hero.getY() - 47.0F);

		} else {

			setPosition(hero.getX() + 210.0F, hero.getY() - 47.0F);

		}

		this.bounds.setPosition(getX(), getY() - 30.0F);

		// A single target with the playAutoS option narrows the hit box from 200 to 100 units.
		if (GameSave.getInstance().isOption("playAutoS") && targets.size == 1) {

			this.bounds.setWidth(100.0F);

		} else {

			this.bounds.setWidth(200.0F);

		}

		this.canMove = false;

		this.variant = var;

		this.elapsed1 = 0.0F;

		this.elapsed2 = 0.0F;

		this.elapsed3 = 0.0F;

		this.hitCount1 = 0;

		this.hitCount2 = 0;

		this.hitCount3 = 0;

		this.finished2 = false;

		this.canHit = false;

		this.hitTargets.clear();

		// Each activate call adds 1000 to skillPower while skillLevel is above 0.
		if (this.skillLevel > 0) {

			this.skillPower += 1000.0F;

		}

	}

	@Override

	public void draw(Batch batch, float deltaTime) {

		super.draw(batch, deltaTime);

		// The hit box X is set again on every frame, so only the Y chosen in activate lasts.
		if (Layout.mirrored) {

			this.bounds.setX(getX() + 200.0F);

		} else {

			this.bounds.setX(getX() + 180.0F);

		}

		// Variant 'I' only plays introAnim. It never hits, never writes skillLocked and never
		// calls die() itself, so it ends only through the rank and displayName check at the bottom
		// of draw.
		if (this.variant == 'I') {

			if (!this.introAnim.isAnimationFinished(this.elapsedTime)) {

				if (Layout.mirrored) {

					if (!GameUtils.idleScreenShown) {

						TextureRegion region = this.introAnim.getKeyFrame(this.elapsedTime, true);

						batch.draw(region, getX() + 90.0F, getY() + 12.0F, 450.0F, 176.0F);

					}

				} else if (!GameUtils.idleScreenShown) {

					TextureRegion region = this.introAnim.getKeyFrame(this.elapsedTime, true);

					batch.draw(region, getX() + 200.0F, getY() + 12.0F, 450.0F, 176.0F);

				}

			}

		} else {

			// mainAnim loops and is drawn twice, 25 units apart, before the idleAnim passes, which
			// are drawn over it.
			if (Layout.mirrored) {

				TextureRegion region = this.mainAnim.getKeyFrame(this.elapsedTime, true);

				batch.draw(region, getX() - 110.0F, getY(), 320.0F, 150.0F);

				region = this.mainAnim.getKeyFrame(this.elapsedTime, true);

				batch.draw(region, getX() - 85.0F, getY(), 320.0F, 150.0F);

			} else {

				TextureRegion region = this.mainAnim.getKeyFrame(this.elapsedTime, true);

				batch.draw(region, getX() - 85.0F, getY() + 20.0F, 280.0F, 155.0F);

				region = this.mainAnim.getKeyFrame(this.elapsedTime, true);

				batch.draw(region, getX() - 60.0F, getY() + 20.0F, 280.0F, 155.0F);

			}

			// The three passes of idleAnim are chained. Each pass starts its own timer once the
			// previous pass reaches frame 5, about 5 × 0.042 = 0.21 s in. Each timer advances only
			// while GameUtils.paused is false.
			this.hitCount1 = this.idleAnim.getKeyFrameIndex(this.elapsedTime);

			if (!this.idleAnim.isAnimationFinished(this.elapsedTime)) {

				if (!GameUtils.idleScreenShown) {

					TextureRegion region2 = this.idleAnim.getKeyFrame(this.elapsedTime);

					batch.draw(region2, getX(), getY(), getWidth(), getHeight());

				}

			}

			boolean lockTarget = false;

			// When the first pass reaches frame 5, the second pass starts, and on its first frame
			// isCasting shakes the camera and clears hitTargets.
			if (this.hitCount1 >= 5) {

				if (!GameUtils.paused) {

					this.elapsed1 += this.frameDelta;

				}

				if (!this.idleAnim.isAnimationFinished(this.elapsed1)) {

					if (!GameUtils.idleScreenShown) {

						TextureRegion region2 = this.idleAnim.getKeyFrame(this.elapsed1);

						batch.draw(region2, getX(), getY(), getWidth(), getHeight());

					}

				}

				if (!this.isCasting) {

					this.isCasting = true;

					GameData.getInstance().shakeCamera(15.0F, 300.0F, false, 0.0F);

					this.hitTargets.clear();

				}

			}

			this.hitCount2 = this.idleAnim.getKeyFrameIndex(this.elapsed1);

			// isHitting clears hitTargets once as the third pass starts, without a shake.
			if (this.hitCount2 >= 5) {

				if (!GameUtils.paused) {

					this.elapsed2 += this.frameDelta;

				}

				if (!this.idleAnim.isAnimationFinished(this.elapsed2)) {

					if (!GameUtils.idleScreenShown) {

						TextureRegion region2 = this.idleAnim.getKeyFrame(this.elapsed2);

						batch.draw(region2, getX(), getY(), getWidth(), getHeight());

					}

				}

				if (!this.isHitting) {

					this.isHitting = true;

					this.hitTargets.clear();

				}

			}

			this.hitCount3 = this.idleAnim.getKeyFrameIndex(this.elapsed2);

			if (this.hitCount3 >= 5) {

				if (!GameUtils.paused) {

					this.elapsed3 += this.frameDelta;

				}

				if (!this.idleAnim.isAnimationFinished(this.elapsed3)) {

					if (!GameUtils.idleScreenShown) {

						TextureRegion region2 = this.idleAnim.getKeyFrame(this.elapsed3);

						batch.draw(region2, getX(), getY(), getWidth(), getHeight());

					}

				}

				// finished2 does the same for the fourth pass, with a second camera shake.
				if (!this.finished2) {

					this.finished2 = true;

					GameData.getInstance().shakeCamera(15.0F, 300.0F, false, 0.0F);

					this.hitTargets.clear();

				}

			}

			// Hitting lasts until the pass timed by elapsed2 reaches its last frame, index 8,
			// about 0.34 s after that pass starts; before that pass starts, hitCount3 is 0.
			if (this.hitCount3 <= 7) {

				boolean allHit = true;

				int hitAmount = 0;

				int skipped = 0;

				// Each living target that overlaps bounds and is not yet in hitTargets gets one
				// tryHit and is recorded.
				for (int i = 0; i < this.spriteSource.size; i++) {

					BattleUnit target = (BattleUnit) this.spriteSource.get(i);

					if (!GameUtils.isAlive(target)) {

						continue;

					}

					if (!target.overlapsRect(this.bounds)) {

						continue;

					}

					skipped = 1;

					if (this.hitTargets.contains(target, true)) {

						continue;

					}

					hitAmount++;

					if (!tryHit(target)) {

						allHit = false;

					}

					this.hitTargets.add(target);

				}

				// skipped is set when any living target overlaps the hit box
				if (skipped != 0) {

					// canHit is true when nothing overlaps, false when only already-hit targets
					// overlap, and otherwise true only if every tryHit of this frame succeeded.
					// For example, one new target whose tryHit returns false gives hitAmount 1 and
					// allHit false, so canHit and lockTarget are both false.
					if (hitAmount <= 0) {

						this.canHit = false;

					} else {

						if (allHit) {

							this.canHit = true;

						} else {

							this.canHit = false;

						}

						lockTarget = allHit;

					}

				} else {

					this.canHit = true;

				}

			}

			// skillLocked is rewritten on every frame. It is true only on a frame where new
			// targets were hit and all those hits succeeded, and it stays false once the hit
			// window closes.
			this.target.skillLocked = lockTarget;

			// Each pass starts about 0.21 s after the previous one, so the fourth pass ends about
			// 0.63 + 0.378 ≈ 1.01 s in, later if the game is paused.
			if (this.idleAnim.isAnimationFinished(this.elapsed3)) {

				die();

			}

		}

		// This check applies to both variants and ends the actor whenever this.target has rank 'H'
		// or its displayName differs from the name given in activate.
		if (this.target.rank == 'H' || !this.target.displayName.equals("heroSkillF1")) {

			die();

		}

	}

}
