/*
 * Plays a miner skill effect as a small state machine chosen by the string passed to start and
 * stepped once per frame inside draw. start clears every run flag, positions the actor and loads
 * only the textures its state needs, caching them in fields. draw accumulates frame time, renders
 * the current state and, when that state's sequence ends, removes the rocks and this actor from
 * the stage. The rock images are added to the stage as separate actors so their move actions run
 * on their own, which is why hasActiveRock checks them as well as the active flag.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import app.asset.GameUtils;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 광부 폭탄 스킬의 연출액터.
 * 광부의 픽 스윙, 암석 투사체, 폭발 이펙트를 단계별로 애니메이션 처리한다.
 */
public class MinerBoomActor extends Actor {
    public boolean active = false;
    /**
     * Set by the pick hit in "miner" or when the fuse ends in "boom"; in "boom" it also limits the
     * explosion sound to one play.
     */
    public boolean exploded = false;
    /**
     * Set only when the "boom" or "boomExplosion" explosion runs out, never by the other states.
     */
    public boolean finished = false;
    /**
     * Three debris images built once and reused by every start; scatterRocks puts them on the
     * stage and the end of each sequence removes them.
     */
    Image[] rocks = new Image[3];
    Image pickTool;
    Animation<TextureRegion> boomAnim;
    Animation<TextureRegion> explosionAnim;
    TextureRegion icon;
    String state = "";
    float stateTime = 0;
    /**
     * A separate clock for the explosion phase of "boom", so the fuse time held in stateTime does
     * not shift the explosion frames.
     */
    float explosionTime = 0;
    /**
     * Lets draw call scatterRocks every frame while the throw starts only once per start.
     */
    boolean rocksScattered = false;
    /**
     * False while the pick swings forward, true while it swings back after the hit.
     */
    boolean clashing = false;
    float swingAngle = 0;
    int hitCount = 0;

    /**
     * MinerBoomActor를 생성하고 암석 이미지를 초기화한다.
     */
    public MinerBoomActor() {
        // Region suffixes are 1-based, so the three images use the rock regions ending in 1, 2 and
        // 3.
        for (int i = 0; i < rocks.length; i++) {
            rocks[i] = new Image(GameUtils.getAtlas("object").findRegion("rockE" + (i + 1)));
            rocks[i].setSize(30, 30);
        }
    }

    /**
     * 활성 상태이거나 스테이지에 남아 있는 암석이 있는지 확인한다.
     */
    public boolean hasActiveRock() {
        if (active) return true;
        for (int i = 0; i < rocks.length; i++) {
            // A rock keeps a stage from scatterRocks until it is removed, so this reports debris
            // still shown after active is already false.
            if (rocks[i] != null && rocks[i].getStage() != null) return true;
        }
        return false;
    }

    /**
     * 광부 폭탄 연출 시작을 처리한다.
     *
     * @param s      . 연출 상태 이름
     * @param x      . x 좌표
     * @param y      . y 좌표
     */
    public void start(String s, float x, float y) {
        // Every per-run field is cleared, so one actor can be replayed; textures loaded by earlier
        // starts are kept.
        state = s;
        stateTime = 0;
        explosionTime = 0;
        active = true;
        exploded = false;
        finished = false;
        rocksScattered = false;
        clashing = false;
        swingAngle = 0;
        hitCount = 0;
        setPosition(x, y);

        // A state name not listed here loads nothing, and draw renders nothing for it.
        if (state.equals("miner")) {
            if (pickTool == null) {
                pickTool = new Image(GameUtils.getAtlas("object").findRegion("minerPick"));
                pickTool.setOrigin(16);
            }
        } else if (state.equals("minerRock")) {
            // 추가로 불러올 리소스가 없다
        } else if (state.equals("readyBoom")) {
            if (icon == null)
                icon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("skill6"));
        } else if (state.equals("boom")) {
            if (icon == null)
                icon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("skill6"));

