/*
 * Shows one battle mode at a time in a popup. The popup has a shared header, pass and play
 * buttons, and mode-specific content that is built the first time it is needed. selectBattle
 * records battleMode and round, clears every queued start, and then fills either the shared
 * content panel (key count, info rows, reward slots) or the tower panel for mode "T". The play
 * listener checks the mode's preconditions, asks the asset manager for the battle's atlases and
 * sets a pendingBattle flag. draw then polls that flag, and once the atlases are loaded it starts
 * the stage, unchecks parentMenu and hides the popup. claimReward fetches server time and settles
 * the weekly result for mode "D".
 */
package app.pet;

import java.util.Calendar;
import java.util.Locale;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.BattleUnit;
import app.battle.Monster;
import app.battle.ui.StateIcon;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.RewardTable;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Uses openPopup, hide, createExitButton and getContentTable from BasePopup. All widgets hang off
 * mainPanel, so each position below is relative to its 660 by 780 box.
 */
public class BattleMenu extends BasePopup {
    Label valueLabel;
    Label detailLabel, secondValueLabel, noticeLabel;
    Image helpButton;
    ImageButton trophyButton;
    Image trophyAlertIcon;
    ImageButton rewardTrophyButton;
    Image rewardAlertIcon;
    public BattleRewardPopup helpDialog;
    TextButton shopButton;
    Image shopAlertIcon;
    TextButton towerButton;
    Image towerAlertIcon;
    public TowerOptionScreen towerDialog;
    Image lockIcon;
    Label lockLabel;
    Image skillIcon;
    Table bossPanel, titlePanel;
    Image keyIcon;
    Label keyCountLabel;
    Image backgroundImage, titleImage;
    Label titleLabel;
    StateIcon prevArrow, nextArrow;
    Table contentPanel, towerPanel;
    ScrollPane towerScroll;
    Table stagePanel;
    Table rewardListPanel;
    Table messagePanel;
    Label infoLabel;
    /**
     * Round shown for the current mode, counted from 1. selectBattle clamps it for C, R, B and O.
     * buildStagePanel may move it when forceRound is set. The play checks and draw read it when
     * they index RewardTable arrays and start a stage.
     */
    private int round = 1;
    /**
     * When true, buildStagePanel moves the stage marker and round to the saved battleURound if
     * that stage lies on the shown page. Arrow clicks and stage clicks reset it to false so that a
     * manual choice sticks.
     */
    public boolean forceRound = false;

    /**
     * One-letter mode key that every listener compares against. It stays empty until the first
     * selectBattle, so no play branch matches before then.
     */
    String battleMode = "";
    /**
     * Queued starts set by the play listener after it requests assets, one flag per mode. draw
     * handles the first set flag in the order C, R, B, O, A, D. selectBattle clears all of them,
     * so changing mode or round drops a queued start.
     */
    private boolean pendingBattleC = false;
    private boolean pendingBattleR = false;
    private boolean pendingBattleO = false;
    private boolean pendingBattleA = false;
    private boolean pendingBattleD = false;
    private boolean pendingBattleB = false;
    /**
     * The five atlases mode "D" needs. The D play path queues any that are not loaded, and draw
     * starts the dragon stage only once every entry reports loaded.
     */
    String[] dragonAtlases = {
            "image/monster/dragon/dragonRoar.atlas",
            "image/monster/dragon/dragonIdle.atlas",
            "image/monster/dragon/dragonAttack1.atlas",
            "image/monster/dragon/dragonAttack2.atlas",
            "image/monster/dragon/dragonIntimidation.atlas"
    };

    /**
     * Rows of the current reward list, each split into icon key, value and show-value flag. It is
     * cleared on every non-tower selectBattle before the mode branch refills it.
     */
    Array<String[]> entries = new Array<>();
    /**
     * Five reward slots in the shared content. The icon and label arrays take their length from
     * this one, so index i in each refers to the same slot.
     */
    Table[] slotPanels = new Table[5];
    Image[] slotIcons = new Image[slotPanels.length];
    Label[] slotLabels = new Label[slotPanels.length];

    /**
     * Reset to true by every selectBattle. The first pass click after that sets countDirty on the
     * pass menu and flips this to false, so later clicks on the same selection leave countDirty
     * alone.
     */
    boolean freshStart = true;
    /**
     * Five rows of the tower list. Titles, descriptions, reward buttons, icons and values share
     * its index, and index 4 is the bottom row because it is added to the scroll table last.
     */
    Table[] rowPanels = new Table[5];
    Label[] rowTitles = new Label[rowPanels.length];
    Label[] rowDescs = new Label[rowPanels.length];
    Table[] rowButtons = new Table[rowPanels.length];
    Image[] rowIcons = new Image[rowPanels.length];
    Label[] rowValues = new Label[rowPanels.length];
    /**
     * Five stage buttons for mode "U" that cover one page of five stages. stageChecks marks the
     * cleared ones.
     */
    Table[] stageButtons = new Table[5];
    Image[] stageChecks = new Image[stageButtons.length];
    /**
     * Minimum best wave needed to unlock each page of five "U" stages, indexed by (round - 1) / 5.
     * For example, round 7 gives index 1 and needs a best wave of at least 201. The nine entries
     * cover rounds 1 to 45.
     */
    final int[] regionRounds = {1, 201, 401, 601, 801, 1001, 1201, 1401, 1601};

    /**
     * Slot plus one of the boss preview currently built, from 1 to 5, or 0 after the preview was
     * cleared. buildStagePanel rebuilds the preview only when this value changes.
     */
    int bossStage = 0;
    /**
     * Preview monsters are created on first use and reused on later rebuilds. Each one sits inside
     * the matching bossSlots table.
     */
    BattleUnit[] bossMonsters = new Monster[5];
    Table[] bossSlots = new Table[bossMonsters.length];

    /**
     * The button that opened this menu. It is unchecked whenever a battle starts and the popup
     * hides.
     */
    ImageButton parentMenu;
    /**
     * "boss" section of the stage table. It is read once in the constructor and looked up by keys
     * "U1" to "U5" in buildStagePanel.
     */
    JsonValue bossData;
    Table mainPanel;
    Image headerImage;
    Label headerLabel;
    TextButton passButton, playButton;

