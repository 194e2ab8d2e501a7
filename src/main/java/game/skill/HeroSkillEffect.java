/*
 * Plays the visual effect for one of several named hero skills and applies its hits to the units
 * in spriteSource. initWithSkill picks the branch by skill name. It builds and caches that skill's
 * animation on first use, places the actor and its hit rectangle relative to the hero, and sets
 * the speed and distance values. draw then runs the matching branch each frame: it draws the
 * current key frame, fires one-shot hit passes at chosen frame indexes or moves the effect, and
 * calls die() when the animation or travel ends. The inherited flags isCasting, isCritical,
 * isHitting, isBlocked, isStunned and isDodged serve as latches that each fire only once.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

/**
 Handles skill animations and damage
 */

public class HeroSkillEffect extends CombatActor {

    /**
     * Animations cached per skill. A branch builds its animation only while the field is null, so
     * later casts on the same instance reuse it; heroSkill1 stores its animation in the inherited
     * idleAnim instead.
     */
    Animation<TextureRegion> skill2Anim,
            skill4Anim,
            skill6Anim,
            skill8Anim,
            skill9Anim,
            skill10Anim;

    /**
     * Units already struck by the travelling skills heroSkill2 and heroSkill4. contains(e, true)
     * compares by identity, so each unit object is hit at most once per cast.
     */
    Array<BattleUnit> hitTargets = new Array<BattleUnit>();
    TextureRegion[][] frameGrid;
    TextureRegion[] frames;
    TextureAtlas skillAtlas = GameUtils.getAtlas("skill");

