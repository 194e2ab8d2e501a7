/*
 * Builds a Hero from individually numbered atlas regions rather than cut strips, with every sprite
 * scaled to 0.88 of its source size. Only AI control acts on an attack, hitting target directly;
 * under player control attackTarget does nothing. loadAtlas and initHero rebuild their animations
 * on every call rather than only once.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class GunWoman extends Hero {

	@Override
	public void attackTarget() {
		if (!playerControlled) {
			attackWith(target);
		}
	}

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
	 * attackWidth is 384*0.88, about 338. Facing left starts 85 left of getX(); facing right
	 * mirrors the frame with a negative width from getX()+attackWidth.
	 */
	@Override
	public void drawAttack(Batch batch, float parentAlpha, float delta) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(attackAnim.getKeyFrame(stateTime),
		facingLeft ? this.getX()-85 : this.getX()+attackWidth, this.getY(),
		facingLeft ? attackWidth : -attackWidth, attackHeight);
	}

	/**
	 * Plays the idle strip once with an orange tint. The picture freezes at frame 10 while alpha
	 * keeps dropping by 0.05 per frame index, for example tint.a-0.2 at index 4. Afterwards it
	 * restores the batch colour with parentAlpha applied.
	 */
	@Override
	public void drawSkill(Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) return;
		int index = idleAnim.getKeyFrameIndex(stateTime);
		if (index >= 10) index = 10;

		if (!idleAnim.isAnimationFinished(stateTime)) {
			batch.setColor(0.9f, 0.4f, 0f, tint.a - idleAnim.getKeyFrameIndex(stateTime)*0.05f);
			batch.draw(idleAnim.getKeyFrames()[index],
			facingLeft ? getX() : getX() + getWidth(), getY(),
			facingLeft ? getWidth() : -getWidth(), getHeight());
			batch.setColor(tint.r, tint.g, tint.b, tint.a*parentAlpha);
		}
	}

	@Override
	public void drawWalk(Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(walkAnim.getKeyFrame(stateTime, true),
		facingLeft ? this.getX() : this.getX()+walkWidth, this.getY() + 1,
		facingLeft ? walkWidth : -walkWidth, walkHeight);
	}

	@Override
	public Rectangle updateHitBox() {
		if (hitBox != null) {
			Rectangle b = bounds;
			hitBox.setPosition(b.x + 30, b.y - hitBox.getHeight() / 4);
		}

		return hitBox;
	}

	/**
	 * Regions are looked up by name with a 1-based suffix from 1 to 22. setBounds resets the size
	 * to 192 before the 0.88 scale, so repeated calls settle at about 169 instead of shrinking
	 * further.
	 */
	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		this.updateXy(x, y);

		TextureRegion[] frames;

		frames = new TextureRegion[22];
		for (int i = 0; i < 22; i++) {
			frames[i] = atlas.findRegion("gunwomanIDLEright" + (i+1));

			if (i == 0) {
				this.setBounds(
					spawnX, spawnY, 
					192f, 192f
				);
			}
		}
		
		this.setSize(getWidth()*0.88f, getHeight()*0.88f);
		idleAnim = new Animation<TextureRegion>(idleDuration/frames.length, frames);
		this.rank = 'P';
	}

	/**
	 * Walk loops 14 frames at 0.035s, about 0.49s. Attack runs 23 frames at a fixed 0.024s, about
	 * 0.55s, independent of attackDuration.
	 */
	@Override
	public void initHero(float x, float y, int level, String name, BattleStage battleAudio, Array<Hero> enemies, Array<BattleUnit> allies) {
		super.initHero(x, y, level, name, battleAudio, enemies, allies);
		this.loadAtlas(x, y);

		walkWidth = 182f*0.88f;
		walkHeight = 186f*0.88f;

		attackWidth = 384f*0.88f;
		attackHeight = 192f*0.88f;

		hurtWidth = 192f*0.88f;
		hurtHeight = 192f*0.88f;

		TextureRegion[] frames;

		frames = new TextureRegion[14];
		for (int i = 0; i < 14; i++) {
			frames[i] = atlas.findRegion("gunwomanWALKright" + (i+1));
		}

		walkAnim = new Animation<TextureRegion>(0.035f, frames);

		this.attackFrameDuration = this.attackFrameTime = 0.024f;

		frames = new TextureRegion[23];
		for (int i = 0; i < 23; i++) {
			frames[i] = atlas.findRegion("gunwomanATTACKright" + (i+1));
		}

		attackAnim = new Animation<TextureRegion>(attackFrameTime, frames);
	}

	/**
	 * Wider than the box used by the other units here, at 320 by 200; hitBox comes from the base
	 * call.
	 */
	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		this.hitBox.setSize(320f, 200f);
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
	 * getSettings adds back the 25 and 10 subtracted here.
	 */
	@Override
	public void updateXy(float x, float y) {
		offsetX = 25f;
		setSpawnPoint(x-offsetX, y-10);
	}

}
