package app.pet;

import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

public class HeroSlotPopup extends BasePopup {
   f2.g_2[] heroSlots = new f2.g_2[4];
   HeroScreen listener;
   String currentSlot = "";
   String[] slotKeys = new String[]{"heroSlotSub1", "heroSlotSub2", "heroSlotSub3", "heroSlotSub4"};
   /**
    * Indexed by level minus one. Level 1 costs 20000 to reach level 2, and level 4 costs 150000 to
    * reach level 5. showItem turns the button into "Max" at level 5, so the fifth entry is only
    * read if the handler runs at that level.
    */
   int[] unlockCosts = new int[]{20000, 50000, 100000, 150000, 150000};
   f2.g_2.a_2 dropboxStyle;
   f2.i_2 slotTitleLabel;
   f2.i_2 crystalLabel;
   f2.i_2[] gradeLabels;
   f2.h_2 upgradeButton;
   f2.q_2 panel;

   public HeroSlotPopup(String title, f2.z_2.d_2 style, HeroScreen heroScreen) {
      super(title, style);
      this.gradeLabels = new f2.i_2[5];
      this.listener = heroScreen;
      this.panel = new f2.q_2();
      this.panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
      this.panel.j0(0.0F, 170.0F, 500.0F, 535.0F);
      this.R1().H0(this.panel);
      f2.f_2 parchment = new f2.f_2(GameUtils.getAtlas("gui").m("parchment"));
      parchment.j0(this.panel.O() / 2.0F - 160.0F, this.panel.B() - 50.0F, 320.0F, 60.0F);
      this.panel.H0(parchment);
      this.slotTitleLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
      this.slotTitleLabel.j0(parchment.P(), parchment.R(), parchment.O(), parchment.B());
      this.slotTitleLabel.O0(1);
      this.panel.H0(this.slotTitleLabel);
      f2.q_2 crystalBar = new f2.q_2();
      crystalBar.G1(new g2.l_2(GameUtils.getAtlas("gui").m("titleBg2")));
      crystalBar.j0(this.panel.O() / 2.0F - 80.0F, parchment.R() - 60.0F, 160.0F, 40.0F);
      crystalBar.y0(d2.i_2.enabled);
      f2.f_2 crystalIcon = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
      crystalIcon.j0(5.0F, 6.0F, 28.0F, 28.0F);
      crystalBar.H0(crystalIcon);
      this.crystalLabel = new f2.i_2("", GameUtils.getPanelButtonStyle());
      this.crystalLabel.O0(16);
      this.crystalLabel.j0(50.0F, 5.0F, 100.0F, 30.0F);
      this.crystalLabel.R0(0.9F);
      crystalBar.H0(this.crystalLabel);
      this.panel.H0(crystalBar);
      crystalBar.o(new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            GameUtils.showPopup(HeroSlotPopup.this.L(), "crystal", 275, 775);
         }
      });
      f2.f_2 divider = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
      divider.j0(40.0F, crystalBar.R() - 32.0F, 420.0F, 14.0F);
      this.panel.H0(divider);
      f2.q_2 slotList = new f2.q_2();
      slotList.j0(30.0F, 50.0F, 440.0F, 300.0F);
      this.panel.H0(slotList);
      this.dropboxStyle = new f2.g_2.a_2();
      this.dropboxStyle.a = new g2.l_2(GameUtils.getAtlas("gui").m("dropbox_C-board"));
      this.dropboxStyle.f = new g2.l_2(GameUtils.getAtlas("gui").m("dropbox_C1-board"));

      // slotKeys and heroSlots must stay the same length, because this loop indexes heroSlots by
      // slotKeys.
      for(int index = 0; index < this.slotKeys.length; ++index) {
         this.heroSlots[index] = new f2.g_2(this.dropboxStyle);
         this.heroSlots[index].R1(true);
         f2.i_2 levelLabel = new f2.i_2("Lv " + (index + 1), GameUtils.getPanelButtonStyle());
         levelLabel.l0(k1.b_2.f);
         levelLabel.j0(20.0F, 30.0F, 40.0F, 20.0F);
         levelLabel.O0(1);
         this.heroSlots[index].H0(levelLabel);
         f2.i_2 descriptionLabel = new f2.i_2(GameUtils.localize("other.slot.sub" + (index + 1)), GameUtils.getPrimaryButtonStyle());
         descriptionLabel.l0(k1.b_2.C);
         descriptionLabel.j0(70.0F, 30.0F, 300.0F, 20.0F);
         descriptionLabel.O0(1);
         this.heroSlots[index].H0(descriptionLabel);
         slotList.g1(this.heroSlots[index]).x(440.0F).i(80.0F).o(6.5F).s();
      }

      this.upgradeButton = new f2.h_2("", GameUtils.getDarkButton());
      this.upgradeButton.j0(170.0F, 85.0F, 160.0F, 70.0F);
      this.upgradeButton.W1().p(10.0F);
      f2.f_2 costIcon = new f2.f_2(GameUtils.getAtlas("icon").m("crystal"));
      costIcon.j0(15.0F, 21.0F, 28.0F, 28.0F);
      this.upgradeButton.H0(costIcon);
      this.R1().H0(this.upgradeButton);
      this.upgradeButton.o(new g2.c_2() {
         @Override
         public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            try {
               String[] slotData = GameData.getInstance().getSlotData(HeroSlotPopup.this.currentSlot);
               if (slotData != null) {
                  // A level outside 1 to 5 indexes outside unlockCosts. Like a non-numeric crystal
                  // count, the exception lands in the catch below, before any crystals are
                  // charged.
                  int level = GameUtils.parseIntSafe(slotData[1]);
                  int heroId = GameUtils.parseIntSafe(slotData[2]);
                  long crystals = Long.parseLong(GameSave.getInstance().getCrystal(false));
                  int previousLevel = level - 1;
                  long cost = (long)HeroSlotPopup.this.unlockCosts[previousLevel];
                  if (cost > crystals) {
                     DamageDialog dialog = GameUtils.getMessageDialog();
                     dialog.H0(GameUtils.localize("error.buy.crystal"));
                     HeroSlotPopup.this.L().X(dialog);
                     return;
                  }

                  GameSave.getInstance().changeCrystal(false, cost);
                  GameData.getInstance().save();
                  int nextLevel = level + 1;
                  if (level < 5) {
                     // The new level is stored by slot key, and slotData is updated as well, so
                     // the in-memory row and the stored row agree before refreshSlot and showItem
                     // read them.
                     GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(nextLevel), GameSave.getInstance().encodeValue(HeroSlotPopup.this.currentSlot));
                     slotData[1] = GameUtils.encodeInt(nextLevel);
                     if (HeroSlotPopup.this.listener != null) {
                        HeroSlotPopup.this.listener.refreshSlot(heroId, HeroSlotPopup.this.currentSlot);
                     }

                     HeroSlotPopup.this.showItem(HeroSlotPopup.this.currentSlot);
                     // This uses the same numbering as the "Lv n" slot labels, which count
                     // unlocked slots (level minus one). Going from level 2 to 3 shows "Lv 1 -> Lv
                     // 2".
                     String levelChange = "\n" + "\n" + "Lv " + previousLevel + "  ->  " + "[GOLD]" + "Lv " + level;
                     SoundManager.getInstance().play("btnClick1");
                     DamageDialog dialog = GameUtils.getMessageDialog();
                     dialog.H0(GameUtils.localize("other.unlock") + levelChange);
                     HeroSlotPopup.this.L().X(dialog);
                     return;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      f2.q_2 gradeTable = (new f2.q_2()).j1();
      gradeTable.j0(0.0F, 5.0F, 500.0F, 25.0F);
      this.R1().H0(gradeTable);
      f2.i_2 helpLabel = new f2.i_2(GameUtils.localize("other.slot.help"), GameUtils.getPrimaryButtonStyle());
      helpLabel.j0(gradeTable.O() / 2.0F - 50.0F, gradeTable.B() + 12.0F, 100.0F, 20.0F);
      helpLabel.R0(0.94F);
      helpLabel.O0(1);
      helpLabel.l0(k1.b_2.C);
      gradeTable.H0(helpLabel);

      for(int grade = 0; grade < this.gradeLabels.length; ++grade) {
         f2.i_2 gradeNameLabel = new f2.i_2(GameUtils.localize("item.grade" + (grade + 1)), GameUtils.getPrimaryButtonStyle());
         gradeNameLabel.l0(GameUtils.getColorByTier(grade + 1));
         gradeNameLabel.R0(0.94F);
         this.gradeLabels[grade] = new f2.i_2("", GameUtils.getPanelButtonStyle());
         this.gradeLabels[grade].l0(k1.b_2.f);
         this.gradeLabels[grade].R0(0.92F);
         // Only Korean gets a separate grade-name column. Other languages show the value labels
         // alone and colour them by tier instead.
         if(GameSave.getInstance().getLanguage().equals("ko")) {
            gradeTable.g1(gradeNameLabel).x(40.0F).i(25.0F);
            gradeTable.g1(this.gradeLabels[grade]).x(60.0F).i(25.0F);
         } else {
            gradeTable.g1(this.gradeLabels[grade]).x(70.0F).i(25.0F);
            this.gradeLabels[grade].l0(GameUtils.getColorByTier(grade + 1));
         }
      }

      this.panel.H0(this.createExitButton(this.panel.O() - 50.0F, this.panel.B() - 45.0F));
      // a click outside the panel closes the popup
      this.o(new g2.d_2() {
         @Override
         public void l(d2.f_2 event, float x, float y) {
            // Only events whose e() is this popup itself are considered.
            if(event.e() instanceof HeroSlotPopup) {
               if(x > HeroSlotPopup.this.panel.P() && x <= HeroSlotPopup.this.panel.P() + HeroSlotPopup.this.panel.O() && y > HeroSlotPopup.this.panel.R() && y <= HeroSlotPopup.this.panel.R() + HeroSlotPopup.this.panel.B()) {
                  return;
               }

               HeroSlotPopup.this.T1(null);
            }
         }
      });
   }

   @Override
   public void showItem(String slotKey) {
      this.currentSlot = slotKey;
      this.crystalLabel.U0(GameSave.getInstance().getCrystal(true));
      String[] slotData = GameData.getInstance().getSlotData(this.currentSlot);
      if(slotData != null) {
         this.upgradeButton.R1(false);
         // unlocked is the level minus one, never below 0. Level 3 gives 2, so slots 0 and 1 get
         // P1(true) and the button shows unlockCosts[2], 100000.
         int unlocked = GameUtils.parseIntSafe(slotData[1]) - 1;
         if(unlocked <= 0) {
            unlocked = 0;
         }

         // For example, "heroSlot2" becomes "2" for the title.
         String slotNumber = slotKey.replace("heroSlot", "");

         for(int index = 0; index < this.heroSlots.length; ++index) {
            if(unlocked > index) {
               this.heroSlots[index].P1(true);
            } else {
               this.heroSlots[index].P1(false);
            }
         }

         this.slotTitleLabel.U0(GameUtils.localize("other.slot.sub") + " " + slotNumber);
         // R1(true) is set only where there is no next step: at four unlocked slots, and when the
         // slot has no data.
         if(unlocked >= 4) {
            this.upgradeButton.a2("Max");
            this.upgradeButton.R1(true);
         } else {
            this.upgradeButton.a2(GameUtils.formatLargeNumber(this.unlockCosts[unlocked], 6));
            this.upgradeButton.R1(false);
         }

         // Row 1 of the skill rates is used only once all four slots are unlocked.
         int rateRow = unlocked >= 4 ? 1 : 0;
         float[] rates = GameSave.getInstance().getSkillRow(rateRow);

         for(int grade = 0; grade < this.gradeLabels.length; ++grade) {
            // Stored rates are scaled by ten for display, so 0.5 is shown as 5.
            float percent = rates[grade] * 10.0F;
            this.gradeLabels[grade].U0(GameUtils.formatWithStyle(percent, "float1") + "%");
         }
      } else {
         this.upgradeButton.R1(true);
      }

      GameData.getInstance().setValue("QM12hs", 1);
   }
}
