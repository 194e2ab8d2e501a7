/*
 * Builds the battle control panel as a scene2d table and turns taps and per-frame auto-play into
 * hero transforms, dragon summons, skill casts and unit or item uses. The panel has two gauge
 * boxes with bars, a 10-slot hero skill grid and a 10-slot dragon grid that share one area, a
 * 5-slot item row, and three auto-play toggles. Tap listeners and act() both go through
 * tryHeroTransform, tryDragonSkill, useSkillSlot and useItemSlot, which check battle state in
 * GameData before starting an effect. Which of heroTable or dragonTable is visible marks the
 * current grid: a successful transform shows the dragon grid, and resetHero shows the hero grid
 * again. refreshSlots and setSlotItem reload slot contents from GameData keys, and their
 * refreshCooldown argument picks either one index or a bulk mode.
 */
package app.grow;

import app.battle.ui.AutoPlayButton;
import app.battle.ui.GageBar;
import app.battle.ui.SkillSlot;
import app.battle.ui.TransformEffect;

import com.badlogic.gdx.graphics.Color;

import app.sound.GameData;
import app.sound.GameSave;

import game.enemy.Dragon;
import game.enemy.Hero;
import game.enemy.Hero2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.asset.Assets;
import app.asset.GameUtils;

/**
 * Battle control panel: the hero and dragon transform gauges, the hero,
 * dragon and item slot tables, and the auto-play toggles.
 */
public class HeroPanel extends Table {

   /**
    * Set by useSkillSlot after a successful cast; act() clears it and removes the highlight from
    * the other slots once hero.casting turns false.
    */
   boolean dragonTriggered = false;
   /**
    * Read from the saved "dragonLevel" value, with "0" as the default. At 0 the lock icon is built
    * and tryDragonSkill refuses, unless hero.dragonUnlocked is set.
    */
   public int dragonLevel = 0;

   /**
    * Set by a manual attempt on a full hero gauge whose transform intro could not start. While it
    * is true, weaponIcon is shown, act() retries the transform every frame and the skill auto
    * toggle is skipped.
    */
   public boolean autoSkill = false;

   /**
    * Loops in act, resetAllSlots, setOtherSlotsEnabled and tryHeroTransform index heroSlots and
    * dragonSlots with the same index, so both arrays must keep the same length.
    */
   public SkillSlot[] heroSlots = new SkillSlot[10];
   public SkillSlot[] dragonSlots = new SkillSlot[10];
   /**
    * Built empty and unbound in the constructor. refreshSlots later binds each slot to a unit and
    * fills in its key.
    */
   public SkillSlot[] itemSlots = new SkillSlot[5];

   /**
    * Seconds accumulated for the auto toggles: autoTimer fires after 1 second, while skillTimer
    * and heroTimer fire after 0.4 seconds.
    */
   float autoTimer = 0, skillTimer = 0, heroTimer = 0;

   Hero2 hero;
   Dragon dragon;
   /**
    * The top gauge row is placed relative to this height, 85 to 100 pixels below it.
    */
   int panelHeight;
   /**
    * May be null. While any of its buttons is checked, every tap listener on this panel returns
    * without acting.
    */
   ButtonGroup<ImageButton> buttonGroup;

   // gauges
   public TransformEffect heroBox;
   /**
    * Maximum is the hero power read from GameData when the panel is built; a transform needs the
    * value at or above that maximum.
    */
   public GageBar heroBar;
   /**
    * Drawn 2 pixels larger than heroBox on every side; it is visible exactly while autoSkill is
    * on.
    */
   public Image weaponIcon;

   public TransformEffect dragonBox;
   public GageBar dragonBar;
   /**
    * Created only when dragonLevel is 0, and stays null otherwise.
    */
   public Image passwordIcon;

   // auto-play toggles
   public boolean playAuto;
   AutoPlayButton transformButton, skillButton, heroButton;

   // slot tables
   Table heroTable, dragonTable, itemTable;

