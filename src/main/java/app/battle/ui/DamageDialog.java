/*
 * Shows timed battle overlays on one scene2d actor: a full-width banner with a title, optionally
 * with a weapon icon, a separator line and a one-shot effect, plus a DPS panel that counts the
 * before-attack total up or down to the after total read from GameData. Each show method resets
 * the shared clock and flags (elapsed, duration, finished, messaging, showing, active), and draw
 * reads those flags each frame to pick what to paint. The title and weapon overloads narrow into
 * showTitleAt and showWeaponAt with default durations and heights. Once elapsed reaches duration,
 * draw removes the actor from its parent, so it must be added back to be shown again.
 */
package app.battle.ui;

import com.badlogic.gdx.Gdx;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.asset.Assets;
import app.asset.GameUtils;

public class DamageDialog extends Actor {
    // variable
    public int weaponIndex = 0;
    /**
     * True when the weapon table's children were cleared or a star row was added, meaning the
     * weapon image and description label must be added back; showWeaponAt resets it once it has
     * done so.
     */
    public boolean starred = false;

    // state
    public boolean showing = false;
    public boolean active = false;

    // effect
    Animation<TextureRegion> effectAnim;

    private Table panelA;
    private Table panelB;
    private Table panelC;

    private boolean panelAShown = false;
    private boolean panelBShown = false;
    private boolean panelCShown = false;

    /**
     * Seconds since the last show call. draw advances it only while the game is unpaused and
     * removes the actor once it reaches duration.
     */
    private float elapsed = 0;
    private float duration = 0;

    // Flag
    boolean finished = false;
    /**
     * finished is set only by showDps and means the DPS panel is up; messaging keeps the banner
     * drawn beside that panel.
     */
    public boolean messaging = false;
    /**
     * Time since the last count-up step of the DPS figure.
     */
    float dpsTimer = 0.0f;

    public DamageDialog() {
        // background image
        TextureAtlas uiAtlas = GameUtils.getAtlas("gui");
        this.background = new Image(uiAtlas.findRegion("title_btn_start"));
        // The banner is 120 tall, starts 60 below the vertical center and spans the full design
        // width. The title shares these bounds, so its centered text sits in the middle.
        this.background.setBounds(0, Assets.designHeight / 2 - 60, Assets.designWidth, 120);

        // label
        this.title = new Label("", GameUtils.getSecondaryButtonStyle());
        this.title.setFontScale(1.04f);
        this.title.setBounds(0, Assets.designHeight / 2 - 60, Assets.designWidth, 120);
        this.title.setAlignment(1); // center

        // Weapon Icon
        this.weaponIcon = new Table();
        // The 100 by 100 weapon table is centered. Its background holds the weapon frame, and its
        // children are the weapon image and the description. Both start with empty names, so the
        // first show call with a nonempty key sets their drawables.
        this.weaponIcon.setBounds(Assets.designWidth / 2 - 50, Assets.designHeight / 2 - 51, 100, 100);
        this.weaponIcon.setName("");

        this.weaponLabel = new Image();
        this.weaponLabel.setName("");
        this.weaponIcon.addActor(this.weaponLabel);

        // Weapon Desc
        this.descLabel = new Label("", GameUtils.getPanelButtonStyle());
        // The description sits 10 above the table's bottom and spans its full width.
        this.descLabel.setBounds(0, 10, this.weaponIcon.getWidth(), 20);
        this.descLabel.setAlignment(1); // center
        this.weaponIcon.addActor(this.descLabel);

        // Weapon Line
        TextureRegion lineTr = uiAtlas.findRegion("line4");
        this.line = new Image(lineTr);
        // The line is 340 wide and centered, running from 53 to 65 above the vertical center. Its
        // position is fixed and does not follow yPos.
        this.line.setBounds(Assets.designWidth / 2 - 170, Assets.designHeight / 2 + 53, 340, 12);
    }

    public void showTitle(String t) {
        // The default title shows for 1 second at the centered height.
        this.showTitleFor(t, 1);
    }

    public void showTitleFor(String t, float duration) {
        this.showTitleAt(t, duration, Assets.designHeight / 2 - 60);
    }

    public void showTitleAt(String t, float duration, float yPos) {
        // Clears every flag, so draw takes its plain branch with active false and paints only the
        // banner and title; any DPS panel from an earlier call is hidden too.
        this.showing = false;
        this.active = false;
        this.panelAShown = false;
        this.panelBShown = false;
        this.panelCShown = false;
        this.elapsed = 0;
        this.duration = duration;
        this.finished = false;
        this.messaging = false;
        this.background.setBounds(0, yPos, Assets.designWidth, 120);
        this.title.setText(t);
        this.title.setY(yPos);
    }

