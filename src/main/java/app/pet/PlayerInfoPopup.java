/*
 * Builds and fills a player profile popup with these parts: a header showing the promotion badge
 * and its title, a table of nickname, level, start date and play time, a tappable total-damage
 * bar, and a scrolling list of stat rows driven by statKeys. The constructor lays out every widget
 * once with placeholder text. showItem must then be called to read GameSave and GameData and write
 * the current values in. The stat list is built and filled by two separate walks over statKeys
 * that skip title entries the same way, so valueLabels slot n always matches the n-th non-title
 * entry. Nickname registration and renaming open a shared UserInputPopup with this popup as its
 * parent window, and showSaveSuccess and restoreName re-read the saved nickname.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.Locale;

public class PlayerInfoPopup extends BasePopup {
    // Display mode of the ranking value: 0 = grouped digits, then the shorter number formats
    int pageState = 0;
    /**
     * Set by showItem and handed to UserInputPopup only when that dialog is first created, so
     * later changes do not reach an already cached dialog.
     */
    private String mode = "";
    // Each entry is "statKey:suffix"; a "title" key adds a section header instead of a stat row
    String statKeys[] = {
            "ea: ",
            "eh: ",
            "hc:%",
            "hb:%",
            "hc2:%",
            "hb2:%",
            "hc3:%",
            "hb3:%",
            "hr:%",
            "he:%",
            "hk:%",
            "aul:%",
            "efa:%",
            "efo: s",
            "efp: ",
            "ht: ",
            "hd:%",
            "em: ",
            "hi:%",
            "hg:%",
            "hx:%",
            "sen:%",
            "sev:%",
            "sey:%",
            "altarStonePer:%"
    };
    /**
     * Its bounds decide which taps count as outside the popup in the listener at the end of the
     * constructor.
     */
    Table mainPanel;
    /**
     * The actor name holds the promotion number of the badge now drawn, so showItem replaces the
     * drawable only when that number changes.
     */
    Image badgeImage;
    Label promotionLabel;
    Label nicknameLabel;
    Label levelLabel;
    Image refreshButton;
    Label playTimeLabel;
    /**
     * Stays null when a userId already existed while the constructor ran.
     */
    TextButton registButton;
    Label rankingLabel;
    /**
     * Sized to the number of non-title statKeys entries (25 with the current array), in statKeys
     * order.
     */
    Label valueLabels[];
    Table statContent;
    ScrollPane statScroll;

    /**
     * Widget positions are fixed pixel values inside the 640 by 820 mainPanel, and later widgets
     * are placed relative to earlier ones, so moving one shifts those laid out from it.
     */
    public PlayerInfoPopup(String name, WindowStyle config) {
        super(name, config);

        mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(30, 0, 640, 820);
        getContentTable().addActor(mainPanel);

        Actor exitButton = createExitButton(610, 760);
        addActor(exitButton);

        Actor line1 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        line1.setBounds(mainPanel.getWidth() / 2 - 260, mainPanel.getHeight() - 108, 520, 15);
        mainPanel.addActor(line1);

        // alignment flags: 1 = center, 8 = left, 16 = right
        Label label4 = new Label(GameUtils.localize("other.playInfo"), GameUtils.getPrimaryButtonStyle());
        label4.setAlignment(1);
        label4.setFontScale(1.15f);
        // Centres the 100-wide title over line1, 30 units above it, with x = 320 - 50 = 270.
        label4.setBounds(mainPanel.getWidth() / 2 - 50, line1.getY() + 30, 100, 20);
        mainPanel.addActor(label4);

        badgeImage = new Image();
        badgeImage.setName("");
        // The 30 by 30 badge sits just left of line1 and 15 units below the title, with its label
        // starting 35 units to its right.
        badgeImage.setBounds(line1.getX() - 10, label4.getY() - 15, 30, 30);
        mainPanel.addActor(badgeImage);

        promotionLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        promotionLabel.setBounds(badgeImage.getX() + 35, badgeImage.getY(), 170, 28);
        promotionLabel.setFontScale(0.9f);
        mainPanel.addActor(promotionLabel);

        // Only non-Korean text wraps inside the 170-wide promotion label, since those titles may
        // not fit on one line.
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            promotionLabel.setWrap(true);
        }

        Label label1 = new Label(GameUtils.localize("other.nickName"), GameUtils.getSecondaryButtonStyle());
        label1.setAlignment(8);
        label1.setFontScale(1.05f);
        nicknameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        nicknameLabel.setAlignment(16);

        Label label2 = new Label(GameUtils.localize("other.playLevel"), GameUtils.getSecondaryButtonStyle());
        label2.setAlignment(8);
        label2.setFontScale(1.05f);
        levelLabel = new Label("", GameUtils.getPanelButtonStyle());
        levelLabel.setAlignment(16);
        refreshButton = new Image(GameUtils.getAtlas("icon").findRegion("btn_refresh_n"));
        refreshButton.setVisible(false);

        Label label3 = new Label(GameUtils.localize("other.beginDate"), GameUtils.getSecondaryButtonStyle());
        label3.setAlignment(8);
        label3.setFontScale(1.05f);

        // The saved beginDate must parse as a decimal long, or Long.parseLong throws and the popup
        // is never built.
        long timestamp = Long.parseLong(GameSave.getInstance().getValue("beginDate"));
        String sdate = GameUtils.formatTime(timestamp, "yyyy-MM-dd");
        Label beginDateLabel = new Label(sdate, GameUtils.getPanelButtonStyle());
        beginDateLabel.setAlignment(16);

        Label label5 = new Label(GameUtils.localize("other.playTime"), GameUtils.getSecondaryButtonStyle());
        label5.setAlignment(8);
        label5.setFontScale(1.05f);
        playTimeLabel = new Label("", GameUtils.getPanelButtonStyle());
        playTimeLabel.setAlignment(16);

        Table table = new Table();
        // Four rows of caption and value at 260 wide each, placed at y 565 with a height of 140;
        // rankImage below is positioned from this y.
        table.setBounds(10, 565, 620, 140);
        table.add(label1).width(260).height(30).pad(2);
        table.add(nicknameLabel).width(260).height(30).pad(2).row();
        table.add(label2).width(260).height(30).pad(2);
        table.add(levelLabel).width(260).height(30).pad(2).row();
        table.add(label3).width(260).height(30).pad(2);
        table.add(beginDateLabel).width(260).height(30).pad(2).row();
        table.add(label5).width(260).height(30);
        table.add(playTimeLabel).width(260).height(30);
        mainPanel.addActor(table);

        boolean hasID = GameSave.getInstance().hasValue("userId");
        if (!hasID) {
            registButton = new TextButton(GameUtils.localize("other.regist"), GameUtils.getDarkBlueButton());
            // In the table's own coordinates this puts the button at the right end of the top,
            // nickname, row.
            registButton.setBounds(502 , 102, 75, 35);
            registButton.getLabel().setFontScale(0.95f);
            table.addActor(registButton);

            registButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    // Checked again at tap time, because an id may have been saved since the
                    // button was created.
                    boolean hasID = GameSave.getInstance().hasValue("userId");
                    if (!hasID) {
                        // One UserInputPopup is cached under the "languageDialog" key and shared
                        // with the rename icon below, so it is built lazily by whichever is tapped
                        // first.
                        UserInputPopup popup = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
                        if (popup == null) {
                            WindowStyle config = new WindowStyle();
                            config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                            config.stageBackground = GameUtils.getDimBackground();
                            popup = new UserInputPopup("", config, mode);
                            GameUtils.dialogs.put("languageDialog", popup);
                        }
                        popup.setParentWindow(PlayerInfoPopup.this);
                        // "N" here and "U" in the rename handler choose what the shared dialog
                        // shows.
                        popup.showItem("N");
                        popup.show(getStage(), null);
                        // Bounds are set after show so the 500 by 400 dialog ends up centred on
                        // the design resolution.
                        popup.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500, 400);
                    }
                }
            });
        }

        // The change-nickname icon sits at the end of the nickname row, over the register button's
        // place, and shows once a nickname exists (showItem).
        refreshButton.setBounds(540, 100, 38, 38);
        table.addActor(refreshButton);

        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {

                // Renaming is offered only when a non-empty userId is saved.
                String userID = GameSave.getInstance().getValue("userId");

                if (userID.length() > 0) {
                    UserInputPopup popup = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
                    if (popup == null) {
                        WindowStyle config = new WindowStyle();
                        config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                        config.stageBackground = GameUtils.getDimBackground();
                        popup = new UserInputPopup("", config, mode);
                        GameUtils.dialogs.put("languageDialog", popup);
                    }

                    popup.setParentWindow(PlayerInfoPopup.this);
                    popup.showItem("U");
                    popup.show(getStage(), null);
                    popup.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500, 400);
                }
            }
        });


        // x = 320 - 285 = 35 and y = 565 - 65 = 500 in mainPanel coordinates, so the bar sits just
        // under the info table.
        Actor rankImage = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
        rankImage.setBounds(mainPanel.getWidth() / 2 - 285, table.getY() - 65, 570, 60);
        rankImage.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {

                // The total is read again on each tap, so every format shows the current value,
                // not the one captured when the popup opened.
                double dps = GameData.getInstance().getDpsTotal();

                // Tapping cycles through the available number formats, then back to the full value
                if (GameSave.getInstance().getLanguage().equals("ko")) {
                    // Korean cycles through three states (0 grouped, 1 Korean units, 2
                    // formatNumber, then back to 0); other languages cycle between two.
                    if (pageState == 0) {
                        rankingLabel.setText(GameUtils.formatKoreanNumber(dps));
                        rankingLabel.setFontScale(1.0f);
                        pageState = 1;
                    } else if (pageState == 1) {
                        rankingLabel.setText(GameUtils.formatNumber(dps));
                        rankingLabel.setFontScale(1.0f);
                        pageState = 2;
                    } else {
                        // updateRanking rewrites the grouped text and its font scale, which undoes
                        // the 1.0 scale set in the other states when the value is long.
                        updateRanking(dps);
                        pageState = 0;
                    }
                } else {
                    if (pageState == 0) {
                        rankingLabel.setText(GameUtils.formatNumber(dps));
                        rankingLabel.setFontScale(1.0f);
                        pageState = 1;
                    } else {
                        updateRanking(dps);
                        pageState = 0;
                    }
                }
            }
        });
        mainPanel.addActor(rankImage);

        // The icon, value label and reload icon ignore touches, so taps on them reach rankImage
        // and still cycle the format.
        Touchable disabled = Touchable.disabled;
        Actor rankImage2 = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
        rankImage2.setBounds(rankImage.getX() + 25, rankImage.getY() + 16, 26, 26);
        rankImage2.setTouchable(disabled);
        mainPanel.addActor(rankImage2);

        rankingLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        // x = 570 - 194 = 376 with right alignment, so the value ends at x 576, where the reload
        // icon starts.
        rankingLabel.setBounds(rankImage.getWidth() - 194, rankImage2.getY(), 200, rankImage2.getHeight());
        rankingLabel.setAlignment(16);
        rankingLabel.setColor(Color.GOLD);
        rankingLabel.setFontScale(1.0f);
        rankingLabel.setTouchable(disabled);
        mainPanel.addActor(rankingLabel);

        Actor rankImage3 = new Image(GameUtils.getAtlas("icon").findRegion("btn_icon_reload"));
        rankImage3.setBounds(rankingLabel.getX() + rankingLabel.getWidth(), rankImage2.getY() + 18, 24, 24);
        rankImage3.setTouchable(disabled);
        mainPanel.addActor(rankImage3);

        Actor line2 = new Image(GameUtils.getAtlas("gui").findRegion("line"));
        line2.setBounds(mainPanel.getWidth() / 2 - 250, rankImage.getY() - 10, 500, 2);
        mainPanel.addActor(line2);

        // First pass counts only the stat rows, so valueLabels gets no slots for section headers.
        int lineCnt = 0;
        for (int i = 0; i < statKeys.length; i ++) {
            String args[] = statKeys[i].split(":");
            String key = args[0];

            if (key.equals("title")) continue;
            lineCnt ++;
        }
        valueLabels = new Label[lineCnt];

        statContent = new Table();
        // The content table scrolls inside a fixed 620 by 440 area below line2, and its scroll
        // bars stay visible.
        statScroll = new ScrollPane(statContent, new ScrollPane.ScrollPaneStyle());
        statScroll.setFadeScrollBars(false);
        statScroll.setBounds(10, 40, 620, 440);

        // index advances only for stat rows; showItem walks the array with its own counter in the
        // same way.
        int index = 0;
        for (int i = 0; i < statKeys.length; i ++) {
            String args[] = statKeys[i].split(":");
            String key = args[0];
            String labelText = "";

            if (key.equals("title")) {
                // For a title entry the text after the colon is used as a localization key, not as
                // a suffix.
                labelText = GameUtils.localize(statKeys[i].split(":")[1]);
                Label label = new Label(labelText, GameUtils.getSecondaryButtonStyle());
                label.setAlignment(8);
                label.setColor(Color.GOLD);
                statContent.add(label).width(440).height(25).colspan(2).pad(5).padTop(10).row();

            } else {
                if (key.equals("ea")) {
                    labelText = GameUtils.localize("grow.grow1Skill1");
                } else if (key.equals("eh")) {
                    labelText = GameUtils.localize("grow.grow1Skill2");
                } else {
                    // Stats other than ea and eh take their captions from the "item.option." key
                    // group.
                    labelText = GameUtils.localize("item.option." + key);
                }

                Label label = new Label(labelText, GameUtils.getSecondaryButtonStyle());
                label.setFontScale(1.05f);
                label.setAlignment(8);

                // "-" shows until showItem writes a value.
                valueLabels[index] = new Label("-", GameUtils.getPanelButtonStyle());
                valueLabels[index].setAlignment(16);
                statContent.add(label).width(260).height(25).pad(5);
                statContent.add(valueLabels[index]).width(260).height(25).pad(5).row();
                index++;
            }
        }
        mainPanel.addActor(statScroll);

        // Tapping outside the main panel closes the popup
        addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {

                // Only taps whose target is the popup itself count, since taps on child widgets
                // have those widgets as their target.
                if (event.getTarget() instanceof PlayerInfoPopup) {
                    if (x > mainPanel.getX() && x <= (mainPanel.getX() + mainPanel.getWidth())
                            && y > mainPanel.getY()
                            && y <= (mainPanel.getY() + mainPanel.getHeight())) return;

                    // A tap within the mainPanel rectangle returns above; any other tap on the
                    // popup hides it.
                    hide(null);

                }
            }
        });
    }

    @Override
    public void showItem(String mode) {
        // The header, nickname and stat values are filled only after openPopup, and each call
        // rewrites all of them from current data.
        super.openPopup();

        this.mode = mode;

        String nickName = GameSave.getInstance().getValue("userNm");

        // The rename icon is shown only when a nickname exists; the "-" placeholder keeps the icon
        // hidden.
        if (nickName.length() > 0) {
            nicknameLabel.setText(nickName);
            refreshButton.setVisible(true);
        } else {
            nicknameLabel.setText("-");
            refreshButton.setVisible(false);
        }

        levelLabel.setText(Integer.toString(GameData.getInstance().getPlayerLevel()) + " Lv");

        // A missing promotionRound counts as 0; a saved value that is not an integer makes
        // parseInt throw.
        int promotionValue = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0"));
        // Values above 17 are clamped, so a saved 20 shows "badge17" and "promotion17"; negative
        // values leave the badge and its label unchanged.
        if (promotionValue >= 17) promotionValue = 17;

        if (promotionValue >= 0) {
            String promotionKey = Integer.toString(promotionValue);
            if (!badgeImage.getName().equals(promotionKey)) {
                badgeImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("badge" + promotionValue)));
            }
            badgeImage.setName(promotionKey);
            promotionLabel.setText(GameUtils.localize("promotion" + promotionValue));
        }

        // Needs at least two entries when not null. For example, stats[1] = 7384 gives min 123,
        // then hour 2 and min 3, shown as "2h 3m".
        double stats[] = GameData.getInstance().getQuestData("QB1");

        if (stats != null) {
            int min = (int) (stats[1] / 60);
            int hour = (int) (min / 60);
            min = min % 60;
            playTimeLabel.setText(hour + "h " + min + "m");
        } else {
            playTimeLabel.setText("0m");
        }

        // Each opening starts the damage bar at the grouped format and resets the tap cycle to its
        // first state.
        updateRanking(GameData.getInstance().getDpsTotal());
        pageState = 0;

        int valueIndex = 0;

        for (int i = 0; i < statKeys.length; i ++) {
            String args[] = statKeys[i].split(":");
            String key = args[0];

            String value = "";
            double dValue = 0;

            // Title entries are skipped before args[1] is read, matching the constructor's walk so
            // valueIndex stays aligned with valueLabels.
            if (key.equals("title")) continue;
            String keyStr = args[1];

            if (key.equals("dps")) {
                dValue = GameData.getInstance().getDpsTotal();
                // With Locale.KOREA, "%,.0f" groups with commas and rounds, so 1234567.8 becomes
                // "1,234,568"; formats without the comma flag print no grouping.
                value = String.format(Locale.KOREA, "%,.0f", dValue);
            } else if (key.equals("ea")) {
                dValue = GameData.getInstance().calcEarnings(GameData.getInstance().getAtkLevel(), 0.0, 0.0f);
                value = String.format(Locale.KOREA, "%,.0f", dValue);
            } else if (key.equals("eh")) {
                dValue = GameData.getInstance().calcEnhanceBonus(GameData.getInstance().getEnhanceLevel());
                value = String.format(Locale.KOREA, "%,.0f", dValue);
            } else if (key.equals("hc")) {
                dValue = GameData.getInstance().getHitCount();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("hb")) {
                dValue = GameData.getInstance().getHitBonus();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("hc2")) {
                dValue = GameData.getInstance().getHitRate2();
                value = String.format(Locale.KOREA, "%.2f", dValue);
            } else if (key.equals("hb2")) {
                dValue = GameData.getInstance().getHitPower2();
                value = String.format(Locale.KOREA, "%,.2f", dValue);
            } else if (key.equals("hc3")) {
                dValue = GameData.getInstance().getHitRate3();
                value = String.format(Locale.KOREA, "%.2f", dValue);
            } else if (key.equals("hb3")) {
                dValue = GameData.getInstance().getHitPower3();
                value = String.format(Locale.KOREA, "%,.2f", dValue);
            } else if (key.equals("hr")) {
                dValue = GameData.getInstance().getRecoveryRate();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("he")) {
                dValue = GameData.getInstance().getHeadshotRate();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("hk")) {
                dValue = GameData.getInstance().getHealthBonus();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("aul")) {
                dValue = GameData.getInstance().getAuraBonus();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("efa")) {
                dValue = GameData.getInstance().getAttackEfficiency();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("efo")) {
                dValue = GameData.getInstance().getOffenseEfficiency();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("efp")) {
                dValue = GameData.getInstance().getPenetrationEfficiency();
                value = String.format(Locale.KOREA, "%,.1f", dValue);
            } else if (key.equals("hs")) {
                dValue = GameData.getInstance().getShieldRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("ht")) {
                dValue = GameData.getInstance().getTotalRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("hd")) {
                dValue = GameData.getInstance().getDodgeRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("em")) {
                dValue = GameData.getInstance().getEmpowerRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("hi")) {
                dValue = GameData.getInstance().getImpactRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("hg")) {
                dValue = GameData.getInstance().getGoldBonus();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("hx")) {
                dValue = GameData.getInstance().getExpBonus();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("sen")) {
                dValue = GameData.getInstance().getSenseRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("sev")) {
                dValue = GameData.getInstance().getSeverityRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("sey")) {
                dValue = GameData.getInstance().getSeyRate();
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else if (key.equals("altarStonePer")) {
                dValue = GameData.getInstance().getDouble("altarStonePer");
                value = String.format(Locale.KOREA, "%.1f", dValue);
            } else {
                // Keys with no branch of their own read a double by name and leave value empty, so
                // they are formatted by GameUtils.formatNumber below.
                dValue = GameData.getInstance().getDouble(key);
            }

            if (value.length() == 0) {
                // The suffix is trimmed, so "ea: " adds nothing, "efo: s" adds "s" and "hb:%" adds
                // "%". For example, a hit bonus of 12.5 shows as "12.5%".
                valueLabels[valueIndex].setText(GameUtils.formatNumber(dValue) + keyStr.trim());
            } else {
                valueLabels[valueIndex].setText(value + keyStr.trim());
            }
            valueIndex ++;
        }
    }

    /**
     * Re-reads the saved nickname into the label and shows a success message on this popup's
     * stage; nothing happens if the label was never created.
     */
    public void showSaveSuccess() {
        if (nicknameLabel != null) {
            nicknameLabel.setText(GameSave.getInstance().getValue("userNm"));
            GameUtils.showMessage(getStage(), GameUtils.localize("other.save.success"));
        }
    }

    /**
     * Puts the saved nickname back into the label. Clearing every listener on the register button
     * also removes the button's own click handling, so it stops opening the dialog.
     */
    public void restoreName() {
        if (nicknameLabel != null) {
            nicknameLabel.setText(GameSave.getInstance().getValue("userNm"));
        }

        if (registButton != null) {
            registButton.clearListeners();
        }
    }

    /**
     * Writes the total with comma grouping and shrinks the font by string length, commas included.
     * A 28-digit number has 9 commas, giving 37 characters and a scale of 0.96.
     */
    public void updateRanking(double dps) {
        String value = String.format(Locale.KOREA, "%,.0f", dps);
        rankingLabel.setText(value);

        // Shrink the font as the number of digits grows
        if (value.length() >= 61) {
            rankingLabel.setFontScale(0.66f);
        } else if (value.length() >= 58) {
            rankingLabel.setFontScale(0.69f);
        } else if (value.length() >= 55) {
            rankingLabel.setFontScale(0.72f);
        } else if (value.length() >= 53) {
            rankingLabel.setFontScale(0.75f);
        } else if (value.length() >= 51) {
            rankingLabel.setFontScale(0.78f);
        } else if (value.length() >= 49) {
            rankingLabel.setFontScale(0.82f);
        } else if (value.length() >= 47) {
            rankingLabel.setFontScale(0.85f);
        } else if (value.length() >= 44) {
            rankingLabel.setFontScale(0.88f);
        } else if (value.length() >= 40) {
            rankingLabel.setFontScale(0.92f);
        } else if (value.length() >= 36) {
            rankingLabel.setFontScale(0.96f);
        } else {
            // Strings under 36 characters keep whatever font scale the label already has.
            return;
        }
    }
}
