/*
 * Defines an enemy hero with a plain attack and a separate flame attack, each drawn with its own
 * scale per band of frames. loadAtlas places the spawn point 80 left of the requested x and builds
 * the idle animation at 100 by 75 scaled by 2.25. initHero then copies that scaled size into the
 * walk, attack and skill sizes and builds the walk, attack, flame and death animations. While
 * skillActive is set, checkAttackEnd and drawAttack follow hurtAnim, which holds the flame frames,
 * and the hit adds a pooled StrikeHeroSkill. Otherwise they follow attackAnim, and the hit goes
 * through attackWith. act runs updateAi after the superclass update.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.StrikeHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class DarkKnight extends Hero {
    @Override
    public void attackTarget() {
        // In skill mode the hit becomes a StrikeHeroSkill from the libGDX pool, set up with this
        // unit and its allies and enemies and added as a child; otherwise the current target is
        // hit directly.
        if (skillActive) {
            StrikeHeroSkill effect = Pools.obtain(StrikeHeroSkill.class);
            effect.initWithUnit(this, allies, enemies, getName());

            addActor(effect);
        } else {
            attackWith(target);
        }
    }

    @Override
    public boolean beginIntro(String skillId) {
        // Returns false and leaves state alone while a skill runs; otherwise it runs the
        // superclass intro and then sets state 'A'.
        if (skillActive)
            return false;

        super.beginIntro(skillId);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // The whole check is skipped while hitFrame is not positive; initHero sets it to 5.
        if (hitFrame > 0) {
            if (skillActive) {
                // Skill mode follows the flame animation: once it has finished, resetState ends
                // the attack and the method returns before any hit.
                if (hurtAnim.isAnimationFinished(stateTime)) {
                    resetState();
                    return;
                }

                // Waits until the flame frames reach hurtHitFrame, which is 5. The hitDone flag
                // stops a second hit later in the same animation.
                if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame || hitDone) {
                    return;
                }
            } else {
                if (attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                    return;
                }

                // The plain attack uses the same gate, firing at hitFrame 5 of its 12 frames.
                if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame || hitDone) {
                    return;
                }
            }

            // hitDone is set before attackTarget, so later calls during the same animation return
            // early at the hitDone check.
            hitDone = true;
            attackTarget();
        }
    }

    @Override
    public void drawAttack(Batch batch, float parentAlpha, float dt) {
        float s0, t0, s1, t1;
        TextureRegion region;

        // Each frame band is drawn at its own scale of attackWidth and attackHeight, and nothing
        // is drawn while idleScreenShown is set. Skill: indices 0–4 at 1.02, 5–11 at 1.18, 12
        // onward at 1.04. Plain attack: 0–2 at 1.07, 3–4 at 1.05, 5–10 at 1.16, 11 onward at 1.06.
        // With attackWidth 225, 1.16 gives 261.
        if (skillActive) {
            // Flame frames come from hurtAnim, so the scale bands follow hurtAnim's key frame
            // index, not attackAnim's.
            int index = hurtAnim.getKeyFrameIndex(stateTime);
            if (index <= 4) {
                s0 = attackWidth * 1.02f;
                t0 = attackHeight * 1.02f;

                if (!GameUtils.idleScreenShown) {
                    region = hurtAnim.getKeyFrame(stateTime);

                    // Facing left, drawing starts at getX() plus the scaled width with a negative
                    // width, which mirrors the frame back over the same span.
                    s1 = !facingLeft ? getX() : getX() + s0;
                    t1 = getY();

                    batch.draw(
                            region,
                            s1, t1,
                            !facingLeft ? s0 : -s0,
                            t0
                    );
                }
            } else {
                if (index <= 11) {
                    s0 = attackWidth * 1.18f;
                    t0 = attackHeight * 1.18f;

                    if (!GameUtils.idleScreenShown) {
                        region = hurtAnim.getKeyFrame(stateTime);

                        s1 = !facingLeft ? getX() : getX() + s0;
                        t1 = getY();

                        batch.draw(
                                region,
                                s1, t1,
                                !facingLeft ? s0 : -s0,
                                t0
                        );
                    }
                } else {
                    s0 = attackWidth * 1.04f;
                    t0 = attackHeight * 1.04f;

                    if (!GameUtils.idleScreenShown) {
                        region = hurtAnim.getKeyFrame(stateTime);

                        s1 = !facingLeft ? getX() : getX() + s0;
                        t1 = getY();

                        batch.draw(
                                region,
                                s1, t1,
                                !facingLeft ? s0 : -s0,
                                t0
                        );
                    }
                }
            }
        } else {
            // For example, index 7 falls in the 5 to 10 band, so with attackWidth 225 the frame is
            // about 261 wide.
            int index = attackAnim.getKeyFrameIndex(stateTime);

            if (index <= 2) {
                s0 = attackWidth * 1.07f;
                t0 = attackHeight * 1.07f;

                if (!GameUtils.idleScreenShown) {
                    region = attackAnim.getKeyFrame(stateTime);

                    s1 = !facingLeft ? getX() : getX() + s0;
                    t1 = getY();

                    batch.draw(
                            region,
                            s1, t1,
                            !facingLeft ? s0 : -s0,
                            t0
                    );
                }
            } else {
                if (index <= 4) {
                    s0 = attackWidth * 1.05f;
                    t0 = attackHeight * 1.05f;

                    if (!GameUtils.idleScreenShown) {
                        region = attackAnim.getKeyFrame(stateTime);

                        s1 = !facingLeft ? getX() : getX() + s0;
                        t1 = getY();

                        batch.draw(
                                region,
                                s1, t1,
                                !facingLeft ? s0 : -s0,
                                t0
                        );
                    }
                } else {
                    if (index <= 10) {
                        s0 = attackWidth * 1.16f;
                        t0 = attackHeight * 1.16f;

                        if (!GameUtils.idleScreenShown) {
                            region = attackAnim.getKeyFrame(stateTime);

                            s1 = !facingLeft ? getX() : getX() + s0;
                            t1 = getY();

                            batch.draw(
                                    region,
                                    s1, t1,
                                    !facingLeft ? s0 : -s0,
                                    t0
                            );
                        }
                    } else {
                        s0 = attackWidth * 1.06f;
                        t0 = attackHeight * 1.06f;

                        if (!GameUtils.idleScreenShown) {
                            region = attackAnim.getKeyFrame(stateTime);

                            s1 = !facingLeft ? getX() : getX() + s0;
                            t1 = getY();

                            batch.draw(
                                    region,
                                    s1, t1,
                                    !facingLeft ? s0 : -s0,
                                    t0
                            );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // Places the box 30 units right of bounds.x and a quarter of its 200 height, 50 units,
            // below bounds.y.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight()/4f);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        if (idleAnim == null) {
            TextureRegion[] idle = new TextureRegion[10];

            for (int i = 0; i < idle.length; i++) {
                idle[i] = atlas.findRegion("DarkKnight_Idle", i);

                if (i == 0) {
                    setBounds(spawnX, spawnY, 100, 75);
                }
            }

            // Scales the 100 by 75 base to 225 by 168.75; initHero copies these values into the
            // walk, attack and skill sizes.
            setSize(getWidth() * 2.25f, getHeight() * 2.25f);
            idleAnim = new Animation<>(idleDuration / idle.length, idle);
        }

        rank = 'P';
    }

    @Override
    public void initHero(float cx, float footY, int x, String fileId, BattleStage stage, Array<Hero> enemies, Array<BattleUnit> playerUnits) {
        super.initHero(cx, footY, x, fileId, stage, enemies, playerUnits);
        loadAtlas(cx, footY);

        // These read the size that loadAtlas has just scaled, so loadAtlas must run before these
        // lines.
        walkWidth = getWidth();
        walkHeight = getHeight();

        attackWidth = getWidth();
        attackHeight = getHeight();

        skillWidth = getWidth();
        skillHeight = getHeight();

        if (walkAnim == null) {
            TextureRegion[] walk = new TextureRegion[10];

            for (int i = 0; i < walk.length; i++) {
                walk[i] = atlas.findRegion("DarkKnight_Walk", i);
            }

            walkAnim = new Animation<>(walkDuration / walk.length, walk);

            TextureRegion[] attack = new TextureRegion[12];

            for (int i = 0; i < attack.length; i++) {
                attack[i] = atlas.findRegion("DarkKnight_Attack", i);
            }

            // The hit lands at index 5, and attackFrameTime and attackFrameDuration both get
            // attackDuration spread over the 12 attack frames.
            hitFrame = 5;
            attackFrameTime = attackFrameDuration = attackDuration / attack.length;
            attackAnim = new Animation<>(attackFrameDuration, attack);

            TextureRegion[] flameAttack = new TextureRegion[13];

            for (int i = 0; i < flameAttack.length; i++) {
                flameAttack[i] = atlas.findRegion("DarkKnight_FlameAttack", i);
            }

            hurtHitFrame = 5;
            // The 13 flame frames together span 1.2 times attackDuration, so each frame lasts
            // attackDuration times 1.2 divided by 13. checkAttackEnd fires the skill hit at
            // hurtHitFrame 5.
            hurtFrameTime = hurtFrameDuration = attackDuration * 1.2f / flameAttack.length;
            hurtAnim = new Animation<>(hurtFrameDuration, flameAttack);

            TextureRegion[] death = new TextureRegion[12];

            for (int i = 0; i < death.length; i++) {
                death[i] = atlas.findRegion("DarkKnight_DeathNoBlood", i);
            }

            // The 12 death frames are stored in skillAnim and together span deathDuration.
            skillAnim = new Animation<>(deathDuration / death.length, death);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // Overrides the superclass box size with 180 by 200, which updateHitBox then positions.
        hitBox.setSize(180, 200);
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
        // Puts the spawn point 80 left of the requested x at the same y. super.updateXy is not
        // called.
        offsetX = 80;
        setSpawnPoint(x - offsetX, y);
    }
}
