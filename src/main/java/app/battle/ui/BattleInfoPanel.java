/*
 * Scene2d actor that draws a framed battle readout whose layout depends on a one-letter type.
 * Types R, C and B show an icon and a counter that mirror a static GameUtils field. D, A, S and E
 * show the live M_bossScore from GameData against a saved best. M shows GameUtils.pageSize against
 * a saved best. setType must run before the actor is acted or drawn, because it loads the frame
 * and creates the labels or icon table that act and draw use without null checks. Each frame, act
 * spots a changed value and restarts a short grow-and-settle flash; for S it also writes a new
 * best to GameSave from time to time.
 */
package app.battle.ui;

import app.sound.GameData;
import app.sound.GameSave;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.g2d.Batch;

public class BattleInfoPanel extends Actor {
    /**
     * Selects the display mode. Only R, C, B, D, A, S, E and M are handled; act and draw do
     * nothing for any other letter.
     */
    char type = 'B';
    TextureRegion frameImage;
    Label titleLabel;
    Label scoreLabel;
    Label valueLabel;
    Table container;
    Image icon;
    Label countLabel;
    /**
     * Saved record for the score types, parsed from GameSave in setType. act sets it to 0 once the
     * record is beaten, so the record flash fires only once per setType.
     */
    private double bestScore = 0;
    /**
     * lastCount holds the last pageSize shown in M mode, and lastValue the last static counter
     * shown in R, C and B modes. act compares against them to detect a change, and both start at
     * 0, so a nonzero value flashes on the first act.
     */
    int lastCount = 0;
    int lastValue = 0;

    int hitCount = 0;
    boolean flashing = false;
    boolean flashDone = false;
    /**
     * Seconds since the current flash began. It is frozen while paused and drives both the grow
     * and the settle phase.
     */
    float flashTime = 0.0f;
    /**
     * Accumulates unpaused time in S mode; the best score is checked for saving each time it
     * reaches one second.
     */
    float saveTimer = 0.0f;

    public void reset(){
        flashing = false;
        flashDone = false;
        flashTime = 0.0f;
        lastCount = 0;
        bestScore = 0;
        lastValue = 0;
        hitCount = 0;
        saveTimer = 0.0f;

        // The frame region is looked up once and kept across later resets.
        if (frameImage == null)
            frameImage = new TextureRegion(GameUtils.getAtlas("gui").findRegion("title_btn_start"));
    }