    /**
     * The branch chosen by name sets the position from hero.updateHitBox().x + 30 and the hero's
     * settings y, then sets the hit rectangle. A name with no branch sets nothing here, and draw
     * then calls die() on the first frame.
     */
    @Override
    public void initWithSkill(Hero hero, Array<BattleUnit> enemies, String skill) {
        super.initWithSkill(hero, enemies, skill);

        if (skill.equals("heroSkill1")) {

            if (idleAnim == null) {
                frames = new TextureRegion[16];
                TextureRegion sheet = skillAtlas.findRegion("FireEffect03");
                // Cuts the sheet into a 4x4 grid; a 1024-pixel-wide sheet, for example, gives
                // 256-pixel cells. The row-then-column loop orders frames left to right, top to
                // bottom, and 16 frames at 0.035 s run for 0.56 s.
                TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 4, sheet.getRegionHeight() / 4);
                frameCount = 0;
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        frames[frameCount++] = grid[r][c];
                    }
                }
                idleAnim = new Animation<TextureRegion>(0.035f, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 80);
            bounds.set(getX(), getY(), 150, 200);
            // originX and originY are passed to batch.draw as the drawn width and height, so they
            // set the on-screen size of the frame.
            originX = 387.6f;
            originY = 387.6f;
            SoundManager.getInstance().playSoundSafely("Fire_Hit_01");
            GameData.getInstance().shakeCamera(15, 250, false, 0);
        }
        else if (skill.equals("heroSkill2")) {
            if (skill2Anim == null) {
                frames = new TextureRegion[22];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillAtlas.findRegion("effect48_skill0", i);
                }
                skill2Anim = new Animation<TextureRegion>(0.026f, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 90);
            bounds.set(getX(), getY(), 80, 200);
            originX = 300f;
            originY = 320f;
            // offsetY starts from bounds.getWidth() and grows by each step in draw(). The effect ends
            // once offsetY reaches maxDistance.
            offsetY = bounds.getWidth();
            maxDistance = 600f;
            moveSpeed = 650f;
            // Cleared so that units struck by the previous cast can be hit again.
            hitTargets.clear();
            SoundManager.getInstance().playSoundSafely("Wind_Hit_02");
            GameData.getInstance().shakeCamera(20, 250, false, 0);
        }
        else if (skill.equals("heroSkill4")) {
            if (skill4Anim == null) {
                frames = new TextureRegion[3];

                TextureRegion tr = skillAtlas.findRegion("heroSkill4");
                // One row of three cells. Integer division drops leftover pixels; a 100-pixel-wide
                // region gives 33-pixel cells with 1 pixel unused.
                int cellW = tr.getRegionWidth() / frames.length;
                int cellH = tr.getRegionHeight() / 1;

                frameGrid = tr.split(cellW, cellH);

                for (int x = 0; x < 3; x++) {
                    frames[frameCount++] = frameGrid[0][x];
                }

                skill4Anim = new Animation<>(0.04f, frames);
            }

            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y + 5);
            // The hit rectangle sits 30 below the actor, and draw moves only its x, so this offset
            // holds for the whole flight.
            bounds.set(getX(), getY() - 30, 50, 140);
            originX = 216.00002f;
            originY = 77.76f;
            // offsetY grows from the 50-wide bounds to 800, so the bolt travels 750 units before
            // it ends.
            offsetY = bounds.getWidth();
            maxDistance = 800f;
            moveSpeed = 1150f;
            hitTargets.clear();
        }
        else if (skill.equals("heroSkill6")) {

            if (skill6Anim == null) {
                frames = new TextureRegion[45];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillAtlas.findRegion("effect111", i + 1);
                }
                // Each frame lasts 0.85 / 45, about 0.0189 s, so the whole sheet spans 0.85 s of
                // its own clock before draw slows it.
                skill6Anim = new Animation<TextureRegion>(0.85f / frames.length, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 130);
            bounds.set(getX(), getY() + 50, 250, 200);
            originX = 510f;
            originY = 360f;
        }
        else if (skill.equals("heroSkill8")) {

            if (skill8Anim == null) {
                frames = new TextureRegion[23];
                TextureRegion tr = skillAtlas.findRegion("ice_Sheet");
                int cellW = tr.getRegionWidth() / frames.length;
                int cellH = tr.getRegionHeight() / 1;

                frameGrid = tr.split(cellW, cellH);

                for (int x = 0; x < 23; x++) {
                    frames[frameCount++] = frameGrid[0][x];
                }

                // 23 frames share 0.47 s, about 0.0204 s each; frame 10, where the next burst is
                // chained, is reached after about 0.204 s.
                skill8Anim = new Animation<>(0.47f / frames.length, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 35);
            bounds.set(getX(), getY() - 10, 150, 200);
            originX = 192f;
            originY = 288f;
        }
        else if(skill.equals("heroSkill9")) {

            if (skill9Anim == null) {
                frames = new TextureRegion[22];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillAtlas.findRegion("effect18", i + 1);
                }

                // 22 frames share 0.36 s; draw hits at frames 2 and 14, about 0.033 s and 0.229 s
                // in.
                skill9Anim = new Animation<>(0.36f / frames.length, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 50);
            bounds.set(getX(), getY(), 250, 220);
            originX = 522f;
            originY = 336f;
            SoundManager.getInstance().playSoundSafely("Wind_Whoosh_01");
        }
        else if (skill.equals("heroSkill10")) {
            if (skill10Anim == null) {
                frames = new TextureRegion[18];

                TextureRegion tr = skillAtlas.findRegion("demon_fire-Sheet");
                // The sheet is 9 columns by 2 rows. The loop takes the top row and then the bottom
                // row, giving 18 frames over 0.5 s.
                int cellW = tr.getRegionWidth() / 9;
                int cellH = tr.getRegionHeight() / 2;

                frameGrid = tr.split(cellW, cellH);

                for (int y = 0; y < 2; y++) {
                    for (int x = 0; x < 9; x++) {
                        frames[frameCount++] = frameGrid[y][x];
                    }
                }

                skill10Anim = new Animation<>(0.5f / frames.length, frames);
            }
            setPosition(hero.updateHitBox().x + 30, hero.getSettings().y - 40);
            bounds.set(getX(), getY() - 10, 250, 200);
            originX = 307.2f;
            originY = 409.6f;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skillName.equals("heroSkill1")) {
            // GameUtils.idleScreenShown only suppresses drawing; frame timing, hits and die()
            // still proceed.
            if (!GameUtils.idleScreenShown) batch.draw(idleAnim.getKeyFrame(elapsedTime), getX() - 230, getY() - 90, originX, originY);
            // While GameUtils.paused is true, the effect is only drawn. Hits and die() wait
            // until it turns false.
            if (GameUtils.paused) return;

            int currentFrame = idleAnim.getKeyFrameIndex(elapsedTime);

            // A single damage pass runs once frame index 1 is reached. hitCount caps it at three
            // units, taken in spriteSource order, and isCasting keeps it from running again.
            if (!isCasting && currentFrame >= 1) {
                isCasting = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                        tryHit(e);
                        hitCount++;

                        if (hitCount >= 3) break;
                    }
                }
            }

            if (idleAnim.isAnimationFinished(elapsedTime)) die();
        }
        else if (skillName.equals("heroSkill2")) {
            if (!GameUtils.idleScreenShown) batch.draw(skill2Anim.getKeyFrame(elapsedTime, true), getX() - 80, getY(), originX, originY);
            if (GameUtils.paused) return;

            // offsetY and x receive the same step, so offsetY minus its start is the distance
            // flown; from 80 to 600 that is 520 units.
            float step = GameUtils.multiply(moveSpeed, frameDelta);
            offsetY += step;
            setX(getX() + step);
            // The hit rectangle follows the actor each frame. hitTargets keeps a unit that
            // overlaps for several frames from being hit again.
            bounds.setPosition(getX(), getY());

            for (int i = 0; i < spriteSource.size; i++) {
                BattleUnit e = spriteSource.get(i);

                if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                    if (!hitTargets.contains(e, true)) {
                        hitTargets.add(e);
                        tryHit(e);
                    }
                }
            }

            if (offsetY >= maxDistance) die();
        }
        else if (skillName.equals("heroSkill4")) {
            if (!GameUtils.idleScreenShown) batch.draw(skill4Anim.getKeyFrame(elapsedTime, true), getX() - 65, getY(), originX, originY);
            if (GameUtils.paused) return;

            float step = GameUtils.multiply(moveSpeed, frameDelta);
            offsetY += step;
            setX(getX() + step);
            // Only x follows the actor; the y offset set in initWithSkill is kept.
            bounds.setPosition(getX(), bounds.y);

            for (int i = 0; i < spriteSource.size; i++) {

                BattleUnit e = spriteSource.get(i);

                // Pierces up to three distinct units. Once hitCount reaches 3, the gate stops
                // further hits and die() is called.
                if (GameUtils.isAlive(e) && hitCount < 3 && e.collidesWith(bounds)) {

                    if (!hitTargets.contains(e, true)) {
                        hitTargets.add(e);
                        tryHit(e);
                        hitCount++;

                        if (hitCount >= 3) die();
                    }
                }
            }
            if (offsetY >= maxDistance) die();
        }
        else if (skillName.equals("heroSkill6")) {

            // This skill runs on startX as its own clock, not elapsedTime, so it can be slowed
            // below; startX advances only while not paused.
            if (!GameUtils.idleScreenShown) batch.draw(skill6Anim.getKeyFrame(startX), getX() - 130, getY(), originX, originY);
            if (GameUtils.paused) return;

            int currentFrame = skill6Anim.getKeyFrameIndex(startX);

            // At frame 3, the sound and camera shake fire once, latched by isCritical.
            if (currentFrame >= 3 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("Wind_Hit_02");
                GameData.getInstance().shakeCamera(20, 250, false, 0);
            }

            // From frame 20, the clock runs at 0.45 speed. Frames 20–44 (about 0.472 s of clock)
            // therefore take about 1.05 s instead.
            if (currentFrame >= 20) startX += frameDelta * 0.45f;
            else startX += frameDelta;

            // One hit pass at frame 6 strikes every live unit overlapping the rectangle, with no
            // cap.
            if (!isCasting && currentFrame >= 6) {
                isCasting = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                        tryHit(e);
                    }
                }
            }

            if (skill6Anim.isAnimationFinished(startX)) die();
        }
        else if (skillName.equals("heroSkill8")) {
            // There are three ice bursts, at getX(), getX()+150 and getX()+300, timed by elapsedTime,
            // startX and startY. Each burst starts when the previous one reaches 10.
            if (!GameUtils.idleScreenShown && !skill8Anim.isAnimationFinished(elapsedTime))
                batch.draw(skill8Anim.getKeyFrame(elapsedTime), getX() - 15, getY(), originX, originY);

            // Burst one runs on elapsedTime, with isCritical latching its sound and isCasting its
            // hit. Burst two runs on startX with isBlocked and isHitting, and burst three on
            // startY with isStunned and isDodged.
            int currentFrame = skill8Anim.getKeyFrameIndex(elapsedTime);

            if (currentFrame >= 2 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("Ice_hit_03");
            }

            // The first burst runs before any paused check, so its hit can fire even while
            // the later timers are held.
            if (currentFrame >= 7 && !isCasting) {
                // The shared rectangle is moved under the burst that is hitting, to getX(), then
                // +150, then +300.
                bounds.setX(getX());
                isCasting = true;

                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                        tryHit(e);
                    }
                }
                GameData.getInstance().shakeCamera(25, 250, false, 0);
            }

            // Until burst one reaches frame 10, the method returns here, so neither later burst
            // advances and the end check below is not reached.
            if(currentFrame < 10) return;

            if (!GameUtils.paused) startX += frameDelta;
            if (!GameUtils.idleScreenShown && !skill8Anim.isAnimationFinished(startX))
                batch.draw(skill8Anim.getKeyFrame(startX), getX() + 140, getY(), originX, originY);

            currentFrame = skill8Anim.getKeyFrameIndex(startX);

            if (currentFrame >= 2 && !isBlocked) {
                isBlocked = true;
                SoundManager.getInstance().playSoundSafely("Ice_hit_03");
            }

            if (currentFrame >= 7 && !isHitting) {
                bounds.setX(getX() + 150);
                isHitting = true;

                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                        tryHit(e);
                    }
                }
                GameData.getInstance().shakeCamera(15, 200, false, 0);
            }

            // Burst three starts its clock only after burst two reaches frame 10, about 0.204 s
            // after burst two began.
            if (currentFrame >= 10) {
                if (!GameUtils.paused) startY += frameDelta;
                if (!GameUtils.idleScreenShown && !skill8Anim.isAnimationFinished(startY))
                    batch.draw(skill8Anim.getKeyFrame(startY), getX() + 290, getY(), originX, originY);

                currentFrame = skill8Anim.getKeyFrameIndex(startY);

                if (currentFrame >= 2 && !isStunned) {
                    isStunned = true;
                    SoundManager.getInstance().playSoundSafely("Ice_hit_03");
                }

                if (currentFrame >= 7 && !isDodged) {
                    bounds.setX(getX() + 300);
                    isDodged = true;

                    for (int i = 0; i < spriteSource.size; i++) {
                        BattleUnit e = spriteSource.get(i);

                        if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                            tryHit(e);
                        }
                    }
                    GameData.getInstance().shakeCamera(15, 200, false, 0);
                }
            }

            // The effect ends only when the third clock, startY, finishes, about 0.88 s of
            // unpaused time after the cast.
            if (skill8Anim.isAnimationFinished(startY)) die();
        }
        else if (skillName.equals("heroSkill9")) {
            // End is checked before drawing, so no frame is drawn once the animation has finished.
            if (skill9Anim.isAnimationFinished(elapsedTime)) {
                die();
                return;
            }

            if(!GameUtils.idleScreenShown) batch.draw(skill9Anim.getKeyFrame(elapsedTime), getX() - 135, getY() - 20, originX, originY);
            if(GameUtils.paused) return;

            int currentFrame = skill9Anim.getKeyFrameIndex(elapsedTime);

            // There are two hit passes, at frames 2 and 14, each latched by its own flag. A unit
            // still overlapping is struck in both. The test uses the unit's settings rectangle
            // against bounds.
            if (currentFrame >= 2 && !isCasting) {
                isCasting = true;
                bounds.setPosition(getX(), bounds.y);

                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && bounds.overlaps(e.getSettings())) {
                        tryHit(e);
                    }
                }

                GameData.getInstance().shakeCamera(20, 200, false, 0);
            }

            if (currentFrame >= 14 && !isHitting) {
                isHitting = true;
                bounds.setPosition(getX(), bounds.y);

                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if (GameUtils.isAlive(e) && bounds.overlaps(e.getSettings())) {
                        tryHit(e);
                    }
                }
                GameData.getInstance().shakeCamera(20, 200, false, 0);
            }

        }
        else if (skillName.equals("heroSkill10")) {

            // die() does not end the method here. The rest of this frame still runs unless the
            // paused check returns.
            if (!skill10Anim.isAnimationFinished(startX)) {
                if (!GameUtils.idleScreenShown) batch.draw(skill10Anim.getKeyFrame(startX), getX() - 25, getY() - 15, originX, originY);
            } else die();

            if(GameUtils.paused) return;

            int currentFrame = skill10Anim.getKeyFrameIndex(startX);

            // The sound plays once at frame 3, latched by isCritical.
            if (!isCritical && currentFrame >= 3) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("skill1");
            }
            // From frame 10, the clock runs at 0.7 speed; the last 8 frames (about 0.222 s of
            // clock) take about 0.317 s.
            startX += (currentFrame >= 10) ? frameDelta * 0.7f : frameDelta;

            // One hit pass at frame 9 strikes every live unit whose settings rectangle overlaps
            // bounds.
            if (!isCasting && currentFrame >= 9) {

                isCasting = true;
                bounds.setX(getX());

                for(int i = 0; i < spriteSource.size; i++) {
                    BattleUnit e = spriteSource.get(i);

                    if(GameUtils.isAlive(e) && bounds.overlaps(e.getSettings())) {
                        tryHit(e);
                    }
                }
                GameData.getInstance().shakeCamera(15, 200, false, 0);
            }
        }
        else die();
    }
}
