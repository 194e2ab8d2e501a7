/*
 * Shows one reusable confirmation popup whose title, texts, icons, buttons and confirm action are
 * rebuilt by configure() each time it is used. The constructor builds every widget once. Each
 * configure() call resets the shared state, then one mode branch positions and shows what it
 * needs, and the last step wires midListener to the confirm button. Modes that use the point
 * button need showPointButton() to have run first, because those branches use pointButton without
 * a null check. heroItemEquip calls showItemInfo(), which builds the equipment panel on first use
 * and fills it from GameData's hero item row. The mode and finished fields decide what cancel and
 * outside clicks do, and a finished cancel quits the application.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

/**
 * Extends BasePopup and uses its content table, createExitButton and hide. popupPanel and, once
 * built, equipInfoPanel are free-positioned children of that content table.
 */
public class ItemPopup extends BasePopup {

    /**
     * Picks the layout branch in configure and, together with finished, what cancel does. It is
     * compared with equals, so configure must not receive null.
     */
    public String mode = "";
    float offsetY = 0f;
    /**
     * When true, outside clicks are ignored and cancel exits the application instead of hiding the
     * popup. configure resets it to false, so a caller wanting this state must set it after
     * configuring.
     */
    public boolean finished = false;
    /**
     * Base y of popupPanel. configure restores it on each use because heroItemEquip lifts the
     * panel 100 above it to make room for the equipment panel.
     */
    int popupY = 210;

    /**
     * Id last passed to showItemInfo; it is the key for the hero item lookup.
     */
    String itemId = "";
    Label nameLabel = null;
    Label levelLabel = null;
    Image itemIcon = null;
    Image heroItemIcon = null;
    /**
     * Four option rows: aha, ahb, ahk and ahe in that order. Only rows 1 to 3 have an extra
     * column, so optionExtraLabels[i - 1] belongs to row i.
     */
    Label[] optionNameLabels = new Label[4];
    Label[] optionValueLabels = new Label[4];
    Label[] optionExtraLabels = new Label[3];

    /**
     * Fixed 500x380 panel. All child coordinates set in the constructor and configure are relative
     * to it.
     */
    Table popupPanel;
    Label titleLabel;
    Image weaponIcon, skillIcon;
    Label descriptionLabel;
    Label detailLabel;
    public TextButton confirmButton;
    /**
     * pointButton is created by showPointButton and is null until then; configure null-checks it
     * only when hiding it.
     */
    TextButton cancelButton, pointButton;
    Image pointIcon, addIcon, optionIcon1, optionIcon2, optionIcon3;

    /**
     * Built by the first showItemInfo call and added to the content table itself rather than to
     * popupPanel, so lifting popupPanel leaves it where it is.
     */
    Table equipInfoPanel;

