package app.battle.ui;

import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import app.asset.Assets;
import app.asset.GameUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingPanel extends Table {
   Table heroGroup;
   ScrollPane heroScroll;
   Table itemGroup;
   ScrollPane itemScroll;
   Table rankGroup;
   ScrollPane rankScroll;
   Table[] heroRows = new Table[6];
   Image[] heroIcons;
   Image[] heroPortraits;
   Label[] heroNameLabels;
   ProgressGauge[] heroBars;
   String[] itemKeys;
   Table[] itemRows;
   Image[] weaponIcons;
   Image[] itemIcons;
   Label[] itemLabels;
   Table[] rankRows = new Table[25];
   Image[] rankIcons;
   Image[] rankNameIcons;
   Label[] rankValueLabels;
   ProgressGauge[] rankBars;
   float refreshTimer = 0.0F;
   int sortCounter = 0;
   /**
    * Damage per rank key, filled by rebuildSortedRanks and cleared by rebuildRankList.
    */
   Map<String,Double> damageByHero = new HashMap();
   List<Map.Entry<String,Double>> sortedDamage = new ArrayList();
   // Orders entries by damage, highest first.
   Comparator<Map.Entry<String,Double>> damageOrder = new Comparator<Map.Entry<String,Double>>() {
      @Override
      public int compare(Map.Entry<String,Double> a, Map.Entry<String,Double> b) {
         if (b.getValue() > a.getValue()) {
            return 1;
         } else if (b.getValue() == a.getValue() && b.getValue() < a.getValue()) {
            return 1;
         } else {
            return -1;
         }
      }
   };
   BattleStage session;
   ImageButton panelFirst;
   ImageButton panelSecond;
   ImageButton panelThird;
   ImageButton panelFourth;
   TextButton tabItems;
   TextButton tabHeroes;
   public TextButton tabRanks;
   ProgressBar.ProgressBarStyle barStyle;
   Image timeIcon;
   Image skullIcon;
   Label scoreLabel;
   Label timeLabel;

   public RankingPanel(BattleStage session, ImageButton panelFirst, ImageButton panelSecond, ImageButton panelThird, ImageButton panelFourth) {
      this.heroIcons = new Image[this.heroRows.length];
      this.heroPortraits = new Image[this.heroRows.length];
      this.heroNameLabels = new Label[this.heroRows.length];
      this.heroBars = new ProgressGauge[this.heroRows.length];
      // The order here fixes the row order of the item tab. Each key also names its stored counter
      // "item_<key>" and its icon region.
      this.itemKeys = new String[]{"exp", "gold", "enhanceStone", "magicStone", "crystal", "monsterFood", "altarStone", "itemShopStone", "keyM", "weaponRs", "weaponRc", "weaponRr"};
      this.itemRows = new Table[this.itemKeys.length];
      this.weaponIcons = new Image[this.itemKeys.length];
      this.itemIcons = new Image[this.itemKeys.length];
      this.itemLabels = new Label[this.itemKeys.length];
      this.rankIcons = new Image[this.rankRows.length];
      this.rankNameIcons = new Image[this.rankRows.length];
      this.rankValueLabels = new Label[this.rankRows.length];
      this.rankBars = new ProgressGauge[this.rankRows.length];
      this.session = session;
      this.panelFirst = panelFirst;
      this.panelSecond = panelSecond;
      this.panelThird = panelThird;
      this.panelFourth = panelFourth;
      this.setBackground(GameUtils.getDimBackground());
      TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle();
      tabStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
      tabStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
      tabStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));
      tabStyle.disabled = tabStyle.down;
      this.tabItems = new TextButton(GameUtils.localize("rank.tab1"), tabStyle);
      // The three tabs share one 58 by 35 size and sit side by side at x = 2, 60 and 118.
      this.tabItems.setBounds(2.0F, 330.0F, 58.0F, 35.0F);
      this.tabItems.getLabel().setFontScale(0.95F);
      this.tabHeroes = new TextButton(GameUtils.localize("rank.tab2"), tabStyle);
      this.tabHeroes.setBounds(this.tabItems.getX() + this.tabItems.getWidth(), this.tabItems.getY(), this.tabItems.getWidth(), this.tabItems.getHeight());
      this.tabHeroes.getLabel().setFontScale(0.95F);
      this.tabRanks = new TextButton(GameUtils.localize("rank.tab3"), tabStyle);
      this.tabRanks.setBounds(this.tabHeroes.getX() + this.tabHeroes.getWidth(), this.tabItems.getY(), this.tabItems.getWidth(), this.tabItems.getHeight());
      this.tabRanks.getLabel().setFontScale(0.95F);
      this.addActor(this.tabItems);
      this.addActor(this.tabHeroes);
      this.addActor(this.tabRanks);
      ButtonGroup tabGroup = new ButtonGroup();
      // Exactly one tab is checked at any time, so the checks in the listener always find one tab
      // to show.
      tabGroup.setMaxCheckCount(1);
      tabGroup.setMinCheckCount(1);
      tabGroup.add(this.tabItems);
      tabGroup.add(this.tabHeroes);
      tabGroup.add(this.tabRanks);
      ChangeListener tabClick = new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Only the now-checked tab acts. The other tabs' scroll panes are hidden only if they
            // exist, since each list is built the first time it is shown.
            if (((TextButton)actor).isChecked()) {
               if (RankingPanel.this.tabItems.isChecked()) {
                  if (RankingPanel.this.heroScroll != null) {
                     RankingPanel.this.heroScroll.setVisible(false);
                  }

                  if (RankingPanel.this.rankScroll != null) {
                     RankingPanel.this.rankScroll.setVisible(false);
                  }

                  RankingPanel.this.showItemList();
               } else if (RankingPanel.this.tabHeroes.isChecked()) {
                  if (RankingPanel.this.itemScroll != null) {
                     RankingPanel.this.itemScroll.setVisible(false);
                  }

                  if (RankingPanel.this.rankScroll != null) {
                     RankingPanel.this.rankScroll.setVisible(false);
                  }

                  RankingPanel.this.showHeroList();
               } else if (RankingPanel.this.tabRanks.isChecked()) {
                  if (RankingPanel.this.heroScroll != null) {
                     RankingPanel.this.heroScroll.setVisible(false);
                  }

                  if (RankingPanel.this.itemScroll != null) {
                     RankingPanel.this.itemScroll.setVisible(false);
                  }

                  // Order matters here. The list is rebuilt, values are written to the unsorted
                  // rows, rows are reordered by damage, and values are written again so each label
                  // matches the key now in its row. Zeroing sortCounter keeps the periodic resort
                  // from running inside these calls.
                  RankingPanel.this.showRankList();
                  RankingPanel.this.sortCounter = 0;
                  RankingPanel.this.updateRankBars();
                  RankingPanel.this.rebuildSortedRanks();
                  RankingPanel.this.updateRankBars();
               }

               // Setting the timer to 1 makes the next tick refresh the chosen tab at once instead
               // of up to a second later.
               RankingPanel.this.refreshTimer = 1.0F;
            }

         }
      };
      this.tabItems.addListener(tabClick);
      this.tabHeroes.addListener(tabClick);
      this.tabRanks.addListener(tabClick);
      Color barColor = new Color(0.58F, 0.1F, 0.1F, 1.0F);
      this.barStyle = new ProgressBar.ProgressBarStyle();
      this.barStyle.background = GameUtils.createColoredTexture(106, 14, barColor);
      this.barStyle.knob = GameUtils.createColoredTexture(0, 14, barColor);
      this.showItemList();
      this.timeIcon = new Image(GameUtils.getAtlas("icon").findRegion("timeItem"));
      this.timeIcon.setBounds(135.0F, 298.0F, 20.0F, 20.0F);
      this.timeIcon.setVisible(true);
      this.addActor(this.timeIcon);
      this.skullIcon = new Image(GameUtils.getAtlas("icon").findRegion("common_item_skull"));
      this.skullIcon.setBounds(6.0F, this.timeIcon.getY() + 1.0F, this.timeIcon.getWidth() - 4.0F, this.timeIcon.getHeight() - 4.0F);
      this.addActor(this.skullIcon);
      this.scoreLabel = new Label("", GameUtils.getPanelButtonStyle());
      this.scoreLabel.setBounds(this.skullIcon.getX() + this.skullIcon.getWidth() + 10.0F, this.timeIcon.getY(), 60.0F, 20.0F);
      this.scoreLabel.setAlignment(8);
      this.scoreLabel.setFontScale(0.95F);
      this.scoreLabel.setColor(Color.WHITE);
      this.addActor(this.scoreLabel);
      this.timeLabel = new Label("", GameUtils.getPanelButtonStyle());
      this.timeLabel.setBounds(this.timeIcon.getX() + this.timeIcon.getWidth() + 10.0F, this.scoreLabel.getY(), 60.0F, 20.0F);
      this.timeLabel.setAlignment(8);
      this.timeLabel.setFontScale(0.95F);
      this.timeLabel.setColor(Color.WHITE);
      this.addActor(this.timeLabel);
      Image lineImage = new Image(GameUtils.getAtlas("gui").findRegion("line"));
      lineImage.setBounds(0.0F, this.timeIcon.getY() - 10.0F, 250.0F, 3.4F);
      this.addActor(lineImage);
      Image refreshBtn = new Image(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
      refreshBtn.setBounds(182.0F, this.tabItems.getY() - 1.0F, 32.0F, 32.0F);
      refreshBtn.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Clears every counter this panel shows: unit damage, damage for keys currently in the
            // rank rows, and item totals. It then zeroes the score and elapsed time that
            // updateClock reads.
            RankingPanel.this.resetHeroHits();
            RankingPanel.this.resetDamageCounters();
            RankingPanel.this.resetItemCounts();
            GameUtils.pageIndex = 0;
            GameUtils.speedFactor = 0.0F;
         }
      });
      this.addActor(refreshBtn);
      Image moreBtn = new Image(GameUtils.getAtlas("gui").findRegion("btn_minus_n"));
      moreBtn.setBounds(216.0F, refreshBtn.getY(), 32.0F, 32.0F);
      moreBtn.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            RankingPanel.this.showExtraPanels();
         }
      });
      this.addActor(moreBtn);
   }

   /**
    * Clears the main hero's counter and one counter per current unit. Counters of units no longer
    * in the session keep their values.
    */
   public void resetHeroHits() {
      GameData.getInstance().setDouble("monsterHit_heroHero", 0.0D);
      Array heroes = this.session.units;

      for(int i = 0; i < heroes.size; ++i) {
         GameData.getInstance().setDouble("monsterHit_" + ((Hero)heroes.get(i)).getName(), 0.0D);
      }

      this.refreshTimer = 1.0F;
   }

   public void showExtraPanels() {
      this.setVisible(false);
      if (this.panelFirst != null) {
         this.panelFirst.setVisible(true);
      }

      if (this.panelSecond != null) {
         this.panelSecond.setVisible(true);
      }

      if (this.panelThird != null) {
         this.panelThird.setVisible(true);
      }

      // The fourth panel is shown only when a profile exists and its extraPanelsVisible flag is
      // set.
      if (GameData.getInstance().mainScreen != null && this.panelFourth != null && GameData.getInstance().mainScreen.shopTimeActive) {
         this.panelFourth.setVisible(true);
      }

   }

   /**
    * Re-reads the checked tab's data and asks for a refresh on the next tick. The item tab needs
    * no rebuild because its rows are fixed. Exceptions are printed and the panel is left as it
    * was.
    */
   public void refreshTabs() {
      try {
         if (this.tabHeroes.isChecked()) {
            this.showHeroList();
         } else if (this.tabRanks.isChecked()) {
            this.sortCounter = 0;
            this.rebuildRankList();
            this.updateRankBars();
            this.rebuildSortedRanks();
            this.updateRankBars();
         }

         this.refreshTimer = 1.0F;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resetItemCounts() {
      for(int i = 0; i < this.itemKeys.length; ++i) {
         String itemKey = this.itemKeys[i];
         GameData.getInstance().setDouble("item_" + itemKey, 0.0D);
      }

      this.refreshTimer = 1.0F;
   }

   public void updateHeroBars() {
      try {
         double mainHeroDamage = GameData.getInstance().getDouble("monsterHit_heroHero");
         Array heroes = this.session.units;
         double totalDamage = mainHeroDamage;

         int i;
         for(i = 0; i < heroes.size; ++i) {
            totalDamage += GameData.getInstance().getDouble("monsterHit_" + ((Hero)heroes.get(i)).getName());
         }

         // Row 0 always belongs to the main hero, and unit i is drawn in row i + 1. With the main
         // hero at 300 and units totalling 700, the share is 30 and the bar value is 70.
         float value = totalDamage > 0.0D ? (float)(mainHeroDamage / totalDamage * 100.0D) : 0.0F;
         this.heroNameLabels[0].setText(GameUtils.formatLargeNumber(mainHeroDamage, 5));
         this.heroBars[0].setProgress(100.0F - value);

         for(i = 0; i < heroes.size; ++i) {
            double heroDamage = GameData.getInstance().getDouble("monsterHit_" + ((Hero)heroes.get(i)).getName());
            float heroPct = totalDamage > 0.0D ? (float)(heroDamage / totalDamage * 100.0D) : 0.0F;
            this.heroNameLabels[i + 1].setText(GameUtils.formatLargeNumber(heroDamage, 5));
            this.heroBars[i + 1].setProgress(100.0F - heroPct);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Uses the same name cache as the rank rows and needs the row built by buildHeroRow first. The
    * main hero always shows weapon1, while other heroes use field 3 of their hero record as the
    * weapon number.
    */
   public void setHeroRow(int rowIndex, String heroKey) {
      int weaponNum = heroKey.equals("heroHero") ? 1 : GameUtils.parseIntSafe(GameData.getInstance().getHeroData(heroKey)[3]);
      String weaponName = "weapon" + weaponNum;
      if (!this.heroIcons[rowIndex].getName().equals(weaponName)) {
         this.heroIcons[rowIndex].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponName)));
      }

      this.heroIcons[rowIndex].setName(weaponName);
      if (!this.heroPortraits[rowIndex].getName().equals(heroKey)) {
         this.heroPortraits[rowIndex].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + heroKey)));
      }

      this.heroPortraits[rowIndex].setName(heroKey);
   }

   public void updateItemCounts() {
      for(int i = 0; i < this.itemKeys.length; ++i) {
         String itemKey = this.itemKeys[i];
         double value = GameData.getInstance().getDouble("item_" + itemKey);
         if (this.itemLabels[i] != null) {
            this.itemLabels[i].setText(GameUtils.formatLargeNumber(value, 6));
         }
      }

   }

   public void updateRankBars() {
      try {
         double totalDamage = 0.0D;

         int i;
         String heroKey;
         // The first pass totals damage over visible rows whose name is set, because the second
         // pass needs the total to turn each row into a share. Rows cleared by rebuildRankList
         // carry an empty name and add nothing.
         for(i = 0; i < this.rankNameIcons.length; ++i) {
            Actor row = this.rankRows[i];
            if (row != null && row.isVisible()) {
               heroKey = this.rankNameIcons[i].getName();
               if (heroKey.length() > 0) {
                  // Keys ending in "Hero" are stored with an extra "hero" prefix.
                  if (heroKey.endsWith("Hero")) {
                     totalDamage += GameData.getInstance().getDouble("monsterHit_hero" + heroKey);
                  } else {
                     totalDamage += GameData.getInstance().getDouble("monsterHit_" + heroKey);
                  }
               }
            }
         }

         for(i = 0; i < this.rankNameIcons.length; ++i) {
            Actor row = this.rankRows[i];
            if (row != null && row.isVisible()) {
               heroKey = this.rankNameIcons[i].getName();
               if (heroKey.length() > 0) {
                  double damage;
                  if (heroKey.endsWith("Hero")) {
                     damage = GameData.getInstance().getDouble("monsterHit_hero" + heroKey);
                  } else {
                     damage = GameData.getInstance().getDouble("monsterHit_" + heroKey);
                  }

                  // A row's share is its damage over the total, and the bar gets 100 minus that
                  // share. With 250 of 1000 the share is 25 and the bar is set to 75. All shares
                  // are 0 when the total is 0, which avoids dividing by zero.
                  float pct = totalDamage > 0.0D ? (float)(damage / totalDamage * 100.0D) : 0.0F;
                  this.rankValueLabels[i].setText(GameUtils.formatLargeNumber(damage, 5));
                  this.rankBars[i].setProgress(100.0F - pct);
               }
            }
         }

         // The counter limits how often rows are reordered. After a reset, the fourth call
         // re-sorts and then every third call does, so at one refresh per second the order changes
         // about every three seconds.
         if (this.sortCounter >= 3) {
            this.sortCounter = 0;
            this.rebuildSortedRanks();
         }

         ++this.sortCounter;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void rebuildRankList() {
      try {
         this.damageByHero.clear();

         for(int i = 0; i < this.rankRows.length; ++i) {
            Actor row = this.rankRows[i];
            if (row != null) {
               row.setVisible(false);
            }
         }

         this.rankGroup.clearChildren();
         SkillSlot[] hits = this.session.effectLayer.heroSlots;
         int usedRows = 0;
         // Keys placed in the first pass are collected here as a comma-joined string, and the
         // second pass adds only keys not found in it.
         String seenKeys = "";

         SkillSlot hit;
         String key;
         String rankType;
         for(int i = 0; i < hits.length; ++i) {
            hit = hits[i];
            key = hit.skillKey;
            rankType = hit.skillName;
            // Type "3" entries are left out of the first two passes, while the third pass takes
            // every non-empty key. The first two passes do not check usedRows against the 25 rows,
            // so their entries together must fit. The third pass stops when rows run out.
            if (key.length() > 0 && !rankType.equals("3")) {
               // Rows are created on first need and then reused. Each image's name works as a
               // cache key, so a drawable is looked up again only when the key changes.
               if (this.rankRows[usedRows] == null) {
                  this.rankRows[usedRows] = new Table();
                  this.buildRankRow(usedRows, this.rankRows[usedRows]);
               }

               if (!this.rankIcons[usedRows].getName().equals(hit.iconKey)) {
                  this.rankIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(hit.iconKey)));
               }

               this.rankIcons[usedRows].setName(hit.iconKey);
               if (!this.rankNameIcons[usedRows].getName().equals(hit.skillKey)) {
                  this.rankNameIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(hit.skillKey)));
               }

               this.rankNameIcons[usedRows].setName(hit.skillKey);
               this.rankRows[usedRows].setVisible(true);
               this.rankGroup.add(this.rankRows[usedRows]).width(240.0F).height(50.0F).pad(5.0F).row();
               ++usedRows;
               seenKeys = seenKeys + "," + key;
            }
         }

         SkillSlot[] secondaryHits = this.session.effectLayer.dragonSlots;

         for(int i = 0; i < hits.length; ++i) {
            hit = secondaryHits[i];
            key = hit.skillKey;
            rankType = hit.skillName;
            if (key.length() > 0 && !rankType.equals("3") && seenKeys.indexOf(key) < 0) {
               if (this.rankRows[usedRows] == null) {
                  this.rankRows[usedRows] = new Table();
                  this.buildRankRow(usedRows, this.rankRows[usedRows]);
               }

               if (!this.rankIcons[usedRows].getName().equals(hit.iconKey)) {
                  this.rankIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(hit.iconKey)));
               }

               this.rankIcons[usedRows].setName(hit.iconKey);
               if (!this.rankNameIcons[usedRows].getName().equals(hit.skillKey)) {
                  this.rankNameIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(hit.skillKey)));
               }

               this.rankNameIcons[usedRows].setName(hit.skillKey);
               this.rankRows[usedRows].setVisible(true);
               this.rankGroup.add(this.rankRows[usedRows]).width(240.0F).height(50.0F).pad(5.0F).row();
               ++usedRows;
            }
         }

         // Tertiary entries skip the type and seen-key checks and use the "hero_<key>Skill" region
         // for their name icon.
         hits = this.session.effectLayer.itemSlots;

         for(int i = 0; i < hits.length; ++i) {
            hit = hits[i];
            key = hit.skillKey;
            if (key.length() > 0 && usedRows < this.rankRows.length) {
               if (this.rankRows[usedRows] == null) {
                  this.rankRows[usedRows] = new Table();
                  this.buildRankRow(usedRows, this.rankRows[usedRows]);
               }

               if (!this.rankIcons[usedRows].getName().equals(hit.iconKey)) {
                  this.rankIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(hit.iconKey)));
               }

               this.rankIcons[usedRows].setName(hit.iconKey);
               if (!this.rankNameIcons[usedRows].getName().equals(key)) {
                  this.rankNameIcons[usedRows].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + key + "Skill")));
               }

               this.rankNameIcons[usedRows].setName(key);
               this.rankRows[usedRows].setVisible(true);
               this.rankGroup.add(this.rankRows[usedRows]).width(240.0F).height(50.0F).pad(5.0F).row();
               ++usedRows;
            }
         }

         // Unused rows get an empty name so updateRankBars, rebuildSortedRanks and
         // resetDamageCounters skip them. Those methods read each row's damage through this name.
         for(; usedRows < this.rankRows.length; ++usedRows) {
            Actor nameIcon = this.rankNameIcons[usedRows];
            if (nameIcon != null) {
               nameIcon.setName("");
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Rewrites the rows in order of damage, highest first, moving each key and its icons to a new
    * row. damageByHero is cleared only by rebuildRankList, so between rebuilds it keeps every key
    * seen and updates their values.
    */
   public void rebuildSortedRanks() {
      for(int i = 0; i < this.rankNameIcons.length; ++i) {
         Actor nameActor = this.rankNameIcons[i];
         if (nameActor != null) {
            String heroKey = nameActor.getName();
            if (heroKey.length() > 0) {
               double damage;
               if (heroKey.endsWith("Hero")) {
                  damage = GameData.getInstance().getDouble("monsterHit_hero" + heroKey);
               } else {
                  damage = GameData.getInstance().getDouble("monsterHit_" + heroKey);
               }

               this.damageByHero.put(heroKey, damage);
            }
         }
      }

      this.sortedDamage.clear();

      for(Map.Entry<String,Double> entry : this.damageByHero.entrySet()) {
         this.sortedDamage.add(entry);
      }

      this.sortedDamage.sort(this.damageOrder);
      int rankIdx = 0;

      for(Map.Entry<String,Double> entry : this.sortedDamage) {
         String heroKey = entry.getKey();
         if (heroKey.length() > 0 && this.rankIcons[rankIdx] != null) {
            boolean isHero;
            String skillRecord;
            // Keys ending in "Hero" take the skill number from field 3 of the hero record and use
            // the "hero_<key>Skill" portrait. All other keys read the skill record and use the key
            // itself as the region name.
            if (heroKey.endsWith("Hero")) {
               skillRecord = GameData.getInstance().getHeroData(heroKey)[3];
               isHero = true;
            } else {
               skillRecord = GameData.getInstance().getSkillData(heroKey)[3];
               isHero = false;
            }

            String skillName = "skill" + GameUtils.orEmptyString(skillRecord);
            if (!this.rankIcons[rankIdx].getName().equals(skillName)) {
               this.rankIcons[rankIdx].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillName)));
            }

            this.rankIcons[rankIdx].setName(skillName);
            if (!this.rankNameIcons[rankIdx].getName().equals(heroKey)) {
               if (isHero) {
                  this.rankNameIcons[rankIdx].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + heroKey + "Skill")));
               } else {
                  this.rankNameIcons[rankIdx].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(heroKey)));
               }
            }

            this.rankNameIcons[rankIdx].setName(heroKey);
            this.rankRows[rankIdx].setVisible(true);
            ++rankIdx;
         }
      }

   }

   public void updateClock() {
      if (this.tabHeroes.isChecked()) {
         this.updateHeroBars();
      } else if (this.tabRanks.isChecked()) {
         this.updateRankBars();
      } else {
         this.updateItemCounts();
      }

      // GameUtils.speedFactor is read as a count of seconds and shown as HH:MM:SS, each part
      // padded to two digits, so 3725 gives 01:02:05. Hours are not capped, so 100 hours or more
      // prints three digits.
      float elapsed = GameUtils.speedFactor;
      int hours = (int)(elapsed / 3600.0F);
      int mins = (int)(elapsed % 3600.0F / 60.0F);
      int secs = (int)(elapsed % 3600.0F % 60.0F);
      String timeStr = hours < 10 ? "0" + hours + ":" : hours + ":";
      timeStr = mins < 10 ? timeStr + "0" + mins + ":" : timeStr + mins + ":";
      timeStr = secs < 10 ? timeStr + "0" + secs : timeStr + secs;
      this.timeLabel.setText(timeStr);
      this.scoreLabel.setText(GameUtils.formatLargeNumber(GameUtils.pageIndex, 6));
   }

   public Table buildHeroRow(int rowIndex, Table row) {
      this.heroIcons[rowIndex] = new Image();
      this.heroIcons[rowIndex].setBounds(0.0F, 0.0F, 50.0F, 50.0F);
      this.heroIcons[rowIndex].setName("");
      this.heroPortraits[rowIndex] = new Image();
      this.heroPortraits[rowIndex].setName("");
      this.heroPortraits[rowIndex].setBounds(5.0F, 5.0F, 40.0F, 40.0F);
      Image rankIcon = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
      rankIcon.setBounds(this.heroIcons[rowIndex].getWidth() + 5.0F, 27.0F, 14.0F, 14.0F);
      this.heroNameLabels[rowIndex] = new Label("", GameUtils.getPanelButtonStyle());
      this.heroNameLabels[rowIndex].setBounds(rankIcon.getX() + rankIcon.getWidth() + 6.0F, rankIcon.getY(), 120.0F, 14.0F);
      this.heroNameLabels[rowIndex].setFontScale(0.85F);
      this.heroNameLabels[rowIndex].setColor(Color.WHITE);
      row.addActor(rankIcon);
      row.addActor(this.heroNameLabels[rowIndex]);
      // The gauge runs from 0 to 100 in steps of 1, matching the percentage-based values written
      // in updateHeroBars.
      this.heroBars[rowIndex] = new ProgressGauge(0.0F, 100.0F, 1.0F, false, 184.0F, 18.0F, this.barStyle);
      this.heroBars[rowIndex].setBounds(this.heroIcons[rowIndex].getWidth(), 4.0F, 184.0F, 18.0F);
      this.heroBars[rowIndex].valueLabel.setFontScale(0.85F);
      this.heroBars[rowIndex].setName("");
      row.addActor(this.heroBars[rowIndex]);
      row.addActor(this.heroIcons[rowIndex]);
      row.addActor(this.heroPortraits[rowIndex]);
      return row;
   }

   public void showHeroList() {
      if (this.heroGroup == null) {
         this.heroGroup = (new Table()).top();
         this.heroScroll = new ScrollPane(this.heroGroup, new ScrollPane.ScrollPaneStyle());
         this.heroScroll.setFadeScrollBars(false);
         this.heroScroll.setBounds(5.0F, 5.0F, 240.0F, 272.0F);
         this.addActor(this.heroScroll);

         for(int i = 0; i < this.heroRows.length; ++i) {
            this.heroRows[i] = new Table();
            this.heroGroup.add(this.buildHeroRow(i, this.heroRows[i])).width(240.0F).height(50.0F).pad(5.0F).row();
         }

         this.setHeroRow(0, "heroHero");
      }

      // All rows are hidden first so rows left over from units no longer in the session disappear.
      // The six rows hold the main hero plus at most five units, and more units would index past
      // heroRows.
      for(int i = 0; i < this.heroRows.length; ++i) {
         this.heroRows[i].setVisible(false);
      }

      this.heroRows[0].setVisible(true);
      Array heroes = this.session.units;

      for(int i = 0; i < heroes.size; ++i) {
         this.setHeroRow(i + 1, ((Hero)heroes.get(i)).getName());
         this.heroRows[i + 1].setVisible(true);
      }

      this.heroScroll.setVisible(true);
   }

   public Table buildItemRow(int rowIndex, Table row) {
      // Rows 0 to 8 use a 26-pixel icon inset by 12, and rows 9 to 11 use a 30-pixel icon inset by
      // 10. Both are centred on the 50-pixel background: 12 + 26 + 12 and 10 + 30 + 10 each make
      // 50.
      if (rowIndex <= 8) {
         this.weaponIcons[rowIndex] = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
         this.itemIcons[rowIndex] = new Image(GameUtils.getAtlas("icon").findRegion(this.itemKeys[rowIndex]));
         this.itemIcons[rowIndex].setBounds(12.0F, 12.0F, 26.0F, 26.0F);
      } else {
         this.weaponIcons[rowIndex] = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
         this.itemIcons[rowIndex] = new Image(GameUtils.getAtlas("icon").findRegion(this.itemKeys[rowIndex]));
         this.itemIcons[rowIndex].setBounds(10.0F, 10.0F, 30.0F, 30.0F);
      }

      this.weaponIcons[rowIndex].setBounds(0.0F, 0.0F, 50.0F, 50.0F);
      this.weaponIcons[rowIndex].setName("");
      this.itemIcons[rowIndex].setName("");
      row.addActor(this.weaponIcons[rowIndex]);
      row.addActor(this.itemIcons[rowIndex]);
      this.itemLabels[rowIndex] = new Label("", GameUtils.getPanelButtonStyle());
      this.itemLabels[rowIndex].setBounds(60.0F, 18.0F, 120.0F, 14.0F);
      this.itemLabels[rowIndex].setFontScale(0.85F);
      this.itemLabels[rowIndex].setColor(Color.WHITE);
      row.addActor(this.itemLabels[rowIndex]);
      return row;
   }

   public void showItemList() {
      if (this.itemGroup == null) {
         this.itemGroup = (new Table()).top();
         this.itemScroll = new ScrollPane(this.itemGroup, new ScrollPane.ScrollPaneStyle());
         this.itemScroll.setFadeScrollBars(false);
         this.itemScroll.setBounds(5.0F, 5.0F, 220.0F, 272.0F);
         this.addActor(this.itemScroll);

         for(int i = 0; i < this.itemRows.length; ++i) {
            this.itemRows[i] = new Table();
            this.itemGroup.add(this.buildItemRow(i, this.itemRows[i])).width(220.0F).height(50.0F).pad(5.0F).row();
         }
      }

      this.itemScroll.setVisible(true);
   }

   public Table buildRankRow(int rowIndex, Table row) {
      this.rankIcons[rowIndex] = new Image();
      this.rankIcons[rowIndex].setName("");
      this.rankIcons[rowIndex].setBounds(0.0F, 0.0F, 50.0F, 50.0F);
      this.rankNameIcons[rowIndex] = new Image();
      this.rankNameIcons[rowIndex].setName("");
      this.rankNameIcons[rowIndex].setBounds(2.5F, 2.5F, 45.0F, 45.0F);
      Image rankIcon = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
      rankIcon.setBounds(this.rankIcons[rowIndex].getWidth() + 5.0F, 27.0F, 14.0F, 14.0F);
      this.rankValueLabels[rowIndex] = new Label("", GameUtils.getPanelButtonStyle());
      this.rankValueLabels[rowIndex].setBounds(rankIcon.getX() + rankIcon.getWidth() + 6.0F, rankIcon.getY(), 120.0F, 14.0F);
      this.rankValueLabels[rowIndex].setFontScale(0.85F);
      this.rankValueLabels[rowIndex].setColor(Color.WHITE);
      row.addActor(rankIcon);
      row.addActor(this.rankValueLabels[rowIndex]);
      this.rankBars[rowIndex] = new ProgressGauge(0.0F, 100.0F, 1.0F, false, 184.0F, 18.0F, this.barStyle);
      this.rankBars[rowIndex].setBounds(this.rankIcons[rowIndex].getWidth(), 4.0F, 184.0F, 18.0F);
      this.rankBars[rowIndex].valueLabel.setFontScale(0.85F);
      this.rankBars[rowIndex].setName("");
      row.addActor(this.rankBars[rowIndex]);
      row.addActor(this.rankIcons[rowIndex]);
      row.addActor(this.rankNameIcons[rowIndex]);
      return row;
   }

   public void showRankList() {
      if (this.rankGroup == null) {
         this.rankGroup = (new Table()).top();
         this.rankScroll = new ScrollPane(this.rankGroup, new ScrollPane.ScrollPaneStyle());
         this.rankScroll.setFadeScrollBars(false);
         this.rankScroll.setBounds(5.0F, 5.0F, 240.0F, 272.0F);
         this.addActor(this.rankScroll);
      }

      this.rankScroll.setVisible(true);
      // The rank list is rebuilt on every show, so it follows the session's current entries.
      this.rebuildRankList();
   }

   public void resetDamageCounters() {
      for(int i = 0; i < this.rankNameIcons.length; ++i) {
         Actor nameActor = this.rankNameIcons[i];
         if (nameActor != null) {
            String heroKey = nameActor.getName();
            if (heroKey.length() > 0) {
               if (heroKey.endsWith("Hero")) {
                  GameData.getInstance().setDouble("monsterHit_hero" + heroKey, 0.0D);
               } else {
                  GameData.getInstance().setDouble("monsterHit_" + heroKey, 0.0D);
               }
            }
         }
      }

      this.refreshTimer = 1.0F;
   }

   @Override
   public void act(float delta) {
      super.act(delta);
      if (this.isVisible()) {
         // While GameUtils.idleScreenShown is set, this panel does no refreshing at all.
         if (GameUtils.idleScreenShown) {
            return;
         }

         // The timer advances only while GameUtils.paused is false. A value of 1 or more set
         // by another method still triggers one refresh on the next tick.
         if (!GameUtils.paused) {
            this.refreshTimer += delta;
         }

         // Refresh the shown tab about once per second.
         if (this.refreshTimer >= 1.0F) {
            this.refreshTimer = 0.0F;
            this.updateClock();
         }
      }

   }
}
