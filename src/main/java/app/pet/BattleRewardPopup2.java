package app.pet;

import app.asset.GameCfg;
import app.asset.GameUtils;
import app.grow.BattleMenu;
import app.sound.GameSave;
import app.sound.RewardTable;
import app.sound.GameData;

/**
 * Lists 45 stage rewards in nine rows of five. One claim grants the total for every cleared stage,
 * and the claim is recorded in battleUReward.
 */
public class BattleRewardPopup2 extends BasePanel {

    f2.f_2[] stageIcons = new f2.f_2[45];
    BattleMenu listener;
    f2.q_2 panel;
    f2.l_2 rewardList;
    f2.q_2[] stageSlots = new f2.q_2[45];
    f2.h_2 claimButton;
    f2.f_2 detailBg;
    f2.i_2 detailLabel;

    public BattleRewardPopup2(String name, f2.z_2.d_2 config, BattleMenu listener) {
        super(name, config);
        this.listener = listener;

        panel = new f2.q_2();
        panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
        panel.j0(20, 100, 660, 800);
        R1().H0(panel);

        f2.f_2 titleBg = new f2.f_2(GameUtils.getAtlas("gui").m("titleBg3"));
        titleBg.j0(panel.O() / 2 - 190, panel.B() - 12, 380, 70);
        panel.H0(titleBg);

        f2.i_2 title = new f2.i_2(GameUtils.localize("other.reward.occupy1"), GameUtils.defaultLabelStyle());
        title.j0(titleBg.P() , titleBg.R() + 5, 380, 70);
        title.O0(1);
        panel.H0(title);

        f2.i_2 desc = new f2.i_2(GameUtils.localize("other.reward.occupy2"), GameUtils.defaultLabelStyle());
        desc.j0(panel.O() / 2 - 150, title.R() - 70, 300, 20);
        desc.O0(1);
        desc.R0(1.05f);
        panel.H0(desc);

        f2.f_2 line = new f2.f_2(GameUtils.getAtlas("gui").m("line2"));
        line.j0(panel.O() / 2 - 250, desc.R() - 25, 500, 5);
        panel.H0(line);

        f2.q_2 tbl = new f2.q_2();
        tbl = tbl.I1();

        rewardList = new f2.l_2(tbl, new f2.l_2.d_2());
        rewardList.B1(false);
        rewardList.j0(20, 40, 620, 640);
        panel.H0(rewardList);

        // Each start id opens a row of five stages, so 9 rows cover stages 1 to 45 and fill all 45
        // stageSlots. For example, 41 fills slots 40 to 44.
        int[] indices = new int[]{1, 6, 11, 16, 21, 26, 31, 36, 41};

        for (int i = 0; i < 9; i++) {
            tbl.g1(createStageRow(indices[i])).x(580).i(200).o(5).s();
        }
        g2.c_2 confirmAction = new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                try {
                    claimButton.R1(true);
                    closing = true;
                    GameUtils.currentPopup().T1(null);

                    // A missing round counts as 1. Round n means stages 1 to n-1 are cleared, the
                    // same rule openPopup uses for the lock icons.
                    int uProgress = Integer.parseInt(GameSave.getInstance().getOrDefault("battleURound", "1"));
                    SummonPanel summonPanel = GameUtils.getSummonPanel(L());
                    summonPanel.clearRewards();
                    summonPanel.openPopup();

                    int rewardAmount = 0;
                    int magicStone = 0;
                    int skillStone = 0;

                    // Sums table entries 0 to uProgress-2 and stops at the first uncleared one.
                    // For example, round 4 sums entries 0, 1 and 2. Only the gem, magicStone and
                    // skillStone types are counted.
                    for (int i = 0; i < RewardTable.rewards.length; i++) {
                        if (uProgress <= i + 1) break;
                        // Entries must be "type:amount" with an integer amount. Anything else
                        // throws, and the catch below resets closing.
                        String[] rewardData = RewardTable.rewards[i].split(":");
                        String rewardType = rewardData[0];
                        String amountStr = rewardData[1];

                        if (rewardType.equals("gem")) {
                            rewardAmount += Integer.parseInt(amountStr);
                        } else if (rewardType.equals("magicStone")) {
                            magicStone += Integer.parseInt(amountStr);
                        } else if (rewardType.equals("skillStone")) {
                            skillStone += Integer.parseInt(amountStr);
                        }
                    }

                    // The claim flag and all three grants sit behind a positive gem total. With no
                    // gems, magic and skill stones are not granted either.
                    if (rewardAmount > 0) {
                        GameSave.getInstance().put("battleUReward", "1");
                        // Gems and magic stones are each capped at 100000 per claim.
                        double finalRewardAmt = rewardAmount >= 100000 ? 100000 : rewardAmount;
                        GameUtils.addResource("gem", finalRewardAmt);
                        summonPanel.addReward("item", "1", "gem", GameUtils.formatNumber(finalRewardAmt, 6), "");

                        if(magicStone > 0) {
                            double finalRewardAmt2 = magicStone >= 100000 ? 100000 : magicStone;
                            GameUtils.addResource("magicStone", finalRewardAmt2);
                            summonPanel.addReward("item", "1", "magicStone", GameUtils.formatNumber(finalRewardAmt2, 6), "");
                        }

                        if(skillStone > 0) {
                            // Skill stones have the lower cap of 10000.
                            double finalRewardAmt3 = skillStone >= 10000 ? 10000 : skillStone;
                            GameUtils.addResource("skillStone", finalRewardAmt3);
                            summonPanel.addReward("item", "1", "skillStone", GameUtils.formatNumber(finalRewardAmt3, 6), "");
                        }

                        summonPanel.setTitle(GameUtils.localize("other.reward"));
                        claimButton.a2(GameUtils.localize("other.reward.finish"));

                        if (BattleRewardPopup2.this.listener != null) BattleRewardPopup2.this.listener.refreshUButtons();

                        GameData.getInstance().setMark("battleMenuMark", "", 0);

                        showClaimed();

                        rewardList.w1(0, rewardList.n1() + GameCfg.designHeight,
                                rewardList.O(), rewardList.B());
                    }

                    // closing is reset on both the success and the exception path, so a failed
                    // claim does not leave it set.
                    closing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    closing = false;
                }

            }
        };

        claimButton = new f2.h_2("", GameUtils.buttonStyle());
        claimButton.j0(260, 15, 180, 80);
        R1().H0(claimButton);
        claimButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                    int uProgress = Integer.parseInt(GameSave.getInstance().getOrDefault("battleURound", "1"));

                    // At round 1 no stage is cleared, so the toast is shown and the confirm notice
                    // never opens.
                    if(uProgress <= 1) {
                        GameUtils.showToast(L(), GameUtils.localize("error.occupy"), 1.0f);
                        return;
                    }

                    // confirmAction runs only through this notice, after the player confirms.
                    if(L() != null) GameUtils.getNoticePopup(L()).open("common", confirmAction, GameUtils.localize("other.notice"), GameUtils.localize("confirm.reward1"), "", "");
            }
        });

        panel.H0(createCloseButton(panel.O() - 50, panel.B()));

        // Closes the popup when a click lands outside the panel.
        o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                if (event.e() instanceof BattleRewardPopup2) {
                    // The left and bottom edges count as outside, and the right and top edges as
                    // inside.
                    if (x > panel.P()
                            && x <= panel.P() + panel.O()
                            && y > panel.R()
                            && y <= panel.R() + panel.B()) {
                        return;
                    }
                    T1(null);
                }
            }
        });
    }

    @Override
    public void openPopup() {
        super.openPopup();
        // Any positive stored value marks the reward as already claimed.
        int claimedReward = Integer.parseInt(GameSave.getInstance().get("battleUReward"));

        if(claimedReward > 0) {
            claimButton.R1(true);
            claimButton.a2(GameUtils.localize("other.reward.finish"));
            showClaimed();
        }  else {
            claimButton.R1(false);
            claimButton.a2(GameUtils.localize("other.reward"));
            // The overlay may not exist yet, because showClaimed builds it on first use.
            if(detailBg != null) detailBg.z0(false);
            if(detailLabel != null) detailLabel.z0(false);
        }

        int uProgress = Integer.parseInt(GameSave.getInstance().getOrDefault("battleURound", "1"));

        // Slots below uProgress-1 count as cleared, as in the claim loop. Each lock image is
        // created once per slot and found again by its "lockImg" name on later opens, so reopening
        // adds no duplicates.
        for(int i = 0; i < stageSlots.length; i++) {
            if(uProgress > i + 1) {
                f2.f_2 imgLock = (f2.f_2)stageSlots[i].R0("lockImg");
                if(imgLock != null) imgLock.c0();
            } else {
                f2.f_2 imgLock = (f2.f_2)stageSlots[i].R0("lockImg");
                if(imgLock == null) {
                    imgLock = new f2.f_2(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
                    imgLock.o0("lockImg");
                    imgLock.j0(36, 30, 28, 40);
                    stageSlots[i].H0(imgLock);
                }
            }
        }

        // Quest progress grows by 1 on every open, claimed or not.
        GameData.getInstance().addQuestProgress("QM12u", 1);
    }

    // Covers the reward list with a "finished" overlay once the reward has been claimed.
    public void showClaimed() {
        // The overlay is built once and reused on later calls.
        if(detailBg == null) {
            detailBg = new f2.f_2(GameUtils.getAtlas("gui").m("detailBg"));
            detailBg.j0(rewardList.P() + 20, rewardList.R(), rewardList.O() - 40, rewardList.B());
            panel.H0(detailBg);

            detailLabel = new f2.i_2(GameUtils.localize("other.reward.finish"), GameUtils.defaultLabelStyle());
            detailLabel.j0(panel.O() / 2 - 50, (detailBg.R() + detailBg.B()) / 2 - 10, 100, 20);
            detailLabel.R0(1.25f);
            detailLabel.O0(1);
            panel.H0(detailLabel);
        }

        detailBg.z0(true);
        detailLabel.z0(true);
    }

    public f2.q_2 createStageRow(int stageId) {
        // Five stages per region. For example, stageId 1 gives region 1 and stageId 41 gives
        // region 9.
        int region = (stageId-1)/5+1;
        f2.q_2 infoTbl = new f2.q_2();
        infoTbl = infoTbl.E1(55);
        infoTbl.G1(new g2.l_2(GameUtils.getAtlas("gui").m("detailBg")));
        f2.f_2 bgtitle = new f2.f_2(GameUtils.getAtlas("gui").m("Bar_Player_Health_Back"));
        bgtitle.j0(20, 145, 240, 40);
        infoTbl.H0(bgtitle);
        f2.i_2 regionLabel = new f2.i_2(GameUtils.localizeWithArg("other.region.rewardInfo", Integer.toString(region)),
                GameUtils.defaultLabelStyle());
        regionLabel.j0(bgtitle.P(), bgtitle.R(), bgtitle.O(), bgtitle.B());
        regionLabel.l0(k1.b_2.C);
        regionLabel.O0(1);


        // Languages other than "ko" get the 0.9 factor for the region label.
        if(!GameSave.getInstance().getLanguage().equals("ko")) regionLabel.R0(0.9f);

        infoTbl.H0(regionLabel);

        for(int i = 0; i < 5; i++) {

            int rewardMapId = stageId + i;
            // Stage ids are 1-based and reach 45 (41 + 4), so RewardTable.rewards needs at least
            // 45 entries. The reward type also serves as the icon name.
            String[] rewardData = RewardTable.rewards[rewardMapId-1].split(":");
            String rewardLabel = rewardData[0];
            int amount = Integer.parseInt(rewardData[1]);

            stageSlots[rewardMapId-1] = new f2.q_2();
            // The slot name uses the zero-based slot index.
            stageSlots[rewardMapId-1].o0("itemInfoTbl_" + (rewardMapId-1));
            stageSlots[rewardMapId-1].G1(new g2.l_2(GameUtils.getAtlas("icon").m("weapon1")));

            f2.f_2 icon = new f2.f_2(GameUtils.getAtlas("icon").m(rewardLabel));
            GameUtils.fitIcon(100,rewardLabel, icon);
            icon.y0(d2.i_2.disabled);
            stageSlots[rewardMapId-1].H0(icon);

            f2.i_2 amountLabel = new f2.i_2(GameUtils.formatNumber(amount, 6), GameUtils.numberLabelStyle());
            amountLabel.j0(0, 5, 100, 20);
            amountLabel.O0(1);
            amountLabel.R0(0.92f);
            amountLabel.y0(d2.i_2.disabled);
            stageSlots[rewardMapId-1].H0(amountLabel);

            // The numeral index runs 0 to 4, so romanNumerals needs at least five entries.
            f2.i_2 desc = new f2.i_2(GameUtils.romanNumerals[i], GameUtils.defaultLabelStyle());
            desc.j0(0, 80, 100, 20);
            desc.O0(1);
            desc.R0(1.05f);
            desc.y0(d2.i_2.disabled);
            stageSlots[rewardMapId-1].H0(desc);
            // The first four slots get 6 and the last gets 0, so the row ends without trailing
            // spacing.
            if(i < 4) infoTbl.g1(stageSlots[rewardMapId-1]).x(100).i(100).q(6);
            else infoTbl.g1(stageSlots[rewardMapId-1]).x(100).i(100).q(0);
        }

        f2.q_2 p = new f2.q_2();
        p.j0(10,20,680,100);

        return infoTbl;
    }
}
