/*
 * Battle priest variant of Hero: frames are drawn from a 100x80 base scaled by speedScale 2.32,
 * and a player-controlled attack spawns one pooled MagicHeroSkill actor. Other units attack
 * through attackWith(target). initHero relies on loadAtlas having set speedScale before it
 * computes the per-state sizes, and act always runs updateAi after the base act.
 */
package game.enemy;

import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.MagicHeroSkill;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BattlePriest extends Hero {

	@Override
	public void attackTarget() {
		if (playerControlled) {
			// A single pooled effect actor is used, keyed by getName().
			MagicHeroSkill effect = Pools.obtain(MagicHeroSkill.class);
			effect.initWithUnit(this, allies, enemies, getName());
			addActor(effect);
		} else {
			attackWith(target);
		}
	}

	@Override
	public boolean beginIntro(String mode) {
		// Player-controlled units return false and skip the intro; others run the base intro and
		// enter state 'A'.
		if (playerControlled)
			return false;
		super.beginIntro(mode);
		setState('A');
		return true;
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
		if (idleAnim == null) {
			TextureRegion[] idleFrames = new TextureRegion[12];
			for (int i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = atlas.findRegion("BattlePriest_Idle", i);
				if (i == 0) {
					// Bounds start at the native 100x80 size and are scaled just below.
					setBounds(spawnX, spawnY, 100, 80);
				}
			}
			speedScale = 2.32f;
			// The scaling sits inside the null check, so it runs only when the idle frames are
			// built; 100x80 becomes 232x185.6.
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

		// Sizes come from the 100x80 constants times speedScale rather than getWidth, giving
		// 232x185.6 for walk, attack and skill.
		walkWidth = 100 * speedScale;
		walkHeight = 80 * speedScale;
		attackWidth = 100 * speedScale;
		attackHeight = 80 * speedScale;
		skillWidth = 100 * speedScale;
		skillHeight = 80 * speedScale;

		// 달리기 + 어택
		if (walkAnim == null) {
			// walk
			TextureRegion[] walkFrames = new TextureRegion[10];
			for (int i = 0; i < walkFrames.length; i++) {
				walkFrames[i] = atlas.findRegion("BattlePriest_Run", i);
			}
			float frameTime = walkDuration;
			walkAnim = new Animation<TextureRegion>(frameTime / walkFrames.length, walkFrames);

			// attack
			TextureRegion[] attackFrames = new TextureRegion[17];
			for (int i = 0; i < attackFrames.length; i++) {
				attackFrames[i] = atlas.findRegion("BattlePriest_Attack", i);
			}
			// 17 frames share attackDuration; for example, 1.7 s gives 0.1 s per frame, so frame 9
			// starts at 0.9 s.
			hitFrame = 9;
			attackFrameDuration = attackDuration / attackFrames.length;
			attackFrameTime = attackFrameDuration;
			attackAnim = new Animation<TextureRegion>(attackFrameDuration, attackFrames);

			// skill
			TextureRegion[] skillFrames = new TextureRegion[13];
			for (int i = 0; i < skillFrames.length; i++) {
				skillFrames[i] = atlas.findRegion("BattlePriest_DeathNoBlood", i);
			}
			frameTime = deathDuration;
			skillAnim = new Animation<TextureRegion>(frameTime / skillFrames.length, skillFrames);
		}
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		// This box is wider than Barbarian's; updateHitBox still lowers it by a quarter of its 200
		// height, which is 50 px.
		hitBox.setSize(320, 200);
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		// updateAi runs on every tick after the base act, with no hold condition as in Barbarian.
		updateAi(dt);
	}

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
	}

	@Override
	public void updateXy(float targetX, float targetY) {
		// Spawns 90 px left of the target x, with the same value stored in offsetX.
		float fxOffset = offsetX = 90;
		setSpawnPoint(targetX - fxOffset, targetY);
	}
}
