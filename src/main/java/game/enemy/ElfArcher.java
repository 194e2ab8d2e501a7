/*
 * Drives an elf archer battle unit, either player-controlled or run by AI. initHero calls
 * loadAtlas for the spawn point and scaled size, then builds the animations once per instance.
 * While an attack plays through drawAttack, checkAttackEnd waits for the hit frame. It then calls
 * attackTarget, which attaches a skill actor, and calls resetState when the animation ends.
 * resetState counts first attacks to decide when the AI plays its second attack.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import app.ui.CombatActor;
import game.skill.ElfArcherSkill;
import game.skill.HeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class ElfArcher extends Hero {
// ea = elf archer

	ElfArcherSkill heroSprite;

	@Override public void drawSkillIcon(Batch batch, float alpha, float timedb) {
		skillIcon.act(timedb);
		skillIcon.setPosition(bounds.x + bounds.width / 2 - 40, bounds.y + 115);
		skillIcon.draw(batch, alpha);
	}

	/**
	 * Player control and the AI's first variant take a HeroSkill from the libGDX pool and differ
	 * only in key; the second variant reuses heroSprite.
	 */
	@Override public void attackTarget() {
		CombatActor skill;
		if (playerControlled) {
			HeroSkill heroSkill = Pools.obtain(HeroSkill.class);
			skill = heroSkill;
			heroSkill.initWithUnit(this, allies, enemies, "elfArcherHero");
		}else if (variant != 'a') {
			if (heroSprite == null) {
				heroSprite = new ElfArcherSkill();
			}
			heroSprite.initWithUnit(this, allies, enemies, "elfArcherHero2");
			skill = heroSprite;
		} else {
			HeroSkill heroSkill = Pools.obtain(HeroSkill.class);
			skill = heroSkill;
			heroSkill.initWithUnit(this, allies, enemies, "elfArcherHero1");
		}

		addActor(skill);
	}

	@Override public boolean beginIntro(String soundPath) {
		if (this.playerControlled) { return false; }
		super.beginIntro(soundPath);
		setState('A');
		return true;
	}

	/**
	 * The finished test comes first, so a completed animation always ends the attack; earlier
	 * frames return, and hitDone keeps attackTarget to one call. Player control watches deadAnim
	 * index 9, about 0.33 s in at 0.63/17 s per frame; both AI variants use hitFrame 7.
	 */
	@Override public void checkAttackEnd() {
		if (this.playerControlled) {
			if (deadAnim.isAnimationFinished(stateTime)) { resetState(); return; }
			if (deadAnim.getKeyFrameIndex(stateTime) < 9) { return; }
			if (hitDone) { return; }
		} else {
			if (variant == 'a') {
				if (attackAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame) { return; }
				if (hitDone) { return; }
			} else {
				if (hurtAnim.isAnimationFinished(stateTime)) { resetState(); return; }
				if (hurtAnim.getKeyFrameIndex(stateTime) < hitFrame) { return; }
				if (hitDone) { return; }
			}
		}
		hitDone = true;
		attackTarget();
	}

	/**
	 * Trace from comboCount 0: ten resets in variant 'a' count up to 10, the eleventh switches to
	 * 'b', and the reset after that restores 'a' with count 0. The AI therefore plays eleven first
	 * attacks per second attack.
	 */
	@Override public void resetState() {
		super.resetState();
		if (variant == 'a') {
			// switch to the second attack once more than 10 first attacks were made
			if (comboCount >= 10) { variant = 'b'; }
			comboCount++;
		} else {
			variant = 'a'; comboCount = 0;
		}
	}

	/**
	 * Facing left draws from getX()+drawWidth with a negative width, flipping the frame in place:
	 * getX() 100 and drawWidth 662.4 span from 762.4 back to 100.
	 */
	@Override public void drawAttack(Batch batch, float parentAlpha, float offset) {
		TextureRegion frame;
		float x, y, wi;
		if (this.playerControlled) {
			// Unlike Werewolf, player-controlled frames are mirrored too. Nothing is drawn while
			// GameUtils.idleScreenShown is set.
			if (GameUtils.idleScreenShown) { return; }
			frame = deadAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth;
		} else if (variant == 'a') {
			if (GameUtils.idleScreenShown) { return; }
			frame = attackAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth;
		} else {
			if (GameUtils.idleScreenShown) { return; }
			frame = hurtAnim.getKeyFrame(stateTime);
			x = !facingLeft ? getX() : getX() + drawWidth;
			y = getY(); wi = !facingLeft ? drawWidth : -drawWidth;
		}
		batch.draw(frame, x, y, wi, drawHeight);
	}

	/**
	 * With the 200-high box from createHitBoxes, the box sits 50 below bounds.y; returns null if
	 * no hit box exists yet.
	 */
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
			TextureRegion[] idlePaths = new TextureRegion[12];
			int k = 0;
			for (int i = 0; i < 12; i++) {
				idlePaths[k++] = atlas.findRegion("eaidle", i + 1);
				// Runs once, giving 288 by 128, which the 2.3 scale below turns into 662.4 by
				// 294.4.
				if (i == 0) setBounds(spawnX, spawnY, 288, 128);
			}
			setSize(getWidth() * 2.3f, getHeight() * 2.3f);
			idleAnim = new Animation<>(idleDuration / 12, idlePaths);
		}

		this.rank = 'P';
	}

	@Override public void initHero(float playerX, float playerY, int level, String name,
			BattleStage battleStage, Array<Hero> inEnemies, Array<BattleUnit> allies) {
		super.initHero(playerX, playerY, level, name, battleStage, inEnemies, allies);
		// Must precede the copies below, which read the size loadAtlas sets.
		loadAtlas(playerX, playerY);
		walkWidth = getWidth();
		walkHeight = getHeight();
		drawWidth = getWidth();
		drawHeight = getHeight();
		skillWidth = getWidth();
		skillHeight = getHeight();

		if (walkAnim != null) { return; }

		// ── Walk animation (earun)
		TextureRegion[] textureRegion = new TextureRegion[10];
		int k = 0;
		for (int i = 0; i < 10; i++) {
			textureRegion[k++] = atlas.findRegion("earun", i + 1);
		}
		walkAnim = new Animation<>(walkDuration / 10, textureRegion);

		// ── First attack (ea2_atk)
		textureRegion = new TextureRegion[15];
		k = 0;
		for (int i = 0; i < 15; i++) {
			textureRegion[k++] = atlas.findRegion("ea2_atk", i + 1);
		}
		// Hit at index 7 of 15 equal frames: with a 1.5 s attackDuration, frames last 0.1 s and
		// the hit lands 0.7 s in.
		hitFrame = 7;
		attackFrameTime = attackFrameDuration = (attackDuration / 15);
		attackAnim = new Animation<>(attackFrameTime, textureRegion);

		// ── Second attack (ea3_atk)
		textureRegion = new TextureRegion[12];
		k = 0;
		for (int i = 0; i < 12; i++) {
			textureRegion[k++] = atlas.findRegion("ea3_atk", i + 1);
		}
		// Fixed at 0.6 s in total, 0.05 s per frame, until onStatsChanged replaces the duration.
		hurtFrameTime = hurtFrameDuration = (0.6f / 12);
		hurtAnim = new Animation<>(hurtFrameTime, textureRegion);

		// ── Special attack (easp_atk)
		textureRegion = new TextureRegion[17];
		k = 0;
		for (int i = 0; i < 17; i++) {
			textureRegion[k++] = atlas.findRegion("easp_atk", i + 1);
		}
		deadAnim = new Animation<>(0.63f / 17, textureRegion);

		// ── Death (eadeath)
		textureRegion = new TextureRegion[19];
		k = 0;
		for (int i = 0; i < 19; i++) {
			textureRegion[k++] = atlas.findRegion("eadeath", i + 1);
		}
		skillAnim = new Animation<>(deathDuration / 19, textureRegion);
	}

	/**
	 * Shortens the 0.65 s second attack by max percent: max 20 gives 0.52 s, about 0.043 s per
	 * frame, and max 100 or more clamps to 0. Needs hurtAnim, so initHero must have run.
	 */
	@Override public void onStatsChanged(float cur, float max) {
		float dur = 0.65f;

		if (max > 0) { dur -= dur * max / 100; }
		if (dur < 0) { dur = 0; }
		hurtFrameTime = hurtFrameDuration = dur / this.hurtAnim.getKeyFrames().length;
		if (this.hurtAnim.getFrameDuration() != hurtFrameDuration) { this.hurtAnim.setFrameDuration(hurtFrameDuration); }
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
		// Set after super.loadHeroData so it replaces the superclass value.
		cooldown = 0.1f;
	}

	/**
	 * px 1000 gives setSpawnPoint an x of 700.
	 */
	@Override public void updateXy(float px, float py) {
		offsetX = 300;
		setSpawnPoint(px - offsetX, py);
	}
}
