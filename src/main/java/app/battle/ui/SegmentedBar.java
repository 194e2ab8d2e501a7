/*
 * Draws a percentage bar whose fill jumps to the new value while a lag strip drains toward it each
 * frame. setSize lays the bar out full and setValue moves the fill. draw paints an optional frame,
 * then one of two layouts. The active layout adds an optional overlay label, a sprite and a
 * counter that counts up. The plain layout, in framed mode, swaps to narrow textures for short
 * widths.
 */
package app.battle.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.asset.GameUtils;

public class SegmentedBar extends Actor {
    TextureRegion barBack, barFill, barLag, fillSub2, fillSub3, frameBg;
    Sprite effect;
    float fullWidth = 0;    
    float fillWidth = 0;    
    float barHeight = 0;    
    float displayWidth = 0; 
    int shownValue = 0, targetValue = 0;
    boolean animating = false;
    float animTimer = 0, lagTimer = 0;
    private float value;
    boolean framed;
    boolean active; 
    private Label countLabel;
    private Label iconLabel; 

    public SegmentedBar(float unusedValue, float initialValue) {
        barBack = new TextureRegion(GameUtils.getAtlas("gui").findRegion("p1"));
        barFill = new TextureRegion(GameUtils.getAtlas("gui").findRegion("p2"));
        barLag = new TextureRegion(GameUtils.getAtlas("gui").findRegion("p3"));

        value = initialValue;
    }

    public void setFramed(boolean bFramed) {
        // The frame and narrow textures are loaded on the first call, whatever the flag.
        framed = bFramed;
        if (frameBg == null) frameBg = new TextureRegion(GameUtils.getAtlas("gui").findRegion("pBg"));
        if (fillSub2 == null) fillSub2 = new TextureRegion(GameUtils.getAtlas("gui").findRegion("p2Sub"));
        if (fillSub3 == null) fillSub3 = new TextureRegion(GameUtils.getAtlas("gui").findRegion("p3Sub"));
    }

    public void setValue(float value) {
        // value is a percent of fullWidth; with width 204, fullWidth is 200 and value 25 gives a
        // fill 50 wide.
        float newFillWidth = fullWidth * value / 100.0f;
        this.value = value;
        this.fillWidth = newFillWidth;
        if (lagTimer >= 0.3f) {
            lagTimer = 0.0f;
        }
    }

    public void setValueClamped(float value) {
        float value2 = value;
        if (value < 0.0f) {
            value2 = 0.0f;
        }
        setValue(value2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        
        if (framed) {
            if (this.active) {
                // The frame extends 20 past each side, plus 15 above and below when active or 10
                // otherwise.
                if (frameBg != null) batch.draw(frameBg, this.getX()-20, this.getY()-15, this.getWidth()+40, this.getHeight()+30);
            } else {
                if (frameBg != null) batch.draw(frameBg, this.getX()-20, this.getY()-10, this.getWidth()+40, this.getHeight()+20);
            }
        }

        batch.draw(barBack, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        
        if (this.active) {
            batch.draw(barLag, this.getX()+10, this.getY() + 2, displayWidth-8,  barHeight);
            batch.draw(barFill, this.getX() + 3, this.getY() + 2, fillWidth-2,  barHeight);

            if (iconLabel != null) {
                iconLabel.setPosition(this.getX(), this.getY());
                iconLabel.draw(batch, parentAlpha);
            }
            if (effect != null) {
                effect.setPosition(this.getX()-30, this.getY()-20);
                effect.draw(batch);
            }
            if (countLabel != null) {
                countLabel.setPosition(this.getX()-30, this.getY());
                countLabel.draw(batch, parentAlpha);
            }
            // The counter advances one step every 0.11 s until it reaches targetValue; e.g. going
            // from 3 to 6 takes three ticks, and the flag clears on the fourth.
            if (animating) {
                animTimer += Gdx.graphics.getDeltaTime();
                if (animTimer >= 0.11f) {
                    animTimer = 0;
                    if (shownValue < targetValue) {
                        shownValue++;
                        countLabel.setText(shownValue);
                    } else animating = false;
                }
            }
        } else {
            if (this.framed) {
                // Short strips use the sub textures: a lag of 30 or less, or a fill of 40 or less.
                batch.draw(displayWidth <= 30 ? fillSub3 : barLag, this.getX() + 3, this.getY() + 2, displayWidth, barHeight);
                batch.draw(fillWidth <= 40 ? fillSub2 : barFill, this.getX() + 2, this.getY() + 2, fillWidth, barHeight);
            } else {
                batch.draw(barLag, this.getX() + 3, this.getY() + 2, displayWidth, barHeight);
                batch.draw(barFill, this.getX() + 2, this.getY() + 2, fillWidth, barHeight);
            }
        }
        
        if (displayWidth > fillWidth) {
            lagTimer += Gdx.graphics.getDeltaTime();
            float step = 0.0f;
            float diff = displayWidth - fillWidth;
            // This holds when fillWidth > 10. At 10 or less the lag steps 0.3 to 1.0 per frame
            // instead of 0.1 to 0.5 as lagTimer nears 0.5 s, and the step keeps growing after
            // that.
            if (diff < displayWidth-10) {
                step = Interpolation.linear.apply(0.1f, 0.5f, lagTimer / 0.5f);
            } else {
                step = Interpolation.linear.apply(0.3f, 1.0f, lagTimer / 0.5f);
            }

            displayWidth -= step;
            if (displayWidth <= 0.0f) {
                displayWidth = 0.0f;
            }
        }
    }

    @Override
    public void setSize (float width, float height) {
        super.setSize(width, height);
        fullWidth = fillWidth = getWidth()-4;
        barHeight = getHeight()-4;
        lagTimer = 0;
        // Sizing resets the bar to full, with the lag starting 2 narrower than the fill, so
        // setValue must follow to show a value.
        displayWidth = fillWidth - 2;
    }
}