    /**
     * Builds only the frame: background, header, pass and play buttons, the exit button and the
     * click-outside closer. Mode content is built later by selectBattle, so showItem or
     * selectBattle must run before the menu shows anything useful.
     */
    public BattleMenu(String id, WindowStyle config, ImageButton parent) {
        super(id, config);
        parentMenu = parent;
        // Read only here, so later changes to the stage table are not seen by this instance.
        bossData = GameSave.getInstance().getStageTable().get("boss");

        mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        // Starts 100 above the popup bottom. Pass and play sit at y 40 inside it, below the 130 px
        // band that the content panels leave free.
        mainPanel.setBounds(20, 100, 660, 780);
        getContentTable().addActor(mainPanel);

        headerImage = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // The parchment straddles the top edge, 5 px inside it and 55 px above it, so the title
        // reads as a tab on the panel.
        headerImage.setBounds(mainPanel.getWidth() / 2 - 160, mainPanel.getHeight() - 5, 320, 60);
        mainPanel.addActor(headerImage);

        headerLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        headerLabel.setBounds(headerImage.getX(), headerImage.getY(), headerImage.getWidth(), 55);
        // 1 = centered
        headerLabel.setAlignment(1);
        mainPanel.addActor(headerLabel);

        passButton = new TextButton(GameUtils.localize("other.play.pass"), GameUtils.getDarkBlueButton());
        passButton.setBounds(mainPanel.getWidth() / 2 - 185, 40, 180, 80);
        mainPanel.addActor(passButton);
        // Checks run in order: network, then for mode "D" a pending weekly reward. A pending
        // reward turns on the trophy alert and refuses, so the reward is claimed before the pass
        // menu can be opened.
        passButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!GameUtils.config.isNetworkAvailable()) {
                    if (getStage() != null)
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
                    return;
                }
                if (battleMode.equals("D") && GameData.getInstance().hasRewardReady()) {
                    // The mode is "D" here, so selectBattle's D branch has already created
                    // trophyButton, which showTrophyAlert attaches its icon to.
                    showTrophyAlert();
                    if (getStage() != null) {
                        GameUtils.showMessage(getStage(), GameUtils.localize("error.reward1"));
                    }
                    return;
                }
                // The pass menu gets this popup as its listener and opens on the current
                // battleMode.
                BattleMenu2 battlePassMenu = GameUtils.showBattlePassDialog(getStage());
                battlePassMenu.setListener(BattleMenu.this);
                if (freshStart) {
                    freshStart = false;
                    battlePassMenu.countDirty = true;
                }
                battlePassMenu.showItem(battleMode);
            }
        });

        playButton = new TextButton(GameUtils.localize("other.play"), GameUtils.getGreenDarkButton());
        playButton.setBounds(mainPanel.getWidth() / 2 + 5, passButton.getY(), 180, 80);
        mainPanel.addActor(playButton);
        // The whole body is wrapped in one try. A missing or non-numeric save value makes parseInt
        // throw, which is printed, and the click then ends with nothing queued.
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    // Any battle needs GameData.mode to be 'W'. In every other state a message is
                    // shown, and only if the popup is still on a stage.
                    if (GameData.getInstance().mode != 'W') {
                        if (getStage() != null) {
                            GameUtils.showMessage(getStage(), GameUtils.localize("error.no.battle"));
                        }
                        return;
                    }

                    // For mode "D" the checks run as network, key count, user id, then the Sunday
                    // time window. Only after all of them does the asynchronous server-time
                    // request decide whether to start.
                    if (battleMode.equals("D")) {
                        if (!GameUtils.config.isNetworkAvailable()) {
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
                            }
                            return;
                        }

                        // keyD is read with getValue and no default, unlike keyB further down, so
                        // an absent value ends in the outer catch instead of the no-key message.
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyD"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }
                        // An empty userId opens the shared input dialog instead of starting. The
                        // dialog is created once, cached under "languageDialog" in
                        // GameUtils.dialogs and reused on later clicks.
                        if (GameUtils.saveData.userId.length() <= 0) {
                            UserInputPopup languageDialog = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
                            if (languageDialog == null) {
                                WindowStyle config = new WindowStyle();
                                config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                config.background = GameUtils.getDarkestBackground();
                                languageDialog = new UserInputPopup("", config,
                                        GameData.getInstance().game.buildConfig.marketId);
                                GameUtils.dialogs.put("languageDialog", languageDialog);
                            }
                            languageDialog.showItem("N");
                            languageDialog.show(getStage(), null);
                            languageDialog.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500, 400);
                            return;
                        }
                        // On Sunday the calendar is set to Monday and converted by parseTime. diff
                        // is that target minus getServerTimeOffset(), in seconds. Play is refused
                        // only when diff is in (0, 600]: 300 refuses, while 700 or -5 let play go
                        // on. Any exception here is printed and play continues.
                        try {
                            Calendar cal = GameUtils.getSeoulCalendar(GameUtils.getServerTimeOffset());
                            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                long target = GameUtils.parseTime(cal.getTimeInMillis(), null);
                                long diff = (target - GameUtils.getServerTimeOffset()) / 1000;
                                if (diff > 0 && diff <= 600) {
                                    if (getStage() != null) {
                                        GameUtils.showMessage(getStage(), GameUtils.localize("error.no.play.calc"));
                                    }
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The wait popup goes up before the request and stays until a callback
                        // path or draw hides it.
                        LoadingPopup dialog = GameUtils.getHelpDialog();
                        dialog.showMessage(GameUtils.localize("other.wait"));
                        getStage().addActor(dialog);

                        // onSuccess does all of its work inside postRunnable, so the save writes,
                        // asset queueing and UI changes run on the render thread.
                        InputCallback callback = new InputCallback() {
                            @Override
                            public void onSuccess(final String value) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (value != null) {
                                            try {
                                                // Server time is set first. With no reward pending,
                                                // the stored reward date is compared with the week
                                                // start of the reply. Example: a stored date from
                                                // last week differs, so battleDBest moves into
                                                // battleDBestHist and battleDBest becomes "0" before
                                                // the battle.
                                                GameUtils.initServerTime(value);
                                                if (!GameData.getInstance().hasRewardReady()) {
                                                    long rewardDate = Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate"));
                                                    long refreshDate = GameUtils.getWeekStartTime(Long.parseLong(value));
                                                    if (rewardDate != refreshDate) {
                                                        GameSave.getInstance().putLong("battleDRewardDate", refreshDate);
                                                        GameSave.getInstance().putString("battleDBestHist", GameSave.getInstance().getValue("battleDBest"));
                                                        GameSave.getInstance().putString("battleDBest", "0");
                                                    }
                                                    // Queues only the dragon atlases that are not loaded
                                                    // yet. pendingBattleD then lets draw wait for all
                                                    // five before starting.
                                                    for (int i = 0; i < dragonAtlases.length; i++) {
                                                        if (!Assets.manager.isLoaded(dragonAtlases[i])) {
                                                            Assets.manager.load(dragonAtlases[i], TextureAtlas.class);
                                                        }
                                                    }
                                                    pendingBattleD = true;
                                                } else {
                                                    GameUtils.getHelpDialog().hide();
                                                    showTrophyAlert();

                                                    if (getStage() != null) {
                                                        GameUtils.showMessage(getStage(), GameUtils.localize("error.reward1"));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                GameUtils.getHelpDialog().hide();
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A null reply only hides the wait popup. Nothing is
                                            // saved or started.
                                            GameUtils.getHelpDialog().hide();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String message) {
                                // Unlike onSuccess, this calls the wait popup directly instead of
                                // going through postRunnable.
                                GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                            }
                        };
                        // The request returns at once. Everything that decides whether "D" starts
                        // happens in the callback above.
                        GameUtils.config.fetchServerTimeAsync('S', callback);
                    } else if (battleMode.equals("C")) {
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyC"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }

                        if (!Assets.manager.isLoaded(Assets.crystalAtlasPath)) {
                            LoadingPopup dialog = GameUtils.getHelpDialog();
                            dialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(dialog);
                            Assets.manager.load(Assets.crystalAtlasPath, TextureAtlas.class);
                        }
                        pendingBattleC = true;
                    } else if (battleMode.equals("R")) {
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyR"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }

                        if (!Assets.manager.isLoaded(Assets.runeAtlasPath)) {
                            LoadingPopup dialog = GameUtils.getHelpDialog();
                            dialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(dialog);
                            Assets.manager.load(Assets.runeAtlasPath, TextureAtlas.class);
                        }
                        pendingBattleR = true;
                    } else if (battleMode.equals("B")) {
                        // keyB is read with a default of "0", so a missing value counts as no
                        // tickets and shows the ticket message instead of throwing.
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValueOr("keyB", "0"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.ticket"), 1.0f);
                            return;
                        }

                        if (!Assets.manager.isLoaded(Assets.boarAtlasPath)) {
                            LoadingPopup dialog = GameUtils.getHelpDialog();
                            dialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(dialog);
                            Assets.manager.load(Assets.boarAtlasPath, TextureAtlas.class);
                        }
                        pendingBattleB = true;
                    } else if (battleMode.equals("T")) {
                        SoundManager.getInstance().playEffectVolume("uiClick2");
                        GameData.getInstance().battle.startNormalStage(GameSave.getInstance().getValueOr("battleTRound", "1"));

                        parentMenu.setChecked(false);
                        hide(null);
                    } else if (battleMode.equals("O")) {
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyO"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }

                        // Orb mode refuses when the current items plus the drop count for this
                        // round would exceed capacity. For example, capacity 100, 95 items and a
                        // drop of 10 give 105 > 100, so it is refused. The drop count is column 0
                        // of battleORewards[round].
                        int maxRound = RewardTable.battleORewards[round][0];
                        if (GameData.getInstance().getItemMap().size() + maxRound > GameData.getInstance().getItemCapacity()) {
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.battle.item",
                                        Integer.toString(GameData.getInstance().getItemCapacity())));
                            }
                            return;
                        }

                        // Capacity passed, so the chaos atlas is queued if needed and draw starts
                        // the stage at the current round.
                        if (!Assets.manager.isLoaded(Assets.chaosAtlasPath)) {
                            LoadingPopup dialog = GameUtils.getHelpDialog();
                            dialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(dialog);
                            Assets.manager.load(Assets.chaosAtlasPath, TextureAtlas.class);
                        }
                        pendingBattleO = true;
                    } else if (battleMode.equals("A")) {
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyA"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }

                        if (GameUtils.saveData.userId.length() <= 0) {
                            UserInputPopup languageDialog = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
                            if (languageDialog == null) {
                                WindowStyle config = new WindowStyle();
                                config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                config.background = GameUtils.getDarkestBackground();
                                languageDialog = new UserInputPopup("", config,
                                        GameData.getInstance().game.buildConfig.marketId);
                                GameUtils.dialogs.put("languageDialog", languageDialog);
                            }
                            languageDialog.showItem("N");
                            languageDialog.show(getStage(), null);
                            languageDialog.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500, 400);
                            return;
                        }

                        // The hero item check uses the round itself as the expected item count.
                        // For example, capacity 50, 48 items and round 3 give 51 > 50, so play is
                        // refused.
                        int maxRound = round;
                        if (GameData.getInstance().getHeroItems().size() + maxRound > GameData.getInstance().getHeroItemCapacity()) {
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.battle.heroItem",
                                        Integer.toString(GameData.getInstance().getHeroItemCapacity())));
                            }
                            return;
                        }

                        if (!Assets.manager.isLoaded(Assets.ancientBossAtlasPath)) {
                            LoadingPopup dialog = GameUtils.getHelpDialog();
                            dialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(dialog);
                            Assets.manager.load(Assets.ancientBossAtlasPath, TextureAtlas.class);
                        }
                        pendingBattleA = true;
                    } else if (battleMode.equals("M")) {
                        int boxCount = Integer.parseInt(GameSave.getInstance().getValue("keyM"));
                        if (boxCount <= 0) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0f);
                            return;
                        }

                        SoundManager.getInstance().playEffectVolume("uiClick2");
                        GameData.getInstance().battle.startMimicStage("1");
                        GameData.getInstance().addQuestProgress("QM10m", 1);
                        GameData.getInstance().addQuestProgress("QW10m", 1.0f);

                        parentMenu.setChecked(false);
                        hide(null);
                    } else if (battleMode.equals("U")) {
                        int maxRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));
                        if (maxRound != round) {
                            return;
                        }

                        SoundManager.getInstance().playEffectVolume("uiClick2");
                        GameData.getInstance().battle.startDungeonStage(Integer.toString(maxRound));
                        GameData.getInstance().addQuestProgress("QM10u", 1);

                        parentMenu.setChecked(false);
                        hide(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The exit button sits at the top-right corner of mainPanel, just right of the help button
        // that showHelpButton places 55 px further left.
        mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50, mainPanel.getHeight()));
        // Closes the popup on a click that lands on the popup itself, not a child, and outside
        // mainPanel's rectangle. Clicks on the frame inside that rectangle are ignored.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof BattleMenu) {
                    if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth()
                            && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    @Override
    public void showItem(String mode) {
        int round = 1;
        String mark = GameSave.getInstance().getValueOr("battle" + mode + "Round", "");
        if (mark.length() > 0) {
            round = Integer.parseInt(mark);
        }
        selectBattle(mode, round);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Settles the weekly "D" result. It needs the network, fetches server time, re-checks that a
     * reward is ready, asks the server for the result, and then rolls the week's record and grants
     * gems as the result says. The callback below does all of this.
     */
    public void claimReward() {
        if (GameUtils.config.isNetworkAvailable()) {
            LoadingPopup dialog = GameUtils.getHelpDialog();
            dialog.showMessage(GameUtils.localize("other.wait"));
            getStage().addActor(dialog);

            InputCallback callback = new InputCallback() {
                @Override
                public void onSuccess(final String value) {
                    // A null reply returns at once and leaves the wait popup showing.
                    if (value == null) {
                        return;
                    }
                    // The reply is read as a long and passed to initServerTime and
                    // getWeekStartTime. A value of zero or less hides the wait popup and ends the
                    // handler with nothing written.
                    long v = Long.parseLong(value);
                    if (v <= 0) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.getHelpDialog().hide();
                            }
                        });
                        return;
                    }
                    GameUtils.initServerTime(value);

                    // If the server time shows no reward ready, nothing is saved. The wait popup
                    // is hidden and a retry message is shown.
                    if (!GameData.getInstance().hasRewardReady()) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.getHelpDialog().hide();
                                if (getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
                                }
                            }
                        });
                        return;
                    }

                    try {
                        // getRaidReward() yields "check", "version", "reward", a rank number, or
                        // null or empty. Each value takes its own branch below.
                        final String status = GameUtils.config.getRaidReward();
                        // The server result is read before posting. Only the save writes and UI
                        // work run inside postRunnable.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.getHelpDialog().hide();
                                try {
                                    if (status != null && status.length() > 0) {
                                        // "check" and "version" only show a message and leave the
                                        // weekly record untouched, so the reward stays claimable.
                                        if (status.equals("check")) {
                                            GameUtils.getHelpDialog().hide();
                                            GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
                                        } else if (status.equals("version")) {
                                            GameUtils.getHelpDialog().hide();
                                            GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
                                        } else if (status.equals("reward")) {
                                            double bestRecord = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                                            GameSave.getInstance().putLong("battleDRewardDate", GameUtils.getWeekStartTime(v));
                                            GameSave.getInstance().putDouble("battleDBestHist", bestRecord);
                                            GameSave.getInstance().putString("battleDBest", "0");
                                            valueLabel.setText("0");
                                            secondValueLabel.setText(GameUtils.formatLargeNumber(bestRecord, 6));
                                            if (trophyAlertIcon != null) trophyAlertIcon.setVisible(false);

                                            GameUtils.getHelpDialog().hide();
                                            if (getStage() != null) {
                                                GameUtils.showMessage(getStage(), GameUtils.localize("error.reward"));
                                            }
                                        } else {
                                            double bestRecord = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                                            GameSave.getInstance().putLong("battleDRewardDate", GameUtils.getWeekStartTime(v));
                                            GameSave.getInstance().putDouble("battleDBestHist", bestRecord);
                                            GameSave.getInstance().putString("battleDBest", "0");
                                            valueLabel.setText("0");
                                            secondValueLabel.setText(GameUtils.formatLargeNumber(bestRecord, 6));
                                            if (trophyAlertIcon != null) trophyAlertIcon.setVisible(false);
                                            GameUtils.getHelpDialog().hide();

                                            // the response is the player's rank
                                            int round = Integer.parseInt(status);
                                            // Maps the rank to a tier index. 1, 2 and 3 map to 0,
                                            // 1 and 2; 4–10 to 3; 11–20 to 4; and so on up to
                                            // 1501–2000 at 14. Anything else, including 0,
                                            // negatives or above 2000, maps to 15. Example: rank
                                            // 37 falls in 31–50 and gives index 6. The starting 11
                                            // is always overwritten.
                                            int index = 11;
                                            if (round == 1) {
                                                index = 0;
                                            } else if (round == 2) {
                                                index = 1;
                                            } else if (round == 3) {
                                                index = 2;
                                            } else if (round >= 4 && round <= 10) {
                                                index = 3;
                                            } else if (round >= 11 && round <= 20) {
                                                index = 4;
                                            } else if (round >= 21 && round <= 30) {
                                                index = 5;
                                            } else if (round >= 31 && round <= 50) {
                                                index = 6;
                                            } else if (round >= 51 && round <= 100) {
                                                index = 7;
                                            } else if (round >= 101 && round <= 200) {
                                                index = 8;
                                            } else if (round >= 201 && round <= 400) {
                                                index = 9;
                                            } else if (round >= 401 && round <= 600) {
                                                index = 10;
                                            } else if (round >= 601 && round <= 800) {
                                                index = 11;
                                            } else if (round >= 801 && round <= 1000) {
                                                index = 12;
                                            } else if (round >= 1001 && round <= 1500) {
                                                index = 13;
                                            } else if (round >= 1501 && round <= 2000) {
                                                index = 14;
                                            } else {
                                                index = 15;
                                            }
                                            // The same index selects the tier's display label and
                                            // its gem amount. The amount string must parse as an
                                            // int and is then widened to double for addReward.
                                            String label = GameUtils.getRankLabels()[index];
                                            double reward = Integer.parseInt(GameUtils.getRankRewardAmounts()[index]);
                                            GameUtils.addReward("gem", reward);

                                            // The box reward panel is reused. Pending entries are
                                            // cleared before the single gem line is added, and
                                            // showResult titles it with the tier label.
                                            SummonPanel summonPanel = GameUtils.showBoxRewardDialog(getStage());
                                            summonPanel.clearPending();
                                            summonPanel.openPopup();
                                            summonPanel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(reward, 6), "");
                                            summonPanel.showResult(label);

                                            // Tells other menus to refresh their notification
                                            // marks now that the reward is gone.
                                            GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);
                                            GameData.getInstance().postMenuEvent("refreshTab1BtnMark", "", 0);
                                            SoundManager.getInstance().playEffect("btnClick1");
                                        }
                                    } else {
                                        // An empty or null result still rolls the week. Here the
                                        // history is copied as the raw string, and a timed message
                                        // replaces the wait text instead of a popup.
                                        GameSave.getInstance().putLong("battleDRewardDate", GameUtils.getWeekStartTime(v));
                                        GameSave.getInstance().putString("battleDBestHist", GameSave.getInstance().getValue("battleDBest"));
                                        GameSave.getInstance().putString("battleDBest", "0");
                                        if (trophyAlertIcon != null) trophyAlertIcon.setVisible(false);

                                        GameUtils.getHelpDialog().showTimedMessage(GameUtils.localize("error.reward"), 1.0f);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                    }
                }

                @Override
                public void onFailure(final String message) {
                    GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                }
            };

            // Everything above runs from this asynchronous callback. claimReward itself returns
            // right after issuing the request.
            GameUtils.config.fetchServerTimeAsync('S', callback);
        } else {
            if (getStage() != null) {
                GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
            }
        }
    }

    /**
     * Builds the shared content only once, using contentPanel as the built marker. Later calls
     * just make it visible again. selectBattle calls this before touching keyIcon, titleLabel, the
     * message labels or the slots, because they exist only after the first build.
     */
    public void buildMainLayout() {
        if (contentPanel == null) {
            contentPanel = new Table();
            // The content starts 130 above mainPanel's bottom, which leaves the pass and play
            // buttons visible beneath it.
            contentPanel.setBounds(0, 130, mainPanel.getWidth(), mainPanel.getHeight() - 130);
            mainPanel.addActor(contentPanel);

            titlePanel = new Table();
            titlePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
            // The title tab sits on the top edge of contentPanel. selectBattle sets its name to
            // the mode's key id, for example "keyC", so a click can show that key's popup.
            titlePanel.setBounds(10, contentPanel.getHeight(), 120, 40);
            titlePanel.setTouchable(Touchable.enabled);
            titlePanel.setName("");
            contentPanel.addActor(titlePanel);

            keyIcon = new Image();
            keyIcon.setBounds(5, 5, 30, 30);
            keyIcon.setName("");
            keyIcon.setTouchable(Touchable.disabled);
            keyCountLabel = new Label("", GameUtils.getPanelButtonStyle());
            // 16 = right
            keyCountLabel.setAlignment(16);
            keyCountLabel.setBounds(45, 5, 50, 30);
            keyCountLabel.setFontScale(0.9f);
            keyCountLabel.setTouchable(Touchable.disabled);
            titlePanel.addActor(keyIcon);
            titlePanel.addActor(keyCountLabel);
            // keyIcon and keyCountLabel are touch-disabled, so the click target is titlePanel
            // itself and the popup key is titlePanel's name. The name is "" in mode "U" and before
            // any mode is chosen, and then nothing opens.
            titlePanel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    String t = event.getTarget().getName();
                    if (GameUtils.parseOrEmpty(t).length() > 0) {
                        GameUtils.showPopup(getStage(), t, 35, 940);
                    }
                }
            });

            // The name records which region is drawn, "battleBg" plus the mode, so later
            // selections replace the drawable only when the mode changes.
            backgroundImage = new Image();
            backgroundImage.setName("");
            backgroundImage.setBounds(contentPanel.getWidth() / 2 - 290,
                    contentPanel.getHeight() - 240, 580, 200);
            contentPanel.addActor(backgroundImage);

            titleImage = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
            titleImage.setBounds(contentPanel.getWidth() / 2 - 130, backgroundImage.getY() - 85, 260, 50);
            contentPanel.addActor(titleImage);

            titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            titleLabel.setBounds(contentPanel.getWidth() / 2 - 80, titleImage.getY(), 160, 50);
            titleLabel.setAlignment(1);
            contentPanel.addActor(titleLabel);

            // Both arrows share one listener that tells them apart by the names "left" and
            // "right".
            prevArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 80, backgroundImage.getY() - 90, 50, 60);
            prevArrow.setName("left");
            contentPanel.addActor(prevArrow);
            nextArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 530, backgroundImage.getY() - 90, 50, 60);
            nextArrow.setName("right");
            contentPanel.addActor(nextArrow);
            // Left moves to round - 1 with a floor of 1: from round 1, r is 0, so the result stays
            // 1. Right moves to round + 1, capped by the mode's limit. Example: mode "C" with
            // battleCRound 12 at round 12 gives r 13, capped back to 12. For any other mode the
            // cap stays 1, and the arrows are hidden for M, A and D.
            ClickListener roundClicker = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    String key = event.getTarget().getName();
                    if (key != null) {
                        // Cleared so buildStagePanel keeps the round picked here instead of
                        // jumping to the saved stage.
                        forceRound = false;
                        int r = round;
                        int maxRound = 1;

                        if (key.equals("left")) {
                            r--;
                            if (r > maxRound) maxRound = r;
                            maxRound = maxRound > 1 ? maxRound : 1;
                        } else {
                            r++;
                            if (battleMode.equals("U")) {
                                // "U" is capped by the number of occupyRewards rows. The other
                                // modes are capped by their saved round, read without a default.
                                maxRound = RewardTable.occupyRewards.length;
                            } else if (battleMode.equals("C")) {
                                maxRound = Integer.parseInt(GameSave.getInstance().getValue("battleCRound"));
                            } else if (battleMode.equals("R")) {
                                maxRound = Integer.parseInt(GameSave.getInstance().getValue("battleRRound"));
                            } else if (battleMode.equals("B")) {
                                maxRound = Integer.parseInt(GameSave.getInstance().getValue("battleBRound"));
                            } else if (battleMode.equals("O")) {
                                maxRound = Integer.parseInt(GameSave.getInstance().getValue("battleORound"));
                            }
                            maxRound = r > maxRound ? maxRound : r;
                        }

                        selectBattle(battleMode, maxRound);
                    }
                }
            };
            prevArrow.addListener(roundClicker);
            nextArrow.addListener(roundClicker);

            // Holds two label and value rows plus a notice line. Each mode branch in selectBattle
            // fills or blanks them.
            messagePanel = new Table();
            messagePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
            messagePanel.setBounds(mainPanel.getWidth() / 2 - 570 / 2, titleLabel.getY() - 115, 570, 90);
            contentPanel.addActor(messagePanel);

            infoLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            // infoLabel sits at y 50 and detailLabel at y 16. Each value label shares its row's y.
            // selectBattle resets these positions on every call.
            infoLabel.setBounds(40, 50, 200, 20);
            // 8 = left
            infoLabel.setAlignment(8);
            infoLabel.setColor(Color.LIGHT_GRAY);
            valueLabel = new Label("", GameUtils.getPanelButtonStyle());
            valueLabel.setBounds(340, infoLabel.getY(), 200, 20);
            valueLabel.setAlignment(8);
            valueLabel.setColor(Color.TAN);
            valueLabel.setFontScale(1.05f);

            detailLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            detailLabel.setBounds(infoLabel.getX(), 16, infoLabel.getWidth(), infoLabel.getHeight());
            detailLabel.setAlignment(8);
            detailLabel.setColor(Color.LIGHT_GRAY);
            secondValueLabel = new Label("", GameUtils.getPanelButtonStyle());
            secondValueLabel.setBounds(valueLabel.getX(), detailLabel.getY(), valueLabel.getWidth(), valueLabel.getHeight());
            secondValueLabel.setAlignment(8);
            secondValueLabel.setColor(Color.TAN);
            secondValueLabel.setFontScale(1.05f);

            Image icon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
            // The notice icon and text sit at y -35, just below messagePanel's bottom edge.
            icon.setBounds(10, -35, 20, 20);
            noticeLabel = new Label("", GameUtils.getSecondaryButtonStyle());
            noticeLabel.setBounds(infoLabel.getX(), icon.getY() + 1, 300, 20);
            noticeLabel.setAlignment(8);
            noticeLabel.setFontScale(0.96f);
            noticeLabel.setColor(Color.LIGHT_GRAY);

            messagePanel.addActor(infoLabel);
            messagePanel.addActor(valueLabel);
            messagePanel.addActor(detailLabel);
            messagePanel.addActor(secondValueLabel);
            messagePanel.addActor(icon);
            messagePanel.addActor(noticeLabel);

            Image line = new Image(GameUtils.getAtlas("gui").findRegion("lineReward"));
            line.setBounds(contentPanel.getWidth() / 2 - 270, 140, 540, 16);
            contentPanel.addActor(line);

            // Five 100 px slots with 10 px gaps need 540 px, which fits in the 550 px panel. The
            // table aligns left, and selectBattle shifts its x to centre shorter lists.
            rewardListPanel = new Table().left();
            rewardListPanel.setBounds(contentPanel.getWidth() / 2 - 275, line.getY() - 130, 550, 120);
            contentPanel.addActor(rewardListPanel);
            for (int i = 0; i < slotPanels.length; i++) {
                slotPanels[i] = new Table();
                slotPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(GameUtils.getDefaultWeaponKey(""))));
                slotPanels[i].setName("");
                slotPanels[i].setTouchable(Touchable.enabled);
                // A slot's name is its reward key, set in selectBattle. The popup x is the list's
                // x plus the slot's x plus 22. Icon and label are touch-disabled, so the target is
                // the slot table.
                slotPanels[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        int offsetX = (int) rewardListPanel.getX() + ((int) event.getTarget().getX() + 22);
                        String key = event.getTarget().getName();
                        if (key != null) {
                            GameUtils.showPopup(getStage(), key, offsetX, 490);
                        }
                    }
                });

                slotIcons[i] = new Image();
                GameUtils.layoutIcon(100, "", slotIcons[i]);
                slotIcons[i].setName("");
                slotIcons[i].setTouchable(Touchable.disabled);
                slotPanels[i].addActor(slotIcons[i]);

                slotLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
                slotLabels[i].setBounds(0, 5, 100, 20);
                slotLabels[i].setAlignment(1);
                slotLabels[i].setFontScale(0.9f);
                slotLabels[i].setTouchable(Touchable.disabled);
                slotPanels[i].addActor(slotLabels[i]);
                rewardListPanel.add(slotPanels[i]).width(100).height(100).padRight(i < slotPanels.length - 1 ? 10 : 0);
            }
        }
        contentPanel.setVisible(true);
    }

    /**
     * Switches the popup to a mode and round. It resets shared state, then rebuilds either the
     * shared content for every mode but "T" or the tower panel for "T". Each mode branch re-shows
     * only the widgets it needs after the common reset hides or blanks them.
     */
    public void selectBattle(String mode, int r) {
        super.openPopup();
        battleMode = mode;
        round = r;
        // Clearing every pending flag means a start queued by the play button is dropped as soon
        // as the player changes mode or round.
        pendingBattleC = false;
        pendingBattleR = false;
        pendingBattleO = false;
        pendingBattleA = false;
        pendingBattleD = false;
        pendingBattleB = false;
        freshStart = true;
        try {
            if (helpButton != null) helpButton.setVisible(false);
            // Panels owned by other modes are hidden first, and pass and play return to their
            // side-by-side spots. "U" and "T" move play to the centre afterwards.
            if (!mode.equals("T")) {
                if (towerPanel != null) towerPanel.setVisible(false);
                if (stagePanel != null) stagePanel.setVisible(false);
                if (bossPanel != null) bossPanel.setVisible(false);
                buildMainLayout();

                passButton.setX(mainPanel.getWidth() / 2 - 185);
                passButton.setVisible(true);
                playButton.setDisabled(false);
                playButton.setX(mainPanel.getWidth() / 2 + 5);
                entries.clear();

                headerLabel.setText(GameUtils.localize("menu.battle." + mode));
                // Mode "U" leaves the background to buildStagePanel, which sets "battleBgU".
                if (!mode.equals("U")) {
                    if (!backgroundImage.getName().equals("battleBg" + mode)) {
                        backgroundImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("battleBg" + mode)));
                    }
                    backgroundImage.setName("battleBg" + mode);
                }
                // lastRound is the saved progress for the mode, separate from the displayed round.
                // It drives the key price. Example: a saved round of 5 in mode "C" prices a key at
                // calcItemPrice("crystal", 4) * 30, and a saved round of 1 prices it at 0.
                int lastRound = 1;
                String mark = GameSave.getInstance().getValueOr("battle" + battleMode + "Round", "");
                if (mark.length() > 0) {
                    lastRound = Integer.parseInt(mark);
                }

                // Common reset: both arrows are shown, every message label is emptied and put back
                // in place, and the lock and mode-only buttons are hidden. The branches below
                // switch back on only what their mode uses.
                prevArrow.setVisible(true);
                nextArrow.setVisible(true);
                keyCountLabel.setText("0");
                infoLabel.setText("");
                infoLabel.setY(50);
                detailLabel.setText("");
                detailLabel.setY(16);
                valueLabel.setText("");
                valueLabel.setY(infoLabel.getY());

                secondValueLabel.setText("");
                secondValueLabel.setY(detailLabel.getY());
                noticeLabel.setText("");

                titlePanel.setName("");
                if (lockLabel != null) lockLabel.setText("");
                if (lockIcon != null) lockIcon.setVisible(false);

                if (trophyButton != null) trophyButton.setVisible(false);
                if (rewardTrophyButton != null) rewardTrophyButton.setVisible(false);
                if (shopButton != null) shopButton.setVisible(false);

                String[] rewardList = null;
                // Mode "U" uses the stage panel instead of the key tab and message box. Play is
                // centred: 660 / 2 - 90 puts the 180 px button's left edge at 240. rewardList is
                // read after buildStagePanel, so a round moved by forceRound picks the matching
                // occupyRewards row.
                if (mode.equals("U")) {
                    titlePanel.setVisible(false);
                    messagePanel.setVisible(false);
                    buildStagePanel();

                    passButton.setVisible(false);
                    playButton.setX(mainPanel.getWidth() / 2 - 90);
                    rewardList = RewardTable.occupyRewards[round - 1];
                } else if (mode.equals("C")) {
                    rewardList = RewardTable.crystalRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyC")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyC")));
                    }
                    keyIcon.setName("keyC");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyC");

                    if (round > RewardTable.crystalLevels.length - 1) {
                        round = RewardTable.crystalLevels.length - 1;
                    }
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode) + " - " + round);
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyC"));
                    infoLabel.setText(GameUtils.localize("menu.battle.C.des1"));
                    detailLabel.setText(GameUtils.localize("menu.battle.C.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.C.des3"));
                    int keyPrice = 0;
                    if (lastRound > 1) {
                        keyPrice = (int) GameUtils.calcItemPrice("crystal", lastRound - 1) * 30;
                    }
                    valueLabel.setText(GameUtils.formatLargeNumber(keyPrice, 6));
                    secondValueLabel.setText(GameUtils.formatWithStyle(2.8f, "float1") + "%");
                } else if (mode.equals("R")) {
                    rewardList = RewardTable.runeRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyR")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyR")));
                    }
                    keyIcon.setName("keyR");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyR");

                    if (round > RewardTable.runeLevels.length - 1) {
                        round = RewardTable.runeLevels.length - 1;
                    }
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode) + " - " + round);
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyR"));
                    infoLabel.setText(GameUtils.localize("menu.battle.R.des1"));
                    detailLabel.setText(GameUtils.localize("menu.battle.R.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.R.des3"));

                    int keyPrice = 0;
                    if (lastRound > 1) {
                        keyPrice = (int) GameUtils.calcItemPrice("runeStone", lastRound - 1) * 60;
                    }
                    valueLabel.setText(GameUtils.formatLargeNumber(keyPrice, 6));
                    secondValueLabel.setText(GameUtils.formatWithStyle(2.0, "float1") + "%");
                } else if (mode.equals("B")) {
                    rewardList = RewardTable.ticketRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyB")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyB")));
                    }
                    keyIcon.setName("keyB");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyB");

                    if (round > RewardTable.ticketLevels.length - 1) {
                        round = RewardTable.ticketLevels.length - 1;
                    }
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode) + " - " + round);
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyB"));
                    infoLabel.setText(GameUtils.localize("menu.battle.B.des1"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.R.des3"));

                    int keyPrice = 0;
                    if (lastRound > 1) {
                        keyPrice = (int) GameUtils.calcItemPrice("monsterFood", lastRound - 1) * 50;
                    }
                    valueLabel.setText(GameUtils.formatLargeNumber(keyPrice, 6));
                } else if (mode.equals("M")) {
                    rewardList = RewardTable.magicRewards[0];
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyM")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyM")));
                    }
                    keyIcon.setName("keyM");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyM");

                    prevArrow.setVisible(false);
                    nextArrow.setVisible(false);
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode));
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyM"));
                    infoLabel.setText(GameUtils.localize("menu.battle.M.des1"));
                    valueLabel.setText("0");
                    valueLabel.setY(infoLabel.getY());
                    detailLabel.setText(GameUtils.localize("menu.battle.M.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.M.des3"));
                    valueLabel.setText(GameSave.getInstance().getValue("battleMBest"));
                } else if (mode.equals("O")) {
                    rewardList = RewardTable.orbRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyO")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyO")));
                    }
                    keyIcon.setName("keyO");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyO");

                    // Orb mode clamps against crystalLevels as well, and battleORewards is then indexed
                    // by that round.
                    if (round > RewardTable.crystalLevels.length - 1) {
                        round = RewardTable.crystalLevels.length - 1;
                    }
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode) + " - " + round);
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyO"));
                    infoLabel.setText(GameUtils.localize("menu.battle.O.des1"));
                    detailLabel.setText(GameUtils.localize("menu.battle.O.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.O.des3"));

                    // The orb key price uses calcItemPrice with no multiplier. The second value
                    // shows the same battleORewards[round][0] drop count that the play check adds
                    // to the item count.
                    int keyPrice = 0;
                    if (lastRound > 1) {
                        keyPrice = (int) GameUtils.calcItemPrice("redStone", lastRound - 1);
                    }
                    int value = RewardTable.battleORewards[round][0];
                    valueLabel.setText(GameUtils.formatLargeNumber(keyPrice, 6));
                    secondValueLabel.setText(value);
                } else if (mode.equals("A")) {
                    String playRound = GameSave.getInstance().getValue("battleARound");
                    rewardList = RewardTable.arenaRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyA")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyA")));
                    }
                    keyIcon.setName("keyA");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyA");

                    prevArrow.setVisible(false);
                    nextArrow.setVisible(false);
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode));
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyA"));
                    infoLabel.setText(GameUtils.localize("menu.battle.A.des1"));
                    valueLabel.setY(infoLabel.getY());
                    detailLabel.setText(GameUtils.localize("menu.battle.A.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.A.des3"));
                    valueLabel.setText(playRound);
                    secondValueLabel.setText(GameUtils.formatLargeNumber(Double.parseDouble(GameSave.getInstance().getValue("battleABest")), 6));

                    showHelpButton();
                    if (rewardTrophyButton == null) {
                        rewardTrophyButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("common_item_trophy")));
                        rewardTrophyButton.setBounds(contentPanel.getWidth() - 100, titleLabel.getY() + 10, 38, 30);
                        contentPanel.addActor(rewardTrophyButton);
                        rewardTrophyButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                try {
                                    GameUtils.showRankDialog(getStage(), 'A', rewardAlertIcon);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    rewardTrophyButton.setVisible(true);

                    // A reward is waiting when some step is both reached by the saved round and
                    // above the last claimed tier. Example: steps 10, 20 and 30 with claimed 10
                    // and round 25; step 20 qualifies, so the alert shows. The alert icon is
                    // created on first need.
                    int lastClaimedTier = Integer.parseInt(GameSave.getInstance().getValue("battleAReward"));
                    int bestRound = Integer.parseInt(playRound);
                    boolean hasReward = false;
                    for (int i = 0; i < RewardTable.battleASteps.length; i++) {
                        if (bestRound >= RewardTable.battleASteps[i][0] && RewardTable.battleASteps[i][0] > lastClaimedTier) {
                            hasReward = true;
                            break;
                        }
                    }
                    if (hasReward) {
                        if (rewardAlertIcon == null) {
                            rewardAlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
                            rewardAlertIcon.setPosition(rewardTrophyButton.getWidth() - 10, rewardTrophyButton.getHeight() - 15);
                            rewardTrophyButton.addActor(rewardAlertIcon);
                        }
                        rewardAlertIcon.setVisible(true);
                    } else if (rewardAlertIcon != null) {
                        rewardAlertIcon.setVisible(false);
                    }
                } else if (mode.equals("D")) {
                    rewardList = RewardTable.dungeonRewards;
                    titlePanel.setVisible(true);
                    messagePanel.setVisible(true);
                    if (!keyIcon.getName().equals("keyD")) {
                        keyIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("keyD")));
                    }
                    keyIcon.setName("keyD");
                    keyIcon.setVisible(true);
                    titlePanel.setName("keyD");

                    prevArrow.setVisible(false);
                    nextArrow.setVisible(false);
                    titleLabel.setText(GameUtils.localize("menu.battle." + mode));
                    keyCountLabel.setText(GameSave.getInstance().getValue("keyD"));
                    infoLabel.setText(GameUtils.localize("menu.battle.D.des1"));
                    valueLabel.setY(infoLabel.getY());
                    detailLabel.setText(GameUtils.localize("menu.battle.D.des2"));
                    noticeLabel.setText(GameUtils.localize("menu.battle.D.des3"));

                    // Both records are stored as decimal strings, parsed and shown with
                    // formatLargeNumber. Best is this week's score and history is the rolled-over
                    // value.
                    double bestRecord = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                    double histRecord = Double.parseDouble(GameSave.getInstance().getValue("battleDBestHist"));
                    valueLabel.setText(GameUtils.formatLargeNumber(bestRecord, 6));
                    secondValueLabel.setText(GameUtils.formatLargeNumber(histRecord, 6));

                    // The shop button is built once. Its label shrinks for any language other than
                    // "ko". Its click creates the shop popup in parentPopup on first use and
                    // reopens that same instance later.
                    if (shopButton == null) {
                        shopButton = new TextButton(GameUtils.localize("other.shopAncient"), GameUtils.getGreenDarkButton());
                        shopButton.setBounds(contentPanel.getX() + 45, titleLabel.getY() + 2.5f, 120, 45);
                        shopButton.getLabel().setFontScale(0.95f);
                        if (!GameSave.getInstance().getLanguage().equals("ko")) {
                            shopButton.getLabel().setFontScale(0.82f);
                        }
                        contentPanel.addActor(shopButton);
                        shopButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                if (parentPopup == null) {
                                    WindowStyle screenConfig = new WindowStyle();
                                    screenConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                    screenConfig.background = GameUtils.getDimBackground();
                                    parentPopup = new AncientShopPanel("", screenConfig, shopAlertIcon);
                                }
                                parentPopup.openPopup();
                                parentPopup.show(getStage(), null);
                                parentPopup.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 450, 700, 900);
                            }
                        });
                        shopAlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
                        shopAlertIcon.setVisible(false);
                        shopAlertIcon.setPosition(100, 25);
                        shopButton.addActor(shopAlertIcon);
                    }
                    showHelpButton();
                    shopButton.setVisible(true);

                    // The shop's alert mark shows when the ancient coin count is at least 50.
                    long ancientCoin = Long.parseLong(GameSave.getInstance().getAncientCoin(false));
                    shopAlertIcon.setVisible(ancientCoin >= 50);

                    // The trophy button's action depends on the alert's visibility: visible claims
                    // the weekly reward, hidden opens the 'D' rank dialog.
                    if (trophyButton == null) {
                        trophyButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("common_item_trophy")));
                        trophyButton.setBounds(contentPanel.getWidth() - 100, titleLabel.getY() + 10, 38, 30);
                        contentPanel.addActor(trophyButton);
                        trophyButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                try {
                                    if (trophyAlertIcon != null && trophyAlertIcon.isVisible()) {
                                        claimReward();
                                    } else {
                                        GameUtils.showRankDialog(getStage(), 'D', null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    trophyButton.setDisabled(false);
                    trophyButton.setVisible(true);
                    // The trophy alert follows hasRewardReady each time "D" is selected.
                    // claimReward hides it after a rollover.
                    if (GameData.getInstance().hasRewardReady()) {
                        showTrophyAlert();
                    } else if (trophyAlertIcon != null) {
                        trophyAlertIcon.setVisible(false);
                    }
                }

                // Each reward string must split into at least three fields. A shorter entry throws
                // in the slot loop and the rest of the update is abandoned by the outer catch.
                if (rewardList != null) {
                    for (int i = 0; i < rewardList.length; i++) {
                        String[] fields = rewardList[i].split(":"); // icon, value, show-value flag
                        entries.add(fields);
                    }
                }

                // Only the first entries.size slots show, and entries past five get no slot. An
                // icon's drawable is replaced only when the key differs from the name it holds.
                int count = entries.size;
                for (int i = 0; i < slotPanels.length; i++) {
                    slotPanels[i].setVisible(false);
                    if (i < count) {
                        slotPanels[i].setVisible(true);
                        String key = entries.get(i)[0];
                        String value = entries.get(i)[1];
                        String flag = entries.get(i)[2];
                        slotPanels[i].setName(key);
                        if (!slotIcons[i].getName().equals(key)) {
                            slotIcons[i].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
                            GameUtils.layoutIcon(100, key, slotIcons[i]);
                        }
                        slotIcons[i].setName(key);

                        // A value with a flag of "Y" is shown. A value containing a dot becomes a
                        // percent with one decimal in Korean locale formatting, so "12.5" shows
                        // "12.5%". Any other value goes through formatLargeNumber.
                        if (value.length() > 0 && flag.equals("Y")) {
                            if (value.indexOf(".") > -1) {
                                String str = String.format(Locale.KOREA, "%.1f", Float.parseFloat(value)) + "%";
                                slotLabels[i].setText(str);
                            } else {
                                slotLabels[i].setText(GameUtils.formatLargeNumber(Double.parseDouble(value), 6));
                            }
                        } else if (battleMode.equals("O") && key.equals("weaponj")) {
                            int grade = RewardTable.battleORewards[round][2];
                            GameUtils.getColorTag(grade);
                            GameUtils.localize("item.grade" + grade);
                        } else if (battleMode.equals("A") && key.equals("weaponh")) {
                            slotLabels[i].setText("");
                        } else {
                            slotLabels[i].setText("");
                        }
                    }
                }

                // Each missing slot shifts the list 55 px right, half of one 110 px slot plus gap.
                // Example: three slots span 320 px from x 165, so their centre is 325, near
                // mainPanel's centre of 330. Five slots start at 330 - 275 = 55.
                if (count <= 1) {
                    rewardListPanel.setX(275);
                } else if (count <= 2) {
                    rewardListPanel.setX(220);
                } else if (count <= 3) {
                    rewardListPanel.setX(165);
                } else if (count <= 4) {
                    rewardListPanel.setX(110);
                } else {
                    rewardListPanel.setX(mainPanel.getWidth() / 2 - 275);
                }
            } else {
                if (contentPanel != null) contentPanel.setVisible(false);
                buildTowerPanel();

                passButton.setVisible(false);
                playButton.setX(mainPanel.getWidth() / 2 - 90);
                headerLabel.setText(GameUtils.localize("menu.battle." + mode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the key count label from a save key such as "keyC". keyCountLabel exists only after
     * buildMainLayout has run.
     */
    public void setKeyCount(String menuKey) {
        keyCountLabel.setText(GameSave.getInstance().getValue(menuKey));
    }

    /**
     * The help button is built once, left of the exit button. Its dialog is also built once, and
     * it reads battleMode at click time, so it always matches the mode on screen.
     */
    public void showHelpButton() {
        if (helpButton == null) {
            helpButton = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
            helpButton.setBounds(mainPanel.getWidth() - 105, mainPanel.getHeight(), 50, 50);
            mainPanel.addActor(helpButton);
            helpButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (helpDialog == null) {
                        WindowStyle screenConfig = new WindowStyle();
                        screenConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                        screenConfig.background = GameUtils.getDimBackground();
                        helpDialog = new BattleRewardPopup("", screenConfig);
                    }
                    helpDialog.showItem(battleMode);
                    helpDialog.show(getStage(), null);
                    helpDialog.setBounds(Assets.designWidth / 2 - 330, Assets.designHeight / 2 - 500, 660, 1000);
                }
            });
        }
        helpButton.setVisible(true);
    }

    /**
     * Builds the boss preview and the five stage buttons once, then marks the current page. It
     * checks the region unlock against the best wave and enables play only for the saved stage. It
     * writes round, bossStage and the play button state that the play listener and selectBattle
     * rely on.
     */
    public void buildStagePanel() {
        if (stagePanel == null) {
            bossPanel = new Table().top().padTop(10);
            bossPanel.setBounds(mainPanel.getWidth() / 2 - 300, titleLabel.getY() + 100, 600, 150);
            contentPanel.addActor(bossPanel);

            stagePanel = new Table().left();
            stagePanel.setBounds(mainPanel.getWidth() / 2 - 300, titleLabel.getY() - 145, 600, 120);
            contentPanel.addActor(stagePanel);

            // A single marker actor is moved between buttons. Adding it to a new button removes it
            // from the previous parent, so only one button shows it.
            skillIcon = new Image(GameUtils.getAtlas("icon").findRegion("skill1"));
            skillIcon.setBounds(-1, -1, 112, 122);
            for (int i = 0; i < stageButtons.length; i++) {
                stageButtons[i] = new Table();
                stageButtons[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg0")));
                stageButtons[i].setName("occupyBtn" + (i + 1));
                stageButtons[i].setTouchable(Touchable.enabled);
                Label labelA = new Label(GameUtils.romanNumerals[i], GameUtils.getPrimaryButtonStyle());
                labelA.setBounds(0, 50, 110, 20);
                labelA.setAlignment(1);
                labelA.setFontScale(1.4f);
                labelA.setTouchable(Touchable.disabled);
                stageButtons[i].addActor(labelA);

                stageChecks[i] = new Image(GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
                stageChecks[i].setBounds(32, 34, 46, 52);
                stageChecks[i].setVisible(false);
                stageChecks[i].setTouchable(Touchable.disabled);
                stageButtons[i].addActor(stageChecks[i]);
                stagePanel.add(stageButtons[i]).width(110).height(120).padRight(i < 4 ? 5 : 0);
                // The name's "occupyBtn" prefix is removed and the rest parsed as the stage
                // number. The button's label and check are touch-disabled, so the target is
                // normally the button table.
                stageButtons[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        try {
                            if (event.getTarget() != null && event.getTarget() instanceof Table) {
                                String key = event.getTarget().getName();
                                key = key.replace("occupyBtn", "");
                                forceRound = false;
                                selectBattle("U", Integer.parseInt(key));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        bossPanel.setVisible(true);
        stagePanel.setVisible(true);
        // Page math: index = (round - 1) / 5 and the first stage is 5 * index + 1. Example: round
        // 7 gives index 1, so the buttons become stages 6 to 10. The names are rewritten each call
        // so that clicks yield absolute stage numbers.
        int maxRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));
        int index = (round - 1) / 5;
        int start = 5 * index + 1;
        boolean found = false;
        int slot = 0;
        for (int i = 0; i < stageButtons.length; i++) {
            int r = start + i;
            stageButtons[i].setName("occupyBtn" + r);
            // With forceRound set, the marker and round follow the saved stage only when it falls
            // on this page. Otherwise the marker follows the requested round.
            if (forceRound) {
                if (r == maxRound) {
                    stageButtons[i].addActor(skillIcon);
                    found = true;
                    slot = i;
                    round = r;
                }
            } else if (r == round) {
                stageButtons[i].addActor(skillIcon);
                found = true;
                slot = i;
            }
            // Stages below the saved progress get a check. Example: saved stage 8 marks stages 1
            // to 7.
            if (maxRound > r) {
                stageChecks[i].setVisible(true);
            } else {
                stageChecks[i].setVisible(false);
            }
        }
        // If no button matched, the marker goes on the first button and slot stays 0.
        if (!found) {
            int index2 = 0;
            stageButtons[index2].addActor(skillIcon);
        }

        titleLabel.setText(GameUtils.localizeWithArg("other.region", Integer.toString(index + 1)));
        // Below the region's wave threshold the whole page is locked. The lock text names stage
        // type index - 1, floored at 0, so page 3 (index 2) names "stage.type1". The lock widgets
        // are created on first need and play is disabled.
        if (GameSave.getInstance().getBestWave() >= regionRounds[index]) {
            if (lockLabel != null) {
                lockLabel.setText("");
            }
            if (lockIcon != null) {
                lockIcon.setVisible(false);
            }

            // On an unlocked page, only the saved stage can be played. Earlier, already cleared
            // stages leave play disabled.
            if (maxRound == round) {
                playButton.setDisabled(false);
            } else {
                playButton.setDisabled(true);
            }
        } else {
            if (lockLabel == null) {
                lockLabel = new Label("", GameUtils.getSecondaryButtonStyle());
                lockLabel.setAlignment(1);
                lockLabel.setFontScale(1.05f);
                lockLabel.setBounds(contentPanel.getWidth() / 2 - 100, backgroundImage.getY() + 110, 200, 20);
                contentPanel.addActor(lockLabel);
                lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
                lockIcon.setBounds(contentPanel.getWidth() / 2 - 14, lockLabel.getY() - 55, 28, 40);
                contentPanel.addActor(lockIcon);
            }
            int unlockIndex = index - 1;
            unlockIndex = unlockIndex < 0 ? 0 : unlockIndex;
            String label = "[GOLD]" + GameUtils.localize("stage.type" + unlockIndex) + "[WHITE]";
            lockLabel.setText(GameUtils.localizeWithArg("other.unlock.wave1", label));
            lockIcon.setVisible(true);
            playButton.setDisabled(true);
        }
        if (!backgroundImage.getName().equals("battleBgU")) {
            backgroundImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("battleBgU")));
        }
        backgroundImage.setName("battleBgU");

        // The preview depends only on the slot within the page, via "U" + (slot + 1). Stages 2 and
        // 7 therefore share "U2" data and switching between them skips the rebuild. The
        // "bossMonsters" value must list at least five comma-separated names. The fourth slot gets
        // 25 px of padding to set the last monster apart.
        if (!playButton.isDisabled()) {
            boolean changed = bossStage != slot + 1;
            bossStage = slot + 1;
            if (changed) {
                bossPanel.clear();
                JsonValue stageData = bossData.get("U" + bossStage);
                String[] monsters = stageData.getString("bossMonsters").split(",");
                for (int i = 0; i < bossMonsters.length; i++) {
                    if (bossMonsters[i] == null) {
                        bossMonsters[i] = new Monster();
                        bossSlots[i] = new Table();
                    }
                    bossMonsters[i].scale = 0.45f;
                    bossMonsters[i].setUnitType(monsters[i], "B");
                    bossMonsters[i].spawnAt(10, -40, 'Z', GameData.getInstance().battle,
                            null, GameUtils.encodeString("0"), GameUtils.encodeString("0"), GameUtils.encodeString("0"),
                            0, 0, 0, "1");
                    bossMonsters[i].setTouchable(Touchable.disabled);
                    bossMonsters[i].rank = 'T';
                    bossMonsters[i].setVisible(true);
                    bossSlots[i].addActor(bossMonsters[i]);
                    if (i == bossMonsters.length - 2) {
                        bossPanel.add(bossSlots[i]).width(90).height(30).padRight(25);
                    } else {
                        bossPanel.add(bossSlots[i]).width(90).height(30).padRight(5);
                    }
                }
            }
        } else {
            // A disabled play button clears the preview and resets bossStage, so the next enabled
            // selection always rebuilds.
            bossStage = 0;
            bossPanel.clear();
        }
    }

    /**
     * Builds the tower panel once: a background, then a scroll list of five reward rows and the
     * tower option button. Each call then lays a window of five stages around the saved
     * battleTRound, marks the current and finished rows, scrolls to the current one and updates
     * the option alert.
     */
    public void buildTowerPanel() {
        if (towerPanel == null) {
            towerPanel = new Table().pad(250).left();
            towerPanel.setBounds(0, 130, mainPanel.getWidth(), mainPanel.getHeight() - 130);
            mainPanel.addActor(towerPanel);

            Image backgroundImage = new Image(GameUtils.getAtlas("object").findRegion("battleBgT"));
            backgroundImage.setName("");
            backgroundImage.setBounds(towerPanel.getWidth() / 2 - 290, towerPanel.getHeight() - 240, 580, 200);
            towerPanel.addActor(backgroundImage);

            Table subPanel = new Table().top();
            towerScroll = new ScrollPane(subPanel, new ScrollPane.ScrollPaneStyle());
            towerScroll.setFadeScrollBars(false);
            towerScroll.setBounds(0, 10, towerPanel.getWidth(), towerPanel.getHeight() - 280);
            towerPanel.addActor(towerScroll);

            // The last row starts as "current". The window code later moves that background and
            // name to the row holding the saved round.
            for (int i = 0; i < rowPanels.length; i++) {
                rowPanels[i] = new Table();
                if (i == rowPanels.length - 1) {
                    rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board")));
                    rowPanels[i].setName("current");
                } else {
                    rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
                    rowPanels[i].setName("no");
                }
                rowTitles[i] = new Label("", GameUtils.getPrimaryButtonStyle());
                rowTitles[i].setBounds(25, 70, 200, 20);
                rowTitles[i].setColor(Color.LIGHT_GRAY);
                rowPanels[i].addActor(rowTitles[i]);

                rowDescs[i] = new Label("", GameUtils.getSecondaryButtonStyle());
                rowDescs[i].setBounds(25, 30, 300, 20);
                rowPanels[i].addActor(rowDescs[i]);

                rowButtons[i] = new Table();
                rowButtons[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(GameUtils.getDefaultWeaponKey(""))));
                rowButtons[i].setBounds(485, 20, 80, 80);
                rowButtons[i].setName("");
                rowButtons[i].setTouchable(Touchable.enabled);
                // Row button names are the row index followed by the reward key. The popup y adds
                // the row's y, 150 and the scroll offset so that it appears next to the row.
                rowButtons[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        String key = event.getTarget().getName();
                        if (key != null && key.length() > 0) {
                            try {
                                // name is the row index followed by the reward key
                                int index = Integer.parseInt(key.substring(0, 1));
                                key = key.substring(1, key.length());
                                int offsetY = (int) rowPanels[index].getY() + 150 + (int) towerScroll.getScrollY();
                                GameUtils.showPopup(getStage(), key, 360, offsetY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                rowIcons[i] = new Image();
                GameUtils.layoutIcon((int) rowButtons[i].getWidth(), "", rowIcons[i]);
                rowIcons[i].setName("");
                rowIcons[i].setTouchable(Touchable.disabled);
                rowButtons[i].addActor(rowIcons[i]);

                rowValues[i] = new Label("", GameUtils.getPanelButtonStyle());
                rowValues[i].setBounds(0, 5, rowButtons[i].getWidth(), 20);
                rowValues[i].setAlignment(1);
                rowValues[i].setFontScale(0.9f);
                rowValues[i].setTouchable(Touchable.disabled);
                rowButtons[i].addActor(rowValues[i]);
                rowPanels[i].addActor(rowButtons[i]);

                if (i < 4) {
                    subPanel.add(rowPanels[i]).width(590).height(120).padBottom(5).row();
                } else {
                    subPanel.add(rowPanels[i]).width(590).height(120);
                }
            }

            // The option button hangs 90 px below the tower panel, in the same band as pass and
            // play.
            towerButton = new TextButton(GameUtils.localize("menu.battle.T.op1"), GameUtils.getDarkBlueButton());
            towerButton.setBounds(towerPanel.getWidth() - 200, -90, 160, 80);
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                towerButton.getLabel().setFontScale(0.95f);
            }
            towerPanel.addActor(towerButton);
            towerAlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
            towerAlertIcon.setVisible(false);
            towerAlertIcon.setPosition(towerButton.getWidth() - 30, towerButton.getHeight() - 30);
            towerButton.addActor(towerAlertIcon);
            // The options screen is created on first click and reused. Opening it hides the alert
            // mark.
            towerButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        if (towerDialog == null) {
                            WindowStyle screenConfig = new WindowStyle();
                            screenConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                            screenConfig.background = GameUtils.getDimBackground();
                            towerDialog = new TowerOptionScreen("", screenConfig);
                        }
                        if (getStage() != null) {
                            if (towerAlertIcon != null && towerAlertIcon.isVisible()) {
                                towerAlertIcon.setVisible(false);
                            }
                            towerDialog.openPopup();
                            towerDialog.show(getStage(), null);
                            towerDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 500, 600, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        towerPanel.setVisible(true);

        // Window start: normally the saved round. Near the end it is pulled back so five rows fit:
        // when round + 4 >= max, start = max - 4. Example: max 100 and round 98 give 96 to 100.
        // Play is disabled past the last stage, for example at round 101.
        int maxRound = RewardTable.towerStages.length;
        int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
        boolean reset = false;
        if (round + 4 > maxRound) {
            reset = true;
        }

        playButton.setDisabled(round > maxRound);
        int start = reset ? round - 1 : round;
        start = (round + 4 >= maxRound) ? maxRound - 4 : start;

        int currentRow = 0;
        // Rows fill from the bottom (index 4) upward with rising stage numbers, so higher stages
        // sit above. The row whose stage equals round becomes "current". Example: max 100 and
        // round 10 put stage 10 in row 4 and stages 11 to 14 above it.
        for (int i = rowTitles.length - 1; i >= 0; i--) {
            if (start == round) {
                if (!rowPanels[i].getName().equals("current")) {
                    rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board")));
                }
                rowPanels[i].setName("current");
                currentRow = i;
            } else {
                if (!rowPanels[i].getName().equals("no")) {
                    rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
                }
                rowPanels[i].setName("no");
            }

            // Rows for stages below the saved round get a check image, created once per row button
            // and found again by its name.
            if (start < round) {
                Image btnFinish = rowButtons[i].findActor("rewardFinish");
                if (btnFinish == null) {
                    btnFinish = new Image(GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
                    btnFinish.setBounds(17, 14, 46, 52);
                    btnFinish.setName("rewardFinish");
                    rowButtons[i].addActor(btnFinish);
                }
            }

            rowTitles[i].setText(GameUtils.localizeWithArg("menu.battle.T.des", Integer.toString(start)));
            // towerStages rows hold a status at index 0 and "rewardKey:amount" at index 3. The
            // amount must be an integer.
            String[] stageData = RewardTable.towerStages[start - 1];
            String status = stageData[0];
            String[] rewardInfo = stageData[3].split(":");
            String rewardKey = rewardInfo[0];
            String value = GameUtils.formatLargeNumber(Integer.parseInt(rewardInfo[1]), 6);
            String rewardInfo2 = GameUtils.localize("menu.battle.T.des" + status);

            // The row index becomes the name's first character, which the row listener reads back.
            // A single digit is enough for five rows.
            rowButtons[i].setName(i + rewardKey);
            if (!rowIcons[i].getName().equals(rewardKey)) {
                rowIcons[i].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(rewardKey)));
                GameUtils.layoutIcon(80, rewardKey, rowIcons[i]);
            }
            rowIcons[i].setName(rewardKey);
            rowValues[i].setText(value);
            rowDescs[i].setText(rewardInfo2);
            start++;
        }

        // Scrolls by (5 - currentRow) * 120. Example: current row 4 scrolls to 120 and row 2 to
        // 360. If no row matched, currentRow stays 0.
        towerScroll.scrollTo(0, (rowPanels.length - currentRow) * 120, towerScroll.getWidth(), towerScroll.getHeight());
        // The alert shows when any tower tier already passed, with round above its unlock round,
        // has a record whose third field is empty.
        towerAlertIcon.setVisible(false);
        int[] towerLevels = GameData.getInstance().towerUnlockRounds;
        for (int i = 0; i < towerLevels.length; i++) {
            if (round > towerLevels[i]) {
                String[] rewardInfo = GameData.getInstance().getRecord("tower" + i);
                if (rewardInfo != null && GameUtils.orEmptyString(rewardInfo[2]).length() <= 0) {
                    towerAlertIcon.setVisible(true);
                    break;
                }
            }
        }
    }

    /**
     * Attaches the alert to trophyButton, so it must run after the "D" branch of selectBattle has
     * created that button. The icon is created on first call.
     */
    public void showTrophyAlert() {
        if (trophyAlertIcon == null) {
            trophyAlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
            trophyAlertIcon.setPosition(trophyButton.getWidth() - 15, trophyButton.getHeight() - 12);
            trophyButton.addActor(trophyAlertIcon);
        }
        trophyAlertIcon.setVisible(true);
    }

    /**
     * Starts queued battles from the draw loop. Only the first set flag, in the order C, R, B, O,
     * A, D, is handled per call. If its atlas is loaded, the flag clears, the wait popup hides,
     * and the stage starts before the popup closes. If not, finishLoading waits for the queue and
     * the start happens on the next draw.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        try {
            if (pendingBattleC) {
                if (Assets.manager.isLoaded(Assets.crystalAtlasPath)) {
                    pendingBattleC = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    // Crystal, rune and boar start at the field round as it is when draw runs, and
                    // each adds one to its own quest counter. Chaos uses the round without a quest
                    // counter, while arena and dragon always start at "1".
                    GameData.getInstance().battle.startCrystalStage(Integer.toString(round));
                    GameData.getInstance().addQuestProgress("QM10c", 1);

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            } else if (pendingBattleR) {
                if (Assets.manager.isLoaded(Assets.runeAtlasPath)) {
                    pendingBattleR = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().battle.startRuneStage(Integer.toString(round));
                    GameData.getInstance().addQuestProgress("QM10r", 1);

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            } else if (pendingBattleB) {
                if (Assets.manager.isLoaded(Assets.boarAtlasPath)) {
                    pendingBattleB = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().battle.startBoarStage(Integer.toString(round));
                    GameData.getInstance().addQuestProgress("QM10b", 1);

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            } else if (pendingBattleO) {
                if (Assets.manager.isLoaded(Assets.chaosAtlasPath)) {
                    pendingBattleO = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().battle.startChaosStage(Integer.toString(round));

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            } else if (pendingBattleA) {
                if (Assets.manager.isLoaded(Assets.ancientBossAtlasPath)) {
                    pendingBattleA = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().battle.startAncientStage("1");

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            } else if (pendingBattleD) {
                int loadedCount = 0;
                for (int i = 0; i < dragonAtlases.length; i++) {
                    if (Assets.manager.isLoaded(dragonAtlases[i])) {
                        loadedCount++;
                    }
                }
                // Dragon needs all five atlases loaded and update() to report the manager's queue
                // finished before it starts.
                if (loadedCount >= dragonAtlases.length && Assets.manager.update()) {
                    pendingBattleD = false;
                    if (GameUtils.getHelpDialog().getStage() != null) {
                        GameUtils.getHelpDialog().hide();
                    }

                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().battle.startDragonStage("1");

                    parentMenu.setChecked(false);
                    hide(null);
                } else {
                    Assets.manager.finishLoading();
                }
            }
            //모든 버튼의 검사가 끝났는데도 리소스가 로드되지않았다면 blocking
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
