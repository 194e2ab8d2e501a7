/*
 * Builds a popup of timed buffs, one column per id in GameData's activeTimeKeys, each with a
 * frame, an icon, a button and a use counter. Clicking an enabled button either grants the buff at
 * once or shows an ad. The grant runs through a success callback stored on GameUtils.serverMenu,
 * which raises the stored use count, starts a 3600-second timer and adds quest progress. Per-buff
 * state comes from GameData.getActiveTime as a pair of use count and remaining seconds, and act
 * reads it once a second to redraw the buttons. openPopup and the success callback both set
 * refreshTimer to 1 so the next act redraws at once.
 */
package app.pet;

import app.battle.ui.FingerHintPointer;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class BuffPopup extends BasePopup {
    /**
     * Indexed like activeTimeKeys; act and openPopup find a buff's button by that same index.
     */
    ImageTextButton[] buffButtons;
    Table panel;
    /**
     * Both per-buff arrays hold 3 entries, so activeTimeKeys must have at most 3 ids or the
     * constructor overruns them.
     */
    Label[] buffTimerLabels = new Label[3];
    /**
     * Seconds since the last redraw. It starts at 0, so a freshly built popup waits for openPopup
     * or a full second of act before any button can leave its disabled state.
     */
    float refreshTimer = 0.0F;

    public BuffPopup(String paramString, Window.WindowStyle paramScreenConfig) {
        super(paramString, paramScreenConfig);
        this.buffButtons = new ImageTextButton[3];
        this.panel = new Table();
        // The panel is 560 by 380 at (20, 225). The ribbon below is centered from the panel width:
        // 560 / 2 - 180 = 100.
        this.panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
        this.panel.setBounds(20.0F, 225.0F, 560.0F, 380.0F);
        Actor localActor = new Image(GameUtils.getAtlas("gui").findRegion("popup_title_ribbon_offline"));
        localActor.setBounds(this.panel.getWidth() / 2.0F - 180.0F, this.panel.getHeight() - 60.0F, 360.0F, 70.0F);
        this.panel.addActor(localActor);
        Label localActor2 = new Label(GameUtils.localize("other.buff"), GameUtils.getPrimaryButtonStyle());
        localActor2.setAlignment(1);
        // The title label shares the ribbon's box, raised 4 so the text sits on the ribbon.
        localActor2.setBounds(localActor.getX(), 4.0F + localActor.getY(), 360.0F, 70.0F);
        this.panel.addActor(localActor2);
        for (int i = 0; i < GameData.getInstance().activeTimeKeys.length; i++) {
            final String str = GameData.getInstance().activeTimeKeys[i];
            final Table localPanel = new Table();
            // The heading is the localized "ads.<id>" entry with the argument "100", e.g.
            // "ads.adsItem" for the adsItem key.
            Label localLabel = new Label(GameUtils.localizeWithArg(new StringBuilder().append("ads.").append(str).toString(), "100"), GameUtils.getPanelButtonStyle());
            localLabel.setBounds(0.0F, 240.0F, 140.0F, 40.0F);
            localLabel.setAlignment(1);
            localLabel.setFontScale(0.95F);
            localPanel.addActor(localLabel);
            // adsItem's heading drops from 0.95 to 0.86 scale for every language except "ko".
            if ((str.equals("adsItem")) && (!GameSave.getInstance().getLanguage().equals("ko")))
                localLabel.setFontScale(0.86F);
            Actor localActor4 = new Image(GameUtils.getAtlas("gui").findRegion("reward_daily_frame_complete"));
            localActor4.setBounds(0.0F, 85.0F, 140.0F, 140.0F);
            localPanel.addActor(localActor4);
            Actor localActor5 = new Image(GameUtils.getAtlas("icon").findRegion(str));
            localActor5.setBounds(20.0F, 110.0F, 100.0F, 100.0F);
            localPanel.addActor(localActor5);
            // Static gray "60m" tag, matching the 3600 seconds that the success callback writes.
            Actor localActor6 = new Label(new StringBuilder().append(60).append("m").toString(), GameUtils.getSecondaryButtonStyle());
            localActor6.setPosition(90.0F, 105.0F);
            localActor6.setColor(Color.GRAY);
            localPanel.addActor(localActor6);
            this.buffButtons[i] = new ImageTextButton("", GameUtils.getGreenDarkButton());
            this.buffButtons[i].setName(new StringBuilder().append("buffBtn_").append(i).toString());
            this.buffButtons[i].setBounds(0.0F, 8.0F, 140.0F, 65.0F);
            Cell localCell = this.buffButtons[i].getLabelCell();
            // Right padding between columns is 25 after the first two and none after the third.
            float f = i > 1 ? 0.0F : 25.0F;
            localCell.padBottom(25.0F);
            this.buffButtons[i].getLabel().setFontScale(0.95F);
            // Buttons start disabled and stay so until act finds the buff idle with fewer than 3
            // uses.
            this.buffButtons[i].setDisabled(true);
            this.buffTimerLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
            this.buffTimerLabels[i].setBounds(0.0F, 15.0F, 140.0F, 20.0F);
            this.buffTimerLabels[i].setAlignment(1);
            // The count label sits inside the button near its bottom edge, while the button's own
            // label shows the countdown or the action text.
            this.buffButtons[i].addActor(this.buffTimerLabels[i]);
            localPanel.addActor(this.buffButtons[i]);
            this.panel.add(localPanel).width(140.0F).height(320.0F).padRight(f).padTop(15.0F);
            this.buffButtons[i].addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                    // The listener is attached only to an ImageTextButton, so this cast holds.
                    Button localWidget = (ImageTextButton) paramAnonymousActor;
                    double[] arrayOfDouble = GameData.getInstance().getActiveTime(str);
                    // A null state array makes the click do nothing.
                    if (arrayOfDouble != null) {
                        int i = (int) arrayOfDouble[0];
                        int j = (int) arrayOfDouble[1];
                        // The click is refused once the count is over 3 or time is still left. For
                        // example, count 2 with 0 seconds goes on, while count 1 with 120 seconds
                        // disables the button.
                        if ((i > 3) || (j > 0)) {localWidget.setDisabled(true); return;}
                        // Without config or serverMenu the click does nothing.
                        if ((GameUtils.config != null) && (GameUtils.serverMenu != null)) {
                            // The single callback slot on serverMenu is replaced on every click, so
                            // the reward goes to the buff clicked last. onFailure is empty, so a
                            // failed ad leaves the state unchanged.
                            GameUtils.serverMenu.callback = new InputCallback() {
                                @Override
                                public void onFailure(String paramAnonymous2String) {
                                }

                                @Override
                                public void onSuccess(String paramAnonymous2String) {
                                    try {
                                        SoundManager.getInstance().playEffectVolume("btnClick1");
                                        double[] arrayOfDouble = GameData.getInstance().getActiveTime(str);
                                        // The count is read again when the reward lands and raised
                                        // by one, so a free first use at -1 becomes 0 and a count
                                        // of 2 becomes 3.
                                        int i = 1 + (int) arrayOfDouble[0];
                                        GameSave localGameSave = GameSave.getInstance();
                                        String countText = Integer.toString(i);
                                        // Writes the new count and a 3600-second timer to this
                                        // id's activeTime row, then copies both into the array
                                        // returned by getActiveTime.
                                        localGameSave.updateRowById("activeTime", "cnt", countText, "time", Integer.toString(3600), str);
                                        arrayOfDouble[0] = i;
                                        arrayOfDouble[1] = 3600.0;
                                        GameData.getInstance().buffActive = true;
                                        // Every granted buff counts toward these quests, plus the
                                        // two event quests while an event is active.
                                        GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
                                        GameData.getInstance().addQuestProgress("QM99", 1);
                                        if (GameData.getInstance().isEventActive()) {
                                            GameData.getInstance().addQuestProgress("QE99a", 1.0F);
                                            GameData.getInstance().addQuestProgress("QE99b", 1.0F);
                                        }
                                        // Forces act to redraw on the next frame so the countdown
                                        // appears at once.
                                        BuffPopup.this.refreshTimer = 1.0F;
                                        return;
                                    } catch (Exception localException) {
                                        localException.printStackTrace();
                                    }
                                }
                            };
                            // Free first use or ad-free purchase skips the rewarded ad
                            if ((GameSave.getInstance().hasShopPackB1()) || (i < 0)) {
                                // Runs the reward path directly with an empty string, without
                                // showing an ad.
                                GameUtils.serverMenu.callback.onSuccess("");
                                return;
                            }
                            // Otherwise the reward runs only if the stored callback's onSuccess is
                            // invoked later.
                            GameUtils.config.showInterstitialAd();
                            return;
                        }
                        return;
                    }
                }
            });
        }
        getContentTable().addActor(this.panel);
        Label localActor3 = new Label(GameUtils.localize("other.buff.help"), GameUtils.getPanelButtonStyle());
        localActor3.setBounds(150.0F, this.panel.getY() - 50.0F, 300.0F, 20.0F);
        localActor3.setAlignment(1);
        getContentTable().addActor(localActor3);
        // The exit button sits at the panel's top right, 50 in from the right edge and 40 down
        // from the top.
        this.panel.addActor(createExitButton(this.panel.getWidth() - 50.0F, this.panel.getHeight() - 40.0F));
        // Close the popup when a touch lands outside the panel
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only touches whose target is the popup itself are checked. Touches on the
                // panel's children target those children and never close the popup.
                if (event.getTarget() instanceof BuffPopup) {
                    if ((x > BuffPopup.this.panel.getX()) && (x <= BuffPopup.this.panel.getX() + BuffPopup.this.panel.getWidth()) && (y > BuffPopup.this.panel.getY()) && (y <= BuffPopup.this.panel.getY() + BuffPopup.this.panel.getHeight())) {
                        return;
                    } else {
                        BuffPopup.this.hide(null);
                    }
                }
            }
        });
    }

    @Override
    public void openPopup() {
        super.openPopup();
        // Set to 1 so the first act after opening redraws without waiting a second.
        this.refreshTimer = 1.0F;
        String str;
        // During the "QM12ads" guide step, a finger hint goes on the first buff whose count is
        // still below 0, but only when tutorial progress is 0 or less. The quest step is then
        // counted and advanced whether or not a hint was placed.
        if (GameData.getInstance().getGuideQuestId().equals("QM12ads")) {
            if ((this.buffButtons != null) && (GameData.getInstance().getTutorialProgress() <= 0)) {
                for (int i = 0; i < GameData.getInstance().activeTimeKeys.length; i++) {
                    str = GameData.getInstance().activeTimeKeys[i];
                    double[] arrayOfDouble = GameData.getInstance().getActiveTime(str);
                    if ((arrayOfDouble != null) && ((int) arrayOfDouble[0] < 0) && (this.buffButtons[i] != null)) {
                        FingerHintPointer localFingerHintPointer = GameData.getInstance().getFingerHint();
                        // With the 140 by 65 button, the hint lands at (35, -17.5) in button
                        // coordinates.
                        localFingerHintPointer.showAt(this.buffButtons[i].getWidth() / 2.0F - 35.0F, this.buffButtons[i].getHeight() / 2.0F - 50.0F);
                        this.buffButtons[i].addActor(localFingerHintPointer);
                        break;
                    }
                }
            }
            GameData.getInstance().addQuestProgress("QM12ads", 1);
            GameData.getInstance().advanceQuest();
        }
    }

    @Override
    public void act(float paramFloat) {
        super.act(paramFloat);
        this.refreshTimer += paramFloat;
        // Redraws at most once a second and only once savedTimeToken is set. Until then the timer
        // keeps growing, so the redraw happens on the first frame the token is present.
        if ((this.refreshTimer >= 1.0F) && (GameUtils.savedTimeToken != null)) {
            this.refreshTimer = 0.0F;
            for (int i = 0; i < GameData.getInstance().activeTimeKeys.length; i++) {
                String str1 = GameData.getInstance().activeTimeKeys[i];
                double[] arrayOfDouble = GameData.getInstance().getActiveTime(str1);
                if (arrayOfDouble != null) {
                    int j = (int) arrayOfDouble[0];
                    int k = (int) arrayOfDouble[1];
                    // With time left, the button stays disabled and shows mm:ss. For example, 3599
                    // gives 59:59, 45 gives 00:45, 5 gives 00:05 and 3600 gives 60:00.
                    if (k > 0) {
                        String str2;
                        if (k < 60) {
                            str2 = new StringBuilder().append("00:").append(k < 10 ? new StringBuilder().append("0").append(k).toString() : Integer.valueOf(k)).toString();
                        } else {
                            int m = k / 60;
                            int n = k % 60;
                            str2 = new StringBuilder().append(m < 10 ? new StringBuilder().append("0").append(m).toString() : Integer.valueOf(m)).append(":").append(n < 10 ? new StringBuilder().append("0").append(n).toString() : Integer.valueOf(n)).toString();
                        }
                        this.buffButtons[i].setDisabled(true);
                        this.buffButtons[i].setText(str2);
                        // Shows uses so far against the cap of 3, e.g. "( 2 / 3 )".
                        this.buffTimerLabels[i].setText(new StringBuilder().append("( ").append(j).append(" / 3 )").toString());
                    } else {
                        // An idle buff is enabled only while it has fewer than 3 uses.
                        if (j >= 3) {
                            this.buffButtons[i].setDisabled(true);
                        } else {
                            this.buffButtons[i].setDisabled(false);
                        }
                        // A negative count marks the untouched free first use, shown as "( 0 / 3
                        // )" with the free-first text.
                        if (j < 0) {
                            this.buffButtons[i].setText(GameUtils.localize("other.free.first"));
                            this.buffTimerLabels[i].setText("( 0 / 3 )");
                        } else {
                            this.buffButtons[i].setText(GameUtils.localize("ads.show"));
                            this.buffTimerLabels[i].setText(new StringBuilder().append("( ").append(j).append(" / 3 )").toString());
                        }
                    }
                }
            }
        }
    }
}