    /**
     * Sets finished, which makes draw paint this panel and run the count-up, but leaves messaging
     * as it was. Called alone after a title, it shows only the panel, without the banner.
     */
    public void showDps(float y) {
        this.duration = 1.5f;
        this.elapsed = 0;
        this.dpsTimer = 0;

        this.finished = true;

        // The panel and its labels are built on the first call only; later calls just move it to y
        // and refresh the values.
        if (this.dpsPanel == null) {
            this.dpsPanel = new Table();
            this.dpsPanel.setBounds(Assets.designWidth / 2 - 210, 140, 420, 90);
            this.dpsPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

            Label title = new Label(GameUtils.localize("other.dps"), GameUtils.getSecondaryButtonStyle());
            title.setBounds(this.dpsPanel.getWidth() / 2 - 50, this.dpsPanel.getHeight() - 40, 100, 20);
            title.setAlignment(1); // center
            title.setColor(Color.YELLOW);
            title.setFontScale(1.18f);

            this.dpsPanel.addActor(title);

            this.beforeLabel = new Label("", GameUtils.getNavButtonStyle());
            this.beforeLabel.setBounds(5, 15, this.dpsPanel.getWidth() / 2 - 10, 20);
            this.beforeLabel.setAlignment(16); // right

            this.deltaLabel = new Label("", GameUtils.getNavButtonStyle());
            this.deltaLabel.setBounds(this.dpsPanel.getWidth() / 2 + 5, this.beforeLabel.getY(),
                    this.dpsPanel.getWidth() / 2 - 10, 20);
            this.deltaLabel.setAlignment(8); // left

            this.dpsPanel.addActor(this.beforeLabel);
            this.dpsPanel.addActor(this.deltaLabel);

            // Rank Icon
            TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
            this.rankIcon = new Image(uiAtlas.findRegion("ranking_list_icon"));
            this.rankIcon.setBounds(50, this.beforeLabel.getY()-2.5f, 30, 26);
            this.dpsPanel.addActor(this.rankIcon);
        }

        this.dpsPanel.setY(y);

        // before after
        GameData gameData = GameData.getInstance();
        // The count-up starts from beforeTotAtk and ends at afterTotAtk, as GameData holds them at
        // the moment of this call.
        this.beforeValue = gameData.getDouble("beforeTotAtk");
        this.afterValue = gameData.getDouble("afterTotAtk");

        // delta
        this.deltaValue = this.afterValue - this.beforeValue;

        double absDeltaValue = Math.abs(deltaValue);
        // The change is split into 10 steps when its size is at most 100, and into 20 otherwise.
        // Before 1000 and after 1080 gives 10 steps of 8; before 1000 and after 500 gives 20 steps
        // of -25; a zero change gives a step of 0.
        double totalSteps = (absDeltaValue <= 100) ? 10 : 20; // Minimum of 10 steps
        this.step = deltaValue / totalSteps;

        this.beforeLabel.setText(GameUtils.formatNumber(this.beforeValue));

        // A zero change takes the green plus branch.
        if (this.deltaValue < 0) {
            this.deltaLabel.setText("(-" + GameUtils.formatNumber(Math.abs(this.deltaValue)) + ")");
            this.deltaLabel.setColor(Color.RED);
        } else {
            this.deltaLabel.setText("(+" + GameUtils.formatNumber(this.deltaValue) + ")");

            this.deltaLabel.setColor(Color.GREEN);
        }

        // rankpos change
        int glyphTotal = this.beforeLabel.getGlyphLayout().glyphCount;
        if (glyphTotal <= 5) {
            rankIcon.setX(60);
        } else if (glyphTotal <= 7) {
            rankIcon.setX(50);
        } else {
            rankIcon.setX(40);
        }
    }

    public void showDpsResult(float dpsY, String dpsAnim, float msgY, String msg, String iconWeaponKey, String iconKey) {
        this.messaging = true;
        this.finished = false;
        this.elapsed = 0;
        this.duration = 1.5f;

        if (iconWeaponKey.length() > 0) {
            // The arguments shift roles here: iconWeaponKey becomes the weapon region key and
            // iconKey the description text, shown at msgY for 1.5 seconds.
            this.showWeaponAt(msg, iconWeaponKey, iconKey, this.duration, msgY);
            // showWeaponAt clears messaging, so it is set again to keep the banner drawn next to
            // the DPS panel.
            this.messaging = true;
        } else if (msg.length() > 0) {
            // A message without a weapon reuses the 120-tall banner at msgY and leaves active, and
            // with it the weapon table, as the last show call set it.
            this.background.setBounds(0, msgY, Assets.designWidth, 120);
            this.title.setText(msg);
            this.title.setY(msgY);
            this.messaging = true;
        }

        // Only the exact string Y starts the DPS count-up; showDps then sets finished and restarts
        // the 1.5-second clock.
        if (dpsAnim.equals("Y")) {
            this.showDps(dpsY);
        }
    }

