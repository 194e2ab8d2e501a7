/*
 * Runs the battle scene for every game mode. Each start method sets the one-letter mode in
 * controlKey, clears the old monsters, resets the HUD through resetStage and sends "stageInit" to
 * the hero team. It then fills spawnQueue with "name,type" entries and groupSizes with batch
 * sizes. act runs once per frame: it handles hero death and the countdown gauge, spots when a wave
 * is cleared, asks updateCounters and spawnMonsters for the next batch whenever stageStarting is
 * set, and starts the intro once a monster reaches the screen. renderBackground scrolls two tiled
 * background layers, and handleBattleReward writes each mode's rewards into GameSave.
 */
package app.sound;

import app.asset.Assets;
import app.asset.GameUtils;

import app.battle.AncientBoss;
import app.battle.BattleUnit;
import app.battle.BuffBoss;
import app.battle.ChaosDemonBoss;
import app.battle.DragonBoss;
import app.battle.GorgonBoss;
import app.battle.MimicMonster;
import app.battle.Monster;
import app.battle.PromoMonster;

import app.battle.ui.BattleInfoPanel;
import app.battle.ui.CountdownBar;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.HpBar;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StartButtonQueue;
import app.battle.ui.SkillIconBar;

import app.grow.HeroPanel;

import app.pet.ItemPopup;
import app.pet.LoadingPopup;
import app.pet.BattleResultDialog;
import app.pet.StageSelectScreen;

import app.ui.FadeWidget;
import app.ui.SkillEffectActor;
import app.ui.VictoryBanner;

import app.ui2.MainScreen;

