/*
 * Builds the settings popup: a panel with three radio toggles for sound, music and notifications
 * saved as GameSave options, a grid of action buttons, a status line below the panel, a cafe
 * button when the language is "ko", and an idle-mode button. The language and coupon buttons open
 * one shared UserInputPopup sub-page, built on first use with the current save slot. A cloud save
 * goes from the save button through a confirm dialog to config.saveCloudData, whose callbacks
 * drive the help dialog. showItem opens the popup, stores the slot, checks for a load error and
 * decides whether the attendance badge shows.
 */
package app.pet;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;
import app.sound.SoundManager;
import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class SettingsPopup extends BasePopup {
    /**
     * Slot passed to showItem. It reaches the sub-page popup only when that popup is first
     * created.
     */
    private String saveSlot;
    long idleLimitSeconds = 6L * 3600L;

    Table panel;
    Image notificationIcon;
    Label statusLabel;
    TextButton idleModeButton;

    public SettingsPopup(String paramName, Window.WindowStyle paramScreenConfig) {
        super(paramName, paramScreenConfig);
        this.panel = new Table();
        this.panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        // The panel is 520 by 620 at (0, 150). The title background is centered from the panel
        // width at x = 260 - 150 = 110, y = 620 - 40 = 580, so it reaches above the panel's top.
        this.panel.setBounds(0.0F, 150.0F, 520.0F, 620.0F);
        getContentTable().addActor(this.panel);
        Actor localActor = new Image(GameUtils.getAtlas("gui").findRegion("titleBg"));
        localActor.setBounds(this.panel.getWidth() / 2.0F - 150.0F, this.panel.getHeight() - 40.0F, 300.0F, 60.0F);
        this.panel.addActor(localActor);
        Actor localActor2 = new Image(GameUtils.getAtlas("gui").findRegion("settingTxt"));
        // The title text is centered the same way, at x = 260 - 70 = 190, and raised 18 onto the
        // title background.
        localActor2.setBounds(this.panel.getWidth() / 2.0F - 70.0F, localActor.getY() + 18.0F, 140.0F, 24.0F);
        this.panel.addActor(localActor2);

        // One switch style serves every text button in the grid: the off drawable at rest and the
        // on drawable while pressed.
        ImageTextButton.ImageTextButtonStyle localButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        localButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("switch_off_bg"));
        localButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("switch_on_bg"));
        localButtonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        // One radio style serves all three toggles, with the checked drawable shown while the
        // option is on.
        ImageButton.ImageButtonStyle localStyle = new ImageButton.ImageButtonStyle();
        localStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
        localStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));
        Actor localActor3 = new Image(GameUtils.getAtlas("gui").findRegion("setting_icon_sound"));
        ImageButton localWidget1 = new ImageButton(localStyle);
        // Each row is an icon followed by its toggle, and row() closes the row, giving three rows
        // of two cells.
        this.panel.add(localActor3).width(70.0F).height(70.0F).padRight(60.0F).padBottom(10.0F).padTop(40.0F);
        this.panel.add(localWidget1).width(157.0F).height(70.0F).padBottom(10.0F).padTop(40.0F).row();
        Actor localActor4 = new Image(GameUtils.getAtlas("gui").findRegion("setting_icon_music"));
        ImageButton localWidget2 = new ImageButton(localStyle);
        this.panel.add(localActor4).width(70.0F).height(70.0F).padRight(60.0F).padBottom(10.0F);
        this.panel.add(localWidget2).width(157.0F).height(70.0F).padBottom(10.0F).row();
        Actor localActor5 = new Image(GameUtils.getAtlas("gui").findRegion("setting_icon_notification"));
        ImageButton localWidget3 = new ImageButton(localStyle);
        this.panel.add(localActor5).width(70.0F).height(70.0F).padRight(60.0F).padBottom(10.0F);
        this.panel.add(localWidget3).width(157.0F).height(70.0F).padBottom(10.0F).row();
        // Initial states come from the saved options. They are set before the listeners are added,
        // so loading them fires no change that would write the options back.
        localWidget1.setChecked(GameSave.getInstance().isOption("sound"));
        localWidget2.setChecked(GameSave.getInstance().isOption("music"));
        localWidget3.setChecked(GameSave.getInstance().isOption("notification"));
        localWidget1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // These listeners are attached only to the ImageButton toggles built above, so this
                // cast always holds.
                Button widget = (ImageButton) actor;
                // Saves the sound option and copies the same state into GameUtils.autoSave.
                GameSave.getInstance().setOption("sound", widget.isChecked());
                GameUtils.autoSave = widget.isChecked();
            }
        });
        localWidget2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                Button widget = (ImageButton) actor;
                // Saves the music option and copies the state into GameUtils.notifyEnabled. It
                // then starts "main0" looping at volume 0.4, or stops all music.
                GameSave.getInstance().setOption("music", widget.isChecked());
                GameUtils.notifyEnabled = widget.isChecked();
                if (widget.isChecked()) {
                    SoundManager.getInstance().playMusic("main0", true, 0.4f);
                } else {
                    SoundManager.getInstance().stopAllMusic();
                }
            }
        });
        localWidget3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                Button widget = (ImageButton) actor;
                // Only the saved option changes here.
                GameSave.getInstance().setOption("notification", widget.isChecked());
            }
        });
        ImageTextButton localWidget4 = new ImageTextButton(GameUtils.localize("other.attendance"), localButtonStyle);
        localWidget4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // Opening attendance hides the badge that showItem may have shown.
                if (SettingsPopup.this.notificationIcon.isVisible()) {
                    SettingsPopup.this.notificationIcon.setVisible(false);
                }
                SoundManager.getInstance().playEffect("uiClick1");
                GameUtils.showAttendanceDialog(SettingsPopup.this.getStage(), false);
            }
        });
        this.notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        this.notificationIcon.setVisible(false);
        // The badge position uses the button's size at construction, not the 150 by 80 cell that
        // the table gives it later.
        this.notificationIcon.setPosition(localWidget4.getWidth() - 60.0F, localWidget4.getHeight() - 35.0F);
        localWidget4.addActor(this.notificationIcon);
        Actor languageButton = new ImageTextButton(GameUtils.localize("other.language"), localButtonStyle);
        languageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                SettingsPopup.this.showSubPage("L");
            }
        });
        this.panel.add(localWidget4).width(150.0F).height(80.0F).padRight(30.0F).padBottom(10.0F).padTop(5.0F);
        this.panel.add(languageButton).width(150.0F).height(80.0F).padBottom(10.0F).padTop(5.0F).row();
        // Runs when the confirm dialog opened by the save button is accepted. It closes that
        // dialog, puts the help dialog on the stage with a waiting message, then starts the cloud
        // save.
        final ChangeListener localClickListener = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                GameUtils.confirmDialog().hide(null);
                final LoadingPopup localDialogScreen = GameUtils.getHelpDialog();
                localDialogScreen.showMessageRetry(GameUtils.localize("other.wait"), true);
                SettingsPopup.this.getStage().addActor(localDialogScreen);
                InputCallback localInputCallback = new InputCallback() {
                    @Override
                    public void onFailure(String paramAnonymous2String) {
                        GameUtils.getHelpDialog().showLong(paramAnonymous2String);
                    }

                    @Override
                    public void onSuccess(final String paramAnonymous2String) {
                        final SaveData localSaveData = GameUtils.saveData;
                        // With a saved user id, the server text waits for checkCouponSave("pass")
                        // to answer. Without one, the text shows for 1.0 at once, with the click
                        // sound.
                        if ((localSaveData != null) && (GameUtils.parseOrEmpty(localSaveData.userId).length() > 0)) {
                            // The new thread only posts a runnable, so checkCouponSave itself runs
                            // on the render thread through Gdx.app.postRunnable.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The outcome is checkCouponSave's reply for
                                                    // "pass". Only the exact string "true" counts
                                                    // as success, and then the server text shows for
                                                    // 1.0. Anything else shows "error.again" for 2.0.
                                                    if (GameUtils.config.checkCouponSave("pass").equals("true")) {
                                                        GameUtils.getHelpDialog().showTimedMessage(paramAnonymous2String, 1.0F);
                                                        SoundManager.getInstance().playEffectVolume("click4");
                                                        return;
                                                    }
                                                    GameUtils.getHelpDialog().showTimedMessage(GameUtils.localize("error.again"), 2.0F);
                                                    return;
                                                } catch (Exception localException) {
                                                    localException.printStackTrace();
                                                }
                                            }
                                        });
                                        return;
                                    } catch (Exception localException) {
                                    }
                                }
                            }).start();
                            return;
                        }
                        GameUtils.getHelpDialog().showTimedMessage(paramAnonymous2String, 1.0F);
                        SoundManager.getInstance().playEffectVolume("click4");
                    }
                };
                // Callbacks arrive from saveCloudData. onFailure shows the raw error string in the
                // help dialog.
                GameUtils.config.saveCloudData(localInputCallback);
            }
        };
        Actor localWidget5 = new ImageTextButton(GameUtils.localize("other.save"), localButtonStyle);
        localWidget5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                // Nothing happens without config. Signed-in players get the confirm dialog wired
                // to localClickListener, while others are sent to sign-in and must press again to
                // save.
                if (GameUtils.config != null) {
                    if (GameUtils.config.isSignedIn()) {
                        // The dialog needs a stage, so a popup that is not on a stage ignores the
                        // click.
                        if (SettingsPopup.this.getStage() != null) {
                            GameUtils.showConfirmDialog(SettingsPopup.this.getStage()).configure("save", localClickListener, GameUtils.localize("other.save"), GameUtils.localize("other.save.help"), "", "");
                        }
                    } else {
                        GameUtils.config.startSignIn();
                    }
                }
            }
        });
        Actor reviewButton = new ImageTextButton(GameUtils.localize("other.review"), localButtonStyle);
        reviewButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                if (GameData.getInstance().game != null) {
                    // The store page is chosen by the build's marketId. Other ids, or a null game,
                    // make the button do nothing.
                    if (GameData.getInstance().game.buildConfig.marketId.equals("amg")) {
                        Gdx.net.openURI("market://details/?id=com.example.game.amg");
                        return;
                    }
                    if (GameData.getInstance().game.buildConfig.marketId.equals("asmg")) {
                        Gdx.net.openURI("market://details/?id=com.example.game.asmg");
                        return;
                    }
                }
            }
        });
        Actor localWidget6 = new ImageTextButton(GameUtils.localize("other.coupon"), localButtonStyle);
        localWidget6.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                SettingsPopup.this.showSubPage("C");
            }
        });
        Actor localWidget7 = new ImageTextButton(GameUtils.localize("other.contact"), localButtonStyle);
        localWidget7.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                GameUtils.config.sendEmail();
            }
        });
        // On screen the grid reads attendance and language, then coupon and contact, then save and
        // review, with more bottom padding on the last row.
        this.panel.add(localWidget6).width(150.0F).height(80.0F).padRight(30.0F).padBottom(10.0F);
        this.panel.add(localWidget7).width(150.0F).height(80.0F).padBottom(10.0F).row();
        this.panel.add(localWidget5).width(150.0F).height(80.0F).padRight(30.0F).padBottom(20.0F);
        this.panel.add(reviewButton).width(150.0F).height(80.0F).padBottom(20.0F).row();
        this.statusLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        // The status line sits 100 below the panel's origin, centered at x = 260 - 150 = 110.
        // checkLoadError fills it.
        this.statusLabel.setBounds(this.panel.getWidth() / 2.0F - 150.0F, -100.0F, 300.0F, 20.0F);
        this.statusLabel.setAlignment(1);
        Label localLabel = this.statusLabel;
        Color localColor = Color.LIGHT_GRAY;
        localLabel.setColor(localColor);
        this.statusLabel.setFontScale(0.9F);
        this.panel.addActor(this.statusLabel);
        // The cafe button is added only when the game language is "ko". It sits near the panel's
        // lower right at x = 520 - 70 = 450, y = 35, with its label lifted by 55 of bottom padding
        // above the 40 by 40 icon.
        if (GameData.getInstance().language.equals("ko")) {
            ImageTextButton.ImageTextButtonStyle localButtonStyle1 = new ImageTextButton.ImageTextButtonStyle();
            localButtonStyle1.up = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("cafe"));
            localButtonStyle1.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            final ImageTextButton cafeButton = new ImageTextButton("카페", localButtonStyle1);
            cafeButton.setBounds(this.panel.getWidth() - 70.0F, 35.0F, 40.0F, 40.0F);
            cafeButton.getLabelCell().padBottom(55.0F);
            cafeButton.getLabel().setFontScale(0.8F);
            cafeButton.getLabel().setColor(localColor);
            this.panel.addActor(cafeButton);
            cafeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent paramAnonymousClickEvent, Actor paramAnonymousActor) {
                    if (GameUtils.config != null) {
                        GameUtils.config.showWebPage("https://cafe.example/community");
                    }
                }
            });
        }
        this.idleModeButton = new TextButton(GameUtils.localize("label.idle.mode"), GameUtils.getDarkBlueButton());
        // The idle-mode button goes on the content table, not the panel, centered at x = 260 - 100
        // = 160, y = 75.
        this.idleModeButton.setBounds(this.panel.getWidth() / 2.0F - 100.0F, 75.0F, 200.0F, 75.0F);
        getContentTable().addActor(this.idleModeButton);
        this.idleModeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // Passes this popup to mainScreen.showIdleDialog.
                GameData.getInstance().mainScreen.showIdleDialog(SettingsPopup.this);
            }
        });
        // Close the popup when a touch lands outside the panel
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // As in BuffPopup, only touches aimed at the popup itself can close it. Touches on
                // children never reach this check.
                if ((event.getTarget() instanceof SettingsPopup)) {
                    // A touch counts as inside when x is in (P, P+O] and y is in (R, R+B]. Points
                    // exactly on the lower edges count as outside and reach hide.
                    if ((x > SettingsPopup.this.panel.getX()) && (x <= SettingsPopup.this.panel.getX() + SettingsPopup.this.panel.getWidth()) && (y > SettingsPopup.this.panel.getY()) && (y <= SettingsPopup.this.panel.getY() + SettingsPopup.this.panel.getHeight())) {
                        return;
                    }
                    SettingsPopup.this.hide(null);
                }
            }
        });
        // The exit button is added to the popup itself at the fixed point (470, 740), not to the
        // panel.
        addActor(createExitButton(470.0F, 740.0F));
    }

    @Override
    public void showItem(String paramString) {
        // Opens through openPopup, then stores the slot before checkLoadError and the badge check
        // run.
        super.openPopup();
        this.saveSlot = paramString;
        checkLoadError();
        // The attendance badge shows unless the last check-in is less than a day old
        try {
            // The attendance record is split on ":" and its second field is parsed as a long. A
            // record without that field, or with a non-number, throws; the exception is printed
            // and the badge is left as it was.
            long attendanceTime = GameUtils.parseTime(Long.parseLong(GameSave.getInstance().getAttendance().split(":")[1]), null);
            if (attendanceTime > 0L) {
                GameUtils.getServerTimeOffset();
                // Elapsed seconds since the check-in, using the server-adjusted time. For example,
                // 90,000,000 ms apart gives 90,000 s, which is at least 86,400, so the badge
                // shows. A parsed time of 0 or less also shows it.
                long elapsedSeconds = (GameUtils.getServerTimeOffset() - attendanceTime) / 1000L;
                long oneDaySeconds = 86400L;
                if (elapsedSeconds < oneDaySeconds) {this.notificationIcon.setVisible(false); return;}
            }
            this.notificationIcon.setVisible(true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public void checkLoadError() {
        try {
            // Flags a load error when there is no save data or no saveTime extra and the player is
            // above level 30. For example, level 31 with no saveData sets the message, while level
            // 30 does not.
            if ((GameUtils.saveData == null || GameUtils.saveData.getExtra("saveTime") == null) && (GameData.getInstance().getPlayerLevel() > 30)) {
                this.statusLabel.setText(GameUtils.localize("other.load.errorData"));
                return;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return;
        }
    }

    public void showSubPage(String paramString) {
        // The sub-page popup is built once and reused, with a window style using the koFont1Name
        // font and the darkest background.
        if (this.parentPopup == null) {
            Window.WindowStyle localScreenConfig = new Window.WindowStyle();
            localScreenConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            localScreenConfig.stageBackground = GameUtils.getDarkestBackground();
            this.parentPopup = new UserInputPopup("", localScreenConfig, this.saveSlot);
        }
        // The language button passes page "L" and the coupon button passes "C".
        this.parentPopup.showItem(paramString);
        this.parentPopup.show(getStage(), null);
        // Bounds are set after show, centering a 500 by 400 box at x = designWidth / 2 - 250, y =
        // designHeight / 2 - 200.
        this.parentPopup.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500.0F, 400.0F);
    }

    @Override
    public void act(float paramFloat) {
        super.act(paramFloat);
    }
}
