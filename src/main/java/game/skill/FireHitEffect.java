/*
 * Plays a fire skill as a cascade of up to four flame bursts, each followed by a tall pillar, and
 * hits units under each pillar. The constructor builds the two animations; initWithSkill anchors
 * the actor to the caster and zeroes the stage clocks; draw, called every frame, runs the stages.
 * Each stage keeps its own clock and starts when the previous stage's burst reaches a set frame.
 * Each stage also has its own once-only flags for its sound and its hit, and every hit test uses
 * the shared bounds, which each stage moves to its own x. The fourth stage runs only when
 * skillLevel is above zero, and it deals double skillPower.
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

public class FireHitEffect extends CombatActor {
    /**
     * The burst is built from regions appear2 1 to 9 at 0.055 s per frame, 0.495 s in all. Every
     * stage replays it on its own clock.
     */
    public Animation<TextureRegion> appearAnim;
    /**
     * Per-stage clocks in seconds, advanced by frameDelta only while not paused. The four
     * PulseTime clocks drive the four pillars, and firstHitTime drives the third burst. The first
     * burst runs on elapsedTime, the second on startX and the fourth on hitTime.
     */
    float firstHitTime = 0f, firstPulseTime = 0f, secondPulseTime = 0f,thirdPulseTime = 0f, fourthPulseTime = 0f;
    /**
     * Once-only hit flag of the third stage. The other stages use inherited flags instead:
     * isCasting, isHitting and isDamaged.
     */
    boolean thirdHitDone = false;

    public FireHitEffect() {
        TextureAtlas atlas = GameUtils.getAtlas("skill");
        int i = 0;
        TextureRegion[] frames = new TextureRegion[8];
        while (i < 8) {
            // The array index is read before ++i runs, so frames[0] gets region index 1 and
            // frames[7] gets index 8.
            frames[i] = atlas.findRegion("appear1", ++i);
        }
        // idleAnim is the pillar: 8 frames at 0.055 s make 0.44 s. The end check in draw compares
        // the last pillar clock with this length.
        idleAnim = new Animation<>(0.055f, frames);
        i = 0;
         frames = new TextureRegion[9];
        while (i < 9) {
            frames[i] = atlas.findRegion("appear2", ++i);
        }
        appearAnim = new Animation<>(0.055f, frames);
        // The size is set only here. init and draw only move bounds.
        bounds.setSize(200f, 150f);
    }

    @Override
    public void initWithSkill(Hero unit, Array<BattleUnit> source, String skillName) {
        super.initWithSkill(unit, source, skillName);
        
        // The actor sits 30 units right of the caster's hit box, at the caster's y. Every burst,
        // pillar and hit area in draw is an offset from this point.
        setPosition(unit.updateHitBox().x + 30f, unit.getSettings().y);
        // bounds keeps this y for the whole cast; the stages in draw change only its x.
        bounds.setPosition(getX(), getY() - 40f);
        // The clocks and the third-stage flag are zeroed so that a new cast starts every stage
        // from its first frame. A leftover pillar clock past 0.44 s would make the end check in
        // draw call die on the first frame.
        firstHitTime = 0f;
        firstPulseTime = 0f;
        secondPulseTime = 0f;
        thirdPulseTime = 0f;
        fourthPulseTime = 0f;
        thirdHitDone = false;
        isDamaged = false;

        SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        // Stage one: once the first burst reaches frame 1, after 0.055 s on elapsedTime, its
        // pillar starts and its single hit fires.
        int appearFrameIndex = appearAnim.getKeyFrameIndex(elapsedTime);
        if (appearFrameIndex >= 1) {
            if (!GameUtils.paused)
            firstPulseTime += frameDelta;
            if (!idleAnim.isAnimationFinished(firstPulseTime)) {
                if (!GameUtils.idleScreenShown) {
                    TextureRegion spriteFrame = idleAnim.getKeyFrame(firstPulseTime);
                    batch.draw(spriteFrame, getX() - 5f, getY() - 45f, 220f, 680f);
                }
            }
            // isCasting limits this to one pass over every living unit overlapping bounds at its
            // starting place (actor x, y - 40, 200 x 150). One camera shake follows.
            if (!isCasting) {
                isCasting = true;
                for (int i = 0; i < spriteSource.size; i++) {
                    BattleUnit unit = (BattleUnit) spriteSource.get(i);
                    if (GameUtils.isAlive(unit) && unit.overlapsRect(bounds))
                        tryHit(unit);
                }
                GameData.getInstance().shakeCamera(30f, 300f, false, 0f);
            }
        }
        if (!appearAnim.isAnimationFinished(elapsedTime)) {
            if (!GameUtils.idleScreenShown) {
                TextureRegion spriteFrame = appearAnim.getKeyFrame(elapsedTime);
                batch.draw(spriteFrame, getX() - 85f, getY() - 45f, 380f, 320f);
            }
        }
        // Stage two opens when the first burst is at frame 2 (0.11 s). From here appearFrameIndex
        // holds the second burst's frame, read from startX before this frame's increment.
        if (appearFrameIndex >= 2) {
            appearFrameIndex = appearAnim.getKeyFrameIndex(startX);
            if (appearFrameIndex >= 1) {
                if (!GameUtils.paused)
                secondPulseTime += frameDelta;
                if (!idleAnim.isAnimationFinished(secondPulseTime)) {
                    if (!GameUtils.idleScreenShown) {
                        TextureRegion spriteFrame = idleAnim.getKeyFrame(secondPulseTime);
                        batch.draw(spriteFrame, getX() + 200f, getY() - 45f, 220f, 680f);
                    }
                }
                if (!isCritical) {
                    isCritical = true;
                    SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
                }
                // Hits are tried only while the burst index is 1 to 7. getKeyFrameIndex stays at 8
                // once the nine-frame burst has passed 0.44 s, which closes the window, so frames
                // with no overlap keep trying until then.
                if (!isHitting && appearFrameIndex <= 7) {
                    boolean hitAny = false;
                    // bounds moves to the second pillar (x + 205) only while isBlocked is unset,
                    // that is, before stage three has played its sound.
                    if (!isBlocked)
                    bounds.setPosition(getX() + 205f, bounds.y);
                    
                    for (int i = 0; i < spriteSource.size; i++) {
                        BattleUnit unit = (BattleUnit) spriteSource.get(i);
                        if (GameUtils.isAlive(unit) && unit.overlapsRect(bounds)) {
                            isHitting = true;
                            tryHit(unit);
                            hitAny = true;
                        }
                    }

                    if (hitAny) {
                        isHitting = true;
                    }
                }
            }

            // This clock starts only once stage two is entered, so the second burst plays at least
            // 0.11 s after the first and 200 units to its right (x + 115 against x - 85).
            if (!GameUtils.paused)
            startX += frameDelta;
            if (!appearAnim.isAnimationFinished(startX)) {
                if (!GameUtils.idleScreenShown) {
                    TextureRegion spriteFrame = appearAnim.getKeyFrame(startX);
                    batch.draw(spriteFrame, getX() + 115f, getY() - 45f, 380f, 320f);
                }
            }

            // Stage three opens at second-burst frame 3, 0.165 s on startX. appearFrameIndex then
            // switches to the third burst's frame on firstHitTime.
            if (appearFrameIndex >= 3) {
                appearFrameIndex = appearAnim.getKeyFrameIndex(firstHitTime);
                if (appearFrameIndex >= 1) {
                    if (!GameUtils.paused)
                    thirdPulseTime += frameDelta;
                    if (!idleAnim.isAnimationFinished(thirdPulseTime)) {
                        if (!GameUtils.idleScreenShown) {
                            TextureRegion spriteFrame = idleAnim.getKeyFrame(thirdPulseTime);
                            batch.draw(spriteFrame, getX() + 95f, getY() - 45f, 220f, 680f);
                        }
                    }

                    if (!isBlocked) {
                        isBlocked = true;
                        SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
                    }
                    // The third hit tests bounds at x + 105, between the first and second pillars.
                    // thirdHitDone stops further tries after any frame in which a unit was hit.
                    if (!thirdHitDone && appearFrameIndex <= 7) {
                        boolean hitAny = false;
                        bounds.setPosition(getX() + 105f, bounds.y);
              
                        for (int i = 0; i < spriteSource.size; i++) {
                            BattleUnit unit = (BattleUnit) spriteSource.get(i);
                            if (GameUtils.isAlive(unit) && unit.overlapsRect(bounds)) {
                                thirdHitDone = true;
                                tryHit(unit);
                                hitAny = true;
                            }
                        }

                        if (hitAny) {
                            thirdHitDone = true;
                        }
                    }
                }

                if (!GameUtils.paused)
                firstHitTime += frameDelta;
                if (!appearAnim.isAnimationFinished(firstHitTime)) {
                    if (!GameUtils.idleScreenShown) {
                        TextureRegion spriteFrame = appearAnim.getKeyFrame(firstHitTime);
                        batch.draw(spriteFrame, getX() + 15f, getY() - 45f, 380f, 320f);
                    }
                }
                // Stage four exists only when skillLevel is above zero. It opens at third-burst
                // frame 5, 0.275 s on firstHitTime, a longer wait than the earlier stages use.
                if (skillLevel > 0) {
                    if (appearFrameIndex >= 5) {
                        appearFrameIndex = appearAnim.getKeyFrameIndex(hitTime);
                        if (appearFrameIndex >= 1) {
                            if (!GameUtils.paused)
                            fourthPulseTime += frameDelta;
                            if (!idleAnim.isAnimationFinished(fourthPulseTime)) {
                                if (!GameUtils.idleScreenShown) {
                                    TextureRegion spriteFrame = idleAnim.getKeyFrame(fourthPulseTime);
                                    batch.draw(spriteFrame, getX() + 35f, getY() - 45f, 340f, 700f);
                                }
                            }

                            // isDodged makes the louder sound and the stronger shake (35 rather
                            // than 30) of the final pillar happen once.
                            if (!isDodged) {
                                isDodged = true;
                                SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
                                GameData.getInstance().shakeCamera(35f, 350f, false, 0f);
                            }
                            // The last hit returns bounds to the actor's x and passes skillPower *
                            // 2 to tryHitWithPower; for example, a skillPower of 40 becomes 80.
                            if (!isDamaged && appearFrameIndex <= 7) {
                                boolean hitAny = false;
                                bounds.setPosition(getX(), bounds.y);
                                for (int i = 0; i < spriteSource.size; i++) {
                                    BattleUnit unit = (BattleUnit) spriteSource.get(i);
                                    if (GameUtils.isAlive(unit) && unit.overlapsRect(bounds)) {
                                        isDamaged = true;
                                        tryHitWithPower(unit, skillPower * 2f);
                                        hitAny = true;
                                    }
                                }

                                if (hitAny) {
                                    isDamaged = true;
                                }
                            }
                        }
                        if (!GameUtils.paused)
                        hitTime += frameDelta;
                        if (!appearAnim.isAnimationFinished(hitTime)) {
                            if (!GameUtils.idleScreenShown) {
                                TextureRegion spriteFrame = appearAnim.getKeyFrame(hitTime);
                                batch.draw(spriteFrame, getX() - 25f, getY() - 45f, 460f, 330f);
                            }
                        }
                    }
                }

            }
        }
        // The effect ends when the last pillar finishes: the fourth when skillLevel > 0, otherwise
        // the third. Pillar timers do not advance while paused is set.
        if (skillLevel > 0 ? idleAnim.isAnimationFinished(fourthPulseTime) : idleAnim.isAnimationFinished(thirdPulseTime))
            this.die();
    }

}