    /**
     * Creates all controls once and attaches no listener to confirmButton. Its caption, visibility
     * and ChangeListener come from each configure call.
     */
    public ItemPopup(String id, WindowStyle config) {
        super(id, config);
        // Used only by the cancel button. It shows the yellow region normally and the dark region
        // while pressed.
        TextButtonStyle blackButtonStyle = new TextButtonStyle();
        blackButtonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        blackButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_yellow"));
        blackButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.darkButtonName));

        popupPanel = new Table();
        popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        // The panel sits at (50, popupY). Keeping popupY in a field lets configure put it back
        // after heroItemEquip moves it.
        popupPanel.setBounds(50, popupY, 500, 380);

        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
        // Centred on the 500-wide panel: 250 - 170 = 80, so the bar spans x 80 to 420. It spans y
        // 340 to 410, overhanging the 380-high panel top by 30.
        titleBg.setBounds(popupPanel.getWidth() / 2f - 170, 340, 340, 70);
        popupPanel.addActor(titleBg);

        titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(titleBg.getX(), titleBg.getY() + 5, titleBg.getWidth(), 70);
        // Alignment 1 is the centre value of libGDX's Align constants.
        titleLabel.setAlignment(1);
        popupPanel.addActor(titleLabel);

        weaponIcon = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
        // Centred: 250 - 50 = 200. The actor name doubles as a cache key, so configure builds a
        // new drawable only when the requested region name differs.
        weaponIcon.setBounds(popupPanel.getWidth() / 2f - 50, 205, 100, 100);
        weaponIcon.setName("weapon1");
        popupPanel.addActor(weaponIcon);

        skillIcon = new Image();
        // Inset 30 px from the weapon icon's corner, so the 40x40 skill icon sits in the middle of
        // the 100x100 frame (30 + 40 + 30 = 100).
        skillIcon.setBounds(weaponIcon.getX() + 30, weaponIcon.getY() + 30, 40, 40);
        // An empty name means no drawable yet, so the first non-empty image name passed to
        // configure differs from it and loads one.
        skillIcon.setName("");
        popupPanel.addActor(skillIcon);

        descriptionLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        descriptionLabel.setBounds(popupPanel.getWidth() / 2f - 150, 140, 300, 20);
        descriptionLabel.setAlignment(1);
        descriptionLabel.setFontScale(1.05f);
        popupPanel.addActor(descriptionLabel);

        detailLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        detailLabel.setBounds(popupPanel.getWidth() / 2f - 100, 110, 200, 20);
        detailLabel.setAlignment(1);
        popupPanel.addActor(detailLabel);

        confirmButton = new TextButton("", GameUtils.getGreenButton());
        // Left of centre, spanning 85 to 245. Cancel spans 255 to 415, leaving a 10 px gap between
        // them.
        confirmButton.setBounds(popupPanel.getWidth() / 2 - 165, 30, 160, 80);

        cancelButton = new TextButton(GameUtils.localize("other.cancel"), blackButtonStyle);
        cancelButton.setBounds(popupPanel.getWidth() / 2 + 5, 30, 160, 80);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // In the finished state cancel quits the application. For load and loadError it
                // first blanks the isDataLoadServer preference and sets the isDataLoadPop option
                // to false.
                if (finished) {
                    if (mode.equals("load") || mode.equals("loadError")) {
                        GameSave.getInstance().setPreference("isDataLoadServer", "");
                        GameSave.getInstance().setOption("isDataLoadPop", false);
                    }
                    // The exiting flag is set before Gdx.app.exit(), so code reading
                    // GameUtils.exiting during shutdown sees it as true.
                    GameUtils.exiting = true;
                    Gdx.app.exit();
                } else {
                    // When not finished, cancel only hides the popup, passing a null action to
                    // hide.
                    hide(null);
                }
            }
        });

        popupPanel.addActor(confirmButton);
        popupPanel.addActor(cancelButton);

        Table contentPanel2 = popupPanel;
        // Close button placed at x 450, 25 below the panel top. configure removes it for load and
        // loadError by finding the actor named exitBtn, and no later configure call adds it back.
        contentPanel2.addActor(createExitButton(450, contentPanel2.getHeight() - 25));
        getContentTable().addActor(popupPanel);

        // a touch outside the panel closes the popup unless it is in its final state
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (finished) {
                    return;
                }
                // Only clicks targeted at the popup itself count. A libGDX Table passes touches
                // only to its children, so a click on an empty part of popupPanel also lands here,
                // and the bounds test below keeps such clicks from closing the popup.
                if (event.getTarget() instanceof ItemPopup) {
                    // With the panel at (50, 210) sized 500x380, a click at (300, 400) falls
                    // inside and is ignored, while one at (30, 400) hides the popup. The test
                    // reads the panel's current y, so it follows the lift to 310.
                    if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() && y > popupPanel.getY() && y <= popupPanel.getY() + popupPanel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * Each branch only moves, sets text on and shows what it needs. Values set by an earlier mode,
     * such as label bounds, wrapping or a changed y, stay unless a branch sets them again. The
     * final midListener step then overrides the visibility of both buttons chosen by the branch.
     */
    public void configure(String mode, ChangeListener midListener, String title, String txtMode, String overText, String imageName) {
        // drop the click listeners left from the previous configuration
        int n = confirmButton.getListeners().size;
        // Walks backward so that removeIndex does not shift entries still to be visited. Listeners
        // of other types stay attached.
        while (--n >= 0) {
            if (confirmButton.getListeners().get(n) instanceof ChangeListener) {
                confirmButton.getListeners().removeIndex(n);
            }
        }
        this.mode = mode;
        // Every use starts non-final; finished must be set after this call, not before.
        finished = false;
        offsetY = 0f;
        // Undoes the 100 px lift that heroItemEquip may have applied.
        popupPanel.setY(popupY);
        weaponIcon.setVisible(false);
        weaponIcon.setY(205);
        skillIcon.setVisible(false);

        // Re-enables confirm, because load and loadError can leave it disabled.
        confirmButton.setDisabled(false);

        if (pointButton != null) {
            pointButton.setVisible(false);
        }
        if (equipInfoPanel != null) {
            equipInfoPanel.setVisible(false);
        }

        titleLabel.setText(title);
        // Colours go back to white because several branches turn these labels yellow.
        descriptionLabel.setColor(Color.WHITE);
        detailLabel.setColor(Color.WHITE);

        descriptionLabel.setText(txtMode);
        detailLabel.setText(overText);

        if (this.mode.equals("common")) {
            // With both icons hidden, the description moves up into their space.
            descriptionLabel.setY(215);

            confirmButton.setText(GameUtils.localize("other.confirm"));
            confirmButton.setVisible(true);
            cancelButton.setVisible(true);
            cancelButton.setText(GameUtils.localize("other.cancel"));
        } else if (this.mode.equals("reviewReward")) {
            // Widens the description to 360 px (250 - 180 = 70 to 430) and turns on wrapping.
            // Later modes change only its y, so the width and wrapping stay in effect.
            descriptionLabel.setBounds(popupPanel.getWidth() / 2 - 180, 210, 360, 20);
            descriptionLabel.setWrap(true);

            confirmButton.setText(GameUtils.localize("other.confirm"));
            confirmButton.setVisible(true);
            cancelButton.setVisible(true);
            cancelButton.setText(GameUtils.localize("other.cancel"));

        } else if (this.mode.equals("growPointReset") || this.mode.equals("skillGrowPointReset")) {
            confirmButton.setVisible(false);
            pointButton.setVisible(true);
            // Centres the 160-wide point button at 250 - 80 = 170.
            pointButton.setX(popupPanel.getWidth() / 2f - 80);

            descriptionLabel.setY(150);
            // The drawable is rebuilt only when imageName differs from the cached name. The skill
            // image is laid over the fixed weapon1 frame.
            if (!skillIcon.getName().equals(imageName)) skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imageName)));
            skillIcon.setName(imageName);
            skillIcon.setVisible(true);
            weaponIcon.setVisible(true);
            if (!weaponIcon.getName().equals("weapon1")) weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
            weaponIcon.setName("weapon1");

        } else if (this.mode.equals("bless")) {
            confirmButton.setText(GameUtils.localize("other.learn"));
            confirmButton.setVisible(true);

            descriptionLabel.setY(160);
            detailLabel.setY(130);
            detailLabel.setColor(Color.YELLOW);

            weaponIcon.setVisible(true);
            // In this mode imageName names the large icon itself rather than an overlay.
            if (!weaponIcon.getName().equals(imageName)) weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imageName)));
            weaponIcon.setName(imageName);

        } else if (this.mode.equals("masteryReset") || this.mode.equals("blessReset")) {

            confirmButton.setVisible(false);
            pointButton.setVisible(true);
            pointButton.setX(popupPanel.getWidth() / 2f - 80);

            if (!weaponIcon.getName().equals(imageName)) weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imageName)));
            weaponIcon.setName(imageName);
            weaponIcon.setVisible(true);
            descriptionLabel.setY(150);
        } else if (this.mode.equals("heroItemEquip") || this.mode.equals("heroItemCancelEquip")) {
            if (this.mode.equals("heroItemEquip")) confirmButton.setText(GameUtils.localize("equip1"));
            else confirmButton.setText(GameUtils.localize("equip3"));
            confirmButton.setVisible(true);

            descriptionLabel.setY(190);
            detailLabel.setY(240);

            if (this.mode.equals("heroItemEquip")) {
                // imageName is used as a hero id here. Index 12 of that hero's data row is passed
                // to showItemInfo as an item id. When it is non-empty, popupPanel rises 100 to y
                // 310, clearing the equipment panel, whose top is at 255.
                String changeInfoText = GameUtils.orEmptyString(GameData.getInstance().getHeroData(imageName)[12]);
                if (changeInfoText.length() > 0) {
                    popupPanel.setY(popupY + 100);

                    showItemInfo(changeInfoText);
                }
            }
        } else if (this.mode.equals("batchItemIdx") || this.mode.equals("batchSkillIdx") || this.mode.equals("batchPetIdx")) {
            confirmButton.setVisible(false);
            pointButton.setVisible(true);
            pointButton.setX(popupPanel.getWidth() / 2f - 80);

            descriptionLabel.setY(230);
            detailLabel.setY(180);
            detailLabel.setColor(Color.YELLOW);
        } else if (this.mode.equals("weaponAds")) {
            confirmButton.setText(GameUtils.localize("ads.show"));
            confirmButton.setVisible(true);

            descriptionLabel.setY(250);
            detailLabel.setY(180);
            detailLabel.setColor(Color.YELLOW);
        } else if (this.mode.equals("itemBack")) {
            confirmButton.setText(GameUtils.localize("other.confirm"));
            confirmButton.setVisible(true);

            descriptionLabel.setY(150);
            if (!skillIcon.getName().equals(imageName)) skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imageName)));
            skillIcon.setName(imageName);
            skillIcon.setVisible(true);
            weaponIcon.setVisible(true);
            if (!weaponIcon.getName().equals("weapon1")) weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
            weaponIcon.setName("weapon1");
        } else if (this.mode.equals("battleCancel")) {
            confirmButton.setText(GameUtils.localize("other.confirm"));
            confirmButton.setVisible(true);
            cancelButton.setVisible(true);
            cancelButton.setText(GameUtils.localize("other.cancel"));

            descriptionLabel.setY(215);
        } else if (this.mode.equals("save")) {
            confirmButton.setText(GameUtils.localize("other.save"));
            confirmButton.setVisible(true);
            cancelButton.setVisible(true);
            cancelButton.setText(GameUtils.localize("other.cancel"));

            descriptionLabel.setY(popupPanel.getHeight() / 2f + 40);
        } else if (this.mode.equals("load")) {
            confirmButton.setText(GameUtils.localize("other.load"));
            cancelButton.setVisible(true);
            // The cancel button is labelled exit here, but it quits only when finished is true;
            // otherwise it just hides the popup.
            cancelButton.setText(GameUtils.localize("other.exit"));

            // After removal, dismissing the popup relies on the buttons and on outside clicks, and
            // later configure calls do not restore the close button.
            ImageButton exitButton = popupPanel.findActor("exitBtn");
            if (exitButton != null) exitButton.remove();

            String lastSaveTimeText = "";
            // Without save data or a saveTime extra, only the no-data message is shown.
            if (GameUtils.saveData == null || GameUtils.saveData.getExtra("saveTime") == null) {
                detailLabel.setText(GameUtils.localize("other.load.notData"));
            } else {
                try {
                    // playLevel is printed with Korean-locale grouping, so 12345 becomes 12,345.
                    // If any parse in this block throws, the catch leaves detailLabel with the
                    // overText set earlier.
                    if (GameUtils.saveData.getExtra("playLevel") != null) lastSaveTimeText = GameUtils.localize("other.load.playLevel") + " : " + String.format(Locale.KOREA, "%,d", Integer.parseInt(GameUtils.saveData.getExtra("playLevel"))) + "\n";
                    lastSaveTimeText += GameUtils.localize("other.save.lastTime") + " : " + GameUtils.formatTime(Long.parseLong(GameUtils.saveData.getExtra("saveTime")), "yyyy-MM-dd HH:mm:ss");

                    // today uses the yyyyMMdd pattern, the form the day part of saveLimit is
                    // compared against.
                    String today = GameUtils.formatTime(TimeUtils.millis(), "yyyyMMdd");
                    String saveLimitStr = GameUtils.saveData.getExtra("saveLimit");

                    // the stored count ("day=count") only applies to today
                    int usedCount = 0;

                    if (saveLimitStr != null && saveLimitStr.length() > 0) {
                        // The value is split on "=". If the day part equals today and the count is
                        // 3, usedCount becomes 3; any other day leaves it at 0. A value without
                        // "=" throws at index 1, which ends the block in the catch.
                        String[] saveLimitSplit = saveLimitStr.split("=");
                        String saveDay = saveLimitSplit[0];
                        int limitCount = Integer.parseInt(saveLimitSplit[1]);
                        if (today.equals(saveDay)) {
                            usedCount = limitCount;
                        }
                    }

                    // The arguments are the used count and the number 5 as the limit.
                    String limitMsg = GameUtils.localizeWithArgs("other.load.limit", Integer.toString(usedCount), Integer.toString(5));
                    lastSaveTimeText += "\n" + limitMsg;
                    detailLabel.setText(lastSaveTimeText);

                    // Confirm is disabled only when the count is above 5: with 5 used it stays
                    // enabled, and with 6 it is disabled.
                    if (usedCount > 5) {
                        confirmButton.setDisabled(true);
                    }
                } catch (Exception e) {
                }
            }
            descriptionLabel.setY(popupPanel.getHeight() / 2f + 65);
            detailLabel.setY(popupPanel.getHeight() / 2f - 30);
            detailLabel.setColor(Color.YELLOW);
        } else if (this.mode.equals("loadError")) {
            confirmButton.setText(GameUtils.localize("other.load"));
            cancelButton.setVisible(true);
            cancelButton.setText(GameUtils.localize("other.exit"));

            ImageButton exitButton = popupPanel.findActor("exitBtn");
            if (exitButton != null) exitButton.remove();

            // GameData's player level fills the first message argument. The saved playLevel fills
            // the second, defaulting to "0".
            int errorCode = GameData.getInstance().getPlayerLevel();
            String levelStr = "0";
            if (GameUtils.saveData != null && GameUtils.saveData.getExtra("playLevel") != null) {
                levelStr = GameUtils.saveData.getExtra("playLevel");
            }

            String messageStr;
            // The user id comes from saved preferences first, and falls back to the save data's
            // userId extra when that is empty.
            String userId = GameUtils.parseOrEmpty(GameSave.getInstance().getValue("userId"));
            if (userId.length() <= 0 && GameUtils.saveData != null) {
                userId = GameUtils.parseOrEmpty(GameUtils.saveData.getExtra("userId"));
            }

            // The help message with an enabled confirm is chosen only when save data exists, a
            // user id was found and txtMode is not "error". Otherwise the exit message is shown,
            // confirm is disabled and the description is blanked.
            if (GameUtils.saveData != null &&
                    userId != null &&
                    userId.length() > 0 &&
                    !txtMode.equals("error")) {
                messageStr = GameUtils.localizeWithArgs("other.load.error.help", Integer.toString(errorCode), levelStr);
            } else {
                messageStr = GameUtils.localizeWithArgs("other.load.error.exit", Integer.toString(errorCode), levelStr);
                confirmButton.setDisabled(true);
                descriptionLabel.setText("");
            }

            detailLabel.setText(messageStr);
            detailLabel.setY(popupPanel.getHeight() / 2f + 25);
            detailLabel.setColor(Color.YELLOW);
        } else {
            // Unrecognised modes get only the confirm caption. Positions and icons stay as the
            // resets above and the previous use left them.
            confirmButton.setText(GameUtils.localize("other.confirm"));
        }

        // midListener alone decides both buttons. With a listener, both show and confirm runs it.
        // Without one, both hide, leaving the close button, if still present, and outside clicks
        // when not finished.
        if (midListener != null) {
            cancelButton.setVisible(true);
            confirmButton.setVisible(true);
            confirmButton.addListener(midListener);
        } else {
            confirmButton.setVisible(false);
            cancelButton.setVisible(false);
        }
    }

    /**
     * Creates the point button on first use, then refreshes its count, icon and click listener.
     * The listener passed in replaces any earlier ChangeListener.
     */
    public void showPointButton(ChangeListener midListener, String imageName, int pointCount) {
        if (pointButton == null) {
            pointButton = new TextButton("", GameUtils.getDarkButton());
            pointButton.setBounds(popupPanel.getWidth() / 2 + 5, 30, 160, 80);
            pointButton.add().width(80).height(30);

            pointIcon = new Image();
            // The icon is fixed near the left edge of the 160-wide button and drawn over it.
            pointIcon.setBounds(15, 25, 30, 30);
            pointIcon.setName("");
            pointButton.addActor(pointIcon);

            popupPanel.addActor(pointButton);
        }

        // The count text is refreshed on every call, including when the button already exists.
        pointButton.setText(GameUtils.formatLargeNumber(pointCount, 6));
        if (!pointIcon.getName().equals(imageName)) {
            pointIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imageName)));
        }
        pointIcon.setName(imageName);

        if (pointButton != null) {
            for (int i = 0; i < pointButton.getListeners().size; i++) {
                if (pointButton.getListeners().get(i) instanceof ChangeListener) {
                    GameUtils.trace("removeIndex");
                    pointButton.getListeners().removeIndex(i);
                }
            }
            // With a null listener no new ChangeListener is attached.
            if (midListener != null) {
                pointButton.addListener(midListener);
            }
        }
    }

    /**
     * Fills the equipment panel for the item with this id. If getHeroItem returns null, the
     * panel's visibility is left as it was; configure() hides it before heroItemEquip can call
     * this.
     */
    public void showItemInfo(String id) {
        // Stored first, so the row lookup below reads the new id.
        itemId = id;
        if (equipInfoPanel == null) {
            // Built once. pad(30) insets only the cell rows added below; actors placed with
            // addActor keep their absolute bounds.
            equipInfoPanel = new Table().pad(30);
            equipInfoPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
            // As wide as popupPanel (500) at x 50, spanning y 65 to 255. It would overlap
            // popupPanel at its base y of 210, which is why heroItemEquip lifts the panel.
            equipInfoPanel.setBounds(50, 65, popupPanel.getWidth(), 190);

            getContentTable().addActor(equipInfoPanel);

            Label msgLabel = new Label(GameUtils.localize("other.equipInfo.has"), GameUtils.getPrimaryButtonStyle());
            // The header sits 12 px above the panel's top edge (190 + 12 = 202).
            msgLabel.setBounds(equipInfoPanel.getWidth() / 2f - 50, equipInfoPanel.getHeight() + 12, 100, 20);
            msgLabel.setAlignment(1);
            msgLabel.setFontScale(1.05f);
            equipInfoPanel.addActor(msgLabel);

            itemIcon = new Image();
            itemIcon.setName("");
            itemIcon.setBounds(20, 20, 120, 120);
            equipInfoPanel.addActor(itemIcon);

            heroItemIcon = new Image();
            heroItemIcon.setName("");
            // Centred on itemIcon: 20 + 60 - 35 = 45, and raised 25, so the 70x70 item image sits
            // inside the 120x120 tier frame.
            heroItemIcon.setBounds(itemIcon.getX() + itemIcon.getWidth() / 2 - 35, itemIcon.getY() + 25, 70, 70);
            equipInfoPanel.addActor(heroItemIcon);

            levelLabel = new Label("", GameUtils.getPanelButtonStyle());
            levelLabel.setBounds(heroItemIcon.getX(), itemIcon.getY() + 10, 70, 20);
            levelLabel.setAlignment(1);
            levelLabel.setFontScale(0.95f);
            equipInfoPanel.addActor(levelLabel);

            nameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            nameLabel.setBounds(heroItemIcon.getX(), itemIcon.getY() + itemIcon.getHeight() + 8, 70, 20);
            nameLabel.setAlignment(1);
            nameLabel.setFontScale(0.95f);
            equipInfoPanel.addActor(nameLabel);

            Table addIconPanel = new Table();
            // A 100x40 strip at (395, 145) holding up to four icons from right to left.
            addIconPanel.setBounds(equipInfoPanel.getWidth() - 105, equipInfoPanel.getHeight() - 45, 100, 40);
            // The strip takes touches while its icons are set untouchable, so touches there target
            // the strip itself.
            addIconPanel.setTouchable(Touchable.enabled);
            equipInfoPanel.addActor(addIconPanel);

            addIcon = new Image();
            addIcon.setName("");
            // addIcon sits at x 100 - 36 = 64. Each following icon is 34 further left (30, -4,
            // -38), so option icons 2 and 3 reach past the strip's left edge.
            addIcon.setBounds(addIconPanel.getWidth() - 30 - 6, 2, 30, 30);
            addIcon.setTouchable(Touchable.disabled);

            optionIcon1 = new Image();
            optionIcon1.setName("");
            optionIcon1.setBounds(addIcon.getX() - addIcon.getWidth() - 4, 2, 30, 30);
            optionIcon1.setTouchable(Touchable.disabled);

            optionIcon2 = new Image();
            optionIcon2.setName("");
            optionIcon2.setBounds(optionIcon1.getX() - optionIcon1.getWidth() - 4, optionIcon1.getY(), optionIcon1.getWidth(), optionIcon1.getHeight());
            optionIcon2.setTouchable(Touchable.disabled);

            optionIcon3 = new Image();
            optionIcon3.setName("");
            optionIcon3.setBounds(optionIcon2.getX() - optionIcon2.getWidth() - 4, optionIcon2.getY(), optionIcon1.getWidth(), optionIcon1.getHeight());
            optionIcon3.setTouchable(Touchable.disabled);

            addIconPanel.addActor(addIcon);
            addIconPanel.addActor(optionIcon1);
            addIconPanel.addActor(optionIcon2);
            addIconPanel.addActor(optionIcon3);

            // Builds the four option rows as table cells. Row 0 has only name and value; rows 1 to
            // 3 add a grey extra column. Alignment 8 is left and 16 is right.
            for (int i = 0; i < optionNameLabels.length; i++) {
                optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
                optionNameLabels[i].setAlignment(8);
                optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
                optionValueLabels[i].setAlignment(16);
                if (i > 0) {
                    optionExtraLabels[i - 1] = new Label("", GameUtils.getPanelButtonStyle());
                    optionExtraLabels[i - 1].setAlignment(16);
                    optionExtraLabels[i - 1].setColor(Color.GRAY);

                    equipInfoPanel.add(optionNameLabels[i]).width(130).height(120).padTop(30);
                    equipInfoPanel.add(optionValueLabels[i]).width(100).padTop(30);
                    equipInfoPanel.add(optionExtraLabels[i - 1]).width(80).padTop(30).row();
                } else {
                    equipInfoPanel.add(optionNameLabels[i]).width(130).height(120).padTop(30);
                    equipInfoPanel.add(optionValueLabels[i]).width(100).padTop(30).row();
                }
            }
        }

        // Clears every row, so options absent from this item show blank rather than the previous
        // item's text.
        for (int i = 0; i < optionNameLabels.length; i++) {
            optionNameLabels[i].setText("");
            if (i > 0) {
                optionExtraLabels[i - 1].setText("");
            }
            optionValueLabels[i].setText("");
        }

        // Columns read from the hero item row: 0 base type, 1 level, 2 tier, 8 to 14 option values
        // and counts, 15 to 18 icon names. A null row leaves the panel's contents cleared and its
        // visibility unchanged.
        String[] itemStats = GameData.getInstance().getHeroItem(itemId);
        if (itemStats != null) {
            equipInfoPanel.setVisible(true);

            String baseItemType = GameUtils.orEmptyString(itemStats[0]);
            int level = GameUtils.parseIntSafe(itemStats[1]);
            int equipTier = GameUtils.parseIntSafe(itemStats[2]);
            GameUtils.orEmptyString(itemStats[7]);
            String aha = GameUtils.orEmptyString(itemStats[8]);
            String ahb1 = GameUtils.orEmptyString(itemStats[9]);
            String ahb = GameUtils.orEmptyString(itemStats[10]);
            String ahk1 = GameUtils.orEmptyString(itemStats[11]);
            String ahk = GameUtils.orEmptyString(itemStats[12]);
            String ahe1 = GameUtils.orEmptyString(itemStats[13]);
            String ahe = GameUtils.orEmptyString(itemStats[14]);
            String optionIconName1 = GameUtils.orEmptyString(itemStats[15]);
            String optionIconName2 = GameUtils.orEmptyString(itemStats[16]);
            String optionIconName3 = GameUtils.orEmptyString(itemStats[17]);
            String addIconName = GameUtils.orEmptyString(itemStats[18]);

            nameLabel.setText(GameUtils.localize("weapon." + baseItemType));

            // itemIcon caches the tier as its name. The region is "weapon" plus the tier, so tier
            // 3 loads weapon3.
            if (!itemIcon.getName().equals(Integer.toString(equipTier))) {
                itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + equipTier)));
            }
            itemIcon.setName(Integer.toString(equipTier));
            // heroItemIcon caches under a prefixed name but loads the region named by the base
            // type itself.
            if (!heroItemIcon.getName().equals("heroItemImg_" + baseItemType)) {
                heroItemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(baseItemType)));
            }
            heroItemIcon.setName("heroItemImg_" + baseItemType);
            heroItemIcon.setVisible(true);

            // A level of 0 or below shows nothing; level 4 shows +4.
            if (level > 0) levelLabel.setText("+" + level);
            else levelLabel.setText("");

            if (aha.length() > 0) {
                optionNameLabels[0].setText(GameUtils.localize("item.option.aha"));
                optionValueLabels[0].setText(aha + "%");

                // findOptionRow returns the row for this option, tier and value, and its first
                // field is parsed as the tier that colours the value. aha must parse as a float
                // and a row must be found, since the result is indexed without a check.
                String[] optionItemInfo = GameData.getInstance().findOptionRow("aha", equipTier, Float.parseFloat(aha));
                optionValueLabels[0].setColor(GameUtils.getColorByTier(Integer.parseInt(optionItemInfo[0])));
            }
            if (ahb.length() > 0) {
                optionNameLabels[1].setText(GameUtils.localize("item.option.ahb"));
                optionValueLabels[1].setText(ahb + "%");

                String[] optionItemInfo = GameData.getInstance().findOptionRow("ahb", equipTier, Float.parseFloat(ahb));
                optionValueLabels[1].setColor(GameUtils.getColorByTier(Integer.parseInt(optionItemInfo[0])));

                if (ahb1.length() > 0) {
                    // The extra equals the count times the tier's multiplier. For example, "2"
                    // with a multiplier of 3 shows "+6%". equipTier must be a valid index into
                    // optionBonusRates.
                    int cntVal = Integer.parseInt(ahb1) * GameData.getInstance().optionBonusRates[equipTier];
                    optionExtraLabels[0].setText("+" + cntVal + "%");
                }
            }
            // Same pattern for the third row, whose extra goes in optionExtraLabels[1].
            if (ahk.length() > 0) {
                optionNameLabels[2].setText(GameUtils.localize("item.option.ahk"));
                optionValueLabels[2].setText(ahk + "%");

                String[] optionItemInfo = GameData.getInstance().findOptionRow("ahk", equipTier, Float.parseFloat(ahk));
                optionValueLabels[2].setColor(GameUtils.getColorByTier(Integer.parseInt(optionItemInfo[0])));

                if (ahk1.length() > 0) {
                    int cntVal = Integer.parseInt(ahk1) * GameData.getInstance().optionBonusRates[equipTier];
                    optionExtraLabels[1].setText("+" + cntVal + "%");
                }
            }

            // Same pattern for the fourth row, whose extra goes in optionExtraLabels[2].
            if (ahe.length() > 0) {
                optionNameLabels[3].setText(GameUtils.localize("item.option.ahe"));
                optionValueLabels[3].setText(ahe + "%");

                String[] optionItemInfo = GameData.getInstance().findOptionRow("ahe", equipTier, Float.parseFloat(ahe));
                optionValueLabels[3].setColor(GameUtils.getColorByTier(Integer.parseInt(optionItemInfo[0])));

                if (ahe1.length() > 0) {
                    int cntVal = Integer.parseInt(ahe1) * GameData.getInstance().optionBonusRates[equipTier];
                    optionExtraLabels[2].setText("+" + cntVal + "%");
                }
            }
            // Each option icon shows only when its name column is non-empty, and keeps its
            // drawable when the cached name already matches.
            if (optionIconName1.length() > 0) {
                if (!optionIcon1.getName().equals(optionIconName1)) optionIcon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(optionIconName1)));
                optionIcon1.setName(optionIconName1);
                optionIcon1.setVisible(true);
            } else optionIcon1.setVisible(false);

            if (optionIconName2.length() > 0) {
                if (!optionIcon2.getName().equals(optionIconName2)) optionIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(optionIconName2)));
                optionIcon2.setName(optionIconName2);
                optionIcon2.setVisible(true);
            } else optionIcon2.setVisible(false);

            if (optionIconName3.length() > 0) {
                if (!optionIcon3.getName().equals(optionIconName3)) optionIcon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(optionIconName3)));
                optionIcon3.setName(optionIconName3);
                optionIcon3.setVisible(true);
            } else optionIcon3.setVisible(false);

            if (addIconName.length() > 0) {
                if (!addIcon.getName().equals(addIconName)) addIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(addIconName)));
                addIcon.setName(addIconName);
                addIcon.setVisible(true);
            } else {
                // With no add-icon name, tiers 2 and up show the pass_num_bg region cached under
                // the name add. Lower tiers hide the icon and clear its name so the next item
                // reloads it.
                if (equipTier >= 2) {
                    if (!addIcon.getName().equals("add")) addIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_num_bg")));
                    addIcon.setVisible(true);
                    addIcon.setName("add");
                } else {
                    addIcon.setVisible(false);
                    addIcon.setName("");
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }
}
