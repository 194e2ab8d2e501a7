/*
 * Rogue variant of Hero with three attack modes. When not player-controlled, variant 'a' strikes
 * through attackWith(target) and counts comboCount; once resetState sees five or more, variant 'b'
 * plays the throw frames in hurtAnim and spawns a "rogueHeroSub" HeroSkill. When playerControlled,
 * the special-attack frames in deadAnim play: the unit jumps beside gameState.hero at frame 12 and
 * spawns one "rogueHero" HeroSkill at frame 16. After the animation ends, checkAttackEnd and
 * onAttackReset both return it to its spawn point.
 */
package game.enemy;

import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.HeroSkill;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;

public class Rogue extends Hero {

	@Override
	public void attackTarget() {
		// Stays null only on the variant 'a' path, which returns before addActor.
		HeroSkill effect = null;

		if (playerControlled) {
			effect = Pools.obtain(HeroSkill.class);
			effect.initWithUnit(this, allies, enemies, "rogueHero");
		} else {
			if (variant == 'a') {
				attackWith(target);
				// Only melee hits raise comboCount; resetState reads it to decide when to switch
				// to the throw.
				comboCount++;
				return;
			}
			effect = Pools.obtain(HeroSkill.class);
			effect.initWithUnit(this, allies, enemies, "rogueHeroSub");
		}
		addActor(effect);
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
		if (playerControlled) {
			if (deadAnim.isAnimationFinished(stateTime)) {
				resetState();
				// Returns to the spawn point after the teleport made for the special attack.
				setPosition(spawnX, spawnY);
		        return;
		    }
		    int frame = deadAnim.getKeyFrameIndex(stateTime);

		    // At 0.03 s per frame, frame 12 begins at 0.36 s and frame 16 at 0.48 s, and the 22
		    // frames finish at 0.66 s.
		    if (frame < 12) return;
		    if (!hitDone) {                           // ① 1번 비트
		        hitDone = true;
		        // With controlKey 'A' the unit lands 25 px right of the hero, otherwise 20 px left
		        // of it; it is also placed 15 px below the hero.
		        float x = (gameState.controlKey=='A')?gameState.hero.getSettings().x+25:gameState.hero.getSettings().x-20;
		        setPosition(x, gameState.hero.getSettings().y-15);
		    }
		    if (frame < 16) return;
		    // The first call at frame 16 or later falls through to attackTarget; later calls
		    // return, so one effect is spawned per special attack.
		    if (!secondHitDone) {                           // ② 2번 비트
		        secondHitDone = true;
		        
		    } else return;
		    
		} else {
			// The animation checked depends on the variant: attackAnim with hitFrame for 'a', and
			// the throw frames in hurtAnim with hurtHitFrame for 'b'.
			if (variant == 'a') {
				if (attackAnim.isAnimationFinished(stateTime)) {
					resetState();
					return;
				} else if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame)
					return;
			}else {
				if (hurtAnim.isAnimationFinished(stateTime)) {
					resetState();
					return;
				} else if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame)
					return;
			}
			// hitDone ensures attackTarget fires only once per animation.
			if (hitDone) return;
	        hitDone = true;
		}
		
		attackTarget();
	}

	@Override
	public void resetState() {
		super.resetState();
		// For example, the fifth melee hit leaves comboCount at 5, so the next attack is 'b' and
		// the count returns to 0. The throw adds nothing to the count, so the following reset
		// picks 'a' again.
		if(comboCount >= 5) {
			variant = 'b';
			comboCount = 0;
		}else
			variant = 'a';
	}

	@Override
	public void drawAttack(Batch batch, float offX, float offY) {
		TextureRegion keyFrame = null;
		float x, y;
		float w, h;

		if (playerControlled) {
			if (GameUtils.idleScreenShown)
				return;
			
			// 끝나기 전에
			if(deadAnim.getKeyFrameIndex(stateTime) >= 12) {
				keyFrame = deadAnim.getKeyFrame(stateTime);
				x = getX() + getWidth() + 250;
				y = getY();
				w = -getWidth();
				h = getHeight();
				batch.draw(keyFrame, x, y, w, h);
				return;
			}else
				keyFrame = deadAnim.getKeyFrame(stateTime);
		} else {
			if (variant == 'a') {
				if (GameUtils.idleScreenShown)
					return;
				keyFrame = attackAnim.getKeyFrame(stateTime);
			} else {
				if (GameUtils.idleScreenShown)
					return;
				keyFrame = hurtAnim.getKeyFrame(stateTime);
			}
		}
		// Earlier special-attack frames and all non-player frames draw unflipped at the actor's
		// own bounds.
		x = getX();
		y = getY();
		w = getWidth();
		h = getHeight();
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
		TextureRegion ogg[];
		if (idleAnim == null) {
			ogg = new TextureRegion[11];
			for (int i = 0; i < ogg.length; i++) {
				ogg[i] = atlas.findRegion("Rogue_Red_Idle", i);
				if (i == 0) {
					// Native 255x255 bounds; initHero copies them into every per-state size.
					setBounds(spawnX, spawnY, 255, 255);
				}
			}
			idleAnim = new Animation<>(idleDuration / ogg.length, ogg);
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

		TextureRegion[] frames;
		float frameTime;
		// 달리기 + 어택
		if (walkAnim == null) {
			// walk
			frames = new TextureRegion[10];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = atlas.findRegion("Rogue_Red_Run", i);
			}
			frameTime = walkDuration;
			walkAnim = new Animation<TextureRegion>(frameTime / frames.length, frames);

			// attack
			frames = new TextureRegion[10];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = atlas.findRegion("Rogue_Red_Attack", i);
			}
			hitFrame = 4;
			attackFrameDuration = attackDuration / frames.length;
			attackFrameTime = attackFrameDuration;
			attackAnim = new Animation<TextureRegion>(attackFrameDuration, frames);

			// hurt
			frames = new TextureRegion[11];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = atlas.findRegion("Rogue_Red_Throw", i);
			}
			// Throw strike at frame 3 of 11; onStatsChanged later retimes these frames.
			hurtHitFrame = 3;
			hurtFrameDuration = attackDuration / frames.length;
			hurtFrameTime = hurtFrameDuration;
			hurtAnim = new Animation<TextureRegion>(hurtFrameTime, frames);
			
			// skill
			frames = new TextureRegion[22];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = atlas.findRegion("Rogue_Red_Special Attack", i);
			}
			// A fixed 0.03 s per frame, so the special attack lasts 0.66 s regardless of
			// attackDuration.
			deadAnim = new Animation<TextureRegion>(0.03f, frames);
			
			// bleed
			frames = new TextureRegion[14];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = atlas.findRegion("Rogue_Red_DeathNoBlood", i);
			}
			frameTime = deathDuration;
			skillAnim = new Animation<TextureRegion>(frameTime / frames.length, frames);
		}
	}
	
	@Override
	public void onStatsChanged(float animTimeAttack, float animTimeSkill) {
		// 새 간격으로 업데이트
		hurtFrameDuration = animTimeAttack / hurtAnim.getKeyFrames().length;
		hurtFrameTime = hurtFrameDuration;
		// 키프레임이 바뀌어도 첫 틱에 바르게 반영되도록 동기화
		if (hurtAnim.getFrameDuration() != hurtFrameTime) {
			hurtAnim.setFrameDuration(hurtFrameTime);
		}
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		// updateHitBox lowers this box by 50 px, a quarter of its height.
		hitBox.setSize(180, 200);
	}
	
	@Override
	public void act(float dt) {
		super.act(dt);
		updateAi(dt);
	}

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
	}
	
	@Override
	public void updateXy(float targetX, float targetY) {
		// Spawns 95 px left of the target x, with the offset also stored in offsetX.
		float fxOffset = offsetX = 95;
		setSpawnPoint(targetX - fxOffset, targetY);
	}

	@Override
	public void onAttackReset() {
		super.onAttackReset();
		// Snaps back to the spawn point, matching the position restore at the end of the special
		// attack.
		setPosition(spawnX, spawnY);
	}
}
