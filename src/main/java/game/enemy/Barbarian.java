/*
 * Barbarian variant of Hero that builds its idle, run, attack and skill animations from atlas
 * regions and sizes its hit box. When playerControlled, an attack spawns two pooled
 * HeroSkillEffects actors; otherwise it strikes through attackWith(target). loadAtlas must run
 * before the size fields in initHero are copied, because it sets the bounds they read. While
 * effectPlaying2 is set, act holds the animation still and skips updateAi.
 */
package game.enemy;

import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.HeroSkillEffects;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class Barbarian extends Hero {
	/**
	 * One MoveToAction is kept and reused; it is reset before being re-added, and act polls
	 * isComplete on it.
	 */
	MoveToAction effect = new MoveToAction(); // hero용
	/**
	 * While true, act holds stateTime and skips updateAi. It is cleared in act once the hold ends,
	 * and in loadHeroData.
	 */
	boolean effectPlaying2 = false;

	@Override
	public void attackTarget() {
		if (playerControlled) {
			// The first pooled actor is keyed by getName(); it is already attached by addActor
			// before the local variable is reused below.
			HeroSkillEffects effect = Pools.obtain(HeroSkillEffects.class);
			effect.initWithUnit(this, allies, enemies, getName());
			addActor(effect);

			// effect2
			effect = Pools.obtain(HeroSkillEffects.class);
			effect.initWithUnit(this, allies, enemies, "barbarianHero2");
			addActor(effect);
		} else
			attackWith(target);
	}

	@Override
	public boolean beginIntro(String mode) {
		// Returning false means player-controlled units skip the intro; other units run the base
		// intro and then enter state 'A'.
		if (playerControlled)
			return false;
		super.beginIntro(mode);
		setState('A');

		if (playerControlled) {
			Hero hero = gameState.hero;

			effect.reset();
			float heroX = hero.getSettings().x;
			float heroY = hero.getSettings().y;
			effect.setPosition(heroX - 20, heroY - 8);
			effect.setDuration(0.15f);
			addAction(effect);
			effectPlaying2 = true;
		}
		return true;
	}

	@Override
	public Rectangle updateHitBox() {
		// The box sits 30 px right of bounds and drops by a quarter of its own height, so the
		// 200-high box from createHitBoxes sits 50 px below bounds.y.
		if (hitBox != null)
			hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
		return hitBox;
	}

	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		// updateXy runs first so spawnX/spawnY already hold the offset point when setBounds reads
		// them.
		updateXy(x, y);
		if (idleAnim == null) {
			TextureRegion[] idleFrames = new TextureRegion[12];
			for (int i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = atlas.findRegion("Barbarian_Red_Idle", i);
				if (i == 0) {
					// The native 242x155 frame size is set once; initHero copies
					// getWidth/getHeight from it.
					setBounds(spawnX, spawnY, 242, 155);
				}
			}
			// idleDuration is split evenly over the frames; for example, 1.2 s over 12 frames
			// gives 0.1 s per frame.
			idleAnim = new Animation<>(idleDuration / idleFrames.length, idleFrames);
		}
		rank = 'P';
	}

	@Override
	public void initHero(float x, float y, int idx, String skillName, BattleStage gameState, Array<Hero> allies,
			Array<BattleUnit> enemies) {
		super.initHero(x, y, idx, skillName, gameState, allies, enemies);
		loadAtlas(x, y);
		
		walkWidth = getWidth();
		walkHeight = getHeight();
		attackWidth = getWidth();
		attackHeight = getHeight();
		skillWidth = getWidth();
		skillHeight = getHeight();

		// 달리기 + 어택
		if (walkAnim == null) {
			// walk
			TextureRegion[] walkFrames = new TextureRegion[10];
			// All of these animations are built only while walkAnim is still null, so a reused
			// instance keeps its first set.
			for (int i = 0; i < walkFrames.length; i++) {
				walkFrames[i] = atlas.findRegion("Barbarian_Red_Run", i);
			}
			float frameTime = walkDuration;
			walkAnim = new Animation<TextureRegion>(frameTime / walkFrames.length, walkFrames);

			// attack
			TextureRegion[] attackFrames = new TextureRegion[10];
			for (int i = 0; i < attackFrames.length; i++) {
				attackFrames[i] = atlas.findRegion("Barbarian_Red_Attack", i);
			}
			// The frame index is zero-based; with a 1 s attackDuration over 10 frames, frame 4
			// begins at 0.4 s.
			hitFrame = 4;
			attackFrameDuration = attackDuration / attackFrames.length;
			attackFrameTime = attackFrameDuration;
			attackAnim = new Animation<TextureRegion>(attackFrameDuration, attackFrames);

			// skill
			TextureRegion[] skillFrames = new TextureRegion[13];
			for (int i = 0; i < skillFrames.length; i++) {
				skillFrames[i] = atlas.findRegion("Barbarian_Red_DeathNoBlood", i);
			}
			frameTime = deathDuration;
			skillAnim = new Animation<TextureRegion>(frameTime / skillFrames.length, skillFrames);
		}
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		// Replaces the base size, which updateHitBox uses for its quarter-height drop.
		hitBox.setSize(180, 200);
	}

	@Override
	public void act(float dt) {
		super.act(dt);

		// skill effect에 있을 때 업지
		if (effectPlaying2) {
			if (effect.isComplete()) {
				// Once the move finishes, the hold ends only when the attack animation reaches
				// frame 6.
				if (attackAnim.getKeyFrameIndex(stateTime) >= 6) {
					resetPosition();
					effectPlaying2 = false;
				}
			} else {
				// Until the move completes, stateTime is pinned at 0.0855 s, so the attack
				// animation stays on the frame covering that time.
				stateTime = 0.0855f;
			}
		} else {
			updateAi(dt);
		}
	}

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		// Set after the base load so these values win over anything it assigns; clearing the flag
		// stops a reload from starting in the held state.
		cooldown = 0.1f;
		effectPlaying2 = false;
	}

	@Override
	public void updateXy(float targetX, float targetY) {
		// The chained assignment also stores 90 in offsetX; for example, target x 300 gives spawn
		// x 210.
		float fxOffset = offsetX = 90;
		setSpawnPoint(targetX - fxOffset, targetY);
	}
}
