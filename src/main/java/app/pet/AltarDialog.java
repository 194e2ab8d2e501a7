package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.grow.GrowthScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import gfx.Color;
import graphics.Texture;
import listeners.ClickListener;
import listeners.ClickListener.ClickEvent;
import listeners.ClickListener2;
import listeners.Drawable;
import scene.Actor;
import scene.Event;
import scene.Event2;
import scene.InputListener;
import scene.Touchable;
import ui.Button2;
import ui.HealthOwner.ExpBarStyle;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen.ScreenConfig;
import ui.ScrollPane;
import ui.ScrollPane.ListContent;
import utils.ServiceLocator;
import utils.Stage;

/**
 * Altar popup: a scrolling grid of altar items that are upgraded by holding their level button, a
 * summon-level gauge whose button claims level rewards, and two buttons for buying with altar
 * stones.
 */
public class AltarDialog extends BasePopup {
    /**
     * Index 0 is the single-buy price and index 1 the five-buy price; the shared buy listener
     * chooses between them by the button name "btn2".
     */
    final int[] stonePrices = {1000, 5000};
    GrowthScreen owner;
    Panel mainPanel;
    Panel listPanel;
    public Image notificationIcon;
    ProgressGauge levelSlider;
    NoticeActor summonButton;
    Label levelLabel;
    Button2 buyOneButton, buyFiveButton;
    /**
     * Press-and-hold state; only touchDown on a level button sets it, and touchUp, openPopup and
     * upgradeLevel clear it.
     */
    boolean holding = false;
    float holdTimer = 0;
    float holdInterval = 0.15f;
    private String selectedKey = "";
    private Button2 selectedButton;
    
