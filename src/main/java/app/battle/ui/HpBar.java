/*
 * Actor that draws a horizontal bar inside a 4-unit inset. An orange fill at displayWidth trails a
 * red front at targetWidth, and an optional level label can be shown. setPercent moves the red
 * front at once, while draw eases the orange fill down to it. applyChange raises the level, which
 * the label counts up one step per 0.1 s. All animation advances inside draw using Gdx frame time,
 * so GameUtils.paused does not hold it. setSize must be called first, because it derives fullWidth
 * and the bar height.
 */
package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;

public class HpBar extends Actor {
    private float hpValue; // 현재 HP (0-100%)
    private int value = 0; // 현재 레벨

    TextureRegion background;
    TextureRegion redBarFront; // 맨 앞에 그려지는 빨간색 바만

    TextureRegionDrawable[] frontFrames = null;
    TextureRegionDrawable[] backFrames = null;

    TextureRegionDrawable barSprite;
    TextureRegionDrawable frontSprite;

    int frameIndex = 0;
    int pendingSteps = 0;
    boolean animating = false;

    boolean levelShown = false;

    private Label levelLabel;

    float fullWidth = 0;
    float targetWidth = 0;
    float barY = 0;
    float displayWidth = 0;

    int level = 0;

    boolean flashing = false;
    float flashTimer = 0.0f;

    float smoothTimer = 0.0f;

    /**
     * w is unused, and h becomes the initial hpValue; bar widths stay 0 until setSize.
     */
    public HpBar(float w, float h) {
        background      = new TextureRegion(GameUtils.getAtlas("gui").findRegion("pro1"));
        redBarFront     = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Bar_Red_Front"));
        barSprite       = (TextureRegionDrawable) GameUtils.createColoredTexture(240, 25, Color.ORANGE);
        hpValue = h;
    }

    public int getValue() {
        return value;
    }

    public void reset() {
        hpValue = 100f;
        displayWidth = targetWidth = fullWidth;
        smoothTimer = 0.0f;
        animating = false;
        levelShown = false;
        value = 0;
        frameIndex = 0;
        pendingSteps = 0;
    }

    /** 레벨 변화 애니메이션 호출. newValue: 새 레벨값, 연속 변화 시 pendingSteps 누적 */
    public void applyChange(int newValue) {
        // delta is the level gain counted from the previously stored value.
        int delta = newValue - value;
        value = newValue;
        hpValue = 100f;
        if (animating) {
            if (pendingSteps <= 0) {
                // 현재 애니메이션 완료 직후 → 즉시 시작 (빈 바에서 재시작하지 않음)
                displayWidth = targetWidth = fullWidth;
                smoothTimer = 0.0f;
                if (delta <= 1) {
                    // 1스텝: 다음 프레임로 즉시 전환 (애니메이션 없음)
                    frameIndex++;
                    // frameIndex wraps at 7, so frontFrames and backFrames need at least seven
                    // entries.
                    if (frameIndex >= 7) frameIndex = 0;
                } else {
                    // 다중 스텝(delta > 1): 첫 스텝 시작, 나머지 pendingSteps에 누적
                    frameIndex++;
                    if (frameIndex >= 7) frameIndex = 0;
                    pendingSteps += delta;
                }
            } else {
                // 현재 스텝 진행 중 → 완료 후 연속 처리
                pendingSteps += delta;
            }
        } else {
            // 처음 시작
            displayWidth = fullWidth - 2;
            smoothTimer = 0.0f;
        }

        // flashTimer starts at 1.0, so the first draw already passes the 0.1 s check and shows the
        // next level. For example, going from Lv 1 to value 4, the label reads Lv 2, Lv 3 and Lv 4
        // over about 0.2 s.
        flashTimer = 1.0f;
        flashing = true;
    }

    public void initLevelLabel() {
        levelShown = true;
        if (levelLabel == null) {
            levelLabel = new Label("", GameUtils.getPanelButtonStyle());
            // Alignment 8 is Align.left in libGDX.
            levelLabel.setAlignment(8);
            levelLabel.setSize(30, 25);
        }
        levelLabel.setFontScale(0.8f);
        // Level and value both restart at 1, so later applyChange calls count the label up from Lv
        // 1.
        level = 1;
        value = 1;
        levelLabel.setText("Lv " + level);
        levelLabel.setColor(Color.WHITE);
        flashing = false;
        flashTimer = 0.0f;
    }

