package app.battle.ui;

import java.util.Locale;
import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;

public class CountdownBar extends f2.k_2 {
    f2.i_2 timeLabel = null;
    private float elapsed = 0;
    private float limit = 20f;
    boolean timeUp = false;
    boolean active = false;
    boolean pulsing = false;
    float flashTime = 0.0f;

    l1.o_2 background;

    public CountdownBar(float x, float y, float width, boolean rightDock, f2.k_2.a_2 style) {
        super(x, y, width, rightDock, style);

        background      = new l1.o_2(GameUtils.getAtlas("gui").m("pro1"));
        timeLabel       = new f2.i_2("", GameUtils.getPanelButtonStyle());
        timeLabel.j0(Assets.designWidth / 2 - 100, Assets.designHeight - 195, 200f, 15f);
        timeLabel.O0(1);
        timeLabel.R0(0.8f);

        Z0(limit);
        W0(1f);
    }

    public void consumeTime(float delta) {
        // Lowering elapsed adds time back, because the remaining time is limit minus elapsed. The
        // floor of -30 caps the remaining time at limit + 30; a limit of 20 gives at most 50.
        elapsed -= delta;
        timeUp = false;
        if (elapsed <= -30) {
            elapsed = -30;
            timeUp = true;
        }
        if (!active) {
            active = true;
        } else {
            // A new pulse within 0.8 s of the last one is not restarted.
            if (flashTime < 0.8f) {
                return;
            }
        }
        pulsing = true;
        flashTime = 0.0f;
        timeLabel.l0(k1.b_2.e);
    }


    public boolean tick(char act, float delta) {
        // The label shows the remaining time before this frame's delta is added.
        float v = limit - elapsed;
        timeLabel.U0(String.format(Locale.KOREA,  "%.1f", v));
        Z0(v);
        elapsed += delta;

        GameData.getInstance().putFloat("M_playTime", elapsed);

        // Returns false once elapsed reaches limit. With a limit of 20, elapsed at 19.95 and a
        // delta of 0.1, it returns false.
        return !(elapsed >= limit);
    }

    public void restart(float newLimit) {
        W0(0f);
        elapsed = 0f;
        // X0 is called only when the limit actually changes.
        if (limit != newLimit) {
            X0(0f, newLimit);
        }
        limit = newLimit;
        Z0(newLimit);
        W0(1f);

        timeLabel.U0(String.format(Locale.KOREA,  "%.1f", limit));
        timeLabel.l0(k1.b_2.e);

        active = false;
        pulsing = false;
        timeUp = false;
        flashTime = 0.0f;
    }

    public void setElapsed(float t) { elapsed = t; }

    @Override
    public void l(float delta) {
        super.l(delta);
        if (active) {
            if (!GameUtils.musicEnabled)
                flashTime += delta;
            if (pulsing) {
                timeLabel.l0(timeUp ? k1.b_2.E : k1.b_2.x);
                // The label grows by flashTime / 4 each frame until it reaches 1.4, then shrinks
                // at twice that rate back to 1.
                timeLabel.R0(timeLabel.K0() + flashTime / 4f);
                if (timeLabel.K0() >= 1.4f) pulsing = false;
            } else {
                timeLabel.l0(k1.b_2.e);
                timeLabel.R0(timeLabel.K0() - flashTime / 2f);
                if (timeLabel.K0() <= 1.0f) {
                    active = false;
                    timeLabel.R0(1.0f);
                }
            }
        }
    }

    @Override
    public void u(l1.b_2 batch, float parentAlpha) {
        batch.K(background, P() - 3.7f, R() - 3.5f, O() + 7.4f, B() + 7);
        super.u(batch, parentAlpha);

        timeLabel.C0(R());
        timeLabel.u(batch, parentAlpha);

        if (S0() <= 5f)
            timeLabel.l0(k1.b_2.E);
    }
}