    public void setType(char type, int value){
        this.type = type;
        // reset clears the flash and comparison state, so the next act treats the current value as
        // a change and shows it.
        reset();

        // Hidden first; setIcon shows it again for R, C and B, while the score and M types leave
        // it hidden.
        if (container != null)
            container.setVisible(false);

        if (this.type == 'R') {
            setIcon("runeStone");
            if (titleLabel != null)  titleLabel.setText("");
            if (valueLabel != null)  valueLabel.setText("");
        } else if (this.type == 'C') {
            setIcon("crystal");
            if (titleLabel != null)  titleLabel.setText("");
            if (valueLabel != null)  valueLabel.setText("");
        } else if (this.type == 'B') {
            setIcon("monsterFood");
            if (titleLabel != null)  titleLabel.setText("");
            if (valueLabel != null)  valueLabel.setText("");
        } else if (this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            // ensureLabels sets valueLabel to 0 and clears scoreLabel before the saved best is
            // written in below.
            ensureLabels();
            if (this.type == 'D'){
                // The saved value must parse as a double, since Double.parseDouble throws on null
                // or non-numeric text. A and E share the battleABest record.
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                titleLabel.setText(GameUtils.localize("other.damage"));
                scoreLabel.setText(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("battleDBest")),6)));
            } else if (this.type == 'A' || this.type == 'E') {
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleABest"));
                titleLabel.setText(GameUtils.localize("other.damage"));
                scoreLabel.setText(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("battleABest")),6)));
            } else if (this.type == 'S') {
                bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
                titleLabel.setText(GameUtils.localize("other.damage"));
                scoreLabel.setText(GameUtils.localizeWithArg("other.score.des", GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("dpsBestData")),6)));
            }
            // Score types return here, so only R, C and B reach the countLabel reset at the end.
            return;
        } else if (this.type == 'M') {
            ensureLabels();
            bestScore = Double.parseDouble(GameSave.getInstance().getValue("battleMBest"));
            titleLabel.setText(GameUtils.localize("other.kill.mimic"));
            // Unlike the damage types, the saved M best is shown as the raw stored string rather
            // than through formatLargeNumber.
            scoreLabel.setText(GameUtils.localizeWithArg("other.score.des", GameSave.getInstance().getValue("battleMBest")));
            return;
        } else {
            // An unknown type keeps whatever labels already exist, but nothing is drawn for it.
            return;
        }

        // Reached only by R, C and B, whose setIcon call guarantees that countLabel exists.
        countLabel.setText("0");
    }

    /**
     * The container, icon and countLabel are built only once. Later calls rebuild the icon texture
     * only when getName() differs from key.
     */
    public void setIcon(String key){

        // The table is drawn by this actor's draw method rather than as a stage child, which is
        // why draw positions it by hand.
        if (container == null) {
            container = new Table().center();
            container.setSize(280, 60);
            icon = new Image(GameUtils.getAtlas("icon").findRegion(key));
            icon.setName(key);

            countLabel = new Label("", GameUtils.getCloseButtonStyle());
            // Alignment 1 is Align.center in libGDX.
            countLabel.setAlignment(1);

            container.add(icon)
                    .width(30)
                    .height(30)
                    .padRight(10);
            container.add(countLabel)
                    .width(80)
                    .height(30)
                    .padRight(30);
        } else {
            // The atlas lookup and new drawable are skipped when the same key is set again.
            if (!icon.getName().equals(key)){
                icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
            }
            icon.setName(key);
        }

        // Restores the resting look in case a previous flash left the label goldenrod. The actor
        // scale of 0.95 is the value that act's settle step subtracts from.
        countLabel.setColor(Color.WHITE);
        countLabel.setScale(0.95f);

        container.setVisible(true);
    }

    /**
     * Creates the title, value and score labels together on first use, keyed on titleLabel alone.
     * Every call then resets valueLabel to a white 0 and empties scoreLabel.
     */
    public void ensureLabels() {
        if (titleLabel == null) {
            titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            titleLabel.setSize(280, 20);
            titleLabel.setAlignment(1);
            titleLabel.setFontScale(0.95f);
            titleLabel.setColor(Color.TAN);
            valueLabel = new Label("", GameUtils.getCloseButtonStyle());
            // valueLabel copies titleLabel's getWidth() and getHeight(), so titleLabel must be sized first.
            valueLabel.setSize(titleLabel.getWidth(), titleLabel.getHeight());
            valueLabel.setAlignment(1);
            scoreLabel = new Label("", GameUtils.getSecondaryButtonStyle());
            scoreLabel.setSize(280, 15);
            scoreLabel.setAlignment(1);
            scoreLabel.setFontScale(0.96f);
        }
        valueLabel.setText("0");
        valueLabel.setColor(Color.WHITE);
        valueLabel.setScale(1.0f);
        scoreLabel.setText("");
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (flashing) {
            // flashTime does not advance while GameUtils.paused is true, so the flash holds
            // still.
            if (!GameUtils.paused)
                flashTime += delta;

            if (!flashDone) {
                // Grow phase: m reaches 1 after 0.25 s, and pow3 eases the font scale from 1 to
                // 1.3. For example, flashTime 0.125 gives m 0.5 and a scale of 1.15.
                float m = Math.min(1, flashTime / 0.25f);
                float v = Interpolation.pow3.apply(1f, 1.3f, m);

                if (type == 'R' || type == 'C' || type == 'B') {
                    countLabel.setFontScale(v);
                    // The counter ends its grow at 1.25, which the in-out curve passes near 0.16
                    // s; valueLabel waits for the full 1.3 at 0.25 s.
                    if (countLabel.getFontScaleX() >= 1.25f) flashDone = true;
                } else {
                    valueLabel.setFontScale(v);
                    if (valueLabel.getFontScaleX() >= 1.3f) flashDone = true;
                }
            } else {
                if (type == 'R' || type == 'C' || type == 'B') {
                    // The settle phase subtracts elapsed flash time from the label's actor scale,
                    // not its font scale. Starting from the 0.95 set in setIcon, the result is
                    // already at or below 0.95, so the counter returns to font scale 1.0 and white
                    // on this pass.
                    countLabel.setFontScale(countLabel.getScaleX() - flashTime);
                    if (countLabel.getFontScaleX() <= 0.95f) {
                        countLabel.setFontScale(1.0f);
                        flashing = false;
                        countLabel.setColor(Color.WHITE);
                    }
                } else {
                    // Same settle step for valueLabel, starting from its actor scale of 1.0 set in
                    // ensureLabels, so it also ends on the first pass.
                    valueLabel.setFontScale(valueLabel.getScaleX() - flashTime);
                    if (valueLabel.getFontScaleX() <= 1.0f) {
                        valueLabel.setFontScale(1.0f);
                        flashing = false;
                        // Only M is recolored here; the damage types keep the chartreuse that was
                        // set when the record was beaten.
                        if (this.type == 'M') {
                            valueLabel.setColor((bestScore > 0 && lastCount > bestScore) ? Color.CHARTREUSE : Color.WHITE);
                        }
                    }
                }
            }
        }

        if (this.type == 'M') {
            // A change shows the new count in goldenrod, or in chartreuse once it exceeds a
            // positive saved best, and restarts the flash.
            if (lastCount != GameUtils.pageSize) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastCount = GameUtils.pageSize;
                valueLabel.setText(lastCount);
                valueLabel.setColor((bestScore > 0 && lastCount > bestScore) ? Color.CHARTREUSE : Color.GOLDENROD);
            }
        } else if (this.type == 'R') {
            // R, C and B mirror minLevel, reserveA and reserveB. The text is updated only on a
            // change, which also restarts the flash in goldenrod.
            if (lastValue != GameUtils.minLevel) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.minLevel;
                countLabel.setText(GameUtils.formatLargeNumber(GameUtils.minLevel, 6));
                countLabel.setColor(Color.GOLDENROD);
            }
        } else if (this.type == 'C') {
            if (lastValue != GameUtils.reserveA) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.reserveA;
                countLabel.setText(GameUtils.formatLargeNumber(GameUtils.reserveA, 6));
                countLabel.setColor(Color.GOLDENROD);
            }
        } else if (this.type == 'B') {
            if (lastValue != GameUtils.reserveB) {
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                lastValue = GameUtils.reserveB;
                countLabel.setText(GameUtils.formatLargeNumber(GameUtils.reserveB, 6));
                countLabel.setColor(Color.GOLDENROD);
            }
        } else if (this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            // The live score is read and written to the label every frame, not only when it
            // changes.
            double v1 = GameData.getInstance().getDouble("M_bossScore");
            // A positive saved best must be exceeded, and zeroing bestScore stops this from firing
            // again. With a saved best of 0, no record flash happens at all.
            if (bestScore > 0 && v1 > bestScore) {
                bestScore = 0;
                flashing = true;
                flashDone = false;
                flashTime = 0.0f;
                valueLabel.setColor(Color.CHARTREUSE);
            }
            valueLabel.setText(GameUtils.formatLargeNumber(v1, 6));
        }

        // Best DPS auto-save
        if (this.type == 'S') {
            if (!GameUtils.paused) {
                saveTimer += delta;
            }
            // Leftover time beyond one second is dropped when the timer resets.
            if (saveTimer >= 1.0f) {
                saveTimer = 0;
                double dpsSave = GameData.getInstance().getDouble("M_bossScore");
                // bestScore is zeroed once the record is beaten, so from then on any positive
                // score is written every second.
                if (dpsSave > bestScore) {
                    try {
                        GameSave.getInstance().putDouble("dpsBestData", dpsSave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The labels are not children of this actor, so on every frame they are placed relative to
        // the actor's position and drawn by hand: the title 44 units up and the value 16 units up.
        if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
            titleLabel.setPosition(getX(), getY() + 44);
            valueLabel.setPosition(getX(), getY() + 16);
            if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
                // The frame is drawn 25 units lower and taller to leave room for scoreLabel at getY()
                // - 12.
                batch.draw(frameImage,
                        getX(), getY() - 25,
                        getWidth(), getHeight() + 25);
            } else {
                batch.draw(frameImage,
                        getX(), getY(),
                        getWidth(), getHeight());
            }
            titleLabel.draw(batch, parentAlpha);
            valueLabel.draw(batch, parentAlpha);
            if (this.type == 'M' || this.type == 'D' || this.type == 'A' || this.type == 'S' || this.type == 'E') {
                scoreLabel.setPosition(getX(), getY() - 12);
                scoreLabel.draw(batch, parentAlpha);
            }
        } else if (this.type == 'C' || this.type == 'R' || this.type == 'B') {
            // R, C and B draw only the frame and the icon table; the title, value and score labels
            // are not drawn.
            batch.draw(frameImage,
                    getX(), getY(),
                    getWidth(), getHeight());
            // The container is placed only while its getX() is not positive, which in practice means
            // the first draw.
            if (container.getX() <= 0) {
                container.setPosition(getX(), getY());
            }
            container.draw(batch, parentAlpha);
        }
    }
}
