/*
 * Shows a popup for rerolling one stat option of an item, chosen from four slot buttons, paid for
 * in red stones and magic stones priced by the item's grade. showItem reads the item record from
 * GameData, fills the slots and limits which ones can be picked: at grade 5 and below only the one
 * slot already changed, or any filled slot before the first change; above grade 5 up to two slots.
 * The confirm button checks the picked slot and the balances, applies the costs, draws a new
 * option key from the grade's option table that the item does not already hold, rolls its value
 * and writes it to GameSave and to the cached record. It then calls showItem again and notifies
 * the EnhanceWindow. Holding the question button shows a panel, built on first use, that lists
 * each option's value range for the current grade.
 */
package app.pet;

import com.badlogic.gdx.utils.Array;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;

/**
 * One instance is reused across items: showItem resets every slot on each call, while itemId,
 * grade and selectedIndex carry over between calls.
 */
public class OptionSelectDialog extends BasePopup {
    /**
     * Set by each showItem call; when true, confirm sets GameData's stat update mode to 0 before
     * the roll, and afterwards marks items dirty, sets mode 1 and shows the upgrade message.
     */
    private boolean autoBuy;
    Table chanceInfoPanel;
    Label chanceTitle;
    /**
     * The four option slots, named opInfoBtn0 to opInfoBtn3; the click listener parses the digit
     * back out of the name, and slot i maps to record positions 9 + 2i for the key and 10 + 2i for
     * the value.
     */
    ImageButton[] optionButtons = new ImageButton[4];
    Label[] optionNameLabels = new Label[optionButtons.length];
    Label[] optionValueLabels = new Label[optionButtons.length];
    /**
     * Current option key of each slot, empty when the slot holds none; confirm uses all four to
     * keep keys already on the item out of the reroll candidates.
     */
    String[] optionKeys = new String[optionButtons.length];
    /**
     * Two shared refresh markers: index 0 goes on the slot named by record[8] and index 1 on the
     * slot named by record[17].
     */
    Image[] refreshIcons = new Image[2];
    TextButton confirmButton = null;
    private String itemId = "";
    private int grade = 1;
    /**
     * Checked slot index, or -1; kept across showItem calls for the same item so the rerolled slot
     * is checked again after confirm, and reset when a different item is shown.
     */
    public int selectedIndex = -1;
    /**
     * Reroll candidate keys, rebuilt on each confirm.
     */
    private Array<String> selectedOptions = new Array<>();
    /**
     * Costs are indexed by grade 0 to 6, so grade 4 costs 10 red stones and 300 magic stones.
     * Grades 0 and 1 cost nothing and confirm refuses them. A grade above 6 throws out of range,
     * which the catch blocks in showItem and confirm absorb.
     */
    private int[] redStoneCosts = {0, 0, 5, 5, 10, 15, 20};
    private int[] magicStoneCosts = {0, 0, 100, 200, 300, 500, 1000};
    /**
     * Number of rows in the chance panel; the option table for a grade must not have more rows
     * than this, or getChanceInfoPanel indexes past the label arrays.
     */
    int maxOptionCount = 10;
    Label[] chanceNameLabels = new Label[maxOptionCount];
    Label[] chanceValueLabels = new Label[maxOptionCount];
    /**
     * Grade the chance panel's text was last filled for; it starts at 0, so the first request for
     * any grade above 0 fills the panel.
     */
    int lastGrade = 0;
    /**
     * Told to show the item again after a successful reroll; may be null.
     */
    EnhanceWindow listener;
    Table mainPanel;
    Label magicStoneLabel;
    Label redStoneLabel;
    Label changeDesc;
    /**
     * At most one slot can be checked and none is allowed, so getCheckedIndex yields -1 when
     * nothing is picked.
     */
    ButtonGroup<ImageButton> optionGroup;
    Label redStoneCostLabel;

