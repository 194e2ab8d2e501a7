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
import colors.Color;
import engine.ServiceLocator;
import game.enemy.PetCompanion;
import graphics.Texture;
import graphics.TextureRegion;
import listeners.ClickListener;
import listeners.ClickListener2;
import listeners.Drawable;
import scene.Actor;
import scene.Event;
import scene.Event2;
import scene.InputListener;
import scene.Touchable;
import ui.Button2;
import ui.CheckBox;
import ui.Image;
import ui.ImageButton;
import ui.Label;
import ui.Panel;
import ui.Screen;
import ui.ScrollPane;
import ui.ButtonGroup;

/**
 * Pet screen. It lists the pets and shows the selected pet's level, effect value and five option
 * slots. It also runs summon, equip, option reroll and enhance or star-up. Pet rows come from
 * GameData.d0().C(name): index 1 is the level and index 2 the star count, both read with
 * GameUtils.h. Option rows come from C(name + slot) for slots 1 to 5: index 1 is the lock flag
 * ("0" means unlocked), 2 the option code and 3 its value, all read with GameUtils.j. Index 4
 * holds the grade as a plain number string.
 */
public class PetDialog extends BasePopup {
    ImageButton.Style petButtonStyle;
    String[] petNames;
    String selectedPet;
    int maxStars;
    ClickListener confirmListener;
    PetCompanion[] petCompanions;
    ImageButton[] optionButtons;
    Label[] optionLabels;
    Image[] optionLockIcons;
    Panel[] optionLockPanels;
    /**
     * Reroll price by the number of locked options. Six entries cover zero to five locks; for
     * example, two locks cost 200.
     */
    final int[] optionCosts;
    /**
     * One summon price per position in petNames. Eight positions are priced.
     */
    final int[] summonCosts;
    /**
     * Indexed [petIndex][stars] and read only while stars is below maxStars, so each row needs
     * entries 0 to 5.
     */
    final int[][] starUpCosts;
    /**
     * Indexed [petIndex][stars] with stars from 0 up to maxStars, so each row needs seven entries.
     * Index 6 is the cap quoted in the unlock message.
     */
    final int[][] maxLevels;
    boolean optionHeld;
    boolean enhanceHeld;
    Label effectNameLabel;
    Label levelLabel;
    Label currentValueLabel;
    Label nextValueLabel;
    CheckBox grade5CheckBox;
    CheckBox grade6CheckBox;
    Image optionFilterIcon;
    String optionFilter;
    HeroScreen parentScreen;
    Panel mainPanel;
    Label magicStoneLabel;
    Panel petListPanel;
    ScrollPane petScrollPane;
    ButtonGroup<ImageButton> petButtonGroup;
    Label equipLabel;
    Label petNameLabel;
    Panel flyUnlockPanel;
    Label flyUnlockLabel;
    Panel noticePanel;
    Label noticeLabel;
    Panel infoPanel;
    Button2 summonButton;
    Label summonCostLabel;
    Label optionCostLabel;
    Label enhanceCostLabel;
    Button2 optionSetButton;
    Button2 enhanceButton;
    Button2 equipButton;
    /**
     * One timer is shared by both held buttons. The tick checks the option hold before the enhance
     * hold, so only one of them repeats at a time.
     */
    float holdTimer = 0.0f;
    /**
     * Seconds between held rolls. It drops to 0.06 after 0.6 s of holding, and the next press on
     * the set button sets it back to 0.12.
     */
    float holdInterval = 0.12f;
    float totalHoldTime = 0.0f;
    /**
     * Set by the confirm dialog so that exactly one roll gets past the protected-grade check. It
     * is cleared after that roll.
     */
    boolean opConfirmed;
    /**
     * Number of rolls since Z1 last ran. Twenty or more trigger k3("battle") when the dialog
     * closes.
     */
    private int opCount = 0;

