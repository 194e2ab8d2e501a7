/*
 * Draws a looping weapon or gate effect selected by name: setWeaponType stores the name in state
 * and builds its frames, and draw matches the same name every frame to choose the animation,
 * offset and size. The looping animations play on stateTime, which grows by the frame delta on
 * each draw. For "promotionGate", activate switches to a one-shot animation; when it ends, draw
 * clears active, calls the owner's onSuccess with an empty string once and falls back to the
 * looping gate. Names not listed build no frames and are skipped by draw.
 */
package app.ui;

import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;

/**
 * 무기 이펙트를 표시하는 액터.
 * 무기 타입에 따라 다른 애니메이션 효과를 렌더링한다.
 *
 */
public class WeaponEffectActor extends Actor {
    Animation<TextureRegion> weaponAnim;
    /**
     * Holds the "weaponS7a1" and "weaponS7b1" frames, kept apart from weaponAnim.
     */
    Animation<TextureRegion> weaponAnim2;
    TextureAtlas effectSheet;
    float stateTime = 0;
    String state = "";

    /**
     * True from activate until the promotion animation ends.
     */
    boolean active;
    /**
     * Notified once when the promotion animation ends; draw skips it when null.
     */
    InputCallback owner;
    Animation<TextureRegion> promotionAnim;