import game.enemy.Dragon;
import game.enemy.Hero;
import game.enemy.HeroStatusPanel;
import game.enemy.HeroTeamPanel;
import game.enemy.Hero2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BattleStage extends GameSettings {
   /**
    * Confirm-dialog callback for leaving a battle in modes M, C, R, B, O, A and D. It is built the
    * first time the boss button needs it and reused after that; it reads controlKey when it fires,
    * not when it was built.
    */
   ChangeListener cancelCallback;
   /**
    * Stage info dialog. The header listener creates it only in mode 'W' and registers it in
    * GameUtils.dialogs under "stageInfoDialog"; handleStageUnlock refreshes it while it is on a
    * stage.
    */
   StageSelectScreen stageInfoDialog;
   /**
    * Panel created by setupStageInfo on first use. resetStage removes it from the stage in modes
    * 'W' and 'E'.
    */
   BattleInfoPanel infoPanel;
   /**
    * Skill icon bar under the progress bar. resetStage sets its Y for each mode, and the
    * "stageInit" event resets it.
    */
   public SkillIconBar extraBadge;
   Image playIcon;
   Label titleLabel;
   Label subtitleLabel;
   /**
    * Boss instances are single objects, created the first time they are needed and reused across
    * stages; ordinary monsters come from Pools instead.
    */
   public MimicMonster mimicMonster;
   public DragonBoss dragonMonster;
   public ChaosDemonBoss demonMonster;
   public PromoMonster promoMonster;
   public AncientBoss ancientMonster;
   public BuffBoss attrMonster1;
   public GorgonBoss attrMonster2;
   /**
    * Stage table fetched on first use by startDungeonStage and startPromotionStage, then looked up
    * by keys such as "U" + step or "promotion" + round.
    */
   private JsonValue stageData;
   /**
    * Point passed to the dragon's updateXy by moveHomeTo and showDragon.
    */
   float viewX = 0.0F;
   float viewY = 840.0F;
   public TextureRegion stageLayer = new TextureRegion();
   /**
    * Names of the regions now held in backgrounds[0] and backgrounds[1]. setMapBackground compares
    * against them so it looks up a region only when the map name changes.
    */
   private String mapName = "";
   private String mapSubName = "";
   /**
    * Column layouts for the ordinary waves of mode 'W': each entry lists how many monsters stand
    * in each column. The first four entries each add up to 10 and the last four to 12, matching
    * the group size startStage picks for stages up to 19 and above 19.
    */
   private int[][] groupPatterns = new int[][]{{2, 3, 2, 3}, {3, 2, 3, 2}, {2, 3, 3, 2}, {2, 2, 3, 3}, {2, 3, 2, 3, 2}, {3, 2, 3, 2, 2}, {2, 2, 3, 3, 2}, {3, 3, 2, 2, 2}};
   /**
    * Index into groupPatterns, drawn at random in startStage from 0–3 or 4–7. Both the
    * queue-building loop and computeSpawnSlots read it, so one wave uses the same layout for names
    * and positions.
    */
   private int patternIndex = 0;
   /**
    * Number of batches spawned since the last reset. It is passed to computeSpawnSlots before
    * being incremented, and mode 'M' passes it to computeStats as the boss scale.
    */
   int spawnCount = 0;
   /**
    * Number of monsters spawned since the last reset. Mode 'M' uses it to index
    * RewardTable.mimicLevels, clamped to the last entry.
    */
   int waveIndex = 0;
   /**
    * Size of spawnQueue once the stage is built. The clear and reward checks compare
    * GameUtils.pageSize against it. resetStage sets it to 1 until a start method overwrites it.
    */
   private int totalMonsters = 0;
   /**
    * Stage-table node for the current region in mode 'W'. When the region key changes, startStage
    * replaces it and forces the start title.
    */
   private JsonValue stageInfo = null;
   ProgressGauge progressBar = null;
   Image chestIcon = null;
   Image timeIcon = null;
   Label timeLabel = null;
   /**
    * Run clock for ordinary 'W' waves, shown in timeLabel. act advances it only while no mimic
    * exists or the mimic is alive.
    */
   float elapsedTime = 0.0F;
   public StartButtonQueue background = null;
   public TextButton bossButton = null;
   public CheckBox playNextCheck = null;
   /**
    * Countdown bar. Each mode restarts it with its own value, act ticks it after engagement, and a
    * false result from tick ends the stage.
    */
   public CountdownBar enemyGauge = null;
   public HpBar bossGauge = null;
   /**
    * While zooming is set, act raises GameUtils.uiScaleX by zoomSpeed per second until it reaches
    * GameUtils.uiScaleY, then clears the flag.
    */
   private boolean zooming = false;
   private float zoomSpeed = 0.07F;
   /**
    * Set by resetStage so the first batch of a stage spawns farther right (1500, or 1600 in mode
    * 'S') than later batches.
    */
   private boolean firstFrame = true;
   /**
    * Stops rewards and the clear result from running twice. handleBattleReward returns at once
    * while it is set and sets it before doing any work; only resetStage clears it.
    */
   public boolean confirmOpen = false;
   /**
    * Set once groupSizes is empty and every monster is dead. It freezes the countdown (act ticks
    * it with 0) and starts the slow-motion phase.
    */
   public boolean waveCleared = false;
   /**
    * Request to spawn the next batch. act honours it on its next frame through updateCounters,
    * unless a boss atlas is still loading.
    */
   private boolean stageStarting = false;
   /**
    * Marks stages whose final batch is a single boss (modes 'T' and 'B'), so act swaps the
    * progress bar for the boss gauge before that batch.
    */
   private boolean bonusGroup = false;
   /**
    * In mode 'W' this is the boss fight, set by startStage with reason 'B'. updateCounters forces
    * it true for every other listed mode.
    */
   private boolean battleActive = false;
   /**
    * Makes sure "die" is sent to the team only once per death; resetStage clears it.
    */
   private boolean dieHandled = false;
   /**
    * Makes sure the mode 'O' intro demon is spawned only once per stage.
    */
   private boolean demonSpawned = false;
   /**
    * Shared timer: the 1.2 s delay after the hero dies, the 1.5 s delay after the mode 'O'
    * countdown runs out, and the input to dragAmount.
    */
   public float stateTimer = 0.0F;
   /**
    * Time since engagement during an intro phase; it is compared against a delay of 2 to 3 s that
    * depends on the mode.
    */
   private float phaseTimer = 0.0F;
   public VictoryBanner resultDialog = null;
   /**
    * Mode recorded at the end of each resetStage.
    */
   private char lastMode = 'W';
   /**
    * Main-stage number, stored through GameUtils.encodeString or encodeInt and read back through
    * orEmptyString before Integer.parseInt.
    */
   private String stageId = "";
   /**
    * Round of the current side mode, stored through encodeString and read with parseIntSafe or
    * orEmptyString.
    */
   private String stageKey = "";
   private boolean resetPending = false;
   private boolean autoAdvance = true;
   private float roundTimer = 0.0F;
   /**
    * draw shows titlePanel while this is set and clears it once titleTimer reaches 1.5 s.
    */
   boolean startTitleVisible = false;
   Table titlePanel = null;
   float titleTimer = 0.0F;
   /**
    * Set when a 'W' boss needs the bossMonster2 atlas and it is not loaded yet. act then pumps the
    * asset manager and holds back spawning until the atlas is ready.
    */
   boolean bossIntro = false;
   // set once the first monster reaches the screen; resetStage clears it
   boolean engaged = false;
   // boss waves started in this stage
   int waveNumber = 0;
   /**
    * Counter for ordinary 'W' starts; music restarts only when it is 0 and it wraps at 2, so a new
    * track starts on every second start.
    */
   int bgIndex = 0;
   /**
    * Stats used for spawning, under the keys hp, power, hpB, powerB and dodge. setStats writes
    * them and spawnMonsters reads them; setStats returns this same map.
    */
   HashMap<String, Double> stats = new HashMap<>();
   /**
    * Five formation slots for the hero team, indexed by unit.slot. setSpawnPositions rewrites them
    * relative to the home point; the initial values are replaced at construction.
    */
   float[][] spawnPositions = new float[][]{{40.0F, 810.0F}, {20.0F, 730.0F}, {10.0F, 760.0F}, {5.0F, 820.0F}, {0.0F, 0.0F}};
   /**
    * Each layer draws two copies of its region side by side: scrollBoxes holds the left tile and
    * parallaxBoxes the right one. Layer 0 is the main map and layer 1 the optional sub map.
    */
   public TextureRegion[] backgrounds = new TextureRegion[2];
   public Rectangle[] scrollBoxes = new Rectangle[2];
   public Rectangle[] parallaxBoxes = new Rectangle[2];
   public float[] scrollOffsets = new float[2];
   int baseWidth = 1000;
   int baseHeight = 600;
   final int groundY = 580;
   final float homeY = 710.0F;
   final float homeX = 290.0F;
   /**
    * Current home point, updated by moveHomeTo. heroY is also the baseline row for every spawn
    * slot.
    */
   float heroY = 710.0F;
   float heroX = 290.0F;
   /**
    * Number of background layers renderBackground draws: 1, or 2 when a sub map is set.
    */
   int bgCount = 0;
   /**
    * Backward scroll built up while hero.cooldownActive is set; renderBackground stops scrolling
    * back once it exceeds pullLimit.
    */
   public float pullDistance = 0.0F;
   public float pullLimit = 400.0F;
   /**
    * Delay after the final batch dies before act restarts the stage. The clear paths set holdLimit
    * to 1.5 s and resetStage puts it back to 1.
    */
   float holdTimer = 0.0F;
   float holdLimit = 0.0F;
   /**
    * Retry state for submitting the mode 'D' best score. draw retries 0.6 s after a first failure
    * that verifyBestScore reports.
    */
   boolean rankPending = false;
   float rankTimer = 0;
   int rankRetries = 0;
   /**
    * Comma-joined team names sent with a new mode 'D' best score.
    */
   String teamNames = "";
   /**
    * Reused buffer of "x:y" strings filled by computeSpawnSlots. Callers read only the first
    * groupSize entries; the rest may hold values from earlier batches.
    */
   String[] spawnSlots = new String[50];
   int tierOneY = 630;
   int tierTwoY = 725;
   int tierThreeY = 820;
   int tierGap = 100;
   int centerX;
   int barY;
   int footerY;
   public Group scene;
   public Hero2 hero;
   public Dragon dragon;
   public Array<Hero> units;
   /**
    * Live monsters, shared with the units created here. clearMonsters empties it, and act checks
    * it to detect a finished batch.
    */
   private Array<BattleUnit> monsters;
   private MainScreen hud;
   private Stage stage;
   public HeroPanel effectLayer;
   private JsonValue stageTable;
   /**
    * Pending monsters as "name,type" strings, where the type letter (G, B, O or C) goes to
    * setUnitType. spawnMonsters takes entries from the front.
    */
   private Array<String> spawnQueue;
   /**
    * Batch sizes, taken with pop() from the end. Start methods that append groups in spawn order
    * reverse the list afterwards so the first-added group is spawned first.
    */
   private Array<Integer> groupSizes;
   /**
    * Fade widget started at the beginning of each stage and added to GameUtils.mainHud when that
    * exists.
    */
   FadeWidget backdrop;
   TextButton headerPanel;
   Image warningIcon;
   public Image bossVsImage;
   public Label bossNameLabel;

   /**
    * Builds the header, boss button, checkbox, VS image and progress widgets, then calls initUi,
    * initHero and finally startStage with reason 'A'. initUi must run before startStage because it
    * creates bossGauge and enemyGauge, which resetStage uses without null checks.
    */
   public BattleStage(Group scene, Hero2 hero, Dragon dragon, Array<Hero> units, Array<BattleUnit> monsters, MainScreen hud) {
      int width = Assets.designWidth;
      this.centerX = width / 2 - 50;
      this.barY = 520;
      this.footerY = 80;
      this.setBounds(0.0F, 0.0F, (float)width, (float)Assets.designHeight);
      this.scene = scene;
      this.hero = hero;
      this.dragon = dragon;
      this.units = units;
      this.monsters = monsters;
      this.hud = hud;
      this.stage = hud.stage2;
      this.effectLayer = hud.stagePanel;
      this.stageTable = GameSave.getInstance().getStageTable().get("stage");
      this.spawnQueue = new Array<>();
      this.groupSizes = new Array<>();
      // The first main stage comes from the saved wave number.
      this.stageId = GameUtils.encodeString(Integer.toString(GameSave.getInstance().getWave()));
      this.backdrop = new FadeWidget(Assets.designWidth + 240, 1000);
      this.backdrop.setPosition(-120.0F, 560.0F);
      TextButton.TextButtonStyle headerStyle = new TextButton.TextButtonStyle();
      headerStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
      headerStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg"));
      this.headerPanel = new TextButton("", headerStyle);
      this.headerPanel.getLabel().setFontScale(0.96F);
      // Every language other than Korean gets a smaller header font.
      if (!GameSave.getInstance().getLanguage().equals("ko")) {
         this.headerPanel.getLabel().setFontScale(0.78F);
      }

      this.headerPanel.setBounds((float)(Assets.designWidth / 2 - 130), (float)(Assets.designHeight - 110), 260.0F, 40.0F);
      this.warningIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
      this.warningIcon.setVisible(false);
      this.warningIcon.setPosition(10.0F, this.headerPanel.getHeight() - 20.0F);
      this.headerPanel.addActor(this.warningIcon);
      TextButton.TextButtonStyle bossStyle = new TextButton.TextButtonStyle();
      bossStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("bossIcon1"));
      bossStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("bossIcon2"));
      bossStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
      this.bossButton = new TextButton("BOSS", bossStyle);
      this.bossButton.setBounds(this.headerPanel.getX() + this.headerPanel.getWidth() - 26.0F, this.headerPanel.getY() - 4.0F, 40.0F, 48.0F);
      this.bossButton.getLabel().setFontScale(0.62F);
      this.bossButton.getLabelCell().padTop(25.0F);
      this.bossButton.getLabel().setColor(Color.SCARLET);
      CheckBox.CheckBoxStyle checkStyle = new CheckBox.CheckBoxStyle();
      checkStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox")));
      checkStyle.checked = checkStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
      checkStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
      this.playNextCheck = new CheckBox(GameUtils.localize("other.play.next"), checkStyle);
      this.playNextCheck.setBounds(this.bossButton.getX() + this.bossButton.getWidth() + 5.0F, this.headerPanel.getY() - 1.0F, 42.0F, 42.0F);
      this.playNextCheck.getLabel().setFontScale(0.78F);
      this.playNextCheck.getLabelCell().padTop(45.0F);
      this.bossVsImage = new Image(GameUtils.getAtlas("gui").findRegion("bossVs"));
      this.bossVsImage.setBounds(0.0F, 580.0F, 470.0F, 700.0F);
      this.bossNameLabel = new Label("", GameUtils.getCloseButtonStyle());
      this.bossNameLabel.setBounds(140.0F, this.bossVsImage.getY() + 292.0F, 145.0F, 20.0F);
      this.bossNameLabel.setColor(Color.GOLD);
      this.bossNameLabel.setAlignment(1);
      this.bossNameLabel.setFontScale(1.0F);
      this.bossVsImage.setVisible(false);
      this.bossNameLabel.setVisible(false);
      ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
      Color barColor = Color.ORANGE;
      barStyle.knobBefore = GameUtils.createColoredTexture(106, 14, barColor);
      barStyle.knob = GameUtils.createColoredTexture(0, 16, barColor);
      // Only the initial range; showProgress resets the range to the queue size at each stage
      // start.
      this.progressBar = new ProgressGauge(0.0F, 9.0F, 1.0F, false, 100.0F, 16.0F, barStyle);
      this.progressBar.setBounds((float)(Assets.designWidth / 2 - 126), this.headerPanel.getY() - 35.0F, 252.0F, 18.0F);
      this.progressBar.setAnimateDuration(1.0F);
      this.chestIcon = new Image(GameUtils.getAtlas("icon").findRegion("common_item_chest"));
      this.chestIcon.setBounds(this.progressBar.getX() + this.progressBar.getWidth() - 15.0F, this.progressBar.getY() - 5.0F, 30.0F, 30.0F);
      this.chestIcon.setName("stageLastIcon_W");
      this.timeIcon = new Image(GameUtils.getAtlas("icon").findRegion("timeItem"));
      this.timeIcon.setBounds(this.progressBar.getX() + this.progressBar.getWidth() - 7.0F, this.progressBar.getY() - 28.0F, 22.0F, 22.0F);
      this.timeLabel = new Label("", GameUtils.getCloseButtonStyle());
      this.timeLabel.setBounds(this.timeIcon.getX() - 50.0F, this.progressBar.getY() - 27.0F, 60.0F, 16.0F);
      this.timeLabel.setFontScale(0.9F);
      this.timeLabel.setAlignment(8);
      // Widget placed near the bottom-left at (5, 920) and added to the stage in initUi.
      this.background = new StartButtonQueue(5.0F, 920.0F);
      this.initUi();
      this.initHero();
      // Reason 'A' skips the backdrop fade. The title still shows, because stageInfo is null on
      // this first call.
      this.startStage(this.stageId, 'A');
   }

   /**
    * Predicts whether moving layer `index` by this frame's travel would put its right tile at or
    * past x = -400. Layer 0 uses one twentieth of the travel for this test.
    */
   private boolean isBeyondEdge(int index, float delta) {
      float distance = this.hero.moveSpeed * delta;
      float scaled = index == 0 ? distance / 20.0F : distance;
      return this.parallaxBoxes[index].x - scaled <= -400.0F;
   }

   /**
    * Same test as isBeyondEdge, but with a travel distance given by the caller instead of one
    * taken from the hero's speed.
    */
   private boolean isBeyondEdgeAt(int index, float delta, float distance) {
      float scaled = index == 0 ? distance / 20.0F : distance;
      return this.parallaxBoxes[index].x - scaled <= -400.0F;
   }

   /**
    * Wraps the tile pair: the left tile jumps to where the right tile was, and the right tile is
    * placed flush after it (x + width), so the pair keeps covering the view.
    */
   private void snapToTarget(int index, float delta) {
      this.scrollBoxes[index].setX(this.parallaxBoxes[index].x);
      Rectangle next = this.parallaxBoxes[index];
      Rectangle current = this.scrollBoxes[index];
      next.setX(current.x + current.width);
   }

   /**
    * Shifts both tiles of a layer by the hero's travel this frame; layer 0 moves at one fifteenth
    * of it. Moving them together keeps the two tiles touching.
    */
   private void advanceBoxes(int index, float delta) {
      float distance = this.hero.moveSpeed * delta;
      if (index == 0) {
         distance /= 15.0F;
      }

      this.scrollBoxes[index].x += distance;
      this.parallaxBoxes[index].x += distance;
   }

   /**
    * Shifts both tiles by a given distance; layer 0 again moves at one fifteenth of it.
    */
   private void retreatBoxes(int index, float delta, float distance) {
      if (index == 0) {
         distance /= 15.0F;
      }

      this.scrollBoxes[index].x += distance;
      this.parallaxBoxes[index].x += distance;
   }

   /**
    * Starts mode 'T' from row round - 1 of RewardTable.towerStages. Columns 1 and 2 feed
    * computeStats, column 4 lists group sizes, column 5 the monster pool and column 6 an optional
    * boss; handleBattleReward later reads column 3. A null row, or any exception from parsing or
    * indexing, falls back to startStage with 'N'.
    */
   public void startNormalStage(String round) {
      this.controlKey = 'T';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);

      try {
         int roundNumber = Integer.parseInt(round);
         String[] stageRow = RewardTable.towerStages[roundNumber - 1];
         if (stageRow != null) {
            String groups = stageRow[4];
            this.computeStats(Integer.parseInt(stageRow[1]), Integer.parseInt(stageRow[2]), 0);
            String[] groupList = groups.split(",");
            int total = 0;
            for (int i = 0; i < groupList.length; i++) {
               if (groupList[i].length() > 0) {
                  int size = Integer.parseInt(groupList[i]);
                  // Sizes of 1 or less are dropped, so the only single-monster group is the boss
                  // group added below.
                  if (size > 1) {
                     this.groupSizes.add(size);
                     total += size;
                  }
               }
            }

            String[] pool = stageRow[5].split(",");
            if (pool.length > 0) {
               // One random pool name per slot across all groups, for example "5,5" gives 10
               // picks. Empty pool names are skipped, so the queue can end up shorter than the
               // group total.
               for (int i = 0; i < total; i++) {
                  String name = pool[MathUtils.random(0, pool.length - 1)];
                  if (name.length() > 0) {
                     this.spawnQueue.add(name + ",G");
                  }
               }
            }

            String bossName = stageRow[6];
            if (bossName.length() > 0) {
               this.bonusGroup = true;
               this.spawnQueue.add(bossName + ",B");
               // The boss group is appended last and the list is then reversed, so pop() yields
               // the regular groups first: [5,5] becomes [5,5,1], reversed to [1,5,5], popped as
               // 5, 5, 1.
               this.groupSizes.add(1);
               this.groupSizes.reverse();
            }

            this.enemyGauge.restart(50.0F);
            this.enemyGauge.setVisible(true);
            this.showProgress(this.spawnQueue.size);
            this.backdrop.start();
            Group effectGroup = GameUtils.mainHud;
            if (effectGroup != null) {
               effectGroup.addActor(this.backdrop);
            }

            this.setMapBackground("groundP1", "groundP1f", 1400, 330);
            this.bossButton.setChecked(true);
            this.showStartTitle();
            this.titleLabel.setText(GameUtils.localize("menu.battle.T") + " - " + round);
            this.subtitleLabel.setText("BATTLE");
            this.headerPanel.setText(GameUtils.localize("menu.battle." + this.controlKey) + " - " + round);
            // Chained assignment: count and totalMonsters both take the queue size.
            int count = this.totalMonsters = this.spawnQueue.size;
            this.stageStarting = true;
            this.godMode = true;
            // A stage whose only entry is the boss shows the boss gauge at once instead of the
            // progress bar.
            if (count == 1 && this.bonusGroup) {
               this.progressBar.setVisible(false);
               this.bossGauge.setVisible(true);
            }
         } else {
            this.startStage(this.stageId, 'N');
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.startStage(this.stageId, 'N');
      }

   }

   /**
    * Starts mode 'U'. step is round mod 5, with 0 mapped to 5, and region is (round - 1) / 5 + 1:
    * round 7 gives region 2, step 2, and round 10 gives region 2, step 5. The stage-table entry
    * "U" + step supplies the monster lists, and RewardTable.dungeonStages[round - 1] the stats.
    */
   public void startDungeonStage(String round) {
      this.controlKey = 'U';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      if (this.stageData == null) {
         this.stageData = GameSave.getInstance().getStageTable();
      }

      int roundNumber = Integer.parseInt(round);
      int index = roundNumber - 1;
      int region = index / 5 + 1;
      int step = 5;
      int remainder = roundNumber % 5;
      if (remainder > 0) {
         step = remainder;
      }

      JsonValue stageJson = this.stageData.get("U" + step);
      if (stageJson != null) {
         int[] statRow = RewardTable.dungeonStages[index];
         this.computeStats(statRow[0], statRow[1], 0);
         String[] monstersA = stageJson.getString("monstersA").split(",");
         String[] monstersB = stageJson.getString("monstersB").split(",");
         String[] bosses = stageJson.getString("bossMonsters").split(",");
         String[] groups = stageJson.getString("monsterGroup").split(",");
         String name = "";
         int bossIndex = 0;
         // A group of size 1 takes the next bossMonsters entry. Larger groups fill positions 0–18
         // in runs from monstersA (0–1, 5–6, 9–10, 14–15) and monstersB (2–4, 7–8, 11–13, 16–18);
         // every position from 19 on takes the next boss. A group of 20 therefore gives 19
         // regulars and a boss, and bossMonsters needs one entry for each boss slot.
         for (int g = 0; g < groups.length; g++) {
            if (groups[g].length() > 0) {
               int size = Integer.parseInt(groups[g]);
               if (size == 1) {
                  this.spawnQueue.add(bosses[bossIndex] + ",B");
                  bossIndex++;
               } else {
                  for (int n = 0; n < size; n++) {
                     if (n < 19) {
                        if (n <= 1) {
                           name = monstersA[MathUtils.random(0, monstersA.length - 1)];
                        } else if (n <= 4) {
                           name = monstersB[MathUtils.random(0, monstersB.length - 1)];
                        } else if (n <= 6) {
                           name = monstersA[MathUtils.random(0, monstersA.length - 1)];
                        } else if (n <= 8) {
                           name = monstersB[MathUtils.random(0, monstersB.length - 1)];
                        } else if (n <= 10) {
                           name = monstersA[MathUtils.random(0, monstersA.length - 1)];
                        } else if (n <= 13) {
                           name = monstersB[MathUtils.random(0, monstersB.length - 1)];
                        } else if (n <= 15) {
                           name = monstersA[MathUtils.random(0, monstersA.length - 1)];
                        } else if (n <= 18) {
                           name = monstersB[MathUtils.random(0, monstersB.length - 1)];
                        }

                        this.spawnQueue.add(name + ",G");
                     } else {
                        this.spawnQueue.add(bosses[bossIndex] + ",B");
                        bossIndex++;
                     }
                  }
               }

               this.groupSizes.add(size);
            }
         }

         // Reversal makes pop() return groups in the order the table lists them.
         this.groupSizes.reverse();
         this.enemyGauge.restart(90.0F);
         this.enemyGauge.setVisible(true);
         this.showProgress(this.spawnQueue.size);
         this.backdrop.start();
         Group effectGroup = GameUtils.mainHud;
         if (effectGroup != null) {
            effectGroup.addActor(this.backdrop);
         }

         this.setMapBackground("groundU1", "groundU1f", 1500, 240);
         this.bossButton.setChecked(true);
         this.showStartTitle();
         String title = GameUtils.localizeWithArg("other.region", Integer.toString(region)) + " - " + GameUtils.romanNumerals[step - 1];
         TextButton header;
         // Outside Korean the title omits the localized mode prefix; in Korean both the title
         // label and the header get it.
         if (!GameSave.getInstance().getLanguage().equals("ko")) {
            this.titleLabel.setText(title);
            header = this.headerPanel;
         } else {
            this.titleLabel.setText(GameUtils.localize("menu.battle.U") + " " + title);
            header = this.headerPanel;
            title = GameUtils.localize("menu.battle.U") + " " + title;
         }

         header.setText(title);
         this.subtitleLabel.setText("BATTLE");
         this.totalMonsters = this.spawnQueue.size;
         this.stageStarting = true;
         this.godMode = true;
      } else {
         this.startStage(this.stageId, 'N');
      }
   }

   /**
    * Places the info panel under enemyGauge, so initUi must have run first. Modes C, R and B use a
    * 60-high panel 65 below the gauge; all others use 80 high and 85 below. A round that is not a
    * number throws from parseInt.
    */
   public void setupStageInfo(String round) {
      if (this.infoPanel == null) {
         this.infoPanel = new BattleInfoPanel();
      }

      char current = this.controlKey;
      if (current != 'C' && current != 'R' && current != 'B') {
         this.infoPanel.setBounds((float)(Assets.designWidth / 2 - 140), this.enemyGauge.getY() - 85.0F, 280.0F, 80.0F);
      } else {
         this.infoPanel.setBounds((float)(Assets.designWidth / 2 - 140), this.enemyGauge.getY() - 65.0F, 280.0F, 60.0F);
      }

      this.infoPanel.setType(this.controlKey, Integer.parseInt(round));
      this.stage.addActor(this.infoPanel);
   }

   /**
    * Sends a named event first to the hero (and the dragon when its skipSkill is set), then
    * handles team membership on "stageInit", and finally repeats the event for every unit. Known
    * events are die, batch, stageInit, stageReady, stageReadyBatch and idle; any other name
    * changes nothing.
    */
   public void dispatchEvent(String event) {
      if (event.equals("die")) {
         this.hero.startDeath();
      } else if (event.equals("batch")) {
         this.hero.walking = false;
         Hero companion = this.dragon;
         if (companion != null && companion.skipSkill) {
            companion.walking = false;
         }
      } else if (event.equals("stageInit")) {
         char current = this.controlKey;
         // Modes D and A put the home point 30 px further left (260) than the others (290).
         if (current == 'D' || current == 'A') {
            this.moveHomeTo(260.0F, 710.0F);
         } else {
            this.moveHomeTo(290.0F, 710.0F);
         }

         this.hero.resetState();
         this.hero.startWalking();
         HeroPanel panel = this.effectLayer;
         if (panel != null) {
            panel.resetAllSlots();
         }

         this.hero.resetPosition();
         this.extraBadge.reset();
         if (this.dragon != null && this.dragon.skipSkill) {
            this.dragon.resetState();
            this.dragon.startWalking();
         }
      } else if (event.equals("stageReady")) {
         this.hero.recalcStats();
         if (this.dragon != null && this.dragon.skipSkill) {
            this.dragon.recalcStats();
         }

         char current = this.controlKey;
         // In these modes "stageReady" parks the hero off-screen at x = -500; act keeps the team
         // there until the intro ends and "stageReadyBatch" makes them walk in.
         if (current == 'W' && this.battleActive || current == 'P' || current == 'O' || current == 'A' || current == 'D' || current == 'E') {
            this.hero.setX(-500.0F);
            this.hero.getSettings();
            HeroStatusPanel statusPanel = this.hero.statusPanel;
            if (statusPanel != null) {
               statusPanel.refresh();
            }

            if (this.dragon != null && this.dragon.skipSkill) {
               this.dragon.setX(-500.0F);
            }
         }
      } else if (!event.equals("stageReadyBatch")) {
         if (event.equals("idle")) {
            this.hero.rank = 'I';
            if (this.dragon != null && this.dragon.skipSkill) {
               this.dragon.rank = 'I';
            }
         }
      } else {
         this.hero.startWalking();
         Hero companion = this.dragon;
         if (companion != null && companion.skipSkill) {
            companion.startWalking();
         }
      }

      if (event.equals("stageInit")) {
         // D and A allow five team slots and rebuild the team through arrangeTeam; the other modes
         // allow four, so any unit left in slot 4 is dropped.
         char current = this.controlKey;
         if (current != 'D' && current != 'A') {
            // drop the last unit sitting in the fifth slot
            for (int i = this.units.size - 1; i >= 0; i--) {
               Hero unit = this.units.get(i);
               if (unit.slot == 4) {
                  this.units.removeIndex(i);
                  unit.slot = 99;
                  unit.remove();
                  break;
               }
            }
         } else {
            this.hero.resetAll();
            if (this.dragon != null && this.dragon.hidden) {
               this.dragon.stopFlying();
            }

            this.arrangeTeam(GameData.getInstance().getTeamNames());
         }
      }

      // The loop runs after the membership changes above, so a dropped unit is not reset and a
      // unit just added by arrangeTeam is.
      for (int i = 0; i < this.units.size; i++) {
         Hero unit = this.units.get(i);
         if (event.equals("die")) {
            unit.startDeath();
         } else if (event.equals("batch")) {
            unit.walking = false;
         } else if (event.equals("stageInit")) {
            unit.resetState();
            unit.resetPosition();
         } else if (event.equals("stageReady")) {
            unit.recalcStats();
            char current = this.controlKey;
            if (current == 'W' && this.battleActive || current == 'P' || current == 'O' || current == 'A' || current == 'D' || current == 'E') {
               unit.setX(-500.0F);
            }
         } else if (event.equals("stageReadyBatch")) {
            unit.startWalking();
         } else if (event.equals("idle")) {
            unit.rank = 'I';
         }
      }

   }

   /**
    * Called from act when stageStarting is set. In the listed side modes it marks the battle
    * active and counts a boss wave. In 'W' it counts a wave always but treats it as a boss wave
    * only during the boss fight, restarting the countdown at 40. It then spawns the next batch.
    */
   public void updateCounters(float delta) {
      char current = this.controlKey;
      boolean bossWave;
      if (current != 'P' && current != 'C' && current != 'R' && current != 'T' && current != 'U' && current != 'M' && current != 'O' && current != 'A' && current != 'D' && current != 'S' && current != 'E' && current != 'H' && current != 'B') {
         if (current == 'W') {
            ++this.waveNumber;
            if (this.battleActive) {
               CountdownBar gauge = this.enemyGauge;
               if (gauge != null) {
                  gauge.restart(40.0F);
               }

               bossWave = true;
            } else {
               bossWave = false;
            }
         } else {
            bossWave = false;
         }
      } else {
         this.battleActive = true;
         ++this.waveNumber;
         bossWave = true;
      }

      if (bossWave) {
         // The boss button is made visible only on the first boss wave of a stage.
         if (this.waveNumber <= 1) {
            this.bossButton.isChecked();
            this.bossButton.setVisible(true);
         }
      } else {
         this.bossButton.isVisible();
      }

      this.spawnMonsters(delta);
   }

   /**
    * Sets the bar's range to the number of queued monsters and its value to 0. act later sets the
    * value to GameUtils.pageSize.
    */
   public void showProgress(int count) {
      this.progressBar.setVisible(true);
      this.progressBar.setAnimateDuration(0.2F);
      this.progressBar.setRange(0.0F, (float)count);
      this.progressBar.setValue(0.0F);
   }

   /**
    * Adds the HUD widgets to the stage and creates bossGauge, enemyGauge and extraBadge;
    * enemyGauge is placed 22 below bossGauge. The header listener opens the stage info dialog only
    * in mode 'W'. The boss button starts or leaves the 'W' boss fight, and in side modes either
    * asks for confirmation or ends the run.
    */
   public void initUi() {
      Button.ButtonStyle frameStyle = new ImageButton.ImageButtonStyle();
      frameStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("item_frame_n"));
      frameStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("item_frame_f"));
      TextButton.TextButtonStyle priceStyle = new TextButton.TextButtonStyle();
      priceStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
      priceStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Price_entry_bg"));
      this.headerPanel.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            BattleStage owner = BattleStage.this;
            if (owner.controlKey == 'W') {
               if (owner.stageInfoDialog == null) {
                  Window.WindowStyle style = new Window.WindowStyle();
                  style.titleFont = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
                  style.stageBackground = GameUtils.getDimBackground();
                  BattleStage.this.stageInfoDialog = new StageSelectScreen("", style, BattleStage.this);
                  GameUtils.dialogs.put("stageInfoDialog", BattleStage.this.stageInfoDialog);
               }

               // The dialog is filled with the current stage before it is shown and resized.
               owner.stageInfoDialog.showItem(owner.getStageId());
               owner.stageInfoDialog.show(owner.stage, null);
               BattleStage.this.stageInfoDialog.setBounds((float)(Assets.designWidth / 2 - 350), (float)(Assets.designHeight / 2 - 600), 700.0F, 1200.0F);
            }

         }
      });
      this.stage.addActor(this.bossVsImage);
      this.stage.addActor(this.bossNameLabel);
      this.stage.addActor(this.headerPanel);
      this.stage.addActor(this.bossButton);
      this.stage.addActor(this.playNextCheck);
      this.stage.addActor(this.progressBar);
      this.stage.addActor(this.chestIcon);
      this.stage.addActor(this.timeIcon);
      this.stage.addActor(this.timeLabel);
      this.stage.addActor(this.background);
      this.bossGauge = new HpBar(0.0F, 100.0F);
      this.bossGauge.setSize(260.0F, 25.0F);
      this.bossGauge.setPosition((float)(Assets.designWidth / 2 - 130), this.headerPanel.getY() - 35.0F);
      this.bossGauge.setVisible(false);
      this.stage.addActor(this.bossGauge);
      TextureRegion barRegion = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Bar_Sky_Front"));
      barRegion.setRegionWidth(16);
      ProgressBar.ProgressBarStyle gaugeStyle = new ProgressBar.ProgressBarStyle();
      gaugeStyle.knobBefore = new TextureRegionDrawable(barRegion);
      gaugeStyle.knob = GameUtils.createColoredTexture(0, 10, Color.BLACK);
      this.enemyGauge = new CountdownBar(0.0F, 20.0F, 1.0F, false, gaugeStyle);
      this.enemyGauge.setBounds((float)(Assets.designWidth / 2 - 126), this.bossGauge.getY() - 22.0F, 252.0F, 16.0F);
      this.enemyGauge.setVisible(false);
      this.stage.addActor(this.enemyGauge);
      this.bossButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            BattleStage owner = BattleStage.this;
            char current = owner.controlKey;
            char nextReason = 'B';
            // In 'W' during the boss fight the button gives up the fight (reason 'f'). Otherwise
            // it removes the tutorial pointer and falls through to startStage with 'B', which
            // starts the boss fight.
            if (current == 'W') {
               if (owner.battleActive) {
                  SoundManager.getInstance().playSoundVolume("fail", 0.4F);
                  owner.startStage(owner.stageId, 'f');
                  return;
               }

               GameData.getInstance().getFingerHint().remove();
               SoundManager.getInstance().playEffect("uiClick2");
            } else {
               // These modes ask before leaving. On confirm, modes other than C, R, B, O and W
               // (that is M, A and D) are first paid through handleBattleReward with cleared =
               // false, then the stage restarts with 'f'.
               if (current == 'M' || current == 'C' || current == 'R' || current == 'B' || current == 'O' || current == 'A' || current == 'D') {
                  if (owner.cancelCallback == null) {
                     owner.cancelCallback = new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                           try {
                              GameUtils.confirmDialog().hide(null);
                              BattleStage battle = BattleStage.this;
                              char latest = battle.controlKey;
                              if (latest != 'C' && latest != 'R' && latest != 'B' && latest != 'O' && latest != 'W') {
                                 battle.handleBattleReward(latest, false);
                              }

                              battle.startStage(battle.stageId, 'f');
                           } catch (Exception e) {
                              e.printStackTrace();
                           }

                        }
                     };
                  }

                  char latest = BattleStage.this.controlKey;
                  // C, R, B and O use the cancel1 message; the other confirming modes use cancel2.
                  String message = latest != 'C' && latest != 'R' && latest != 'B' && latest != 'O'
                        ? GameUtils.localize("confirm.battle.cancel2") : GameUtils.localize("confirm.battle.cancel1");
                  GameUtils.showConfirmDialog(BattleStage.this.stage).configure("battleCancel", BattleStage.this.cancelCallback, GameUtils.localize("other.notice"), message, "", "");
                  return;
               }

               // Every other mode leaves with reason 'N'. Mode S is paid first and the rest play
               // the fail sound.
               nextReason = 'N';
               if (current == 'S') {
                  owner.handleBattleReward(current, false);
               } else {
                  SoundManager.getInstance().playSoundVolume("fail", 0.4F);
               }
            }

            owner.startStage(owner.stageId, nextReason);
         }
      });
      this.extraBadge = new SkillIconBar();
      this.extraBadge.setPosition(this.progressBar.getX(), this.progressBar.getY() - 36.0F);
      this.stage.addActor(this.extraBadge);
      this.resultDialog = new VictoryBanner();
   }

   /**
    * Starts a main stage in mode 'W'. reason 'A' comes from the constructor and skips the
    * backdrop, 'B' starts the boss fight, and 'F' shows the fail guide. The reason is also passed
    * to resetStage, which uses 'B' to pick the boss layout and music.
    */
   public void startStage(String id, char reason) {
      this.controlKey = 'W';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(reason);
      this.dispatchEvent("stageInit");
      BattleUnit mimic = this.mimicMonster;
      if (mimic != null) {
         mimic.dead = false;
      }

      // The title shows when the id changes on a call with any reason other than 'A', and always
      // when the region changes below.
      boolean titleChanged = reason != 'A' && this.stageId != id;
      String stageText = GameUtils.orEmptyString(id);
      int stageNumber = Integer.parseInt(stageText);
      int maxStage = GameUtils.maxStageLevel;
      // Stage numbers above GameUtils.maxStageLevel are lowered to it.
      if (stageNumber >= maxStage) {
         stageNumber = maxStage;
      }

      this.stageId = GameUtils.encodeInt(stageNumber);
      int previous = stageNumber - 1;
      // tier groups stages in blocks of 200: stage 200 is tier 0 and stage 201 is tier 1. region
      // and bossIndex come from the GameUtils stage helpers.
      int tier = previous / 200;
      int region = GameUtils.getStageLevel(stageNumber);
      int bossIndex = GameUtils.getStageRemainder(stageNumber) - 1;

      try {
         double[][][][] table = StageStatTable.stats;
         // When StageStatTable has no data for this tier or region, or computeStats throws, the
         // method restarts itself one stage lower with 'N'.
         if (tier >= table.length || region >= table[tier].length) {
            this.startStage(GameUtils.encodeInt(previous), 'N');
            return;
         }

         // Mode 'W' gets no boss override in computeStats, so the boss values come straight from
         // the table.
         this.computeStats(stageNumber, this.spawnCount, 0);
      } catch (Exception e) {
         e.printStackTrace();
         this.startStage(GameUtils.encodeInt(previous), 'N');
         return;
      }

      String regionKey = Integer.toString(region);
      this.headerPanel.setText(GameUtils.localize("stage.info." + region) + " " + GameUtils.formatStageLabel(stageNumber));
      JsonValue info = this.stageInfo;
      if (info == null || !info.name.equals(regionKey)) {
         info = this.stageTable.get(regionKey);
         this.stageInfo = info;
         titleChanged = true;
      }

      if (titleChanged) {
         this.showStartTitle();
         this.titleLabel.setText(GameUtils.localize("stage.info." + region) + " " + GameUtils.formatStageLabel(stageNumber));
         this.subtitleLabel.setText("STAGE " + stageText);
      }

      if (info != null) {
         int groupCount;
         // A boss fight queues no regular groups; ordinary waves get 9 groups.
         if (reason == 'B') {
            this.battleActive = true;
            groupCount = 0;
         } else {
            groupCount = 9;
         }

         if (!this.battleActive) {
            String[] monstersA = info.getString("monstersA").split(",");
            String[] monstersB = info.getString("monstersB").split(",");
            int groupSize;
            // Stages up to 19 use 10-monster groups with patterns 0–3, later stages 12-monster
            // groups with patterns 4–7, giving 90 or 108 regulars before the mimic.
            if (stageNumber <= 19) {
               this.patternIndex = MathUtils.random(0, 3);
               groupSize = 10;
            } else {
               this.patternIndex = MathUtils.random(4, 7);
               groupSize = 12;
            }

            int total = 0;
            for (int g = 0; g < groupCount; g++) {
               total += groupSize;
               this.groupSizes.add(groupSize);
            }

            int inColumn = 0;
            int column = 0;
            String side = "A";
            // The name is drawn before the column advances. Columns 0 and 1 take monstersA and
            // later columns monstersB. With pattern {2,3,2,3}, monsters 1–5 come from A and 6–10
            // from B; at the last column, column goes back to 0 and side back to A, so every group
            // repeats the split.
            for (int n = 0; n < total; n++) {
               String name = side.equals("A") ? monstersA[MathUtils.random(0, monstersA.length - 1)] : monstersB[MathUtils.random(0, monstersB.length - 1)];
               int[] pattern = this.groupPatterns[this.patternIndex];
               if (inColumn >= pattern[column] - 1) {
                  if (column >= pattern.length - 1) {
                     column = 0;
                  } else {
                     column++;
                  }

                  if (column <= 1) {
                     inColumn = 0;
                     side = "A";
                  } else {
                     side = "B";
                     inColumn = 0;
                  }
               } else {
                  inColumn++;
               }

               this.spawnQueue.add(name + ",G");
            }

            // The single mimic group is appended last and the list reversed, so pop() returns the
            // regular groups first and the mimic last.
            this.groupSizes.add(1);
            this.spawnQueue.add("mimic,O");
            this.groupSizes.reverse();
            this.showProgress(this.spawnQueue.size);
         } else {
            // Boss fight layout: progress, timer and gauges are hidden, the VS art is shown, and
            // the boss is picked by bossIndex modulo the list length.
            this.progressBar.setVisible(false);
            this.timeLabel.setVisible(false);
            this.timeIcon.setVisible(false);
            this.bossGauge.setVisible(false);
            this.enemyGauge.setVisible(false);
            this.bossNameLabel.setText(this.headerPanel.getText());
            this.bossVsImage.setVisible(true);
            this.bossNameLabel.setVisible(true);
            String[] bosses = info.getString("bossMonsters").split(",");
            String bossName = bosses[bossIndex % bosses.length];
            // A boss drawn from the bossMonster2 atlas that is not loaded yet starts an
            // asynchronous load with a wait popup; bossIntro makes act hold back spawning until
            // the load finishes.
            if (GameData.getInstance().monsterData.get(bossName).getString("atlas").equals("bossMonster2/bossMonster2") && !Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
               LoadingPopup popup = GameUtils.getHelpDialog();
               popup.showMessage(GameUtils.localize("other.wait"));
               this.stage.addActor(popup);
               Assets.manager.load(Assets.bossMonster2AtlasPath, TextureAtlas.class);
               this.bossIntro = true;
            }

            this.groupSizes.add(1);
            this.spawnQueue.add(bossName + ",B");
            // battleActive is already true, so "stageReady" moves the team off-screen; invincible
            // makes act run the intro countdown instead of the on-screen check.
            this.dispatchEvent("stageReady");
            this.invincible = true;
         }

         // The first stage after construction skips the fade.
         if (reason != 'A') {
            this.backdrop.start();
            Group effectGroup = GameUtils.mainHud;
            if (effectGroup != null) {
               effectGroup.addActor(this.backdrop);
            }
         }

         this.setMapFromStage("", this.stageInfo);
      }

      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      this.godMode = true;
      this.waveNumber = 0;
      GameUtils.trace("==start====");
      if (reason == 'F' && !GameUtils.idleScreenShown) {
         GameUtils.showGuideDialog(this.stage, "fail");
      }

      // The tutorial pointer appears only while quest QM0 is current and unfinished, on stages up
      // to 20 outside a boss fight. dragging lets it take itself away.
      if (stageNumber <= 20 && !this.battleActive && GameData.getInstance().getGuideQuestId().equals("QM0") && !GameData.getInstance().isTutorialDone()) {
         FingerHintPointer pointer = GameData.getInstance().getFingerHint();
         pointer.showAtState(450.0F, 1135.0F, false);
         pointer.dragging = true;
         this.stage.addActor(pointer);
      }

   }

   public boolean isBattleActive() {
      return this.battleActive;
   }

   /**
    * Pops one batch size, lays out its positions and turns that many queue entries from the front
    * into units added to the scene and to monsters. An empty groupSizes, or any exception while
    * spawning, restarts the main stage with 'N'.
    */
   public void spawnMonsters(float delta) {
      try {
         int stageNumber = Integer.parseInt(GameUtils.orEmptyString(this.stageId));
         if (this.groupSizes.size <= 0) {
            this.startStage(this.stageId, 'N');
            return;
         }

         // Mode 'M' scales its rewards with the saved wave; every other mode uses the stage
         // number.
         int level = this.controlKey == 'M' ? GameSave.getInstance().getWave() : stageNumber;
         int groupSize = this.groupSizes.pop().intValue();
         Iterator<String> iterator = this.spawnQueue.iterator();
         // Positions are computed before spawnCount is incremented, and computeSpawnSlots clears
         // firstFrame, so only the first batch gets the far start position.
         String[] slots = this.computeSpawnSlots(this.spawnCount, groupSize);
         ++this.spawnCount;
         int spawned = 0;
         while (iterator.hasNext()) {
            String[] entry = iterator.next().split(",");
            String name = entry[0];
            String type = entry[1];
            // Mode 'M' recomputes stats for each monster from mimicLevels[waveIndex], clamped to
            // the last entry: with five levels, the eighth monster (waveIndex 7) uses level index
            // 4.
            if (this.controlKey == 'M') {
               int[] levels = RewardTable.mimicLevels;
               int index = this.waveIndex;
               if (index > levels.length - 1) {
                  index = levels.length - 1;
               }

               this.computeStats(levels[index], this.spawnCount, 0);
            }

            double hp = this.stats.get("hp").doubleValue();
            double power = this.stats.get("power").doubleValue();
            // Bosses use the boss values. A mode 'U' abominationBoss recomputes them from dungeon
            // column 2 with power scale 3; computeStats rewrites the shared stats map, so the
            // dodge read below and any later spawns see the recomputed values.
            if (type.equals("B")) {
               hp = this.stats.get("hpB").doubleValue();
               power = this.stats.get("powerB").doubleValue();
               if (this.controlKey == 'U' && name.equals("abominationBoss")) {
                  int[] row = RewardTable.dungeonStages[GameUtils.parseIntSafe(this.stageKey) - 1];
                  hp = this.computeStats(row[0], row[2], 3).get("hpB");
               }
            }

            float dodge = (float)this.stats.get("dodge").doubleValue();
            String levelValue = GameUtils.encodeDouble(GameUtils.calcGoldCurve(level));
            String[] position = slots[spawned].split(":");
            float x = Float.parseFloat(position[0]);
            float y = Float.parseFloat(position[1]);
            BattleUnit unit;
            // Names found in monsterData become pooled Monster instances, except in modes P and S,
            // which reuse the single promoMonster. The listed boss names each map to their own
            // single object.
            if (GameData.getInstance().monsterData.get(name) != null) {
               char current = this.controlKey;
               if (current == 'P') {
                  if (this.promoMonster == null) {
                     this.promoMonster = new PromoMonster();
                  }

                  unit = this.promoMonster;
               } else if (current != 'S') {
                  unit = Pools.obtain(Monster.class);
               } else {
                  if (this.promoMonster == null) {
                     this.promoMonster = new PromoMonster();
                  }

                  unit = this.promoMonster;
               }
            } else if (name.equals("demonBoss")) {
               if (this.demonMonster == null) {
                  this.demonMonster = new ChaosDemonBoss();
               }

               unit = this.demonMonster;
            } else if (name.equals("ancientBoss")) {
               if (this.ancientMonster == null) {
                  this.ancientMonster = new AncientBoss();
               }

               unit = this.ancientMonster;
            } else if (name.equals("dragonBossMonster")) {
               if (this.dragonMonster == null) {
                  this.dragonMonster = new DragonBoss();
               }

               unit = this.dragonMonster;
            } else if (name.equals("attrBoss1Monster")) {
               if (this.attrMonster1 == null) {
                  this.attrMonster1 = new BuffBoss();
               }

               unit = this.attrMonster1;
            } else if (name.equals("attrBoss2Monster")) {
               if (this.attrMonster2 == null) {
                  this.attrMonster2 = new GorgonBoss();
               }

               unit = this.attrMonster2;
            } else if (name.equals("mimic")) {
               if (this.mimicMonster == null) {
                  this.mimicMonster = new MimicMonster();
               }

               unit = this.mimicMonster;
               // The mimic gets four times the regular hp.
               hp *= 4.0D;
            } else {
               unit = null;
            }

            String hpText = GameUtils.encodeDouble(hp);
            String powerText = GameUtils.encodeDouble(power);
            unit.setUnitType(name, type);
            unit.spawnAt(x, y, this.controlKey, this, this.units, hpText, powerText, levelValue, dodge, 0.0F, level, GameUtils.orEmptyString(this.stageKey));
            unit.setTouchable(Touchable.disabled);
            this.monsters.add(unit);
            this.scene.addActor(unit);
            // Removing through the iterator takes the entry off the queue, so the queue shrinks by
            // exactly the units spawned. The loop also ends early if the queue runs out before
            // groupSize.
            iterator.remove();
            ++spawned;
            ++this.waveIndex;
            if (spawned >= groupSize) {
               break;
            }
         }

         // Mode 'D' spends one saved "keyD" each time a batch spawns; its queue holds a single
         // boss group.
         if (this.controlKey == 'D') {
            int keys = Integer.parseInt(GameSave.getInstance().getValue("keyD"));
            GameSave.getInstance().putInt("keyD", keys - 1);
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.startStage(this.stageId, 'N');
      }
   }

   /**
    * Draws both tiles of each layer (the right tile 3.5 px left to hide the seam) unless the idle
    * screen is shown, then scrolls the layer. While hero.cooldownActive is set, layers slide back
    * by dragAmount until the pull ends. Otherwise they advance with the hero only when godMode is
    * set and neither slow motion nor pause is on. A layer past its edge is wrapped by
    * snapToTarget.
    */
   public void renderBackground(SpriteBatch batch, float delta) {
      for (int i = 0; i < this.bgCount; ++i) {
         if (!GameUtils.idleScreenShown) {
            Rectangle box = this.scrollBoxes[i];
            batch.draw(this.backgrounds[i], box.x, box.y, box.width, box.height);
            Rectangle next = this.parallaxBoxes[i];
            batch.draw(this.backgrounds[i], next.x - 3.5F, next.y, next.width, this.scrollBoxes[i].height);
         }

         if (this.hero.cooldownActive) {
            if (GameData.getInstance().slowMotion) {
               continue;
            }

            float distance = this.dragAmount();
            // dragAmount reaches 40 once stateTimer hits 0.25 s; that ends the cooldown and resets
            // the hero.
            if (distance >= 40.0F) {
               Hero lead = this.hero;
               lead.cooldownActive = false;
               lead.resetAll();
               continue;
            }

            // pullDistance grows once per layer per frame and stops the backward slide after
            // passing pullLimit or while paused.
            if (!((this.pullDistance += distance) <= this.pullLimit) || GameUtils.paused) {
               continue;
            }

            if (!this.isBeyondEdgeAt(i, delta, distance)) {
               this.retreatBoxes(i, delta, distance);
               continue;
            }
         } else {
            if (!this.godMode || GameData.getInstance().slowMotion || GameUtils.paused) {
               continue;
            }

            if (!this.isBeyondEdge(i, delta)) {
               this.advanceBoxes(i, delta);
               continue;
            }
         }

         this.snapToTarget(i, delta);
      }

   }

   /**
    * Fills spawnSlots with "x:y" strings for one batch and returns that shared array. The start x
    * is 1500 (1600 in mode S) for the first batch, then 1200, or 1000 in modes T, B, U, O and R.
    * Rows sit at heroY and heroY ± 30 or 50, and many slots get up to 30 px of random x jitter.
    */
   public String[] computeSpawnSlots(int wave, int count) {
      int index = 0;
      float x;
      if (this.firstFrame) {
         this.firstFrame = false;
         if (this.controlKey == 'S') {
            x = 1600.0F;
         } else {
            x = 1500.0F;
         }
      } else {
         char current = this.controlKey;
         // Reads as: 'W', or any mode outside T, B, U, O and R, uses 1200.
         if (current == 'W' || current != 'T' && current != 'B' && current != 'U' && current != 'O' && current != 'R') {
            x = 1200.0F;
         } else {
            x = 1000.0F;
         }
      }

      char current = this.controlKey;
      if (current == 'W') {
         // A 'W' boss stands at x = 420 in the fight; a lone non-boss entry stands at the batch
         // start.
         if (count == 1) {
            if (this.battleActive) {
               this.spawnSlots[0] = "420:" + this.heroY;
            } else {
               this.spawnSlots[0] = x + ":" + this.heroY;
            }
         } else {
            // One column per pattern entry: 2 monsters at heroY ∓ 30, or 3 at heroY - 30, heroY
            // and heroY + 30, with columns 220 apart. Pattern {2,3,2,3} from x = 1200 fills
            // columns at about 1200, 1420, 1640 and 1860, each with x jitter up to +30.
            int[] pattern = this.groupPatterns[this.patternIndex];
            int gap = 220;
            int slot = 0;
            for (; index < pattern.length; ++index) {
               int column = pattern[index];
               if (index == pattern.length - 1) {
                  gap = 280;
               }

               if (column == 2) {
                  float maxX = x + 30.0F;
                  this.spawnSlots[slot] = MathUtils.random(x, maxX) + ":" + (this.heroY - 30.0F);
                  this.spawnSlots[slot + 1] = MathUtils.random(x, maxX) + ":" + (this.heroY + 30.0F);
                  x += (float)gap;
                  slot += 2;
               } else if (column == 3) {
                  float maxX = x + 30.0F;
                  this.spawnSlots[slot] = MathUtils.random(x, maxX) + ":" + (this.heroY - 30.0F);
                  this.spawnSlots[slot + 1] = MathUtils.random(x, maxX) + ":" + this.heroY;
                  this.spawnSlots[slot + 2] = MathUtils.random(x, maxX) + ":" + (this.heroY + 30.0F);
                  x += (float)gap;
                  slot += 3;
               }
            }
         }
      } else if (current == 'T') {
         if (count == 1) {
            this.spawnSlots[0] = x + ":" + this.heroY;
         } else {
            for (; index < count; ++index) {
               this.spawnSlots[index] = x + ":" + this.heroY;
               x += 120.0F;
            }
         }
      } else if (current == 'U') {
         // 'U' uses a fixed 20-slot formation across seven columns about 300 apart, matching the
         // 20-monster groups built in startDungeonStage; slot 19, the boss, stands 300 past the
         // last column. A lone boss stands at x + 350.
         if (count == 1) {
            this.spawnSlots[0] = x + 350.0F + ":" + this.heroY;
         } else {
            this.spawnSlots[0] = x + ":" + (this.heroY - 30.0F);
            this.spawnSlots[1] = x + ":" + (this.heroY + 30.0F);
            float second = x + 300.0F;
            float secondMax = second + 30.0F;
            this.spawnSlots[2] = MathUtils.random(second, secondMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[3] = MathUtils.random(second, secondMax) + ":" + this.heroY;
            this.spawnSlots[4] = MathUtils.random(second, secondMax) + ":" + (this.heroY + 30.0F);
            float third = second + 300.0F;
            float thirdMax = third + 30.0F;
            this.spawnSlots[5] = MathUtils.random(third, thirdMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[6] = MathUtils.random(third, thirdMax) + ":" + (this.heroY + 30.0F);
            float fourth = third + 300.0F;
            float fourthMax = fourth + 30.0F;
            this.spawnSlots[7] = MathUtils.random(fourth, fourthMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[8] = MathUtils.random(fourth, fourthMax) + ":" + (this.heroY + 30.0F);
            this.spawnSlots[9] = fourth + ":" + (this.heroY - 30.0F);
            this.spawnSlots[10] = fourth + ":" + (this.heroY + 30.0F);
            float fifth = fourth + 300.0F;
            float fifthMax = fifth + 30.0F;
            this.spawnSlots[11] = MathUtils.random(fifth, fifthMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[12] = MathUtils.random(fifth, fifthMax) + ":" + this.heroY;
            this.spawnSlots[13] = MathUtils.random(fifth, fifthMax) + ":" + (this.heroY + 30.0F);
            float sixth = fifth + 300.0F;
            float sixthMax = sixth + 30.0F;
            this.spawnSlots[14] = MathUtils.random(sixth, sixthMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[15] = MathUtils.random(sixth, sixthMax) + ":" + (this.heroY + 30.0F);
            float seventh = sixth + 300.0F;
            float seventhMax = seventh + 30.0F;
            this.spawnSlots[16] = MathUtils.random(seventh, seventhMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[17] = MathUtils.random(seventh, seventhMax) + ":" + this.heroY;
            this.spawnSlots[18] = MathUtils.random(seventh, seventhMax) + ":" + (this.heroY + 30.0F);
            this.spawnSlots[19] = seventh + 300.0F + ":" + this.heroY;
         }
      } else if (current == 'M') {
         if (count >= 5) {
            for (; index < count; ++index) {
               this.spawnSlots[index] = x + ":" + this.heroY;
               x += 150.0F;
            }
         } else {
            this.spawnSlots[0] = x + ":" + this.heroY;
            this.spawnSlots[1] = x + 200.0F + ":" + this.heroY;
         }
      } else if (count == 1) {
         if (current == 'D') {
            this.spawnSlots[0] = "300:" + this.heroY;
         } else if (current == 'P') {
            this.spawnSlots[0] = "300:" + this.heroY;
         } else if (current == 'X') {
            this.spawnSlots[0] = "350:" + this.heroY;
         } else if (current == 'O') {
            this.spawnSlots[0] = "1200:" + this.heroY;
         } else if (current == 'A') {
            this.spawnSlots[0] = "100:" + this.heroY;
         } else if (current == 'E') {
            if (GameData.getInstance().attrType.equals("1")) {
               this.spawnSlots[0] = "200:" + this.heroY;
            } else {
               this.spawnSlots[0] = "350:" + this.heroY;
            }
         } else {
            this.spawnSlots[0] = x + ":" + this.heroY;
         }
      } else if (count == 8) {
         if (current == 'O') {
            this.spawnSlots[0] = MathUtils.random(x - 30.0F, x + 30.0F) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[1] = MathUtils.random(x - 30.0F, x + 30.0F) + ":" + (this.heroY + 30.0F);
            float second = x + 200.0F;
            this.spawnSlots[2] = MathUtils.random(second - 30.0F, second + 30.0F) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[3] = MathUtils.random(second - 30.0F, second + 30.0F) + ":" + (this.heroY + 30.0F);
            float third = second + 300.0F;
            this.spawnSlots[4] = MathUtils.random(third - 30.0F, third + 30.0F) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[5] = MathUtils.random(third - 30.0F, third + 30.0F) + ":" + (this.heroY + 30.0F);
            float fourth = third + 200.0F;
            this.spawnSlots[6] = MathUtils.random(fourth - 30.0F, fourth + 30.0F) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[7] = MathUtils.random(fourth - 30.0F, fourth + 30.0F) + ":" + (this.heroY + 30.0F);
         } else {
            for (; index < 8; ++index) {
               this.spawnSlots[index] = x + ":" + this.heroY;
               x += 90.0F;
            }
         }
      } else if (count == 10) {
         // 'C' groups of ten form three 3-unit wedges 150 apart with the boss 300 beyond the last;
         // 'O' groups of ten use pairs and triples, with a 500 gap before the third column.
         if (current == 'C') {
            float offset = x + 30.0F;
            this.spawnSlots[0] = offset + ":" + (this.heroY - 50.0F);
            this.spawnSlots[1] = x + ":" + this.heroY;
            this.spawnSlots[2] = offset + ":" + (this.heroY + 50.0F);
            float second = x + 150.0F;
            float secondOffset = second + 30.0F;
            this.spawnSlots[3] = secondOffset + ":" + (this.heroY - 50.0F);
            this.spawnSlots[4] = second + ":" + this.heroY;
            this.spawnSlots[5] = secondOffset + ":" + (this.heroY + 50.0F);
            float third = second + 150.0F;
            float thirdOffset = 30.0F + third;
            this.spawnSlots[6] = thirdOffset + ":" + (this.heroY - 50.0F);
            this.spawnSlots[7] = third + ":" + this.heroY;
            this.spawnSlots[8] = thirdOffset + ":" + (this.heroY + 50.0F);
            this.spawnSlots[9] = third + 150.0F + 150.0F + ":" + this.heroY;
         } else if (current == 'O') {
            this.spawnSlots[0] = x + ":" + (this.heroY - 30.0F);
            this.spawnSlots[1] = x + ":" + (this.heroY + 30.0F);
            float second = x + 300.0F;
            float secondMax = second + 30.0F;
            this.spawnSlots[2] = MathUtils.random(second, secondMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[3] = MathUtils.random(second, secondMax) + ":" + (this.heroY + 30.0F);
            float third = second + 500.0F;
            float thirdMax = third + 30.0F;
            this.spawnSlots[4] = MathUtils.random(third, thirdMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[5] = MathUtils.random(third, thirdMax) + ":" + this.heroY;
            this.spawnSlots[6] = MathUtils.random(third, thirdMax) + ":" + (this.heroY + 30.0F);
            float fourth = third + 300.0F;
            float fourthMax = fourth + 30.0F;
            this.spawnSlots[7] = MathUtils.random(fourth, fourthMax) + ":" + (this.heroY - 30.0F);
            this.spawnSlots[8] = MathUtils.random(fourth, fourthMax) + ":" + this.heroY;
            this.spawnSlots[9] = MathUtils.random(fourth, fourthMax) + ":" + (this.heroY + 30.0F);
         }
      } else if (count == 30) {
         if (current == 'R') {
            // 'R' lines are spaced 140 apart, with a wider 200 gap before the last unit, the boss
            // of each 30 group.
            for (; index < 30; ++index) {
               this.spawnSlots[index] = x + ":" + this.heroY;
               if (index == 28) {
                  x += 200.0F;
               } else {
                  x += 140.0F;
               }
            }
         }
      } else if (current == 'R') {
         for (; index < count; ++index) {
            this.spawnSlots[index] = x + ":" + this.heroY;
            if (index == count - 2) {
               x += 200.0F;
            } else {
               x += 140.0F;
            }
         }
      } else if (current == 'B') {
         if (count == 1) {
            this.spawnSlots[0] = x + ":" + this.heroY;
         } else {
            for (; index < count; ++index) {
               this.spawnSlots[index] = x + ":" + this.heroY;
               x += 140.0F;
            }
         }
      }

      return this.spawnSlots;
   }

   public void setWarningVisible(boolean visible) {
      Actor icon = this.warningIcon;
      if (icon != null) {
         icon.setVisible(visible);
      }

   }

   /**
    * Reads "map" (comma-separated, one chosen at random), optional "mapSub", and the sub-layer
    * size "mW" and "mH" from a stage-table node; a node without map, mW or mH makes the getters
    * throw.
    */
   public void setMapFromStage(String map, JsonValue node) {
      String[] maps = node.getString("map").split(",");
      this.setMapBackground(maps.length > 1 ? maps[MathUtils.random(0, maps.length - 1)] : maps[0], node.has("mapSub") ? node.getString("mapSub") : "", node.getInt("mW"), node.getInt("mH"));
   }

   /**
    * Chooses the main layer's size and top by mode: W, C, H, M, S 1400×790; P, T 1200×790; R, B
    * 1300×790; O 1400×775; A 1450×810; U 1200×740, all at y = 570; D uses the sub size and E
    * 1400×700, both at 580; other modes 1480×700 at 580. The sub layer always sits at y = 570 with
    * the given size.
    */
   public void setMapBackground(String map, String subMap, int subWidth, int subHeight) {
      this.bgCount = 0;
      char current = this.controlKey;
      int width = 1400;
      int height = 790;
      int top;
      if (current != 'W' && current != 'C' && current != 'H') {
         if (current != 'P') {
            if (current == 'R' || current == 'B') {
               width = 1300;
               top = 570;
            } else if (current != 'T') {
               if (current == 'O') {
                  height = 775;
                  top = 570;
               } else if (current == 'A') {
                  width = 1450;
                  height = 810;
                  top = 570;
               } else {
                  top = 580;
                  if (current == 'D') {
                     width = subWidth;
                     height = subHeight;
                  } else if (current == 'M' || current == 'S') {
                     top = 570;
                  } else if (current != 'U') {
                     height = 700;
                     if (current != 'E') {
                        width = 1480;
                     }
                  } else {
                     height = 740;
                     top = 570;
                     width = 1200;
                  }
               }
            } else {
               top = 570;
               width = 1200;
            }
         } else {
            top = 570;
            width = 1200;
         }
      } else {
         top = 570;
      }

      TextureAtlas atlas = GameUtils.getAtlas("map");
      int layer = this.bgCount;
      // The TextureRegion objects are created once and then re-pointed with setRegion only when
      // the map name differs.
      if (this.backgrounds[layer] == null) {
         this.backgrounds[layer] = new TextureRegion(atlas.findRegion(map));
      } else if (!this.mapName.equals(map)) {
         this.backgrounds[this.bgCount].setRegion(new TextureRegion(atlas.findRegion(map)));
      }

      Rectangle box = this.scrollBoxes[this.bgCount];
      int half = width / 2;
      float y = (float)top;
      // Tiles start at -half and +half: width 1400 gives a left tile over -700..700 and a right
      // tile over 700..2100.
      if (box == null) {
         this.scrollBoxes[this.bgCount] = new Rectangle((float)(0 - half), y, (float)width, (float)height);
         this.parallaxBoxes[this.bgCount] = new Rectangle((float)half, y, this.scrollBoxes[this.bgCount].getWidth(), this.scrollBoxes[this.bgCount].getHeight());
      } else {
         box.set((float)(0 - half), y, (float)width, (float)height);
         this.parallaxBoxes[this.bgCount].set((float)half, y, this.scrollBoxes[this.bgCount].getWidth(), this.scrollBoxes[this.bgCount].getHeight());
      }

      this.mapName = map;
      // bgCount becomes 1 and rises to 2 only when a sub map is given, which is what tells
      // renderBackground whether to draw layer 1.
      this.bgCount = 1;
      if (subMap.length() > 0) {
         if (this.backgrounds[this.bgCount] == null) {
            this.backgrounds[this.bgCount] = new TextureRegion(atlas.findRegion(subMap));
         } else if (!this.mapSubName.equals(subMap)) {
            this.backgrounds[this.bgCount].setRegion(new TextureRegion(atlas.findRegion(subMap)));
         }

         Rectangle subBox = this.scrollBoxes[this.bgCount];
         int subHalf = subWidth / 2;
         float subY = 570.0F;
         if (subBox == null) {
            this.scrollBoxes[this.bgCount] = new Rectangle((float)(0 - subHalf), subY, (float)subWidth, (float)subHeight);
            this.parallaxBoxes[this.bgCount] = new Rectangle((float)subHalf, subY, (float)subWidth, (float)subHeight);
         } else {
            subBox.set((float)(0 - subHalf), subY, (float)subWidth, (float)subHeight);
            this.parallaxBoxes[this.bgCount].set((float)subHalf, subY, (float)subWidth, (float)subHeight);
         }

         this.bgCount = 2;
         this.mapSubName = subMap;
      }

   }

   /**
    * Offsets the five team slots behind and around the home point: home (290, 710) gives (210,
    * 670), (160, 740), (110, 670), (50, 725) and (5, 695).
    */
   public void setSpawnPositions(float x, float y) {
      this.spawnPositions[0][0] = x - 80.0F;
      this.spawnPositions[0][1] = y - 40.0F;
      this.spawnPositions[1][0] = x - 130.0F;
      this.spawnPositions[1][1] = y + 30.0F;
      this.spawnPositions[2][0] = x - 180.0F;
      this.spawnPositions[2][1] = y - 40.0F;
      this.spawnPositions[3][0] = x - 240.0F;
      this.spawnPositions[3][1] = y + 15.0F;
      this.spawnPositions[4][0] = x - 285.0F;
      this.spawnPositions[4][1] = y - 15.0F;
   }

   /**
    * Places the hero at the default home point with slot 0 and adds it to the scene.
    */
   public void initHero() {
      this.setSpawnPositions(290.0F, 710.0F);
      this.hero.initHero(290.0F, 710.0F, 0, "heroHero", this, this.units, this.monsters);
      this.scene.addActor(this.hero);
   }

   /**
    * First drops every unit whose name is not among the first maxSlots names (4, or 5 in D and A),
    * marking it with slot 99. Then each name that GameData can resolve to a unit is re-initialized
    * at its slot's position if its slot changed or it has no bodyBox, and added to units if
    * absent. Finally every unit is set to rank 'W', made untouchable and re-added to the scene.
    */
   public void arrangeTeam(String[] names) {
      char current = this.controlKey;
      int maxSlots = current != 'D' && current != 'A' ? 4 : 5;
      for (int i = this.units.size - 1; i >= 0; i--) {
         Hero unit = this.units.get(i);
         boolean remove = true;
         for (int n = 0; n < names.length; n++) {
            if (names[n].equals(unit.getName()) && n < maxSlots) {
               remove = false;
               break;
            }
         }

         if (remove) {
            this.units.removeIndex(i);
            unit.slot = 99;
            unit.remove();
         }
      }

      for (int slot = 0; slot < names.length; ++slot) {
         String name = names[slot];
         Hero unit = GameData.getInstance().getUnit(name);
         if (unit != null) {
            if (name.length() > 0 && slot < maxSlots) {
               int previous = unit.slot;
               if (previous != slot || unit.bodyBox == null) {
                  float[] position = this.spawnPositions[slot];
                  unit.initHero(position[0], position[1], slot, name, this, this.units, this.monsters);
                  unit.loadSkillBonuses();
                  unit.ready = true;
                  unit.walking = false;
                  // Units coming from slot 99 (newly joined) start 250 px left of their slot.
                  if (previous == 99) {
                     unit.setPosition(unit.getX() + -250.0F, unit.getY());
                  } else {
                     unit.setPosition(unit.getX(), unit.getY());
                  }
               }

               boolean missing = true;
               for (int i = 0; i < this.units.size; i++) {
                  if (name.equals(this.units.get(i).getName())) {
                     missing = false;
                     break;
                  }
               }

               if (missing) {
                  this.units.add(unit);
               }
            }

            // The slot is set to the name's index even for empty names or indexes past maxSlots.
            unit.slot = slot;
         }
      }

      for (int i = 0; i < this.units.size; ++i) {
         Hero unit = this.units.get(i);
         unit.rank = 'W';
         unit.setTouchable(Touchable.disabled);
         this.scene.addActor(unit);
      }

      HeroTeamPanel teamPanel = this.hero.teamPanel;
      if (teamPanel != null) {
         teamPanel.refresh();
      }

   }

   /**
    * Rebuilds the team slots around (x, y) and moves the hero, the units and a dragon with
    * skipSkill set to them, unless both heroX and heroY equal 710. The new home is stored
    * afterwards, so the test reads the previous home.
    */
   public void moveHomeTo(float x, float y) {
      if (710.0F != this.heroX || 710.0F != this.heroY) {
         this.setSpawnPositions(x, y);
         this.hero.updateXy(x, y);
         for (int i = 0; i < this.units.size; ++i) {
            Hero unit = this.units.get(i);
            // Each unit's slot indexes spawnPositions, so slots must stay within 0–4 here.
            float[] position = this.spawnPositions[unit.slot];
            unit.updateXy(position[0], position[1]);
         }

         Hero companion = this.dragon;
         if (companion != null && companion.skipSkill) {
            companion.updateXy(this.viewX, this.viewY);
         }
      }

      this.heroX = x;
      this.heroY = y;
   }

   /**
    * Writes the five stat keys and returns the shared map. Zero or negative hp or boss hp replaces
    * both hp values with Double.MAX_VALUE.
    */
   public HashMap<String, Double> setStats(double hp, double power, double bossHp, double bossPower, double dodge) {
      this.stats.put("hp", hp);
      this.stats.put("power", power);
      this.stats.put("hpB", bossHp);
      this.stats.put("powerB", bossPower);
      this.stats.put("dodge", dodge);
      if (hp <= 0.0D || bossHp <= 0.0D) {
         this.stats.put("hp", Double.MAX_VALUE);
         this.stats.put("hpB", Double.MAX_VALUE);
      }

      return this.stats;
   }

   /**
    * Builds the title panel on first call; every call then resets its Y and clears both labels, so
    * callers set the texts after calling this. Starting the timer lets draw show the panel for 1.5
    * s.
    */
   public void showStartTitle() {
      if (this.titlePanel == null) {
         this.titlePanel = new Table();
         this.titlePanel.setBounds((float)(Assets.designWidth / 2 - 240), (float)(Assets.designHeight / 2 + 270), 480.0F, 155.0F);
         this.titlePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("play_start_title_bg")));
         this.playIcon = new Image(GameUtils.getAtlas("icon").findRegion("home_button_play_icon"));
         this.playIcon.setBounds(this.titlePanel.getWidth() / 2.0F - 25.0F, 92.0F, 50.0F, 42.0F);
         this.titleLabel = new Label("", GameUtils.getPanelButtonStyle());
         this.titleLabel.setAlignment(1);
         this.titleLabel.setBounds(this.titlePanel.getWidth() / 2.0F - 100.0F, 38.0F, 200.0F, 30.0F);
         this.titleLabel.setColor(Color.TAN);
         this.subtitleLabel = new Label("", GameUtils.getPanelButtonStyle());
         this.subtitleLabel.setFontScale(1.05F);
         this.subtitleLabel.setAlignment(1);
         this.subtitleLabel.setBounds(this.titlePanel.getWidth() / 2.0F - 100.0F, 9.0F, 200.0F, 30.0F);
         this.titlePanel.addActor(this.playIcon);
         this.titlePanel.addActor(this.titleLabel);
         this.titlePanel.addActor(this.subtitleLabel);
      }

      this.titlePanel.setY((float)(Assets.designHeight / 2 + 270));
      this.titleLabel.setText("");
      this.subtitleLabel.setText("");
      if (this.controlKey == 'w') {
         if (!this.playIcon.getName().equals("home_button_play_icon")) {
            this.playIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("home_button_play_icon")));
            this.playIcon.setBounds((float)(Assets.designWidth / 2 - 25), (float)(Assets.designHeight / 2 + 132), 50.0F, 42.0F);
         }

         this.playIcon.setName("home_button_play_icon");
      }

      this.startTitleVisible = true;
      this.titleTimer = 0.0F;
   }

   /**
    * Returns the HUD and per-stage state to a fresh start for the mode already stored in
    * controlKey; reason only chooses the 'W' boss or normal layout. Speed control stays
    * user-selectable in modes W, R, C, T, S, P, M, H and B, and is forced to '1' and hidden
    * elsewhere. Damage and result totals in GameUtils, and slow motion, are zeroed.
    */
   public void resetStage(char reason) {
      char current = this.controlKey;
      if (current != 'W' && current != 'R' && current != 'C' && current != 'T' && current != 'S' && current != 'P' && current != 'M' && current != 'H' && current != 'B') {
         GameData.getInstance().setSpeed('1');
         Actor speedButton = this.hud.speedButton;
         if (speedButton != null) {
            speedButton.setVisible(false);
         }
      } else {
         GameData.getInstance().setSpeed(GameUtils.speedMode);
         Actor speedButton = this.hud.speedButton;
         if (speedButton != null) {
            speedButton.setVisible(true);
         }
      }

      this.firstFrame = true;
      this.bonusGroup = false;
      this.battleActive = false;
      this.dieHandled = false;
      this.confirmOpen = false;
      this.waveCleared = false;
      this.godMode = false;
      this.invincible = false;
      this.demonSpawned = false;
      this.engaged = false;
      this.bossIntro = false;
      this.elapsedTime = 0.0F;
      this.stateTimer = 0.0F;
      this.phaseTimer = 0.0F;
      this.roundTimer = 0.0F;
      this.holdTimer = 0.0F;
      this.holdLimit = 1.0F;
      this.waveNumber = 0;
      this.resetPending = true;
      this.startTitleVisible = false;
      this.spawnCount = 0;
      this.waveIndex = 0;
      this.totalMonsters = 1;
      TextButton header = this.headerPanel;
      if (header != null) {
         header.setText("");
      }

      Actor icon = this.warningIcon;
      if (icon != null) {
         icon.setVisible(false);
      }

      GameData.getInstance().setDouble("M_playTime", 0.0D);
      GameUtils.pageSize = 0;
      GameUtils.lastDamage = 0.0D;
      GameUtils.totalDamage = 0.0D;
      GameUtils.tickCount = 0;
      GameUtils.frameCount = 0;
      GameUtils.averageDamage = 0.0D;
      GameUtils.totalWins = 0;
      GameUtils.streakCount = 0;
      GameUtils.maxCombo = 0;
      GameUtils.minLevel = 0;
      GameUtils.reserveA = 0;
      GameUtils.reserveB = 0;
      GameData.getInstance().slowMotion = false;
      GameData.getInstance().slowMotionTime = 0.0F;
      Actor bossBar = this.bossGauge;
      if (bossBar != null) {
         bossBar.setVisible(false);
         this.bossGauge.reset();
      }

      Actor gauge = this.enemyGauge;
      if (gauge != null) {
         gauge.setVisible(false);
         this.enemyGauge.setElapsed(0.0F);
      }

      Actor button = this.bossButton;
      if (button != null) {
         button.setVisible(false);
      }

      this.bossNameLabel.setVisible(false);
      this.bossVsImage.setVisible(false);
      this.progressBar.setVisible(false);
      this.enemyGauge.setY(this.bossGauge.getY() - 22.0F);
      char latest = this.controlKey;
      // Mode 'W': the timer and boss button are shown. Reason 'B' checks and greys the boss
      // button, shows "play next" and always restarts music; otherwise the chest is shown and
      // music restarts only when bgIndex is 0.
      if (latest == 'W') {
         this.bossButton.setVisible(true);
         this.progressBar.setY(this.headerPanel.getY() - 35.0F);
         Actor panel = this.infoPanel;
         if (panel != null && panel.getStage() != null) {
            this.infoPanel.remove();
         }

         Actor subtitle = this.subtitleLabel;
         if (subtitle != null) {
            subtitle.setColor(Color.WHITE);
         }

         this.timeLabel.setText("0");
         this.timeLabel.setVisible(true);
         this.timeIcon.setVisible(true);
         this.bossButton.setText("BOSS");
         if (reason == 'B') {
            this.extraBadge.setY(this.progressBar.getY() - 60.0F);
            this.chestIcon.setVisible(false);
            this.bossButton.setChecked(true);
            this.bossButton.getLabel().setColor(Color.GRAY);
            this.playNextCheck.setVisible(true);
            if (!GameUtils.idleScreenShown) {
               this.playMusic("main" + MathUtils.random(0, 4), 0.5F);
            }

            this.bgIndex = 0;
         } else {
            this.extraBadge.setY(this.progressBar.getY() - 36.0F);
            this.chestIcon.setVisible(true);
            this.bossButton.setChecked(false);
            this.bossButton.getLabel().setColor(Color.SCARLET);
            this.playNextCheck.setVisible(false);
            this.playNextCheck.setChecked(false);
            if (!GameUtils.idleScreenShown) {
               if (this.bgIndex == 0) {
                  this.playMusic("main" + MathUtils.random(0, 4), 0.42F);
               }

               // bgIndex cycles 0 → 1 → 0, so an ordinary 'W' restart starts a new track every
               // second time.
               if (++this.bgIndex >= 2) {
                  this.bgIndex = 0;
               }
            }
         }

         int level = GameSave.getInstance().getWave();
         int rewardLevel = Integer.parseInt(GameSave.getInstance().getValueOr("stageRewardLevel", "0"));
         int allowed = GameData.getInstance().getRewardLevelLimit(level);
         // The warning icon shows while the saved stageRewardLevel is below both the number of
         // stage rewards and the limit GameData allows for the current wave.
         if (rewardLevel >= GameData.getInstance().stageRewards.length || rewardLevel >= allowed) {
            this.warningIcon.setVisible(false);
         } else {
            this.warningIcon.setVisible(true);
         }
      } else if (latest != 'X') {
         // Entering any side mode other than 'X' completes the QM0 guide quest when it is the
         // current one.
         if (GameData.getInstance().getGuideQuestId().equals("QM0")) {
            GameData.getInstance().completeQuest();
         }

         this.bossButton.setText("");
         this.playNextCheck.setVisible(false);
         this.chestIcon.setVisible(false);
         this.headerPanel.setText(GameUtils.localize("menu.battle." + this.controlKey));
         this.timeLabel.setVisible(false);
         this.timeIcon.setVisible(false);
         Actor subtitle = this.subtitleLabel;
         if (subtitle != null) {
            subtitle.setColor(Color.RED);
         }

         this.progressBar.setY(this.headerPanel.getY() - 30.0F);
         char kind = this.controlKey;
         // Side-mode layout: the gauge and skill bar offsets differ for A, P, O, H; D; M, S; E;
         // and the rest (T and U use a smaller skill bar offset).
         if (kind != 'A' && kind != 'P' && kind != 'O' && kind != 'H') {
            if (kind == 'D') {
               this.enemyGauge.setY(this.bossGauge.getY() + 5.0F);
               this.extraBadge.setY(this.progressBar.getY() - 144.0F);
            } else if (kind != 'M' && kind != 'S') {
               if (kind == 'E') {
                  Actor panel = this.infoPanel;
                  if (panel != null && panel.getStage() != null) {
                     this.infoPanel.remove();
                  }

                  this.extraBadge.setY(this.progressBar.getY() - 68.0F);
               } else {
                  this.enemyGauge.setY(this.progressBar.getY() - 22.0F);
                  char inner = this.controlKey;
                  if (inner != 'T' && inner != 'U') {
                     this.extraBadge.setY(this.progressBar.getY() - 120.0F);
                  } else {
                     this.extraBadge.setY(this.progressBar.getY() - 62.0F);
                  }
               }
            } else {
               this.enemyGauge.setY(this.bossGauge.getY() + 5.0F);
               this.extraBadge.setY(this.progressBar.getY() - 137.0F);
            }
         } else {
            this.enemyGauge.setY(this.bossGauge.getY() - 25.0F);
            char inner = this.controlKey;
            if (inner != 'A') {
               if (inner == 'P' || inner == 'O' || inner == 'H') {
                  this.extraBadge.setY(this.progressBar.getY() - 68.0F);
               }
            } else {
               this.extraBadge.setY(this.progressBar.getY() - 170.0F);
            }
         }

         // Music by mode: M battle4, T and D battle5, A, U and P battle6, others a random
         // battle1–3; nothing plays while the idle screen is shown.
         char musicMode = this.controlKey;
         if (musicMode != 'M') {
            if (musicMode != 'T' && musicMode != 'D') {
               if (musicMode != 'A' && musicMode != 'U' && musicMode != 'P') {
                  if (!GameUtils.idleScreenShown) {
                     this.playMusic("battle" + MathUtils.random(1, 3), 0.5F);
                  }
               } else if (!GameUtils.idleScreenShown) {
                  this.playMusic("battle6", 0.8F);
               }
            } else if (!GameUtils.idleScreenShown) {
               this.playMusic("battle5", 0.55F);
            }
         } else if (!GameUtils.idleScreenShown) {
            this.playMusic("battle4", 0.5F);
         }

         this.bgIndex = 0;
      } else {
         this.bossButton.setVisible(true);
      }

      GameUtils.clearStageActors();
      this.lastMode = this.controlKey;
   }

   /**
    * Walks monsters from the end so removeIndex does not skip entries; each unit is marked
    * released and dead, its overlay cleared, passed to Pools.free and removed from its parent.
    * Both queues are emptied, and the demon, which act adds to the UI stage rather than to
    * monsters, is removed separately.
    */
   public void clearMonsters() {
      int index = this.monsters.size;
      while (--index >= 0) {
         BattleUnit unit = this.monsters.get(index);
         unit.released = true;
         unit.overlay.clearAll();
         Pools.free(unit);
         unit.dead = true;
         unit.remove();
         this.monsters.removeIndex(index);
      }

      if (this.spawnQueue.size > 0) {
         this.spawnQueue.clear();
      }

      if (this.groupSizes.size > 0) {
         this.groupSizes.clear();
      }

      Actor demon = this.demonMonster;
      if (demon != null && demon.getStage() != null) {
         this.demonMonster.remove();
      }

   }

   /**
    * Submits the saved mode 'D' best on a new thread. A "check" or "true" reply clears the retry
    * state. Any other reply on the first attempt sets rankPending, so draw retries after 0.6 s; a
    * second failure stops retrying. rankRetries keeps counting failures until a success resets it.
    */
   public void verifyBestScore() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               double best = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
               String result = GameUtils.config.submitRaid("D", best, BattleStage.this.teamNames);
               BattleStage owner;
               if (result.equals("check")) {
                  owner = BattleStage.this;
                  owner.rankPending = false;
               } else {
                  if (!result.equals("true")) {
                     owner = BattleStage.this;
                     int retries = owner.rankRetries;
                     if (retries <= 0) {
                        owner.rankPending = true;
                     } else {
                        owner.rankPending = false;
                     }

                     owner.rankRetries = retries + 1;
                     return;
                  }

                  owner = BattleStage.this;
                  owner.rankPending = false;
               }

               owner.rankRetries = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }).start();
   }

   /**
    * Re-creates the dragon at x = -200, slot 4, then moves it to the view point before adding it
    * to the scene.
    */
   public void showDragon() {
      Dragon companion = this.dragon;
      if (companion != null) {
         companion.resetState();
         this.dragon.initDragon(-200.0F, this.viewY, 4, "dragonActor", this.units, this.monsters);
         this.dragon.updateXy(this.viewX, this.viewY);
         Actor actor = this.dragon;
         actor.setPosition(actor.getX(), this.dragon.getY());
         this.scene.addActor(this.dragon);
      }

   }

   /**
    * Spends `amount` from the countdown gauge and floats a "+1" text just above the gauge; the
    * effect is also tracked in GameUtils.overlayActors when that list exists.
    */
   public void showPlusOne(float amount) {
      this.enemyGauge.consumeTime(amount);
      SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
      if (effect != null) {
         effect.startText(120.0F + this.enemyGauge.getX(), 5.0F + this.enemyGauge.getY(), 30.0F, "+1", null);
         this.stage.addActor(effect);
         Array effectList = GameUtils.overlayActors;
         if (effectList != null) {
            effectList.add(effect);
         }
      }

   }

   /**
    * Stops every track first, so even when the idle screen blocks the new track the old one does
    * not keep playing.
    */
   public void playMusic(String name, float volume) {
      SoundManager.getInstance().stopAllMusic();
      if (!GameUtils.idleScreenShown) {
         SoundManager.getInstance().playMusic(name, true, volume);
      }

   }

   /**
    * Pays the result of a side-mode battle for the given mode. It sets confirmOpen before any
    * work, and any return after that leaves it set until resetStage, so a stage pays at most once.
    * Most modes pay only when cleared and GameUtils.pageSize has reached totalMonsters. Exceptions
    * are printed and swallowed.
    */
   public void handleBattleReward(char rewardMode, boolean cleared) {
      try {
         if (this.confirmOpen) {
            return;
         }

         boolean topTier = true;
         this.confirmOpen = true;
         ItemPopup dialog = (ItemPopup)GameUtils.dialogs.get("confirmDialog");
         if (dialog != null && dialog.mode.equals("battleCancel")) {
            dialog.hide(null);
         }

         // Promotion: the saved promotionRound goes up by one, a banner shows, GameData advances
         // the promotion, and stats update under mode 0 before mode 1 is restored.
         if (rewardMode == 'P') {
            if (!cleared || GameUtils.pageSize < this.totalMonsters) {
               return;
            }

            int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound")) + 1;
            GameSave.getInstance().putString("promotionRound", Integer.toString(round));
            VictoryBanner banner = this.resultDialog;
            if (banner != null && !GameUtils.idleScreenShown) {
               banner.showResult(rewardMode, GameUtils.parseIntSafe(this.stageKey), true);
               this.stage.addActor(this.resultDialog);
            }

            GameData.getInstance().setStatUpdateMode(0);
            GameData.getInstance().advancePromotion();
            GameData.getInstance().setStatUpdateMode(1);
            GameUtils.showUpgradeMessage(this.stage, 580.0F);
            GameData.getInstance().postMenuEvent("shopMenuCostume", "", 0);
         } else if (rewardMode == 'S') {
            // Mode S only keeps the higher of the saved "dpsBestData" and this run's M_bossScore.
            double best = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
            double score = GameData.getInstance().getDouble("M_bossScore");
            if (score > best) {
               GameSave.getInstance().putDouble("dpsBestData", score);
            }

            GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);
         } else if (rewardMode == 'H') {
            if (cleared && GameUtils.pageSize >= this.totalMonsters) {
               int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleHRound", "0")) + 1;
               GameSave.getInstance().putInt("battleHRound", round);
               VictoryBanner banner = this.resultDialog;
               if (banner != null && !GameUtils.idleScreenShown) {
                  banner.showResult('H', 0, true);
                  this.stage.addActor(this.resultDialog);
               }
            }
         } else if (rewardMode == 'T') {
            // Tower: the reward in column 3 of the saved round's row (format "item:count") is
            // granted, and the round advances only when that row exists.
            if (cleared && GameUtils.pageSize >= this.totalMonsters) {
               int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
               int next = round + 1;
               String[] stageRow = RewardTable.towerStages[round - 1];
               if (stageRow != null) {
                  GameSave.getInstance().putInt("battleTRound", next);
                  BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
                  reward.clearResults();
                  String[] item = stageRow[3].split(":");
                  String itemName = item[0];
                  double amount = Integer.parseInt(item[1]);
                  GameUtils.addReward(itemName, amount);
                  reward.addResultLine("item", "1", itemName, GameUtils.formatLargeNumber(amount, 6), "");
                  reward.setupResult(this.controlKey, this.stageKey, true, false);
               }
            }
         } else if (rewardMode == 'U') {
            if (cleared && GameUtils.pageSize >= this.totalMonsters) {
               int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));
               GameSave.getInstance().putInt("battleURound", round + 1);
               BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
               reward.clearResults();
               String[] item = RewardTable.occupyRewards[round - 1][0].split(":");
               String itemName = item[0];
               String itemCount = item[1];
               GameUtils.addReward(itemName, Integer.parseInt(itemCount));
               reward.addResultLine("item", "1", itemName, itemCount, "");
               reward.setupResult(this.controlKey, this.stageKey, true, false);
               GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);
               MainScreen screen = this.hud;
               if (screen != null) {
                  screen.updateBattleMark();
               }
            }
         } else if (rewardMode == 'C') {
            // Key modes C, R, B and O pay nothing without a saved key. A cleared run spends one
            // key. If this round is at or past the saved round, the saved round advances, capped
            // at the table length; otherwise the replayed round sets the payout.
            int keys = Integer.parseInt(GameSave.getInstance().getValue("keyC"));
            if (!cleared || keys <= 0 || GameUtils.pageSize < this.totalMonsters) {
               return;
            }

            GameSave.getInstance().putInt("keyC", keys - 1);
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleCRound", "0"));
            int current = GameUtils.parseIntSafe(this.stageKey);
            if (current >= round) {
               int next = round + 1;
               int[][] table = RewardTable.crystalStages;
               GameSave.getInstance().putInt("battleCRound", next > table.length ? table.length : next);
            } else {
               round = current;
            }

            // Crystals are 30 times the item price for the round, plus one crystalMagic for each
            // of 30 rolls that succeed at 0.28.
            int crystal = (int)GameUtils.calcItemPrice("crystal", round) * 30;
            double crystalAmount = crystal;
            GameUtils.addReward("crystal", crystalAmount);
            int magic = 0;
            for (int i = 0; i < 30; i++) {
               if (GameUtils.rollChance(0.28F)) {
                  magic++;
               }
            }

            if (magic > 0) {
               GameUtils.addReward("crystalMagic", magic);
            }

            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            if (crystal > 0) {
               reward.addResultLine("item", "1", "crystal", GameUtils.formatLargeNumber(crystalAmount, 6), "");
            }

            if (magic > 0) {
               reward.addResultLine("item", "1", "crystalMagic", GameUtils.formatLargeNumber(magic, 6), "");
            }

            // A dialog with no lines is removed instead of shown.
            if (reward.resultLines.size > 0) {
               reward.setupResult(this.controlKey, this.stageKey, cleared, false);
            } else {
               reward.remove();
            }

            GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
         } else if (rewardMode == 'R') {
            int keys = Integer.parseInt(GameSave.getInstance().getValue("keyR"));
            if (!cleared || keys <= 0 || GameUtils.pageSize < this.totalMonsters) {
               return;
            }

            GameSave.getInstance().putInt("keyR", keys - 1);
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleRRound", "0"));
            int current = GameUtils.parseIntSafe(this.stageKey);
            if (current >= round) {
               int next = round + 1;
               int[][] table = RewardTable.runeStages;
               GameSave.getInstance().putInt("battleRRound", next > table.length ? table.length : next);
            } else {
               round = current;
            }

            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            // Rune stones are 60 times the item price, plus one runeStoneStep for each of 60 rolls
            // that succeed at 0.2.
            int runeStone = (int)GameUtils.calcItemPrice("runeStone", round) * 60;
            double runeAmount = runeStone;
            GameUtils.addReward("runeStone", runeAmount);
            if (runeStone > 0) {
               reward.addResultLine("item", "1", "runeStone", GameUtils.formatLargeNumber(runeAmount, 6), "");
            }

            int steps = 0;
            for (int i = 0; i < 60; i++) {
               if (GameUtils.rollChance(0.2F)) {
                  steps++;
               }
            }

            if (steps > 0) {
               GameUtils.addReward("runeStoneStep", steps);
            }

            if (steps > 0) {
               reward.addResultLine("item", "1", "runeStoneStep", GameUtils.formatLargeNumber(steps, 6), "");
            }

            if (reward.resultLines.size > 0) {
               reward.setupResult(this.controlKey, this.stageKey, cleared, false);
            } else {
               reward.remove();
            }

            GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
         } else if (rewardMode == 'B') {
            int keys = Integer.parseInt(GameSave.getInstance().getValue("keyB"));
            if (!cleared || keys <= 0 || GameUtils.pageSize < this.totalMonsters) {
               return;
            }

            GameSave.getInstance().putInt("keyB", keys - 1);
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleBRound", "0"));
            int current = GameUtils.parseIntSafe(this.stageKey);
            boolean lowTier;
            boolean midTier;
            if (current >= round) {
               int next = round + 1;
               int[][] table = RewardTable.boarStages;
               GameSave.getInstance().putInt("battleBRound", next > table.length ? table.length : next);
               // Offer tiers come from the saved round before it advances: 7 or more is low, 25 or
               // more mid, 50 or more top. A replay of an earlier round unlocks none, and topTier
               // starts true so it is cleared explicitly.
               lowTier = round >= 7;
               midTier = round >= 25;
               if (round < 50) {
                  topTier = false;
               }
            } else {
               round = current;
               lowTier = false;
               midTier = false;
               topTier = false;
            }

            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            int food = (int)GameUtils.calcItemPrice("monsterFood", round) * 50;
            double foodAmount = food;
            GameUtils.addReward("monsterFood", foodAmount);
            if (food > 0) {
               reward.addResultLine("item", "1", "monsterFood", GameUtils.formatLargeNumber(foodAmount, 6), "");
            }

            if (reward.resultLines.size > 0) {
               reward.setupResult(this.controlKey, this.stageKey, cleared, false);
            } else {
               reward.remove();
            }

            GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
            if (!lowTier && !midTier) {
               return;
            }

            // An offer is flagged only when getActiveTime returns an entry whose first value casts
            // to 0. A later matching offer overwrites rewardIndex, so the highest tier that
            // qualifies wins.
            double[] offer = GameData.getInstance().getActiveTime("shoptime17");
            if (offer != null && (int)offer[0] == 0) {
               reward.rewardPending = lowTier;
               reward.rewardIndex = 16;
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 16);
            }

            if (midTier) {
               double[] midOffer = GameData.getInstance().getActiveTime("shoptime18");
               if (midOffer != null && (int)midOffer[0] == 0) {
                  reward.rewardPending = midTier;
                  reward.rewardIndex = 17;
                  GameData.getInstance().postMenuEvent("shopTimeBtn", "", 17);
               }
            }

            if (!topTier) {
               return;
            }

            double[] topOffer = GameData.getInstance().getActiveTime("shoptime19");
            if (topOffer == null || (int)topOffer[0] != 0) {
               return;
            }

            reward.rewardPending = topTier;
            reward.rewardIndex = 18;
            GameData.getInstance().postMenuEvent("shopTimeBtn", "", 18);
         } else if (rewardMode == 'O') {
            int keys = Integer.parseInt(GameSave.getInstance().getValue("keyO"));
            if (!cleared || keys <= 0 || GameUtils.pageSize < this.totalMonsters) {
               return;
            }

            GameSave.getInstance().putInt("keyO", keys - 1);
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleORound", "0"));
            int current = GameUtils.parseIntSafe(this.stageKey);
            boolean lowTier;
            boolean midTier;
            boolean highTier;
            if (current >= round) {
               int next = round + 1;
               int[][] table = RewardTable.chaosStages;
               GameSave.getInstance().putInt("battleORound", next > table.length ? table.length : next);
               // Mode O tiers use the saved round before it advances: 20, 35 and 50.
               lowTier = round >= 20;
               midTier = round >= 35;
               highTier = round >= 50;
            } else {
               round = current;
               lowTier = false;
               midTier = false;
               highTier = false;
            }

            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            // battleORewards is indexed by the round itself: column 0 is the weapon count and
            // column 2 the maximum grade passed to getBattleRank.
            int[] rewardRow = RewardTable.battleORewards[round];
            int weaponCount = rewardRow[0];
            int maxGrade = rewardRow[2];
            for (int i = 0; i < weaponCount; i++) {
               String grade = Integer.toString(GameSave.getInstance().getBattleRank(1, maxGrade));
               String weapon = GameUtils.getRandomVariant("j") + grade;
               GameData.getInstance().addBattleItem(weapon, grade);
               reward.addResultLine("weapon", grade, weapon, "1", "");
            }

            int redStone = (int)GameUtils.calcItemPrice("redStone", round);
            double redAmount = redStone;
            GameUtils.addReward("redStone", redAmount);
            if (redStone > 0) {
               reward.addResultLine("item", "1", "redStone", GameUtils.formatLargeNumber(redAmount, 6), "");
            }

            if (reward.resultLines.size > 0) {
               reward.setupResult(this.controlKey, this.stageKey, cleared, false);
            } else {
               reward.remove();
            }

            GameData.getInstance().weaponsDirty = true;
            GameData.getInstance().addQuestProgress("QM10o", 1);
            GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
            if (!lowTier && !midTier && !highTier) {
               return;
            }

            double[] offer = GameData.getInstance().getActiveTime("shoptime11");
            if (offer != null && (int)offer[0] == 0) {
               reward.rewardPending = lowTier;
               reward.rewardIndex = 10;
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 10);
            }

            if (midTier) {
               double[] midOffer = GameData.getInstance().getActiveTime("shoptime13");
               if (midOffer != null && (int)midOffer[0] == 0) {
                  reward.rewardPending = midTier;
                  reward.rewardIndex = 12;
                  GameData.getInstance().postMenuEvent("shopTimeBtn", "", 12);
               }
            }

            if (!highTier) {
               return;
            }

            double[] highOffer = GameData.getInstance().getActiveTime("shoptime15");
            if (highOffer == null || (int)highOffer[0] != 0) {
               return;
            }

            reward.rewardPending = highTier;
            reward.rewardIndex = 14;
            GameData.getInstance().postMenuEvent("shopTimeBtn", "", 14);
         } else if (rewardMode == 'A') {
            // Mode A pays for the boss level reached; level 0 pays nothing. Tiers 30, 45 and 60
            // count only when the level beats the saved "battleARound".
            int level = (int)GameData.getInstance().getDouble("M_bossLevel");
            double score = GameData.getInstance().getDouble("M_bossScore");
            if (level > 0) {
               int[] rewardRow = RewardTable.battleARewards[level];
               int weaponCount = rewardRow[0];
               int maxGrade = rewardRow[1];
               double skillStones = (int)GameUtils.calcItemPrice("skillStone", level);
               GameUtils.addReward("skillStone", skillStones);
               boolean lowTier;
               boolean midTier;
               boolean highTier;
               if (level > Integer.parseInt(GameSave.getInstance().getValueOr("battleARound", "0"))) {
                  GameSave.getInstance().putInt("battleARound", level);
                  lowTier = level >= 30;
                  midTier = level >= 45;
                  highTier = level >= 60;
               } else {
                  lowTier = false;
                  midTier = false;
                  highTier = false;
               }

               if (score > Double.parseDouble(GameSave.getInstance().getValueOr("battleABest", "0"))) {
                  GameSave.getInstance().putString("battleABest", Double.toString(score));
               }

               BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
               reward.clearResults();
               for (int i = 0; i < weaponCount; i++) {
                  String grade = Integer.toString(GameSave.getInstance().getBattleRank(0, maxGrade));
                  String weapon = GameUtils.getRandomVariant("h") + grade;
                  GameData.getInstance().addHeroItem(weapon, grade);
                  reward.addResultLine("weapon", grade, weapon, "1", "");
               }

               reward.addResultLine("item", "1", "skillStone", GameUtils.formatLargeNumber(skillStones, 6), "");
               GameData.getInstance().heroesDirty = true;
               GameData.getInstance().skillsDirty = true;
               GameData.getInstance().itemsDirty = true;
               if (reward.resultLines.size > 0) {
                  reward.setupResult(this.controlKey, this.stageKey, cleared, false);
               } else {
                  reward.remove();
               }

               GameData.getInstance().weaponsDirty = true;
               GameData.getInstance().addQuestProgress("QM10a", 1);
               GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
               // The result is submitted to the server only when config exists, the profile has a
               // user id, and the level or score beats the profile's stored values.
               if (GameUtils.config != null) {
                  SaveData profile = GameUtils.saveData;
                  if (profile != null && GameUtils.parseOrEmpty(profile.userId).length() > 0) {
                     SaveData latest = GameUtils.saveData;
                     if (level > latest.battleARound || score > latest.battleABest) {
                        latest.battleARound = level;
                        latest.battleABest = score;
                        GameUtils.config.submitBattleResult(level, score);
                     }
                  }
               }

               if (!lowTier && !midTier && !highTier) {
                  return;
               }

               double[] offer = GameData.getInstance().getActiveTime("shoptime10");
               if (offer != null && (int)offer[0] == 0) {
                  reward.rewardPending = lowTier;
                  reward.rewardIndex = 9;
                  GameData.getInstance().postMenuEvent("shopTimeBtn", "", 9);
               }

               if (midTier) {
                  double[] midOffer = GameData.getInstance().getActiveTime("shoptime12");
                  if (midOffer != null && (int)midOffer[0] == 0) {
                     reward.rewardPending = midTier;
                     reward.rewardIndex = 11;
                     GameData.getInstance().postMenuEvent("shopTimeBtn", "", 11);
                  }
               }

               if (highTier) {
                  double[] highOffer = GameData.getInstance().getActiveTime("shoptime14");
                  if (highOffer != null && (int)highOffer[0] == 0) {
                     reward.rewardPending = highTier;
                     reward.rewardIndex = 13;
                     GameData.getInstance().postMenuEvent("shopTimeBtn", "", 13);
                  }
               }
            }
         } else if (rewardMode == 'M') {
            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            // Mode M shows the GameUtils totals gathered during the run (zeroed by resetStage);
            // zero totals add no line, and the gem line carries frameCount as its extra text.
            double exp = GameUtils.lastDamage;
            if (exp > 0.0D) {
               reward.addResultLine("item", "1", "exp", GameUtils.formatLargeNumber(exp, 6), "");
            }

            double gold = GameUtils.totalDamage;
            if (gold > 0.0D) {
               reward.addResultLine("item", "1", "gold", GameUtils.formatLargeNumber(gold, 6), "");
            }

            double enhanceStone = GameUtils.averageDamage;
            if (enhanceStone > 0.0D) {
               reward.addResultLine("item", "1", "enhanceStone", GameUtils.formatLargeNumber(enhanceStone, 6), "");
            }

            int magicStone = GameUtils.totalWins;
            if (magicStone > 0) {
               reward.addResultLine("item", "1", "magicStone", GameUtils.formatLargeNumber(magicStone, 6), "");
            }

            int gems = GameUtils.tickCount;
            if (gems > 0) {
               reward.addResultLine("item", "1", "gem", GameUtils.formatLargeNumber(gems, 6), "X" + GameUtils.frameCount);
            }

            if (reward.resultLines.size > 0) {
               reward.setupResult(this.controlKey, this.stageKey, true, false);
               return;
            }

            reward.remove();
         } else if (rewardMode == 'D') {
            this.rankPending = false;
            this.rankRetries = 0;
            this.rankTimer = 0;
            this.teamNames = "";
            // Mode D resets the score-submission state, then finds the highest reward row whose
            // column 3 threshold the score reaches. With thresholds 100 and 500, a score of 300
            // lands on row 0; a score below every threshold also uses row 0.
            double score = GameData.getInstance().getDouble("M_bossScore");
            if (score > 0.0D) {
               BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
               reward.clearResults();
               int index = 0;
               int tier = 0;
               double[][] table;
               while (true) {
                  table = RewardTable.battleDRewards;
                  if (index >= table.length || score < table[index][3]) {
                     break;
                  }

                  tier = index;
                  index++;
               }

               int dragonStone = (int)GameUtils.calcItemPrice("dragonStone", tier);
               double[] rewardRow = table[tier];
               int coins = (int)rewardRow[0];
               int artifacts = (int)rewardRow[1];
               // Each artifact roll raises that artifact's grade by one in the saved "dataInfos"
               // row and in the cached record.
               for (int i = 0; i < artifacts; i++) {
                  String artifact = GameData.getInstance().rollArtifact();
                  String[] artifactInfo = GameData.getInstance().getRecord(artifact);
                  if (artifactInfo != null) {
                     int grade = GameUtils.parseIntSafe(artifactInfo[3]) + 1;
                     GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance().encodeValue(grade), GameUtils.getTranslation(artifact));
                     artifactInfo[3] = GameUtils.encodeInt(grade);
                     reward.addResultLine("artifact", "1", artifact, "X 1", "");
                  }
               }

               GameSave.getInstance().changeDragonStone(true, dragonStone);
               GameSave.getInstance().changeAncientCoin(true, coins);
               reward.addResultLine("item", "1", "ancientCoin", GameUtils.formatLargeNumber(coins, 6), "");
               reward.addResultLine("item", "1", "dragonStone", GameUtils.formatLargeNumber(dragonStone, 6), "");
               reward.setupResult(this.controlKey, this.stageKey, true, false);
               GameData.getInstance().artifactsDirty = true;
               GameData.getInstance().addQuestProgress("QM10d", 1);
               GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
               // A new best is saved and, when config exists, submitted with the comma-joined team
               // names.
               if (score > Double.parseDouble(GameSave.getInstance().getValue("battleDBest"))) {
                  GameSave.getInstance().putDouble("battleDBest", score);
                  if (GameUtils.config != null) {
                     String names = "";
                     for (int i = 0; i < this.units.size; i++) {
                        Actor unit = this.units.get(i);
                        names = names + (i > 0 ? "," : "") + unit.getName();
                     }

                     this.teamNames = names;
                     this.verifyBestScore();
                  }
               }
            }
         } else if (rewardMode == 'E') {
            String attrType = GameData.getInstance().attrType;
            // Mode E advances the saved round for the active attribute type, capped at
            // RewardTable.attrStages.length; there is no cleared or key check.
            int round = Integer.parseInt(attrType.equals("1")
                  ? GameSave.getInstance().getValueOr("battleE1Round", "0") : GameSave.getInstance().getValueOr("battleE2Round", "0"));
            GameData.getInstance().setStatUpdateMode(0);
            int next = round + 1;
            if (next > RewardTable.attrStages.length) {
               next = RewardTable.attrStages.length;
            }

            GameSave.getInstance().putInt("battleE" + attrType + "Round", next);
            GameData.getInstance().refreshAttrStats();
            GameData.getInstance().setStatUpdateMode(1);
            BattleResultDialog reward = GameUtils.openRewardDialog(this.stage);
            reward.clearResults();
            reward.eventId = attrType;
            reward.addResultLine("attrE", "90", "attrE" + attrType, "Lv " + next, "");
            reward.setupResult(this.controlKey, this.stageKey, true, false);
            GameData.getInstance().postMenuEvent("battleMenuAttr", "", 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Saves the next stage through updateWave. When that reports a new unlock, it sets quest QB0 to
    * stageNumber - 1, opens the shop-time offer tied to milestone stages 101 through 1601, and
    * refreshes an open stage info dialog. Clearing any multiple of 5 up to 200 raises the lock
    * mark: id 26 means stage 25 was cleared.
    */
   public void handleStageUnlock(String id) {
      try {
         int stageNumber = GameUtils.parseIntSafe(id);
         boolean unlocked = GameSave.getInstance().updateWave(id);
         if (unlocked) {
            GameData.getInstance().setQuestProgress("QB0", stageNumber - 1);
            if (stageNumber == 101) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 0);
               GameUtils.showShopTimeDialog(this.stage, 0);
            } else if (stageNumber == 201) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 1);
               GameUtils.showShopTimeDialog(this.stage, 1);
            } else if (stageNumber == 401) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 2);
               GameUtils.showShopTimeDialog(this.stage, 2);
            } else if (stageNumber == 501) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 3);
               GameUtils.showShopTimeDialog(this.stage, 3);
            } else if (stageNumber == 601) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 4);
               GameUtils.showShopTimeDialog(this.stage, 4);
            } else if (stageNumber == 801) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 5);
               GameUtils.showShopTimeDialog(this.stage, 5);
            } else if (stageNumber == 1001) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 6);
               GameUtils.showShopTimeDialog(this.stage, 6);
            } else if (stageNumber == 1201) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 7);
               GameUtils.showShopTimeDialog(this.stage, 7);
            } else if (stageNumber == 1401) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 8);
               GameUtils.showShopTimeDialog(this.stage, 8);
            } else if (stageNumber == 1601) {
               GameData.getInstance().postMenuEvent("shopTimeBtn", "", 19);
               GameUtils.showShopTimeDialog(this.stage, 19);
            }

            Actor dialog = this.stageInfoDialog;
            if (dialog != null && dialog.getStage() != null) {
               this.stageInfoDialog.updateRewardInfo(false, true);
            }
         }

         if (unlocked) {
            int clearedStage = stageNumber - 1;
            if (clearedStage <= 200 && clearedStage % 5 == 0) {
               this.hud.handleMenuMark("battleMenuLock", "", 0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Per-frame battle flow, in order: zoom, death handling, countdown and 'W' clock, slow motion,
    * clear detection, mode 'M' chase limit, batch and stage completion, next spawn, progress
    * update, then engagement and the intro phase. Several steps return early, so the later steps
    * are skipped on those frames.
    */
   @Override
   public void act(float delta) {
      super.act(delta);
      if (GameUtils.paused) {
         return;
      }

      // The zoom raises uiScaleX toward the target set in uiScaleY and snaps to it exactly at the
      // end.
      if (this.zooming) {
         float zoom = GameUtils.uiScaleX += this.zoomSpeed * delta;
         float target = GameUtils.uiScaleY;
         if (zoom >= target) {
            this.zooming = false;
            GameUtils.uiScaleX = target;
         }
      }

      // After a death, "die" is sent once and the stage restarts 1.2 s later. Modes A and D are
      // paid with cleared = false and restart with 'f'; the others restart with 'F', which can
      // show the fail guide.
      if (this.hero.dead) {
         if (!this.dieHandled) {
            this.dieHandled = true;
            this.dispatchEvent("die");
         }

         if ((this.stateTimer += delta) >= 1.2F) {
            this.stateTimer = 0.0F;
            char current = this.controlKey;
            if (current != 'A' && current != 'D') {
               ItemPopup dialog = (ItemPopup)GameUtils.dialogs.get("confirmDialog");
               if (dialog != null && dialog.mode.equals("battleCancel")) {
                  dialog.hide(null);
               }

               this.startStage(this.stageId, 'F');
            } else {
               if (current == 'D') {
                  ItemPopup dialog = (ItemPopup)GameUtils.dialogs.get("confirmDialog");
                  if (dialog != null && dialog.mode.equals("battleCancel")) {
                     dialog.hide(null);
                  }
               }

               this.handleBattleReward(this.controlKey, false);
               this.startStage(this.stageId, 'f');
            }
         }

         return;
      }

      // The countdown runs only once the battle is active and engaged, and is frozen after the
      // clear. When it runs out, modes W, C, R, E, H and B fail with 'F' and no pay; mode O plays
      // the team's death, waits 1.5 s and pays; other modes pay at once; both of those then
      // restart with 'f'.
      if (this.battleActive && this.engaged) {
         float step = this.waveCleared ? 0.0F : delta;
         if (!this.enemyGauge.tick(this.controlKey, step)) {
            this.enemyGauge.setVisible(false);
            char current = this.controlKey;
            char reason;
            if (current != 'W' && current != 'C' && current != 'R' && current != 'E' && current != 'H' && current != 'B') {
               if (current == 'O') {
                  if (!GameUtils.paused) {
                     this.stateTimer += delta;
                  }

                  if (!this.invincible) {
                     this.invincible = true;
                     this.dispatchEvent("die");
                  }

                  if (!(this.stateTimer >= 1.5F)) {
                     return;
                  }

                  this.stateTimer = 0.0F;
                  this.handleBattleReward(this.controlKey, false);
               } else {
                  this.handleBattleReward(current, false);
               }

               reason = 'f';
            } else {
               ItemPopup dialog = (ItemPopup)GameUtils.dialogs.get("confirmDialog");
               if (dialog != null && dialog.mode.equals("battleCancel")) {
                  dialog.hide(null);
               }

               reason = 'F';
            }

            this.startStage(this.stageId, reason);
            return;
         }
      } else if (this.controlKey == 'W') {
         BattleUnit mimic = this.mimicMonster;
         // The clock stops while a spawned mimic is dead.
         if (mimic == null || mimic != null && !mimic.dead) {
            this.elapsedTime += delta;
         }

         float elapsed = this.elapsedTime;
         // Values under 10 s get a leading zero, so 5.3 s shows as "05.30"; Locale.KOREA keeps '.'
         // as the decimal separator.
         if (elapsed < 10.0F) {
            this.timeLabel.setText("0" + String.format(Locale.KOREA, "%.2f", Float.valueOf(this.elapsedTime)));
         } else {
            this.timeLabel.setText(String.format(Locale.KOREA, "%.2f", Float.valueOf(elapsed)));
         }
      }

      // Slow motion lasts 1.5 s; in 'W', from 1.2 s on the view scale also shrinks.
      if (GameData.getInstance().slowMotion) {
         GameData.getInstance().slowMotionTime += delta;
         if (this.controlKey == 'W' && GameData.getInstance().slowMotionTime >= 1.2F) {
            GameUtils.uiScaleX -= 0.04F * delta;
         }

         if (GameData.getInstance().slowMotionTime >= 1.5F) {
            GameData.getInstance().slowMotion = false;
         }
      }

      // The clear is detected once: no groups left and every monster in the list dead.
      if (this.groupSizes.size == 0 && !this.waveCleared) {
         boolean allDead = true;
         for (int i = 0; i < this.monsters.size; ++i) {
            if (!this.monsters.get(i).dead) {
               allDead = false;
            }
         }

         if (allDead) {
            this.waveCleared = true;
         }

         if (this.waveCleared) {
            GameData.getInstance().slowMotion = true;
         }
      }

      // In mode M, monsters within x ≤ 800 start chasing. When two or fewer are chasing, one more
      // idle monster is released per frame, so the pressure stays steady.
      if (this.controlKey == 'M' && this.engaged) {
         int chasing = 0;
         for (int i = 0; i < this.monsters.size; ++i) {
            BattleUnit unit = this.monsters.get(i);
            if (!unit.dead && !unit.chasing && unit.getX() <= 800.0F) {
               unit.chasing = true;
               unit.rank = 'W';
               unit.stateTime = 0.0F;
            }

            if (!unit.dead && unit.chasing) {
               ++chasing;
            }
         }

         if (chasing <= 2) {
            for (int i = 0; i < this.monsters.size; ++i) {
               BattleUnit unit = this.monsters.get(i);
               if (!unit.dead && !unit.chasing) {
                  unit.chasing = true;
                  unit.rank = 'W';
                  unit.stateTime = 0.0F;
                  break;
               }
            }
         }
      }

      int remaining = this.monsters.size;
      // A finished batch with groups left stops the team walking and requests the next spawn.
      // Before the final single group, modes O and U swap to the boss gauge and zoom in, and T and
      // B do so only when bonusGroup is set.
      if (remaining == 0 && this.groupSizes.size > 0) {
         this.engaged = false;
         this.dispatchEvent("batch");
         this.stageStarting = true;
         char current = this.controlKey;
         if (current == 'O') {
            if (this.groupSizes.size == 1) {
               this.progressBar.setVisible(false);
               this.bossGauge.setVisible(true);
               this.zooming = true;
               GameUtils.uiScaleY = 1.1F;
               this.zoomSpeed = 0.12F;
            }
         } else if (current != 'U') {
            // Only T or B with exactly one group left and a bonus boss group swap to the boss
            // gauge.
            if (current == 'T' ? this.groupSizes.size == 1 && this.bonusGroup : current == 'B' && this.groupSizes.size == 1 && this.bonusGroup) {
               this.progressBar.setVisible(false);
               this.bossGauge.setVisible(true);
            }
         } else if (this.groupSizes.size == 1) {
            this.progressBar.setVisible(false);
            this.bossGauge.setVisible(true);
            this.zooming = true;
            GameUtils.uiScaleY = 1.15F;
            this.zoomSpeed = 0.14F;
         }
      } else if (remaining == 0 && this.groupSizes.size == 0) {
         this.engaged = false;
         this.dispatchEvent("batch");
         char current = this.controlKey;
         if (current == 'W') {
            int stageNumber = Integer.parseInt(GameUtils.orEmptyString(this.stageId));
            if (!this.confirmOpen) {
               this.confirmOpen = true;
               if (this.battleActive) {
                  if (GameUtils.pageSize < this.totalMonsters) {
                     this.startStage(this.stageId, 'N');
                     return;
                  }

                  this.holdLimit = 1.5F;
                  int next = stageNumber + 1;
                  int maxStage = GameUtils.maxStageLevel;
                  this.handleStageUnlock(this.stageId = GameUtils.encodeInt(next >= maxStage ? maxStage : next));
                  VictoryBanner banner = this.resultDialog;
                  if (banner != null && !GameUtils.idleScreenShown) {
                     banner.showResult('W', stageNumber, true);
                     this.stage.addActor(this.resultDialog);
                  }
               }
            }

            // After a 'W' clear the view keeps shrinking slowly until the restart.
            if (!GameData.getInstance().slowMotion) {
               GameUtils.uiScaleX -= 0.03F * delta;
            }
         } else {
            this.holdLimit = 1.5F;
            if (!this.confirmOpen) {
               this.handleBattleReward(current, true);
            }
         }

         // After holdLimit the stage restarts: 'W' goes straight to the next boss fight when "play
         // next" is checked during a boss fight, otherwise it uses 'N'.
         if ((this.holdTimer += delta) >= this.holdLimit) {
            this.holdTimer = 0.0F;
            if (this.battleActive && this.playNextCheck.isChecked() && this.controlKey == 'W') {
               this.startStage(this.stageId, 'B');
            } else {
               this.startStage(this.stageId, 'N');
            }
         }
      }

      if (this.stageStarting) {
         // While a boss atlas loads, the asset manager is pumped each frame and spawning waits;
         // the wait popup closes once loading is done.
         if (this.controlKey == 'W' && this.bossIntro) {
            if (Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
               if (GameUtils.getHelpDialog().getStage() != null) {
                  GameUtils.getHelpDialog().hide();
               }

               this.bossIntro = false;
            } else {
               Assets.manager.update();
            }

            return;
         }

         this.stageStarting = false;
         this.updateCounters(delta);
      }

      char current = this.controlKey;
      // Only these modes show kill progress, taken from GameUtils.pageSize.
      if ((current == 'W' || current == 'C' || current == 'R' || current == 'B' || current == 'T' || current == 'U' || current == 'O') && this.progressBar.isVisible()) {
         this.progressBar.setValue((float)GameUtils.pageSize);
      }

      // Before engagement, and outside an intro, the first live monster at or inside the right
      // edge engages the battle. Engaged 'W' regulars (not bosses or mimics), O non-bosses and U
      // non-bosses start chasing; other modes except M set live monsters to rank 'I'.
      if (!this.engaged) {
         if (!this.invincible) {
            for (int i = 0; i < this.monsters.size; ++i) {
               BattleUnit unit = this.monsters.get(i);
               if (unit.dead || !(unit.getSettings().x <= (float)Assets.designWidth)) {
                  continue;
               }

               this.engaged = true;
               if (this.progressBar.isVisible()) {
                  this.progressBar.setAnimateDuration(1.0F);
               }
               break;
            }

            if (this.engaged) {
               for (int i = 0; i < this.monsters.size; ++i) {
                  BattleUnit unit = this.monsters.get(i);
                  char kind = this.controlKey;
                  if (kind == 'W') {
                     char type = unit.unitType;
                     if (type != 'B' && type != 'O' && !unit.dead) {
                        unit.rank = 'W';
                        unit.chasing = true;
                        unit.stateTime = 0.0F;
                     }
                  } else if (kind == 'O') {
                     if (!unit.dead && unit.unitType != 'B') {
                        unit.rank = 'W';
                        unit.chasing = true;
                        unit.stateTime = 0.0F;
                     }
                  } else if (kind != 'U') {
                     if (kind != 'M' && !unit.dead) {
                        unit.rank = 'I';
                     }
                  } else if (!unit.dead && unit.unitType != 'B') {
                     unit.rank = 'W';
                     unit.chasing = true;
                     unit.stateTime = 0.0F;
                  }
               }
            }

            return;
         }

         // Intro phase (invincible): mode O spawns the demon once at (300, heroY) on the UI stage.
         // The delay is 3 s for O and A, 2.5 s for D and E and 2 s otherwise, and the team is held
         // off-screen until it passes.
         this.phaseTimer += delta;
         char kind = this.controlKey;
         float introTime;
         if (kind == 'O') {
            if (!this.demonSpawned) {
               ChaosDemonBoss demon = this.demonMonster;
               if (demon != null) {
                  this.demonSpawned = true;
                  demon.setUnitType("demonBoss", "B");
                  this.demonMonster.spawnAt(300.0F, this.heroY, this.controlKey, this, this.units, GameUtils.encodeString("10"), GameUtils.encodeString("0"), GameUtils.encodeString("0"), 0.0F, 0.0F, 0, GameUtils.orEmptyString(this.stageKey));
                  this.demonMonster.setTouchable(Touchable.disabled);
                  ChaosDemonBoss boss = this.demonMonster;
                  if (boss.awake) {
                     boss.rank = 'R';
                  }

                  this.stage.addActor(boss);
               }
            }

            introTime = 3.0F;
         } else if (kind != 'A') {
            introTime = kind == 'D' || kind == 'E' ? 2.5F : 2.0F;
         } else {
            introTime = 3.0F;
         }

         if (!(this.phaseTimer >= introTime)) {
            for (int i = 0; i < this.units.size; ++i) {
               Hero unit = this.units.get(i);
               if (unit.getSettings().x > 0.0F) {
                  unit.setX(-500.0F);
               }
            }

            return;
         }

         // The intro ends: fade again, then place each mode's boss just off the right edge (or
         // remove the O demon) and set the zoom targets.
         this.invincible = false;
         this.backdrop.startWithDuration(0.5F);
         Group effectGroup = GameUtils.mainHud;
         if (effectGroup != null) {
            effectGroup.addActor(this.backdrop);
         }

         char latest = this.controlKey;
         if (latest == 'W') {
            for (int i = 0; i < this.monsters.size; ++i) {
               BattleUnit unit = this.monsters.get(i);
               unit.setX((float)(Assets.designWidth + 600));
               unit.getSettings();
            }

            this.bossNameLabel.setVisible(false);
            this.bossVsImage.setVisible(false);
            this.bossGauge.setVisible(true);
            this.enemyGauge.setVisible(true);
         } else if (latest == 'P') {
            GameUtils.uiScaleX = 1.1F;
            PromoMonster promo = this.promoMonster;
            promo.setX((float)(Assets.designWidth + 400) - promo.offsetX);
            this.promoMonster.getSettings();
         } else if (latest == 'D') {
            Actor boss = this.dragonMonster;
            if (boss != null) {
               boss.setX((float)(Assets.designWidth + 600));
               this.dragonMonster.getSettings();
            }
         } else if (latest == 'O') {
            this.demonMonster.remove();
         } else if (latest == 'A') {
            this.zooming = true;
            GameUtils.uiScaleY = 1.18F;
            this.zoomSpeed = 0.12F;
            this.ancientMonster.setX((float)(Assets.designWidth + 400));
            this.ancientMonster.getSettings();
         } else if (latest == 'E') {
            this.zooming = true;
            GameUtils.uiScaleY = 1.05F;
            this.zoomSpeed = 0.1F;
            if (this.attrMonster1 != null && GameData.getInstance().attrType.equals("1")) {
               this.attrMonster1.setX((float)(Assets.designWidth + 400));
               this.attrMonster1.getSettings();
            } else if (this.attrMonster2 != null && GameData.getInstance().attrType.equals("2")) {
               this.attrMonster2.setX((float)(Assets.designWidth + 400));
               this.attrMonster2.getSettings();
            }
         }

         // The team now walks in from its off-screen position.
         this.dispatchEvent("stageReadyBatch");
      }
   }

   /**
    * Eases from 0 to 40 over the first 0.25 s of stateTimer with pow2Out: at 0.125 s alpha is 0.5,
    * pow2Out gives 0.75, so the result is 30.
    */
   public float dragAmount() {
      float alpha = Math.min(1.0F, this.stateTimer / 0.25F);
      return Interpolation.pow2Out.apply(0.0F, 40.0F, alpha);
   }

   /**
    * Looks up the stat row for the stage's tier, region and step, whose columns are step, growth,
    * hp, power, boss-hp factor, boss-power factor and dodge. With no row for the step, row 0 is
    * grown over step levels by compoundGrowth, power at half the growth rate (integer division: 5
    * becomes 2). Mode rules then set the boss values, and the result goes through setStats.
    */
   public HashMap<String, Double> computeStats(int stageNumber, int bossScale, int powerScale) {
      int tier = (stageNumber - 1) / 200;
      int region = GameUtils.getStageLevel(stageNumber);
      int step = GameUtils.getStageRemainder(stageNumber) - 1;
      double[][] rows = StageStatTable.stats[tier][region];
      int rowIndex = 0;
      boolean missing = true;
      for (int i = 0; i < rows.length; i++) {
         if ((int)rows[i][0] == step) {
            missing = false;
            rowIndex = i;
            break;
         }
      }

      double[] row = rows[rowIndex];
      int growth = (int)row[1];
      int halfGrowth = growth / 2;
      double hp = row[2];
      double power = row[3];
      double bossHp = row[4] * hp;
      double bossPower = row[5] * power;
      double dodge = row[6];
      // Only a missing row with a positive step is grown; a matched row is used as is.
      if (missing && step > 0) {
         hp = GameUtils.compoundGrowth(step, hp, 0.0D, growth);
         power = GameUtils.compoundGrowth(step, power, 0.0D, halfGrowth);
         bossHp = hp * row[4];
         bossPower = power * row[5];
      }

      // Boss overrides: U, R, C, O, B, P, E and T set boss hp to bossScale × hp; B, P and E also
      // multiply boss power by powerScale, and U does so only when powerScale > 0; A uses 200 × hp
      // and multiplies boss power by bossScale; D only scales boss power by bossScale; H makes hp
      // 260 × hp and power 6 × boss power for both; W and M keep the table values.
      char current = this.controlKey;
      if (current != 'U') {
         if (current != 'R' && current != 'C' && current != 'O') {
            if (current != 'B') {
               if (current == 'T') {
                  bossHp = (double)bossScale * hp;
               } else if (current != 'P') {
                  if (current == 'A') {
                     bossHp = 200.0D * hp;
                     bossPower *= (double)bossScale;
                  } else if (current == 'D') {
                     bossPower *= (double)bossScale;
                  } else if (current == 'E') {
                     bossHp = (double)bossScale * hp;
                     bossPower *= (double)powerScale;
                  } else if (current == 'H') {
                     hp *= 260.0D;
                     bossHp = hp;
                     power = bossPower * 6.0D;
                     bossPower = power;
                  }
               } else {
                  bossHp = (double)bossScale * hp;
                  bossPower *= (double)powerScale;
               }
            } else {
               bossHp = (double)bossScale * hp;
               bossPower *= (double)powerScale;
            }
         } else {
            bossHp = (double)bossScale * hp;
         }
      } else {
         bossHp = (double)bossScale * hp;
         if (powerScale > 0) {
            bossPower *= (double)powerScale;
         }
      }

      GameUtils.trace("hpB=" + GameUtils.formatNumber(bossHp));
      return this.setStats(hp, power, bossHp, bossPower, dodge);
   }

   /**
    * Returns the stored, encoded form; callers parse it through orEmptyString.
    */
   public String getStageId() {
      return this.stageId;
   }

   /**
    * Clears attrType, so startAttrStage must set it after calling this.
    */
   public void syncGameMode() {
      GameData.getInstance().mode = this.controlKey;
      GameData.getInstance().attrType = "";
   }

   /**
    * Starts mode A. It spends one saved "keyA" up front, always uses RewardTable.ancientStages[1]
    * for stats and starts M_bossLevel at 1. invincible runs the intro, godMode off keeps the
    * background still, and the boss is created here because the end of the intro moves it.
    */
   public void startAncientStage(String round) {
      this.controlKey = 'A';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      GameData.getInstance().setDouble("M_bossScore", 0.0D);
      GameData.getInstance().setDouble("M_bossLevel", 1.0D);

      try {
         int keys = Integer.parseInt(GameSave.getInstance().getValue("keyA"));
         GameSave.getInstance().putInt("keyA", keys - 1);
         this.stageKey = GameUtils.encodeString(round);
         this.setupStageInfo(round);
         int[] row = RewardTable.ancientStages[1];
         this.computeStats(row[0], row[1], 0);
         this.spawnQueue.add("ancientBoss,B");
         this.groupSizes.add(1);
         this.bossGauge.reset();
         this.bossGauge.setVisible(true);
         this.enemyGauge.restart(60.0F);
         this.enemyGauge.setVisible(true);
         this.backdrop.start();
         Group effectGroup = GameUtils.mainHud;
         if (effectGroup != null) {
            effectGroup.addActor(this.backdrop);
         }

         this.setMapBackground("volcano", "volcanof", 1400, 300);
         this.bossButton.setChecked(true);
         this.showStartTitle();
         this.titlePanel.setY((float)(Assets.designHeight / 2 + 210));
         this.titleLabel.setText(GameUtils.localize("menu.battle.A"));
         this.subtitleLabel.setText("BATTLE");
         this.dispatchEvent("stageReady");
         this.totalMonsters = this.spawnQueue.size;
         this.stageStarting = true;
         if (this.ancientMonster == null) {
            this.ancientMonster = new AncientBoss();
         }

         this.invincible = true;
         this.godMode = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Starts mode B: the round is clamped to at least 1, and the boar variant is round mod 3, so
    * round 4 gives "wboar2". Groups of 25 and 24 regulars are followed by one boss group; after
    * reversal they pop as 25, 24, 1.
    */
   public void startBoarStage(String round) {
      this.controlKey = 'B';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      int roundNumber = Integer.parseInt(round);
      if (roundNumber <= 1) {
         roundNumber = 1;
      }

      int[] row = RewardTable.boarStages[roundNumber - 1];
      this.computeStats(row[0], row[1], 4);
      String[] boars = new String[]{"wboar1", "wboar2", "wboar3"};
      int variant = roundNumber % 3;
      String boar = boars[variant < 0 || variant > 2 ? 0 : variant];
      this.groupSizes.add(25);
      this.groupSizes.add(24);

      for (int i = 0; i < 49; ++i) {
         this.spawnQueue.add(boar + ",G");
      }

      this.spawnQueue.add(boar + "Boss,B");
      this.groupSizes.add(1);
      this.groupSizes.reverse();
      this.bonusGroup = true;
      this.enemyGauge.restart(40.0F);
      this.enemyGauge.setVisible(true);
      this.showProgress(this.spawnQueue.size);
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.setMapBackground("groundB", "groundBf", 1350, 515);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.B") + " - " + round);
      this.subtitleLabel.setText("BATTLE");
      this.headerPanel.setText(GameUtils.localize("menu.battle.B") + " - " + round);
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      this.godMode = true;
      GameUtils.trace("init size=" + this.spawnQueue.size + " monsters=>" + this.spawnQueue);
      GameUtils.trace("stageMonsterGroupArr=>" + this.groupSizes);
   }

   /**
    * Starts mode C with three 10-monster groups. Every tenth queued entry is the same randomly
    * chosen boss, so each group ends with a boss.
    */
   public void startCrystalStage(String round) {
      this.controlKey = 'C';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      int roundNumber = Integer.parseInt(round);
      int[] row = RewardTable.crystalStages[roundNumber - 1];
      this.computeStats(row[0], row[1], 0);
      String[] golems = new String[]{"crystalGolemBlue", "crystalGolemGreen", "crystalGolemRed", "crystalGolemMagenta"};
      String boss = (new String[]{"darkSoulBlueBoss", "darkSoulGreenBoss", "darkSoulOrangeBoss", "darkSoulPurpleBoss", "darkSoulRedBoss"})[MathUtils.random(0, 4)];

      for (int i = 0; i < 3; ++i) {
         this.groupSizes.add(10);
      }

      int count = 0;
      while (count < 30) {
         String golem = golems[MathUtils.random(0, 3)];
         count++;
         if (count % 10 == 0) {
            this.spawnQueue.add(boss + ",B");
            continue;
         }

         this.spawnQueue.add(golem + ",G");
      }

      this.enemyGauge.restart(40.0F);
      this.enemyGauge.setVisible(true);
      this.showProgress(this.spawnQueue.size);
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.setMapBackground("groundC1", "groundC1f", 1400, 790);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.C") + " - " + round);
      this.subtitleLabel.setText("BATTLE");
      this.headerPanel.setText(GameUtils.localize("menu.battle." + this.controlKey) + " - " + round);
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      this.godMode = true;
   }

   /**
    * Starts mode D with fixed unit stats (all 1, dodge 10) and a single dragon boss; rewards come
    * from the boss score, and the view starts zoomed at 1.28.
    */
   public void startDragonStage(String round) {
      this.controlKey = 'D';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      GameData.getInstance().setDouble("M_bossScore", 0.0D);

      try {
         this.stageKey = GameUtils.encodeString(round);
         this.setupStageInfo(round);
         this.setStats(1.0D, 1.0D, 1.0D, 1.0D, 10.0D);
         this.spawnQueue.add("dragonBossMonster,B");
         this.groupSizes.add(1);
         this.enemyGauge.restart(60.0F);
         this.enemyGauge.setVisible(true);
         this.backdrop.start();
         Group effectGroup = GameUtils.mainHud;
         if (effectGroup != null) {
            effectGroup.addActor(this.backdrop);
         }

         this.setMapBackground("ground10", "ground11f", 1600, 885);
         this.bossButton.setChecked(true);
         this.showStartTitle();
         this.titleLabel.setText(GameUtils.localize("menu.battle.D"));
         this.subtitleLabel.setText("BATTLE");
         this.dispatchEvent("stageReady");
         this.stageStarting = true;
         this.godMode = false;
         this.invincible = true;
         this.zooming = false;
         GameUtils.uiScaleX = 1.28F;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Starts mode E. attrStages is indexed by the round directly while the title shows round + 1,
    * and attrType is set after syncGameMode, which clears it. The boss matching the type is
    * created up front because the end of the intro moves it.
    */
   public void startAttrStage(String round, String attrType) {
      this.controlKey = 'E';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      int roundNumber = Integer.parseInt(round);
      int[] row = RewardTable.attrStages[roundNumber];
      this.computeStats(row[0], row[1], row[2]);
      if (attrType.equals("1")) {
         this.spawnQueue.add("attrBoss1Monster,B");
      } else {
         this.spawnQueue.add("attrBoss2Monster,B");
      }

      this.groupSizes.add(1);
      this.bossGauge.setVisible(true);
      this.enemyGauge.restart(60.0F);
      this.enemyGauge.setVisible(true);
      GameData.getInstance().attrType = attrType;
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.setMapBackground("ground10", "groundC1f", 1200, 740);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titlePanel.setY((float)(Assets.designHeight / 2 + 210));
      Label title = this.titleLabel;
      String titleKey = "menu.battle.E" + attrType;
      int displayRound = roundNumber + 1;
      title.setText(GameUtils.localizeWithArg(titleKey, Integer.toString(displayRound)));
      this.subtitleLabel.setText("BATTLE");
      this.headerPanel.setText(GameUtils.localizeWithArg("menu.battle.E" + attrType, Integer.toString(displayRound)));
      this.dispatchEvent("stageReady");
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      if (attrType.equals("1")) {
         if (this.attrMonster1 == null) {
            this.attrMonster1 = new BuffBoss();
         }
      } else if (this.attrMonster2 == null) {
         this.attrMonster2 = new GorgonBoss();
      }

      this.invincible = true;
      this.godMode = false;
   }

   /**
    * The start title is timed with the frame delta, and the clock pauses while the idle screen is
    * shown. The delayed mode 'D' score retry runs from here once 0.6 s has passed.
    */
   @Override
   public void draw(Batch batch, float parentAlpha) {
      super.draw(batch, parentAlpha);
      if (this.startTitleVisible) {
         if (!GameUtils.idleScreenShown) {
            this.titleTimer += Gdx.graphics.getDeltaTime();
         }

         this.titlePanel.draw(batch, parentAlpha);
         if (this.titleTimer >= 1.5F) {
            this.startTitleVisible = false;
         }
      }

      if (this.rankPending && (this.rankTimer += Gdx.graphics.getDeltaTime()) >= 0.6F) {
         this.rankPending = false;
         this.rankTimer = 0;
         this.verifyBestScore();
      }

   }

   /**
    * Starts mode H from GameData.monsterRows[round]: column 0 is the monster, column 4 the stage
    * used for stats and column 3 the region whose map is shown. From round 40 the monster is
    * queued as a regular type 'G'.
    */
   public void startUnitStage(String round) {
      this.controlKey = 'H';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      GameData.getInstance().setDouble("M_bossScore", 0.0D);
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      int roundNumber = Integer.parseInt(round);
      String[] row = GameData.getInstance().monsterRows[roundNumber];
      if (Integer.parseInt(round) >= 40) {
         this.spawnQueue.add(row[0] + ",G");
      } else {
         this.spawnQueue.add(row[0] + ",B");
      }

      this.groupSizes.add(1);
      this.enemyGauge.restart(50.0F);
      this.enemyGauge.setVisible(true);
      this.computeStats(Integer.parseInt(row[4]), 1, 6);
      String regionKey = row[3];
      this.setMapFromStage("", this.stageTable.get(regionKey));
      this.bossButton.setChecked(true);
      this.bossButton.setVisible(true);
      this.bossGauge.setVisible(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.H"));
      this.subtitleLabel.setText("BATTLE");
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.dispatchEvent("stageReady");
      this.stageStarting = true;
      this.godMode = false;
      this.totalMonsters = this.spawnQueue.size;
   }

   /**
    * Starts mode M and spends one saved "keyM". 210 mimics are queued; after reversal the groups
    * pop as ten of 20 and a final 10. The player's level and percent are saved before the run.
    */
   public void startMimicStage(String round) {
      this.controlKey = 'M';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      GameData.getInstance().setDouble("M_playBeforeLevel", GameData.getInstance().getPlayerLevel());
      GameData.getInstance().setDouble("M_playBeforeLevelPer", GameData.getInstance().getExpPercent());

      try {
         int keys = Integer.parseInt(GameSave.getInstance().getValue("keyM"));
         GameSave.getInstance().putInt("keyM", keys - 1);
         this.stageKey = GameUtils.encodeString(round);
         this.setupStageInfo(round);

         for (int i = 0; i < 10; ++i) {
            this.groupSizes.add(20);
         }

         this.groupSizes.add(10);
         this.groupSizes.reverse();

         for (int i = 0; i < 210; ++i) {
            this.spawnQueue.add("mimic1,O");
         }

         this.enemyGauge.restart(20.0F);
         this.enemyGauge.setVisible(true);
         this.backdrop.start();
         Group effectGroup = GameUtils.mainHud;
         if (effectGroup != null) {
            effectGroup.addActor(this.backdrop);
         }

         this.setMapBackground("groundM", "groundMf", 1400, 790);
         this.bossButton.setChecked(true);
         this.showStartTitle();
         this.titleLabel.setText(GameUtils.localize("menu.battle.M"));
         this.subtitleLabel.setText("BATTLE");
         this.totalMonsters = this.spawnQueue.size;
         this.stageStarting = true;
         this.godMode = true;
         GameUtils.trace("init size=" + this.spawnQueue.size + " monsters=>" + this.spawnQueue);
         GameUtils.trace("stageMonsterGroupArr=>" + this.groupSizes);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Starts mode O. The 24 regulars cycle the four names two at a time (1, 1, 3, 3, 2, 2, 4, 4, …)
    * to fill three groups of 8, popped before the single demon group. The progress range counts
    * only the 24 regulars.
    */
   public void startChaosStage(String round) {
      this.controlKey = 'O';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      int roundNumber = Integer.parseInt(round);
      int[] row = RewardTable.chaosStages[roundNumber - 1];
      this.computeStats(row[0], row[1], 0);
      String[] names = new String[]{"chaosMonster1", "chaosMonster3", "chaosMonster2", "chaosMonster4"};
      this.groupSizes.add(1);

      for (int i = 0; i < 3; ++i) {
         this.groupSizes.add(8);
      }

      int[] perName = new int[]{2, 2, 2, 2};
      int nameIndex = 0;
      int inRow = 1;

      for (int i = 0; i < 24; ++i) {
         String name = names[nameIndex];
         this.spawnQueue.add(name + ",G");
         if (inRow >= perName[nameIndex]) {
            if (++nameIndex > 3) {
               nameIndex = 0;
            }

            inRow = 1;
         } else {
            ++inRow;
         }
      }

      this.spawnQueue.add("demonBoss,B");
      this.enemyGauge.restart(50.0F);
      this.enemyGauge.setVisible(true);
      this.showProgress(24);
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.setMapBackground("groundD", "groundDf", 1500, 650);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.O") + " - " + round);
      this.subtitleLabel.setText("BATTLE");
      this.headerPanel.setText(GameUtils.localize("menu.battle." + this.controlKey) + " - " + round);
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      ChaosDemonBoss demon = this.demonMonster;
      // On the first run the demon is created and the intro runs; on later runs the stage starts
      // without an intro and the demon begins not awake.
      if (demon == null) {
         this.demonMonster = new ChaosDemonBoss();
         this.dispatchEvent("stageReady");
         this.godMode = false;
         this.invincible = true;
      } else {
         this.godMode = true;
         this.invincible = false;
         demon.awake = false;
      }

   }

   /**
    * Starts mode P from the saved promotion round plus one, capped at 17. If the stage table has
    * no node for it, nothing is queued, and the first spawn finds no groups and falls back to
    * startStage.
    */
   public void startPromotionStage(String round) {
      this.controlKey = 'P';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      if (this.stageData == null) {
         this.stageData = GameSave.getInstance().getStageTable();
      }

      int promotionRound = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0")) + 1;
      if (promotionRound >= 17) {
         promotionRound = 17;
      }

      JsonValue node = this.stageData.get("promotion" + promotionRound);
      if (node != null) {
         String boss = node.getString("bossMonsters");
         this.spawnQueue.add(boss + ",B");
         this.groupSizes.add(1);
         this.bossGauge.setVisible(true);
         this.enemyGauge.restart(60.0F);
         this.enemyGauge.setVisible(true);
         int[] row = RewardTable.promotionStages[promotionRound - 1];
         this.computeStats(row[0], row[1], 2);
      }

      this.setMapBackground("groundT2", "groundT2f", 1600, 330);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.P"));
      this.subtitleLabel.setText("BATTLE");
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.dispatchEvent("stageReady");
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      this.godMode = false;
      this.invincible = true;
   }

   /**
    * Starts mode R with two groups of 30; the 30th entry of each is a boss, runeBoss2 first and
    * runeBoss1 second.
    */
   public void startRuneStage(String round) {
      this.controlKey = 'R';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      int roundNumber = Integer.parseInt(round);
      int[] row = RewardTable.runeStages[roundNumber - 1];
      this.computeStats(row[0], row[1], 0);

      for (int i = 0; i < 2; ++i) {
         this.groupSizes.add(30);
      }

      int count = 0;
      int bosses = 0;
      while (count < 60) {
         count++;
         if (count % 30 == 0) {
            this.spawnQueue.add(bosses >= 1 ? "runeBoss1,B" : "runeBoss2,B");
            bosses++;
            continue;
         }

         this.spawnQueue.add("runeMonster,G");
      }

      this.enemyGauge.restart(40.0F);
      this.enemyGauge.setVisible(true);
      this.showProgress(this.spawnQueue.size);
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.setMapBackground("groundR1", "groundR1f", 1800, 310);
      this.bossButton.setChecked(true);
      this.showStartTitle();
      this.titleLabel.setText(GameUtils.localize("menu.battle.R") + " - " + round);
      this.subtitleLabel.setText("BATTLE");
      this.headerPanel.setText(GameUtils.localize("menu.battle." + this.controlKey) + " - " + round);
      this.totalMonsters = this.spawnQueue.size;
      this.stageStarting = true;
      this.godMode = true;
   }

   /**
    * Starts mode S with a single type 'C' monster and fixed stats (all 1, dodge 0);
    * handleBattleReward keeps the best boss score.
    */
   public void startProStage(String round) {
      this.controlKey = 'S';
      this.syncGameMode();
      this.clearMonsters();
      this.resetStage(this.controlKey);
      this.dispatchEvent("stageInit");
      GameData.getInstance().setDouble("M_bossScore", 0.0D);
      this.stageKey = GameUtils.encodeString(round);
      this.setupStageInfo(round);
      this.spawnQueue.add("pro_monster1,C");
      this.groupSizes.add(1);
      this.enemyGauge.restart(60.0F);
      this.enemyGauge.setVisible(true);
      this.setStats(1.0D, 1.0D, 1.0D, 1.0D, 0.0D);
      this.setMapBackground("groundS", "groundSf", 1200, 380);
      this.bossButton.setChecked(true);
      this.backdrop.start();
      Group effectGroup = GameUtils.mainHud;
      if (effectGroup != null) {
         effectGroup.addActor(this.backdrop);
      }

      this.dispatchEvent("stageReady");
      this.stageStarting = true;
      this.godMode = false;
   }
}
