/*
 * Builds one of six spell variants, chosen by hero name, and plays it. initWithUnit loads that
 * variant's frames from a sprite sheet or from numbered regions and sets its position, hit area
 * and draw sizes. draw branches on skillName and reads the animation and sizes that initWithUnit
 * set for the same name; any other name makes draw call die. Most variants hit once or in timed
 * pulses counted by frameCount and flashTime. Inherited once-only flags (isCasting, isCritical,
 * isHitting, isBlocked, isDodged, isMoving) make each sound and hit fire a single time. The demon
 * mage variant instead flies forward until a living unit touches it, then explodes.
 */
package game.skill;

import com.badlogic.gdx.math.Rectangle;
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
 * One-shot hero spell actor. initWithUnit builds the animation set for the hero type on first use
 * and keeps it in fields for later casts, then places the actor and its hit area. draw plays the
 * animation, applies hits at fixed frames and calls die when the effect has run out.
 */
public class HeroSpellEffect extends CombatActor {
    int hitStage = 0;

    /** Animasyon frameleri */
    TextureRegion[] frames;
    /**
     * Scratch grid from TextureRegion.split, indexed as [row][column] of one sheet and reused by
     * every variant's loader.
     */
    TextureRegion[][] frameGrid;
    Array<BattleUnit> hitTargets = new Array<>();
    /**
     * Each of these is built the first time its hero casts and kept for later casts on this actor.
     * The storm mage variant uses the inherited idleAnim instead.
     */
    Animation<TextureRegion> priestAnim;
    Animation<TextureRegion> warriorAnim;
    Animation<TextureRegion> necroAnim;
    /**
     * A shorter necromancer overlay (4 frames in 0.36 s). draw plays up to three copies of it,
     * chained on elapsedTime, startX and startY.
     */
    Animation<TextureRegion> necroSubAnim;
    Animation<TextureRegion> demonAnim;
    /**
     * The looping projectile of the demon mage; demonAnim is the explosion that plays after
     * contact.
     */
    Animation<TextureRegion> demonBeamAnim;
    Animation<TextureRegion> skeletonAnim;

    float elapsedTime3 = 0f;
    int nextFrameIndex = 0;
    float spawnTimer = 0f;
    /**
     * The demon mage explosion area, kept apart from bounds, which follows the flying beam.
     */
    Rectangle primaryEffect = new Rectangle();
    Rectangle secondaryEffect = new Rectangle();
    /**
     * Every variant takes its frames from this one skill2 atlas.
     */
    TextureAtlas atlas;
    public HeroSpellEffect() {
        atlas = GameUtils.getAtlas("skill2");
    }

