/*
 * Shows a weapon icon that bobs beside its unit and fires a leveled skill. setSkill reads the
 * weapon's threshold and levels from GameData when the icon's number is at least 25. draw compares
 * attackCounter with that threshold, and when a living target overlaps the range box it launches
 * the icon upward. Once the icon passes the top it releases one pooled LeveledSkill through
 * addEffect and then goes back to bobbing. init must run before draw, because bob reads the unit
 * and hasTarget reads the targets and the range box.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import app.ui.BattleActor;
import app.ui.CombatActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import game.skill.LeveledSkill;

public class WeaponEffect extends BattleActor {
	public int attackCounter = 0;
	private int attackThreshold = 10;
	private int skillLevel;
	Array<BattleUnit> targets;
	String iconName;
	TextureRegion iconSprite = new TextureRegion();
	public Animation<TextureRegion> weaponFrames;
	private boolean skillReady;
	boolean attacking;
	boolean movingUp;
	boolean spent;
	float bobOffset;
	float startOffset;

	public WeaponEffect() {
		skillLevel = 1;
		skillReady = false;
		attacking = false;
		movingUp = false;
		spent = false;
		bobOffset = 0;
		startOffset = 0;
		setName(""); unitLevel = 1; offsetY = -70;
		TextureRegion[] frames = new TextureRegion[25];
		TextureAtlas atlas = GameUtils.getAtlas("effect");
		TextureRegion tmpSprite = atlas.findRegion("weaponEffect1");
		// The glow sheet is a 5 x 5 grid read row by row into 25 frames. At 0.03 s each, it loops
		// every 0.75 s.
		TextureRegion[][] spells = tmpSprite.split(
				tmpSprite.getRegionWidth() / 5,
				tmpSprite.getRegionHeight() / 5);
		int loop = 0;
		for (int row = 0; row < 5; row++)
			for (int col = 0; col < 5; col++)
				frames[loop++] = spells[row][col];
		weaponFrames = new Animation<TextureRegion>(
				0.03f,
				frames);
		TextureRegion[] attackFrames = new TextureRegion[12];
		loop = 1;
		while (loop < 13) {
			// The effect94 regions are fetched by index 1 to 12 into slots 0 to 11. At 0.06 s
			// each, the flight lasts 0.72 s.
			attackFrames[loop - 1] = atlas.findRegion("effect94", loop); ++loop; }
		animation = new Animation<TextureRegion>(
				0.06f,
				attackFrames); }
		
	@Override
	public void reset() {
		super.reset();
		attackCounter = 0;
		attacking = false; }
		
	public Rectangle getRangeBounds() {
		// The range box follows the icon only once a unit is set. Otherwise it is returned where
		// it was last placed.
		if (pathState != null && unit != null) {
			pathState.setPosition(getX() + 40,
				getY() - 150);
 }
		return pathState; }
		
	public Rectangle getAnchorBounds() {
		bounds.setPosition(getX() + 20, getY() + 15);
		return bounds; }
	
	public void setSkill(String icon) {
		this.iconName = icon;
		// The icon sprite is reloaded only when the name changes. setName afterwards records the
		// new name for the next comparison.
		if (!icon.equals(getName())) {	
			TextureAtlas atlas = GameUtils.getAtlas("icon");
			iconSprite.setRegion(atlas.findRegion(icon)); }
		setName(icon);
		String attackCode = iconName;
		// Everything after the first character must parse as an integer, or parseInt throws. A
		// value of 30, for example, takes the lookup branch, and 24 takes the else branch.
		if (Integer.parseInt(attackCode.substring(1, attackCode.length())) >= 25) {
			skillReady = false;
			String[] skillData = ((String[]) GameData.getInstance().getWeaponMap().get(iconName));
			// Without a weapon-map entry the skill stays off, and the earlier threshold and levels
			// are kept.
			if (skillData != null) {
				int skillId = GameUtils.parseIntSafe(skillData[2]);
				int[] skillInfo = GameData.getInstance().getHeroSkillValues(skillId);
				attackThreshold = skillInfo[0];
				unitLevel = skillInfo[1];
				skillLevel = skillInfo[2];
				skillReady = true; } }
			else { unitLevel = 0;
				skillLevel = 0;
				skillReady = false; }
		// moveSpeed doubles as the flight animation clock, so it restarts at 0 here.
		moveSpeed = 0;
		isDefeated = false;
		isEscaping = false; }
	
	public void init(String icon, Hero unit, Array<BattleUnit> targets) {
		// This calls BattleActor's reset directly rather than this class's override, so
		// attackCounter is left as it was.
		super.reset();
		this.iconName = icon;
		this.targets = targets;
		this.unit = unit;
		bounds.setSize(
				60,
				60);
		pathState.setSize(280
				, 200);
		setSkill(icon);
		setSize(37, 37);
		active = false;
		movingUp = true;
		attacking = false;
		maxHealth = 1000;
		}
		
	public boolean hasTarget() {
		if (targets != null)
			for (int x = 0; x < targets.size; x++) {
				// Dead targets are skipped. A null or empty target array gives false.
				if (targets.get(x).dead) continue;
				if (pathState.overlaps(targets.get(x).getSettings()))


					return true; }
		return false; }
		
	public void bob() {
		float newY = unit.bodyBox.y +
				110;
		// The bob is anchored 55 left of and 110 above the unit's body box, so unit must be set.
		float newX = unit.bodyBox.x
				- 55
 ;
		// The offset swings between 0 and 12 in 0.2 steps, which is 60 calls per half-cycle. It
		// freezes while paused is true.
		if (!movingUp) {
			if (!GameUtils.paused) bobOffset -= 0.2f;
			if (bobOffset <= 0) { movingUp = true;
				bobOffset = 0; } }
		else {
			if (!GameUtils.paused) bobOffset += 0.2f;
			if (bobOffset >= 12) { movingUp = false;
				bobOffset = 12; } }
		setPosition(newX,
			newY + bobOffset); }
		
	public void addEffect(CombatActor effect) {
		// The effect is added both to the main HUD and to the shared stage actor list, whenever
		// each of them exists.
		if (GameUtils.mainHud != null) GameUtils.mainHud.addActor(effect);
		Array effectList = GameUtils.stageActors;
		if (effectList != null) effectList.add(effect); }
	
	@Override
	public void act(float delta) {
		super.act(delta); }
		
	@Override
	public void draw(Batch batch, float alpha) {
		super.draw(batch, alpha);
		if (skillReady) {
			if (attackCounter >= attackThreshold && !attacking) {
				// isDefeated is cleared here so that the next climb can release a skill. The
				// counter resets only when a target is actually in range.
				isDefeated = false;
				if (hasTarget()) {	 
					attackCounter = 0;
					moveSpeed = 0;
					attacking = true; } }
			if (attacking) {
				if (!GameUtils.paused) moveSpeed += frameDelta;
				// fly upward; the skill is released once past the top
				if (getY() <= 1020) {
					if (!GameUtils.idleScreenShown)
					batch.draw(animation.getKeyFrame(moveSpeed), getX() - 65, getY() - 85, 180, 180);
					float newX = getX() - GameUtils.multiply(200f, frameDelta);
					float newY = getY() + GameUtils.multiply(600, frameDelta);
					// While paused, the flight frame keeps drawing but the icon does not move.
					if (!GameUtils.paused) setPosition(newX, newY);
					} else {
						attacking = false;
						if (!isDefeated) { isDefeated = true;
							LeveledSkill skillEffect = Pools.obtain(LeveledSkill.class);
						skillEffect.startSkill(unit, targets, "weaponSkill", skillLevel, unitLevel);
						addEffect(skillEffect); } }
				} else bob();
			} else bob();
		// Both boxes are refreshed after the move so that the next frame's hasTarget tests the
		// current position.
		getAnchorBounds();
		getRangeBounds();
		// The glow and the icon are hidden during the flight, when only the effect94 frames show.
		if (!GameUtils.idleScreenShown && !attacking)
			batch.draw(weaponFrames.getKeyFrame(elapsed, true),
				getX() - 20, getY() - 52, 90, 90);
		if (!GameUtils.idleScreenShown && !attacking)
			batch.draw(iconSprite,
				getX(), getY(),
				getOriginX(), getOriginY(),
				getWidth(), getHeight(),
				getScaleX(), getScaleY(),
				getRotation()); }
	}
