package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.Monster;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.GrowthTables;
import app.sound.SoundManager;
import java.util.Locale;

public class StageSelectScreen extends BasePopup {

    // 200개 스테이지 단위로 선택하는 탭 버튼
    f2.h_2[] stageTabs = new f2.h_2[GameUtils.maxStageLevel / 200];
    // 하나의 스테이지의 20개의 난이도
    f2.h_2[] stageButtons = new f2.h_2[20];
    f2.f_2[] stageLockIcons = new f2.f_2[20]; // 스테이지 잠금 아이콘 저장
    // 보상 항목 테이블: 스테이지 보상 12개 항목
    String[] itemNames = {"exp", "gold", "enhanceStone", "magicStone", "crystal",
                          "monsterFood", "altarStone", "itemShopStone", "keyM", "s1", "c1", "r1"};

    f2.q_2[] rewardSlots = new f2.q_2[itemNames.length];
    f2.f_2[] rewardIcons = new f2.f_2[itemNames.length];
    f2.i_2[] rewardCounts = new f2.i_2[itemNames.length];
    private int selectedStage = 1;
    private int maxUnlockedStage = 1;
    /**
     * At most nine preview monsters across row A and row B.
     */
    BattleUnit[] monsterSlots = new Monster[9];
    f2.q_2[] monsterSlotPanels = new f2.q_2[monsterSlots.length];
    /**
     * Best-wave thresholds per stage group, read by selectStage to decide whether the monster
     * preview is shown.
     */
    int[] stageThresholds = new int[]{1, 20, 40, 60, 80, 100, 120, 140, 160, 180};
    int lastSlotCount = 0;
    String lastWeaponIconA = "";
    String lastWeaponIconB = "";
    String lastRareWeaponIcon = "";
    BattleStage screenListener;
    f2.q_2 mainPanel;
    f2.l_2 headerPanel;
    f2.b_2<f2.h_2> chapterGroup;
    f2.b_2<f2.g_2> stageGroup;
    f2.i_2 titleLabel;
    f2.l_2 levelPanel;
    f2.b_2<f2.h_2> levelGroup;
    f2.q_2 groundBackground;
    f2.q_2 monsterPanel;
    f2.q_2 rewardContentPanel;
    f2.l_2 rewardPanel;
    f2.i_2 monsterLabelA;
    f2.i_2 monsterLabelB;
    f2.i_2 rareLabel;
    f2.h_2 moveToStageButton;
    f2.h_2 moveToLastButton;
    f2.q_2 bottomPanel;
    ProgressGauge progressBar;
    f2.i_2 progressLabel;
    f2.f_2 rewardButton;
    f2.f_2 rewardSubIcon;
    f2.i_2 rewardText;
    f2.f_2 rewardAlertIcon;


