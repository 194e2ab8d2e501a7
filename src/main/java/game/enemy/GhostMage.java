/*
 * Builds a Hero whose sprite strips are cut from atlas regions into its animation slots, and
 * branches its attack on playerControlled. Under AI control, resetState toggles variant so attacks
 * alternate between attackAnim and hurtAnim, and checkAttackEnd fires attackTarget once per play
 * at the hit frame. Under player control the third attack strip, held in deadAnim, plays instead,
 * and the hit spawns a pooled MagicHeroSkill. initHero must run before attacks or onStatsChanged,
 * because only initHero builds those strips.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.MagicHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

public class GhostMage extends Hero {

	/**
	 * Player control takes a skill from the pool, sets it up with this unit and both sides'
	 * arrays, and passes it to addActor; AI control hits target directly.
	 */
	@Override
	public void attackTarget() {
		if (playerControlled) {
			MagicHeroSkill skill = Pools.obtain(MagicHeroSkill.class);
			skill.initWithUnit(this, allies, enemies, getName());
			addActor(skill);
		} else {
			attackWith(target);
		}
	}

	/**
	 * Adds back the 133 and 105 that updateXy subtracts from the spawn point.
	 */
	@Override
	public Rectangle getSettings() {
		bounds.setPosition(getX() + offsetX, getY() + 105);
		return bounds;
	}

	@Override
	public boolean beginIntro(String skill) {
		if (playerControlled) {
			return false;
		}
		super.beginIntro(skill);
		this.setState('A');
		return true;
	}

	/**
	 * Each branch checks for the end first, so a tick past the last frame resets without firing.
	 * Before the hit frame, or once hitDone is set, it returns, so the hit fires at most once per
	 * play.
	 */
	@Override
	public void checkAttackEnd() {
		if (playerControlled) {
			if (deadAnim.isAnimationFinished(stateTime)) {
				resetState();
				return;
			}

			// 22 frames over 0.44s is 0.02s each, so frame 13 lands about 0.26s in.
			int index = deadAnim.getKeyFrameIndex(stateTime);
			if (index < 13 || hitDone) {
				return;
			}
		} else {
			if (variant == 'a') {
				if (attackAnim.isAnimationFinished(stateTime)) {
					resetState();
					return;
				}

				int index = attackAnim.getKeyFrameIndex(stateTime);
				if (index < hitFrame || hitDone) {
					return;
				}
			} else {
				if (hurtAnim.isAnimationFinished(stateTime)) {
					resetState();
					return;
				}

				int index = hurtAnim.getKeyFrameIndex(stateTime);
				if (index < hurtHitFrame || hitDone) {
					return;
				}
			}
		}

		hitDone = true;
		attackTarget();
	}

	/**
	 * Flips variant so the next AI attack plays the other strip; any value other than 'a' becomes
	 * 'a'.
	 */
	@Override
	public void resetState() {
		super.resetState();
		if (variant == 'a') {
			variant = 'b';
		} else {
			variant = 'a';
		}
	}

	/**
	 * Facing right starts at getX() plus the width and draws with a negative width to mirror the
	 * frame, so x 100 and width 325 spans 425 back to 100.
	 */
	@Override
	public void drawAttack(Batch batch, float parentAlpha, float delta) {
		TextureRegion frame;
		float drawX, drawY;
		float drawW, drawH;

		if (playerControlled) {
			if (GameUtils.idleScreenShown) return;
			frame = deadAnim.getKeyFrame(stateTime);
			drawX = facingLeft ? getX() : getX() + skillWidth;
			drawY = getY();
			drawW = facingLeft ? skillWidth : -skillWidth;
			drawH = skillHeight;
		} else {
			if (variant == 'a') {
				if (GameUtils.idleScreenShown) return;
				frame = attackAnim.getKeyFrame(stateTime);
				drawX = facingLeft ? getX() : getX() + attackWidth;
				drawY = getY();
				drawW = facingLeft ? attackWidth : -attackWidth;
				drawH = attackHeight;
			} else {
				if (GameUtils.idleScreenShown) return;
				frame = hurtAnim.getKeyFrame(stateTime);
				drawX = facingLeft ? getX() : getX() + attackWidth;
				drawY = getY();
				drawW = facingLeft ? attackWidth : -attackWidth;
				drawH = attackHeight;
			}
		}

		batch.draw(frame, drawX, drawY, drawW, drawH);
	}

	/**
	 * Offsets from bounds as getSettings last placed them. With the 200 height from createHitBoxes
	 * the box sits 50 below bounds.y, and null is returned until a hit box exists.
	 */
	@Override
	public Rectangle updateHitBox() {
		if (hitBox != null) {
			Rectangle b = bounds;
			hitBox.setPosition(b.x + 30, b.y - hitBox.getHeight() / 4);
		}

		return hitBox;
	}

	/**
	 * The idle strip is built only once, so later calls keep the existing idleAnim but still reset
	 * the bounds to 325 by 325.
	 */
	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		this.updateXy(x, y);
		this.setBounds(spawnX, spawnY, 325f, 325f);

		TextureRegion[] frames;

		if (idleAnim == null) {
			frames = new TextureRegion[10];
			TextureRegion blueBall = atlas.findRegion("ghostMageIdle");
			TextureRegion[][] splitFrames = blueBall.split(blueBall.getRegionWidth()/10, blueBall.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 10; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			idleAnim = new Animation<TextureRegion>(this.idleDuration/frames.length, frames);
		}

		this.rank = 'P';
	}

	/**
	 * All draw sizes copy the 325 by 325 from loadAtlas. Strips, hit frames and frame times are
	 * set only when walkAnim is null; ghostMageAttack2 fills hurtAnim, ghostMageAttack3 fills
	 * deadAnim and ghostMageDeath fills skillAnim.
	 */
	@Override
	public void initHero(float x, float y, int level, String name, BattleStage battleAudio, Array<Hero> enemies, Array<BattleUnit> allies) {
		super.initHero(x, y, level, name, battleAudio, enemies, allies);
		this.loadAtlas(x, y);

		walkWidth = getWidth();
		walkHeight = getHeight();

		this.attackWidth = getWidth();
		this.attackHeight = getHeight();

		this.skillWidth = getWidth();
		this.skillHeight = getHeight();

		this.hurtWidth = getWidth();
		this.hurtHeight = getHeight();

		TextureRegion[] frames;

		if (walkAnim == null) {
			frames = new TextureRegion[8];
			TextureRegion animation = atlas.findRegion("ghostMageMove");
			TextureRegion[][] splitFrames = animation.split(animation.getRegionWidth()/8, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 8; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			walkAnim = new Animation<TextureRegion>(this.walkDuration/frames.length, frames);
		
			frames = new TextureRegion[10];
			animation = atlas.findRegion("ghostMageAttack1");
			splitFrames = animation.split(animation.getRegionWidth()/10, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 10; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			// Index 4 of 10 frames, so the AI hit lands 40% into attackDuration.
			this.hitFrame = 4;
			this.attackFrameDuration = this.attackFrameTime = attackDuration/frames.length;
			attackAnim = new Animation<TextureRegion>(attackFrameTime, frames);
    
			frames = new TextureRegion[10];
			animation = atlas.findRegion("ghostMageAttack2");
			splitFrames = animation.split(animation.getRegionWidth()/10, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 10; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			this.hurtHitFrame = 4;
			this.hurtFrameDuration = this.hurtFrameTime = attackDuration/frames.length;
			hurtAnim = new Animation<TextureRegion>(hurtFrameTime, frames);
			
			frames = new TextureRegion[22];
			animation = atlas.findRegion("ghostMageAttack3");
			splitFrames = animation.split(animation.getRegionWidth()/22, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 22; i++, index++) {
				frames[index] = splitFrames[0][i];
			}
			
			// Fixed at 0.44s in total, independent of attackDuration.
			this.deadAnim = new Animation<TextureRegion>(0.44f/frames.length, frames);
		
			frames = new TextureRegion[16];
			animation = atlas.findRegion("ghostMageDeath");
			splitFrames = animation.split(animation.getRegionWidth()/16, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 16; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			skillAnim = new Animation<TextureRegion>(deathDuration/frames.length, frames);
		}
	}

	/**
	 * Treats prevAttack as the whole hurtAnim length, so 0.8 over 10 frames gives 0.08s per frame.
	 */
	@Override
	public void onStatsChanged(float prevAttack, float prevMagic) {
		this.hurtFrameDuration = this.hurtFrameTime = prevAttack/hurtAnim.getKeyFrames().length;
		if (hurtAnim.getFrameDuration() != hurtFrameTime) {
			hurtAnim.setFrameDuration(hurtFrameTime);
		}
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		this.hitBox.setSize(180f, 200f);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		this.updateAi(delta);
	}

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		this.cooldown = 0.1f;
	}

	/**
	 * Shifts the spawn 133 left and 105 down from x,y.
	 */
	@Override
	public void updateXy(float x, float y) {
		offsetX = 133f;
		setSpawnPoint(x-offsetX, y-105);
	}

}
