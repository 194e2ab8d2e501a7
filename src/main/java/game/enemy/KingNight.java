/*
 * Builds a Hero from 8- and 4-frame atlas strips scaled by 2.1, which is stored in speedScale. AI
 * attacks alternate between attackAnim and hurtAnim through the variant flag that resetState
 * toggles. Player control plays the third attack strip, held in deadAnim, and spawns a pooled
 * HeroSkills at the hit. drawAttack stretches some AI frames by per-index factors, indexed from
 * attackAnim even when hurtAnim plays. initHero must run before attacks, since only initHero
 * builds those strips.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;
import game.skill.HeroSkills;

public class KingNight extends Hero {

	@Override
	public void attackTarget() {
		if (playerControlled) {
			HeroSkills skill = Pools.obtain(HeroSkills.class);
			skill.initWithUnit(this, allies, enemies, getName());
			addActor(skill);
		} else {
			attackWith(target);
		}
	}

	/**
	 * Adds back the 145 and 10 that updateXy subtracts.
	 */
	@Override
	public Rectangle getSettings() {
		bounds.setPosition(getX() + offsetX, getY() + 10);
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
	 * All three strips hit at index 2 of 4 frames. The end check runs first in each branch, and
	 * hitDone limits the hit to once per play.
	 */
	@Override
	public void checkAttackEnd() {
		if (playerControlled) {
			if (deadAnim.isAnimationFinished(stateTime)) {
				resetState();
				return;
			}

			int index = deadAnim.getKeyFrameIndex(stateTime);
			if (index < hitFrame || hitDone) {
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
	 * Any variant other than 'a' becomes 'a', so AI attacks alternate strips.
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

	@Override
	public void drawAttack(Batch batch, float parentAlpha, float delta) {
		if (playerControlled) {
			if (GameUtils.idleScreenShown) return;

			batch.draw(deadAnim.getKeyFrame(stateTime), getX() + (facingLeft ? 0 : skillWidth), getY(), facingLeft ? skillWidth : -skillWidth, skillHeight);
		} else {
			TextureRegion frame;
			float drawX, drawY;
			float drawW, drawH;

			// Taken from attackAnim for both variants. This matches hurtAnim because both have 4
			// frames and onStatsChanged keeps their frame durations equal.
			int index = attackAnim.getKeyFrameIndex(stateTime);

			float pad_x, pad_y;

			if (variant == 'a') {
				// Variant 'a' factors are 1.05 at index 1, 1.1 at indexes 2 and 3, and 1.0
				// otherwise. For example, index 2 gives a height of 233.1*1.1, about 256.4.
				pad_x = pad_y = index == 1 ? 1.05f : index == 2 || index == 3 ? 1.1f : 1.0f;

				if (GameUtils.idleScreenShown) return;

				frame = attackAnim.getKeyFrame(stateTime);
				drawX = facingLeft ? getX() : getX() + attackWidth;
				drawY = getY();
				// Only the left-facing width is scaled; facing right keeps -attackWidth, while the
				// height below is scaled in both directions.
				drawW = facingLeft ? attackWidth * pad_x : -attackWidth;
			} else {
				// Index 1 enlarges by 1.11, indexes 2 and 3 shrink to 0.95 and 0.94, and others
				// stay at 1.0.
				pad_x = pad_y = index == 1 ? 1.11f : index == 1 ? 1.05f : index == 2 ? 0.95f : index == 3 ? 0.94f : 1.00f;

				if (GameUtils.idleScreenShown) return;

				frame = hurtAnim.getKeyFrame(stateTime);
				drawX = facingLeft ? getX() : getX() + attackWidth;
				drawY = getY();
				drawW = facingLeft ? attackWidth * pad_x : -attackWidth;
			}

			drawH = attackHeight * pad_y;
			batch.draw(frame, drawX, drawY, drawW, drawH);
		}
	}

	/**
	 * Places the box 30 right of bounds and 50 below bounds.y for the 200-high box.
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
	 * speedScale is set on every call, but the bounds and the 2.1 scale apply only on the first
	 * idle build, turning 160 by 111 into 336 by 233.1.
	 */
	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		this.updateXy(x, y);
		this.speedScale = 2.1f;

		TextureRegion[] frames;

		if (idleAnim == null) {
			frames = new TextureRegion[8];
			TextureRegion blueBall = atlas.findRegion("kingNightIdle");
			TextureRegion[][] splitFrames = blueBall.split(blueBall.getRegionWidth()/8, blueBall.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 8; i++, index++) {
				frames[index] = splitFrames[0][i];
				this.setBounds(
					spawnX, spawnY, 
					160f, 111f
				);
			}

			this.setSize(getWidth()*speedScale, getHeight()*speedScale);
			idleAnim = new Animation<TextureRegion>(idleDuration/frames.length, frames);
		}

		this.rank = 'P';
	}

	/**
	 * Draw sizes are hard-coded source sizes times 2.1; for example, walk 157 by 109 gives 329.7
	 * by 228.9.
	 */
	@Override
	public void initHero(float x, float y, int level, String name, BattleStage battleAudio, Array<Hero> enemies, Array<BattleUnit> allies) {
		super.initHero(x, y, level, name, battleAudio, enemies, allies);
		this.loadAtlas(x, y);

		walkWidth = 157f*speedScale;
		walkHeight = 109f*speedScale;

		this.attackWidth = 160f*speedScale;
		this.attackHeight = 111f*speedScale;

		this.skillWidth = 160f*speedScale;
		this.skillHeight = 111f*speedScale;

		this.hurtWidth = 160f*speedScale;
		this.hurtHeight = 111f*speedScale;

		TextureRegion[] frames;

		if (walkAnim == null) {
			frames = new TextureRegion[8];
			TextureRegion animation = atlas.findRegion("kingNightIRun");
			TextureRegion[][] splitFrames = animation.split(animation.getRegionWidth()/8, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 8; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			walkAnim = new Animation<TextureRegion>(this.walkDuration/frames.length, frames);
		
			frames = new TextureRegion[4];
			animation = atlas.findRegion("kingNightIAttack1");
			splitFrames = animation.split(animation.getRegionWidth()/4, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 4; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			// Index 2 of 4, so the AI hit lands halfway through attackDuration.
			this.hitFrame = 2;
			this.attackFrameDuration = this.attackFrameTime = attackDuration/frames.length;
			attackAnim = new Animation<TextureRegion>(attackFrameTime, frames);
    
			frames = new TextureRegion[4];
			animation = atlas.findRegion("kingNightIAttack2");
			splitFrames = animation.split(animation.getRegionWidth()/4, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 4; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			this.hurtHitFrame = 2;
			this.hurtFrameDuration = this.hurtFrameTime = attackDuration/frames.length;
			hurtAnim = new Animation<TextureRegion>(hurtFrameTime, frames);
			
			frames = new TextureRegion[4];
			animation = atlas.findRegion("kingNightIAttack3");
			splitFrames = animation.split(animation.getRegionWidth()/4, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 4; i++, index++) {
				frames[index] = splitFrames[0][i];
			}
			
			// The player strip runs 20% slower per frame than the second attack.
			this.deadAnim = new Animation<TextureRegion>(hurtFrameTime*1.2f, frames);
		
			frames = new TextureRegion[6];
			animation = atlas.findRegion("kingNightIDeath");
			splitFrames = animation.split(animation.getRegionWidth()/6, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 6; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			skillAnim = new Animation<TextureRegion>(deathDuration/frames.length, frames);
		}
	}

	/**
	 * Only resyncs hurtAnim to attackFrameTime, skipping this when hurtAnim is not built; neither
	 * argument is read, and deadAnim keeps its original timing.
	 */
	@Override
	public void onStatsChanged(float prevAttack, float prevMagic) {
		if (hurtAnim != null && hurtAnim.getFrameDuration() != attackFrameTime) {
			hurtAnim.setFrameDuration(attackFrameTime);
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
	 * Shifts the spawn 145 left and 10 down from x,y.
	 */
	@Override
	public void updateXy(float x, float y) {
		offsetX = 145f;
		setSpawnPoint(x-offsetX, y-10);
	}

}
