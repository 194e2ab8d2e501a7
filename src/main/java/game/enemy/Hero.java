/*
 * A battle hero actor: initHero ties it to a BattleStage, an ally list and an enemy list, loads
 * its table row and skill pools, and sizes its hitBox by level and control key. On each tick, act
 * advances stateTime and moves hitBox with the bounds. updateAi or updateTargeting pick a target
 * and switch the one-letter state in rank. draw renders the strip for that state, lands the hit
 * through checkAttackEnd, and layers the effect, intro icon and retain overlays. loadSkillBonuses
 * fills the stat bonuses from the skill table and ends in recalcStats, which derives the attack
 * delay and attack frame time.
 */
package game.enemy;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.BattleSettings;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSettings;
import app.sound.SoundManager;
import game.skill.HeroSkill;
import game.skill.HeroSkillEffects;
import game.skill.HeroSkills;
import game.skill.HeroSpellEffect;
import game.skill.MagicHeroSkill;
import game.skill.StrikeHeroSkill;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Hero extends BattleSettings {


	/**
	 * Attack reach rectangle: initHero sizes it, and updateHitBox keeps it 30 right of and 20
	 * below the bounds; its overlap with an enemy decides targeting and attacks.
	 */
	public Rectangle hitBox;
	public Rectangle bodyBox;
	TextureAtlas atlas;
	TextureRegion[] standFrames, attackFrames, hurtFrames;
	Image skillIcon;
	TextureRegion[] walkFrames, runFrames, jumpFrames;
	protected BattleStage gameState;
	/**
	 * drawIdle, drawWalk and drawAttack read idleAnim, walkAnim and attackAnim without a null
	 * check, so these must be set before the first draw; a null skillAnim falls back to the idle
	 * strip, and effectAnim and retainAnim are built lazily here.
	 */
	public Animation<TextureRegion> idleAnim, walkAnim, attackAnim, hurtAnim, deadAnim, skillAnim, retainAnim, effectAnim;
	Array<Hero> allies;
	public Array<BattleUnit> enemies;
	public BattleUnit target;
	public boolean facingLeft = false;
	public char defaultState = 'I';
	/**
	 * initHero maps 0 and 1, 2, 3 and anything else to four hitBox widths.
	 */
	public int heroLevel = 99;
	public float speedScale = 2;
	String idleSprite = "", walkSprite = "", runSprite = "", attackSprite = "", hurtSprite = "", deadSprite = "", skillSprite = "", dashSprite = "";
	public float cooldown = 0.0f;
	/**
	 * While retaining, act stops stateTime, which freezes the body strip; with retainDuration 0
	 * the overlay still shows for one drawn frame before it stops.
	 */
	private float retainTime = 0.0f, retainDuration = 0.0f, effectTime = 0.0f;
	public boolean retaining = false, effectPlaying = false, hidden = false, skipAttack = false, skipMove = false, skipJump = false;
	public boolean skipDash = false, skipSkill = false, skillLocked = false, cooldownActive = false, skillBlocked = false;
	public int skillLevel = 1, comboCount = 0, attackLevel = 2;
	public char variant = 'a';
	/**
	 * loadSkillBonuses zeroes and refills all six; dodgeBonus only feeds recalcStats as a
	 * percentage cut, and the others are read through the getters.
	 */
	private float attackBonus = 0.0f, defenseBonus = 0.0f, hpBonus = 0.0f, speedBonus = 0.0f;
	private float critBonus = 0.0f, dodgeBonus = 0.0f;
	float introTime = 0.0f, hitTimer = 0.0f;
	boolean introActive = false;
	/**
	 * pathing stays true while movePath walks home, so updateAi does not queue a second walk;
	 * pathReset forces one walk home on the next updateAi.
	 */
	public boolean pathing = false, pathReset = false;
	/**
	 * A single action reused for every walk home; it is restarted before each reuse.
	 */
	public MoveToAction movePath = new MoveToAction();
	// Animation clock of the current rank; setState rewinds it on every real change.
	public float stateTime = 0.0f;
	/**
	 * Grows only while rank is 'I'; updateAi and updateTargeting compare it with attackDelay to
	 * gate the next attack, and resetState zeroes it.
	 */
	public float idleTime = 0.0f;
	public boolean dead = false, ready = false, walking = false;
	// Team slot 0–4 on the battle stage; 99 while the hero is not in the team.
	public int slot = 99;
	// Home point: setSpawnPoint stores it, and resetPosition and the walk home go back to it.
	public float spawnX = 0.0f, spawnY = 0.0f;
	public float moveSpeed = 600.0f, baseMoveSpeed = 600.0f;
	/**
	 * attackSpeed comes from table column 13; recalcStats derives attackDelay as attackSpeed / 10,
	 * e.g. 12 gives 1.2 s.
	 */
	public float attackSpeed = 0.0f, attackDelay = 0.0f, baseAttackDelay = 0.0f;
	// Set by the owner of a team hero; the subclasses then use their player skill.
	public boolean playerControlled = false;
	// One hit per animation: set when the hit frame fires, cleared by resetState and beginIntro.
	boolean hitDone = false, secondHitDone = false, thirdHitDone = false;
	boolean attacking = false, attackQueued = false, inactive = false;
	boolean skillActive = false, skillFinished = false, skillStarted = false;
	float castTime = 0.0f, statValue = 0.0f, chargeTime = 0.0f;
	int hitCount = 0;
	// Frame index at which the attack (hitFrame) and the second attack (hurtHitFrame) land;
	// 0 lets checkAttackEnd use the middle frame.
	int hitFrame = 0, hurtHitFrame = 0;
	// Per-frame durations of the attack and second-attack strips, current and base.
	float attackFrameTime = 0.0f, attackFrameDuration = 0.0f, hurtFrameTime = 0.0f, hurtFrameDuration = 0.0f;
	// Drawn sizes per state: walk for 'W', attack for 'A', skill for the 'D' strip in skillAnim.
	float walkWidth = 0.0f, walkHeight = 0.0f, idleWidth = 0.0f, idleHeight = 0.0f;
	float attackWidth = 0.0f, attackHeight = 0.0f, skillWidth = 0.0f, skillHeight = 0.0f;
	float hurtWidth = 0.0f, hurtHeight = 0.0f, castWidth = 0.0f, castHeight = 0.0f;
	float drawWidth = 0.0f, drawHeight = 0.0f, skillDrawWidth = 0.0f, skillDrawHeight = 0.0f;
	// Lengths in seconds of the idle, walk, attack and death strips, spread over their frames.
	// Placeholder table: the real per-hero timings are not known; the attack length is
	// replaced by the hero's attack speed through onStatsChanged.
	float idleDuration = 0.8f, walkDuration = 0.6f, attackDuration = 0.8f, deathDuration = 0.8f;

	/**
	 * draw uses tint's r, g, b and a for the batch colour.
	 */
	public Hero()
	{
		tint = getColor();
	}

	/**
	 * Empty hook that draw calls after setting the batch colour and before any effect or body
	 * frame.
	 */
	public void drawHud(Batch batch, float delta) {}

	/**
	 * Order matters: the name must be set first because loadHeroData looks up the table by
	 * getName, and createHitBoxes must run before hitBox is sized.
	 */
	public void initHero(float x, float y, int level, String name, BattleStage state, Array<Hero> allies, Array<BattleUnit> units)
	{
		setName(name);
		heroLevel = level;
		gameState = state;
		this.allies = allies;
		enemies = units;
		bounds.setSize(60.0f, 80.0f);
		createHitBoxes();
		loadHeroData();
		// "heroHero" returns before sizing, so its hitBox keeps its earlier size, which is zero
		// for a freshly created Rectangle.
		if(name.equals("heroHero")) return;
		// Control key 'A' or 'D' gives wider boxes; at level 2, for example, the width is 340
		// instead of 320, and the height is always 200.
		if(gameState.controlKey == 'A' || gameState.controlKey == 'D'){ 
			if(heroLevel == 0 || heroLevel == 1)
				hitBox.setSize(240.0f, 200.0f);
			else if(heroLevel == 2)
				hitBox.setSize(340.0f, 200.0f);
			else if(heroLevel == 3)
				hitBox.setSize(370.0f, 200.0f);
			else
				hitBox.setSize(405.0f, 200.0f);
		} else {
			if(heroLevel == 0 || heroLevel == 1)
				hitBox.setSize(200.0f, 200.0f);
			else if(heroLevel == 2)
				hitBox.setSize(320.0f, 200.0f);
			else if(heroLevel == 3)
				hitBox.setSize(350.0f, 200.0f);
			else
				hitBox.setSize(395.0f, 200.0f);
		}
	}

	/**
	 * Hook that receives the attack strip length after the cut and the cut percentage, which is
	 * capped at 70.
	 */
	public void onStatsChanged(float maxHp, float defense){}

	/**
	 * Allocates only the boxes that are still null, so a repeated init keeps the existing
	 * rectangles.
	 */
	public void createHitBoxes()
	{
		if(hitBox == null)
			hitBox = new Rectangle();
		if(bodyBox == null)
			bodyBox = new Rectangle();
	}

	/**
	 * Needs gameState.hero and attackAnim with at least one frame. Example: attackSpeed 12 gives
	 * attackDelay 1.2; dodgeBonus 20 plus an active defenseBuff of 60 is capped at 70, so 12 -
	 * 12*0.70 = 3.6, spread over 6 frames gives a frameDuration of 0.6.
	 */
	public void recalcStats()
	{
		float maxHp = attackSpeed;
		// attackDelay uses the value before the cut, so dodge and buffs shorten the animation but
		// not the wait between attacks.
		attackDelay = baseAttackDelay = maxHp / 10.0f;
		// A negative dodgeBonus counts as no cut.
		float defense = dodgeBonus > 0.0f ? dodgeBonus : 0.0f;
		Hero2 state = gameState.hero;
		if(state.defenseBuffActive)
			defense += state.defenseBuff;
		if(defense >= 70.0f)
			defense = 70.0f;
		if(defense > 0.0f)
			maxHp -= maxHp * defense / 100.0f;
		if(maxHp < 0.0f)
			maxHp = 0.0f;
		// Both attackFrameTime and attackFrameDuration are overwritten, so any earlier change to
		// them is lost on every recalc.
		attackFrameTime = attackFrameDuration = maxHp / (float)attackAnim.getKeyFrames().length;
		if(attackDelay <= 0.0f)
			attackDelay = 0.0f;
		// Sets the duration only when it differs from the derived value.
		if(attackAnim.getFrameDuration() != attackFrameTime)
			attackAnim.setFrameDuration(attackFrameTime);
		onStatsChanged(maxHp, defense);
	}

	/**
	 * stateTime advances by the frameDelta field, not the delta argument. getSettings runs first
	 * because it moves bounds to the current x plus offsetX, which updateHitBox then reads.
	 */
	@Override
	public void act(float delta)
	{
		super.act(delta);
		if(!GameUtils.paused)
			if(!retaining)
				stateTime += frameDelta;
		getSettings();
		updateHitBox();
	}

	/**
	 * Builds the 15-frame effect once from a sheet of 5 columns and 3 rows, read row by row,
	 * lasting 0.48 s in all (0.032 s a frame); each call restarts it from frame 0.
	 */
	public void loadEffectAnim()
	{
		if(effectAnim == null)
		{
			TextureRegion[] frames = new TextureRegion[15];
			TextureAtlas atlas = GameUtils.getAtlas("skill");
			TextureRegion region = atlas.findRegion("pipo-btleffect");
			TextureRegion[][] tmp = region.split(region.getRegionWidth() / 5, region.getRegionHeight() / 3);
			int index = 0;
			for(int i = 0; i < 3; i++)
			{
				for(int j = 0; j < 5; j++)
					frames[index++] = tmp[i][j];
			}
			effectAnim = new Animation<TextureRegion>(0.48f / frames.length, frames);
		}
		effectTime = 0.0f;
		effectPlaying = true;
	}

	public void resetPosition()
	{
		setPosition(spawnX, spawnY);
	}

	public void setSpawnPoint(float x, float y)
	{
		spawnX = x;
		spawnY = y;
	}

	/**
	 * Clears all per-battle state, then reads columns 3, 4, 9 and 13 of the hero's row. With no
	 * row, skillLevel keeps its previous value, and that value is the one registerSkill uses.
	 */
	public void loadHeroData()
	{
		rank = 'I'; 
		pathing = false;
		attackQueued = false;
		hitDone = secondHitDone = thirdHitDone = attacking = inactive = skillLocked = dead = cooldownActive = false;
		target = null;
		skillActive = skillFinished = skillStarted = false;
		displayName = "";
		castTime = 0.0f;
		statValue = 0.0f; chargeTime = 0.0f; introTime = 0.0f; introActive = false;
		stateTime = 0.0f; idleTime = 0.0f;
		comboCount = 0;
		retaining = false;
		retainTime = retainDuration = 0.0f;
		effectPlaying = false;
		moveSpeed = baseMoveSpeed = 600.0f;
		String[] data = GameData.getInstance().getHeroData(getName());
		if(data != null)
		{
			skillLevel = GameUtils.parseIntSafe(data[3]);
			value2 = GameUtils.orEmptyString(data[4]);
			statValue = GameUtils.parseFloatSafe(data[9]);
			attackSpeed = GameUtils.parseFloatSafe(data[13]);
			skillIcon = new Image(GameUtils.getAtlas("icon").findRegion("hero_" + getName() + "Skill"));
			skillIcon.setSize(40.0f, 40.0f);
			// Origin alignment 1 is libGDX Align.center, so the intro scaling grows the icon from
			// its centre.
			skillIcon.setOrigin(1);
		}
		registerSkill();
	}

	/**
	 * The hero row's column 12 names a skill row, which counts only when that row's column 3 is
	 * non-empty. Attack is column 8 plus lvl1 when lvl1 is positive; defence, hp and speed are a
	 * base plus a count times levelMultipliers[lvl2], e.g. base "5", count "2" and multiplier 1.5
	 * give 8. Four more codes go through applyBonus. recalcStats runs whenever the hero row
	 * exists.
	 */
	public void loadSkillBonuses()
	{
		attackBonus = 0.0f;
		defenseBonus = 0.0f;
		hpBonus = 0.0f;
		speedBonus = 0.0f;
		critBonus = 0.0f;
		dodgeBonus = 0.0f;
		String[] data = GameData.getInstance().getHeroData(getName());
		if(data != null)
		{
			String heroSkillId = data[12];
			if(heroSkillId.length() > 0)
			{
				String skillId = GameUtils.orEmptyString(heroSkillId);
				String[] skillData = GameData.getInstance().getSkillData(skillId);
				if(skillData != null)
				{
					String heroSkillId1 = GameUtils.orEmptyString(skillData[3]);
					if(heroSkillId1.length() > 0)
					{
						int lvl1 = GameUtils.parseIntSafe(skillData[1]);
						int lvl2 = GameUtils.parseIntSafe(skillData[2]);
						GameUtils.orEmptyString(skillData[7]);
						String atk1b = GameUtils.orEmptyString(skillData[8]);
						String atk2a = GameUtils.orEmptyString(skillData[9]);
						String atk2b = GameUtils.orEmptyString(skillData[10]);
						String hp1a = GameUtils.orEmptyString(skillData[11]);
						String hp1b = GameUtils.orEmptyString(skillData[12]);
						String speed1a = GameUtils.orEmptyString(skillData[13]);
						String speed1b = GameUtils.orEmptyString(skillData[14]);
						String rawPositive = GameUtils.orEmptyString(skillData[15]);
						String rawNegative = GameUtils.orEmptyString(skillData[16]);
						String rawPositive2 = GameUtils.orEmptyString(skillData[17]);
						String rawNegative2 = GameUtils.orEmptyString(skillData[18]);
						if(atk1b.length() > 0)
						{
							// Float.parseFloat and Integer.parseInt throw NumberFormatException on
							// non-numeric text, unlike the parse*Safe helpers used above.
							attackBonus = Float.parseFloat(atk1b);
							if(lvl1 > 0) attackBonus += lvl1;
						}
						if(atk2b.length() > 0)
						{
							defenseBonus = Float.parseFloat(atk2b);
							// lvl2 must be a valid index into levelMultipliers, or this throws.
							if(atk2a.length() > 0) defenseBonus += Integer.parseInt(atk2a) * GameData.getInstance().levelMultipliers[lvl2];
						}
						if(hp1b.length() > 0)
						{
							hpBonus = Float.parseFloat(hp1b);
							if(hp1a.length() > 0) hpBonus += Integer.parseInt(hp1a) * GameData.getInstance().levelMultipliers[lvl2];
						}
						if(speed1b.length() > 0)
						{
							speedBonus = Float.parseFloat(speed1b);
							if(speed1a.length() > 0) speedBonus += Integer.parseInt(speed1a) * GameData.getInstance().levelMultipliers[lvl2];
						}
						if(rawPositive.length() > 0) applyBonus(rawPositive, lvl2);
						if(rawNegative.length() > 0) applyBonus(rawNegative, lvl2);
						if(rawPositive2.length() > 0) applyBonus(rawPositive2, lvl2);
						if(rawNegative2.length() > 0) applyBonus(rawNegative2, lvl2);
					}
				}
			}
			recalcStats();
		}
	}
	
	/**
	 * The fourth character selects the column: "ahu3" gives index 2, so bonusTable[rank][2] is
	 * added to hpBonus. The parameter rank is the lvl2 argument, not the state field. Any other
	 * code reads the table but adds nothing, and a code shorter than 4 characters throws.
	 */
	public void applyBonus(String code, int rank)
	{
		int levelIndex = Integer.parseInt(code.substring(3, 4)) - 1;
		float value = GameData.getInstance().bonusTable[rank][levelIndex];
		if(code.equals("ahu1"))
			attackBonus += value;
		else if(code.equals("ahu2"))
			defenseBonus += value;
		else if(code.equals("ahu3"))
			hpBonus += value;
		else if(code.equals("ahu4"))
			critBonus += value;
		else if(code.equals("ahu5"))
			dodgeBonus += value;
		else if(code.equals("ahu6"))
			speedBonus += value;
	}

	/**
	 * Installs a libGDX pool (initial capacity 1, at most 10 or 15 free objects) at most once per
	 * flag stored in GameData. Every level up to 2 shares the "hasHeroSkill1" flag and the
	 * HeroSkillEffects pool, level 6 installs two pools, and levels above 6 install none.
	 */
	public void registerSkill()
	{
		String flag = "hasHeroSkill" + skillLevel;
		if(skillLevel <= 2)
		{
			if(GameData.getInstance().getDouble("hasHeroSkill1") == 0)
			{
				Pools.set(HeroSkillEffects.class,
						new Pool<HeroSkillEffects>(1, 10) {
							@Override
							protected HeroSkillEffects newObject() {
								GameUtils.trace("HeroSkill1 newObject()!!");
								return new HeroSkillEffects();
							}
						});
				GameData.getInstance().setDouble("hasHeroSkill1", 1.0);
			}
		}
		else if(skillLevel == 3)
		{
			if(GameData.getInstance().getDouble(flag) != 0) return;
			Pools.set(MagicHeroSkill.class,
					new Pool<MagicHeroSkill>(1, 10) {
						@Override
						protected MagicHeroSkill newObject() {
							GameUtils.trace("HeroSkill3 newObject()!!");
							return new MagicHeroSkill();
						}
					});
			GameData.getInstance().setDouble(flag, 1.0);
		}
		else if(skillLevel == 4)
		{
			if(GameData.getInstance().getDouble(flag) != 0) return;
			Pools.set(StrikeHeroSkill.class,
					new Pool<StrikeHeroSkill>(1, 15) {
						@Override
						protected StrikeHeroSkill newObject() {
							GameUtils.trace("HeroSkill4 newObject()!!");
							return new StrikeHeroSkill();
						}
					});
			GameData.getInstance().setDouble(flag, 1.0);
		}
		else if(skillLevel == 5)
		{
			if(GameData.getInstance().getDouble(flag) != 0) return;
			Pools.set(HeroSkills.class,
					new Pool<HeroSkills>(1, 15) {
						@Override
						protected HeroSkills newObject() {
							GameUtils.trace("HeroSkill5 newObject()!!");
							return new HeroSkills();
						}
					});
			GameData.getInstance().setDouble(flag, 1.0);
		}
		else if(skillLevel == 6)
		{
			if(GameData.getInstance().getDouble(flag) != 0) return;
			Pools.set(HeroSkill.class,
					new Pool<HeroSkill>(1, 15) {
						@Override
						protected HeroSkill newObject() {
							GameUtils.trace("HeroSkill61 newObject()!!");
							return new HeroSkill();
						}
					});
			Pools.set(HeroSpellEffect.class,
					new Pool<HeroSpellEffect>(1, 15) {
						@Override
						protected HeroSpellEffect newObject() {
							GameUtils.trace("HeroSkill62 newObject()!!");
							return new HeroSpellEffect();
						}
					});
			GameData.getInstance().setDouble(flag, 1.0);
		}
	}

	/**
	 * The float parameter arrives in scene2d's parentAlpha position and scales the batch alpha.
	 * Effect frames 0–5 and 10–14 are drawn before the body, and 6–9 after it, so the effect wraps
	 * the hero; the retain overlay is drawn last, on top.
	 */
	@Override
	public void draw(Batch batch, float delta)
	{
		super.draw(batch, delta);
		batch.setColor(tint.r, tint.g, tint.b, tint.a * delta);
		drawHud(batch, delta);
		if(effectPlaying)
		{
			if(effectAnim != null)
			{
				// effectTime advances only in this first block, so each tick counts once.
				if(!GameUtils.paused)
					effectTime += frameDelta;
				int frameIndex = effectAnim.getKeyFrameIndex(effectTime);
				// E.g. effectTime 0.2 gives index 6, which is skipped here and drawn in front by
				// the second block.
				if(frameIndex > 5 && frameIndex < 10)
				{
					// frames 6 to 9 are drawn over the hero further below
				}
				else
				{
					if(!effectAnim.isAnimationFinished(effectTime))
					{
						if(!GameUtils.idleScreenShown) {
							TextureRegion frame = effectAnim.getKeyFrame(effectTime);
							batch.draw(frame, bounds.x - 60.0f, bounds.y - 35.0f, 170.0f, 190.0f);
						}
					}
					else {
						effectPlaying = false;
					}
				}
			}
		}
		// 'I' counts idleTime and shows the idle strip; 'P' shows the same strip without counting;
		// 'H' shows idle through drawHurt; 'A' draws and then checks the hit; 'O' calls the
		// overlay hook; 'D' shows the skill strip. Any other rank draws no body.
		switch(rank)
		{
		case 'I':
			if(!GameUtils.paused)
				idleTime += frameDelta;
			drawIdle(batch, delta);
			break;
		case 'W':
			drawWalk(batch, delta);
			break;
		case 'H':
			drawHurt(batch, delta);
			break;
		case 'A':
			// frameDelta is passed in the stateTime parameter slot, but drawAttack reads the
			// stateTime field.
			drawAttack(batch, delta, frameDelta);
			checkAttackEnd();
			break;
		case 'P':
			drawIdle(batch, delta);
			break;
		case 'O':
			drawOverlay(batch, delta, frameDelta);
			break;
		case 'D':
			drawSkill(batch, delta);
			break;
		}
		// The icon's scale rises over 0.35 s along pow3 and the intro ends at 0.5 s; e.g.
		// introTime 0.0875 gives progress 0.25 and scale 0.0625.
		if(!inactive && introActive)
		{
			if(!GameUtils.paused)
				introTime += frameDelta;
			if(!GameUtils.idleScreenShown) {
				float introDuration = 0.35f;
				float progress = Math.min(1.0f, introTime / introDuration);
				float alpha = Interpolation.pow3.apply(0.0f, 1.0f, progress);
				if(alpha >= 1.0f)
					alpha = 1.0f;
				if(skillIcon != null) drawSkillIcon(batch, delta, alpha);
				if(introTime >= 0.5f)
					introActive = false;
			}
		}
		if(effectPlaying)
		{
			if(effectAnim != null)
			{
				int frameIndex = effectAnim.getKeyFrameIndex(effectTime);
				if(frameIndex < 6 || frameIndex > 9)
				{
					// the other frames were drawn behind the hero above
				}
				else
				{
					if(!effectAnim.isAnimationFinished(effectTime))
					{
						if(!GameUtils.idleScreenShown) {
							TextureRegion frame = effectAnim.getKeyFrame(effectTime);
							batch.draw(frame, bounds.x - 60.0f, bounds.y - 35.0f, 170.0f, 190.0f);
						}
					}
					else {
						effectPlaying = false;
					}
				}
			}
		}
		if(!retaining)
			return;
		if(!GameUtils.paused)
			retainTime += frameDelta;
		if(retainAnim == null)
		{
			// Five "retain" regions, indices 1 to 5, at 0.095 s each, looped.
			TextureRegion[] tmp = new TextureRegion[5];
			TextureAtlas atlas = GameUtils.getAtlas("skill2");
			for(int i = 0; i < 5; i++)
				tmp[i] = atlas.findRegion("retain", i + 1);
			retainAnim = new Animation<TextureRegion>(0.095f, tmp);
		}
		if(!GameUtils.idleScreenShown) {
			TextureRegion frame = retainAnim.getKeyFrame(retainTime, true);
			// Centres the frame 68 left of the bounds centre and 90 above the bounds bottom.
			float drawX = bounds.x + bounds.width / 2.0f - 68.0f;
			float drawY = bounds.y + 90.0f;
			batch.draw(frame, drawX, drawY);
		}
		if (retainTime >= retainDuration) {
			retaining = false;
		}
	}

	/**
	 * The finished check comes first, so a tick that jumps past the strip's end resets without
	 * landing the hit. Without hitFrame the hit lands at length / 2 - 1: index 2 for 6 frames, 3
	 * for 8, and -1 (at once) for a single frame.
	 */
	public void checkAttackEnd()
	{
		if(hitFrame > 0)
		{
			if(attackAnim.isAnimationFinished(stateTime))
			{
				resetState();
				return;
			}
			if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone)
			{
				hitDone = true;
				attackTarget();
			}
		}
		else
		{
			if(attackAnim.isAnimationFinished(stateTime))
			{
				resetState();
				return;
			}
			if(attackAnim.getKeyFrameIndex(stateTime) >= (attackAnim.getKeyFrames().length / 2 - 1) && !hitDone)
			{
				hitDone = true;
				attackTarget();
			}
		}
	}

	/**
	 * Tests each enemy through getSettings, which also moves that enemy's bounds, while
	 * updateTargeting reads enemy.bounds directly.
	 */
	public boolean hasEnemyInRange()
	{
		if(enemies != null)
		{
			for(int i = 0; i < enemies.size; i++)
			{
				BattleUnit enemy = enemies.get(i);
				if(!enemy.dead && hitBox.overlaps(enemy.getSettings()))
					return true;
			}
		}
		return false;
	}

	/**
	 * godMode goes false when a target is found and true when there is none; 'A' and 'O' keep
	 * their state after the target pick.
	 */
	public void updateTargeting(float delta)
	{
		if(GameUtils.paused)
			return;
		GameSettings gm = gameState;
		if(gm == null || gm.invincible)
			return;
		if(dead)
		{
			gm.godMode = false;
			rank = 'D';
			return;
		}
		// The first live enemy in list order that has a non-null getStage() and overlaps hitBox becomes
		// the target. If none overlaps, the previous target is kept.
		for(int i = 0; i < enemies.size; i++)
		{
			BattleUnit enemy = enemies.get(i);
			if(enemy.dead)
				continue;
			if(enemy.getStage() == null)
				continue;
			if(hitBox.overlaps(enemy.bounds))
			{
				target = enemy;
				gameState.godMode = false;
				break;
			}
		}
		if(rank == 'A' || rank == 'O')
			return;
		if(target == null || target.dead)
		{
			setState('W');
			target = null;
			gameState.godMode = true;
			return;
		}
		// A walking hero attacks at once; an idle one waits until idleTime reaches attackDelay,
		// e.g. 1.2 s.
		boolean inRange = rank == 'W' ? true : idleTime >= attackDelay;
		if(!inRange)
			return;
		setState('A');
	}

	/**
	 * Picks a fresh target on each call among live enemies at x up to 600: the first in list order
	 * under control key 'L', otherwise the nearest within 3200. In range, the hero attacks; out of
	 * range, it walks right toward the target.
	 */
	public void updateAi(float delta)
	{
		if(GameUtils.paused)
			return;
		if(rank == 'P' || rank == 'H' || rank == 'D')
			return;
		BattleStage st = gameState;
		if(st.invincible)
			return;
		if(st.hero.dead)
		{
			rank = 'D';
			return;
		}
		// Idle with enemies present, attacking or overlay keep their state; anything else switches
		// to walking.
		if((rank == 'I' && enemies.size > 0) || rank == 'A' || rank == 'O')
		{
			if(gameState.godMode)
			{
				movePath.finish();
				// While godMode is set, any pending walk home is finished and the hero slides left
				// at the stage hero's moveSpeed.
				setX(getX() - gameState.hero.moveSpeed * GameData.getInstance().scaleDelta(delta));
			}
		}
		else
		{
			setState('W');
			if(enemies.size == 0 || pathReset)
			{
				facingLeft = false;
				pathReset = false;
				float cx = spawnX;
				float cy = spawnY;
				// Only x is compared, so a hero at the right x but a different y does not walk
				// home.
				if(getX() != cx && !pathing)
				{
					pathing = true;
					movePath.restart();
					movePath.setPosition(cx, cy);
					movePath.setDuration(0.42f);
					addAction(movePath);
				}
			}
			else
			{
				pathing = false;
				// Once the walk home has completed, the hero steps right while it is still left of
				// spawnX.
				if(movePath.isComplete())
				{
					if(getX() < spawnX)
					{
						setX(getX() + moveSpeed * GameData.getInstance().scaleDelta(delta));
					}
				}
			}
		}
		if(rank == 'A' || rank == 'O')
			return;
		target = null;
		float closestDist = 3200.0f;
		if(gameState.controlKey == 'L')
		{
			for(int i = 0; i < enemies.size; i++)
			{
				BattleUnit enemy = enemies.get(i);
				if(enemy.dead || enemy.getSettings().x > 600.0f)
					continue;
				target = enemy;
				break;
			}
		}
		else
		{
			for(int i = 0; i < enemies.size; i++)
			{
				BattleUnit enemy = enemies.get(i);
				if(enemy.dead || enemy.getSettings().x > 600.0f)
					continue;
				float dist = GameUtils.distanceTo(enemy, this);
				if(closestDist > dist)
				{
					closestDist = dist;
					target = enemy;
				}
			}
		}
		// A special case on the stage hero: while that skill is locked, this hero drops its target
		// and keeps walking.
		if(gameState.hero.displayName.equals("heroSkillF1") && gameState.hero.skillLocked)
		{
			target = null;
			setState('W');
			return;
		}
		if(target == null || target.dead)
		{
			if(gameState.godMode)
				setState('W');
			else
				setState('I');
			target = null;
			return;
		}
		boolean inRange = idleTime >= attackDelay;
		if(!inRange && rank != 'W')
			return;
		// Out of reach, the hero steps right; it goes idle if the target is more than 300 beyond
		// either screen edge.
		if(hitBox.overlaps(target.getSettings()))
		{
			setState('A');
			attacking = true;
		}
		else {
			setState('W');
			setX(getX() + GameUtils.moveDistance(moveSpeed, delta));
			Rectangle tr = target.getSettings();
			if(tr.getX() < -300.0f || tr.getX() > Assets.designWidth + 300)
				setState('I');
		}
	}

	/**
	 * attackCurrent, attackWith and attackWithSkill all end in applyAttack; attackWith passes
	 * value2, loaded from table column 4, as the style.
	 */
	public boolean attackCurrent()
	{
		return applyAttack(target, "", "", 0.0f, true);
	}

	public void onAttackReset() {}

	public boolean attackWith(BattleUnit enemy)
	{
		return applyAttack(enemy, "", value2, 0.0f, true);
	}

	public boolean attackWithSkill(BattleUnit enemy, String skillCode, String style, float abilityAmount)
	{
		return applyAttack(enemy, skillCode, style, abilityAmount, true);
	}

	/**
	 * Returns false for a null or dead enemy; otherwise it returns dealDamage's result. The weapon
	 * sound plays only when spawnEffect is set and the idle screen is not shown, and it does not
	 * change the result.
	 */
	public boolean applyAttack(BattleUnit enemy, String skillCode, String style, float abilityAmount, boolean spawnEffect)
	{
		boolean hit = false;
		if(enemy != null && !enemy.dead)
		{
			hit = GameData.getInstance().dealDamage(this, enemy, skillCode, style, abilityAmount);
			if(!GameUtils.idleScreenShown)
				if(spawnEffect)
					SoundManager.getInstance().playSoundDelayed("heroWeapon", 0.5f, 200L);
		}
		return hit;
	}

	/**
	 * Only source "cooldownAttack" puts this hero in 'H' and sets cooldownActive. While that flag
	 * stays set, every later call, whatever its source, resets each ally and sets it to 'H'. rank
	 * is assigned after resetState because resetState leaves it at 'I'.
	 */
	public void takeDamage(BattleUnit attacker, String source, double damageRatio)
	{
		if(source.equals("cooldownAttack"))
		{
			resetState(); 
			rank = 'H';
			cooldownActive = true;
			gameState.stateTimer = 0.0f;
		}
		if(!cooldownActive)
			return;
		for(int i = 0; i < allies.size; i++)
		{
			Hero ally = allies.get(i);
			ally.resetState();
			ally.onAttackReset();
			ally.rank = 'H';
		}
	}

	public void attackTarget()
	{
		attackWith(target);
	}

	public void updateXy(float x, float y)
	{
		setSpawnPoint(x, y);
	}

	public void onEvent(String event) {}

	/**
	 * Loads the atlas once; "heroHero" uses "hero2".
	 */
	public void loadAtlas(float x, float y)
	{
		if(atlas == null)
			atlas = GameUtils.getAtlas(getName().equals("heroHero") ? "hero2" : "hero");
	}

	/**
	 * Assigns rank directly, so stateTime is not rewound.
	 */
	public void stopMoving()
	{
		removeAction(movePath);
		rank = 'I';
	}

	/**
	 * removeAction comes before restart so the shared movePath is never attached twice.
	 */
	public void startWalking()
	{
		walking = true;
		setState('W');
		// A hero away from its home (parked at x -500 through an intro until stageReadyBatch)
		// walks back to it in 0.42 s, the path updateAi takes home.
		if(getX() != spawnX)
		{
			pathing = true;
			removeAction(movePath);
			movePath.restart();
			movePath.setPosition(spawnX, spawnY);
			movePath.setDuration(0.42f);
			addAction(movePath);
		}
	}

	public void resetAll()
	{
		resetState();
		for(int i = 0; i < allies.size; i++)
		{
			Hero ally = allies.get(i);
			ally.resetState();
		}
	}

	/**
	 * Calls recalcStats, so it needs the same gameState.hero and attackAnim as recalcStats.
	 */
	public void resetCombo()
	{
		skipAttack = false;
		skipMove = false;
		skipJump = false;
		skipDash = false;
		recalcStats();
	}

	/**
	 * stateTime is also zeroed here, so a hero already idle restarts its strip too; the target is
	 * dropped.
	 */
	public void resetState() {
		setState('I');
		idleTime = 0.0f; attacking = false; hitDone = false; secondHitDone = false; thirdHitDone = false; attackQueued = false;
		stateTime = 0.0f; skillActive = false; skillFinished = false; target = null; skillLocked = false;
	}

	/**
	 * Calling it with the current state keeps the clock, so setting 'W' on every tick keeps the
	 * walk strip playing.
	 */
	public void setState(char newState)
	{
		if(rank != newState)
			stateTime = 0.0f;
		rank = newState;
	}

	/**
	 * Adds the actor to the mainHud group and to the stageActors list, each only if it is
	 * non-null, so both can receive it.
	 */
	public void addActor(Actor actor) {
		Group hud = GameUtils.mainHud;
		if(hud != null) hud.addActor(actor);
		Array hudActors = GameUtils.stageActors;
		if(hudActors != null) hudActors.add(actor);
	}

	public void addToScene(Actor actor) {
		Group cam = gameState.scene;
		if(cam != null) cam.addActor(actor);
	}

	/**
	 * Rewinds stateTime even when rank is already 'D', unlike setState.
	 */
	public void startDeath() {
		rank = 'D';
		stateTime = 0.0f;
	}

	/**
	 * Moves bounds to the actor's x plus offsetX and returns that same rectangle, so callers share
	 * and move it.
	 */
	@Override
	public Rectangle getSettings()
	{
		bounds.setPosition(getX() + offsetX, getY());
		return bounds;
	}

	/**
	 * Starts the intro icon fade and clears the hit and skill flags; it always returns true.
	 */
	public boolean beginIntro(String intro)
	{
		displayName = intro;
		hitCount = 0;
		skillActive = true; skillStarted = true; skillFinished = false; hitDone = false; secondHitDone = false; thirdHitDone = false;
		skillLocked = false; stateTime = 0.0f; castTime = 0.0f; chargeTime = 0.0f; skillBlocked = false;
		introActive = true;
		introTime = 0.0f;
		return true;
	}

	/**
	 * Facing left mirrors the frame with a negative width from x plus width; e.g. x 100 and width
	 * 60 draw from 160 with width -60, covering the same span.
	 */
	public void drawIdle(Batch batch, float delta)
	{
		if(!GameUtils.idleScreenShown)
		{
			batch.draw(idleAnim.getKeyFrame(stateTime, true), !facingLeft ? getX() : getX() + getWidth(), getY(),
					!facingLeft ? getWidth() : -getWidth(), getHeight());
		}
	}

	public void drawWalk(Batch batch, float delta)
	{
		if(!GameUtils.idleScreenShown)
		{
			batch.draw(walkAnim.getKeyFrame(stateTime, true), !facingLeft ? getX() : getX() + walkWidth, getY(),
					!facingLeft ? walkWidth : -walkWidth, walkHeight);
		}
	}

	public void drawOverlay(Batch batch, float delta, float stateTime) {}
	
	/**
	 * Reads the strip without looping, so it holds the last frame once the strip is finished.
	 */
	public void drawAttack(Batch batch, float delta, float stateTime)
	{
		if(!GameUtils.idleScreenShown)
		{
			batch.draw(attackAnim.getKeyFrame(this.stateTime), !facingLeft ? getX() : getX() + attackWidth, getY(),
					!facingLeft ? attackWidth : -attackWidth, attackHeight);
		}
	}

	public void drawHurt(Batch batch, float delta)
	{
		drawIdle(batch, delta);
	}

	public void drawSkill(Batch batch, float delta)
	{
		if(!GameUtils.idleScreenShown)
		{
			if(skillAnim != null)
				batch.draw(skillAnim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + skillWidth, getY(),
						!facingLeft ? skillWidth : -skillWidth, skillHeight);
			else
				drawIdle(batch, delta);
		}
	}

	/**
	 * The scale is the intro alpha; 20 is half the 40-pixel icon, which centres it horizontally
	 * 115 above the bounds bottom.
	 */
	public void drawSkillIcon(Batch batch, float delta, float alpha)
	{
		skillIcon.setScale(alpha);
		skillIcon.setPosition(bounds.x + bounds.width / 2.0f - 20.0f, bounds.y + 115.0f);
		skillIcon.draw(batch, delta);
	}

	public float getAttackBonus()
	{
		return attackBonus;
	}
	public float getDefenseBonus()
	{
		return defenseBonus;
	}
	public float getSpeedBonus()
	{
		return speedBonus;
	}
	public float getHpBonus()
	{
		return hpBonus;
	}
	public float getCritBonus()
	{
		return critBonus;
	}
	/**
	 * Returns null if createHitBoxes has not run.
	 */
	public Rectangle updateHitBox()
	{
		if(hitBox != null)
			hitBox.setPosition(bounds.x + 30.0f, bounds.y - 20.0f);
		return hitBox;
	}

	/**
	 * Reads the row of any hero id and returns 0 when there is none.
	 */
	public float getDataFloat(String id)
	{
		String[] data = GameData.getInstance().getHeroData(id);
		if(data != null)
		{
			int lvl = GameUtils.parseIntSafe(data[3]);
			int bonusId = GameUtils.parseIntSafe(data[0]);
			int numLabels = GameUtils.parseIntSafe(data[11]);
			float atkScale = GameUtils.parseFloatSafe(data[6]);
			float defScale = GameUtils.parseFloatSafe(data[7]);
			String labelKey = GameUtils.orEmptyString(data[4]);
			return GameUtils.calcSkillValue(id, labelKey, lvl, bonusId, numLabels, atkScale, defScale);
		}
		return 0.0f;
	}

	public int getDataInt(String id)
	{
		return 0;
	}

	/**
	 * Ignores defaultName and returns value2, the column-4 string that loadHeroData sets when the
	 * hero has a row.
	 */
	public String getDisplayName(String defaultName)
	{
		return value2;
	}
}
