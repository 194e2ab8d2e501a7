/*
 * Draws a 100 by 100 scene2d menu button in one of two modes: setType makes a battle-type button
 * with a localized caption, a level gate and an optional key count, and setStage makes a stage
 * button captioned by its region. The setters record state and lazily load icon regions from the
 * atlases, and draw reads those flags each frame to choose which icons and which parts of the
 * looping stand animation to paint. setLocked and refreshKeyInfo read requiredLevel and hasKey, so
 * they give meaningful results only after setType or setStage has run.
 */
package app.battle.ui;

import com.badlogic.gdx.Gdx;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.asset.GameUtils;

public class BattleButton extends Actor {
    /**
     * Empty until setType or setStage runs; it names the key region and the saved key entry, and
     * decides whether setExclamation has any effect.
     */
    public String type = "";

    public BattleButton() {
        this.setSize(100, 100);

        // button
        TextureAtlas uiAtlas = GameUtils.getAtlas("gui");

        TextureRegion button = new TextureRegion(uiAtlas.findRegion("title_btn_start"));
        this.titleButton = button;

        // font style
        this.label = new Label("", GameUtils.getPrimaryButtonStyle());
        this.label.setBounds(0, 0, 100, 40);
        this.label.setAlignment(1); // center
        this.label.setFontScale(0.85f);

        // normal state animation
        TextureAtlas aniAtlas = GameUtils.getAtlas("effect");
        // Frames 0 to 20 of the stand region make the animation, and draw plays it with looping
        // on, so the clock can keep growing.
        TextureRegion[] aniTextures = new TextureRegion[21];
        for (int x = 0; x < 21; x++) {
            aniTextures[x] = aniAtlas.findRegion("effect296_stand", x);
        }

        animation = new Animation<TextureRegion>(0.043f, aniTextures);
    }

    public void setType(String t) {
        this.setName("battle_" + t);
        this.type = t;
        this.label.setText(GameUtils.localize("menu.battle." + this.type));

        // Types R, C, B, M, A, D and O carry keys, while T and U get only a level gate. A letter
        // not listed here leaves requiredLevel and hasKey unchanged (0 and false on a fresh
        // button), and hasKey is never set back to false.
        if (this.type.equals("R") || this.type.equals("C")) {
            this.requiredLevel = 20;
            this.hasKey = true;
        } else if (this.type.equals("B")) {
            this.requiredLevel = 300;
            this.hasKey = true;
        } else if (this.type.equals("T")) {
            this.requiredLevel = 25;
        } else if (this.type.equals("M")) {
            this.requiredLevel = 30;
            this.hasKey = true;
        } else if (this.type.equals("U")) {
            this.requiredLevel = 40;
        } else if (this.type.equals("A")) {
            this.requiredLevel = 60;
            this.hasKey = true;
        } else if (this.type.equals("D")) {
            this.requiredLevel = 100;
            this.hasKey = true;
        } else if (this.type.equals("O")) {
            this.requiredLevel = 200;
            this.hasKey = true;
        }
    }

    public void setStage(String t, int s) {
        this.setName("battle_" + t + "_" + s);
        this.type = t;
        this.stage = s;
        this.stageMode = true;

        // There are five stages per region, using integer division: stages 1 to 5 give region 1,
        // stage 6 gives region 2, and stage 12 gives region 3.
        int region = (this.stage - 1) / 5 + 1;
        this.label.setText(GameUtils.localizeWithArg("other.region", Integer.toString(region)));

        // Every stage button gets the same gate of 40, whatever stage it holds.
        this.requiredLevel = 40;
    }

    public void refreshKeyInfo() {
        // The icons and the label are created once, on the first call with hasKey set, and draw
        // skips the key box until then. Later calls only refresh the count text.
        if (this.hasKey) {
            if (this.keyIcon == null) {
                TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
                this.frameIcon = new TextureRegion(uiAtlas.findRegion("subMenuFrame"));
                this.keyIcon = new TextureRegion(uiAtlas.findRegion("key" + this.type));

                this.keyLabel = new Label("", GameUtils.getSecondaryButtonStyle());
                this.keyLabel.setAlignment(8); // left
                this.keyLabel.setSize(30, 25);
                this.keyLabel.setFontScale(0.9f);
            }

            // The saved value is shown as read, so a stored 3 appears as x 3.
            String sk = GameSave.getInstance().getValue("key" + this.type);
            this.keyLabel.setText("x " + sk);
        }
    }

    public void setExclamation(boolean e) {
        // Only type D buttons take an exclamation; for every other type the call is ignored and
        // the mark is never drawn.
        if (this.type.equals("D")) {
            this.hasExclamation = false;
            if (e) {
                this.hasExclamation = true;
                if (this.exclamationIcon == null) {
                    TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
                    this.exclamationIcon = new TextureRegion(uiAtlas.findRegion("Exclamation_mark"));
                }
            }
        }
    }

