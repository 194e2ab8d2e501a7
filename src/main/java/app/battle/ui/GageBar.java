package app.battle.ui;

import app.asset.GameUtils;
import app.sound.GameData;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.util.Locale;

/**
 * 게이지 바를 담당하는 UI 컴포넌트입니다.
 * HealthOwner를 상속받아, 그 위에 "현재 게이지 값 / 최대값" 숫자 라벨을 겹쳐 그리고,
 * 게이지가 가득 찼거나 owner가 hidden 상태일 때는 fullEffect 애니메이션을 덧씌웁니다.
 *
 * 타입("hero" / 그 외)에 따라 최대값을 영웅 또는 드래곤 기준으로 읽어옵니다.
 */
public class GageBar extends ProgressBar {

    // 회복 모드에서의 최대값
    private float fillMax   = 20;

    private float maxValue     = 200;
    private float currentValue = 0;

    private boolean isFull = false;

    float effectTime = 0;

    String   type;
    Hero     owner;
    TransformEffect transform;

    Label            valueLabel;
    TextureRegion    barBackground;
    Animation<TextureRegion> fullEffect;

    public GageBar(String type, Hero parent, TransformEffect effect, float x, float y, float width, boolean isUpward, ProgressBarStyle style) {
        super(x, y, width, isUpward, style);

        this.type = type;
        owner     = parent;
        transform = effect;

        valueLabel = new Label("", GameUtils.getPanelButtonStyle());
        valueLabel.setFontScale(0.65f);
        valueLabel.setSize(145, 20);
        valueLabel.setAlignment(16);

        barBackground = new TextureRegion(GameUtils.getAtlas("gui").findRegion("status_gage_bar_bg"));

        // reset calls setValue, which reads owner and valueLabel, so both must be assigned before
        // this point.
        reset();
        setAnimateDuration(0.5f);

        {
            TextureAtlas atlas = GameUtils.getAtlas("effect");

            TextureRegion[] arr = new TextureRegion[8];
            // Frame numbers in the atlas start at 1, not 0.
            for (int i = 0; i < arr.length; i++)
                arr[i] = atlas.findRegion("effect255", i + 1);

            // 8 frames at 0.065 s make a loop of about 0.52 s.
            fullEffect = new Animation<TextureRegion>(0.065f, arr);
        }
    }

    // 게이지 값을 설정하면서 "현재 / 최대" 라벨을 갱신합니다.
    @Override
    public boolean setValue(float val) {
        // 숨겨진 상태일 때
        if (owner.hidden)
            valueLabel.setText(String.format(Locale.KOREA, "%.1f", val) + " / " + String.format(Locale.KOREA, "%.1f", getMaxValue()));
        else
            valueLabel.setText( (int) val + " / " + (int)getMaxValue());

        // While hidden the label shows one decimal. Otherwise values are truncated, so 12.9 shows
        // as 12.
        return super.setValue(val);
    }

    public void accumulate(float val) {
        // 숨겨진 상태이거나 꽉 찬 상태일 때는 쌓지 않습니다.
        if (!owner.hidden && !isFull)
        {
            currentValue += val;
        }
    }

    /**
     * 영웅 기준 최대값(maxValue)과 회복 최대값(fillMax)을 다시 읽어 setRange의 상한으로 적용합니다.
     * owner가 숨겨진 상태면 0~fillMax 범위, 아니면 0~maxValue 범위로 제한합니다.
     */
    public void refreshMax() {
        // This always reads hero values, whatever the type.
        maxValue = GameData.getInstance().getHeroPower();
        fillMax = GameData.getInstance().getHeroRecoveryMax();
        // 숨겨진 상태일때는 회복 최대값을 상한으로 사용합니다.
        setRange(0f, owner.hidden ? fillMax : maxValue);
    }

    /**
     * 최대값(maxValue)을 다시 읽어 범위를 재설정하고, 게이지 값/꽉 참 플래그/누적값을 모두 0으로 초기화합니다.
     */
    public void reset() {
        // type decides between hero and dragon maxima. Clearing isFull lets act resume filling.
        maxValue = (type.equals("hero")) ? GameData.getInstance().getHeroPower() : GameData.getInstance().getDragonGauge();

        setRange(0f, maxValue);
        setValue(0f);

        valueLabel.setColor(Color.WHITE);

        isFull       = false;
        currentValue = 0;
    }

    public void setRecoveryMode() {
        fillMax = (type.equals("hero")) ? GameData.getInstance().getHeroRecoveryMax() : GameData.getInstance().getDragonRecoveryMax();

        // Only the range is replaced here; the current value is left untouched.
        setRange(0f, fillMax);
        valueLabel.setColor(Color.GREEN);
    }

    public void resetToFull() {
        reset();
        // The next act sees currentValue >= max, sets isFull and calls markFinished.
        currentValue = maxValue;
        setValue(currentValue);
    }

    /**
     * percent를 fillMax 대비 비율(%)로 환산해, 그 비율만큼 최대값에서 뺀 값으로 게이지를 설정합니다.
     */
    public void applyDamage(float percent) {
        // When the range maximum equals fillMax, the result is fillMax - percent. Example: fillMax
        // 20 with percent 5 gives 25%, so the value becomes 15.
        float val = percent / fillMax * 100.0f;
        setValue(getMaxValue() - getMaxValue() * val / 100.0f);
    }

    /**
     * owner.hidden 상태일 때는 꽉 참 플래그와 누적값을 초기화만 합니다.
     * 그 외에는 꽉 차 있지 않을 때 조건이 맞으면 시간만큼 값을 누적하고 게이지에 반영합니다.
     * 게이지가 꽉 차면 isFull을 켜고, transform.markFinished()를 호출해 변신 이펙트를 "종료됨" 상태로 전환합니다.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (owner.hidden)
        {
            // While hidden, progress is wiped on every frame.
            isFull       = false;
            currentValue = 0;
        }
        else
        {
            if (!isFull)
            {
                // The gauge fills by one unit per second, but only when paused is false, the
                // battle is not paused and owner.skipSkill is set.
                if (!GameUtils.paused)
                    if (!GameData.getInstance().battle.invincible)
                    if (owner.skipSkill)
                        currentValue += delta;

                setValue(currentValue);
            }

            // 게이지가 가득 차면 변신 이펙트에 종료를 알립니다.
            if (!isFull && currentValue >= getMaxValue() )
            {
                isFull = true;
                transform.markFinished();
            }
        }
    }

    /**
     * 먼저 barBackground(게이지 바의 배경 틀)을 bar 자체보다 살짝 넓게 그리고(width+5),
     * isFull 또는 owner.hidden 상태일 때는 fullEffect 애니메이션을 덧씌웁니다.
     * 마지막으로 HealthOwner의 게이지와 그 위에 겹친 값 라벨을 그립니다.
     */
    @Override
    public void draw(Batch batcher, float parentAlpha) {
        batcher.draw(barBackground, getX(), getY(), getWidth() + 5, getHeight());

        // 꽉 차면 충전 이펙트 적용
        {
            if (isFull || owner.hidden)
            {
                // Unlike the other timers, this one is not gated by paused.
                effectTime += Gdx.graphics.getDeltaTime();
                batcher.draw(fullEffect.getKeyFrame(effectTime, true), getX() - 50, getY() - 21, getWidth() + 98, getHeight() + 55);
            }
        }

        super.draw(batcher, parentAlpha);

        if (valueLabel != null)
        {
            valueLabel.setPosition(getX(), getY());
            valueLabel.draw(batcher, parentAlpha);
        }
    }
}
