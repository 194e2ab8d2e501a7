/*
 * Runs one hero fighter in a libGDX scene2d battle, in two forms: normal, and transformed while
 * hidden is true. Every draw method picks its frame set by hidden. beginIntro starts a skill by
 * name and sets displayName. Each frame, checkAttackEnd reads the frame index of that skill's
 * animation to fire each hit once, guarded by hitDone, secondHitDone and thirdHitDone, then calls
 * resetAll. drawAttack must choose the same animation, so the frames being tested are the ones on
 * screen. HP lives in the encoded string hpValue, which heal, restoreHp and takeDamage change
 * before pushing a percentage to energyBar. initHero builds the animations, bars, pets and weapon,
 * so it has to run before the actor is drawn.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.EnergyBar;
import app.battle.ui.GageBar;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.CombatActor;
import app.ui.DamageTextPool;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.FireHitEffect;
import game.skill.FireHurricaneSkill;
import game.skill.HeroSkillEffect;
import game.skill.HeroSkillEffect2;
import game.skill.HeroSkillEffects2;
import game.skill.HeroSkillEffects3;
import game.skill.HeroSkillF1;
import game.skill.IceConjureSkill;
import game.skill.RockShardEffect;
import game.skill.StrikeSkill;
import game.skill.WeaponStrikeSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;

public class Hero2 extends Hero {
	/**
	 * First frame of the dash sprite, held as a still pose while heroSkillC1 and heroSkillF1 play
	 * in normal form; rushFrame plays the same role in transformed form.
	 */
	TextureRegionDrawable iconFrame;
	TextureRegionDrawable rushFrame;
	/**
	 * Built in initHero from 21 "effect80_skill0" regions, numbered from 0, at 0.022 s each (0.462
	 * s in all). drawAttack lays it over defend-type skills until it finishes.
	 */
	Animation<TextureRegion> effect80Anim;
	Animation<TextureRegion> back2humanAnim;
	Animation<TextureRegion> transformAnim;
	Animation<TextureRegion> darkBuffAnim;
	Animation<TextureRegion> invincibleAnim;
	RockShardEffect rockShard;
	Animation<TextureRegion> levelUpAnim;
	FireHitEffect fireHit;
	StrikeSkill strike;
	Animation<TextureRegion> skill7Anim;
	HeroSkillF1 skillF1;
	FireHurricaneSkill fireHurricane;
	public WeaponEffect weaponEffect;
	WeaponStrikeSkill weaponStrike;
	public Pet pet;
	IceConjureSkill iceConjure;
	public PetCompanion petCompanion;
	TextureRegion[] takeHitFrames;
	public EnergyBar energyBar;
	TextureRegion[] spAttackFrames;
	public GageBar transformGage;
	TextureRegion[] defendFrames;
	TextureRegion[] transformFrames;
	TextureRegion[] idleEffectFrames;
	TextureRegion[] runEffectFrames;
	TextureRegion[] back2humanFrames;
	TextureRegion[] takeHitEffectFrames;
	TextureRegion[] attack2Frames;
	TextureRegion[] attack2bFrames;
	TextureRegion[] attack3Frames;
	TextureRegion[] spAttackEffectFrames;
	TextureRegion[] defendEffectFrames;
	Animation<TextureRegion> takeHitAnim;
	Animation<TextureRegion> takeHitEffectAnim;
	Animation<TextureRegion> spAttackAnim;
	Animation<TextureRegion> defendAnim;
	Animation<TextureRegion> idleEffectAnim;
	Animation<TextureRegion> runEffectAnim;
	Animation<TextureRegion> attack2Anim;
	Animation<TextureRegion> attack2bAnim;
	Animation<TextureRegion> attack3Anim;
	Animation<TextureRegion> spAttackEffectAnim;
	Animation<TextureRegion> defendEffectAnim;
	Animation<TextureRegion> ef1Anim;
	Animation<TextureRegion> dashAnim;
	/**
	 * When true, draw and act return right after their super calls, so overlays, the transform
	 * drain and targeting all stop, and drawIdle stops clearing the camera shake flag.
	 */
	public boolean suspended = false;
	/**
	 * Seconds spent in transformed form, handed to transformGage.applyDamage in act. It is zeroed
	 * on entering the form, on leaving it, and on every drawOverlay frame while the transform
	 * animation plays.
	 */
	float transformTimer = 0;
	/**
	 * Size and horizontal offset used to draw transformed-form frames; setWeaponPanel picks them
	 * per costume id and initHero sets 540 by 240 first.
	 */
	float frameWidth = 0;
	float frameHeight = 0;
	float frameOffsetX = 55;
	/**
	 * heroSkillC2 state: darkBuffPercent cuts each incoming hit in takeDamage, darkBuffLimit is
	 * the heal percent, and darkBuffAbsorbed is the clock draw uses for darkBuffAnim. onEvent and
	 * resetCombo clear all four.
	 */
	boolean darkBuffActive = false;
	float darkBuffPercent = 0;
	float darkBuffLimit = 0;
	float darkBuffAbsorbed = 0;
	boolean skillC4Active = false;
	float skillC4Bonus = 0;
	/**
	 * Revive window from the "c" equipment at level 25 or more: the first lethal hit sets
	 * bonusActive, lethal hits are then ignored until bonusTimer reaches bonusAmount seconds, and
	 * bonusUsed allows this once until resetPosition.
	 */
	boolean bonus25Active = false;
	boolean bonusUsed = false;
	float bonusAmount = 0;
	boolean bonusActive = false;
	float bonusTimer = 0;
	/**
	 * Frame duration of secondAttackAnim, the value resetAll restores it to, and the speed
	 * heroSkill2, 6, 8 and 9 give thirdAttackAnim.
	 */
	float runFrameDuration = 0.039F;
	/**
	 * Floating number pool for heal, block and damage text; it is added to GameUtils.mainHud when
	 * that exists and cleared in initHero.
	 */
	DamageTextPool statusBar = new DamageTextPool();
	/**
	 * Separate clock for attack3Anim during heroSkillF1. drawAttack advances it instead of
	 * stateTime, so the skill can hold on one frame while stateTime keeps running.
	 */
	float skillFTimer = 0;
	boolean levelUpActive = false;
	float levelUpTimer = 0;
	String spAttackPrefix = "";
	String defendPrefix = "";
	String transformPrefix = "";
	/**
	 * Forward shift in pixels of the plain 'A' attack, eased up to 15 early in the swing and worn
	 * down later by drawAttack; recalcStats zeroes it.
	 */
	float animOffset = 0;
	TextureRegion[] deathFrames;
	TextureRegion[] secondAttackFrames;
	TextureRegion[] thirdAttackFrames;
	String secondAttackSprite = "";
	String thirdAttackSprite = "";
	Animation<TextureRegion> secondAttackAnim;
	Animation<TextureRegion> thirdAttackAnim;
	// Frame durations of the three plain attacks, current and base; recalcStats sets them from
	// the attack speed, these start at its unbuffed 0.25 s swing.
	float firstAttackDuration = 0.25F / 11, firstAttackBaseDuration = 0.25F / 11;
	float thirdAttackDuration = 0.25F / 8, thirdAttackBaseDuration = 0.25F / 8;
	float attack2Duration = 0.5F / 14, attack2BaseDuration = 0.5F / 14;
	float attackDelayBase = 0;
	public boolean casting = false;
	boolean loaded = false;
	// Reach of the current attack; updateAttackRange sets baseRange from the player data.
	float range = 0;
	float baseRange = 0;
	/**
	 * heroSkill7 cycle clock: act adds frameDelta, and checkAttackEnd starts a new hit cycle each
	 * time it reaches 0.22 s.
	 */
	float actionTime = 0;
	// 'A' plays the first attack, 'B' the alternate one every attackCounterLimit attacks.
	char animPhase = 'A';
	int attackCounter = 0;
	/**
	 * Plain attacks needed before the alternate one; resetAll rolls it again between 3 and 5
	 * inclusive after each switch.
	 */
	int attackCounterLimit = 3;
	float baseWidth = 0;
	float baseHeight = 0;
	// HP is kept encoded, as GameUtils.encodeDouble writes it.
	double maxHp = 0;
	String hpValue = "";
	// The lead hero's panels, refreshed by the battle stage after a reset or a team change.
	public HeroStatusPanel statusPanel;
	public HeroTeamPanel teamPanel;
	// The heroSkillC20 buff, which Hero.recalcStats adds to every hero's dodge bonus.
	public boolean defenseBuffActive = false;
	public float defenseBuff = 0;
	// Set by the dragon panel when the dragon is bought.
	public boolean dragonUnlocked = false;
	public Pet dragonPet;

	@Override
	public void drawHud(Batch batch, float parentAlpha) {
		// Hidden form puts the bar 20 px higher and 2 px further left. A rank of 'O', set by act
		// when the transform gage runs out, hides the bar.
		if (GameUtils.idleScreenShown || energyBar == null) {
			return;
		}

		energyBar.setPosition(hidden ? (bounds.x + bounds.width / 2 - 32) : (bounds.x + bounds.width / 2 - 30), hidden ? bounds.y + 140 : bounds.y + 120);
		if (rank != 'O')
			energyBar.draw(batch, parentAlpha);
	}

	@Override
	public boolean attackCurrent() {
		return super.attackCurrent();
	}

	@Override
	public void resetCombo () {
		// Clears the C2 and C4 buffs and the four skip flags, then recalcStats so the attack
		// timings drop the C4 speed bonus; the ice and rock effects are taken off the stage only
		// if still attached.
		darkBuffActive = false;
		darkBuffPercent = 0;
		darkBuffLimit = 0;
		darkBuffAbsorbed = 0;
		skillC4Active = false;
		skipAttack = false;
		skipMove = false;
		skipJump = false;
		skipDash = false;
		recalcStats();
		if (iceConjure != null && iceConjure.getParent() != null) {
			iceConjure.remove();
			SoundManager.getInstance().stopClip("Ice_conjure");
		}
		if (rockShard != null && rockShard.getParent() != null) {
			rockShard.remove();
		}
	}

	@Override
	public Rectangle getSettings () {
		// Moves the shared bounds rectangle to the actor x plus offsetX (305, set by updateXy) and
		// returns that same instance, so callers see later moves.
		bounds.setPosition(getX() + offsetX, getY());
		return bounds;
	}

	/**
	 * Builds the normal-form animations from the sprite names set by setAnimationPrefix. Region
	 * numbers start at 1, and the arrays are allocated once and refilled on later calls. It must
	 * run after setAnimationPrefix and after the attack durations are set, as initHero does.
	 */
	public void loadAnimations () {
		int i = 0;
		if (runFrames == null) {
			runFrames = new TextureRegion[8];
		}
		for (i = 0; i < runFrames.length; i++) {
			runFrames[i] = atlas.findRegion(runSprite, i + 1);
		}
		// 8 frames at 0.05 s loop the run every 0.4 s.
		walkAnim = new Animation<TextureRegion>(0.05F, runFrames);

		if (deathFrames == null) {
			deathFrames = new TextureRegion[13];
		}
		for (i = 0; i < deathFrames.length; i++) {
			deathFrames[i] = atlas.findRegion(deadSprite, i + 1);
		}
		deadAnim = new Animation<TextureRegion>(0.04F, deathFrames);

		if (attackFrames == null) {
			attackFrames = new TextureRegion[11];
		}
		for (i = 0; i < attackFrames.length; i++) {
			attackFrames[i] = atlas.findRegion(attackSprite, i + 1);
		}
		// With the base speed of 0.25 s, each of the 11 frames lasts 0.25 / 11 ≈ 0.0227 s, so the
		// swing takes 0.25 s and the hit at frame 5 lands near 0.114 s.
		attackAnim = new Animation<TextureRegion>(firstAttackDuration, attackFrames);

		if (secondAttackFrames == null) {
			secondAttackFrames = new TextureRegion[12];
		}
		for (i = 0; i < secondAttackFrames.length; i++) {
			secondAttackFrames[i] = atlas.findRegion(secondAttackSprite, i + 1);
		}
		// 12 frames at 0.039 s take 0.468 s; heroSkill1 and heroSkill4 use this animation, and
		// heroSkill7 loops it.
		secondAttackAnim = new Animation<TextureRegion>(runFrameDuration, secondAttackFrames);

		if (thirdAttackFrames == null) {
			thirdAttackFrames = new TextureRegion[8];
		}
		for (i = 0; i < thirdAttackFrames.length; i++) {
			thirdAttackFrames[i] = atlas.findRegion(thirdAttackSprite, i + 1);
		}
		thirdAttackAnim = new Animation<TextureRegion>(thirdAttackDuration, thirdAttackFrames);

		if (iconFrame == null) {
			iconFrame = new TextureRegionDrawable(atlas.findRegion(dashSprite, 1));
		} else {
			iconFrame.setRegion(atlas.findRegion(dashSprite, 1));
		}

		if (takeHitFrames == null) {
			takeHitFrames = new TextureRegion[6];
		}
		for (i = 0; i < takeHitFrames.length; i++) {
			takeHitFrames[i] = atlas.findRegion(hurtSprite, i + 1);
		}
		takeHitAnim = new Animation<TextureRegion>(0.04F, takeHitFrames);

		if (spAttackFrames == null) {
			spAttackFrames = new TextureRegion[18];
		}
		for (i = 0; i < spAttackFrames.length; i++) {
			spAttackFrames[i] = atlas.findRegion(spAttackPrefix, i + 1);
		}
		// 18 frames spread over 0.35 s is about 0.0194 s each; heroSkill3 hits at frame 12,
		// roughly 0.233 s in.
		spAttackAnim = new Animation<TextureRegion>(0.35F / spAttackFrames.length, spAttackFrames);
		if (defendFrames == null) {
			defendFrames = new TextureRegion[10];
		}
		for (i = 0; i < defendFrames.length; i++) {
			defendFrames[i] = atlas.findRegion(defendPrefix, i + 1);
		}
		defendAnim = new Animation<TextureRegion>(0.32F / defendFrames.length, defendFrames);

		if (transformFrames == null) {
			transformFrames = new TextureRegion[13];
		}
		// Frames 1 to 10 come from the costume's own transform sprite. Frames 11 to 13 come from
		// the shared "transform" sprite, which drawOverlay draws at effect size.
		for (i = 0; i < transformFrames.length; i++) {
			if (i + 1 <= 10) {
				transformFrames[i] = atlas.findRegion(transformPrefix, i + 1);
			} else {
				transformFrames[i] = atlas.findRegion("transform", i + 1);
			}
		}
		// 13 frames over 0.5 s is about 0.0385 s each; drawOverlay shakes the camera from frame
		// index 10 and draws frame indices 11 and up at 540 by 240.
		transformAnim = new Animation<TextureRegion>(0.5F / transformFrames.length, transformFrames);
	}

	@Override
	public boolean beginIntro (String skill) {
		// Refuses, and returns false, while casting, at rank 'D' (set on death in takeDamage),
		// when dead, or during cooldown. Otherwise range and hitBox width go back to their
		// defaults before the skill branches.
		if (casting || rank == 'D' || dead || cooldownActive) {
			return false;
		}
		super.beginIntro(skill);
		GameData.getInstance().shaking = false;
		range = baseRange;
		hitBox.setWidth(100);
		// heroSkillC1 is a dash: the 210 wide hitBox is used by setTargetFor, which checkAttackEnd
		// calls for the first 0.24 s of stateTime.
		if (skill.equals("heroSkillC1")) {
			SoundManager.getInstance().playSound("weapon");
			hitBox.setWidth(210);
			setState('A');
			GameData.getInstance().shakeCamera(10, 120, false, 0);
		} else if (skill.equals("heroSkillF1")) {
			// heroSkillF1 restarts skillFTimer because drawAttack drives its animation. skillF1 is
			// created once and reused: it starts in mode 'I' here, and checkAttackEnd activates it
			// again in mode 'S' at frame 3.
			displayName = "heroSkillF1";
			skillFTimer = 0;
			comboCount = 0;
			hitBox.setWidth(200);
			if (skillF1 == null) {
				skillF1 = new HeroSkillF1();
			}
			setState('A');
			skillF1.activate(this, enemies, 'I');
			addActor(skillF1);
		} else if (skill.equals("heroSkillC2")) {
			// The buff lasts until onEvent("heroSkillC2"). The heal percent is 5 unless skill data
			// exists, in which case it comes from getSkillValue at the level in values[0]. For
			// example, a limit of 5 with maxHp 1000 heals 50. resetAll ends the cast at once.
			darkBuffActive = true;
			darkBuffPercent = getDataFloat("heroSkillC2");
			darkBuffLimit = 5;
			String values[] = GameData.getInstance().getSkillData("heroSkillC2");
			if (values != null) {
				int level = GameUtils.parseIntSafe(values[0]);
				darkBuffLimit = GameData.getInstance().getSkillValue(level);
			}
			darkBuffAbsorbed = 0;
			SoundManager.getInstance().playSoundSafely("Dark_Magic_Buff_01");
			heal("", darkBuffLimit);
			resetAll();
		} else if (skill.equals("heroSkillC3")) {
			if (iceConjure == null)
				iceConjure = new IceConjureSkill();

			iceConjure.initWithSkill(this, enemies, skill);
			addActor(iceConjure);
			resetAll();
		} else {
			// Buff skills end the cast at once through resetAll. Every one except heroSkillC4
			// shows a pooled effect on this hero, and each sets a GameData value or a skip flag.
			if (skill.equals("heroSkillC4") || skill.equals("heroSkillC12") || skill.equals("heroSkillC13")  || skill.equals("heroSkillC18")  || skill.equals("heroSkillC20")) {
				if (!skill.equals("heroSkillC4")) {
					HeroSkillEffects2 effect = Pools.obtain(HeroSkillEffects2.class);
					effect.initWithSkill(this, enemies, displayName);
					addActor(effect);
				}
				resetAll();
				if (skill.equals("heroSkillC4")) {
					SoundManager.getInstance().playSoundSafely("Dark_Magic_Buff_03");
					skillC4Active = true;
					recalcStats();
					loadEffectAnim();
				} else if (skill.equals("heroSkillC12")) {
					SoundManager.getInstance().playSoundSafely("Dark_Magic_Buff_03");
					// Each buff flag set here is cleared by the matching branch in onEvent,
					// so the two lists must stay paired.
					skipAttack = true;
					GameData.getInstance().setDouble("atkBuff1", getDataFloat(skill));
				} else if (skill.equals("heroSkillC13")) {
					SoundManager.getInstance().playSoundSafely("skill_magic04");
					skipJump = true;
					GameData.getInstance().setDouble("skillAtkBuff1", getDataFloat(skill));
				} else if (skill.equals("heroSkillC18")) {
					SoundManager.getInstance().playSoundSafely("heroBuff");
					skipMove = true;
					GameData.getInstance().setDouble("atkBuff2", getDataFloat(skill));
				} else if (skill.equals("heroSkillC19")) {
					SoundManager.getInstance().playSoundSafely("heroBuff");
					skipDash = true;
					GameData.getInstance().setDouble("criAtkBuff1", getDataFloat(skill));
				} else if (skill.equals("heroSkillC20")) {
					SoundManager.getInstance().playSoundSafely("Lighting_Magic_Buff_01");
					// The heroSkillC20 buff is stored on the lead hero, and applyBuff there redoes
					// every ally's timings.
					gameState.hero.applyBuff(getDataFloat(skill));
				}

				// heroSkillC4 redoes each ally's attack timings so its speed bonus applies to them
				// too; other buffs add one pooled effect per ally, each parented to this actor.
				for (int i = 0; i < allies.size; i++) {
					Hero ally = allies.get(i);
					if (skill.equals("heroSkillC4")) {
						ally.recalcStats();
						ally.loadEffectAnim();
					} else {
						HeroSkillEffects2 effect2 = Pools.obtain(HeroSkillEffects2.class);
						effect2.initWithSkill(ally, enemies, skill);
						addActor(effect2);
					}
				}
			} else if (skill.equals("heroSkillC5") || skill.equals("heroSkillC8") || skill.equals("heroSkillC9")
				|| displayName.equals("heroSkillC14") || displayName.equals("heroSkillC16") || displayName.equals("heroSkillC17")
				|| displayName.equals("heroSkillC19")) {
				// These skills play defendAnim; checkAttackEnd fires their effect from frame 2.
				setState('A');
			} else if (skill.equals("heroSkillC6") || skill.equals("heroSkillC7") || skill.equals("heroSkillC10")
				|| skill.equals("heroSkillC11") || skill.equals("heroSkillC15")) {
				// Normal form speeds attackAnim to 0.038 s per frame (11 frames ≈ 0.418 s);
				// resetAll puts the base duration back when the skill ends.
				if (!hidden) {
					attackAnim.setFrameDuration(0.038F);
				}
				setState('A');
			} else {
				// Transformed form accepts only the listed F skills. F5, F8 and F9 slow
				// attack2Anim to 0.04 s per frame. Any other name returns true without starting,
				// with casting cleared.
				if (hidden) {
					if ((skill.equals("heroSkillF2") || skill.equals("heroSkillF4") || skill.equals("heroSkillF10") || skill.equals("heroSkillF3"))) {

					} else if (skill.equals("heroSkillF5") || skill.equals("heroSkillF8") || skill.equals("heroSkillF9")) {
						attack2Anim.setFrameDuration(0.04F);
					} else if (skill.equals("heroSkillF6") || skill.equals("heroSkillF7")) {

					} else {
						casting = false;
						return true;
					}
				} else {
					// Transforming returns before the setState('A') below, so the 'O' state and
					// drawOverlay handle the whole animation.
					if (skill.equals("heroSkillTransform")) {
						if (!hidden) {
							// hidden marks the transformed form. State 'O' makes drawOverlay
							// play transformAnim, and the gage switches to recovery.
							hidden = true;
							transformGage.setRecoveryMode();
							transformTimer = 0;
							setState('O');
						} else {
							displayName = "";
						}
						return true;
					} else {
						// Normal-form skills adjust the speed of the animation they use; an
						// unknown name returns true without starting and clears casting.
						if (skill.equals("heroSkill1") || skill.equals("heroSkill4")) {

						} else {
							if (skill.equals("heroSkill2") || skill.equals("heroSkill6") || skill.equals("heroSkill8") || skill.equals("heroSkill9")) {
								// 8 frames at 0.039 s make the swing 0.312 s.
								thirdAttackAnim.setFrameDuration(runFrameDuration);
							} else if (skill.equals("heroSkill3")) {
							} else if (skill.equals("heroSkill5")) {
								attackAnim.setFrameDuration(0.038F);
							} else if (skill.equals("heroSkill7")) {
								comboCount = 0;
								hitBox.setWidth(160);
								// 12 frames at 0.025 s loop every 0.3 s while heroSkill7 runs its
								// timed hit cycles.
								secondAttackAnim.setFrameDuration(0.025f);
							} else if (skill.equals("heroSkill10")) {

							} else {
								casting = false;
								return true;
							}
						}
					}
				}
				// Every branch that has not returned enters the attack state, so checkAttackEnd
				// and drawAttack take over, keyed on displayName.
				setState('A');
			}
		}
		return true;
	}

	/**
	 * Builds the transformed-form animations, named by costume prefix plus suffix. initHero passes
	 * the "equipTrCostume" value, the same id it gives setWeaponPanel. The arrays are allocated
	 * once and refilled on later calls.
	 */
	public void loadEffectFrames(String costume) {
		int i = 0;
		if (back2humanFrames == null) {
			back2humanFrames = new TextureRegion[10];
		}
		for (i = 0; i < back2humanFrames.length; i++) {
			back2humanFrames[i] = atlas.findRegion(costume + "back2human", i + 1);
		}
		back2humanAnim = new Animation<TextureRegion>(0.3F / back2humanFrames.length, back2humanFrames);

		if (runEffectFrames == null) {
			runEffectFrames = new TextureRegion[8];
		}
		for (i = 0; i < runEffectFrames.length; i++) {
			runEffectFrames[i] = atlas.findRegion(costume + "e_run", i + 1);
		}
		runEffectAnim = new Animation<TextureRegion>(0.05F, runEffectFrames);

		if (rushFrame == null) {
			rushFrame = new TextureRegionDrawable(atlas.findRegion(costume + "e_rush", 1));
		} else {
			rushFrame.setRegion(atlas.findRegion(costume + "e_rush", 1));
		}

		if (takeHitEffectFrames == null) {
			takeHitEffectFrames = new TextureRegion[6];
		}
		for (i = 0; i < takeHitEffectFrames.length; i++) {
			takeHitEffectFrames[i] = atlas.findRegion(costume + "e_take_hit", i + 1);
		}
		takeHitEffectAnim = new Animation<TextureRegion>(0.04F, takeHitEffectFrames);

		if (attack2Frames == null) {
			attack2Frames = new TextureRegion[14];
		}
		for (i = 0; i < attack2Frames.length; i++) {
			attack2Frames[i] = atlas.findRegion(costume + "e_2_atk", i + 1);
		}
		attack2Anim = new Animation<TextureRegion>(attack2Duration, attack2Frames);

		if (attack2bFrames == null) {
			attack2bFrames = new TextureRegion[9];
		}
		// first frame of the attack, then frames 7 to 14
		attack2bFrames[0] = atlas.findRegion(costume + "e_2_atk", 1);
		for (i = 0; i < 8; i++) {
			attack2bFrames[i + 1] = atlas.findRegion(costume + "e_2_atk", i + 7);
		}
		// 9 frames over 0.415 s is about 0.046 s each; transformed C6-type skills hit at frame
		// index 4, about 0.184 s in.
		attack2bAnim = new Animation<TextureRegion>(0.415F / attack2bFrames.length, attack2bFrames);

		if (attack3Frames == null) {
			attack3Frames = new TextureRegion[4];
		}
		for (i = 0; i < attack3Frames.length; i++) {
			attack3Frames[i] = atlas.findRegion(costume + "e_3_atk", i + 1);
		}
		// 4 frames over 0.3 s (0.075 s each) are stepped by skillFTimer during heroSkillF1.
		attack3Anim = new Animation<TextureRegion>(0.3F / attack3Frames.length, attack3Frames);

		if (spAttackEffectFrames == null) {
			spAttackEffectFrames = new TextureRegion[12];
		}
		for (i = 0; i < spAttackEffectFrames.length; i++) {
			spAttackEffectFrames[i] = atlas.findRegion(costume + "e_sp_atk", i + 1);
		}
		spAttackEffectAnim = new Animation<TextureRegion>(0.45F / spAttackEffectFrames.length, spAttackEffectFrames);

		if (defendEffectFrames == null) {
			defendEffectFrames = new TextureRegion[7];
		}
		for (i = 0; i < defendEffectFrames.length; i++) {
			defendEffectFrames[i] = atlas.findRegion(costume + "e_defend", i + 1);
		}
		defendEffectAnim = new Animation<TextureRegion>(0.32F / defendEffectFrames.length, defendEffectFrames);
	}

	@Override
	public void checkAttackEnd () {
		CombatActor effect = null;
		if (!hidden) {
			if (displayName.equals("heroSkillTransform")) {
				if (!transformAnim.isAnimationFinished(stateTime)) {
					if (transformAnim.getKeyFrameIndex(stateTime) >= 10 && !hitDone) {
						hitDone = true;
					}
					return;
				}
				resetAll();
				return;
			}
			if (displayName.equals("heroSkillF1")) {
				// The hitBox follows bodyBox each frame. While skillF1 works, range is held at
				// 1700, and godMode mirrors skillF1.canHit until attack3Anim finishes on
				// skillFTimer.
				hitBox.setPosition(bodyBox.x, bodyBox.y);
				if (!attack3Anim.isAnimationFinished(skillFTimer)) {
					int idx = attack3Anim.getKeyFrameIndex(skillFTimer);
					// The wind sound plays from frame 2. The skill itself fires once from frame 3,
					// guarded by thirdHitDone.
					if (idx >= 2 && !secondHitDone) {
						secondHitDone = true;
						SoundManager.getInstance().playSoundSafely("Wind_Hit_01");
					}
					if (idx < 3){
						return;
					}
					if (!thirdHitDone) {
						thirdHitDone = true;
						skillF1.activate(this, enemies, 'S');
						addActor(skillF1);
					}
					range = 1700;
					gameState.godMode = skillF1.canHit;
					return;
				}
				skillF1.resetState();
				resetAll();
				return;
			}
			// One effect lands at secondAttackAnim frame 3. resetAll runs once the animation
			// finishes, even if the hit was never reached.
			if (displayName.equals("heroSkill1")) {
				int idx = secondAttackAnim.getKeyFrameIndex(stateTime);
				if (secondAttackAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (idx < 3 || hitDone) {
					return;
				}
				hitDone = true;
				HeroSkillEffect skillEffect = Pools.obtain(HeroSkillEffect.class);
				skillEffect.initWithSkill(this, enemies, displayName);
				effect = skillEffect;
			} else if (displayName.equals("heroSkill2") || displayName.equals("heroSkill8") || displayName.equals("heroSkill6") || displayName.equals("heroSkill9")) {
				int idx = thirdAttackAnim.getKeyFrameIndex(stateTime);
				if (thirdAttackAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (idx < 2 || hitDone) {
					return;
				}
				hitDone = true;
				HeroSkillEffect skillEffect = Pools.obtain(HeroSkillEffect.class);
				skillEffect.initWithSkill(this, enemies, displayName);
				effect = skillEffect;
			} else if (displayName.equals("heroSkill3")) {
				// The single fireHit instance is reused and added here directly, with a camera
				// shake, so this branch returns instead of using the shared addActor.
				if (spAttackAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (spAttackAnim.getKeyFrameIndex(stateTime) >= 12 && !hitDone) {
					hitDone = true;
					if (fireHit == null) {
						fireHit = new FireHitEffect();
					}
					fireHit.initWithSkill(this, enemies, "heroSkill3");
					addActor(fireHit);
					GameData.getInstance().shakeCamera(12, 240, false, 0);
				}
				return;
			} else if (displayName.equals("heroSkill4")) {
				if (secondAttackAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				// heroSkill4 lands two effects: the first from frame 4, guarded by triggered, and
				// the second from frame 7, guarded by thirdHitDone.
				if (secondAttackAnim.getKeyFrameIndex(stateTime) >= 2 && !secondHitDone) {
					secondHitDone = true;
					SoundManager.getInstance().playSoundSafely("windSkill");
				}
				if (secondAttackAnim.getKeyFrameIndex(stateTime) >= 4 && !hitDone) {
					hitDone = true;
					HeroSkillEffect skillEffect = Pools.obtain(HeroSkillEffect.class);
					skillEffect.initWithSkill(this, enemies, "heroSkill4");
					addActor(skillEffect);
				}
				if (secondAttackAnim.getKeyFrameIndex(stateTime) < 7 || thirdHitDone) {
					return;
				}
				thirdHitDone = true;
				HeroSkillEffect skillEffect = Pools.obtain(HeroSkillEffect.class);
				skillEffect.initWithSkill(this, enemies, displayName);
				effect = skillEffect;
			} else if (displayName.equals("heroSkill5") || displayName.equals("heroSkillC6") || displayName.equals("heroSkillC7") || displayName.equals("heroSkillC10") || displayName.equals("heroSkillC11") || displayName.equals("heroSkillC15")) {
				// attackAnim based skills fire at frame 4. heroSkill5 reuses one StrikeSkill
				// instance, while the C skills take a fresh pooled HeroSkillEffect2 each time.
				if (attackAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				int idx = attackAnim.getKeyFrameIndex(stateTime);
				if (displayName.equals("heroSkill5")) {

				} else {

				}
				if (idx < 4 || hitDone) {
					return;
				}
				hitDone = true;
				if (displayName.equals("heroSkill5")) {
					if (strike == null) {
						strike = new StrikeSkill();
					}
					strike.initWithSkill(this, enemies, "heroSkill5");
					effect = strike;
				} else if (displayName.equals("heroSkillC6") || displayName.equals("heroSkillC7") || displayName.equals("heroSkillC10") || displayName.equals("heroSkillC11") || displayName.equals("heroSkillC15")) {
					HeroSkillEffect2 effect2 = Pools.obtain(HeroSkillEffect2.class);
					effect2.initWithSkill(this, enemies, displayName);
					effect = effect2;
				} else {
					return;
				}
			} else if (displayName.equals("heroSkill10") || displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9")
				|| displayName.equals("heroSkillC14") || displayName.equals("heroSkillC16") || displayName.equals("heroSkillC17") || displayName.equals("heroSkillC19")) {
				if (defendAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				// Defend-type skills fire at frame 2; heroSkillC17 puts its one RockShardEffect on
				// the scene through addToScene instead of parenting it to this actor.
				if (defendAnim.getKeyFrameIndex(stateTime) < 2 || hitDone) {
					return;
				}
				hitDone = true;
				if (displayName.equals("heroSkill10")) {
					HeroSkillEffect skillEffect = Pools.obtain(HeroSkillEffect.class);
					skillEffect.initWithSkill(this, enemies, displayName);
					effect = skillEffect;
				} else if (displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9") || displayName.equals("heroSkillC14")
					|| displayName.equals("heroSkillC16") || displayName.equals("heroSkillC19")) {
					HeroSkillEffect2 effect2 = Pools.obtain(HeroSkillEffect2.class);
					effect2.initWithSkill(this, enemies, displayName);
					effect = effect2;
				} else {
					if (displayName.equals("heroSkillC17")) {
						if (rockShard == null) {
							rockShard = new RockShardEffect();
						}
						rockShard.setupUnit(this, enemies, displayName);
						addToScene(rockShard);
					}
					return;
				}
			} else if (displayName.equals("heroSkill7")) {
				// A timed combo. Each 0.22 s of actionTime clears hitDone and adds 1 to
				// comboCount, and the skill ends once comboCount reaches 4, so at most four hits
				// land at counts 0 to 3. After the first pass the frame index stays at the last
				// frame, so the idx >= 4 test keeps passing.
				int idx = secondAttackAnim.getKeyFrameIndex(stateTime);
				if (idx <= 2) {
					boolean allMiss = true;
					for (int i = 0; i < enemies.size; i++) {
						BattleUnit enemy = enemies.get(i);
						if (!enemy.dead && bodyBox.overlaps(enemy.bounds)) {
							allMiss = false;
							break;
						}
					}
					// In the first frames, godMode is on only when no live enemy touches bodyBox.
					gameState.godMode = allMiss;
				}
				if (idx >= 3 && !secondHitDone) {
					secondHitDone = true;
					SoundManager.getInstance().playSoundSafely("heroWeapon");
				}
				if (!hitDone && idx >= 4 && comboCount <= 4) {
					hitBox.setPosition(bodyBox.x, bodyBox.y);
					boolean found = false;
					boolean noTarget = true;
					boolean allMiss = true;
					for (int i = 0; i < enemies.size; i++) {
						BattleUnit enemy = enemies.get(i);
						// Once a live enemy overlaps hitBox, every live overlapping enemy from
						// that one on gets applyAttack. skillLocked ends true only if no enemy was
						// hit or every call returned true.
						if (!enemy.dead && !found && hitBox.overlaps(enemy.bounds)) {
							found = true;
							noTarget = false;
						}
						if (found && !enemy.dead && hitBox.overlaps(enemy.bounds)
							&& !applyAttack(enemy, "heroSkill7", getDisplayName("heroSkill7"), getDataFloat("heroSkill7"), false)) {
							allMiss = false;
						}
					}
					skillLocked = allMiss;
					if (allMiss) {
						noTarget = true;
					}
					if (found) {
						hitDone = true;
						GameData.getInstance().shakeCamera(15, 240, false, 0);
					}
					gameState.godMode = noTarget;
				}
				if (gameState.godMode) {
					// While godMode is on, range grows by 200 beyond baseRange, and resetAll puts
					// baseRange back.
					range = baseRange + 200;
				}
				if (actionTime >= 0.22F) {
					actionTime = 0;
					comboCount++;
					hitDone = false;
					secondHitDone = false;
				}
				if (comboCount < 4) {
					return;
				}
				comboCount++;
				resetAll();
				return;
			} else if (displayName.equals("heroSkillC1")) {
				// Keeps the dash box on the body and lets setTargetFor handle hits and range for
				// 0.24 s of stateTime; paused frames skip it.
				hitBox.setPosition(bodyBox.x, bodyBox.y);
				if (stateTime >= 0.24F) {
					resetAll();
				} else {
					if (!GameUtils.paused) {
						setTargetFor(stateTime);
					}
				}
				return;
			} else if (animPhase == 'A') {
				if (!attackAnim.isAnimationFinished(stateTime)) {
					if (attackAnim.getKeyFrameIndex(stateTime) >= 5 && !hitDone) {
						hitDone = true;
						attackCurrent();
					}
				} else {
					resetAll();
				}
				return;
			} else {
				if (!thirdAttackAnim.isAnimationFinished(stateTime)) {
					if (thirdAttackAnim.getKeyFrameIndex(stateTime) >= 2 && !hitDone) {
						hitDone = true;
						attackCurrent();
					}
				} else {
					resetAll();
				}
				return;
			}
		} else {
			if (displayName.equals("heroSkillF1")) {
				hitBox.setPosition(bodyBox.x, bodyBox.y);
				if (!attack3Anim.isAnimationFinished(skillFTimer)) {
					int idx = attack3Anim.getKeyFrameIndex(skillFTimer);
					if (idx >= 2 && !secondHitDone) {
						secondHitDone = true;
						SoundManager.getInstance().playSoundSafely("Wind_Hit_01");
					}
					if (idx < 3){
						return;
					}
					if (!thirdHitDone) {
						thirdHitDone = true;
						skillF1.activate(this, enemies, 'S');
						addActor(skillF1);
					}
					range = 1700;
					gameState.godMode = skillF1.canHit;
					return;
				}
				skillF1.resetState();
				resetAll();
				return;
			}
			if (displayName.equals("heroSkillF3")) {
				// For heroSkillF3, spAttackEffectAnim has 12 frames over 0.45 s, so the frame 8
				// hurricane comes at 8 × 0.0375 = 0.3 s; one FireHurricaneSkill instance is
				// reused.
				spAttackEffectAnim.getKeyFrameIndex(stateTime);
				if (spAttackEffectAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (spAttackEffectAnim.getKeyFrameIndex(stateTime) < 8 || hitDone) {
					return;
				}
				hitDone = true;
				if (fireHurricane == null) {
					fireHurricane = new FireHurricaneSkill();
				}
				fireHurricane.initWithSkill(this, enemies, "heroSkillF3");
				effect = fireHurricane;
			} else if (displayName.equals("heroSkillF2") || displayName.equals("heroSkillF4") || displayName.equals("heroSkillF6") || displayName.equals("heroSkillF7") || displayName.equals("heroSkillF10")
				|| displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9")
				|| displayName.equals("heroSkillC14") || displayName.equals("heroSkillC16") || displayName.equals("heroSkillC17") || displayName.equals("heroSkillC19")) {
				if (defendEffectAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (defendEffectAnim.getKeyFrameIndex(stateTime) < 2 || hitDone) {
					return;
				}
				hitDone = true;
				// Transformed F skills here take a pooled HeroSkillEffects3, the C skills a pooled
				// HeroSkillEffect2, and heroSkillC17 its shared rock shard.
				if (displayName.equals("heroSkillF2") || displayName.equals("heroSkillF4") || displayName.equals("heroSkillF6") || displayName.equals("heroSkillF7")
					|| displayName.equals("heroSkillF10")) {
					HeroSkillEffects3 effect3 = Pools.obtain(HeroSkillEffects3.class);
					effect3.initWithSkill(this, enemies, displayName);
					effect = effect3;
				} else if (displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9") || displayName.equals("heroSkillC14")
					|| displayName.equals("heroSkillC16") || displayName.equals("heroSkillC19")) {
					HeroSkillEffect2 effect2 = Pools.obtain(HeroSkillEffect2.class);
					effect2.initWithSkill(this, enemies, displayName);
					effect = effect2;
				} else {
					if (displayName.equals("heroSkillC17")) {
						if (rockShard == null) {
							rockShard = new RockShardEffect();
						}
						rockShard.setupUnit(this, enemies, displayName);
						addToScene(rockShard);
					}
					return;
				}
			} else if (displayName.equals("heroSkillF5") || displayName.equals("heroSkillF8") || displayName.equals("heroSkillF9")) {
				// This branch ends at frame index 7 instead of at the animation's end. At the 0.04
				// s set by beginIntro that is 0.28 s of the 14 frames, with the hit from frame 2.
				int idx = attack2Anim.getKeyFrameIndex(stateTime);
				if (idx >= 7) {
					resetAll();
					return;
				}
				if (idx < 2 || hitDone) {
					return;
				}
				hitDone = true;
				if (displayName.equals("heroSkillF5")) {
					if (weaponStrike == null) {
						weaponStrike = new WeaponStrikeSkill();
					}
					weaponStrike.initWithSkill(this, enemies, "heroSkillF5");
					effect = weaponStrike;
				} else if (displayName.equals("heroSkillF8") || displayName.equals("heroSkillF9")) {
					HeroSkillEffects3 effect3 = Pools.obtain(HeroSkillEffects3.class);
					effect3.initWithSkill(this, enemies, displayName);
					effect = effect3;
				} else {
					return;
				}
			} else if (displayName.equals("heroSkillC6") || displayName.equals("heroSkillC7") || displayName.equals("heroSkillC10") || displayName.equals("heroSkillC11") || displayName.equals("heroSkillC15")) {
				// attack2bAnim skills hit at frame 4 (about 0.184 s) and end when its 9 frames
				// finish.
				int idx = attack2bAnim.getKeyFrameIndex(stateTime);
				if (attack2bAnim.isAnimationFinished(stateTime)) {
					resetAll();
					return;
				}
				if (idx < 4 || hitDone) {
					return;
				}
				hitDone = true;
				HeroSkillEffect2 effect2 = Pools.obtain(HeroSkillEffect2.class);
				effect2.initWithSkill(this, enemies, displayName);
				effect = effect2;
			} else if (displayName.equals("heroSkillC1")) {
				if (stateTime >= 0.24F) {
					resetAll();
				} else {
					if (!GameUtils.paused) {
						setTargetFor(stateTime);
					}
				}
				return;
			} else {
				// Plain transformed attack on attack2Anim. At base speed each frame is 0.5 / 14 ≈
				// 0.0357 s, so the first hit at frame 3 is about 0.107 s in, the second at frame
				// 10 about 0.357 s in, and the attack ends, shaking the camera, at 0.5 s.
				if (attack2Anim.isAnimationFinished(stateTime)) {
					resetAll();
					GameData.getInstance().shakeCamera(10, 80, false, 0);
					return;
				}
				int idx = attack2Anim.getKeyFrameIndex(stateTime);
				if (idx >= 3 && !hitDone) {
					hitDone = true;
					attackCurrent();
				}
				// If the target is dead during frames 6 to 8, the attack is cut short and the hero
				// goes to state 'W' without the second hit.
				if (idx >= 6 && idx <= 8 && target != null && target.dead) {
					resetAll();
					setState('W');
					return;
				}
				// A second attackCurrent fires from frame 10, once, guarded by thirdHitDone.
				if (idx < 10 || thirdHitDone) {
					return;
				}
				thirdHitDone = true;
				attackCurrent();
				return;
			}
		}
		// Only reached by branches that set effect; the effect becomes a child of this actor.
		addActor(effect);
	}

	/**
	 * Takes stateTime as its argument. Finds the x of the first live enemy in list order, or uses
	 * 2000 if there is none, then sets range from the gap when nothing overlaps bodyBox.
	 */
	public void setTargetFor (float delta) {
		int i = 0;
		float x = 2000;
		for (i = 0; i < enemies.size; i++) {
			BattleUnit enemy = enemies.get(i);
			if (!enemy.dead) {
				x = enemy.bounds.x;
				break;
			}
		}
		boolean allMiss = true;
		for (i = 0; i < enemies.size; i++) {
			BattleUnit enemy = enemies.get(i);
			if (!enemy.dead && bodyBox.overlaps(enemy.bounds)) {
				allMiss = false;
				break;
			}
		}
		// Gap example: enemy x 500 and bounds.x 50 gives 450, which is 400 or more, so range is
		// 2800. A gap of 200 gives 2400. A gap under 150, including a negative one, keeps
		// baseRange. godMode stays on while nothing is touched.
		if (allMiss) {
			if (x - bounds.x >= 400) {
				range = 2800;
			} else if (x - bounds.x >= 150) {
				range = 2400;
			} else {
				range = baseRange;
			}
			gameState.godMode = true;
		} else {
			range = baseRange;
			gameState.godMode = false;
		}
		// Hits land only in the first 0.20 s and only before the first hit. After the first enemy
		// is struck, hitBox widens to 260, so later enemies in the same loop are tested against
		// the wider box, and comboCount counts each enemy struck.
		if (delta <= 0.20F && !hitDone) {
			comboCount = 0;
			for (i = 0; i < enemies.size; i++) {
				BattleUnit enemy = enemies.get(i);
				if (!enemy.dead && hitBox.overlaps(enemy.bounds)) {
					hitDone = true;
					attackWithSkill(enemy, "heroSkillC1", getDisplayName("heroSkillC1"), getDataFloat("heroSkillC1"));
					hitBox.setWidth(260);
					comboCount++;
				}
			}
		}
	}

	@Override
	public void resetAll () {
		super.resetAll();
		if (weaponEffect != null) {
			// Counts every finished action, skill or plain, for the weapon effect.
			weaponEffect.attackCounter++;
		}
		// Puts back the range that heroSkillF1, heroSkill7 and heroSkillC1 widened, and undoes
		// skill speed changes by restoring the base durations from recalcStats.
		if (displayName.equals("heroSkillTransform")) {
			transformTimer = 0;
		} else if (displayName.equals("heroSkillF1") || displayName.equals("heroSkill7") || displayName.equals("heroSkillC1")) {
			range = baseRange;
		}
		if (attackAnim.getFrameDuration() != firstAttackBaseDuration) {
			attackAnim.setFrameDuration(firstAttackBaseDuration);
		}
		if (thirdAttackAnim.getFrameDuration() != thirdAttackBaseDuration) {
			thirdAttackAnim.setFrameDuration(thirdAttackBaseDuration);
		}
		if (secondAttackAnim.getFrameDuration() != runFrameDuration) {
			secondAttackAnim.setFrameDuration(runFrameDuration);
		}
		if (attack2Anim.getFrameDuration() != attack2BaseDuration) {
			attack2Anim.setFrameDuration(attack2BaseDuration);
		}
		// every few plain attacks switch to the alternate attack
		if (displayName.length() > 0 || animPhase != 'A') {
			animPhase = 'A';
		} else if (++attackCounter >= attackCounterLimit) {
			attackCounter = 0;
			attackCounterLimit = MathUtils.random(3, 5);
			animPhase = 'B';
		}
		// Cleared last because the checks above read the ending skill's name.
		displayName = "";
	}

	public void setupCostume (float x, float y, String costume) {
		// setAnimationPrefix also sets the size, and the 653 or 665 by 290 here repeats it for the
		// same costume.
		super.loadAtlas(x, y);
		updateXy(x, y);
		setAnimationPrefix(costume);
		setBounds(x, y, 653, 290);
		if (costume.equals("I")) {
			setSize(665, 290);
		} else {
			setSize(653, 290);
		}
	}

	/**
	 * Only the idle animation is built here. The other normal-form animations take these names in
	 * loadAnimations, so call that after changing the prefix. The size is 665 by 290 for prefix
	 * "I" and 653 by 290 otherwise.
	 */
	public void setAnimationPrefix (String prefix) {
		idleSprite = prefix + "idle";
		runSprite = prefix + "run";
		deadSprite = prefix + "death";
		attackSprite = prefix + "1_atk";
		secondAttackSprite = prefix + "2_atk";
		thirdAttackSprite = prefix + "3_atk";
		dashSprite = prefix + "rush";
		hurtSprite = prefix + "take_hit";
		spAttackPrefix = prefix + "sp_atk";
		defendPrefix = prefix + "defend";
		transformPrefix = prefix + "transform";
		int i = 0;
		if (standFrames == null) {
			standFrames = new TextureRegion[8];
		}
		for (i = 0; i < standFrames.length; i++) {
			standFrames[i] = atlas.findRegion(idleSprite, i + 1);
		}
		idleAnim = new Animation<TextureRegion>(0.45F / standFrames.length, standFrames);
		boolean isEG = prefix.equals("I");
		setSize(isEG ? 665 : 653, 290);
		drawWidth = getWidth();
		drawHeight = getHeight();
		baseWidth = getWidth();
		baseHeight = getHeight();
	}

	@Override
	public void startDeath () {
		// dead is set before the super call, so anything the base class runs already sees the hero
		// as dead.
		dead = true;
		super.startDeath();
	}

	/**
	 * Sets the 540 by 240 frame first; setWeaponPanel then overrides it for the ids it knows, but
	 * setBounds uses the overridden values.
	 */
	public void initLarge (float x, float y, String id) {
		super.loadAtlas(x, y);
		updateXy(x, y);
		frameWidth = 540;
		frameHeight = 240;
		setWeaponPanel(id);
		setBounds(x, y, frameWidth, frameHeight);
	}

	@Override
	public void drawAttack (Batch batch, float parentAlpha, float delta) {
		// Transformed frames are drawn at frameWidth by frameHeight, shifted by frameOffsetX;
		// normal frames at the actor size. Each branch pairs with a branch in checkAttackEnd.
		if (hidden) {
			if (displayName.equals("heroSkillF1")) {
				// Per-frame x shifts in transformed heroSkillF1: index 0 draws at +0, 1 at −40, 2
				// at −320, and 3 and up at −130, all relative to getX() + frameOffsetX.
				int idx = attack3Anim.getKeyFrameIndex(skillFTimer);
				if (idx >= 3) {
					if (!GameUtils.idleScreenShown) {
						batch.draw(attack3Anim.getKeyFrame(skillFTimer), getX() + frameOffsetX - 130, getY(), frameWidth, frameHeight);
					}
					// The heroSkillF1 animation holds at frame 3 until skillF1 has landed 8 hits.
					// skillFTimer is not advanced while it waits, and attackTarget keeps range at
					// 1700 meanwhile.
					if (skillF1.hitCount < 8 || GameUtils.paused){
						return;
					}
				} else {
					if (idx <= 0){
						if (!GameUtils.idleScreenShown) {
							batch.draw(attack3Anim.getKeyFrame(skillFTimer), getX() + frameOffsetX, getY(), frameWidth, frameHeight);
						}
					} else if (idx <= 1){
						if (!GameUtils.idleScreenShown) {
							batch.draw(attack3Anim.getKeyFrame(skillFTimer), getX() + frameOffsetX - 40, getY(), frameWidth, frameHeight);
						}
					} else {
						if (!GameUtils.idleScreenShown) {
							batch.draw(attack3Anim.getKeyFrame(skillFTimer), getX() + frameOffsetX - 320, getY(), frameWidth, frameHeight);
						}
					}
					if (GameUtils.paused) {
						return;
					}
				}
				// skillFTimer advances only here, in drawAttack, not in act. The heroSkillF1
				// animation therefore moves only while this aura is drawn.
				skillFTimer += delta;
				return;
			} else {
				Animation<TextureRegion> anim = null;
				if (displayName.equals("heroSkillF3")) {
					if (GameUtils.idleScreenShown) {
						return;
					}
					anim = spAttackEffectAnim;
				} else if (displayName.equals("heroSkillF2") || displayName.equals("heroSkillF4") || displayName.equals("heroSkillF6") || displayName.equals("heroSkillF7") || displayName.equals("heroSkillF10")
					|| displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9")
					|| displayName.equals("heroSkillC14") || displayName.equals("heroSkillC16") || displayName.equals("heroSkillC17") || displayName.equals("heroSkillC19")) {
					if (!GameUtils.idleScreenShown) {
						batch.draw(defendEffectAnim.getKeyFrame(stateTime), getX() + frameOffsetX, getY(), frameWidth, frameHeight);
					}
					// The effect80 flash is drawn over the defend effect at the hero bounds until
					// its 0.462 s run ends.
					if (effect80Anim.isAnimationFinished(stateTime)) {
						return;
					}
					batch.draw(effect80Anim.getKeyFrame(stateTime), bounds.x - 10, bounds.y + 15, 140, 120);
					return;
				} else if (displayName.equals("heroSkillF5") || displayName.equals("heroSkillF8") || displayName.equals("heroSkillF9")) {
					if (GameUtils.idleScreenShown) {
						return;
					}
					anim = attack2Anim;
				} else if (displayName.equals("heroSkillC6") || displayName.equals("heroSkillC7") || displayName.equals("heroSkillC10") || displayName.equals("heroSkillC11") || displayName.equals("heroSkillC15")) {
					if (GameUtils.idleScreenShown) {
						return;
					}
					anim = attack2bAnim;
				} else if (displayName.equals("heroSkillC1")) {
					if (!GameUtils.idleScreenShown) {
						rushFrame.draw(batch, getX() + frameOffsetX - 130, getY(), frameWidth, frameHeight);
					}
					if (!ef1Anim.isAnimationFinished(stateTime)) {
						batch.draw(ef1Anim.getKeyFrame(stateTime), getX() + 50, getY() - 25, 340, 130);
						batch.draw(ef1Anim.getKeyFrame(stateTime), getX() + 20, getY() - 15, 280, 97);
					}
					if (!dashAnim.isAnimationFinished(stateTime)) {
						dashAnim.getKeyFrameIndex(stateTime);
						batch.draw(dashAnim.getKeyFrame(stateTime), getX() + 500, getY() - 55, -320, 260);
					}
					return;
				} else {
					if (GameUtils.idleScreenShown) {
						return;
					}
					attack2Anim.getKeyFrameIndex(stateTime);
					anim = attack2Anim;
				}
				// Shared draw for the transformed skills that only chose anim above.
				batch.draw(anim.getKeyFrame(stateTime), getX() + frameOffsetX, getY(), frameWidth, frameHeight);
				return;
			}
		} else {
			Animation<TextureRegion> anim;
			float x = getX();
			float y = getY();
			float w = getWidth();
			float h = getHeight();
			if (displayName.equals("heroSkill1") || displayName.equals("heroSkill4")) {
				anim = secondAttackAnim;
			} else if (displayName.equals("heroSkill2") || displayName.equals("heroSkill6") || displayName.equals("heroSkill8") || displayName.equals("heroSkill9")) {
				anim = thirdAttackAnim;
			} else if (displayName.equals("heroSkill3")) {
				anim = spAttackAnim;
			} else if (displayName.equals("heroSkill5") || displayName.equals("heroSkillC6") || displayName.equals("heroSkillC7") || displayName.equals("heroSkillC10") || displayName.equals("heroSkillC11") || displayName.equals("heroSkillC15")) {
				anim = attackAnim;
			} else if (displayName.equals("heroSkill10") || displayName.equals("heroSkillC5") || displayName.equals("heroSkillC8") || displayName.equals("heroSkillC9")
				|| displayName.equals("heroSkillC14") || displayName.equals("heroSkillC16") || displayName.equals("heroSkillC17") || displayName.equals("heroSkillC19")) {
				// Defend-type skills in normal form draw at the actor size, with the effect80
				// flash offset differently from the transformed form.
				batch.draw(defendAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
				if (effect80Anim.isAnimationFinished(stateTime)) {
					return;
				}
				batch.draw(effect80Anim.getKeyFrame(stateTime), bounds.x - 20, bounds.y - 10, 140, 120);
				return;
			} else if (displayName.equals("heroSkill7")) {
				batch.draw(secondAttackAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
				// The "effect44" loop is built once on first use, 6 frames at 0.04 s.
				if (skill7Anim == null) {
					TextureAtlas skillAtlas = GameUtils.getAtlas("skill");
					TextureRegion[] frames = new TextureRegion[6];
					for (int i = 0; i < frames.length; i++) {
						frames[i] = skillAtlas.findRegion("effect44", i + 1);
					}
					skill7Anim = new Animation<>(0.04F, frames);
				}
				batch.draw(skill7Anim.getKeyFrame(stateTime, true), bounds.x - 115, bounds.y - 65, 320, 205);
				return;
			} else if (displayName.equals("heroSkillC1")) {
				if (!ef1Anim.isAnimationFinished(stateTime)) {
					batch.draw(ef1Anim.getKeyFrame(stateTime), getX() + 50, getY() - 25, 340, 130);
					batch.draw(ef1Anim.getKeyFrame(stateTime), getX() + 20, getY() - 15, 280, 97);
				}
				iconFrame.draw(batch, getX(), getY(), getWidth(), getHeight());
				if (dashAnim.isAnimationFinished(stateTime)) {
					return;
				}
				dashAnim.getKeyFrameIndex(stateTime);
				batch.draw(dashAnim.getKeyFrame(stateTime), getX() + 500, getY() - 60, -320, 260);
				return;
			} else {
				// Normal-form heroSkillF1 shifts the still pose per frame: index 0 at −200, 1 at
				// −100, 2 at −10, and from 3 at 0, where it holds until 8 hits have landed.
				if (displayName.equals("heroSkillF1")) {
					int idx = attack3Anim.getKeyFrameIndex(skillFTimer);
					if (idx >= 3) {
						if (!GameUtils.idleScreenShown) {
							iconFrame.draw(batch, getX(), getY(), getWidth(), getHeight());
						}
						if (skillF1.hitCount < 8 || GameUtils.paused){
							return;
						}
					} else {
						if (idx <= 0){
							if (!GameUtils.idleScreenShown) {
								iconFrame.draw(batch, getX() - 200, getY(), getWidth(), getHeight());
							}
						} else if (idx > 1){
							if (!GameUtils.idleScreenShown) {
								iconFrame.draw(batch, getX() - 10, getY(), getWidth(), getHeight());
							}
						} else {
							if (!GameUtils.idleScreenShown) {
								iconFrame.draw(batch, getX() - 100, getY(), getWidth(), getHeight());
							}
						}
						if (GameUtils.paused) {
							return;
						}
					}
					skillFTimer += delta;
					return;
				} else if (animPhase == 'A'){
					float math2 = 0;
					int idx = attackAnim.getKeyFrameIndex(stateTime);
					// Frames 0 to 4 ease the sprite forward along a smooth curve over 0.12 s. For
					// example, stateTime 0.06 gives a step of 0.5 and an offset of 7.5 px. Frame 5
					// keeps the offset.
					if (idx <= 4) {
						float stepTime = Math.min(1, stateTime / 0.12F);
						animOffset = Interpolation.smooth.apply(0, 15, stepTime);
						if (animOffset >= 15) {
							animOffset = 15;
						}
					}else{
						// From frame 6, each draw subtracts stateTime × 25 from the current
						// offset, floored at 0. At stateTime 0.2 that is 5 px per draw, so the
						// lunge slides back within a few draws.
						if (idx >= 6) {
							float stepTime = Math.min(1, stateTime / 0.1f);
							math2 = animOffset - stateTime * 25;
							animOffset = math2 <= 0 ? 0 : math2;
						}
					}
					batch.draw(attackAnim.getKeyFrame(stateTime), getX() + animOffset, getY(), getWidth(), getHeight());
				}else{
					batch.draw(thirdAttackAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
				}
				return;
			}
			// Shared draw for normal-form skills that only chose anim above.
			batch.draw(anim.getKeyFrame(stateTime), x, y, w, h);
		}
	}

	public void setWeaponPanel (String id) {
		// Known ids set their own frame size and offset. Any other id keeps 540 by 240 with offset
		// 55, while "" and "FA" use 560 by 235 with offset 45. The transformed idle loop is then
		// rebuilt from id plus "e_idle", 8 frames over 0.65 s.
		frameWidth = 540;
		frameHeight = 240;
		frameOffsetX = 55;
		if (id.equals("") || id.equals("FA")){
			frameWidth = 560;
			frameHeight = 235;
			frameOffsetX = 45;
		} else if (id.equals("FB")){
			frameWidth = 490;
			frameHeight = 222;
			frameOffsetX = 80;
		} else if (id.equals("FC")){
			frameWidth = 500;
			frameHeight = 224;
			frameOffsetX = 75;
		} else if (id.equals("FE")){
			frameWidth = 530;
			frameHeight = 232;
			frameOffsetX = 65;
		}
		int i = 0;
		if (idleEffectFrames == null) {
			idleEffectFrames = new TextureRegion[8];
		}
		for (i = 0; i < idleEffectFrames.length; i++) {
			idleEffectFrames[i] = atlas.findRegion(id + "e_idle", i + 1);
		}
		idleEffectAnim = new Animation<TextureRegion>(0.65F / idleEffectFrames.length, idleEffectFrames);
	}

	@Override
	public void drawSkill (Batch batch, float parentAlpha) {
		if (GameUtils.idleScreenShown) {
			return;
		}
		// Facing left, the frame starts drawWidth to the right with a negative width, so the
		// mirrored death frame covers the same box.
		batch.draw(deadAnim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + drawWidth, getY(), !facingLeft ? drawWidth : -drawWidth, drawHeight);
	}

	public void refreshHpBase () {
		maxHp = GameData.getInstance().getPlayerHp(GameData.getInstance().getHeroId());
	}

	@Override
	public void drawHurt (Batch batch, float parentAlpha) {
		Animation<TextureRegion> anim = null;
		if (hidden) {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = takeHitEffectAnim;
			// Transformed hurt frames loop; normal ones do not, holding the last frame once
			// finished.
			batch.draw(anim.getKeyFrame(stateTime, true), !facingLeft ? getX() + frameOffsetX : getX() + frameWidth, getY(), !facingLeft ? frameWidth : -frameWidth, frameHeight);
		} else {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = takeHitAnim;
			batch.draw(anim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
		}
	}

	public void updateAttackRange () {
		// Capped at 1000, and baseRange follows; a data value of 1200 gives 1000 for both.
		range = (float) GameData.getInstance().getRangeBase();
		if (range > 1000) {
			range = 1000;
		}
		baseRange = range;
	}

	@Override
	public void drawIdle (Batch batch, float parentAlpha) {
		Animation<TextureRegion> anim = null;
		// Each idle draw clears the camera shake flag unless the hero is suspended.
		if (!suspended) GameData.getInstance().shaking = false;
		if (hidden) {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = idleEffectAnim;
			batch.draw(anim.getKeyFrame(stateTime, true), !facingLeft ? getX() + frameOffsetX : getX() + frameWidth, getY(), !facingLeft ? frameWidth : -frameWidth, frameHeight);
		} else {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = idleAnim;
			batch.draw(anim.getKeyFrame(stateTime, true), !facingLeft ? getX() : getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
		}
	}

	public void setStatusPanel (String enable, boolean attached) {
		// Attaches or detaches the Pet keyed by enable. An existing pet is reused with new frames,
		// and detaching clears its name and removes it from its parent.
		if (attached) {
			if (pet == null) {
				pet = new Pet();
				pet.attachToOwner(enable, this, enemies);
			} else {
				pet.loadFrames(enable);
			}
			addToScene(pet);
		} else {
			if (pet != null) {
				pet.setName("");
				pet.remove();
			}
		}
	}

	@Override
	public void drawOverlay (Batch batch, float parentAlpha, float delta) {
		// Clears the shake flag each frame, then plays either the transform-in animation or, in
		// any other case, back2humanAnim.
		GameData.getInstance().shaking = false;
		if (displayName.equals("heroSkillTransform")) {
			// Pinned to 0 here so the gage does not drain while the transform animation plays.
			transformTimer = 0;
			int idx = transformAnim.getKeyFrameIndex(stateTime);
			// The transform sound plays once, from frame 5. secondHitDone guards it.
			if (idx >= 5) {
				if (!secondHitDone) {
					secondHitDone = true;
					SoundManager.getInstance().playSoundSafely("skill1");
				}
			}
			TextureRegion currentFrame = null;
			float x, y, w, h;
			// Frame indices 11 and up, the last two frames of transformAnim, are drawn at 540 by
			// 240 from the costume offset; earlier ones at the actor size.
			if (idx >= 11) {
				currentFrame = transformAnim.getKeyFrame(stateTime);
				x = getX() + frameOffsetX;
				y = getY();
				w = 540;
				h = 240;
			} else {
				currentFrame = transformAnim.getKeyFrame(stateTime);
				x = getX();
				y = getY();
				w = getWidth();
				h = getHeight();
			}
			batch.draw(currentFrame, x, y, w, h);
			// When the animation ends, resetAll returns to normal play and hidden stays true;
			// before that, the camera shakes once from frame index 10.
			if (transformAnim.isAnimationFinished(stateTime)) {
				resetAll();
			} else {
				if (transformAnim.getKeyFrameIndex(stateTime) >= 10) {
					if (!hitDone) {
						hitDone = true;
						GameData.getInstance().shakeCamera(12, 240, false, 0);
					}
				}
			}
			return;
		} else {
			// Back-to-human animation: once it finishes, casting is released and the hero returns
			// to state 'I'.
			if (back2humanAnim.getKeyFrameIndex(stateTime) >= 10) {
				if (!GameUtils.idleScreenShown) {
					batch.draw(back2humanAnim.getKeyFrames()[10], !facingLeft ? getX() - 70 : getX() + frameWidth * 1.2F, getY(), !facingLeft ? frameWidth * 1.2F : -(frameWidth * 1.2F), frameHeight * 1.2F);
				}
			} else {
				if (!GameUtils.idleScreenShown) {
					batch.draw(back2humanAnim.getKeyFrame(stateTime, true), !facingLeft ? getX() : getX() + frameWidth, getY(), !facingLeft ? frameWidth : -getWidth(), frameHeight);
				}
			}
			if (back2humanAnim.isAnimationFinished(stateTime)) {
				casting = false;
				setState('I');
			}
		}
	}

	public void setWeaponPanelOf (String enable, boolean attached) {
		// Attaches or detaches the PetCompanion built from enable. One instance is created once
		// and reused, and detaching clears its name and removes it from its parent.
		if (attached) {
			if (petCompanion == null) {
				petCompanion = new PetCompanion();
			}
			petCompanion.setPet(10, 800, enable, this, gameState, allies, enemies);
			addToScene(petCompanion);
		} else {
			if (petCompanion != null) {
				petCompanion.setName("");
				petCompanion.remove();
			}
		}
	}

	@Override
	public void drawWalk (Batch batch, float parentAlpha) {
		Animation<TextureRegion> anim = null;
		// Transformed form loops runEffectAnim at the frame size; normal form loops walkAnim at
		// drawWidth by drawHeight.
		if (hidden) {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = runEffectAnim;
			batch.draw(anim.getKeyFrame(stateTime, true), !facingLeft ? getX() + frameOffsetX : getX() + frameWidth, getY(), !facingLeft ? frameWidth : -frameWidth, frameHeight);
		} else {
			if (GameUtils.idleScreenShown) {
				return;
			}
			anim = walkAnim;
			batch.draw(anim.getKeyFrame(stateTime, true), !facingLeft ? getX() : getX() + drawWidth, getY(), !facingLeft ? drawWidth : -drawWidth, drawHeight);
		}
	}

	/**
	 * Called on the lead hero (gameState.hero) by heroSkillC20; endTransform calls clearBuff on
	 * it, so the buff ends when the transform does.
	 */
	public void applyBuff (float amount) {
		defenseBuffActive = true;
		defenseBuff = amount;
		recalcAllies();
	}

	public void clearBuff () {
		defenseBuffActive = false;
		defenseBuff = 0;
		recalcAllies();
	}

	// The buff is read by Hero.recalcStats, so the team's attack timings are redone.
	void recalcAllies () {
		for (int i = 0; i < allies.size; i++) {
			allies.get(i).recalcStats();
		}
	}

	/**
	 * Leaves transformed form, resets the gage and drops the lead hero's heroSkillC20 buff.
	 */
	public void endTransform () {
		hidden = false;
		transformTimer = 0;
		transformGage.reset();
		gameState.hero.clearBuff();
	}

	public void restoreAfterTransform () {
		// Same as endTransform, but the gage then goes back to full.
		endTransform();
		transformGage.resetToFull();
	}

	public void applyEquipment (String type, String data) {
		// "s" hands the weapon skill to weaponEffect. "c" and "r" read a level from the text after
		// the first character, so "c" data must be non-empty and numeric after it. Example: "C30"
		// gives 30, which enables the 25-level bonus.
		if (type.equals("s")) {
			weaponEffect.setSkill(data);
		} else if (type.equals("c")) {
			int skillLvl = Integer.parseInt(data.substring(1, data.length()));
			if (skillLvl >= 25) {
				bonus25Active = true;
				// The revive window defaults to 1 s and is replaced by getSkillCoefficient when
				// the weapon map has the item. restoreHp(0) then re-reads maxHp and clamps the
				// current HP to it.
				bonusAmount = 1;
				String values[] = (String[]) GameData.getInstance().getWeaponMap().get(data);
				if (values != null) {
					int level = GameUtils.parseIntSafe(values[2]);
					bonusAmount = GameData.getInstance().getSkillCoefficient(level);
					int weaponLevel = GameData.getInstance().getSkillCount(level);
					GameData.getInstance().setDouble("c25g", weaponLevel);
				}
			} else {
				bonus25Active = false;
				bonusActive = false;
				GameData.getInstance().setDouble("c25g", 0.0);
			}
			restoreHp(0.0);
		} else if (type.equals("r")) {
			// Empty data or a level under 25 zeroes both stored rates; otherwise they are zeroed
			// and then filled from getHeroSkillRates when the item exists.
			if (data.length() > 0 && Integer.parseInt(data.substring(1, data.length())) >= 25) {
				GameData.getInstance().setDouble("r25c3", 0.0);
				GameData.getInstance().setDouble("r25b3", 0.0);
				String values[] = (String[]) GameData.getInstance().getWeaponMap().get(data);
				if (values != null) {
					int level = GameUtils.parseIntSafe(values[2]);
					float[] vals = GameData.getInstance().getHeroSkillRates(level);
					GameData.getInstance().setDouble("r25c3", vals[0]);
					GameData.getInstance().setDouble("r25b3", vals[1]);
				}
			} else {
				GameData.getInstance().setDouble("r25c3", 0.0);
				GameData.getInstance().setDouble("r25b3", 0.0);
			}
		}
	}

	/**
	 * Heals a percentage of maxHp, capped at maxHp, and does nothing when dead. Example: maxHp
	 * 1000, HP 980, 5 percent gives 50, and 1030 is capped to 1000. The floating text shows the 50
	 * requested.
	 */
	public void heal (String effect, double percent) {
		if (dead) {
			return;
		}
		double current = GameUtils.parseDoubleSafe(hpValue);
		double total = this.maxHp;
		double amount = total * percent / 100.0;
		double healed = current + amount;
		if (!(healed > total)) {
			total = healed;
		}
		hpValue = GameUtils.encodeDouble(total);
		updateHpBar(total);

		if (!GameUtils.idleScreenShown) {
			HeroSkillEffects2 healEffect = Pools.obtain(HeroSkillEffects2.class);
			healEffect.initWithSkill(this, enemies, "heroSkillCR");
			addActor(healEffect);
			statusBar.spawnText(this, "heroHero", "", "", amount, 'h', Color.GREEN);
			if (GameUtils.mainHud != null) {
				GameUtils.mainHud.addActor(statusBar);
			}
		}
	}

	/**
	 * Re-reads maxHp first, so a changed max caps the result. amount is added as given.
	 */
	public void restoreHp (double amount) {
		refreshHpBase();
		double total = GameUtils.parseDoubleSafe(hpValue) + amount;
		if (total > this.maxHp) {
			total = this.maxHp;
		}
		hpValue = GameUtils.encodeDouble(total);
		updateHpBar(total);
	}

	public void updateHpBar (double total) {
		// Example: 250 of 1000 sets the bar to 25.
		double hp = total / this.maxHp * 100.0;
		if (energyBar != null) {
			energyBar.setValueClamped((float) hp);
		}
	}

	public void playLevelUpEffect () {
		// The level-up sheet is a 5 by 10 grid read row by row into 50 frames of 0.025 s (1.25 s),
		// built once on first use. draw advances levelUpTimer and stops the effect when it
		// finishes.
		if (levelUpAnim == null) {
			TextureRegion[] frames = new TextureRegion[50];
			TextureRegion sheet = GameUtils.getAtlas("effect").findRegion("levelup");
			TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 5, sheet.getRegionHeight() / 10);
			int idx = 0;
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 5; c++) {
					frames[idx++] = grid[r][c];
				}
			}
			levelUpAnim = new Animation<>(0.025F, frames);
		}
		levelUpActive = true;
		levelUpTimer = 0;
		SoundManager.getInstance().playEffectDelayed("success2", 0.5F, 2000L);
	}

	@Override
	public Rectangle updateHitBox () {
		// The reach box that updateTargeting tests follows the hero as the base class places it;
		// the monsters stop at the body box returned here.
		super.updateHitBox();
		if (bodyBox != null) {
			// The body box sits 50 px right of bounds during heroSkillF1, 30 px otherwise, and 30
			// px below.
			bodyBox.setPosition(displayName.equals("heroSkillF1") ? (bounds.x + 50) : (bounds.x + 30), bounds.y - 30);
		}
		return bodyBox;
	}

	public void applyGrowth (String skill, double value) {
		// grow2Skill7 at rank 'A' caps baseRange at 900 and leaves range alone; other ranks go
		// through updateAttackRange, which caps both at 1000.
		if (skill.equals("grow1Skill2") || skill.equals("grow2Skill2")) {
			restoreHp(value);
		} else if (skill.equals("grow2Skill7")) {
			if (rank == 'A') {
				baseRange = (float) GameData.getInstance().getRangeBase();
				if (baseRange > 900) {
					baseRange = 900;
				}
			} else {
				updateAttackRange();
			}
		}
	}

	@Override
	public void onEvent (String skill) {
		// Ends each timed buff that beginIntro started; each case here clears the state its
		// beginIntro branch set.
		super.onEvent(skill);
		if (skill.equals("heroSkillC2")) {
			darkBuffActive = false;
			darkBuffPercent = 0;
			darkBuffLimit = 0;
			darkBuffAbsorbed = 0;
		}
		if (skill.equals("heroSkillC4")) {
			skillC4Active = false;
			recalcStats();
			for (int i = 0; i < allies.size; i++) {
				allies.get(i).recalcStats();
			}
		}
		if (skill.equals("heroSkillC12")) {
			skipAttack = false;
		}
		if (skill.equals("heroSkillC18")) {
			skipMove = false;
		}
		if (skill.equals("heroSkillC13")) {
			skipJump = false;
		}
		if (skill.equals("heroSkillC19")) {
			skipDash = false;
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Overlays are drawn after the hero sprite and use their own clocks, advanced by the frame
		// delta unless paused, so they keep running when the sprite's state changes.
		if (suspended) {
			return;
		}
		if (darkBuffActive) {
			if (hidden) {
				if (!GameUtils.idleScreenShown) {
					batch.draw(darkBuffAnim.getKeyFrame(darkBuffAbsorbed, true), bounds.x - 35, bounds.y + 26, 120, 69);
				}
			} else if (!GameUtils.idleScreenShown) {
				batch.draw(darkBuffAnim.getKeyFrame(darkBuffAbsorbed, true), bounds.x - 35, bounds.y + 16, 120, 69);
			}
			if (!GameUtils.paused) {
				darkBuffAbsorbed += Gdx.graphics.getDeltaTime();
			}
		}
		if (bonus25Active && bonusActive) {
			if (hidden) {
				if (!GameUtils.idleScreenShown) {
					batch.draw(invincibleAnim.getKeyFrame(bonusTimer, true), bounds.x - 75, bounds.y, 205, 135);
				}
			} else if (!GameUtils.idleScreenShown) {
				batch.draw(invincibleAnim.getKeyFrame(bonusTimer, true), bounds.x - 75, bounds.y - 5, 205, 135);
			}
			if (!GameUtils.paused) {
				bonusTimer += Gdx.graphics.getDeltaTime();
			}
			// The revive window closes once bonusTimer reaches bonusAmount; with the default of 1
			// it lasts about a second of unpaused drawing.
			if (bonusTimer >= bonusAmount) {
				bonusActive = false;
			}
		}
		if (levelUpActive) {
			if (levelUpAnim != null) {
				if (!GameUtils.idleScreenShown) {
					batch.draw(levelUpAnim.getKeyFrame(levelUpTimer), bounds.x - 55, bounds.y - 25, 150, 200);
				}
				if (levelUpAnim.isAnimationFinished(levelUpTimer)) {
					levelUpActive = false;
				}
			}
			if (!GameUtils.paused) {
				levelUpTimer += Gdx.graphics.getDeltaTime();
			}
		}
	}

	@Override
	public void takeDamage (BattleUnit attacker, String element, double amount) {
		if (dead) return;
		// Shield rate is capped at 35 and divided by 10 to get the block chance; for example 50
		// becomes 3.5. A blocked hit shows block text and changes nothing else.
		double shield = GameData.getInstance().getShieldRate();
		if (shield > 0) {
			double shSub = shield >= 35 ? 35 : shield;
			float reduced = (float) (shSub / 10);
			if (GameUtils.rollChance(reduced)) {
				if (!GameUtils.idleScreenShown) {
					statusBar.spawnText(this, "heroHero", "", "", amount, 'd', null);
					if (GameUtils.mainHud != null) {
						GameUtils.mainHud.addActor(statusBar);
					}
				}
				return;
			}
		}
		if (darkBuffActive) {
			// Example: a 200 damage hit with a 30 percent dark buff becomes 140.
			amount = amount - darkBuffPercent * amount / 100;
		}
		double beforeHp = GameUtils.parseDoubleSafe(hpValue);
		double afterHp = beforeHp - amount;
		// On a lethal hit, the first one with the 25-level bonus opens the revive window, and any
		// lethal hit inside it is ignored. Otherwise the hero dies and rank becomes 'D', which
		// beginIntro refuses.
		if (afterHp <= 0) {
			if (bonus25Active && !bonusUsed) {
				bonusUsed = true;
				bonusActive = true;
				bonusTimer = 0;
			}
			if (bonus25Active && bonusActive) {
				return;
			}
			dead = true;
			stateTime = 0;
			rank = 'D';
		}
		// HP may be stored below zero. Red damage text appears only for attackers whose unitType
		// is 'B', and the base class gets the amount after the dark buff.
		hpValue = GameUtils.encodeDouble(afterHp);
		updateHpBar(afterHp);
		if (!GameUtils.idleScreenShown) {
			if (attacker.unitType == 'B') {
				statusBar.spawnText(this, "heroHero", "", "", amount, '0', Color.RED);
				if (GameUtils.mainHud != null) {
					GameUtils.mainHud.addActor(statusBar);
				}
			}
		}
		super.takeDamage(attacker, element, amount);
	}

	@Override
	public void createHitBoxes() {
		super.createHitBoxes();
		// Body box 90 by 160 for enemies to stop at; hit box 200 by 160 for reach, widened per
		// skill in beginIntro and setTargetFor.
		bodyBox.setSize(90, 160);
		hitBox.setSize(200, 160);
	}

	@Override
	public void recalcStats () {
		attackDelay = 0.02F;
		attackDelayBase = 0.02F;
		attackSpeed = 0.25F;
		animOffset = 0;
		float bonus = (float) GameData.getInstance().getAttackSpeedBonus();
		if (skillC4Active) {
			skillC4Bonus = getDataFloat("heroSkillC4");
			bonus = bonus + skillC4Bonus;
		}
		if (bonus >= 70) {
			bonus = 70;
		}
		GameUtils.trace("1_attackSpeed=" + attackSpeed);
		float speed = attackSpeed;
		// A bonus of zero or less leaves the speed at 0.25; the cap keeps it at 0.075 or more.
		if (bonus > 0) {
			speed -= bonus * speed / 100;
		}
		GameUtils.trace("attackSpeed=>" + speed);
		if (attackDelayBase <= 0) {
			attackDelayBase = 0;
		}
		// The base copies are what resetAll restores after a skill changes a duration, so they
		// must be updated together with the live values.
		this.firstAttackDuration = this.firstAttackBaseDuration = speed / 11;
		this.thirdAttackDuration = this.thirdAttackBaseDuration = speed / 8;
		this.attack2Duration = this.attack2BaseDuration = speed * 2 / 14;
		// Existing animations are updated in place; before loadAnimations has run, the new
		// durations are used when the animations are built.
		if (attackAnim != null && attackAnim.getFrameDuration() != firstAttackDuration) {
			attackAnim.setFrameDuration(firstAttackDuration);
		}
		if (thirdAttackAnim != null && thirdAttackAnim.getFrameDuration() != thirdAttackDuration) {
			thirdAttackAnim.setFrameDuration(thirdAttackDuration);
		}
		if (attack2Anim != null && attack2Anim.getFrameDuration() != attack2Duration) {
			attack2Anim.setFrameDuration(attack2Duration);
		}
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		if (suspended) {
			return;
		}
		updateTargeting(delta);
		// In transformed form, an empty gage starts the return to normal: rank 'O', casting held
		// and endTransform, except at rank 'A' or 'D'. Otherwise the gage is charged with the time
		// spent, which grows unless paused or invincible.
		if (hidden) {
			if (transformGage != null) {
				if (transformGage.getValue() <= 0) {
					if (rank != 'A' && rank != 'D') {
						rank = 'O';
						stateTime = 0;
						GameData.getInstance().shaking = false;
						casting = true;
						endTransform();
					}
				} else {
					transformGage.applyDamage(transformTimer);
				}
			}
			if (!GameUtils.paused && gameState != null && !gameState.invincible) {
				transformTimer += delta;
			}
		}
		// Advances the heroSkill7 cycle clock by frameDelta, not by the delta passed in.
		if (displayName.equals("heroSkill7")) {
			if (!GameUtils.paused) {
				actionTime += frameDelta;
			}
		}
	}

	@Override
	public void resetPosition () {
		super.resetPosition();
		GameUtils.trace("-initHeroInfo set-");
		ready = true;
		updateAttackRange();
		recalcStats();
		if (attackDelayBase <= 0) {
			attackDelayBase = 0;
		}
		attackDelay = attackDelayBase;
		stateTime = 0;
		refreshHpBase();
		hpValue = GameUtils.encodeDouble(this.maxHp);
		dead = false;
		target = null;
		if (energyBar != null) {
			energyBar.setValueClamped(100);
		}
		if (weaponEffect != null) {
			weaponEffect.reset();
		}
		bonusActive = false;
		bonusUsed = false;
		bonusTimer = 0;
	}

	@Override
	public void updateXy (float x, float y) {
		// The spawn point sits 305 left of the given x. getSettings adds 305 back, so the bounds
		// come out at x when the actor sits at its spawn point.
		offsetX = 305;
		setSpawnPoint(x - 305, y);
	}

	@Override
	public float getDataFloat (String skill) {
		String values[] = GameData.getInstance().getSkillData(skill);
		float result = 0;
		if (values != null) {
			int level = GameUtils.parseIntSafe(values[3]);
			float data = GameUtils.calcSkillValue(skill, GameUtils.orEmptyString(values[4]), level, GameUtils.parseIntSafe(values[0]), GameUtils.parseIntSafe(values[11]), GameUtils.parseFloatSafe(values[6]),
				GameUtils.parseFloatSafe(values[7]));
			result = data;
		}
		return result;
	}

	@Override
	public int getDataInt (String skill) {
		// Reads field 14 of the skill data; a skill with no data gives 0.
		String values[] = GameData.getInstance().getSkillData(skill);
		int result = 0;
		if (values != null) {
			int con = GameUtils.parseIntSafe(values[14]);
			result = con;
		}
		return result;
	}

	@Override
	public String getDisplayName (String skill) {
		// Reads field 4 of the skill data; a skill with no data gives "0".
		String values[] = GameData.getInstance().getSkillData(skill);
		String result = "0";
		if (values != null) {
			String name = GameUtils.orEmptyString(values[4]);
			result = name;
		}
		return result;
	}

	@Override
	public void initHero (float x, float y, int starPower, String skillId, BattleStage stage, Array<Hero> allies, Array<BattleUnit> enemies) {
		// Order matters: the costume prefix and attack durations must be set before
		// loadAnimations, and the transformed costume must be set before loadEffectFrames. The
		// collision bounds are reset to 60 by 80 after sizing.
		super.initHero(x, y, starPower, skillId, stage, allies, enemies);
		setupCostume(x, y, GameSave.getInstance().getValue("equipCostume"));
		loaded = true;
		frameWidth = 540;
		frameHeight = 240;
		drawWidth = getWidth();
		drawHeight = getHeight();
		baseWidth = getWidth();
		baseHeight = getHeight();
		bounds.set(x, y, 60, 80);
		// Durations come from the attackSpeed field as it stands here; recalcStats replaces them
		// in resetPosition.
		float speed = this.attackSpeed;
		this.firstAttackDuration = this.firstAttackBaseDuration = speed / 11;
		this.thirdAttackDuration = this.thirdAttackBaseDuration = speed / 8;
		this.attack2Duration = this.attack2BaseDuration = speed * 2 / 14;
		loadAnimations();
		String costume = GameSave.getInstance().getValue("equipTrCostume");
		setWeaponPanel(costume);
		loadEffectFrames(costume);
		TextureAtlas skillAtlas = GameUtils.getAtlas("skill");
		TextureRegion[] frames = new TextureRegion[9];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = skillAtlas.findRegion("effect259", i + 1);
		}
		darkBuffAnim = new Animation<>(0.05F, frames);
		frames = new TextureRegion[8];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = skillAtlas.findRegion("invincible", i + 1);
		}
		invincibleAnim = new Animation<>(0.5F / frames.length, frames);
		frames = new TextureRegion[6];
		for (int i = 0; i < frames.length; i++) {
			// ef_1 and effect80_skill0 regions are numbered from 0, unlike the sprites above,
			// which start at 1.
			frames[i] = skillAtlas.findRegion("ef_1", i);
		}
		ef1Anim = new Animation<>(0.048F, frames);
		frames = new TextureRegion[10];
		TextureRegion sheet = skillAtlas.findRegion("dash");
		TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 3);
		int idx = 0;
		// the sheet is 4x3; its first two cells are skipped
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 4; c++) {
				if ((r == 0 && c > 1) || r > 0) {
					frames[idx++] = grid[r][c];
				}
			}
		}
		dashAnim = new Animation<>(0.026F, frames);
		frames = new TextureRegion[21];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = skillAtlas.findRegion("effect80_skill0", i);
		}
		effect80Anim = new Animation<>(0.022F, frames);
		String weapon = GameSave.getInstance().getValue("equipWeaponS");
		weaponEffect = new WeaponEffect();
		weaponEffect.init(weapon, this, enemies);
		addToScene(weaponEffect);
		weapon = GameSave.getInstance().getValue("equipWeaponC");
		// The "c" slot is applied only when non-empty, since applyEquipment parses the text after
		// its first character; the "r" slot checks its own length.
		if (weapon.length() > 0) {
			applyEquipment("c", weapon);
		}
		applyEquipment("r", GameSave.getInstance().getValue("equipWeaponR"));
		// The first batch pet id, if non-empty, gets a Pet; a non-empty pet skill gets a
		// PetCompanion; both go on the scene.
		String petKey = GameData.getInstance().getBatchPetIds()[0];
		if (petKey != null && petKey.length() > 0) {
			pet = new Pet();
			pet.attachToOwner(petKey, this, enemies);
			addToScene(pet);
		}
		String petSkill = GameData.getInstance().getPetSkill();
		if (petSkill != null && petSkill.length() > 0) {
			petCompanion = new PetCompanion();
			petCompanion.setPet(10, 800, petSkill, this, stage, allies, enemies);
			addToScene(petCompanion);
		}
		// The transform gage is the one on the stage's effect layer, shared with the HUD; the
		// energy bar is this hero's own, sized 50 by 12 and starting full.
		transformGage = stage.effectLayer.heroBar;
		energyBar = new EnergyBar(0, 100);
		energyBar.setSize(50, 12);
		energyBar.setValueClamped(100);
		animPhase = 'A';
		attackCounter = 0;
		statusBar.clearAll();
	}
}
