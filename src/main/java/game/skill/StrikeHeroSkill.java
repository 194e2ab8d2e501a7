/*
 * Runs four heroes' strike effects, chosen by the caster's name. initWithUnit builds each effect's
 * animation once from the "skill2" atlas, then places the effect and its hit box beside the caster
 * and sets its size and range. draw then runs every frame: it draws the effect, advances its
 * timers and calls tryHit on live units in spriteSource before die removes it. The dark knight
 * hits once; the blade keeper and the evil mage hit three times, 0.20 s or 0.15 s apart, tracked
 * by frameCount and flashTime; the archer bolt flies right until it strikes one unit or reaches
 * its maximum x. Inherited fields such as startX, isCasting and isHitting serve as timers and
 * once-only latches.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import app.asset.GameUtils;

public class StrikeHeroSkill extends CombatActor {
    TextureAtlas skillSheets;
    Array<BattleUnit> hitTargets = new Array<>();
    TextureRegion[] frames;
    /**
     * Cached on the first cast of the matching hero; the dark knight uses the inherited idleAnim
     * instead.
     */
    Animation<TextureRegion> bladeAnim, bladeAnim2, boltAnim, evilAnim;

    public StrikeHeroSkill() {
        skillSheets = GameUtils.getAtlas("skill2");
    }

    /**
     * For the melee skills, the camera shake and the opening sound happen here at once, before any
     * frame is drawn.
     */
    @Override
    public void initWithUnit(Hero actorHero, Array<Hero> heroes, Array<BattleUnit> units, String actorId) {
        super.initWithUnit(actorHero, heroes, units, actorId);
        if (actorHero.getName().equals("darkKnightHero")) {
            if (this.idleAnim == null) {
                frames = new TextureRegion[12];
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("effect84", i + 1);
                // 12 frames over 0.55 s, about 0.046 s each.
                this.idleAnim = new Animation<>(0.55f / frames.length, frames);
            }
            this.setPosition(actorHero.updateHitBox().x + 30f, actorHero.getSettings().y - 30);
            bounds.set(this.getX(), this.getY() - 30, 350, 200);
            // originX and originY go to Batch.draw as width and height, so they give the effect's
            // drawn size.
            originX = 546.0f;
            originY = 244.4f;
            GameData.getInstance().shakeCamera(20.0f, 200, false, 0f);
            SoundManager.getInstance().playSound("Fire_Hit_01");
        } else if (actorHero.getName().equals("bladeKeeperHero")) {
            if (bladeAnim == null) {
                frames = new TextureRegion[10];
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("bladeappear1", i + 1);
                bladeAnim = new Animation<>(0.55f / frames.length, frames);
                frames = new TextureRegion[7];
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("bladeappear2", i + 1);
                // bladeAnim holds the appearing blade; bladeAnim2 is a second layer that loops
                // under it for the whole effect.
                bladeAnim2 = new Animation<>(0.45f / frames.length, frames);
            }
            this.setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 30);
            bounds.set(this.getX(), this.getY() - 30, 250, 200);
            originX = 360.0f;
            originY = 324.0f;
            GameData.getInstance().shakeCamera(20.0f, 200, false, 0f);
            SoundManager.getInstance().playSound("Wind_Hit_03");
        } else if (actorHero.getName().equals("evilMageHero")) {
            if (evilAnim == null) {
                frames = new TextureRegion[24];
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("effect109", i + 1);
                evilAnim = new Animation<>(0.46f / frames.length, frames);
            }
            this.setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 30);
            bounds.set(this.getX(), this.getY() - 30, 400, 200);
            originX = 840.0f;
            originY = 564.0f;
            SoundManager.getInstance().playSound("Fire_Magic_Whoosh_01");
        } else if (actorHero.getName().equals("archerHero")) {
            if (boltAnim == null) {
                frames = new TextureRegion[4];
                // Bolt regions are read with indices 0 to 3, unlike the other effects, which are
                // numbered from 1.
                for (int i = 0; i < frames.length; i++) frames[i] = skillSheets.findRegion("Bolt", i);
                boltAnim = new Animation<>(0.25f / frames.length, frames);
            }
            // The archerHero2 shot starts at a fixed height and has skillPower 0; other archer
            // shots start at a random height between 15 and 60 above the caster's bounds.
            if (actorId.equals("archerHero2")) {
                this.setPosition(actorHero.bounds.x + 25, actorHero.bounds.y + 40);
                bounds.set(this.getX(), this.getY() - 100, 30, 200);
                skillPower = 0;
            } else {
                this.setPosition(actorHero.bounds.x + 25, MathUtils.random(actorHero.bounds.y + 15.0f, actorHero.bounds.y + 60.0f));
                bounds.set(this.getX(), this.getY() - 100, 30, 200);
            }
            originX = 60.0f;
            originY = 60.0f;
            // As with the shuriken, offsetY keeps equal to the bolt's x, so the bolt dies when x
            // reaches 1400.
            offsetY = bounds.getX();
            maxDistance = 1400.0f;
            moveSpeed = 1250.0f;
        }
    }

    /**
     * Drawing is skipped while the idle screen is shown; pausing stops the timers and hits of
     * every effect except the dark knight's.
     */
    @Override
    public void draw(Batch b, float dt) {
        super.draw(b, dt);
        if (skillName.equals("darkKnightHero")) {
            if (!idleAnim.isAnimationFinished(elapsedTime)) {
                if (!GameUtils.idleScreenShown) b.draw(idleAnim.getKeyFrame(elapsedTime), this.getX() - 120, this.getY() - 25, originX, originY);
                // A single hit from key frame 1, about 0.046 s in, with isCasting keeping it to
                // one; the effect dies once the animation finishes.
                if (idleAnim.getKeyFrameIndex(elapsedTime) >= 1) {
                    if (!isCasting) {
                        isCasting = true;
                        bounds.setX(this.getX());
                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit target = spriteSource.get(i);
                            if (GameUtils.isAlive(target) && bounds.contains(target.getSettings())) {
                                this.tryHit(target);
                            }
                        }
                    }
                }
                return;
            }
            this.die();
        } else if (skillName.equals("bladeKeeperHero")) {
            if (!GameUtils.idleScreenShown) {
                // The blade loops for the first three hits; after them it plays once, and the
                // effect dies at its end even when nothing is drawn.
                if (frameCount >= 3) {
                    if (bladeAnim.isAnimationFinished(elapsedTime)) this.die();
                    else b.draw(bladeAnim.getKeyFrame(elapsedTime), this.getX() - 70, this.getY(), originX, originY);
                } else b.draw(bladeAnim.getKeyFrame(elapsedTime, true), this.getX() - 70, this.getY(), originX, originY);
                b.draw(bladeAnim2.getKeyFrame(elapsedTime, true), this.getX() - 30, this.getY(), 360.0f, 100.799995f);
            } else if (frameCount >= 3 && bladeAnim.isAnimationFinished(elapsedTime)) this.die();
            if (GameUtils.paused) return;
            flashTime += frameDelta;
            // Three hits 0.20 s apart: isCasting latches after each hit and reopens when flashTime
            // passes 0.20 s, which also counts frameCount up; for example, hits land at about 0,
            // 0.2 and 0.4 s.
            if (!isCasting && frameCount < 3) {
                isCasting = true;
                bounds.setX(this.getX());
                BattleUnit target;
                for (int i = 0; i < spriteSource.size; i++) {
                    target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && bounds.contains(target.getSettings())) this.tryHit(target);
                }
            }
            if (flashTime >= 0.20f && frameCount < 3) {
                flashTime = 0.0f;
                frameCount++;
                isCasting = false;
            }
            // after the third hit, jump into the closing part of the blade animation
            if (frameCount >= 3 && !isHitting) {
                isHitting = true;
                // 0.4 s falls in key frame 7 of the 0.055 s blade frames, so about 0.15 s of
                // frames remain before the blade finishes.
                elapsedTime = 0.4f;
            }
        } else if (skillName.equals("evilMageHero")) {
            // evilAnim runs on startX rather than elapsedTime, so its speed can change partway
            // through.
            if (evilAnim.isAnimationFinished(startX)) this.die();
            else if (!GameUtils.idleScreenShown) b.draw(evilAnim.getKeyFrame(startX), this.getX() - 320, this.getY() - 40, originX, originY);
            if (GameUtils.paused) return;
            // Before key frame 13 (about 0.25 s at 0.019 s per frame), it plays at full speed with
            // no hits.
            if (evilAnim.getKeyFrameIndex(startX) < 13) {
                startX += frameDelta;
                return;
            }
            // From key frame 13 the timer runs at half speed, so the last 11 frames take about
            // 0.42 s; three hits land 0.15 s apart during them, and only the first two shake the
            // camera.
            startX += 0.5f * frameDelta;
            flashTime += frameDelta;
            if (!isCasting && frameCount < 3) {
                isCasting = true;
                if (frameCount <= 1) GameData.getInstance().shakeCamera(20.0f, 200, false, 0f);
                bounds.setX(this.getX());
                BattleUnit target;
                for (int i = 0; i < spriteSource.size; i++) {
                    target = spriteSource.get(i);
                    if (GameUtils.isAlive(target) && bounds.contains(target.getSettings())) this.tryHit(target);
                }
            }
            if (flashTime < 0.15f) return;
            if (frameCount < 3) {
                flashTime = 0.0f;
                frameCount++;
                isCasting = false;
            }
        } else if (skillName.equals("archerHero") || skillName.equals("archerHero2")) {
            if (!GameUtils.idleScreenShown) b.draw(boltAnim.getKeyFrame(elapsedTime, true), this.getX(), this.getY(), originX, originY);
            if (GameUtils.paused) return;
            float moveSpeed = GameUtils.multiply(this.moveSpeed, frameDelta);
            offsetY += moveSpeed;
            this.setX(this.getX() + moveSpeed);
            bounds.setX(this.getX());
            // The first live unit the bolt collides with takes the hit and the bolt dies;
            // isCasting and the break keep it to one target.
            if (!isCasting) {
                BattleUnit unit;
                for (int i = 0; i < this.spriteSource.size; i++) {
                    unit = this.spriteSource.get(i);
                    if (GameUtils.isAlive(unit) && unit.collidesWith(bounds)) {
                        isCasting = true;
                        this.tryHit(unit);
                        this.die();
                        break;
                    }
                }
            }
            if (offsetY >= maxDistance) this.die();
        } else this.die();
    }
}
