/*
 * Shows one hero sub-slot record, lets the player spend crystals to raise its level, and lists a
 * rate for each item grade. showItem reads the record named by the slot key from GameData, checks
 * level rows up to the unlocked count, prices the next step from unlockCosts and fills the grade
 * labels from a GameSave rate row. The upgrade listener reads the same record through currentSlot,
 * so showItem must run before the button is pressed. After paying, the listener writes the new
 * level to the "datainfos" table, notifies the HeroScreen and calls showItem again to redraw. A
 * click outside the panel closes the popup.
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HeroSlotPopup extends BasePopup {
   /**
    * Four rows, one per level step, used as level indicators; showItem sets which are checked.
    */
   ImageButton[] heroSlots = new ImageButton[4];
   HeroScreen listener;
   /**
    * Key of the record on display, written by showItem and read by the upgrade listener; it stays
    * empty until showItem runs.
    */
   String currentSlot = "";
   /**
    * Only the length of this array is read here, to build one row per entry.
    */
   String[] slotKeys = new String[]{"heroSlotSub1", "heroSlotSub2", "heroSlotSub3", "heroSlotSub4"};
   /**
    * Crystal price per step, indexed by stored level minus one. For example, stored level 3 costs
    * 100000; showItem never reads past index 3 because it shows Max from 4 on.
    */
   int[] unlockCosts = new int[]{20000, 50000, 100000, 150000, 150000};
   ImageButton.ImageButtonStyle dropboxStyle;
   Label slotTitleLabel;
   Label crystalLabel;
   Label[] gradeLabels;
   TextButton upgradeButton;
   Table panel;

   public HeroSlotPopup(String title, Window.WindowStyle style, HeroScreen heroScreen) {
      super(title, style);
      this.gradeLabels = new Label[5];
      this.listener = heroScreen;
      this.panel = new Table();
      this.panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
      this.panel.setBounds(0.0F, 170.0F, 500.0F, 535.0F);
      this.getContentTable().addActor(this.panel);
      Image parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
      parchment.setBounds(this.panel.getWidth() / 2.0F - 160.0F, this.panel.getHeight() - 50.0F, 320.0F, 60.0F);
      this.panel.addActor(parchment);
      this.slotTitleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.slotTitleLabel.setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), parchment.getHeight());
      // Alignment 1 is libGDX Align.center.
      this.slotTitleLabel.setAlignment(1);
      this.panel.addActor(this.slotTitleLabel);
      Table crystalBar = new Table();
      crystalBar.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
      crystalBar.setBounds(this.panel.getWidth() / 2.0F - 80.0F, parchment.getY() - 60.0F, 160.0F, 40.0F);
      // Makes the bar receive clicks, so tapping the crystal count opens the crystal popup.
      crystalBar.setTouchable(Touchable.enabled);
      Image crystalIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
      crystalIcon.setBounds(5.0F, 6.0F, 28.0F, 28.0F);
      crystalBar.addActor(crystalIcon);
      this.crystalLabel = new Label("", GameUtils.getPanelButtonStyle());
      // Alignment 16 is Align.right, so the count sits against the bar's right edge, away from the
      // icon.
      this.crystalLabel.setAlignment(16);
      this.crystalLabel.setBounds(50.0F, 5.0F, 100.0F, 30.0F);
      this.crystalLabel.setFontScale(0.9F);
      crystalBar.addActor(this.crystalLabel);
      this.panel.addActor(crystalBar);
      crystalBar.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            GameUtils.showPopup(HeroSlotPopup.this.getStage(), "crystal", 275, 775);
         }
      });
      Image divider = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
      divider.setBounds(40.0F, crystalBar.getY() - 32.0F, 420.0F, 14.0F);
      this.panel.addActor(divider);
      Table slotList = new Table();
      slotList.setBounds(30.0F, 50.0F, 440.0F, 300.0F);
      this.panel.addActor(slotList);
      this.dropboxStyle = new ImageButton.ImageButtonStyle();
      this.dropboxStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
      this.dropboxStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));

      for(int index = 0; index < this.slotKeys.length; ++index) {
         this.heroSlots[index] = new ImageButton(this.dropboxStyle);
         // Disabled buttons ignore taps but still draw the checked drawable when setChecked is
         // called from showItem.
         this.heroSlots[index].setDisabled(true);
         Label levelLabel = new Label("Lv " + (index + 1), GameUtils.getPanelButtonStyle());
         levelLabel.setColor(Color.LIGHT_GRAY);
         levelLabel.setBounds(20.0F, 30.0F, 40.0F, 20.0F);
         levelLabel.setAlignment(1);
         this.heroSlots[index].addActor(levelLabel);
         Label descriptionLabel = new Label(GameUtils.localize("other.slot.sub" + (index + 1)), GameUtils.getPrimaryButtonStyle());
         descriptionLabel.setColor(Color.TAN);
         descriptionLabel.setBounds(70.0F, 30.0F, 300.0F, 20.0F);
         descriptionLabel.setAlignment(1);
         this.heroSlots[index].addActor(descriptionLabel);
         slotList.add(this.heroSlots[index]).width(440.0F).height(80.0F).padBottom(6.5F).row();
      }

      this.upgradeButton = new TextButton("", GameUtils.getDarkButton());
      this.upgradeButton.setBounds(170.0F, 85.0F, 160.0F, 70.0F);
      this.upgradeButton.getLabelCell().padLeft(10.0F);
      Image costIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
      costIcon.setBounds(15.0F, 21.0F, 28.0F, 28.0F);
      this.upgradeButton.addActor(costIcon);
      this.getContentTable().addActor(this.upgradeButton);
      this.upgradeButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
               // Field 1 of the record is the stored level and field 2 the hero id passed to the
               // listener; a missing record makes the click do nothing.
               String[] slotData = GameData.getInstance().getRecord(HeroSlotPopup.this.currentSlot);
               if (slotData != null) {
                  int level = GameUtils.parseIntSafe(slotData[1]);
                  int heroId = GameUtils.parseIntSafe(slotData[2]);
                  // The crystal amount comes back as a string; text that is not a number throws
                  // and lands in the catch below.
                  long crystals = Long.parseLong(GameSave.getInstance().getCrystal(false));
                  int previousLevel = level - 1;
                  // With stored level 2, previousLevel is 1 and the price is 50000; a stored level
                  // of 0 or less gives a negative index, which throws into the catch below.
                  long cost = (long)HeroSlotPopup.this.unlockCosts[previousLevel];
                  // Without enough crystals the listener shows a message and returns before
                  // anything is charged.
                  if (cost > crystals) {
                     DamageDialog dialog = GameUtils.getMessageDialog();
                     dialog.showTitle(GameUtils.localize("error.buy.crystal"));
                     HeroSlotPopup.this.getStage().addActor(dialog);
                     return;
                  }

                  GameSave.getInstance().changeCrystal(false, cost);
                  GameData.getInstance().refreshResources();
                  int nextLevel = level + 1;
                  // Only below level 5 is the new level saved, the row keyed by the encoded slot
                  // key updated and the view refreshed.
                  if (level < 5) {
                     GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(nextLevel), GameSave.getInstance().encodeValue(HeroSlotPopup.this.currentSlot));
                     // Puts the new level, encoded, back into the record array just read.
                     slotData[1] = GameUtils.encodeInt(nextLevel);
                     if (HeroSlotPopup.this.listener != null) {
                        HeroSlotPopup.this.listener.refreshSlot(heroId, HeroSlotPopup.this.currentSlot);
                     }

                     HeroSlotPopup.this.showItem(HeroSlotPopup.this.currentSlot);
                     // With stored level 2 the text reads "Lv 1  ->  Lv 2", the second part
                     // preceded by the gold tag.
                     String levelChange = "\n" + "\n" + "Lv " + previousLevel + "  ->  " + "[GOLD]" + "Lv " + level;
                     SoundManager.getInstance().playSound("btnClick1");
                     DamageDialog dialog = GameUtils.getMessageDialog();
                     dialog.showTitle(GameUtils.localize("other.unlock") + levelChange);
                     HeroSlotPopup.this.getStage().addActor(dialog);
                     return;
                  }
               }
            } catch (Exception e) {
               // Any failure in the steps above, such as a parse error or a bad index, is only
               // printed; the popup stays as it was from that point on.
               e.printStackTrace();
            }
         }
      });
      // Footer strip along the bottom of the popup, listing one rate per item grade.
      Table gradeTable = (new Table()).center();
      gradeTable.setBounds(0.0F, 5.0F, 500.0F, 25.0F);
      this.getContentTable().addActor(gradeTable);
      Label helpLabel = new Label(GameUtils.localize("other.slot.help"), GameUtils.getPrimaryButtonStyle());
      helpLabel.setBounds(gradeTable.getWidth() / 2.0F - 50.0F, gradeTable.getHeight() + 12.0F, 100.0F, 20.0F);
      helpLabel.setFontScale(0.94F);
      helpLabel.setAlignment(1);
      helpLabel.setColor(Color.TAN);
      gradeTable.addActor(helpLabel);

      for(int grade = 0; grade < this.gradeLabels.length; ++grade) {
         Label gradeNameLabel = new Label(GameUtils.localize("item.grade" + (grade + 1)), GameUtils.getPrimaryButtonStyle());
         gradeNameLabel.setColor(GameUtils.getColorByTier(grade + 1));
         gradeNameLabel.setFontScale(0.94F);
         this.gradeLabels[grade] = new Label("", GameUtils.getPanelButtonStyle());
         this.gradeLabels[grade].setColor(Color.LIGHT_GRAY);
         this.gradeLabels[grade].setFontScale(0.92F);
         // For Korean each grade gets its name and a rate label; otherwise the name label is never
         // added, so the rate label itself takes the tier colour.
         if(GameSave.getInstance().getLanguage().equals("ko")) {
            gradeTable.add(gradeNameLabel).width(40.0F).height(25.0F);
            gradeTable.add(this.gradeLabels[grade]).width(60.0F).height(25.0F);
         } else {
            gradeTable.add(this.gradeLabels[grade]).width(70.0F).height(25.0F);
            this.gradeLabels[grade].setColor(GameUtils.getColorByTier(grade + 1));
         }
      }

      // Exit button sits near the panel's top-right corner.
      this.panel.addActor(this.createExitButton(this.panel.getWidth() - 50.0F, this.panel.getHeight() - 45.0F));
      // a click outside the panel closes the popup
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            if(event.getTarget() instanceof HeroSlotPopup) {
               // The handler acts only when the popup itself is the target, not one of its
               // children. x and y are compared to the panel's bounds, which span 0 to 500 across
               // and 170 to 705 up, and a point inside returns without closing.
               if(x > HeroSlotPopup.this.panel.getX() && x <= HeroSlotPopup.this.panel.getX() + HeroSlotPopup.this.panel.getWidth() && y > HeroSlotPopup.this.panel.getY() && y <= HeroSlotPopup.this.panel.getY() + HeroSlotPopup.this.panel.getHeight()) {
                  return;
               }

               HeroSlotPopup.this.hide(null);
            }
         }
      });
   }

   @Override
   public void showItem(String slotKey) {
      // Set before anything else because the upgrade listener reads it later.
      this.currentSlot = slotKey;
      this.crystalLabel.setText(GameSave.getInstance().getCrystal(true));
      String[] slotData = GameData.getInstance().getRecord(this.currentSlot);
      if(slotData != null) {
         this.upgradeButton.setDisabled(false);
         // Unlocked count is stored level minus one, floored at zero; stored level 3 gives 2, so
         // rows 0 and 1 are checked and the button shows unlockCosts[2], 100000.
         int unlocked = GameUtils.parseIntSafe(slotData[1]) - 1;
         if(unlocked <= 0) {
            unlocked = 0;
         }

         // For "heroSlotSub2" this leaves "Sub2", which is appended to the localized title.
         String slotNumber = slotKey.replace("heroSlot", "");

         for(int index = 0; index < this.heroSlots.length; ++index) {
            if(unlocked > index) {
               this.heroSlots[index].setChecked(true);
            } else {
               this.heroSlots[index].setChecked(false);
            }
         }

         this.slotTitleLabel.setText(GameUtils.localize("other.slot.sub") + " " + slotNumber);
         // At 4 or more, every row is checked, so the button shows Max and is disabled.
         if(unlocked >= 4) {
            this.upgradeButton.setText("Max");
            this.upgradeButton.setDisabled(true);
         } else {
            this.upgradeButton.setText(GameUtils.formatLargeNumber(this.unlockCosts[unlocked], 6));
            this.upgradeButton.setDisabled(false);
         }

         // Rate row 1 is used once the slot is at maximum, row 0 before that.
         int rateRow = unlocked >= 4 ? 1 : 0;
         float[] rates = GameSave.getInstance().getSkillRow(rateRow);

         for(int grade = 0; grade < this.gradeLabels.length; ++grade) {
            // Stored rates are scaled by ten for display, so 0.5 shows as 5.0 before the percent
            // sign.
            float percent = rates[grade] * 10.0F;
            this.gradeLabels[grade].setText(GameUtils.formatWithStyle(percent, "float1") + "%");
         }
      } else {
         // Without a record only the button is disabled; rows, title and rates keep their earlier
         // content.
         this.upgradeButton.setDisabled(true);
      }

      // The tutorial step is marked whether or not a record was found.
      GameData.getInstance().setTutorialStep("QM12hs", 1);
   }
}
