/*
 * Builds and runs a pet popup: a scrolling row of pet buttons, the selected pet's level and effect
 * percentage, five lockable option slots, and buttons to summon, equip, reroll options and
 * enhance. Checking a pet button stores its name in selectedPet and calls showItem. showItem reads
 * the pet and option records from GameData and decides which controls are visible and enabled.
 * Each action writes both the shared record arrays and a GameSave row, then refreshes the labels.
 * Rerolls and enhancements repeat while their button is held: touch listeners set optionHeld or
 * enhanceHeld, and act fires the action from the shared holdTimer.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pools;
import game.enemy.PetCompanion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;

/**
 * Pet screen. It lists the pets and shows the selected pet's level, effect value and five option
 * slots. It also runs summon, equip, option reroll and enhance or star-up. Pet rows come from
 * GameData.getInstance().getRecord(name): index 1 is the level and index 2 the star count, both read with
 * GameUtils.h. Option rows come from C(name + slot) for slots 1 to 5: index 1 is the lock flag
 * ("0" means unlocked), 2 the option code and 3 its value, all read with GameUtils.j. Index 4
 * holds the grade as a plain number string.
 */
public class PetDialog extends BasePopup {
    /**
     * Shared by every pet button; its checked drawable is the pressed one, so the selected pet
     * stays drawn as pressed.
     */
    ImageButton.ImageButtonStyle petButtonStyle;
    /**
     * Pet names in list order, taken from GameData.stageKeys; a pet's position here is the index
     * used for summonCosts, starUpCosts, maxLevels, petCompanions and the button group.
     */
    String[] petNames;
    String selectedPet;
    /**
     * Star cap; showItem and enhancePet read maxLevels[pet][stars] with stars up to this value, so
     * each maxLevels row needs indices 0 through 6.
     */
    int maxStars;
    /**
     * Built on first need in rollOptions and then reused; it marks the reroll as confirmed and
     * runs rollOptions again.
     */
    ChangeListener confirmListener;
    /**
     * One animated companion per pet button, in the same order as petNames; a summon sets the tier
     * of the entry at the checked index to 1.
     */
    PetCompanion[] petCompanions;
    ImageButton[] optionButtons;
    Label[] optionLabels;
    Image[] optionLockIcons;
    Table[] optionLockPanels;
    /**
     * Reroll price indexed by the number of locked options; five slots give counts 0 to 5,
     * matching the six entries, so 2 locked options cost 200.
     */
    final int[] optionCosts;
    /**
     * Summon price indexed by pet position, so the fourth pet (index 3) costs 3000.
     */
    final int[] summonCosts;
    /**
     * Star-up price as [pet index][current stars]; it is read only while stars is below maxStars.
     */
    final int[][] starUpCosts;
    /**
     * Level cap as [pet index][stars]; raising a pet's stars raises the cap its level is clamped
     * to.
     */
    final int[][] maxLevels;
    /**
     * True from touch-down to touch-up on the reroll button while it was enabled; act rolls
     * repeatedly while it stays true.
     */
    boolean optionHeld;
    boolean enhanceHeld;
    Label effectNameLabel;
    Label levelLabel;
    Label currentValueLabel;
    Label nextValueLabel;
    CheckBox grade5CheckBox;
    CheckBox grade6CheckBox;
    Image optionFilterIcon;
    /**
     * Option codes picked in the option-set dialog, as the comma-joined string passed to
     * onChildChanged; empty means no filter.
     */
    String optionFilter;
    HeroScreen parentScreen;
    Table mainPanel;
    Label magicStoneLabel;
    Table petListPanel;
    ScrollPane petScrollPane;
    ButtonGroup<ImageButton> petButtonGroup;
    Label equipLabel;
    Label petNameLabel;
    Table flyUnlockPanel;
    Label flyUnlockLabel;
    Table noticePanel;
    Label noticeLabel;
    Table infoPanel;
    TextButton summonButton;
    Label summonCostLabel;
    Label optionCostLabel;
    Label enhanceCostLabel;
    TextButton optionSetButton;
    TextButton enhanceButton;
    TextButton equipButton;
    /**
     * Time since the last repeated action; both held buttons share it, and act resets it to 0
     * after each action fires.
     */
    float holdTimer = 0.0f;
    /**
     * Repeat period for held rerolls; it starts at 0.12 seconds and rollOptions drops it to 0.06
     * once totalHoldTime reaches 0.6.
     */
    float holdInterval = 0.12f;
    /**
     * Seconds the reroll button has been held since its last touch-down; only the reroll path adds
     * to it.
     */
    float totalHoldTime = 0.0f;
    /**
     * Set only by the confirm dialog; it lets one reroll skip the protected-option check, and
     * rollOptions clears it after a paid roll or when money runs out.
     */
    boolean opConfirmed;
    /**
     * Paid rerolls since openPopup; hide opens the battle screen once it reaches 20.
     */
    private int opCount = 0;