    public OptionSelectDialog(String title, Window.WindowStyle config, final EnhanceWindow listener) {
        super(title, config);
        this.listener = listener;
        // Shared style for all four slots; over reuses up, so hovering does not change the look.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        style.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
        style.over = style.up;
        // main box initialize
        mainPanel = new Table().padTop(85);
        // The top padding of 85 pushes the table-laid rows, which are the four slot buttons, below
        // the title and balance widgets that are placed absolutely with addActor.
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(25, 120, 550, 580);
        getContentTable().addActor(mainPanel);
        // title
        Image im18 = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // Centered 280-wide parchment near the top: x = 550 / 2 - 140 = 135 and y = 580 - 50 =
        // 530.
        im18.setBounds(mainPanel.getWidth() / 2 - 140, mainPanel.getHeight() - 50, 280, 60);
        mainPanel.addActor(im18);
        Label des = new Label(GameUtils.localize("other.option.set"), GameUtils.getPrimaryButtonStyle());
        des.setBounds(im18.getX(), im18.getY(), im18.getWidth(), im18.getHeight());
        // In libGDX's Align constants 1 is center; 8 is left and 16 is right further down.
        des.setAlignment(1);
        mainPanel.addActor(des);
        // magic stone amount
        Table im6 = new Table();
        im6.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        // Balance boxes sit 60 below the title, at y 470, each 140 wide: magic stone to the left
        // of center and red stone to the right of it.
        im6.setBounds(mainPanel.getWidth() / 2 - 145, im18.getY() - 60, 140, 40);
        // The box takes touches so a tap anywhere on it opens the magic stone popup, while its
        // icon and label are made untouchable so the tap reaches the box.
        im6.setTouchable(Touchable.enabled);
        Image im11 = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        im11.setBounds(5, 6, 28, 28);
        im11.setTouchable(Touchable.disabled);
        im6.addActor(im11);
        magicStoneLabel = new Label("", GameUtils.getPanelButtonStyle());
        magicStoneLabel.setAlignment(16);
        magicStoneLabel.setBounds(50, 5, 80, 30);
        magicStoneLabel.setFontScale(0.9f);
        magicStoneLabel.setTouchable(Touchable.disabled);
        im6.addActor(magicStoneLabel);
        mainPanel.addActor(im6);
        ClickListener listener2 = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showPopup(getStage(), "magicStone", 210, 750);
            }
        };
        im6.addListener(listener2);
        // red stone amount
        Table im7 = new Table();
        im7.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        im7.setBounds(mainPanel.getWidth() / 2 + 5, im18.getY() - 60, 140, 40);
        im7.setTouchable(Touchable.enabled);
        Image im12 = new Image(GameUtils.getAtlas("icon").findRegion("redStone"));
        im12.setBounds(5, 6, 28, 28);
        im12.setTouchable(Touchable.disabled);
        im7.addActor(im12);
        redStoneLabel = new Label("", GameUtils.getPanelButtonStyle());
        redStoneLabel.setAlignment(16);
        redStoneLabel.setBounds(50, 5, 80, 30);
        redStoneLabel.setFontScale(0.9f);
        redStoneLabel.setTouchable(Touchable.disabled);
        im7.addActor(redStoneLabel);
        mainPanel.addActor(im7);
        ClickListener listener7 = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showPopup(getStage(), "redStone", 360, 750);
            }
        };
        im7.addListener(listener7);
        // split line
        Image im31 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        // Divider 30 below the balance boxes, 440 wide and centered.
        im31.setBounds(mainPanel.getWidth() / 2 - 220, im7.getY() - 30, 440, 14);
        mainPanel.addActor(im31);
        // item desc select option
        changeDesc = new Label("", GameUtils.getSecondaryButtonStyle());
        changeDesc.setBounds(mainPanel.getWidth() / 2 - 150, im31.getY() - 45, 300, 20);
        changeDesc.setAlignment(1);
        mainPanel.addActor(changeDesc);
        optionGroup = new ButtonGroup<>();
        optionGroup.setMaxCheckCount(1);
        optionGroup.setMinCheckCount(0);
        for (int i = 0; i < refreshIcons.length; i++) {
            refreshIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion("btn_icon_refresh"));
            // Placed near the right end of a 490-wide slot; a marker is attached to a slot only in
            // showItem.
            refreshIcons[i].setBounds(450, 10, 30, 30);
        }
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i] = new ImageButton(style);
            optionButtons[i].setBounds(0, 0, 490, 50);
            // The click listener recovers the slot index from this name.
            optionButtons[i].setName("opInfoBtn" + i);
            // 옵션 이름
            optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
            optionNameLabels[i].setAlignment(8);
            optionNameLabels[i].setBounds(20, 0, 160, 50);
            // Untouchable labels let a tap on the text target the button itself, which the click
            // listener's instanceof check needs.
            optionNameLabels[i].setTouchable(Touchable.disabled);
            // 옵션 수치
            optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
            optionValueLabels[i].setBounds(200, 0, 100, 50);
            optionValueLabels[i].setAlignment(16);
            optionValueLabels[i].setTouchable(Touchable.disabled);
            // Outside Korean, names shrink slightly and values move right from x 200 to 230.
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                optionNameLabels[i].setFontScale(0.95f);
                optionValueLabels[i].setX(230);
            }

            optionButtons[i].addActor(optionNameLabels[i]);
            optionButtons[i].addActor(optionValueLabels[i]);
            // Each slot is a table row 490 by 50 with 10 below it, so the four rows stack under
            // the padded top.
            mainPanel.add(optionButtons[i]).width(490).height(50).padBottom(10).row();
            optionGroup.add(optionButtons[i]);
            ClickListener listener1 = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event.getTarget() instanceof ImageButton) {
                        final ImageButton button = (ImageButton) event.getTarget();
                        try {
                            // record[8] holds the index of the slot already changed, and the
                            // button's index comes from its name, so opInfoBtn2 gives 2. When
                            // record[8] is empty or names another slot, this listener returns
                            // without checking the button; above grade 5 every click reaches
                            // setChecked.
                            if (grade < 6) {  // 5등급 이하는 변경된 옵션 한개만 선택 가능
                                String[] record = GameData.getInstance().getItemData(itemId);
                                String op1 = record[8];
                                if (op1.length() > 0) {
                                    int idx1 = Integer.parseInt(op1);
                                    int idx2 = Integer.parseInt(button.getName().replace("opInfoBtn", ""));
                                    if (idx1 != idx2) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                            button.setChecked(true);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            };
            optionButtons[i].addListener(listener1);
        }
        // purchase confirm
        TextButton.TextButtonStyle bs1 = new TextButton.TextButtonStyle();
        // The button text shows the magic stone cost in the number font.
        bs1.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
        bs1.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn1"));
        // Chained assignment: checked and down share the pressed drawable.
        bs1.checked = bs1.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn2"));
        confirmButton = new TextButton("", bs1);
        confirmButton.setBounds(mainPanel.getWidth() / 2 - 150, 35, 300, 75);
        // Top padding of 110 on the label cell pushes the cost text down inside the 75-high
        // button.
        confirmButton.getLabelCell().padTop(110);
        Image im17 = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        // Icons are 28 high, so y = 75 / 2 - 14 = 23.5 centers them; the magic icon sits at x 15,
        // and the red icon and its cost label at x 150 and 180.
        im17.setBounds(15, confirmButton.getHeight() / 2 - 14, 28, 28);
        confirmButton.addActor(im17);
        Image im8 = new Image(GameUtils.getAtlas("icon").findRegion("redStone"));
        im8.setBounds(150, confirmButton.getHeight() / 2 - 14, 28, 28);
        redStoneCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        redStoneCostLabel.setBounds(180, confirmButton.getHeight() / 2 - 14, 80, 28);
        redStoneCostLabel.setAlignment(1);
        confirmButton.addActor(im8);
        confirmButton.addActor(redStoneCostLabel);
        confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    // Grades 0 and 1 have zero cost in both tables and are never rerolled here.
                    if (grade < 2) {
                        return;
                    }
                    // Read again on every press so the change indices include earlier rerolls;
                    // record[8] is the first changed slot and record[17] the second.
                    String[] record = GameData.getInstance().getItemData(itemId);
                    final String op1 = record[8];
                    final String op2 = record[17];
                    selectedIndex = optionGroup.getCheckedIndex();
                    if (selectedIndex < 0) {
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.no.option"));
                        return;
                    }
                    boolean twice2 = false;
                    // Once a first change exists, grade 5 and below accept only that slot again.
                    // Above grade 5 a different slot becomes the second change while record[17] is
                    // empty; once it is set, only the two recorded slots pass. Example: record[8]
                    // = 1 and record[17] empty at grade 6, picking slot 3 sets twice2 and stores 3
                    // in opChIndex2, after which only slots 1 and 3 are accepted.
                    if (op1.length() > 0) {
                        if (grade <= 5) {  // 5등급 이하는 한개만, 아니면 두개까지 변경 가능
                            int idx = Integer.parseInt(op1);
                            if (selectedIndex != idx) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.again.select"));
                                return;
                            }
                        } else {
                            int idx1 = Integer.parseInt(op1);
                            if (selectedIndex != idx1) {
                                if (op2.length() > 0) {
                                    int idx2 = Integer.parseInt(op2);
                                    if (selectedIndex != idx2 || idx1 == idx2) {
                                        GameUtils.showMessage(getStage(), GameUtils.localize("error.again.select"));
                                        return;
                                    }
                                }
                                twice2 = true;
                            }
                        }
                    } else {
                        // With no change recorded, any checked slot is accepted and becomes the
                        // first change.
                        if (selectedIndex < 0) {
                            GameUtils.showMessage(getStage(), GameUtils.localize("error.no.option"));
                            return;
                        }
                    }
                    // 재화가 충분한지 검사한다.
                    long redStone = Long.parseLong(GameSave.getInstance().getRedStone(false));
                    // Balances are read through getRedStone(false) and getMagicStone(false) and
                    // parsed as longs; red is checked first, so a player short of both sees only
                    // the red stone message.
                    long costOfRed = redStoneCosts[grade];
                    if (costOfRed > redStone) {
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.redStone"));
                        return;
                    }
                    long magicStone = Long.parseLong(GameSave.getInstance().getMagicStone(false));
                    long costOfMagic = magicStoneCosts[grade];
                    if (costOfMagic > magicStone) {
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.magicStone"));
                        return;
                    }

                    // 새로운 옵션을 뽑아서 적용한다.
                    GameSave.getInstance().changeRedStone(false, costOfRed);
                    // Both costs are applied here, before the option table is loaded and the roll
                    // is made, so an exception from those later steps lands in the catch with the
                    // costs already applied.
                    GameSave.getInstance().changeMagicStone(false, magicStoneCosts[grade]);

                    GameData.getInstance().refreshResources();
                    // Cleared so candidates from an earlier confirm do not pile up.
                    if (selectedOptions.size > 0) {
                        selectedOptions.clear();
                    }
                    GameData.getInstance().loadOptionTable();
                    // Rows for this grade; each row's first field is an id like key_grade, and the
                    // text before its first underscore is the option key, so an id without an
                    // underscore throws.
                    Array<String[]> opt = GameData.getInstance().optionTables.get(Integer.toString(grade));
                    for (int i = 0; i < opt.size; i++) {
                        String[] obj = opt.get(i);
                        String optId = obj[0];
                        String optionKey = optId.substring(0, optId.indexOf("_"));
                        // Keys already on any of the four slots are skipped, including the slot
                        // being replaced, so the new option never repeats a key the item holds.
                        if (optionKey.equals(optionKeys[0]) || optionKey.equals(optionKeys[1]) || optionKey.equals(optionKeys[2]) || optionKey.equals(optionKeys[3])) {
                            continue;
                        }
                        selectedOptions.add(optionKey);
                    }
                    // After sorting, a random candidate is joined with the grade, for example
                    // "ab" at grade 4 becomes "ab_4".
                    selectedOptions.sort();
                    if (autoBuy) {
                        GameData.getInstance().setStatUpdateMode(0);
                    }
                    String opt2 = selectedOptions.random() + "_" + grade;
                    // Here data[0] and data[1] of rollOption's result are taken as the new
                    // option's type and value, and both are encoded before they are stored.
                    String[] data = GameData.getInstance().rollOption(opt2, grade, 0);
                    String optType = GameUtils.encodeString(data[0]);
                    String optV = GameUtils.encodeString(data[1]);
                    // The item row, found by its encoded id, gets the slot's op and opData columns
                    // plus a change-index column: opChIndex2 for a second change, opChIndex
                    // otherwise. For slot 2 these are op3 and opData3.
                    if (twice2) {
                        GameSave.getInstance().updateRowWith3("item", "op" + (selectedIndex + 1), optType,
                                                              "opData" + (selectedIndex + 1), optV, "opChIndex2", Integer.toString(selectedIndex), GameUtils.encodeString(itemId));
                        record[17] = (Integer.toString(selectedIndex));
                    } else {
                        GameSave.getInstance().updateRowWith3("item", "op" + (selectedIndex + 1), optType,
                                                              "opData" + (selectedIndex + 1), optV, "opChIndex", Integer.toString(selectedIndex), GameUtils.encodeString(itemId));
                        record[8] = (Integer.toString(selectedIndex));
                    }
                    // The cached record is patched to match: slot 2 writes record[13] and
                    // record[14].
                    record[9 + selectedIndex * 2] = optType;
                    record[10 + selectedIndex * 2] = optV;
                    if (autoBuy) {
                        GameData.getInstance().itemsDirty = true;
                        GameData.getInstance().setStatUpdateMode(1);
                    }
                    // Redraws this dialog from the patched record for the same item, so
                    // selectedIndex survives and the rerolled slot shows checked with its refresh
                    // marker.
                    showItem(itemId, autoBuy);
                    if (OptionSelectDialog.this.listener != null) {
                        OptionSelectDialog.this.listener.showItem(itemId);
                    }
                    if (autoBuy) {
                        GameUtils.showUpgradeMessage(getStage(), 260);
                    }
                } catch (Exception ee) {
                    // Parse errors, a grade outside the cost tables or a missing option table end
                    // up here and are only printed.
                    ee.printStackTrace();
                }
            }
        });
        mainPanel.addActor(confirmButton);
        // question button
        Image im5 = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
        // Help button beside the close button in the top right corner.
        im5.setBounds(mainPanel.getWidth() - 105, mainPanel.getHeight() - 45, 50, 50);
        mainPanel.addActor(im5);
        // Returning true from touchDown lets this listener receive touchUp, so the chance panel
        // shows only while the button is held.
        im5.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mainPanel.addActor(getChanceInfoPanel());
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (chanceInfoPanel != null) {
                    chanceInfoPanel.remove();
                }
            }
        });
        Actor closeButton = createExitButton(mainPanel.getWidth() - 50, mainPanel.getHeight() - 45);
        mainPanel.addActor(closeButton);
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count; if x and y fall inside
                // mainPanel's bounds the click is ignored, and any other such click closes the
                // dialog.
                if (event.getTarget() instanceof OptionSelectDialog) {
                    if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        };
        this.addListener(clickListener);
    }

    /**
     * Opens the popup and rebuilds every slot from the item's record. All slots start cleared,
     * unchecked and disabled; filled slots are enabled, labelled and colored by tier, and then the
     * grade rule narrows which slots stay enabled. Confirm calls it again after each reroll.
     */
    public void showItem(String itemId, boolean autoBuy) {
        super.openPopup();
        if (!this.itemId.equals(itemId)) {
            selectedIndex = -1;
        }
        this.itemId = itemId;
        this.autoBuy = autoBuy;
        refreshStoneLabels();
        for (int i = 0; i < optionButtons.length; i++) {
            optionNameLabels[i].setText("");
            optionValueLabels[i].setText("");
            optionButtons[i].setChecked(false);
            optionButtons[i].setDisabled(true);
            optionKeys[i] = "";
        }
        // Markers are detached first so a slot no longer recorded as changed loses its icon; they
        // are added again below for the current change indices.
        for (int i = 0; i < refreshIcons.length; i++) {
            refreshIcons[i].remove();
        }
        // 옵션 데이터 표시
        String[] record = GameData.getInstance().getItemData(itemId);
        try {
            // Grade comes from record[3] and picks both prices shown on the confirm button.
            grade = GameUtils.parseIntSafe(record[3]);
            confirmButton.setText(Integer.toString(magicStoneCosts[grade]));
            redStoneCostLabel.setText(Integer.toString(redStoneCosts[grade]));
            String op1 = record[8];
            String op2 = record[17];
            String optionKey1 = GameUtils.orEmptyString(record[9]);
            String optionVal1 = GameUtils.orEmptyString(record[10]);
            String optionKey2 = GameUtils.orEmptyString(record[11]);
            String optionVal2 = GameUtils.orEmptyString(record[12]);
            String optionKey3 = GameUtils.orEmptyString(record[13]);
            String optionVal3 = GameUtils.orEmptyString(record[14]);
            String optionKey4 = GameUtils.orEmptyString(record[15]);
            String optionVal4 = GameUtils.orEmptyString(record[16]);
            optionKeys[0] = optionKey1;
            optionKeys[1] = optionKey2;
            optionKeys[2] = optionKey3;
            optionKeys[3] = optionKey4;
            int num = 0;
            int changeIdx1 = -1, changeIdx2 = -1;
            // num counts recorded changes: 1 after record[8], and set to 2 whenever record[17] is
            // present.
            if (op1.length() > 0) {
                changeIdx1 = Integer.parseInt(op1);
                num++;
                // A recorded change slot is checked again only if it is the selection kept from
                // before.
                optionButtons[changeIdx1].addActor(refreshIcons[0]);
                if (selectedIndex == changeIdx1) {
                    optionButtons[changeIdx1].setChecked(true);
                }
            }
            if (op2.length() > 0) {
                changeIdx2 = Integer.parseInt(op2);
                num = 2;
                optionButtons[changeIdx2].addActor(refreshIcons[1]);
                if (selectedIndex == changeIdx2) {
                    optionButtons[changeIdx2].setChecked(true);
                }
            }
            // The description gets the change count in gold and the allowed number, 2 above grade
            // 5 and 1 otherwise; at grade 6 with one change it receives 1 and 2.
            String deTag = grade > 5 ? "2" : "1";
            changeDesc.setText(GameUtils.localizeWithArgs("other.option.change.des1", "[GOLD]" + num + "[WHITE]", deTag));
            if (optionKey1.length() > 0) {
                optionNameLabels[0].setText(GameUtils.localize("item.option." + optionKey1));
                // The suffix is % except for the ja2 and jt keys.
                optionValueLabels[0].setText(optionVal1 + percentSuffix(optionKey1));
                // 옵션 티어를 구한다.
                optionKey1 = optionKey1 + "_" + grade;
                // The stored value is passed with key_grade, such as ab_4, and data[0] is read as
                // its tier for the value color; a non-numeric value throws, and the catch leaves
                // the later slots blank and disabled.
                String[] data = GameData.getInstance().rollOption(optionKey1, grade, Float.parseFloat(optionVal1));
                int tier = Integer.parseInt(data[0]);
                optionValueLabels[0].setColor(GameUtils.getColorByTier(tier));
                optionButtons[0].setDisabled(false);
            }
            if (optionKey2.length() > 0) {
                optionNameLabels[1].setText(GameUtils.localize("item.option." + optionKey2));
                optionValueLabels[1].setText(optionVal2 + percentSuffix(optionKey2));
                // 옵션 티어를 구한다.
                optionKey2 = optionKey2 + "_" + grade;
                String[] data = GameData.getInstance().rollOption(optionKey2, grade, Float.parseFloat(optionVal2));
                int tier = Integer.parseInt(data[0]);
                optionValueLabels[1].setColor(GameUtils.getColorByTier(tier));
                optionButtons[1].setDisabled(false);
            }
            if (optionKey3.length() > 0) {
                optionNameLabels[2].setText(GameUtils.localize("item.option." + optionKey3));
                optionValueLabels[2].setText(optionVal3 + percentSuffix(optionKey3));
                // 옵션 티어를 구한다.
                optionKey3 = optionKey3 + "_" + grade;
                String[] data = GameData.getInstance().rollOption(optionKey3, grade, Float.parseFloat(optionVal3));
                int tier = Integer.parseInt(data[0]);
                optionValueLabels[2].setColor(GameUtils.getColorByTier(tier));
                optionButtons[2].setDisabled(false);
            }
            if (optionKey4.length() > 0) {
                optionNameLabels[3].setText(GameUtils.localize("item.option." + optionKey4));
                optionValueLabels[3].setText(optionVal4 + percentSuffix(optionKey4));
                // 옵션 티어를 구한다.
                optionKey4 = optionKey4 + "_" + grade;
                String[] data = GameData.getInstance().rollOption(optionKey4, grade, Float.parseFloat(optionVal4));
                int tier = Integer.parseInt(data[0]);
                optionValueLabels[3].setColor(GameUtils.getColorByTier(tier));
                optionButtons[3].setDisabled(false);
            }
            // At grade 5 and below, once record[8] is set only that slot stays enabled. Above
            // grade 5, the other slots are disabled only once both indices are set, so with one
            // change any filled slot can still be picked as the second. With no change at either
            // grade, the filled slots stay enabled as set above.
            for (int i = 0; i < optionButtons.length; i++) {
                if (grade <= 5) {  // 5등급 이하는 한개만, 아니면 두개까지 변경 가능
                    if (changeIdx1 >= 0) {
                        if (changeIdx1 == i) {
                            optionButtons[i].setDisabled(false);
                        } else {
                            optionButtons[i].setDisabled(true);
                        }
                    }
                } else {
                    if (changeIdx1 >= 0 && changeIdx2 >= 0) {
                        if (changeIdx1 == i || changeIdx2 == i) {
                            optionButtons[i].setDisabled(false);
                        } else {
                            optionButtons[i].setDisabled(true);
                        }
                    }
                }
            }
            if (num == 0) {
                for (int n = 0; n < optionKeys.length; n++) {
                    if (optionKeys[n].length() > 0) {
                        optionButtons[n].setDisabled(false);
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Shows both balances in the form returned with the true flag; the null checks guard against
     * calls before the constructor has built the labels.
     */
    public void refreshStoneLabels() {
        if (redStoneLabel != null) {
            redStoneLabel.setText(GameSave.getInstance().getRedStone(true));
        }
        if (magicStoneLabel != null) {
            magicStoneLabel.setText(GameSave.getInstance().getMagicStone(true));
        }
    }

    /**
     * Returns an empty suffix for the ja2 and jt keys and % for every other key;
     * getChanceInfoPanel applies the same rule inline.
     */
    public String percentSuffix(String key) {
        if (key.equals("ja2") || key.equals("jt")) {
            return "";
        }
        return "%";
    }

    /**
     * Builds the chance panel on first use, then refills its rows only when the grade differs from
     * the previous call, so repeated presses on the same grade reuse the text.
     */
    public Table getChanceInfoPanel() {
        if (chanceInfoPanel == null) {
            chanceInfoPanel = new Table().padTop(40);
            chanceInfoPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("64")));
            // Panel 520 by 480, centered horizontally in mainPanel and placed relative to
            // mainPanel's own y.
            chanceInfoPanel.setBounds(mainPanel.getWidth() / 2 - 260, mainPanel.getY() - 90, 520, 480);
            chanceTitle = new Label("", GameUtils.getPrimaryButtonStyle());
            chanceTitle.setBounds(chanceInfoPanel.getWidth() / 2 - 60, chanceInfoPanel.getHeight() - 55, 120, 20);
            chanceTitle.setAlignment(1);
            chanceInfoPanel.addActor(chanceTitle);
            Image im31 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
            im31.setBounds(chanceInfoPanel.getWidth() / 2 - 200, chanceTitle.getY() - 30, 400, 12);
            chanceInfoPanel.addActor(im31);
            // All ten name and value rows are created up front; rows the grade's table does not
            // fill keep empty text.
            for (int i = 0; i < maxOptionCount; i++) {
                chanceNameLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
                chanceNameLabels[i].setFontScale(0.95f);
                chanceValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
                chanceValueLabels[i].setAlignment(8);
                chanceValueLabels[i].setColor(Color.LIGHT_GRAY);
                chanceValueLabels[i].setFontScale(0.95f);
                if (!GameSave.getInstance().getLanguage().equals("ko")) {
                    // Non-Korean names get a wider 290 column with 50 left padding; Korean uses
                    // 220 with 40.
                    chanceInfoPanel.add(chanceNameLabels[i]).width(290).height(20).padBottom(10).padLeft(50);
                    chanceInfoPanel.add(chanceValueLabels[i]).width(180).height(20).padBottom(10).row();
                } else {
                    chanceInfoPanel.add(chanceNameLabels[i]).width(220).height(20).padBottom(10).padLeft(40);
                    chanceInfoPanel.add(chanceValueLabels[i]).width(180).height(20).padBottom(10).row();
                }
            }
            Label tips = new Label(GameUtils.localize("other.weaponChanceInfo") +
                                   " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%", GameUtils.getSecondaryButtonStyle());
            tips.setBounds(chanceInfoPanel.getWidth() / 2 - 150, 32, 300, 20);
            tips.setAlignment(1);
            tips.setFontScale(0.95f);
            chanceInfoPanel.addActor(tips);
        }
        if (lastGrade != grade) {
            for (int i = 0; i < maxOptionCount; i++) {
                chanceNameLabels[i].setText("");
                chanceValueLabels[i].setText("");
            }
            GameData.getInstance().loadOptionTable();
            Array<String[]> opt = GameData.getInstance().optionTables.get(Integer.toString(grade));
            for (int i = 0; i < opt.size; i++) {
                String[] obj = opt.get(i);
                String optionKey = obj[0].substring(0, obj[0].indexOf("_"));
                // obj[1] holds a range such as 1.5~3, which float formatting shows as (1.5~3.0%),
                // or without the % for ja2 and jt.
                String[] items2 = obj[1].split("~");
                float min = Float.parseFloat(items2[0]);
                float max = Float.parseFloat(items2[1]);
                String suf = optionKey.equals("ja2") || optionKey.equals("jt") ? "" : "%";
                chanceNameLabels[i].setText(GameUtils.localize("item.option." + optionKey));
                chanceValueLabels[i].setText("(" + min + "~" + max + suf + ")");
            }
            // The title starts with the grade's color tag and name, followed by the option info
            // text in white.
            chanceTitle.setText(GameUtils.getColorTag(grade) + GameUtils.localize("item.grade" + grade) + " [WHITE]" + GameUtils.localize("other.option.info"));
        }
        // Recorded after the refill check, so the next call with the same grade skips the refill.
        lastGrade = grade;
        return chanceInfoPanel;
    }
}
