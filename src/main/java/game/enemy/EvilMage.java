/*
 * Drives an evil mage battle unit whose animations are cut from single-row sprite sheets, for
 * player or AI control. initHero calls loadAtlas for the 475-square bounds and idle frames, then
 * builds the other animations once. checkAttackEnd waits for the hit frame of the attack that
 * drawAttack is showing, then calls attackTarget. attackTarget either spawns a pooled
 * StrikeHeroSkill for the player or calls attackWith on the target for the AI. resetState flips
 * the AI between its two attacks after each one.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.skill.StrikeHeroSkill;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.math.Rectangle;

/**
 * Mag – uses single-row evilMage sprite sheets:
 *   evilMageIdle    (8 frames) – idle
 *   evilMageRun     (8 frames) – walk
 *   evilMageAttack1 (8 frames) – attack
 *   evilMageAttack2 (8 frames) – secondary attack
 *   evilMageDeath   (7 frames) – death
 */
public class EvilMage extends Hero {

	@Override public void attackTarget() {
		if (this.playerControlled) {
			StrikeHeroSkill skill = Pools.obtain(StrikeHeroSkill.class);
			skill.initWithUnit(this, allies, enemies, getName());
			addActor(skill);
		} else {
			attackWith(target);
		}
	}

	/**
	 * Moves and returns the shared bounds rectangle rather than a new one. It adds offsetX and
	 * 155, while updateXy subtracts 202 and 152, so for an actor at (px-202, py-152) the bounds
	 * land at (px, py+3).
	 */
	@Override public Rectangle getSettings() {
		bounds.setPosition(getX() + offsetX, getY() + 155);
		return bounds;
	}

	@Override public boolean beginIntro(String soundPath) {
		if (this.playerControlled) { return false; }
		super.beginIntro(soundPath);
		setState('A');
		return true;
	}

	/**
	 * Player control shares the second attack's animation and hurtHitFrame 4; the AI uses
	 * attackAnim with hitFrame 3 in variant 'a'. The finished test comes first, so resetState runs
	 * once the animation ends whatever hitDone holds.
	 */
	@Override public void checkAttackEnd() {
		if (this.playerControlled) {
			if (hurtAnim.isAnimationFinished(stateTime)) { resetState(); return; }
			if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame) { return; }
			if (hitDone) { return; }
		} else {
			if (variant == 'a') {
				if (attackAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame) { return; }
			} else {
				if (hurtAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame) { return; }
			}
			if (hitDone) { return; }
		}
		hitDone = true;
		attackTarget();
	}

	@Override public void resetState() {
		super.resetState();
		// Flips on every reset, so AI attacks alternate a, b, a, b.
		if (variant == 'a') { variant = 'b'; }
		else { variant = 'a'; }
	}

	/**
	 * Player control and variant 'b' draw at castWidth by castHeight (465), and variant 'a' at
	 * drawWidth by drawHeight (475). Facing left flips the frame with a negative width drawn from
	 * the right edge.
	 */
	@Override public void drawAttack(Batch batch, float parentAlpha, float offset) {
		TextureRegion frame;
		float x, y, wi, hi;
		if (this.playerControlled) {
			if (GameUtils.idleScreenShown) { return; }
			frame = hurtAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + castWidth;
			y = getY(); wi = !facingLeft ? castWidth : -castWidth; hi = castHeight;
		} else if (variant == 'a') {
			if (GameUtils.idleScreenShown) { return; }
			frame = attackAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth; hi = drawHeight;
		} else {
			if (GameUtils.idleScreenShown) { return; }
			frame = hurtAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + castWidth;
			y = getY(); wi = !facingLeft ? castWidth : -castWidth; hi = castHeight;
		}
		batch.draw(frame, x, y, wi, hi);
	}

	@Override public Rectangle updateHitBox() {
		if (hitBox != null) {
			hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
		}
		return hitBox;
	}

	@Override public void loadAtlas(float f, float f2) {
		super.loadAtlas(f, f2);
		updateXy(f, f2);
		// Unlike the idle frames, these bounds are reset on every call.
		setBounds(spawnX, spawnY, 475, 475);

		if (idleAnim == null) {
			TextureRegion[] textureRegion = new TextureRegion[8];
			TextureRegion sheet = atlas.findRegion("evilMageIdle");
			// TextureRegion.split cuts the region into tiles of the given size and returns them by
			// row, then column. An 800-pixel-wide sheet gives eight 100-pixel frames in row 0, and
			// any remainder from the integer division is left out.
			TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 1);
			int k = 0;
			for (int i = 0; i < 8; i++) {
				textureRegion[k++] = grid[0][i];
			}
			idleAnim = new Animation<>(idleDuration / 8, textureRegion);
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
		// 465, ten less than the 475 bounds, is the size used when drawing the second attack.
		castWidth = 475 - 10.f;
		castHeight = 475 - 10.f;
		skillWidth = getWidth();
		skillHeight = getHeight();

		if (walkAnim == null) {
			// 1) Walk – 8 frames from evilMageRun
			TextureRegion[] textureRegion = new TextureRegion[8];
			TextureRegion sheet = atlas.findRegion("evilMageRun");
			TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 1);
			int k = 0;
			for (int i = 0; i < 8; i++) {
				textureRegion[k++] = grid[0][i];
			}
			walkAnim = new Animation<>(walkDuration / 8, textureRegion);

			// 2) First Image (attack) – 8 frames from evilMageAttack1
			textureRegion = new TextureRegion[8];
			sheet = atlas.findRegion("evilMageAttack1");
			grid = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 1);
			k = 0;
			for (int i = 0; i < 8; i++) {
				textureRegion[k++] = grid[0][i];
			}
			// Hit at index 3 of 8, three eighths of attackDuration into the first attack.
			hitFrame = 3;
			attackFrameTime = attackFrameDuration = attackDuration / 8;
			attackAnim = new Animation<>(attackFrameTime, textureRegion);

			// 3) Second attack – 8 frames from evilMageAttack2
			textureRegion = new TextureRegion[8];
			sheet = atlas.findRegion("evilMageAttack2");
			grid = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 1);
			k = 0;
			for (int i = 0; i < 8; i++) {
				textureRegion[k++] = grid[0][i];
			}
			// Same per-frame time as the first attack; the hit falls at index 4, halfway through.
			hurtHitFrame = 4;
			hurtFrameTime = hurtFrameDuration = attackDuration / 8;
			hurtAnim = new Animation<>(hurtFrameTime, textureRegion);

			// 4) 4th Image (death) – 7 frames from evilMageDeath
			
			textureRegion = new TextureRegion[7];
			sheet = atlas.findRegion("evilMageDeath");
			grid = sheet.split(sheet.getRegionWidth() / 7, sheet.getRegionHeight() / 1);
			k = 0;
			for (int i = 0; i < 7; i++) {
				textureRegion[k++] = grid[0][i];
			}
			skillAnim = new Animation<>(deathDuration / 7, textureRegion);
		}
	}

	@Override public void onStatsChanged(float cur, float max) {
		// cur becomes the second attack's total length: cur 0.8 gives 0.1 s per frame. Needs
		// hurtAnim from initHero.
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
		// Applied after the superclass so it replaces its cooldown.
		cooldown = 0.1f;
	}

	/**
	 * px 500, py 400 gives setSpawnPoint (298, 248).
	 */
	@Override public void updateXy(float px, float py) {
		offsetX = 202.f;
		setSpawnPoint(px - offsetX, py - 152);
	}
}
