/*
 * Drives a druid hero that acts either under player control or under AI. Under player control an
 * attack spawns three indexed DarkSpell children and heals the stage's hero, then act pays two
 * timed heal pulses. Under AI, attacks go through attackWith, and beginIntro switches the druid to
 * state 'A'. loadAtlas and initHero build the scaled animations once, and resetCombo and
 * loadHeroData take down or reset the spells that were created.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import game.skill.DarkSpell;

public class Druid extends Hero {
	DarkSpell[] darkSpells = new DarkSpell[3];
	boolean casting = false;
	float castTimer = 0;
	float pulseCount = 0;
	
	@Override
	public void attackTarget() {
		if (playerControlled ) {
			for (int i = 0; i < darkSpells.length; i++) {
				// The spells are created on first use and reused on later attacks. Each is given
				// its index 0 to 2 and re-added as a child.
				if (darkSpells[i] == null) darkSpells[i] = new DarkSpell();
				darkSpells[i].initWithIndex(this,  super.allies, super.enemies, getName(), i);
				super.addActor(darkSpells[i]); }
			SoundManager.getInstance().playSoundSafely("Dark_Spell_01");
			// This first cast lasts 10. act then adds two pulses of 2, one second apart.
			gameState.hero.heal(getName(), 10f);
			casting = true;
			castTimer = 0;
			pulseCount = 0;
			return; }
		else this.attackWith(this.target);
		return; }
	
	@Override public void resetCombo() {
		super.resetCombo();
		for (int i = 0; i < darkSpells.length; i++) {
			Actor parent = darkSpells[i];
			// Only spells still attached to a parent are removed. Setting casting to false drops
			// any heal pulses still pending.
			if (parent != null && !(parent.getParent() == null))
				darkSpells[i].remove(); }
		casting = false; }

	@Override	public boolean beginIntro(String skillName) {
		// A player-controlled druid refuses the intro and stays in its current state.
		if (this.playerControlled)
			return false;
		super.beginIntro(skillName);
		setState('A');
		return true; }
	
	@Override
	public void drawAttack(Batch batch, float delta, float z) {
		if (!GameUtils.idleScreenShown)
			batch.draw(attackAnim.getKeyFrame(stateTime),
				!facingLeft ? getX() - 42 : getX() + attackWidth,
				getY(), !facingLeft? attackWidth: -attackWidth, attackHeight); }
	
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
		// The spawn point is shifted 45 to the left by updateXy before setBounds reads it.
		updateXy(startX, startY);
		speedScale = 2.44f;
		if (idleAnim == null) {
			TextureRegion[] idleFrames = new TextureRegion[16];
			for (int i = 0; i < 16; i++) {
				idleFrames[i] = atlas.findRegion("Druid_Idle", i);
				// The 64 x 64 bounds are set once, at the first frame, and then scaled by 2.44 to
				// 156.16 x 156.16.
				if (i == 0) { setBounds(
					spawnX,
					spawnY, 64, 64);
			} }
			setSize(getWidth()*speedScale, getHeight()*speedScale);
			idleAnim = new Animation<>(
					idleDuration / 16, idleFrames); }
		// The rank is set on every call, even when the animations already exist.
		rank = 'P'; }
					
	@Override public void initHero(float startX, float startY, int humiu, String roomate, BattleStage current, Array<Hero> allies, Array<BattleUnit> enemies) {
		super.initHero(startX, startY, humiu, roomate, current, allies, enemies);
		loadAtlas(startX, startY);
		// At scale 2.44 these come to 156.16 for walk, 244 for attack and 195.2 for skill.
		walkWidth = 64 * speedScale; walkHeight = 64 * speedScale;
		attackWidth = 100 * speedScale; attackHeight = 100 * speedScale;
		skillWidth = 80 * speedScale; skillHeight = 80 * speedScale;
		if (walkAnim == null) { TextureRegion[] walkFrames = new TextureRegion[8];
		for (int i = 0; i < 8; i++)
				walkFrames[i] = atlas.findRegion("Druid_Walk", i); 
		// 8 frames at 0.05 s each make a 0.4 s walk cycle.
		walkAnim = new Animation<>(0.05f, walkFrames);
		TextureRegion[] attackFrames = new TextureRegion[18];
			for (int i = 0; i < 18; i++)
				attackFrames[i] = atlas.findRegion("Druid_Attack", i);
			hitFrame = 5;
			// The attack length is split over 18 frames, and the hit lands at frame index 5.
			attackFrameDuration = attackFrameTime = attackDuration / 18;
		attackAnim = new Animation<>(
					attackFrameTime,
					attackFrames);
				
		TextureRegion[] deathFrames = new TextureRegion[15];
			for (int i = 0; i < 15; i++)
				deathFrames[i] = atlas.findRegion("Druid_DeathNoBlood", i);
			// The death frames are stored in skillAnim and spread over deathDuration.
			skillAnim = new Animation<>(
					deathDuration / deathFrames.length,
					deathFrames); } }
	
	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		hitBox.setSize(320, 200);
	}
	@Override
	public void act(float delta) {
		super.act(delta);
		updateAi(delta);
		// after the cast, pulse once per second, twice in total
		if (casting) {
			// castTimer freezes while paused is true. casting ends after the second pulse.
			if (!GameUtils.paused) castTimer += delta;
			// Resetting to 0 discards the overshoot. For example, a timer at 1.016 starts the next
			// second from 0, not from 0.016.
			if (castTimer >= 1) {
				castTimer = 0;
				++pulseCount;
				gameState.hero.heal(getName(), 2); }
			if (pulseCount >= 2) casting = false;
 } }
			
	@Override
	public void loadHeroData() {
		super.loadHeroData();
		cooldown = 0.1f;
		// attackTarget fills all three slots in one loop, so a non-null first slot means every
		// slot can be reset.
		if (darkSpells[0] != null) {
			for (int i = 0; i < darkSpells.length; i++) {
				darkSpells[i].reset(); }
			} }

	@Override
	public void updateXy(float x, float y) {
		offsetX = 45;
		setSpawnPoint(x - offsetX, y ); }
}