   /**
    * Builds every child actor in a fixed layout. Each tap listener is attached here and forwards
    * to one of the try or use methods below.
    */
   public HeroPanel(Hero2 hero, Dragon dragon, int panelHeight, ButtonGroup<ImageButton> buttonGroup) {
      this.hero = hero;
      this.dragon = dragon;
      this.panelHeight = panelHeight;
      this.buttonGroup = buttonGroup;

      // background
      this.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_bg2")));

      Actor panelBarImg = new Image(GameUtils.getAtlas("gui").findRegion("63"));
      // Starting at x = -20 with width designWidth + 40, the bar overhangs the panel by 20 pixels
      // on each side and covers its top 100 pixels.
      panelBarImg.setBounds(-20, panelHeight -100,Assets.designWidth + 40,  100);
      this.addActor(panelBarImg);

      Color color = new Color();
      color.set(0.8f, 0.2f, 0.2f, 1);

      TextureRegion fill = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Bar_Yellow_Front"));
      // Crops the yellow fill texture to 12 pixels wide before it becomes the bar's filled part.
      fill.setRegionWidth(12);
      ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
      barStyle.knobBefore = new TextureRegionDrawable(new TextureRegion(fill));
      barStyle.background = GameUtils.createColoredTexture(0, 20, Color.BLACK);

      // Taken once, so later changes to hero power do not resize this gauge.
      float transformGage = (float) GameData.getInstance().getHeroPower();

      heroBox = new TransformEffect("hero");
      heroBox.setBounds(20, panelHeight - 85, 60, 60);
      heroBox.setTouchable(Touchable.enabled);
      // The gauge starts at 0 and its maximum is transformGage.
      heroBar = new GageBar("hero", hero, heroBox, 0, transformGage, 0.1f, false, barStyle);
      // The bar starts 55 pixels right of the 60-pixel box, so the two overlap by 5 pixels.
      heroBar.setBounds(heroBox.getX() + 55, heroBox.getY()+10, 155, 20);
      this.addActor(heroBar);
      // Adding the box after the bar draws it on top, so the box receives taps in the overlapping
      // strip.
      this.addActor(heroBox);


      weaponIcon = new Image(GameUtils.getAtlas("icon").findRegion("weapon_select"));
      weaponIcon.setBounds(heroBox.getX()-2, heroBox.getY()-2, heroBox.getWidth()+4, heroBox.getHeight()+4);
      // Untouchable, so taps on the outline fall through to heroBox underneath.
      weaponIcon.setTouchable(Touchable.disabled);
      weaponIcon.setVisible(false);
      this.addActor(weaponIcon);

      autoSkill = false;


      heroBox.addListener(new ClickListener(){
         @Override public void clicked(InputEvent event, float x, float y) {
            if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex()>-1){
               return;
            }
            // While this guide quest is current, every tap advances it. The guide dialog appears
            // only while tutorial progress is 0 or less, and setting step 1 keeps it from showing
            // again.
            if (GameData.getInstance().getGuideQuestId().equals("QM12tr")) {
               if (GameData.getInstance().getTutorialProgress() <= 0){
                  GameUtils.showGuideDialog(getStage(),"tran");
                  GameData.getInstance().setTutorialStep("QM12tr",1);
               }
               GameData.getInstance().advanceQuest();
            }
            // Passes false so that a full gauge whose intro fails toggles autoSkill.
            tryHeroTransform(false);
         }
      });

