/*
 * Shows one weapon item from the game data as a popup where the player can enhance it with red
 * stone, reset its level for a partial refund, lock it, equip it, open option setting, step
 * through a list of items, and transcend it by consuming another item. showItem reads the item's
 * row from GameData.getItemData and fills every label and button state. enhance runs from act
 * while the enhance button is held; it spends red stone, writes the new level through GameSave and
 * patches the labels in place. When the level reaches its current limit, enhance switches to a
 * second layout built lazily by openTranscendPanel, whose list is filled by refreshSlots and whose
 * button consumes the selected slot's item. Level limits come from three parallel per-grade
 * tables, and changes are reported to the WeaponPage listener so the list outside the window stays
 * in step.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ItemSlot;
import app.battle.ui.StateIcon;
import app.grow.WeaponPage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Pools;

/**
 * Popup whose fields hold both the widgets and the state of the item being shown. itemId, grade,
 * transcendCount, weaponType, lockState and equipped are set by showItem and read by the
 * listeners, so showItem must run before any button is used.
 */
public class EnhanceWindow extends BasePopup {
    Table mainPanel;
    Label itemNameLabel;
    Table progressBar;
    /**
     * Id of the item on display; starts empty and is replaced by each showItem call, including the
     * ones made after a reset, a transcend or page navigation.
     */
    String itemId = "";
    String weaponType = "";
    /**
     * Grade of the shown item, used as the index into gradeLevelStep, levelCap and transcendCap,
     * so it must stay between 0 and 6 for those lookups to work.
     */
    int grade = 1;
    /**
     * Number of transcends already applied to the shown item, copied from itemData[2];
     * refreshSlots uses it to print the current and next level limit.
     */
    int transcendCount = 0;
    /**
     * "Y" when the item is locked, empty otherwise; mirrors itemData[5] and drives the lock
     * checkbox.
     */
    String lockState = "";
    Image prevArrow;
    ImageTextButton transcendButton;
    Table noticePanel;
    Table listContainer;
    ScrollPane listScroll;
    Label noticeLabel;
    Label maxLevelLabel;
    /**
     * Level limit added per transcend, indexed by grade. The limit is levelCap[grade] +
     * transcendCount * gradeLevelStep[grade]; for grade 4 with two transcends that is 40 + 2 * 20
     * = 80.
     */
    final int[] gradeLevelStep = {0, 10, 10, 10, 20, 20, 20};
    /**
     * Base level limit for each grade before any transcend; index 0 gives a limit of 0.
     */
    final int[] levelCap = {0, 10, 20, 30, 40, 60, 100};
    /**
     * Highest limit each grade may reach; once the computed limit is at or above this value the
     * enhance button shows "Max" instead of offering transcendence. Every grade from 1 to 6
     * reaches its cap after exactly five transcends, for example grade 1 goes 10, 20 … 60 and
     * grade 6 goes 100, 120 … 200.
     */
    final int[] transcendCap = {0, 60, 70, 80, 140, 160, 200};
    Label typeLabel = null;
    Label gradeLabel = null;
    Image weaponSlot = null;
    Image weaponImage = null;
    Label levelLabel;
    CheckBox lockButton;
    Image refreshButton;
    ImageTextButton equipButton = null;
    ImageTextButton enhanceButton;
    ImageTextButton optionButton;
    Image redStoneIcon;
    Label costLabel;
    Label equipLabel;
    /**
     * Row 0 of the option table shows the enhance rate; rows 1 to 4 show the item's four option
     * name and value pairs, so an option stored at position n lives in row n + 1.
     */
    Table[] optionRows = new Table[5];
    Label[] optionNameLabels = new Label[5];
    Label[] optionValueLabels = new Label[5];
    Label[] optionNextLabels = new Label[5];
    /**
     * Two reroll markers that showItem detaches and re-adds on every call, so they never pile up
     * in the rows of a previously shown item.
     */
    Image[] refreshButtons = new Image[2];
    /**
     * Set by showItem from whether itemData[4] is non-empty; several paths wrap their writes in
     * setStatUpdateMode(0) … setStatUpdateMode(1) only when this is true.
     */
    boolean equipped = false;
    /**
     * Raised while showItem sets the lock checkbox, so the checkbox's change listener can tell a
     * programmatic update from a tap and skip writing the save.
     */
    boolean updating = false;
    /**
     * Capacity of itemSlots; refreshSlots walks from the last filled index up to this bound to
     * reset leftover slots.
     */
    int maxSlots = 100;
    ItemSlot[] itemSlots = new ItemSlot[100];
    WeaponPage listener;
    /**
     * True between touchDown and touchUp on the enhance button; act repeats enhance while it stays
     * true, and several paths drop it to stop the repeat.
     */
    boolean enhancing = false;
    /**
     * Seconds since the last repeated enhance; act fires once it reaches 0.1.
     */
    float holdTimer = 0.0f;
    /**
     * Ordered ids that the left and right page arrows step through; set from outside this class,
     * and an empty array makes the arrows do nothing.
     */
    public String[] itemIds = new String[0];
    /**
     * Set when a page arrow loads another item; showItem then also asks the listener to hide that
     * item's new marker. Nothing in this class clears it again.
     */
    public boolean navigating = false;
    /**
     * Created on the first tap of the option button and reused afterwards.
     */
    public OptionSelectDialog transcendWindow;

