/*
 * Runs a flying dragon unit whose flight is paid for from a gauge. attachTo hands in the stage and
 * the GageBar, loadAnimations builds the frames and registers the DragonBreath pool, and
 * initDragon places the dragon and starts flight. While hidden is true, act runs the AI and passes
 * the accumulated flight time to the gauge. When the gauge runs dry and the rank is neither 'A'
 * nor 'D', the dragon turns player-controlled and calls stopFlying. That call resets the gauge and
 * clears the effect layer, but only when the saved dragon level is above zero. drawOverlay fades
 * the idle frames and removes the actor when they end.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.GageBar;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import game.skill.DragonBreath;

public class Dragon extends Hero {
	public GageBar owner;
	float owntime = 0;
	float spriteWidth = 0, spriteHeight = 0;
	float spawnTime = 0;
	// The lock shown over a dragon not yet bought, and the dragon's pet; the dragon panel reads both
	// when the dragon is bought.
	public Actor lockedActor;
	public Pet pet;
	
	public Dragon() {
		setTouchable(Touchable.disabled);
		// The saved level decides skipSkill, which gates both stopFlying and stopAndRelease. A
		// missing key counts as level 0. A non-numeric value makes Integer.parseInt throw here.
		String dragLevel = GameSave.getInstance().getValueOr("dragonLevel", "0");
		if (Integer.parseInt(dragLevel) > 0)
		{skipSkill = true; } }
		

	@Override
	public void attackTarget() {
		float atk;
		atk = (float) GameData.getInstance().getDouble("dragonAtk");
		// The breath comes from the Pools entry that loadAnimations registers, with an initial
		// capacity of 1 and at most 5 kept free. If the first attack comes before loadAnimations,
		// Pools falls back to its default pool for the class.
		DragonBreath breath = Pools.obtain(DragonBreath.class);
		breath.startSkill(gameState.hero, this, enemies, "dragonActor", atk);
		addActor(breath); }
		
	
	@Override
	public Rectangle getSettings() {
		// The returned rectangle is the shared bodyBox, moved in place to the sprite offset. It is
		// not a copy.
		bodyBox.setPosition(getX() + 160, getY() + 50);
		return bodyBox; }
	
	
	

	
	public void loadAnimations() {
		// The frames are built only once. Later calls leave the animations, the size and the pool
		// as they are.
		if (idleAnim == null) {
			TextureAtlas atlas = GameUtils.getAtlas("petFly");
			int rei = 8;
			TextureRegion[] idleFrames = new TextureRegion[rei];
			rei = 0;
			while (rei < idleFrames.length) {
				idleFrames[rei] = atlas.findRegion("dfly_ready" + (rei + 1));
				++rei; }
			float idleOut;
			// After the loop rei is 8, so each idle frame lasts 0.7 / 8 = 0.0875 s, or 0.7 s in
			// all. The walk animation reuses this value.
			idleAnim = new Animation<>(
					idleOut = 0.7f / rei, idleFrames);
			TextureRegion[] idleFrames2 = new TextureRegion[8];
			rei = 0;
			while (rei < idleFrames2.length) {
				idleFrames2[rei] = atlas.findRegion("dflying", rei + 1); 
				++rei; }
			walkAnim = new Animation<>(
					idleOut, idleFrames2);
			TextureRegion[] attFrames = new TextureRegion[8];
			rei = 0;
			while (rei < attFrames.length) {
				attFrames[rei] = atlas.findRegion("dfly_spit" + (rei + 1)); 
				++rei; }
			attackAnim = new Animation<>(
					0.56f / rei, attFrames);
			spriteWidth = 384;
			spriteHeight = 358.4f;
			setSize(384, 358.4f);
			// Walk, attack and skill all share the 384 x 358.4 sprite size. No state resizes the
			// actor.
			walkWidth = getWidth(); walkHeight = getHeight();
			attackWidth = getWidth(); attackHeight = getHeight();
			skillWidth = getWidth(); skillHeight = getHeight();
			skillLevel = 7;
			Pools.set(DragonBreath.class, new Pool<DragonBreath>(1, 5) {
				@Override
				protected DragonBreath newObject() {
					GameUtils.trace("DragonActorSkill newObject()!!");
					return new DragonBreath(); }
				});
		} }
	
	public void initDragon(float startX, float startY, int humiu, String roomate, Array<Hero> allies, Array<BattleUnit> enemies) {
		// The stage passed on is the gameState field, not a parameter, so attachTo must run before
		// this to supply it.
		super.initHero(startX, startY, humiu, roomate, gameState, allies, enemies);
		setPosition(startX, startY );
		// With 8 attack frames indexed 0 to 7, the breath fires when frame index 4 is reached,
		// about 0.28 s into the attack.
		hitFrame = 4;
		offsetX = 160;
		heroLevel = 4;
		rank = 'W';
		spawnTime = 0;
		stateTime = 0;
		target = null;
		// the attack's length; recalcStats times the flight's breath from it
		attackSpeed = 0.6f;
		recalcStats();
		startFlying(); }
		
	@Override
	public void checkAttackEnd() {
		// hitDone lets attackTarget run once per attack, even though the frame index stays at or
		// above hitFrame for several ticks.
		if (attackAnim.isAnimationFinished(stateTime))
			resetState();
		else if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame)
			if (!hitDone) { hitDone = true;
				attackTarget(); } }
	
	public void startFlying() {
		hidden = true;
		owntime = 0; }
		
	public void stopFlying() {
		// Returns without change when the saved dragon level is 0. The owner gauge must already be
		// set by attachTo, because it is dereferenced here.
		if (!skipSkill) return;
		hidden = false;
		owntime = 0;
		owner.reset();
		gameState.effectLayer.clearChildren(); }
		
	public void stopAndRelease() {
		if (!skipSkill) return;
		stopFlying();
		// The gauge is reset and then refilled, so the next flight starts from a full gauge.
		owner.resetToFull(); }
	
	public void attachTo(BattleStage current, GageBar owner) {
		gameState = current;
		this.owner = owner; }
		
	
	
	@Override
	public void drawOverlay(Batch batch, float alpha, float z) {
		// The finish check does not loop, so the actor leaves the stage 0.7 s after stateTime
		// starts, even though the frame fetched below loops.
		if (idleAnim.isAnimationFinished(stateTime))
		{
			remove();
			return; }
		if (GameUtils.idleScreenShown) return;
		// fade out as the idle animation plays
		batch.setColor(1, 1, 1, 1 + stateTime * -1);
		TextureRegion f = idleAnim.getKeyFrame(stateTime,
				true);
		batch.draw(f,
				getX(), getY(),
				getWidth(), getHeight()); }
	
	@Override
	public Rectangle updateHitBox() {
		if (hitBox != null)
			hitBox.setPosition(
				bodyBox.x,
				bodyBox.y - 200);
		return hitBox; }
		
	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		// super.createHitBoxes must create hitBox before it is resized here.
		hitBox.setSize(400, 400); }

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!hidden) return;
		updateAi(delta);
		// updateAi can end flight, so hidden is checked again before the gauge is touched.
		if (!hidden) return;
		if (owner != null) {
			// gauge empty: leave flight mode
			if (owner.getValue() <= 0)
				switch (this.rank) {
					case 'A': case 'D': break;
					// initDragon sets the rank to 'W', so a new dragon takes this branch. With
					// skipSkill false, stopFlying returns early and hidden stays true, so this
					// branch runs again on every frame while the gauge is empty.
					default: rank = 'O';
					stateTime = 0;
					playerControlled = true;
					stopFlying(); break; }
			else owner.applyDamage(owntime); }
		// owntime only advances while paused is false and the stage is not invincible.
		if (!GameUtils.paused && gameState != null) {
			if (!gameState.invincible) owntime += delta; } }
			
	@Override
	public void loadHeroData() {
		super.loadHeroData(); }

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha); }
		
	}