    public PetDialog(String bgKey, Screen.ScreenConfig screenConfig, HeroScreen heroScreen) {
        super(bgKey, screenConfig);
        petNames = GameData.d0().K0;
        selectedPet = "";
        petButtonStyle = new ImageButton.Style();
        petCompanions = new PetCompanion[petNames.length];
        optionButtons = new ImageButton[5];
        optionLabels = new Label[optionButtons.length];
        optionLockIcons = new Image[optionButtons.length];
        optionLockPanels = new Panel[optionButtons.length];
        maxStars = 6;
        optionCosts = new int[]{100, 150, 200, 250, 300, 350};
        summonCosts = new int[]{100, 500, 1000, 3000, 5000, 10000, 15000, 20000};
        starUpCosts = GameData.d0().M0;
        maxLevels = GameData.d0().L0;
        this.optionHeld = false;
        this.enhanceHeld = false;
        opConfirmed = false;
        optionFilter = "";
        parentScreen = heroScreen;
        mainPanel = new Panel();
        mainPanel.G1(new Drawable(GameUtils.w("gui").m("popupBg")));
        mainPanel.j0(30.0f, 80.0f, 640.0f, 820.0f);
        R1().H0(mainPanel);
        Image image = new Image(GameUtils.w("gui").m("parchment"));
        image.j0((mainPanel.O() / 2.0f) - 160.0f, mainPanel.B() - 5.0f, 320.0f, 60.0f);
        mainPanel.H0(image);
        Label label = new Label(GameUtils.e0("other.petFly"), GameUtils.Y());
        label.j0(image.P(), image.R(), image.O(), 55.0f);
        label.O0(1);
        mainPanel.H0(label);
        Panel panel = new Panel();
        panel.G1(new Drawable(GameUtils.w("gui").m("titleBg2")));
        panel.j0(5.0f, mainPanel.B(), 140.0f, 40.0f);
        panel.y0(Touchable.enabled);
        Image image2 = new Image(GameUtils.w("icon").m("magicStone"));
        image2.j0(5.0f, 6.0f, 28.0f, 28.0f);
        panel.H0(image2);
        magicStoneLabel = new Label("", GameUtils.a0());
        magicStoneLabel.O0(16);
        magicStoneLabel.j0(50.0f, 5.0f, 80.0f, 30.0f);
        magicStoneLabel.R0(0.9f);
        panel.H0(magicStoneLabel);
        mainPanel.H0(panel);
        panel.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                GameUtils.w1(PetDialog.this.L(), "magicStone", 40, 960);
            }
        });
        petButtonStyle = new ImageButton.Style();
        petButtonStyle.a = new Drawable(GameUtils.w("gui").m("pass_reward_bg_normal"));
        petButtonStyle.b = new Drawable(GameUtils.w("gui").m("pass_reward_bg_dim"));
        petButtonStyle.f = petButtonStyle.b;
        petListPanel = new Panel().A1().D1(2.0f);
        petScrollPane = new ScrollPane(petListPanel, new ScrollPane.ListContent());
        petScrollPane.B1(false);
        petScrollPane.j0(30.0f, mainPanel.B() - 225.0f, mainPanel.O() - 60.0f, 200.0f);
        mainPanel.H0(petScrollPane);
        petButtonGroup = new ButtonGroup<>();
        petButtonGroup.i(1);
        petButtonGroup.h(1);
        PetListener petListener = new PetListener();
        equipLabel = new Label("E", GameUtils.a0());
        equipLabel.l0(Color.y);
        equipLabel.r0(120.0f, 118.0f);
        equipLabel.o0("equipLb");
        equipLabel.y0(Touchable.disabled);
        // Empty when no pet is equipped. In that case the first pet is selected further down.
        String equippedPet = GameData.d0().r();
        int optionIndex = 0;
        for (int petIndex = 0; petIndex < petNames.length; petIndex++) {
            String petName = petNames[petIndex];
            ImageButton petButton = createPetButton(petIndex, petName);
            if (petName.equals(equippedPet)) {
                petButton.H0(equipLabel);
            }
            // Buttons are 140 wide with a gap of 5 between them and none after the last.
            petListPanel.g1(petButton).x(140.0f).i(160.0f).q(petIndex < petNames.length - 1 ? 5.0f : 0.0f);
            petButtonGroup.a(petButton);
            petButton.o(petListener);
        }
        Image image3 = new Image(GameUtils.w("gui").m("line4"));
        image3.j0((mainPanel.O() / 2.0f) - 200.0f, mainPanel.B() - 265.0f, 400.0f, 14.0f);
        mainPanel.H0(image3);
        petNameLabel = new Label("", GameUtils.Y());
        petNameLabel.j0(image3.P(), image3.R() + 25.0f, image3.O(), 15.0f);
        petNameLabel.O0(1);
        mainPanel.H0(petNameLabel);
        Panel panel2 = new Panel().E1(75.0f);
        panel2.j0(30.0f, image3.R() - 455.0f, mainPanel.O() - 60.0f, 420.0f);
        mainPanel.H0(panel2);
        Label label3 = new Label(GameUtils.e0("other.hasInfo"), GameUtils.Y());
        label3.j0(20.0f, panel2.B() - 7.0f, 80.0f, 15.0f);
        label3.R0(0.95f);
        if (!GameSave.A().E().equals("ko")) {
            label3.R0(0.75f);
        }
        label3.O0(8);
        label3.l0(Color.f);
        panel2.H0(label3);
        this.levelLabel = new Label("", GameUtils.a0());
        this.levelLabel.j0(label3.P() + 80.0f, label3.R(), 80.0f, 15.0f);
        this.levelLabel.O0(8);
        this.levelLabel.R0(1.02f);
        if (!GameSave.A().E().equals("ko")) {
            this.levelLabel.R0(1.0f);
            this.levelLabel.B0(label3.P() + 110.0f);
        }
        panel2.H0(this.levelLabel);
        Panel panel3 = new Panel();
        panel3.j0((panel2.O() / 2.0f) - 280.0f, panel2.B() - 85.0f, 560.0f, 60.0f);
        panel3.G1(new Drawable(GameUtils.w("gui").m("titleBg2")));
        this.effectNameLabel = new Label("", GameUtils.Y());
        this.effectNameLabel.O0(8);
        this.effectNameLabel.j0(80.0f, 15.0f, 120.0f, 30.0f);
        this.currentValueLabel = new Label("", GameUtils.a0());
        this.currentValueLabel.O0(16);
        this.currentValueLabel.j0(200.0f, this.effectNameLabel.R(), 110.0f, 30.0f);
        Image image4 = new Image(GameUtils.w("icon").m("arrowS"));
        image4.r0(330.0f, 23.5f);
        this.nextValueLabel = new Label("", GameUtils.a0());
        this.nextValueLabel.O0(8);
        this.nextValueLabel.l0(Color.t);
        this.nextValueLabel.j0(360.0f, this.currentValueLabel.R(), 110.0f, 30.0f);
        panel3.H0(this.effectNameLabel);
        panel3.H0(this.currentValueLabel);
        panel3.H0(this.nextValueLabel);
        panel3.H0(image4);
        panel2.H0(panel3);
        ImageButton.Style style4 = new ImageButton.Style();
        style4.a = new Drawable(GameUtils.w("gui").m("dropbox_C-board"));
        style4.f = new Drawable(GameUtils.w("gui").m("dropbox_C1-board"));
        style4.e = style4.a;
        while (true) {
            ImageButton[] imageButtonArr = this.optionButtons;
            if (optionIndex >= imageButtonArr.length) {
                break;
            }
            imageButtonArr[optionIndex] = new ImageButton(style4);
            this.optionButtons[optionIndex].j0(0.0f, 0.0f, 540.0f, 55.0f);
            ImageButton imageButton = this.optionButtons[optionIndex];
            StringBuilder sb = new StringBuilder();
            sb.append("opInfoBtn");
            // Incrementing before appending makes the names 1-based, "opInfoBtn1" to "opInfoBtn5".
            // This matches the slot parsed back in the click handler and the option keys
            // selectedPet + slot.
            optionIndex++;
            sb.append(optionIndex);
            imageButton.o0(sb.toString());
            this.optionLabels[optionIndex - 1] = new Label("", GameUtils.Y());
            this.optionLabels[optionIndex - 1].O0(1);
            this.optionLabels[optionIndex - 1].R0(0.98f);
            this.optionLabels[optionIndex - 1].j0(0.0f, 0.0f, 540.0f, 55.0f);
            this.optionLabels[optionIndex - 1].y0(Touchable.disabled);
            this.optionLockIcons[optionIndex - 1] = new Image(GameUtils.w("icon").m("stage_frame_icon_lock"));
            this.optionLockIcons[optionIndex - 1].j0(480.0f, 15.0f, 20.0f, 24.0f);
            this.optionLockIcons[optionIndex - 1].y0(Touchable.disabled);
            this.optionLockIcons[optionIndex - 1].z0(false);
            this.optionButtons[optionIndex - 1].H0(this.optionLockIcons[optionIndex - 1]);
            this.optionButtons[optionIndex - 1].H0(this.optionLabels[optionIndex - 1]);
            // Covers the slot while the star count is too low. showItem shows or hides it.
            this.optionLockPanels[optionIndex - 1] = new Panel();
            this.optionLockPanels[optionIndex - 1].G1(new Drawable(GameUtils.w("gui").m("detailBg")));
            this.optionLockPanels[optionIndex - 1].o0("lockBg");
            this.optionLockPanels[optionIndex - 1].j0(0.0f, 0.0f, 540.0f, 55.0f);
            this.optionLockPanels[optionIndex - 1].y0(Touchable.disabled);
            this.optionButtons[optionIndex - 1].H0(this.optionLockPanels[optionIndex - 1]);
            Image image5 = new Image(GameUtils.w("icon").m("star"));
            // slot n opens at n + 1 stars
            Label label4 = new Label("x " + (optionIndex + 1) + " " + GameUtils.e0("other.unlock"), GameUtils.Y());
            label4.l0(Color.C);
            this.optionLockPanels[optionIndex - 1].g1(image5).x(15.0f).i(15.0f).q(3.0f);
            this.optionLockPanels[optionIndex - 1].g1(label4).l().x(80.0f).i(15.0f);
            panel2.g1(this.optionButtons[optionIndex - 1]).x(540.0f).i(55.0f).o(6.0f).s();
            this.optionButtons[optionIndex - 1].o(new ClickListener2() {
                @Override
                public void l(Event2 event, float x, float y) {
                    // The button's checked state is the lock flag. Checked saves "1" and unchecked
                    // saves "0", both to storage and to the cached row, and rollOptions then skips
                    // locked slots.
                    if (event.e() instanceof ImageButton) {
                        ImageButton clickedButton = (ImageButton) event.e();
                        try {
                            int slot = Integer.parseInt(clickedButton.D().replace("opInfoBtn", ""));
                            String lockValue = "0";
                            if (clickedButton.L1()) {
                                lockValue = "1";
                                optionLockIcons[slot - 1].z0(true);
                            } else {
                                optionLockIcons[slot - 1].z0(false);
                            }
                            // For example, the key for pet "petA" and slot 3 is "petA3".
                            String optionKey = selectedPet + slot;
                            String[] optionData = GameData.d0().C(optionKey);
                            if (optionData != null) {
                                GameSave.A().e1("datainfos", "level", GameSave.A().c(lockValue), GameUtils.M(optionKey));
                                optionData[1] = GameUtils.r(lockValue);
                                int enabledCount = 0;
                                int lockedCount = 0;
                                // Only open slots (M1() false) count, so a lock icon on a closed
                                // slot does not raise the price.
                                for (int k = 0; k < optionButtons.length; k++) {
                                    if (!optionButtons[k].M1()) {
                                        enabledCount++;
                                    }
                                    if (!optionButtons[k].M1() && optionLockIcons[k].X()) {
                                        lockedCount++;
                                    }
                                }
                                // the reroll price grows with the number of locked options
                                int costIndex = enabledCount - (enabledCount - lockedCount);
                                if (costIndex < 0) {
                                    costIndex = 0;
                                }
                                optionCostLabel.U0(Integer.toString(optionCosts[costIndex]));
                                // When every open slot is locked there is nothing left to reroll,
                                // so the set button is blocked with R1(true).
                                if (enabledCount - lockedCount <= 0) {
                                    optionSetButton.R1(true);
                                } else {
                                    optionSetButton.R1(false);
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
        checkBoxStyle.a = new Drawable(new TextureRegion(GameUtils.w("icon").m("checkbox_off2")));
        checkBoxStyle.f = new Drawable(new TextureRegion(GameUtils.w("icon").m("checkbox_on")));
        checkBoxStyle.b = checkBoxStyle.f;
        checkBoxStyle.p = Assets.manager.get(Assets.koFont2Name, Texture.class);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.i(1);
        buttonGroup.h(1);
        this.grade5CheckBox = new CheckBox(GameUtils.e0("item.grade5"), checkBoxStyle);
        this.grade5CheckBox.j0(30.0f, 32.0f, 40.0f, 40.0f);
        this.grade5CheckBox.V1().o(60.0f);
        this.grade5CheckBox.U1().l0(GameUtils.N(5));
        mainPanel.H0(this.grade5CheckBox);
        this.grade6CheckBox = new CheckBox(GameUtils.e0("item.grade6"), checkBoxStyle);
        this.grade6CheckBox.j0(this.grade5CheckBox.P() + this.grade5CheckBox.O() + 5.0f, this.grade5CheckBox.R(), this.grade5CheckBox.O(), this.grade5CheckBox.B());
        this.grade6CheckBox.V1().o(60.0f);
        this.grade6CheckBox.U1().l0(GameUtils.N(6));
        mainPanel.H0(this.grade6CheckBox);
        buttonGroup.a(this.grade5CheckBox);
        buttonGroup.a(this.grade6CheckBox);
        if (GameSave.A().E().equals("ko")) {
            this.grade5CheckBox.U1().R0(0.9f);
            this.grade6CheckBox.U1().R0(0.9f);
        } else {
            this.grade5CheckBox.U1().R0(0.72f);
            this.grade6CheckBox.U1().R0(0.72f);
        }
        this.optionFilterIcon = new Image(GameUtils.w("gui").m("Color_ICON_Option"));
        this.optionFilterIcon.j0(this.grade6CheckBox.P() + this.grade6CheckBox.O() + 6.0f, this.grade6CheckBox.R() + 7.0f, 26.0f, 26.0f);
        mainPanel.H0(this.optionFilterIcon);
        this.optionFilterIcon.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                // The comma list names the option codes offered for the filter.
                GameUtils.l1(PetDialog.this.L(), PetDialog.this, "petFlyDialog", "ta,th,tb,tc,tk,te,tr,tt,ta2,tg");
            }
        });
        this.optionSetButton = new Button2(GameUtils.e0("other.option.set"), GameUtils.W());
        this.optionSetButton.j0((mainPanel.O() / 2.0f) - 165.0f, 26.0f, 160.0f, 80.0f);
        this.optionSetButton.W1().o(28.0f);
        mainPanel.H0(this.optionSetButton);
        Image image6 = new Image(GameUtils.w("icon").m("magicStone"));
        image6.j0(15.0f, 16.0f, 26.0f, 26.0f);
        this.optionSetButton.H0(image6);
        this.optionCostLabel = new Label("", GameUtils.a0());
        this.optionCostLabel.O0(1);
        this.optionCostLabel.j0(55.0f, 16.0f, 70.0f, 26.0f);
        this.optionSetButton.H0(this.optionCostLabel);
        this.optionSetButton.o(new InputListener() {
            @Override
            public boolean i(Event2 event, float x, float y, int pointer, int button) {
                // A press on a blocked button (M1() true) starts no hold.
                if (!optionSetButton.M1()) {
                    // starting above the interval makes the first roll happen at once
                    holdTimer = 1.0f;
                    holdInterval = 0.12f;
                    totalHoldTime = 0.0f;
                    optionHeld = true;
                }
                return true;
            }

            @Override
            public void k(Event2 event, float x, float y, int pointer, int button) {
                // Release ends the repeat. l() also ends it as soon as the button is blocked.
                optionHeld = false;
            }
        });
        this.enhanceButton = new Button2(GameUtils.e0("other.enhance"), GameUtils.W());
        this.enhanceButton.j0(this.optionSetButton.P() + this.optionSetButton.O() + 10.0f, this.optionSetButton.R(), 160.0f, 80.0f);
        this.enhanceButton.W1().o(28.0f);
        mainPanel.H0(this.enhanceButton);
        Image image7 = new Image(GameUtils.w("icon").m("skillStone"));
        image7.j0(15.0f, 16.0f, 26.0f, 26.0f);
        this.enhanceButton.H0(image7);
        this.enhanceCostLabel = new Label("", GameUtils.a0());
        this.enhanceCostLabel.O0(1);
        this.enhanceCostLabel.j0(55.0f, 16.0f, 70.0f, 26.0f);
        this.enhanceButton.H0(this.enhanceCostLabel);
        this.enhanceButton.o(new InputListener() {
            @Override
            public boolean i(Event2 event, float x, float y, int pointer, int button) {
                if (!enhanceButton.M1()) {
                    // Starting above the 0.15 s step makes the first enhance run on the next tick.
                    holdTimer = 1.0f;
                    enhanceHeld = true;
                }
                return true;
            }

            @Override
            public void k(Event2 event, float x, float y, int pointer, int button) {
                enhanceHeld = false;
            }
        });
        this.equipButton = new Button2(GameUtils.e0("equip1"), GameUtils.V());
        this.equipButton.j0((mainPanel.O() / 2.0f) - 80.0f, -88.0f, 160.0f, 80.0f);
        mainPanel.H0(this.equipButton);
        this.equipButton.o(new ClickListener() {
            @Override
            public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
                try {
                    Button2 button = (Button2) actor;
                    // The pet is taken from the group index, not from selectedPet.
                    ImageButton selectedButton = petButtonGroup.f();
                    String petId = petNames[petButtonGroup.g()];
                    GameData.d0().w.R1(petId, true);
                    GameData.d0().N3(petId, true);
                    // The single shared equipLabel is attached to the newly equipped pet's button.
                    selectedButton.H0(equipLabel);
                    // showItem unblocks this button again whenever a pet other than the equipped
                    // one is shown.
                    button.R1(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.summonButton = new Button2(GameUtils.e0("other.summon"), GameUtils.V());
        this.summonButton.j0((mainPanel.O() / 2.0f) - 80.0f, this.optionSetButton.R(), 160.0f, 80.0f);
        this.summonButton.W1().o(28.0f);
        this.summonButton.z0(false);
        mainPanel.H0(this.summonButton);
        Image image8 = new Image(GameUtils.w("icon").m("skillStone"));
        image8.j0(15.0f, 16.0f, 26.0f, 26.0f);
        this.summonButton.H0(image8);
        this.summonCostLabel = new Label("10,000", GameUtils.a0());
        this.summonCostLabel.O0(1);
        this.summonCostLabel.j0(55.0f, 16.0f, 70.0f, 26.0f);
        this.summonButton.H0(this.summonCostLabel);
        this.summonButton.o(new ClickListener() {
            @Override
            public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
                if (selectedPet.length() > 0) {
                    try {
                        int petIndex = petButtonGroup.g();
                        // the previous pet must reach full stars first
                        if (petIndex > 0) {
                            String previousPet = petNames[petIndex - 1];
                            String[] previousData = GameData.d0().C(previousPet);
                            if (GameUtils.h(previousData[2]) < PetDialog.this.maxStars) {
                                GameUtils.p1(PetDialog.this.L(), GameUtils.e0("error.again.select"));
                                return;
                            }
                        }
                        // Summon and enhance pay from the f0 balance, whose error text and icon
                        // name skill stones. Rerolls pay from F.
                        int balance = Integer.parseInt(GameSave.A().f0(false));
                        int cost = summonCosts[petIndex];
                        if (cost <= balance) {
                            GameSave.A().b1(false, cost);
                            GameData.d0().b3();
                            String[] petData = GameData.d0().C(PetDialog.this.selectedPet);
                            GameSave.A().e1("datainfos", "etc1", GameSave.A().j, GameUtils.M(PetDialog.this.selectedPet));
                            // A summoned pet starts at one star. That opens no option slot yet,
                            // since the first slot needs two stars.
                            petData[2] = GameUtils.r("1");
                            // The star row is found by the name createPetButton gave it. One image
                            // is added because the row held no stars before.
                            Panel starPanel = (Panel) petListPanel.R0("starTbl_" + PetDialog.this.selectedPet);
                            if (starPanel != null) {
                                starPanel.g1(new Image(GameUtils.w("icon").m("star"))).x(15.0f).i(15.0f);
                            }
                            // Summoning "petA" also equips it, and the mark goes on the first
                            // button of the group.
                            if (PetDialog.this.selectedPet.equals("petA")) {
                                GameData.d0().w.R1(PetDialog.this.selectedPet, true);
                                GameData.d0().N3(PetDialog.this.selectedPet, true);
                                ((ImageButton) petButtonGroup.e().get(0)).H0(equipLabel);
                            }
                            PetDialog.this.showItem(selectedPet);
                            PetDialog.this.petCompanions[petIndex].d0 = 1;
                            SoundManager.a().p("btnClick2", 0.3f);
                            SkillEffectActor skillEffectActor = ServiceLocator.e(SkillEffectActor.class);
                            if (skillEffectActor != null) {
                                skillEffectActor.T0("star", -30.0f, -20.0f, 200.0f, 200.0f);
                                petButtonGroup.f().H0(skillEffectActor);
                                if (GameUtils.overlayActors != null) {
                                    GameUtils.overlayActors.i(skillEffectActor);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // Reached only when the cost exceeds the balance. Nothing is spent.
                        DamageDialog errorDialog = GameUtils.O0();
                        errorDialog.H0(GameUtils.e0("error.buy.skillStone"));
                        PetDialog.this.L().X(errorDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        int selectedIndex = 0;
        if (equippedPet.length() == 0) {
            equippedPet = petNames[0];
        }
        selectedPet = equippedPet;
        for (int petIndex = 0; petIndex < petNames.length; petIndex++) {
            if (selectedPet.equals(petNames[petIndex])) {
                ((ImageButton) petButtonGroup.e().get(petIndex)).P1(true);
                selectedIndex = petIndex;
            }
        }
        if (petButtonGroup.g() == 0) {
            showItem(equippedPet);
        }
        // Pets further down the list are scrolled into view. Indexes 0 to 2 leave the list at its
        // start.
        if (selectedIndex >= 5) {
            petScrollPane.w1(610.0f, petScrollPane.R(), petScrollPane.O(), petScrollPane.B());
        } else if (selectedIndex >= 4) {
            petScrollPane.w1(435.0f, petScrollPane.R(), petScrollPane.O(), petScrollPane.B());
        } else if (selectedIndex >= 3) {
            petScrollPane.w1(290.0f, petScrollPane.R(), petScrollPane.O(), petScrollPane.B());
        }
        Image image9 = new Image(GameUtils.w("gui").m("btn_question_f"));
        image9.j0(mainPanel.O() - 105.0f, mainPanel.B() - 5.0f, 50.0f, 50.0f);
        mainPanel.H0(image9);
        image9.o(new InputListener() {
            @Override
            public boolean i(Event2 event, float x, float y, int pointer, int button) {
                // The panel is built once and shown only while the help icon is held down. Release
                // removes it.
                mainPanel.H0(getOptionInfoPanel());
                return true;
            }

            @Override
            public void k(Event2 event, float x, float y, int pointer, int button) {
                if (infoPanel != null) {
                    infoPanel.c0();
                }
            }
        });
        mainPanel.H0(Y1(mainPanel.O() - 50.0f, mainPanel.B() - 5.0f));
        o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                // a click outside the main panel closes the dialog
                if (!(event.e() instanceof PetDialog) || (x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O() && y > mainPanel.R() && y <= mainPanel.R() + mainPanel.B())) {
                } else {
                    PetDialog.this.T1(null);
                }
            }
        });
    }

    @Override
    public void T1(Event event) {
        HeroScreen heroScreen = this.parentScreen;
        if (heroScreen != null) {
            heroScreen.l2(0, 0, 1);
        }
        if (opCount >= 20) {
            GameData.d0().k3("battle");
        }
        super.T1(event);
    }

    @Override
    public void Z1() {
        // Clears hold, confirm and roll-count state and the option filter every time Z1 runs. It
        // also removes the notice panel and rereads the stone count.
        super.Z1();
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
            actor.c0();
        }
        updateMagicStoneLabel();
    }

    @Override
    public void showItem(String petName) {
        try {
            this.petNameLabel.U0(GameUtils.e0("pet." + petName));
            int petIndex = petButtonGroup.g();
            String[] petData = GameData.d0().C(petName);
            if (petData != null) {
                int level = GameUtils.h(petData[1]);
                int stars = GameUtils.h(petData[2]);
                int maxLevel = this.maxLevels[petIndex][stars];
                if (level >= maxLevel) {
                    level = maxLevel;
                }
                int enabledCount = 0;
                int lockedCount = 0;
                for (int slot = 0; slot < this.optionButtons.length; slot++) {
                    String[] optionData = GameData.d0().C(petName + (slot + 1));
                    if (optionData != null) {
                        String lockValue = GameUtils.j(optionData[1]);
                        String optionName = GameUtils.j(optionData[2]);
                        // Slot s (0-based) opens only at s + 2 stars. At 3 stars slots 0 and 1 are
                        // open; at 6 stars all five are.
                        if (slot + 2 > stars) {
                            this.optionLabels[slot].U0("");
                            this.optionButtons[slot].R1(true);
                            this.optionLockPanels[slot].z0(true);
                        } else {
                            this.optionLabels[slot].U0("");
                            this.optionButtons[slot].R1(false);
                            this.optionLockPanels[slot].z0(false);
                        }
                        if (!this.optionButtons[slot].M1()) {
                            enabledCount++;
                        }
                        // A locked slot is shown checked with its lock icon. Only locked slots
                        // that are also open raise the price.
                        if (!lockValue.equals("0")) {
                            this.optionButtons[slot].P1(true);
                            this.optionLockIcons[slot].z0(true);
                            if (!this.optionButtons[slot].M1()) {
                                lockedCount++;
                            }
                        } else {
                            this.optionButtons[slot].P1(false);
                            this.optionLockIcons[slot].z0(false);
                        }
                        if (optionName.length() > 0) {
                            int grade = Integer.parseInt(optionData[4]);
                            this.optionLabels[slot].U0(GameUtils.f0("item.option." + optionName, GameUtils.j(optionData[3])));
                            this.optionLabels[slot].l0(GameUtils.N(grade));
                        } else if (!this.optionButtons[slot].M1()) {
                            this.optionLabels[slot].U0("");
                        }
                    }
                }
                if (stars <= 0) {
                    // pet not summoned yet
                    int slot = 0;
                    while (true) {
                        ImageButton[] imageButtonArr = this.optionButtons;
                        if (slot >= imageButtonArr.length) {
                            break;
                        }
                        imageButtonArr[slot].R1(true);
                        this.optionLabels[slot].U0("");
                        this.optionLockPanels[slot].z0(true);
                        slot++;
                    }
                    maxLevel = this.maxLevels[petIndex][stars];
                    this.grade5CheckBox.z0(false);
                    this.grade6CheckBox.z0(false);
                    this.optionFilterIcon.z0(false);
                    this.optionCostLabel.U0(Integer.toString(this.optionCosts[0]));
                    this.optionSetButton.z0(false);
                    this.enhanceButton.z0(false);
                    this.enhanceButton.a2(GameUtils.e0("other.enhance"));
                    this.equipButton.z0(false);
                    this.summonButton.z0(true);
                    this.summonCostLabel.U0(GameUtils.J0(this.summonCosts[petIndex], 6));
                    if (petIndex > 0) {
                        int previousIndex = petIndex - 1;
                        String previousPet = this.petNames[previousIndex];
                        // The unlock note shows while the previous pet's level is below its 6-star
                        // cap, maxLevels[previousIndex][6].
                        if (GameUtils.h(GameData.d0().C(previousPet)[1]) < this.maxLevels[previousIndex][6]) {
                            // The note panel is built once and reused for every later pet.
                            if (this.flyUnlockPanel == null) {
                                this.flyUnlockPanel = new Panel();
                                this.flyUnlockPanel.G1(GameUtils.y(400, 80, new Color(0.0f, 0.0f, 0.0f, 0.8f)));
                                this.flyUnlockPanel.j0(50.0f, this.optionSetButton.R() + 5.0f, this.mainPanel.O() - 100.0f, 80.0f);
                                this.mainPanel.H0(this.flyUnlockPanel);
                                this.flyUnlockLabel = new Label("", GameUtils.Z());
                                this.flyUnlockLabel.j0((this.flyUnlockPanel.O() / 2.0f) - 150.0f, 0.0f, 300.0f, 80.0f);
                                this.flyUnlockLabel.O0(1);
                                this.flyUnlockPanel.H0(this.flyUnlockLabel);
                            }
                            this.flyUnlockPanel.z0(true);
                            this.flyUnlockLabel.U0(GameUtils.g0("other.unlock.petFly", GameUtils.e0("pet." + previousPet), Integer.toString(this.maxLevels[previousIndex][6])));
                        } else {
                            Actor actor = this.flyUnlockPanel;
                            if (actor != null) {
                                actor.z0(false);
                            }
                        }
                    } else {
                        Actor actor2 = this.flyUnlockPanel;
                        if (actor2 != null) {
                            actor2.z0(false);
                        }
                    }
                } else {
                    // Same price rule as the slot click handler: the index is the number of open
                    // locked slots. For example, three open slots with one locked cost 150.
                    int costIndex = enabledCount - (enabledCount - lockedCount);
                    if (costIndex < 0) {
                        costIndex = 0;
                    }
                    this.optionCostLabel.U0(Integer.toString(this.optionCosts[costIndex]));
                    if (enabledCount - lockedCount <= 0) {
                        this.optionSetButton.R1(true);
                    } else {
                        this.optionSetButton.R1(false);
                    }
                    this.grade5CheckBox.z0(true);
                    this.grade6CheckBox.z0(true);
                    this.optionFilterIcon.z0(true);
                    this.optionSetButton.z0(true);
                    this.enhanceButton.z0(true);
                    this.equipButton.z0(true);
                    this.summonButton.z0(false);
                    if (GameData.d0().r().equals(petName)) {
                        this.equipButton.R1(true);
                    } else {
                        this.equipButton.R1(false);
                    }
                    // At the level cap the enhance button turns into star-up, priced from
                    // starUpCosts. At six stars it shows "Max" instead and is blocked.
                    if (level >= maxLevel) {
                        if (stars < this.maxStars) {
                            this.enhanceButton.R1(false);
                            this.enhanceButton.a2(GameUtils.e0("other.transcendence"));
                            this.enhanceCostLabel.U0(GameUtils.J0(this.starUpCosts[petIndex][stars], 6));
                        } else {
                            this.enhanceButton.R1(true);
                            this.enhanceButton.a2(GameUtils.e0("other.enhance"));
                            this.enhanceCostLabel.U0("Max");
                        }
                    } else {
                        this.enhanceCostLabel.U0(GameUtils.J0(GameUtils.J(petName, petData[0], level, 0.0f), 6));
                        this.enhanceButton.R1(false);
                        this.enhanceButton.a2(GameUtils.e0("other.enhance"));
                    }
                    Actor actor3 = this.flyUnlockPanel;
                    if (actor3 != null) {
                        actor3.z0(false);
                    }
                }
                this.levelLabel.U0("Lv " + level + " / " + maxLevel);
                this.effectNameLabel.U0(GameUtils.e0("item.option.ea"));
                // The preview shows the next level's value, or the current value again when
                // already at the cap.
                int nextLevel = level + 1;
                if (nextLevel > maxLevel) {
                    nextLevel = maxLevel;
                }
                double currentValue = GameUtils.G(petName, petData[0], level);
                double nextValue = GameUtils.G(petName, petData[0], nextLevel);
                this.currentValueLabel.U0(GameUtils.M0(currentValue) + "%");
                this.nextValueLabel.U0(GameUtils.M0(nextValue) + "%");
            }
            // The hint applies only while J0() is "QM12pet" and E0() is at most 0. If the unlock
            // note is showing, or no button can take the pointer, j3() is called instead.
            if (GameData.d0().J0().equals("QM12pet") && GameData.d0().E0() <= 0) {
                // point the hint finger at the button to press next
                Actor unlockPanel = this.flyUnlockPanel;
                if (unlockPanel == null || !unlockPanel.X()) {
                    if (this.summonButton == null || this.enhanceButton == null) {
                        return;
                    }
                    if (this.enhanceButton.X() && !this.enhanceButton.M1()) {
                        FingerHintPointer pointer = GameData.d0().f1();
                        pointer.I0((this.enhanceButton.O() / 2.0f) - 35.0f, (this.enhanceButton.B() / 2.0f) - 50.0f);
                        pointer.A = true;
                        this.enhanceButton.H0(pointer);
                        return;
                    } else if (this.summonButton.X()) {
                        FingerHintPointer pointer2 = GameData.d0().f1();
                        pointer2.I0((this.summonButton.O() / 2.0f) - 35.0f, (this.summonButton.B() / 2.0f) - 50.0f);
                        pointer2.A = true;
                        this.summonButton.H0(pointer2);
                        return;
                    } else {
                        GameData.d0().j3();
                        return;
                    }
                }
                GameData.d0().j3();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChildChanged(BasePopup basePopup, String str) {
        basePopup.T1(null);
        this.optionFilter = str;
        if (str.length() > 0) {
            String[] split = this.optionFilter.split(",");
            String message = "[GOLD]" + GameUtils.e0("other.option.set") + "\n[LIGHT_GRAY]";
            int i = 0;
            while (i < split.length) {
                if (i == 0) {
                    // " {0}" and "%" are stripped from the option texts, leaving the bare names
                    // one per line.
                    message = message + GameUtils.e0("item.option." + split[i]).replace(" {0}", "").replace("%", "");
                } else {
                    message = message + "\n" + GameUtils.e0("item.option." + split[i]).replace(" {0}", "").replace("%", "");
                }
                i++;
            }
            if (L() != null) {
                GameUtils.q1(L(), message, 3.0f);
            }
            // The notice panel is built once. Its close icon clears the filter and removes the
            // panel.
            if (this.noticePanel == null) {
                this.noticePanel = new Panel();
                this.noticePanel.j0(20.0f, -65.0f, 200.0f, 60.0f);
                this.noticeLabel = new Label("", GameUtils.Z());
                this.noticeLabel.j0(0.0f, 0.0f, 100.0f, 60.0f);
                this.noticeLabel.O0(10);
                this.noticePanel.H0(this.noticeLabel);
                Image image = new Image(GameUtils.w("gui").m("btn_close_n2"));
                image.j0(80.0f, 40.0f, 20.0f, 20.0f);
                image.o(new ClickListener2() {
                    @Override
                    public void l(Event2 event, float x, float y) {
                        optionFilter = "";
                        noticePanel.c0();
                    }
                });
                this.noticePanel.H0(image);
                if (!GameSave.A().E().equals("ko")) {
                    image.B0(95.0f);
                    this.noticeLabel.R0(0.9f);
                }
            }
            this.noticeLabel.U0(message);
            this.mainPanel.H0(this.noticePanel);
            return;
        }
        Actor actor2 = this.noticePanel;
        if (actor2 != null) {
            actor2.c0();
        }
    }

    /**
     * Rerolls every open, unlocked slot of selectedPet for one payment from the F balance. The
     * hold tick calls it, and so does the confirm dialog. If an unlocked slot holds a protected
     * grade, holding stops and a confirm dialog is shown instead of rolling.
     */
    public void rollOptions() {
        try {
            if (this.optionSetButton.M1()) {
                return;
            }
            int enabledCount = 0;
            int lockedCount = 0;
            // stays true unless an unlocked option of a checked grade (and in the filter) would be lost
            boolean noProtectedOption = true;
            for (int slot = 0; slot < this.optionButtons.length; slot++) {
                String[] optionData = GameData.d0().C(this.selectedPet + (slot + 1));
                if (optionData != null) {
                    String lockValue = GameUtils.j(optionData[1]);
                    if (!this.optionButtons[slot].M1()) {
                        enabledCount++;
                    }
                    if (!lockValue.equals("0")) {
                        lockedCount++;
                    } else if (!this.opConfirmed) {
                        String grade = optionData[4];
                        // The grade 5 box protects grades 5 and 6. The grade 6 box protects only
                        // grade 6.
                        if ((this.grade5CheckBox.L1() && (grade.equals("5") || grade.equals("6"))) || (this.grade6CheckBox.L1() && grade.equals("6"))) {
                            // With a filter set, an option is protected only if its code followed
                            // by a comma appears in the filter. Other options are skipped and may
                            // be rerolled without asking.
                            if (this.optionFilter.length() > 0) {
                                if (this.optionFilter.indexOf(GameUtils.j(optionData[2]) + ",") <= -1) {
                                    continue;
                                }
                            }
                            noProtectedOption = false;
                        }
                    }
                }
            }
            // No open slot means nothing can be rolled, so the set button is blocked.
            if (enabledCount <= 0) {
                this.optionSetButton.R1(true);
            } else if (this.opConfirmed || noProtectedOption) {
                long balance = Long.parseLong(GameSave.A().F(false));
                int costIndex = enabledCount - (enabledCount - lockedCount);
                if (costIndex < 0) {
                    costIndex = 0;
                }
                long cost = this.optionCosts[costIndex];
                if (cost > balance) {
                    // Holding stops so the error is not repeated on every tick.
                    this.optionHeld = false;
                    if (L() != null) {
                        GameUtils.q1(L(), GameUtils.e0("error.buy.magicStone"), 1.0f);
                        return;
                    }
                    return;
                }
                GameSave.A().R0(false, cost);
                updateMagicStoneLabel();
                GameData.d0().f4(0);
                // Only open, unlocked slots get new options. Locked or closed slots keep theirs.
                for (int slot = 0; slot < this.optionButtons.length; slot++) {
                    String optionKey = this.selectedPet + (slot + 1);
                    String[] optionData = GameData.d0().C(optionKey);
                    if (optionData != null && GameUtils.j(optionData[1]).equals("0") && !this.optionButtons[slot].M1()) {
                        String[] rolled = GameData.d0().Y0("", "", 0.0f);
                        String optionName = rolled[0];
                        String optionValue = rolled[1];
                        int grade = Integer.parseInt(rolled[2]);
                        // Name and value are written to storage and to the cached row through
                        // GameUtils.r. The grade goes into index 4 unencoded, because showItem
                        // parses it straight with Integer.parseInt.
                        GameSave.A().g1("datainfos", "etc1", GameSave.A().c(optionName), "etc2", GameSave.A().c(optionValue), GameUtils.M(optionKey));
                        GameData.d0().P3(optionName, Double.parseDouble(optionValue));
                        optionData[2] = GameUtils.r(optionName);
                        optionData[3] = GameUtils.r(optionValue);
                        optionData[4] = rolled[2];
                        this.optionLabels[slot].U0(GameUtils.f0("item.option." + optionName, optionValue));
                        this.optionLabels[slot].l0(GameUtils.N(grade));
                    }
                }
                GameData.d0().l2(this.selectedPet);
                SoundManager.a().p("btnClick2", 0.3f);
                GameData.d0().f4(1);
                GameUtils.u1(L(), 140.0f);
                // rolling speeds up after the button has been held a while
                if (totalHoldTime >= 0.6f) {
                    holdInterval = 0.06f;
                }
                // One confirmation covers one roll only. The next roll that would lose a protected
                // option asks again.
                opConfirmed = false;
                opCount++;
            } else {
                // Holding stops here so the dialog is not reopened on every tick.
                this.optionHeld = false;
                if (confirmListener == null) {
                    // The listener is created once and reused by later dialogs.
                    confirmListener = new ClickListener() {
                        @Override
                        public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
                            // opConfirmed must be set before re-entering rollOptions, or the
                            // protected-grade check would show the dialog again.
                            opConfirmed = true;
                            GameUtils.z().T1(null);
                            rollOptions();
                        }
                    };
                }
                if (L() != null) {
                    GameUtils.h1(L()).e2("common", confirmListener, GameUtils.e0("other.notice"), GameUtils.e0("confirm.opdata"), "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The hold is cleared on failure so the tick does not retry the failing roll every
            // interval.
            this.optionHeld = false;
        }
    }

    public void updateMagicStoneLabel() {
        Label label = this.magicStoneLabel;
        if (label != null) {
            label.U0(GameSave.A().F(true));
        }
    }

    /**
     * Fills petCompanions[index], so index must be the pet's position in petNames. The star row is
     * named "starTbl_" + petName, and summon and star-up find it by that name.
     */
    public ImageButton createPetButton(int index, String petName) {
        int stars = GameUtils.h(GameData.d0().C(petName)[2]);
        ImageButton imageButton = new ImageButton(this.petButtonStyle);
        imageButton.o0(petName);
        this.petCompanions[index] = new PetCompanion();
        this.petCompanions[index].Q0(2.0f, petName, stars);
        // Per-pet offsets for the companion inside its button. Other names keep the default
        // position.
        if (petName.equals("petA")) {
            this.petCompanions[index].r0(15.0f, 35.0f);
        } else if (petName.equals("petB")) {
            this.petCompanions[index].r0(8.0f, 28.0f);
        } else if (petName.equals("petC")) {
            this.petCompanions[index].r0(12.0f, 36.0f);
        } else if (petName.equals("petD")) {
            this.petCompanions[index].r0(-20.0f, 5.0f);
        } else if (petName.equals("petE")) {
            this.petCompanions[index].r0(-10.0f, 5.0f);
        } else if (petName.equals("petF")) {
            this.petCompanions[index].r0(-16.0f, 28.0f);
        } else if (petName.equals("petG")) {
            this.petCompanions[index].r0(-58.0f, 30.0f);
        } else if (petName.equals("petH")) {
            this.petCompanions[index].r0(-60.0f, 28.0f);
        }
        this.petCompanions[index].y0(Touchable.disabled);
        imageButton.H0(this.petCompanions[index]);
        Panel panel = new Panel();
        panel.j0(10.0f, 20.0f, 120.0f, 20.0f);
        panel.o0("starTbl_" + petName);
        if (stars > 0) {
            // A 3-unit gap goes between stars and none after the last. Five stars take 5 × 15 + 4
            // × 3 = 87 of the row's 120 width.
            for (int i = 0; i < stars; i++) {
                panel.g1(new Image(GameUtils.w("icon").m("star"))).x(15.0f).i(15.0f).q(i < stars - 1 ? 3.0f : 0.0f);
            }
        }
        imageButton.H0(panel);
        return imageButton;
    }

    public Panel getOptionInfoPanel() {
        String suffix;
        if (this.infoPanel == null) {
            this.infoPanel = new Panel().E1(40.0f);
            this.infoPanel.G1(new Drawable(GameUtils.w("gui").m("64")));
            this.infoPanel.j0((this.mainPanel.O() / 2.0f) - 270.0f, this.mainPanel.R() + 45.0f, 540.0f, 480.0f);
            Label label = new Label(GameUtils.e0("other.option.info"), GameUtils.Y());
            label.j0((this.infoPanel.O() / 2.0f) - 60.0f, this.infoPanel.B() - 55.0f, 120.0f, 20.0f);
            label.O0(1);
            this.infoPanel.H0(label);
            Image image = new Image(GameUtils.w("gui").m("line4"));
            image.j0((this.infoPanel.O() / 2.0f) - 200.0f, label.R() - 30.0f, 400.0f, 12.0f);
            this.infoPanel.H0(image);
            String[][] optionRanges = GameData.d0().B2;
            for (int i = 0; i < optionRanges.length; i++) {
                String[] optionRange = optionRanges[i];
                String optionName = optionRange[0];
                String range = optionRange[1];
                String noSuffix = "";
                Label label2 = new Label(GameUtils.e0("item.option." + optionName).replace(" {0}", "").replace("%", ""), GameUtils.Y());
                label2.R0(0.95f);
                // The ranges for "ta2" and "tt" are shown without a percent sign.
                if (optionName.equals("ta2") || optionName.equals("tt")) {
                    suffix = noSuffix;
                } else {
                    suffix = "%";
                }
                Label label3 = new Label("( " + range + suffix + " )", GameUtils.a0());
                label3.O0(8);
                label3.l0(Color.f);
                label3.R0(0.95f);
                if (!GameSave.A().E().equals("ko")) {
                    label2.R0(0.9f);
                    this.infoPanel.g1(label2).x(280.0f).i(20.0f).o(10.0f).p(40.0f);
                    this.infoPanel.g1(label3).x(140.0f).i(20.0f).o(10.0f).s();
                } else {
                    this.infoPanel.g1(label2).x(200.0f).i(20.0f).o(10.0f).p(40.0f);
                    this.infoPanel.g1(label3).x(180.0f).i(20.0f).o(10.0f).s();
                }
            }
            // The listed grade chances add up to 40 + 30 + 22 + 6 + 1.5 + 0.5 = 100%.
            Label label4 = new Label(GameUtils.e0("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%", GameUtils.Z());
            label4.j0((this.infoPanel.O() / 2.0f) - 150.0f, 32.0f, 300.0f, 20.0f);
            label4.O0(1);
            label4.R0(0.95f);
            this.infoPanel.H0(label4);
        }
        return this.infoPanel;
    }

    /**
     * Raises selectedPet by one level, or by one star when at the level cap, paying from the f0
     * balance. It is called repeatedly while the enhance button is held.
     */
    public void enhancePet() {
        try {
            if (this.enhanceButton.M1()) {
                return;
            }
            int petIndex = petButtonGroup.g();
            String[] petData = GameData.d0().C(this.selectedPet);
            if (petData != null) {
                int level = GameUtils.h(petData[1]);
                int stars = GameUtils.h(petData[2]);
                int maxLevel = this.maxLevels[petIndex][stars];
                int nextLevel = level + 1;
                // previewLevel is the level shown as "next" after this step. At level 9 of 10,
                // nextLevel is 10 and the preview of 11 is capped to 10.
                int previewLevel = nextLevel + 1;
                if (previewLevel > maxLevel) {
                    previewLevel = maxLevel;
                }
                // Parsed as an int, then widened for the comparisons below.
                long balance = Integer.parseInt(GameSave.A().f0(false));
                if (level >= maxLevel) {
                    // at max level the button raises the star grade instead
                    if (stars >= this.maxStars) {
                        this.enhanceHeld = false;
                        return;
                    }
                    int newStars = stars + 1;
                    long cost = this.starUpCosts[petIndex][stars];
                    if (cost > balance) {
                        this.enhanceHeld = false;
                        if (L() != null) {
                            GameUtils.q1(L(), GameUtils.e0("error.buy.skillStone"), 1.0f);
                            return;
                        }
                        return;
                    }
                    GameSave.A().b1(false, cost);
                    GameData.d0().b3();
                    petData[2] = GameUtils.o(newStars);
                    GameSave.A().e1("dataInfos", "etc1", GameSave.A().c(newStars), GameUtils.M(this.selectedPet));
                    Panel starPanel = (Panel) petListPanel.R0("starTbl_" + this.selectedPet);
                    if (starPanel != null) {
                        // The star row is cleared and rebuilt with newStars images rather than
                        // appended to.
                        starPanel.p();
                        for (int i = 0; i < newStars; i++) {
                            starPanel.g1(new Image(GameUtils.w("icon").m("star"))).x(15.0f).i(15.0f).q(i < newStars - 1 ? 3.0f : 0.0f);
                        }
                    }
                    // showItem runs again because a new star raises the level cap, may open a slot
                    // and turns the button back into enhance.
                    showItem(selectedPet);
                    SoundManager.a().p("btnClick2", 0.3f);
                    SkillEffectActor skillEffectActor = ServiceLocator.e(SkillEffectActor.class);
                    if (skillEffectActor != null) {
                        skillEffectActor.T0("star", -30.0f, -20.0f, 200.0f, 200.0f);
                        petButtonGroup.f().H0(skillEffectActor);
                        if (GameUtils.overlayActors != null) {
                            GameUtils.overlayActors.i(skillEffectActor);
                            return;
                        }
                        return;
                    }
                    return;
                }
                double levelUpCost = GameUtils.J(this.selectedPet, petData[0], level, 0.0f);
                if (levelUpCost > balance) {
                    this.enhanceHeld = false;
                    if (L() != null) {
                        GameUtils.q1(L(), GameUtils.e0("error.buy.skillStone"), 1.0f);
                        return;
                    }
                    return;
                }
                // The cast drops any fraction: a cost of 1234.7 spends 1234.
                GameSave.A().b1(false, (long) levelUpCost);
                GameData.d0().b3();
                GameData.d0().f4(0);
                String savedLevel = GameSave.A().c(nextLevel);
                GameSave.A().e1("dataInfos", "level", savedLevel, GameUtils.M(this.selectedPet));
                petData[1] = GameUtils.o(nextLevel);
                // The labels are updated directly here rather than through showItem.
                this.levelLabel.U0("Lv " + nextLevel + " / " + maxLevel);
                double currentValue = GameUtils.G(this.selectedPet, petData[0], nextLevel);
                double nextValue = GameUtils.G(this.selectedPet, petData[0], previewLevel);
                this.currentValueLabel.U0(GameUtils.M0(currentValue) + "%");
                this.nextValueLabel.U0(GameUtils.M0(nextValue) + "%");
                GameData.d0().P3(this.selectedPet, currentValue);
                GameData.d0().E3("QM12pet", 1);
                // Reaching the cap stops the hold, so a held button never runs straight into a
                // star-up.
                if (nextLevel >= maxLevel) {
                    this.enhanceHeld = false;
                    if (stars >= this.maxStars) {
                        this.enhanceButton.R1(true);
                        this.enhanceButton.a2(GameUtils.e0("other.enhance"));
                        this.enhanceCostLabel.U0("Max");
                        Actor actor = this.flyUnlockPanel;
                        if (actor != null) {
                            actor.z0(false);
                        }
                    } else {
                        this.enhanceButton.R1(false);
                        this.enhanceButton.a2(GameUtils.e0("other.transcendence"));
                        this.enhanceCostLabel.U0(GameUtils.J0(this.starUpCosts[petIndex][stars], 6));
                    }
                } else {
                    this.enhanceCostLabel.U0(GameUtils.J0(GameUtils.J(this.selectedPet, petData[0], nextLevel, 0.0f), 6));
                }
                GameData.d0().f4(1);
                GameUtils.u1(L(), 140.0f);
                SoundManager.a().p("btnClick3", 0.3f);
                SkillEffectActor skillEffectActor2 = ServiceLocator.e(SkillEffectActor.class);
                if (skillEffectActor2 != null) {
                    skillEffectActor2.T0("levelUp2", 15.0f, 35.0f, 110.0f, 146.0f);
                    petButtonGroup.f().H0(skillEffectActor2);
                    if (GameUtils.overlayActors != null) {
                        GameUtils.overlayActors.i(skillEffectActor2);
                    }
                }
                if (GameData.d0().J0().equals("QM12pet")) {
                    GameData.d0().j3();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The hold is cleared on failure so the tick does not retry the failing step every
            // 0.15 s.
            this.enhanceHeld = false;
        }
    }

    @Override
    public void l(float delta) {
        super.l(delta);
        // holding a button repeats its action
        if (this.optionHeld) {
            if (this.optionSetButton.M1()) {
                this.optionHeld = false;
                return;
            }
            this.holdTimer += delta;
            totalHoldTime += delta;
            // The option timer starts at 1.0, so the first roll fires on the first tick. After
            // that a roll comes about every 0.12 s, and every 0.06 s once 0.6 s have been held.
            // Resetting to 0 drops leftover time, so the real spacing rounds up to whole frames.
            if (this.holdTimer >= this.holdInterval) {
                this.holdTimer = 0.0f;
                rollOptions();
            }
        } else if (this.enhanceHeld) {
            if (this.enhanceButton.M1()) {
                this.enhanceHeld = false;
                return;
            }
            this.holdTimer += delta;
            // Enhance repeats at a fixed step of 0.15 s, about 6 times a second.
            if (this.holdTimer >= 0.15f) {
                this.holdTimer = 0.0f;
                enhancePet();
            }
        }
    }

    final class PetListener extends ClickListener {
        PetListener() {
        }

        @Override
        public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
            ImageButton imageButton = (ImageButton) actor;
            // Clicks that leave a button unchecked are ignored. Only a newly checked button
            // changes selectedPet, which is read from the group index.
            if (!imageButton.L1()) {
                return;
            }
            PetDialog petDialog = PetDialog.this;
            petDialog.selectedPet = petDialog.petNames[petDialog.petButtonGroup.g()];
            PetDialog petDialog2 = PetDialog.this;
            petDialog2.showItem(petDialog2.selectedPet);
        }
    }
}
