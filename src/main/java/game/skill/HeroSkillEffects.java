package game.skill;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

/**
 * Plays the visual and hit logic of each hero's special skill as a single actor. initWithUnit
 * picks the sprites, position, hit box and motion values for the casting hero. After that, each
 * draw call both renders the effect and moves it forward, and the effect removes itself through
 * die() when it ends.
 */
public class HeroSkillEffects extends CombatActor {
	TextureRegion[] frames;
	TextureRegion[][] sheetFrames;
	Sprite arrowSprite;

	/**
	 * Every effect reads its regions from the "skill2" atlas, which the constructor fetches once
	 * for each instance.
	 */
	TextureAtlas spriteLoader;
	/**
	 * These animations are built lazily on first use and kept in fields, so calling initWithUnit
	 * again on the same instance reuses them instead of rebuilding them.
	 */
	Animation<TextureRegion> cultistAnim, barbarianIntroAnim, barbarianStrikeAnim, knightBoltAnim, alchemistLightningAnim, vampireBatsAnim;
	/**
	 * Holds the enemies already hit by the current sword sweep, so a sweep that is re-armed cannot
	 * damage the same enemy twice.
	 */
	Array<BattleUnit> hitTargets = new Array<BattleUnit>();
	
	public HeroSkillEffects () {		
		spriteLoader = GameUtils.getAtlas("skill2");
	}

