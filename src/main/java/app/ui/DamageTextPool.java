/*
 * Shows floating damage numbers above a battle unit from a ring of seven labels that it draws
 * itself rather than as table children. spawnText fills the next slot, colours it by hit type and
 * places it above the unit's rectangle. Before that, it pushes recent labels up 25 pixels so they
 * do not overlap. draw advances each active slot's lifetime, which drives the label's pop-in
 * scale, rise and fade, and frees the slot at 0.6 s; a lifetime of zero marks a free slot.
 */
package app.ui;

import app.asset.GameUtils;
import app.battle.ui.BattleSettings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class DamageTextPool extends Table {
    BattleSettings owner;
    char hitType = 'A';
    Label[] labels = new Label[7];
    /**
     * Seconds since each slot was spawned; 0 means idle, and draw skips the slot.
     */
    float[] lifetimes = new float[7];
    /**
     * Slot used by the next spawnText; it wraps after 6, so an eighth text while seven are live
     * overwrites the oldest slot.
     */
    int nextIndex = 0;

    public DamageTextPool() {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new Label("", GameUtils.getCloseButtonStyle());
            labels[i].setAlignment(1);
            labels[i].setSize(320, 20);
        }
    }

    public void clearAll() {
        for (int i = 0; i < labels.length; i++) {
            labels[i].setText("");
            lifetimes[i] = 0f;
        }
        nextIndex = 0;
    }

    public void spawnText(BattleSettings parent, String text1, String newName1, String source, double code, char type, Color color) {
        owner = parent;
        hitType = type;
        Rectangle rect = parent.getSettings();
        pushOtherLabels();
        // 'd' shows "Miss" with no number, while every other type shows the formatted code.
        if (hitType == 'd') {
            labels[nextIndex].setColor(Color.GRAY);
            labels[nextIndex].setText("Miss");
        } else {
            if (hitType == '1') {
                labels[nextIndex].setColor(Color.YELLOW);
            } else if (hitType == '2') {
                labels[nextIndex].setColor(Color.ORANGE);
            } else if (hitType == '3') {
                labels[nextIndex].setColor(153f, 0f, 153f, 1f);
            } else if (hitType == 'w') {
                labels[nextIndex].setColor(Color.SKY);
            } else {
                if (color != null){
                    labels[nextIndex].setColor(color);
                }else {
                    labels[nextIndex].setColor(Color.WHITE);
                }

            }
            labels[nextIndex].setText(GameUtils.formatNumber(code));
        }

        labels[nextIndex].setY(rect.getY() + rect.getHeight() + owner.offsetTop);
        labels[nextIndex].setFontScale(2.4f);
        labels[nextIndex].getColor().a = 1f;

        // A small non-zero start marks the slot as active for draw while still beginning the
        // pop-in from its first step.
        lifetimes[nextIndex] = 0.001f;

        nextIndex++;
        if (nextIndex >= lifetimes.length) {
            nextIndex = 0;
        }
    }

    public void pushOtherLabels() {
        boolean shouldPush = false;
        // Each active label is compared with the slot about to be reused, which is 0 when idle.
        // For example, a label 0.3 s old gives 0.3 − 0 ≤ 0.5, so every active label moves up.
        for (int i = 0; i < lifetimes.length; i++) {
            if (i != nextIndex) {
                if (lifetimes[i] > 0 && lifetimes[i] - lifetimes[nextIndex] <= 0.5f) {
                    shouldPush = true;
                }
            }
        }
        if (shouldPush) {
            for (int i = 0; i < lifetimes.length; i++) {
                if (i != nextIndex) {
                    if (lifetimes[i] > 0) {
                        labels[i].setY(labels[i].getY() + 25);
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        for (int i = 0; i < lifetimes.length; i++) {
            if (lifetimes[i] > 0) {
                if (owner != null) {
                    Rectangle rect = owner.getSettings();
                    // The label is 320 wide, so subtracting 160 centres it on the owner's
                    // rectangle every frame.
                    labels[i].setX(rect.getX() + rect.getWidth() / 2 - 160);
                }
                labels[i].draw(batch, alpha);
                if (!GameUtils.paused) {
                    // This uses the unscaled clock delta and pauses while GameUtils.paused
                    // is true.
                    lifetimes[i] = lifetimes[i] + Gdx.graphics.getDeltaTime();

                    // pop in over the first 0.12s, then fade out
                    float popValue = Math.min(1, lifetimes[i] / 0.12f);
                    // popValue goes from 0 to 1 over the first 0.12 s. In that window the label
                    // rises lifetime × 10 pixels per frame (1 pixel at 0.1 s) and its scale eases
                    // from 2.2 toward 1.15.
                    if (lifetimes[i] <= 0.12f) {
                        float targetY = labels[i].getY() + (lifetimes[i] * 10);
                        labels[i].setY(targetY);
                        float scaleValue = Interpolation.smooth.apply(2.2f, 1.15f, popValue);
                        if (scaleValue >= 1.15f) {
                            labels[i].setFontScale(scaleValue);
                        }
                    } else if (lifetimes[i] >= 0.6f) {
                        lifetimes[i] = 0;
                    }
                    // Alpha is 1.05 minus the lifetime, for example 0.8 at 0.25 s and 0.5 at 0.55
                    // s.
                    if (lifetimes[i] >= 0.25f) {
                        labels[i].getColor();
                        labels[i].getColor().a = 1.05f - lifetimes[i];
                    }
                    if (lifetimes[i] >= 0.8f) {
                        lifetimes[i] = 0;
                    }
                }
            }
        }
        // Restores the batch tint to opaque white after the labels have applied their colours.
        batch.setColor(1, 1, 1, 1);
    }
}