    public AltarDialog(String title, ScreenConfig sc, GrowthScreen owner) {
        super(title, sc);
        this.owner = owner;
        mainPanel = new Panel();
        mainPanel.G1(new Drawable(GameUtils.getAtlas("gui").m("popupBg")));
        mainPanel.j0(20, 125, 660, 950);
        R1().H0(mainPanel);

        Image parchment = new Image(GameUtils.getAtlas("gui").m("parchment"));
        parchment.j0(mainPanel.O() / 2 - 160, mainPanel.B() - 5, 320, 60);
        mainPanel.H0(parchment);
        Label title1 = new Label(GameUtils.localize("other.altar"), GameUtils.getPrimaryButtonStyle());
        title1.j0(parchment.P(), parchment.R(), parchment.O(), 55);
        title1.O0(1);
        mainPanel.H0(title1);

        Panel titleRect = new Panel();
        titleRect.G1(new Drawable(GameUtils.getAtlas("gui").m("titleBg2")));
        titleRect.j0(5, mainPanel.B(), 140, 40);
        titleRect.y0(Touchable.enabled);

        Image dImg = new Image(GameUtils.getAtlas("icon").m("altarStone"));
        dImg.j0(5, 6, 28, 28);
        titleRect.H0(dImg);

        Label dLb = GameData.getInstance().getAltarStoneLabel();
        dLb.O0(16);
        dLb.j0(50, 5, 80, 30);
        dLb.R0(0.9f);
        titleRect.H0(dLb);

        mainPanel.H0(titleRect);
        titleRect.o(new ClickListener2() {
            @Override
            public void clicked(Event2 event, float x, float y) {
                GameUtils.showPopup(L(), "altarStone", 30, 1030);
            }
        });

        listPanel = new Panel().I1().j1();
        ScrollPane sp = new ScrollPane(listPanel, new ListContent());
        sp.B1(false);
        sp.j0(0, 50, 660, 835);

        mainPanel.H0(sp);

        String[] cList = GameData.getInstance().altarCodes;
        for (int i = 0; i < cList.length; i++) {
            String itemCode = cList[i];
            // Ends the grid row after every third item (indices 2, 5, 8...); with 7 codes the last
            // row holds only index 6.
            if(i>0 && ((i+1) % 3) == 0) {
                listPanel.g1(createAltarTable(itemCode)).x(190).i(280).o(10).s();
            } else {
                listPanel.g1(createAltarTable(itemCode)).x(190).i(280).o(10).q(10);
            }
        }

        StateIcon storeBtn = new StateIcon(GameUtils.getAtlas("gui").m("btn_store_n"), 20, 30, 50, 50, 50);
        R1().H0(storeBtn);

        notificationIcon = new Image(GameUtils.getAtlas("icon").m("notification_small_icon"));
        notificationIcon.z0(false);
        notificationIcon.r0(storeBtn.P() + 50, storeBtn.R() + 50);
        notificationIcon.y0(Touchable.disabled);
        R1().H0(notificationIcon);

        storeBtn.o(new ClickListener2() {
            @Override
            public void clicked(Event2 event, float x, float y) {
            	if(parentPopup == null) {
                    ScreenConfig dialogConfig = new ScreenConfig();
                    dialogConfig.font = Assets.manager.x(Assets.koFont1Name, Texture.class);
                    dialogConfig.background  = GameUtils.getDarkestBackground();
                    parentPopup = new AltarShopScreen("", dialogConfig, AltarDialog.this);
            	}
            	if(L() != null) {
                    parentPopup.openPopup();
                    parentPopup.W1(L(), null);
                    parentPopup.j0(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 300, 700, 600);
            	}
            }
        });

        ExpBarStyle sliderStyle = new ExpBarStyle();
        sliderStyle.fill = GameUtils.createColoredTexture(106, 16, Color.A);
        sliderStyle.background = GameUtils.createColoredTexture(0, 16, Color.A);

        // Index 0 is the summon level already claimed and index 1 the accumulated value the
        // current level is computed from.
        double[] qList = GameData.getInstance().getQuestData("QAt");
        int questLevel = (int)qList[0];
        int questValue = (int)qList[1];
        int level = GameData.getInstance().getLevel("t", questValue);
        // The label shows level + 1, capped at the level table's length; for a table of length 10,
        // level 4 shows 5 and level 12 shows 10.
        int nextLevel = level >= GameData.getInstance().getLevelTable("t").length - 1 ? GameData.getInstance().getLevelTable("t").length : level + 1;
        int maxExp = GameData.getInstance().getLevelExp("t", level);
        // Turns the total into progress within the current level: a total of 450 with a level
        // start of 300 fills the gauge to 150 of maxExp.
        questValue = questValue - GameData.getInstance().getLevelStartExp("t", level);

        levelSlider = new ProgressGauge(0, maxExp, 1, false, 240, 22, sliderStyle);
        levelSlider.j0(100, 50, 240, 22);
        levelSlider.e1(questValue);
        R1().H0(levelSlider);

        summonButton = new NoticeActor("t");
        summonButton.j0(levelSlider.P() - 7.5f, levelSlider.R() + 25, 40, 40);
        R1().H0(summonButton);
        
        levelLabel = new Label(GameUtils.localize("other.summon.level") + " " + nextLevel, GameUtils.getPrimaryButtonStyle());
        levelLabel.j0(levelSlider.P() + 40, levelSlider.R() + 32, 200, 25);
        R1().H0(levelLabel);

        // Animation marks unclaimed levels: the reached level is above the claimed one.
        if(level > questLevel) {
            summonButton.animating = true;
        }

        // While animating, each click claims exactly one level; otherwise the click opens the
        // summon info dialog.
        summonButton.o(new ClickListener2() {
            @Override
            public void clicked(Event2 event, float x, float y) {
                try {
                    if(summonButton.animating) {
                        // Quest data is read again here because the values captured in the
                        // constructor go stale after the first claim.
                        double[] qList = GameData.getInstance().getQuestData("QAt");
                        int questLevel = (int)qList[0];
                        int questValue = (int)qList[1];
                        int level = GameData.getInstance().getLevel("t", questValue);
                        int maxExp = GameData.getInstance().getLevelExp("t", level);
                        if(level > questLevel) {
                            int nextQuestLevel = questLevel + 1;
                            // The claimed level is saved and also written into the array just
                            // read, before any reward is granted.
                            GameSave.getInstance().updateRow("quest", "level", GameSave.getInstance().encodeValue(nextQuestLevel), "QAt");
                            qList[0] = nextQuestLevel;
                            // Animation stops once the claimed level has caught up with the
                            // reached level.
                            if(nextQuestLevel >= level) {
                                summonButton.animating = false;
                            }
                            int lastIndex = GameData.getInstance().getLevelRewards("t").length - 1;
                            // the reward belongs to the level that was just claimed
                            int rewardIndex;
                            // questLevel is still the pre-increment value, so it indexes the level
                            // just claimed; past the end the last entry repeats (5 entries and
                            // questLevel 7 gives index 4).
                            if(questLevel >= lastIndex) {
                                rewardIndex = lastIndex;
                            } else {
                                rewardIndex = questLevel;
                            }
                            // Entry format is "gems,pool:picks"; "50,3:2" grants 50 gems plus 2
                            // items drawn by pickAltarItem(3). A malformed entry throws into the
                            // catch below, which only logs it.
                            String[] bList = GameData.getInstance().getLevelRewards("t")[rewardIndex].split(",");
                            String[] bData = bList[1].split(":");
                            int cnt = Integer.parseInt(bList[0]);
                            String gt = bData[0];
                            String tp = bData[1];

                            int itemCnt = Integer.parseInt(gt);
                            int rewardCnt = Integer.parseInt(tp);
                            NetworkClient dialog = GameUtils.showBoxRewardDialog(L());
                            dialog.setListener(AltarDialog.this);
                            dialog.clearPending();
                            dialog.openPopup();

                            GameUtils.applyReward("gem", (double)cnt);
                            dialog.addKey("item", "1", "gem", GameUtils.formatLargeNumber((double)cnt, 5), "");
                            for(int i=0; i<rewardCnt; i++) {
                                String iKey = GameData.getInstance().pickAltarItem(itemCnt);
                                String[] iList = GameData.getInstance().getItemData(iKey);
                                // Each pick adds one stone to the item's count at index 3, in the
                                // save and in memory, then refreshes that item's button.
                                int level2 = GameUtils.parseIntSafe(iList[3]) + 1;
                                GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance().encodeValue(level2), GameUtils.getTranslation(iKey));
                                iList[3] = GameUtils.encodeInt(level2);
                                dialog.addKey("altar", gt, iKey, "1", "");
                                refreshLevel(iKey);
                            }
                            dialog.showResult(GameUtils.localize("other.reward"));
                        }
                        return;
                    } else {
                        // The summon dialog is created once and cached under "itemPerDialog" for
                        // later clicks.
                        SummonDialog dialog = (SummonDialog) GameUtils.dialogs.l("itemPerDialog");
                        if(dialog == null) {
                            ScreenConfig dialogConfig = new ScreenConfig();
                            dialogConfig.font = Assets.manager.x(Assets.koFont1Name, Texture.class);
                            dialogConfig.background = GameUtils.getDimBackground();
                            dialog = new SummonDialog("", dialogConfig);
                            GameUtils.dialogs.t("itemPerDialog", dialog);
                        }
                        dialog.showItem("t");
                        dialog.W1(L(), null);
                        dialog.j0(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600, 800);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buyOneButton = new Button2("x " + GameUtils.formatLargeNumber(stonePrices[0], 6), GameUtils.getGreenButton());
        buyOneButton.o0("btn1");
        buyOneButton.j0(levelSlider.P() + levelSlider.O() + 70, 40, 125, 70);
        buyOneButton.W1().p(25).r(20);
        Actor iconAct = new Image(GameUtils.getAtlas("icon").m("altarStone"));
        iconAct.j0(10, 12, 25, 25);
        buyOneButton.H0(iconAct);
        Label cntLb = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 1"), GameUtils.getPrimaryButtonStyle());
        cntLb.j0(0, 40, 120, 20);
        cntLb.R0(0.9f);
        cntLb.O0(1);
        buyOneButton.H0(cntLb);
        R1().H0(buyOneButton);

        buyFiveButton = new Button2("x " + GameUtils.formatLargeNumber(stonePrices[1], 6), GameUtils.getGreenButton());
        buyFiveButton.o0("btn2");
        buyFiveButton.j0(buyOneButton.P() + 135, buyOneButton.R(), buyOneButton.O(), buyOneButton.B());
        buyFiveButton.W1().p(25).r(20);
        iconAct = new Image(GameUtils.getAtlas("icon").m("altarStone"));
        iconAct.j0(10, 12, 25, 25);
        buyFiveButton.H0(iconAct);
        cntLb = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 5"), GameUtils.getPrimaryButtonStyle());
        cntLb.j0(0, 40, 120, 20);
        cntLb.R0(0.9f);
        cntLb.O0(1);
        buyFiveButton.H0(cntLb);
        R1().H0(buyFiveButton);

        // One listener serves both buy buttons; the name given at creation tells them apart.
        ClickListener listener3 = new ClickListener() {
            @Override
            public void clicked(ClickEvent event, Actor actor) {
                Button2 btn = (Button2)actor;
                String bKey;
                int buyCnt, cost;
                try {
                    bKey = btn.D();
                    buyCnt = 1;
                    cost = stonePrices[0];
                    if(bKey.startsWith("btn2")) {
                        cost = stonePrices[1];
                        buyCnt = 5;
                    } else {
                        cost = stonePrices[0];
                    }
                    // Affordability is checked only against the chosen cost; a non-numeric balance
                    // throws and is logged, so nothing is bought.
                    if(Long.parseLong(GameSave.getInstance().getAltarStone(false)) < cost) {
                        if(L() != null) {
                            GameUtils.showFloatMessage(L(), GameUtils.localize("error.buy.altarStone"), 1);
                        }
                        return;
                    }
                    if(L() != null) {
                        NetworkClient dialog = GameUtils.showBoxRewardDialog(L());
                        dialog.setListener(AltarDialog.this);
                        dialog.openPopup();
                        // The single price is passed alongside the total cost and count.
                        dialog.summonAltar(cost, buyCnt, stonePrices[0]);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        buyOneButton.o(listener3);
        buyFiveButton.o(listener3);

        mainPanel.H0(createExitButton(mainPanel.O() - 50, mainPanel.B() - 5));

        // Clicks on the popup itself close it unless they land inside mainPanel's area, which is
        // extended 80 units below its bottom edge.
        o(new ClickListener2() {
            @Override
            public void clicked(Event2 event, float x, float y) {
                if (event.e() instanceof AltarDialog) {
                    if(x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O() && y > mainPanel.R() - 80 && y <= mainPanel.R() + mainPanel.B()) {
                        // if hit mainTable, do nothing
                    } else {
                        close(null);
                    }
                }
            }
        });
    }
    
    /**
     * The owner's altar button is refreshed first; a failure there is logged so the popup still
     * closes.
     */
    @Override
    public void close(Event evt) {
        try {
            owner.updateAltarButton();
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.close(evt);
    }

    @Override
    public void openPopup() {
        super.openPopup();

        // Clears any hold left over from the last time the popup was shown, and sets the repeat
        // interval to 0.1 s instead of the initial 0.15 s.
        holding = false;
        holdTimer = 0;
        holdInterval = 0.1f;
        selectedKey = "";
        selectedButton = null;

        try {
            GameData.getInstance().reloadAltarData();
            refreshAllLevels();

            // update notification
            String[] sList = GameData.getInstance().getItemData("altarShopItem1");
            if(sList != null) {
                int min = GameUtils.parseIntSafe(sList[1]);
                int max = Integer.parseInt(sList[2]);
                int gap = max - min;

                if(gap > 0) {
                    notificationIcon.z0(true);
                } else {
                    notificationIcon.z0(false);
                }

            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAllLevels() {
        String[] cList = GameData.getInstance().altarCodes;
        for (int i = 0; i < cList.length; i++) {
            refreshLevel(cList[i]);
        }
    }

    /**
     * Returns true when the item has no data or no level button; otherwise it returns what the
     * button reports after the update. upgradeLevel stops repeating when this is true.
     */
    public boolean refreshLevel(String itemCode) {
        String[] iList = GameData.getInstance().getItemData(itemCode);
        boolean comp = true;
        if(iList != null) {
            int level = GameUtils.parseIntSafe(iList[1]);
            int grade = Integer.parseInt(iList[2]);
            int sCnt = GameUtils.parseIntSafe(iList[3]);
            // Stones required for the next level, depending on grade and current level.
            int max = GameUtils.calcTier(grade, level);
            Button2 levelBtn = (Button2)listPanel.R0("levelBtn_" + itemCode);
            if(levelBtn != null) {
                levelBtn.a2("( " + sCnt + " / " + max + " )");
                if(sCnt >= max) {
                    levelBtn.R1(false);
                } else {
                    levelBtn.R1(true);
                }
                comp = levelBtn.M1();
            }
        }
        return comp;
    }

    public void closeChildDialog() {
        if(parentPopup != null) {
            parentPopup.onEnd();
        }
    }

    /**
     * Mirrors the gauge setup in the constructor. It only ever switches animation on; the claim
     * handler switches it off.
     */
    public void updateSummon() {
        double[] qList = GameData.getInstance().getQuestData("QAt");
        int questLevel = (int)qList[0];
        int questValue = (int)qList[1];

        int level = GameData.getInstance().getLevel("t", questValue);
        int nextLevel = level >= GameData.getInstance().getLevelTable("t").length - 1 ? GameData.getInstance().getLevelTable("t").length : level + 1;
        int maxExp = GameData.getInstance().getLevelExp("t", level);
        questValue = questValue - GameData.getInstance().getLevelStartExp("t", level);

        levelLabel.U0(GameUtils.localize("other.summon.level") + " " + nextLevel);
        levelSlider.X0(0, maxExp);
        levelSlider.e1(questValue);

        if(level > questLevel) {
            summonButton.animating = true;
        } 
    }
    
    /**
     * While held, upgradeLevel runs once every holdInterval seconds. Because touchDown starts the
     * timer at 0.4, the first upgrade comes on the first frame after the press when the interval
     * is 0.4 or less.
     */
    @Override
    public void update(float du) {
        super.update(du);
        if(holding) {
            holdTimer += du;
            if(holdTimer >= holdInterval) {
                holdTimer = 0;
                upgradeLevel();
            }
        }
    }

    public void closeOwnerDialog() {
        if(owner != null) {
            owner.updateAltarButton();
        }
    }

    public Panel createAltarTable(String itemCode) {
        String[] iList = GameData.getInstance().getItemData(itemCode);
        int level = GameUtils.parseIntSafe(iList[1]);
        int grade = Integer.parseInt(iList[2]);
        int sCnt = GameUtils.parseIntSafe(iList[3]);
        int max = GameUtils.calcTier(grade, level);

        float op = GameUtils.parseFloatSafe(iList[4]);
        String vType = iList[5];
        double value = GameUtils.calcBonusWithBase(vType, "altarOp", level, op);
        boolean show = level > 0;

        Label lv;
        Panel sampleTable = new Panel();
        sampleTable.o0("altarTbl_" + itemCode);
        sampleTable.G1(new Drawable(GameUtils.getAtlas("gui").m("pass_reward_bg2")));
        sampleTable.j0(0, 0, 190, 280);
        Label cLabel2 = new Label(GameUtils.localize("altar." + itemCode), GameUtils.getSecondaryButtonStyle());
        cLabel2.j0(0, sampleTable.B() - 35, sampleTable.O(), 20);
        cLabel2.O0(1);
        cLabel2.l0(Color.C);
        sampleTable.H0(cLabel2);
        Label gLabel = new Label(GameUtils.localize("item.grade" + grade), GameUtils.getSecondaryButtonStyle());
        gLabel.j0(10, cLabel2.R() - 25, 20, 20);
        gLabel.R0(0.95f);
        gLabel.y0(Touchable.disabled);
        gLabel.l0(GameUtils.getColorByTier(grade));
        sampleTable.H0(gLabel);
        // Icons carry an "N" suffix while the item is still level 0; upgradeLevel swaps in the
        // plain icon after the first upgrade.
        Actor iconActor = new Image(GameUtils.getAtlas("icon").m(itemCode + (show ? "" : "N")));
        iconActor.o0("altarIcon_" + itemCode);
        iconActor.j0(30, 115, 120, 120);
        sampleTable.H0(iconActor);
        lv = new Label("", GameUtils.getPanelButtonStyle());
        lv.o0("levelLb_" + itemCode);
        lv.j0(sampleTable.O() - 40, gLabel.R(), 30, 20);
        lv.R0(0.95f);
        lv.O0(16);
        sampleTable.H0(lv);
        if(level > 0) {
            lv.U0("+" + level);
        }

        Label oLabel = new Label(GameUtils.localizeWithArg("item.option." + vType, 
            GameUtils.formatWithStyle(value, "float1")), GameUtils.getSecondaryButtonStyle());
        oLabel.o0("opDataLb_" + itemCode);
        oLabel.j0(0, 80, sampleTable.O(), 20);
        oLabel.R0(0.84f);
        oLabel.O0(1);
        sampleTable.H0(oLabel);

        // Non-ko languages keep the 0.84 scale and get an extra flag on the label; under ko only
        // atb3 and atr shrink to 0.76.
        if(!GameSave.getInstance().getLanguage().equals("ko")) {
            oLabel.R0(0.84f);
            oLabel.W0(true);
        } else if(vType.equals("atb3") || vType.equals("atr")) {
            oLabel.R0(0.76f);
        }

        Button2 levelBtn = new Button2("( " + sCnt + " / " + max + " )", GameUtils.getDarkButton());
        levelBtn.o0("levelBtn_" + itemCode);
        levelBtn.j0(20, 10, 150, 60);
        levelBtn.V1().R0(0.88f);
        levelBtn.W1().p(25);

        levelBtn.R1(true);

        sampleTable.H0(levelBtn);
        Actor diaImg3 = new Image(GameUtils.getAtlas("icon").m(itemCode));
        diaImg3.j0(12, levelBtn.B() / 2 - 14, 30, 30);
        levelBtn.H0(diaImg3);

        levelBtn.o(new InputListener() {
            @Override
            public boolean touchDown(Event2 event, float x, float y, int pointer, int button) {
                // The button is looked up by name in the list instead of being captured. Holding
                // starts only when the button check passes, and the first upgrade is left to
                // update.
                selectedButton = (Button2)listPanel.R0("levelBtn_" + itemCode);
                if(selectedButton != null) {
                    if(!selectedButton.M1()) {
                        selectedKey = itemCode;
                        holdTimer = 0.4f;
                        holding = true;
                    }
                }
                return true;
            }
            @Override
            public void touchUp(Event2 event, float x, float y, int pointer, int button) {
                holding = false;
                selectedButton = null;
                selectedKey = "";
            }
        });
        return sampleTable;
    }

    /**
     * Each upgrade spends calcTier(grade, oldLevel) stones. Example: 12 stones and a cost of 10
     * give level + 1 with 2 stones left.
     */
    public void upgradeLevel() {
        try {
            if(selectedButton == null || selectedKey.equals("")) {
                holding = false;
                return;
            }
            if(selectedButton.M1()) {
                holding = false;
                return;
            }
            String itemCode = selectedKey;
            String[] iList = GameData.getInstance().getItemData(itemCode);
            if(iList != null) {
                Panel prevTable = (Panel)listPanel.R0("altarTbl_" + itemCode);
    
                if(prevTable != null) {
                    int level = GameUtils.parseIntSafe(iList[1]);
                    level = level + 1;
                    int grade = Integer.parseInt(iList[2]);
                    // level is already incremented here, so level - 1 is the level being paid for.
                    int sCnt = GameUtils.parseIntSafe(iList[3]) - GameUtils.calcTier(grade, level - 1);
                    // When stones run short it returns without touching holding, so the check runs
                    // again on every tick until release.
                    if(sCnt < 0) return;
                    String sCntStr = GameSave.getInstance().encodeValue(sCnt);

                    float op = GameUtils.parseFloatSafe(iList[4]);
                    String vType = iList[5];
                    String isSound = iList[6];

                    // update DB
                    GameSave.getInstance().updateRowById("dataInfos", 
                    "etc1", sCntStr, "level", GameSave.getInstance().encodeValue(level), GameUtils.getTranslation(itemCode));

                    iList[1] = GameUtils.encodeInt(level);
                    iList[3] = GameUtils.encodeInt(sCnt);

                    if(refreshLevel(itemCode)) {
                        holding = false;
                    }
                    // Items flagged "Y" bracket the stat change with mode 0 before and mode 1
                    // after, followed by the upgrade message.
                    if(isSound.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(0);
                    }
    
                    // Only the difference between the new and old level's bonus is added, so
                    // repeated upgrades accumulate without counting earlier levels twice.
                    double value = GameUtils.calcBonusWithBase(vType, "altarOp", level - 1, op);
                    double value2 = GameUtils.calcBonusWithBase(vType, "altarOp", level, op);
    
                    GameData.getInstance().addStatBonus(vType, value2 - value);
    
                    Label lv = prevTable.R0("levelLb_" + itemCode);
                    if(lv != null) {
                        lv.U0("+" + level);
                    }
    
                    Label oLabel2 = prevTable.R0("opDataLb_" + itemCode);
                    if(oLabel2 != null) {
                        oLabel2.U0(GameUtils.localizeWithArg("item.option." + vType,
                            GameUtils.formatWithStyle(value2, "float1")));
                    }
                    // Only the upgrade from level 0 replaces the "N" icon.
                    if(level - 1 <= 0) {
                        Actor iconActor2 = prevTable.R0("altarIcon_" + itemCode);
                        if(iconActor2 != null) {
                            ((Image)iconActor2).K0(new Drawable(GameUtils.getAtlas("icon").m(itemCode)));
                        }
                    }
                    // "ath" bonuses require the hero's stats to be recomputed.
                    if(vType.equals("ath")) {
                        GameData.getInstance().hero.updateStats();
                    }
                    if(isSound.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(1);
                        GameUtils.showUpgradeMessage(L(), 60);
                    }
    
                    SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);
    
                    // The effect actor comes from ServiceLocator and is skipped when it is null;
                    // it is also registered with the overlay stage when one exists.
                    SkillEffectActor sea = ServiceLocator.e(SkillEffectActor.class);
    
                    if(sea != null) {
                        sea.play("levelUp2", 30, 95, 120, 146);
                        prevTable.H0(sea);
                        if(GameUtils.overlayActors != null) {
                            Stage stage = GameUtils.overlayActors;
                            stage.i(sea);
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
