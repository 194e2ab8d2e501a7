/*
 * Shows one hero's details in a popup and lets the player summon, level up, lock, equip, open item
 * and upgrade dialogs, and page through heroes. The constructor builds every label, icon and
 * button once. showItem fills them from the hero's data row in GameData, and loadWeapon fills the
 * artifact area from the equipped item's row. Actions write through GameSave, patch the same
 * in-memory row, then call showItem again so the widgets follow the data. The changed flag
 * collects edits so that hide asks HeroScreen to refresh its notice icons once.
 */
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
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;

/**
 * Widgets are created once and reused for every hero. heroId starts empty and itemId starts null
 * until showItem or loadWeapon assigns them, so the listeners below expect showItem to have run
 * first.
 */
public class HeroPopup extends BasePopup {
   /**
    * Created lazily by the weapon icon's click listener and reused on later clicks.
    */
   public HeroItemDialog itemDialog;
   /**
    * Created lazily by the option button's listener and reused on later clicks.
    */
   public HeroUpgradeWindow upgradeWindow;
   JsonValue heroJson;
   /**
    * Hero figure currently attached to the panel; showItem either keeps it, swaps in a cached one
    * or creates a new one.
    */
   Hero heroActor;
   String itemId;
   /**
    * Set by summon and enhance and cleared by hide or clearChanged; while true, hide refreshes
    * HeroScreen's notice icons.
    */
   boolean changed = false;
   /**
    * Figures already built, keyed by hero id, so paging back to a hero reuses its actor instead of
    * asking GameData for a new one.
    */
   private HashMap<String, Hero> heroActors = new HashMap<>();
   /**
    * Clock for the looping effect in draw; showItem resets it to 0 so the loop restarts at its
    * first frame whenever a hero is shown.
    */
   float effectTime = 0.0F;
   /**
    * True when heroId is among GameData's team names; computed at the end of showItem and read by
    * the equip button and changeItem.
    */
   private boolean inTeam = false;
   /**
    * Raised while showItem sets the lock checkbox programmatically, so the checkbox listener does
    * not write that state back to the save.
    */
   boolean updatingLock = false;
   /**
    * Values for the three skill info rows: skill type name, cooldown in seconds, and rate.
    */
   Label[] skillInfoValues = new Label[3];
   String heroId = "";
   String skillType = "";
   /**
    * Hero ids in paging order, split from HeroScreen's comma-separated list in the constructor.
    */
   String[] heroIds = new String[0];
   Label itemLevelLabel = null;
   /**
    * optionNames, optionValues and optionBonuses are parallel: index i of each is the same row of
    * the artifact option table.
    */
   Label[] optionNames = new Label[4];
   Label[] optionValues = new Label[4];
   Label[] optionBonuses = new Label[4];
   boolean effectPlaying = false;
   float effectElapsed = 0.0F;
   HeroScreen heroScreen;
   Table panel;
   Label nameLabel;
   Animation<TextureRegion> effectAnimation;
   ProgressGauge expGauge;
   CheckBox lockCheckBox;
   Image skillTypeIcon;
   Image skillIcon;
   Image skillFrame;
   Label skillPlusLabel;
   Label descriptionLabel;
   Image extraSocketIcon;
   Image socketIcon1;
   Image socketIcon2;
   Image socketIcon3;
   Image weaponIcon;
   Image itemIcon;
   TextButton equipButton;
   TextButton enhanceButton;
   Label costLabel;
   TextButton optionButton;
   public Image optionNotice;
   TextButton enhance2Button;
   Image enhance2Notice;
   TextButton summonButton;
   Label gradeLabel;
   Label levelLabel;

   public HeroPopup(String title, Window.WindowStyle style, HeroScreen heroScreen) {
      super(title, style);
      this.heroScreen = heroScreen;
      // The order of this comma-separated list is the order the arrow buttons step through.
      this.heroIds = heroScreen.heroIdList.split(",");
      this.panel = new Table();
      this.panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
      // All panel children below are positioned in this 600 by 770 area, with the origin at its
      // lower left.
      this.panel.setBounds(50.0F, 100.0F, 600.0F, 770.0F);
      this.getContentTable().addActor(this.panel);
      Actor header = new Image(GameUtils.getAtlas("gui").findRegion("70"));
      header.setBounds(0.0F, this.panel.getHeight() - 65.0F, 600.0F, 65.0F);
      this.panel.addActor(header);
      this.nameLabel = new Label("", GameUtils.getPanelButtonStyle());
      // Centred over the header: 600 / 2 - 100 = 200 for a label 200 wide.
      this.nameLabel.setBounds(this.panel.getWidth() / 2.0F - 100.0F, header.getY(), 200.0F, header.getHeight());
      this.nameLabel.setAlignment(1);
      this.nameLabel.setColor(Color.GOLD);
      this.panel.addActor(this.nameLabel);
      TextureRegion[] frames = new TextureRegion[9];
      TextureAtlas effectAtlas = GameUtils.getAtlas("effect");

      // Loads the nine indexed regions 0 to 8 of the same name from the effect atlas, in frame
      // order.
      for(int i = 0; i < 9; ++i) {
         frames[i] = effectAtlas.findRegion("effect256", i);
      }

      // Nine frames at 0.04 seconds each give a loop of 0.36 seconds, played with looping in draw.
      this.effectAnimation = new Animation<>(0.04F, frames);
      ProgressBar.ProgressBarStyle gaugeStyle = new ProgressBar.ProgressBarStyle();
      Color barColor = Color.ORANGE;
      // Solid orange fill textures; the range set here is replaced in showItem by 0 to the
      // experience the hero needs.
      gaugeStyle.knobBefore = GameUtils.createColoredTexture(106, 16, barColor);
      gaugeStyle.knob = GameUtils.createColoredTexture(0, 16, barColor);
      this.expGauge = new ProgressGauge(0.0F, 2.0F, 1.0F, false, 120.0F, 22.0F, gaugeStyle);
      this.expGauge.setBounds(this.panel.getWidth() / 2.0F - 60.0F, this.panel.getHeight() - 260.0F, 120.0F, 22.0F);
      this.expGauge.setCurrentValue(0.0F);
      this.expGauge.setTouchable(Touchable.disabled);
      this.panel.addActor(this.expGauge);
      CheckBox.CheckBoxStyle lockStyle = new CheckBox.CheckBoxStyle();
      lockStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_unlock")));
      lockStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lock")));
      lockStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
      this.lockCheckBox = new CheckBox("", lockStyle);
      // Placed at the right edge, just under the header.
      this.lockCheckBox.setBounds(this.panel.getWidth() - 62.0F, header.getY() - 50.0F, 30.0F, 32.0F);
      this.panel.addActor(this.lockCheckBox);
      this.lockCheckBox.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
               // Checkbox.setChecked fires a change event, so without this guard every showItem
               // call would re-save the lock flag and repeat the message.
               if (HeroPopup.this.updatingLock) {
                  return;
               }

               // Unchecking stores an empty flag; checking stores "Y" and first shows the lock
               // message.
               String lockFlag = "";
               if (HeroPopup.this.lockCheckBox.isChecked()) {
                  lockFlag = "Y";
                  GameUtils.showMessage(HeroPopup.this.getStage(), GameUtils.localize("other.lock.merge"));
               }

               // The flag goes to three places that must agree: the save row, column 14 of the
               // cached hero row (encoded, the column showItem reads back), and the screen's slot
               // icon.
               GameSave.getInstance().updateRow("hero", "isLock", lockFlag, GameUtils.getTranslation(HeroPopup.this.heroId));
               GameData.getInstance().getHeroData(HeroPopup.this.heroId)[14] = GameUtils.encodeString(lockFlag);
               HeroPopup.this.heroScreen.setSlotLock(HeroPopup.this.heroId, lockFlag);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      Table skillInfoTable = new Table().center();
      skillInfoTable.setBounds(this.panel.getWidth() - 195.0F, 458.0F, 130.0F, 115.0F);
      // Non-Korean text is wider, so the table moves 10 left and grows from 130 to 140.
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         skillInfoTable.setBounds(this.panel.getWidth() - 205.0F, 458.0F, 140.0F, 115.0F);
      }

