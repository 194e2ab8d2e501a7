/*
 * Countdown progress bar for a battle. tick converts elapsed time into the remaining seconds shown
 * by both the bar and a centred label, and reports when time runs out. consumeTime moves elapsed
 * backwards to add time and starts a label pulse that act animates. restart sets a new limit and
 * clears all of this state.
 */
package app.battle.ui;

import java.util.Locale;
import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class CountdownBar extends ProgressBar {
    Label timeLabel = null;
    private float elapsed = 0;
    private float limit = 20f;
    boolean timeUp = false;
    boolean active = false;
    boolean pulsing = false;
    float flashTime = 0.0f;

    TextureRegion background;

    public CountdownBar(float x, float y, float width, boolean rightDock, ProgressBar.ProgressBarStyle style) {
        // The four numbers go to ProgressBar's min, max, stepSize and vertical arguments, so the
        // range set here changes only in restart.
        super(x, y, width, rightDock, style);

        background      = new TextureRegion(GameUtils.getAtlas("gui").findRegion("pro1"));
        timeLabel       = new Label("", GameUtils.getPanelButtonStyle());
        timeLabel.setBounds(Assets.designWidth / 2 - 100, Assets.designHeight - 195, 200f, 15f);
        timeLabel.setAlignment(1);
        timeLabel.setFontScale(0.8f);

        setValue(limit);
        setAnimateDuration(1f);
    }

    public void consumeTime(float delta) {
        elapsed -= delta;
        timeUp = false;
        // elapsed is floored at -30, so the remaining time is at most limit + 30. For example,
        // with limit 20 and elapsed 5, consumeTime(3) leaves 18 s shown.
        if (elapsed <= -30) {
            elapsed = -30;
            timeUp = true;
        }
        if (!active) {
            active = true;
        } else {
            // While a pulse is running, a new one can restart only after 0.8 s of flash time.
            if (flashTime < 0.8f) {
                return;
            }
        }
        pulsing = true;
        flashTime = 0.0f;
        timeLabel.setColor(Color.WHITE);
    }


    public boolean tick(char act, float delta) {
        // The remaining time is shown before delta is added, so the display trails elapsed by one
        // frame. The result turns false once elapsed reaches limit.
        float v = limit - elapsed;
        timeLabel.setText(String.format(Locale.KOREA,  "%.1f", v));
        setValue(v);
        elapsed += delta;

        GameData.getInstance().setDouble("M_playTime", elapsed);

        return !(elapsed >= limit);
    }

    public void restart(float newLimit) {
        // Animation is turned off so the bar jumps straight to the full value, then turned back on
        // for normal ticking.
        setAnimateDuration(0f);
        elapsed = 0f;
        if (limit != newLimit) {
            setRange(0f, newLimit);
        }
        limit = newLimit;
        setValue(newLimit);
        setAnimateDuration(1f);

        timeLabel.setText(String.format(Locale.KOREA,  "%.1f", limit));
        timeLabel.setColor(Color.WHITE);

        active = false;
        pulsing = false;
        timeUp = false;
        flashTime = 0.0f;
    }

    public void setElapsed(float t) { elapsed = t; }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (active) {
            if (!GameUtils.paused)
                flashTime += delta;
            if (pulsing) {
                timeLabel.setColor(timeUp ? Color.RED : Color.YELLOW);
                // flashTime keeps growing across both phases, so each frame's step gets larger:
                // the label grows until 1.4, then shrinks until 1.0.
                timeLabel.setFontScale(timeLabel.getFontScaleX() + flashTime / 4f);
                if (timeLabel.getFontScaleX() >= 1.4f) pulsing = false;
            } else {
                timeLabel.setColor(Color.WHITE);
                timeLabel.setFontScale(timeLabel.getFontScaleX() - flashTime / 2f);
                if (timeLabel.getFontScaleX() <= 1.0f) {
                    active = false;
                    timeLabel.setFontScale(1.0f);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(background, getX() - 3.7f, getY() - 3.5f, getWidth() + 7.4f, getHeight() + 7);
        super.draw(batch, parentAlpha);

        timeLabel.setY(getY());
        timeLabel.draw(batch, parentAlpha);

        // Set after drawing, so the red shows from the next frame; act overrides the color while a
        // pulse is active.
        if (getValue() <= 5f)
            timeLabel.setColor(Color.RED);
    }
}
