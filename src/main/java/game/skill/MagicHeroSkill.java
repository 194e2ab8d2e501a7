/*
 * Runs four heroes' magic effects, chosen by the caster's name. initWithUnit cuts each effect's
 * frames from the "skill2" atlas once, caches the animation, and places the effect and its hit box
 * beside the caster. draw then runs every frame: it draws the current frames, advances timers,
 * calls tryHit on live units from spriteSource and calls die when the effect ends. The shuriken
 * flies right and hits each unit once, the succubus sets off three explosions in a row, the
 * priest's ice spell gives way to a mine that deals one hit, and the dark spirit hits three times.
 * Inherited fields such as startX, hitTime, isCasting and isMoving are reused here as extra timers
 * and once-only latches.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import app.asset.GameUtils;

public class MagicHeroSkill extends CombatActor {
    /**
     * Atlas named "skill2"; every animation in this class is cut from its regions.
     */
    TextureAtlas skillSheets;
    /**
     * Units the shuriken has already struck during one throw; initWithUnit clears it so each throw
     * can hit each unit only once.
     */
    Array<BattleUnit> hitTargets = new Array<>();
    /**
     * Scratch frame array; a new one is allocated before each animation is built, so each
     * animation gets its own array.
     */
    TextureRegion[] frames;
    TextureRegion[][] frameGrid;
    /**
     * Built lazily on the first cast of the matching hero and kept for later casts; the shuriken
     * uses the inherited idleAnim instead.
     */
    Animation<TextureRegion> explosionAnim, smokeAnim, iceAnim, mineAnim, spiritAnim;

    public MagicHeroSkill() {
        skillSheets = GameUtils.getAtlas("skill2");
    }

    @Override
    public void initWithUnit(Hero actorHero, Array<Hero> heroes, Array<BattleUnit> units, String actorId) {
        super.initWithUnit(actorHero, heroes, units, actorId);
        if (actorHero.getName().equals("darkRogueHero")) {
            if (idleAnim == null) {
                frames = new TextureRegion[4];
                int cols = 4;
                int rows = 1;
                TextureRegion sheet = skillSheets.findRegion("Shuriken-Sheet");
                // split cuts the sheet into equal tiles indexed [row][column]; with 4 columns and
                // 1 row, the four tiles of row 0 become the frames.
                frameGrid = sheet.split(sheet.getRegionWidth() / cols, sheet.getRegionHeight() / rows);
                for (int i = 0; i < cols; i++) frames[hitCount++] = frameGrid[0][i];
                // Animation takes the duration of one frame, so dividing the total by the count
                // makes one loop last 0.06 s: 4 frames of 0.015 s.
                idleAnim = new Animation<>(0.06f / frames.length, frames);
            }
            this.setPosition(actorHero.getSettings().x + 80, actorHero.getSettings().y - 20);
            bounds.set(this.getX(), this.getY() - 40, 100, 200);
            originX = 179.2f;
            originY = 179.2f;
            // offsetY starts at the start x and later gains the same step as x, so it keeps equal
            // to the current x; draw removes the shuriken once it reaches maxDistance.
            offsetY = bounds.getX();
            maxDistance = 900.0f;
            moveSpeed = 920.0f;
            hitTargets.clear();
            SoundManager.getInstance().playSound("Wind_Whoosh_02");
        } else if (actorHero.getName().equals("succubusHero")) {
            if (explosionAnim == null) {
                frames = new TextureRegion[18];
                int cols = 18;
                int rows = 1;
                TextureRegion sheet = skillSheets.findRegion("Spell2_ExplosionSphere-Sheet");
                frameGrid = sheet.split(sheet.getRegionWidth() / cols, sheet.getRegionHeight() / rows);
                // Gives 18 frames of 0.64/18 ≈ 0.036 s each, so one explosion lasts 0.64 s;
                // hitCount is the write index and is reset to 0 before the smoke frames are
                // written.
                for (int c = 0; c < frames.length; c++) frames[hitCount++] = frameGrid[0][c];
                explosionAnim = new Animation<>(0.64f / frames.length, frames);
                hitCount = 0;
                frames = new TextureRegion[9];
                cols = 9;
                rows = 1;
                sheet = skillSheets.findRegion("Spell6_Smoke2-Sheet");
                frameGrid = sheet.split(sheet.getRegionWidth() / cols, sheet.getRegionHeight() / rows);
                for (int c = 0; c < frames.length; c++) frames[hitCount++] = frameGrid[0][c];
                smokeAnim = new Animation<>(0.40f / frames.length, frames);
            }
            this.setPosition(owner.updateHitBox().x + 30.0f, owner.getSettings().y + 30.0f);
            bounds.set(this.getX(), this.getY() - 50, 150, 200);
            // originX and originY are passed to Batch.draw as width and height, so they set the
            // drawn size of the explosion rather than a pivot.
            originX = 290.0f;
            originY = 290.0f;
        } else if (actorHero.getName().equals("battlePriestHero")) {
            if (iceAnim == null) {
                frames = new TextureRegion[7];
                int cols = 5;
                int rows = 2;
                TextureRegion sheet = skillSheets.findRegion("Ice_Spell_5-Sheet");
                frameGrid = sheet.split(sheet.getRegionWidth() / cols, sheet.getRegionHeight() / rows);
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        // The grid has 10 cells but the array holds 7; the guard stops writing
                        // once hitCount reaches 7, so the remaining cells are dropped.
                        if (hitCount < frames.length) frames[hitCount++] = frameGrid[r][c];
                    }
                }
                iceAnim = new Animation<>(0.35f / frames.length, frames);
                frames = new TextureRegion[15];
                // The mine frames are separate atlas regions numbered 1 to 15 rather than tiles of
                // one sheet.
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("mine", i + 1);
                mineAnim = new Animation<>(0.78f / frames.length, frames);
            }
            this.setPosition(owner.updateHitBox().x + 30.0f, owner.getSettings().y - 40.0f);
            bounds.set(this.getX(), this.getY() - 5, 300, 200);
            originX = 563.2f;
            originY = 563.2f;
            // targetX and targetY serve here as the mine's draw width and height, not as a
            // destination.
            targetX = 528.0f;
            targetY = 404.80002f;
        } else if (actorHero.getName().equals("ghostMageHero")) {
            if (spiritAnim == null) {
                frames = new TextureRegion[40];
                int cols = 10;
                int rows = 4;
                TextureRegion sheet = skillSheets.findRegion("Dark_spirit-Sheet");
                frameGrid = sheet.split(sheet.getRegionWidth() / cols, sheet.getRegionHeight() / rows);
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        frames[hitCount++] = frameGrid[r][c];
                    }
                }
                // 40 frames over 1 s, so each lasts 0.025 s and hits can begin at key frame 5,
                // after 0.125 s.
                spiritAnim = new Animation<>(1f / frames.length, frames);
            }
            this.setPosition(owner.updateHitBox().x + 30.0f, owner.getSettings().y - 50.0f);
            bounds.set(this.getX(), this.getY() + 10, 250, 200);
            originX = 435.2f;
            originY = 582.39996f;
            SoundManager.getInstance().playSound("Dark_Resurrection");
        }
    }

    /**
     * While the idle screen is shown, only the drawing is skipped; timers, hits and removal still
     * run. Pausing stops each effect's own timers.
     */
    @Override
    public void draw(Batch b, float dt) {
        super.draw(b, dt);

        if (skillName.equals("darkRogueHero")) {
            if (!GameUtils.idleScreenShown) b.draw(idleAnim.getKeyFrame(elapsedTime, true), this.getX(), this.getY(), originX, originY);
            if (GameUtils.paused) return;
            // Step for this frame from GameUtils.multiply; x and offsetY advance by it together,
            // and the hit box follows x.
            float moveSpeed = GameUtils.multiply(this.moveSpeed, frameDelta);
            offsetY += moveSpeed;
            this.setX(this.getX() + moveSpeed);
            bounds.setX(this.getX());
            BattleUnit target;
            for (int i = 0; i < spriteSource.size; i++) {
                target = spriteSource.get(i);
                // An overlap test on the moving box; the identity check on hitTargets keeps a unit
                // that stays inside the box from being hit again every frame.
                if (GameUtils.isAlive(target) && target.overlapsRect(bounds) && !hitTargets.contains(target, true)) {
                    hitTargets.add(target);
                    this.tryHit(target);
                }
            }
            // Removal depends on reaching x 900, not on the distance flown: a shuriken starting at
            // x 300 flies 600 units.
            if (offsetY >= maxDistance) this.die();
        } else if (skillName.equals("succubusHero")) {
            // three explosions in sequence, each one further to the right
            int frame = explosionAnim.getKeyFrameIndex(elapsedTime);
            if (!GameUtils.idleScreenShown) {
                b.draw(explosionAnim.getKeyFrame(elapsedTime), this.getX() - 65, this.getY() - 60, originX, originY);
                // Smoke starts at key frame 9, about 0.32 s in, and runs on its own timer hitTime,
                // which advances only once that frame is reached.
                if (frame >= 9) {
                    if (!GameUtils.paused) hitTime += frameDelta;
                    if (!smokeAnim.isAnimationFinished(hitTime)) b.draw(smokeAnim.getKeyFrame(hitTime), this.getX() - 85, this.getY() - 65, 319.19998f, 179.2f);
                }
            }
            // Each explosion has its own once-only flag for its sound (isCritical, isBlocked,
            // isDodged) and for its hit (isCasting, isHitting, isMoving), so each fires a single
            // time per cast.
            if (frame >= 3 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSound("Dark_Hit_03");
            }
            // Damage lands at key frame 10, about 0.36 s into the explosion's timer, using the
            // 150-wide box at the effect's x.
            if (!isCasting && frame >= 10) {
                bounds.setX(this.getX());
                isCasting = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) this.tryHit(target);
                }
                GameData.getInstance().shakeCamera(25.0f, 200, false, 0f);
            }

            // The next explosion starts when this one reaches key frame 7 (about 0.25 s) and runs
            // on its own timer startX; startX, startY, moveTime and fadeTime are used here only as
            // clocks.
            if (frame < 7) return;
            if (!GameUtils.paused) startX += frameDelta;
            int frame2 = explosionAnim.getKeyFrameIndex(startX);
            if (!GameUtils.idleScreenShown) {
                b.draw(explosionAnim.getKeyFrame(startX), this.getX() + 85, this.getY() - 60, originX, originY);
                if (frame2 >= 9) {
                    if (!GameUtils.paused) startY += frameDelta;
                    if (!smokeAnim.isAnimationFinished(startY)) b.draw(smokeAnim.getKeyFrame(startY), this.getX() + 65, this.getY() - 65, 319.19998f, 179.2f);
                }
            }
            if (frame2 >= 3 && !isBlocked) {
                isBlocked = true;
                SoundManager.getInstance().playSound("Dark_Hit_03");
            }
            if (frame2 >= 10 && !isHitting) {
                // The explosions are drawn 150 units apart (at -65, +85 and +235), so the hit box
                // moves by 150 and then by 300 to stay under each one.
                bounds.setX(this.getX() + 150);
                isHitting = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) this.tryHit(target);
                }
                GameData.getInstance().shakeCamera(15.0f, 200, false, 0f);
            }

            if (frame2 < 7) return;
            if (!GameUtils.paused) moveTime += frameDelta;
            int frame3 = explosionAnim.getKeyFrameIndex(moveTime);
            if (!GameUtils.idleScreenShown) {
                b.draw(explosionAnim.getKeyFrame(moveTime), this.getX() + 235, this.getY() - 60, originX, originY);
                if (frame3 >= 9) {
                    if (!GameUtils.paused) fadeTime += frameDelta;
                    if (!smokeAnim.isAnimationFinished(fadeTime)) b.draw(smokeAnim.getKeyFrame(fadeTime), this.getX() + 215, this.getY() - 65, 319.19998f, 179.2f);
                }
            }
            if (frame3 >= 3 && !isDodged) {
                isDodged = true;
                SoundManager.getInstance().playSound("Dark_Hit_03");
            }
            if (frame3 >= 10 && !isMoving) {
                bounds.setX(this.getX() + 300);
                isMoving = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && target.overlapsRect(bounds)) this.tryHit(target);
                }
                GameData.getInstance().shakeCamera(15.0f, 200, false, 0f);
            }

            // The effect ends when the third explosion's timer passes 0.64 s; its hit at key frame
            // 10 has already fired by then.
            if (explosionAnim.isAnimationFinished(moveTime)) this.die();
        } else if (skillName.equals("battlePriestHero")) {
            // Ice frames last 0.05 s; once that animation finishes it is no longer drawn, while
            // the mine keeps playing.
            if (!iceAnim.isAnimationFinished(elapsedTime) && !GameUtils.idleScreenShown) b.draw(iceAnim.getKeyFrame(elapsedTime), this.getX() - 150, this.getY() - 20, originX, originY);
            int frame2 = mineAnim.getKeyFrameIndex(startX);
            int frame = iceAnim.getKeyFrameIndex(elapsedTime);
            if (!isCritical && frame >= 5) {
                isCritical = true;
                SoundManager.getInstance().playSound("skill_magic24");
            }
            // Key frame 6 (0.30 s) starts the mine and the single hit; the ice sound fires one
            // frame earlier, at key frame 5.
            if (frame >= 6) {
                // the mine plays slower during its first frames
                if (!GameUtils.paused) startX += frame2 <= 4 ? 0.85f * frameDelta : frameDelta;
                // At 0.85 speed, the first five mine frames of 0.052 s each take about 0.31 s
                // instead of 0.26 s.
                if (!GameUtils.idleScreenShown) b.draw(mineAnim.getKeyFrame(startX), this.getX() - 135, this.getY() - 60, targetX, targetY);
                // The priest effect ends only when the mine finishes, not when the ice does.
                if (mineAnim.isAnimationFinished(startX)) this.die();
            }
            if (!isCasting && frame >= 6) {
                isCasting = true;
                bounds.setX(this.getX());
                GameData.getInstance().shakeCamera(25.0f, 250, false, 0f);
                BattleUnit target;
                for (int i = 0; i < spriteSource.size; i++) {
                    target = spriteSource.get(i);
                    // Hits only units whose getSettings() value lies inside the 300-wide box, a
                    // stricter test than the overlap used by the shuriken and the explosions.
                    if (GameUtils.isAlive(target) && bounds.contains(target.getSettings())) this.tryHit(target);
                }
            }
        } else if (skillName.equals("ghostMageHero")) {
            // The ghost effect ends when the spirit animation has played its 1 s.
            if (!spiritAnim.isAnimationFinished(elapsedTime)) {
                if (!GameUtils.idleScreenShown) b.draw(spiritAnim.getKeyFrame(elapsedTime), this.getX() - 75, this.getY() - 20, originX, originY);
            } else this.die();
            if (GameUtils.paused) return;
            int frame = spiritAnim.getKeyFrameIndex(elapsedTime);
            if (frame < 5) return;
            // frameCount counts hits. isCasting blocks another hit until flashTime passes 0.20 s;
            // then frameCount rises and the latch reopens. This gives three hits at about 0.125 s,
            // 0.325 s and 0.525 s into the animation.
            if (!isCasting && frameCount < 3) {
                isCasting = true;
                bounds.setX(this.getX());
                // Only the first hit shakes the camera.
                if (!isCritical) {
                    GameData.getInstance().shakeCamera(20.0f, 200, false, 0f);
                    isCritical = true;
                }
                BattleUnit target;
                for (int i = 0; i < spriteSource.size; i++) {
                    target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && bounds.contains(target.getSettings())) this.tryHit(target);
                }
            }
            flashTime += frameDelta;
            if (flashTime < 0.20f) return;
            if (frameCount < 3) {
                flashTime = 0.0f;
                frameCount++;
                isCasting = false;
            }
        } else this.die();
    }
}