      Label[] skillInfoTitles = new Label[3];

      for(int i = 0; i < 3; ++i) {
         skillInfoTitles[i] = new Label(GameUtils.localize("other.skillInfo" + i), GameUtils.getPanelButtonStyle());
         skillInfoTitles[i].setColor(Color.LIGHT_GRAY);
         skillInfoTitles[i].setFontScale(0.96F);
         this.skillInfoValues[i] = new Label("", GameUtils.getPanelButtonStyle());
         this.skillInfoValues[i].setAlignment(16);
         this.skillInfoValues[i].setColor(Color.TAN);
         this.skillInfoValues[i].setFontScale(0.96F);
         Cell valueCell;
         float valueWidth;
         // Column widths fit the table width: Korean 80 + 45 = 125 of 130; other languages 90 + 10
         // padding + 35 = 135 of 140, with both fonts scaled down.
         if (GameSave.getInstance().getLanguage().equals("ko")) {
            skillInfoTable.add(skillInfoTitles[i]).width(80.0F).height(32.0F);
            valueCell = skillInfoTable.add(this.skillInfoValues[i]);
            valueWidth = 45.0F;
         } else {
            skillInfoTitles[i].setFontScale(0.8F);
            this.skillInfoValues[i].setFontScale(0.8F);
            skillInfoTable.add(skillInfoTitles[i]).width(90.0F).height(32.0F).padRight(10.0F);
            valueCell = skillInfoTable.add(this.skillInfoValues[i]);
            valueWidth = 35.0F;
         }

         // row() ends each title/value pair, giving three rows.
         valueCell.width(valueWidth).height(32.0F).row();
      }