    @Override
    public void initWithUnit(Hero unit, Array<Hero> source, Array<BattleUnit> spriteSource, String skillName) {
        super.initWithUnit(unit, source, spriteSource, skillName);
        hitStage = 0;
        nextFrameIndex = 0;
        elapsedTime3 = 0;
        spawnTimer = 0f;
        // Each branch loads frames only while its animation is still null. It always recomputes
        // position, hit area and sizes, because these depend on the caster's current place.
        if (unit.getName().equals("stormMageHero")) {
            if (idleAnim == null) {
                frames = new TextureRegion[28];
                TextureRegion region = atlas.findRegion("PowerBeam-Sheet");
                // The sheet is a 14 x 2 grid, and dividing the region size by the column and row
                // counts gives one cell; for example, a 2800 x 400 sheet yields 200 x 200 frames.
                frameGrid = region.split(region.getRegionWidth() / 14, region.getRegionHeight() / 2);

                for (int arrIndex = 0; arrIndex < 2; arrIndex++) {
                    for (int j = 0; j < 14; j++) {
                        // stepCount walks the flat array row by row: row 0 fills slots 0 to 13 and
                        // row 1 fills slots 14 to 27, ending at 28 when it started at 0.
                        frames[stepCount++] = frameGrid[arrIndex][j];
                    }
                }
                // 28 frames share 0.8 s, about 0.0286 s each.
                idleAnim = new Animation<>(0.8f / frames.length, frames);
            }
            // Placed 30 units right of the owner's hit box and 40 below its y. bounds is 250 x 200
            // and starts 10 above that point.
            setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 40f);
            bounds.set(getX(), getY() + 10f, 250f, 200f);
            // originX and originY are passed as the last two arguments of batch.draw in draw.
            originX = 297.59998f;
            originY = 528f;
        } else if (unit.getName().equals("necromancerHero")) {
            if (necroAnim == null) {
                frames = new TextureRegion[32];
                TextureRegion region = atlas.findRegion("Dark_Lord Wrath_no_lord-Sheet");
                frameGrid = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 4);

                for (int arrIndex = 0; arrIndex < 4; arrIndex++) {
                    for (int j = 0; j < 8; j++) {
                        frames[stepCount++] = frameGrid[arrIndex][j];
                    }
                }
                // Reset so that the second sheet fills its own array from slot 0.
                stepCount = 0;
                // 32 frames over 0.65 s, about 0.0203 s each.
                necroAnim = new Animation<>(.65f / frames.length, frames);
                frames = new TextureRegion[4];
                region = atlas.findRegion("Dark_Lord Wrath-SheetSub");
                frameGrid = region.split(region.getRegionWidth() / 4, region.getRegionHeight() / 1);
                for (int j = 0; j < 4; j++) {
                    frames[stepCount++] = frameGrid[0][j];
                }
                // 4 frames over 0.36 s, 0.09 s each.
                necroSubAnim = new Animation<>(.36f / frames.length, frames);
            }
            setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 40f);
            bounds.set(getX(), getY() + 10f, 350f, 200f);
            // Draw sizes: 1936 / 4 by 1408 / 2 gives 484 x 704 for the main animation, and targetX
            // by targetY gives 396 x 576 for the overlay.
            originX = 1936f / 4f;
            originY = 1408f / 2f;
            targetX = 1584f /4f;
            targetY = 1152f / 2f;
            SoundManager.getInstance().playSoundSafely("Lighting_Magic_Buff_02");
        } else if (unit.getName().equals("priestHero")) {
            if (priestAnim == null) {
                TextureRegion[] frames = new TextureRegion[9];
                int i = 0;
                while (i < 9) {
                    // The index is read before ++i, so the slots 0 to 8 hold regions 1 to 9.
                    frames[i] = atlas.findRegion("effect238", ++i);
                }
                // 9 frames over 0.48 s, about 0.053 s each, drawn at 480 x 504.
                priestAnim = new Animation<>(0.48f / 9, frames);
            }
            setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 40f);
            // The priest's 300 x 200 hit area starts 10 below the actor's y, not 10 above it.
            bounds.set(getX(), getY() - 10f, 300f, 200f);
            originX = 1920f / 4f;
            originY = 1008f / 2f;
        } else if (unit.getName().equals("demonMageHero")) {
            if (demonAnim == null) {
                frames = new TextureRegion[10];
                int i = 0;
                while (i < frames.length) {
                    frames[i] = atlas.findRegion("effect57_skill0", ++i);
                }
                // The beam uses a fixed 0.03 s per frame and is looped in draw while it flies.
                demonBeamAnim = new Animation<>(0.03f, frames);

                frames = new TextureRegion[12];
                TextureRegion region = atlas.findRegion("Fire_Effect07");
                // The explosion sheet has 4 columns and 3 rows, read row by row into 12 frames
                // over 0.48 s (0.04 s each).
                frameGrid = region.split(region.getRegionWidth() / 4, region.getRegionHeight() / 3);

                for (int arrIndex = 0; arrIndex < 3; arrIndex++) {
                    for (int j = 0; j < 4; j++) {
                        frames[stepCount++] = frameGrid[arrIndex][j];
                    }
                }
                demonAnim = new Animation<>(0.48f / frames.length, frames);
            }
            // The beam starts at the caster's hit box x with no offset, 25 above its y; draw moves
            // it right on every frame.
            setPosition(unit.updateHitBox().x + 0f, unit.getSettings().y + 25f);
            // A narrow 40 x 200 probe that reaches 100 below the actor; while the beam flies, draw
            // keeps it 110 ahead of the actor's x.
            bounds.set(getX(), getY() - 100f, 40f, 200f);
            // The beam is drawn at 250 x 80.
            originX = 1000f / 4f;
            originY = 640f / 8;
            // offsetY counts the distance travelled, starting at the beam width of 40. draw ends
            // the effect at maxDistance 1500, so the beam gets 1460 more units of travel.
            offsetY = bounds.getWidth();
            maxDistance = 1500f;
            moveSpeed = 1300f;
            // This is the 150 x 150 explosion hit area. draw moves it to x + 50 at impact.
            primaryEffect.set(getX(), getY(), 150f, 150f);
            // The explosion is drawn at 307.2 x 307.2.
            targetX = 307.2f;
            targetY = 307.2f;
            SoundManager.getInstance().playSoundSafely("explosion2");
        } else if (unit.getName().equals("warriorMageHero")) {
            if (warriorAnim == null) {
                frames = new TextureRegion[20];
                TextureRegion region = atlas.findRegion("Storm_spell-Sheet");
                frameGrid = region.split(region.getRegionWidth() / 10, region.getRegionHeight() / 2);

                for (int arrIndex = 0; arrIndex < 2; arrIndex++) {
                    for (int j = 0; j < 10; j++) {
                        frames[stepCount++] = frameGrid[arrIndex][j];
                    }
                }
                warriorAnim = new Animation<>(.65f / frames.length, frames);
            }
            setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 40f);
            // Three 200 x 200 areas at one place. draw moves only bounds, to x, x + 200 and x +
            // 100, for the three strikes.
            bounds.set(getX(), getY() + 10f, 200f, 200f);
            primaryEffect.set(getX(), getY() + 10f, 200f, 200f);
            secondaryEffect.set(getX(), getY() + 10f, 200f, 200f);
            // Drawn 576 / 10 * 6 = 345.6 wide and 560 high.
            originX = 576f / 10f * 6f;
            originY = 560f;
        } else if (unit.getName().equals("skeletonKingHero")) {
            if (skeletonAnim == null) {
                frames = new TextureRegion[25];
                TextureRegion region = atlas.findRegion("skeletonKingHero");
                // A 5 x 5 sheet gives 25 frames over 0.9 s, 0.036 s each.
                frameGrid = region.split(region.getRegionWidth() / 5, region.getRegionHeight() / 5);

                for (int arrIndex = 0; arrIndex < 5; arrIndex++) {
                    for (int j = 0; j < 5; j++) {
                        frames[stepCount++] = frameGrid[arrIndex][j];
                    }
                }
                skeletonAnim = new Animation<>(.9f / frames.length, frames);
            }
            setPosition(owner.updateHitBox().x + 30f, owner.getSettings().y - 35f);
            // The widest hit area of the variants, 600 x 200.
            bounds.set(getX(), getY() + 10f, 600f, 200f);
            // Drawn 880 wide and 1836 / 5 = 367.2 high, 160 to the left of the actor in draw.
            originX = 880f;
            originY = 1836f / 5;
        }
    }

    /**
     * Hits every living unit in spriteSource that overlaps bounds at its current place and reports
     * whether any was hit. It tests with the unit's overlapsRect, whereas the inline loops in draw
     * test bounds against getSettings. The warrior branch calls it after moving bounds for each
     * strike.
     */
    public boolean applyHitsToTargets() {
        boolean hitAny = false;
        for (int i = 0; i < spriteSource.size; i++) {
            BattleUnit enemy = spriteSource.get(i);
            if (GameUtils.isAlive(enemy) && enemy.overlapsRect(bounds)) {
                tryHit(enemy);
                hitAny = true;
            }
        }
        return hitAny;
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        // Storm mage: the beam plays once on elapsedTime. From its frame 5 on, it strikes in
        // pulses, one per 0.15 s of flashTime.
        if (skillName.equals("stormMageHero")) {
            if (!idleAnim.isAnimationFinished(elapsedTime)) {
                // Drawing is skipped while GameUtils.idleScreenShown is set. Timing and hits
                // still run.
                if (!GameUtils.idleScreenShown) {
                    TextureRegion spriteFrame = idleAnim.getKeyFrame(elapsedTime);
                    batch.draw(spriteFrame, getX() - 15f, getY() - 5f, originX, originY);
                }
            } else {
                this.die();
            }
            // Everything after this point, including hits, is skipped while GameUtils.paused
            // is set.
            if (GameUtils.paused)
            return;
            int frameIndex = idleAnim.getKeyFrameIndex(elapsedTime);
            if (frameIndex < 5)
                return;
            // Each pulse sets isCasting; when flashTime reaches 0.15 s, frameCount advances and
            // isCasting clears, so frameCount 0 to 4 gives five pulses. For example, frame 5 comes
            // at about 0.143 s, so the last pulse falls near 0.74 s, before the 0.8 s animation
            // ends.
            if (!isCasting && frameCount < 5) {
                isCasting = true;
                bounds.setX(getX());
                if (!isCritical)
                    SoundManager.getInstance().playSoundSafely("Lighting_Hit_03");
                // The camera shakes only on the first and third pulses.
                if (frameCount == 0 || frameCount == 2) {
                    GameData.getInstance().shakeCamera(15f, 200f, false, 0f);
                }
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings()))
                        tryHit(enemy);
                }
            }
            // Not reached while paused, because of the return above.
            flashTime += frameDelta;
            if (flashTime >= 0.15f && frameCount < 5) {
                flashTime = 0;
                frameCount++;
                isCasting = false;
            }
        } else if (skillName.equals("necromancerHero")) {
            // Necromancer: the actor ends only when both the main animation and the third overlay
            // copy (on startY) are done.
            if (necroAnim.isAnimationFinished(elapsedTime) && necroSubAnim.isAnimationFinished(startY)) {
                this.die();
                return;
            }
            if (!GameUtils.idleScreenShown)
            if (!necroAnim.isAnimationFinished(elapsedTime)) {
                TextureRegion spriteFrame = necroAnim.getKeyFrame(elapsedTime);
                batch.draw(spriteFrame, getX() - 60f, getY() - 80f, originX, originY);
            }
            // The overlay's frame on elapsedTime gates a chain. At its frame 3 (0.27 s), a second
            // copy starts on startX, and at that copy's frame 3 a third copy starts on startY.
            // getKeyFrameIndex stays at 3 after the overlay ends, so once a copy has started, its
            // clock keeps advancing.
            int necroSubframeIndex = necroSubAnim.getKeyFrameIndex(elapsedTime);
            if (!GameUtils.idleScreenShown)
            if (!necroSubAnim.isAnimationFinished(elapsedTime)) {
                TextureRegion necroSpriteFrame = necroSubAnim.getKeyFrame(elapsedTime);
                batch.draw(necroSpriteFrame,getX() - 10f, getY() - 40f, targetX, targetY);
            }
            if (necroSubframeIndex >= 3) {
                if (!GameUtils.paused)
                startX += frameDelta;
                necroSubframeIndex = necroSubAnim.getKeyFrameIndex(startX);
                if (!GameUtils.idleScreenShown)
                if (!necroSubAnim.isAnimationFinished(startX)) {
                    TextureRegion necroSpriteFrame = necroSubAnim.getKeyFrame(startX);
                    batch.draw(necroSpriteFrame, getX() - 10f, getY() - 40f, targetX, targetY);
                }
                if (necroSubframeIndex >= 3) {
                    if (!GameUtils.paused)
                    startY += frameDelta;
                    if (!GameUtils.idleScreenShown)
                    if (!necroSubAnim.isAnimationFinished(startY)) {
                        TextureRegion necroSpriteFrame = necroSubAnim.getKeyFrame(startY);
                        batch.draw(necroSpriteFrame, getX() - 10f, getY() - 40f, targetX, targetY);
                    }
                }
            }
            // Up to three hits 0.25 s apart, with no frame gate, so the first hit lands on the
            // first draw. The shake comes on the first and third hits. flashTime here is added to
            // without a paused check.
            if (!isCasting && frameCount < 3) {
                isCasting = true;
                bounds.setX(getX());
                if (frameCount == 0 || frameCount == 2) {
                    GameData.getInstance().shakeCamera(20f, 250f, false, 0f);
                }
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings()))
                        tryHit(enemy);
                }
            }
            flashTime += frameDelta;
            if (flashTime >= 0.25f && frameCount < 3) {
                flashTime = 0;
                frameCount++;
                isCasting = false;
            }
        } else if (skillName.equals("priestHero")) {
            // Priest: a single strike at frame 5 of 9 (about 0.27 s), with a sound from frame 1
            // guarded by isCritical. The actor ends when the 0.48 s animation is over.
            if (priestAnim.isAnimationFinished(elapsedTime)) {
                this.die();
                return;
            }
            if (!GameUtils.idleScreenShown)
            {
                TextureRegion priestSpriteFrame = priestAnim.getKeyFrame(elapsedTime);
                batch.draw(priestSpriteFrame, getX() - 85f, getY() - 40f, originX, originY);
            }
            // While paused, the current frame is still drawn, but the sound and the hit checks are
            // skipped.
            if (GameUtils.paused)
            return;
            int priestFrameIndex = priestAnim.getKeyFrameIndex(elapsedTime);
            if (priestFrameIndex >= 1 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("spell_holy05");
            }
            if (priestFrameIndex >= 5 && !isCasting) {
                isCasting = true;
                bounds.setX(getX());
                GameData.getInstance().shakeCamera(25f, 250f, false, 0f);
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings()))
                        tryHit(enemy);
                }
            }
        } else if (skillName.equals("demonMageHero")) {
            // The demon mage has two phases set by isCasting: false while the beam flies, and true
            // after contact, when the explosion plays.
            if (!GameUtils.idleScreenShown)
            if (!isCasting) {
                // The true argument makes the 10 beam frames loop on elapsedTime for as long as
                // the beam flies.
                TextureRegion demonBeamSpriteFrame = demonBeamAnim.getKeyFrame(elapsedTime, true);
                batch.draw(demonBeamSpriteFrame, getX(), getY(), originX, originY);
            }
            if (GameUtils.paused)
            return;
            // Explosion phase: isHitting makes the hit apply once, on the first explosion frame,
            // with primaryEffect moved 50 right of the actor. The actor ends after the 12 frames,
            // 0.48 s on startX.
            if (isCasting) {
                if (demonAnim.isAnimationFinished(startX)) {
                    this.die();
                } else {
                    if (!GameUtils.idleScreenShown) 
                    {
                    TextureRegion demonSpriteFrame = demonAnim.getKeyFrame(startX);
                    batch.draw(demonSpriteFrame, getX() - 20f, getY() - 115f, targetX, targetY);
                    }
                    if (!isHitting) {
                        isHitting = true;
                        primaryEffect.setX(getX() + 50f);
                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit enemy = spriteSource.get(i);
                            if (GameUtils.isAlive(enemy) && primaryEffect.overlaps(enemy.getSettings()))
                                tryHit(enemy);
                        }
                    }
                }
                if (!GameUtils.paused)
                startX += frameDelta;
            } else {
                // The value from GameUtils.multiply of moveSpeed and frameDelta is added both to
                // the distance count and to x, so the two grow together.
                float amount = GameUtils.multiply(moveSpeed, frameDelta);
                offsetY += amount;
                setX(getX() + amount);
                // The probe stays 110 ahead of the actor. The first living unit whose collidesWith
                // is true switches to the explosion phase; no damage is dealt at this point.
                bounds.setX(getX() + 110f);
                if (!isCasting) {
                    for (int i = 0; i < spriteSource.size; i++) {
                        BattleUnit enemy = spriteSource.get(i);
                        if (GameUtils.isAlive(enemy) && enemy.collidesWith(bounds)) {
                            isCasting = true;
                            break;
                        }
                    }
                }
            }
            // Checked in both phases. Without contact, the beam ends after 1460 units of travel
            // past its 40 start. After contact, offsetY stops growing, so only the explosion end
            // applies.
            if (offsetY >= maxDistance) {
                this.die();
            }
        } else if (skillName.equals("warriorMageHero")) {
            // Warrior: three storm strikes from chained copies of the 20-frame animation (0.65 s,
            // 0.0325 s per frame). Each copy sounds at frame 5, hits at frame 6, and starts the
            // next copy at frame 8.
            if (!GameUtils.idleScreenShown) 
            if (!warriorAnim.isAnimationFinished(elapsedTime)) {
                TextureRegion warriorSpriteFrame = warriorAnim.getKeyFrame(elapsedTime);
                batch.draw(warriorSpriteFrame, getX() - 45f, getY(), originX, originY);
            }
            int warriorFrameIndex = warriorAnim.getKeyFrameIndex(elapsedTime);
            if (warriorFrameIndex >= 5 && !isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
            }
            if (warriorFrameIndex >= 6 && !isCasting) {
                isCasting = true;
                bounds.setX(getX());
                applyHitsToTargets();
                GameData.getInstance().shakeCamera(25f, 250f, false, 0f);
            }
            // Frame 8 comes at 0.26 s. getKeyFrameIndex stays at 19 after the copy ends, so this
            // block keeps running and startX keeps advancing.
            if (warriorFrameIndex >= 8)
            {
                if (!GameUtils.paused)
                startX += frameDelta;
                if (!GameUtils.idleScreenShown) 
                if (!warriorAnim.isAnimationFinished(startX)) {
                    TextureRegion warriorSpriteFrame1 = warriorAnim.getKeyFrame(startX);
                    batch.draw(warriorSpriteFrame1, getX() + 155f, getY(), originX, originY);
                }
                warriorFrameIndex = warriorAnim.getKeyFrameIndex(startX);
                if (warriorFrameIndex >= 5 && !isBlocked) {
                    isBlocked = true;
                    SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
                }
                // Second strike, 200 to the right, with isHitting as its once-only flag.
                if (warriorFrameIndex >= 6 && !isHitting) {
                    isHitting = true;
                    bounds.setX(getX() + 200f);
                    applyHitsToTargets();
                    GameData.getInstance().shakeCamera(25f, 250f, false, 0f);
                }
                if (warriorFrameIndex >= 8)
                {
                    if (!GameUtils.paused)
                    startY += frameDelta;
                    if (!GameUtils.idleScreenShown) 
                    {
                    TextureRegion warriorSpriteFrame1 = warriorAnim.getKeyFrame(startY);
                    batch.draw(warriorSpriteFrame1, getX() + 55f, getY(), originX, originY);
                    }
                    warriorFrameIndex = warriorAnim.getKeyFrameIndex(startY);
                    if (warriorFrameIndex >= 5 && !isDodged) {
                        isDodged = true;
                        SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
                    }
                    // Third strike, 100 to the right, with isMoving as its once-only flag.
                    if (warriorFrameIndex >= 6 && !isMoving) {
                        isMoving = true;
                        bounds.setX(getX() + 100f);
                        applyHitsToTargets();
                        GameData.getInstance().shakeCamera(25f, 250f, false, 0f);
                    }
                }
            }
            // The end is keyed to the third copy's clock, which advances only after the second
            // copy has reached frame 8.
            if (warriorAnim.isAnimationFinished(startY)) {
                this.die();
            }
        } else if (skillName.equals("skeletonKingHero")) {
            // Skeleton king: four pulses from frame 3 (about 0.108 s), 0.15 s apart, with shakes
            // on the first and fourth. The 0.9 s animation ends the actor.
            if (skeletonAnim.isAnimationFinished(elapsedTime)) {
                this.die();
                return;
            }
            if (!GameUtils.idleScreenShown)
            {
                TextureRegion flash1kingSpriteFrame = skeletonAnim.getKeyFrame(elapsedTime);
                batch.draw(flash1kingSpriteFrame, getX() - 160f, getY() - 0f, originX, originY);
            }
            int skeletonkingFrameIndex = skeletonAnim.getKeyFrameIndex(elapsedTime);
            if (skeletonkingFrameIndex < 3)
               return;
            if (!isCasting && frameCount < 4) {
                isCasting = true;
                bounds.setX(getX());
                if (frameCount == 0 || frameCount == 3) {
                    GameData.getInstance().shakeCamera(20f, 250f, false, 0f);
                }
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy) && bounds.overlaps(enemy.getSettings()))
                        tryHit(enemy);
                }
            }
            // Only the increment is guarded, and frameCount stops advancing while paused is
            // set.
            if (!GameUtils.paused)
            flashTime += frameDelta;
            if (flashTime >= 0.15f && frameCount < 4) {
                flashTime = 0;
                frameCount++;
                isCasting = false;
            }
        } else {
            // unknown hero type: nothing to play
            this.die();
        }
    }

}
