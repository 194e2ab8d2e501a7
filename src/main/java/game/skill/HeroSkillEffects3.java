/*
 * Drives several hero skill effects from one actor class, chosen by the skill key. initWithSkill
 * builds that skill's animation the first time it is needed, then places the actor and sets its
 * hit rectangle and drawn size. draw is expected to run every frame. It branches on skillName,
 * renders the current frame and runs that skill's hit passes over spriteSource. A branch returns
 * to keep the effect alive and falls through to die() when it is finished. Unknown names die at
 * once.
 */
package game.skill;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;

public class HeroSkillEffects3 extends CombatActor {

    Animation<TextureRegion> swordSwingAnim;
    Animation<TextureRegion> cometAnim;
    Animation<TextureRegion> iceKnifeAnim;
    Animation<TextureRegion> fireAnim;
    Animation<TextureRegion> effect99Anim;
    Animation<TextureRegion> lightningAnim;

    /**
     * Shared scratch arrays used while building whichever animation is being created; each built
     * Animation keeps its own frames.
     */
    TextureRegion[] frames;
    TextureRegion[][] frameGrid;
    TextureAtlas skillLoader = GameUtils.getAtlas("skill");

    @Override
    public void initWithSkill(Hero hero, Array<BattleUnit> enemies, String key) {
        super.initWithSkill(hero, enemies, key);

        // Every branch below sets originX and originY, which draw passes to batch.draw as the
        // frame's width and height rather than as a rotation origin.
        if (key.equals("heroSkillF2")) {
            // Initialize dragon head attack animation only once
            if (idleAnim == null) {
                frames = new TextureRegion[25];
                TextureRegion src = skillLoader.findRegion("DragonheadattackredSheet");
                // The sheet is one row of 33 cells; skipping the first 8 leaves exactly the 25
                // frames needed, columns 8 through 32.
                frameGrid = src.split(src.getRegionWidth() / 33, src.getRegionHeight() / 1);

                for (int i = 0; i < frames.length; i++) {
                    // hitCount serves as the write index here and is not reset in this branch, so
                    // the loop only fills frames from slot 0 when it starts at zero.
                    frames[hitCount++] = frameGrid[0][i + 8]; // Skip first 8 frames
                }
                // 0.55 seconds over 25 frames gives 0.022 seconds per frame.
                idleAnim = new Animation<>(0.55f / frames.length, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 120);
            bounds.set(getX(), getY() + 20,350, 250);
            originX = 450;
            originY = 450;
        } else if (key.equals("heroSkillF4")) {
            if (swordSwingAnim == null) {
                frames = new TextureRegion[22];
                TextureRegion src = skillLoader.findRegion("heroSkillF4");
                // An 8 by 3 grid holds 24 cells. Dropping the first two cells of row 0 leaves the
                // 22 slots the array has room for.
                TextureRegion[][] grid = src.split(src.getRegionWidth() / 8, src.getRegionHeight() / 3);
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 8; j++) {
                        if (i == 0 && j < 2) continue; // Skip first 2 frames

                        frames[hitCount++] = grid[i][j];
                    }
                }
                // At 0.036 seconds per frame the 22 frames last about 0.79 seconds, long enough
                // for seven passes spaced 0.1 seconds apart.
                swordSwingAnim = new Animation<>(0.036f, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 100);
            bounds.set(getX(), getY() + 50, 300, 200);

            originX = 400;
            originY = 341;
            // stepCount caps the number of hit passes in draw. A skill level above zero adds a
            // seventh pass, and that pass deals double power.
            stepCount = 6;
            if (skillLevel > 0) {
                stepCount = 7;
            }
            SoundManager.getInstance().playSoundSafely("swordHitSwing");

        } else if (key.equals("heroSkillF6")) {
            if (cometAnim == null) {
                frames = new TextureRegion[28];
                TextureRegion src = skillLoader.findRegion("Energy_comet_many-Sheet");
                TextureRegion[][] grid = src.split(src.getRegionWidth() / 14, src.getRegionHeight() / 2);
                // Only this branch resets hitCount before filling, so the 28 cells of the 14 by 2
                // grid always land in slots 0 through 27.
                hitCount = 0;
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 14; j++) {
                        frames[hitCount++] = grid[i][j];
                    }
                }
                // 0.9 / 28 is about 0.032 seconds per frame, so the frame 13 threshold used in
                // draw is reached after about 0.42 seconds.
                float delayTime = 0.9f / frames.length;
                cometAnim = new Animation<>(delayTime, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 80);
            bounds.set(getX(), getY(), 500, 220);
            originX = 650;
            originY = 664;
            SoundManager.getInstance().playSoundSafely("Fire_Magic_Whoosh_01");
        } else if (key.equals("heroSkillF7")) {
            if (iceKnifeAnim == null) {
                frames = new TextureRegion[20];
                TextureRegion src = skillLoader.findRegion("ice_knife-Sheet");
                // 24 columns starting at column 4 give the 20 frames used, at 0.42 / 20 = 0.021
                // seconds each.
                frameGrid = src.split(src.getRegionWidth() / 24, src.getRegionHeight() / 1);
                for (int i = 0; i < frames.length; i++) {
                    frames[hitCount++] = frameGrid[0][i + 4];
                }
                float delayTime = 0.42f / frames.length;
                iceKnifeAnim = new Animation<>(delayTime, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 80);
            bounds.set(getX(), getY() + 10, 250, 220);
            originX = 332.8f;
            originY = originX;
        } else if (key.equals("heroSkillF8")) {
            if (fireAnim == null) {
                frames = new TextureRegion[40];
                for (int i = 0; i < frames.length; i++) {
                    // Atlas region indices start at 1 here, unlike the 0-based indices in the
                    // other skill classes.
                    frames[i] = skillLoader.findRegion("effect108", i + 1);
                }
                // 40 frames in 0.45 seconds gives about 0.011 seconds per frame.
                fireAnim = new Animation<>(0.45f / frames.length, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 50);
            bounds.set(getX(), getY(), 250, 220);

            originX = 540;
            originY = 270;
        } else if (key.equals("heroSkillF9")) {
            if (effect99Anim == null) {
                frames = new TextureRegion[25];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillLoader.findRegion("effect99", i + 1);
                }
                // 25 frames in 0.45 seconds gives 0.018 seconds per frame.
                effect99Anim = new Animation<>(0.45f / frames.length, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 50);
            bounds.set(getX(), getY(), 350, 200);
            originX = 520;
            originY = 390;
        } else if (key.equals("heroSkillF10")) {
            if (lightningAnim == null) {
                frames = new TextureRegion[16];
                TextureRegion src = skillLoader.findRegion("dark_lightning balls-Sheet");
                frameGrid = src.split(src.getRegionWidth() / 16, src.getRegionHeight() / 1);

                for (int i = 0; i < 16; i++) {
                    frames[hitCount++] = frameGrid[0][i];
                }
                float delayTime = 0.65f / frames.length;
                // 16 frames over 0.65 seconds gives about 0.041 seconds per frame. draw loops this
                // animation and ends the skill by time rather than by the animation finishing.
                lightningAnim = new Animation<>(delayTime, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 50);
            bounds.set(getX(), getY() + 10, 350, 250);
            originX = 486.4f;
            originY = 486.4f;
            // Five hit passes by default, or six with a skill level above zero, spaced 0.15
            // seconds apart in draw.
            stepCount = 5;
            if (skillLevel > 0) {
                stepCount = 6;
            }
        }
    }

    @Override
    public void draw(Batch batch, float elapsed) {
        super.draw(batch, elapsed);
        // Handle F2 skill
        if (skillName.equals("heroSkillF2")) {
            if (!GameUtils.idleScreenShown) {
                // Called without a looping flag, so once the animation ends the last frame stays
                // on screen until die runs.
                batch.draw(idleAnim.getKeyFrame(elapsedTime), getX() - 60, getY() - 20, originX, originY);

            }
            if (GameUtils.paused) {
                return;
            }
            int index = idleAnim.getKeyFrameIndex(elapsedTime);
            // isCritical and isCasting act as one-shot latches. The sound plays once at frame 6,
            // and the single hit pass plus camera shake happen once at frame 12 (about 0.26
            // seconds in).
            if (index >= 6 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("dragon");
            }
            if (index >= 12 && !isCasting) {
                isCasting = true;
                bounds.setCenter(getX(), getY() + 20);
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit ai = spriteSource.get(i);
                    if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                        tryHit(ai);
                    }
                }
                GameData.getInstance().shakeCamera(25, 250, false, 0);
            }
            // Returning here keeps the actor alive; only after the animation finishes does control
            // reach die() at the end of draw.
            if (!idleAnim.isAnimationFinished(elapsedTime)) {
                return;
            }
        } else if (skillName.equals("heroSkillF4")) {
            if (!swordSwingAnim.isAnimationFinished(elapsedTime)) {
                if (!GameUtils.idleScreenShown) {
                    batch.draw(swordSwingAnim.getKeyFrame(elapsedTime), getX() - 60, getY(), originX, originY);
                }
                if (!GameUtils.paused) {
                    // Check collision with all enemies in a full loop

                    flashTime += frameDelta;
                    // A pass runs when isCasting is clear. The 0.1 second timer below clears it
                    // and advances frameCount, so the passes land at about 0, 0.1, ... seconds
                    // until stepCount is reached.
                    if (frameCount < stepCount && !isCasting) {
                        isCasting = true;
                        // Only the centre x moves to the actor; the y set in initWithSkill is
                        // kept.
                        bounds.setCenter(getX(), bounds.y);
                        // Iterate all enemies from the first index to the last

                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit ai = spriteSource.get(i);
                            // Check if the enemy is alive and bounds overlap
                            if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                                // Double damage on the extra step granted by a higher skill level
                                if (skillLevel > 0 && frameCount == 6) {
                                    tryHitWithPower(ai, skillPower * 2);
                                } else {
                                    tryHit(ai);
                                }
                            }
                        }
                        // Slight shake to simulate sword impact effect
                        GameData.getInstance().shakeCamera(20, 250, false, 0);
                    }
                    if (flashTime >= 0.1f && frameCount < stepCount) {
                        flashTime = 0;
                        frameCount++;
                        isCasting = false;
                    }
                }
                // While the animation runs the method always returns here, so die() is reached
                // only after the last frame has elapsed.
                return;
            }
        } else if (skillName.equals("heroSkillF6")) {
            if (!cometAnim.isAnimationFinished(elapsedTime)) {
                if (!GameUtils.idleScreenShown) {
                    batch.draw(cometAnim.getKeyFrame(elapsedTime), getX() - 60, getY(), originX, originY);
                }
                if (!GameUtils.paused) {

                    // Only check collision from frame 13 onward
                    if (cometAnim.getKeyFrameIndex(elapsedTime) < 13) {
                        return;
                    }
                    flashTime += frameDelta;
                    // frameCount < 2 limits this skill to two hit passes.
                    if (!isCasting && frameCount < 2) {

                        // Continuously check all enemies for hit detection
                        bounds.setCenter(getX(), getY());
                        isCasting = true;

                        // Iterate all enemies from the first index to the last
                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit ai = spriteSource.get(i);
                            // Check if the enemy is alive and bounds overlap

                            if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                                tryHit(ai);
                            }
                        }
                    }

                    if (flashTime >= 0.2f && frameCount < 2) {
                        flashTime = 0;
                        frameCount++;
                        isCasting = false;
                    }
                }
                return;
            }
        } else if (skillName.equals("heroSkillF7")) {
            // Draw ice knife animation
            if (!GameUtils.idleScreenShown) {
                batch.draw(iceKnifeAnim.getKeyFrame(elapsedTime), getX() - 30, getY() + 10, originX, originY);
            }
            if (GameUtils.paused) {
                return;
            }

            // Play the hit sound from frame 3 on
            int index = iceKnifeAnim.getKeyFrameIndex(elapsedTime);
            if (index >= 3 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("Mayo_BasicAttack_Hit");
            }

            if (index >= 6 && !isCasting) {
                isCasting = true;
                bounds.setCenter(getX(), getY());
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit ai = spriteSource.get(i);
                    if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                        tryHit(ai);
                    }
                }
                GameData.getInstance().shakeCamera(20, 200, false, 0);

            }
            if (!iceKnifeAnim.isAnimationFinished(elapsedTime)) {
                return;
            }

        } else if (skillName.equals("heroSkillF8")) {
            // Draw fire skill animation (effect108)
            if (!GameUtils.idleScreenShown) {
                batch.draw(fireAnim.getKeyFrame(elapsedTime), getX() - 160, getY(), originX, originY);
            }
            if (GameUtils.paused) {
                return;
            }
            // Check the current frame index for collision detection (impact frame)
            int index = fireAnim.getKeyFrameIndex(elapsedTime);
            // A single hit pass at frame 4. frameCount counts enemies actually hit, and the loop
            // stops once it reaches 5, so enemies later in spriteSource can be left unhit.
            if (index >= 4 && !isCasting) {
                isCasting = true;
                SoundManager.getInstance().playSoundSafely("Fire_Hit_01");
                // Check all enemies for hit detection, up to 5 hits
                bounds.setCenter(getX(), getY());
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit ai = spriteSource.get(i);
                    // Check if the enemy is alive and bounds overlap
                    if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                        tryHit(ai);
                        frameCount++;
                        if (frameCount >= 5) {
                            break;
                        }
                    }
                }
                // Shake to simulate explosion impact effect
                GameData.getInstance().shakeCamera(20, 200, false, 0);

            }
            if (!fireAnim.isAnimationFinished(elapsedTime)) {
                return;
            }

        } else if (skillName.equals("heroSkillF9")) {
            // Draw effect99 skill animation
            if (!effect99Anim.isAnimationFinished(elapsedTime)) {
                if (!GameUtils.idleScreenShown) {
                    batch.draw(effect99Anim.getKeyFrame(elapsedTime), getX() - 70, getY() - 30, originX, originY);
                }
                if (!GameUtils.paused) {

                    // Continuously check all enemies for hit detection
                    flashTime += frameDelta;
                    // Up to three passes, spaced 0.1 seconds apart. The sound plays only on the
                    // passes started with frameCount 0 and 1.
                    if (!isCasting && frameCount < 3) {
                        isCasting = true;
                        if (frameCount <= 1) {
                            SoundManager.getInstance().playSoundSafely("weapon");
                        }
                        // Centres the rectangle horizontally on the actor's x while keeping its y.
                        bounds.setX(getX() - bounds.width / 2);
                        // Iterate all enemies from the first index to the last
                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit ai = spriteSource.get(i);
                            // Check if the enemy is alive and bounds overlap
                            if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                                tryHit(ai);
                            }
                        }
                    }
                    if (flashTime >= 0.1f && frameCount < 3) {
                        flashTime = 0;
                        frameCount++;
                        isCasting = false;
                    }
                }
                return;
            }

        } else if (skillName.equals("heroSkillF10")) {
            // Draw dark lightning effect animation (looping)

            if (!GameUtils.idleScreenShown) {
                // Drawn in looping mode, so the effect keeps cycling until the one second cutoff
                // below.
                batch.draw(lightningAnim.getKeyFrame(elapsedTime, true), getX() - 50, getY() - 50, originX, originY);
            }
            if (!GameUtils.paused) {
                int index = lightningAnim.getKeyFrameIndex(elapsedTime);
                // getKeyFrameIndex is called here without a looping flag, so the index does not
                // wrap back under 2 and the sound plays only once.
                if (index >= 2 && !isCritical) {
                    isCritical = true;
                    SoundManager.getInstance().playSoundSafely("Lighting_Hit_03");
                }
                // Continuously check all enemies for hit detection
                flashTime += frameDelta;
                if (frameCount < stepCount && !isCasting) {
                    isCasting = true;
                    bounds.setCenter(getX(), bounds.y);
                    // Iterate all enemies from the first index to the last
                    for (int i = 0; i < spriteSource.size; i++) {
                        BattleUnit ai = spriteSource.get(i);
                        // Check if the enemy is alive and bounds overlap

                        if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                            tryHit(ai);
                        }
                    }
                    // Slight shake to represent the energy burst
                    GameData.getInstance().shakeCamera(10, 200, false, 0);
                }
                // Reset hit flag every 0.15 seconds to allow repeated hits
                if (flashTime >= 0.15f && frameCount < stepCount) {
                    flashTime = 0;
                    frameCount++;
                    isCasting = false;
                }
                // The skill ends after one second of elapsedTime. Because this branch always
                // returns, die() at the end of draw is never reached for it, and nothing ends it
                // while paused.
                if (elapsedTime >= 1f) {
                    die();
                }
            }

            return;
        }

        // Reached when a branch's animation has finished, or at once for a skill name no branch
        // handles.
        die();
    }


}