    /**
     * 지정된 타입의 무기 이펙트를 설정한다.
     *
     * @param index   . 이펙트 타입 이름
     */
    public void setWeaponType(String index) {
        // Frames are rebuilt on every call; setSize is called only for the "E" names and the gate,
        // since draw uses fixed sizes for the S7 names.
        state = index;
        if (index.equals("weaponS7a") || index.equals("weaponS7b")) {
            effectSheet = GameUtils.getAtlas("effect");
            TextureRegion[] aniTr = new TextureRegion[32];
            TextureRegion tmpTR = effectSheet.findRegion("Aura30");
            // 8 columns by 4 rows read row by row give 32 frames; at 0.034 s a loop takes about
            // 1.09 s.
            TextureRegion[][] trAr = tmpTR.split(tmpTR.getRegionWidth() / 8, tmpTR.getRegionHeight() / 4);
            int index1 = 0;
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 8; k++)
                    aniTr[index1++] = trAr[i][k];
            }
            weaponAnim = new Animation<TextureRegion>(0.034f, aniTr);
        } else if (index.equals("weaponS7a1") || index.equals("weaponS7b1")) {
            effectSheet = GameUtils.getAtlas("effect");
            TextureRegion[] aniTr = new TextureRegion[25];
            TextureRegion tmpTR = effectSheet.findRegion("weaponEffect7");
            // A 5 by 5 grid gives 25 frames of 0.042 s, about 1.05 s per loop.
            TextureRegion[][] trAr = tmpTR.split(tmpTR.getRegionWidth() / 5, tmpTR.getRegionHeight() / 5);
            int index1 = 0;
            for (int i = 0; i < 5; i++) {
                for (int k = 0; k < 5; k++)
                    aniTr[index1++] = trAr[i][k];
            }
            weaponAnim2 = new Animation<TextureRegion>(0.042f, aniTr);
        } else if (index.equals("E1")) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[31];
            TextureRegion tmpTR = txAtlas.findRegion("5-Sheet");
            // The sheet is an 8 by 4 grid but only 31 frames are kept: the break ends the inner
            // loop once the 31st frame, row 3, column 6, is stored, and as that is the last row
            // the outer loop ends too, leaving the final cell unused.
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 8, tmpTR.getRegionHeight() / 4);
            int index1 = 0;
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 8; k++) {
                    aniTr[index1++] = aniTr2[i][k];
                    if (index1 >= 31) break;
                }
            }
            weaponAnim = new Animation<TextureRegion>(0.065f, aniTr);
            // draw uses this width and height as the drawn size for this name.
            setSize(204.8f, 281.6f);
        } else if (index.equals("E2")) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[17];
            TextureRegion tmpTR = txAtlas.findRegion("7grey-Sheet");
            // Single-row strips are split into equal columns and read left to right; here 17
            // frames of 0.065 s make a loop of about 1.1 s.
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 17, tmpTR.getRegionHeight() / 1);
            int index1 = 0;
            for (int i = 0; i < 17; i++) {
                aniTr[index1++] = aniTr2[0][i];
            }
            weaponAnim = new Animation<TextureRegion>(0.065f, aniTr);
            setSize(220, 220);
        } else if (index.equals("E1Sub")) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[16];
            TextureRegion tmpTR = txAtlas.findRegion("6-Sheet");
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 16, tmpTR.getRegionHeight() / 1);
            int index1 = 0;
            for (int i = 0; i < 16; i++) {
                aniTr[index1++] = aniTr2[0][i];
            }
            weaponAnim = new Animation<TextureRegion>(0.07f, aniTr);
            setSize(80, 70);
        } else if (index.equals("E2Sub")) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[8];
            TextureRegion tmpTR = txAtlas.findRegion("4grey-Sheet");
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 8, tmpTR.getRegionHeight() / 1);
            int index1 = 0;
            for (int i = 0; i < 8; i++) {
                aniTr[index1++] = aniTr2[0][i];
            }
            weaponAnim = new Animation<TextureRegion>(0.075f, aniTr);
            setSize(80, 80);
        } else if (index.equals("promotionGate")) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[7];
            TextureRegion tmpTR = txAtlas.findRegion("Demon_gate_creativekind-Sheet");
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 7, tmpTR.getRegionHeight() / 1);
            int index1 = 0;
            for (int i = 0; i < 7; i++) {
                aniTr[index1++] = aniTr2[0][i];
            }
            // 7 frames of 0.09 s, 0.63 s per loop; draw shows this idle gate whenever no promotion
            // is running.
            weaponAnim = new Animation<TextureRegion>(0.09f, aniTr);
            setSize(380, 380);
        }

    }

    /**
     * 승급 게이트 이펙트를 활성화하고 초기 사이즈를 설정한다.
     *
     * @param callback . 연출이 끝나면 호출할 콜백
     */
    public void activate(InputCallback callback) {
        owner = callback;

        // The promotion frames and the 380 by 380 size are set only on the first call; later calls
        // just restart the clock.
        if (promotionAnim == null) {
            TextureAtlas txAtlas = GameUtils.getAtlas("object");
            TextureRegion[] aniTr = new TextureRegion[7];
            TextureRegion tmpTR = txAtlas.findRegion("Demon_gate_creativekind-Sheet2");
            TextureRegion[][] aniTr2 = tmpTR.split(tmpTR.getRegionWidth() / 7, tmpTR.getRegionHeight() / 1);
            int index1 = 0;
            for (int i = 0; i < 7; i++) {
                aniTr[index1++] = aniTr2[0][i];
            }
            promotionAnim = new Animation<TextureRegion>(0.09f, aniTr);
            setSize(380, 380);
        }
        // Restarting stateTime makes the one-shot play from its first frame; only the
        // "promotionGate" branch of draw reads active.
        stateTime = 0;
        active = true;
        SoundManager.getInstance().playEffect("Dark_Magic_Buff_03");
    }

    /**
     * 현재 지정된 무기 타입에 맞는 애니메이션을 렌더링한다.
     *
     * @param batch  . batch
     * @param parentAlpha . parent alpha
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion keyframe;
        if (state.equals("weaponS7a")) {
            // Looping mode wraps stateTime, so these effects repeat for as long as the actor is
            // drawn.
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() - 50, getY() - 10, 220, 220);
        } else if (state.equals("weaponS7b")) {
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() - 30, getY() - 20, 240, 240);
        } else if (state.equals("weaponS7a1")) {
            keyframe = weaponAnim2.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 8, getY() + 12, 100, 100);
        } else if (state.equals("weaponS7b1")) {
            keyframe = weaponAnim2.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 28, getY() + 30, 125, 125);
        } else if (state.equals("E1")) {
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 58, getY() + 20, getWidth(), getHeight());
        } else if (state.equals("E2")) {
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 50 , getY() + 45, getWidth(), getHeight());
        } else if (state.equals("E1Sub")) {
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 0 , getY() + 0, getWidth(), getHeight());
        } else if (state.equals("E2Sub")) {
            keyframe = weaponAnim.getKeyFrame(stateTime, true);
            batch.draw(keyframe, getX() + 0 , getY() - 5, getWidth(), getHeight());
        } else if (state.equals("promotionGate")) {
            if (active) {
                // The 7 frames of 0.09 s end after 0.63 s; on that frame nothing is drawn and
                // active is cleared, so the callback fires once and later frames show the idle
                // loop.
                if (promotionAnim.isAnimationFinished(stateTime)) {
                    active = false;
                    if (owner != null) {
                        owner.onSuccess("");
                    }
                    return;
                }
                keyframe = promotionAnim.getKeyFrame(stateTime);
            } else {
                // The idle loop shows the frames that setWeaponType built for the current name.
                keyframe = weaponAnim.getKeyFrame(stateTime, true);
            }
            // Both phases draw 125 above the actor's y at the gate's set size.
            batch.draw(keyframe, getX(), getY() + 125, getWidth(), getHeight());
        }
    }

}
