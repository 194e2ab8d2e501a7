package app.pet;

import app.asset.GameUtils;
import app.battle.ui.ProgressGauge;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;

/**
 * Popup for raising a hero's five option levels with crystals. Each level costs 200 and a row
 * stops at 50.
 */
public class HeroUpgradeWindow extends BasePopup
{
    String heroId;
    int heroStar = 0;
    int heroRank = 0;
    final int crystalCost = 200;
    final String[] attrNames;
    String[] skillIconNames;
    /**
     * Column 1 of a rank's row is the star-level cap for training. Column 0 of the next row is
     * shown in the rank-limit help text.
     */
    final int[][] rankTable;
    final int maxOptionLevel = 50;
    f2.h_2 trainButton = null;
    f2.h_2 enhanceButton = null;
    f2.q_2[] rowPanels = new f2.q_2[5];
    f2.i_2[] valueLabels = new f2.i_2[this.rowPanels.length];
    ProgressGauge[] progressBars = new ProgressGauge[this.valueLabels.length];
    boolean holding = false;
    float holdTimer = 0.0f;
    float holdInterval = 0.12f;
    float refreshTimer = 0.0f;
    // indices of the option rows that are still below the maximum level
    h2.b_2<Integer> maxedRows = new h2.b_2<>();
    Monster parentWindow;
    f2.q_2 mainPanel;
    f2.i_2 crystalLabel;
    f2.i_2 progressLabel;
    f2.i_2 helpLabel;
    
