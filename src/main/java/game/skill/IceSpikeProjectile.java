package game.skill;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import app.ui.BattleActor;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * IceSpikeProjectile — a single ice shard that falls toward a point on the ground.
 *
 * Flow: while falling the shard cycles its frames and accelerates toward its destination;
 * once it reaches the destination y it snaps there, plays the burst animation, damages all
 * overlapping units once, shakes the screen, and dies when the burst animation finishes.
 *
 * Role: damage projectile — spawned by IceConjureSkill.
 */
public class IceSpikeProjectile extends BattleActor {

    // ── Internal animations ───────────────────────────────────────────────────────
    Animation<TextureRegion> burstAnim;
    boolean landed = false;

    /**
     * Built once per instance, so reused spikes keep these animations across launches. Falling
     * frames loop at 0.02s each; the burst is 22 frames × 0.045s ≈ 0.99s.
     */
    public IceSpikeProjectile() {
        TextureAtlas atlas = GameUtils.getAtlas("skill");
        TextureRegion[] spikeFrames = {
            atlas.findRegion("effect200", 1),
            atlas.findRegion("effect200", 2),
            atlas.findRegion("effect200", 3)
        };
        animation = new Animation<TextureRegion>(0.02f, spikeFrames);
        TextureRegion[] burstFrames = new TextureRegion[22];
        for (int i = 0; i < burstFrames.length; i++) {
            burstFrames[i] = atlas.findRegion("effect42_skill0", i + 1);
        }
        burstAnim = new Animation<TextureRegion>(0.045f, burstFrames);
        setSize(90, 190);
        pathState.setSize(150, 150);
    }

    /**
     * Starts the spike 360 above (startX, startY) and aims it at a point to the right of and below that spot.
     *
     * @param target        the casting hero
     * @param battleObjects unit list handed to setupUnit
     * @param atlasName     skill name handed to setupUnit
     * @param startX        horizontal spawn position
     * @param startY        vertical baseline for both the spike and its burst effect
     */
    public void launch(Hero target, Array<BattleUnit> battleObjects, String atlasName, float startX, float startY) {
        super.setupUnit(target, battleObjects, atlasName);
        landed = false;
        setRotation(28);
        setPosition(startX, 360 + startY);
        // maxHealth serves as the fall speed here: it starts at 1200 and grows by 20 on every
        // draw while falling.
        maxHealth = 1200;
        // The destination is 150px right of and 55–65px below the baseline. Starting 360px above,
        // the shard therefore falls steeply down and to the right.
        bounds.setPosition(startX + 150, startY - MathUtils.random(55, 65));
        pathState.setCenter(getX(), bounds.y - 10);
        // energy holds the heading toward the destination; draw feeds it to cos/sin to step the
        // position.
        energy = MathUtils.atan2(bounds.y - getY(), bounds.x - getX());
        idleAnim.set(getX(), 0, 60, 60);
    }

    @Override
    public void draw(Batch canvas, float deltaTime) {
        super.draw(canvas, deltaTime);
        // Reaching or passing the destination y ends the fall. Snapping keeps a large step from
        // leaving the shard below its landing line.
        if (getY() <= bounds.y) {
            setY(bounds.y);
            if (getX() <= 350) {
                idleAnim.setY(getY() + 25);
            }
            landed = true;
            // moveSpeed is the burst timer. It only advances while GameUtils.paused is
            // false.
            if (!burstAnim.isAnimationFinished(moveSpeed)) {
                if (!GameUtils.idleScreenShown) {
                    canvas.draw(burstAnim.getKeyFrame(moveSpeed), getX() - 120, getY(), 250, 250);
                }
                // isDefeated limits the screen shake and the damage pass to the first landed
                // frame.
                if (!isDefeated) {
                    isDefeated = true;
                    GameData.getInstance().shakeCamera(
                        10,
                        200,
                        true,
                        45
                    );
                    for (int i = 0; i < onComplete.size; i++) {
                        BattleUnit unit = onComplete.get(i);
                        // Only living units whose bounds overlap the 150x150 burst rectangle are
                        // hit.
                        if (!GameUtils.isAlive(unit) || !pathState.overlaps(unit.getSettings())) {
                            continue;
                        }
                        canUse(unit);
                    }
                }
            } else {
                die();
            }
            if (!GameUtils.paused) {
                moveSpeed += frameDelta;
            }
        } else {
            if (!GameUtils.idleScreenShown) {
                canvas.draw(
                    animation.getKeyFrame(elapsed, true),
                    getX(),
                    getY(),
                    getOriginX(),
                    getOriginY(),
                    getWidth(),
                    getHeight(),
                    getScaleX(),
                    getScaleY(),
                    getRotation()
                );
            }
            float gx = getX();
            float gy = getY();
            if (!GameUtils.paused) {
                maxHealth += 20.0f;
                gx += MathUtils.cos(energy) * GameUtils.multiply(maxHealth, frameDelta);
                gy += MathUtils.sin(energy) * GameUtils.multiply(maxHealth, frameDelta);
            }
            setPosition(gx, gy);
        }
        // After any movement above, keeps the burst rectangle's left edge 60px left of the shard
        // on every frame.
        pathState.setX(getX() - 60);
    }
}
