/*
 * Drives a fire mage battle unit whose animations come from zero-based atlas regions, for player
 * or AI control. initHero calls loadAtlas for spawn, size and idle frames, sets fixed drawing
 * sizes and builds the other animations once. attackTarget sends player attacks through a reused
 * FireMageSkill and AI attacks through pooled HeroSkills. drawAttack picks its animation by
 * control alone, with no variant switching.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import app.ui.CombatActor;
import game.skill.FireMageSkill;
import game.skill.HeroSkills;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class FireMage extends Hero {

	/**
	 * Created lazily in beginIntro and reused rather than pooled.
	 */
	FireMageSkill heroSprite;

	@Override public void attackTarget() {
		CombatActor skill;
		if (playerControlled) {
			// The same object is reinitialised on each call, with x 0 and its y taken from
			// gameState.hero's bounds.
			heroSprite.initAtPosition(0.0f, gameState.hero.bounds.y, this, allies, enemies, "fireMageHero");

			skill = heroSprite;
		} else {
			HeroSkills heroSkill = Pools.obtain(HeroSkills.class);
			skill = heroSkill;
			heroSkill.initWithUnit(this, allies, enemies, getName());
		}

		addActor(skill);
	}

	@Override public boolean beginIntro(String soundPath) {
		if (this.playerControlled) { return false; }
		super.beginIntro(soundPath);

		if (heroSprite == null) {
			heroSprite = new FireMageSkill();
		}
		setState('A');
		return true;
	}

	/**
	 * Player control draws the Firemage_Attack frames and the AI draws the Firemage_AttackNoEffect
	 * ones, both at 220 by 220. Facing right shifts the frame 15 left; facing left flips it with a
	 * negative width drawn from getX()+220.
	 */
	@Override public void drawAttack(Batch batch, float parentAlpha, float offset) {
		TextureRegion frame;
		float x, y, wi, hi;
		if (this.playerControlled) {
			if (GameUtils.idleScreenShown) { return; }
			frame = hurtAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() - 15.0f : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth; hi = drawHeight;
		} else {
			if (GameUtils.idleScreenShown) { return; }
			frame = attackAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() - 15.0f : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth; hi = drawHeight;
		}
		batch.draw(frame, x, y, wi, hi);
	}

	@Override public Rectangle updateHitBox() {
		if (hitBox != null) {
			hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
		}
		return hitBox;
	}

	@Override public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		updateXy(x, y);

		if (idleAnim == null) {
			TextureRegion[] textureRegion = new TextureRegion[10];
			for (int k = 0; k < 10; k++) {
				// Indices start at 0 here; the first frame sets 80 by 64 bounds, which the 2.2
				// scale makes 176 by 140.8.
				textureRegion[k] = atlas.findRegion("Firemage_Idle", k);
				if (k == 0) { setBounds(spawnX, spawnY, 80, 64); }
			}
			setSize(getWidth() * 2.2f, getHeight() * 2.2f);
			idleAnim = new Animation<>(idleDuration / 10, textureRegion);
		}

		this.rank = 'P';
	}

	@Override public void initHero(float playerX, float playerY, int level, String name,
			BattleStage battleStage, Array<Hero> inEnemies, Array<BattleUnit> allies) {
		super.initHero(playerX, playerY, level, name, battleStage, inEnemies, allies);
		loadAtlas(playerX, playerY);
		// Fixed sizes from the 80 by 64 base at scale 2.2, so they don't depend on the current
		// actor size; drawing uses a larger 100-square base, giving 220.
		walkWidth = 80 * 2.2f;
		walkHeight = 64 * 2.2f;
		drawWidth = 100 * 2.2f;
		drawHeight = 100 * 2.2f;
		skillWidth = 80 * 2.2f;
		skillHeight = 64 * 2.2f;

		if (walkAnim != null) { return; }

		TextureRegion[] textureRegion = new TextureRegion[8];
		for (int k = 0; k < 8; k++) {
			textureRegion[k] = atlas.findRegion("Firemage_Move", k);
		}
		walkAnim = new Animation<>(walkDuration / 8, textureRegion);

		textureRegion = new TextureRegion[18];
		for (int k = 0; k < 18; k++) {
			textureRegion[k] = atlas.findRegion("Firemage_AttackNoEffect", k);
		}
		attackFrameTime = attackFrameDuration = (attackDuration / 18);
		attackAnim = new Animation<>(attackFrameTime, textureRegion);

		textureRegion = new TextureRegion[18];
		for (int k = 0; k < 18; k++) {
			textureRegion[k] = atlas.findRegion("Firemage_Attack", k);
		}
		// 1.2 times the first attack's frame time, so this 18-frame version lasts 20% longer:
		// attackDuration 0.9 gives 0.06 s per frame against 0.05.
		hurtFrameTime = hurtFrameDuration = (1.2f * attackDuration / 18);
		hurtAnim = new Animation<>(hurtFrameTime, textureRegion);

		textureRegion = new TextureRegion[16];
		for (int k = 0; k < 16; k++) {
			textureRegion[k] = atlas.findRegion("Firemage_DeathNoBlood", k);
		}
		skillAnim = new Animation<>(deathDuration / 16, textureRegion);
	}

	@Override public void createHitBoxes() {
		super.createHitBoxes();
		// The 200 height puts the box 50 below bounds.y in updateHitBox.
		hitBox.setSize(320, 200);
	}

	@Override public void act(float deltaTime) {
		super.act(deltaTime);
		updateAi(deltaTime);
	}

	@Override public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
		// Hit at index 10 of the 18 attack frames.
		hitFrame = 10;
	}

	@Override public void updateXy(float px, float py) {
		// px 500 gives setSpawnPoint an x of 440.
		offsetX = 60;
		setSpawnPoint(px - offsetX, py);
	}
}