    /**
     * Builds every widget of the main layout once, at fixed coordinates inside a 600 by 620 panel
     * at y 270; the transcend layout is left to openTranscendPanel. The widgets stay empty until
     * showItem runs.
     */
    public EnhanceWindow(String name, Window.WindowStyle config, WeaponPage weaponPage) {
        super(name, config);
        listener = weaponPage;
        mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(20.0f, 270.0f, 600.0f, 620.0f);
        getContentTable().addActor(mainPanel);
        Actor titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
        // The title strip sits at y equal to the panel height, so it is drawn just above the
        // panel's top edge.
        titleBg.setBounds(5.0f, mainPanel.getHeight(), 140.0f, 40.0f);
        titleBg.setTouchable(Touchable.enabled);
        mainPanel.addActor(titleBg);
        Actor redStoneFg = new Image(GameUtils.getAtlas("icon").findRegion("redStone"));
        redStoneFg.setBounds(titleBg.getX() + 5.0f, titleBg.getY() + 6.0f, 28.0f, 28.0f);
        redStoneFg.setTouchable(Touchable.disabled);
        mainPanel.addActor(redStoneFg);
        // Despite its name this label shows the text of getRedStone(true), set in showItem and
        // again after each enhance.
        itemNameLabel = new Label("", GameUtils.getPanelButtonStyle());
        itemNameLabel.setBounds(titleBg.getX() + 50.0f, titleBg.getY(), 80.0f, titleBg.getHeight());
        // In libGDX's Align constants 16 is right, 8 is left and 1 is center; the labels
        // throughout this window use these values.
        itemNameLabel.setAlignment(16);
        itemNameLabel.setTouchable(Touchable.disabled);
        mainPanel.addActor(itemNameLabel);
        titleBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = EnhanceWindow.this.noticePanel;
                // The two y values differ by 120, the same amount enhance raises the main panel
                // (270 to 390) when the transcend layout is shown, so the popup keeps its place
                // relative to the title.
                if (actor == null || !actor.isVisible()) {
                    GameUtils.showPopup(EnhanceWindow.this.getStage(), "redStone", 60, 900);
                } else {
                    GameUtils.showPopup(EnhanceWindow.this.getStage(), "redStone", 60, 1020);
                }
            }
        });
        weaponSlot = new Image();
        // The name doubles as a cache key: showItem stores the grade here and only builds a new
        // drawable when the grade changes; the empty start value makes the first call always set
        // one.
        weaponSlot.setName("");
        weaponSlot.setBounds((mainPanel.getWidth() / 2.0f) - 60.0f, mainPanel.getHeight() - 230.0f, 120.0f, 130.0f);
        mainPanel.addActor(weaponSlot);
        weaponImage = new Image();
        weaponImage.setName("");
        weaponImage.setBounds((mainPanel.getWidth() / 2.0f) - 35.0f, weaponSlot.getY() + 30.0f, 70.0f, 70.0f);
        mainPanel.addActor(weaponImage);
        // the weapon image floats up and down
        weaponImage.addAction(Actions.forever(new SequenceAction(Actions.moveBy(0.0f, 3.0f, 0.5f), Actions.moveBy(0.0f, -3.0f, 0.5f))));
        // Holds the row of stars drawn by GameData.drawStarRow for the transcend count; showItem
        // clears it and refills it when the count is above 0.
        progressBar = new Table();
        progressBar.setBounds(weaponSlot.getX(), weaponSlot.getY() + 10.0f, weaponSlot.getWidth(), 20.0f);
        mainPanel.addActor(progressBar);
        typeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        typeLabel.setBounds(weaponImage.getX(), weaponSlot.getY() + weaponSlot.getHeight() + 35.0f, 70.0f, 20.0f);
        typeLabel.setAlignment(1);
        mainPanel.addActor(typeLabel);
        gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        gradeLabel.setBounds(weaponImage.getX(), weaponSlot.getY() + weaponSlot.getHeight() + 5.0f, 70.0f, 20.0f);
        gradeLabel.setFontScale(0.85f);
        gradeLabel.setAlignment(1);
        mainPanel.addActor(gradeLabel);
        equipLabel = new Label("", GameUtils.getPanelButtonStyle());
        equipLabel.setColor(Color.GOLD);
        equipLabel.setPosition(weaponSlot.getX() + 100.0f, weaponSlot.getY() + 110.0f);
        mainPanel.addActor(equipLabel);
        levelLabel = new Label("", GameUtils.getPanelButtonStyle());
        levelLabel.setBounds(weaponSlot.getX() + 5.0f, weaponSlot.getY() + 100.0f, 50.0f, 20.0f);
        levelLabel.setAlignment(8);
        levelLabel.setFontScale(0.95f);
        mainPanel.addActor(levelLabel);
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_unlock")));
        checkBoxStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lock")));
        checkBoxStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        lockButton = new CheckBox("", checkBoxStyle);
        lockButton.setBounds(mainPanel.getWidth() - 60.0f, mainPanel.getHeight() - 110.0f, 30.0f, 32.0f);
        mainPanel.addActor(lockButton);
        lockButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                String str;
                try {
                    // showItem sets the checkbox while updating is true; returning here stops that
                    // from writing the save or calling the listener.
                    if (EnhanceWindow.this.updating) {
                        return;
                    }
                    if (EnhanceWindow.this.lockButton.isChecked()) {
                        str = "Y";
                        GameUtils.showMessage(EnhanceWindow.this.getStage(), GameUtils.localize("other.lock.merge"));
                    } else {
                        str = "";
                    }
                    // The new state is written in turn to the item table of the save, to the
                    // cached row in GameData at index 5, and to the WeaponPage listener, which
                    // also receives the transcend count. Any exception is printed and swallowed,
                    // leaving the checkbox in its new state.
                    EnhanceWindow.this.lockState = str;
                    GameSave.getInstance().updateRow("item", "isLock", GameUtils.encodeString(EnhanceWindow.this.lockState), GameUtils.encodeString(EnhanceWindow.this.itemId));
                    GameData.getInstance().getItemData(EnhanceWindow.this.itemId)[5] = GameUtils.encodeString(EnhanceWindow.this.lockState);
                    if (EnhanceWindow.this.listener != null) {
                        EnhanceWindow.this.listener.setItemLock(EnhanceWindow.this.itemId, EnhanceWindow.this.lockState, EnhanceWindow.this.transcendCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshButton = new Image(GameUtils.getAtlas("gui").findRegion("btn_refresh_f"));
        refreshButton.setBounds(lockButton.getX() - 3.0f, lockButton.getY() - 56.0f, 36.0f, 36.0f);
        mainPanel.addActor(refreshButton);
        // resets the item to level 0 and refunds 80% of the red stone spent on it
        final ChangeListener confirmListener = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    // The row is re-read when the dialog is confirmed instead of reusing what the
                    // refresh button computed. Level 0 or below returns with the dialog left open,
                    // while a missing row hides it.
                    String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                    if (itemData != null) {
                        int level = GameUtils.parseIntSafe(itemData[1]);
                        if (level > 0) {
                            if (EnhanceWindow.this.equipped) {
                                GameData.getInstance().setStatUpdateMode(0);
                            }
                            // Same refund as the refresh button shows: the sum of
                            // getItemCost(grade, i) for every level already reached, then 80
                            // percent with integer division. For level 3 with costs 100, 200 and
                            // 300 the total is 600 and the refund 480; a total of 7 gives 560 /
                            // 100 = 5.
                            int totalCost = 0;
                            for (int i = 0; i < level; i++) {
                                totalCost += GameData.getInstance().getItemCost(EnhanceWindow.this.grade, i);
                            }
                            int refund = totalCost * 80 / 100;
                            // The save row and the cached GameData row are both set to "0" before
                            // the refund is passed to changeRedStone with true; enhance passes its
                            // spend with false.
                            GameSave.getInstance().updateRow("item", "level", GameUtils.encodeString("0"), GameUtils.encodeString(EnhanceWindow.this.itemId));
                            itemData[1] = GameUtils.encodeString("0");
                            GameSave.getInstance().changeRedStone(true, refund);
                            GameData.getInstance().refreshResources();
                            GameUtils.confirmDialog().hide(null);
                            SoundManager.getInstance().playEffect("btnClick2");
                            // For an equipped item the stat mode opened above is closed again, and
                            // a different message form is used than for an unequipped one.
                            if (EnhanceWindow.this.equipped) {
                                GameData.getInstance().itemsDirty = true;
                                GameData.getInstance().setStatUpdateMode(1);
                                GameUtils.showLimitedMessage(EnhanceWindow.this.getStage(), 120.0f, "Y", Assets.designHeight / 2 - 70, GameUtils.localize("other.redStone"), "redStone", GameUtils.formatLargeNumber(refund, 6));
                            } else {
                                GameUtils.showTextMessage(EnhanceWindow.this.getStage(), GameUtils.localize("other.redStone"), "redStone", GameUtils.formatLargeNumber(refund, 6));
                            }
                            if (EnhanceWindow.this.listener != null) {
                                EnhanceWindow.this.listener.setItemLevel(EnhanceWindow.this.itemId, 0, EnhanceWindow.this.equipped);
                            }
                            EnhanceWindow enhanceWindow = EnhanceWindow.this;
                            // Reloading the item rebuilds labels, cost and button states from the
                            // row that was just reset.
                            enhanceWindow.showItem(enhanceWindow.itemId);
                        } else {
                            return;
                        }
                    } else {
                        GameUtils.confirmDialog().hide(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Computes the refund up front so the confirm dialog can show it; level 0 shows an
                // error, and a zero refund or a window without a stage shows nothing.
                String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                if (itemData != null) {
                    int level = GameUtils.parseIntSafe(itemData[1]);
                    if (level <= 0) {
                        GameUtils.showMessage(EnhanceWindow.this.getStage(), GameUtils.localize("error.no.itemLevel"));
                        return;
                    }
                    int totalCost = 0;
                    for (int i = 0; i < level; i++) {
                        totalCost += GameData.getInstance().getItemCost(EnhanceWindow.this.grade, i);
                    }
                    int refund = totalCost * 80 / 100;
                    if (refund <= 0 || EnhanceWindow.this.getStage() == null) {
                        return;
                    }
                    // Locale.KOREA gives a comma-grouped number, so a refund of 12345 appears as
                    // 12,345 in the message.
                    GameUtils.showConfirmDialog(EnhanceWindow.this.getStage()).configure("itemBack", confirmListener, GameUtils.localize("other.notice"), GameUtils.localizeWithArg("other.redStone.init", String.format(Locale.KOREA, "%,d", Integer.valueOf(refund))), "", "redStone");
                }
            }
        });
        // Info panel holding the five option rows, laid out as a Table so they stack from row 0
        // down.
        Table panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
        panel.setBounds(50.0f, weaponSlot.getY() - 255.0f, mainPanel.getWidth() - 100.0f, 205.0f);
        mainPanel.addActor(panel);
        Actor tabBg = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
        tabBg.setBounds(5.0f, panel.getHeight(), 140.0f, 35.0f);
        Label tabLabel = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getPrimaryButtonStyle());
        tabLabel.setBounds(tabBg.getX(), tabBg.getY(), tabBg.getWidth(), 35.0f);
        tabLabel.setAlignment(1);
        tabLabel.setColor(Color.LIGHT_GRAY);
        tabLabel.setFontScale(0.95f);
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            tabLabel.setFontScale(0.92f);
        }
        panel.addActor(tabBg);
        panel.addActor(tabLabel);
        // Both markers start detached; showItem decides which rows get them.
        for (int i = 0; i < this.refreshButtons.length; i++) {
            this.refreshButtons[i] = new Image(GameUtils.getAtlas("icon").findRegion("btn_icon_refresh"));
            this.refreshButtons[i].setBounds(-15.0f, 1.0f, 30.0f, 30.0f);
        }
        for (int i2 = 0; i2 < this.optionNameLabels.length; i2++) {
            this.optionNameLabels[i2] = new Label("", GameUtils.getSecondaryButtonStyle());
            this.optionNameLabels[i2].setAlignment(8);
            this.optionNameLabels[i2].setBounds(15.0f, 0.0f, 195.0f, 32.0f);
            this.optionValueLabels[i2] = new Label("", GameUtils.getPanelButtonStyle());
            this.optionValueLabels[i2].setAlignment(16);
            this.optionValueLabels[i2].setBounds(210.0f, 0.0f, 110.0f, 32.0f);
            this.optionNextLabels[i2] = new Label("", GameUtils.getPanelButtonStyle());
            this.optionNextLabels[i2].setAlignment(8);
            this.optionNextLabels[i2].setBounds(370.0f, 0.0f, 110.0f, 32.0f);
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                this.optionNameLabels[i2].setFontScale(0.98f);
            }
            this.optionRows[i2] = new Table();
            this.optionRows[i2].setBounds(20.0f, 20.0f, 500.0f, 32.0f);
            this.optionRows[i2].addActor(this.optionNameLabels[i2]);
            this.optionRows[i2].addActor(this.optionValueLabels[i2]);
            this.optionRows[i2].addActor(this.optionNextLabels[i2]);
            // Only row 0 has a fixed name and an arrow between the current and next value; in rows
            // 1 to 4 the next column is grey and the name is cleared on each showItem.
            if (i2 == 0) {
                this.optionNameLabels[i2].setText(GameUtils.localize("item.option.ea"));
                Actor arrowImg = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
                arrowImg.setPosition(340.0f, 9.5f);
                this.optionRows[i2].addActor(arrowImg);
            } else {
                this.optionNextLabels[i2].setColor(Color.LIGHT_GRAY);
            }
            panel.add(this.optionRows[i2]).width(450.0f).height(32.0f).row();
        }
        // The enhance action is not a ChangeListener: it runs from act while the button is held,
        // so even a short tap gives one enhance once a frame passes.
        enhanceButton = new ImageTextButton("", GameUtils.getDarkBlueButton());
        enhanceButton.setBounds((mainPanel.getWidth() / 2.0f) + 5.0f, 30.0f, 160.0f, 80.0f);
        // The 26 bottom padding leaves room for the red stone icon and cost drawn inside the
        // button at y 16; the paths that hide the cost set it to 0.
        enhanceButton.getLabelCell().padBottom(26.0f);
        mainPanel.addActor(enhanceButton);
        redStoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("redStone"));
        redStoneIcon.setBounds(15.0f, 16.0f, 26.0f, 26.0f);
        enhanceButton.addActor(redStoneIcon);
        costLabel = new Label("", GameUtils.getPanelButtonStyle());
        costLabel.setBounds(55.0f, 16.0f, 70.0f, 26.0f);
        costLabel.setAlignment(1);
        enhanceButton.addActor(costLabel);
        // holding the enhance button keeps enhancing
        enhanceButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false when disabled means this listener does not receive the matching
                // touchUp.
                if (EnhanceWindow.this.enhanceButton.isDisabled()) {
                    return false;
                }
                EnhanceWindow.this.enhancing = true;
                // Starting at 0.4, above the 0.1 threshold in act, makes the first enhance fire on
                // the next frame instead of after a delay; later ones follow every 0.1 seconds.
                EnhanceWindow.this.holdTimer = 0.4f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                EnhanceWindow.this.enhancing = false;
            }
        });
        optionButton = new ImageTextButton(GameUtils.localize("other.option.set"), GameUtils.getDarkBlueButton());
        optionButton.setBounds((mainPanel.getWidth() / 2.0f) - 165.0f, enhanceButton.getY(), 160.0f, 80.0f);
        mainPanel.addActor(optionButton);
        optionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (EnhanceWindow.this.transcendWindow == null) {
                    Window.WindowStyle screenConfig = new Window.WindowStyle();
                    screenConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    screenConfig.stageBackground = GameUtils.getDarkestBackground();
                    EnhanceWindow.this.transcendWindow = new OptionSelectDialog("", screenConfig, EnhanceWindow.this);
                }
                OptionSelectDialog dialog = EnhanceWindow.this.transcendWindow;
                // selectedIndex is reset to -1 before each opening so a choice from an earlier
                // opening does not carry over.
                dialog.selectedIndex = -1;
                dialog.showItem(EnhanceWindow.this.itemId, EnhanceWindow.this.equipped);
                EnhanceWindow.this.transcendWindow.show(EnhanceWindow.this.getStage(), null);
                // Bounds are applied after show, centring a 600 by 800 dialog on the design size.
                EnhanceWindow.this.transcendWindow.setBounds((Assets.designWidth / 2) - 300, (Assets.designHeight / 2) - 400, 600.0f, 800.0f);
            }
        });
        equipButton = new ImageTextButton(GameUtils.localize("equip1"), GameUtils.getDarkBlueButton());
        // Placed in the content table 85 units below the main panel's bottom edge; the outside-tap
        // check allows 100 units below the panel so this row counts as inside.
        equipButton.setBounds(240.0f, mainPanel.getY() - 85.0f, 160.0f, 65.0f);
        getContentTable().addActor(equipButton);
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    // An equipped item goes through setItemSlot with an empty string, inside
                    // setStatUpdateMode 0 and 1; the listener then refreshes its slots and closes
                    // this window. An unequipped item is handed to the listener's batch mode
                    // instead.
                    if (EnhanceWindow.this.equipped) {
                        GameData.getInstance().setStatUpdateMode(0);
                        GameData.getInstance().setItemSlot(0, EnhanceWindow.this.itemId, "", EnhanceWindow.this.equipped);
                        GameData.getInstance().itemsDirty = true;
                        GameData.getInstance().setStatUpdateMode(1);
                        if (EnhanceWindow.this.listener != null) {
                            EnhanceWindow.this.listener.refreshEquipSlots();
                            EnhanceWindow.this.listener.closeItemInfo(EnhanceWindow.this);
                        }
                    } else if (EnhanceWindow.this.listener != null) {
                        EnhanceWindow.this.listener.setBatchMode(true, EnhanceWindow.this.itemId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The names "left" and "right" are what the page listener reads from the event target to
        // pick the direction.
        final StateIcon stateIcon = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 40.0f, equipButton.getY() + 2.0f, 50.0f, 60.0f);
        stateIcon.setName("left");
        getContentTable().addActor(stateIcon);
        final StateIcon stateIcon2 = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 550.0f, equipButton.getY() + 2.0f, 50.0f, 60.0f);
        stateIcon2.setName("right");
        getContentTable().addActor(stateIcon2);
        // moves to the previous or next item of the list
        ClickListener pageListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Finds the current item's index by a linear search; if itemId is not in the
                // array, the index stays 0, so right moves to index 1 and left does nothing.
                String direction = event.getTarget().getName();
                if (direction == null || EnhanceWindow.this.itemIds == null || EnhanceWindow.this.itemIds.length <= 0) {
                    return;
                }
                int current = 0;
                for (int i = 0; i < EnhanceWindow.this.itemIds.length; i++) {
                    if (EnhanceWindow.this.itemId.equals(EnhanceWindow.this.itemIds[i])) {
                        current = i;
                        break;
                    }
                }
                int target;
                // The ends do not wrap: left at index 0 and right at the last index return without
                // change. Any name other than the two arrows' selects index 0.
                if (direction.equals("left")) {
                    if (current <= 0) {
                        return;
                    }
                    target = current - 1;
                } else if (direction.equals("right")) {
                    if (current >= EnhanceWindow.this.itemIds.length - 1) {
                        return;
                    }
                    target = current + 1;
                } else {
                    target = 0;
                }
                String nextId = "";
                // Picks itemIds[target]; an empty id there loads nothing, though navigating is
                // still set.
                for (int i = 0; i < EnhanceWindow.this.itemIds.length; i++) {
                    if (target == i) {
                        nextId = EnhanceWindow.this.itemIds[i];
                        break;
                    }
                }
                EnhanceWindow.this.navigating = true;
                if (nextId.length() > 0) {
                    EnhanceWindow.this.showItem(nextId);
                }
            }
        };
        stateIcon.addListener(pageListener);
        stateIcon2.addListener(pageListener);
        mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50.0f, mainPanel.getHeight() - 50.0f));
        // a tap outside the panel closes the window
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof EnhanceWindow) {
                    // Only taps that hit the window itself, not its children, are checked. The
                    // kept area spans the panel width and runs from 100 below the panel's bottom
                    // to its top, so the equip row counts as inside; taps elsewhere hide the
                    // window.
                    if (x <= EnhanceWindow.this.mainPanel.getX() || x > EnhanceWindow.this.mainPanel.getX() + EnhanceWindow.this.mainPanel.getWidth() || y <= EnhanceWindow.this.mainPanel.getY() - 100.0f || y > EnhanceWindow.this.mainPanel.getY() + EnhanceWindow.this.mainPanel.getHeight()) {
                        EnhanceWindow.this.hide(null);
                    }
                }
            }
        });
    }


    /**
     * Drives hold-to-repeat enhancing: while enhancing is true, holdTimer grows by each frame's
     * delta, and each time it reaches 0.1 seconds enhance runs once and the timer resets. If the
     * button becomes disabled during the hold, for example because enhance found too little red
     * stone, the repeat ends.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.enhancing) {
            if (this.enhanceButton.isDisabled()) {
                this.enhancing = false;
                return;
            }
            float f = this.holdTimer + delta;
            this.holdTimer = f;
            if (f >= 0.1f) {
                this.holdTimer = 0.0f;
                enhance();
            }
        }
    }

    /**
     * Loads item str from GameData.getItemData and rebuilds the main layout from that row. It
     * first returns to the main layout and clears the option rows, then fills type, grade, level,
     * stars, images, enhance rate, options, enhance cost, button states, the equipped mark and the
     * lock box. Other methods call it again after changing the row, so everything is derived from
     * the row and not from earlier state. Any exception is printed and the rest of the refresh is
     * skipped.
     */
    @Override
    public void showItem(String str) {
        super.openPopup();
        try {
            // Stops a running hold, so a reload triggered during a hold does not keep enhancing
            // the newly shown item.
            this.enhancing = false;
            this.holdTimer = 0.0f;
            this.itemId = str;
            itemNameLabel.setText(GameSave.getInstance().getRedStone(true));
            // Restores the main layout that enhance replaces with the transcend one: panel back at
            // y 270, main buttons shown, transcend widgets hidden.
            this.mainPanel.setY(270.0f);
            this.equipButton.setVisible(true);
            this.enhanceButton.setVisible(true);
            this.optionButton.setVisible(true);
            Actor actor2 = this.noticePanel;
            if (actor2 != null) {
                actor2.setVisible(false);
            }
            Actor actor3 = this.transcendButton;
            if (actor3 != null) {
                actor3.setVisible(false);
            }
            Actor actor4 = this.prevArrow;
            if (actor4 != null) {
                actor4.setVisible(false);
            }
            int i2 = 0;
            while (true) {
                Label[] labelArr = this.optionNameLabels;
                if (i2 >= labelArr.length) {
                    break;
                }
                // Row 0's name label keeps its fixed text; only its value and next columns are
                // cleared.
                if (i2 > 0) {
                    labelArr[i2].setText("");
                }
                this.optionValueLabels[i2].setText("");
                this.optionNextLabels[i2].setText("");
                i2++;
            }
            int i3 = 0;
            while (true) {
                Image[] imageArr = this.refreshButtons;
                if (i3 >= imageArr.length) {
                    break;
                }
                // Detaching both markers here lets the code below attach them to the right rows
                // for this item.
                imageArr[i3].remove();
                i3++;
            }
            String[] itemData = GameData.getInstance().getItemData(str);
            // Index 6 equal to "Y" marks an item not opened before; opening it here records that
            // in GameData.
            if (GameUtils.orEmptyString(itemData[6]).equals("Y")) {
                GameData.getInstance().markOpened(str);
                if (this.navigating && this.listener != null) {
                    this.listener.hideNewLabel(str);
                }
            }
            this.weaponType = GameUtils.orEmptyString(itemData[0]);
            this.grade = GameUtils.parseIntSafe(itemData[3]);
            int level = GameUtils.parseIntSafe(itemData[1]);
            int nextLevel = level + 1;
            int limitCount = GameUtils.parseIntSafe(itemData[2]);
            this.transcendCount = limitCount;
            // Current level limit, e.g. grade 2 with one transcend gives 20 + 1 * 10 = 30.
            int maxLevel = this.levelCap[this.grade] + (limitCount * this.gradeLevelStep[this.grade]);
            String equippedBy = GameUtils.orEmptyString(itemData[4]);
            this.lockState = GameUtils.orEmptyString(itemData[5]);
            // rows that show the reroll icon
            String rerollRow1 = itemData[8];
            String rerollRow2 = itemData[17];
            // option name and value pairs
            String option1 = GameUtils.orEmptyString(itemData[9]);
            String value1 = GameUtils.orEmptyString(itemData[10]);
            String option2 = GameUtils.orEmptyString(itemData[11]);
            String value2 = GameUtils.orEmptyString(itemData[12]);
            String option3 = GameUtils.orEmptyString(itemData[13]);
            String value3 = GameUtils.orEmptyString(itemData[14]);
            String option4 = GameUtils.orEmptyString(itemData[15]);
            String value4 = GameUtils.orEmptyString(itemData[16]);
            this.typeLabel.setText(GameUtils.localize("weapon." + this.weaponType));
            this.gradeLabel.setText(GameUtils.localize("item.grade" + this.grade));
            this.gradeLabel.setColor(GameUtils.getColorByTier(this.grade));
            if (level > 0) {
                this.levelLabel.setText("+" + level);
            } else {
                this.levelLabel.setText("");
            }
            if (limitCount > 0) {
                this.progressBar.clear();
                GameData.getInstance().drawStarRow(this.progressBar, limitCount, 15.0f, 0.0f);
            } else {
                this.progressBar.clear();
            }
            // The drawable is only rebuilt when the grade differs from the one cached in the
            // image's name.
            if (!this.weaponSlot.getName().equals(Integer.toString(this.grade))) {
                this.weaponSlot.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + this.grade)));
            }
            this.weaponSlot.setName(Integer.toString(this.grade));
            // Same name cache as the slot image, keyed by weapon type with a "weaponImg_" prefix.
            if (!this.weaponImage.getName().equals("weaponImg_" + this.weaponType)) {
                this.weaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(this.weaponType)));
            }
            this.weaponImage.setName("weaponImg_" + this.weaponType);
            // Row 0 shows the rate at the current level and at the next one, or "Max" when the
            // next level reaches the limit. For grade 1 at level 9 with no transcend, nextLevel 10
            // equals the limit 10, so "Max" appears.
            this.optionValueLabels[0].setText(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, level)) + "%");
            if (nextLevel >= maxLevel) {
                this.optionNextLabels[0].setText("Max");
            } else {
                this.optionNextLabels[0].setText(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel)) + "%");
            }
            if (rerollRow1.length() > 0) {
                // Reroll positions are stored 0-based among the options, so + 1 skips the enhance
                // rate row; a value of "2" puts the marker in optionRows[3].
                this.optionRows[Integer.parseInt(rerollRow1) + 1].addActor(this.refreshButtons[0]);
            }
            if (rerollRow2.length() > 0) {
                this.optionRows[Integer.parseInt(rerollRow2) + 1].addActor(this.refreshButtons[1]);
            }
            if (option1.length() > 0) {
                this.optionNameLabels[1].setText(GameUtils.localize("item.option." + option1));
                this.optionValueLabels[1].setText(value1 + getOptionSuffix(option1));
                // The first element of rollOption's result is parsed as a tier and only colours
                // the value; the text itself is the stored value plus its suffix.
                String[] rolled1 = GameData.getInstance().rollOption(option1 + "_" + this.grade, this.grade, Float.parseFloat(value1));
                this.optionValueLabels[1].setColor(GameUtils.getColorByTier(Integer.parseInt(rolled1[0])));
            }
            if (option2.length() > 0) {
                this.optionNameLabels[2].setText(GameUtils.localize("item.option." + option2));
                this.optionValueLabels[2].setText(value2 + getOptionSuffix(option2));
                String[] rolled2 = GameData.getInstance().rollOption(option2 + "_" + this.grade, this.grade, Float.parseFloat(value2));
                this.optionValueLabels[2].setColor(GameUtils.getColorByTier(Integer.parseInt(rolled2[0])));
            }
            if (option3.length() > 0) {
                this.optionNameLabels[3].setText(GameUtils.localize("item.option." + option3));
                this.optionValueLabels[3].setText(value3 + getOptionSuffix(option3));
                String[] rolled3 = GameData.getInstance().rollOption(option3 + "_" + this.grade, this.grade, Float.parseFloat(value3));
                this.optionValueLabels[3].setColor(GameUtils.getColorByTier(Integer.parseInt(rolled3[0])));
            }
            if (option4.length() > 0) {
                this.optionNameLabels[4].setText(GameUtils.localize("item.option." + option4));
                this.optionValueLabels[4].setText(value4 + getOptionSuffix(option4));
                String[] rolled4 = GameData.getInstance().rollOption(option4 + "_" + this.grade, this.grade, Float.parseFloat(value4));
                this.optionValueLabels[4].setColor(GameUtils.getColorByTier(Integer.parseInt(rolled4[0])));
            }
            boolean optionDisabled;
            // At the limit the cost is hidden. The button shows "Max" and is disabled once the
            // limit has reached transcendCap; otherwise it offers transcendence and stays enabled,
            // so a press sends enhance into the transcend layout. Grade 4 with limit 140 shows
            // "Max"; with limit 120 it offers transcendence.
            if (level >= maxLevel) {
                this.redStoneIcon.setVisible(false);
                this.costLabel.setText("");
                if (maxLevel >= this.transcendCap[this.grade]) {
                    this.enhanceButton.setText("Max");
                    this.enhanceButton.getLabelCell().padBottom(0.0f);
                    this.enhanceButton.setDisabled(true);
                } else {
                    this.enhanceButton.setText(GameUtils.localize("other.transcendence"));
                    this.enhanceButton.getLabelCell().padBottom(0.0f);
                    this.enhanceButton.setDisabled(false);
                }
                optionDisabled = true;
            } else {
                this.enhanceButton.setText(GameUtils.localize("other.enhance"));
                this.enhanceButton.getLabelCell().padBottom(26.0f);
                this.redStoneIcon.setVisible(true);
                // Below the limit the button shows the cost of the next step and is disabled while
                // the red stone balance, read as a long, is less than that cost.
                int itemCost = GameData.getInstance().getItemCost(this.grade, level);
                this.costLabel.setText(GameUtils.formatLargeNumber(itemCost, 6));
                if (Long.parseLong(GameSave.getInstance().getRedStone(false)) < itemCost) {
                    this.enhanceButton.setDisabled(true);
                } else {
                    this.enhanceButton.setDisabled(false);
                }
                optionDisabled = true;
            }
            // Both branches above set the flag to true, so the option button ends up enabled
            // exactly when the grade is 2 or higher.
            if (this.grade >= 2) {
                optionDisabled = false;
            }
            this.optionButton.setDisabled(optionDisabled);
            boolean isEquipped;
            // Any non-empty value at index 4 counts as equipped.
            if (equippedBy.length() > 0) {
                this.equipButton.setText(GameUtils.localize("equip2"));
                this.equipLabel.setText("E");
                isEquipped = true;
            } else {
                this.equipButton.setText(GameUtils.localize("equip1"));
                this.equipLabel.setText("");
                isEquipped = false;
            }
            this.equipped = isEquipped;
            // The guard keeps the lock listener from writing the unchanged state back to the save.
            this.updating = true;
            if (this.lockState.equals("Y")) {
                this.lockButton.setChecked(true);
            } else {
                this.lockButton.setChecked(false);
            }
            this.updating = false;
            // Tutorial hook: for one guide quest id, a finger hint is attached to the equip button
            // while tutorial progress is 0 or below, and the step is then recorded as 1.
            if (GameData.getInstance().getGuideQuestId().equals("QM12wj")) {
                if (GameData.getInstance().getTutorialProgress() <= 0 && this.equipButton != null) {
                    FingerHintPointer fingerHint = GameData.getInstance().getFingerHint();
                    fingerHint.showAt((this.equipButton.getWidth() / 2.0f) - 35.0f, (this.equipButton.getHeight() / 2.0f) - 50.0f);
                    this.equipButton.addActor(fingerHint);
                }
                GameData.getInstance().setTutorialStep("QM12wj", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the material list of the transcend layout from GameData.getItemMap in map order,
     * reusing ItemSlot instances. It needs listContainer, noticeLabel and maxLevelLabel, which
     * only openTranscendPanel creates, so it must not run before that. The notice starts at 0
     * selected because every listed slot is unchecked again.
     */
    public void refreshSlots() {
        this.listContainer.clear();
        this.noticeLabel.setText(GameUtils.localizeWithArg("other.item.help", "0"));
        // Shows the current and next limit; grade 4 with two transcends reads "Max Lv +80 ▶ +100".
        this.maxLevelLabel.setText("Max Lv +" + (this.levelCap[this.grade] + (this.transcendCount * this.gradeLevelStep[this.grade])) + " ▶ +" + (this.levelCap[this.grade] + ((this.transcendCount + 1) * this.gradeLevelStep[this.grade])));
        LinkedHashMap<String, String[]> itemMap = GameData.getInstance().getItemMap();
        Set<String> keys = itemMap.keySet();
        int i = 0;
        // only unlocked, unequipped items of the same grade can be used as material
        for (String key : keys) {
            String[] strArr = itemMap.get(key);
            String equippedBy = GameUtils.orEmptyString(strArr[4]);
            String locked = GameUtils.orEmptyString(strArr[5]);
            int slotGrade = GameUtils.parseIntSafe(strArr[3]);
            // The item on display is excluded so it cannot be consumed by its own transcend.
            if (!locked.equals("Y") && equippedBy.length() <= 0 && this.grade == slotGrade && !key.equals(this.itemId)) {
                ItemSlot[] itemSlotArr = this.itemSlots;
                // Slots are created only the first time an index is used, so the click listener is
                // attached once per slot and keeps working across refreshes.
                if (itemSlotArr[i] == null) {
                    itemSlotArr[i] = new ItemSlot("info", 100.0f, 60.0f);
                    this.itemSlots[i].layoutSlot(0, i);
                    Label label = this.itemSlots[i].infoLabel;
                    if (label != null) {
                        label.setAlignment(8);
                        this.itemSlots[i].infoLabel.setPosition(5.0f, 70.0f);
                        this.itemSlots[i].infoLabel.setFontScale(0.92f);
                    }
                    this.itemSlots[i].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Actor target = event.getTarget();
                            if (target == null) {
                                return;
                            }
                            ItemSlot itemSlot = (ItemSlot) target;
                            // The selection count only covers the filled slots: it stops at the
                            // first null slot or slot with an empty itemId.
                            if (itemSlot.itemId.length() > 0) {
                                if (itemSlot.lockState.equals("Y")) {
                                    DamageDialog messageDialog = GameUtils.getMessageDialog();
                                    messageDialog.showTitle(GameUtils.localize("error.lock"));
                                    EnhanceWindow.this.getStage().addActor(messageDialog);
                                } else if (!itemSlot.checked) {
                                    // only one item can be selected at a time
                                    int selectedCount = 0;
                                    for (int j = 0; j < EnhanceWindow.this.itemSlots.length; j++) {
                                        ItemSlot other = EnhanceWindow.this.itemSlots[j];
                                        if (other == null || other.itemId.length() <= 0) {
                                            break;
                                        }
                                        if (other.checked) {
                                            selectedCount++;
                                        }
                                    }
                                    // With one slot already checked, a tap on another unchecked
                                    // slot returns here, before the notice label is updated.
                                    if (selectedCount >= 1) {
                                        return;
                                    }
                                    itemSlot.setChecked(true);
                                } else {
                                    // A tap on a checked slot unchecks it.
                                    itemSlot.setChecked(false);
                                }
                            }
                            // Recounts the checked slots after the change and writes the number
                            // into the notice, e.g. 1 after selecting and 0 after deselecting.
                            int selectedCount = 0;
                            int j = 0;
                            while (true) {
                                ItemSlot[] itemSlotArr2 = EnhanceWindow.this.itemSlots;
                                if (j >= itemSlotArr2.length) {
                                    break;
                                }
                                ItemSlot other = itemSlotArr2[j];
                                if (other == null || other.itemId.length() <= 0) {
                                    break;
                                }
                                if (other.checked) {
                                    selectedCount++;
                                }
                                j++;
                            }
                            EnhanceWindow.this.noticeLabel.setText(GameUtils.localizeWithArg("other.item.help", Integer.toString(selectedCount)));
                        }
                    });
                }
                String slotType = GameUtils.orEmptyString(strArr[0]);
                int slotLevel = GameUtils.parseIntSafe(strArr[1]);
                this.itemSlots[i].setItem(key, slotType, slotGrade, slotLevel, GameUtils.parseIntSafe(strArr[2]));
                this.itemSlots[i].setChecked(false);
                // Every fifth slot ends a Table row: indexes 4, 9, 14 and so on get row(), giving
                // five slots 100 units wide per row.
                if (i > 0 && (i + 1) % 5 == 0) {
                    this.listContainer.add(this.itemSlots[i]).width(100.0f).height(100.0f).padBottom(10.0f).row();
                } else {
                    this.listContainer.add(this.itemSlots[i]).width(100.0f).height(100.0f).padRight(7.0f).padBottom(8.0f);
                }
                i++;
            }
        }
        // clearState is called on slots past the last one filled in this pass that still carry an
        // item id; the listContainer.clear() above has already taken them out of the layout.
        while (i < this.maxSlots) {
            ItemSlot itemSlot = this.itemSlots[i];
            if (itemSlot != null && itemSlot.itemId.length() > 0) {
                itemSlot.clearState();
            }
            i++;
        }
    }

    /**
     * Builds the transcend layout on the first call and reuses it afterwards: a notice panel with
     * the selection count, the limit label and a scrolling material list, plus a back arrow and
     * the transcend button. Each call refills the list through refreshSlots and shows the panel;
     * enhance calls it after hiding the main buttons and raising the main panel.
     */
    public void openTranscendPanel() {
        if (this.noticePanel == null) {
            this.noticePanel = new Table();
            this.noticePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
            // Spans the same width as the main panel and sits below it once enhance has raised it
            // to y 390.
            this.noticePanel.setBounds(20.0f, 145.0f, this.mainPanel.getWidth(), 340.0f);
            getContentTable().addActor(this.noticePanel);
            Actor bgImg = new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
            bgImg.setBounds(25.0f, 20.0f, this.noticePanel.getWidth() - 50.0f, 290.0f);
            this.noticePanel.addActor(bgImg);
            Actor titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
            titleBg.setBounds(9.0f, this.noticePanel.getHeight() - 35.0f, this.noticePanel.getWidth() - 18.0f, 60.0f);
            this.noticePanel.addActor(titleBg);
            Actor infoIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
            infoIcon.setBounds(35.0f, titleBg.getY() + 15.0f, 30.0f, 30.0f);
            this.noticePanel.addActor(infoIcon);
            this.noticeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            this.noticeLabel.setBounds(infoIcon.getX() + 40.0f, infoIcon.getY(), 150.0f, 30.0f);
            this.noticeLabel.setAlignment(8);
            this.noticeLabel.setColor(Color.LIGHT_GRAY);
            this.noticeLabel.setFontScale(0.85f);
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                this.noticeLabel.setFontScale(0.78f);
            }
            this.noticePanel.addActor(this.noticeLabel);
            this.maxLevelLabel = new Label("", GameUtils.getSecondaryButtonStyle());
            this.maxLevelLabel.setBounds(this.noticePanel.getWidth() - 200.0f, infoIcon.getY(), 160.0f, 30.0f);
            this.maxLevelLabel.setAlignment(16);
            this.maxLevelLabel.setFontScale(0.98f);
            this.maxLevelLabel.setColor(Color.CHARTREUSE);
            this.noticePanel.addActor(this.maxLevelLabel);
            // top().left() keeps the slots packed at the top left, padded 26 from the left edge.
            this.listContainer = new Table().top().left().padLeft(26.0f);
            this.listScroll = new ScrollPane(this.listContainer, new ScrollPane.ScrollPaneStyle());
            this.listScroll.setFadeScrollBars(true);
            this.listScroll.setBounds(10.0f, 28.0f, this.noticePanel.getWidth() - 20.0f, 270.0f);
            this.noticePanel.addActor(this.listScroll);
            this.prevArrow = new Image(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"));
            this.prevArrow.setBounds(36.0f, 57.5f, 50.0f, 60.0f);
            getContentTable().addActor(this.prevArrow);
            this.prevArrow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Repeats the layout reset at the start of showItem without reloading the
                    // item, since nothing has changed.
                    EnhanceWindow.this.mainPanel.setY(270.0f);
                    EnhanceWindow.this.equipButton.setVisible(true);
                    EnhanceWindow.this.enhanceButton.setVisible(true);
                    EnhanceWindow.this.optionButton.setVisible(true);
                    Actor actor = EnhanceWindow.this.noticePanel;
                    if (actor != null) {
                        actor.setVisible(false);
                    }
                    Actor actor2 = EnhanceWindow.this.transcendButton;
                    if (actor2 != null) {
                        actor2.setVisible(false);
                    }
                    Actor actor3 = EnhanceWindow.this.prevArrow;
                    if (actor3 != null) {
                        actor3.setVisible(false);
                    }
                }
            });
            this.transcendButton = new ImageTextButton(GameUtils.localize("other.transcendence"), GameUtils.getDarkBlueButton());
            this.transcendButton.setBounds(240.0f, 50.0f, 160.0f, 75.0f);
            getContentTable().addActor(this.transcendButton);
            // consumes the selected item and raises the level limit of this one
            this.transcendButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    try {
                        // Scans the filled slots for checked ones; the last checked slot supplies
                        // selectedId, and the slot listener refuses a second check.
                        String selectedId = "";
                        int i = 0;
                        int selectedCount = 0;
                        while (true) {
                            ItemSlot[] itemSlotArr = EnhanceWindow.this.itemSlots;
                            if (i >= itemSlotArr.length) {
                                break;
                            }
                            ItemSlot itemSlot = itemSlotArr[i];
                            if (itemSlot == null || itemSlot.itemId.length() <= 0) {
                                break;
                            }
                            if (itemSlot.checked) {
                                selectedCount++;
                                selectedId = itemSlot.itemId;
                            }
                            i++;
                        }
                        if (selectedCount <= 0) {
                            DamageDialog messageDialog = GameUtils.getMessageDialog();
                            messageDialog.showTitle(GameUtils.localize("error.no.item"));
                            EnhanceWindow.this.getStage().addActor(messageDialog);
                            return;
                        }
                        String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                        if (itemData != null) {
                            // The transcend count rises by one, which raises the limit by
                            // gradeLevelStep[grade]: grade 4 at level 40 with no transcend gets a
                            // limit of 60 and can be enhanced again.
                            int newLimit = GameUtils.parseIntSafe(itemData[2]) + 1;
                            itemData[2] = GameUtils.encodeInt(newLimit);
                            // One script deletes the consumed item and stores the new count on
                            // this item; GameData then drops the consumed item from its cache, and
                            // the listener updates this item and reloads its list.
                            GameSave.getInstance().execScript("delete from item where id='" + GameUtils.encodeString(selectedId) + "'; update item set levelLimit='" + itemData[2] + "' where id='" + GameUtils.encodeString(EnhanceWindow.this.itemId) + "'; ");
                            GameData.getInstance().removeItem(selectedId);
                            GameData.getInstance().itemsDirty = true;
                            if (EnhanceWindow.this.listener != null) {
                                EnhanceWindow.this.listener.updateItemInfo(EnhanceWindow.this.itemId, newLimit, EnhanceWindow.this.equipped, EnhanceWindow.this.lockState);
                                EnhanceWindow.this.listener.refreshItems(false);
                            }
                            EnhanceWindow enhanceWindow = EnhanceWindow.this;
                            // showItem also returns to the main layout, so after a transcend the
                            // window shows the item with its raised limit.
                            enhanceWindow.showItem(enhanceWindow.itemId);
                            SoundManager.getInstance().playEffect("btnClick2");
                            DamageDialog messageDialog2 = GameUtils.getMessageDialog();
                            // The dialog receives the new count and the item's grade and type for
                            // its success display.
                            messageDialog2.weaponIndex = newLimit;
                            messageDialog2.showWeaponStage(GameUtils.localize("other.transcendence.success"), Integer.toString(EnhanceWindow.this.grade), EnhanceWindow.this.weaponType, "weaponTr", 1.5f);
                            if (EnhanceWindow.this.getStage() != null) {
                                EnhanceWindow.this.getStage().addActor(messageDialog2);
                            }
                            // The effect actor comes from the libGDX Pools cache. It is drawn over
                            // the weapon slot with 20 units of margin on each side and also
                            // registered in GameUtils.overlayActors when that list exists.
                            SkillEffectActor skillEffectActor = Pools.obtain(SkillEffectActor.class);
                            if (skillEffectActor != null) {
                                skillEffectActor.startEffect("itemUp", EnhanceWindow.this.weaponSlot.getX() - 20.0f, EnhanceWindow.this.weaponSlot.getY() - 20.0f, EnhanceWindow.this.weaponSlot.getWidth() + 40.0f, EnhanceWindow.this.weaponSlot.getHeight() + 40.0f);
                                EnhanceWindow.this.mainPanel.addActor(skillEffectActor);
                                if (GameUtils.overlayActors != null) {
                                    GameUtils.overlayActors.add(skillEffectActor);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        refreshSlots();
        this.noticePanel.setVisible(true);
    }


    /**
     * Unit appended to an option value: two option keys are shown as plain numbers and every other
     * key gets "%".
     */
    public String getOptionSuffix(String str) {
        return (str.equals("ja2") || str.equals("jt")) ? "" : "%";
    }

    /**
     * Performs one enhance step of the shown item, or switches to the transcend layout when the
     * item is already at its limit. It reads the level and transcend count fresh from the row,
     * checks the red stone balance, spends the cost and writes the new level to the save and the
     * cached row. It then updates only the affected labels and the button instead of calling
     * showItem. Because act calls it during a hold, it also ends the hold when it reaches the
     * limit or runs short.
     */
    public void enhance() {
        try {
            String[] itemData = GameData.getInstance().getItemData(this.itemId);
            int level = GameUtils.parseIntSafe(itemData[1]);
            int nextLevel = level + 1;
            int limitCount = GameUtils.parseIntSafe(itemData[2]);
            int[] iArr = this.levelCap;
            int currentGrade = this.grade;
            int extraLevels = limitCount * this.gradeLevelStep[currentGrade];
            int maxLevel = iArr[currentGrade] + extraLevels;
            // nextLevel is clamped to the limit; once the level is at or past the limit the branch
            // below returns before nextLevel is used.
            if (nextLevel >= maxLevel) {
                nextLevel = maxLevel;
            }
            if (level >= maxLevel) {
                // The main panel moves from 270 to 390 to make room for the transcend panel below
                // it.
                this.mainPanel.setY(390.0f);
                this.equipButton.setVisible(false);
                this.enhanceButton.setVisible(false);
                this.optionButton.setVisible(false);
                openTranscendPanel();
                Actor actor = this.transcendButton;
                if (actor != null) {
                    actor.setVisible(true);
                }
                Actor actor2 = this.prevArrow;
                if (actor2 != null) {
                    actor2.setVisible(true);
                }
                return;
            }
            // The balance is parsed as a long from getRedStone(false). A cost above it ends the
            // hold, disables the button and, if the window is on a stage, shows a message; nothing
            // is spent.
            long redStone = Long.parseLong(GameSave.getInstance().getRedStone(false));
            long cost = GameData.getInstance().getItemCost(this.grade, level);
            if (cost > redStone) {
                this.enhancing = false;
                this.enhanceButton.setDisabled(true);
                if (getStage() != null) {
                    GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.redStone"));
                    return;
                }
                return;
            }
            // remaining uses the balance read before spending, so it is the balance after this
            // step and decides whether the following step is affordable.
            long remaining = redStone - cost;
            GameSave.getInstance().changeRedStone(false, cost);
            GameData.getInstance().refreshResources();
            // When equipped, setStatUpdateMode(0) before the level write is matched by
            // setStatUpdateMode(1) after the labels are set.
            if (this.equipped) {
                GameData.getInstance().setStatUpdateMode(0);
            }
            // The save row and the cached row both get the new level before the labels change.
            GameSave.getInstance().updateRow("item", "level", GameUtils.encodeInt(nextLevel), GameUtils.encodeString(this.itemId));
            itemData[1] = GameUtils.encodeInt(nextLevel);
            this.levelLabel.setText("+" + nextLevel);
            // The cost and rate labels are set for the following step right away; the cost text is
            // cleared again below if this step reached the limit.
            int itemCost = GameData.getInstance().getItemCost(this.grade, nextLevel);
            this.costLabel.setText(GameUtils.formatLargeNumber(itemCost, 6));
            this.optionValueLabels[0].setText(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel)) + "%");
            if (this.equipped) {
                GameData.getInstance().itemsDirty = false;
                GameData.getInstance().setStatUpdateMode(1);
            }
            // Reaching the limit ends the hold, so continued pressing does not fall straight into
            // the transcend layout. Example: grade 1, level 9, no transcend: nextLevel 10 reaches
            // the limit 10, below transcendCap 60, so the button offers transcendence and stays
            // enabled.
            if (nextLevel >= maxLevel) {
                this.optionNextLabels[0].setText("Max");
                this.costLabel.setText("");
                this.redStoneIcon.setVisible(false);
                if (nextLevel >= this.transcendCap[this.grade]) {
                    this.enhanceButton.setText("Max");
                    this.enhanceButton.getLabelCell().padBottom(0.0f);
                    this.enhanceButton.setDisabled(true);
                } else {
                    this.enhanceButton.setText(GameUtils.localize("other.transcendence"));
                    this.enhanceButton.getLabelCell().padBottom(0.0f);
                }
                this.enhancing = false;
            } else {
                // Shows the rate one step further, since nextLevel is now the current level.
                this.optionNextLabels[0].setText(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel + 1)) + "%");
                // If the following step costs more than the remaining balance, the hold stops and
                // the button is disabled; a later showItem re-enables it once the balance covers
                // the cost.
                if (itemCost > remaining) {
                    this.enhancing = false;
                    this.enhanceButton.setDisabled(true);
                }
            }
            // The listener learns the new level, and the title label then shows the new balance.
            if (this.listener != null) {
                this.listener.setItemLevel(this.itemId, nextLevel, this.equipped);
            }
            itemNameLabel.setText(GameSave.getInstance().getRedStone(true));
            if (this.equipped) {
                GameUtils.showUpgradeMessage(getStage(), 190.0f);
            }
            SoundManager.getInstance().playEffect("clash2");
            // Same pooled effect pattern as the transcend button, but with 70 units of margin and
            // the level-up animation.
            SkillEffectActor skillEffectActor = Pools.obtain(SkillEffectActor.class);
            if (skillEffectActor != null) {
                skillEffectActor.startLevelUp(this.weaponSlot.getX() - 70.0f, this.weaponSlot.getY() - 70.0f, this.weaponSlot.getWidth() + 140.0f, this.weaponSlot.getHeight() + 140.0f);
                this.mainPanel.addActor(skillEffectActor);
                if (GameUtils.overlayActors != null) {
                    GameUtils.overlayActors.add(skillEffectActor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
