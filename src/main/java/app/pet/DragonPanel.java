/*
 * Shows a popup where the player summons a dragon for gems, raises its level with dragon stones,
 * and upgrades five option stats whose caps grow with that level. The level is stored in GameSave
 * under "dragonLevel" and is re-read at construction, on each open and before each enhance click,
 * so the field holds a cached copy. Option rows are built once and later found by actor name, and
 * both refreshOptionButtons and applyEnhance depend on those names. Holding an option button fills
 * shared press state that act polls to call applyEnhance repeatedly. draw plays two looping dragon
 * animations and a one-shot level-up effect.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.grow.GrowthScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class DragonPanel extends BasePopup {
   /**
    * Seconds since the popup opened; it drives both looping animations in draw and is reset by
    * openPopup.
    */
   float animTime = 0.0F;
   Animation<TextureRegion> effectAnim;
   Animation<TextureRegion> petFlyAnim;
   /**
    * touchDown of an option button fills the press state (pressedButton, pressedKey and the three
    * label fields), touchUp clears it, and applyEnhance reads it on each repeat.
    */
   TextButton pressedButton;
   /**
    * Time into the level-up effect; draw advances it only while levelUpPlaying is set.
    */
   float levelUpTime = 0.0F;
   boolean levelUpPlaying = false;
   /**
    * Built on the first playLevelUpEffect call and reused afterwards.
    */
   public Animation<TextureRegion> levelUpEffect;
   String pressedKey = "";
   /**
    * holdingActive gates the repeat in act, and holdTimer counts toward the next 0.12 second
    * repeat.
    */
   boolean holdingActive = false;
   float holdTimer = 0.0F;
   Label levelLabel = null;
   Label currentValueLabel = null;
   Label nextValueLabel = null;
   /**
    * Gem price of the summon, matching the 50000 used by the constructor's cost label and by the
    * click listener.
    */
   final int summonCost = 50000;
   private int dragonLevel = 0;
   /**
    * Option cap per dragon level: each option may reach dragonLevel * 10, so level 3 allows 30.
    */
   private int levelMultiplier = 10;
   /**
    * Highest dragon level; once it is reached, enhancing stops and the cost shows "Max".
    */
   private int maxLevel = 40;
   /**
    * Icon region names for option rows 0 to 4, indexed by row number in buildOptionRow.
    */
   public String[] skillKeys = new String[]{
      "grow2Skill1", "grow2Skill3", "grow2Skill9", "grow2Skill10", "grow2Skill4"
   };
   /**
    * Owning screen; hide resets its idle timer and refreshOptionButtons toggles its dragon badge.
    */
   GrowthScreen dragonHost;
   Table panel;
   Table optionList;
   Label stoneCountLabel;
   Label statLabel1;
   Label statLabel2;
   Label statLabel3;
   Label enhanceTitleLabel;
   TextButton enhanceButton;
   Image costIcon;
   Label costLabel;
   Label helpLabel;

   public DragonPanel(String id, Window.WindowStyle col, GrowthScreen growthScreen) {
      super(id, col);
      this.dragonHost = growthScreen;
      // A missing key yields "0", meaning no dragon has been summoned yet.
      this.dragonLevel = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
      TextureRegion[] frames = new TextureRegion[9];
      TextureAtlas atlas = GameUtils.getAtlas("effect");
      int i = 0;

      // Loads frames 0 to 8 of the "effect256" sequence; at 0.04 s each, the loop lasts 0.36 s.
      while (i < 9) {
         frames[i] = atlas.findRegion("effect256", i);
         i++;
      }

      this.effectAnim = new Animation<>(0.04F, frames);
      TextureAtlas flyAtlas = GameUtils.getAtlas("petFly");
      TextureRegion[] flyFrames = new TextureRegion[8];
      int j = 0;

      // Fly frames use indices 1 to 8, not 0 to 7; eight frames at 0.08 s make a 0.64 s loop.
      while (j < 8) {
         flyFrames[j] = flyAtlas.findRegion("dready", j + 1);
         j++;
      }

      this.petFlyAnim = new Animation<>(0.08F, flyFrames);
      this.panel = new Table();
      this.panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
      // Fixed design-space bounds; the title, stone counter and exit button sit at or above the
      // top edge of this 900-high box.
      this.panel.setBounds(30.0F, 160.0F, 640.0F, 900.0F);
      this.getContentTable().addActor(this.panel);
      Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
      // The title plate is centred horizontally and placed 5 units below the panel's top, so it
      // overhangs the edge.
      titleBg.setBounds(this.panel.getWidth() / 2.0F - 140.0F, this.panel.getHeight() - 5.0F, 280.0F, 60.0F);
      this.panel.addActor(titleBg);
      Label titleLb = new Label(GameUtils.localize("other.dragon"), GameUtils.getPrimaryButtonStyle());
      titleLb.setBounds(titleBg.getX(), titleBg.getY(), titleBg.getWidth(), 55.0F);
      titleLb.setAlignment(1);
      this.panel.addActor(titleLb);
      Table stoneBtn = new Table();
      stoneBtn.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
      // The stone counter sits at the panel's top-left corner, and tapping it opens the
      // dragonStone popup.
      stoneBtn.setBounds(this.panel.getX() - 25.0F, this.panel.getHeight(), 140.0F, 40.0F);
      stoneBtn.setTouchable(Touchable.enabled);
      Image stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("dragonStone"));
      stoneIcon.setBounds(5.0F, 6.0F, 28.0F, 28.0F);
      stoneBtn.addActor(stoneIcon);
      this.stoneCountLabel = new Label("", GameUtils.getPanelButtonStyle());
      // Alignment values follow libGDX Align: 1 is centre, 8 is left, 16 is right.
      this.stoneCountLabel.setAlignment(16);
      this.stoneCountLabel.setBounds(50.0F, 5.0F, 80.0F, 30.0F);
      this.stoneCountLabel.setFontScale(0.9F);
      stoneBtn.addActor(this.stoneCountLabel);
      this.panel.addActor(stoneBtn);
      stoneBtn.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent evt, float x, float y) {
            GameUtils.showPopup(DragonPanel.this.getStage(), "dragonStone", 35, 1025);
         }
      });
      Table bonusBg = new Table();
      bonusBg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("62")));
      // Holds the three stat labels; the box is centred and placed 395 units below the title
      // plate.
      bonusBg.setBounds(this.panel.getWidth() / 2.0F - 285.0F, titleBg.getY() - 395.0F, 570.0F, 110.0F);
      this.panel.addActor(bonusBg);
      Image masteryIcon = new Image(GameUtils.getAtlas("icon").findRegion("dragonSkillTransform"));
      masteryIcon.setBounds(15.0F, 20.0F, 70.0F, 70.0F);
      bonusBg.addActor(masteryIcon);
      this.statLabel1 = new Label("", GameUtils.getSecondaryButtonStyle());
      this.statLabel1.setBounds(110.0F, 60.0F, 150.0F, 15.0F);
      this.statLabel1.setFontScale(0.95F);
      this.statLabel1.setAlignment(8);
      this.statLabel2 = new Label("", GameUtils.getSecondaryButtonStyle());
      this.statLabel2.setBounds(this.statLabel1.getX(), 18.0F, 150.0F, 15.0F);
      this.statLabel2.setAlignment(8);
      this.statLabel3 = new Label("", GameUtils.getSecondaryButtonStyle());
      this.statLabel3.setBounds(bonusBg.getWidth() - 180.0F, this.statLabel2.getY(), 150.0F, this.statLabel1.getHeight());
      this.statLabel3.setAlignment(16);
      bonusBg.addActor(this.statLabel1);
      bonusBg.addActor(this.statLabel2);
      bonusBg.addActor(this.statLabel3);
      Image tabImg = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
      tabImg.setBounds(bonusBg.getX() + 5.0F, bonusBg.getY() + bonusBg.getHeight(), 150.0F, 35.0F);
      this.panel.addActor(tabImg);
      this.enhanceTitleLabel = new Label("", GameUtils.getSecondaryButtonStyle());
      this.enhanceTitleLabel.setBounds(tabImg.getX(), tabImg.getY(), tabImg.getWidth(), 30.0F);
      this.enhanceTitleLabel.setAlignment(1);
      this.enhanceTitleLabel.setColor(Color.LIGHT_GRAY);
      // Non-Korean text is shrunk slightly so it fits the same bounds.
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhanceTitleLabel.setFontScale(0.88F);
         this.statLabel2.setFontScale(0.95F);
         this.statLabel3.setFontScale(0.95F);
      }

      this.panel.addActor(this.enhanceTitleLabel);
      TextButton.TextButtonStyle chkStyle = new TextButton.TextButtonStyle();
      chkStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
      chkStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));
      chkStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
      // The toggle starts checked when the saved "playAutoD" option is on.
      TextButton autoCheck = new TextButton("Auto", chkStyle);
      autoCheck.setBounds(this.panel.getWidth() - 120.0F, tabImg.getY() + 2.0F, 85.0F, 40.0F);
      autoCheck.getLabelCell().padBottom(56.0F);
      autoCheck.getLabel().setFontScale(0.9F);
      autoCheck.getLabel().setColor(Color.LIGHT_GRAY);
      if (GameSave.getInstance().isOption("playAutoD")) {
         autoCheck.setChecked(true);
      }

      this.panel.addActor(autoCheck);
      autoCheck.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent evt, Actor actor) {
            TextButton cb = (TextButton)actor;
            boolean checked = cb.isChecked();

            try {
               // Saves the choice and, if a battle exists, applies it at once to that battle's
               // dragon.
               GameSave.getInstance().setOption("playAutoD", checked);
               if (GameData.getInstance().battle != null) {
                  GameData.getInstance().battle.dragon.ready = checked;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      Label helpLb = new Label(GameUtils.localize("other.hasInfo"), GameUtils.getPrimaryButtonStyle());
      helpLb.setBounds(50.0F, 465.0F, 100.0F, 20.0F);
      helpLb.setColor(Color.LIGHT_GRAY);
      helpLb.setFontScale(0.98F);
      this.panel.addActor(helpLb);
      // top() stacks rows from the top of the 420-high list; five 80-high rows plus padding fill
      // about 415.
      this.optionList = new Table().top();
      this.optionList.setBounds(20.0F, 35.0F, 600.0F, 420.0F);
      this.panel.addActor(this.optionList);

      // Row k uses record key "dragonOp" + k and icon skillKeys[k].
      for (int k = 0; k < 5; k++) {
         String opCode = "dragonOp" + k;
         this.optionList.add(this.buildOptionRow(k, opCode)).width(560.0F).height(80.0F).padBottom(3.0F).row();
      }

      this.enhanceButton = new TextButton("", GameUtils.getDarkBlueButton());
      this.enhanceButton.setBounds(this.panel.getWidth() / 2.0F - 90.0F, -85.0F, 180.0F, 80.0F);
      this.enhanceButton.getLabelCell().padBottom(38.0F);
      this.panel.addActor(this.enhanceButton);
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.enhanceButton.getLabel().setFontScale(0.88F);
      }

      // At level 0 the main button summons for gems; otherwise it enhances for stones at the
      // getEnhanceCost price.
      if (this.dragonLevel == 0) {
         this.enhanceButton.setText(GameUtils.localize("other.summon"));
         this.costIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
         this.costLabel = new Label(GameUtils.formatLargeNumber(50000.0, 6), GameUtils.getPanelButtonStyle());
      } else {
         this.enhanceButton.setText(GameUtils.localize("other.enhance2"));
         this.costIcon = new Image(GameUtils.getAtlas("icon").findRegion("dragonStone"));
         this.costLabel = new Label(GameUtils.formatLargeNumber(this.getEnhanceCost(), 6), GameUtils.getPanelButtonStyle());
      }

      this.costIcon.setBounds(15.0F, 16.0F, 28.0F, 28.0F);
      this.enhanceButton.addActor(this.costIcon);
      this.costLabel.setBounds(55.0F, 16.0F, 80.0F, 28.0F);
      this.costLabel.setAlignment(1);
      this.enhanceButton.addActor(this.costLabel);
      this.enhanceButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent evt, Actor actor) {
            try {
               // Re-read from the save so the decision uses the stored level rather than the
               // cached field.
               DragonPanel.this.dragonLevel = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
               // At level 0 the button summons the dragon for gems
               if (DragonPanel.this.dragonLevel == 0) {
                  // The gem total is read in its unformatted form and parsed; below 50000, a
                  // message floats up and nothing changes.
                  long userGem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
                  if (userGem < 50000L) {
                     if (DragonPanel.this.getStage() != null) {
                        GameUtils.showFloatMessage(DragonPanel.this.getStage(), GameUtils.localize("error.buy.gem"), 1.0F);
                     }

                     return;
                  }

                  // Order matters: gems are spent and level 1 is stored before the cost label is
                  // recomputed, because getEnhanceCost reads the saved level, giving 1800 + 1 *
                  // 200 = 2000.
                  GameSave.getInstance().changeGem(false, 50000);
                  GameData.getInstance().refreshResources();
                  DragonPanel.this.dragonLevel = 1;
                  GameSave.getInstance().putString("dragonLevel", "1");
                  DragonPanel.this.enhanceButton.setText(GameUtils.localize("other.enhance2"));
                  DragonPanel.this.costIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("dragonStone")));
                  DragonPanel.this.costLabel.setText(GameUtils.formatLargeNumber(DragonPanel.this.getEnhanceCost(), 6));
                  DragonPanel.this.refreshStatLabels();
                  DragonPanel.this.refreshPanel();
                  DragonPanel.this.refreshOptionButtons(true);
                  // Marks the hero as having the dragon; if a battle dragon exists, removes its
                  // locked overlay and hands its pet to the hero.
                  if (GameData.getInstance().hero != null) {
                     GameData.getInstance().hero.dragonUnlocked = true;
                  }

                  if (GameData.getInstance().battle.dragon != null) {
                     GameData.getInstance().battle.dragon.skipSkill = true;
                     Actor effect = GameData.getInstance().battle.dragon.lockedActor;
                     if (effect != null) {
                        effect.remove();
                     }

                     if (GameData.getInstance().hero != null) {
                        GameData.getInstance().hero.dragonPet = GameData.getInstance().battle.dragon.pet;
                     }
                  }

                  DragonPanel.this.playLevelUpEffect();
                  SoundManager.getInstance().playSound("success2");
                  if (DragonPanel.this.getStage() != null && DragonPanel.this.getStage() != null) {
                     GameUtils.showFloatMessage(
                        DragonPanel.this.getStage(), "[GOLD]" + GameUtils.localize("other.dragon.summon"), 1.0F
                     );
                  }

                  return;
               }

               // At level 40 the button is disabled and the click does nothing more.
               if (DragonPanel.this.dragonLevel + 1 > DragonPanel.this.maxLevel) {
                  DragonPanel.this.enhanceButton.setDisabled(true);
                  return;
               }

               // Enhancing needs every option raised to its current cap
               int totalOpLevel = DragonPanel.this.dragonLevel * DragonPanel.this.levelMultiplier;
               // Example: at level 2 each option caps at 20, so the five option levels must sum to
               // 100 before enhancing.
               int requiredTotal = totalOpLevel * 5;
               int totalOpLevel2 = 0;

               for (int i = 0; i < 5; i++) {
                  String opKey = "dragonOp" + i;
                  // Field [1] of each option record holds its level as text, which parseIntSafe
                  // reads.
                  String[] opData = GameData.getInstance().getRecord(opKey);
                  int opLvl = GameUtils.parseIntSafe(opData[1]);
                  totalOpLevel2 += opLvl;
               }

               if (totalOpLevel2 < requiredTotal) {
                  return;
               }

               // Stones are compared with getEnhanceCost; at level 5, that is 1800 + 5 * 200 =
               // 2800.
               long n = Long.parseLong(GameSave.getInstance().getDragonStone(false));
               long need = DragonPanel.this.getEnhanceCost();
               if (need > n) {
                  if (DragonPanel.this.getStage() != null) {
                     GameUtils.showMessage(DragonPanel.this.getStage(), GameUtils.localize("error.buy.dragonStone"));
                  }

                  return;
               }

               // Stones are spent, then the new level is saved and the field raised, and only then
               // do the refreshes run, so caps and labels use the new level.
               GameSave.getInstance().changeDragonStone(false, need);
               DragonPanel.this.refreshStoneLabel();
               GameSave.getInstance().putInt("dragonLevel", DragonPanel.this.dragonLevel + 1);
               DragonPanel.this.dragonLevel++;
               // Each enhance also grants two skill points, announced in the detail message below.
               GameSave.getInstance().changeSkillPoint(true, 2L);
               DragonPanel.this.refreshStatLabels();
               DragonPanel.this.refreshPanel();
               DragonPanel.this.refreshOptionButtons(true);
               DragonPanel.this.playLevelUpEffect();
               GameData.getInstance().onDragonLevelChanged();
               // Reaching 40 replaces the cost with a red "Max" and disables the button; otherwise
               // the next level's cost is shown.
               if (DragonPanel.this.dragonLevel >= DragonPanel.this.maxLevel) {
                  DragonPanel.this.costLabel.setText("Max");
                  DragonPanel.this.costLabel.setColor(Color.RED);
                  DragonPanel.this.enhanceButton.setDisabled(true);
               } else {
                  DragonPanel.this.costLabel.setText(GameUtils.formatLargeNumber(DragonPanel.this.getEnhanceCost(), 6));
               }

               SoundManager.getInstance().playSoundVolume("btnClick2", 0.3F);
               if (DragonPanel.this.getStage() != null) {
                  GameUtils.showDetailMessage(
                     DragonPanel.this.getStage(),
                     GameUtils.localize("other.skillPoint"),
                     "skillPoint",
                     "2",
                     2.0F,
                     Assets.designHeight / 2 - 90
                  );
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      // The hint under the button is added only when the panel is built at level 5 or lower, and
      // this code never removes it.
      if (this.dragonLevel <= 5) {
         this.helpLabel = new Label(GameUtils.localize("other.dragon.help1"), GameUtils.getSecondaryButtonStyle());
         this.helpLabel.setBounds(this.panel.getWidth() / 2.0F - 100.0F, this.enhanceButton.getY() - 30.0F, 200.0F, 15.0F);
         this.helpLabel.setAlignment(1);
         this.helpLabel.setColor(Color.LIGHT_GRAY);
         this.panel.addActor(this.helpLabel);
      }

      this.panel.addActor(this.createExitButton(this.panel.getWidth() - 50.0F, this.panel.getHeight()));
      // A click outside the panel closes the popup
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent evt, float x, float y) {
            // Only clicks whose target is the popup itself, not a child such as a button, are
            // checked, and those inside the panel's rectangle keep the popup open.
            if (evt.getTarget() instanceof DragonPanel) {
               if (x > DragonPanel.this.panel.getX()
                  && x <= DragonPanel.this.panel.getX() + DragonPanel.this.panel.getWidth()
                  && y > DragonPanel.this.panel.getY()
                  && y <= DragonPanel.this.panel.getY() + DragonPanel.this.panel.getHeight()) {
                  return;
               }

               DragonPanel.this.hide(null);
            }
         }
      });
   }

   @Override
   public void hide(Action action) {
      // Closing gives the host a one-second idle timer, and posts the shop-timer menu event when
      // the first value of the "shoptime16" active time is 0.
      if (this.dragonHost != null) {
         this.dragonHost.idleTimer = 1.0F;
      }

      double[] shopTime = GameData.getInstance().getActiveTime("shoptime16");
      if (shopTime != null && (int)shopTime[0] == 0) {
         GameData.getInstance().postMenuEvent("shopTimeBtn", "", 15);
         GameData.getInstance().postMenuEvent("shopTimeBtn", "", 15);
      }

      super.hide(action);
   }

   @Override
   public void openPopup() {
      super.openPopup();
      // Clears leftover press and animation state so a hold from an earlier opening does not keep
      // upgrading and the level-up effect does not replay.
      this.animTime = 0.0F;
      this.holdingActive = false;
      this.holdTimer = 0.0F;
      this.pressedKey = "";
      this.pressedButton = null;
      this.levelLabel = null;
      this.currentValueLabel = null;
      this.nextValueLabel = null;
      this.levelUpPlaying = false;

      try {
         this.dragonLevel = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
         this.refreshStatLabels();
         this.refreshPanel();
         this.refreshOptionButtons(false);
         this.refreshStoneLabel();
         // The constructor does not apply the max state, so it is applied here on every open.
         if (this.dragonLevel >= this.maxLevel) {
            this.costLabel.setText("Max");
            this.costLabel.setColor(Color.RED);
            this.enhanceButton.setDisabled(true);
         }

         // Advances the guide quest only while it is the current guide quest.
         if (GameData.getInstance().getGuideQuestId().equals("QM12dg")) {
            GameData.getInstance().addQuestProgress("QM12dg", 1);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Cost grows linearly with the saved level, not the field: level 0 costs 1800, and level 10
    * costs 1800 + 10 * 200 = 3800.
    */
   public int getEnhanceCost() {
      int lvl = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
      int baseCost = 1800;
      int costPerLevel = 200;
      return baseCost + lvl * costPerLevel;
   }

   public void playLevelUpEffect() {
      // Splits the "levelup" region into a grid of 5 columns by 10 rows and reads it row by row
      // into 50 frames.
      if (this.levelUpEffect == null) {
         TextureRegion[] effectFrames = new TextureRegion[50];
         TextureRegion spriteSheet = GameUtils.getAtlas("effect").findRegion("levelup");
         int colCount = 5;
         int rowCount = 10;
         TextureRegion[][] tiles = spriteSheet.split(spriteSheet.getRegionWidth() / colCount, spriteSheet.getRegionHeight() / rowCount);
         float frameDur = 0.85F;
         int idx = 0;

         int row;
         for (row = 0; row < rowCount; row++) {
            // The loop header advances idx while the body advances col, so idx runs from 0 to 49
            // across all cells.
            for (int col = 0; col < colCount; idx++) {
               effectFrames[idx] = tiles[row][col];
               col++;
            }
         }

         // 0.85 s spread over 50 frames gives 0.017 s per frame, so the effect plays once in 0.85
         // s.
         row = effectFrames.length;
         this.levelUpEffect = new Animation<>(frameDur / row, effectFrames);
      }

      // Resetting the time replays the effect from its first frame, even if it is already running.
      this.levelUpTime = 0.0F;
      this.levelUpPlaying = true;
   }

   public void refreshOptionButtons(boolean updateLabels) {
      // Nothing is updated before the dragon exists, so buttons built at level 0 stay disabled.
      if (this.dragonLevel > 0) {
         GameSave gs = GameSave.getInstance();
         long stone = Long.parseLong(gs.getDragonStone(false));
         // Same cap as the enhance listener uses: level * 10 per option, and five times that in
         // total.
         int maxLevel = this.dragonLevel * this.levelMultiplier;
         int requiredTotal = maxLevel * 5;
         int totalOpLevel = 0;
         boolean dragonNeeded = false;

         for (int i = 0; i < 5; i++) {
            String opKey = "dragonOp" + i;
            TextButton opBtn = (TextButton)this.optionList.findActor("btn_" + opKey);
            if (opBtn != null) {
               String[] opData = GameData.getInstance().getRecord(opKey);
               if (opData != null) {
                  int opLvl = GameUtils.parseIntSafe(opData[1]);
                  int opMaxLevel = this.dragonLevel * this.levelMultiplier;
                  totalOpLevel += opLvl;
                  // A capped option shows "Max" and is disabled, and its level label is left as it
                  // was.
                  if (opLvl >= opMaxLevel) {
                     opBtn.setDisabled(true);
                     opBtn.setText("Max");
                  } else {
                     // The cost of the next level comes from the current level, and a button is
                     // enabled only if the player can pay it.
                     double cost = GameUtils.calcStatValue(opKey, opData[0], opLvl, 0.0F);
                     if (cost > stone) {
                        opBtn.setDisabled(true);
                     } else {
                        opBtn.setDisabled(false);
                        // Set when at least one option is both affordable and below its cap; it
                        // decides whether the host's dragon badge shows.
                        dragonNeeded = true;
                     }

                     opBtn.setText(GameUtils.formatLargeNumber(cost, 6));
                     if (updateLabels) {
                        Label lvLabel = (Label)this.optionList.findActor("levelLb_" + opKey);
                        if (lvLabel != null) {
                           lvLabel.setText("Lv " + opLvl + " / " + opMaxLevel);
                        }
                     }
                  }
               }
            }
         }

         // Enhance stays disabled until the option levels sum to five times the per-option cap.
         if (totalOpLevel < requiredTotal) {
            this.enhanceButton.setDisabled(true);
         } else {
            this.enhanceButton.setDisabled(false);
         }

         if (this.dragonHost != null && this.dragonHost.dragonBadge != null) {
            this.dragonHost.dragonBadge.setVisible(dragonNeeded);
         }
      }
   }

   @Override
   public void act(float delta) {
      super.act(delta);
      // While an option button is held, upgrade it again every 0.12 seconds
      if (this.holdingActive) {
         // touchDown sets holdTimer to 0.4, already past 0.12, so the first upgrade happens on the
         // next frame and later ones follow every 0.12 s while the button is held.
         this.holdTimer += delta;
         if (this.holdTimer >= 0.12F) {
            this.holdTimer = 0.0F;
            this.applyEnhance();
         }
      }
   }

   public void refreshStatLabels() {
      // The shown level is one below the stored level because level 1 is the freshly summoned
      // dragon: stored 3 shows "+2", and stored 0 shows "+0".
      int displayLevel = Math.max(this.dragonLevel - 1, 0);
      this.enhanceTitleLabel.setText(GameUtils.localize("other.enhance2") + " +" + displayLevel);
      // Totals for the current level come from GameData and are formatted per label.
      int f_totalStat = GameData.getInstance().getDragonTotalStat(this.dragonLevel);
      int f_totalATK = GameData.getInstance().getDragonTotalAttack(this.dragonLevel);
      float f_dmg = GameData.getInstance().getDragonDamage(this.dragonLevel);
      this.statLabel1.setText(GameUtils.localizeWithArg("other.dragon.data1", GameUtils.formatLargeNumber(f_totalStat, 6)));
      this.statLabel2.setText(GameUtils.localizeWithArg("other.dragon.data2", Integer.toString(f_totalATK)));
      this.statLabel3.setText(GameUtils.localizeWithArg("other.dragon.data3", GameUtils.formatWithStyle(f_dmg, "float1")));
   }

   public void refreshStoneLabel() {
      if (this.stoneCountLabel != null) {
         // The true argument gives the display string, while callers that do arithmetic parse the
         // false form.
         this.stoneCountLabel.setText(GameSave.getInstance().getDragonStone(true));
      }
   }

   public void refreshPanel() {
   }

   /**
    * Builds one 560 by 80 row for an option and names its widgets so they can be found later.
    */
   public Table buildOptionRow(int index, String opCode) {
      String[] d = GameData.getInstance().getRecord(opCode);
      // Record fields used here: [0] feeds the value and cost formulas, [1] is the level, [3] is a
      // float rate and [4] is the option code.
      int lvl = GameUtils.parseIntSafe(d[1]);
      int maxLvl = this.dragonLevel * this.levelMultiplier;
      float rg = GameUtils.parseFloatSafe(d[3]);
      String codeOp = d[4];
      // Values at the current and next level fill the current and next labels around the arrow.
      double curDmg = GameUtils.calcSkillBonus(opCode, d[0], lvl, rg);
      double nextDmg = GameUtils.calcSkillBonus(opCode, d[0], lvl + 1, rg);
      Table group = new Table();
      // These names, each ending in opCode, are the findActor keys used by touchDown,
      // refreshOptionButtons and applyEnhance; renaming one breaks those lookups.
      group.setName("tblInfo_" + opCode);
      group.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
      Image iconImage = new Image(GameUtils.getAtlas("icon").findRegion(this.skillKeys[index]));
      iconImage.setBounds(15.0F, 10.0F, 60.0F, 60.0F);
      group.addActor(iconImage);
      Label lvLabel = new Label("Lv " + lvl + " / " + maxLvl, GameUtils.getPanelButtonStyle());
      lvLabel.setName("levelLb_" + opCode);
      lvLabel.setBounds(300.0F, 48.0F, 50.0F, 15.0F);
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         lvLabel.setX(312.0F);
         lvLabel.setFontScale(0.85F);
      }

      lvLabel.setAlignment(16);
      lvLabel.setFontScale(0.9F);
      group.addActor(lvLabel);
      Label namel = new Label(GameUtils.localize("item.option." + codeOp), GameUtils.getSecondaryButtonStyle());
      namel.setAlignment(8);
      namel.setBounds(105.0F, 48.0F, 180.0F, 15.0F);
      namel.setColor(Color.TAN);
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         namel.setFontScale(0.95F);
         if (codeOp.equals("dgg")) {
            namel.setFontScale(0.72F);
         }
      }

      group.addActor(namel);
      Image barBg = new Image(GameUtils.getAtlas("gui").findRegion("Bar_Player_Health_Back"));
      barBg.setBounds(100.0F, 10.0F, 270.0F, 30.0F);
      group.addActor(barBg);
      Label curLabel = new Label(GameUtils.formatWithStyle(curDmg, "float1") + "%", GameUtils.getPanelButtonStyle());
      curLabel.setName("currentDataLb_" + opCode);
      curLabel.setAlignment(16);
      curLabel.setBounds(170.0F, 15.0F, 50.0F, 20.0F);
      Label nextLabel = new Label(GameUtils.formatWithStyle(nextDmg, "float1") + "%", GameUtils.getPanelButtonStyle());
      nextLabel.setName("nextDataLb_" + opCode);
      nextLabel.setAlignment(8);
      nextLabel.setBounds(270.0F, 15.0F, 50.0F, 20.0F);
      Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
      arrow.setPosition(240.0F, 20.0F);
      group.addActor(curLabel);
      group.addActor(arrow);
      group.addActor(nextLabel);
      // The button shows "-" until refreshOptionButtons writes its cost or "Max".
      TextButton btn = new TextButton("-", GameUtils.getDarkButton());
      btn.setName("btn_" + opCode);
      btn.setBounds(405.0F, 5.0F, 140.0F, 70.0F);
      btn.getLabel().setFontScale(0.9F);
      btn.getLabelCell().padLeft(15.0F);
      group.addActor(btn);
      // At level 0 the cap is 0, so the button starts disabled.
      if (this.dragonLevel <= 0) {
         btn.setDisabled(true);
      }

      Image costIcon = new Image(GameUtils.getAtlas("icon").findRegion("dragonStone"));
      costIcon.setBounds(15.0F, 22.0F, 26.0F, 26.0F);
      btn.addActor(costIcon);
      btn.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent evt, float x, float y, int pointer, int btnID) {
            // Looks up the row's widgets by name and stores them for applyEnhance; the hold starts
            // only if the button is enabled.
            DragonPanel.this.levelLabel = (Label)DragonPanel.this.optionList.findActor("levelLb_" + opCode);
            DragonPanel.this.currentValueLabel = (Label)DragonPanel.this.optionList.findActor("currentDataLb_" + opCode);
            DragonPanel.this.nextValueLabel = (Label)DragonPanel.this.optionList.findActor("nextDataLb_" + opCode);
            DragonPanel.this.pressedButton = (TextButton)DragonPanel.this.optionList.findActor("btn_" + opCode);
            if (DragonPanel.this.pressedButton != null && !DragonPanel.this.pressedButton.isDisabled()) {
               DragonPanel.this.pressedKey = opCode;
               DragonPanel.this.holdTimer = 0.4F;
               DragonPanel.this.holdingActive = true;
            }

            // Returning true claims the touch, so touchUp is delivered to this listener.
            return true;
         }

         @Override
         public void touchUp(InputEvent evt, float x, float y, int pointer, int btnID) {
            // Releasing ends the repeat and clears the press state that applyEnhance depends on.
            DragonPanel.this.holdingActive = false;
            DragonPanel.this.pressedButton = null;
            DragonPanel.this.currentValueLabel = null;
            DragonPanel.this.nextValueLabel = null;
            DragonPanel.this.levelLabel = null;
            DragonPanel.this.pressedKey = "";
         }
      });
      return group;
   }

   public void applyEnhance() {
      // With no pressed button or key there is nothing to upgrade, so the hold is cancelled.
      if (this.pressedButton == null || this.pressedKey.equals("")) {
         this.holdingActive = false;
      } else {
         String opCode;
         try {
            // A button disabled by an earlier repeat, whether from lacking stones or reaching the
            // cap, ends the hold.
            if (this.pressedButton.isDisabled()) {
               this.holdingActive = false;
               return;
            }

            opCode = this.pressedKey;
            String[] d = GameData.getInstance().getRecord(opCode);
            if (d == null) {
               return;
            }

            int lvl = GameUtils.parseIntSafe(d[1]);
            int maxLvl = this.dragonLevel * this.levelMultiplier;
            // The next level and the one after are clamped to the cap: with level 19 and cap 20,
            // both become 20.
            int nextLvl = lvl + 1 >= maxLvl ? maxLvl : lvl + 1;
            int afterNextLvl = nextLvl + 1;
            if (afterNextLvl >= maxLvl) {
               afterNextLvl = maxLvl;
            }

            float rg = GameUtils.parseFloatSafe(d[3]);
            String codeOp = d[4];
            String isPenalty = d[5];
            if (nextLvl > maxLvl) {
               this.pressedButton.setDisabled(true);
            }

            long stone = Long.parseLong(GameSave.getInstance().getDragonStone(false));
            // The cost is that of leaving the current level; if stones fall short, the button is
            // disabled and a message dialog is added to the stage.
            long need = (long)GameUtils.calcStatValue(opCode, d[0], lvl, 0.0F);
            if (need > stone) {
               this.pressedButton.setDisabled(true);
               DamageDialog dialog = GameUtils.getMessageDialog();
               dialog.showTitle(GameUtils.localize("error.buy.dragonStone"));
               if (this.getStage() != null) {
                  this.getStage().addActor(dialog);
               }

               return;
            }

            GameSave.getInstance().changeDragonStone(false, need);
            this.refreshStoneLabel();
            // For records whose field [5] is "Y", the stat update mode is set to 0 before the
            // change and back to 1 after, and an upgrade message is shown at the end.
            if (isPenalty.equals("Y")) {
               GameData.getInstance().setStatUpdateMode(0);
            }

            // The new level is written to the save in encoded form and mirrored into the in-memory
            // record, so the next repeat reads the raised level.
            String enhanceLv = GameSave.getInstance().encodeValue(nextLvl);
            GameSave.getInstance().updateRow("dataInfos", "level", enhanceLv, GameUtils.getTranslation(opCode));
            d[1] = GameUtils.encodeInt(nextLvl);
            GameData.getInstance().addQuestProgress("QC22", 1.0F);
            double dmg = GameUtils.calcSkillBonus(opCode, d[0], nextLvl, rg);
            double nextDmg = GameUtils.calcSkillBonus(opCode, d[0], afterNextLvl, rg);
            // Stores the new value in GameData under the option code.
            GameData.getInstance().setDouble(codeOp, dmg);
            if (isPenalty.equals("Y")) {
               GameData.getInstance().setStatUpdateMode(1);
            }

            // The next cost is computed from the new level and shown on the held button.
            double cost = GameUtils.calcStatValue(opCode, d[0], nextLvl, 0.0F);
            if (this.levelLabel != null) {
               this.levelLabel.setText("Lv " + nextLvl + " / " + maxLvl);
            }

            if (this.currentValueLabel != null) {
               this.currentValueLabel.setText(GameUtils.formatWithStyle(dmg, "float1") + "%");
            }

            if (this.nextValueLabel != null) {
               this.nextValueLabel.setText(GameUtils.formatWithStyle(nextDmg, "float1") + "%");
            }

            if (this.pressedButton != null) {
               this.pressedButton.setText(GameUtils.formatLargeNumber(cost, 6));
            }

            // A refresh without labels re-checks every option button and the enhance button, so an
            // option that has become unaffordable or capped disables itself.
            this.refreshOptionButtons(false);
            SoundManager.getInstance().playSoundVolume("btnClick3", 0.3F);
            // A pooled effect actor plays over the row and is also registered in the overlay list.
            SkillEffectActor effectActor = Pools.obtain(SkillEffectActor.class);
            if (effectActor != null) {
               effectActor.startLevelUp(-20.0F, -25.0F, 128.0F, 128.0F);
               Table tblInfo = (Table)this.optionList.findActor("tblInfo_" + opCode);
               if (tblInfo != null) {
                  tblInfo.addActor(effectActor);
               }

               if (GameUtils.overlayActors != null) {
                  GameUtils.overlayActors.add(effectActor);
               }
            }

            if (isPenalty.equals("Y")) {
               GameUtils.showUpgradeMessage(this.getStage(), 210.0F);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void draw(Batch b, float dt) {
      super.draw(b, dt);
      // In scene2d the second draw argument is the parent alpha, so frame time is taken from
      // Gdx.graphics instead.
      float dt2 = Gdx.graphics.getDeltaTime();
      this.animTime = this.animTime + dt2;
      if (this.effectAnim != null) {
         TextureRegion currentRegion = this.effectAnim.getKeyFrame(this.animTime, true);
         // Both animations loop on animTime; the effect is drawn first, so the flying dragon
         // overlaps it.
         b.draw(currentRegion, Assets.designWidth / 2 - 150, 840.0F, 300.0F, 100.0F);
      }

      if (this.petFlyAnim != null) {
         TextureRegion flyRegion = this.petFlyAnim.getKeyFrame(this.animTime, true);
         b.draw(flyRegion, Assets.designWidth / 2 - 216, 780.0F, 432.0F, 404.0F);
      }

      if (this.levelUpPlaying) {
         this.levelUpTime = this.levelUpTime + Gdx.graphics.getDeltaTime();
         // Once its 0.85 s have passed, the level-up effect is no longer drawn.
         boolean finished = this.levelUpEffect.isAnimationFinished(this.levelUpTime);
         if (!finished) {
            TextureRegion luFrame = this.levelUpEffect.getKeyFrame(this.levelUpTime);
            b.draw(luFrame, Assets.designWidth / 2 - 90, 840.0F, 180.0F, 216.0F);
         }
      }
   }
}