      this.skillTypeIcon = new Image();
      // The empty name matters: showItem compares getName() with equals to decide whether to
      // rebuild the drawable, and an unset name would be null.
      this.skillTypeIcon.setName("");
      // Sits just right of the table's declared width, beside the first row rather than inside a
      // cell.
      this.skillTypeIcon.setBounds(skillInfoTable.getWidth() + 5.0F, skillInfoTable.getHeight() - 41.0F, 26.0F, 26.0F);
      skillInfoTable.addActor(this.skillTypeIcon);
      this.panel.addActor(skillInfoTable);
      Table skillTable = new Table();
      skillTable.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
      skillTable.setBounds(50.0F, 310.0F, 500.0F, 155.0F);
      this.panel.addActor(skillTable);
      Actor skillTab = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
      skillTab.setBounds(5.0F, skillTable.getHeight(), 140.0F, 35.0F);
      Label skillTabLabel = new Label(GameUtils.localize("other.equipInfo.skill"), GameUtils.getPanelButtonStyle());
      skillTabLabel.setBounds(skillTab.getX(), skillTab.getY(), skillTab.getWidth(), 35.0F);
      skillTabLabel.setAlignment(1);
      Color tabColor = Color.LIGHT_GRAY;
      skillTabLabel.setColor(tabColor);
      skillTabLabel.setFontScale(0.95F);
      skillTable.addActor(skillTab);
      skillTable.addActor(skillTabLabel);
      this.skillIcon = new Image();
      this.skillIcon.setName("");
      // Vertically centred in the 155-high skill table: 155 / 2 - 45 = 32.5 for a 90-high icon.
      this.skillIcon.setBounds(25.0F, skillTable.getHeight() / 2.0F - 45.0F, 90.0F, 90.0F);
      Touchable disabled = Touchable.disabled;
      this.skillIcon.setTouchable(disabled);
      skillTable.addActor(this.skillIcon);
      this.skillFrame = new Image();
      this.skillFrame.setName("");
      // The frame is 5 units larger than the icon on each side, so it surrounds it.
      this.skillFrame.setBounds(this.skillIcon.getX() - 5.0F, this.skillIcon.getY() - 5.0F, this.skillIcon.getWidth() + 10.0F, this.skillIcon.getHeight() + 10.0F);
      skillTable.addActor(this.skillFrame);
      this.skillPlusLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.skillPlusLabel.setBounds(this.skillFrame.getX() + 8.0F, this.skillFrame.getY() + 70.0F, 20.0F, 20.0F);
      this.skillPlusLabel.setColor(Color.CHARTREUSE);
      skillTable.addActor(this.skillPlusLabel);
      this.descriptionLabel = new Label("", GameUtils.getCloseButtonStyle());
      // Fills the space right of the icon: x 135, width 500 - 160 = 340, centred vertically like
      // the icon.
      this.descriptionLabel.setBounds(135.0F, skillTable.getHeight() / 2.0F - 40.0F, skillTable.getWidth() - 160.0F, 80.0F);
      this.descriptionLabel.setAlignment(8);
      this.descriptionLabel.setFontScale(0.92F);
      skillTable.addActor(this.descriptionLabel);
      Actor artifactTab = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
      Label artifactTabLabel = new Label(GameUtils.localize("other.hero.artifact"), GameUtils.getPanelButtonStyle());
      artifactTabLabel.setAlignment(1);
      artifactTabLabel.setColor(tabColor);
      artifactTabLabel.setFontScale(0.95F);
      this.panel.addActor(artifactTab);
      this.panel.addActor(artifactTabLabel);
      Table artifactTable = new Table();
      artifactTable.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("62")));
      // Placed under the skill table: y = 310 - 195 = 115, 140 high; the tab is then set on top of
      // it.
      artifactTable.setBounds(skillTable.getX(), skillTable.getY() - 195.0F, skillTable.getWidth(), 140.0F);
      artifactTab.setBounds(artifactTable.getX() + 5.0F, artifactTable.getY() + artifactTable.getHeight(), 140.0F, 35.0F);
      artifactTabLabel.setBounds(artifactTab.getX(), artifactTab.getY(), artifactTab.getWidth(), 35.0F);
      this.panel.addActor(artifactTable);
      Table socketTable = new Table();
      // Sits at the top right of the artifact table. The group is touchable while the icons inside
      // are not, so a tap anywhere on the sockets hits this table and its listener.
      socketTable.setBounds(artifactTable.getWidth() - 55.0F, artifactTable.getY() + artifactTable.getHeight() + 2.0F, 100.0F, 40.0F);
      Touchable enabled = Touchable.enabled;
      socketTable.setTouchable(enabled);
      this.panel.addActor(socketTable);
      this.extraSocketIcon = new Image();
      this.extraSocketIcon.setName("");
      this.extraSocketIcon.setBounds(socketTable.getWidth() - 36.0F, 2.0F, 30.0F, 30.0F);
      this.extraSocketIcon.setTouchable(disabled);
      this.socketIcon1 = new Image();
      this.socketIcon1.setName("");
      // Icons run right to left 34 apart: extra at 100 - 36 = 64, socket 1 at 64 - 30 - 4 = 30,
      // socket 2 at -4, socket 3 at -38.
      this.socketIcon1.setBounds(this.extraSocketIcon.getX() - this.extraSocketIcon.getWidth() - 4.0F, 2.0F, 30.0F, 30.0F);
      this.socketIcon1.setTouchable(disabled);
      this.socketIcon2 = new Image();
      this.socketIcon2.setName("");
      this.socketIcon2.setBounds(this.socketIcon1.getX() - this.socketIcon1.getWidth() - 4.0F, this.socketIcon1.getY(), this.socketIcon1.getWidth(), this.socketIcon1.getHeight());
      this.socketIcon2.setTouchable(disabled);
      this.socketIcon3 = new Image();
      this.socketIcon3.setName("");
      this.socketIcon3.setBounds(this.socketIcon2.getX() - this.socketIcon2.getWidth() - 4.0F, this.socketIcon1.getY(), this.socketIcon1.getWidth(), this.socketIcon1.getHeight());
      this.socketIcon3.setTouchable(disabled);
      socketTable.addActor(this.extraSocketIcon);
      socketTable.addActor(this.socketIcon1);
      socketTable.addActor(this.socketIcon2);
      socketTable.addActor(this.socketIcon3);
      socketTable.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Opens the option dialog only when an item id is set and the popup is on a stage.
            if (HeroPopup.this.itemId.length() > 0 && HeroPopup.this.getStage() != null) {
               GameUtils.showHeroItemOptionDialog(HeroPopup.this.getStage()).refresh(HeroPopup.this, HeroPopup.this.itemId);
            }
         }
      });
      this.weaponIcon = new Image();
      this.weaponIcon.setName("");
      this.weaponIcon.setBounds(25.0F, 20.0F, 100.0F, 100.0F);
      this.weaponIcon.setTouchable(enabled);
      artifactTable.addActor(this.weaponIcon);
      this.weaponIcon.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Column 0 is read as the level: only summoned heroes (level above 0) open the item
            // dialog; others get the summon message. Nothing happens when the hero has no data
            // row.
            String[] row = GameData.getInstance().getHeroData(HeroPopup.this.heroId);
            if (row != null) {
               if (GameUtils.parseIntSafe(row[0]) > 0) {
                  if (GameData.getInstance().getHeroItem(HeroPopup.this.itemId) == null || HeroPopup.this.itemId.length() <= 0) {
                     HeroScreen screen = HeroPopup.this.heroScreen;
                  }

                  // The dialog is built once with the darkest backdrop and reused.
                  if (HeroPopup.this.itemDialog == null) {
                     Window.WindowStyle dialogStyle = new Window.WindowStyle();
                     dialogStyle.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                     dialogStyle.stageBackground = GameUtils.getDarkestBackground();
                     HeroPopup.this.itemDialog = new HeroItemDialog("", dialogStyle, HeroPopup.this);
                  }

                  // Content is filled before show, and the 700 by 1100 bounds are applied after
                  // show to centre it in the design area.
                  HeroPopup.this.itemDialog.showHero(HeroPopup.this.heroId, HeroPopup.this.itemId);
                  HeroPopup.this.itemDialog.show(HeroPopup.this.getStage(), null);
                  HeroPopup.this.itemDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 550, 700.0F, 1100.0F);
               } else if (HeroPopup.this.getStage() != null) {
                  GameUtils.showMessage(HeroPopup.this.getStage(), GameUtils.localize("error.hero.summon"));
               }
            }
         }
      });
      this.itemIcon = new Image();
      this.itemIcon.setName("");
      this.itemIcon.setBounds(45.0F, 40.0F, 60.0F, 60.0F);
      this.itemIcon.setTouchable(disabled);
      artifactTable.addActor(this.itemIcon);
      // Drawn across the bottom of the weapon frame, 10 units up.
      this.itemLevelLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.itemLevelLabel.setBounds(this.weaponIcon.getX(), this.weaponIcon.getY() + 10.0F, this.weaponIcon.getWidth(), 20.0F);
      this.itemLevelLabel.setAlignment(1);
      this.itemLevelLabel.setFontScale(0.95F);
      artifactTable.addActor(this.itemLevelLabel);

      // Each row leaves 110 on the left for the weapon frame, then name 130, value 110 and bonus
      // 80 wide.
      for(int i = 0; i < this.optionNames.length; ++i) {
         this.optionNames[i] = new Label("", GameUtils.getCloseButtonStyle());
         this.optionNames[i].setAlignment(8);
         this.optionNames[i].setFontScale(0.95F);
         this.optionValues[i] = new Label("", GameUtils.getPrimaryButtonStyle());
         this.optionValues[i].setAlignment(16);
         this.optionValues[i].setFontScale(0.95F);
         this.optionBonuses[i] = new Label("", GameUtils.getPrimaryButtonStyle());
         this.optionBonuses[i].setAlignment(16);
         this.optionBonuses[i].setColor(Color.CHARTREUSE);
         this.optionBonuses[i].setFontScale(0.95F);
         artifactTable.add(this.optionNames[i]).width(130.0F).padLeft(110.0F).height(25.0F);
         artifactTable.add(this.optionValues[i]).width(110.0F).height(25.0F);
         artifactTable.add(this.optionBonuses[i]).width(80.0F).height(25.0F).row();
      }

      this.equipButton = new TextButton("", GameUtils.getGreenDarkButton());
      // Same bounds as summonButton; showItem makes only one of the two visible, equip for
      // summoned heroes and summon for the rest.
      this.equipButton.setBounds(265.0F, 10.0F, 170.0F, 70.0F);
      this.getContentTable().addActor(this.equipButton);
      this.equipButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // For a hero already in the team, the team is toggled, the result is passed to the
            // screen's slot refresh, and the popup closes.
            if (HeroPopup.this.inTeam) {
               GameData data = GameData.getInstance();
               int result = data.toggleTeamMember(0, HeroPopup.this.heroId, "", HeroPopup.this.inTeam);
               HeroScreen screen = HeroPopup.this.heroScreen;
               if (screen != null) {
                  screen.refreshHeroSlots("", true, result);
               }

               HeroPopup.this.hide(null);
            } else {
               // Otherwise the screen enters selection mode for this hero, and while the guide
               // quest QM12h is active its tutorial step is set to 1.
               HeroScreen screen = HeroPopup.this.heroScreen;
               if (screen != null) {
                  screen.setSelectMode(true, HeroPopup.this.heroId);
               }

               if (GameData.getInstance().getGuideQuestId().equals("QM12h")) {
                  GameData.getInstance().setTutorialStep("QM12h", 1);
               }
            }
         }
      });
      this.enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
      this.enhanceButton.setBounds(this.panel.getWidth() / 2.0F + 90.0F, 25.0F, 160.0F, 75.0F);
      // Lifts the label so the stone icon and cost label fit along the bottom of the button.
      this.enhanceButton.getLabelCell().padBottom(28.0F);
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhanceButton.getLabel().setFontScale(0.9F);
      }

      this.panel.addActor(this.enhanceButton);
      Actor stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
      stoneIcon.setBounds(15.0F, 16.0F, 26.0F, 26.0F);
      this.enhanceButton.addActor(stoneIcon);
      this.costLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.costLabel.setAlignment(1);
      this.costLabel.setBounds(55.0F, 16.0F, 70.0F, 25.0F);
      this.enhanceButton.addActor(this.costLabel);
      this.enhanceButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            HeroPopup.this.enhance();
         }
      });
      this.optionButton = new TextButton(GameUtils.localize("other.option.en"), GameUtils.getDarkBlueButton());
      // The three blue buttons share a row: option at 300 - 250 = 50, enhance2 at 300 - 80 = 220,
      // enhance at 300 + 90 = 390.
      this.optionButton.setBounds(this.panel.getWidth() / 2.0F - 250.0F, this.enhanceButton.getY(), this.enhanceButton.getWidth(), this.enhanceButton.getHeight());
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.optionButton.getLabel().setFontScale(0.88F);
      }

      this.panel.addActor(this.optionButton);
      this.optionButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // The upgrade window is built once with the dim backdrop; showItem loads this hero
            // before show, and the 600 by 800 bounds are applied after show.
            if (HeroPopup.this.upgradeWindow == null) {
               Window.WindowStyle windowStyle = new Window.WindowStyle();
               windowStyle.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
               windowStyle.stageBackground = GameUtils.getDimBackground();
               HeroPopup.this.upgradeWindow = new HeroUpgradeWindow("", windowStyle, HeroPopup.this);
            }

            HeroPopup.this.upgradeWindow.showItem(HeroPopup.this.heroId);
            HeroPopup.this.upgradeWindow.show(HeroPopup.this.getStage(), null);
            HeroPopup.this.upgradeWindow.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600.0F, 800.0F);
         }
      });
      // Hidden until showItem finds a level cap above 0 for this hero.
      this.optionNotice = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
      this.optionNotice.setVisible(false);
      this.optionNotice.setPosition(this.optionButton.getWidth() - 30.0F, this.optionButton.getHeight() - 30.0F);
      this.optionButton.addActor(this.optionNotice);
      this.enhance2Button = new TextButton(GameUtils.localize("other.enhance2"), GameUtils.getDarkBlueButton());
      this.enhance2Button.setBounds(this.panel.getWidth() / 2.0F - 80.0F, this.enhanceButton.getY(), this.enhanceButton.getWidth(), this.enhanceButton.getHeight());
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhance2Button.getLabel().setFontScale(0.9F);
      }

      this.panel.addActor(this.enhance2Button);
      this.enhance2Button.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // parentPopup, inherited from BasePopup, holds the skill enhance popup, created once
            // and then reused for each hero.
            if (HeroPopup.this.parentPopup == null) {
               Window.WindowStyle popupStyle = new Window.WindowStyle();
               popupStyle.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
               popupStyle.stageBackground = GameUtils.getDarkestBackground();
               HeroPopup.this.parentPopup = new SkillEnhancePopup("", popupStyle, HeroPopup.this);
            }

            HeroPopup.this.parentPopup.showItem(HeroPopup.this.heroId);
            HeroPopup.this.parentPopup.show(HeroPopup.this.getStage(), null);
            HeroPopup.this.parentPopup.setBounds(Assets.designWidth / 2 - 270, Assets.designHeight / 2 - 340, 540.0F, 700.0F);
         }
      });
      this.enhance2Notice = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
      this.enhance2Notice.setVisible(false);
      this.enhance2Notice.setPosition(this.enhance2Button.getWidth() - 30.0F, this.enhance2Button.getHeight() - 30.0F);
      this.enhance2Button.addActor(this.enhance2Notice);
      this.summonButton = new TextButton(GameUtils.localize("other.summon"), GameUtils.getGreenDarkButton());
      this.summonButton.setBounds(265.0F, 10.0F, 170.0F, 70.0F);
      this.getContentTable().addActor(this.summonButton);
      this.summonButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
               // Column 0 is the level, 2 the experience and 3 the grade, as in showItem.
               String[] row = GameData.getInstance().getHeroData(HeroPopup.this.heroId);
               if (row != null) {
                  int level = GameUtils.parseIntSafe(row[0]);
                  int grade = GameUtils.parseIntSafe(row[3]);
                  int exp = GameUtils.parseIntSafe(row[2]);
                  int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
                  // Summoning needs level 0 or below and enough experience; the surplus carries
                  // over, e.g. 120 experience against 100 required leaves level 1 with 20.
                  if (level <= 0 && exp >= requiredExp) {
                     int remainExp = exp - requiredExp;
                     if (remainExp < 0) {
                        remainExp = 0;
                     }

                     // The save row gets GameSave's one as the level and the encoded surplus as
                     // experience.
                     GameSave.getInstance().updateRowById("hero", "level", GameSave.getInstance().one, "exp", GameSave.getInstance().encodeValue(remainExp), GameUtils.getTranslation(HeroPopup.this.heroId));
                     // Patches the cached row in place so showItem below reads level 1 without
                     // reloading data.
                     row[0] = GameUtils.encodeInt(1);
                     row[2] = GameUtils.encodeInt(remainExp);
                     HeroPopup.this.heroScreen.setHeroImage(HeroPopup.this.heroId);
                     HeroPopup.this.showItem(HeroPopup.this.heroId);
                     HeroPopup.this.playLevelUpEffect();
                     HeroPopup.this.changed = true;
                     SoundManager.getInstance().playSound("success2");
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      // Badge overhangs the header's left edge by 30 and rises 10 below it.
      Actor gradeBadge = new Image(GameUtils.getAtlas("gui").findRegion("71"));
      gradeBadge.setBounds(header.getX() - 30.0F, header.getY() - 10.0F, 90.0F, 90.0F);
      this.panel.addActor(gradeBadge);
      this.gradeLabel = new Label("", GameUtils.getPanelButtonStyle());
      this.gradeLabel.setBounds(gradeBadge.getX(), gradeBadge.getY(), 90.0F, 90.0F);
      this.gradeLabel.setAlignment(1);
      this.gradeLabel.setFontScale(0.85F);
      this.panel.addActor(this.gradeLabel);
      this.levelLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.levelLabel.setFontScale(1.0F);
      this.levelLabel.setAlignment(8);
      // Level text starts 10 right of the badge, on the name label's line.
      this.levelLabel.setBounds(gradeBadge.getX() + gradeBadge.getWidth() + 10.0F, this.nameLabel.getY(), 100.0F, this.nameLabel.getHeight());
      this.panel.addActor(this.levelLabel);
      // The names set here are read by the page listener as the direction.
      Actor prevArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 40.0F, 15.0F, 50.0F, 60.0F);
      prevArrow.setName("left");
      this.getContentTable().addActor(prevArrow);
      Actor nextArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 610.0F, 15.0F, 50.0F, 60.0F);
      nextArrow.setName("right");
      this.getContentTable().addActor(nextArrow);
      // steps to the previous or next hero of the list
      ClickListener pageListener = new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // The target's name chooses the direction; an unnamed target does nothing.
            String direction = event.getTarget().getName();
            if (direction != null) {
               String[] ids = HeroPopup.this.heroIds;
               if (ids != null && ids.length > 0) {
                  // Finds heroId's position; if it is not in the list, index falls back to 0.
                  int i = 0;
                  int index = 0;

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

                  // Stepping left from the first entry does nothing.
                  if (direction.equals("left")) {
                     if (index <= 0) {
                        return;
                     }

                     --index;
                  } else if (direction.equals("right")) {
                     if (index >= HeroPopup.this.heroIds.length) {
                        return;
                     }

                     ++index;
                  } else {
                     // Any other name restarts at the first entry.
                     index = 0;
                  }

                  String nextId;

                  // Returns heroIds[index] when index is in range, else an empty id.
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

                  // Only a non-empty id is shown, so stepping past either end leaves the current
                  // hero on screen.
                  if (nextId != null && nextId.length() > 0) {
                     HeroPopup.this.showItem(nextId);
                  }
               }
            }
         }
      };
      prevArrow.addListener(pageListener);
      nextArrow.addListener(pageListener);
      // Close button at the right of the header, enlarged to 60 by 60.
      Actor closeButton = this.createExitButton(this.panel.getWidth() - 40.0F, header.getY() + 2.0F);
      closeButton.setSize(60.0F, 60.0F);
      this.panel.addActor(closeButton);
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Only taps on the popup itself, not on a child widget, can close it.
            if (event.getTarget() instanceof HeroPopup) {
               // Taps inside the panel, or up to 90 below it where the bottom buttons sit, keep it
               // open; any other tap closes it.
               if (x > HeroPopup.this.panel.getX() && x <= HeroPopup.this.panel.getX() + HeroPopup.this.panel.getWidth() && y > HeroPopup.this.panel.getY() - 90.0F && y <= HeroPopup.this.panel.getY() + HeroPopup.this.panel.getHeight()) {
                  return;
               }

               HeroPopup.this.hide(null);
            }
         }
      });
   }

   @Override
   public void hide(Action action) {
      // Notices are refreshed once per batch of edits, and the flag is cleared before hiding so a
      // later hide does not repeat it.
      if (this.changed) {
         this.changed = false;
         HeroScreen screen = this.heroScreen;
         if (screen != null) {
            screen.updateNoticeIcons(1, 0, 1);
         }
      }

      super.hide(action);
   }

   @Override
   public void showItem(String id) {
      // Restarts the header effect loop for the newly shown hero.
      this.effectTime = 0.0F;
      this.effectPlaying = false;
      this.effectElapsed = 0.0F;
      this.heroJson = this.heroScreen.heroList.get(id);
      // The id must have a data row; here, unlike in the listeners, there is no null check.
      // Columns read: 0 level, 1 maximum level, 2 experience, 3 grade, 4 skill type, 6 and 7 skill
      // base and growth, 8 cooldown, 10 rate, 11 enhance count, 12 item id, 14 lock flag.
      String[] row = GameData.getInstance().getHeroData(id);
      int level = GameUtils.parseIntSafe(row[0]);
      int maxLevel = GameUtils.parseIntSafe(row[1]);
      int enhanceCount = GameUtils.parseIntSafe(row[11]);
      int grade = GameUtils.parseIntSafe(row[3]);
      int exp = GameUtils.parseIntSafe(row[2]);
      int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
      this.skillType = GameUtils.orEmptyString(row[4]);
      float skillBase = GameUtils.parseFloatSafe(row[6]);
      float skillGrowth = GameUtils.parseFloatSafe(row[7]);
      float cooldown = GameUtils.parseFloatSafe(row[8]);
      // Column 10 is parsed directly, so a non-numeric value throws out of showItem.
      float rawRate = Float.parseFloat(row[10]);
      float rate = rawRate / 100.0F;
      String rateText;
      // The rate is stored in hundredths: 300 shows "3", while 250 gives 2.5 and uses the
      // one-decimal style.
      if (rawRate % 100.0F == 0.0F) {
         rateText = Integer.toString((int)rate);
      } else {
         rateText = GameUtils.formatWithStyle(rate, "float1");
      }

      this.itemId = GameUtils.orEmptyString(row[12]);
      String lockFlag = GameUtils.orEmptyString(row[14]);
      // Four cases: the first call creates an actor; an uncached id replaces the current actor
      // with a new one; a cached id for a different hero swaps in the cached actor; the same hero
      // keeps its actor.
      if (this.heroActor == null) {
         this.heroActor = GameData.getInstance().createHeroActor(id);
         this.heroActor.setSpawnPoint(this.panel.getWidth() / 2.0F - 25.0F, this.panel.getHeight() - 200.0F);
      } else if (this.heroActors.get(id) == null) {
         this.heroActor.remove();
         this.heroActor = GameData.getInstance().createHeroActor(id);
         this.heroActor.setSpawnPoint(this.panel.getWidth() / 2.0F - 25.0F, this.panel.getHeight() - 200.0F);
      } else if (!this.heroId.equals(id)) {
         this.heroActor.remove();
         this.heroActor = this.heroActors.get(id);
         this.heroActor.setSpawnPoint(this.panel.getWidth() / 2.0F - 25.0F, this.panel.getHeight() - 200.0F);
      }

      this.heroId = id;
      // addActor moves the actor under the panel, and put records it so the next visit reuses it.
      this.heroActor.setTouchable(Touchable.disabled);
      this.panel.addActor(this.heroActor);
      this.heroActors.put(id, this.heroActor);
      this.nameLabel.setText(GameUtils.localize("hero." + this.heroId));
      this.gradeLabel.setText(GameUtils.localize("item.grade" + grade));
      this.gradeLabel.setColor(GameUtils.getColorByTier(grade));
      // Non-Korean grade names are scaled down, grade 1 the most.
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         if (grade == 1) {
            this.gradeLabel.setFontScale(0.7F);
         } else {
            this.gradeLabel.setFontScale(0.78F);
         }
      }

      // The gauge runs from 0 to the experience needed at this grade and level.
      this.expGauge.setRange(0.0F, requiredExp);
      this.expGauge.setCurrentValue(exp);
      this.skillInfoValues[0].setText(GameUtils.localize("other.skillType" + this.skillType));
      // The cooldown passes through applyCostReduction with the enhance count before being shown
      // with one decimal and the seconds suffix.
      this.skillInfoValues[1].setText(GameUtils.formatWithStyle(GameUtils.applyCostReduction(id, enhanceCount, cooldown), "float1") + GameUtils.localize("other.time.second"));
      this.skillInfoValues[2].setText(rateText);
      // The image name records which region is shown, so the drawable is rebuilt only when the
      // region changes.
      if (!this.skillIcon.getName().equals("hero_" + id + "Skill")) {
         this.skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + id + "Skill")));
      }

      this.skillIcon.setName("hero_" + id + "Skill");
      String frameName = "skill" + grade;
      if (!this.skillFrame.getName().equals(frameName)) {
         this.skillFrame.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(frameName)));
      }

      this.skillFrame.setName(frameName);
      if (!this.skillTypeIcon.getName().equals(this.skillType)) {
         this.skillTypeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skillType" + this.skillType)));
      }

      this.skillTypeIcon.setName(this.skillType);
      // Summoned hero: shows level and enhance count, equip instead of summon, and enables the
      // enhance2 and option buttons.
      if (level > 0) {
         this.levelLabel.setText("Lv " + level);
         if (enhanceCount > 0) {
            this.skillPlusLabel.setText("+" + enhanceCount);
         } else {
            this.skillPlusLabel.setText("");
         }

         this.equipButton.setVisible(true);
         this.summonButton.setVisible(false);
         this.enhance2Button.setDisabled(false);
         this.optionButton.setDisabled(false);
         int length = GameData.getInstance().noticeLevels.length;
         int[] noticeLevels = GameData.getInstance().noticeLevels;
         // Threshold is noticeLevels[enhanceCount], clamped to the last entry; e.g. with three
         // entries and enhanceCount 1 the level must reach noticeLevels[1], and from enhanceCount
         // 3 the notice stays hidden.
         if (level >= (enhanceCount >= length ? noticeLevels[length - 1] : noticeLevels[enhanceCount]) && enhanceCount < length) {
            this.enhance2Notice.setVisible(true);
         } else {
            this.enhance2Notice.setVisible(false);
         }

         // The option notice shows whenever getLevelCap returns above 0 for this hero's star level
         // and level.
         int optionIndex = GameData.getInstance().getStarLevel(this.heroId);
         int levelLimit = GameData.getInstance().getLevelCap(optionIndex, level);
         GameUtils.trace("OpDataLevelLimitTotLv=" + levelLimit);
         if (levelLimit > 0) {
            this.optionNotice.setVisible(true);
         } else {
            this.optionNotice.setVisible(false);
         }

         // Enhance is enabled once experience reaches the requirement; the maximum-level check
         // after it can still disable it.
         if (exp >= requiredExp) {
            this.enhanceButton.setDisabled(false);
         } else {
            this.enhanceButton.setDisabled(true);
         }

         if (level >= maxLevel) {
            this.costLabel.setText("Max");
            this.enhanceButton.setDisabled(true);
         } else {
            // The cost label shows the stone cost for the next level, formatted by
            // formatLargeNumber with 6.
            this.costLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, level), 6));
         }

         // The guard stays raised only around setChecked, so changes the player makes later are
         // saved.
         this.updatingLock = true;
         this.lockCheckBox.setVisible(true);
         if (lockFlag.equals("Y")) {
            this.lockCheckBox.setChecked(true);
         } else {
            this.lockCheckBox.setChecked(false);
         }

         this.updatingLock = false;
      } else {
         // Unsummoned hero: hides level, equip and lock, shows the level-1 cost, and enables
         // summon once experience reaches the requirement.
         this.levelLabel.setText("");
         this.skillPlusLabel.setText("");
         this.equipButton.setVisible(false);
         this.enhanceButton.setDisabled(true);
         this.costLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, 1), 6));
         this.summonButton.setVisible(true);
         if (exp >= requiredExp) {
            this.summonButton.setDisabled(false);
         } else {
            this.summonButton.setDisabled(true);
         }

         this.enhance2Button.setDisabled(true);
         this.enhance2Notice.setVisible(false);
         this.optionButton.setDisabled(true);
         this.optionNotice.setVisible(false);
         this.lockCheckBox.setVisible(false);
      }

      // The skill value from calcSkillValue is inserted into the hero's localized description.
      this.setDescription(GameUtils.calcSkillValue(this.heroId, this.skillType, grade, level, enhanceCount, skillBase, skillGrowth));
      // Refills the artifact area from column 12 and sets itemId again.
      this.loadWeapon(this.itemId);
      // Linear scan of team names decides inTeam and the equip button's text.
      String[] team = GameData.getInstance().getTeamNames();
      boolean found = false;
      if (team != null) {
         for(int i = 0; i < team.length; ++i) {
            if (team[i].equals(id)) {
               found = true;
               break;
            }
         }
      }

      this.inTeam = found;
      this.equipButton.setText(GameUtils.localize(found ? "equip2" : "equip1"));
      // tutorial hint on the summon or equip button
      if (GameData.getInstance().getGuideQuestId().equals("QM12h") && GameData.getInstance().getTutorialProgress() <= 0) {
         // The hint applies only while QM12h has no progress. For a hero outside the team, the
         // finger points at summon if the gauge has experience and summon is visible, otherwise at
         // equip.
         if (!this.inTeam) {
            FingerHintPointer pointer;
            Group target;
            if (this.expGauge.getValue() > 0.0F && this.summonButton.isVisible()) {
               pointer = GameData.getInstance().getFingerHint();
               pointer.setPosition(this.summonButton.getWidth() / 2.0F - 35.0F, this.summonButton.getHeight() / 2.0F - 50.0F);
               pointer.visible = true;
               target = this.summonButton;
            } else {
               if (!this.equipButton.isVisible()) {
                  // With neither button visible there is nowhere to point, so the hint is skipped.
                  return;
               }

               pointer = GameData.getInstance().getFingerHint();
               pointer.setPosition(this.equipButton.getWidth() / 2.0F - 35.0F, this.equipButton.getHeight() / 2.0F - 50.0F);
               pointer.visible = true;
               target = this.equipButton;
            }

            // The pointer comes from GameData, and adding it here moves it from any previous
            // parent.
            target.addActor(pointer);
         } else {
            // A hero already in the team completes the step, so the quest advances.
            GameData.getInstance().setTutorialStep("QM12h", 1);
            GameData.getInstance().advanceQuest();
         }
      }
   }

   /**
    * Drops pending edits so hide skips the notice refresh.
    */
   public void clearChanged() {
      this.changed = false;
   }

   public void playLevelUpEffect() {
      // Effect actors come from a pool; each is placed over the hero and also added to
      // GameUtils.overlayActors.
      SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
      if (effect != null) {
         effect.startEffect("levelUp2", this.panel.getWidth() / 2.0F - 75.0F, 550.0F, 150.0F, 180.0F);
         this.panel.addActor(effect);
         Array effects = GameUtils.overlayActors;
         if (effects != null) {
            effects.add(effect);
         }
      }
   }

   public void loadWeapon(String id) {
      // All four rows are cleared first, so options missing from the item stay blank.
      for(int i = 0; i < this.optionNames.length; ++i) {
         this.optionNames[i].setText("");
         this.optionValues[i].setText("");
         this.optionBonuses[i].setText("");
      }

      // Row 1 is reset to white because the empty-slot branch below grays it.
      this.optionNames[1].setColor(Color.WHITE);
      String[] row = GameData.getInstance().getHeroItem(id);
      this.itemId = id;
      // Fills the area only when the id is non-empty and has an item row; otherwise the empty-slot
      // placeholder is shown.
      if (row != null && id.length() > 0) {
         // Item columns: 0 icon region, 1 level, 2 grade, then options in 8, 10, 12, 14 with
         // bonuses in 9, 11, 13, and sockets in 15 to 18.
         String iconName = GameUtils.orEmptyString(row[0]);
         int itemLevel = GameUtils.parseIntSafe(row[1]);
         String gradeText = GameUtils.orEmptyString(row[2]);
         // The grade column must hold an integer. It selects both the weapon frame image and the
         // optionBonusRates entry.
         int itemGrade = Integer.parseInt(gradeText);
         // The weapon frame region is "weapon" plus the grade text, rebuilt only when the grade
         // changes.
         if (!this.weaponIcon.getName().equals(gradeText)) {
            this.weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + gradeText)));
         }

         this.weaponIcon.setName(gradeText);
         if (!this.itemIcon.getName().equals(iconName)) {
            this.itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconName)));
         }

         this.itemIcon.setName(iconName);
         // Level 0 shows no label; level 3 shows "+3".
         if (itemLevel > 0) {
            this.itemLevelLabel.setText("+" + itemLevel);
         } else {
            this.itemLevelLabel.setText("");
         }

         GameUtils.orEmptyString(row[7]);
         String ahaValue = GameUtils.orEmptyString(row[8]);
         String ahbBonus = GameUtils.orEmptyString(row[9]);
         String ahbValue = GameUtils.orEmptyString(row[10]);
         String ahkBonus = GameUtils.orEmptyString(row[11]);
         String ahkValue = GameUtils.orEmptyString(row[12]);
         String aheBonus = GameUtils.orEmptyString(row[13]);
         String aheValue = GameUtils.orEmptyString(row[14]);
         String socket1 = GameUtils.orEmptyString(row[15]);
         String socket2 = GameUtils.orEmptyString(row[16]);
         String socket3 = GameUtils.orEmptyString(row[17]);
         String extraSocket = GameUtils.orEmptyString(row[18]);
         // Each option row shows its value with a percent sign, coloured by the tier in the first
         // field of the matching option row; malformed numbers throw out of loadWeapon.
         if (ahaValue.length() > 0) {
            this.optionNames[0].setText(GameUtils.localize("item.option.aha"));
            this.optionValues[0].setText(ahaValue + "%");
            String[] optionGrade = GameData.getInstance().findOptionRow("aha", itemGrade, Float.parseFloat(ahaValue));
            this.optionValues[0].setColor(GameUtils.getColorByTier(Integer.parseInt(optionGrade[0])));
            // The first option's bonus is the item level as a percent. The other three multiply
            // their stored bonus by optionBonusRates[itemGrade]: for example, a bonus of 3 with a grade
            // factor of 2 shows "+6%".
            if (itemLevel > 0) {
               this.optionBonuses[0].setText("+" + itemLevel + "%");
            }
         }

         if (ahbValue.length() > 0) {
            this.optionNames[1].setText(GameUtils.localize("item.option.ahb"));
            this.optionValues[1].setText(ahbValue + "%");
            String[] optionGrade = GameData.getInstance().findOptionRow("ahb", itemGrade, Float.parseFloat(ahbValue));
            this.optionValues[1].setColor(GameUtils.getColorByTier(Integer.parseInt(optionGrade[0])));
            if (ahbBonus.length() > 0) {
               // optionBonusRates is indexed by the item's grade, so the grade must lie within
               // that array.
               int bonus = Integer.parseInt(ahbBonus) * GameData.getInstance().optionBonusRates[itemGrade];
               this.optionBonuses[1].setText("+" + bonus + "%");
            }
         }

         if (ahkValue.length() > 0) {
            this.optionNames[2].setText(GameUtils.localize("item.option.ahk"));
            this.optionValues[2].setText(ahkValue + "%");
            String[] optionGrade = GameData.getInstance().findOptionRow("ahk", itemGrade, Float.parseFloat(ahkValue));
            this.optionValues[2].setColor(GameUtils.getColorByTier(Integer.parseInt(optionGrade[0])));
            if (ahkBonus.length() > 0) {
               int bonus = Integer.parseInt(ahkBonus) * GameData.getInstance().optionBonusRates[itemGrade];
               this.optionBonuses[2].setText("+" + bonus + "%");
            }
         }

         if (aheValue.length() > 0) {
            this.optionNames[3].setText(GameUtils.localize("item.option.ahe"));
            this.optionValues[3].setText(aheValue + "%");
            String[] optionGrade = GameData.getInstance().findOptionRow("ahe", itemGrade, Float.parseFloat(aheValue));
            this.optionValues[3].setColor(GameUtils.getColorByTier(Integer.parseInt(optionGrade[0])));
            if (aheBonus.length() > 0) {
               int bonus = Integer.parseInt(aheBonus) * GameData.getInstance().optionBonusRates[itemGrade];
               this.optionBonuses[3].setText("+" + bonus + "%");
            }
         }

         // Each socket icon shows its stored region when set and is hidden when empty; names cache
         // the region as elsewhere.
         if (socket1.length() > 0) {
            if (!this.socketIcon1.getName().equals(socket1)) {
               this.socketIcon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(socket1)));
            }

            this.socketIcon1.setName(socket1);
            this.socketIcon1.setVisible(true);
         } else {
            this.socketIcon1.setVisible(false);
         }

         if (socket2.length() > 0) {
            if (!this.socketIcon2.getName().equals(socket2)) {
               this.socketIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(socket2)));
            }

            this.socketIcon2.setName(socket2);
            this.socketIcon2.setVisible(true);
         } else {
            this.socketIcon2.setVisible(false);
         }

         if (socket3.length() > 0) {
            if (!this.socketIcon3.getName().equals(socket3)) {
               this.socketIcon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(socket3)));
            }

            this.socketIcon3.setName(socket3);
            this.socketIcon3.setVisible(true);
         } else {
            this.socketIcon3.setVisible(false);
         }

         // An empty extra socket shows the "add" placeholder only for grade 2 and above; for grade
         // 1 the icon is hidden. Both paths end the method.
         if (extraSocket.length() <= 0) {
            if (itemGrade >= 2) {
               if (!this.extraSocketIcon.getName().equals("add")) {
                  this.extraSocketIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_num_bg")));
               }

               this.extraSocketIcon.setVisible(true);
               this.extraSocketIcon.setName("add");
               return;
            }

            this.extraSocketIcon.setVisible(false);
            this.extraSocketIcon.setName("");
            return;
         }

         // A filled extra socket shows its own region.
         if (!this.extraSocketIcon.getName().equals(extraSocket)) {
            this.extraSocketIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(extraSocket)));
         }

         this.extraSocketIcon.setName(extraSocket);
         this.extraSocketIcon.setVisible(true);
      } else {
         // Empty slot: grade-1 frame, the add icon, no level, a gray prompt in row 1, and all
         // sockets hidden.
         if (!this.weaponIcon.getName().equals("1")) {
            this.weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
         }

         this.weaponIcon.setName("1");
         if (!this.itemIcon.getName().equals("add")) {
            this.itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("equip_slot_icon_add")));
         }

         this.itemIcon.setName("add");
         this.itemLevelLabel.setText("");
         // The leading spaces shift the prompt right within the row's left-aligned name cell.
         this.optionNames[1].setText("       " + GameUtils.localize("other.hero.artifact.equip3"));
         this.optionNames[1].setColor(Color.LIGHT_GRAY);
         this.extraSocketIcon.setVisible(false);
         this.socketIcon1.setVisible(false);
         this.socketIcon2.setVisible(false);
         this.socketIcon3.setVisible(false);
      }
   }

   /**
    * Only asks HeroScreen to hide the new marker for the given id.
    */
   public void selectItem(String id) {
      HeroScreen screen = this.heroScreen;
      if (screen != null) {
         screen.hideNewLabel(id);
      }
   }

   /**
    * Fills the hero's description template with the value at one decimal.
    */
   public void setDescription(float value) {
      this.descriptionLabel.setText(GameUtils.localizeWithArg("hero." + this.heroId + ".des", GameUtils.formatWithStyle(value, "float1")));
   }

   /**
    * Levels the hero up for skill stones once its experience reaches the requirement, then
    * refreshes the popup and the screen. Any exception is printed and the rest of the steps are
    * skipped.
    */
   public void enhance() {
      try {
         String[] row = GameData.getInstance().getHeroData(this.heroId);
         if (row != null) {
            int level = GameUtils.parseIntSafe(row[0]);
            int enhanceCount = GameUtils.parseIntSafe(row[11]);
            int maxLevel = GameUtils.parseIntSafe(row[1]);
            int grade = GameUtils.parseIntSafe(row[3]);
            int exp = GameUtils.parseIntSafe(row[2]);
            int requiredExp = GameData.getInstance().getRequiredExp(grade, level);
            // Without enough experience, a message is shown when on stage and nothing changes.
            if (exp < requiredExp) {
               if (this.getStage() != null) {
                  GameUtils.showMessage(this.getStage(), GameUtils.localize("error.no.item1"));
               }

               return;
            }

            // The stone count comes back as text and is parsed as a long; a non-numeric value
            // throws and is caught below.
            long stones = Long.parseLong(GameSave.getInstance().getSkillStone(false));
            long cost = GameUtils.calcTieredCost(grade, level);
            if (cost > stones) {
               if (this.getStage() != null) {
                  GameUtils.showMessage(this.getStage(), GameUtils.localize("error.buy.skillStone"));
               }

               return;
            }

            // Stones are deducted before the level is written, using the cost for the current
            // level.
            GameSave.getInstance().changeSkillStone(false, cost);
            // The level is clamped: e.g. level 9 of maximum 10 becomes 10, and any further call
            // stays at 10.
            int newLevel = level + 1;
            if (newLevel >= maxLevel) {
               newLevel = maxLevel;
            }

            // Surplus experience carries over: 150 against 100 required leaves 50 toward the next
            // level.
            int remainExp = exp - requiredExp;
            int nextRequiredExp = GameData.getInstance().getRequiredExp(grade, newLevel);
            // Persists level and experience, then patches the cached row so later reads see the
            // new values.
            GameSave.getInstance().updateRowById("hero", "level", GameSave.getInstance().encodeValue(newLevel), "exp", GameSave.getInstance().encodeValue(remainExp), GameUtils.getTranslation(this.heroId));
            row[0] = GameUtils.encodeInt(newLevel);
            row[2] = GameUtils.encodeInt(remainExp);
            // Stat update mode is set to 0, and switched to 1 with the upgrade message when QP2
            // quest progress reports true.
            GameData.getInstance().setStatUpdateMode(0);
            if (GameData.getInstance().addQuestProgress("QP2", 1.0F)) {
               GameData.getInstance().setStatUpdateMode(1);
               GameUtils.showUpgradeMessage(this.getStage(), 100.0F);
            }

            this.levelLabel.setText("Lv " + newLevel);
            // At the maximum the cost shows "Max" and enhance is disabled; otherwise it is
            // disabled only if the surplus is short of the next requirement.
            if (newLevel >= maxLevel) {
               this.costLabel.setText("Max");
               this.enhanceButton.setDisabled(true);
            } else {
               this.costLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, newLevel), 6));
               if (remainExp < nextRequiredExp) {
                  this.enhanceButton.setDisabled(true);
               }
            }

            // Same threshold rule as showItem: enhanceCount clamped to the last index, e.g. 5 with
            // three entries uses index 2.
            int thresholdIndex = enhanceCount > GameData.getInstance().noticeLevels.length - 1 ? GameData.getInstance().noticeLevels.length - 1 : enhanceCount;
            if (newLevel >= GameData.getInstance().noticeLevels[thresholdIndex]) {
               this.enhance2Notice.setVisible(true);
            }

            // Gauge gets the next requirement as its maximum and the surplus as its position.
            this.expGauge.setPositionAndMax(0.0F, nextRequiredExp, remainExp);
            GameData.getInstance().refreshResources();
            // showItem redraws everything from the patched row, after resources are refreshed.
            this.showItem(this.heroId);
            // The screen's level display and notices are updated, and changed makes hide refresh
            // notice icons.
            this.heroScreen.setHeroLevel(this.heroId, newLevel);
            this.changed = true;
            this.heroScreen.refreshNotices();
            SoundManager.getInstance().playSoundVolume("btnClick2", 0.3F);
            this.playLevelUpEffect();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void act(float delta) {
      super.act(delta);
   }

   /**
    * Refreshes the screen's slots for this hero, team state and slot, then redraws the popup.
    */
   public void changeItem(int slot) {
      this.heroScreen.refreshHeroSlots(this.heroId, this.inTeam, slot);
      this.showItem(this.heroId);
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      super.draw(batch, parentAlpha);
      if (this.effectAnimation != null) {
         // effectTime advances by the frame delta on every draw, and the loop is drawn 240 by 80,
         // centred at designWidth / 2 with its left edge 120 left of it, at height 815.
         float time = this.effectTime += Gdx.graphics.getDeltaTime();
         batch.draw(this.effectAnimation.getKeyFrame(time, true), Assets.designWidth / 2 - 120, 815.0F, 240.0F, 80.0F);
      }
   }
}
