/*
 * Builds and plays the special-attack effects of six hero types as one combat actor. initWithUnit
 * picks a branch by the hero's name. It lazily builds that branch's animation from the skill2
 * atlas, places the actor near the hero or its target, sizes the bounds hit box, and may play a
 * sound or shake the camera. draw later dispatches on skillName to draw frames and apply hits.
 * Staged effects reuse the inherited timers startX, startY and hitTime as delayed clocks for extra
 * copies, and use one-shot flags such as isCasting so each hit wave fires once. Each effect ends
 * through die(), and a skillName that matches no branch dies on its first draw.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import com.badlogic.gdx.utils.Array;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

/**
 * Effect actor for hero skills. initWithUnit picks the animation, position and hit area by hero
 * type and skill id. draw then draws the effect and applies its hits by skillName.
 */
public class HeroSkill extends CombatActor {

	/**
	 * Scratch array that is filled with regions while an animation is built; each build allocates
	 * a new one sized to that animation's frame count.
	 */
	TextureRegion[] frames;
	/**
	 * Grid returned by TextureRegion.split on a sprite sheet, indexed [row][column]; only read
	 * while an animation is being built.
	 */
	TextureRegion[][] frameGrid;

	/**
	 * Each animation is built on the first initWithUnit for its hero type and reused by later
	 * calls because of the null checks.
	 */
	Animation<TextureRegion> bladeMasterAnim;
	Animation<TextureRegion> rogueAnim;
	Animation<TextureRegion> ghostAnim;
	Animation<TextureRegion> ghostAppearAnim;
	Animation<TextureRegion> spearAnim;
	Animation<TextureRegion> werewolfAnim;
	Animation<TextureRegion> elfBeamAnim;
	Animation<TextureRegion> elfArrowAnim;

	Array<BattleUnit> targets = new Array<>();

	int hitCount4 = 0;

	float speedBonus = 0;

	int comboCount = 0;

	float elapsedTime2 = 0f;

	// Hit zones for the second and third spear beams
	Rectangle hitBoxFront = new Rectangle();
	Rectangle hitBoxBack = new Rectangle();

	/**
	 * Atlas that every skill region is looked up in; fetched once in the constructor.
	 */
	TextureAtlas spriteLoader;

	public HeroSkill() {
		spriteLoader = GameUtils.getAtlas("skill2");
	}

