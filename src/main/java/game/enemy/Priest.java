/*
 * Priest variant of Hero that heals. When playerControlled, hurtAnim (the Priest_Heal frames)
 * serves as its attack animation: checkAttackEnd fires attackTarget once at hurtHitFrame, which
 * spawns a pooled HeroSpellEffect, heals gameState.hero by 15 and starts a cast. act then adds a
 * heal of 4 per second of unpaused time for two pulses. Other units use attackAnim and
 * attackWith(target). resetCombo cancels any pulses not yet applied.
 */
package game.enemy;

import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.HeroSpellEffect;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;

public class Priest extends Hero {
	/**
	 * casting marks a running heal-over-time; castTimer accumulates unpaused seconds and
	 * castPulses counts heals applied so far.
	 */
	boolean casting = false;
	float castTimer = 0, castPulses = 0;

	@Override
	public void attackTarget() {
		if (playerControlled) {
			HeroSpellEffect effect = Pools.obtain(HeroSpellEffect.class);
			effect.initWithUnit(this, allies, enemies, getName());
			addActor(effect);
			// The immediate heal is 15; with both pulses the full cast heals 15 + 4 + 4 = 23.
			gameState.hero.heal(getName(), 15);

			// Counters restart, so casting again while pulses are pending begins a fresh two-pulse
			// run.
			casting = true;
			castTimer = 0;
			castPulses = 0;
		} else {
			attackWith(target);
		}
	}

	@Override
	public void resetCombo() {
		super.resetCombo();
		// Dropping casting here discards any pulses not yet applied.
		casting = false;
	}

	@Override
	public boolean beginIntro(String mode) {
		if (playerControlled)
			return false;
		super.beginIntro(mode);
		setState('A');
		return true;
	}

