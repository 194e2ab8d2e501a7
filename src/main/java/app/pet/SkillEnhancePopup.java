package app.pet;

import app.asset.GameCfg;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;

/**
 * Raises a hero's skill enhance level one step per press, paid in skill stones. It shows seven
 * rows, one per enhance step.
 */
public class SkillEnhancePopup extends BasePanel {
        Monster listener;
        String heroId = "";

        /**
         * Sizes the row arrays. showItem and createEnhanceRow index enhanceUnlockLevels,
         * enhanceValues and specialEnhanceValues by row, so each needs at least this many entries.
         */
        final int skillCount = 7;

        f2.q_2 panel;
        f2.f_2 skillIcon, skillTypeIcon;
        f2.i_2 levelLabel, nextLevelLabel;
        f2.q_2 enhanceContent;
        f2.l_2 enhanceScroll;
        f2.h_2 upgradeButton;
        f2.i_2 costLabel;

        f2.f_2[] lockBgs = new f2.f_2[skillCount];
        f2.i_2[] lockLabels = new f2.i_2[skillCount];
        f2.i_2[] enhanceInfoLabels = new f2.i_2[skillCount];
        f2.i_2[] enhanceValueLabels = new f2.i_2[skillCount];

        float elapsed = 0f;
        boolean effectPlayed = false;