    /**
     * Unlike the show methods, this detaches the actor at once instead of waiting for duration,
     * and it leaves finished and messaging as they were.
     */
    public void hideAll() {
        this.showing = false;
        this.active = false;
        this.panelAShown = false;
        this.panelBShown = false;
        this.panelCShown = false;
        this.remove();
    }

    public void showWeaponStage(String text, String iconWeaponKey, String iconKey, String tierWeaponKey,
            float duration) {
        this.elapsed = 0;
        this.duration = duration;

        this.finished = false;
        this.messaging = false;
        this.showing = true;
        this.active = true;
        this.panelAShown = false;
        this.panelBShown = false;
        this.panelCShown = false;
        // The weapon banner is 185 tall and starts 70 below center. The title sits 90 up inside
        // it, above the 100-high weapon table placed 20 up.
        this.background.setBounds(0, Assets.designHeight / 2 - 70, Assets.designWidth, 185);
        this.title.setText(text);
        this.title.setY(this.background.getY() + 90);

        // weapon icon
        this.starred = false;
        // A child named star0 marks a star row from an earlier call. Clearing removes it together
        // with the weapon image and description, which are added back further down.
        if (this.weaponIcon.findActor("star0") != null) {
            this.starred = true;
            this.weaponIcon.clearChildren();
        }

        // weapon - star
        if (tierWeaponKey.equals("weaponTr")) {
            GameData.getInstance().drawStarRow(this.weaponIcon, this.weaponIndex, 15, 75);
            this.descLabel.setText("");
            this.starred = true;
        } else {
            this.descLabel.setText(tierWeaponKey);
        }

        // checking
        if (this.starred) {
            this.weaponIcon.addActor(this.weaponLabel);
            this.weaponIcon.addActor(this.descLabel);
        }

        this.weaponIcon.setPosition(Assets.designWidth / 2 - 50, this.background.getY() + 20);

        // The table name and the image name hold the last keys applied, so drawables are rebuilt,
        // and the icon laid out again, only when a key changes.
        if (this.weaponIcon.getName().equals(iconWeaponKey) == false) {
            this.weaponIcon.setBackground(
                    new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + iconWeaponKey)));
        }
        this.weaponIcon.setName(iconWeaponKey);

        if (this.weaponLabel.getName().equals(iconKey) == false) {
            this.weaponLabel
                    .setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
            GameUtils.layoutIcon(100, iconKey, this.weaponLabel);
        }
        this.weaponLabel.setName(iconKey);

        // The effect is built once and shared by both weapon methods: frames 1 to 14 of effect88
        // at 0.03 seconds each, about 0.42 seconds, played once.
        if (this.effectAnim == null) {
            TextureRegion[] frames = new TextureRegion[14];
            TextureAtlas effectAtlas = GameUtils.getAtlas("effect");

            for (int i = 0; i < 14; i++) {
                frames[i] = effectAtlas.findRegion("effect88", i + 1);
            }

            this.effectAnim = new Animation<TextureRegion>(0.03f, frames);
        }
    }

    public void showWeapon(String text, String weaponKey, String descText) {
        // The default weapon banner lasts 1.5 seconds and starts 70 below the vertical center.
        this.showWeaponFor(text, weaponKey, descText, 1.5f);
    }

    public void showWeaponFor(String text, String weaponKey, String descText, float duration) {
        this.showWeaponAt(text, weaponKey, descText, duration, Assets.designHeight / 2 - 70);
    }

    public void showWeaponAt(String text, String weaponKey, String descText, float duration, float yPos) {
        this.elapsed = 0;
        this.duration = duration;

        this.finished = false;
        this.messaging = false;
        this.showing = true;
        this.active = true;
        this.panelAShown = false;
        this.panelBShown = false;
        this.panelCShown = false;
        this.background.setBounds(0, yPos, Assets.designWidth, 185);
        this.title.setText(text);
        this.title.setY(this.background.getY() + 90);
        this.descLabel.setText(descText);

        // A star row left by showWeaponStage is cleared here; the image and description are then
        // added back and starred is reset.
        if (this.starred) {
            this.weaponIcon.clearChildren();
        }

        this.weaponIcon.setPosition(Assets.designWidth / 2 - 50, this.background.getY() + 20);

        // The frame background is set to weapon1 under the cached name 1; when the weapon key
        // changes, it is replaced just below with the default frame for that key.
        if (this.weaponIcon.getName().equals("1") == false) {
            this.weaponIcon.setBackground(
                    new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
        }
        this.weaponIcon.setName("1");

        if (this.starred) {
            this.weaponIcon.addActor(this.weaponLabel);
            this.weaponIcon.addActor(this.descLabel);
            this.starred = false;
        }

        if (this.weaponLabel.getName().equals(weaponKey) == false) {
            this.weaponIcon.setBackground(new TextureRegionDrawable(
                    GameUtils.getAtlas("icon").findRegion(GameUtils.getDefaultWeaponKey(weaponKey))));
            this.weaponLabel
                    .setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponKey)));
            GameUtils.layoutIcon(100, weaponKey, this.weaponLabel);
        }

        this.weaponLabel.setName(weaponKey);

        if (this.effectAnim == null) {
            TextureRegion[] frames = new TextureRegion[14];
            TextureAtlas effectAtlas = GameUtils.getAtlas("effect");

            for (int i = 0; i < 14; i++) {
                frames[i] = effectAtlas.findRegion("effect88", i + 1);
            }

            this.effectAnim = new Animation<TextureRegion>(0.03f, frames);
        }
    }

    /**
     * Count-up state for the DPS panel: beforeValue moves by step toward afterValue, and
     * deltaValue keeps the full change for its sign and display.
     */
    double beforeValue = 0;
    double afterValue = 0;
    public double deltaValue = 0;
    double step = 0;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // While the game is paused neither timer advances. The count-up pauses, and the dialog is
        // not removed by duration.
        if (GameUtils.paused == false) {
            this.elapsed += Gdx.graphics.getDeltaTime();
            this.dpsTimer += Gdx.graphics.getDeltaTime();
        }

        // finished and messaging can both be true, as after showDpsResult with a message, and then
        // the panel and banner are drawn together. This branch never plays the weapon effect.
        if (this.finished || this.messaging) {
            if (this.finished) {
                this.dpsPanel.draw(batch, parentAlpha);

                // dpsTimer resets to 0 instead of subtracting, so at most one step runs per frame.
                // At 60 frames a second a step lands every second frame, and 10 steps take about a
                // third of a second.
                if (this.dpsTimer >= 0.03f) {
                    this.dpsTimer = 0;

                    // Calculate the new `beforeValue` based on the increment step
                    this.beforeValue += this.step;

                    // Clamp `beforeValue` to stay within bounds
                    if (this.deltaValue < 0) {
                        // If deltaValue is negative, decrement down to afterValue
                        if (this.afterValue > this.beforeValue) {
                            this.beforeValue = this.afterValue;
                        }
                    } else {
                        // If deltaValue is positive, increment up to afterValue
                        if (this.beforeValue > this.afterValue) {
                            this.beforeValue = this.afterValue;
                        }
                    }
                    // After the clamp, the last step lands exactly on afterValue, and later ticks
                    // keep writing that same value.
                    this.beforeLabel.setText(GameUtils.formatNumber(this.beforeValue));
                }
            }

            if (this.messaging) {
                this.background.draw(batch, parentAlpha);
                this.title.draw(batch, parentAlpha);

                // The line and weapon table appear only when a weapon show call has set active.
                if (this.active) {
                    this.line.draw(batch, parentAlpha);
                    this.weaponIcon.draw(batch, parentAlpha);
                }
            }

        } else {
            this.background.draw(batch, parentAlpha);
            this.title.draw(batch, parentAlpha);

            if (this.active) {
                this.line.draw(batch, parentAlpha);
                this.weaponIcon.draw(batch, parentAlpha);

                // The effect plays once because getKeyFrame is called without looping; once
                // isAnimationFinished is true, showing is cleared, so the effect is not drawn
                // again for this showing.
                if (this.showing && this.effectAnim != null) {
                    if (this.effectAnim.isAnimationFinished(this.elapsed)) {
                        this.showing = false;
                    } else {
                        TextureRegion r = this.effectAnim.getKeyFrame(this.elapsed);
                        batch.draw(r, this.weaponIcon.getX() - 20, this.weaponIcon.getY() - 30, 140, 140);
                    }
                }
            }

            if (this.panelAShown && this.panelA != null) {
                this.panelA.draw(batch, parentAlpha);
            }

            if (this.panelBShown && this.panelB != null) {
                this.panelB.draw(batch, parentAlpha);
            }

            if (this.panelCShown && this.panelC != null) {
                this.panelC.draw(batch, parentAlpha);
            }
        }

        // A dialog drawn before any show call has a duration of 0 and is removed on its first
        // frame.
        if (this.elapsed >= this.duration) {
            this.remove();
        }
    }

    private Image background;
    private Label title;

    private Table weaponIcon;
    private Image weaponLabel;
    private Label descLabel;

    private Image line;

    /**
     * Built lazily by the first showDps call. finished is set only after that, so draw never
     * reaches the panel while it is null.
     */
    Table dpsPanel;
    Label beforeLabel;
    Label deltaLabel;
    Image rankIcon;
}
