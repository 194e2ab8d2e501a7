/*
 * Shows short one-shot effects whose kind is held in effectType: a rising text label, the level-up
 * animation built in the constructor, or a frame animation that startEffect builds lazily. Each
 * start method calls the inherited resetState, turns off canMove, then sets the type, position and
 * size. draw advances elapsedTime every frame, picks the frame of the matching animation and calls
 * die once that animation, or the half-second text time, has run out. Animations are cached in
 * fields, so reusing an actor for the same type does not reload frames.
 */
package app.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 스킬 효과 이펙트를 표시하는 액터.
 * 레벨업, 룬, 아이템 업 등 다양한 타입의 이펙트를 지원한다.
 *
 */
public class SkillEffectActor extends CombatActor {
    /**
     * Built lazily by startEffect and kept for later runs of this actor.
     */
    public Animation<TextureRegion> levelUp2Anim;
    public Animation<TextureRegion> runeAnim;
    public Animation<TextureRegion> itemUpAnim;
    public Animation<TextureRegion> itemUp2Anim;
    public Animation<TextureRegion> starAnim;
    Label textLabel;
    /**
     * Selects the draw branch; lowercase "levelup" plays the constructor's animation and is
     * distinct from "levelUp2".
     */
    String effectType = "text";
    float effectWidth = 100;
    float effectHeight = 100;
    /**
     * Multiplied by the inherited frameDelta to move the label up on each draw.
     */
    float riseSpeed = 0;

    /**
     * 이펙트를 초기화하고 기본 idle 애니메이션을 로딩한다.
     */
    public SkillEffectActor() {
        // 17 frames at 0.025 s make the "levelup" effect last about 0.425 s.
        TextureRegion[] aniTr = new TextureRegion[17];
        TextureAtlas txAtlas = GameUtils.getAtlas("effect");
        for (int i = 0; i < 17; i++) {
            aniTr[i] = txAtlas.findRegion("effect231_", i + 1);
        }
        idleAnim = new Animation<TextureRegion>(0.025f, aniTr);
    }

    /**
     * 레벨업 이펙트를 시작한다.
     *
     * @param x      . x 좌표
     * @param y      . y 좌표
     * @param width  . 폭
     * @param height . 높이
     */
    public void startLevelUp(float x, float y, float width, float height) {
        super.resetState();
        canMove = false;
        effectType = "levelup";
        setPosition(x, y);
        // Every frame of the effect is stretched into this width and height at the actor's
        // position.
        effectWidth = width;
        effectHeight = height;
    }

    /**
     * 텍스트 이펙트를 시작한다.
     *
     * @param x      . x 좌표
     * @param y      . y 좌표
     * @param riseSpeed . 상승 속도
     * @param str        . 문자열
     * @param c   . 색상
     */
    public void startText(float x, float y, float riseSpeed, String str, Color c) {
        super.resetState();
        canMove = false;
        effectType = "text";
        this.riseSpeed = riseSpeed;
        // Built once and reused; alignment value 1 centres the text within its 80-wide box
        // starting at the actor's x.
        if (textLabel == null) {
            textLabel = new Label("", GameUtils.getCloseButtonStyle());
            textLabel.setBounds(0, 0, 80, 20);
            textLabel.setAlignment(1);
        }
        textLabel.setText(str);
        if (c != null) {
            textLabel.setColor(c);
        } else {
            textLabel.setColor(Color.WHITE);
        }
        setPosition(x, y);
        // A label y of 0 tells draw the label is not yet placed, so on its first frame draw moves
        // it to the actor's y.
        textLabel.setY(0);
    }