	/**
	 * Sets bounds and the draw width and height, which are kept in originX and originY. A name
	 * that matches none of the branches leaves only the base reset done.
	 */
	@Override
	public void initWithUnit(Hero hero, Array<Hero> sourceList,
							 Array<BattleUnit> spriteList, String skillId) {

		// Reset skill state
		super.initWithUnit(hero, sourceList, spriteList, skillId);

		int frameIndex = 0;
		hitCount4 = 0;
		comboCount = 0;
		speedBonus = 0;
		elapsedTime2 = 0;

		String owner = hero.getName();

		// Rogue hero animation setup
		if (owner.equals("rogueHero")) {

			// The sub skill is a thrown shuriken: it moves in draw and dies on its first contact
			// or once its range runs out.
			if (skillId.equals("rogueHeroSub")) {

				if (idleAnim == null) {
					frames = new TextureRegion[6];
					for (frameIndex = 0; frameIndex < frames.length; frameIndex++) {
						frames[frameIndex] = spriteLoader.findRegion("Shuriken_Shuriken", frameIndex);
					}
					// Drawn looped in draw, so the 0.35 s cycle of six frames (about 0.058 s each)
					// repeats while the shuriken flies.
					idleAnim = new Animation<TextureRegion>(0.35f / frames.length, frames);
				}

				// Subskill positioning
				setPosition(hero.updateHitBox().x, hero.getSettings().y + 10);
				// A 40-wide, 200-tall strip, shifted 60 below the sprite, is the collision area
				// that the shuriken carries forward.
				bounds.set(getX(), getY() - 60, 40, 200);
				moveSpeed = 1250f;

				skillPower = 0;
				// originX and originY are passed to batch.draw as width and height, so the
				// shuriken is drawn 128 by 128.
				originX = 128.0f * 1f;
				originY = 128.0f * 1f;
				maxDistance = 1000f;
				// offsetY starts at the bounds centre x, and draw adds each step's distance to
				// it. So maxDistance is compared with that running sum, not with the distance
				// travelled alone. From x = 300 the centre is 320, and the shuriken dies after 680
				// units of travel.
				offsetY = bounds.x + bounds.width / 2;
				return;
			}

			else {
				// Main rogue strike: nine frames over 0.3 s, about 0.033 s per frame; regions are
				// numbered from 0.
				if (rogueAnim == null) {
					frames = new TextureRegion[9];
					for (frameIndex = 0; frameIndex < frames.length; frameIndex++) {
						frames[frameIndex] = spriteLoader.findRegion("effect100_skill0", frameIndex);
					}
					rogueAnim = new Animation<TextureRegion>(0.3f / frames.length, frames);
				}

				setPosition(hero.updateHitBox().x - 50, hero.getSettings().y - 50);
				// The 300-wide bounds are recentred on x in draw before the single hit pass.
				bounds.set(getX(), getY() - 20, 300f, 200);
				// Draw size 300 by 284.
				originX = 150.0f * 2f;
				originY = 142.0f * 2f;
			}
			// Only the main strike reaches this sound, because the sub branch returned above.
			SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
			return;
		}

		// Blade master
		if (owner.equals("bladeMasterHero")) {
			if (bladeMasterAnim == null) {
				frames = new TextureRegion[11];
				TextureRegion sheet = spriteLoader.findRegion("Lightning_Spell 5-Sheet");
				// Eleven equal cells from one row; a 1100-pixel-wide sheet would give 100-pixel
				// frames. The 0.6 s total gives about 0.055 s a frame.
				frameGrid = sheet.split(sheet.getRegionWidth() / (11), sheet.getRegionHeight() / 1);
				for (int col = 0; col < 11; col++) {
					frames[stepCount++] = frameGrid[0][col];
				}
				bladeMasterAnim = new Animation<TextureRegion>(0.6f / frames.length, frames);
			}

			// Blade master, ghost warrior and spear warrior spawn on the target rather than on the
			// hero, 30 to the right of its hit box.
			setPosition(target.updateHitBox().x + 30, target.getSettings().y - 40);
			bounds.set(getX(), getY() + 10, 300f, 200);
			// Draw size 384 by 384.
			originX = 640f * 0.6f;
			originY = 640f * 0.6f;
			return;
		}

		// Ghost warrior
		if (owner.equals("ghostWarriorHero")) {

			if (ghostAnim == null) {

				frames = new TextureRegion[18];

				TextureRegion sheet = spriteLoader.findRegion("Lightning_Spell_2-Sheet");

				// Six columns by three rows, read row by row, so frame 6 is row 1, column 0; 18
				// frames over 0.6 s last about 0.033 s each.
				frameGrid = sheet.split(sheet.getRegionWidth() / 6, sheet.getRegionHeight() / 3);

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 6; col++) {
						frames[stepCount++] = frameGrid[row][col];
					}
				}
				ghostAnim = new Animation<TextureRegion>(0.6f / frames.length, frames);

				// The appear animation is built under the same null check, so it exists whenever
				// ghostAnim does; its regions are numbered 1 to 10.
				frames = new TextureRegion[10];
				for (frameIndex = 0; frameIndex < frames.length; frameIndex++) {
					frames[frameIndex] = spriteLoader.findRegion("appear3", frameIndex + 1);
				}
				ghostAppearAnim = new Animation<TextureRegion>(0.48f / frames.length, frames);
			}

			setPosition(target.updateHitBox().x + 30, target.getSettings().y - 50);

			bounds.set(getX(), getY() - 20, 350f, 200);

