/*
 * Drives a werewolf battle unit for player or AI control. initHero calls loadAtlas for spawn, size
 * and idle frames, then builds the run, two attack, special and death animations once. Under AI
 * control, checkAttackEnd alternates two attacks via resetState and hits through attackWith. Under
 * player control, it plays the special animation and leaps beside gameState.hero mid-way, then
 * spawns a pooled HeroSkill. It returns to the spawn point when the animation ends or
 * onAttackReset runs.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import game.skill.HeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Werewolf extends Hero {

	@Override public void attackTarget() {
		if (this.playerControlled) {
			HeroSkill skill = Pools.obtain(HeroSkill.class);
			skill.initWithUnit(this, this.allies, this.enemies, getName());
			addActor(skill);
		} else {
			attackWith(target);
		}
	}

	@Override public Rectangle getSettings() {
		// These offsets undo the ones in updateXy (offsetX and 24), so the bounds land back on
		// the point that was passed there.
		bounds.setPosition(getX() + offsetX, getY() + 24);
		return bounds;
	}

	@Override public boolean beginIntro(String soundPath) {
		if (this.playerControlled) { return false; }
		super.beginIntro(soundPath);
		setState('A');
		return true;
	}

	@Override public void checkAttackEnd() {
		if (this.playerControlled) {
			// special attack: jump next to the hero, go back to the spawn point when finished
			if (deadAnim.getKeyFrameIndex(stateTime) < 5) return;
			// Frame 5, 0.22 s in at 1.1/25 s per frame: hitDone makes the jump happen once,
			// placing the unit 20 left of and 30 below the hero's bounds.
			if (!hitDone) { hitDone = true; setPosition(gameState.hero.getSettings().x - 20, gameState.hero.getSettings().y - 30); }
			// Tested after the jump, so a finished animation always returns the unit to spawnX,
			// spawnY.
			if (deadAnim.isAnimationFinished(stateTime)) { resetState(); setPosition(spawnX, spawnY); return; }
			// From frame 6, about 0.26 s in, secondHitDone lets the fall-through to attackTarget
			// happen once; later frames return.
			if (deadAnim.getKeyFrameIndex(stateTime) < 6) return;
			if (!secondHitDone) { secondHitDone = true; } else return;
		} else {
			if (variant == 'a') {
				if (attackAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame) return;
				if (hitDone) return;
			} else {
				if (hurtAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame) return;
				if (hitDone) return;
			}
			// Only the AI path sets hitDone here; the player path already set it for the jump.
			hitDone = true;
		}
		attackTarget();
	}

	@Override public void resetState() {
		super.resetState();
		// Flips on every reset, so AI attacks alternate a, b, a, b.
		variant = variant == 'a' ? 'b' : 'a';
	}

	@Override public void drawAttack(Batch batch, float parentAlpha, float offset) {
		TextureRegion frame;
		float x, y, wi, hi;
		if (this.playerControlled) {
			// The special attack is drawn unmirrored at the actor's own position and size, and
			// even while GameUtils.idleScreenShown is set.
			frame = deadAnim.getKeyFrame(stateTime);
			x = getX(); y = getY(); wi = getWidth(); hi = getHeight();
		} else {
			if (variant == 'a') {
				// Nothing is drawn while GameUtils.idleScreenShown is set.
				if (GameUtils.idleScreenShown) return;
				frame = attackAnim.getKeyFrame(stateTime);
				x = !facingLeft ? getX() : getX() + drawWidth;
				y = getY();
				wi = !facingLeft ? drawWidth : -drawWidth; hi = drawHeight;
			} else {
				if (GameUtils.idleScreenShown) return;
				frame = hurtAnim.getKeyFrame(stateTime);
				x = !facingLeft ? getX() : getX() + drawWidth;
				y = getY();
				wi = !facingLeft ? drawWidth : -drawWidth; hi = drawHeight;
			}
		}
		batch.draw(frame, x, y, wi, hi);
	}

	@Override public Rectangle updateHitBox() {
		if (hitBox != null) {
			// The 200-high box from createHitBoxes ends up 50 below bounds.y.
			hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
		}
		return hitBox;
	}

	// ── Asset loading ────────────────────────────────────────────────────────

	@Override public void loadAtlas(float f, float f2) {
		// The idle frames and the 160 by 96 size, scaled by 1.95 to 312 by 187.2, are set only on
		// the first call.
		super.loadAtlas(f, f2);
		updateXy(f, f2);

		if (idleAnim == null) {
			TextureRegion[] idlePaths = new TextureRegion[10];
			int k = 0;
			for (int i = 0; i < 10; i++) {
				idlePaths[k++] = atlas.findRegion("werewolfidle", i + 1);
				if (i == 0) setBounds(spawnX, spawnY, 160, 96);
			}
			setSize(getWidth() * 1.95f, getHeight() * 1.95f);
			idleAnim = new Animation<>(idleDuration / 10, idlePaths);
		}
		this.rank = 'P';
	}

	@Override public void initHero(float playerX, float playerY, int level, String name,
			BattleStage battleStage, Array<Hero> inEnemies, Array<BattleUnit> allies) {
		super.initHero(playerX, playerY, level, name, battleStage, inEnemies, allies);
		loadAtlas(playerX, playerY);

		walkWidth = getWidth();
		walkHeight = getHeight();
		drawWidth = getWidth();
		drawHeight = getHeight();
		skillWidth = getWidth();
		skillHeight = getHeight();

		if (walkAnim == null) {
			// Walk animation
			TextureRegion[] textureRegion = new TextureRegion[6];
			int k = 0;
			for (int i = 0; i < 6; i++) {
				textureRegion[k++] = atlas.findRegion("werewolfrun", i + 1);
			}
			walkAnim = new Animation<>(walkDuration / 6, textureRegion);

			// Attack (First Image)
			textureRegion = new TextureRegion[6];
			k = 0;
			for (int i = 0; i < 6; i++) {
				textureRegion[k++] = atlas.findRegion("werewolf1_atk", i + 1);
			}
			// Hit at index 2 of 6, one third of attackDuration in.
			hitFrame = 2;
			attackFrameTime = attackFrameDuration = attackDuration / 6;
			attackAnim = new Animation<>(attackFrameTime, textureRegion);

			// Second attack (2nd Image)
			textureRegion = new TextureRegion[8];
			k = 0;
			for (int i = 0; i < 8; i++) {
				textureRegion[k++] = atlas.findRegion("werewolf2_atk", i + 1);
			}
			// Hit at index 2 of 8, a quarter of attackDuration in.
			hurtHitFrame = 2;
			hurtFrameTime = hurtFrameDuration = attackDuration / 8;
			hurtAnim = new Animation<>(hurtFrameTime, textureRegion);

			// Special Attack (3rd Image)
			textureRegion = new TextureRegion[25];
			k = 0;
			for (int i = 0; i < 25; i++) {
				textureRegion[k++] = atlas.findRegion("werewolfsp_atk", i + 1);
			}
			deadAnim = new Animation<>(1.1f / 25, textureRegion);

			// Death (4th Image) 
			textureRegion = new TextureRegion[14];
			k = 0;
			for (int i = 0; i < 14; i++) {
				textureRegion[k++] = atlas.findRegion("werewolfdeath", i + 1);
			}
			skillAnim = new Animation<>(deathDuration / 14, textureRegion);
		}
	}

	@Override public void onStatsChanged(float cur, float max) {
		// cur becomes the second attack's total length over its 8 frames: cur 0.4 gives 0.05 s per
		// frame. Needs hurtAnim from initHero.
		hurtFrameTime = hurtFrameDuration = cur / this.hurtAnim.getKeyFrames().length;
		if (this.hurtAnim.getFrameDuration() != hurtFrameDuration) {
			this.hurtAnim.setFrameDuration(hurtFrameDuration);
		}
	}

	@Override public void createHitBoxes() {
		super.createHitBoxes();
		hitBox.setSize(180, 200);
	}

	@Override public void act(float deltaTime) {
		super.act(deltaTime);
		updateAi(deltaTime);
	}

	@Override public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
	}

	@Override public void updateXy(float px, float py) {
		// px 500, py 300 gives setSpawnPoint (375, 276).
		offsetX = 125;
		setSpawnPoint(px - offsetX, py - 24);
	}

	/**
	 * Returns the unit to its spawn point after the superclass reset, undoing the special attack's
	 * jump.
	 */
	@Override public void onAttackReset() { super.onAttackReset(); setPosition(spawnX, spawnY); }
}
