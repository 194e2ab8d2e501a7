/*
 * Builds a Hero from walk, attack, idle and death strips cut from atlas regions. Both control
 * modes play the single attackAnim strip, and checkAttackEnd fires attackTarget once per play at
 * the hit frame: a pooled HeroSkill under player control, a direct attackWith otherwise. Each of
 * its four draw overrides uses one fixed offset, 50 right and 85 down from the actor position,
 * with no facing flip. Sizes come from the 246 by 275 bounds that loadAtlas sets, so initHero
 * depends on loadAtlas running first.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.HeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

public class GhostWarrior extends Hero {

	/**
	 * Player control passes a pooled skill to addActor; AI control hits target directly.
	 */
	@Override
	public void attackTarget() {
		if (playerControlled) {
			HeroSkill skill = Pools.obtain(HeroSkill.class);
			skill.initWithUnit(this, allies, enemies, getName());
			addActor(skill);
		} else {
			attackWith(target);
		}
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
	 * Player control hits at index 4 and AI control at hitFrame, which is 6 after initHero, on the
	 * same strip. The end check runs first, so a tick past the last frame resets without firing.
	 */
	@Override
	public void checkAttackEnd() {
		if (playerControlled) {			
			if (attackAnim.isAnimationFinished(stateTime)) {
				resetState();
				return;
			}

			int index = attackAnim.getKeyFrameIndex(stateTime);
			if (index < 4 || hitDone) {
				return;
			}
		} else {
			if (attackAnim.isAnimationFinished(stateTime)) {
				resetState();
				return;
			}

			int index = attackAnim.getKeyFrameIndex(stateTime);
			if (index < hitFrame || hitDone) {
				return;
			}
		}

		hitDone = true;
		attackTarget();
	}

	/**
	 * There is only one attack strip, so nothing alternates here.
	 */
	@Override
	public void resetState() {
		super.resetState();
	}

	/**
	 * Drawn at attackWidth by attackHeight, which equal the actor size after initHero.
	 */
	@Override
	public void drawAttack(Batch batch, float parentAlpha, float delta) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(attackAnim.getKeyFrame(stateTime), getX() + 50, (this.getY()-85), this.attackWidth, this.attackHeight);
	}

	@Override
	public void drawSkill(Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(skillAnim.getKeyFrame(stateTime), getX() + 50, (this.getY()-85), this.getWidth(), this.getHeight());
	}

	@Override
	public void drawIdle(Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(idleAnim.getKeyFrame(stateTime, true), getX() + 50, (this.getY()-85), this.getWidth(), this.getHeight());
	}

	@Override
	public void drawWalk(Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) return;
		batch.draw(walkAnim.getKeyFrame(stateTime, true), this.getX() + 50, (this.getY()-85), walkWidth, walkHeight);
	}

	/**
	 * Places the box 30 right of bounds and a quarter of its height below bounds.y, which is 50
	 * for the 200-high box; returns null until the box is created.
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
	 * Bounds are set only on the first idle build, so a later call keeps the current size. The
	 * idle strip is 8 equal columns of ghostWarriorIdle, each shown for idleDuration/8.
	 */
	@Override
	public void loadAtlas(float x, float y) {
		super.loadAtlas(x, y);
		this.updateXy(x, y);

		TextureRegion[] frames;

		if (idleAnim == null) {
			frames = new TextureRegion[8];
			this.setBounds(spawnX, spawnY, 246f, 275f);

			TextureRegion blueBall = atlas.findRegion("ghostWarriorIdle");
			TextureRegion[][] splitFrames = blueBall.split(blueBall.getRegionWidth()/8, blueBall.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 8; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			idleAnim = new Animation<TextureRegion>(idleDuration/frames.length, frames);
		}

		this.rank = 'P';
	}

	/**
	 * Unlike the other sizes, skillWidth and skillHeight are not set here; drawSkill uses getWidth
	 * and getHeight instead.
	 */
	@Override
	public void initHero(float x, float y, int level, String name, BattleStage battleAudio, Array<Hero> enemies, Array<BattleUnit> allies) {
		super.initHero(x, y, level, name, battleAudio, enemies, allies);
		this.loadAtlas(x, y);

		walkWidth = getWidth();
		walkHeight = getHeight();

		attackWidth = getWidth();
		attackHeight = getHeight();

		hurtWidth = getWidth();
		hurtHeight = getHeight();

		TextureRegion[] frames;

		if (walkAnim == null) {
			frames = new TextureRegion[8];
			TextureRegion animation = atlas.findRegion("ghostWarriorWalk");
			TextureRegion[][] splitFrames = animation.split(animation.getRegionWidth()/8, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 8; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			walkAnim = new Animation<TextureRegion>(this.walkDuration/frames.length, frames);
		
			frames = new TextureRegion[10];
			animation = atlas.findRegion("ghostWarriorAttack");
			splitFrames = animation.split(animation.getRegionWidth()/10, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 10; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			// Index 6 of 10 frames, so the AI hit lands 60% into attackDuration, later than the
			// player hit at index 4.
			this.hitFrame = 6;
			this.attackFrameDuration = this.attackFrameTime = attackDuration/frames.length;
			attackAnim = new Animation<TextureRegion>(attackFrameTime, frames);
			
			// skillAnim holds the ghostWarriorDeath strip and is drawn by drawSkill.
			frames = new TextureRegion[7];
			animation = atlas.findRegion("ghostWarriorDeath");
			splitFrames = animation.split(animation.getRegionWidth()/7, animation.getRegionHeight()/1);

			for (int i = 0, index = 0; i < 7; i++, index++) {
				frames[index] = splitFrames[0][i];
			}

			skillAnim = new Animation<TextureRegion>(deathDuration/frames.length, frames);
		}
	}

	/**
	 * Relies on the base call to create hitBox before sizing it 180 by 200.
	 */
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
	 * Shifts the spawn 145 left with no vertical shift, and records 145 in offsetX.
	 */
	@Override
	public void updateXy(float x, float y) {
		offsetX = 145f;
		setSpawnPoint(x-145, y);
	}

}
