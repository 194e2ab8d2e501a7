/*
 * Runs the startup loading screen. It resets shared GameUtils state, starts asset loading and
 * optional music, then works through a sign-in and data-check sequence one frame at a time before
 * switching to MainScreen. The constructor sets the language, object pools and a server-time
 * request. Each frame, render draws the background, logo and two animated lanterns, then advances
 * boolean flags in a fixed order: privacy consent (localMode only), Google sign-in, Play Games
 * auth, a saved-data level check, and a server user check. Background threads report mostly
 * through fields that render polls. The screen moves on once assets are finished, these flags are
 * set, no error is pending and a server time is present.
 */
package app.ui2;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import app.game.MainGame;
import app.ui.CombatActor;
import app.ui.IconPopup;
import app.ui.SkillEffectActor;
import app.battle.MimicMonster;
import app.battle.Monster;
import app.battle.MonsterEffect;
import app.pet.ItemPopup;
import app.pet.LoadingPopup;
import game.skill.HeroSkillEffect;
import game.skill.HeroSkillEffect2;
import game.skill.HeroSkillEffects2;
import game.skill.HeroSkillEffects3;
import game.skill.LeveledSkill;
import app.sound.Config;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;
import app.sound.SoundManager;
import java.util.HashMap;
import java.util.Locale;

/**
 * Uses camera, cameraX, cameraY, stage2 and game from MainScreen2. Every button, label and popup
 * built here goes on stage2, which is drawn after game.batch has drawn the background layer, so
 * they appear on top of it.
 */
public class LoadingScreen extends MainScreen2 {
   ImageTextButton retryButton;
   ImageTextButton exitButton;
   /**
    * Asset-manager progress in the range 0..1, refreshed every frame in render. It feeds percent
    * and also the progress >= 1 gate before the screen can leave.
    */
   private float progress;
   /**
    * Whole-number percentage: progress times 100, truncated. For example, progress 0.427 gives 42.
    * updateLoadingText shows it once the user check is done.
    */
   int percent;
   Label loadingLabel;
   Label warningLabel;
   Label versionLabel;
   Table privacyPopup;
   Table errorPopup;
   /**
    * Copied from GameSave.showPrivacy in the constructor. When true, render holds at the privacy
    * step until privacyAccepted is set. It also counts as a device mismatch in the saved-data
    * check whenever a saved androidId exists.
    */
   private boolean localMode = false;
   /**
    * Step flags that render sets in order: googleSignedIn, then playGamesSignedIn, then
    * dataLoaded. updateLoadingText picks its message from the first one that is still false.
    */
   private boolean googleSignedIn = false;
   private boolean playGamesSignedIn = false;
   private boolean dataLoaded = false;
   /**
    * Makes the saveCount == 1 comparison in render run only once. It is set before the comparison,
    * so an exception inside that comparison is not retried on later frames.
    */
   private boolean playLevelChecked = false;
   /**
    * Set when the isDataLoadPop check finds the local level below the server level or below 6.
    * render then shows the load-error popup, and dataLoaded stays false.
    */
   private boolean dataLoadNeeded = false;
   /**
    * True when a pending isDataLoadServer preference was found. showLoadErrorPopup then passes
    * "error" as the popup's text argument instead of an empty string.
    */
   private boolean serverDataLoaded = false;
   /**
    * Set when the saved-data check sees another device's id, localMode with a saved id, or a
    * higher server level. render then shows the load popup, and dataLoaded stays false.
    */
   private boolean levelMismatch = false;
   /**
    * Set once render has passed the server time to GameUtils.initServerTime and started the first
    * checkUserData. After that, the check only reruns from the retry paths.
    */
   private boolean userDataHandled = false;
   /**
    * Set by checkUserData when the server accepts the user. It switches the loading label to the
    * percentage and is required before the screen can leave.
    */
   private boolean userCheckDone = false;
   /**
    * Holds a status word for the error popup: "version", "check", "lock", "initUserData",
    * "backupData" or "network". It can also hold the raw checkServer answer, and is cleared to ""
    * on success.
    */
   private String userStatus = "";
   /**
    * True while a server answer blocks progress. render then builds the error popup and never
    * switches screens.
    */
   private boolean hasErrorState = false;
   private boolean privacyAccepted = false;
   /**
    * Result of isNetworkAvailable, read in the constructor and again on each retry-button press.
    * It is required before render starts the user check.
    */
   private boolean networkOk = false;
   /**
    * One-shot guard for the error toasts in render. It is shared with the missing-server-time
    * notice, so only the first of these toasts is shown on this screen.
    */
   private boolean errorReported = false;
   /**
    * Raw answer from getServerTime('G'). It stays null until a request succeeds, and a null value
    * blocks both the user check and the switch to MainScreen.
    */
   private String serverTime = null;
   String language = "en";
   /**
    * Starts at the 0.5 s threshold, so the first updateLoadingText call writes a message
    * immediately instead of after half a second.
    */
   float dotTimer = 0.5F;
   ImageButton googleSignInButton = null;
   ImageTextButton playGamesButton = null;
   boolean initFailed = false;
   /**
    * retryWaiting is set by checkUserData after an unusable answer; render then waits 1 s and runs
    * the check again. retryCount allows this once, so a second unusable answer becomes a network
    * error.
    */
   boolean retryWaiting = false;
   int retryCount = 0;
   /**
    * A single timer reused by three waits: retry-button re-enable (2 s), the retryWaiting pause (1
    * s) and exit-button re-enable (3 s). Each path resets it or counts only while its button is
    * disabled.
    */
   float retryTimer = 0.0F;
   /**
    * Seconds spent in the sign-in branch of render. Google sign-in is not polled until this
    * reaches 0.5.
    */
   float startupTimer = 0.0F;
   /**
    * Separate state times for the two lanterns. The 0.2 s head start covers about three of the
    * 0.06 s frames (0.2 / 0.06 = 3.33), so one lantern starts at frame 3 while the other shows
    * frame 0, and they stay that far apart.
    */
   float leftLanternTimer = 0.2F;
   float rightLanternTimer = 0.0F;
   /**
    * Last raw server answer or error message, with a prefix. It appears in the network error popup
    * only in debug mode.
    */
   String serverInfo = "";
   SpriteBatch viewport = new SpriteBatch();
   float lanternAngle = 270.0F;
   boolean animating = true;
   /**
    * These listeners also act as build-once guards. showLoadPopup and showLoadErrorPopup build
    * their dialog only while the matching field is still null, so calling them every frame from
    * render adds one dialog each.
    */
   ChangeListener loadListener = null;
   ChangeListener loadErrorListener = null;
   TextureRegion logoImage;
   TextureRegion backgroundImage;
   Animation<TextureRegion> lanternAnimation;
   /**
    * Null unless the constructor started music. render disposes it just before switching screens.
    */
   Music bgm;