			// Draw width and height of each ghostAnim copy.
			originX = 598.4f;
			originY = 435.2f;
			// targetX and targetY are used as the draw size of ghostAppearAnim in draw.
			targetX = 443.8f;
			targetY = 348.6f;
			return;
		}

		// Spear warrior
		if (owner.equals("spearWarriorHero")) {
			if (spearAnim == null) {
				frames = new TextureRegion[19];

				TextureRegion sheet = spriteLoader.findRegion("Spell1_DarkBeam_black-Sheet");

				// Nineteen equal columns from one row; at 0.6 s total each frame lasts about 0.032
				// s, so frame 5 is reached about 0.16 s in.
				frameGrid = sheet.split(sheet.getRegionWidth() / frames.length, sheet.getRegionHeight() / 1);

				for (int i = 0; i < frames.length; i++)
					frames[stepCount++] = frameGrid[0][i];

				spearAnim = new Animation<TextureRegion>(0.6f / frames.length, frames);
			}

			setPosition(target.updateHitBox().x + 30, target.getSettings().y - 70);

			bounds.set(getX(), getY() + 40, 200f, 200);

			// Both extra zones take the main bounds' size and y. draw recentres them on x + 200
			// and x + 400, so with width 200 the front zone spans x + 100 to x + 300.
			hitBoxFront.set(getX() + 200, bounds.y, bounds.width, bounds.height);
			hitBoxBack.set(getX() + 400, bounds.y, bounds.width, bounds.height);

			// Draw size 384 by 576.
			originX = 640f * 0.6f;
			originY = 960f * 0.6f;

			SoundManager.getInstance().playSoundSafely("Dark_Spell_01");
			return;
		}

		// Werewolf
		if (owner.equals("werewolfHero")) {
			// Four frames over 0.285 s, about 0.071 s each, using regions numbered 1 to 4.
			if (werewolfAnim == null) {
				frames = new TextureRegion[4];
				for (frameIndex = 0; frameIndex < frames.length; frameIndex++) {
					frames[frameIndex] = spriteLoader.findRegion("effect217", frameIndex + 1);
				}
				werewolfAnim = new Animation<TextureRegion>(0.285f / frames.length, frames);
			}
			setPosition(hero.updateHitBox().x, hero.getSettings().y - 40);
			bounds.set(getX(), getY(), 250f, 200);
			// Draw size 240 by 259.2.
			originX = 400f * 0.6f;
			originY = 432f * 0.6f;
			SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
			return;
		}

		// Elf archer
		if (owner.equals("elfArcherHero")) {

			// Any elf archer skillId other than elfArcherHero1 fires the wide beam; elfArcherHero1
			// fires a single moving arrow.
			if (!skillId.equals("elfArcherHero1")) {

				if (elfBeamAnim == null) {
					frames = new TextureRegion[5];
					for (frameIndex = 0; frameIndex < frames.length; frameIndex++) {
						frames[frameIndex] = spriteLoader.findRegion("beam_extension_effect", frameIndex + 1);
					}
					elfBeamAnim = new Animation<TextureRegion>(0.35f / frames.length, frames);
				}

				setPosition(hero.updateHitBox().x + 35, hero.getSettings().y);
				// draw centres these 1100-wide bounds on x, so they cover x - 550 to x + 550.
				bounds.set(getX(), getY() - 50, 1100f, 200);
				// The beam's camera shake starts at cast time, not on the first draw.
				GameData.getInstance().shakeCamera(35, 400);
				// Draw size 1200 by 140.
				originX = 2000f * 0.6f;
				originY = 140f;
				SoundManager.getInstance().playSoundSafely("skill1");
				return;
			}

			else {
				if (elfArrowAnim == null) {
					frames = new TextureRegion[3];
					TextureRegion sheet = spriteLoader.findRegion("Arrow-Sheet");
					// Three frames split from one row; draw loops them on a 0.4 s cycle.
					frameGrid = sheet.split(sheet.getRegionWidth() / frames.length, sheet.getRegionHeight() / 1);
					for (int col = 0; col < frames.length; col++) {
						frames[stepCount++] = frameGrid[0][col];
					}
					elfArrowAnim = new Animation<TextureRegion>(0.4f / frames.length, frames);
				}

				setPosition(hero.updateHitBox().x + 40, hero.getSettings().y + 58);
				bounds.set(getX(), getY() - 100, 40f, 200);
				skillPower = 0;
				originX = 120f;
				originY = 40f;
				// Same running-sum range check as the shuriken. bounds.x equals getX() here, so
				// offsetY starts at getX() + 20: from x = 140 the sum starts at 160, and the arrow
				// dies after 1340 units of travel.
				offsetY = bounds.x + bounds.width / 2;
				maxDistance = 1500f;
				moveSpeed = 1300f;
				return;
			}
		}
	}

	/**
	 * Tests every unit in spriteSource against the current bounds and calls tryHit on each live
	 * one that overlaps. Returns true if at least one was hit, and false for an empty list or no
	 * overlap. Callers move bounds first, so this one method serves each hit wave.
	 */
	public boolean hitEnemies() {

		boolean result = false;

		for (int enemyIndex = 0; enemyIndex < this.spriteSource.size; enemyIndex++) {
			
			BattleUnit target = this.spriteSource.get(enemyIndex);

			if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) {
				tryHit(target);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void draw(Batch batch, float frameDelta) {

		// The base draw runs before any effect branch.
		super.draw(batch, frameDelta);

		// Rogue hero
		if (this.skillName.equals("rogueHero")) {
			// While the strike plays, the branch returns each frame. Once it has finished, no
			// later branch matches this name, so control reaches the die() at the end.
			if (!rogueAnim.isAnimationFinished(elapsedTime)) {

				// idleScreenShown only suppresses drawing; the hit logic below still runs.
				if (!GameUtils.idleScreenShown) {
					batch.draw(rogueAnim.getKeyFrame(elapsedTime), getX(), getY() - 10, originX, originY);
				}

				// While GameUtils.paused is set, the effect is still drawn but no hit logic
				// runs.
				if (GameUtils.paused) {
					return;
				}

				// isCasting makes this a single hit pass. On the first unpaused draw, bounds are
				// centred on x (x - 150 to x + 150), and each live overlapping target is passed to
				// tryHitRepeated with 2.
				if (!isCasting) {
					isCasting = true;

					bounds.setX(getX() - bounds.width / 2);
					GameData.getInstance().shakeCamera(20f, 200, false, 0);

					for (int enemyIndex = 0; enemyIndex < this.spriteSource.size; enemyIndex++) {
						
						BattleUnit target = this.spriteSource.get(enemyIndex);

						if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) {
							tryHitRepeated(target, 2);
						}
					}
				}
				return;
			}
		}

		else if (this.skillName.equals("rogueHeroSub")) {
			if (!GameUtils.idleScreenShown) {
				batch.draw(idleAnim.getKeyFrame(elapsedTime, true), getX(), getY(), originX, originY);
			}

			if (GameUtils.paused) {
				return;
			}

			// Movement is skipped while paused, so the shuriken neither travels nor hits until
			// play resumes.
			float traveledDistance = GameUtils.multiply(moveSpeed, frameDelta);
			offsetY += traveledDistance;
			setX(getX() + traveledDistance);

			// The strip's left edge follows 20 right of the sprite, and y stays as set at cast.
			bounds.setPosition(getX() + 20.0f, bounds.y);

			// The first live target found by collidesWith is hit, then the shuriken dies and the
			// loop breaks, so at most one target is struck.
			if (!isCasting) {
				for (int enemyIndex = 0; enemyIndex < this.spriteSource.size; enemyIndex++) {

					BattleUnit target = this.spriteSource.get(enemyIndex);

					if (GameUtils.isAlive(target) && target.collidesWith(bounds)) {
						isCasting = true;
						tryHit(target);
						die();
						break;
					}
				}
			}

			// Range check on the running sum set up at cast; it also runs on a frame where a hit
			// has already called die().
			if (offsetY >= maxDistance) {
				die();
			}
			return;
		}

		// Blade master
		if (this.skillName.equals("bladeMasterHero")) {

			// When the animation ends, die() is called, but the rest of the branch still runs this
			// frame.
			if (!bladeMasterAnim.isAnimationFinished(elapsedTime)) {

				if (!GameUtils.idleScreenShown) {
					batch.draw(bladeMasterAnim.getKeyFrame(elapsedTime), getX() - 40, getY() - 70, originX, originY);
				}
			}

			else {
				die();
			}

			if (GameUtils.paused) {
				return;
			}

			// At 0.6/11 s per frame, frame 2 is reached about 0.11 s in, which triggers the
			// one-shot hit sound.
			int curentFrame = bladeMasterAnim.getKeyFrameIndex(elapsedTime);

			if(curentFrame >= 2) {
				if(!isCritical) {
					isCritical = true;	
					SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
				}
			}

			// Recentred on x on every unpaused frame: width 300 spans x - 150 to x + 150.
			bounds.setX(getX() - bounds.width / 2);

			// The else-if chain sets at most one flag per draw, and only a draw that sets one
			// reaches hitEnemies. That gives three hit waves at frames 1, 3 and 7. If several
			// thresholds pass in one draw, the later waves follow on the next draws.
			if (curentFrame >= 1 && !isCasting) {
				isCasting = true;

			}

			else if (curentFrame >= 3 && !isHitting) {
				isHitting = true;
			}

			else if (curentFrame >= 7 && !isMoving) {
				isMoving = true;

				GameData.getInstance().shakeCamera(15.0f, 200, false, 0);
			}

			else {
				// No new wave this draw, so no hit.
				return;
			}

			hitEnemies();
			return;
		}

		// Ghost warrior, backup variant
		if (this.skillName.equals("ghostWarriorHeroBak")) {

			// Primary ghost loop
			if (!GameUtils.idleScreenShown && !ghostAnim.isAnimationFinished(elapsedTime)) {
				batch.draw(ghostAnim.getKeyFrame(elapsedTime), getX() - 150, getY() - 40, originX, originY);
			}

			// Extra copies start on startX at base frame 1 and on startY at frame 2; their timers
			// don't advance while paused.
			int currentFrame = ghostAnim.getKeyFrameIndex(elapsedTime);

			if (currentFrame >= 1) {
				if (!GameUtils.idleScreenShown && !ghostAnim.isAnimationFinished(startX)) {
					batch.draw(ghostAnim.getKeyFrame(startX), getX() - 20, getY() - 50, originX, originY);
				}

				if (!GameUtils.paused) {
					startX += frameDelta;
				}
			}

			if (currentFrame >= 2) {
				if (!GameUtils.idleScreenShown && !ghostAnim.isAnimationFinished(startY)) {
					batch.draw(ghostAnim.getKeyFrame(startY), getX() + 60, getY() - 30, originX, originY);
				}

				if (!GameUtils.paused) {
					startY += frameDelta;
				}
			}

			// Single hit pass for this variant, with bounds centred on x.
			if (currentFrame >= 2 && !isCasting) {
				isCasting = true;

				bounds.setX(getX() - bounds.width / 2);

				GameData.getInstance().shakeCamera(25f, 200, false, 0);

				hitEnemies();
			}

			// Stays alive until the startY copy finishes, then falls through to die().
			if (!ghostAnim.isAnimationFinished(startY)) {
				return;
			}
		}

		// Main ghost warrior
		else if (this.skillName.equals("ghostWarriorHero")) {

			// Four ghostAnim copies run here. The base one uses elapsedTime, and the copies on
			// startX, startY and hitTime begin when the base reaches frames 4, 8 and 12, about
			// 0.13, 0.27 and 0.4 s in.
			if (!GameUtils.idleScreenShown) {
				batch.draw(ghostAnim.getKeyFrame(elapsedTime), getX() - 180, getY() - 30, originX, originY);
			}

			int baseFrame = ghostAnim.getKeyFrameIndex(elapsedTime);

			if (baseFrame >= 4) {

				if (!GameUtils.paused) {
					startX += frameDelta;
				}

				if (!GameUtils.idleScreenShown) {
					batch.draw(ghostAnim.getKeyFrame(startX), getX() - 130, getY() + 20, originX, originY);
				}
			}

			if (baseFrame >= 8) {

				if (!GameUtils.paused) {
					startY += frameDelta;
				}

				if (!GameUtils.idleScreenShown) {
					batch.draw(ghostAnim.getKeyFrame(startY), getX() - 60, getY() + 5, originX, originY);
				}
			}

			if (baseFrame >= 12) {

				if (!GameUtils.paused) {
					// hitTime advances at 0.9 of frame time, so this last copy plays slower, with
					// frames of about 0.037 s.
					hitTime += frameDelta * 0.9f;
				}

				if (!GameUtils.idleScreenShown) {
					// This last copy is drawn 1.25 times larger.
					batch.draw(ghostAnim.getKeyFrame(hitTime), getX() - 180, getY() - 45, originX * 1.25f,
							originY * 1.25f);
				}
			}

			// Each copy plays one strike sound when it reaches frame 7, guarded by its own flag:
			// isCritical, isBlocked, isDodged and isHealing.
			if (baseFrame >= 7 && !isCritical) {

				isCritical = true;
				
				SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
				
			}

			// Thresholds on these indexes pass only once that copy's own timer has advanced far
			// enough.
			int startXFrame = ghostAnim.getKeyFrameIndex(startX);
			int startYFrame = ghostAnim.getKeyFrameIndex(startY);
			int hitTimeFrame = ghostAnim.getKeyFrameIndex(hitTime);

			if (startXFrame >= 7 && !isBlocked) {

				isBlocked = true;
				
				SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
				
			}

			if (startYFrame >= 7 && !isDodged) {

				isDodged = true;
				
				SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
				
			}

			if (hitTimeFrame >= 7 && !isHealing) {

				isHealing = true;

				
				SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
				
			}

			// Four hit waves fire, one per copy at its frame 9, each with its own flag (isCasting,
			// isHitting, isMoving, isDamaged). Bounds are centred on x, x, x + 60 and x + 20
			// respectively.
			if (baseFrame >= 9) {

				if (!GameUtils.idleScreenShown && !ghostAppearAnim.isAnimationFinished(startX)) {
					// This appear overlay uses startX as its clock and targetX by targetY as its
					// size.
					batch.draw(ghostAppearAnim.getKeyFrame(startX), getX() - 60, getY() - 50, targetX, targetY);
				}

				if (!isCasting) {
					isCasting = true;

					bounds.setX(getX() - bounds.width / 2);

					GameData.getInstance().shakeCamera(25f, 200, false, 0);

					hitEnemies();
				}
			}

			if (startXFrame >= 9 && !isHitting) {
				isHitting = true;

				bounds.setX(getX() - bounds.width / 2);

				GameData.getInstance().shakeCamera(25f, 200, false, 0);

				hitEnemies();
			}

			if (startYFrame >= 9) {

				// A second appear overlay runs on hitTime.
				if (!GameUtils.idleScreenShown && !ghostAppearAnim.isAnimationFinished(hitTime)) {
					batch.draw(ghostAppearAnim.getKeyFrame(hitTime), getX() - 40, getY() - 40, targetX, targetY);
				}

				if (!isMoving) {
					isMoving = true;

					bounds.setX(getX() + 60 - bounds.width / 2);

					GameData.getInstance().shakeCamera(25f, 200, false, 0);

					hitEnemies();
				}
			}

			if (hitTimeFrame >= 9 && !isDamaged) {
				isDamaged = true;
				bounds.setX(getX() + 20 - bounds.width / 2);

				GameData.getInstance().shakeCamera(25f, 200, false, 0);

				hitEnemies();
			}

			// The effect lives until the hitTime copy finishes, then falls through to die().
			if (!ghostAnim.isAnimationFinished(hitTime)) {
				return;
			}
		}

		// Ghost warrior, backup variant (never reached: the same name matches above)
		else if (this.skillName.equals("ghostWarriorHeroBak")) {

			if (!ghostAnim.isAnimationFinished(startX)) {

				if (!GameUtils.idleScreenShown) {
					batch.draw(ghostAnim.getKeyFrame(elapsedTime), getX() - 180, getY() - 30, originX, originY);
				}

				if (!GameUtils.idleScreenShown) {
					batch.draw(ghostAnim.getKeyFrame(elapsedTime), getX() + 490, getY() - 30, -originX, originY);
				}

				int currentFrame = ghostAnim.getKeyFrameIndex(elapsedTime);

				if (currentFrame >= 7 && !isCritical) {

					isCritical = true;
					
					SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
					
				}

				if (currentFrame >= 9 && !isCasting) {
					isCasting = true;

					bounds.setX(getX() - bounds.width / 2);

					GameData.getInstance().shakeCamera(25f, 200, false, 0);

					for (int i = 0; i < this.spriteSource.size; i++) {
						BattleUnit target = this.spriteSource.get(i);

						if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) {
							tryHit(target);
						}
					}
				}

				if (currentFrame >= 11) {

					if (!GameUtils.idleScreenShown) {
						batch.draw(ghostAnim.getKeyFrame(startX), getX() - 180, getY() - 30, originX, originY);
					}

					if (!GameUtils.idleScreenShown) {
						batch.draw(ghostAnim.getKeyFrame(startX), getX() + 490, getY() - 30, -originX, originY);
					}

					int nextFrame = ghostAnim.getKeyFrameIndex(startX);

					if (!GameUtils.paused) {
						startX += frameDelta;
					}

					if (nextFrame >= 7 && !isBlocked) {
						isBlocked = true;
						
						SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
						
					}

					if (nextFrame >= 9 && !isHitting) {

						isHitting = true;

						bounds.setX(getX() - bounds.width / 2);

						GameData.getInstance().shakeCamera(25f, 200, false, 0);

						for (int i = 0; i < this.spriteSource.size; i++) {
							BattleUnit target = this.spriteSource.get(i);

							if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) {
								tryHit(target);
							}
						}
					}
				}

				return;
			}
		}

		// Spear warrior
		else if (this.skillName.equals("spearWarriorHero")) {
			// The spear effect lives until the third beam's clock, startY, finishes; after that,
			// control reaches die().
			if (!spearAnim.isAnimationFinished(startY)) {

				if (!GameUtils.idleScreenShown && !spearAnim.isAnimationFinished(elapsedTime)) {
					batch.draw(spearAnim.getKeyFrame(elapsedTime), getX() - 90, getY(), originX, originY);
				}

				int frameIndex = spearAnim.getKeyFrameIndex(elapsedTime);
				// Three beams are staggered by frame 5, and each hits once. The first, at x - 90,
				// uses bounds; the second, on startX at x + 110, uses hitBoxFront; the third, on
				// startY at x + 310, uses hitBoxBack.
				if (frameIndex >= 5) {

					if (!isCasting) {
						isCasting = true;

						bounds.setX(getX() - bounds.width / 2);

						GameData.getInstance().shakeCamera(20f, 200, false, 0);

						for (int i = 0; i < this.spriteSource.size; i++) {
							BattleUnit target = this.spriteSource.get(i);

							if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) {
								tryHit(target);
							}
						}
					}

					if (!GameUtils.paused) {
						startX += frameDelta;
					}

					if (!GameUtils.idleScreenShown && !spearAnim.isAnimationFinished(startX)) {
						batch.draw(spearAnim.getKeyFrame(startX), getX() + 110, getY(), originX, originY);
					}

					frameIndex = spearAnim.getKeyFrameIndex(startX);

					// The second beam's sound plays once, on its first draw.
					if (!isCritical) {

						isCritical = true;
						
						SoundManager.getInstance().playSoundSafely("Dark_Spell_01");
						
					}

					if (frameIndex >= 5) {

						if (!isHitting) {

							isHitting = true;

							hitBoxFront.setX(getX() + 200 - hitBoxFront.width / 2);

							GameData.getInstance().shakeCamera(20f, 200, false, 0);

							for (int enemyIndex = 0; enemyIndex < this.spriteSource.size; enemyIndex++) {
								BattleUnit target = this.spriteSource.get(enemyIndex);

								if (GameUtils.isAlive(target) && target.overlapsRect(hitBoxFront)) {
									tryHit(target);
								}
							}
						}

						if (!GameUtils.paused) {
							startY += frameDelta;
						}

						if (!GameUtils.idleScreenShown) {
							batch.draw(spearAnim.getKeyFrame(startY), getX() + 310, getY(), originX, originY);
						}

						frameIndex = spearAnim.getKeyFrameIndex(startY);

						// The third beam's sound plays once, on its first draw.
						if (!isBlocked) {
							isBlocked = true;

							SoundManager.getInstance().playSoundSafely("Dark_Spell_01");
						}

						if (frameIndex >= 5 && !isMoving) {
							isMoving = true;

							hitBoxBack.setX(getX() + 400 - hitBoxBack.width / 2);

							GameData.getInstance().shakeCamera(20f, 200, false, 0);

							for (int enemyIndex = 0; enemyIndex < this.spriteSource.size; enemyIndex++) {
								BattleUnit target = this.spriteSource.get(enemyIndex);

								if (GameUtils.isAlive(target) && target.overlapsRect(hitBoxBack)) {
									tryHit(target);
								}
							}
							return;
						}

						else {
							return;
						}
					}

					else {
						return;
					}
				}

				else {
					return;
				}
			}
		}

		// Werewolf
		else if (this.skillName.equals("werewolfHero")) {

			// Four copies run here. The base uses elapsedTime, a mirrored one on startX starts at
			// base frame 2, one on startY starts at startX frame 2, and one on hitTime starts at
			// startY frame 3. When the hitTime copy finishes, it ends the effect with die().
			if (!werewolfAnim.isAnimationFinished(elapsedTime)) {

				if (!GameUtils.idleScreenShown) {
					batch.draw(werewolfAnim.getKeyFrame(elapsedTime), getX() + 10, getY() + 20, originX, originY);
				}
			}

			int frameIndex = werewolfAnim.getKeyFrameIndex(elapsedTime);

			if (frameIndex >= 2) {

				if (!isCritical) {

					isCritical = true;
					
					SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
					
				}

				if (!GameUtils.paused) {
					startX += frameDelta;
				}

				if (!werewolfAnim.isAnimationFinished(startX) && !GameUtils.idleScreenShown) {
					// The negative width mirrors the frame, which then spans x + 30 to x + originX
					// + 30.
					batch.draw(werewolfAnim.getKeyFrame(startX), getX() + originX + 30, getY(), -originX, originY);
				}
			}

			if (werewolfAnim.getKeyFrameIndex(startX) >= 2) {

				if (!isBlocked) {

					isBlocked = true;

					SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
				}

				if (!GameUtils.paused) {
					startY += frameDelta;
				}

				if (!werewolfAnim.isAnimationFinished(startY) && !GameUtils.idleScreenShown) {
					batch.draw(werewolfAnim.getKeyFrame(startY), getX() + 50, getY() + 30, originX, originY);
				}
			}

			if (werewolfAnim.getKeyFrameIndex(startY) >= 3) {

				if (!isDodged) {

					isDodged = true;

					SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
				}

				if (!GameUtils.paused) {
					hitTime += frameDelta;
				}

				if (!werewolfAnim.isAnimationFinished(hitTime)) {

					if (!GameUtils.idleScreenShown) {
						batch.draw(werewolfAnim.getKeyFrame(hitTime), getX() + 30, getY() + 30, originX, originY);
					}
				}

				else {
					die();
				}
			}

			if (GameUtils.paused) {
				return;
			}

			// Repeating hit: isCasting is cleared every 0.15 s of accumulated frame time while
			// frameCount is below 4, and each reset allows one more pass. Starting from frameCount
			// 0, that gives four passes about 0.15 s apart.
			if (!isCasting && frameCount < 4) {

				isCasting = true;

				bounds.setX(getX() - bounds.width / 2);

				for (int i = 0; i < this.spriteSource.size; i++) {
					BattleUnit target = this.spriteSource.get(i);

					if (GameUtils.isAlive(target) && bounds.overlaps(target.getSettings())) {
						tryHit(target);
					}
				}
			}

			// flashTime only accumulates on unpaused draws, because paused draws returned above.
			if ((flashTime += frameDelta) >= 0.15f && frameCount < 4) {

				flashTime = 0;
				frameCount++;
				isCasting = false;
				return;
			}

			return;
		}

		// Elf 1
		else if (this.skillName.equals("elfArcherHero1")) {

			if (!GameUtils.idleScreenShown) {
				// The arrow frames loop while it flies.
				batch.draw(elfArrowAnim.getKeyFrame(elapsedTime, true), getX(), getY(), originX, originY);
			}

			if (GameUtils.paused) {
				return;
			}

			float traveledDistance = GameUtils.multiply(moveSpeed, frameDelta);
			offsetY += traveledDistance;
			setX(getX() + traveledDistance);

			// Centres the 40-wide strip on x + 20.
			bounds.setX(getX() + 20.0f - bounds.width / 2);

			// Same one-target rule as the shuriken: the first collision hits, kills the arrow and
			// stops the loop.
			if (!isCasting) {
				for (int i = 0; i < this.spriteSource.size; i++) {
					BattleUnit target = this.spriteSource.get(i);

					if (GameUtils.isAlive(target) && target.collidesWith(bounds)) {
						isCasting = true;
						tryHit(target);
						die();
						break;
					}
				}
			}

			if (offsetY >= maxDistance) {
				die();
			}
			return;
		}

		// Elf 2
	    else if (this.skillName.equals("elfArcherHero")
				&& !elfBeamAnim.isAnimationFinished(elapsedTime)) {

			if (!GameUtils.idleScreenShown) {
				batch.draw(elfBeamAnim.getKeyFrame(elapsedTime), getX() - 75, getY(), originX, originY);
			}

			// One hit pass on the first draw against the whole 1100-wide strip. Once the beam
			// animation finishes, the branch condition fails and control reaches die().
			if (!isCasting) {

				bounds.setX(getX() - bounds.width / 2);

				isCasting = true;

				for (int i = 0; i < this.spriteSource.size; i++) {
					BattleUnit target = this.spriteSource.get(i);

					if (GameUtils.isAlive(target) && bounds.overlaps(target.getSettings())) {
						tryHit(target);
					}
				}
			}

			return;
		}

		// Reached by finished effects and by any skillName that matches no branch.
		die();
	}
}