    /** 새로운 타깃 퍼센트를 지정하여 부드럽게 전환 */
    public void setTargetPercent(float percent) {
        // For example, fullWidth 232 and percent 50 give a targetWidth of 116; the red front jumps
        // there on the next draw.
        float t = fullWidth * percent / 100f;
        hpValue = percent;
        targetWidth = t;
        // smoothTimer is kept when hits arrive within 0.3 s, so the easing speed built up in draw
        // carries on instead of starting slow again.
        if (smoothTimer >= 0.3f) {
            smoothTimer = 0;
        }
    }

    /** 값만 세팅하고 부드럽게 증가/감소 */
    public void setPercent(float percent) {
        // Negative values are clamped to 0, but values above 100 pass through and make the front
        // wider than the bar.
        if (percent < 0f) percent = 0f;
        setTargetPercent(percent);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(background, getX(), getY(), getWidth(), getHeight());

        if (animating) {
            backFrames[frameIndex].draw(batch, getX() + 4, getY() + 4, fullWidth, barY);
            // 현재 표시 진행도 (보간된 값)
            frontSprite.draw(batch, getX() + 4, getY() + 4, displayWidth, barY);
            frontFrames[frameIndex].draw(batch, getX() + 4, getY() + 4, targetWidth, barY);
        } else {
            barSprite.draw(batch, getX() + 4, getY() + 4, displayWidth, barY);
            batch.draw(
                    redBarFront,
                    getX() + 4, getY() + 4,
                    targetWidth,  barY);
        }

        if(levelShown) {
        // 레벨 라벨을 왼쪽 끝에 위치
            if(levelLabel != null) {
                levelLabel.setPosition(getX() + 10, getY());
                levelLabel.draw(batch, parentAlpha);
                if (flashing) {
                    flashTimer += Gdx.graphics.getDeltaTime();
                    if (flashTimer >= 0.1f) {
                        flashTimer = 0.0f;
                        if (level < value) {
                            level ++;
                            levelLabel.setText("Lv " + level);
                        } else {
                            flashing = false;
                        }
                    }
                }
            }
        }

        if (pendingSteps > 0) {
            smoothTimer += Gdx.graphics.getDeltaTime();
            // Interpolation.linear is not clamped, so the drain per frame starts at 5 units and
            // grows by 3 for each second of smoothTimer with no cap. smoothTimer is not reset when
            // the bar refills.
            float t = Interpolation.linear.apply(5f, 8f, smoothTimer);
            displayWidth -= t;
            if (displayWidth <= 0.0f) {
                displayWidth = fullWidth;
                pendingSteps--;
                // 1스텝 애니메이션 완료 후 다음 프레임로 전환
                frameIndex++;
                if (frameIndex >= 7) frameIndex = 0;
            }
        }
        else {
            // Only shrinking is eased; when targetWidth rises above displayWidth, the fill is left
            // as it is and the red front covers it.
            if (displayWidth > targetWidth) {
                smoothTimer += Gdx.graphics.getDeltaTime();

                // 스무딩 진행도
                float u = smoothTimer / 0.5f;          // 0.5초에 걸쳐 0→1
                float step;
                if (displayWidth <= 30) {
                    step = Interpolation.linear.apply(0.1f, 0.5f, u);
                } else {
                    // For example, displayWidth 200, targetWidth 100 and smoothTimer 0.25 give u
                    // 0.5 and a step of 0.9 units this frame. Below 30 units the slowest curve is
                    // used whatever the gap.
                    float diff = displayWidth - targetWidth;
                    if (diff >= 20.0f) {
                        step = Interpolation.linear.apply(0.8f, 1f, u);
                    } else if (diff >= 5.0f) {
                        step = Interpolation.linear.apply(0.3f, 1f, u);
                    } else {
                        step = Interpolation.linear.apply(0.1f, 0.5f, u);
                    }
                }
                // Steps are per frame rather than scaled by delta, and can overshoot targetWidth;
                // only 0 acts as a floor.
                displayWidth -= step;
                if (displayWidth <= 0.0f) {
                    displayWidth = 0.0f;
                }
            }
        }
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);
        // 8 units in total are taken off the size to leave a 4-unit inset on each side, and barY
        // is used as the drawn bar height.
        targetWidth = fullWidth = getWidth() - 8;
        barY = getHeight() - 8;
        displayWidth = targetWidth;
        smoothTimer = 0.0f;
    }


}