    public void setLocked(int level) {
        // The level must exceed requiredLevel to unlock: with a gate of 20, level 20 stays locked
        // and level 21 unlocks.
        if (level <= this.requiredLevel) {
            this.locked = true;

            if (this.lockIcon == null) {
                TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
                this.lockIcon = new TextureRegion(uiAtlas.findRegion("stage_frame_icon_lock"));
            }
        } else {
            this.locked = false;
        }
    }

    public void setFlagged(boolean b) {
        this.flagged = b;
        // Only the icon for the chosen state is loaded, and draw checks for null before using
        // either one.
        if (b) {
            if (this.flagIcon == null) {
                TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
                this.flagIcon = new TextureRegion(uiAtlas.findRegion("common_item_flag"));
            }
        } else {
            if (this.battleIcon == null) {
                TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
                this.battleIcon = new TextureRegion(uiAtlas.findRegion("common_item_battle"));
            }
        }
    }

    /**
     * Animation clock in seconds, shared by the library and stage branches of draw.
     */
    float elapsed = 0;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Stage icons are drawn first, so the button strip and caption are painted over them.
        if (this.stageMode) {
            if (this.flagged) {
                if (this.flagIcon != null)
                    batch.draw(this.flagIcon, this.getX() + 42, this.getY() + 38, 34, 38);
            } else {
                if (this.battleIcon != null)
                    batch.draw(this.battleIcon, this.getX() + 33, this.getY() + 27, 35, 32);
            }
        }

        // The strip is 180 wide and starts 40 left of the actor, so it overhangs the 100-wide
        // bounds by 40 on each side.
        batch.draw(this.titleButton, this.getX() - 40, this.getY(), 180, 40);

        // draw label
        this.label.setPosition(this.getX(), this.getY());
        this.label.draw(batch, parentAlpha);

        // In library mode a locked button shows only the lock icon, and the early return also
        // skips the key box and the exclamation.
        if (this.stageMode == false) {
            // draw animation (library)
            if (this.locked) {
                if (this.lockIcon == null)
                    return;

                batch.draw(this.lockIcon, this.getX() + 35, this.getY() + 38, 30, 44);
            } else {
                // Unlike the notice and damage actors, this timer advances whether or not the game is
                // paused. 21 frames at 0.043s loop in about 0.9s.
                this.elapsed += Gdx.graphics.getDeltaTime();
                TextureRegion r = this.animation.getKeyFrame(this.elapsed, true);
                batch.draw(r, this.getX() + 25, this.getY() + 20, 50, 80);

                // key icon draw
                if (this.hasKey) {
                    if (this.keyIcon != null) {
                        // The 65-wide frame is the backing; the key icon fills its left 25 pixels,
                        // and the count label starts right after it.
                        batch.draw(this.frameIcon, this.getX() + 75, this.getY() - 22, 65, 25);
                        batch.draw(this.keyIcon, this.getX() + 75, this.getY() - 22, 25, 25);

                        this.keyLabel.setPosition(this.getX() + 100, this.getY() - 20);
                        this.keyLabel.draw(batch, parentAlpha);
                    }
                }

                // hasExclamation is true only for type D after setExclamation(true), which also
                // loads the icon.
                if (this.hasExclamation == false)
                    return;

                // draw exclamation mark
                if (this.exclamationIcon == null)
                    return;

                batch.draw(this.exclamationIcon, this.getX() + 100, this.getY() + 20, 17, 32);
            }
        } else {
            // draw animation (stage)
            if (this.flagged)
                return;

            // In stage mode a flagged stage shows its flag and no animation; otherwise the
            // animation plays, because locked is not checked in this branch.
            this.elapsed += Gdx.graphics.getDeltaTime();
            TextureRegion r = this.animation.getKeyFrame(this.elapsed, true);
            batch.draw(r, this.getX() + 25, this.getY() + 20, 50, 80);
        }
    }

    TextureRegion battleIcon;
    TextureRegion flagIcon;
    TextureRegion lockIcon;
    TextureRegion frameIcon;
    TextureRegion keyIcon;
    Label keyLabel;
    TextureRegion exclamationIcon;

    Animation<TextureRegion> animation;

    boolean hasExclamation = false;
    boolean stageMode = false;
    boolean flagged = false;
    boolean locked = false;
    /**
     * Set only by setStage, so it stays 1 on type buttons.
     */
    public int stage = 1;
    public int requiredLevel = 0;
    boolean hasKey = false;

    TextureRegion titleButton;
    Label label;
}
