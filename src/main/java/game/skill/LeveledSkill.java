/*
 * Plays a slash effect that repeats once or twice more at further offsets, depending on its level.
 * startSkill places and rotates the actor and stores the level and damage. Each draw call then
 * renders up to three copies of one animation, each on its own clock: elapsedTime, startX and
 * startY. A copy starts when the previous copy reaches frame 3. Each copy plays a sound and makes
 * one hitEnemies pass at frame 5, and the actor dies when the copy numbered by the level finishes.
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

public class LeveledSkill extends CombatActor {
    int skillLevel2 = 1;

    public LeveledSkill() {
        TextureAtlas atlas = GameUtils.getAtlas("skill");
        TextureRegion[] frames = new TextureRegion[25];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = atlas.findRegion("effect47_skill0", i);
        }
        // 25 frames at 0.035 seconds each last 0.875 seconds; frame 3 is reached at 0.105 seconds,
        // which is when the next copy starts.
        this.idleAnim = new Animation<>(0.035f, frames);

        setSize(250, 735);
        bounds.setSize(150, 200);
    }

    public void startSkill(Hero hero, Array<BattleUnit> enemies, String key, int level, float damage) {
        super.initWithSkill(hero, enemies, key);
        this.skillLevel2 = level;
        this.skillPower = damage;

        // Place the effect relative to the hero position
        setPosition(hero.updateHitBox().x + 140, hero.getSettings().y - 165);
        // Sets the hit rectangle's y for the whole skill; draw later moves only its x for each
        // copy.
        bounds.setCenter(getX() - 80, getY() + 100);
        setRotation(45);
    }

    /**
     * Calls tryHit on every living enemy whose bounds overlap the hit rectangle, and reports
     * whether at least one enemy was hit.
     */
    public boolean hitEnemies() {
        boolean attacked = false;
        for (int i = 0; i < spriteSource.size; i++) {
            BattleUnit ai = spriteSource.get(i);

            // Check if the enemy is alive and bounds overlap
            if (GameUtils.isAlive(ai) && bounds.overlaps(ai.getSettings())) {
                tryHit(ai);
                attacked = true;
            }
        }
        return attacked;
    }

    @Override
    public void draw(Batch batch, float elapsed) {
        super.draw(batch, elapsed);
        int index = idleAnim.getKeyFrameIndex(elapsedTime);
        if (!idleAnim.isAnimationFinished(elapsedTime)) {
            if (!GameUtils.idleScreenShown)
                batch.draw(idleAnim.getKeyFrame(elapsedTime), getX() + 40, getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        } else {
            // Level 1 ends with the first copy. Higher levels keep the actor alive until their own
            // last copy finishes.
            if (skillLevel2 == 1) {
                die();
            }
        }

        if (index >= 0 && !isCritical) {
            isCritical = true;
            SoundManager.getInstance().playSoundSafely("skill1");
        }

        if (index >= 5 && !isCasting) {
            isCasting = true;
            // The first copy's hit is centred 80 units left of the actor; the later copies centre
            // at +70 and +220.
            bounds.setX(getX() - 80 - bounds.width / 2);
            hitEnemies();
            GameData.getInstance().shakeCamera(20, 200, false, 0);
        }

        // index still holds the first copy's frame here. The second copy starts only once that
        // frame reaches 3, and startX advances only from then.
        if (index >= 3 && skillLevel2 > 1) {
            // startX is used as the second copy's animation time, not as a position.
            index = idleAnim.getKeyFrameIndex(startX);

            if (index >= 0 && !isBlocked) {
                isBlocked = true;
                SoundManager.getInstance().playSoundSafely("skill1");
            }

            if (index >= 5 && !isHitting) {
                isHitting = true;
                bounds.setX(getX() + 70 - bounds.width / 2);
                hitEnemies();
            }

            if (!idleAnim.isAnimationFinished(startX)) {
                if (!GameUtils.idleScreenShown)
                batch.draw(idleAnim.getKeyFrame(startX), getX() + 200, getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            } else {
                if (skillLevel2 == 2) {
                    die();
                }
            }
            // Guarded by paused so the second copy's clock freezes during a pause; elapsedTime for
            // the first copy is not advanced in this method.
            if (!GameUtils.paused)
            startX += frameDelta;

            // index now holds the second copy's frame, so the third copy starts once the second
            // reaches frame 3, timed by startY.
            if (index >= 3 && skillLevel2 > 2) {
                index = idleAnim.getKeyFrameIndex(startY);

                if (index >= 0 && !isDodged) {
                    isDodged = true;
                    SoundManager.getInstance().playSoundSafely("skill1");
                }

                if (index >= 5 && !isMoving) {
                    isMoving = true;
                    bounds.setX(getX() + 220 - bounds.width / 2);
                    hitEnemies();
                }

                if (!idleAnim.isAnimationFinished(startY)) {
                    if (!GameUtils.idleScreenShown)
                    batch.draw(idleAnim.getKeyFrame(startY), getX() + 345, getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                } else {
                    if (skillLevel2 == 3) {
                        die();
                    }
                }
                if (!GameUtils.paused)
                startY += frameDelta;
            }
        }
    }
}
