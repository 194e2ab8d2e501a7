/*
 * Defines an enemy hero that alternates between two plain attacks and reuses the second one as its
 * skill. attackAnim holds the first attack and hurtAnim the second, and the variant field picks
 * between them. resetState flips variant after every reset, so the next attack uses the other
 * animation. checkAttackEnd and drawAttack follow hurtAnim while skillActive is set or when
 * variant is not 'a', and follow attackAnim otherwise. onStatsChanged retimes hurtAnim to a new
 * total duration. attackTarget adds a pooled HeroSkillEffects in skill mode or hits the target.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.HeroSkillEffects;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class Vampire extends Hero {
    @Override
    public void attackTarget() {
        if (skillActive) {
            HeroSkillEffects skillEffects = Pools.obtain(HeroSkillEffects.class);
            skillEffects.initWithUnit(this, allies, enemies, getName());

            addActor(skillEffects);
        } else {
            attackWith(target);
        }
    }

    @Override
    public boolean beginIntro(String skillId) {
        if (skillActive)
            return false;

        super.beginIntro(skillId);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // In skill mode the second attack animation drives the timing: it ends the attack when
        // finished and fires at hurtHitFrame 1.
        if (skillActive) {
            if (hurtAnim.isAnimationFinished(stateTime)) {
                resetState();
                return;
            }

            if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame || hitDone) {
                return;
            }
        } else {
            // Any variant other than 'a' takes the second-attack path below.
            if (variant == 'a') {
                if (attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                    return;
                }

                if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame || hitDone) {
                    return;
                }
            } else {
                if (hurtAnim.isAnimationFinished(stateTime)) {
                    resetState();
                    return;
                }

                if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame || hitDone) {
                    return;
                }
            }
        }

        // Reached only once the chosen animation is at or past its hit frame and hitDone is unset;
        // setting hitDone first makes later calls during the same animation return early.
        hitDone = true;
        attackTarget();
    }

    @Override
    public void resetState() {
        // The flip follows the superclass reset, so each resetState call, including those in
        // checkAttackEnd, swaps the next attack.
        super.resetState();

        // Alternate between the two attack animations
        if (variant == 'a') {
            variant = 'b';
        } else {
            variant = 'a';
        }
    }

    @Override
    public void drawAttack(Batch batch, float parentAlpha, float dt) {
        TextureRegion region;
        float s0;
        float t0;
        float s1;
        float t1;

        // Nothing is drawn while idleScreenShown is set. Here s0 and t0 are the position, and s1
        // and t1 the size. Facing left, a negative s1 draws back from getX() plus the width.
        if (skillActive) {
            if (GameUtils.idleScreenShown)
                return;

            region = hurtAnim.getKeyFrame(stateTime);
            // Skill frames use hurtWidth and hurtHeight, which initHero sets to the same size as
            // the attack.
            s0 = !facingLeft ? getX() : getX() + hurtWidth;
            t0 = getY();
            s1 = !facingLeft ? hurtWidth : -hurtWidth;
            t1 = hurtHeight;
        } else {
            if (variant == 'a') {
                if (GameUtils.idleScreenShown)
                    return;

                region = attackAnim.getKeyFrame(stateTime);
                s0 = !facingLeft ? getX() : getX() + attackWidth;
                t0 = getY();
                s1 = !facingLeft ? attackWidth : -attackWidth;
                t1 = attackHeight;
            } else {
                if (GameUtils.idleScreenShown)
                    return;

                // Variant 'b' draws frames from the second attack, sized with attackWidth and
                // attackHeight.
                region = hurtAnim.getKeyFrame(stateTime);
                s0 = !facingLeft ? getX() : getX() + attackWidth;
                t0 = getY();
                s1 = !facingLeft ? attackWidth : -attackWidth;
                t1 = attackHeight;
            }
        }

        batch.draw(
            region,
            s0, t0,
            s1, t1
        );
    }

    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight()/4f);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        if (idleAnim == null) {
            TextureRegion[] idle = new TextureRegion[6];

            for (int i = 0; i < idle.length; i++) {
                idle[i] = atlas.findRegion("Vampire_Idle", i);

                if (i == 0) {
                    setBounds(spawnX, spawnY, 130, 72);
                }
            }

            speedScale = 2.46f;

            // 130 by 72 times 2.46 gives 319.8 by 177.12.
            setSize(getWidth() * speedScale, getHeight() * speedScale);
            // Idle frames use a fixed 0.06 seconds each, so the 6-frame loop lasts 0.36 seconds.
            idleAnim = new Animation<>(0.06f, idle);
        }

        rank = 'P';
    }

    @Override
    public void initHero(float cx, float footY, int x, String fileId, BattleStage stage, Array<Hero> enemies, Array<BattleUnit> playerUnits) {
        super.initHero(cx, footY, x, fileId, stage, enemies, playerUnits);
        loadAtlas(cx, footY);

        walkWidth = 130 * speedScale;
        walkHeight = 72 * speedScale;

        attackWidth = 130 * speedScale;
        attackHeight = 72 * speedScale;

        hurtWidth = 130 * speedScale;
        hurtHeight = 72 * speedScale;

        skillWidth = 130 * speedScale;
        skillHeight = 72 * speedScale;

        if (walkAnim == null) {
            TextureRegion[] walk = new TextureRegion[10];

            for (int i = 0; i < walk.length; i++) {
                walk[i] = atlas.findRegion("Vampire_Run", i);
            }

            walkAnim = new Animation<>(0.05f, walk);

            TextureRegion[] attack = new TextureRegion[10];

            for (int i = 0; i < attack.length; i++) {
                attack[i] = atlas.findRegion("Vampire_Attack1", i);
            }

            // The first attack hits at index 4 of its 10 frames, each lasting attackDuration
            // divided by 10.
            hitFrame = 4;
            attackFrameTime = attackFrameDuration = attackDuration / attack.length;
            attackAnim = new Animation<>(attackFrameDuration, attack);

            TextureRegion[] flameAttack = new TextureRegion[10];

            for (int i = 0; i < flameAttack.length; i++) {
                flameAttack[i] = atlas.findRegion("Vampire_Attack2", i);
            }

            // The second attack hits at index 1, earlier than the first, over the same
            // attackDuration split into 10 frames.
            hurtHitFrame = 1;
            hurtFrameTime = hurtFrameDuration = attackDuration / flameAttack.length;
            hurtAnim = new Animation<>(hurtFrameDuration, flameAttack);

            TextureRegion[] death = new TextureRegion[17];

            for (int i = 0; i < death.length; i++) {
                death[i] = atlas.findRegion("Vampire_Death", i);
            }

            // The 17 death frames at 0.04 seconds each last 0.68 seconds in skillAnim.
            skillAnim = new Animation<>(0.04f, death);
        }
    }

    @Override
    public void onStatsChanged(float phaseHurtDuration, float skillDuration) {
        // Spreads phaseHurtDuration over hurtAnim's frame count: with 10 frames and 0.5 seconds,
        // each frame gets 0.05.
        hurtFrameTime = hurtFrameDuration = phaseHurtDuration / hurtAnim.getKeyFrames().length;

        // setFrameDuration is called only when the new per-frame time differs from the current
        // one.
        if (hurtAnim.getFrameDuration() != hurtFrameTime) {
            hurtAnim.setFrameDuration(hurtFrameTime);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        hitBox.setSize(320, 200);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        cooldown = 0.1f;
    }

    @Override
    public void updateXy(float x, float y) {
        // Puts the spawn point 117 left of the requested x at the same y.
        offsetX = 117;
        setSpawnPoint(x - offsetX, y);
    }
}
