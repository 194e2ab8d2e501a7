package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 금화 아이콘을 표시하는 Actor입니다.
 * 활성화되면 아이콘이 커졌다가 다시 작아지는 애니메이션을 재생하고,
 * 애니메이션이 끝나면 연결된 레이블의 텍스트를 비웁니다.
 */
public class GoldBadge extends Actor {

    boolean active   = false;
    boolean expanding = false;

    float elapsed = 0f;
    float x = 0f, y = 0f;

    Label         label;
    TextureRegion goldIcon;

    /**
     * @param sx 등장 X 좌표
     * @param sy 등장 Y 좌표
     * @param la 애니메이션이 끝나면 텍스트를 비울 레이블
     */
    public GoldBadge(float sx, float sy, Label la) {
        // The actor's bounds are fixed at 26 by 26 with their origin at the spawn point. The x and
        // y fields keep a copy of that point and are not read again here.
        setBounds(sx, sy, 26, 26);
        x = sx;
        y = sy;

        label = la;

        setName("goldActor");
        // 금화 아이콘 텍스처는 생성자에서 로드
        goldIcon = new TextureRegion(GameUtils.getAtlas("icon").findRegion("gold"));

        setZIndex(1);
    }

    /**
     * 등장 애니메인션을 한 프레임 진행합니다.
     * 아이콘이 중심에서 부풀었다가 줄어드는 방식으로 구현되어 있습니다.
     * 크기가 원래대로 돌아오면 레이블 텍스트를 비우고 active를 false로 내려
     * 이후 프레임에서는 아무 동작도 하지 않습니다.
     *
     * @param delta 이전 프레임과의 시간차 (초)
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing advances while GameUtils.paused is true. The badge holds its current scale
        // until the flag clears.
        if (active && !GameUtils.paused) {
            elapsed += delta;

            // 커졌다가 다시 작아지는 애니메인션
            if (!expanding) {
                setPosition(getX() - ((getScaleX() - 1) / 2.0f), getY() - ((getScaleY() - 1) / 2.0f));
                // Because elapsed keeps accumulating, each step is larger than the last. At a
                // delta of 0.016, scale goes 1.016, 1.048, 1.096 and so on, reaching 1.448 on the
                // seventh frame, past the 1.35 turn point.
                setScale(getScaleX() + elapsed);

                if (getScaleX() >= 1.35f)
                    expanding = true;
            } else {
                setPosition(getX() + ((getScaleX() - 1) / 2.0f), getY() - ((getScaleY() - 1) / 2.0f));
                setScale(getScaleX() - elapsed);

                if (getScaleX() <= 1)
                {
                    // The last shrink step overshoots below 1, so the scale is snapped back to
                    // exactly 1.
                    setScale(1);

                    // 레이블 텍스트를 비우고, 더 이상 애니메이션을 진행하지 않도록 비활성화합니다.
                    if (label != null)
                        label.setText("");

                    // elapsed and expanding keep their final values. Both must be reset before
                    // active is set again, or the grow phase will not replay.
                    active = false;
                }
            }
        }
    }

    /**
     * 배지 안에 금화 아이콘을 그립니다.
     *
     * @param batcher 그리기에 사용할 Batch
     * @param delta   이전 프레임과의 시간차 (초)
     */
    @Override
    public void draw(Batch batcher, float delta) {
        super.draw(batcher, delta);

        batcher.draw(goldIcon, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
