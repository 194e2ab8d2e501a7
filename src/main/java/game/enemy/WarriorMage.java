/*
 * Drives a hero with two alternating normal attacks and a special cast. Player control selects the
 * cast, which plays deadAnim, hits at frame 4 and spawns a pooled HeroSpellEffect. Under AI,
 * resetState flips variant between 'a' (attackAnim) and 'b' (hurtAnim), and checkAttackEnd and
 * drawAttack pick the matching animation and hit frame. loadAtlas and initHero cut every animation
 * from horizontal sheets once. updateXy and getSettings apply the 165 and 145 offsets in opposite
 * directions.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import game.skill.HeroSpellEffect;

public class WarriorMage extends Hero {
	@Override
	public void attackTarget() {
		// Player control selects the spell effect. Otherwise the current target is hit directly.
		if (this.playerControlled ) {
			HeroSpellEffect spellEffect = Pools.obtain(HeroSpellEffect.class);
			spellEffect.initWithUnit(this, super.allies, super.enemies, getName());
			super.addActor(spellEffect);
			return; }
		else this.attackWith(this.target);
		return; }
	@Override
	public Rectangle getSettings() {
		// The +145 and spriteOffsetX (165) undo the shift that updateXy applies to the spawn
		// point.
		bodyBox.setPosition(getX() + offsetX, getY() + 145);
		return bodyBox; }
	
	@Override
	public boolean beginIntro(String skillName) {
		if (this.playerControlled)
			return false;
		super.beginIntro(skillName);
		setState('A');
		return true; }
	
	
	@Override
	public void checkAttackEnd() {
		if (this.playerControlled) {
			// The cast runs on deadAnim, which initHero fills from the third attack sheet. Its hit
			// lands at frame index 4.
			if (deadAnim.isAnimationFinished(stateTime))
				resetState();
			else if (deadAnim.getKeyFrameIndex(stateTime) >= 4)
			{	if (!hitDone) { hitDone = true;
					attackTarget(); } }
			return;
			} 
		// Variant 'a' hits at hitFrame 4 of attackAnim. Any other variant uses hurtAnim, which
		// holds the second attack sheet and hits at frame 2.
		if (variant == 'a')
			{ if (this.attackAnim.isAnimationFinished(this.stateTime)) { resetState(); }
			else if (this.attackAnim.getKeyFrameIndex(this.stateTime) >= this.hitFrame)
				if (!hitDone) { hitDone = true;
				attackTarget();
				}
			}
		else {
			if (this.hurtAnim.isAnimationFinished(this.stateTime)) { resetState(); }
			else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) >= this.hurtHitFrame)
				if (!hitDone) { hitDone = true;
				attackTarget(); } }
		}
	
	
	@Override
	public void resetState() {
		super.resetState();
		// alternate between the two normal attacks
		if (variant == 'a') variant = 'b';
		else variant = 'a';
		comboCount++;
		}
	
	
	
	@Override
	public void drawAttack(Batch batch, float alpha, float z) {
		TextureRegion f;
		float x, y, width, height;
		if (playerControlled) {
			if (GameUtils.idleScreenShown) return;
			f = deadAnim.getKeyFrame(stateTime);
			// Facing left draws from x plus the width with a negative width, which mirrors the
			// frame.
			x = !facingLeft? getX(): getX() + castWidth;
			y = getY();
			width = !facingLeft? castWidth: -castWidth;
			height = castHeight; }
		else {
			if (variant == 'a') {
				if (GameUtils.idleScreenShown) return;
				f = attackAnim.getKeyFrame(stateTime);
				x = !facingLeft? getX(): getX() + attackWidth;
				width = !facingLeft? attackWidth : -attackWidth;
				}
			else {
				if (GameUtils.idleScreenShown) return;
				f = hurtAnim.getKeyFrame(stateTime);
				width = !facingLeft ? attackWidth: -attackWidth;
				x = !facingLeft? getX(): getX() + attackWidth; }
			y = getY();
			height = attackHeight; }
		// Each branch that reaches here has set f, x, y, width and height. An idle screen returns
		// before drawing.
		batch.draw(f, x, y, width, height); }
	
	@Override
	public Rectangle updateHitBox() {
		if (hitBox != null)
			hitBox.setPosition(
					bodyBox.x + 30,
					bodyBox.y - hitBox.getHeight()/4);
		return hitBox; }
	
	@Override
	public void loadAtlas(float startX, float startY) {
		super.loadAtlas(startX, startY);
		updateXy(startX, startY);
		if (idleAnim == null) {
			TextureRegion[] idleFrames = new TextureRegion[10];
			// The 390 x 390 bounds are set only on the first load. initHero later copies this size
			// into every state size.
			setBounds(spawnX, spawnY, 390, 390);
			TextureRegion idleSheet = atlas.findRegion("warriorMageIdle");
			// The sheet is one row of 10 equal columns. Row 0 supplies the frames in order.
			TextureRegion[][] tmp = idleSheet.split(
					idleSheet.getRegionWidth() / 10,
					idleSheet.getRegionHeight() / 1);
			for (int i = 0, k = 0; i < 10; k++, i++)
				idleFrames[k] = tmp[0][i];
			idleAnim = new Animation<TextureRegion>(
					idleDuration / 10,
					idleFrames);
			}
		rank = 'P';
		}
	
	@Override
	public void initHero(float startX, float startY, int humiu, String roomate, BattleStage current, Array<Hero> allies, Array<BattleUnit> enemies) {
		super.initHero(startX, startY, humiu, roomate, current, allies, enemies);
		loadAtlas(startX, startY);
		// These take the actor's current size, which is 390 x 390 after the first loadAtlas.
		walkWidth = getWidth(); walkHeight = getHeight();
		attackWidth = getWidth(); attackHeight = getHeight();
		castWidth = getWidth(); castHeight = getHeight();
		skillWidth = getWidth(); skillHeight = getHeight();
		if (walkAnim == null) {
			TextureRegion[] walkFrames = new TextureRegion[8];
			TextureRegion idleSheet = atlas.findRegion("warriorMageRun");
			int cols = 8;
			final int rows = 1;
			TextureRegion[][] tmp = idleSheet.split(
					idleSheet.getRegionWidth() / cols,
					idleSheet.getRegionHeight() / rows);
			for (int i = 0, k = 0; i < cols; k++, i++)
				walkFrames[k] = tmp[0][i];
			walkAnim = new Animation<TextureRegion>(
					walkDuration / cols,
					walkFrames);
			TextureRegion[] attackFrames = new TextureRegion[7];
			String magicFrame = "warriorMageAttack1";
			TextureRegion tmp2 = atlas.findRegion(magicFrame);
			TextureRegion[][] tmp4 = tmp2.split(
					tmp2.getRegionWidth() / 7,
					tmp2.getRegionHeight() / 1);
			for (int i = 0, k = 0; i < 7; k++, i++)
				attackFrames[k] = tmp4[0][i];
			hitFrame = 4;
			// Seven attack frames share attackDuration, and the hit fires at frame index 4.
			attackFrameTime = attackFrameDuration = attackDuration / 7;
			attackAnim = new Animation<>(
				attackFrameDuration,
				attackFrames);
			TextureRegion[] attack2Frames = new TextureRegion[7];
			magicFrame = "warriorMageAttack2";
			TextureRegion tmp5 = atlas.findRegion(magicFrame);
			TextureRegion[][] tmp6 = tmp5.split(
					tmp5.getRegionWidth() / 7,
					tmp5.getRegionHeight() / 1);
			for (int i = 0, k = 0; i < 7; k++, i++)
				attack2Frames[k] = tmp6[0][i];
			hurtHitFrame = 2;
			// The second attack also takes attackDuration but hits earlier, at frame index 2.
			hurtFrameDuration = hurtFrameTime = attackDuration / 7;
			hurtAnim = new Animation<>(
				hurtFrameTime,
				attack2Frames);
			TextureRegion[] specialFrames = new TextureRegion[8];
			magicFrame = "warriorMageAttack3";
			TextureRegion tmp7 = atlas.findRegion(magicFrame);
			TextureRegion[][] tmp8 = tmp7.split(
					tmp7.getRegionWidth() / 8,
					tmp7.getRegionHeight() / 1);
			for (int i = 0, k = 0; i < 8; k++, i++)
				specialFrames[k] = tmp8[0][i];
			// cols is 8, so the 8 cast frames take 1.2 times attackDuration. For example, 0.7
			// gives 0.105 s per frame and 0.84 s in all.
			deadAnim = new Animation<>(attackDuration * 1.2f / cols, specialFrames);
			TextureRegion[] deathFrames = new TextureRegion[7];
			magicFrame = "warriorMageDeath";
			TextureRegion tmp9 = atlas.findRegion(magicFrame);
			TextureRegion[][] tmp10 = tmp9.split(
					tmp9.getRegionWidth() / 7,
					tmp9.getRegionHeight() / 1);
			for (int i = 0, k = 0; i < 7; k++, i++)
				deathFrames[k] = tmp10[0][i];
			skillAnim = new Animation<TextureRegion>(
				deathDuration / 7,
				deathFrames);
				
			}
		}
	
	
	@Override
	public void onStatsChanged(float oldIntX, float newIntX) {
		// The second attack is re-timed from oldIntX over its 7 frames. For example, 0.7 gives 0.1
		// s per frame. The animation is updated only when the value has changed.
		hurtFrameTime = hurtFrameDuration = oldIntX / hurtAnim.getKeyFrames().length;
		float f = hurtAnim.getFrameDuration();
		if (f != hurtFrameTime)
			hurtAnim.setFrameDuration(hurtFrameTime);
		}
	
	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		hitBox.setSize(180, 200); }
		
	@Override
	public void act(float delta) {
		super.act(delta);
		updateAi(delta); }

	@Override
	public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f; }
		
	@Override
	public void updateXy(float x, float y) {
		offsetX = 165;
		// The spawn point moves 165 left and 145 down. getSettings adds both back when it places
		// the body box.
		setSpawnPoint(x - offsetX, y - 145); }
	}
