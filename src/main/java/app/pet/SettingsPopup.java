package app.pet;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;
import app.sound.SoundManager;
import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;

/**
 * Settings popup with sound, music and notification toggles, attendance, language, coupon,
 * contact, cloud save and review buttons, plus a separate idle-mode button. Each toggle writes its
 * state to GameSave as soon as it is clicked.
 */
public class SettingsPopup extends BasePopup {
    private String saveSlot;
    /**
     * 6L * 3600L is 21600 seconds, which is six hours. Both factors are long, so the product is
     * computed in long arithmetic.
     */
    long idleLimitSeconds = 6L * 3600L;

    f2.q_2 panel;
    f2.f_2 notificationIcon;
    f2.i_2 statusLabel;
    f2.h_2 idleModeButton;

    public SettingsPopup(String paramName, f2.z_2.d_2 paramScreenConfig) {
        super(paramName, paramScreenConfig);
        this.panel = new f2.q_2();
        this.panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
        this.panel.j0(0.0F, 150.0F, 520.0F, 620.0F);
        R1().H0(this.panel);
        d2.b_2 localActor = new f2.f_2(GameUtils.getAtlas("gui").m("titleBg"));
        localActor.j0(this.panel.O() / 2.0F - 150.0F, this.panel.B() - 40.0F, 300.0F, 60.0F);
        this.panel.H0(localActor);
        d2.b_2 localActor2 = new f2.f_2(GameUtils.getAtlas("gui").m("settingTxt"));
        localActor2.j0(this.panel.O() / 2.0F - 70.0F, localActor.R() + 18.0F, 140.0F, 24.0F);
        this.panel.H0(localActor2);

        f2.h_2.a_2 localButtonStyle = new f2.h_2.a_2();
        localButtonStyle.a = new g2.l_2(GameUtils.getAtlas("gui").m("switch_off_bg"));
        localButtonStyle.b = new g2.l_2(GameUtils.getAtlas("gui").m("switch_on_bg"));
        localButtonStyle.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
        f2.g_2.a_2 localStyle = new f2.g_2.a_2();
        localStyle.a = new g2.l_2(GameUtils.getAtlas("gui").m("radioOff"));
        localStyle.f = new g2.l_2(GameUtils.getAtlas("gui").m("radioOn"));
        d2.b_2 localActor3 = new f2.f_2(GameUtils.getAtlas("gui").m("setting_icon_sound"));
        f2.g_2 localWidget1 = new f2.g_2(localStyle);
        this.panel.g1(localActor3).x(70.0F).i(70.0F).q(60.0F).o(10.0F).r(40.0F);
        this.panel.g1(localWidget1).x(157.0F).i(70.0F).o(10.0F).r(40.0F).s();
        d2.b_2 localActor4 = new f2.f_2(GameUtils.getAtlas("gui").m("setting_icon_music"));
        f2.g_2 localWidget2 = new f2.g_2(localStyle);
        this.panel.g1(localActor4).x(70.0F).i(70.0F).q(60.0F).o(10.0F);
        this.panel.g1(localWidget2).x(157.0F).i(70.0F).o(10.0F).s();
        d2.b_2 localActor5 = new f2.f_2(GameUtils.getAtlas("gui").m("setting_icon_notification"));
        f2.g_2 localWidget3 = new f2.g_2(localStyle);
        this.panel.g1(localActor5).x(70.0F).i(70.0F).q(60.0F).o(10.0F);
        this.panel.g1(localWidget3).x(157.0F).i(70.0F).o(10.0F).s();
        // Each toggle starts from the saved option of the same name, so the popup matches what the
        // listeners below last stored.
        localWidget1.P1(GameSave.getInstance().isOption("sound"));
        localWidget2.P1(GameSave.getInstance().isOption("music"));
        localWidget3.P1(GameSave.getInstance().isOption("notification"));
        localWidget1.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 clickEvent, d2.b_2 actor) {
                // These listeners are attached only to the f2.g_2 toggles built above, so this
                // cast always holds.
                f2.a_2 widget = (f2.g_2) actor;
                GameSave.getInstance().setOption("sound", widget.L1());
                GameUtils.autoSave = widget.L1();
            }
        });
        localWidget2.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 clickEvent, d2.b_2 actor) {
                f2.a_2 widget = (f2.g_2) actor;
                GameSave.getInstance().setOption("music", widget.L1());
                GameUtils.notifyEnabled = widget.L1();
                // Turning music on restarts the "main" track, and turning it off stops every
                // playing track, not only "main".
                if (widget.L1()) {
                    SoundManager.getInstance().playMusic("main", true, 0.4f);
                } else {
                    SoundManager.getInstance().stopAllMusic();
                }
            }
        });
        localWidget3.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 clickEvent, d2.b_2 actor) {
                f2.a_2 widget = (f2.g_2) actor;
                GameSave.getInstance().setOption("notification", widget.L1());
            }
        });
        f2.h_2 localWidget4 = new f2.h_2(GameUtils.localize("other.attendance"), localButtonStyle);
        localWidget4.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 clickEvent, d2.b_2 actor) {
                // Opening attendance hides the badge right away. showItem decides again whether it
                // shows the next time the popup opens.
                if (SettingsPopup.this.notificationIcon.X()) {
                    SettingsPopup.this.notificationIcon.z0(false);
                }
                SoundManager.getInstance().playEffect("uiClick1");
                GameUtils.showAttendanceDialog(SettingsPopup.this.L(), false);
            }
        });
        this.notificationIcon = new f2.f_2(GameUtils.getAtlas("icon").m("notification_small_icon"));
        this.notificationIcon.z0(false);
        this.notificationIcon.r0(localWidget4.O() - 60.0F, localWidget4.B() - 35.0F);
        localWidget4.H0(this.notificationIcon);
        d2.b_2 languageButton = new f2.h_2(GameUtils.localize("other.language"), localButtonStyle);
        languageButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                SettingsPopup.this.showSubPage("L");
            }
        });
        this.panel.g1(localWidget4).x(150.0F).i(80.0F).q(30.0F).o(10.0F).r(5.0F);
        this.panel.g1(languageButton).x(150.0F).i(80.0F).o(10.0F).r(5.0F).s();
        // Runs when the save confirmation is accepted. It dismisses the confirm dialog, shows a
        // wait message, then starts the cloud save.
        final g2.c_2 localClickListener = new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                GameUtils.getConfirmDialog().T1(null);
                final DialogScreen localDialogScreen = GameUtils.getHelpDialog();
                localDialogScreen.showMessage(GameUtils.localize("other.wait"), true);
                SettingsPopup.this.L().X(localDialogScreen);
                InputCallback localInputCallback = new InputCallback() {
                    @Override
                    public void onError(String paramAnonymous2String) {
                        GameUtils.getHelpDialog().showError(paramAnonymous2String);
                    }

                    @Override
                    public void onSuccess(final String paramAnonymous2String) {
                        final SaveData localSaveData = GameUtils.stageView;
                        // A result check is needed only when the stage view has a non-empty
                        // userId. Without one, success is reported straight from the callback
                        // text.
                        if ((localSaveData != null) && (GameUtils.orEmpty(localSaveData.userId).length() > 0)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        c1.i_2.a.r(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The outcome is read from the current stage's
                                                    // "pass" value. Only the exact string "true" counts
                                                    // as success, and then the server text shows for
                                                    // 1.0. Anything else shows "error.again" for 2.0.
                                                    if (GameUtils.currentStage.getValue("pass").equals("true")) {
                                                        GameUtils.getHelpDialog().showResult(paramAnonymous2String, 1.0F);
                                                        SoundManager.getInstance().playEffectVolume("click4");
                                                        return;
                                                    }
                                                    GameUtils.getHelpDialog().showResult(GameUtils.localize("error.again"), 2.0F);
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
                        // With no user id, the success text is trusted as is.
                        GameUtils.getHelpDialog().showResult(paramAnonymous2String, 1.0F);
                        SoundManager.getInstance().playEffectVolume("click4");
                    }
                };
                // Callbacks arrive from saveToCloud. onError shows the raw error string in the
                // help dialog.
                GameUtils.currentStage.saveToCloud(localInputCallback);
            }
        };
        d2.b_2 localWidget5 = new f2.h_2(GameUtils.localize("other.save"), localButtonStyle);
        localWidget5.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                // With no current stage the button does nothing. When signed out, the button only
                // starts sign-in, and a second press is needed to reach the save confirmation.
                if (GameUtils.currentStage != null) {
                    if (GameUtils.currentStage.isSignedIn()) {
                        if (SettingsPopup.this.L() != null) {
                            GameUtils.showConfirmDialog(SettingsPopup.this.L()).open("save", localClickListener, GameUtils.localize("other.save"), GameUtils.localize("other.save.help"), "", "");
                        }
                    } else {
                        GameUtils.currentStage.signIn();
                    }
                }
            }
        });
        d2.b_2 reviewButton = new f2.h_2(GameUtils.localize("other.review"), localButtonStyle);
        reviewButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                if (GameData.getInstance().game != null) {
                    // Only the market ids "amg" and "asmg" open a store page. Any other id, or a
                    // null game, makes the button do nothing.
                    if (GameData.getInstance().game.buildConfig.marketId.equals("amg")) {
                        c1.i_2.f.b("market://details/?id=com.example.game.amg");
                        return;
                    }
                    if (GameData.getInstance().game.buildConfig.marketId.equals("asmg")) {
                        c1.i_2.f.b("market://details/?id=com.example.game.asmg");
                        return;
                    }
                }
            }
        });
        d2.b_2 localWidget6 = new f2.h_2(GameUtils.localize("other.coupon"), localButtonStyle);
        localWidget6.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                SettingsPopup.this.showSubPage("C");
            }
        });
        d2.b_2 localWidget7 = new f2.h_2(GameUtils.localize("other.contact"), localButtonStyle);
        localWidget7.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                GameUtils.currentStage.openContact();
            }
        });
        this.panel.g1(localWidget6).x(150.0F).i(80.0F).q(30.0F).o(10.0F);
        this.panel.g1(localWidget7).x(150.0F).i(80.0F).o(10.0F).s();
        this.panel.g1(localWidget5).x(150.0F).i(80.0F).q(30.0F).o(20.0F);
        this.panel.g1(reviewButton).x(150.0F).i(80.0F).o(20.0F).s();
        this.statusLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        this.statusLabel.j0(this.panel.O() / 2.0F - 150.0F, -100.0F, 300.0F, 20.0F);
        this.statusLabel.O0(1);
        f2.i_2 localLabel = this.statusLabel;
        k1.b_2 localColor = k1.b_2.f;
        localLabel.l0(localColor);
        this.statusLabel.R0(0.9F);
        this.panel.H0(this.statusLabel);
        // The cafe shortcut exists only when the game language is "ko". It is built once here, so
        // changing language later does not add or remove it.
        if (GameData.getInstance().language.equals("ko")) {
            f2.h_2.a_2 localButtonStyle1 = new f2.h_2.a_2();
            localButtonStyle1.a = new g2.l_2(GameUtils.getAtlas("icon").m("cafe"));
            localButtonStyle1.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
            final f2.h_2 cafeButton = new f2.h_2("카페", localButtonStyle1);
            cafeButton.j0(this.panel.O() - 70.0F, 35.0F, 40.0F, 40.0F);
            cafeButton.W1().o(55.0F);
            cafeButton.V1().R0(0.8F);
            cafeButton.V1().l0(localColor);
            this.panel.H0(cafeButton);
            cafeButton.o(new g2.c_2() {
                @Override
                public void b(g2.c_2.a_2 paramAnonymousClickEvent, d2.b_2 paramAnonymousActor) {
                    if (GameUtils.currentStage != null) {
                        GameUtils.currentStage.openUrl("https://cafe.example/community");
                    }
                }
            });
        }
        this.idleModeButton = new f2.h_2(GameUtils.localize("label.idle.mode"), GameUtils.getDarkBlueButton());
        this.idleModeButton.j0(this.panel.O() / 2.0F - 100.0F, 75.0F, 200.0F, 75.0F);
        R1().H0(this.idleModeButton);
        this.idleModeButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 clickEvent, d2.b_2 actor) {
                GameData.getInstance().game.startIdleMode(SettingsPopup.this);
            }
        });
        // Close the popup when a touch lands outside the panel
        o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                if ((event.e() instanceof SettingsPopup)) {
                    // A touch counts as inside when x is in (P, P+O] and y is in (R, R+B]. Points
                    // exactly on the lower edges count as outside and reach T1.
                    if ((x > SettingsPopup.this.panel.P()) && (x <= SettingsPopup.this.panel.P() + SettingsPopup.this.panel.O()) && (y > SettingsPopup.this.panel.R()) && (y <= SettingsPopup.this.panel.R() + SettingsPopup.this.panel.B())) {
                        return;
                    }
                    SettingsPopup.this.T1(null);
                }
            }
        });
        H0(createCloseButton(470.0F, 740.0F));
    }

    @Override
    public void showItem(String paramString) {
        super.openPopup();
        // saveSlot is stored before any sub-page can open. showSubPage passes it on only when it
        // first builds the input popup.
        this.saveSlot = paramString;
        checkLoadError();
        // The attendance badge shows unless the last check-in is less than a day old
        try {
            // The attendance value must contain ':' with a number after it. A missing part or a
            // bad number throws, is printed, and leaves the badge as it was.
            long attendanceTime = GameUtils.parseTime(Long.parseLong(GameSave.getInstance().getAttendance().split(":")[1]), null);
            if (attendanceTime > 0L) {
                GameData.getInstance().getCurrentTime();
                // The time difference is divided by 1000, so both times are taken as milliseconds.
                // For example, 90,000,000 ms gives 90,000 s, which is past the 86,400 s limit, so
                // the badge shows.
                long elapsedSeconds = (GameData.getInstance().getCurrentTime() - attendanceTime) / 1000L;
                long oneDaySeconds = 86400L;
                if (elapsedSeconds < oneDaySeconds) {this.notificationIcon.z0(false); return;}
            }
            // The badge also shows when the parsed time is zero or negative.
            this.notificationIcon.z0(true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public void checkLoadError() {
        try {
            // The error text appears only when no saved time is found and the level is above 30.
            // The label is never cleared here, so the text stays until something else changes it.
            if ((GameUtils.stageView == null || GameUtils.stageView.getValue("saveTime") == null) && (GameData.getInstance().getLevel() > 30)) {
                this.statusLabel.U0(GameUtils.localize("other.load.errorData"));
                return;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return;
        }
    }

    public void showSubPage(String paramString) {
        // The input popup is built once and reused. The saveSlot it received at creation stays,
        // even if showItem is later called with another slot.
        if (this.parentPopup == null) {
            f2.z_2.d_2 localScreenConfig = new f2.z_2.d_2();
            localScreenConfig.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
            localScreenConfig.d = GameUtils.getDarkestBackground();
            this.parentPopup = new UserInputPopup("", localScreenConfig, this.saveSlot);
        }
        // The same popup serves the language page ("L") and the coupon page ("C").
        this.parentPopup.showItem(paramString);
        this.parentPopup.W1(L(), null);
        // Subtracting half of 500 and half of 400 centres the box on the design size.
        this.parentPopup.j0(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500.0F, 400.0F);
    }

    @Override
    public void l(float paramFloat) {
        super.l(paramFloat);
    }
}