	@Override
	public void initWithUnit (Hero u, Array<Hero> heroes, Array<BattleUnit> targets, String skillName) {
		super.initWithUnit(u, heroes, targets, skillName);
		
		if (u.getName().equals("arunSwordHero")) {
			// For a hero named arunSwordHero, a skill name equal to the hero name is the close
			// sword slash; any other skill name fires the travelling arrow.
			if (skillName.equals("arunSwordHero")) {
				if (idleAnim == null) {
					frames = new TextureRegion[19];
					for (int i = 0; i < frames.length; i++) 
						frames[i] = spriteLoader.findRegion("effect"+4, i+1);
					// 19 frames share 0.7 s, so each frame lasts about 0.037 s, and frame 4 is
					// reached after about 0.15 s.
					idleAnim = new Animation<TextureRegion>(0.7f/frames.length, frames);
				}
				
				Rectangle r = u.bounds;
				setPosition(r.x+40, r.y-95);
				bounds.set(getX(), getY() + 80, 150, 200);
				originX = 600;
				originY = 330;
				// The target list must be cleared here, or enemies hit by the previous cast would
				// be skipped by this one.
				hitTargets.clear();
				SoundManager.getInstance().playSoundSafely("Mayo_BasicAttack_Hit");
			} else {
				if (arrowSprite == null) arrowSprite = new Sprite(GameUtils.getAtlas("skill2").findRegion("arunSwordHeroArrow"));
				
				setPosition(u.getSettings().x + 30, u.getSettings().y + 55);
				bounds.set(getX(), getY() - 50, 30, 150);
				originX = 168;
				originY = 42;
				// offsetY acts as a travel counter for the arrow: it starts at the centre of the
				// hit box and grows by each step, and the arrow dies once it reaches maxDistance
				// of 1000.
				offsetY = bounds.x + bounds.width / 2;
				maxDistance = 1000;
				moveSpeed = 1250;
				skillPower = 0;
			}
			
			GameData.getInstance().shakeCamera(20f, 300f);
		} else 
		if (u.getName().equals("barbarianHero")) {
			if (barbarianIntroAnim == null) {
				frames = new TextureRegion[4];				
				for (int i = 0; i < frames.length; i++) frames[i] = spriteLoader.findRegion("appear"+1, i+1);
				barbarianIntroAnim = new Animation<TextureRegion>(0.45f/frames.length, frames);
				
				frames = new TextureRegion[5];				
				for (int i = 0; i < frames.length; i++) frames[i] = spriteLoader.findRegion("appear"+2, i+1);
				barbarianStrikeAnim = new Animation<TextureRegion>(0.46f/frames.length, frames);
			}
			
			float yoff;
			// The second barbarian skill starts higher, at 180 above the owner instead of 120, so
			// it falls farther before striking.
			if (this.skillName.equals("barbarianHero2")) {
				yoff = 180;
				setPosition(owner.getSettings().x + 100, owner.getSettings().y + yoff);
			} else {
				yoff = 120;
				setPosition(owner.getSettings().x + 100, owner.getSettings().y + yoff);
			}
			bounds.set(getX(), getY() -150, 200, 200);
			originX = 240f;
			originY = 420f;
			targetX = 306f;
			targetY = 289.8f;
			moveSpeed = 1650;
			// The fall ends 140 below the owner's y. For example, an owner at y 300 with the first
			// skill starts the rock at 420, and it strikes once the next step would take it to 160
			// or lower.
			maxDistance = owner.getSettings().y - 140f;
		} else
		if (u.getName().equals("cultistHero")) {
			if (cultistAnim == null) {
				frames = new TextureRegion[18];
				TextureRegion tex = spriteLoader.findRegion("Dark_hand attack-Sheet");
				// The sheet is one row of 18 equal columns; splitting it yields
				// sheetFrames[0][0..17] in order.
				sheetFrames = tex.split(tex.getRegionWidth()/18, tex.getRegionHeight()/1);
				for (int i = 0; i < frames.length; i++) 
					frames[hitCount++] = sheetFrames[0][i];
				cultistAnim = new Animation<TextureRegion>(0.57f/frames.length, frames);
			}

			setPosition(owner.getSettings().x + 30, owner.getSettings().y - 30);
			bounds.set(getX(), getY() -10, 250, 200);
			originX = 422.40002f;
			originY = 486.4f;
		} else
		if (u.getName().equals("knightHero")) {
			if (knightBoltAnim == null) {
				frames = new TextureRegion[18];
				
				for (int i = 0; i < frames.length; i++) 
					frames[i] = spriteLoader.findRegion("big-bolt"+(i+1));
				knightBoltAnim = new Animation<TextureRegion>(0.48f/frames.length, frames);
			}
			
			setPosition(owner.getSettings().x + 30, owner.getSettings().y - 30);
			bounds.set(getX(), getY() -10, 250, 200);
			originX = 288f;
			originY = 460.80002f;
			
			SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
		} else 
		if (u.getName().equals("alchemistHero")) {
			if (alchemistLightningAnim == null) {
				frames = new TextureRegion[11];
				TextureRegion tex = spriteLoader.findRegion("Lightning_Spell_1-Sheet");
				sheetFrames = tex.split(tex.getRegionWidth()/11, tex.getRegionHeight()/1);
				for (int i = 0; i < frames.length; i++) 
					frames[hitCount++] = sheetFrames[0][i];
				alchemistLightningAnim = new Animation<TextureRegion>(0.55f/frames.length, frames);
			}
			
			Rectangle r = u.bounds;
			setPosition(r.x - 20, r.y - 70);
			bounds.set(getX(), getY() -5, 300, 200);
			originX = 307.2f;
			originY = 345.6f;
			// Like the arrow, offsetY starts at the current x and collects the distance moved. The
			// bolt stops when it reaches 40 past the owner's bounds x.
			offsetY = getX();
			maxDistance = owner.bounds.x + 40;
			moveSpeed = 1000;
		} else
		if (u.getName().equals("vampireHero")) {
			if (vampireBatsAnim == null) {
				frames = new TextureRegion[14];
				TextureRegion tex = spriteLoader.findRegion("Spell8_BatExplosion1-Sheet");
				sheetFrames = tex.split(tex.getRegionWidth()/14, tex.getRegionHeight()/1);
				for (int i = 0; i < frames.length; i++) 
					frames[hitCount++] = sheetFrames[0][i];
				vampireBatsAnim = new Animation<TextureRegion>(0.58f/frames.length, frames);
			}
			
			setPosition(owner.getSettings().x + 30, owner.getSettings().y - 30);
			bounds.set(getX(), getY() -10, 400, 200);
			originY = 320f;
			originX = 320f;
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Each branch below draws first and returns early while GameUtils.paused is set, so a
		// paused effect stays on screen but does not advance. idleScreenShown only hides the
		// drawing, and the logic keeps running.
		super.draw(batch, parentAlpha);
		
		//// ARUNSWORD
		if (skillName.equals("arunSwordHero")) {
			if (!idleAnim.isAnimationFinished(elapsedTime)) {
				if (!GameUtils.idleScreenShown) batch.draw(idleAnim.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
			} else die();

			// When paused is set, the effect is still drawn, but it neither advances nor
			// hits.
			if (GameUtils.paused) return;
			
			int frame = idleAnim.getKeyFrameIndex(elapsedTime);
			
			// isCasting acts as an arm flag: the first call hits everything in the starting box.
			// Frames 4 and 8 each move the box forward by 150 and clear the flag, which gives
			// three sweeps centred at offsets 75, 150 and 300 from getX().
			if (!isCasting) {
				isCasting = true;
				
				for (int i = 0; i < spriteSource.size; i++) {
					BattleUnit enemy = spriteSource.get(i);
					if (GameUtils.isAlive(enemy) && enemy.overlapsRect(bounds)) {
						if (!hitTargets.contains(enemy, true)) {
							hitTargets.add(enemy);
							tryHit(enemy);
						}
					}
				}
			}
			
			if (frame >= 8) {
				if (!isMoving) {isMoving = true;
					isCasting = false;
					// With a box 150 wide, getX() + 300 - 75 centres the box 300 to the right of
					// the effect's x.
					bounds.setX(getX() + 300 - bounds.width / 2);
				}
			} else 
			if (frame >= 4) {
				if (!isHitting) {isHitting = true;
					isCasting = false;
					bounds.setX(getX() + 150 - bounds.width / 2);
				}
			} 
		} else 
		if (skillName.equals("arunSwordHero2")) {
			if (!GameUtils.idleScreenShown) batch.draw(arrowSprite, getX(), getY(), originX, originY);
			
			if (GameUtils.paused) return;
			
			float gain = GameUtils.multiply(moveSpeed, frameDelta);
			
			offsetY += gain;
			setX(getX() + gain);
			bounds.setPosition(getX() + 40, bounds.y);
			
			// The arrow hits only the first live enemy it collides with, then removes itself
			// straight away.
			if (!isCasting) {
				for (int i = 0; i < spriteSource.size; i++) {
					BattleUnit enemy = spriteSource.get(i);
					if (GameUtils.isAlive(enemy) && enemy.collidesWith(bounds)) {
						isCasting = true;
						tryHit(enemy);
						die();
						
						break;
					}
				}
			}
			
			if (offsetY >= maxDistance) {
				die();
			}
		} else 
		////BARBARIAN
		if (skillName.equals("barbarianHero") || skillName.equals("barbarianHero2")) {
			if (skillName.equals("barbarianHero2")) {
				// For the second skill the flash timer holds elapsedTime at 0 for the first 0.18
				// s, so the falling animation does not begin until that delay is over.
				if (!GameUtils.paused) flashTime += frameDelta;
				if (flashTime <= 0.18f) {
					elapsedTime = 0;
					return;
				}
			}
			
			// Speed grows by 80 on every unpaused draw, not per second, so the fall accelerates
			// with the frame count.
			if (!GameUtils.paused) moveSpeed += 80;
			float gain = GameUtils.multiply(moveSpeed, frameDelta);

			float pX = getY() - gain;
			if (pX > maxDistance) {
				if (!GameUtils.idleScreenShown) batch.draw(barbarianIntroAnim.getKeyFrame(elapsedTime, true), getX() - 30, getY(), originX, originY);
				if (!GameUtils.paused) setY(pX);
				
				if (pX <= 700 && !isCritical) {
					isCritical = true;
					
					SoundManager.getInstance().playSoundSafely("Rocks_Hit_01");
				}
			} else {
				// startX is used as the timer for the strike animation and starts counting only
				// once the fall has ended.
				if (!GameUtils.paused) startX += frameDelta;
				if (!barbarianStrikeAnim.isAnimationFinished(startX)){
					if (!GameUtils.idleScreenShown) batch.draw(barbarianStrikeAnim.getKeyFrame(startX), getX() - 55, getY() + 35, 306f, 289.8f);				
				} else die();
				
				// The strike hits once, and only the first overlapping live enemy, after the box
				// is centred on the effect's x.
				if (!isCasting) {
					isCasting = true;
					GameData.getInstance().shakeCamera(25f, 250f, false, 0);
					bounds.setX(getX() - bounds.width / 2);
					
					for (int i = 0; i < spriteSource.size; i++) {
						BattleUnit enemy = spriteSource.get(i);
						if (GameUtils.isAlive(enemy) && enemy.overlapsRect(bounds)) {
							tryHit(enemy);
							break;
						}
					}
				}
			}
		} else 
		////CULTIST
		if (skillName.equals("cultistHero")) {
			if (!cultistAnim.isAnimationFinished(elapsedTime)) {
				if (!GameUtils.idleScreenShown) batch.draw(cultistAnim.getKeyFrame(elapsedTime), getX() - 70, getY() - 25, originX, originY);
			} else die();

			if (GameUtils.paused) return;
			
			int frame = cultistAnim.getKeyFrameIndex(elapsedTime);
			
			// With 18 frames over 0.57 s, the sound plays at about 0.13 s and the hit at frame 10
			// lands at about 0.32 s.
			if (!isCritical && frame >= 4) {
				isCritical = true;
				
				SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
			}
			
			if (!isCasting && frame >= 10) {
				isCasting = true;
				bounds.setX(getX() - bounds.width / 2);
				GameData.getInstance().shakeCamera(15f, 200f, false, 0f);
				
				// Unlike the barbarian strike, this loop hits every live enemy whose settings
				// rectangle overlaps the box.
				for (int i = 0; i < spriteSource.size; i++) {
					BattleUnit enemy = spriteSource.get(i);
					if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings())) 
						tryHit(enemy);
				}
			}
		} else 
		////KNIGHT
		if (skillName.equals("knightHero")) {
			if (!knightBoltAnim.isAnimationFinished(elapsedTime)) {
				if (!GameUtils.idleScreenShown) batch.draw(knightBoltAnim.getKeyFrame(elapsedTime), getX() - 10, getY() - 35, originX, originY);
			} else die();

			if (GameUtils.paused) return;
			
			int frame = knightBoltAnim.getKeyFrameIndex(elapsedTime);
			// 18 frames over 0.48 s means each frame lasts about 0.027 s, so frame 6 and the area
			// hit come after about 0.16 s.
			if (!isCasting && frame >= 6) {
				isCasting = true;
				bounds.setX(getX() - bounds.width / 2);
				GameData.getInstance().shakeCamera(15f, 200f, false, 0f);
				
				for (int i = 0; i < spriteSource.size; i++) {
					BattleUnit enemy = spriteSource.get(i);
					if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings())) 
						tryHit(enemy);
				}
			}
		} else 
		////ALCHEMIST
		if (skillName.equals("alchemistHero")) {
			if (!GameUtils.idleScreenShown) batch.draw(alchemistLightningAnim.getKeyFrame(elapsedTime), getX(), getY() - 35, originX, originY);

			if (GameUtils.paused) return;

			int frame = alchemistLightningAnim.getKeyFrameIndex(elapsedTime);
			// keep looping the first frames while the bolt travels
			if (!isCasting && frame >= 3) {
				// While travelling, elapsedTime is reset whenever frame 3 is reached, which keeps
				// replaying frames 0 to 2.
				elapsedTime = 0;
			}
			
			if (!isCasting) {
				float gain = GameUtils.multiply(moveSpeed, frameDelta);			
				offsetY += gain;
				setX(getX() + gain);
				bounds.setX(getX() - bounds.width / 2);
				
				if (offsetY >= maxDistance) {
					isCasting = true;
					// 11 frames over 0.55 s gives 0.05 s per frame, so restarting at 0.1 s resumes
					// at frame 2, and the hit at frame 5 follows about 0.15 s after arrival.
					elapsedTime = 0.1f;
				}
			} else {
				if (!alchemistLightningAnim.isAnimationFinished(elapsedTime)) {
					if (!isCritical && frame >= 3) {
						isCritical = true;
					}
					if (!isHitting && frame >= 5) {
						SoundManager.getInstance().playSoundSafely("Fire_Hit_01");
						isHitting = true;
						// The impact box is centred 10 to the right of the effect's x before the
						// hit test.
						bounds.setX(getX() + 10 - bounds.width / 2);
						GameData.getInstance().shakeCamera(20f, 200f, false, 0f);
						
						for (int i = 0; i < spriteSource.size; i++) {
							BattleUnit enemy = spriteSource.get(i);
							if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings())) 
								tryHit(enemy);
						}
					}
				} else die();
			}
		} else
		////VAMPIRE
		if (skillName.equals("vampireHero")) {
			if (!vampireBatsAnim.isAnimationFinished(elapsedTime)) {
				if (!GameUtils.idleScreenShown) {
					// The bat explosion is drawn twice, 200 apart, which matches the 400-wide hit
					// box set in initWithUnit.
					batch.draw(vampireBatsAnim.getKeyFrame(elapsedTime), getX() - 50, getY() - 60, originX, originY);
					if (!GameUtils.idleScreenShown) batch.draw(vampireBatsAnim.getKeyFrame(elapsedTime), getX() + 150, getY() - 60, originX, originY);
				}
			} else die();

			if (GameUtils.paused) return;
			
			int frame = vampireBatsAnim.getKeyFrameIndex(elapsedTime);
			if (!isCritical && frame >= 1) {
				isCritical = true;
				SoundManager.getInstance().playSoundSafely("Dark_Magic_Whoosh_02");
			}
			// 14 frames over 0.58 s gives about 0.041 s per frame, so frame 9 and the area hit
			// come after about 0.37 s.
			if (!isCasting && frame >= 9) {
				isCasting = true;
				bounds.setX(getX() - bounds.width / 2);
				
				GameData.getInstance().shakeCamera(15f, 200f, false, 0f);
				
				for (int i = 0; i < spriteSource.size; i++) {
					BattleUnit enemy = spriteSource.get(i);
					if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings())) 
						tryHit(enemy);
				}
			}
		} else die();
	}
}