	@Override
	public void checkAttackEnd() {
		// 힐러 로직
		if (playerControlled) {
			if (hurtAnim.isAnimationFinished(stateTime)) {
				resetState();
				return;
			} else if (hurtAnim.getKeyFrameIndex(stateTime) >= hurtHitFrame && !hitDone) {
				hitDone = true;
				attackTarget();
			}
		} else {
			// Other units follow the same once-per-animation rule on attackAnim and hitFrame.
			if (attackAnim.isAnimationFinished(stateTime)) {
				resetState();
			} else if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
				hitDone = true;
				attackTarget();
			}
		}
	}

	@Override
	public void drawAttack(Batch batch, float offX, float offY) {
		TextureRegion keyFrame = null;
		float x, y;
		float w, h;

		if (playerControlled) {
			// Nothing is drawn while GameUtils.idleScreenShown is set, in either branch.
			if (GameUtils.idleScreenShown)
				return;
			keyFrame = hurtAnim.getKeyFrame(stateTime);
			// When not facing left, x moves right by the width and the width is negated so the
			// frame draws mirrored; castWidth 187.2 at x 100 spans from 287.2 back to 100.
			x = facingLeft ? getX() - 20 : getX() + castWidth;
			y = getY();
			w = facingLeft ? castWidth : -castWidth;
			h = castHeight;
		} else {
			if (GameUtils.idleScreenShown)
				return;
			keyFrame = attackAnim.getKeyFrame(stateTime);
			x = facingLeft ? getX() - 20 : getX() + attackWidth;
			y = getY();
			w = facingLeft ? attackWidth : -attackWidth;
			h = attackHeight;
		}
		batch.draw(keyFrame, x, y, w, h);
	}

	@Override
	public Rectangle updateHitBox() {
		if (hitBox != null)
			hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
		return hitBox;
	}

	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		updateXy(x, y);
		// speedScale is set outside the null check here, so initHero's scaled sizes hold even when
		// the animations already exist.
		speedScale = 2.34f;
		if (idleAnim == null) {
			TextureRegion[] idleFrames = new TextureRegion[8];
			for (int i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = atlas.findRegion("Priest_Idle", i);
				if (i == 0) {
					setBounds(spawnX, spawnY, 64, 64);
				}
			}
			// The 64x64 frame becomes 149.76 px square.
			setSize(getWidth() * speedScale, getHeight() * speedScale);
			idleAnim = new Animation<>(idleDuration / idleFrames.length, idleFrames);
		}
		rank = 'P';
	}

	@Override
	public void initHero(float x, float y, int idx, String skillName, BattleStage gameState, Array<Hero> allies,
			Array<BattleUnit> enemies) {
		super.initHero(x, y, idx, skillName, gameState, allies, enemies);

		loadAtlas(x, y);

		walkWidth = 64 * speedScale;
		walkHeight = 64 * speedScale;
		// Attack and cast frames use an 80 base, giving 187.2 px versus 149.76 px for walk.
		attackWidth = 80 * speedScale;
		attackHeight = 80 * speedScale;
		castWidth = 80 * speedScale;
		castHeight = 80 * speedScale;
		skillWidth = 64 * speedScale;
		skillHeight = 64 * speedScale;

		// 달리기 + 어택
		if (walkAnim == null) {
			// walk
			TextureRegion[] walkFrames = new TextureRegion[8];
			for (int i = 0; i < walkFrames.length; i++) {
				walkFrames[i] = atlas.findRegion("Priest_Run", i);
			}
			float frameTime = walkDuration;
			walkAnim = new Animation<TextureRegion>(frameTime / walkFrames.length, walkFrames);

			// attack
			TextureRegion[] attackFrames = new TextureRegion[18];
			for (int i = 0; i < attackFrames.length; i++) {
				attackFrames[i] = atlas.findRegion("Priest_Attack", i);
			}
			hitFrame = 8;
			attackFrameDuration = attackDuration / attackFrames.length;
			attackFrameTime = attackFrameDuration;
			attackAnim = new Animation<TextureRegion>(attackFrameDuration, attackFrames);

			// Hurt
			TextureRegion[] hurtFrames = new TextureRegion[18];
			for (int i = 0; i < hurtFrames.length; i++) {
				hurtFrames[i] = atlas.findRegion("Priest_Heal", i);
			}
			// hurtHitFrame 8 of 18 drives the player heal in checkAttackEnd.
			hurtHitFrame = 8;
			hurtFrameDuration = attackDuration * 1.2f / hurtFrames.length;
			// hurtAnim is timed by hurtFrameTime, which takes attackFrameDuration here, so heal
			// frames run at the attack frame rate.
			hurtFrameTime = attackFrameDuration;

			hurtAnim = new Animation<TextureRegion>(hurtFrameTime, hurtFrames);

			// skill
			TextureRegion[] skillFrames = new TextureRegion[12];
			for (int i = 0; i < skillFrames.length; i++) {
				skillFrames[i] = atlas.findRegion("Priest_DeathNoBlood", i);
			}
			frameTime = deathDuration;
			skillAnim = new Animation<TextureRegion>(frameTime / skillFrames.length, skillFrames);
		}
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		hitBox.setSize(320, 200);
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		updateAi(dt);

		if (casting) {
			// Paused time does not advance the timer, but the pulse checks below still run.
			if (!GameUtils.paused) {
				castTimer += dt;
			}
			// The timer resets to 0 rather than subtracting 1, so any fraction past 1.0 s is
			// dropped before the next pulse.
			if (castTimer >= 1.0f) { // 1초마다 힐 1회
				castTimer = 0;
				castPulses++;
				
				gameState.hero.heal(getName(), 4);
			}
			// Casting stops after the second pulse, so only two delayed heals follow each cast.
			if (castPulses >= 2) {
				casting = false;
			}
		}
	}

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
	}

	@Override
	public void updateXy(float targetX, float targetY) {
		// Uses a 45 px offset, half of what the other units use.
		float fxOffset = offsetX = 45;
		setSpawnPoint(targetX - fxOffset, targetY);
	}
}