    public HeroUpgradeWindow(final String id, final f2.z_2.d_2 cfg, final Monster parent) {
        super(id, cfg);
        this.attrNames = GameData.getInstance().optionNames;
        this.skillIconNames = new String[] { "grow2Skill1", "grow2Skill2", "grow2Skill3", "grow2Skill9", "grow2Skill10" };
        this.rankTable = GameData.getInstance().rankTable;
        this.parentWindow = parent;
        (this.mainPanel = new f2.q_2().E1(25.0f)).G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
        this.mainPanel.j0(40.0f, 50.0f, 520.0f, 720.0f);
        this.R1().H0(this.mainPanel);
        final f2.f_2 titleBg = new f2.f_2(GameUtils.getAtlas("gui").m("parchment"));
        titleBg.j0(this.mainPanel.O() / 2.0f - 160.0f, this.mainPanel.B() - 50.0f, 320.0f, 60.0f);
        this.mainPanel.H0(titleBg);
        final f2.i_2 titleLabel = new f2.i_2(GameUtils.getText("other.option.en"), GameUtils.getTitleStyle());
        titleLabel.j0(titleBg.P(), titleBg.R(), titleBg.O(), titleBg.B());
        titleLabel.O0(1);
        this.mainPanel.H0(titleLabel);
        final f2.q_2 crystalPanel = new f2.q_2();
        crystalPanel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("titleBg2")));
        crystalPanel.j0(this.mainPanel.O() / 2.0f - 80.0f, titleBg.R() - 60.0f, 160.0f, 40.0f);
        crystalPanel.y0(d2.i_2.enabled);
        final f2.f_2 crystalIcon = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
        crystalIcon.j0(5.0f, 6.0f, 28.0f, 28.0f);
        crystalPanel.H0(crystalIcon);
        (this.crystalLabel = new f2.i_2("", GameUtils.getNumberStyle())).O0(16);
        this.crystalLabel.j0(50.0f, 5.0f, 100.0f, 30.0f);
        this.crystalLabel.R0(0.9f);
        crystalPanel.H0(this.crystalLabel);
        this.mainPanel.H0(crystalPanel);
        crystalPanel.o(new g2.d_2() {
            @Override
            public void l(final d2.f_2 event, final float x, final float y) {
                GameUtils.showItemInfo(HeroUpgradeWindow.this.L(), "crystal", 275, 812);
            }
        });
        final f2.f_2 lineImg = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
        lineImg.j0(this.mainPanel.O() / 2.0f - 220.0f, crystalPanel.R() - 30.0f, 440.0f, 14.0f);
        this.mainPanel.H0(lineImg);
        final f2.i_2 infoLabel = new f2.i_2(GameUtils.getText("other.hasInfo"), GameUtils.getTextStyle());
        infoLabel.j0(40.0f, lineImg.R() + 17.0f, 150.0f, 20.0f);
        infoLabel.O0(8);
        infoLabel.l0(k1.b_2.f);
        this.mainPanel.H0(infoLabel);
        // resets all option levels of the hero to zero
        final g2.c_2 refreshListener = new g2.c_2() {
            @Override
            public void b(final g2.c_2.a_2 event, final d2.b_2 button) {
                try {
                    GameUtils.getActivePopup().T1(null);
                    SoundManager.getInstance().play("coin2");
                    // Cache edits happen between setUpdating(0) and setUpdating(1), the same
                    // bracket used by enhance and trainOnce.
                    GameData.getInstance().setUpdating(0);
                    // The five saved option columns and the cached fields 15 to 19 are zeroed
                    // together, so both copies agree.
                    GameSave.getInstance().updateColumns("hero", "opData1", "0", "opData2", "0", "opData3", "0", "opData4", "0", "opData5", "0", GameUtils.toHeroKey(HeroUpgradeWindow.this.heroId));
                    final String[] heroData = GameData.getInstance().getHeroData(HeroUpgradeWindow.this.heroId);
                    final String zero = GameUtils.encodeText("0");
                    heroData[15] = zero;
                    heroData[16] = zero;
                    heroData[17] = zero;
                    heroData[18] = zero;
                    heroData[19] = zero;
                    GameData.getInstance().applyHeroData();
                    GameData.getInstance().setUpdating(1);
                    GameUtils.refreshHeroPanel(HeroUpgradeWindow.this.L(), 205.0f);
                    // Reopening rebuilds the labels, gauges and maxedRows from the zeroed data.
                    HeroUpgradeWindow.this.open(HeroUpgradeWindow.this.heroId);
                    if (HeroUpgradeWindow.this.parentWindow != null && HeroUpgradeWindow.this.parentWindow.noticeBadge != null) {
                        // The parent's badge is made visible after a reset. It is hidden after an
                        // enhance or when the star cap is reached in trainOnce.
                        HeroUpgradeWindow.this.parentWindow.noticeBadge.z0(true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        final d2.b_2 refreshButton = new f2.f_2(GameUtils.getAtlas("gui").m("btn_refresh_n"));
        refreshButton.j0(this.mainPanel.O() - 70.0f, lineImg.R() + 20.0f, 30.0f, 30.0f);
        this.mainPanel.H0(refreshButton);
        refreshButton.o(new g2.d_2() {
            @Override
            public void l(final d2.f_2 event, final float x, final float y) {
                if (HeroUpgradeWindow.this.L() != null) {
                    GameUtils.getConfirmPopup(HeroUpgradeWindow.this.L()).showConfirm("common", refreshListener, GameUtils.getText("other.option.en"), GameUtils.getText("other.option.en.reset"), "", "");
                }
            }
        });
        final f2.k_2.a_2 barStyle = new f2.k_2.a_2();
        (barStyle.e = new g2.l_2(GameUtils.getAtlas("gui").m("Bar_Yellow_Front"))).c(24.0f);
        barStyle.c = GameUtils.createColorDrawable(0, 22, k1.b_2.i);
        // attrNames must have no more than five entries, matching rowPanels and skillIconNames, or
        // indexing here goes out of bounds.
        for (int i = 0; i < this.attrNames.length; ++i) {
            this.rowPanels[i] = new f2.q_2();
            this.rowPanels[i].G1(new g2.l_2(GameUtils.getAtlas("gui").m("detailBg")));
            final f2.f_2 skillIcon = new f2.f_2(GameUtils.getAtlas("icon").m(this.skillIconNames[i]));
            skillIcon.j0(10.0f, 10.0f, 60.0f, 60.0f);
            this.rowPanels[i].H0(skillIcon);
            this.valueLabels[i] = new f2.i_2("", GameUtils.getTextStyle());
            this.valueLabels[i].j0(90.0f, 46.0f, 200.0f, 20.0f);
            this.rowPanels[i].H0(this.valueLabels[i]);
            // The gauge runs from 0 to 50 in steps of 1, matching maxOptionLevel.
            this.progressBars[i] = new ProgressGauge(0.0f, 50.0f, 1.0f, false, 330.0f, 26.0f, barStyle);
            this.progressBars[i].j0(90.0f, 12.0f, 330.0f, 26.0f);
            this.rowPanels[i].H0(this.progressBars[i]);
            this.mainPanel.g1(this.rowPanels[i]).x(450.0f).i(80.0f).r(8.0f).s();
        }
        (this.trainButton = new f2.h_2("", GameUtils.getButtonStyle())).j0(this.mainPanel.O() / 2.0f - 185.0f, 30.0f, 180.0f, 80.0f);
        this.trainButton.W1().p(10.0f).r(15.0f);
        this.mainPanel.H0(this.trainButton);
        final d2.b_2 costIcon = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
        costIcon.j0(15.0f, 21.0f, 28.0f, 28.0f);
        this.trainButton.H0(costIcon);
        // holding the train button repeats training
        this.trainButton.o(new d2.g_2() {
            @Override
            public boolean i(final d2.f_2 event, final float x, final float y, final int pointer, final int button) {
                // The timer starts above the interval, so the next frame trains once right away.
                // After that, one step follows every holdInterval while the button stays down.
                HeroUpgradeWindow.this.holdTimer = 0.4f;
                HeroUpgradeWindow.this.holdInterval = 0.12f;
                HeroUpgradeWindow.this.holding = true;
                return true;
            }
            
            @Override
            public void k(final d2.f_2 event, final float x, final float y, final int pointer, final int button) {
                HeroUpgradeWindow.this.holding = false;
            }
        });
        (this.progressLabel = new f2.i_2("", GameUtils.getNumberStyle())).j0(0.0f, 50.0f, 180.0f, 15.0f);
        this.progressLabel.l0(k1.b_2.C);
        this.progressLabel.O0(1);
        this.trainButton.H0(this.progressLabel);
        (this.enhanceButton = new f2.h_2("", GameUtils.getButtonStyle())).j0(this.mainPanel.O() / 2.0f + 5.0f, 30.0f, 180.0f, 80.0f);
        this.enhanceButton.W1().p(10.0f).r(15.0f);
        this.mainPanel.H0(this.enhanceButton);
        final f2.i_2 enhanceLabel = new f2.i_2(GameUtils.getText("other.enhance.max"), GameUtils.getTextStyle());
        enhanceLabel.j0(0.0f, 50.0f, 180.0f, 15.0f);
        enhanceLabel.l0(k1.b_2.C);
        enhanceLabel.O0(1);
        this.enhanceButton.H0(enhanceLabel);
        final d2.b_2 crystalIcon2 = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
        crystalIcon2.j0(15.0f, 21.0f, 28.0f, 28.0f);
        this.enhanceButton.H0(crystalIcon2);
        // trains all remaining steps up to the cap at once
        this.enhanceButton.o(new g2.c_2() {
            @Override
            public void b(final g2.c_2.a_2 event, final d2.b_2 button) {
                try {
                    final int starLevel = GameData.getInstance().getStarLevel(HeroUpgradeWindow.this.heroId);
                    final int levelCap = GameData.getInstance().getLevelCap(starLevel, HeroUpgradeWindow.this.heroRank);
                    final String crystalStr = GameSave.getInstance().getCrystal(false);
                    // A non-numeric amount throws here before anything is spent. The catch below
                    // only prints it.
                    final long crystal = Long.parseLong(crystalStr);
                    // The int product is widened to long only after multiplying. For example,
                    // levelCap 7 costs 1400 crystals, the same 200 per step that trainOnce
                    // charges.
                    final long totalCost = levelCap * 200;
                    if (totalCost > crystal) {
                        if (HeroUpgradeWindow.this.L() != null) {
                            GameUtils.showToast(HeroUpgradeWindow.this.L(), GameUtils.getText("error.buy.crystal"));
                        }
                        return;
                    }
                    // Crystals are taken and the label refreshed before the levels are written.
                    GameSave.getInstance().spendCrystal(false, totalCost);
                    HeroUpgradeWindow.this.refreshCrystalLabel();
                    GameData.getInstance().onCrystalSpent();
                    final String[] heroData = GameData.getInstance().getHeroData(HeroUpgradeWindow.this.heroId);
                    // Levels are raised in a copy, so the cached array is only touched after every
                    // step has been counted.
                    final String[] tempData = heroData.clone();
                    for (int j = 0; j < levelCap; ++j) {
                        final int row = HeroUpgradeWindow.this.maxedRows.x();
                        final int field = row + 15;
                        final int currentLv = GameUtils.decodeNumber(tempData[field]) + 1;
                        tempData[field] = GameUtils.encodeNumber(currentLv);
                        // A row that reaches 50 is passed to A so later steps in this loop no
                        // longer count it as below the maximum.
                        if (currentLv >= 50) {
                            HeroUpgradeWindow.this.maxedRows.A(row, true);
                        }
                    }
                    GameData.getInstance().setUpdating(0);
                    // Every row is copied back, not just the trained ones. The save column gets
                    // the plain decimal text, while the cache gets the encoded form.
                    for (int i = 0; i < HeroUpgradeWindow.this.attrNames.length; ++i) {
                        final int field2 = i + 15;
                        final int lv = GameUtils.decodeNumber(tempData[field2]);
                        heroData[field2] = GameUtils.encodeNumber(lv);
                        final String codeChar = Integer.toString(lv);
                        final String fieldKey = "opData" + (i + 1);
                        GameSave.getInstance().updateColumn("hero", fieldKey, codeChar, GameUtils.toHeroKey(HeroUpgradeWindow.this.heroId));
                    }
                    GameData.getInstance().applyHeroData();
                    SoundManager.getInstance().play("btnClick3");
                    GameData.getInstance().setUpdating(1);
                    GameUtils.refreshHeroPanel(HeroUpgradeWindow.this.L(), 205.0f);
                    HeroUpgradeWindow.this.open(HeroUpgradeWindow.this.heroId);
                    if (HeroUpgradeWindow.this.parentWindow != null && HeroUpgradeWindow.this.parentWindow.noticeBadge != null) {
                        HeroUpgradeWindow.this.parentWindow.noticeBadge.z0(false);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        (this.helpLabel = new f2.i_2("", GameUtils.getTitleStyle())).j0(this.mainPanel.O() / 2.0f - 90.0f, 68.0f, 180.0f, 20.0f);
        this.helpLabel.O0(1);
        this.helpLabel.R0(1.04f);
        this.helpLabel.z0(false);
        this.mainPanel.H0(this.helpLabel);
        final f2.q_2 mainPanel = this.mainPanel;
        mainPanel.H0(this.createCloseButton(mainPanel.O() - 50.0f, this.mainPanel.B() - 45.0f));
        // a click outside the main panel closes the window
        this.o(new g2.d_2() {
            @Override
            public void l(final d2.f_2 event, final float x, final float y) {
                // A click exactly on the left or bottom edge of the panel counts as outside. A
                // click on the right or top edge counts as inside.
                if (event.e() instanceof HeroUpgradeWindow && (x <= HeroUpgradeWindow.this.mainPanel.P() || x > HeroUpgradeWindow.this.mainPanel.P() + HeroUpgradeWindow.this.mainPanel.O() || y <= HeroUpgradeWindow.this.mainPanel.R() || y > HeroUpgradeWindow.this.mainPanel.R() + HeroUpgradeWindow.this.mainPanel.B())) {
                    HeroUpgradeWindow.this.T1(null);
                }
            }
        });
    }
    
    @Override
    public void open(final String objId) {
        super.prepare();
        this.heroId = objId;
        // Hold state is reset so a press carried over from an earlier opening cannot keep
        // training.
        this.refreshTimer = 0.0f;
        this.holding = false;
        this.holdTimer = 0.0f;
        this.holdInterval = 0.12f;
        this.refreshCrystalLabel();
        // The list is cleared before it is rebuilt. Otherwise reopening the window would list rows
        // twice.
        if (this.maxedRows.g > 0) {
            this.maxedRows.clear();
        }
        final String[] heroData = GameData.getInstance().getHeroData(this.heroId);
        this.heroRank = GameUtils.decodeNumber(heroData[0]);
        this.heroStar = GameUtils.decodeNumber(heroData[3]);
        for (int i = 0; i < this.attrNames.length; ++i) {
            // Fields 15 to 19 of the hero data hold the five option levels in encoded form. The
            // reset, enhance and train paths use the same offsets.
            final int lv = GameUtils.decodeNumber(heroData[i + 15]);
            final double optionValue = GameUtils.getOptionValue("h" + this.attrNames[i], "hopData", lv, this.heroStar);
            this.valueLabels[i].U0(GameUtils.formatText("item.option." + this.attrNames[i], GameUtils.formatDecimal(optionValue, "float1")));
            this.progressBars[i].e1(lv);
            if (lv < this.maxOptionLevel) {
                this.maxedRows.i(i);
            }
        }
        // With every row at 50, the train button shows "Max" and the progress label a fixed full
        // "10 / 10".
        if (this.maxedRows.g <= 0) {
            this.trainButton.R1(true);
            this.trainButton.a2("Max");
            this.trainButton.z0(true);
            this.progressLabel.U0("10 / 10");
            this.helpLabel.z0(false);
            this.enhanceButton.a2("Max");
        }
        else {
            // Ranks past the last table row use the last row. With six rows, rank 9 reads
            // rankTable[5][1].
            final int starCap = (this.heroRank >= this.rankTable.length - 1) ? this.rankTable[this.rankTable.length - 1][1] : this.rankTable[this.heroRank][1];
            final int heroStarLevel = GameData.getInstance().getStarLevel(this.heroId);
            if (heroStarLevel >= starCap) {
                this.showRankLimit();
            }
            else {
                this.helpLabel.z0(false);
                this.trainButton.R1(false);
                this.trainButton.z0(true);
                this.trainButton.a2(GameUtils.formatAmount(200.0, 6));
                // Only the position within the current block of ten is shown. For example, star
                // level 23 shows "3 / 10".
                final int progress = heroStarLevel % 10;
                this.progressLabel.U0(progress + " / 10");
                this.enhanceButton.R1(false);
                this.enhanceButton.z0(true);
                final int levelCap = GameData.getInstance().getLevelCap(heroStarLevel, this.heroRank);
                final int totalCostCalc = levelCap * 200;
                this.enhanceButton.a2(GameUtils.formatAmount(totalCostCalc, 6));
                final String crystalStr = GameSave.getInstance().getCrystal(false);
                final long crystal = Long.parseLong(crystalStr);
                // Enhance ends R1(false) only when both 200 crystals and the full enhance price
                // are covered. Every other path reaches R1(true) below.
                if (200L > crystal) {
                    this.trainButton.R1(true);
                }
                else {
                    this.trainButton.R1(false);
                    if (totalCostCalc <= crystal) {
                        this.enhanceButton.R1(false);
                        return;
                    }
                }
                this.enhanceButton.R1(true);
            }
        }
    }
    
    /**
     * The label shows getCrystal(true), while the purchase paths parse getCrystal(false) as a
     * long.
     */
    public void refreshCrystalLabel() {
        if (this.crystalLabel != null) {
            this.crystalLabel.U0(GameSave.getInstance().getCrystal(true));
        }
    }
    
    // hides both buttons and shows the rank needed for further training
    public void showRankLimit() {
        this.trainButton.R1(true);
        this.trainButton.a2("");
        this.trainButton.z0(false);
        this.enhanceButton.R1(true);
        this.enhanceButton.z0(false);
        this.helpLabel.z0(true);
        if (this.heroRank >= this.rankTable.length - 1) {
            this.helpLabel.l0(k1.b_2.E);
            this.helpLabel.U0("Max");
        }
        else {
            this.helpLabel.l0(k1.b_2.e);
            // The help text names column 0 of the next rank's row.
            this.helpLabel.U0(GameUtils.formatText("other.hero.help1", Integer.toString(this.rankTable[this.heroRank + 1][0])));
        }
    }
    
    // raises one option row below the maximum by a single level
    public void trainOnce() {
        // When the train button is in the R1(true) state, a running hold is stopped. This keeps
        // repeats from continuing once training is blocked.
        if (this.trainButton.M1()) {
            this.holding = false;
            return;
        }
        try {
            final String crystalStr = GameSave.getInstance().getCrystal(false);
            final long crystal = Long.parseLong(crystalStr);
            if (200L > crystal) {
                if (this.L() != null) {
                    GameUtils.showToast(this.L(), GameUtils.getText("error.buy.crystal"));
                }
                return;
            }
            final String[] heroData = GameData.getInstance().getHeroData(this.heroId);
            final int row = this.maxedRows.x();
            final String fieldKey = "opData" + (row + 1);
            final int field = row + 15;
            final int currentLv = GameUtils.decodeNumber(heroData[field]);
            // Here the level is decoded from the cached data, not taken from maxedRows, so a row
            // already at 50 is left unchanged and nothing is charged.
            if (currentLv >= 50) {
                return;
            }
            final int nextLv = currentLv + 1;
            final String codeChar = Integer.toString(nextLv);
            // The save column and the crystal charge are written before the cached level and the
            // display.
            GameSave.getInstance().updateColumn("hero", fieldKey, codeChar, GameUtils.toHeroKey(this.heroId));
            GameSave.getInstance().spendCrystal(false, 200L);
            this.refreshCrystalLabel();
            GameData.getInstance().onCrystalSpent();
            GameData.getInstance().setUpdating(0);
            heroData[field] = GameUtils.encodeNumber(nextLv);
            // addStat receives only the change between the two levels. If the value goes from 1.5
            // to 1.8, 0.3 is added, not 1.8.
            final double oldValue = GameUtils.getOptionValue("h" + fieldKey, "hopData", currentLv, this.heroStar);
            final double newValue = GameUtils.getOptionValue("h" + fieldKey, "hopData", nextLv, this.heroStar);
            GameData.getInstance().addStat("h" + fieldKey, newValue - oldValue);
            this.progressBars[row].e1(nextLv);
            this.valueLabels[row].U0(GameUtils.formatText("item.option." + fieldKey, GameUtils.formatDecimal(newValue, "float1")));
            if (nextLv >= this.maxOptionLevel) {
                this.maxedRows.A(row, true);
            }
            if (this.maxedRows.g <= 0) {
                this.trainButton.R1(true);
                this.trainButton.a2("Max");
                this.progressLabel.U0("10 / 10");
            }
            else {
                // The star level is read again after the step, since this training may have
                // reached the rank's cap.
                final int starCap = (this.heroRank >= this.rankTable.length - 1) ? this.rankTable[this.rankTable.length - 1][1] : this.rankTable[this.heroRank][1];
                final int heroStarLevel = GameData.getInstance().getStarLevel(this.heroId);
                if (heroStarLevel >= starCap) {
                    this.showRankLimit();
                    if (this.parentWindow != null && this.parentWindow.noticeBadge != null) {
                        this.parentWindow.noticeBadge.z0(false);
                    }
                }
                else {
                    final int progress = heroStarLevel % 10;
                    this.progressLabel.U0(progress + " / 10");
                    final int levelCap = GameData.getInstance().getLevelCap(heroStarLevel, this.heroRank);
                    final int totalCostCalc = levelCap * 200;
                    this.enhanceButton.a2(GameUtils.formatAmount(totalCostCalc, 6));
                    // The amount is read again after the 200 just spent, so the button states
                    // reflect the new balance.
                    final String newCrystalStr = GameSave.getInstance().getCrystal(false);
                    final long newCrystal = Long.parseLong(newCrystalStr);
                    if (200L > newCrystal) {
                        this.trainButton.R1(true);
                        this.enhanceButton.R1(true);
                    }
                    else {
                        this.trainButton.R1(false);
                        if (totalCostCalc <= newCrystal) {
                            this.enhanceButton.R1(false);
                        }
                        else {
                            this.enhanceButton.R1(true);
                        }
                    }
                }
            }
            SoundManager.getInstance().playWithVolume("btnClick3", 0.3f);
            final SkillEffectActor effect = h2.e0_2.e(SkillEffectActor.class);
            // Without an effect, only the animation is skipped; the level change above is already
            // applied.
            if (effect != null) {
                effect.startLevelUp(-26.0f, -26.0f, 130.0f, 132.0f);
                this.rowPanels[row].H0(effect);
                if (GameUtils.overlayActors != null) {
                    GameUtils.overlayActors.i(effect);
                }
            }
            GameData.getInstance().setUpdating(1);
            GameUtils.refreshHeroPanel(this.L(), 205.0f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void l(final float dt) {
        super.l(dt);
        if (this.holding) {
            this.holdTimer += dt;
            if (this.holdTimer >= this.holdInterval) {
                // Resetting to zero instead of subtracting allows at most one step per frame. At
                // 0.12 s that is about eight steps a second.
                this.holdTimer = 0.0f;
                this.trainOnce();
            }
        }
        this.refreshTimer += dt;
        // The label is re-read every 3 seconds even if no training happens in this window.
        if (this.refreshTimer >= 3.0f) {
            this.refreshTimer = 0.0f;
            this.refreshCrystalLabel();
        }
    }
}
