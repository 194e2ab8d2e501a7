/*
 * Plays a chained lightning attack as four strikes of the same animation, each drawn 150 units
 * further right. Each strike has its own clock: elapsedTime, startX, thirdTimer and fourthTimer. A
 * strike starts its clock only once the previous one reaches frame 5. Each strike moves the shared
 * hit rectangle and calls hitAllInRange. The first strike fires once; each later one retries every
 * frame until something is hit. The actor dies when the fourth clock's animation finishes.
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

public class StrikeSkill extends CombatActor {

    /**
     * Clocks and latches for strikes three and four. thirdDone and fourthDone are set only when a
     * hit lands. fourthStarted stops strike three from moving the hit rectangle.
     */
    float thirdTimer = 0f;
    boolean thirdDone;
    float fourthTimer;
    boolean fourthDone;
    boolean fourthStarted;

    /**
     * The animation is built once per instance: 24 frames at 0.024 s give 0.576 s per strike.
     */
    public StrikeSkill() {
        thirdDone = false;
        fourthTimer = 0f;
        fourthDone = false;
        fourthStarted = false;

        TextureAtlas atlas = GameUtils.getAtlas("skill");
        TextureRegion[] frames = new TextureRegion[24];
        for (int f = 0; f < 24; f++) {
            frames[f] = atlas.findRegion("effect113_skill0", f);
        }
        idleAnim = new Animation<>(0.024f, frames);

        setSize(364, 350);
        bounds.setSize(150, 150);
    }

    @Override
    public void initWithSkill(Hero shooter, Array<BattleUnit> targets, String name) {
        super.initWithSkill(shooter, targets, name);

        setPosition(shooter.updateHitBox().x + 30, shooter.getSettings().y - 70);
        bounds.setPosition(getX(), getY() + 30);

        // Reset so that a reused instance replays all four strikes from the start.
        thirdTimer = 0f;
        fourthTimer = 0f;
        thirdDone = false;
        fourthDone = false;
        fourthStarted = false;

        // Any level above zero adds a flat 1000 to skillPower; at level 0 it is unchanged.
        if (skillLevel > 0) skillPower += 1000;

        SoundManager.getInstance().playSound("Lighting_Hit_01");
    }

    // Strikes all enemies overlapping the hit area
    public boolean hitAllInRange() {
        // The result says whether any live unit overlapped; later strikes keep retrying while it
        // is false.
        boolean hit = false;
        for (int i = 0; i < spriteSource.size; i++) {
            BattleUnit e = spriteSource.get(i);
            if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                tryHit(e);
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        int firstDraw = idleAnim.getKeyFrameIndex(elapsedTime);

        // The first strike runs one pass at frame 1, whether or not it hits anything.
        if (firstDraw >= 1 && !isCasting) {
            isCasting = true;
            hitAllInRange();
            GameData.getInstance().shakeCamera(25, 250, false, 0);
        }

        if (!idleAnim.isAnimationFinished(elapsedTime)) {
            boolean disableVibration = GameUtils.idleScreenShown;
            // Frames 0–5 are drawn 240 units taller than the rest.
            if (firstDraw <= 5) {
                if (!disableVibration)
                    batch.draw(idleAnim.getKeyFrame(elapsedTime), getX() - 100, getY(), getWidth(), getHeight() + 240);
            } else {
                if (!disableVibration)
                    batch.draw(idleAnim.getKeyFrame(elapsedTime), getX() - 100, getY(), getWidth(), getHeight());
            }
        }

        // Strike two begins once strike one reaches frame 5, about 0.12 s in.
        if (firstDraw >= 5) {
            int secondDraw = idleAnim.getKeyFrameIndex(startX);

            if (!isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSound("Lighting_Hit_01");
            }

            if (secondDraw >= 1 && !isHitting) {
                // isBlocked is set when strike three plays its sound. After that, a pending
                // strike-two retry tests the rectangle wherever a later strike last placed it.
                if (!isBlocked) bounds.setPosition(getX() + 150, bounds.y);
                if (hitAllInRange()) {
                    isHitting = true;
                    GameData.getInstance().shakeCamera(15, 200, false, 0);
                }
            }

            // Stage timers advance only while GameUtils.paused is false. The later stages
            // cannot start until their timers advance.
            if (!GameUtils.paused) startX += frameDelta;
            boolean disableVibration = GameUtils.idleScreenShown;
            if (secondDraw <= 5) {
                if (!disableVibration)
                    batch.draw(idleAnim.getKeyFrame(startX), getX() + 50, getY(), getWidth(), getHeight() + 240);
            } else {
                if (!disableVibration)
                    batch.draw(idleAnim.getKeyFrame(startX), getX() + 50, getY(), getWidth(), getHeight());
            }

            if (secondDraw >= 5) {
                int thirdDraw = idleAnim.getKeyFrameIndex(thirdTimer);

                if (thirdDraw >= 1) {
                    if (!isBlocked) {
                        isBlocked = true;
                        SoundManager.getInstance().playSound("Lighting_Hit_01");
                    }
                    if (!thirdDone) {
                        // Strike three places the rectangle at +300 only until strike four has
                        // started.
                        if (!fourthStarted) bounds.setPosition(getX() + 300, bounds.y);
                        if (hitAllInRange()) {
                            thirdDone = true;
                            GameData.getInstance().shakeCamera(15, 200, false, 0);
                        }
                    }
                }

                if (!GameUtils.paused) thirdTimer += frameDelta;
                disableVibration = GameUtils.idleScreenShown;
                if (thirdDraw <= 5) {
                    if (!disableVibration)
                        batch.draw(idleAnim.getKeyFrame(thirdTimer), getX() + 200, getY(), getWidth(), getHeight() + 240);
                } else {
                    if (!disableVibration)
                        batch.draw(idleAnim.getKeyFrame(thirdTimer), getX() + 200, getY(), getWidth(), getHeight());
                }

                if (thirdDraw >= 5) {
                    int fourthDraw = idleAnim.getKeyFrameIndex(fourthTimer);

                    if (fourthDraw >= 1) {
                        if (!fourthStarted) {
                            fourthStarted = true;
                        }
                        if (!fourthDone) {
                            bounds.setPosition(getX() + 450, bounds.y);
                            if (hitAllInRange()) {
                                fourthDone = true;
                                GameData.getInstance().shakeCamera(15, 200, false, 0);
                            }
                        }
                    }

                    if (!GameUtils.paused) fourthTimer += frameDelta;
                    if (fourthDraw <= 5) {
                        if (!GameUtils.idleScreenShown)
                            batch.draw(idleAnim.getKeyFrame(fourthTimer), getX() + 350, getY(), getWidth(), getHeight() + 240);
                    } else {
                        if (!GameUtils.idleScreenShown)
                            batch.draw(idleAnim.getKeyFrame(fourthTimer), getX() + 350, getY(), getWidth(), getHeight());
                    }
                }
            }
        }

        // fourthTimer stays at 0 until strike three reaches frame 5, so the actor dies only after
        // about 0.936 s of unpaused stage time.
        if (idleAnim.isAnimationFinished(fourthTimer)) die();
    }
}