   public LoadingScreen(MainGame game) {
      super(game);
      // Drops the previous asset manager and makes a fresh one. loadAssets below and every
      // isLoaded, update and getProgress call in render then work on the new instance from zero
      // progress.
      Assets.manager = null;
      Assets.createManager();
      GameSave save = GameSave.getInstance();

      // A failure while reading preferences, language or the text bundle sets initFailed. From
      // then on, render draws only the background and returns early every frame.
      try {
         save.loadPreferences(game);
         this.localMode = save.showPrivacy;
         GameData.getInstance().initLoading();
         GameData.getInstance().game = game;
         this.language = save.getLanguage();
         // With no saved language, the device locale decides. "ko" is kept and anything else
         // becomes "en"; for example, a French device gets "en". The result is saved so later runs
         // skip this step.
         if (this.language.equals("")) {
            this.language = Locale.getDefault().getLanguage();
            if (this.language.equals("ko")) {
               this.language = "ko";
            } else {
               this.language = "en";
            }

            save.setLanguage(this.language);
         }

         GameData.getInstance().language = this.language;
         GameUtils.loadBundle(this.language);
      } catch (Exception e) {
         e.printStackTrace();
         this.initFailed = true;
         GameUtils.config.showToast("Loding data error.", true);
      }

      // Runs outside the try, so assets still load with the current language after a failure
      // above.
      Assets.loadAssets(this.language);
      this.logoImage = new TextureRegion(new Texture("image/logo.png"));
      this.backgroundImage = new TextureRegion(new Texture("image/lodingBg1.png"));
      TextureAtlas effectAtlas = new TextureAtlas("image/lodingBgEffect.atlas");
      // The atlas regions are named Lantern_Animated with indexes 1 to 9, filling array slots 0 to
      // 8. At 0.06 s per frame, one loop takes 0.54 s.
      TextureRegion[] frames = new TextureRegion[9];

      for (int i = 0; i < 9; i++) {
         frames[i] = effectAtlas.findRegion("Lantern_Animated", i + 1);
      }

      this.lanternAnimation = new Animation<>(0.06F, frames);
      // Only the first character of the zoomType preference is used, and an empty value falls back
      // to "1". For example, a stored "2x" gives '2'.
      String zoomType = save.getPreferenceOr("zoomType", "1");
      if (zoomType.length() <= 0) {
         zoomType = "1";
      }

      GameUtils.levelSuffix = zoomType.charAt(0);
      GameData.getInstance().setZoomType(GameUtils.levelSuffix);
      // Resets the shared GameUtils counters, flags, cached styles and dialogs to zero or null
      // before loading starts.
      GameUtils.speedFactor = 0.0F;
      GameUtils.pageIndex = 0;
      GameUtils.pageSize = 0;
      GameUtils.totalDamage = 0.0;
      GameUtils.lastDamage = 0.0;
      GameUtils.tickCount = 0;
      GameUtils.frameCount = 0;
      GameUtils.averageDamage = 0.0;
      GameUtils.totalWins = 0;
      GameUtils.streakCount = 0;
      GameUtils.maxCombo = 0;
      GameUtils.minLevel = 0;
      GameUtils.reserveA = 0;
      GameUtils.reserveB = 0;
      GameUtils.devMode = false;
      GameUtils.exiting = false;
      GameUtils.paused = false;
      GameUtils.idleScreenShown = false;
      GameUtils.debugMode = false;
      this.serverTime = null;
      GameUtils.savedTimeToken = null;
      GameUtils.savedTimestamp = null;
      GameUtils.listStyle = null;
      GameUtils.primaryButtonStyle = null;
      GameUtils.secondaryButtonStyle = null;
      GameUtils.panelButtonStyle = null;
      GameUtils.closeButtonStyle = null;
      GameUtils.navButtonStyle = null;
      GameUtils.frameStyle = null;
      GameUtils.darkButton = null;
      GameUtils.greenButton = null;
      GameUtils.greenDarkButton = null;
      GameUtils.darkBlueButton = null;
      GameUtils.dimBackground = null;
      GameUtils.darkestBackground = null;
      GameUtils.blackBackground = null;
      GameUtils.messageDialog = null;
      GameUtils.helpDialog = null;
      GameUtils.rewardPopup = null;
      GameUtils.activePopup = null;
      // Clears the static SoundManager instance, which is otherwise left as it was.
      if (SoundManager.instance != null) {
         SoundManager.instance = null;
      }

      // Fresh shared containers for dialogs, atlases, sounds and strings.
      GameUtils.dialogs = new ObjectMap<>();
      GameUtils.atlases = new HashMap<>();
      GameUtils.soundCache = new HashMap<>();
      GameUtils.stringCache = new HashMap<>();
      GameUtils.mainHud = new Group();
      GameUtils.stageActors = new Array<>();
      GameUtils.overlayActors = new Array<>();
      GameUtils.rootLayer = null;
      GameUtils.stageActors = null;
      // Pools are registered here, before any later code obtains objects from them.
      this.registerEffectPools();
      // With a network, the server-time request and a remote-key fetch for "all" start
      // immediately. Without one, serverTime stays null and render later offers the retry button.
      this.networkOk = GameUtils.config.isNetworkAvailable();
      if (this.networkOk) {
         this.loadServerTime();
         // The remote key result is discarded. Only exceptions are printed, so a failure here does
         // not affect the loading flow.
         new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  GameUtils.config.getRemoteKey("all");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }).start();
      }

      // In localMode, any non-Korean language records privacy consent at once, since render shows
      // the consent popup only for "ko". Otherwise the saved userId and userNm are copied into
      // saveData.
      if (this.localMode) {
         if (!this.language.equals("ko")) {
            GameSave.getInstance().setPreference("isPrivacy", "Y");
         }
      } else {
         GameUtils.saveData.userId = save.getValue("userId");
         GameUtils.saveData.userName = save.getValue("userNm");
      }

      // Debug mode comes from the game and also turns off the background music.
      GameUtils.debugMode = this.game.debug;
      if (!GameUtils.debugMode && GameSave.getInstance().isOption("music")) {
         // MathUtils.random(0, 1) is inclusive at both ends, so either track can be chosen. The
         // music plays at 0.6 volume until render disposes it on leaving.
         String[] tracks = new String[]{"Dungeon_Sacred_Sepulcher.mp3", "Theme_Eternal_Quest.mp3"};
         int trackIndex = MathUtils.random(0, tracks.length - 1);
         FileHandle musicFile = Gdx.files.internal("music/" + tracks[trackIndex]);
         this.bgm = Gdx.audio.newMusic(musicFile);
         this.bgm.setVolume(0.6F);
         this.bgm.play();
      }
   }

   /**
    * Requests the server time without blocking the caller. The new thread only posts a runnable,
    * so getServerTime itself runs on the render thread before a later frame, and its answer lands
    * in serverTime for render to poll. On failure serverTime stays null, which leads render to
    * show the retry button.
    */
   public void loadServerTime() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            Gdx.app.postRunnable(new Runnable() {
               @Override
               public void run() {
                  try {
                     LoadingScreen.this.serverTime = GameUtils.config.getServerTime('G');
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
         }
      }).start();
   }

   /**
    * Runs the server user check on a background thread and reports only through fields that render
    * polls: userStatus, hasErrorState, retryWaiting and userCheckDone. A stored userId selects
    * getUserInfo; otherwise checkServer is used.
    */
   public void checkUserData() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               String serverStr;
               // A stored userId uses getUserInfo. Its answer is checked against the fixed words
               // "version" and "check" before it is treated as save data.
               if (GameSave.getInstance().getValue("userId").length() > 0) {
                  serverStr = GameUtils.config.getUserInfo();
                  LoadingScreen.this.serverInfo = "userInfo :" + serverStr;
                  if (serverStr.equals("version")) {
                     LoadingScreen.this.hasErrorState = true;
                     LoadingScreen.this.userStatus = "version";
                  } else if (serverStr.equals("check")) {
                     LoadingScreen.this.hasErrorState = true;
                     LoadingScreen.this.userStatus = "check";
                  } else if (serverStr.length() > 0 && !serverStr.equals("false") && !serverStr.equals("notUser")) {
                     try {
                        GameUtils.saveData.applyServerData(serverStr);
                        if (GameUtils.saveData.disableFlag.length() > 0) {
                           LoadingScreen.this.hasErrorState = true;
                           LoadingScreen.this.userStatus = "lock";
                           return;
                        }

                        if (GameUtils.saveData.other.equals("initUserData")) {
                           LoadingScreen.this.hasErrorState = true;
                           LoadingScreen.this.userStatus = "initUserData";
                           return;
                        }

                        if (GameUtils.saveData.other.equals("backupData")) {
                           LoadingScreen.this.hasErrorState = true;
                           LoadingScreen.this.userStatus = "backupData";
                           return;
                        }

                        // Success clears the error state. The error popup is removed through
                        // postRunnable because this code runs on a background thread and the actor
                        // belongs to the stage.
                        LoadingScreen.this.hasErrorState = false;
                        LoadingScreen.this.userStatus = "";
                        if (LoadingScreen.this.errorPopup != null) {
                           Gdx.app.postRunnable(new Runnable() {
                              @Override
                              public void run() {
                                 LoadingScreen.this.errorPopup.remove();
                              }
                           });
                        }

                        LoadingScreen.this.userCheckDone = true;
                        return;
                     } catch (Exception e) {
                        GameUtils.config.showToast(e.getMessage(), false);
                        e.printStackTrace();
                        LoadingScreen.this.hasErrorState = true;
                        LoadingScreen.this.userStatus = "network";
                        return;
                     }
                  } else {
                     // No usable answer: wait and retry once, then report a network error
                     if (LoadingScreen.this.retryCount < 1) {
                        LoadingScreen.this.retryWaiting = true;
                        LoadingScreen.this.retryCount++;
                        // Outside debug mode this returns quietly and render performs the 1 s
                        // wait. In debug mode a toast is shown as well.
                        if (!LoadingScreen.this.game.debug) {
                           return;
                        }

                        GameUtils.config.showToast("retry wait..", true);
                     } else {
                        // Second unusable answer: becomes a network error, and the exit button is
                        // re-enabled so it can be used as a retry.
                        LoadingScreen.this.retryWaiting = false;
                        LoadingScreen.this.hasErrorState = true;
                        LoadingScreen.this.userStatus = "network";
                        if (LoadingScreen.this.exitButton != null) {
                           LoadingScreen.this.exitButton.setDisabled(false);
                        }

                        // Only the notUser answer adds a toast, which shows the stored userId.
                        if (!serverStr.equals("notUser")) {
                           return;
                        }

                        GameUtils.config.showToast("notUser : " + GameSave.getInstance().getValue("userId"), true);
                     }
                  }

                  return;
               }

               // Without a stored userId, checkServer's answer decides the outcome. "true"
               // finishes the check; "check" and "version" keep that word as the status; anything
               // else becomes "network".
               LoadingScreen.this.userStatus = GameUtils.config.checkServer();
               LoadingScreen.this.serverInfo = "serverCheckStr :" + LoadingScreen.this.userStatus;
               if (LoadingScreen.this.userStatus.equals("check")) {
                  LoadingScreen.this.hasErrorState = true;
               } else if (LoadingScreen.this.userStatus.equals("version")) {
                  LoadingScreen.this.hasErrorState = true;
               } else if (LoadingScreen.this.userStatus.equals("true")) {
                  LoadingScreen.this.hasErrorState = false;
                  LoadingScreen.this.userStatus = "";
                  if (LoadingScreen.this.errorPopup != null) {
                     Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                           LoadingScreen.this.errorPopup.remove();
                        }
                     });
                  }

                  LoadingScreen.this.userCheckDone = true;
               } else {
                  LoadingScreen.this.hasErrorState = true;
                  LoadingScreen.this.userStatus = "network";
                  if (LoadingScreen.this.exitButton != null) {
                     LoadingScreen.this.exitButton.setDisabled(false);
                  }
               }
            } catch (Exception e) {
               // Any exception in either path ends as a network error, with the message kept in
               // serverInfo for the debug popup.
               LoadingScreen.this.serverInfo = "error :" + e.getMessage();
               e.printStackTrace();
               LoadingScreen.this.hasErrorState = true;
               LoadingScreen.this.userStatus = "network";
               GameUtils.config.showToast("retry error :" + e.getMessage(), true);
            }
         }
      }).start();
   }

   /**
    * Pool(initialCapacity, max): max caps how many freed objects are kept for reuse, and objects
    * freed past that cap are dropped. newObject runs only when the pool is empty, and each run
    * logs a line through GameUtils.trace.
    */
   public void registerSkillPools() {
      Pools.set(HeroSkillEffect.class, new Pool<HeroSkillEffect>(2, 20) {
         @Override
         protected HeroSkillEffect newObject() {
            GameUtils.trace("HeroSkillA newObject()!!");
            return new HeroSkillEffect();
         }
      });
      Pools.set(HeroSkillEffects3.class, new Pool<HeroSkillEffects3>(2, 20) {
         @Override
         protected HeroSkillEffects3 newObject() {
            GameUtils.trace("HeroSkillF newObject()!!");
            return new HeroSkillEffects3();
         }
      });
      Pools.set(HeroSkillEffect2.class, new Pool<HeroSkillEffect2>(2, 20) {
         @Override
         protected HeroSkillEffect2 newObject() {
            GameUtils.trace("HeroSkillF newObject()!!");
            return new HeroSkillEffect2();
         }
      });
      Pools.set(HeroSkillEffects2.class, new Pool<HeroSkillEffects2>(1, 20) {
         @Override
         protected HeroSkillEffects2 newObject() {
            GameUtils.trace("HeroSkillB newObject()!!");
            return new HeroSkillEffects2();
         }
      });
      Pools.set(LeveledSkill.class, new Pool<LeveledSkill>(1, 5) {
         @Override
         protected LeveledSkill newObject() {
            GameUtils.trace("weaponSkill newObject()!!");
            return new LeveledSkill();
         }
      });
   }

   /**
    * Registers the per-class pools that Pools.obtain and Pools.free use for combat actors, icon
    * popups, monsters and monster effects, then adds the skill pools. Both sets are in place from
    * the constructor on. Pools.set replaces any pool already registered for a class, so each new
    * loading screen installs empty pools.
    */
   public void registerEffectPools() {
      Pools.set(CombatActor.class, new Pool<CombatActor>(1, 100) {
         @Override
         protected CombatActor newObject() {
            GameUtils.trace("HitEffect newObject()!!");
            return new CombatActor();
         }
      });
      Pools.set(SkillEffectActor.class, new Pool<SkillEffectActor>(1, 100) {
         @Override
         protected SkillEffectActor newObject() {
            GameUtils.trace("LevelUpEffect newObject()!!");
            return new SkillEffectActor();
         }
      });
      // IconPopup keeps the most freed objects, up to 150, while MonsterEffect keeps at most 5.
      Pools.set(IconPopup.class, new Pool<IconPopup>(1, 150) {
         @Override
         protected IconPopup newObject() {
            GameUtils.trace("ItemMoveEffect newObject()!!");
            return new IconPopup();
         }
      });
      Pools.set(Monster.class, new Pool<Monster>(1, 100) {
         @Override
         protected Monster newObject() {
            GameUtils.trace("HeroMonster newObject()!!");
            return new Monster();
         }
      });
      Pools.set(MimicMonster.class, new Pool<MimicMonster>(1, 40) {
         @Override
         protected MimicMonster newObject() {
            GameUtils.trace("MimicMonster newObject()!!");
            return new MimicMonster();
         }
      });
      Pools.set(MonsterEffect.class, new Pool<MonsterEffect>(1, 5) {
         @Override
         protected MonsterEffect newObject() {
            GameUtils.trace("MonsterSkill newObject()!!");
            return new MonsterEffect();
         }
      });
      this.registerSkillPools();
   }

   /**
    * Built once and added to stage2; render calls this every frame while not signed in, so the
    * null check prevents duplicates. The button is centred horizontally: x = designWidth / 2 - 150
    * with width 300, which gives x = 210 on a 720-wide design. Pressing it starts sign-in only if
    * config still reports no session; render notices the change by polling isSignedIn and hides
    * the button.
    */
   public void createGoogleSignInButton() {
      if (this.googleSignInButton == null) {
         ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
         style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_google_signin_light_normal_web"));
         style.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_google_signin_light_pressed_web"));
         this.googleSignInButton = new ImageButton(style);
         this.googleSignInButton.setBounds(Assets.designWidth / 2 - 150, 105.0F, 300.0F, 72.0F);
         this.stage2.addActor(this.googleSignInButton);
         this.googleSignInButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               if (!GameUtils.config.isSignedIn()) {
                  GameUtils.config.startSignIn();
               }
            }
         });
      }
   }

   /**
    * Built once after the gui atlas and font are loaded, at the same height as the sign-in button
    * but 320 wide. The icon sits 14 px in and is vertically centred (72 / 2 - 20 = 16), and the
    * label is padded 35 px to clear it. Pressing it only calls cancelSnapshotTask; render moves on
    * when getAuthState returns 1 and then removes the button.
    */
   public void createPlayGamesButton() {
      if (this.playGamesButton == null) {
         ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
         style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn1"));
         style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
         this.playGamesButton = new ImageTextButton("Play Games Signin", style);
         this.playGamesButton.setBounds(Assets.designWidth / 2 - 160, 105.0F, 320.0F, 72.0F);
         this.playGamesButton.getLabel().setFontScale(0.98F);
         this.playGamesButton.getLabelCell().padLeft(35.0F);
         Image icon = new Image(GameUtils.getAtlas("gui").findRegion("games_controller"));
         icon.setBounds(14.0F, this.playGamesButton.getHeight() / 2.0F - 20.0F, 40.0F, 40.0F);
         this.playGamesButton.addActor(icon);
         this.stage2.addActor(this.playGamesButton);
         this.playGamesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               GameUtils.config.cancelSnapshotTask();
            }
         });
      }
   }

   /**
    * Builds the status, warning and version labels once, after the font is loaded, stacked at
    * heights 70, 35 and 10 near the bottom. Alignment 1 is centre in libGDX. The status label is
    * 40 wide, centred on the screen's midline.
    */
   public void createLoadingLabels() {
      if (this.loadingLabel == null) {
         Label.LabelStyle style = new Label.LabelStyle();
         style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
         this.loadingLabel = new Label("", style);
         this.loadingLabel.setAlignment(1);
         this.loadingLabel.setBounds(Assets.designWidth / 2 - 20, 70.0F, 40.0F, 20.0F);
         this.loadingLabel.setColor(Color.WHITE);
         this.stage2.addActor(this.loadingLabel);
         // Picks error.warning1 or error.warning2 at random for each screen. Non-Korean text is
         // scaled to 0.95.
         int warningIndex = MathUtils.random(1, 2);
         this.warningLabel = new Label(GameUtils.localize("error.warning" + warningIndex), style);
         this.warningLabel.setAlignment(1);
         this.warningLabel.setBounds(Assets.designWidth / 2 - 150, 35.0F, 300.0F, 20.0F);
         if (!GameSave.getInstance().getLanguage().equals("ko")) {
            this.warningLabel.setFontScale(0.95F);
         }

         this.stage2.addActor(this.warningLabel);
         this.versionLabel = new Label("Version " + this.game.version, style);
         this.versionLabel.setAlignment(1);
         this.versionLabel.setBounds(Assets.designWidth / 2 - 150, 10.0F, 300.0F, 20.0F);
         this.stage2.addActor(this.versionLabel);
      }
   }

   /**
    * Shown when the isDataLoadPop check decides a load is needed. The first call builds the
    * listener and the dialog; later calls from render do nothing. Pressing the dialog's action
    * shows a wait message and asks the server for this user's data, and the callback either hides
    * the wait message or shows the error text.
    */
   public void showLoadErrorPopup() {
      if (this.loadErrorListener == null) {
         this.loadErrorListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               try {
                  LoadingPopup waitPopup = GameUtils.getHelpDialog();
                  waitPopup.showMessageRetry(GameUtils.localize("other.wait"), true);
                  LoadingScreen.this.stage2.addActor(waitPopup);
                  InputCallback callback = new InputCallback() {
                     @Override
                     public void onSuccess(String intent) {
                        GameUtils.getHelpDialog().hide();
                     }

                     @Override
                     public void onFailure(String errData) {
                        GameUtils.getHelpDialog().showLong(errData);
                     }
                  };
                  // Falls back to the userId stored in saveData extras when the preference is
                  // empty. With neither, the callback reports failure and no request is made.
                  String userId = GameUtils.parseOrEmpty(GameSave.getInstance().getValue("userId"));
                  if (userId.length() <= 0 && GameUtils.saveData != null && GameUtils.saveData.getExtra("userId") != null) {
                     userId = GameUtils.parseOrEmpty(GameUtils.saveData.getExtra("userId"));
                  }

                  // The isDataLoadServer flag is saved before loadCouponData starts. On a later run the
                  // save-data check in render reads it, sets serverDataLoaded and clears it again.
                  if (userId.length() > 0) {
                     GameSave.getInstance().setPreference("isDataLoadServer", "true");
                     GameUtils.config.loadCouponData(userId, callback);
                  } else {
                     callback.onFailure(GameUtils.localize("error.admin") + "\n" + GameUtils.localize("error.again"));
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         };
         // The popup's text argument is "error" only when an earlier server load was recorded, and
         // "" otherwise.
         String errorText = this.serverDataLoaded ? "error" : "";
         ItemPopup item = GameUtils.confirmDialog();
         item.show(this.stage2, null);
         item.setBounds(
            Assets.designWidth / 2 - 300,
            Assets.designHeight / 2 - 400,
            600.0F,
            800.0F
         );
         item.configure("loadError", this.loadErrorListener, GameUtils.localize("other.load"), errorText, "", "");
         item.finished = true;
      }
   }

   /**
    * Shown when the saved-data check found another device, localMode with a saved id, or a higher
    * server level. As with showLoadErrorPopup, it is built only on the first call. Its action
    * shows a wait message and calls loadCloudSave, whose callback hides the wait message or shows
    * the error.
    */
   public void showLoadPopup() {
      if (this.loadListener == null) {
         this.loadListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               try {
                  LoadingPopup waitPopup = GameUtils.getHelpDialog();
                  waitPopup.showMessageRetry(GameUtils.localize("other.wait"), true);
                  LoadingScreen.this.stage2.addActor(waitPopup);
                  InputCallback callback = new InputCallback() {
                     @Override
                     public void onSuccess(String intent) {
                        GameUtils.getHelpDialog().hide();
                     }

                     @Override
                     public void onFailure(String errData) {
                        GameUtils.getHelpDialog().showLong(errData);
                     }
                  };
                  GameUtils.config.loadCloudSave(callback);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         };
         ItemPopup item = GameUtils.confirmDialog();
         item.show(this.stage2, null);
         item.setBounds(
            Assets.designWidth / 2 - 300,
            Assets.designHeight / 2 - 400,
            600.0F,
            800.0F
         );
         item.configure(
            "load", this.loadListener, GameUtils.localize("other.load"), GameUtils.localize("other.load.help"), "", ""
         );
         item.finished = true;
      }
   }

   /**
    * Shows the message for the first unfinished step: Google sign-in, Play Games, data load, then
    * user load. Once the user check is done it shows the percentage. Every 0.5 s the trailing dots
    * cycle: "." to ".." to "..." and back to ".". Any text that is not one of the current step's
    * forms, such as the previous step's message, restarts at one dot, so each step change shows
    * its own text within 0.5 s.
    */
   public void updateLoadingText() {
      if (this.loadingLabel != null) {
         String text;
         if (!this.googleSignedIn) {
            this.dotTimer = this.dotTimer + Gdx.graphics.getDeltaTime();
            if (!(this.dotTimer < 0.5F)) {
               this.dotTimer = 0.0F;
               text = this.loadingLabel.getText().toString();
               if (text.equals("Google Signin Check.")) {
                  text = "Google Signin Check..";
               } else if (text.equals("Google Signin Check..")) {
                  text = "Google Signin Check...";
               } else {
                  text = "Google Signin Check.";
               }

               this.loadingLabel.setText(text);
            }
         } else if (!this.playGamesSignedIn) {
            this.dotTimer = this.dotTimer + Gdx.graphics.getDeltaTime();
            if (!(this.dotTimer < 0.5F)) {
               this.dotTimer = 0.0F;
               text = this.loadingLabel.getText().toString();
               if (text.equals("Google Play Games Signin.")) {
                  text = "Google Play Games Signin..";
               } else if (text.equals("Google Play Games Signin..")) {
                  text = "Google Play Games Signin...";
               } else {
                  text = "Google Play Games Signin.";
               }

               this.loadingLabel.setText(text);
            }
         } else if (!this.dataLoaded) {
            this.dotTimer = this.dotTimer + Gdx.graphics.getDeltaTime();
            if (!(this.dotTimer < 0.5F)) {
               this.dotTimer = 0.0F;
               text = this.loadingLabel.getText().toString();
               if (text.equals("Data Load.")) {
                  text = "Data Load..";
               } else if (text.equals("Data Load..")) {
                  text = "Data Load...";
               } else {
                  text = "Data Load.";
               }

               this.loadingLabel.setText(text);
            }
         } else if (this.userCheckDone) {
            text = this.percent + "%";
            this.loadingLabel.setText(text);
         } else {
            this.dotTimer = this.dotTimer + Gdx.graphics.getDeltaTime();
            if (!(this.dotTimer < 0.5F)) {
               this.dotTimer = 0.0F;
               text = this.loadingLabel.getText().toString();
               if (text.equals("User Load.")) {
                  text = "User Load..";
               } else if (text.equals("User Load..")) {
                  text = "User Load...";
               } else {
                  text = "User Load.";
               }

               this.loadingLabel.setText(text);
            }
         }
      }
   }

   /**
    * Built once, only for a Korean device in localMode. It has two rows, each with a view button
    * that opens an external page through Gdx.net.openURI, and two bottom buttons. One records
    * isPrivacy = "Y", removes the popup and sets privacyAccepted so render moves on; the other
    * exits the app.
    */
   public void createPrivacyPopup() {
      if (this.privacyPopup == null) {
         this.privacyPopup = new Table();
         this.privacyPopup.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
         this.privacyPopup.setBounds(Assets.designWidth / 2 - 200, Assets.designHeight / 2 - 120, 400.0F, 290.0F);
         this.stage2.addActor(this.privacyPopup);
         Label usageLabel = new Label("이용약관", GameUtils.getPrimaryButtonStyle());
         usageLabel.setBounds(45.0F, 195.0F, 150.0F, 40.0F);
         Label personalLabel = new Label("개인정보 취급방침", GameUtils.getPrimaryButtonStyle());
         // The second row sits 55 px below the first: 195 - 55 = 140.
         personalLabel.setBounds(usageLabel.getX(), usageLabel.getY() - 55.0F, 150.0F, 40.0F);
         this.privacyPopup.addActor(usageLabel);
         this.privacyPopup.addActor(personalLabel);
         ImageTextButton usageViewBtn = new ImageTextButton("보기", GameUtils.getDarkButton());
         ImageTextButton personalViewBtn = new ImageTextButton("보기", GameUtils.getDarkButton());
         // View buttons are right-aligned with a 45 px margin (400 - 90 - 45 = 265), matching the
         // labels' 45 px left margin.
         usageViewBtn.setBounds(this.privacyPopup.getWidth() - 90.0F - 45.0F, usageLabel.getY(), 90.0F, 40.0F);
         personalViewBtn.setBounds(usageViewBtn.getX(), personalLabel.getY(), 90.0F, 40.0F);
         this.privacyPopup.addActor(usageViewBtn);
         this.privacyPopup.addActor(personalViewBtn);
         usageViewBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               Gdx.net.openURI("https://docs.example/privacy");
            }
         });
         personalViewBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               Gdx.net.openURI("https://docs.example/privacy");
            }
         });
         ImageTextButton agreeBtn = new ImageTextButton("동의", GameUtils.getGreenDarkButton());
         // The two bottom buttons sit either side of the centre with a 12 px gap. The accept
         // button starts at 200 + 6 = 206; the exit button starts at 200 - 156 = 44 and ends at
         // 194.
         agreeBtn.setBounds(this.privacyPopup.getWidth() / 2.0F + 6.0F, 40.0F, 150.0F, 60.0F);
         this.privacyPopup.addActor(agreeBtn);
         agreeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               GameSave.getInstance().setPreference("isPrivacy", "Y");
               LoadingScreen.this.privacyPopup.remove();
               LoadingScreen.this.privacyAccepted = true;
            }
         });
         ImageTextButton disagreeBtn = new ImageTextButton("종료", GameUtils.getGreenDarkButton());
         disagreeBtn.setBounds(this.privacyPopup.getWidth() / 2.0F - 156.0F, 40.0F, agreeBtn.getWidth(), agreeBtn.getHeight());
         this.privacyPopup.addActor(disagreeBtn);
         disagreeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               Gdx.app.exit();
            }
         });
      }
   }

   /**
    * Built once, so its text and buttons follow userStatus as it was on the first call.
    * Single-button statuses centre the button: x = 220 - 75 = 145 on the 440-wide popup. Statuses
    * with a second button move the exit button to 220 - 155 = 65 and place the other at 225,
    * leaving a 10 px gap.
    */
   public void showErrorPopup() {
      if (this.errorPopup == null) {
         this.errorPopup = new Table();
         this.errorPopup.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
         this.errorPopup.setBounds(
            Assets.designWidth / 2 - 220, Assets.designHeight / 2 - 140, 440.0F, 300.0F
         );
         this.stage2.addActor(this.errorPopup);
         Label errorLabel = new Label("", GameUtils.getPrimaryButtonStyle());
         errorLabel.setBounds(this.errorPopup.getWidth() / 2.0F - 150.0F, this.errorPopup.getHeight() / 2.0F + 10.0F, 300.0F, 50.0F);
         errorLabel.setAlignment(1);
         this.exitButton = new ImageTextButton(GameUtils.localize("other.exit"), GameUtils.getGreenDarkButton());
         this.exitButton.setBounds(this.errorPopup.getWidth() / 2.0F - 75.0F, 40.0F, 150.0F, 60.0F);
         this.errorPopup.addActor(this.exitButton);
         this.exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               // For "network" the button acts as a retry. It disables itself and restarts
               // retryTimer, so render re-enables it 3 s after the press. It then asks for a fresh
               // server time; on success it hands the time to initServerTime and reruns
               // checkUserData. For every other status it exits the app.
               if (LoadingScreen.this.userStatus.equals("network")) {
                  LoadingScreen.this.exitButton.setDisabled(true);
                  LoadingScreen.this.retryTimer = 0.0F;
                  InputCallback callback = new InputCallback() {
                     @Override
                     public void onSuccess(final String f) {
                        // The success path runs on the render thread. A null time only hides the
                        // wait dialog and leaves the button disabled, so only render's 3 s
                        // re-enable brings it back.
                        Gdx.app.postRunnable(new Runnable() {
                           @Override
                           public void run() {
                              GameUtils.getHelpDialog().hide();
                              if (f != null) {
                                 try {
                                    GameUtils.initServerTime(f);
                                    LoadingScreen.this.checkUserData();
                                 } catch (Exception e) {
                                    LoadingScreen.this.exitButton.setDisabled(false);
                                    GameUtils.config.showToast(GameUtils.localize("error.again"), true);
                                 }
                              }
                           }
                        });
                     }

                     @Override
                     public void onFailure(String errData) {
                        LoadingScreen.this.exitButton.setDisabled(false);
                        GameUtils.config.showToast(GameUtils.localize("error.again"), true);
                     }
                  };
                  GameUtils.config.fetchServerTimeAsync('G', callback);
               } else {
                  Gdx.app.exit();
               }
            }
         });
         this.errorPopup.addActor(errorLabel);
         if (this.userStatus.equals("check")) {
            errorLabel.setText(GameUtils.localize("error.serverCheck"));
            this.exitButton.setX(this.errorPopup.getWidth() / 2.0F - 75.0F);
         } else if (this.userStatus.equals("network")) {
            errorLabel.setText(GameUtils.localize("error.connection"));
            this.exitButton.setX(this.errorPopup.getWidth() / 2.0F - 75.0F);
            this.exitButton.setText(GameUtils.localize("other.retry"));
            // In debug mode the message also shows the last raw server answer and the server time,
            // to help tell a server failure from a missing time.
            if (this.game.debug) {
               String debugText = GameUtils.localize("error.connection") + "\nserver:" + this.serverInfo;
               debugText += "\nserverTime:" + this.serverTime;
               errorLabel.setText(debugText);
            }
         } else if (this.userStatus.equals("lock")) {
            errorLabel.setText(GameUtils.localize("error.play.lock"));
            this.exitButton.setX(this.errorPopup.getWidth() / 2.0F - 75.0F);
         } else {
            if (this.userStatus.equals("initUserData")) {
               errorLabel.setText(GameUtils.localize("other.data.reset"));
               ImageTextButton confirmButton = new ImageTextButton(GameUtils.localize("other.confirm"), GameUtils.getGreenDarkButton());
               confirmButton.setBounds(this.errorPopup.getWidth() / 2.0F + 5.0F, 40.0F, 150.0F, 60.0F);
               this.errorPopup.addActor(confirmButton);
               confirmButton.addListener(new ChangeListener() {
                  @Override
                  public void changed(ChangeEvent event, Actor actor) {
                     // Shows a wait message and then asks config to reset local data. A failure is
                     // reported only as a toast.
                     LoadingPopup waitPopup = GameUtils.getHelpDialog();
                     waitPopup.showMessageRetry(GameUtils.localize("other.wait"), true);
                     LoadingScreen.this.stage2.addActor(waitPopup);

                     try {
                        GameUtils.config.resetLocalData();
                     } catch (Exception e) {
                        GameUtils.config.showToast("error." + e.getMessage(), true);
                     }
                  }
               });
            } else if (this.userStatus.equals("backupData")) {
               errorLabel.setText(GameUtils.localize("other.load.help"));
               ImageTextButton loadButton = new ImageTextButton(GameUtils.localize("other.load"), GameUtils.getGreenDarkButton());
               loadButton.setBounds(this.errorPopup.getWidth() / 2.0F + 5.0F, 40.0F, 150.0F, 60.0F);
               this.errorPopup.addActor(loadButton);
               loadButton.addListener(new ChangeListener() {
                  @Override
                  public void changed(ChangeEvent event, Actor actor) {
                     try {
                        // Storing backupData = "true" makes the isDataLoadPop check in render
                        // treat data as loaded on a later run instead of prompting again.
                        GameSave.getInstance().setPreference("backupData", "true");
                        LoadingPopup waitPopup = GameUtils.getHelpDialog();
                        waitPopup.showMessageRetry(GameUtils.localize("other.wait"), true);
                        LoadingScreen.this.stage2.addActor(waitPopup);
                        InputCallback callback = new InputCallback() {
                           @Override
                           public void onSuccess(String intent) {
                              GameUtils.getHelpDialog().hide();
                           }

                           @Override
                           public void onFailure(String errData) {
                              GameUtils.getHelpDialog().showLong(errData);
                           }
                        };
                        GameUtils.config.restoreFromBackup(callback);
                     } catch (Exception e) {
                        GameUtils.config.showToast("error." + e.getMessage(), true);
                     }
                  }
               });
            } else {
               // Any status not matched above, including "version", gets the version message and a
               // button that calls platform.openStorePage.
               errorLabel.setFontScale(0.95F);
               errorLabel.setText(GameUtils.localize("error.version"));
               ImageTextButton moveButton = new ImageTextButton(GameUtils.localize("other.move"), GameUtils.getGreenDarkButton());
               moveButton.setBounds(this.errorPopup.getWidth() / 2.0F + 5.0F, 40.0F, 150.0F, 60.0F);
               this.errorPopup.addActor(moveButton);
               moveButton.addListener(new ChangeListener() {
                  @Override
                  public void changed(ChangeEvent event, Actor actor) {
                     Config platform = GameUtils.config;
                     if (platform != null) {
                        platform.openStorePage();
                     }
                  }
               });
            }

            this.exitButton.setX(this.errorPopup.getWidth() / 2.0F - 155.0F);
         }
      }
   }

   /**
    * Shown while no server time has arrived. Built once, with the down image also used as the
    * disabled look. Pressing it re-checks the network. With a network, it disables itself,
    * restarts retryTimer and fetches the time directly on a new thread; render re-enables it 2 s
    * later. Without a network, it stays enabled and shows a localized toast.
    */
   public void createRetryButton() {
      if (this.retryButton == null) {
         ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
         style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.darkButtonName));
         style.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(Assets.brownButtonName));
         style.disabled = style.down;
         style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
         this.retryButton = new ImageTextButton(GameUtils.localize("other.retry"), style);
         this.retryButton.setBounds(Assets.designWidth / 2 - 80, Assets.designHeight / 2 - 100, 160.0F, 70.0F);
         this.stage2.addActor(this.retryButton);
         this.retryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
               LoadingScreen.this.networkOk = GameUtils.config.isNetworkAvailable();
               if (LoadingScreen.this.networkOk) {
                  LoadingScreen.this.retryTimer = 0.0F;
                  LoadingScreen.this.retryButton.setDisabled(true);
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        try {
                           // Unlike loadServerTime, this call runs on the background thread
                           // itself. Success only fills serverTime, and render picks it up on its
                           // next frame.
                           LoadingScreen.this.serverTime = GameUtils.config.getServerTime('G');
                        } catch (Exception e) {
                           LoadingScreen.this.retryButton.setDisabled(false);
                           e.printStackTrace();
                        }
                     }
                  }).start();
               } else {
                  LoadingScreen.this.retryButton.setDisabled(false);
                  String message = LoadingScreen.this.language.equals("ko")
                     ? "네트워크 환경이 불안정합니다.\n다시 시도해주십시오."
                     : "Internet connection is required.\nPlease try again.";
                  GameUtils.config.showToast(message, false);
               }
            }
         });
      }
   }

   /**
    * One frame: clear, draw background and lanterns, then advance whichever loading step is
    * current, and finally act and draw stage2. Exceptions are caught at two levels and reported
    * through a single toast guarded by errorReported.
    */
   @Override
   public void render(float delta) {
      String restartMessage = "오류가 발생했습니다 (다시 시작하십시오)";
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      // 16384 is GL_COLOR_BUFFER_BIT, so only the colour buffer is cleared, to opaque black.
      Gdx.gl.glClear(16384);
      super.camera.position.x = super.cameraX;
      super.camera.position.y = super.cameraY;
      super.camera.update();

      try {
         this.game.batch.setProjectionMatrix(super.camera.combined);
         if (this.logoImage != null) {
            this.game.batch.begin();
            // The 720x1280 background is centred on designWidth. The logo is drawn 245 px below
            // the top edge, centred in a 530-wide box.
            this.game.batch.draw(this.backgroundImage, Assets.designWidth / 2 - 360, 0.0F, 720.0F, 1280.0F);
            this.rightLanternTimer += Gdx.graphics.getDeltaTime();
            this.leftLanternTimer += Gdx.graphics.getDeltaTime();
            if (this.lanternAnimation != null) {
               // Looping key frames. rightLanternTimer drives the lantern at x = 28, and
               // leftLanternTimer drives the one 142 px from the right edge.
               this.game.batch.draw(this.lanternAnimation.getKeyFrame(this.rightLanternTimer, true), 28.0F, 615.0F, 100.0F, 150.0F);
               this.game.batch.draw(this.lanternAnimation.getKeyFrame(this.leftLanternTimer, true), Assets.designWidth - 142, 615.0F, 100.0F, 150.0F);
            }

            this.game.batch.draw(this.logoImage, Assets.designWidth / 2 - 265, Assets.designHeight - 245, 530.0F, 117.0F);
            this.game.batch.end();
         }

         // Returning here also skips stage2.act and draw, so no buttons or popups appear after a
         // constructor failure.
         if (this.initFailed) {
            return;
         }

         // Privacy step. It waits for the gui atlas and font before building the Korean consent
         // popup. Any other language is accepted immediately.
         if (this.localMode && !this.privacyAccepted) {
            if (Assets.manager.isLoaded("image/gui/gui.atlas") && Assets.manager.isLoaded(Assets.koFont1Name, BitmapFont.class)) {
               if (this.language.equals("ko")) {
                  if (!this.privacyAccepted) {
                     this.createPrivacyPopup();
                  }
               } else {
                  this.privacyAccepted = true;
               }
            } else {
               // While waiting here, this is the only call that advances asset loading. After this
               // step, the update call near the end of the other branch drives it.
               Assets.manager.update();
            }
         } else {
            boolean checkDataLoad = false;
            this.startupTimer += Gdx.graphics.getDeltaTime();
            // Google sign-in is polled only after 0.5 s. The button is built once the gui atlas
            // exists and is hidden when a session is found.
            if (!this.googleSignedIn && this.startupTimer >= 0.5F) {
               if (!GameUtils.config.isSignedIn()) {
                  if (Assets.manager.isLoaded("image/gui/gui.atlas")) {
                     this.createGoogleSignInButton();
                  }
               } else {
                  this.googleSignedIn = true;
                  if (this.googleSignInButton != null && this.googleSignInButton.isVisible()) {
                     this.googleSignInButton.setVisible(false);
                  }
               }
            }

            if (this.googleSignedIn) {
               if (!this.playGamesSignedIn) {
                  // An auth state of 1 counts as signed in to Play Games. Until then, the button
                  // is offered once its atlas and font are loaded.
                  if (GameUtils.config.getAuthState() == 1) {
                     this.playGamesSignedIn = true;
                  } else if (Assets.manager.isLoaded("image/gui/gui.atlas") && Assets.manager.isLoaded(Assets.koFont1Name, BitmapFont.class)) {
                     this.createPlayGamesButton();
                  }
               }

               if (this.playGamesSignedIn && !this.dataLoaded) {
                  if (this.playGamesButton != null && this.playGamesButton.getParent() != null) {
                     this.playGamesButton.remove();
                  }

                  // A missing saveData or a saveCount of 0 leaves dataLoaded false, so this block
                  // runs again on the next frame. Any count above 1 is accepted with no check;
                  // only a count of exactly 1 gets the comparison, and only once.
                  SaveData userData = GameUtils.saveData;
                  if (userData != null) {
                     int saveCount = userData.saveCount;
                     if (saveCount > 0) {
                        if (saveCount != 1) {
                           this.dataLoaded = true;
                        } else if (!this.playLevelChecked) {
                           this.playLevelChecked = true;
                           if (GameSave.getInstance().isOption("isDataLoadPop")) {
                              checkDataLoad = true;
                           } else {
                              // Saved data from another device or a higher level on the server needs a load prompt
                              String deviceId = GameUtils.saveData.getAndroidId();
                              String savedDeviceId = GameUtils.orEmptyString(GameUtils.parseOrEmpty(GameUtils.saveData.getExtra("androidId")));
                              int playLevel = GameData.getInstance().getPlayerLevel();
                              int serverPlayLevel;
                              if (GameUtils.saveData.getExtra("playLevel") != null) {
                                 serverPlayLevel = Integer.parseInt(GameUtils.saveData.getExtra("playLevel"));
                              } else {
                                 serverPlayLevel = 0;
                              }

                              // A prompt is needed if the saved androidId is non-empty and differs
                              // from this device, or is non-empty in localMode, or the server
                              // level is above the local one. For example, server 12 against local
                              // 8 sets levelMismatch and stores "12" as metaPlayLevel.
                              if (savedDeviceId.length() > 0 && !deviceId.equals(savedDeviceId) || savedDeviceId.length() > 0 && this.localMode
                                 || serverPlayLevel > 0 && serverPlayLevel > playLevel) {
                                 this.levelMismatch = true;
                                 GameSave.getInstance().setPreference("metaPlayLevel", Integer.toString(serverPlayLevel));
                              } else {
                                 this.dataLoaded = true;
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Runs on the single frame where playLevelChecked was first set with isDataLoadPop on.
            // A stored backupData = "true" skips the comparison and accepts the data.
            if (checkDataLoad) {
               try {
                  if (!GameSave.getInstance().getPreferenceOr("backupData", "").equals("true")) {
                     int playLevel = GameData.getInstance().getPlayerLevel();
                     String txtPlayLevel;
                     if (GameUtils.saveData.getExtra("playLevel") != null) {
                        txtPlayLevel = GameUtils.saveData.getExtra("playLevel");
                     } else {
                        // Without a playLevel extra, the level saved as metaPlayLevel is used,
                        // defaulting to "0". An empty string counts as 0.
                        txtPlayLevel = GameSave.getInstance().getPreferenceOr("metaPlayLevel", "0");
                     }

                     int serverPlayLevel = txtPlayLevel.length() > 0 ? Integer.parseInt(txtPlayLevel) : 0;
                     // A load is needed when the local level is below the server level or below 6.
                     // Local 4 against server 3 still needs a load because 4 < 6; local 10 against
                     // server 8 is accepted.
                     if (playLevel < serverPlayLevel || playLevel < 6) {
                        String isDataLoadServer = GameUtils.parseOrEmpty(
                           GameSave.getInstance().getPreference("isDataLoadServer")
                        );
                        // Consumes the pending isDataLoadServer flag set by showLoadErrorPopup's
                        // action. It records serverDataLoaded and turns the isDataLoadPop option
                        // off.
                        if (isDataLoadServer.length() > 0 && isDataLoadServer.equals("true")) {
                           this.serverDataLoaded = true;
                           GameSave.getInstance().setPreference("isDataLoadServer", "");
                           GameSave.getInstance().setOption("isDataLoadPop", false);
                        }

                        this.dataLoadNeeded = true;
                        this.dataLoaded = false;
                     } else {
                        this.dataLoaded = true;
                     }
                  } else {
                     this.dataLoaded = true;
                  }
               } catch (Exception e) {
                  String message;
                  if (this.language.equals("ko")) {
                     message = "[관리자에게 문의 바랍니다.]\nload error :" + e.getMessage();
                  } else {
                     message = "load error :" + e.getMessage();
                  }

                  GameUtils.config.showToast(message, true);
               }
            }

            if (this.levelMismatch) {
               // Both load popups wait for the gui, icon and effect atlases. levelMismatch takes
               // precedence over dataLoadNeeded.
               if (Assets.manager.isLoaded("image/gui/gui.atlas")
                  && Assets.manager.isLoaded("image/icon/icon.atlas")
                  && Assets.manager.isLoaded("image/effect/effect.atlas")) {
                  this.showLoadPopup();
               }
            } else if (this.dataLoadNeeded
               && Assets.manager.isLoaded("image/gui/gui.atlas")
               && Assets.manager.isLoaded("image/icon/icon.atlas")
               && Assets.manager.isLoaded("image/effect/effect.atlas")) {
               this.showLoadErrorPopup();
            }

            try {
               // Interpolation.linear.apply(start, end, 1) returns end, so progress becomes the
               // manager's current progress. The outer expression reduces to progress * 100,
               // truncated to an int.
               this.percent = (int)(100.0F - (100.0F - (this.progress = Interpolation.linear.apply(this.progress, Assets.manager.getProgress(), 1.0F)) * 100.0F));
               if (Assets.manager.isLoaded(Assets.koFont1Name, BitmapFont.class)) {
                  this.createLoadingLabels();
               }

               this.updateLoadingText();
               // User-check step. It starts once the sign-in and data flags are set. Each frame
               // runs exactly one of: first start, retry wait, or error popup.
               if (this.googleSignedIn && this.playGamesSignedIn && this.dataLoaded) {
                  if (!this.userDataHandled) {
                     // The first check needs both a network and a server time. With no server time
                     // yet, the retry button appears instead.
                     if (this.networkOk && this.serverTime != null) {
                        GameUtils.initServerTime(this.serverTime);
                        this.userDataHandled = true;
                        this.checkUserData();
                     } else if (this.serverTime == null) {
                        if (this.retryButton == null) {
                           this.createRetryButton();
                        } else if (this.retryButton != null && this.retryButton.isDisabled()) {
                           this.retryTimer = this.retryTimer + Gdx.graphics.getDeltaTime();
                           if (this.retryTimer >= 2.0F) {
                              this.retryButton.setDisabled(false);
                           }
                        }
                     }
                  } else if (this.retryWaiting) {
                     this.retryTimer = this.retryTimer + Gdx.graphics.getDeltaTime();
                     if (this.retryTimer >= 1.0F) {
                        this.retryTimer = 0.0F;
                        this.retryWaiting = false;
                        new Thread(new Runnable() {
                           @Override
                           public void run() {
                              Gdx.app.postRunnable(new Runnable() {
                                 @Override
                                 public void run() {
                                    try {
                                       LoadingScreen.this.serverTime = GameUtils.config.getServerTime('G');
                                       GameUtils.initServerTime(LoadingScreen.this.serverTime);
                                       LoadingScreen.this.checkUserData();
                                    } catch (Exception e) {
                                       e.printStackTrace();
                                    }
                                 }
                              });
                           }
                        }).start();
                     }
                  } else if (this.hasErrorState
                     && Assets.manager.isLoaded("image/gui/gui.atlas")
                     && Assets.manager.isLoaded(Assets.koFont1Name, BitmapFont.class)) {
                     this.showErrorPopup();
                     if (this.exitButton != null && this.exitButton.isDisabled()) {
                        this.retryTimer = this.retryTimer + Gdx.graphics.getDeltaTime();
                        if (this.retryTimer >= 3.0F) {
                           this.exitButton.setDisabled(false);
                        }
                     }
                  }
               }

               // update() advances loading and returns true once everything is loaded. Leaving
               // also requires progress to have reached 1 on this frame, every step flag, and no
               // error.
               if (Assets.manager.update() && this.progress >= 1.0F) {
                  if (Assets.manager.isFinished() && this.googleSignedIn && this.playGamesSignedIn && this.dataLoaded && !this.hasErrorState) {
                     if (this.userCheckDone && this.serverTime != null) {
                        // The music is disposed here because MainScreen does not receive it.
                        if (this.bgm != null) {
                           this.bgm.dispose();
                           this.bgm = null;
                        }

                        this.game.setScreen(new MainScreen(this.game, 'L'));
                     } else if (this.userCheckDone) {
                        if (!this.errorReported) {
                           this.errorReported = true;
                           String message = this.language.equals("ko")
                              ? "인터넷 연결 확인중.."
                              : "Checking internet connection..";
                           GameUtils.config.showToast(message, false);
                           this.createRetryButton();
                        } else {
                           this.retryTimer = this.retryTimer + Gdx.graphics.getDeltaTime();
                           if (this.retryButton != null && this.retryButton.isDisabled() && this.retryTimer >= 2.0F) {
                              this.retryButton.setDisabled(false);
                           }
                        }
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               GameUtils.trace(e.getMessage());
               if (!this.errorReported) {
                  this.errorReported = true;
                  String message = this.language.equals("ko")
                     ? "오류가 발생했습니다 (다시 시작하십시오)"
                     : "An error occurred (Please Restart)";
                  GameUtils.config.showToast(message, true);
               }
            }
         }

         // Buttons and popups on stage2 are drawn over the batch layer. Their listeners run during
         // act, using this frame's delta.
         this.stage2.act(delta);
         this.stage2.draw();
      } catch (Exception e) {
         e.printStackTrace();
         if (!this.errorReported) {
            this.errorReported = true;
            String message = !this.language.equals("ko")
               ? "An error occurred (Please Restart)"
               : restartMessage;
            GameUtils.config.showToast(message, true);
         }
      }
   }
}