    public PetDialog(String bgKey, Window.WindowStyle screenConfig, HeroScreen heroScreen) {
        super(bgKey, screenConfig);
        // The arrays below are sized from petNames, so the pet count is fixed when the dialog is
        // built.
        petNames = GameData.getInstance().stageKeys;
        selectedPet = "";
        petButtonStyle = new ImageButton.ImageButtonStyle();
        petCompanions = new PetCompanion[petNames.length];
        optionButtons = new ImageButton[5];
        optionLabels = new Label[optionButtons.length];
        optionLockIcons = new Image[optionButtons.length];
        optionLockPanels = new Table[optionButtons.length];
        maxStars = 6;
        optionCosts = new int[]{100, 150, 200, 250, 300, 350};
        summonCosts = new int[]{100, 500, 1000, 3000, 5000, 10000, 15000, 20000};
        starUpCosts = GameData.getInstance().costTable;
        maxLevels = GameData.getInstance().thresholdTable;
        this.optionHeld = false;
        this.enhanceHeld = false;
        opConfirmed = false;
        optionFilter = "";
        parentScreen = heroScreen;
        mainPanel = new Table();
        // The main panel holds every widget and is the region the outside-click listener tests.
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(30.0f, 80.0f, 640.0f, 820.0f);
        getContentTable().addActor(mainPanel);
        Image image = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // The title parchment sits at panel height minus 5, so it overlaps the panel's top edge.
        image.setBounds((mainPanel.getWidth() / 2.0f) - 160.0f, mainPanel.getHeight() - 5.0f, 320.0f, 60.0f);
        mainPanel.addActor(image);
        Label label = new Label(GameUtils.localize("other.petFly"), GameUtils.getPrimaryButtonStyle());
        label.setBounds(image.getX(), image.getY(), image.getWidth(), 55.0f);
        label.setAlignment(1);
        mainPanel.addActor(label);
        Table panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        panel.setBounds(5.0f, mainPanel.getHeight(), 140.0f, 40.0f);
        panel.setTouchable(Touchable.enabled);
        Image image2 = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        image2.setBounds(5.0f, 6.0f, 28.0f, 28.0f);
        panel.addActor(image2);
        magicStoneLabel = new Label("", GameUtils.getPanelButtonStyle());
        magicStoneLabel.setAlignment(16);
        magicStoneLabel.setBounds(50.0f, 5.0f, 80.0f, 30.0f);
        magicStoneLabel.setFontScale(0.9f);
        panel.addActor(magicStoneLabel);
        mainPanel.addActor(panel);
        // Tapping the magic stone counter opens the magic stone popup on this dialog's stage.
        panel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showPopup(PetDialog.this.getStage(), "magicStone", 40, 960);
            }
        });
        petButtonStyle = new ImageButton.ImageButtonStyle();
        petButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
        petButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));
        // Using the down drawable for checked leaves the selected pet looking pressed after
        // release.
        petButtonStyle.checked = petButtonStyle.down;
        petListPanel = new Table().left().padLeft(2.0f);
        petScrollPane = new ScrollPane(petListPanel, new ScrollPane.ScrollPaneStyle());
        petScrollPane.setFadeScrollBars(false);
        petScrollPane.setBounds(30.0f, mainPanel.getHeight() - 225.0f, mainPanel.getWidth() - 60.0f, 200.0f);
        mainPanel.addActor(petScrollPane);
        // With min and max check count both 1, exactly one pet button is checked at any time;
        // checking one unchecks the previous one.
        petButtonGroup = new ButtonGroup<>();
        petButtonGroup.setMinCheckCount(1);
        petButtonGroup.setMaxCheckCount(1);
        PetListener petListener = new PetListener();
        // A single "E" label is re-parented to whichever pet button is equipped; adding it to a
        // new button in scene2d takes it off the old one.
        equipLabel = new Label("E", GameUtils.getPanelButtonStyle());
        equipLabel.setColor(Color.GOLD);
        equipLabel.setPosition(120.0f, 118.0f);
        equipLabel.setName("equipLb");
        equipLabel.setTouchable(Touchable.disabled);
        // The equipped pet's name, or an empty string when none is equipped; it is used both to
        // place the equip mark and to choose the first selection.
        String equippedPet = GameData.getInstance().getPetSkill();
        int optionIndex = 0;
        // Each button is added to the group before its listener, so the group's automatic check of
        // the first button does not fire PetListener and does not call showItem.
        for (int petIndex = 0; petIndex < petNames.length; petIndex++) {
            String petName = petNames[petIndex];
            ImageButton petButton = createPetButton(petIndex, petName);
            if (petName.equals(equippedPet)) {
                petButton.addActor(equipLabel);
            }
            // Buttons are 140 wide with 5 padding after all but the last, so each column is 145
            // wide; the scroll offsets below follow from that.
            petListPanel.add(petButton).width(140.0f).height(160.0f).padRight(petIndex < petNames.length - 1 ? 5.0f : 0.0f);
            petButtonGroup.add(petButton);
            petButton.addListener(petListener);
        }
        Image image3 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        image3.setBounds((mainPanel.getWidth() / 2.0f) - 200.0f, mainPanel.getHeight() - 265.0f, 400.0f, 14.0f);
        mainPanel.addActor(image3);
        petNameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        petNameLabel.setBounds(image3.getX(), image3.getY() + 25.0f, image3.getWidth(), 15.0f);
        petNameLabel.setAlignment(1);
        mainPanel.addActor(petNameLabel);
        Table panel2 = new Table().padTop(75.0f);
        panel2.setBounds(30.0f, image3.getY() - 455.0f, mainPanel.getWidth() - 60.0f, 420.0f);
        mainPanel.addActor(panel2);
        Label label3 = new Label(GameUtils.localize("other.hasInfo"), GameUtils.getPrimaryButtonStyle());
        label3.setBounds(20.0f, panel2.getHeight() - 7.0f, 80.0f, 15.0f);
        label3.setFontScale(0.95f);
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            label3.setFontScale(0.75f);
        }
        label3.setAlignment(8);
        label3.setColor(Color.LIGHT_GRAY);
        panel2.addActor(label3);
        this.levelLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.levelLabel.setBounds(label3.getX() + 80.0f, label3.getY(), 80.0f, 15.0f);
        this.levelLabel.setAlignment(8);
        this.levelLabel.setFontScale(1.02f);
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            this.levelLabel.setFontScale(1.0f);
            this.levelLabel.setX(label3.getX() + 110.0f);
        }
        panel2.addActor(this.levelLabel);
        Table panel3 = new Table();
        panel3.setBounds((panel2.getWidth() / 2.0f) - 280.0f, panel2.getHeight() - 85.0f, 560.0f, 60.0f);
        panel3.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        this.effectNameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        this.effectNameLabel.setAlignment(8);
        this.effectNameLabel.setBounds(80.0f, 15.0f, 120.0f, 30.0f);
        this.currentValueLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.currentValueLabel.setAlignment(16);
        this.currentValueLabel.setBounds(200.0f, this.effectNameLabel.getY(), 110.0f, 30.0f);
        Image image4 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
        image4.setPosition(330.0f, 23.5f);
        this.nextValueLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.nextValueLabel.setAlignment(8);
        this.nextValueLabel.setColor(Color.CHARTREUSE);
        this.nextValueLabel.setBounds(360.0f, this.currentValueLabel.getY(), 110.0f, 30.0f);
        panel3.addActor(this.effectNameLabel);
        panel3.addActor(this.currentValueLabel);
        panel3.addActor(this.nextValueLabel);
        panel3.addActor(image4);
        panel2.addActor(panel3);
        ImageButton.ImageButtonStyle style4 = new ImageButton.ImageButtonStyle();
        style4.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        style4.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
        // Disabled slots reuse the up drawable, so a slot that is still locked by stars looks
        // unchecked.
        style4.disabled = style4.up;
        // optionIndex goes up in the middle of each pass, so names are 1-based ("opInfoBtn1" to
        // "opInfoBtn5") while the arrays use optionIndex - 1.
        while (true) {
            ImageButton[] imageButtonArr = this.optionButtons;
            if (optionIndex >= imageButtonArr.length) {
                break;
            }
            imageButtonArr[optionIndex] = new ImageButton(style4);
            this.optionButtons[optionIndex].setBounds(0.0f, 0.0f, 540.0f, 55.0f);
            ImageButton imageButton = this.optionButtons[optionIndex];
            StringBuilder sb = new StringBuilder();
            sb.append("opInfoBtn");
            // After this increment optionIndex is the slot number shown to the player; the star
            // label below shows it plus one.
            optionIndex++;
            sb.append(optionIndex);
            imageButton.setName(sb.toString());
            this.optionLabels[optionIndex - 1] = new Label("", GameUtils.getPrimaryButtonStyle());
            this.optionLabels[optionIndex - 1].setAlignment(1);
            this.optionLabels[optionIndex - 1].setFontScale(0.98f);
            this.optionLabels[optionIndex - 1].setBounds(0.0f, 0.0f, 540.0f, 55.0f);
            this.optionLabels[optionIndex - 1].setTouchable(Touchable.disabled);
            this.optionLockIcons[optionIndex - 1] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
            this.optionLockIcons[optionIndex - 1].setBounds(480.0f, 15.0f, 20.0f, 24.0f);
            this.optionLockIcons[optionIndex - 1].setTouchable(Touchable.disabled);
            this.optionLockIcons[optionIndex - 1].setVisible(false);
            this.optionButtons[optionIndex - 1].addActor(this.optionLockIcons[optionIndex - 1]);
            this.optionButtons[optionIndex - 1].addActor(this.optionLabels[optionIndex - 1]);
            this.optionLockPanels[optionIndex - 1] = new Table();
            this.optionLockPanels[optionIndex - 1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
            this.optionLockPanels[optionIndex - 1].setName("lockBg");
            this.optionLockPanels[optionIndex - 1].setBounds(0.0f, 0.0f, 540.0f, 55.0f);
            this.optionLockPanels[optionIndex - 1].setTouchable(Touchable.disabled);
            this.optionButtons[optionIndex - 1].addActor(this.optionLockPanels[optionIndex - 1]);
            Image image5 = new Image(GameUtils.getAtlas("icon").findRegion("star"));
            // slot n opens at n + 1 stars
            Label label4 = new Label("x " + (optionIndex + 1) + " " + GameUtils.localize("other.unlock"), GameUtils.getPrimaryButtonStyle());
            label4.setColor(Color.TAN);
            this.optionLockPanels[optionIndex - 1].add(image5).width(15.0f).height(15.0f).padRight(3.0f);
            this.optionLockPanels[optionIndex - 1].add(label4).left().width(80.0f).height(15.0f);
            panel2.add(this.optionButtons[optionIndex - 1]).width(540.0f).height(55.0f).padBottom(6.0f).row();
            // Locks or unlocks a single option slot. The label, lock icon and lock panel are not
            // touchable, so the click target is the button itself.
            this.optionButtons[optionIndex - 1].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks landing on any child actor are ignored; only the button carries the
                    // slot name parsed below.
                    if (event.getTarget() instanceof ImageButton) {
                        ImageButton clickedButton = (ImageButton) event.getTarget();
                        try {
                            // Recovers the 1-based slot from the button name, for example
                            // "opInfoBtn3" gives 3 and array index 2.
                            int slot = Integer.parseInt(clickedButton.getName().replace("opInfoBtn", ""));
                            String lockValue = "0";
                            // The button's own listener was added in its constructor, so it runs
                            // first and the checked state here already reflects this click:
                            // checked means locked.
                            if (clickedButton.isChecked()) {
                                lockValue = "1";
                                optionLockIcons[slot - 1].setVisible(true);
                            } else {
                                optionLockIcons[slot - 1].setVisible(false);
                            }
                            String optionKey = selectedPet + slot;
                            String[] optionData = GameData.getInstance().getRecord(optionKey);
                            if (optionData != null) {
                                // Saves the lock flag into the "level" column of the option row
                                // keyed by getTranslation(optionKey), and also updates index 1 of
                                // the shared record so later reads in showItem and rollOptions
                                // agree.
                                GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(lockValue), GameUtils.getTranslation(optionKey));
                                optionData[1] = GameUtils.encodeString(lockValue);
                                // Counts only enabled slots, since star-locked slots can neither
                                // be rerolled nor add to the price.
                                int enabledCount = 0;
                                int lockedCount = 0;
                                for (int k = 0; k < optionButtons.length; k++) {
                                    if (!optionButtons[k].isDisabled()) {
                                        enabledCount++;
                                    }
                                    if (!optionButtons[k].isDisabled() && optionLockIcons[k].isVisible()) {
                                        lockedCount++;
                                    }
                                }
                                // the reroll price grows with the number of locked options
                                int costIndex = enabledCount - (enabledCount - lockedCount);
                                if (costIndex < 0) {
                                    costIndex = 0;
                                }
                                // The index works out to the locked count, so with 3 enabled slots
                                // and 1 locked the label shows optionCosts[1] = 150.
                                optionCostLabel.setText(Integer.toString(optionCosts[costIndex]));
                                // With every enabled slot locked there is nothing left to reroll,
                                // so the button is disabled and act stops any held roll.
                                if (enabledCount - lockedCount <= 0) {
                                    optionSetButton.setDisabled(true);
                                } else {
                                    optionSetButton.setDisabled(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
        checkBoxStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
        checkBoxStyle.down = checkBoxStyle.checked;
        checkBoxStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
        // A one-of-two group, so exactly one grade box is checked; the first one added, grade 5,
        // starts checked because of the minimum count.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.setMinCheckCount(1);
        buttonGroup.setMaxCheckCount(1);
        // A checked grade box marks unlocked options of that grade or higher as worth protecting;
        // rollOptions asks for confirmation before rerolling them.
        this.grade5CheckBox = new CheckBox(GameUtils.localize("item.grade5"), checkBoxStyle);
        this.grade5CheckBox.setBounds(30.0f, 32.0f, 40.0f, 40.0f);
        this.grade5CheckBox.getLabelCell().padBottom(60.0f);
        this.grade5CheckBox.getLabel().setColor(GameUtils.getColorByTier(5));
        mainPanel.addActor(this.grade5CheckBox);
        this.grade6CheckBox = new CheckBox(GameUtils.localize("item.grade6"), checkBoxStyle);
        this.grade6CheckBox.setBounds(this.grade5CheckBox.getX() + this.grade5CheckBox.getWidth() + 5.0f, this.grade5CheckBox.getY(), this.grade5CheckBox.getWidth(), this.grade5CheckBox.getHeight());
        this.grade6CheckBox.getLabelCell().padBottom(60.0f);
        this.grade6CheckBox.getLabel().setColor(GameUtils.getColorByTier(6));
        mainPanel.addActor(this.grade6CheckBox);
        buttonGroup.add(this.grade5CheckBox);
        buttonGroup.add(this.grade6CheckBox);
        if (GameSave.getInstance().getLanguage().equals("ko")) {
            this.grade5CheckBox.getLabel().setFontScale(0.9f);
            this.grade6CheckBox.getLabel().setFontScale(0.9f);
        } else {
            this.grade5CheckBox.getLabel().setFontScale(0.72f);
            this.grade6CheckBox.getLabel().setFontScale(0.72f);
        }
        this.optionFilterIcon = new Image(GameUtils.getAtlas("gui").findRegion("Color_ICON_Option"));
        this.optionFilterIcon.setBounds(this.grade6CheckBox.getX() + this.grade6CheckBox.getWidth() + 6.0f, this.grade6CheckBox.getY() + 7.0f, 26.0f, 26.0f);
        mainPanel.addActor(this.optionFilterIcon);
        // Opens the option-set dialog, which reports the player's chosen codes back through
        // onChildChanged.
        this.optionFilterIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showOptionSetDialog(PetDialog.this.getStage(), PetDialog.this, "petFlyDialog", "ta,th,tb,tc,tk,te,tr,tt,ta2,tg");
            }
        });
        this.optionSetButton = new TextButton(GameUtils.localize("other.option.set"), GameUtils.getDarkBlueButton());
        this.optionSetButton.setBounds((mainPanel.getWidth() / 2.0f) - 165.0f, 26.0f, 160.0f, 80.0f);
        this.optionSetButton.getLabelCell().padBottom(28.0f);
        mainPanel.addActor(this.optionSetButton);
        Image image6 = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        image6.setBounds(15.0f, 16.0f, 26.0f, 26.0f);
        this.optionSetButton.addActor(image6);
        this.optionCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.optionCostLabel.setAlignment(1);
        this.optionCostLabel.setBounds(55.0f, 16.0f, 70.0f, 26.0f);
        this.optionSetButton.addActor(this.optionCostLabel);
        // touchDown returns true even when disabled, so the listener always receives the matching
        // touchUp, which clears optionHeld.
        this.optionSetButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!optionSetButton.isDisabled()) {
                    // starting above the interval makes the first roll happen at once
                    holdTimer = 1.0f;
                    holdInterval = 0.12f;
                    totalHoldTime = 0.0f;
                    optionHeld = true;
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                optionHeld = false;
            }
        });
        this.enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
        this.enhanceButton.setBounds(this.optionSetButton.getX() + this.optionSetButton.getWidth() + 10.0f, this.optionSetButton.getY(), 160.0f, 80.0f);
        this.enhanceButton.getLabelCell().padBottom(28.0f);
        mainPanel.addActor(this.enhanceButton);
        Image image7 = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
        image7.setBounds(15.0f, 16.0f, 26.0f, 26.0f);
        this.enhanceButton.addActor(image7);
        this.enhanceCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.enhanceCostLabel.setAlignment(1);
        this.enhanceCostLabel.setBounds(55.0f, 16.0f, 70.0f, 26.0f);
        this.enhanceButton.addActor(this.enhanceCostLabel);
        // Same hold pattern as the reroll button; holdTimer starts at 1.0, above the 0.15 step in
        // act, so the first enhancement happens on the next frame.
        this.enhanceButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!enhanceButton.isDisabled()) {
                    holdTimer = 1.0f;
                    enhanceHeld = true;
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                enhanceHeld = false;
            }
        });
        this.equipButton = new TextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton());
        this.equipButton.setBounds((mainPanel.getWidth() / 2.0f) - 80.0f, -88.0f, 160.0f, 80.0f);
        mainPanel.addActor(this.equipButton);
        // Equips the checked pet: the hero panel and equipFlyPet are updated, the "E" mark moves
        // to that button, and the button disables itself until showItem re-enables it for another
        // pet.
        this.equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                try {
                    TextButton button = (TextButton) actor;
                    ImageButton selectedButton = petButtonGroup.getChecked();
                    String petId = petNames[petButtonGroup.getCheckedIndex()];
                    GameData.getInstance().hero.setWeaponPanelOf(petId, true);
                    GameData.getInstance().equipFlyPet(petId, true);
                    selectedButton.addActor(equipLabel);
                    button.setDisabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.summonButton = new TextButton(GameUtils.localize("other.summon"), GameUtils.getGreenDarkButton());
        this.summonButton.setBounds((mainPanel.getWidth() / 2.0f) - 80.0f, this.optionSetButton.getY(), 160.0f, 80.0f);
        this.summonButton.getLabelCell().padBottom(28.0f);
        this.summonButton.setVisible(false);
        mainPanel.addActor(this.summonButton);
        Image image8 = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
        image8.setBounds(15.0f, 16.0f, 26.0f, 26.0f);
        this.summonButton.addActor(image8);
        this.summonCostLabel = new Label("10,000", GameUtils.getPanelButtonStyle());
        this.summonCostLabel.setAlignment(1);
        this.summonCostLabel.setBounds(55.0f, 16.0f, 70.0f, 26.0f);
        this.summonButton.addActor(this.summonCostLabel);
        // Summons the selected pet. The button is visible only while the pet has 0 stars, and a
        // summon costs skill stones from summonCosts.
        this.summonButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                if (selectedPet.length() > 0) {
                    try {
                        int petIndex = petButtonGroup.getCheckedIndex();
                        // the previous pet must reach full stars first
                        if (petIndex > 0) {
                            String previousPet = petNames[petIndex - 1];
                            String[] previousData = GameData.getInstance().getRecord(previousPet);
                            // Summoning is refused while the previous pet in the list has fewer
                            // than maxStars stars, for example 5 out of 6.
                            if (GameUtils.parseIntSafe(previousData[2]) < PetDialog.this.maxStars) {
                                GameUtils.showMessage(PetDialog.this.getStage(), GameUtils.localize("error.again.select"));
                                return;
                            }
                        }
                        // Checks the skill stone balance first; when the cost exceeds it, control
                        // falls through to the error dialog at the end.
                        int balance = Integer.parseInt(GameSave.getInstance().getSkillStone(false));
                        int cost = summonCosts[petIndex];
                        if (cost <= balance) {
                            GameSave.getInstance().changeSkillStone(false, cost);
                            GameData.getInstance().refreshResources();
                            // A summon gives the pet 1 star, written to the etc1 column of the
                            // saved row and to index 2 of the shared record, and adds one star to
                            // its list button.
                            String[] petData = GameData.getInstance().getRecord(PetDialog.this.selectedPet);
                            GameSave.getInstance().updateRow("datainfos", "etc1", GameSave.getInstance().one, GameUtils.getTranslation(PetDialog.this.selectedPet));
                            petData[2] = GameUtils.encodeString("1");
                            Table starPanel = (Table) petListPanel.findActor("starTbl_" + PetDialog.this.selectedPet);
                            if (starPanel != null) {
                                starPanel.add(new Image(GameUtils.getAtlas("icon").findRegion("star"))).width(15.0f).height(15.0f);
                            }
                            // The first pet, "petA", is equipped as soon as it is summoned; it is
                            // the first button in the group.
                            if (PetDialog.this.selectedPet.equals("petA")) {
                                GameData.getInstance().hero.setWeaponPanelOf(PetDialog.this.selectedPet, true);
                                GameData.getInstance().equipFlyPet(PetDialog.this.selectedPet, true);
                                ((ImageButton) petButtonGroup.getButtons().get(0)).addActor(equipLabel);
                            }
                            // Redraws the panel for a 1-star pet, which hides summon, shows the
                            // other buttons and enables the first option slot.
                            PetDialog.this.showItem(selectedPet);
                            PetDialog.this.petCompanions[petIndex].tier = 1;
                            SoundManager.getInstance().playSoundVolume("btnClick2", 0.3f);
                            SkillEffectActor skillEffectActor = Pools.obtain(SkillEffectActor.class);
                            if (skillEffectActor != null) {
                                skillEffectActor.startEffect("star", -30.0f, -20.0f, 200.0f, 200.0f);
                                petButtonGroup.getChecked().addActor(skillEffectActor);
                                if (GameUtils.overlayActors != null) {
                                    GameUtils.overlayActors.add(skillEffectActor);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // Reached only when the summon cost is above the balance.
                        DamageDialog errorDialog = GameUtils.getMessageDialog();
                        errorDialog.showTitle(GameUtils.localize("error.buy.skillStone"));
                        PetDialog.this.getStage().addActor(errorDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Initial selection: the equipped pet, or the first pet when nothing is equipped.
        int selectedIndex = 0;
        if (equippedPet.length() == 0) {
            equippedPet = petNames[0];
        }
        selectedPet = equippedPet;
        // Checking a button other than the first fires PetListener, which sets selectedPet and
        // calls showItem.
        for (int petIndex = 0; petIndex < petNames.length; petIndex++) {
            if (selectedPet.equals(petNames[petIndex])) {
                ((ImageButton) petButtonGroup.getButtons().get(petIndex)).setChecked(true);
                selectedIndex = petIndex;
            }
        }
        // The first button is already checked by the group, so checking it again fires no change
        // event and showItem has to be called here.
        if (petButtonGroup.getCheckedIndex() == 0) {
            showItem(equippedPet);
        }
        // Scrolls so later pets are visible: 290 and 435 are two and three 145-wide columns in,
        // and index 5 or above uses 610.
        if (selectedIndex >= 5) {
            petScrollPane.scrollTo(610.0f, petScrollPane.getY(), petScrollPane.getWidth(), petScrollPane.getHeight());
        } else if (selectedIndex >= 4) {
            petScrollPane.scrollTo(435.0f, petScrollPane.getY(), petScrollPane.getWidth(), petScrollPane.getHeight());
        } else if (selectedIndex >= 3) {
            petScrollPane.scrollTo(290.0f, petScrollPane.getY(), petScrollPane.getWidth(), petScrollPane.getHeight());
        }
        Image image9 = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
        image9.setBounds(mainPanel.getWidth() - 105.0f, mainPanel.getHeight() - 5.0f, 50.0f, 50.0f);
        mainPanel.addActor(image9);
        // The option info panel is shown only while the question mark is pressed and is removed on
        // release.
        image9.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mainPanel.addActor(getOptionInfoPanel());
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (infoPanel != null) {
                    infoPanel.remove();
                }
            }
        });
        mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50.0f, mainPanel.getHeight() - 5.0f));
        // Closes the dialog on a click whose target is the dialog itself and whose point falls
        // outside the main panel's bounds.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // a click outside the main panel closes the dialog
                if (!(event.getTarget() instanceof PetDialog) || (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight())) {
                } else {
                    PetDialog.this.hide(null);
                }
            }
        });
    }

    /**
     * Closing tells the parent screen to refresh its notice icons. After 20 or more paid rerolls
     * in this opening it also opens the battle screen, and then it hides the dialog.
     */
    @Override
    public void hide(Action event) {
        HeroScreen heroScreen = this.parentScreen;
        if (heroScreen != null) {
            heroScreen.updateNoticeIcons(0, 0, 1);
        }
        if (opCount >= 20) {
            GameData.getInstance().openScreen("battle");
        }
        super.hide(event);
    }

    /**
     * Each opening starts with no held button, no confirmation, a zero reroll count and no option
     * filter. The filter notice is removed to match the cleared filter. The grade check boxes keep
     * their state from before.
     */
    @Override
    public void openPopup() {
        super.openPopup();
        this.optionHeld = false;
        this.enhanceHeld = false;
        opConfirmed = false;
        opCount = 0;
        holdTimer = 0.0f;
        holdInterval = 0.12f;
        totalHoldTime = 0.0f;
        optionFilter = "";
        Actor actor = noticePanel;
        if (actor != null) {
            actor.remove();
        }
        updateMagicStoneLabel();
    }

    /**
     * Redraws every pet-dependent widget for petName from its pet and option records. Row and
     * column indices come from the checked button, so selectedPet and the checked button must
     * refer to the same pet. It is called on selection, after a summon and after a star-up. Any
     * exception is printed and leaves the remaining widgets as they were.
     */
    @Override
    public void showItem(String petName) {
        try {
            this.petNameLabel.setText(GameUtils.localize("pet." + petName));
            // Indices into the cost and level tables come from the checked button, not from
            // petName.
            int petIndex = petButtonGroup.getCheckedIndex();
            String[] petData = GameData.getInstance().getRecord(petName);
            if (petData != null) {
                int level = GameUtils.parseIntSafe(petData[1]);
                int stars = GameUtils.parseIntSafe(petData[2]);
                // A saved level above the cap for the current stars is shown as the cap, for
                // example level 35 with a cap of 30 shows 30.
                int maxLevel = this.maxLevels[petIndex][stars];
                if (level >= maxLevel) {
                    level = maxLevel;
                }
                int enabledCount = 0;
                int lockedCount = 0;
                // Works out each slot's enabled, locked and text state, and counts enabled and
                // locked slots for the reroll price.
                for (int slot = 0; slot < this.optionButtons.length; slot++) {
                    String[] optionData = GameData.getInstance().getRecord(petName + (slot + 1));
                    if (optionData != null) {
                        String lockValue = GameUtils.orEmptyString(optionData[1]);
                        String optionName = GameUtils.orEmptyString(optionData[2]);
                        // Zero-based slot s needs s + 2 stars, so a 3-star pet has slots 0 and 1
                        // enabled and slots 2 to 4 covered by their lock panels.
                        if (slot + 2 > stars) {
                            this.optionLabels[slot].setText("");
                            this.optionButtons[slot].setDisabled(true);
                            this.optionLockPanels[slot].setVisible(true);
                        } else {
                            this.optionLabels[slot].setText("");
                            this.optionButtons[slot].setDisabled(false);
                            this.optionLockPanels[slot].setVisible(false);
                        }
                        if (!this.optionButtons[slot].isDisabled()) {
                            enabledCount++;
                        }
                        // Any lock flag other than "0" checks the button and shows the padlock,
                        // but only enabled slots add to the locked count.
                        if (!lockValue.equals("0")) {
                            this.optionButtons[slot].setChecked(true);
                            this.optionLockIcons[slot].setVisible(true);
                            if (!this.optionButtons[slot].isDisabled()) {
                                lockedCount++;
                            }
                        } else {
                            this.optionButtons[slot].setChecked(false);
                            this.optionLockIcons[slot].setVisible(false);
                        }
                        if (optionName.length() > 0) {
                            // The grade at index 4 is parsed as a plain integer and picks the
                            // label color through getColorByTier.
                            int grade = Integer.parseInt(optionData[4]);
                            this.optionLabels[slot].setText(GameUtils.localizeWithArg("item.option." + optionName, GameUtils.orEmptyString(optionData[3])));
                            this.optionLabels[slot].setColor(GameUtils.getColorByTier(grade));
                        } else if (!this.optionButtons[slot].isDisabled()) {
                            this.optionLabels[slot].setText("");
                        }
                    }
                }
                // With 0 stars only the summon button stays visible; the filters, reroll, enhance
                // and equip controls are hidden.
                if (stars <= 0) {
                    // pet not summoned yet
                    int slot = 0;
                    while (true) {
                        ImageButton[] imageButtonArr = this.optionButtons;
                        if (slot >= imageButtonArr.length) {
                            break;
                        }
                        imageButtonArr[slot].setDisabled(true);
                        this.optionLabels[slot].setText("");
                        this.optionLockPanels[slot].setVisible(true);
                        slot++;
                    }
                    maxLevel = this.maxLevels[petIndex][stars];
                    this.grade5CheckBox.setVisible(false);
                    this.grade6CheckBox.setVisible(false);
                    this.optionFilterIcon.setVisible(false);
                    this.optionCostLabel.setText(Integer.toString(this.optionCosts[0]));
                    this.optionSetButton.setVisible(false);
                    this.enhanceButton.setVisible(false);
                    this.enhanceButton.setText(GameUtils.localize("other.enhance"));
                    this.equipButton.setVisible(false);
                    this.summonButton.setVisible(true);
                    // Shows the summon price for this pet position, for example index 0 shows 100.
                    this.summonCostLabel.setText(GameUtils.formatLargeNumber(this.summonCosts[petIndex], 6));
                    if (petIndex > 0) {
                        int previousIndex = petIndex - 1;
                        String previousPet = this.petNames[previousIndex];
                        // The note appears while the previous pet's level is below its cap at 6
                        // stars, and names that pet and that cap.
                        if (GameUtils.parseIntSafe(GameData.getInstance().getRecord(previousPet)[1]) < this.maxLevels[previousIndex][6]) {
                            if (this.flyUnlockPanel == null) {
                                this.flyUnlockPanel = new Table();
                                this.flyUnlockPanel.setBackground(GameUtils.createColoredTexture(400, 80, new Color(0.0f, 0.0f, 0.0f, 0.8f)));
                                this.flyUnlockPanel.setBounds(50.0f, this.optionSetButton.getY() + 5.0f, this.mainPanel.getWidth() - 100.0f, 80.0f);
                                this.mainPanel.addActor(this.flyUnlockPanel);
                                this.flyUnlockLabel = new Label("", GameUtils.getSecondaryButtonStyle());
                                this.flyUnlockLabel.setBounds((this.flyUnlockPanel.getWidth() / 2.0f) - 150.0f, 0.0f, 300.0f, 80.0f);
                                this.flyUnlockLabel.setAlignment(1);
                                this.flyUnlockPanel.addActor(this.flyUnlockLabel);
                            }
                            this.flyUnlockPanel.setVisible(true);
                            this.flyUnlockLabel.setText(GameUtils.localizeWithArgs("other.unlock.petFly", GameUtils.localize("pet." + previousPet), Integer.toString(this.maxLevels[previousIndex][6])));
                        } else {
                            Actor actor = this.flyUnlockPanel;
                            if (actor != null) {
                                actor.setVisible(false);
                            }
                        }
                    } else {
                        Actor actor2 = this.flyUnlockPanel;
                        if (actor2 != null) {
                            actor2.setVisible(false);
                        }
                    }
                } else {
                    // The same locked-count pricing as the lock listener; with every enabled slot
                    // locked the reroll button is disabled.
                    int costIndex = enabledCount - (enabledCount - lockedCount);
                    if (costIndex < 0) {
                        costIndex = 0;
                    }
                    this.optionCostLabel.setText(Integer.toString(this.optionCosts[costIndex]));
                    if (enabledCount - lockedCount <= 0) {
                        this.optionSetButton.setDisabled(true);
                    } else {
                        this.optionSetButton.setDisabled(false);
                    }
                    this.grade5CheckBox.setVisible(true);
                    this.grade6CheckBox.setVisible(true);
                    this.optionFilterIcon.setVisible(true);
                    this.optionSetButton.setVisible(true);
                    this.enhanceButton.setVisible(true);
                    this.equipButton.setVisible(true);
                    this.summonButton.setVisible(false);
                    // The equip button is disabled when this pet is already the equipped one.
                    if (GameData.getInstance().getPetSkill().equals(petName)) {
                        this.equipButton.setDisabled(true);
                    } else {
                        this.equipButton.setDisabled(false);
                    }
                    // At the level cap the enhance button becomes a star-up priced from
                    // starUpCosts. At 6 stars it is disabled and shows "Max". Below the cap it is
                    // an ordinary level-up priced by calcStatValue at the current level.
                    if (level >= maxLevel) {
                        if (stars < this.maxStars) {
                            this.enhanceButton.setDisabled(false);
                            this.enhanceButton.setText(GameUtils.localize("other.transcendence"));
                            this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(this.starUpCosts[petIndex][stars], 6));
                        } else {
                            this.enhanceButton.setDisabled(true);
                            this.enhanceButton.setText(GameUtils.localize("other.enhance"));
                            this.enhanceCostLabel.setText("Max");
                        }
                    } else {
                        this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcStatValue(petName, petData[0], level, 0.0f), 6));
                        this.enhanceButton.setDisabled(false);
                        this.enhanceButton.setText(GameUtils.localize("other.enhance"));
                    }
                    Actor actor3 = this.flyUnlockPanel;
                    if (actor3 != null) {
                        actor3.setVisible(false);
                    }
                }
                // Runs for both summoned and unsummoned pets and shows the clamped level against
                // the cap, such as "Lv 12 / 30".
                this.levelLabel.setText("Lv " + level + " / " + maxLevel);
                this.effectNameLabel.setText(GameUtils.localize("item.option.ea"));
                // The preview level is one above the current level but never past the cap, so at
                // the cap both value labels show the same percentage.
                int nextLevel = level + 1;
                if (nextLevel > maxLevel) {
                    nextLevel = maxLevel;
                }
                double currentValue = GameUtils.calcSkillBonus(petName, petData[0], level);
                double nextValue = GameUtils.calcSkillBonus(petName, petData[0], nextLevel);
                this.currentValueLabel.setText(GameUtils.formatDecimal(currentValue) + "%");
                this.nextValueLabel.setText(GameUtils.formatDecimal(nextValue) + "%");
            }
            // The hint applies only while getGuideQuestId() is "QM12pet" and getTutorialProgress()
            // is at most 0. If the unlock note is showing, or no button can take the pointer,
            // advanceQuest() is called instead.
            if (GameData.getInstance().getGuideQuestId().equals("QM12pet") && GameData.getInstance().getTutorialProgress() <= 0) {
                // point the hint finger at the button to press next
                Actor unlockPanel = this.flyUnlockPanel;
                if (unlockPanel == null || !unlockPanel.isVisible()) {
                    if (this.summonButton == null || this.enhanceButton == null) {
                        return;
                    }
                    if (this.enhanceButton.isVisible() && !this.enhanceButton.isDisabled()) {
                        // The hint finger goes on the enhance button when it is usable, otherwise
                        // on the summon button when that is visible. It is centered with offsets
                        // of 35 and 50, and it is added as a child so it moves with the button.
                        FingerHintPointer pointer = GameData.getInstance().getFingerHint();
                        pointer.showAt((this.enhanceButton.getWidth() / 2.0f) - 35.0f, (this.enhanceButton.getHeight() / 2.0f) - 50.0f);
                        pointer.dragging = true;
                        this.enhanceButton.addActor(pointer);
                        return;
                    } else if (this.summonButton.isVisible()) {
                        FingerHintPointer pointer2 = GameData.getInstance().getFingerHint();
                        pointer2.showAt((this.summonButton.getWidth() / 2.0f) - 35.0f, (this.summonButton.getHeight() / 2.0f) - 50.0f);
                        pointer2.dragging = true;
                        this.summonButton.addActor(pointer2);
                        return;
                    } else {
                        GameData.getInstance().advanceQuest();
                        return;
                    }
                }
                GameData.getInstance().advanceQuest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the codes picked in the option-set dialog and closes that dialog. A non-empty list
     * becomes the reroll filter and is shown as a float message and a notice under the panel. An
     * empty list clears the filter and removes the notice.
     */
    @Override
    public void onChildChanged(BasePopup basePopup, String str) {
        basePopup.hide(null);
        this.optionFilter = str;
        if (str.length() > 0) {
            String[] split = this.optionFilter.split(",");
            // The bracketed names are libGDX color markup tags, so the heading shows in gold and
            // the option names in light gray.
            String message = "[GOLD]" + GameUtils.localize("other.option.set") + "\n[LIGHT_GRAY]";
            int i = 0;
            while (i < split.length) {
                if (i == 0) {
                    // Each localized option name has its " {0}" placeholder and "%" removed so
                    // only the name is listed.
                    message = message + GameUtils.localize("item.option." + split[i]).replace(" {0}", "").replace("%", "");
                } else {
                    message = message + "\n" + GameUtils.localize("item.option." + split[i]).replace(" {0}", "").replace("%", "");
                }
                i++;
            }
            if (getStage() != null) {
                GameUtils.showFloatMessage(getStage(), message, 3.0f);
            }
            // The notice panel is built once and reused; its close image clears the filter as well
            // as removing the notice.
            if (this.noticePanel == null) {
                this.noticePanel = new Table();
                this.noticePanel.setBounds(20.0f, -65.0f, 200.0f, 60.0f);
                this.noticeLabel = new Label("", GameUtils.getSecondaryButtonStyle());
                this.noticeLabel.setBounds(0.0f, 0.0f, 100.0f, 60.0f);
                this.noticeLabel.setAlignment(10);
                this.noticePanel.addActor(this.noticeLabel);
                Image image = new Image(GameUtils.getAtlas("gui").findRegion("btn_close_n2"));
                image.setBounds(80.0f, 40.0f, 20.0f, 20.0f);
                image.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        optionFilter = "";
                        noticePanel.remove();
                    }
                });
                this.noticePanel.addActor(image);
                if (!GameSave.getInstance().getLanguage().equals("ko")) {
                    image.setX(95.0f);
                    this.noticeLabel.setFontScale(0.9f);
                }
            }
            this.noticeLabel.setText(message);
            this.mainPanel.addActor(this.noticePanel);
            return;
        }
        // An empty selection clears the filter and removes any notice still showing.
        Actor actor2 = this.noticePanel;
        if (actor2 != null) {
            actor2.remove();
        }
    }

    /**
     * Pays for and rerolls every unlocked, enabled option of selectedPet. When an unlocked option
     * matches the checked grade box and the filter, it stops holding and asks for confirmation
     * first. The confirm listener sets opConfirmed and calls this method again. It runs once per
     * hold step from act and once per confirmation.
     */
    public void rollOptions() {
        try {
            if (this.optionSetButton.isDisabled()) {
                return;
            }
            // The first pass counts enabled slots and locked flags and checks whether any unlocked
            // option is protected.
            int enabledCount = 0;
            int lockedCount = 0;
            // stays true unless an unlocked option of a checked grade (and in the filter) would be lost
            boolean noProtectedOption = true;
            // The locked count here includes locked slots that are still star-disabled.
            for (int slot = 0; slot < this.optionButtons.length; slot++) {
                String[] optionData = GameData.getInstance().getRecord(this.selectedPet + (slot + 1));
                if (optionData != null) {
                    String lockValue = GameUtils.orEmptyString(optionData[1]);
                    if (!this.optionButtons[slot].isDisabled()) {
                        enabledCount++;
                    }
                    if (!lockValue.equals("0")) {
                        lockedCount++;
                    } else if (!this.opConfirmed) {
                        String grade = optionData[4];
                        // The grade 5 box protects grades 5 and 6; the grade 6 box protects only
                        // grade 6.
                        if ((this.grade5CheckBox.isChecked() && (grade.equals("5") || grade.equals("6"))) || (this.grade6CheckBox.isChecked() && grade.equals("6"))) {
                            if (this.optionFilter.length() > 0) {
                                // With a filter set, only codes listed in it are protected; a code
                                // matches only when it is followed by a comma in optionFilter.
                                if (this.optionFilter.indexOf(GameUtils.orEmptyString(optionData[2]) + ",") <= -1) {
                                    continue;
                                }
                            }
                            noProtectedOption = false;
                        }
                    }
                }
            }
            // No enabled slots means nothing can be rolled, so the button is disabled and act ends
            // the hold.
            if (enabledCount <= 0) {
                this.optionSetButton.setDisabled(true);
            } else if (this.opConfirmed || noProtectedOption) {
                // A roll goes ahead when it is confirmed or when no unlocked option is protected;
                // the price is optionCosts[locked count].
                long balance = Long.parseLong(GameSave.getInstance().getMagicStone(false));
                int costIndex = enabledCount - (enabledCount - lockedCount);
                if (costIndex < 0) {
                    costIndex = 0;
                }
                long cost = this.optionCosts[costIndex];
                // Being short of magic stones ends the hold and drops any confirmation, so a later
                // attempt asks again.
                if (cost > balance) {
                    this.optionHeld = false;
                    this.opConfirmed = false;
                    if (getStage() != null) {
                        GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.magicStone"), 1.0f);
                        return;
                    }
                    return;
                }
                // The stones are deducted before any slot changes, and the counter in the top
                // panel is refreshed at once.
                GameSave.getInstance().changeMagicStone(false, cost);
                updateMagicStoneLabel();
                // Stat update mode 0 is set around the slot writes and back to 1 after
                // applyFlyPetOptions.
                GameData.getInstance().setStatUpdateMode(0);
                for (int slot = 0; slot < this.optionButtons.length; slot++) {
                    String optionKey = this.selectedPet + (slot + 1);
                    String[] optionData = GameData.getInstance().getRecord(optionKey);
                    // Only slots that are unlocked and enabled get a new option; locked and
                    // star-disabled slots keep theirs.
                    if (optionData != null && GameUtils.orEmptyString(optionData[1]).equals("0") && !this.optionButtons[slot].isDisabled()) {
                        // rollFlyPetOption returns code, value and grade in that order.
                        String[] rolled = GameData.getInstance().rollFlyPetOption();
                        String optionName = rolled[0];
                        String optionValue = rolled[1];
                        int grade = Integer.parseInt(rolled[2]);
                        // Saves code and value into the etc1 and etc2 columns of the option row
                        // and mirrors them into indices 2 and 3 of the shared record. Index 4
                        // receives the grade unencoded, as showItem reads it.
                        GameSave.getInstance().updateRowById("datainfos", "etc1", GameSave.getInstance().encodeValue(optionName), "etc2", GameSave.getInstance().encodeValue(optionValue), GameUtils.getTranslation(optionKey));
                        GameData.getInstance().setDouble(optionName, Double.parseDouble(optionValue));
                        optionData[2] = GameUtils.encodeString(optionName);
                        optionData[3] = GameUtils.encodeString(optionValue);
                        optionData[4] = rolled[2];
                        this.optionLabels[slot].setText(GameUtils.localizeWithArg("item.option." + optionName, optionValue));
                        this.optionLabels[slot].setColor(GameUtils.getColorByTier(grade));
                    }
                }
                // Applied once, after every slot has changed.
                GameData.getInstance().applyFlyPetOptions();
                SoundManager.getInstance().playSoundVolume("btnClick2", 0.3f);
                GameData.getInstance().setStatUpdateMode(1);
                GameUtils.showUpgradeMessage(getStage(), 140.0f);
                // rolling speeds up after the button has been held a while
                if (totalHoldTime >= 0.6f) {
                    holdInterval = 0.06f;
                }
                // A confirmation covers a single roll only, so a protected result halts the next
                // held step again.
                opConfirmed = false;
                opCount++;
            } else {
                // A protected option is at risk: holding stops and the confirm dialog is shown,
                // while opConfirmed stays false until the player accepts.
                this.optionHeld = false;
                if (confirmListener == null) {
                    confirmListener = new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                            opConfirmed = true;
                            GameUtils.confirmDialog().hide(null);
                            rollOptions();
                        }
                    };
                }
                if (getStage() != null) {
                    // Uses the same listener every time, so accepting always re-enters rollOptions
                    // with opConfirmed true.
                    GameUtils.showConfirmDialog(getStage()).configure("common", confirmListener, GameUtils.localize("other.notice"), GameUtils.localize("confirm.opdata"), "", "");
                }
            }
        } catch (Exception e) {
            // Any failure also ends the hold so act does not keep retrying.
            e.printStackTrace();
            this.optionHeld = false;
        }
    }

    /**
     * The label is null until the constructor has built it, so an early call does nothing.
     */
    public void updateMagicStoneLabel() {
        Label label = this.magicStoneLabel;
        if (label != null) {
            label.setText(GameSave.getInstance().getMagicStone(true));
        }
    }

    /**
     * Builds one list button: the pet's companion animation and a row of star icons for its saved
     * star count. The companion is stored in petCompanions at index.
     */
    public ImageButton createPetButton(int index, String petName) {
        int stars = GameUtils.parseIntSafe(GameData.getInstance().getRecord(petName)[2]);
        ImageButton imageButton = new ImageButton(this.petButtonStyle);
        imageButton.setName(petName);
        this.petCompanions[index] = new PetCompanion();
        // The saved star count is passed to spawnPet along with the name.
        this.petCompanions[index].spawnPet(2.0f, petName, stars);
        // Per-pet offsets place each companion inside the 140 by 160 button; names not listed keep
        // the default position.
        if (petName.equals("petA")) {
            this.petCompanions[index].setPosition(15.0f, 35.0f);
        } else if (petName.equals("petB")) {
            this.petCompanions[index].setPosition(8.0f, 28.0f);
        } else if (petName.equals("petC")) {
            this.petCompanions[index].setPosition(12.0f, 36.0f);
        } else if (petName.equals("petD")) {
            this.petCompanions[index].setPosition(-20.0f, 5.0f);
        } else if (petName.equals("petE")) {
            this.petCompanions[index].setPosition(-10.0f, 5.0f);
        } else if (petName.equals("petF")) {
            this.petCompanions[index].setPosition(-16.0f, 28.0f);
        } else if (petName.equals("petG")) {
            this.petCompanions[index].setPosition(-58.0f, 30.0f);
        } else if (petName.equals("petH")) {
            this.petCompanions[index].setPosition(-60.0f, 28.0f);
        }
        this.petCompanions[index].setTouchable(Touchable.disabled);
        imageButton.addActor(this.petCompanions[index]);
        // The star row is named "starTbl_" plus the pet name so summon and star-up can find it
        // with findActor and redraw it.
        Table panel = new Table();
        panel.setBounds(10.0f, 20.0f, 120.0f, 20.0f);
        panel.setName("starTbl_" + petName);
        // Stars are 15 wide with 3 padding between them, so 6 stars take 6 × 15 + 5 × 3 = 105 of
        // the 120-wide row.
        if (stars > 0) {
            for (int i = 0; i < stars; i++) {
                panel.add(new Image(GameUtils.getAtlas("icon").findRegion("star"))).width(15.0f).height(15.0f).padRight(i < stars - 1 ? 3.0f : 0.0f);
            }
        }
        imageButton.addActor(panel);
        return imageButton;
    }

    /**
     * Returns the option range panel, built on first use and then reused, so its content and
     * language layout come from the first build.
     */
    public Table getOptionInfoPanel() {
        String suffix;
        if (this.infoPanel == null) {
            this.infoPanel = new Table().padTop(40.0f);
            this.infoPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("64")));
            this.infoPanel.setBounds((this.mainPanel.getWidth() / 2.0f) - 270.0f, this.mainPanel.getY() + 45.0f, 540.0f, 480.0f);
            Label label = new Label(GameUtils.localize("other.option.info"), GameUtils.getPrimaryButtonStyle());
            label.setBounds((this.infoPanel.getWidth() / 2.0f) - 60.0f, this.infoPanel.getHeight() - 55.0f, 120.0f, 20.0f);
            label.setAlignment(1);
            this.infoPanel.addActor(label);
            Image image = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
            image.setBounds((this.infoPanel.getWidth() / 2.0f) - 200.0f, label.getY() - 30.0f, 400.0f, 12.0f);
            this.infoPanel.addActor(image);
            // Each entry pairs an option code with its range text, one row per option.
            String[][] optionRanges = GameData.getInstance().flyPetOptionRanges;
            for (int i = 0; i < optionRanges.length; i++) {
                String[] optionRange = optionRanges[i];
                String optionName = optionRange[0];
                String range = optionRange[1];
                String noSuffix = "";
                Label label2 = new Label(GameUtils.localize("item.option." + optionName).replace(" {0}", "").replace("%", ""), GameUtils.getPrimaryButtonStyle());
                label2.setFontScale(0.95f);
                // "ta2" and "tt" ranges are shown without a percent sign; every other range gets
                // one.
                if (optionName.equals("ta2") || optionName.equals("tt")) {
                    suffix = noSuffix;
                } else {
                    suffix = "%";
                }
                Label label3 = new Label("( " + range + suffix + " )", GameUtils.getPanelButtonStyle());
                label3.setAlignment(8);
                label3.setColor(Color.LIGHT_GRAY);
                label3.setFontScale(0.95f);
                if (!GameSave.getInstance().getLanguage().equals("ko")) {
                    label2.setFontScale(0.9f);
                    this.infoPanel.add(label2).width(280.0f).height(20.0f).padBottom(10.0f).padLeft(40.0f);
                    this.infoPanel.add(label3).width(140.0f).height(20.0f).padBottom(10.0f).row();
                } else {
                    this.infoPanel.add(label2).width(200.0f).height(20.0f).padBottom(10.0f).padLeft(40.0f);
                    this.infoPanel.add(label3).width(180.0f).height(20.0f).padBottom(10.0f).row();
                }
            }
            // A fixed footer listing six color-tagged chance figures.
            Label label4 = new Label(GameUtils.localize("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%", GameUtils.getSecondaryButtonStyle());
            label4.setBounds((this.infoPanel.getWidth() / 2.0f) - 150.0f, 32.0f, 300.0f, 20.0f);
            label4.setAlignment(1);
            label4.setFontScale(0.95f);
            this.infoPanel.addActor(label4);
        }
        return this.infoPanel;
    }

    /**
     * One enhance step for selectedPet, done directly or once per 0.15 seconds while held. At the
     * level cap it raises stars and calls showItem. Otherwise it raises the level by one and
     * updates the labels itself. Any shortfall or exception ends the hold.
     */
    public void enhancePet() {
        try {
            if (this.enhanceButton.isDisabled()) {
                return;
            }
            int petIndex = petButtonGroup.getCheckedIndex();
            String[] petData = GameData.getInstance().getRecord(this.selectedPet);
            if (petData != null) {
                int level = GameUtils.parseIntSafe(petData[1]);
                int stars = GameUtils.parseIntSafe(petData[2]);
                // The cap for the current stars decides between the star-up and level-up paths.
                int maxLevel = this.maxLevels[petIndex][stars];
                int nextLevel = level + 1;
                // Preview level for the value label after this step, kept at or below the cap;
                // with level 8 and cap 10 it is 10, with level 9 it is also 10.
                int previewLevel = nextLevel + 1;
                if (previewLevel > maxLevel) {
                    previewLevel = maxLevel;
                }
                // The skill stone balance is parsed as an int and widened to long for the
                // comparisons.
                long balance = Integer.parseInt(GameSave.getInstance().getSkillStone(false));
                if (level >= maxLevel) {
                    // at max level the button raises the star grade instead
                    if (stars >= this.maxStars) {
                        this.enhanceHeld = false;
                        return;
                    }
                    int newStars = stars + 1;
                    // The star-up price for the pet's current stars, the same figure showItem
                    // displayed on the button.
                    long cost = this.starUpCosts[petIndex][stars];
                    if (cost > balance) {
                        this.enhanceHeld = false;
                        if (getStage() != null) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.skillStone"), 1.0f);
                            return;
                        }
                        return;
                    }
                    GameSave.getInstance().changeSkillStone(false, cost);
                    GameData.getInstance().refreshResources();
                    // The new star count goes into index 2 of the shared record and the etc1
                    // column of the saved row.
                    petData[2] = GameUtils.encodeInt(newStars);
                    GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance().encodeValue(newStars), GameUtils.getTranslation(this.selectedPet));
                    // The star row is rebuilt from scratch for the new count rather than having
                    // one star appended.
                    Table starPanel = (Table) petListPanel.findActor("starTbl_" + this.selectedPet);
                    if (starPanel != null) {
                        starPanel.clear();
                        for (int i = 0; i < newStars; i++) {
                            starPanel.add(new Image(GameUtils.getAtlas("icon").findRegion("star"))).width(15.0f).height(15.0f).padRight(i < newStars - 1 ? 3.0f : 0.0f);
                        }
                    }
                    // showItem picks up the higher cap and the newly enabled option slot and
                    // resets the enhance button state.
                    showItem(selectedPet);
                    SoundManager.getInstance().playSoundVolume("btnClick2", 0.3f);
                    SkillEffectActor skillEffectActor = Pools.obtain(SkillEffectActor.class);
                    if (skillEffectActor != null) {
                        skillEffectActor.startEffect("star", -30.0f, -20.0f, 200.0f, 200.0f);
                        petButtonGroup.getChecked().addActor(skillEffectActor);
                        if (GameUtils.overlayActors != null) {
                            GameUtils.overlayActors.add(skillEffectActor);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // A level-up costs calcStatValue at the current level, the amount showItem put on
                // the cost label.
                double levelUpCost = GameUtils.calcStatValue(this.selectedPet, petData[0], level, 0.0f);
                if (levelUpCost > balance) {
                    this.enhanceHeld = false;
                    if (getStage() != null) {
                        GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.skillStone"), 1.0f);
                        return;
                    }
                    return;
                }
                // The cost is cast to long for the deduction, so any fractional part is dropped.
                GameSave.getInstance().changeSkillStone(false, (long) levelUpCost);
                GameData.getInstance().refreshResources();
                GameData.getInstance().setStatUpdateMode(0);
                // The new level is saved in the "level" column and index 1 of the shared record;
                // the labels are then updated here without calling showItem.
                String savedLevel = GameSave.getInstance().encodeValue(nextLevel);
                GameSave.getInstance().updateRow("dataInfos", "level", savedLevel, GameUtils.getTranslation(this.selectedPet));
                petData[1] = GameUtils.encodeInt(nextLevel);
                this.levelLabel.setText("Lv " + nextLevel + " / " + maxLevel);
                double currentValue = GameUtils.calcSkillBonus(this.selectedPet, petData[0], nextLevel);
                double nextValue = GameUtils.calcSkillBonus(this.selectedPet, petData[0], previewLevel);
                this.currentValueLabel.setText(GameUtils.formatDecimal(currentValue) + "%");
                this.nextValueLabel.setText(GameUtils.formatDecimal(nextValue) + "%");
                // Stores the new effect value under the pet's name in GameData.
                GameData.getInstance().setDouble(this.selectedPet, currentValue);
                GameData.getInstance().setTutorialStep("QM12pet", 1);
                // Reaching the cap stops the hold so a held button does not run on into a star-up.
                // The button then shows the star-up price, or "Max" at 6 stars.
                if (nextLevel >= maxLevel) {
                    this.enhanceHeld = false;
                    if (stars >= this.maxStars) {
                        this.enhanceButton.setDisabled(true);
                        this.enhanceButton.setText(GameUtils.localize("other.enhance"));
                        this.enhanceCostLabel.setText("Max");
                        Actor actor = this.flyUnlockPanel;
                        if (actor != null) {
                            actor.setVisible(false);
                        }
                    } else {
                        this.enhanceButton.setDisabled(false);
                        this.enhanceButton.setText(GameUtils.localize("other.transcendence"));
                        this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(this.starUpCosts[petIndex][stars], 6));
                    }
                } else {
                    // Below the cap the label shows the price of the next level-up.
                    this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcStatValue(this.selectedPet, petData[0], nextLevel, 0.0f), 6));
                }
                GameData.getInstance().setStatUpdateMode(1);
                GameUtils.showUpgradeMessage(getStage(), 140.0f);
                SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
                SkillEffectActor skillEffectActor2 = Pools.obtain(SkillEffectActor.class);
                if (skillEffectActor2 != null) {
                    skillEffectActor2.startEffect("levelUp2", 15.0f, 35.0f, 110.0f, 146.0f);
                    petButtonGroup.getChecked().addActor(skillEffectActor2);
                    if (GameUtils.overlayActors != null) {
                        GameUtils.overlayActors.add(skillEffectActor2);
                    }
                }
                // Each level-up while the guide quest is "QM12pet" advances the quest.
                if (GameData.getInstance().getGuideQuestId().equals("QM12pet")) {
                    GameData.getInstance().advanceQuest();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.enhanceHeld = false;
        }
    }

    /**
     * Drives held buttons once per frame, and reroll takes priority when both flags are set. A
     * disabled button ends its hold. Rerolls fire every holdInterval and enhancements every 0.15
     * seconds, for example 0.12 / 0.0167 gives a roll about every 8 frames at 60 fps.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // holding a button repeats its action
        if (this.optionHeld) {
            if (this.optionSetButton.isDisabled()) {
                this.optionHeld = false;
                return;
            }
            this.holdTimer += delta;
            totalHoldTime += delta;
            // The timer resets to 0 rather than subtracting the interval, so a long frame fires
            // only one roll.
            if (this.holdTimer >= this.holdInterval) {
                this.holdTimer = 0.0f;
                rollOptions();
            }
        } else if (this.enhanceHeld) {
            // Enhancements use a fixed 0.15 second step and do not add to totalHoldTime.
            if (this.enhanceButton.isDisabled()) {
                this.enhanceHeld = false;
                return;
            }
            this.holdTimer += delta;
            if (this.holdTimer >= 0.15f) {
                this.holdTimer = 0.0f;
                enhancePet();
            }
        }
    }

    /**
     * Listener shared by every pet button. It handles only the newly checked button: it sets
     * selectedPet from the checked index and redraws the panel.
     */
    final class PetListener extends ChangeListener {
        PetListener() {
        }

        @Override
        public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
            ImageButton imageButton = (ImageButton) actor;
            // Checking a new pet makes the group uncheck the old one, which fires a change event
            // here too; that event is skipped.
            if (!imageButton.isChecked()) {
                return;
            }
            PetDialog petDialog = PetDialog.this;
            petDialog.selectedPet = petDialog.petNames[petDialog.petButtonGroup.getCheckedIndex()];
            PetDialog petDialog2 = PetDialog.this;
            petDialog2.showItem(petDialog2.selectedPet);
        }
    }
}