    // screenListener: 스테이지 시작, 경고 상태 등을 상위 스크린에 전달한다.
    public StageSelectScreen(String sLayout, f2.z_2.d_2 config, BattleStage Listener) {
        super(sLayout, config);
        this.screenListener = Listener;
        mainPanel = new f2.q_2();
        mainPanel.j0(0, 245, 700, 850);
        R1().H0(mainPanel);

        // 상단 스테이지 탭 버튼 등록
        f2.h_2.a_2 styleB = new f2.h_2.a_2();
        styleB.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
        styleB.a = new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg_normal"));
        styleB.f = styleB.b = new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg_dim"));

        f2.q_2 content = new f2.q_2().A1();
        headerPanel = new f2.l_2(content, new f2.l_2.d_2());
        headerPanel.B1(false);
        headerPanel.j0(40, mainPanel.B() - 105, 620, 55);
        mainPanel.H0(headerPanel);

        for(int i=0; i<stageTabs.length; i++) {
            if (i == 0) stageTabs[i] = new f2.h_2(GameUtils.localize("stage.type"+i), styleB);
            else stageTabs[i] = new f2.h_2(GameUtils.localize("stage.type"+i), styleB);
            if(GameSave.getInstance().getLanguage().equals("ko") == false) {
                stageTabs[i].V1().R0(0.88f);
            }
            content.g1(stageTabs[i]).x(100).i(55).q(2);
        }

        g2.c_2 tabListener = new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                f2.h_2 button = (f2.h_2) actor;
                if (!button.L1()) return;
                SoundManager.getInstance().playEffect("uiClick1");
                selectStage(-1, false);
            }
        };

        chapterGroup = new f2.b_2<>();
        chapterGroup.i(1); chapterGroup.h(1);
        for(int i=0; i<stageTabs.length; i++) {
            chapterGroup.a(stageTabs[i]);
            stageTabs[i].o(tabListener);
        }
        f2.f_2 image = new f2.f_2(GameUtils.getAtlas("gui").m("line"));
        image.j0(40, headerPanel.R() - 5, 620,4);
        mainPanel.H0(image);

        // 스테이지 선택
        float y = headerPanel.R() - 95;
        image = new f2.f_2(GameUtils.getAtlas("gui").m("p1"));
        image.j0(mainPanel.O()/2-250, y+20, 500, 14);
        mainPanel.H0(image);

        f2.g_2.a_2 styleIB = new f2.g_2.a_2();
        styleIB.a = new g2.l_2(GameUtils.getAtlas("icon").m("play_stage"));
        styleIB.f = new g2.l_2(GameUtils.getAtlas("icon").m("play_stage_point_blue"));
        stageGroup = new f2.b_2<>();
        stageGroup.i(1); stageGroup.h(1);
        int x = 110;
        for(int i=0; i<10; i++) {
            f2.g_2 imageButton = new f2.g_2(styleIB);
            imageButton.o0((i+1)+"");
            imageButton.j0(x, image.R()+(image.B()/2-16.5f), 30, 33);
            mainPanel.H0(imageButton);
            x += 50;
            stageGroup.a(imageButton);
            imageButton.o(new g2.d_2() {
                @Override
                public void l(d2.f_2 event, float x, float y) {
                    selectStage(-1, false);
                }
            });
        }

        float pageY = y - 5;

        StateIcon leftArrow = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_prev"),
            10, 45, pageY, 40, 60);
        leftArrow.o0("left");
        mainPanel.H0(leftArrow);

        StateIcon rightArrow = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_next"),
            10, mainPanel.O()-(45+40), pageY, 40, 60);
        rightArrow.o0("right");
        mainPanel.H0(rightArrow);

        g2.d_2 stageTypeListener = new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                String name = event.e().D();
                // A tap without a name is ignored. The arrows are named left and right.
                if(name == null || name.equals("")) return;
                int index = stageGroup.g();
                if(name.equals("left")) {
                    // The left arrow stops at the first stage group and the right arrow at the
                    // tenth, index 9.
                    if (index <= 0) return;
                    index--;
                } else if(name.equals("right")) {
                    if(index >= 9) return;
                    index++;
                }
                f2.g_2 imageButton = (f2.g_2) stageGroup.e().get(index);
                imageButton.P1(true);
                selectStage(-1, false);
            }
        };
        leftArrow.o(stageTypeListener);
        rightArrow.o(stageTypeListener);

        image = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
        image.j0(mainPanel.O()/2-200, mainPanel.B()-265, 400, 15);
        mainPanel.H0(image);

        titleLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        titleLabel.j0(mainPanel.O()/2-200, image.R()+25, 400, 20);
        titleLabel.O0(1);
        titleLabel.R0(1.1f);
        mainPanel.H0(titleLabel);

        f2.q_2 stagePanel = new f2.q_2().A1().D1(10);
        levelPanel = new f2.l_2(stagePanel, new f2.l_2.d_2());
        levelPanel.B1(false);
        levelPanel.j0(50, image.R()-160, 600, 160);
        mainPanel.H0(levelPanel);

        f2.h_2.a_2 styleB2 = new f2.h_2.a_2();
        styleB2.p = Assets.manager.x(Assets.numFont1Name, l1.c_2.class);
        styleB2.a = new g2.l_2(GameUtils.getAtlas("icon").m("levelPanel"));
        styleB2.f = new g2.l_2(GameUtils.getAtlas("icon").m("levelPanel2"));
        levelGroup = new f2.b_2<>();
        levelGroup.i(1); levelGroup.h(1);
        for(int i=0; i<20; i++) {
            stageButtons[i] = new f2.h_2("", styleB2);
            stageButtons[i].w0(100, 100);
            stageButtons[i].o0("");
            stageLockIcons[i] = new f2.f_2(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
            stageLockIcons[i].j0(36, 30, 28, 40);
            stageLockIcons[i].z0(false);
            stageButtons[i].H0(stageLockIcons[i]);
            stagePanel.g1(stageButtons[i]).x(100).i(100).q(20);
            levelGroup.a(stageButtons[i]);
            stageButtons[i].o(new g2.d_2() {
                @Override
                public void l(d2.f_2 event, float x, float y) {
                    GameUtils.consume("stageInfoBtnTaps!");
                    selectStage(0, false);
                }
            });
        }

        f2.h_2.a_2 styleB3 = new f2.h_2.a_2();
        styleB3.p = Assets.manager.x(Assets.numFont1Name, l1.c_2.class);
        styleB3.a = new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg1"));
        styleB3.e = new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg2"));
        groundBackground = new f2.q_2().E1(70);
        groundBackground.o0("");
        groundBackground.j0(mainPanel.O()/2-260, levelPanel.R()-180, 520, 180);
        mainPanel.H0(groundBackground);

        monsterPanel = new f2.q_2();
        monsterPanel.j0(groundBackground.P(), groundBackground.R()+5, groundBackground.O(), 50);
        mainPanel.H0(monsterPanel);

        image = new f2.f_2(GameUtils.getAtlas("gui").m("lineReward"));
        image.j0(100, groundBackground.R()-45, 500, 16);
        mainPanel.H0(image);

        content = rewardContentPanel = new f2.q_2().A1();
        rewardPanel = new f2.l_2(content, new f2.l_2.d_2());
        rewardPanel.B1(false);
        rewardPanel.j0(75, groundBackground.R()-180, 550, 120);
        mainPanel.H0(rewardPanel);

        monsterLabelA = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        monsterLabelA.j0(0, 5, 100, 20);
        monsterLabelA.O0(1);
        monsterLabelA.R0(0.78f);
        monsterLabelA.y0(d2.i_2.disabled);

        monsterLabelB = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        monsterLabelB.j0(0, 5, 100, 20);
        monsterLabelB.O0(1);
        monsterLabelB.R0(0.78f);
        monsterLabelB.y0(d2.i_2.disabled);

        rareLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        rareLabel.j0(0, 5, 100, 20);
        rareLabel.O0(1);
        rareLabel.R0(0.78f);
        rareLabel.y0(d2.i_2.disabled);
        for(int i=0; i<rewardSlots.length; i++) {
            final String itemName = itemNames[i];
            rewardSlots[i] = new f2.q_2();
            rewardSlots[i].G1(new g2.l_2(GameUtils.getAtlas("icon").m(GameUtils.getDefaultWeaponKey(""))));
            rewardSlots[i].o0(itemNames[i]);
            rewardSlots[i].y0(d2.i_2.enabled);
            rewardSlots[i].o(new g2.d_2() {
                @Override
                public void l(d2.f_2 event, float x, float y) {
                    // The popup x is shifted by the reward row's scroll value, so it lines up with
                    // the tapped slot.
                    int px = (int)event.e().P()+80-(int)rewardPanel.s1();
                    // Slots and icons are named after their item, and that name selects the popup
                    // content. Slots 9-11 are renamed per stage in updateMonsterPreview.
                    String itemName = event.e().D();
                    if (itemName != null) {
                        GameUtils.showPopup(L(),
                            itemName,
                            px, 430);
                    }
                }
            });
            rewardIcons[i] = new f2.f_2(GameUtils.getAtlas("icon").m(itemNames[i]));
            GameUtils.layoutIcon(100, itemNames[i], rewardIcons[i]);
            rewardIcons[i].o0(itemName);
            rewardIcons[i].y0(d2.i_2.disabled);
            rewardSlots[i].H0(rewardIcons[i]);
            // Slots 0-6 get a centred amount label. Later slots get a small top-left percent label
            // instead.
            if(i < 7) {
                rewardCounts[i] = new f2.i_2("", GameUtils.getPanelButtonStyle());
                rewardCounts[i].j0(0, 5, 100, 20);
                rewardCounts[i].O0(1);
                rewardCounts[i].R0(0.9f);
                // These five items also show a fixed percent rate read once from GameData at
                // construction.
                if(itemName.equals("magicStone") || itemName.equals("enhanceStone") || itemName.equals("crystal")
                || itemName.equals("monsterFood") || itemName.equals("altarStone")){
                    float val = (float) GameData.getInstance().getRate(itemName + "Per");
                    f2.i_2 label = new f2.i_2(""+String.format(Locale.KOREA, "%.2f",val)+"%", GameUtils.getPanelButtonStyle());
                    label.j0(5, 75, 75, 20);
                    label.R0(0.75f);
                    label.O0(8);
                    rewardSlots[i].H0(label);
                }
            }else {
                rewardCounts[i] = new f2.i_2("", GameUtils.getPanelButtonStyle());
                rewardCounts[i].j0(5, 75, 90, 20);
                rewardCounts[i].O0(8);
                rewardCounts[i].R0(0.75f);
            }
            rewardCounts[i].y0(d2.i_2.disabled);
            // Slots 9-11 also carry the grade label for their drop.
            if(i == 9) rewardSlots[i].H0(monsterLabelA);
            else if(i == 10) rewardSlots[i].H0(monsterLabelB);
            else if(i == 11) rewardSlots[i].H0(rareLabel);
            rewardSlots[i].H0(rewardCounts[i]);
        }

        styleB3 = new f2.h_2.a_2();
        styleB3.p = Assets.manager.x(Assets.koFont2Name, l1.c_2.class);
        styleB3.a = new g2.l_2(GameUtils.getAtlas("gui").m("pause_btn_resume_n"));
        styleB3.b = new g2.l_2(GameUtils.getAtlas("gui").m("pause_btn_resume_f"));
        moveToStageButton = new f2.h_2(GameUtils.localize("other.move.stage"), styleB3);
        moveToStageButton.j0(430, rewardPanel.R() - 110, 90, 90);
        moveToStageButton.W1().r(67.0f);
        moveToStageButton.V1().R0(0.94f);
        moveToStageButton.V1().l0(k1.b_2.f);
        mainPanel.H0(moveToStageButton);
        moveToStageButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                SoundManager.getInstance().playEffect("uiClick1");
                int chapterIndex = chapterGroup.g();
                int stageIndex = stageGroup.g();
                int levelIndex = levelGroup.g();
                // With no level selected there is no wave to start, so the tap does nothing.
                if(levelIndex < 0) {
                    return;
                }
                levelIndex += 1;
                // The wave number is rebuilt from the three selections: 200 per tab, 20 per stage
                // group, then the 1-based level. For example, tab 1, group 3 and level index 4
                // give 1*200 + 3*20 + 5 = 265. A value above the best wave is replaced by the best
                // wave, so this button can never start a wave that has not been reached.
                int stageWave = chapterIndex * 200 + stageIndex * 20 + levelIndex;
                maxUnlockedStage = GameSave.getInstance().getBestWave();
                String selectedWave = stageWave > maxUnlockedStage
                    ? GameUtils.encodeInt(maxUnlockedStage)
                    : GameUtils.encodeInt(stageWave);
                try {
                    GameSave.getInstance().updateWave(selectedWave);
                    screenListener.startStage(selectedWave, 'N');
                    T1(null);
                    SoundManager.getInstance().playEffectVolume("uiClick2");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        styleB3 = new f2.h_2.a_2();
        styleB3.p = Assets.manager.x(Assets.koFont2Name, l1.c_2.class);
        styleB3.a = new g2.l_2(GameUtils.getAtlas("gui").m("btn_back_n"));
        moveToLastButton = new f2.h_2(GameUtils.localize("other.move.last"), styleB3);
        moveToLastButton.j0(moveToStageButton.P() + moveToStageButton.O()+20, moveToStageButton.R(), 90, 90);
        moveToLastButton.W1().r(67.0f);
        moveToLastButton.V1().R0(0.94f);
        moveToLastButton.V1().l0(k1.b_2.f);
        mainPanel.H0(moveToLastButton);
        moveToLastButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                SoundManager.getInstance().playEffect("uiClick1");
                // This button always starts the best wave, whatever is selected.
                String selectedWave = GameUtils.encodeInt(GameSave.getInstance().getBestWave());
                try {
                    GameSave.getInstance().updateWave(selectedWave);
                    screenListener.startStage(selectedWave, 'N');
                    T1(null);
                    SoundManager.getInstance().playEffectVolume("uiClick2");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bottomPanel = new f2.q_2();
        bottomPanel.j0(75, moveToStageButton.R(), 300, 80);
        mainPanel.H0(bottomPanel);

        // 낮은 초록.
        k1.b_2 color = new k1.b_2();
        color.h(0.3f, 0.7f, 0.3f, 1f);

        f2.k_2.a_2 expBarStyle = new f2.k_2.a_2();
        expBarStyle.e = GameUtils.createColoredTexture(230, 16, color);
        expBarStyle.c = GameUtils.createColoredTexture(0, 16, color);
        // The range 0-20 in steps of 1 matches the 20 levels of one stage group.
        progressBar = new ProgressGauge(0, 20, 1, false, 220,22, expBarStyle);
        progressBar.j0(80, 5, 220, 22);
        bottomPanel.H0(progressBar);

        progressLabel = new f2.i_2("", GameUtils.getSecondaryButtonStyle());
        progressLabel.j0(progressBar.P(), progressBar.R() + 50 - 13, progressBar.O() - 5, 15);
        progressLabel.R0(0.98f);
        progressLabel.O0(16);
        bottomPanel.H0(progressLabel);

        f2.f_2 image1 = rewardButton = new f2.f_2();
        rewardButton.j0(0, 0, 80 , 80);
        rewardButton.o0("");
        bottomPanel.H0(rewardButton);

        (rewardSubIcon = new f2.f_2()).j0(rewardButton.P()+25, rewardButton.R()+25, 30, 30);
        rewardSubIcon.o0("");
        rewardSubIcon.y0(d2.i_2.disabled);
        bottomPanel.H0(rewardSubIcon);

        rewardText = new f2.i_2("", GameUtils.getSecondaryButtonStyle());
        rewardText.j0(rewardButton.P(), rewardButton.R()+5, 80, 15);
        rewardText.O0(1);
        rewardText.y0(d2.i_2.disabled);
        bottomPanel.H0(rewardText);

        rewardAlertIcon = new f2.f_2(GameUtils.getAtlas("icon").m("Exclamation_mark"));
        rewardAlertIcon.z0(false);
        rewardAlertIcon.r0(rewardButton.P()+rewardButton.O()-15, rewardButton.B()-22);
        bottomPanel.H0(rewardAlertIcon);

        image1.o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                try {
                    // The claim runs only while the alert icon is visible, and updateRewardInfo
                    // keeps that icon in step with the claim rule.
                    if(!rewardAlertIcon.X()) return;
                    maxUnlockedStage = GameSave.getInstance().getBestWave();
                    int saveLevel = Integer.parseInt(GameSave.getInstance().getValueOr("stageRewardLevel", "0"));
                    int maxLevel = GameData.getInstance().getRewardLevelLimit(maxUnlockedStage);
                    // A reward can only be claimed while the stored reward level is below the
                    // limit that GameData derives from the best wave. Each tap claims exactly one
                    // level.
                    if(saveLevel < maxLevel) {
                        // The stored level is raised before the reward is granted. If the grant
                        // throws, the level stays claimed and that reward is not paid again.
                        GameSave.getInstance().putInt("stageRewardLevel", saveLevel+1);
                        // Each stageRewards row is read as {stage needed, reward type, amount}.
                        // Types 1-3 map to magicStone, crystal and skillStone, any other type
                        // below 5 falls back to gem, and types 5 and 6 are hero grades.
                        int[] levelReward = GameData.getInstance().stageRewards[saveLevel];
                        int rewardType = levelReward[1];
                        int rewardAmount = levelReward[2];
                        String rewardName = "gem";
                        if(rewardType == 1) rewardName = "magicStone";
                        else if(rewardType == 2) rewardName = "crystal";
                        else if(rewardType == 3) rewardName = "skillStone";
                        if(rewardType < 5) {
                            GameUtils.applyReward(rewardName, rewardAmount);
                            GameUtils.showTextMessage(L(), GameUtils.localize("other.reward"),
                                rewardName, GameUtils.formatLargeNumber(rewardAmount, 6));
                        } else {
                            String hero;
                            String heroId;
                            if(rewardType == 5) {
                                hero = "5";
                                heroId = GameSave.getInstance().getHeroIdByGrade(5);
                            } else {
                                hero = "6";
                                heroId = GameSave.getInstance().getHeroIdByGrade(6);
                            }
                            String[] heroInfo = GameData.getInstance().getHeroInfo(heroId);
                            // Hero rewards add at most 5 exp, whatever amount the table holds.
                            if(rewardAmount >= 5) rewardAmount = 5;
                            int exp = GameUtils.parseIntSafe(heroInfo[2]) + rewardAmount;
                            GameSave.getInstance().updateRow("hero", "exp",
                                GameSave.getInstance().encodeValue(exp),
                                GameUtils.getTranslation(heroId));
                            // The cached heroInfo row is given the same exp that was just written
                            // to the save, so later reads of this row agree with the stored value.
                            heroInfo[2] = GameUtils.encodeInt(exp);

                            DamageDialog magicPassLvUp = GameUtils.getMessageDialog();
                            magicPassLvUp.showWeaponStage(GameUtils.localize("other.reward"), hero, "hero_" + heroId,
                                Integer.toString(rewardAmount), 1.5f);
                            GameData.getInstance().setHeroValue("heroMenuHeroIdExp", heroId, exp);
                            if(L() != null) {
                                L().X(magicPassLvUp);
                            }
                        }
                        SoundManager.getInstance().playEffect("btnClick1");
                        updateRewardInfo(true, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                // Only taps whose target is this popup itself are handled. Those that land outside
                // mainPanel's rectangle close it through T1(null), and taps inside the rectangle
                // are ignored.
                if (event.e() instanceof StageSelectScreen) {
                    if(x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O() && y > mainPanel.R() && y <= mainPanel.R() + mainPanel.B()) {
                        return;
                    }
                    T1(null);
                }
            }
        });
    }

    public void updateRewardInfo(boolean showWarning, boolean ask) {
        try {
            // Pass ask as true to re-read the best wave. Otherwise the value cached by the last
            // showItem or button tap is used.
            if(ask) this.maxUnlockedStage = GameSave.getInstance().getBestWave();
            int saveLevel = Integer.parseInt(GameSave.getInstance().getValueOr("stageRewardLevel", "0"));
            int maxLevel = GameData.getInstance().getRewardLevelLimit(maxUnlockedStage);
            boolean showIcon;
            boolean finished = false;
            // Once every reward row has been claimed, the index is held on the last row so the
            // array reads below stay in range. The text switches to the finished message, and the
            // amount text further down is skipped.
            if(saveLevel >= GameData.getInstance().stageRewards.length) {
                saveLevel = GameData.getInstance().stageRewards.length - 1;
                rewardText.U0(GameUtils.localize("other.reward.finish"));
                rewardText.l0(k1.b_2.E);
                rewardText.R0(0.92f);
                showIcon = false;
                finished = true;
            }
            else if(saveLevel < maxLevel) {
                showIcon = true;
            } else {
                showIcon = false;
            }
            if(rewardAlertIcon != null) {
                rewardAlertIcon.z0(showIcon);
            }
            int[] levelReward = GameData.getInstance().stageRewards[saveLevel];
            int stageLevel = levelReward[0];
            int rewardType = levelReward[1];
            int rewardAmount = levelReward[2];
            progressLabel.U0(GameUtils.localizeWithArg(
                "other.stage.clear.reward",
                Integer.toString(stageLevel)
            ));

            // The bar runs from 0 to 20, one level group. For example, best wave 47 with a target
            // of 60 shows 7. Once the target is reached, the bar is filled to 20 instead of using
            // the remainder, which would read 0 at an exact multiple of 20.
            int stagePrograss = maxUnlockedStage % 20;
            if(maxUnlockedStage >= stageLevel) stagePrograss = 20;
            progressBar.Z0(stagePrograss);
            progressBar.setValueText(maxUnlockedStage + " / " + stageLevel);

            String rewardIcon = "gem";
            String weaponIcon = "weapon1";
            if(rewardType == 1) rewardIcon = "magicStone";
            else if(rewardType == 2) rewardIcon = "crystal";
            else if(rewardType == 3) rewardIcon = "skillStone";
            else if(rewardType == 5) rewardIcon = "shopAncient6";
            else if(rewardType == 6) rewardIcon = "shopAncient7";
            if(rewardType >= 5){
                if(rewardType == 5) weaponIcon = "weapon5";
                else weaponIcon = "weapon6";
            }
            if(rewardButton.D().equals(weaponIcon) == false) {
                rewardButton.K0(new g2.l_2(GameUtils.getAtlas("icon").m(weaponIcon)));
            }
            rewardSubIcon.o0(weaponIcon);
            if(rewardSubIcon.D().equals(rewardIcon) == false) {
                rewardSubIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(rewardIcon)));
            }
            rewardSubIcon.o0(rewardIcon);
            if(!finished) {
                if (rewardType >= 5) {
                    if (rewardType == 5) {
                        rewardText.U0(GameUtils.localize("other.hero.grade5") + " x " + Integer.toString(rewardAmount));
                        if(!GameSave.getInstance().getLanguage().equals("ko")) {
                            rewardText.U0(GameUtils.localize("other.hero.grade5") + "\nx " + Integer.toString(rewardAmount));
                        }
                        rewardText.l0(k1.b_2.F);
                    }
                    else {
                        rewardText.U0(GameUtils.localize("other.hero.grade6") + " x " + Integer.toString(rewardAmount));
                        if(!GameSave.getInstance().getLanguage().equals("ko")) {
                            rewardText.U0(GameUtils.localize("other.hero.grade6") + "\nx " + Integer.toString(rewardAmount));
                        }
                        rewardText.l0(k1.b_2.y);
                    }
                    rewardText.R0(0.68f);
                } else {
                    rewardText.U0(GameUtils.formatLargeNumber(rewardAmount, 6));
                    rewardText.l0(k1.b_2.e);
                    rewardText.R0(0.92f);
                }
            }
            // The warning flag is passed up only when asked for, and it follows the same claimable
            // state as the icon.
            if(showWarning)
                screenListener.setWarningVisible(showIcon);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMonsterPreview(int stageIndex) {
        // rateTable columns as used below: [0] grade of the regular drops, [1] their percent, [2]
        // rare grade, where 0 means no rare drop, [3] rare percent, and [4] the keyM percent.
        float[] rateTable = GrowthTables.rateTable[GameUtils.getMaxIndex(stageIndex)];
        // The last slot, r1, is laid out only when this stage has a rare drop, so the panel holds
        // either 11 or 12 slots.
        int slotCount = itemNames.length - 1;
        if(rateTable[2] > 0) slotCount = itemNames.length;
        // The reward row is rebuilt only when the slot count changes, or on the first call while
        // lastSlotCount is still 0. Otherwise the existing cells are reused.
        if(lastSlotCount == 0 || lastSlotCount != slotCount) {
            lastSlotCount = slotCount;
            rewardContentPanel.p();
            for(int i=0; i<slotCount; ++i) {
                rewardContentPanel.g1(rewardSlots[i]).x(100).i(100).q(12);
            }
        }
        // Slots 0-6 show drop amounts for this stage, slot 7 a fixed shop-stone rate, slot 8 the
        // keyM rate to four decimals, and slots 9-11 percentages.
        for(int i= 0; i< 7; ++i) {
            rewardCounts[i].U0(GameUtils.formatLargeNumber(GameUtils.calcDropRate(itemNames[i], stageIndex), 7));
        }
        // Locale.KOREA fixes the decimal separator to a dot whatever the device locale is.
        rewardCounts[7].U0(String.format(Locale.KOREA, "%.2f", GameData.getInstance().getRate("itemShopStonePer"))+"%");
        rewardCounts[8].U0(String.format(Locale.KOREA, "%.4f",rateTable[4])+"%");

        int stage1 = (int)rateTable[0];
        float per = rateTable[1];
        String icon1 = "s" + stage1;
        String icon2 = "c" + stage1;
        String weaponIcon = "weapon" + GameData.getInstance().getWeaponGrade(stage1);
        // The slot background is swapped only when the weapon grade icon changes, so repeated
        // selections within the same grade reuse the current drawable.
        if (lastWeaponIconA.equals(weaponIcon) == false) {
            rewardSlots[9].G1(new g2.l_2(GameUtils.getAtlas("icon").m(weaponIcon)));
        }
        if (lastWeaponIconB.equals(weaponIcon) == false) {
            rewardSlots[10].G1(new g2.l_2(GameUtils.getAtlas("icon").m(weaponIcon)));
        }
        if(rewardIcons[9].D().equals(icon1) == false) {
            rewardIcons[9].K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon1)));
        }
        if(rewardIcons[10].D().equals(icon2) == false) {
            rewardIcons[10].K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon2)));
        }
        // The remembered icon names must be updated after the compare above, or every call would
        // rebuild the backgrounds.
        lastWeaponIconA = weaponIcon;
        lastWeaponIconB = weaponIcon;
        rewardSlots[9].o0(icon1);
        rewardSlots[10].o0(icon2);
        rewardIcons[9].o0(icon1);
        rewardIcons[10].o0(icon2);
        rewardCounts[9].U0(String.format(Locale.KOREA, "%.2f", per)+"%");
        rewardCounts[10].U0(String.format(Locale.KOREA, "%.2f", per)+"%");
        monsterLabelA.U0(GameUtils.calcCircleSlot(stage1)+GameUtils.localize("other.garde"));
        monsterLabelB.U0(GameUtils.calcCircleSlot(stage1)+GameUtils.localize("other.garde"));

        int rare = (int)rateTable[2];
        per = rateTable[3];
        icon1 = "r" + rare;
        // Without a rare drop, slot 11 is hidden rather than removed. The layout already left it
        // out through slotCount.
        if(rare > 0) {
            rewardSlots[11].z0(true);
            weaponIcon = "weapon" + GameData.getInstance().getWeaponGrade(rare);
            if (lastRareWeaponIcon.equals(weaponIcon) == false) {
                rewardSlots[11].G1(new g2.l_2(GameUtils.getAtlas("icon").m(weaponIcon)));
            }
            if(rewardIcons[11].D().equals(icon1) == false) {
                rewardIcons[11].K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon1)));
            }
            lastRareWeaponIcon = weaponIcon;
            rewardSlots[11].o0(icon1);
            rewardIcons[11].o0(icon1);
            rewardCounts[11].U0(String.format(Locale.KOREA, "%.2f",per)+"%");
            rareLabel.U0(GameUtils.calcCircleSlot(rare)+GameUtils.localize("other.garde"));
        }
        else {
            rewardSlots[11].z0(false);
        }
    }

    @Override
    public void showItem(String msg) {
        super.openPopup();
        // The requested stage is clamped to the best wave, so the screen never opens on a locked
        // stage.
        int stage = GameUtils.parseIntSafe(msg);
        maxUnlockedStage = GameSave.getInstance().getBestWave();
        selectedStage = stage > maxUnlockedStage ? maxUnlockedStage : stage;
        // Tabs unlocked = (best wave - 1) / 200, clamped to the tab count. For example, best wave
        // 450 gives 449 / 200 = 2, which unlocks tabs 0-2.
        int loopCount = (maxUnlockedStage - 1) / 200;
        if(loopCount >= chapterGroup.e().g) loopCount = chapterGroup.e().g - 1;
        for(int i=0; i<stageTabs.length; i++) {
            // Tab 0 is never locked.
            if(i == 0) continue;
            if (i > loopCount) {
                // The lock image is found by its name, so reopening the screen does not stack a
                // second lock on the same tab.
                if((f2.f_2)stageTabs[i].R0("tabLockImg") == null) {
                    f2.f_2 iconLock = new f2.f_2(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
                    iconLock.o0("tabLockImg");
                    iconLock.j0(41, 27, 18,26);
                    stageTabs[i].H0(iconLock);
                }
                stageTabs[i].W1().r(15);
                stageTabs[i].V1().l0(k1.b_2.f);
                stageTabs[i].R1(true);
            } else {
                d2.b_2 iconLock = stageTabs[i].R0("tabLockImg");
                if(iconLock != null) {
                    iconLock.c0();
                    stageTabs[i].W1().r(0);
                }
                stageTabs[i].V1().l0(k1.b_2.e);
                stageTabs[i].R1(false);
            }
        }
        selectStage(selectedStage, true);
        updateRewardInfo(false, false);
        // The tutorial hint is added only while quest QM12stage has no progress. Progress is set
        // to 1 first, so the hint appears once.
        if(GameData.getInstance().getCurrentQuest().equals("QM12stage") && GameData.getInstance().getQuestProgress() <= 0) {
            GameData.getInstance().setQuestProgress("QM12stage", 1);

            f2.i_2 label = new f2.i_2(GameUtils.localize("label.close.touch"), GameUtils.getSecondaryButtonStyle());
            label.j0(mainPanel.O()/2-100, mainPanel.R()-355, 200, 20);
            label.O0(1);
            label.l0(k1.b_2.f);
            mainPanel.H0(label);

            FingerHintPointer fingerHintPointer = GameData.getInstance().getFingerHint();
            fingerHintPointer.showAt(mainPanel.O()/2-35, label.R()-70);
            mainPanel.H0(fingerHintPointer);
        }
        if(selectedStage >= 1000) {
            // Past wave 1000 the tab header is scrolled so the later tabs are in view.
            headerPanel.w1(400, headerPanel.R(), headerPanel.O(), headerPanel.B());
        }
    }

    /**
     * stage is -1 from tab, group and arrow taps, and 0 from level buttons. Both keep the current
     * selections. With moveState true, all three groups are moved to match a positive stage number
     * instead.
     */
    public void selectStage(int stage, boolean moveState) {
        try {
            int chapterIndex = chapterGroup.g();
            int stageIndex = stageGroup.g();
            int levelIndex;
            if(moveState) {
                // Example: stage 265 gives tab (265 - 1) / 200 = 1. The tab is clamped to the last
                // one for waves beyond the tab count.
                chapterIndex = (stage-1) / 200;
                if(chapterIndex >= chapterGroup.e().g) {
                    chapterIndex = chapterGroup.e().g - 1;
                }
                ((f2.h_2)chapterGroup.e().get(chapterIndex)).P1(true);
                stageIndex = GameUtils.getStageLevel(stage);
                ((f2.g_2)stageGroup.e().get(stageIndex)).P1(true);
                // Level buttons are indexed from 0, so the 1-based remainder is shifted down by
                // one.
                levelIndex = GameUtils.getStageRemainder(stage)-1;
                ((f2.h_2)levelGroup.e().get(levelIndex)).P1(true);
            }

            int startStage = chapterIndex * 200 + stageIndex * 20 + 1;
            // Navigating to a group whose first wave is past the best wave falls back to its first
            // level button and scrolls the level row back to the start.
            if(startStage > maxUnlockedStage && stage < 0) {
                stageButtons[0].P1(true);
                levelPanel.w1(0, levelPanel.R(), levelPanel.O(), levelPanel.B());
            }
            titleLabel.U0(GameUtils.localize("stage.info."+stageIndex));

            boolean blockA = true;
            if(groundBackground.D().equals("ground"+stageIndex) == false) {
                groundBackground.G1(new g2.l_2(GameUtils.getAtlas("object").m("ground"+stageIndex)));
                groundBackground.p();
                monsterPanel.p();
            }
            groundBackground.o0("stageBg"+stageIndex);
            // The monster preview is hidden while the best wave is at or below the group's
            // threshold. Group 0 is always shown.
            if(maxUnlockedStage <= stageThresholds[stageIndex] && stageIndex != 0) blockA = false;
            if(!blockA) {
                for(int i=0; i< monsterSlots.length; i++) {
                    if(monsterSlots[i] != null) monsterSlots[i].z0(false);
                }
            } else {
                String[] data;
                h2.s_2 stageNode = GameSave.getInstance().getStageTable().y("stage").x(stageIndex);
                data = stageNode.M("monstersA").split(",");

                // Row A and row B share the nine monsterSlots, so together the two lists may hold
                // at most nine names. Created monsters and their panels are reused on later
                // selections.
                int idx = 0;
                for(int i=0; i<data.length; i++) {
                    if(monsterSlots[idx] == null) {
                        monsterSlots[idx] = new Monster();
                        monsterSlotPanels[idx] = new f2.q_2();
                    }
                    monsterSlots[idx].setUnitType(data[i], "A");
                    float x = 10;
                    float y = 5;
                    monsterSlots[idx].spawnAt(x, y, 'Z', GameData.getInstance().world, null, GameUtils.encodeString("0"), GameUtils.encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
                    monsterSlots[idx].y0(d2.i_2.disabled);
                    monsterSlots[idx].state = 'T';
                    monsterSlots[idx].tintHold = 1;
                    monsterSlots[idx].z0(true);
                    monsterSlotPanels[idx].H0(monsterSlots[idx]);
                    // Row A monsters are laid into groundBackground and row B monsters into
                    // monsterPanel.
                    groundBackground.g1(monsterSlotPanels[idx]).x(90).i(30);
                    idx++;
                }
                data = stageNode.M("monstersB").split(",");
                for(int i=0; i<data.length; i++) {
                    if(monsterSlots[idx] == null) {
                        monsterSlots[idx] = new Monster();
                        monsterSlotPanels[idx] = new f2.q_2();
                    }
                    monsterSlots[idx].setUnitType(data[i], "A");
                    float x = 10;
                    float y = 10;
                    monsterSlots[idx].spawnAt(x, y, 'Z', GameData.getInstance().world, null, GameUtils.encodeString("0"), GameUtils.encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
                    monsterSlots[idx].y0(d2.i_2.disabled);
                    monsterSlots[idx].state = 'T';
                    monsterSlots[idx].tintHold = 1;
                    monsterSlots[idx].z0(true);
                    monsterSlotPanels[idx].H0(monsterSlots[idx]);
                    monsterPanel.g1(monsterSlotPanels[idx]).x(90).i(30);
                    idx++;
                }
            }
            for(int i=0; i<stageButtons.length; i++) {
                int stageNum = startStage + i;
                // Waves past the best wave show no number and display the lock icon.
                if (stageNum > maxUnlockedStage) {
                    stageButtons[i].a2("");
                    stageLockIcons[i].z0(true);
                } else {
                    stageButtons[i].a2(GameUtils.formatStageLabel(stageNum));
                    stageLockIcons[i].z0(false);
                    if(stage == stageNum) {
                        stageButtons[i].P1(true);
                        // The level row is scrolled to the start of the five-button block holding
                        // the selected stage. Each button takes 100 width plus 20 padding. For
                        // example, i = 13 gives (13 / 5) * 5 = 10, so the offset is 1200.
                        levelIndex = (i / 5) * 5;
                        levelPanel.w1(levelIndex*120, levelPanel.R(), levelPanel.O(), levelPanel.B());
                    }
                }
            }
            // The preview and the start button follow whichever level button is selected after
            // this update. This can differ from stage when stage is -1 or 0.
            int levelIndex2 = levelGroup.g();
            levelIndex2 += 1;
            int selectedStageIndex = chapterIndex * 200 + stageIndex * 20 + levelIndex2;
            // Selections past the best wave take the other state of moveToStageButton.
            if(maxUnlockedStage >= selectedStageIndex) {
                moveToStageButton.R1(false);
            } else {
                moveToStageButton.R1(true);
            }
            updateMonsterPreview(selectedStageIndex);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