    /**
     * 지정한 타입의 효과 이펙트를 시작한다.
     * itemUp, levelUp2, star, itemUp2 타입을 인식하며, 그 외에는 룬 애니메이션을 준비한다.
     *
     * @param s      . 이펙트 타입 이름
     * @param x      . x 좌표
     * @param y      . y 좌표
     * @param width  . 폭
     * @param height . 높이
     */
    public void startEffect(String s, float x, float y, float width, float height) {
        super.resetState();
        canMove = false;
        effectType = s;
        setPosition(x, y);
        effectWidth = width;
        effectHeight = height;


        // Any unmatched name loads the rune frames, but draw plays them only when the type is
        // exactly "rune"; other names draw nothing.
        if (s.equals("itemUp")) {
            if (itemUpAnim == null) {
                TextureRegion[] tx = new TextureRegion[9];
                TextureAtlas atlas = GameUtils.getAtlas("effect");
                for (int i = 0; i < 9; i++) {
                    // These regions are numbered from 0, unlike the constructor's from 1; 9 frames
                    // at 0.022 s last about 0.2 s.
                    tx[i] = atlas.findRegion("effect79_skill0", i);
                }
                itemUpAnim = new Animation<TextureRegion>(0.022f, tx);
            }
        } else if (s.equals("levelUp2")) {
            if (levelUp2Anim == null) {
                TextureRegion[] aniTr = new TextureRegion[50];
                TextureAtlas txAtlas = GameUtils.getAtlas("effect");
                TextureRegion tmpTR = txAtlas.findRegion("levelup");
                // The sheet is split into 5 columns by 10 rows and read row by row; 0.85 / 50
                // gives 0.017 s per frame, so the effect lasts 0.85 s.
                TextureRegion[][] trAr = tmpTR.split(tmpTR.getRegionWidth() / 5, tmpTR.getRegionHeight() / 10);
                int index = 0;
                for (int i = 0; i < 10; i++) {
                    for (int k = 0; k < 5; k++) {
                        aniTr[index++] = trAr[i][k];
                    }
                }
                levelUp2Anim = new Animation<TextureRegion>(0.85f / 50, aniTr);
            }
        } else if (s.equals("star")) {
            if (starAnim == null) {
                TextureRegion[] tx = new TextureRegion[11];
                TextureAtlas atlas = GameUtils.getAtlas("effect");
                for (int i = 0; i < 11; i++) {
                    tx[i] = atlas.findRegion("effect226_", i);
                }
                // 11 frames at 0.03 s run 0.33 s, but draw keeps the star up until at least 0.7 s.
                starAnim = new Animation<TextureRegion>(0.03f, tx);
            }
        } else if (s.equals("itemUp2")) {
            if (itemUp2Anim == null) {
                TextureRegion[] tx = new TextureRegion[34];
                TextureAtlas atlas = GameUtils.getAtlas("effect");
                for (int i = 0; i < 34; i++) {
                    tx[i] = atlas.findRegion("effect187_skill0", i);
                }
                // 34 frames share 0.6 s, about 0.0176 s each.
                itemUp2Anim = new Animation<TextureRegion>(0.6f / 34, tx);
            }
        } else {
            if (runeAnim == null) {
                TextureRegion[] tx = new TextureRegion[16];
                TextureAtlas atlas = GameUtils.getAtlas("effect");
                for (int i = 0; i < 16; i++) {
                    tx[i] = atlas.findRegion("effect136_skill0", i);
                }
                // 16 frames at 0.025 s, 0.4 s in total.
                runeAnim = new Animation<TextureRegion>(0.025f, tx);
            }
        }


    }

    /**
     * 현재 활성화된 이펙트를 애니메이션과 함께 렌더링한다.
     *
     * @param batch  . batch
     * @param parentAlpha . parent alpha
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Once finished is set, the effect is no longer timed or drawn.
        if (finished) return;
        elapsedTime += Gdx.graphics.getDeltaTime();
        TextureRegion keyframe;
        if (!effectType.equals("text")) {
            if (effectType.equals("levelup")) {
                // Each animation branch shows the frame for elapsedTime and calls die on the first
                // frame after the end, drawing nothing on that frame.
                if (!idleAnim.isAnimationFinished(elapsedTime)) {
                    keyframe = this.idleAnim.getKeyFrame(elapsedTime);
                } else {
                    die();
                    return;
                }
            } else if (effectType.equals("levelUp2")) {
                if (!levelUp2Anim.isAnimationFinished(elapsedTime)) {
                    keyframe = this.levelUp2Anim.getKeyFrame(elapsedTime);
                } else {
                    die();
                    return;
                }
            } else if (effectType.equals("rune")) {
                if (runeAnim == null) return;
                if (!runeAnim.isAnimationFinished(elapsedTime)) {
                    keyframe = this.runeAnim.getKeyFrame(elapsedTime);
                } else {
                    die();
                    return;
                }
            } else if (effectType.equals("itemUp")) {
                if (itemUpAnim == null) return;
                if (!itemUpAnim.isAnimationFinished(elapsedTime)) {
                    keyframe = this.itemUpAnim.getKeyFrame(elapsedTime);
                } else {
                    die();
                    return;
                }
            } else if (effectType.equals("itemUp2")) {
                if (itemUp2Anim == null) return;
                if (!itemUp2Anim.isAnimationFinished(elapsedTime)) {
                    keyframe = this.itemUp2Anim.getKeyFrame(elapsedTime);
                } else {
                    die();
                    return;
                }
            } else if (effectType.equals("star")) {
                if (starAnim == null) return;
                // A non-looping animation holds its last frame after it ends, so from 0.33 s to
                // 0.7 s the final star frame stays on screen.
                keyframe = this.starAnim.getKeyFrame(elapsedTime);
                batch.draw(keyframe, getX(), getY(), effectWidth, effectHeight);
                // 애니메이션이 끝나도 최소 0.7초 동안은 유지한다
                if (starAnim.isAnimationFinished(elapsedTime) && elapsedTime >= 0.7f) {
                    die();
                }
                return;
            } else {
                // Unmatched types, including names that only loaded the rune frames, draw nothing.
                return;
            }
            batch.draw(keyframe, getX(), getY(), effectWidth, effectHeight);
        } else {
            if (textLabel == null) return;
            if (textLabel.getY() == 0) {
                textLabel.setY(getY());
            }
            textLabel.setPosition(getX(), textLabel.getY());
            textLabel.draw(batch, parentAlpha);
            // The label moves after it is drawn, so each frame shows the position set on the
            // previous one.
            textLabel.setY(textLabel.getY() + riseSpeed * frameDelta);
            // The ratio reaches 1 at 0.5 s, so text lasts half a second whatever its rise speed.
            float ratio = Math.min(1, elapsedTime / 0.5f);
            if (ratio >= 1) {
                die();
            }
        }

    }


}
