package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;

/**
 * 변신 스킬 아이콘과 그 위에 재생되는 이펙트를 담당하는 UI 컴포넌트입니다. 이펙트는 두 단계로 구성됩니다.
 *
 * 1단계(intro): 8프레임짜리 introAnim(effect222_ 시리즈)을 0.055초 간격으로 1회 재생합니다.
 * 2단계(loop) : introAnim이 끝나면 21프레임짜리 loopAnim(effect172_skill0 시리즈)을 0.03초 간격으로
 * active가 꺼질 때까지 반복합니다.
 *
 * 1단계가 진행 중일 때는 스킬 아이콘과 겹치게(x+1, 크기 58px),
 * 2단계로 넘어가면 더 크게(x-9, y-9, 크기 78px) 그려집니다.
 */
public class TransformEffect extends Actor {

    float elapsed = 0f;

    public boolean active   = false; // 현재 이펙트 재생 중인지 여부 (start/stop으로 제어)
    private boolean finished = false; // markFinished로 설정되면 비활성 상태에서 빈 패널을 그리지 않음

    TextureRegion            skillIcon;  // 스킬 아이콘 "heroSkillTransform" 또는 "dragonSkillTransform" (가장 먼저 그려짐)
    TextureRegion            emptyFrame; // 비활성 상태에서 스킬 아이콘 위에 덮는 빈 패널
    Animation<TextureRegion> loopAnim;
    Animation<TextureRegion> introAnim;

    /**
     * @param type 스킬 슬롯 종류 식별자 ("hero"면 영웅 스킬 아이콘, 그 외에는 드래곤 스킬 아이콘)
     */
    public TransformEffect(String type) {
        // Any type other than "hero" gets the dragon icon.
        skillIcon  = type.equals("hero") ? new TextureRegion(GameUtils.getAtlas("icon").findRegion("heroSkillTransform"))
                                         : new TextureRegion(GameUtils.getAtlas("icon").findRegion("dragonSkillTransform"));
        emptyFrame = new TextureRegion(GameUtils.getAtlas("gui").findRegion("panelEmpty"));

        TextureAtlas atlas = GameUtils.getAtlas("effect");

        // 2단계 loop: effect172_skill0에서 이름이 붙은 21장의 루프 프레임
        {
            // The loop is 21 frames at 0.03 s, about 0.63 s per cycle. The intro is 8 frames at
            // 0.055 s, about 0.44 s in total.
            TextureRegion[] arr = new TextureRegion[21];
            for (int i = 0; i < arr.length; i++)
                arr[i] = atlas.findRegion("effect172_skill0", i);

            loopAnim = new Animation<TextureRegion>(0.03f, arr);
        }

        // 1단계 intro: effect222_에서 이름이 붙은 8장의 인트로 프레임
        {
            TextureRegion[] arr = new TextureRegion[8];
            for (int i = 0; i < arr.length; i++)
                arr[i] = atlas.findRegion("effect222_", i);

            introAnim = new Animation<TextureRegion>(0.055f, arr);
        }
    }

    /**
     * "종료됨" 상태로 표시합니다. 이후 비활성 상태에서는 빈 패널 오버레이를 그리지 않습니다.
     */
    public void markFinished() {
        // This only affects drawing while inactive. start and stop both clear it again.
        finished = true;
    }

    /**
     * 이펙트 재생을 시작합니다. active를 켜 경과시간(elapsed)을 0부터 다시 계산하게 하며,
     * 이후 draw가 intro -> loop 순서로 진행되도록 합니다.
     */
    public void start() {
        active   = true;
        elapsed  = 0;
        finished = false;
    }

    /**
     * 이펙트 재생을 멈춥니다. active와 elapsed를 모두 초기화해 다음 start에 intro 단계부터 다시 시작하게 합니다.
     */
    public void stop() {
        active   = false;
        elapsed  = 0;
        finished = false;
    }

    /**
     * 먼저 스킬 아이콘(skillIcon)을 그립니다.
     * active면 elapsed를 누적하면서 introAnim이 아직 진행 중인지 loopAnim으로 넘어갔는지 판단해 해당 프레임을 아이콘 위에 겹쳐 그립니다.
     * 비활성 상태에서는 finished가 아니면 빈 패널(emptyFrame)을 덮어 그립니다.
     */
    @Override
    public void draw(Batch batcher, float parentAlpha) {
        super.draw(batcher, parentAlpha);

        batcher.draw(skillIcon, getX(), getY(), getWidth(), getHeight());

        TextureRegion keyFrame = null;

        float posX = getX();
        float posY = getY();
        float width;
        float height;

        if (active)
        {
            // elapsed follows the global timer's delta and freezes while paused is true.
            if (!GameUtils.paused)
                elapsed += Gdx.graphics.getDeltaTime();

            if (!introAnim.isAnimationFinished(elapsed) )
            {
                keyFrame = introAnim.getKeyFrame(elapsed);
                posX += 1;
                // The sizes are fixed at 58 and 78 px whatever the actor's own size is, with the
                // loop offset by -9 so that it centres on a larger area.
                width  = 58;
                height = 58;
            }
            else
            {
                // loopAnim is indexed by the same elapsed value, not by the time since the intro
                // ended.
                keyFrame  = loopAnim.getKeyFrame(elapsed, true);
                posX -= 9;
                posY -= 9;
                width  = 78;
                height = 78;
            }
        }
        else
        {
            if ( !finished)
            {
                // The panel is inset by 2 px on each side of the icon.
                keyFrame  = emptyFrame;
                posX += 2;
                posY += 2;
                width  = getWidth() - 4;
                height = getHeight() - 4;
            }
            else
                return;
        }

        batcher.draw(keyFrame, posX, posY, width, height);
    }
}
