/*
 * Keeps the label text and the bar value in step through several setters, and switches to
 * GameUtils.formatNumber once a number reaches a billion.
 */
package app.battle.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A ProgressBar bar with a frame texture behind it and a value label drawn over it.
 */
public class ProgressGauge extends ProgressBar {
    TextureRegion progressFrame;
    public Label valueLabel;

    /**
     * Passes the first four arguments to the ProgressBar constructor, which reads them as minimum,
     * maximum, step size and vertical flag. labelW and labelH only size the label.
     */
    public ProgressGauge(float x, float y, float width, boolean hasLabel, float labelW, float labelH, ProgressBar.ProgressBarStyle style) {
        super(x, y, width, hasLabel, style);
        progressFrame = new TextureRegion(GameUtils.getAtlas("gui").findRegion("pro1"));
        valueLabel = new Label("", GameUtils.getPanelButtonStyle());
        valueLabel.setBounds(0, 0, labelW, labelH);
        valueLabel.setFontScale(0.95f);
        valueLabel.setAlignment(1);
    }

    public void setValueText(String text) {
        valueLabel.setText(text);
    }

    public void setProgress(float progress) {
        float percentage = getMaxValue() - (progress / getMaxValue()) * 100.0f;
        valueLabel.setText((int) percentage + "%");
        setValue(percentage);
    }

    /**
     * Values of 1e9 or more on either side use formatNumber; smaller ones are truncated to ints,
     * so 1234.7 and 5000 give 1234 / 5000. The bar value is current as a percentage of max: 50 of
     * 200 sets 25.
     */
    public void setProgressValues(double current, double max) {
        if (current >= 1.0E9d || max >= 1.0E9d) {
            valueLabel.setText(GameUtils.formatNumber(current) + " / " + GameUtils.formatNumber(max));
        } else {
            valueLabel.setText(((int) current) + " / " + ((int) max));
        }
        setValue((float) ((current / max) * 100.0d));
    }

    public void setPositionAndMax(float x, float y, float max) {
        super.setRange(x, y);
        setCurrentValue(max);
    }

    /**
     * Same text rule as above, but the value goes to the bar unchanged and the label shows the
     * bar's own maximum.
     */
    public void setCurrentValue(float value) {
        if (value >= 1.0E9f || getMaxValue() >= 1.0E9f) {
            valueLabel.setText(GameUtils.formatNumber(value) + " / " + GameUtils.formatNumber(getMaxValue()));
        } else {
            valueLabel.setText(((int) value) + " / " + ((int) getMaxValue()));
        }
        super.setValue(value);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // 3.5 on each side and 1.5 above and below frame the bar evenly.
        batch.draw(progressFrame, getX() - 3.5f, getY() - 1.5f, 7.0f + getWidth(), 3.0f + getHeight());
        super.draw(batch, parentAlpha);
        // The label is not a child actor, so it is moved to the bar's origin and drawn by hand on
        // every frame, after the bar so it appears on top.
        valueLabel.setPosition(getX(), getY());
        valueLabel.draw(batch, parentAlpha);
    }
}
