package app.pet;

import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import game.enemy.Hero;
import java.util.HashMap;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.ui.SkillEffectActor;
import app.asset.Assets;
import app.asset.GameUtils;

public class HeroPopup extends BasePopup {
   public HeroItemDialog itemDialog;
   public HeroUpgradeWindow upgradeWindow;
   h2.s_2 heroJson;
   Hero heroActor;
   String itemId;
   boolean changed = false;
   private HashMap<String, Hero> heroActors = new HashMap<>();
   float effectTime = 0.0F;
   private boolean inTeam = false;
   boolean updatingLock = false;
   f2.i_2[] skillInfoValues = new f2.i_2[3];
   String heroId = "";
   String skillType = "";
   String[] heroIds = new String[0];
   f2.i_2 itemLevelLabel = null;
   f2.i_2[] optionNames = new f2.i_2[4];
   f2.i_2[] optionValues = new f2.i_2[4];
   f2.i_2[] optionBonuses = new f2.i_2[4];
   boolean effectPlaying = false;
   float effectElapsed = 0.0F;
   HeroScreen heroScreen;
   f2.q_2 panel;
   f2.i_2 nameLabel;
   l1.a_2<l1.o_2> effectAnimation;
   ProgressGauge expGauge;
   f2.d_2 lockCheckBox;
   f2.f_2 skillTypeIcon;
   f2.f_2 skillIcon;
   f2.f_2 skillFrame;
   f2.i_2 skillPlusLabel;
   f2.i_2 descriptionLabel;
   f2.f_2 extraSocketIcon;
   f2.f_2 socketIcon1;
   f2.f_2 socketIcon2;
   f2.f_2 socketIcon3;
   f2.f_2 weaponIcon;
   f2.f_2 itemIcon;
   f2.h_2 equipButton;
   f2.h_2 enhanceButton;
   f2.i_2 costLabel;
   f2.h_2 optionButton;
   public f2.f_2 optionNotice;
   f2.h_2 enhance2Button;
   f2.f_2 enhance2Notice;
   f2.h_2 summonButton;
   f2.i_2 gradeLabel;
   f2.i_2 levelLabel;