            // 8 fuse frames of 0.027 s give a fuse of about 0.216 s before the explosion starts.
            if (boomAnim == null) {
                TextureAtlas txAtlas = GameUtils.getAtlas("effect");
                TextureRegion[] tx = new TextureRegion[8];
                for (int i = 0; i < 8; i++) {
                    tx[i] = txAtlas.findRegion("boom" + (i + 1));
                }
                boomAnim = new Animation<TextureRegion>(0.027f, tx);
            }
            if (explosionAnim == null) {
                // 11 numbered "appear" frames of 0.032 s, about 0.352 s in total.
                TextureAtlas txAtlas = GameUtils.getAtlas("object");
                TextureRegion[] tx = new TextureRegion[11];
                for (int i = 0; i < tx.length; i++)
                    tx[i] = txAtlas.findRegion("appear", i + 1);
                explosionAnim = new Animation<TextureRegion>(0.032f, tx);
            }
            SoundManager.getInstance().playClip("boomWick");
        } else if (state.equals("boomExplosion")) {
            // explosionAnim is shared with "boom" and built only when null, so whichever of the
            // two states loads it first decides the frames both show afterwards.
            if (explosionAnim == null) {
                TextureRegion tmpTR = GameUtils.getAtlas("object").findRegion("boxEffect");
                // The region is cut into a 4 by 4 grid and read row by row; 16 frames at 0.035 s
                // last 0.56 s.
                TextureRegion[][] boxTRs = tmpTR.split(tmpTR.getRegionWidth() / 4, tmpTR.getRegionHeight() / 4);
                TextureRegion[] tx = new TextureRegion[16];
                int index = 0;
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++)
                        tx[index++] = boxTRs[i][j];
                }
                explosionAnim = new Animation<TextureRegion>(0.035f, tx);
            }
        }
    }

    /**
     * Each rock starts 15 right of and 80 above the actor's origin and moves up 20 and sideways by
     * a random amount in [-50, 50), easing out over 0.22 s. The rocks join this actor's stage, so
     * the actor must already be on one.
     */
    void scatterRocks() {
        if (rocks == null || rocksScattered) return;
        rocksScattered = true;
        for (int i = 0; i < rocks.length; i++) {
            rocks[i].setPosition(getX() + 15 , getY() + 80);
            float targetY = 20;
            float targetX = (MathUtils.random.nextFloat() - 0.5f) * 100;
            MoveByAction rockThrow = Actions.moveBy(targetX, targetY, 0.22f);
            if (rockThrow != null) {
                rockThrow.setInterpolation(Interpolation.pow2Out);
                getStage().addActor(rocks[i]);
                rocks[i].addAction(rockThrow);
            }
        }
    }

    /** 상태를 리셋한다. */
    public void reset() {
        state = "";
        stateTime = 0;
        active = false;
        exploded = false;
        finished = false;
        rocksScattered = false;
        clashing = false;
        swingAngle = 0;
        hitCount = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();

        if (state.equals("miner")) {
            // The rotation is applied before swingAngle changes below, so the drawn pick lags the
            // updated angle by one frame.
            pickTool.setRotation(swingAngle);
            pickTool.setPosition(getX() + 30 , getY() + 25);
            pickTool.draw(batch, parentAlpha);

            // Forward swing: about 15 per frame, so from 0 the angle reaches roughly 60.07 after
            // four frames at 60 fps and the hit fires on the fifth.
            if (!clashing) {
                if (swingAngle >= 60) {
                    clashing = true;
                    exploded = true;
                    stateTime = 0;
                    SoundManager.getInstance().playClip("clash1");
                    scatterRocks();
                    // Skips the angle update on the hit frame.
                    return;
                }
                swingAngle += 15 + Gdx.graphics.getDeltaTime();
            } else {
                // Back swing: from about 60.07 at 6 per frame it takes 11 frames to reach 0 or
                // below, and the next frame ends the sequence.
                if (swingAngle <= 0) {
                    clashing = false;
                    hitCount++;
                    // hitCount is 1 after the first back swing, so a single swing always ends the
                    // sequence.
                    if (hitCount >= 1) {
                        active = false;
                        for (int i = 0; i < rocks.length; i++)
                            rocks[i].remove();
                        remove();
                    }
                    return;
                }
                swingAngle -= 6;
            }
        } else if (state.equals("minerRock")) {
            scatterRocks();
            // Rocks are removed 0.15 s in, before their 0.22 s throw finishes.
            if (stateTime >= 0.15f && rocks != null) {
                for (int i = 0; i < rocks.length; i++)
                    rocks[i].remove();
                active = false;
                remove();
                return;
            }

        } else if (state.equals("readyBoom")) {
            if (icon != null) {
                batch.draw(icon, getX(), getY(), 80, 80);
            }
            // Active is cleared on the first frame but the actor is not removed, so the icon keeps
            // drawing for as long as it stays on the stage in this state.
            active = false;
        } else if (state.equals("boom")) {

            if (!boomAnim.isAnimationFinished(stateTime)) {
                if (icon != null) {
                    batch.draw(icon, getX(), getY(), 80, 80);
                }
                TextureRegion keyframe = boomAnim.getKeyFrame(stateTime);
                // The 120 by 120 fuse frame sits 20 left of and below the 80 by 80 icon, so both
                // share a centre 40 in from the origin.
                batch.draw(keyframe, getX() - 20, getY() - 20, 120, 120);
                return;
            }

            if (!exploded) {
                SoundManager.getInstance().playClip("explosion1");
                exploded = true;
            }

            scatterRocks();

            // Rocks are thrown when the fuse ends and removed once the explosion clock reaches 0.2
            // s.
            if (explosionTime >= 0.2f) {
                if (rocks != null) {
                    for (int i = 0; i < rocks.length; i++)
                        rocks[i].remove();
                }
            }

            // explosionTime only starts counting after the fuse, so the explosion always begins at
            // its first frame.
            explosionTime += Gdx.graphics.getDeltaTime();
            if (explosionAnim.isAnimationFinished(explosionTime)) {
                active = false;
                finished = true;
                remove();
                return;
            }

            TextureRegion keyframe = explosionAnim.getKeyFrame(explosionTime);
            // With its left edge 170 left of x + 40 and a width of 340, the frame is centred
            // horizontally on x + 40 and vertically on y + 65.
            batch.draw(keyframe, getX() + 40 - 170, getY() + 40 - 115, 340, 280);

        } else if (state.equals("boomExplosion")) {
            // This state has no fuse, so the explosion is timed on stateTime directly.
            if (explosionAnim.isAnimationFinished(stateTime)) {
                active = false;
                finished = true;
                remove();
                return;
            }

            TextureRegion keyframe = explosionAnim.getKeyFrame(stateTime);
            batch.draw(keyframe, getX() - 10, getY() - 10, 100, 100);
        }
    }
}
