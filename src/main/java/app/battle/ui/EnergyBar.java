/*
 * Draws an energy bar as a background, a fill sized to a percentage, and a lag strip that drains
 * toward a lower fill a little each frame. setSize lays the bar out full, setValue moves the fill
 * edge at once, and draw paints the bar and animates the lag. setValue and draw share lagTimer.
 */
package app.battle.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import app.asset.GameUtils;

public class EnergyBar extends Actor {
    TextureRegion barBack, barFill, barLag;
    float fullWidth = 0;    
    float fillWidth = 0;    
    float barHeight = 0;    
    float lagWidth = 0;    
    float lagTimer = 0;   
    private float value;

    public EnergyBar(float hp, float initialValue) {
        barBack = new TextureRegion(GameUtils.getAtlas("gui").findRegion("progressBar4"));
        barFill = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Energybar_full"));
        barLag = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Energybar_full2"));

        value = initialValue;
    }

    public void resetLayout() {
        // A resize shows the bar full again, so setValue must be called after sizing to restore a
        // value.
        fillWidth = fullWidth = getWidth()-1.1f;
        barHeight = getHeight()-6;

        lagWidth = fillWidth-2;
        lagTimer = 0f;
    }

    public void setValue(float per) {
        // per is a percent of fullWidth; with fullWidth 100, per 40 gives a fill 40 wide.
        float newFillWidth = fullWidth * per / 100.0f;
        this.value = per;
        this.fillWidth = newFillWidth;
        // The timer restarts only once it has run 0.3 s, so hits in quick succession keep draining
        // at the faster, later rate.
        if (this.lagTimer >= 0.3f) {
            this.lagTimer = 0.0f;
        }
    }

    public void setValueClamped(float per) {
        float clamped = per;
        if (per < 0.0f) {
            clamped = 0.0f;
        }
        setValue(clamped);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(barBack, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        batch.draw(barLag, this.getX() + 3, this.getY() + 3, lagWidth,  barHeight);
        batch.draw(barFill, this.getX() + 2, this.getY() + 3, fillWidth,  barHeight);

        if (lagWidth > fillWidth) {
            lagTimer += Gdx.graphics.getDeltaTime();

            float f;
            float diff = lagWidth - fillWidth;
            // This holds when fillWidth > 5. The step grows with lagTimer, e.g. 0.1 + 0.4 ×
            // 0.25/0.5 = 0.3 at 0.25 s, and keeps growing past 0.5 s because the ratio is not
            // clamped; a fill of 5 or less uses the larger 0.3 to 0.8 range.
            if (diff < lagWidth - 5) {
                f = Interpolation.linear.apply(0.1f, 0.5f, lagTimer / 0.5F);
            } else {
                f = Interpolation.linear.apply(0.3f, 0.8f, lagTimer / 0.5F);
            }

            lagWidth -= f;
            if (lagWidth <= 0.0f) {
               lagWidth = 0.0f;
            }
        }
    }
    @Override
    public void setSize (float width, float height) {
        super.setSize(width, height);
        resetLayout();
    }
}