        public SkillEnhancePopup(String name, f2.z_2.d_2 config, Monster listener) {
                super(name, config);
                this.listener = listener;

                panel = new f2.q_2();
                panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
                panel.j0(20, 100, 500, 530);
                R1().H0(panel);

                f2.f_2 titleBg = new f2.f_2(GameUtils.getAtlas("gui").m("titleBg4"));
                titleBg.j0(panel.O() / 2 - 260, panel.B() - 25, 520, 60);
                panel.H0(titleBg);

                f2.i_2 title = new f2.i_2(GameUtils.localize("other.skill.en"), GameUtils.defaultLabelStyle());
                title.j0(panel.O() / 2 - 100, titleBg.R(), 200, titleBg.B());
                title.O0(1);
                title.R0(1.05f);
                title.l0(k1.b_2.C);
                panel.H0(title);

                skillIcon = new f2.f_2();
                skillIcon.o0("");
                skillIcon.j0(panel.O()/2-40, panel.B()-140, 90, 90);
                skillIcon.y0(d2.i_2.disabled);
                panel.H0(skillIcon);

                skillTypeIcon = new f2.f_2();
                skillTypeIcon.o0("");
                skillTypeIcon.j0(skillIcon.P()-5, skillIcon.R()-5, skillIcon.O()+10, skillIcon.B()+10);
                panel.H0(skillTypeIcon);

                f2.q_2 levelTbl = new f2.q_2();
                levelTbl.j0(panel.O() / 2 - 60, skillTypeIcon.R() - 50, 120, 40);
                panel.H0(levelTbl);

                levelLabel = new f2.i_2("", GameUtils.levelLabelStyle());
                levelLabel.O0(16);
                nextLevelLabel = new f2.i_2("", GameUtils.levelLabelStyle());
                nextLevelLabel.O0(8);
                nextLevelLabel.l0(k1.b_2.t);
                f2.f_2 arrow = new f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));

                levelTbl.g1(levelLabel).x(100).i(35).q(20);
                levelTbl.g1(arrow).x(10).i(13);
                levelTbl.g1(nextLevelLabel).x(100).i(35).p(20).s();

                enhanceContent = new f2.q_2();
                enhanceContent = enhanceContent.I1();
                enhanceScroll = new f2.l_2(enhanceContent, new f2.l_2.d_2());
                enhanceScroll.B1(false);
                enhanceScroll.j0(10, 30, 480, 295);
                panel.H0(enhanceScroll);

                // Rows are 90 high with 5 passed to o(). showItem steps the scroll offset by 95
                // per row to match.
                for (int i = 0; i < skillCount; i++) {
                        enhanceContent.g1(createEnhanceRow(i,""))
                                .x(440).i(90).o(5).s();
                }

                upgradeButton = new f2.h_2(GameUtils.localize("other.enhance2"), GameUtils.iconButtonStyle());
                upgradeButton.W1().o(28);
                upgradeButton.V1().R0(0.92f);
                upgradeButton.j0(185, 15, 170, 80);
                R1().H0(upgradeButton);

                f2.f_2 skillStone = new f2.f_2(GameUtils.getAtlas("icon").m("skillStone"));
                skillStone.j0(15, 16, 26, 26);
                upgradeButton.H0(skillStone);

                costLabel = new f2.i_2("", GameUtils.numberLabelStyle());
                costLabel.j0(55, 16, 70, 26);
                costLabel.O0(1);
                upgradeButton.H0(costLabel);

                upgradeButton.o(new g2.c_2() {
                        @Override
                        public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                                try {
                                        // heroData fields used here: [0] hero level, [3] skill id,
                                        // [11] enhance level.
                                        String[] heroData = GameData.getInstance().getHeroData(heroId);
                                        if (heroData != null) {
                                                int currentLevel = GameUtils.toInt(heroData[0]);
                                                int enhanceLevel = GameUtils.toInt(heroData[11]);
                                                int skillId = GameUtils.toInt(heroData[3]);

                                                // The next step opens only once the hero level
                                                // reaches the unlock level for the current enhance
                                                // level. At the last step, showItem has already set
                                                // R1(true) on the button, so this index stays within
                                                // the table.
                                                if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[enhanceLevel]) {
                                                        long stoneValue = Long.parseLong(GameSave.getInstance().getSkillStones(false));
                                                        long upgradeCost = GameData.getInstance().enhanceCosts[skillId][enhanceLevel];

                                                        // Nothing is deducted or saved when the stones fall
                                                        // short.
                                                        if (upgradeCost > stoneValue) {
                                                                if (L() != null) GameUtils.showMessage(L(), GameUtils.localize("error.buy.skillStone"));
                                                                return;
                                                        }

                                                        // Stones are taken first, then the new level is
                                                        // stored under the hero key. heroData[11] is updated
                                                        // in memory so that showItem below reads the new
                                                        // level. Each step grants 2 skill points.
                                                        GameSave.getInstance().changeSkillStones(false, upgradeCost);
                                                        GameData.getInstance().refreshResources();

                                                        enhanceLevel++;
                                                        GameSave.getInstance().updateField("hero", "levelLimit",
                                                                GameSave.getInstance().encode(enhanceLevel), GameUtils.heroKey(heroId));
                                                        heroData[11] = GameUtils.intToString(enhanceLevel);
                                                        GameSave.getInstance().changeSkillPoints(true, 2);

                                                        listener.applyEnhance(enhanceLevel);

                                                        SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);

                                                        levelLabel.U0("+" + enhanceLevel);
                                                        // The level is incremented a second time only to
                                                        // label the following step. For example, going from
                                                        // +2 to +3 shows +3 and next +4. With 7 unlock
                                                        // levels, reaching +7 makes next 8, which exceeds
                                                        // the length, so MAX is shown.
                                                        enhanceLevel++;
                                                        if (enhanceLevel > GameData.getInstance().enhanceUnlockLevels.length) {
                                                                nextLevelLabel.U0("MAX");
                                                                upgradeButton.R1(true);
                                                        } else {
                                                                nextLevelLabel.U0("+" + enhanceLevel);
                                                        }

                                                        if (L() != null)
                                                                GameUtils.showGainEffect(L(), GameUtils.localize("other.skillPoint"), "skillPoint", "2", 2f, GameCfg.designHeight / 2 - 90);

                                                        // The effect is attached and added to overlayActors
                                                        // only when one is returned.
                                                        SkillEffectActor effect = h2.e0_2.e(SkillEffectActor.class);
                                                        if(effect != null) {
                                                                effect.play("itemUp2", skillIcon.P()-24, skillIcon.R()-20, skillIcon.O()+40, skillIcon.B()+40);
                                                                panel.H0(effect);

                                                                h2.b_2 overlay = GameUtils.overlayActors;
                                                                if(overlay != null) overlay.i(effect);
                                                        }

                                                        // Redraws the rows and cost from the saved data.
                                                        // This also resets elapsed and effectPlayed, so the
                                                        // lock-label fade runs again.
                                                        showItem(heroId);
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                });

                panel.H0(createCloseButton(panel.O() - 40, panel.B() - 20));

                // Closes the popup when a click lands outside the panel and the button row below it.
                o(new g2.d_2() {
                        @Override
                        public void l(d2.f_2 event, float x, float y) {
                                if (event.e() instanceof SkillEnhancePopup) {
                                        if (x > panel.P()
                                                && x <= panel.P() + panel.O()
                                                && y > panel.R() - 80
                                                && y <= panel.R() + panel.B()) {
                                                return;
                                        }
                                        T1(null);
                                }
                        }
                });
        }

        @Override
        public void showItem(String itemId) {
                super.openPopup();
                this.heroId = itemId;
                this.elapsed = 0;
                this.effectPlayed = false;

                try {
                        String[] heroData = GameData.getInstance().getHeroData(heroId);
                        int enhanceLevel;
                        if (heroData != null) {
                                int currentLevel = GameUtils.toInt(heroData[0]);
                                enhanceLevel = GameUtils.toInt(heroData[11]);
                                int skillId = GameUtils.toInt(heroData[3]);

                                // The image is rebuilt only when the stored name differs, so
                                // showing the same hero again keeps the current one.
                                if(!skillIcon.D().equals("hero_" + heroId + "Skill"))
                                        skillIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("hero_" + heroId + "Skill")));
                                skillIcon.o0("hero_" + heroId + "Skill");
                                String skillImage = "skill" + skillId;
                                if(!skillTypeIcon.D().equals(skillImage))
                                        skillTypeIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(skillImage)));
                                skillTypeIcon.o0(skillImage);

                                levelLabel.U0("+" + enhanceLevel);

                                int nextLevel = enhanceLevel + 1;
                                // One step past the last unlock level means max. The cost label
                                // then shows MAX, and no cost is read past the end of
                                // enhanceCosts.
                                if (nextLevel > GameData.getInstance().enhanceUnlockLevels.length) {
                                        nextLevelLabel.U0("MAX");
                                        upgradeButton.R1(true);
                                        costLabel.U0("MAX");
                                } else {
                                        nextLevelLabel.U0("+" + nextLevel);
                                        // The button state depends on whether the hero level has
                                        // reached the unlock level for the next step.
                                        if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[enhanceLevel]) {
                                                upgradeButton.R1(false);
                                        } else {
                                                upgradeButton.R1(true);
                                        }
                                        costLabel.V0(GameData.getInstance().enhanceCosts[skillId][enhanceLevel]);
                                }

                                for (int i = 0; i < lockBgs.length; i++) {

                                        String value;
                                        String info;

                                        // Heroes with heroData[4] equal to "3" use
                                        // specialEnhanceValues, with even rows using en2 and odd
                                        // rows en1.
                                        if (GameUtils.orEmptyString(heroData[4]).equals("3")) {
                                                enhanceInfoLabels[i].U0(GameUtils.localizeWithArg("other.enhance2Info" + (i % 2), Integer.toString(i + 1)));
                                                if(i %2 == 0) {
                                                        info = "other.skill.en2";
                                                        value = Integer.toString(GameData.getInstance().specialEnhanceValues[i]);
                                                } else {
                                                        info = "other.skill.en1";
                                                        value = Integer.toString(GameData.getInstance().specialEnhanceValues[i]);
                                                }
                                        } else {
                                                enhanceInfoLabels[i].U0(GameUtils.localizeWithArg("other.enhance2Info1", Integer.toString(i + 1)));
                                                // % binds before +, so the key ends in 0 for even
                                                // rows and 1 for odd rows.
                                                info = "other.skill.en" + i % 2;
                                                value = Integer.toString(GameData.getInstance().enhanceValues[i]);
                                        }

                                        String enhanceDesc = GameUtils.localizeWithArg(info, value);

                                        enhanceValueLabels[i].U0(enhanceDesc);

                                        // There are three cases. Below the row's unlock level, the
                                        // lock background and label both get z0(true). Reached but
                                        // not yet enhanced past this row, only the background gets
                                        // it. Enhanced past the row, neither does.
                                        if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[i]) {
                                                if (enhanceLevel > i) {
                                                        lockBgs[i].z0(false);
                                                } else {
                                                        lockBgs[i].z0(true);
                                                }
                                                lockLabels[i].z0(false);
                                        } else {
                                                lockBgs[i].z0(true);
                                                lockLabels[i].z0(true);
                                        }

                                        // The count is read once, and the loop walks from the last
                                        // index down to 0.
                                        int size = lockLabels[i].y().g;
                                        while (--size >= 0)
                                                lockLabels[i].d0(lockLabels[i].y().get(size));
                                        lockLabels[i].z().d = 1;
                                }
                        } else {
                                upgradeButton.R1(true);
                                enhanceLevel = 0;
                        }

                        // Steps of 95 match the 90-high rows plus 5. For example, enhance level 3
                        // gives 475, and a missing hero gives 760.
                        enhanceScroll.w1(0, (8-enhanceLevel) * 95, enhanceScroll.O(), enhanceScroll.B());

                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public f2.q_2 createEnhanceRow(int index, String displayText){
                f2.q_2 tbl = new f2.q_2();
                tbl.G1(new g2.l_2(GameUtils.getAtlas("gui").m("dropbox_C-board")));

                enhanceInfoLabels[index] = new f2.i_2("", GameUtils.smallLabelStyle());
                enhanceInfoLabels[index].j0(20, 35, 100, 20);
                enhanceInfoLabels[index].O0(1);
                tbl.H0(enhanceInfoLabels[index]);

                // Languages other than "ko" get the 0.8 factor for the info label.
                if(!GameSave.getInstance().getLanguage().equals("ko")) enhanceInfoLabels[index].R0(0.8f);

                enhanceValueLabels[index] = new f2.i_2("", GameUtils.smallLabelStyle());
                enhanceValueLabels[index].j0(145, 35, 200, 20);
                enhanceValueLabels[index].O0(1);
                enhanceValueLabels[index].l0(k1.b_2.f);
                tbl.H0(enhanceValueLabels[index]);

                // Languages other than "ko" move the value label 10 to the right and apply the 0.9
                // factor.
                if(!GameSave.getInstance().getLanguage().equals("ko")) {
                        enhanceValueLabels[index].j0(155, 35, 200, 20);
                        enhanceValueLabels[index].R0(0.9f);
                }

                lockBgs[index] = new f2.f_2(GameUtils.getAtlas("gui").m("detailBg"));
                lockBgs[index].j0(2, 0, 436, 90);
                lockBgs[index].o0("lockBg_" + index);
                tbl.H0(lockBgs[index]);

                // The lock text shows the hero level needed for this row.
                int unlockChapter = GameData.getInstance().enhanceUnlockLevels[index];
                lockLabels[index] = new f2.i_2(GameUtils.localizeWithArg("other.hero.lock", Integer.toString(unlockChapter)), GameUtils.defaultLabelStyle());
                lockLabels[index].j0(120, 0, 200, 90);
                lockLabels[index].O0(1);
                tbl.H0(lockLabels[index]);

                return tbl;
        }

        @Override
        public void l(float delta) {
                super.l(delta);

                // elapsed and effectPlayed are reset in showItem, so this runs once, one second
                // after each showItem.
                elapsed += delta;

                // One second after opening, the lock labels get a fade action once.
                if(!effectPlayed && elapsed >= 1.0f) {
                        effectPlayed = true;
                        for(int i = 0; i < lockLabels.length; i++) {
                                // Each label gets its own instance. When none is returned, the
                                // label gets c0() instead.
                                e2.b_2 effect2 = h2.e0_2.e(e2.b_2.class);
                                if(effect2 != null) {
                                        effect2.j();
                                        effect2.q(0);
                                        effect2.n(0.6f);
                                        lockLabels[i].m(effect2);
                                } else lockLabels[i].c0();
                        }
                }
        }
}