   public HeroPopup(String title, f2.z_2.d_2 style, HeroScreen heroScreen) {
      super(title, style);
      this.heroScreen = heroScreen;
      // Splitting an empty string yields one empty id. Paging then finds no other hero to load.
      this.heroIds = heroScreen.heroIds.split(",");
      this.panel = new f2.q_2();
      this.panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
      this.panel.j0(50.0F, 100.0F, 600.0F, 770.0F);
      this.R1().H0(this.panel);
      d2.b_2 header = new f2.f_2(GameUtils.getAtlas("gui").m("70"));
      header.j0(0.0F, this.panel.B() - 65.0F, 600.0F, 65.0F);
      this.panel.H0(header);
      this.nameLabel = new f2.i_2("", GameUtils.getLabelStyle());
      this.nameLabel.j0(this.panel.O() / 2.0F - 100.0F, header.R(), 200.0F, header.B());
      this.nameLabel.O0(1);
      this.nameLabel.l0(k1.b_2.y);
      this.panel.H0(this.nameLabel);
      l1.o_2[] frames = new l1.o_2[9];
      l1.n_2 effectAtlas = GameUtils.getAtlas("effect");

      // The 9 frames at 0.04 each make a 0.36 second loop. It is drawn in u and restarted whenever
      // load resets effectTime.
      for(int i = 0; i < 9; ++i) {
         frames[i] = effectAtlas.n("effect256", i);
      }

      this.effectAnimation = new l1.a_2<>(0.04F, frames);
      f2.k_2.a_2 gaugeStyle = new f2.k_2.a_2();
      k1.b_2 barColor = k1.b_2.A;
      gaugeStyle.e = GameUtils.createBarDrawable(106, 16, barColor);
      gaugeStyle.c = GameUtils.createBarDrawable(0, 16, barColor);
      this.expGauge = new ProgressGauge(0.0F, 2.0F, 1.0F, false, 120.0F, 22.0F, gaugeStyle);
      this.expGauge.j0(this.panel.O() / 2.0F - 60.0F, this.panel.B() - 260.0F, 120.0F, 22.0F);
      this.expGauge.e1(0.0F);
      this.expGauge.y0(d2.i_2.disabled);
      this.panel.H0(this.expGauge);
      f2.d_2.a_2 lockStyle = new f2.d_2.a_2();
      lockStyle.a = new g2.l_2(new l1.o_2(GameUtils.getAtlas("icon").m("item_unlock")));
      lockStyle.f = new g2.l_2(new l1.o_2(GameUtils.getAtlas("icon").m("item_lock")));
      lockStyle.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
      this.lockCheckBox = new f2.d_2("", lockStyle);
      this.lockCheckBox.j0(this.panel.O() - 62.0F, header.R() - 50.0F, 30.0F, 32.0F);
      this.panel.H0(this.lockCheckBox);
      this.lockCheckBox.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            try {
               // Returning here matters while load sets the checkbox from saved data: load raises
               // updatingLock around that update, so the listener does not write the same flag
               // straight back to the save, the hero row and the screen.
               if (HeroPopup.this.updatingLock) {
                  return;
               }

               String lockFlag = "";
               if (HeroPopup.this.lockCheckBox.L1()) {
                  lockFlag = "Y";
                  GameUtils.showToast(HeroPopup.this.L(), GameUtils.getText("other.lock.merge"));
               }

               // The flag is "Y" when locked and "" otherwise. It goes to the save, then into
               // column 14 of the in-memory hero row that load reads back, then to the hero
               // screen.
               GameSave.getInstance().updateField("hero", "isLock", lockFlag, GameUtils.toKey(HeroPopup.this.heroId));
               GameData.getInstance().getHero(HeroPopup.this.heroId)[14] = GameUtils.encodeText(lockFlag);
               HeroPopup.this.heroScreen.setHeroLock(HeroPopup.this.heroId, lockFlag);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      f2.q_2 skillInfoTable = new f2.q_2().j1();
      skillInfoTable.j0(this.panel.O() - 195.0F, 458.0F, 130.0F, 115.0F);
      // Non-Korean text gets a wider table and smaller labels, and the same language check scales
      // several buttons below.
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         skillInfoTable.j0(this.panel.O() - 205.0F, 458.0F, 140.0F, 115.0F);
      }

      f2.i_2[] skillInfoTitles = new f2.i_2[3];

      for(int i = 0; i < 3; ++i) {
         skillInfoTitles[i] = new f2.i_2(GameUtils.getText("other.skillInfo" + i), GameUtils.getLabelStyle());
         skillInfoTitles[i].l0(k1.b_2.f);
         skillInfoTitles[i].R0(0.96F);
         this.skillInfoValues[i] = new f2.i_2("", GameUtils.getLabelStyle());
         this.skillInfoValues[i].O0(16);
         this.skillInfoValues[i].l0(k1.b_2.C);
         this.skillInfoValues[i].R0(0.96F);
         f2.c_2 valueCell;
         float valueWidth;
         if (GameSave.getInstance().getLanguage().equals("ko")) {
            skillInfoTable.g1(skillInfoTitles[i]).x(80.0F).i(32.0F);
            valueCell = skillInfoTable.g1(this.skillInfoValues[i]);
            valueWidth = 45.0F;
         } else {
            skillInfoTitles[i].R0(0.8F);
            this.skillInfoValues[i].R0(0.8F);
            skillInfoTable.g1(skillInfoTitles[i]).x(90.0F).i(32.0F).q(10.0F);
            valueCell = skillInfoTable.g1(this.skillInfoValues[i]);
            valueWidth = 35.0F;
         }

         valueCell.x(valueWidth).i(32.0F).s();
      }

      this.skillTypeIcon = new f2.f_2();
      this.skillTypeIcon.o0("");
      this.skillTypeIcon.j0(skillInfoTable.O() + 5.0F, skillInfoTable.B() - 41.0F, 26.0F, 26.0F);
      skillInfoTable.H0(this.skillTypeIcon);
      this.panel.H0(skillInfoTable);
      f2.q_2 skillTable = new f2.q_2();
      skillTable.G1(new g2.l_2(GameUtils.getAtlas("gui").m("63")));
      skillTable.j0(50.0F, 310.0F, 500.0F, 155.0F);
      this.panel.H0(skillTable);
      d2.b_2 skillTab = new f2.f_2(GameUtils.getAtlas("gui").m("tab3"));
      skillTab.j0(5.0F, skillTable.B(), 140.0F, 35.0F);
      f2.i_2 skillTabLabel = new f2.i_2(GameUtils.getText("other.equipInfo.skill"), GameUtils.getLabelStyle());
      skillTabLabel.j0(skillTab.P(), skillTab.R(), skillTab.O(), 35.0F);
      skillTabLabel.O0(1);
      k1.b_2 tabColor = k1.b_2.f;
      skillTabLabel.l0(tabColor);
      skillTabLabel.R0(0.95F);
      skillTable.H0(skillTab);
      skillTable.H0(skillTabLabel);
      this.skillIcon = new f2.f_2();
      this.skillIcon.o0("");
      this.skillIcon.j0(25.0F, skillTable.B() / 2.0F - 45.0F, 90.0F, 90.0F);
      d2.i_2 disabled = d2.i_2.disabled;
      this.skillIcon.y0(disabled);
      skillTable.H0(this.skillIcon);
      this.skillFrame = new f2.f_2();
      this.skillFrame.o0("");
      this.skillFrame.j0(this.skillIcon.P() - 5.0F, this.skillIcon.R() - 5.0F, this.skillIcon.O() + 10.0F, this.skillIcon.B() + 10.0F);
      skillTable.H0(this.skillFrame);
      this.skillPlusLabel = new f2.i_2("", GameUtils.getNumberLabelStyle());
      this.skillPlusLabel.j0(this.skillFrame.P() + 8.0F, this.skillFrame.R() + 70.0F, 20.0F, 20.0F);
      this.skillPlusLabel.l0(k1.b_2.t);
      skillTable.H0(this.skillPlusLabel);
      this.descriptionLabel = new f2.i_2("", GameUtils.getSmallLabelStyle());
      this.descriptionLabel.j0(135.0F, skillTable.B() / 2.0F - 40.0F, skillTable.O() - 160.0F, 80.0F);
      this.descriptionLabel.O0(8);
      this.descriptionLabel.R0(0.92F);
      skillTable.H0(this.descriptionLabel);
      d2.b_2 artifactTab = new f2.f_2(GameUtils.getAtlas("gui").m("tab3"));
      f2.i_2 artifactTabLabel = new f2.i_2(GameUtils.getText("other.hero.artifact"), GameUtils.getLabelStyle());
      artifactTabLabel.O0(1);
      artifactTabLabel.l0(tabColor);
      artifactTabLabel.R0(0.95F);
      this.panel.H0(artifactTab);
      this.panel.H0(artifactTabLabel);
      f2.q_2 artifactTable = new f2.q_2();
      artifactTable.G1(new g2.l_2(GameUtils.getAtlas("gui").m("62")));
      artifactTable.j0(skillTable.P(), skillTable.R() - 195.0F, skillTable.O(), 140.0F);
      artifactTab.j0(artifactTable.P() + 5.0F, artifactTable.R() + artifactTable.B(), 140.0F, 35.0F);
      artifactTabLabel.j0(artifactTab.P(), artifactTab.R(), artifactTab.O(), 35.0F);
      this.panel.H0(artifactTable);
      f2.q_2 socketTable = new f2.q_2();
      socketTable.j0(artifactTable.O() - 55.0F, artifactTable.R() + artifactTable.B() + 2.0F, 100.0F, 40.0F);
      d2.i_2 enabled = d2.i_2.enabled;
      socketTable.y0(enabled);
      this.panel.H0(socketTable);
      this.extraSocketIcon = new f2.f_2();
      this.extraSocketIcon.o0("");
      this.extraSocketIcon.j0(socketTable.O() - 36.0F, 2.0F, 30.0F, 30.0F);
      this.extraSocketIcon.y0(disabled);
      this.socketIcon1 = new f2.f_2();
      this.socketIcon1.o0("");
      // Socket icons run right to left, each 34 units left of the previous one: 30 wide plus a
      // 4-unit gap.
      this.socketIcon1.j0(this.extraSocketIcon.P() - this.extraSocketIcon.O() - 4.0F, 2.0F, 30.0F, 30.0F);
      this.socketIcon1.y0(disabled);
      this.socketIcon2 = new f2.f_2();
      this.socketIcon2.o0("");
      this.socketIcon2.j0(this.socketIcon1.P() - this.socketIcon1.O() - 4.0F, this.socketIcon1.R(), this.socketIcon1.O(), this.socketIcon1.B());
      this.socketIcon2.y0(disabled);
      this.socketIcon3 = new f2.f_2();
      this.socketIcon3.o0("");
      this.socketIcon3.j0(this.socketIcon2.P() - this.socketIcon2.O() - 4.0F, this.socketIcon1.R(), this.socketIcon1.O(), this.socketIcon1.B());
      this.socketIcon3.y0(disabled);
      socketTable.H0(this.extraSocketIcon);
      socketTable.H0(this.socketIcon1);
      socketTable.H0(this.socketIcon2);
      socketTable.H0(this.socketIcon3);
      socketTable.o(new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            // An empty itemId means nothing is equipped, so no item popup opens.
            if (HeroPopup.this.itemId.length() > 0 && HeroPopup.this.L() != null) {
               GameUtils.getItemPopup(HeroPopup.this.L()).open(HeroPopup.this, HeroPopup.this.itemId);
            }
         }
      });
      this.weaponIcon = new f2.f_2();
      this.weaponIcon.o0("");
      this.weaponIcon.j0(25.0F, 20.0F, 100.0F, 100.0F);
      this.weaponIcon.y0(enabled);
      artifactTable.H0(this.weaponIcon);
      this.weaponIcon.o(new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            String[] row = GameData.getInstance().getHero(HeroPopup.this.heroId);
            if (row != null) {
               // Only heroes with a level above 0 can open the item dialog. The dialog is created
               // once, reused, and reloaded with the current hero and item on every tap.
               if (GameUtils.decodeInt(row[0]) > 0) {
                  if (GameData.getInstance().getItem(HeroPopup.this.itemId) == null || HeroPopup.this.itemId.length() <= 0) {
                     HeroScreen screen = HeroPopup.this.heroScreen;
                  }

                  if (HeroPopup.this.itemDialog == null) {
                     f2.z_2.d_2 dialogStyle = new f2.z_2.d_2();
                     dialogStyle.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
                     dialogStyle.d = GameUtils.getLargePopupBackground();
                     HeroPopup.this.itemDialog = new HeroItemDialog("", dialogStyle, HeroPopup.this);
                  }

                  HeroPopup.this.itemDialog.loadItem(HeroPopup.this.heroId, HeroPopup.this.itemId);
                  HeroPopup.this.itemDialog.W1(HeroPopup.this.L(), null);
                  HeroPopup.this.itemDialog.j0(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 550, 700.0F, 1100.0F);
               } else if (HeroPopup.this.L() != null) {
                  GameUtils.showToast(HeroPopup.this.L(), GameUtils.getText("error.hero.summon"));
               }
            }
         }
      });
      this.itemIcon = new f2.f_2();
      this.itemIcon.o0("");
      this.itemIcon.j0(45.0F, 40.0F, 60.0F, 60.0F);
      this.itemIcon.y0(disabled);
      artifactTable.H0(this.itemIcon);
      this.itemLevelLabel = new f2.i_2("", GameUtils.getNumberLabelStyle());
      this.itemLevelLabel.j0(this.weaponIcon.P(), this.weaponIcon.R() + 10.0F, this.weaponIcon.O(), 20.0F);
      this.itemLevelLabel.O0(1);
      this.itemLevelLabel.R0(0.95F);
      artifactTable.H0(this.itemLevelLabel);

      for(int i = 0; i < this.optionNames.length; ++i) {
         this.optionNames[i] = new f2.i_2("", GameUtils.getSmallLabelStyle());
         this.optionNames[i].O0(8);
         this.optionNames[i].R0(0.95F);
         this.optionValues[i] = new f2.i_2("", GameUtils.getNumberLabelStyle());
         this.optionValues[i].O0(16);
         this.optionValues[i].R0(0.95F);
         this.optionBonuses[i] = new f2.i_2("", GameUtils.getNumberLabelStyle());
         this.optionBonuses[i].O0(16);
         this.optionBonuses[i].l0(k1.b_2.t);
         this.optionBonuses[i].R0(0.95F);
         artifactTable.g1(this.optionNames[i]).x(130.0F).p(110.0F).i(25.0F);
         artifactTable.g1(this.optionValues[i]).x(110.0F).i(25.0F);
         artifactTable.g1(this.optionBonuses[i]).x(80.0F).i(25.0F).s();
      }

      this.equipButton = new f2.h_2("", GameUtils.getLargeButtonStyle());
      this.equipButton.j0(265.0F, 10.0F, 170.0F, 70.0F);
      this.R1().H0(this.equipButton);
      this.equipButton.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            // For a team member, toggleTeamMember's result is passed to updateTeam before
            // T1(null). For other heroes, team selection opens instead, and tutorial step QM12h is
            // completed.
            if (HeroPopup.this.inTeam) {
               GameData data = GameData.getInstance();
               int result = data.toggleTeamMember(0, HeroPopup.this.heroId, "", HeroPopup.this.inTeam);
               HeroScreen screen = HeroPopup.this.heroScreen;
               if (screen != null) {
                  screen.updateTeam("", true, result);
               }

               HeroPopup.this.T1(null);
            } else {
               HeroScreen screen = HeroPopup.this.heroScreen;
               if (screen != null) {
                  screen.openTeamSelect(true, HeroPopup.this.heroId);
               }

               if (GameData.getInstance().getTutorialStep().equals("QM12h")) {
                  GameData.getInstance().completeTutorial("QM12h", 1);
               }
            }
         }
      });
      this.enhanceButton = new f2.h_2(GameUtils.getText("other.enhance"), GameUtils.getButtonStyle());
      this.enhanceButton.j0(this.panel.O() / 2.0F + 90.0F, 25.0F, 160.0F, 75.0F);
      this.enhanceButton.W1().o(28.0F);
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhanceButton.V1().R0(0.9F);
      }

      this.panel.H0(this.enhanceButton);
      d2.b_2 stoneIcon = new f2.f_2(GameUtils.getAtlas("icon").m("skillStone"));
      stoneIcon.j0(15.0F, 16.0F, 26.0F, 26.0F);
      this.enhanceButton.H0(stoneIcon);
      this.costLabel = new f2.i_2("", GameUtils.getNumberLabelStyle());
      this.costLabel.O0(1);
      this.costLabel.j0(55.0F, 16.0F, 70.0F, 25.0F);
      this.enhanceButton.H0(this.costLabel);
      this.enhanceButton.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            HeroPopup.this.enhance();
         }
      });
      this.optionButton = new f2.h_2(GameUtils.getText("other.option.en"), GameUtils.getButtonStyle());
      this.optionButton.j0(this.panel.O() / 2.0F - 250.0F, this.enhanceButton.R(), this.enhanceButton.O(), this.enhanceButton.B());
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.optionButton.V1().R0(0.88F);
      }

      this.panel.H0(this.optionButton);
      this.optionButton.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            // The upgrade window is created once, then reused and reloaded for the current hero on
            // each tap.
            if (HeroPopup.this.upgradeWindow == null) {
               f2.z_2.d_2 windowStyle = new f2.z_2.d_2();
               windowStyle.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
               windowStyle.d = GameUtils.getPopupBackground();
               HeroPopup.this.upgradeWindow = new HeroUpgradeWindow("", windowStyle, HeroPopup.this);
            }

            HeroPopup.this.upgradeWindow.load(HeroPopup.this.heroId);
            HeroPopup.this.upgradeWindow.W1(HeroPopup.this.L(), null);
            HeroPopup.this.upgradeWindow.j0(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600.0F, 800.0F);
         }
      });
      this.optionNotice = new f2.f_2(GameUtils.getAtlas("icon").m("notification_small_icon"));
      this.optionNotice.z0(false);
      this.optionNotice.r0(this.optionButton.O() - 30.0F, this.optionButton.B() - 30.0F);
      this.optionButton.H0(this.optionNotice);
      this.enhance2Button = new f2.h_2(GameUtils.getText("other.enhance2"), GameUtils.getButtonStyle());
      this.enhance2Button.j0(this.panel.O() / 2.0F - 80.0F, this.enhanceButton.R(), this.enhanceButton.O(), this.enhanceButton.B());
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhance2Button.V1().R0(0.9F);
      }

      this.panel.H0(this.enhance2Button);
      this.enhance2Button.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            // parentPopup is created once as a SkillEnhancePopup and reloaded for the current hero
            // on each tap.
            if (HeroPopup.this.parentPopup == null) {
               f2.z_2.d_2 popupStyle = new f2.z_2.d_2();
               popupStyle.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
               popupStyle.d = GameUtils.getLargePopupBackground();
               HeroPopup.this.parentPopup = new SkillEnhancePopup("", popupStyle, HeroPopup.this);
            }

            HeroPopup.this.parentPopup.load(HeroPopup.this.heroId);
            HeroPopup.this.parentPopup.W1(HeroPopup.this.L(), null);
            HeroPopup.this.parentPopup.j0(Assets.designWidth / 2 - 270, Assets.designHeight / 2 - 340, 540.0F, 700.0F);
         }
      });
      this.enhance2Notice = new f2.f_2(GameUtils.getAtlas("icon").m("notification_small_icon"));
      this.enhance2Notice.z0(false);
      this.enhance2Notice.r0(this.enhance2Button.O() - 30.0F, this.enhance2Button.B() - 30.0F);
      this.enhance2Button.H0(this.enhance2Notice);
      this.summonButton = new f2.h_2(GameUtils.getText("other.summon"), GameUtils.getLargeButtonStyle());
      this.summonButton.j0(265.0F, 10.0F, 170.0F, 70.0F);
      this.R1().H0(this.summonButton);
      this.summonButton.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            try {
               String[] row = GameData.getInstance().getHero(HeroPopup.this.heroId);
               if (row != null) {
                  int level = GameUtils.decodeInt(row[0]);
                  int grade = GameUtils.decodeInt(row[3]);
                  int exp = GameUtils.decodeInt(row[2]);
                  int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
                  // Summoning needs a hero still at level 0 or below whose exp has reached the
                  // requirement. The surplus carries over: for example, exp 150 against 100 leaves
                  // the summoned hero with 50.
                  if (level <= 0 && exp >= requiredExp) {
                     int remainExp = exp - requiredExp;
                     if (remainExp < 0) {
                        remainExp = 0;
                     }

                     // The save is written before the in-memory row is updated. load then redraws
                     // the popup from that row.
                     GameSave.getInstance().updateFields("hero", "level", GameSave.getInstance().defaultLevel, "exp", GameSave.getInstance().encode(remainExp), GameUtils.toKey(HeroPopup.this.heroId));
                     row[0] = GameUtils.encodeInt(1);
                     row[2] = GameUtils.encodeInt(remainExp);
                     HeroPopup.this.heroScreen.onHeroSummoned(HeroPopup.this.heroId);
                     HeroPopup.this.load(HeroPopup.this.heroId);
                     HeroPopup.this.playLevelUpEffect();
                     // Marks the screen for a refresh when this popup closes, in the T1 override.
                     HeroPopup.this.changed = true;
                     SoundManager.getInstance().play("success2");
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      d2.b_2 gradeBadge = new f2.f_2(GameUtils.getAtlas("gui").m("71"));
      gradeBadge.j0(header.P() - 30.0F, header.R() - 10.0F, 90.0F, 90.0F);
      this.panel.H0(gradeBadge);
      this.gradeLabel = new f2.i_2("", GameUtils.getLabelStyle());
      this.gradeLabel.j0(gradeBadge.P(), gradeBadge.R(), 90.0F, 90.0F);
      this.gradeLabel.O0(1);
      this.gradeLabel.R0(0.85F);
      this.panel.H0(this.gradeLabel);
      this.levelLabel = new f2.i_2("", GameUtils.getNumberLabelStyle());
      this.levelLabel.R0(1.0F);
      this.levelLabel.O0(8);
      this.levelLabel.j0(gradeBadge.P() + gradeBadge.O() + 10.0F, this.nameLabel.R(), 100.0F, this.nameLabel.B());
      this.panel.H0(this.levelLabel);
      d2.b_2 prevArrow = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_prev"), 15, 40.0F, 15.0F, 50.0F, 60.0F);
      prevArrow.o0("left");
      this.R1().H0(prevArrow);
      d2.b_2 nextArrow = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_next"), 15, 610.0F, 15.0F, 50.0F, 60.0F);
      nextArrow.o0("right");
      this.R1().H0(nextArrow);
      // steps to the previous or next hero of the list
      g2.d_2 pageListener = new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            String direction = event.e().D();
            if (direction != null) {
               String[] ids = HeroPopup.this.heroIds;
               if (ids != null && ids.length > 0) {
                  int i = 0;
                  int index = 0;

                  // Finds the current hero's position in heroIds. If heroId is not in the list,
                  // index falls back to 0, so "left" does nothing and "right" shows the second
                  // entry.
                  while(true) {
                     if (index >= HeroPopup.this.heroIds.length) {
                        index = 0;
                        break;
                     }

                     if (HeroPopup.this.heroId.equals(HeroPopup.this.heroIds[index])) {
                        break;
                     }

                     ++index;
                  }

                  if (direction.equals("left")) {
                     if (index <= 0) {
                        return;
                     }

                     --index;
                  } else if (direction.equals("right")) {
                     // index can still reach heroIds.length here. The lookup below then finds no
                     // entry, nextId becomes "" and load is skipped, so paging right from the last
                     // hero stays on it. For example, with ids "a,b,c" and "c" shown, index goes 2
                     // → 3 and nothing loads.
                     if (index >= HeroPopup.this.heroIds.length) {
                        return;
                     }

                     ++index;
                  } else {
                     index = 0;
                  }

                  String nextId;

                  // For an index in range this picks heroIds[index]. For an index past the end it
                  // leaves nextId empty.
                  while(true) {
                     if (i >= HeroPopup.this.heroIds.length) {
                        nextId = "";
                        break;
                     }

                     if (index == i) {
                        nextId = HeroPopup.this.heroIds[i];
                        break;
                     }

                     ++i;
                  }

                  if (nextId != null && nextId.length() > 0) {
                     HeroPopup.this.load(nextId);
                  }
               }
            }
         }
      };
      prevArrow.o(pageListener);
      nextArrow.o(pageListener);
      d2.b_2 closeButton = this.createCloseButton(this.panel.O() - 40.0F, header.R() + 2.0F);
      closeButton.w0(60.0F, 60.0F);
      this.panel.H0(closeButton);
      this.o(new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            if (event.e() instanceof HeroPopup) {
               // Taps inside the panel, or up to 90 units below its bottom edge, return early.
               // Only taps outside that area reach T1(null).
               if (x > HeroPopup.this.panel.P() && x <= HeroPopup.this.panel.P() + HeroPopup.this.panel.O() && y > HeroPopup.this.panel.R() - 90.0F && y <= HeroPopup.this.panel.R() + HeroPopup.this.panel.B()) {
                  return;
               }

               HeroPopup.this.T1(null);
            }
         }
      });
   }

   @Override
   public void T1(d2.a_2 action) {
      // The flag is cleared before the refresh, so the screen is refreshed once per batch of
      // changes rather than on every call.
      if (this.changed) {
         this.changed = false;
         HeroScreen screen = this.heroScreen;
         if (screen != null) {
            screen.refresh(1, 0, 1);
         }
      }

      super.T1(action);
   }

   @Override
   public void load(String id) {
      // Resets the header animation to its first frame for each loaded hero.
      this.effectTime = 0.0F;
      this.effectPlaying = false;
      this.effectElapsed = 0.0F;
      this.heroJson = this.heroScreen.heroData.y(id);
      // The row must exist for id, since it is indexed without a null check. The columns read here
      // are: 0 level, 1 max level, 2 exp, 3 grade, 4 skill type, 6/7 skill base and growth, 8
      // cooldown, 10 rate, 11 enhance count, 12 item id and 14 lock flag.
      String[] row = GameData.getInstance().getHero(id);
      int level = GameUtils.decodeInt(row[0]);
      int maxLevel = GameUtils.decodeInt(row[1]);
      int enhanceCount = GameUtils.decodeInt(row[11]);
      int grade = GameUtils.decodeInt(row[3]);
      int exp = GameUtils.decodeInt(row[2]);
      int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
      this.skillType = GameUtils.decodeText(row[4]);
      float skillBase = GameUtils.decodeFloat(row[6]);
      float skillGrowth = GameUtils.decodeFloat(row[7]);
      float cooldown = GameUtils.decodeFloat(row[8]);
      // Column 10 is parsed as a plain float, unlike the decoded columns. The value is divided by
      // 100, and whole hundreds are shown without decimals: 300 shows "3", while 250 shows "2.5".
      float rawRate = Float.parseFloat(row[10]);
      float rate = rawRate / 100.0F;
      String rateText;
      if (rawRate % 100.0F == 0.0F) {
         rateText = Integer.toString((int)rate);
      } else {
         rateText = GameUtils.formatFloat(rate, "float1");
      }

      this.itemId = GameUtils.decodeText(row[12]);
      String lockFlag = GameUtils.decodeText(row[14]);
      // Each hero keeps one actor, cached in heroActors. On the first call an actor is created. If
      // the id has no cached actor, the current one gets c0() and a new one is created. If the id
      // is cached and differs from the current hero, the cached actor is reused. Loading the same
      // cached id again keeps the current actor.
      if (this.heroActor == null) {
         this.heroActor = GameData.getInstance().createHeroActor(id);
         this.heroActor.placeAt(this.panel.O() / 2.0F - 25.0F, this.panel.B() - 200.0F);
      } else if (this.heroActors.get(id) == null) {
         this.heroActor.c0();
         this.heroActor = GameData.getInstance().createHeroActor(id);
         this.heroActor.placeAt(this.panel.O() / 2.0F - 25.0F, this.panel.B() - 200.0F);
      } else if (!this.heroId.equals(id)) {
         this.heroActor.c0();
         this.heroActor = this.heroActors.get(id);
         this.heroActor.placeAt(this.panel.O() / 2.0F - 25.0F, this.panel.B() - 200.0F);
      }

      this.heroId = id;
      this.heroActor.y0(d2.i_2.disabled);
      this.panel.H0(this.heroActor);
      this.heroActors.put(id, this.heroActor);
      this.nameLabel.U0(GameUtils.getText("hero." + this.heroId));
      this.gradeLabel.U0(GameUtils.getText("item.grade" + grade));
      this.gradeLabel.l0(GameUtils.getGradeColor(grade));
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         if (grade == 1) {
            this.gradeLabel.R0(0.7F);
         } else {
            this.gradeLabel.R0(0.78F);
         }
      }

      // The gauge runs from 0 to the exp needed for the next level, and its value is the current
      // exp.
      this.expGauge.X0(0.0F, requiredExp);
      this.expGauge.e1(exp);
      this.skillInfoValues[0].U0(GameUtils.getText("other.skillType" + this.skillType));
      this.skillInfoValues[1].U0(GameUtils.formatFloat(GameUtils.getSkillCooldown(id, enhanceCount, cooldown), "float1") + GameUtils.getText("other.time.second"));
      this.skillInfoValues[2].U0(rateText);
      // Each icon records the name it was last given, and its image is only rebuilt when that name
      // changes. skillTypeIcon records the bare skill type, not its region name.
      if (!this.skillIcon.D().equals("hero_" + id + "Skill")) {
         this.skillIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("hero_" + id + "Skill")));
      }

      this.skillIcon.o0("hero_" + id + "Skill");
      String frameName = "skill" + grade;
      if (!this.skillFrame.D().equals(frameName)) {
         this.skillFrame.K0(new g2.l_2(GameUtils.getAtlas("icon").m(frameName)));
      }

      this.skillFrame.o0(frameName);
      if (!this.skillTypeIcon.D().equals(this.skillType)) {
         this.skillTypeIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("skillType" + this.skillType)));
      }

      this.skillTypeIcon.o0(this.skillType);
      if (level > 0) {
         this.levelLabel.U0("Lv " + level);
         if (enhanceCount > 0) {
            this.skillPlusLabel.U0("+" + enhanceCount);
         } else {
            this.skillPlusLabel.U0("");
         }

         this.equipButton.z0(true);
         this.summonButton.z0(false);
         this.enhance2Button.R1(false);
         this.optionButton.R1(false);
         int length = GameData.getInstance().noticeLevels.length;
         int[] noticeLevels = GameData.getInstance().noticeLevels;
         // The threshold index is enhanceCount, clamped to the last entry of noticeLevels, and the
         // notice only appears while enhanceCount is below the array length. For example, with 3
         // entries and enhanceCount 1, the notice shows once level ≥ noticeLevels[1].
         if (level >= (enhanceCount >= length ? noticeLevels[length - 1] : noticeLevels[enhanceCount]) && enhanceCount < length) {
            this.enhance2Notice.z0(true);
         } else {
            this.enhance2Notice.z0(false);
         }

         int optionIndex = GameData.getInstance().getOptionIndex(this.heroId);
         int levelLimit = GameData.getInstance().getOptionLevelLimit(optionIndex, level);
         GameUtils.log("OpDataLevelLimitTotLv=" + levelLimit);
         if (levelLimit > 0) {
            this.optionNotice.z0(true);
         } else {
            this.optionNotice.z0(false);
         }

         if (exp >= requiredExp) {
            this.enhanceButton.R1(false);
         } else {
            this.enhanceButton.R1(true);
         }

         // At max level the cost reads "Max" and R1(true) is applied whatever the exp check above
         // decided.
         if (level >= maxLevel) {
            this.costLabel.U0("Max");
            this.enhanceButton.R1(true);
         } else {
            this.costLabel.U0(GameUtils.formatNumber(GameUtils.getEnhanceCost(grade, level), 6));
         }

         // The flag is raised before the checkbox is set from lockFlag, so the change listener
         // ignores this update and does not persist it again.
         this.updatingLock = true;
         this.lockCheckBox.z0(true);
         if (lockFlag.equals("Y")) {
            this.lockCheckBox.P1(true);
         } else {
            this.lockCheckBox.P1(false);
         }

         this.updatingLock = false;
      } else {
         this.levelLabel.U0("");
         this.skillPlusLabel.U0("");
         this.equipButton.z0(false);
         this.enhanceButton.R1(true);
         // A hero at level 0 shows the cost of reaching level 1.
         this.costLabel.U0(GameUtils.formatNumber(GameUtils.getEnhanceCost(grade, 1), 6));
         this.summonButton.z0(true);
         if (exp >= requiredExp) {
            this.summonButton.R1(false);
         } else {
            this.summonButton.R1(true);
         }

         this.enhance2Button.R1(true);
         this.enhance2Notice.z0(false);
         this.optionButton.R1(true);
         this.optionNotice.z0(false);
         this.lockCheckBox.z0(false);
      }

      this.setDescription(GameUtils.getSkillValue(this.heroId, this.skillType, grade, level, enhanceCount, skillBase, skillGrowth));
      this.showItem(this.itemId);
      String[] team = GameData.getInstance().getTeam();
      boolean found = false;
      // A null team counts as not in the team. The result picks the "equip1" or "equip2" label and
      // decides what the equip button does.
      if (team != null) {
         for(int i = 0; i < team.length; ++i) {
            if (team[i].equals(id)) {
               found = true;
               break;
            }
         }
      }

      this.inTeam = found;
      this.equipButton.a2(GameUtils.getText(found ? "equip2" : "equip1"));
      // tutorial hint on the summon or equip button
      if (GameData.getInstance().getTutorialStep().equals("QM12h") && GameData.getInstance().getTutorialState() <= 0) {
         if (!this.inTeam) {
            FingerHintPointer pointer;
            d2.e_2 target;
            if (this.expGauge.S0() > 0.0F && this.summonButton.X()) {
               pointer = GameData.getInstance().getFingerPointer();
               // The pointer is offset from the button centre: on a 170×70 button the offset is
               // (50, -15).
               pointer.setOffset(this.summonButton.O() / 2.0F - 35.0F, this.summonButton.B() / 2.0F - 50.0F);
               pointer.active = true;
               target = this.summonButton;
            } else {
               if (!this.equipButton.X()) {
                  return;
               }

               pointer = GameData.getInstance().getFingerPointer();
               pointer.setOffset(this.equipButton.O() / 2.0F - 35.0F, this.equipButton.B() / 2.0F - 50.0F);
               pointer.active = true;
               target = this.equipButton;
            }

            target.H0(pointer);
         } else {
            GameData.getInstance().completeTutorial("QM12h", 1);
            GameData.getInstance().nextTutorial();
         }
      }
   }

   public void clearChanged() {
      this.changed = false;
   }

   /**
    * When an effect is returned, it is added to the panel and also registered in effectActors, if
    * that list exists.
    */
   public void playLevelUpEffect() {
      SkillEffectActor effect = h2.e0_2.e(SkillEffectActor.class);
      if (effect != null) {
         effect.start("levelUp2", this.panel.O() / 2.0F - 75.0F, 550.0F, 150.0F, 180.0F);
         this.panel.H0(effect);
         h2.b_2 effects = GameUtils.effectActors;
         if (effects != null) {
            effects.i(effect);
         }
      }
   }

   public void showItem(String id) {
      // All four option rows are cleared first, so an option missing from this item leaves its row
      // blank rather than keeping the previous item's text.
      for(int i = 0; i < this.optionNames.length; ++i) {
         this.optionNames[i].U0("");
         this.optionValues[i].U0("");
         this.optionBonuses[i].U0("");
      }

      // The empty-slot branch below recolours row 1, so its colour is reset on every call before
      // anything is shown.
      this.optionNames[1].l0(k1.b_2.e);
      String[] row = GameData.getInstance().getItem(id);
      this.itemId = id;
      if (row != null && id.length() > 0) {
         String iconName = GameUtils.decodeText(row[0]);
         int itemLevel = GameUtils.decodeInt(row[1]);
         String gradeText = GameUtils.decodeText(row[2]);
         // The grade column must hold an integer. It selects both the weapon frame image and the
         // gradeBonus entry.
         int itemGrade = Integer.parseInt(gradeText);
         if (!this.weaponIcon.D().equals(gradeText)) {
            this.weaponIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("weapon" + gradeText)));
         }

         this.weaponIcon.o0(gradeText);
         if (!this.itemIcon.D().equals(iconName)) {
            this.itemIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(iconName)));
         }

         this.itemIcon.o0(iconName);
         if (itemLevel > 0) {
            this.itemLevelLabel.U0("+" + itemLevel);
         } else {
            this.itemLevelLabel.U0("");
         }

         GameUtils.decodeText(row[7]);
         String ahaValue = GameUtils.decodeText(row[8]);
         String ahbBonus = GameUtils.decodeText(row[9]);
         String ahbValue = GameUtils.decodeText(row[10]);
         String ahkBonus = GameUtils.decodeText(row[11]);
         String ahkValue = GameUtils.decodeText(row[12]);
         String aheBonus = GameUtils.decodeText(row[13]);
         String aheValue = GameUtils.decodeText(row[14]);
         String socket1 = GameUtils.decodeText(row[15]);
         String socket2 = GameUtils.decodeText(row[16]);
         String socket3 = GameUtils.decodeText(row[17]);
         String extraSocket = GameUtils.decodeText(row[18]);
         if (ahaValue.length() > 0) {
            this.optionNames[0].U0(GameUtils.getText("item.option.aha"));
            this.optionValues[0].U0(ahaValue + "%");
            String[] optionGrade = GameData.getInstance().getOptionGrade("aha", itemGrade, Float.parseFloat(ahaValue));
            this.optionValues[0].l0(GameUtils.getGradeColor(Integer.parseInt(optionGrade[0])));
            // The first option's bonus is the item level as a percent. The other three multiply
            // their stored bonus by gradeBonus[itemGrade]: for example, a bonus of 3 with a grade
            // factor of 2 shows "+6%".
            if (itemLevel > 0) {
               this.optionBonuses[0].U0("+" + itemLevel + "%");
            }
         }

         if (ahbValue.length() > 0) {
            this.optionNames[1].U0(GameUtils.getText("item.option.ahb"));
            this.optionValues[1].U0(ahbValue + "%");
            String[] optionGrade = GameData.getInstance().getOptionGrade("ahb", itemGrade, Float.parseFloat(ahbValue));
            this.optionValues[1].l0(GameUtils.getGradeColor(Integer.parseInt(optionGrade[0])));
            if (ahbBonus.length() > 0) {
               int bonus = Integer.parseInt(ahbBonus) * GameData.getInstance().gradeBonus[itemGrade];
               this.optionBonuses[1].U0("+" + bonus + "%");
            }
         }

         if (ahkValue.length() > 0) {
            this.optionNames[2].U0(GameUtils.getText("item.option.ahk"));
            this.optionValues[2].U0(ahkValue + "%");
            String[] optionGrade = GameData.getInstance().getOptionGrade("ahk", itemGrade, Float.parseFloat(ahkValue));
            this.optionValues[2].l0(GameUtils.getGradeColor(Integer.parseInt(optionGrade[0])));
            if (ahkBonus.length() > 0) {
               int bonus = Integer.parseInt(ahkBonus) * GameData.getInstance().gradeBonus[itemGrade];
               this.optionBonuses[2].U0("+" + bonus + "%");
            }
         }

         if (aheValue.length() > 0) {
            this.optionNames[3].U0(GameUtils.getText("item.option.ahe"));
            this.optionValues[3].U0(aheValue + "%");
            String[] optionGrade = GameData.getInstance().getOptionGrade("ahe", itemGrade, Float.parseFloat(aheValue));
            this.optionValues[3].l0(GameUtils.getGradeColor(Integer.parseInt(optionGrade[0])));
            if (aheBonus.length() > 0) {
               int bonus = Integer.parseInt(aheBonus) * GameData.getInstance().gradeBonus[itemGrade];
               this.optionBonuses[3].U0("+" + bonus + "%");
            }
         }

         if (socket1.length() > 0) {
            if (!this.socketIcon1.D().equals(socket1)) {
               this.socketIcon1.K0(new g2.l_2(GameUtils.getAtlas("icon").m(socket1)));
            }

            this.socketIcon1.o0(socket1);
            this.socketIcon1.z0(true);
         } else {
            this.socketIcon1.z0(false);
         }

         if (socket2.length() > 0) {
            if (!this.socketIcon2.D().equals(socket2)) {
               this.socketIcon2.K0(new g2.l_2(GameUtils.getAtlas("icon").m(socket2)));
            }

            this.socketIcon2.o0(socket2);
            this.socketIcon2.z0(true);
         } else {
            this.socketIcon2.z0(false);
         }

         if (socket3.length() > 0) {
            if (!this.socketIcon3.D().equals(socket3)) {
               this.socketIcon3.K0(new g2.l_2(GameUtils.getAtlas("icon").m(socket3)));
            }

            this.socketIcon3.o0(socket3);
            this.socketIcon3.z0(true);
         } else {
            this.socketIcon3.z0(false);
         }

         // With no extra socket, grades 2 and up show an "add" placeholder, while lower grades
         // hide the icon. Both cases return here, so any code placed after this block runs only
         // when an extra socket exists.
         if (extraSocket.length() <= 0) {
            if (itemGrade >= 2) {
               // "add" is the name recorded for the placeholder, not the image region, which is
               // "pass_num_bg". The check keeps the image from being rebuilt when the placeholder
               // is already shown.
               if (!this.extraSocketIcon.D().equals("add")) {
                  this.extraSocketIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("pass_num_bg")));
               }

               this.extraSocketIcon.z0(true);
               this.extraSocketIcon.o0("add");
               return;
            }

            this.extraSocketIcon.z0(false);
            this.extraSocketIcon.o0("");
            return;
         }

         if (!this.extraSocketIcon.D().equals(extraSocket)) {
            this.extraSocketIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(extraSocket)));
         }

         this.extraSocketIcon.o0(extraSocket);
         this.extraSocketIcon.z0(true);
      } else {
         if (!this.weaponIcon.D().equals("1")) {
            this.weaponIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m("weapon1")));
         }

         this.weaponIcon.o0("1");
         if (!this.itemIcon.D().equals("add")) {
            this.itemIcon.K0(new g2.l_2(GameUtils.getAtlas("gui").m("equip_slot_icon_add")));
         }

         this.itemIcon.o0("add");
         this.itemLevelLabel.U0("");
         this.optionNames[1].U0("       " + GameUtils.getText("other.hero.artifact.equip3"));
         this.optionNames[1].l0(k1.b_2.f);
         this.extraSocketIcon.z0(false);
         this.socketIcon1.z0(false);
         this.socketIcon2.z0(false);
         this.socketIcon3.z0(false);
      }
   }

   public void selectItem(String id) {
      HeroScreen screen = this.heroScreen;
      if (screen != null) {
         screen.onItemSelected(id);
      }
   }

   /**
    * Fills the hero's "hero.<id>.des" text with the value at one decimal place.
    */
   public void setDescription(float value) {
      this.descriptionLabel.U0(GameUtils.formatText("hero." + this.heroId + ".des", GameUtils.formatFloat(value, "float1")));
   }

   public void enhance() {
      try {
         String[] row = GameData.getInstance().getHero(this.heroId);
         if (row != null) {
            int level = GameUtils.decodeInt(row[0]);
            int enhanceCount = GameUtils.decodeInt(row[11]);
            int maxLevel = GameUtils.decodeInt(row[1]);
            int grade = GameUtils.decodeInt(row[3]);
            // Level-up needs two things: enough exp for the current level, checked first, and
            // enough skill stones, checked second. Stones are only spent after both checks pass.
            int exp = GameUtils.decodeInt(row[2]);
            int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
            if (exp < requiredExp) {
               if (this.L() != null) {
                  GameUtils.showToast(this.L(), GameUtils.getText("error.no.item1"));
               }

               return;
            }

            long stones = Long.parseLong(GameSave.getInstance().getSkillStones(false));
            long cost = GameUtils.getEnhanceCost(grade, level);
            if (cost > stones) {
               if (this.L() != null) {
                  GameUtils.showToast(this.L(), GameUtils.getText("error.buy.skillStone"));
               }

               return;
            }

            GameSave.getInstance().useSkillStones(false, cost);
            // The new level is capped at maxLevel. The surplus exp carries over: for example, exp
            // 120 against 100 raises the level by one and leaves 20.
            int newLevel = level + 1;
            if (newLevel >= maxLevel) {
               newLevel = maxLevel;
            }

            int remainExp = exp - requiredExp;
            int nextRequiredExp = GameData.getInstance().getRequiredExp(grade, newLevel);
            GameSave.getInstance().updateFields("hero", "level", GameSave.getInstance().encode(newLevel), "exp", GameSave.getInstance().encode(remainExp), GameUtils.toKey(this.heroId));
            row[0] = GameUtils.encodeInt(newLevel);
            row[2] = GameUtils.encodeInt(remainExp);
            // The quest state is reset to 0 on every level-up and set to 1 only when the QP2
            // progress call returns true.
            GameData.getInstance().setQuestState(0);
            if (GameData.getInstance().addQuestProgress("QP2", 1.0F)) {
               GameData.getInstance().setQuestState(1);
               GameUtils.showQuestNotice(this.L(), 100.0F);
            }

            this.levelLabel.U0("Lv " + newLevel);
            if (newLevel >= maxLevel) {
               this.costLabel.U0("Max");
               this.enhanceButton.R1(true);
            } else {
               this.costLabel.U0(GameUtils.formatNumber(GameUtils.getEnhanceCost(grade, newLevel), 6));
               if (remainExp < nextRequiredExp) {
                  this.enhanceButton.R1(true);
               }
            }

            // enhanceCount is clamped to the last index of levelThresholds, so high enhance counts
            // keep comparing against the final threshold.
            int thresholdIndex = enhanceCount > GameData.getInstance().levelThresholds.length - 1 ? GameData.getInstance().levelThresholds.length - 1 : enhanceCount;
            if (newLevel >= GameData.getInstance().levelThresholds[thresholdIndex]) {
               this.enhance2Notice.z0(true);
            }

            this.expGauge.setValues(0.0F, nextRequiredExp, remainExp);
            GameData.getInstance().saveHeroes();
            // Reloading recomputes every label, button and notice from the updated row, after the
            // direct updates above.
            this.load(this.heroId);
            this.heroScreen.onHeroLevelUp(this.heroId, newLevel);
            // Ensures the hero screen gets refresh(1, 0, 1) once when the popup closes.
            this.changed = true;
            this.heroScreen.updateView();
            SoundManager.getInstance().playWithVolume("btnClick2", 0.3F);
            this.playLevelUpEffect();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void l(float delta) {
      super.l(delta);
   }

   /**
    * The hero screen changes the item first, then the popup reloads so the artifact area shows the
    * new state.
    */
   public void changeItem(int slot) {
      this.heroScreen.changeHeroItem(this.heroId, slot, this.inTeam);
      this.load(this.heroId);
   }

   @Override
   public void u(l1.b_2 batch, float parentAlpha) {
      super.u(batch, parentAlpha);
      if (this.effectAnimation != null) {
         // effectTime grows by the frame delta on every draw. The animation loops over it at a
         // fixed spot above the panel, after the popup itself is drawn.
         float time = this.effectTime += c1.i_2.b.a();
         batch.K(this.effectAnimation.c(time, true), Assets.designWidth / 2 - 120, 815.0F, 240.0F, 80.0F);
      }
   }
}