      // Hit listeners on the gauges too.
      heroBar.addListener(new ClickListener(){
         @Override public void clicked(InputEvent event, float x, float y) {
            if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex()>-1){
               return;
            }
            tryHeroTransform(false);
         }
      });

      float dragonGage = (float) GameData.getInstance().getDragonGauge();

      // A missing key yields "0", which leaves the dragon locked.
      dragonLevel = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
      dragonBox = new TransformEffect("dragon");
      // Placed 35 pixels after the hero bar: 20 + 55 + 155 + 35 puts the dragon box at x = 265.
      dragonBox.setBounds(heroBar.getX() + heroBar.getWidth() + 35, heroBox.getY(), 60, 60);
      dragonBox.setTouchable(Touchable.enabled);
      dragonBar = new GageBar("dragon", dragon, dragonBox, 0, dragonGage, 0.1f, false, barStyle);
      dragonBar.setBounds(dragonBox.getX() + 55, dragonBox.getY()+10, 155, 20);
      this.addActor(dragonBar);
      this.addActor(dragonBox);

      // Lock icon over the dragon button until the dragon is unlocked.
      if (this.dragonLevel == 0) {
         passwordIcon = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
         passwordIcon.setBounds(dragonBox.getX() + 15, dragonBox.getY() + 12, 30, 36);
         passwordIcon.setTouchable(Touchable.disabled);
         this.addActor(passwordIcon);
         // Hands the lock icon to the dragon so code on that side can reach it.
         dragon.lockedActor = passwordIcon;
      }
      
      dragonBox.addListener(new ClickListener(){
         @Override public void clicked(InputEvent event, float x, float y) {
            if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex()>-1){
               return;
            }
            tryDragonSkill(false);
         }
      });
      // Hit listeners on the gauges too.
      dragonBar.addListener(new ClickListener(){
         @Override public void clicked(InputEvent event, float x, float y) {
            if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex()>-1){
               return;
            }
            tryDragonSkill(false);
         }
      });

      playAuto = GameSave.getInstance().isOption("playAutoD");

      TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
      btnStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("99"));
      btnStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("100"));
      btnStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
      transformButton = new AutoPlayButton(GameUtils.localize("other.transform"), btnStyle, this.buttonGroup, "T");
      // The three toggles sit 65 pixels apart and are 60 pixels wide, leaving 5-pixel gaps; the
      // last one ends 20 pixels from the right edge.
      transformButton.setBounds(Assets.designWidth - 210, panelHeight - 85, 60, 60);
      // Labels in any language other than Korean are scaled down to 74 percent.
      if (!GameSave.getInstance().getLanguage().equals("ko"))
         transformButton.getLabel().setFontScale(0.74f);
      this.addActor(transformButton);

      skillButton = new AutoPlayButton(GameUtils.localize("other.skill"), btnStyle, this.buttonGroup, "S");
      skillButton.setBounds(Assets.designWidth - 145, transformButton.getY(), 60, 60);
      this.addActor(skillButton);

      heroButton = new AutoPlayButton(GameUtils.localize("other.hero"), btnStyle, this.buttonGroup, "H");
      heroButton.setBounds(Assets.designWidth - 80, transformButton.getY(), 60, 60);
      this.addActor(heroButton);

      // Assign skills to slot
      heroTable = new Table().top();
      // Both grids share these bounds; only one is visible at a time, and act() and
      // setOtherSlotsEnabled decide which grid is current from that visibility.
      heroTable.setBounds(20, 245, Assets.designWidth - 40, 200);

      dragonTable = new Table().top();
      dragonTable.setBounds(heroTable.getX(), heroTable.getY(), heroTable.getWidth(), heroTable.getHeight());
      dragonTable.setVisible(false);

      // Add skills to slot
      Button.ButtonStyle imgStyle = new ImageButton.ImageButtonStyle();
      imgStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.darkButtonName));
      imgStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.brownButtonName));

      // Hero slots take the "A" keys and dragon slots take the "F" keys; each key array fills
      // slots from index 0 in order.
      String[] heroKeys = GameData.getInstance().getSlotKeys("A");
      String[] dragonKeys = GameData.getInstance().getSlotKeys("F");

      for (int i = 0; i < heroKeys.length; i++) {
         // Each slot is bound to the hero and knows its own index, which useSkillSlot later uses
         // to skip it when highlighting.
         this.heroSlots[i] = new SkillSlot(this.hero, i);
         this.heroSlots[i].setSkill(heroKeys[i]);
         this.heroSlots[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               try {
                  if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex() > -1) {
                     return;
                  }
                  SkillSlot slot = (SkillSlot) event.getTarget();
                  // Tapping an empty slot casts nothing: it checks the group button named "btn3"
                  // and stops.
                  if (slot.skillKey.length() == 0 && HeroPanel.this.buttonGroup != null) {
                     for (int i = 0, m = HeroPanel.this.buttonGroup.getButtons().size; i < m; i++) {
                        ImageButton button = HeroPanel.this.buttonGroup.getButtons().get(i);
                        if (button.getName() != null && button.getName().equals("btn3")) {
                           button.setChecked(true);
                           break;
                        }
                     }
                     return;
                  }
                  useSkillSlot(slot);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         });
         // A row break after index 4 lays ten slots out as two rows of five. The padBottom of 14
         // pixels is dropped only for index 9.
         if (i == 4)
            heroTable.add(this.heroSlots[i]).width(100).height(100).pad(10).row();
         else {
            heroTable.add(this.heroSlots[i]).width(100).height(100).pad(10).padBottom(i >= 9 ? 0.0F : 14.0F);
         }
      }

      for (int i = 0; i < dragonKeys.length; i++) {
         String skillKey = dragonKeys[i];
         GameUtils.trace("-->" + skillKey);
         // Dragon slots are bound to the hero as well; useSkillSlot casts through the hero in both
         // grids.
         this.dragonSlots[i] = new SkillSlot(this.hero, i);
         this.dragonSlots[i].setSkill(skillKey);
         this.dragonSlots[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               try {
                  if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex() > -1) {
                     return;
                  }
                  SkillSlot slot = (SkillSlot) event.getTarget();
                  if (slot.skillKey.length() == 0 && HeroPanel.this.buttonGroup != null) {
                     for (int i = 0, m = HeroPanel.this.buttonGroup.getButtons().size; i < m; i++) {
                        ImageButton button = HeroPanel.this.buttonGroup.getButtons().get(i);
                        if (button.getName() != null && button.getName().equals("btn3")) {
                           button.setChecked(true);
                           break;
                        }
                     }
                     return;
                  }
                  useSkillSlot(slot);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         });
         if (i == 4)
            dragonTable.add(this.dragonSlots[i]).width(100).height(100).pad(10).row();
         else {
            dragonTable.add(this.dragonSlots[i]).width(100).height(100).pad(10)
                  .padBottom(i >= 9 ? 0.0F : 14.0F);
         }
      }

      this.addActor(heroTable);
      this.addActor(dragonTable);
      
      itemTable = new Table().top();
      itemTable.setBounds(20, 115, Assets.designWidth - 40, 110);
      
      for (int i = 0; i < this.itemSlots.length; i++) {
         // Item slots start with no unit; refreshSlots binds one per team key.
         this.itemSlots[i] = new SkillSlot(null, i);
         this.itemSlots[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               try {
                  if (HeroPanel.this.buttonGroup != null && HeroPanel.this.buttonGroup.getCheckedIndex() > -1) {
                     return;
                  }
                  SkillSlot slot = (SkillSlot) event.getTarget();
                  // An empty item slot checks the group button named "btn4" instead of casting.
                  if (slot.skillKey.length() == 0 && HeroPanel.this.buttonGroup != null) {
                     for (int i = 0, m = HeroPanel.this.buttonGroup.getButtons().size; i < m; i++) {
                        ImageButton button = HeroPanel.this.buttonGroup.getButtons().get(i);
                        if (button.getName() != null && button.getName().equals("btn4")) {
                           button.setChecked(true);
                           break;
                        }
                     }
                     return;
                  }
                  useItemSlot(slot);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         });
         // All five slots go in one row with no row break; padBottom is 12 pixels for the first
         // four and 0 for the last.
         this.itemTable.add(this.itemSlots[i]).width(100).height(100).padBottom(i < 4 ? 12 : 0);
   }
      this.addActor(itemTable);
   }

   /**
    * The auto flag only suppresses the help message. The summon itself needs a full dragon gauge
    * while the box is idle.
    */
   public void tryDragonSkill(boolean auto){
      if (GameData.getInstance().battle.invincible)
         return;
      // A dragonLevel of 0 means the dragon is locked, unless it was summoned since the panel was
      // built. The help message appears only on a manual tap and only while the panel is on a stage.
      if (dragonLevel <= 0 && !hero.dragonUnlocked){
         if (!auto && getStage()!=null)
            GameUtils.showMessage(getStage(), GameUtils.localize("other.dragon.help"));
         return;
      }
      if (dragon.hidden) return;
      if (hero.dead) return;
      // On a summon the box animation starts and the bar switches to recovery mode before the
      // battle shows the dragon, so the gauge refills from there.
      if (!dragonBox.active && dragonBar.getValue()>=dragonBar.getMaxValue()){
         this.dragonBox.start();
         this.dragonBar.setRecoveryMode();
         GameData.getInstance().battle.showDragon();
      }
   }
   

   /**
    * Returns true only when the slot's unit accepted the intro and the slot started casting; every
    * refusal returns false without side effects.
    */
   public boolean useItemSlot(SkillSlot slot) {
      // Only the first 4 item slots can be used (the first 5 when the battle grade is 'D' or 'A').
      int maxActive = 4;
      if (GameData.getInstance().battle.controlKey == 'D' || GameData.getInstance().battle.controlKey =='A')
         maxActive = 5;
      if (slot.slotIndex >= maxActive)
         return false;
      if (GameData.getInstance().battle.invincible) return  false;
      // The slot must hold a key and be neither active nor playing an effect. The unit is then
      // looked up by that key, so an unknown key gives null and nothing happens.
      if (slot.skillKey.length()>0 && !slot.active && !slot.effectPlaying){
         Hero key = GameData.getInstance().getUnit(slot.skillKey);
         if (hero.dead || hero.cooldownActive) return false;
         // The intro is named after the slot actor's name, and the unit decides whether it can
         // start.
         if (key!=null && key.beginIntro(slot.getName())){
            slot.startCasting();
            return  true;
         }
      }
      return false;
   }
   
   /**
    * Casts through the hero regardless of which grid the slot belongs to. It returns true after a
    * cast starts, which act() uses to stop its search for a slot.
    */
   public boolean useSkillSlot(SkillSlot slot) {
      if (GameData.getInstance().battle.invincible) return  false;
      if (slot != null && slot.skillKey.length() > 0 && !slot.active && !slot.effectPlaying) {
         if (hero.beginIntro(slot.getName())) {
            slot.startCasting();
            // Only a slot whose skillName is "3" goes to the battle's skill icon bar.
            if (slot.skillName.equals("3")) {
               GameData.getInstance().battle.extraBadge.addSkill(slot);
            }
            dragonTriggered = true;
            // Highlights every slot of the visible grid except the one just used; act() removes
            // the highlight once the hero stops casting.
            this.setOtherSlotsEnabled(true, slot.slotIndex);
            return true;
         }
      }
      return false;
   }


   /**
    * Needs the heroBar value at or above its maximum; an empty or partial gauge does nothing, even
    * for a manual tap.
    */
   public void tryHeroTransform(boolean auto){
      if (GameData.getInstance().battle.invincible) return;
      if (hero.hidden) return;
      if (hero.dead || hero.cooldownActive) return;
      if (heroBox.active) return;
      if (heroBar.getValue()>=heroBar.getMaxValue()){
         // A successful intro swaps the hero grid for the dragon grid, resets the hero slots and
         // plays the dragon slot effect before the stats are recalculated.
         if (hero.beginIntro("heroSkillTransform")){
            autoSkill = false;
            weaponIcon.setVisible(false);
            heroTable.setVisible(false);
            heroBox.start();
            dragonTable.setVisible(true);

            // The loop is bounded by dragonSlots.length but also indexes heroSlots, which relies
            // on both arrays having the same length.
            for (int i = 0; i < this.dragonSlots.length; i++) {
               this.heroSlots[i].reset();
               this.dragonSlots[i].playEffect("");
            }
            // No slot has index 99, and heroTable was just hidden, so this clears the highlight on
            // all ten dragon slots.
            setOtherSlotsEnabled(false, 99);

            hero.resetCombo();
            GameData.getInstance().battle.extraBadge.reset();

            // Every hero's stats are recalculated because the transform changes them.
            Array heroes = GameData.getInstance().heroes;
            for (int i = 0; i < heroes.size; i++) {
               Hero heroUnit = (Hero)heroes.get(i);
               heroUnit.recalcStats();
            }
         }else if(!auto){
            if (autoSkill ){
               autoSkill = false;
               weaponIcon.setVisible(false);
            }else{
               autoSkill = true;
               weaponIcon.setVisible(true);
            }
         }
      }
   }

   /**
    * Recomputes the cooldown of every item slot holding the given key; duplicates are all updated.
    */
   public void refreshButtonsFor(String skillKey) {
      for (int i = 0; i < this.itemSlots.length; i++) {
         if (this.itemSlots[i].skillKey.equals(skillKey)) {
            this.itemSlots[i].recalcCooldown();
         }
      }
   }

   public void reloadItems() {
      // Mode 100 reloads every item slot's key without restarting its casting.
      this.refreshSlots(100);
   }

   public void resetDragon(){
      dragonBox.stop();
   }

   /**
    * Undoes tryHeroTransform: it stops the box, shows the hero grid again and turns auto-transform
    * off, then clears the dragon slots, the combo and the badge and recalculates every hero's
    * stats.
    */
   public void resetHero(){
      heroBox.stop();
      dragonTable.setVisible(false);
      heroTable.setVisible(true);
      autoSkill = false;
      weaponIcon.setVisible(false);

      for (int i = 0; i < this.dragonSlots.length; i++) {
         this.dragonSlots[i].reset();
      }

      hero.resetCombo();
      GameData.getInstance().battle.extraBadge.reset();

      Array heroes = GameData.getInstance().heroes;
      for (int i = 0; i < heroes.size; i++) {
         Hero heroUnit = (Hero)heroes.get(i);
         heroUnit.recalcStats();
      }
   }

   /**
    * The passive flag set here is what the skill auto toggle in act() looks for when it picks a
    * slot to use.
    */
   public void setButtonsChecked(String skillKey, boolean value) {
      for (int i = 0; i < this.heroSlots.length; i++) {
         String key = this.heroSlots[i].skillKey;
         if (key != null && key.equals(skillKey)) {
            this.heroSlots[i].passive = value;
         }
      }
      for (int i = 0; i < this.dragonSlots.length; i++) {
         String key = this.dragonSlots[i].skillKey;
         if (key != null && key.equals(skillKey)) {
            this.dragonSlots[i].passive = value;
         }
      }
   }

   /**
    * Empties the hero and dragon slots that hold the skill, as its unequip does; the slot refresh
    * that follows the unequip then finds them empty.
    */
   public void removeSkill(String skillKey) {
      for (int i = 0; i < this.heroSlots.length; i++) {
         if (this.heroSlots[i].skillKey.equals(skillKey)) {
            this.heroSlots[i].setSkill("");
         }
      }
      for (int i = 0; i < this.dragonSlots.length; i++) {
         if (this.dragonSlots[i].skillKey.equals(skillKey)) {
            this.dragonSlots[i].setSkill("");
         }
      }
   }

   /**
    * Values below 99 refresh only the item slot at that index; for example, 2 rebinds, resets and
    * restarts itemSlots[2], and an index past the key count changes nothing. 99 rebinds every slot
    * and restarts its casting, 101 only rebinds and updates icons, and any other value rebinds and
    * resets keys without restarting.
    */
   public void refreshSlots(int refreshCooldown) {
	   String[] keys = GameData.getInstance().getTeamNames();
	   if (refreshCooldown < 99) {
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         if (i == refreshCooldown) {
            this.itemSlots[i].bindHero(GameData.getInstance().getUnit(key));
            this.itemSlots[i].setSkill(key);
            this.itemSlots[i].restartCasting();
            break;
         }
      }
   } else {
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         this.itemSlots[i].bindHero(GameData.getInstance().getUnit(key));
		   if (refreshCooldown != 101) {
			   this.itemSlots[i].setSkill(key);
			   if (refreshCooldown == 99) {
               this.itemSlots[i].restartCasting();
				   }
         } else {
			   this.itemSlots[i].updateSlotIcon(key);
		   }

		   }
	   }
	   // Runs in every mode, so the battle's team order always follows the current team names.
	   GameData.getInstance().battle.arrangeTeam(keys);
   }

   /**
    * The same modes as refreshSlots, but skillType "F" chooses the dragon grid and any other value
    * the hero grid. In bulk mode, every value of 99 or more except 101 resets both grids and
    * restarts their casting; for example, 100 restarts here even though it does not in
    * refreshSlots.
    */
   public void setSlotItem(String skillType, int refreshCooldown) {
      String[] dragonKeys = GameData.getInstance().getSlotKeys("F");
      String[] heroKeys = GameData.getInstance().getSlotKeys("A");
      if (refreshCooldown < 99) {
         if (skillType.equals("F")) {
            for (int i = 0; i < dragonKeys.length; i++) {
               if (i == refreshCooldown) {
                  this.dragonSlots[i].setSkill(dragonKeys[i]);
                  this.dragonSlots[i].restartCasting();
                  break;
               }
            }
         } else {
            for (int i = 0; i < heroKeys.length; i++) {
               if (i == refreshCooldown) {
                  this.heroSlots[i].setSkill(heroKeys[i]);
                  this.heroSlots[i].restartCasting();
                  break;
               }
            }
         }
      } else {
         for (int i = 0; i < dragonKeys.length; i++) {
            if (refreshCooldown != 101) {
               this.dragonSlots[i].setSkill(dragonKeys[i]);
               this.dragonSlots[i].restartCasting();
            } else {
               this.dragonSlots[i].updateSlotIcon(dragonKeys[i]);
            }
         }
         for (int i = 0; i < heroKeys.length; i++) {
            if (refreshCooldown != 101) {
               this.heroSlots[i].setSkill(heroKeys[i]);
               this.heroSlots[i].restartCasting();
            } else {
               this.heroSlots[i].updateSlotIcon(heroKeys[i]);
            }
         }
      }
   }

   /**
    * The grid is chosen by heroTable visibility. Passing an index of 99 matches no slot, so every
    * slot of the current grid is changed.
    */
   public void setOtherSlotsEnabled(boolean enabled, int slotIndex) {
	   for( int i = 0; i < this.heroSlots.length; i++) {
		   if (slotIndex != i) {
			   (this.heroTable.isVisible() ? this.heroSlots[i] : this.dragonSlots[i]).setHighlight(enabled);
		   }
	   }
   }

   /**
    * Uses reduceCooldown on the current grid only, plus all item slots, whereas act() calls
    * tickCooldown on all three sets every frame.
    */
   public void updateSlots(float delta) {
   SkillSlot[] slots = null;
   if (this.heroTable.isVisible()) {
      slots = this.heroSlots;
   } else if (this.dragonTable.isVisible()) {
      slots = this.dragonSlots;
   }
   for (int i = 0; i < slots.length; i++) {
      slots[i].reduceCooldown(delta);
   }
   for (int i = 0; i < this.itemSlots.length; i++) {
      this.itemSlots[i].reduceCooldown(delta);
   }
	   }

   /**
    * Clears every slot in all three sets and turns auto-transform off, but leaves the grid
    * visibility and the gauges as they are.
    */
   public void resetAllSlots() {
      for (int i = 0; i < this.heroSlots.length; i++) {
    	  this.heroSlots[i].reset();
    	  this.dragonSlots[i].reset();
      }
      for (int i = 0; i < this.itemSlots.length; i++) {
         this.itemSlots[i].reset();
      }
      this.autoSkill = false;
      this.weaponIcon.setVisible(false);
   }

   /**
    * Recomputes cooldowns in both skill grids for every slot holding the key, whether its grid is
    * visible or not.
    */
   public void refreshSelected(String skillKey) {
      for (int i = 0; i < this.dragonSlots.length; i++) {
         SkillSlot slot = this.dragonSlots[i];
         if (slot.skillKey.equals(skillKey)) {
        	 this.dragonSlots[i].recalcCooldown();
         }
      }
      for (int i = 0; i < this.heroSlots.length; i++) {
    	  SkillSlot slot = this.heroSlots[i];
          if (slot.skillKey.equals(skillKey)) {
        	  this.heroSlots[i].recalcCooldown();
          }
       }
   }

   // Per-frame update: ticks every slot's cooldown, then runs the auto-play actions.
   @Override
   public void act(float delta) {
      // Children act first, so gauges and slots have updated their state before the checks below
      // read it.
      super.act(delta);
      // Any exception is printed and skips the rest of this frame's auto-play; the next frame
      // tries again.
      try {
         // Both grids tick, including the hidden one, so cooldowns keep running across a
         // transform.
         for (int i = 0; i < this.heroSlots.length; i++) {
            this.heroSlots[i].tickCooldown(delta);
            this.dragonSlots[i].tickCooldown(delta);
         }
         for (int i = 0; i < this.itemSlots.length; i++) {
            this.itemSlots[i].tickCooldown(delta);
         }

         if (dragonTriggered && !hero.casting) {
            dragonTriggered = false;
            this.setOtherSlotsEnabled(false, 99);
         }

         // With the transform toggle checked, an attempt is made once per full second of unpaused
         // time. It passes false, so each refused intro on a full gauge flips autoSkill.
         if (!GameUtils.paused && transformButton.isChecked()){
            autoTimer+=delta;
            if (autoTimer>=1){
               autoTimer = 0;
               tryHeroTransform(false);
            }
         }

         if (!GameUtils.paused && !hero.hidden && autoSkill) {
            tryHeroTransform(true);
         }

         // An automatic summon also requires the dragon to be ready and visible and the battle to
         // have vibration enabled, not be fullscreen and not be invincible.
         if (!GameUtils.paused && playAuto && dragon.ready && !dragon.hidden && GameData.getInstance().battle.vibrationEnabled && !GameData.getInstance().battle.fullscreen && !GameData.getInstance().battle.invincible) {
            tryDragonSkill(true);
         }

         // The skill auto toggle is suspended while autoSkill is on. skillTimer is reset only
         // after a cast, so once 0.4 seconds have passed the next eligible frame casts at once.
         if (!GameUtils.paused && !autoSkill && skillButton.isChecked() && GameData.getInstance().battle.vibrationEnabled && !GameData.getInstance().battle.fullscreen && !GameData.getInstance().battle.invincible) {
            skillTimer += delta;
            if (skillTimer >= 0.4f && !hero.dead && !hero.cooldownActive && !hero.casting) {
               SkillSlot[] slots = null;
               if (this.heroTable.isVisible()) {
                  slots = this.heroSlots;
               } else if (this.dragonTable.isVisible()) {
                  slots = this.dragonSlots;
               }
               // Slots are scanned in index order and the first passive, usable slot that casts
               // wins, so at most one skill starts per frame.
               for (int i = 0; i < slots.length; i++){
                  SkillSlot slot = slots[i];
                  if (slot.passive && slot.canUse()) {
                     if (useSkillSlot(slot)){
                        skillTimer = 0;
                        break;
                     }
                  }
               }
            }
         }

         if (!GameUtils.paused && heroButton.isChecked() && GameData.getInstance().battle.vibrationEnabled && !GameData.getInstance().battle.fullscreen && !GameData.getInstance().battle.invincible) {
            heroTimer += delta;
            // heroTimer works like skillTimer but does not wait for the hero to stop casting.
            if (heroTimer >= 0.4f && !hero.dead && !hero.cooldownActive) {
               int maxActive = 4;
               if (GameData.getInstance().battle.controlKey == 'D' || GameData.getInstance().battle.controlKey =='A')
                  maxActive = 5;
               // Uses the same limit as useItemSlot, so slots beyond maxActive are never tried
               // automatically.
               for (int i = 0; i < this.itemSlots.length; i++) {
                  if (i < maxActive) {
                     SkillSlot slot = this.itemSlots[i];
                     if (slot.canUse() && useItemSlot(slot)) {
                        heroTimer = 0;
                        break;
                     }
                  }
               }
            }
         }
      }catch (Exception e) {
         e.printStackTrace();
      }
   }
}
