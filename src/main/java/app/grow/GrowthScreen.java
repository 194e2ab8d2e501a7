/*
 * Works on the UI thread through scene2d listeners and act. The constructor builds the tab row,
 * the dialog strip and the gold page; the other three pages are built on their tab's first
 * selection, so every refresh path checks them for null. Actors are found again by names made from
 * a row id or a round, so each create and refresh pair must agree on those prefixes. A purchase
 * reads the record row, pays through GameSave, writes the new encoded level to the save and to the
 * cached row, then pushes the bonus difference to GameData and redraws the row. act runs three
 * timed jobs: the pending promotion start, the held upgrade repeat and the once-a-second refresh.
 */
package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.RunePanel;

import app.pet.AltarDialog;
import app.pet.BlessDialog;
import app.pet.DragonPanel;
import app.pet.ItemPopup;
import app.pet.MasteryDialog;
import app.pet.PromotionDialog;
import app.pet.RuneStoneWindow;
import app.pet.SummonPanel;

import app.ui.SkillEffectActor;
import app.ui.WeaponEffectActor;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

import app.asset.Assets;
import app.asset.GameUtils;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

//성장 화면 - 성장 / 성장 포인트 / 룬 / 승급 탭, 제단·축복·드래곤·마스터리 버튼
/**
 * Growth page, bottom tab 1. Four tabs: gold stat upgrades with the chests below them, grow point
 * upgrades, the artifact rune panel with the artifact summons, and the promotion gates. The strip
 * under the tabs opens the altar, bless, dragon and mastery dialogs, which report back through
 * idleTimer, dragonBadge, updateAltarButton and refreshButtons.
 *
 * Rows read through GameData.getRecord: a grow row is [0] type ("grow1" gold, "grow2" grow
 * points), [1] level (encoded), [2] max level (plain number, the first value of the id's dataInfos
 * node); a chest row keeps the number of unopened chests at [3] (encoded), which is its dataInfos
 * column etc1 (the chest node holds one value).
 */
public class GrowthScreen extends PromotionScreen {

    /**
     * Grow point upgrades, in display order. Every one of them is a "grow2" row.
     */
    final String[] pointSkillIds = {"grow2Skill1", "grow2Skill2", "grow2Skill3", "grow2Skill4", "grow2Skill5", "grow2Skill6"
            , "grow2Skill7", "grow2Skill8", "grow2Skill9", "grow2Skill10", "grow2Skill11", "grow2Skill12", "grow2Skill13"
            , "grow2Skill14", "grow2Skill15", "grow2Skill16", "grow2Skill17"};

    /**
     * placeholder table: what one chest of each chestIds entry holds, as "item:amount" for
     * GameUtils.addReward. Ids past the end of the table use its last entry.
     */
    final String[] chestRewards = {"gem:100"};

    /**
     * placeholder table: the price of one artifact draw, magic stones for artifact1 and gems for
     * artifact3. SummonPanel.summonArtifact prices its 5, 10 and 30 draw buttons from it.
     */
    final int artifactStonePrice = 10;
    final int artifactGemPrice = 50;

    /**
     * The gems a grow point reset costs, the same price as the mastery reset.
     */
    final int pointResetCost = 1000;

    /**
     * Slots per promotion gate: gate 0 holds rounds 1 to 10, gate 1 rounds 11 to 17. The gate
     * opens at round 10 (PromotionGateTask) and BattleStage caps the round at 17.
     */
    int[] promotionTabSizes = {10, 7};
    /**
     * The gate whose rounds promotionContent shows.
     */
    int promotionTab = 0;
    ScrollPane promotionScroll;
    Table promotionContent;
    WeaponEffectActor promotionGateIcon;
    /**
     * The gate button and label of the gate cell built last. Each createPromotionGate call
     * replaces them, and updatePromotionGate shuts or opens them.
     */
    Button promotionGateBtn;
    Label promotionGateLb;
    /**
     * The atlases of the promotion bosses' attack and die frames (PromoMonster loads them by
     * folder); the idle frames' atlas is loaded at start.
     */
    final String[] promotionAtlasPaths = {"image/monster/promo1/promo1.atlas", "image/monster/promo2/promo2.atlas",
            "image/monster/promo3/promo3.atlas"};
    /**
     * The promotion round waiting for its atlases, 0 for none.
     */
    int pendingPromotionRound = 0;

    /**
     * Set to 1 by the dialogs opened from this page when they close, so the next act refreshes
     * the buttons and marks at once instead of within a second.
     */
    public float idleTimer = 0.0F;

    /**
     * Shown by DragonPanel while a dragon option can be raised.
     */
    public Image dragonBadge;
    Image altarBadge;

    TextButton growTabBtn, pointTabBtn, runeTabBtn, promotionTabBtn;
    /**
     * Exclamation marks on the first three tabs, set by updateNoticeIcons; the promotion tab has
     * none.
     */
    Image growTabNotice, pointTabNotice, runeTabNotice;
    TextButton altarBtn, blessBtn, dragonBtn, masteryBtn, promotionOptionBtn;

    ScrollPane growScroll, pointScroll;
    Table growTable, pointTable;
    /**
     * Null until their tab is first selected. The tab listener, refreshButtons and
     * refreshPointLabel each check for null before touching them.
     */
    Table pointPage, runePage, promotionPage;
    Label pointLabel;

    /**
     * Created with the rune page, so it is null until the rune tab is first selected.
     */
    RunePanel runePanel;
    TextButton runeUpBtn, runeTrBtn, runeOpBtn;
    TextButton artifactStoneBtn, artifactGemBtn;
    Label runeStoneLabel, runeStepLabel, magicStoneLabel;

    /**
     * Each dialog is made on its first open and kept, so later opens reuse the same instance; each
     * is also put in GameUtils.dialogs under its own key.
     */
    AltarDialog altarDialog;
    BlessDialog blessDialog;
    DragonPanel dragonDialog;
    MasteryDialog masteryDialog;
    PromotionDialog promotionDialog;
    RuneStoneWindow runeStoneDialog;

    // --- 홀드 강화 ---
    boolean holding = false;
    /**
     * The row id that the hold repeats. touchDown sets it, and act passes it to upgradeGrow.
     */
    String holdKey = "";
    /**
     * Time since the last held purchase. touchDown starts it at HOLD_INTERVAL - HOLD_THRESHOLD =
     * -0.3, so it reaches 0.1 and buys again 0.4 s after the press.
     */
    float holdTimer = 0.0F;
    private static final float HOLD_THRESHOLD = 0.4f;
    private static final float HOLD_INTERVAL = 0.1f;

    /**
     * panelGroup is the bottom tab button of this page; startPendingPromotion unchecks it to leave
     * the page. The gold page is built here because its tab is the one checked at start.
     */
    public GrowthScreen(ImageButton panelGroup) {
        this.panelGroup = panelGroup;

        addTopBanner(640);
        initPassRewards();
        addDropbox(570);

        //상단 탭 버튼
        growTabBtn = new TextButton(GameUtils.localize("other.grow"), passRewardState);
        growTabBtn.setBounds(10, 580, 130, 46);
        // This tab is checked before the group and the listener are attached, so no listener hears
        // it: the gold page is simply visible, with no click sound.
        growTabBtn.setChecked(true);
        growTabNotice = createTabNotice(growTabBtn);
        addActor(growTabBtn);

        pointTabBtn = new TextButton(GameUtils.localize("other.growPoint"), passRewardState);
        // Each tab sits 3 units right of the one before it: x = 10, 143, 276 and 409.
        pointTabBtn.setBounds(growTabBtn.getX() + growTabBtn.getWidth() + 3, growTabBtn.getY(), 130, 46);
        pointTabNotice = createTabNotice(pointTabBtn);
        addActor(pointTabBtn);

        runeTabBtn = new TextButton(GameUtils.localize("other.rune"), passRewardState);
        runeTabBtn.setBounds(pointTabBtn.getX() + pointTabBtn.getWidth() + 3, growTabBtn.getY(), 130, 46);
        runeTabNotice = createTabNotice(runeTabBtn);
        addActor(runeTabBtn);

        promotionTabBtn = new TextButton(GameUtils.localize("other.promotion"), passRewardState);
        promotionTabBtn.setBounds(runeTabBtn.getX() + runeTabBtn.getWidth() + 3, growTabBtn.getY(), 130, 46);
        addActor(promotionTabBtn);

        addDivider(570);

        ChangeListener tabListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only the tab that ends up checked changes the page. The group keeps exactly one
                // tab checked, and each page is built on its first selection.
                if (!((TextButton) actor).isChecked()) {
                    return;
                }
                SoundManager.getInstance().playEffect("uiClick1");
                // A tab switch ends any held upgrade, so act stops buying levels for a row that is
                // no longer shown.
                holding = false;

                // Pages not yet built are null and are skipped here. The page selected now is
                // built below, and scene2d actors start out visible.
                if (growScroll != null) {
                    growScroll.setVisible(growTabBtn.isChecked());
                }
                if (pointPage != null) {
                    pointPage.setVisible(pointTabBtn.isChecked());
                }
                if (runePage != null) {
                    runePage.setVisible(runeTabBtn.isChecked());
                }
                if (promotionPage != null) {
                    promotionPage.setVisible(promotionTabBtn.isChecked());
                }
                // promotionOptionBtn is created later in the constructor but before any tab can
                // change, so it is set by the time this runs.
                promotionOptionBtn.setVisible(promotionTabBtn.isChecked());

                if (growTabBtn.isChecked()) {
                    refreshButtons("grow");
                } else if (pointTabBtn.isChecked()) {
                    if (pointPage == null) {
                        buildPointPage();
                    }
                    refreshButtons("point");
                } else if (runeTabBtn.isChecked()) {
                    if (runePage == null) {
                        buildRunePage();
                    }
                    refreshButtons("rune");
                    // The rune tab also holds the artifact summons; refreshing "artifact1" updates
                    // both summon buttons and the magic stone label.
                    refreshButtons("artifact1");
                } else if (promotionTabBtn.isChecked()) {
                    if (promotionPage == null) {
                        buildPromotionPage();
                    } else {
                        // A page built just now already filled its slots in buildPromotionPage, so
                        // only an existing page needs its rounds refreshed.
                        updatePromotionTiers(promotionTab);
                    }
                }
            }
        };

        ButtonGroup<TextButton> tabGroup = new ButtonGroup<>();
        // With both counts at 1 the tabs act as radio buttons: a tap on the checked tab cannot
        // uncheck it, and checking another tab unchecks the old one. That unchecking fires the
        // listener too, which is why it returns early for unchecked actors.
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);
        tabGroup.add(growTabBtn);
        tabGroup.add(pointTabBtn);
        tabGroup.add(runeTabBtn);
        tabGroup.add(promotionTabBtn);
        // All four tabs share the one listener, which reads every tab's checked state rather than
        // the actor that fired.
        growTabBtn.addListener(tabListener);
        pointTabBtn.addListener(tabListener);
        runeTabBtn.addListener(tabListener);
        promotionTabBtn.addListener(tabListener);

        // The promotion option button sits at the right of the tab row and shows only on the
        // promotion tab.
        promotionOptionBtn = new TextButton(GameUtils.localize("other.promotion.option"), GameUtils.getGreenButton());
        // designWidth - 160 leaves the 150-wide button 10 units from the right edge, on the tab
        // row's y.
        promotionOptionBtn.setBounds(Assets.designWidth - 160, growTabBtn.getY(), 150, 46);
        promotionOptionBtn.getLabel().setFontScale(0.88f);
        promotionOptionBtn.setVisible(false);
        addActor(promotionOptionBtn);
        promotionOptionBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openPromotionDialog();
            }
        });

        buildMenuPanel();

        //골드 성장 목록 + 상자
        growTable = new Table().top();
        growScroll = new ScrollPane(growTable, new ScrollPane.ScrollPaneStyle());
        growScroll.setFadeScrollBars(false);
        growScroll.setBounds(10, 20, 700, 470);
        addActor(growScroll);

        String[] growIds = GameData.getInstance().growIds;
        for (int i = 0; i < growIds.length; i++) {
            // Each row is 100 high with 6 below it, so n gold rows and m chests make the table 106
            // * (n + m) tall; past 470 the scroll pane scrolls.
            growTable.add(createGrowRow(growIds[i])).width(680).height(100).padBottom(6).row();
        }

        String[] chestIds = GameData.getInstance().chestIds;
        for (int i = 0; i < chestIds.length; i++) {
            // Chest rows follow the gold rows in the same table, so refreshButtons("grow") and
            // openChest look them up in growTable.
            growTable.add(createChestRow(chestIds[i], i)).width(680).height(100).padBottom(6).row();
        }

        // refreshButtons ends with updateNoticeIcons, so the tab marks are right from the start;
        // the altar badge has its own update.
        refreshButtons("grow");
        updateAltarButton();
    }

    /**
     * The mark is a child of the tab, placed in the tab's own coordinates (x = 110 for a 130-wide
     * tab), so it moves with the tab. It starts hidden, and the returned image is kept for
     * updateNoticeIcons.
     */
    public Image createTabNotice(TextButton tabBtn) {
        Image notice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        notice.setVisible(false);
        notice.setPosition(tabBtn.getWidth() - 20, 20);
        tabBtn.addActor(notice);
        return notice;
    }

    /**
     * The strip under the tabs with the four dialog buttons, each carrying a small badge.
     */
    public void buildMenuPanel() {
        Table menuPanel = new Table();
        menuPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
        menuPanel.setBounds(10, 500, 700, 50);
        addActor(menuPanel);

        altarBtn = new TextButton(GameUtils.localize("other.altar"), GameUtils.getGreenButton());
        altarBtn.setBounds(10, 2, 160, 46);
        menuPanel.addActor(altarBtn);
        altarBadge = createMenuBadge(altarBtn);

        blessBtn = new TextButton(GameUtils.localize("other.bless"), GameUtils.getGreenButton());
        // The buttons step 175 along the strip, at x = 10, 185, 360 and 535, each 160 wide.
        blessBtn.setBounds(altarBtn.getX() + 175, 2, 160, 46);
        menuPanel.addActor(blessBtn);

        dragonBtn = new TextButton(GameUtils.localize("other.dragon"), GameUtils.getGreenButton());
        dragonBtn.setBounds(blessBtn.getX() + 175, 2, 160, 46);
        menuPanel.addActor(dragonBtn);
        dragonBadge = createMenuBadge(dragonBtn);

        masteryBtn = new TextButton(GameUtils.localize("other.mastery"), GameUtils.getGreenButton());
        masteryBtn.setBounds(dragonBtn.getX() + 175, 2, 160, 46);
        menuPanel.addActor(masteryBtn);

        // Every language except "ko" gets the four labels scaled to 0.88.
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            altarBtn.getLabel().setFontScale(0.88f);
            blessBtn.getLabel().setFontScale(0.88f);
            dragonBtn.getLabel().setFontScale(0.88f);
            masteryBtn.getLabel().setFontScale(0.88f);
        }

        altarBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openAltarDialog();
            }
        });
        blessBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openBlessDialog();
            }
        });
        dragonBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openDragonDialog();
            }
        });
        masteryBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openMasteryDialog();
            }
        });
    }

    /**
     * The badge sits at the button's top right. Touch is disabled on it, so a tap on the badge
     * still reaches the button.
     */
    public Image createMenuBadge(TextButton btn) {
        Image badge = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        badge.setVisible(false);
        badge.setPosition(btn.getWidth() - 20f, btn.getHeight() - 20f);
        badge.setTouchable(Touchable.disabled);
        btn.addActor(badge);
        return badge;
    }

    /**
     * One upgrade row. Gold rows ("grow1") and grow point rows ("grow2") share the layout; the
     * cost icon follows the row type. Actors are named by the id so refreshGrowRow finds them.
     */
    public Table createGrowRow(final String id) {
        // The record may be null. The row is then built with an empty type, so it gets the gold
        // cost icon, and refreshGrowRow returns at once, leaving its labels empty.
        String[] row = GameData.getInstance().getRecord(id);

        Table growTbl = new Table();
        growTbl.setName("growTbl_" + id);
        growTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal")));
        growTbl.setBounds(0, 0, 680, 100);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(id));
        icon.setBounds(10, 10, 80, 80);
        icon.setTouchable(Touchable.disabled);
        growTbl.addActor(icon);

        Label nameLb = new Label(GameUtils.localize("grow." + id), GameUtils.getPrimaryButtonStyle());
        nameLb.setBounds(105, 55, 300, 30);
        // Alignment 8 is Align.left.
        nameLb.setAlignment(8);
        nameLb.setTouchable(Touchable.disabled);
        growTbl.addActor(nameLb);

        Label levelLb = new Label("", GameUtils.getPanelButtonStyle());
        levelLb.setName("growLevelLb_" + id);
        levelLb.setBounds(105, 15, 150, 30);
        levelLb.setAlignment(8);
        levelLb.setColor(Color.LIGHT_GRAY);
        levelLb.setTouchable(Touchable.disabled);
        growTbl.addActor(levelLb);

        Label valueLb = new Label("", GameUtils.getSecondaryButtonStyle());
        valueLb.setName("growValueLb_" + id);
        valueLb.setBounds(260, 15, 200, 30);
        valueLb.setAlignment(8);
        valueLb.setColor(Color.TAN);
        valueLb.setTouchable(Touchable.disabled);
        growTbl.addActor(valueLb);

        String type = row != null ? row[0] : "";

        final TextButton upBtn = new TextButton("", GameUtils.getGreenDarkButton());
        upBtn.setName("growBtn_" + id);
        upBtn.setBounds(490, 15, 175, 70);
        // The text is padded 30 from the left to clear the 28-wide cost icon at x 12.
        upBtn.getLabelCell().padLeft(30);
        growTbl.addActor(upBtn);

        Image costIcon = new Image(GameUtils.getAtlas("icon").findRegion(type.equals("grow2") ? "growPoint" : "gold"));
        costIcon.setBounds(12, 21, 28, 28);
        costIcon.setTouchable(Touchable.disabled);
        upBtn.addActor(costIcon);

        // A press buys one level at once. Held past HOLD_THRESHOLD, act repeats upgradeGrow
        // every HOLD_INTERVAL until the release or the first level that cannot be bought.
        upBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false lets go of the touch, so this listener gets no touchUp and
                // nothing is bought or held.
                if (upBtn.isDisabled()) return false;
                holdKey = id;
                holdTimer = HOLD_INTERVAL - HOLD_THRESHOLD;
                // The press buys at once. When that first purchase fails, holding stays false and
                // act never repeats it.
                holding = upgradeGrow(id);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp also arrives when the finger is lifted off the button, since touchDown
                // returned true and kept the touch.
                holding = false;
            }
        });

        // The lock label covers the button of the two extra skills until they are unlocked.
        if (id.equals("grow1Skill5") || id.equals("grow1Skill6")) {
            Label lockLb = new Label(GameUtils.localize("other.lock"), GameUtils.getPanelButtonStyle());
            lockLb.setName("growLockLb_" + id);
            lockLb.setBounds(upBtn.getX(), upBtn.getY(), upBtn.getWidth(), upBtn.getHeight());
            lockLb.setAlignment(1);
            lockLb.setColor(Color.LIGHT_GRAY);
            lockLb.setVisible(false);
            lockLb.setTouchable(Touchable.disabled);
            growTbl.addActor(lockLb);
        }

        // Fills the labels and the button state at once; it depends on the actor names set above.
        refreshGrowRow(growTbl, id);
        return growTbl;
    }

    /**
     * Rewrites a row's level, value and cost, and enables its button only when the level is below
     * the max and the cost is covered.
     */
    public void refreshGrowRow(Table growTbl, String id) {
        if (growTbl == null) return;
        String[] row = GameData.getInstance().getRecord(id);
        if (row == null) return;

        String type = row[0];
        // The level goes through parseIntSafe and the max through Integer.parseInt, which throws
        // NumberFormatException on a bad value; refreshButtons catches that.
        int level = GameUtils.parseIntSafe(row[1]);
        int max = Integer.parseInt(row[2]);

        Label levelLb = growTbl.findActor("growLevelLb_" + id);
        Label valueLb = growTbl.findActor("growValueLb_" + id);
        TextButton upBtn = growTbl.findActor("growBtn_" + id);
        Label lockLb = growTbl.findActor("growLockLb_" + id);

        levelLb.setText("Lv " + level + " / " + max);
        // The text shows the total bonus at the current level to one decimal ("float1"), filled
        // into the id's localized description.
        valueLb.setText(GameUtils.localizeWithArg("grow." + id + ".des", GameUtils.formatWithStyle(GameUtils.calcSkillBonus(id, type, level), "float1")));

        // locked holds only for rows with a lock label while extraSkillsUnlocked is false. Other
        // rows never hide their button.
        boolean locked = lockLb != null && !GameData.getInstance().extraSkillsUnlocked;
        if (lockLb != null) {
            lockLb.setVisible(locked);
        }
        upBtn.setVisible(!locked);

        // Max is checked before the cost, so a maxed row shows "Max" and stays disabled whatever
        // the balance. A locked row's hidden button still gets its state.
        if (level >= max) {
            upBtn.setText("Max");
            upBtn.setDisabled(true);
        } else {
            // The next level costs calcStatValue at the current level. resetGrowPoints sums the
            // same call over levels 0 to level - 1 to work out its refund.
            double cost = GameUtils.calcStatValue(id, type, level, 0);
            upBtn.setText(GameUtils.formatLargeNumber(cost, 6));
            // The button is disabled only when the cost is above the balance, so a cost equal to
            // the balance can be bought.
            upBtn.setDisabled(cost > getBalance(type));
        }
    }

    /**
     * The gold balance for "grow1" rows, the grow points for any other type.
     */
    public double getBalance(String type) {
        if (type.equals("grow1")) {
            // Gold is parsed as a double and grow points as a long, so a non-numeric balance
            // string throws NumberFormatException to the caller.
            return Double.parseDouble(GameSave.getInstance().getGold(false));
        }
        return Long.parseLong(GameSave.getInstance().getGrowPoint(false));
    }

    /**
     * Raises one grow row by a level and pays for it, in gold for "grow1" rows and in grow points
     * for "grow2" rows. Only the difference between the two levels' bonuses is added to the stat,
     * which is stored under the row id. Returns false when nothing was bought, which ends a hold.
     */
    public boolean upgradeGrow(String id) {
        // Everything is inside one try: any exception prints and returns false, which also ends a
        // hold.
        try {
            String[] row = GameData.getInstance().getRecord(id);
            if (row == null) return false;

            String type = row[0];
            int level = GameUtils.parseIntSafe(row[1]);
            int max = Integer.parseInt(row[2]);

            if (level >= max) return false;
            // The same lock the row's label shows; it also stops a hold that was started before
            // the lock applied.
            if ((id.equals("grow1Skill5") || id.equals("grow1Skill6")) && !GameData.getInstance().extraSkillsUnlocked) return false;

            double cost = GameUtils.calcStatValue(id, type, level, 0);
            // The message shows on every failed attempt, including the one that ends a hold.
            if (cost > getBalance(type)) {
                if (getStage() != null) {
                    GameUtils.showMessage(getStage(), GameUtils.localize(type.equals("grow1") ? "error.buy.gold" : "error.buy.growPoint"));
                }
                return false;
            }

            if (type.equals("grow1")) {
                // Payments on this page pass false; the refund in resetGrowPoints passes true to
                // give points back.
                GameSave.getInstance().changeGold(false, cost);
            } else {
                // The point cost is cut to an int, as it is again in the refund sum.
                GameSave.getInstance().changeGrowPoint(false, (int) cost);
            }

            int newLevel = level + 1;
            // The save row is found by the id's translation and gets encodeValue of the level. The
            // cached row gets the matching encodeInt, so the next getRecord sees the new level
            // without a reload.
            GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().encodeValue(newLevel), GameUtils.getTranslation(id));
            row[1] = GameUtils.encodeInt(newLevel);

            // Example: a bonus of 10 at level 4 and 12 at level 5 adds 2 to the stat, not 12,
            // because the 10 was added by earlier purchases.
            double before = GameUtils.calcSkillBonus(id, type, level);
            double after = GameUtils.calcSkillBonus(id, type, newLevel);
            GameData.getInstance().setOptionValue(id, (float) (after - before));
            GameData.getInstance().hero.applyGrowth(id, after - before);

            // The row is looked up in the table of its type, since grow point rows live on the
            // point page.
            Table growTbl = type.equals("grow1") ? (Table) growTable.findActor("growTbl_" + id) : (Table) pointTable.findActor("growTbl_" + id);
            refreshGrowRow(growTbl, id);

            if (type.equals("grow2")) {
                refreshPointLabel();
            }

            SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);
            // The level-up effect comes from the pool and is added to the row. It is also put in
            // GameUtils.overlayActors when that list exists.
            SkillEffectActor effectActor = Pools.obtain(SkillEffectActor.class);
            if (effectActor != null && growTbl != null) {
                effectActor.startLevelUp(-40, -45, 180, 180);
                growTbl.addActor(effectActor);
                Array overlayStage = GameUtils.overlayActors;
                if (overlayStage != null)
                    overlayStage.add(effectActor);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * One chest row, with a count label and an open button that opens every waiting chest of this
     * id. The actor names carry the id for refreshChestRow.
     */
    public Table createChestRow(final String id, int index) {
        Table chestTbl = new Table();
        chestTbl.setName("chestTbl_" + id);
        chestTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal")));
        chestTbl.setBounds(0, 0, 680, 100);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion("common_item_chest"));
        icon.setBounds(10, 10, 80, 80);
        icon.setTouchable(Touchable.disabled);
        chestTbl.addActor(icon);

        Label nameLb = new Label(GameUtils.localize("grow." + id), GameUtils.getPrimaryButtonStyle());
        nameLb.setBounds(105, 55, 300, 30);
        nameLb.setAlignment(8);
        chestTbl.addActor(nameLb);

        Label countLb = new Label("", GameUtils.getPanelButtonStyle());
        countLb.setName("chestCntLb_" + id);
        countLb.setBounds(105, 15, 150, 30);
        countLb.setAlignment(8);
        countLb.setColor(Color.LIGHT_GRAY);
        chestTbl.addActor(countLb);

        TextButton openBtn = new TextButton(GameUtils.localize("other.open"), GameUtils.getGreenDarkButton());
        openBtn.setName("chestBtn_" + id);
        openBtn.setBounds(490, 15, 175, 70);
        chestTbl.addActor(openBtn);
        openBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openChest(id);
            }
        });

        refreshChestRow(chestTbl, id);
        return chestTbl;
    }

    /**
     * Shows the waiting count and disables the open button at 0 or less; a null table or record
     * leaves the row as it is.
     */
    public void refreshChestRow(Table chestTbl, String id) {
        if (chestTbl == null) return;
        String[] row = GameData.getInstance().getRecord(id);
        if (row == null) return;

        int count = GameUtils.parseIntSafe(row[3]);
        Label countLb = chestTbl.findActor("chestCntLb_" + id);
        TextButton openBtn = chestTbl.findActor("chestBtn_" + id);
        countLb.setText("x " + count);
        openBtn.setDisabled(count <= 0);
    }

    /**
     * Opens every waiting chest of one kind at once. The count is cleared in the save before the
     * rewards are granted, and the reward popup lists one line per chest kind.
     */
    public void openChest(String id) {
        try {
            String[] row = GameData.getInstance().getRecord(id);
            if (row == null) return;

            int count = GameUtils.parseIntSafe(row[3]);
            // A count of 0 or less opens nothing.
            if (count <= 0) return;

            // The count is zeroed in the save and in the cached row before any reward is granted,
            // so an exception later in this method cannot pay the same chests twice.
            GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance().zero, GameUtils.getTranslation(id));
            row[3] = GameUtils.encodeInt(0);

            int index = 0;
            String[] chestIds = GameData.getInstance().chestIds;
            // Finds the id's position in chestIds; an id that is not found keeps index 0.
            for (int i = 0; i < chestIds.length; i++) {
                if (chestIds[i].equals(id)) {
                    index = i;
                    break;
                }
            }
            if (index >= chestRewards.length) {
                index = chestRewards.length - 1;
            }
            String[] reward = chestRewards[index].split(":");
            // Example: 3 waiting chests with the entry "gem:100" split into ["gem", "100"], giving
            // an amount of 300.
            double amount = Double.parseDouble(reward[1]) * count;

            SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
            // The shared reward popup is cleared of earlier lines before it opens.
            dialog.clearPending();
            dialog.openPopup();

            GameUtils.addReward(reward[0], amount);
            dialog.addKey("item", "1", reward[0], GameUtils.formatLargeNumber(amount, 5), "");
            dialog.showResult(GameUtils.localize("other.reward"));

            refreshChestRow((Table) growTable.findActor("chestTbl_" + id), id);
            // The grow tab mark goes away once no chest is waiting and no gold upgrade is
            // affordable.
            updateNoticeIcons();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built on the first selection of the grow point tab: the point balance with its reset
     * button, then one row per grow point upgrade.
     */
    public void buildPointPage() {
        pointPage = new Table();
        pointPage.setBounds(0, 10, 720, 480);
        addActor(pointPage);

        Table pointPanel = new Table();
        pointPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        pointPanel.setBounds(20, 440, 200, 35);
        pointPage.addActor(pointPanel);

        Image pointIcon = new Image(GameUtils.getAtlas("icon").findRegion("growPoint"));
        pointIcon.setBounds(5, 3, 30, 30);
        pointPanel.addActor(pointIcon);

        pointLabel = new Label("", GameUtils.getPanelButtonStyle());
        pointLabel.setBounds(45, 0, 140, 35);
        // Alignment 16 is Align.right.
        pointLabel.setAlignment(16);
        pointPanel.addActor(pointLabel);

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
        style.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_refresh_f"));

        ImageButton resetBtn = new ImageButton(style);
        resetBtn.setBounds(pointPanel.getX() + pointPanel.getWidth() + 10, pointPanel.getY() + 2, 30, 30);
        pointPage.addActor(resetBtn);

        // The confirm dialog's point button pays the gems and hands back every spent grow point.
        final ChangeListener resetListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetGrowPoints();
            }
        };
        resetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (getStage() != null) {
                    ItemPopup popup = GameUtils.showConfirmDialog(getStage());
                    // The popup shows the gem price taken from pointResetCost; resetGrowPoints
                    // checks the balance again before it charges.
                    popup.showPointButton(resetListener, "gem", pointResetCost);
                    popup.configure("growPointReset", null, GameUtils.localize("other.notice"), GameUtils.localize("other.growPoint.reset"), "", "growPoint");
                }
            }
        });

        pointTable = new Table().top();
        pointScroll = new ScrollPane(pointTable, new ScrollPane.ScrollPaneStyle());
        pointScroll.setFadeScrollBars(false);
        pointScroll.setBounds(10, 10, 700, 420);
        pointPage.addActor(pointScroll);

        for (int i = 0; i < pointSkillIds.length; i++) {
            pointTable.add(createGrowRow(pointSkillIds[i])).width(680).height(100).padBottom(6).row();
        }

        refreshPointLabel();
    }

    public void refreshPointLabel() {
        if (pointLabel != null) {
            pointLabel.setText(GameSave.getInstance().getGrowPoint(true));
        }
    }

    /**
     * Sets every grow point upgrade back to level 0 and refunds the points its levels cost, after
     * taking the reset price in gems. The stats lose the whole bonus of each level given back.
     */
    public void resetGrowPoints() {
        try {
            // The gem balance is checked first. When it is short of pointResetCost, an error
            // dialog opens and nothing changes.
            int gem = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));
            if (pointResetCost > gem) {
                DamageDialog errPop = GameUtils.getMessageDialog();
                errPop.showTitle(GameUtils.localize("error.buy.gem"));
                getStage().addActor(errPop);
                return;
            }

            GameSave.getInstance().changeGem(false, pointResetCost);

            int refund = 0;
            for (int i = 0; i < pointSkillIds.length; i++) {
                String id = pointSkillIds[i];
                String[] row = GameData.getInstance().getRecord(id);
                if (row == null) continue;

                String type = row[0];
                int level = GameUtils.parseIntSafe(row[1]);
                // Rows already at level 0 have nothing to refund or remove.
                if (level <= 0) continue;

                // The refund is the sum of what each level cost. For level 3 it adds calcStatValue
                // at 0, 1 and 2, the same costs upgradeGrow charged, each cut to an int.
                for (int lv = 0; lv < level; lv++) {
                    refund += (int) GameUtils.calcStatValue(id, type, lv, 0);
                }

                // Removes the whole bonus of the level reached, which equals the sum of the
                // differences upgradeGrow added one level at a time.
                GameData.getInstance().setOptionValue(id, (float) -GameUtils.calcSkillBonus(id, type, level));

                GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().zero, GameUtils.getTranslation(id));
                row[1] = GameUtils.encodeInt(0);
            }

            // One refund covers all rows. recalcStats then rebuilds the hero's stats once, where
            // upgradeGrow applies each difference with applyGrowth.
            GameSave.getInstance().changeGrowPoint(true, refund);
            GameData.getInstance().hero.recalcStats();

            // Closes the confirm dialog that asked for the reset.
            GameUtils.confirmDialog().hide(null);
            SoundManager.getInstance().playEffect("success2");
            GameUtils.showUpgradeMessage(getStage(), 120.0f);

            // Redraws the point rows and the balance and, through updateNoticeIcons, the point tab
            // mark.
            refreshButtons("point");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built on the first selection of the rune tab: the rune panel in the middle, the rune
     * upgrade, transcend and option buttons on the left, the artifact summons on the right.
     */
    public void buildRunePage() {
        runePage = new Table();
        runePage.setBounds(0, 10, 720, 480);
        addActor(runePage);

        runePanel = new RunePanel();
        runePanel.setPosition(225, 110);
        runePage.addActor(runePanel);

        runeStoneLabel = createCurrencyLabel(runePage, "runeStone", 20, 430);
        runeStepLabel = createCurrencyLabel(runePage, "runeStoneStep", 20, 390);
        // The magic stone balance sits at the right, above the artifact summons.
        magicStoneLabel = createCurrencyLabel(runePage, "magicStone", Assets.designWidth - 160, 430);

        // The rune upgrade sits at the bottom left; transcend and option sit above it at y 100 and
        // 170.
        runeUpBtn = createCostButton(GameUtils.localize("other.rune.up"), "runeStone", 20, 20);
        runePage.addActor(runeUpBtn);
        runeUpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                upgradeRune();
            }
        });

        runeTrBtn = new TextButton(GameUtils.localize("other.runeStone.tr"), GameUtils.getDarkButton());
        runeTrBtn.setBounds(20, 100, 190, 60);
        runePage.addActor(runeTrBtn);
        runeTrBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openRuneStoneWindow("tr");
            }
        });

        runeOpBtn = new TextButton("", GameUtils.getDarkButton());
        runeOpBtn.setBounds(20, 170, 190, 60);
        runePage.addActor(runeOpBtn);
        runeOpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openRuneStoneWindow("op");
            }
        });
        // The saved "runeTrLevel" names the option button from the start; a missing key counts as
        // 0.
        updateRuneStoneLabel(Integer.parseInt(GameSave.getInstance().getValueOr("runeTrLevel", "0")));

        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            runeTrBtn.getLabel().setFontScale(0.85f);
            runeOpBtn.getLabel().setFontScale(0.85f);
        }

        // The caption says five draws and the text gives the price of five: 10 * 5 = 50 magic
        // stones here, 50 * 5 = 250 gems on the gem button.
        artifactStoneBtn = createCostButton(GameUtils.localizeWithArg("other.summon.info.cnt", "x 5"), "magicStone", Assets.designWidth - 210, 100);
        artifactStoneBtn.setText(GameUtils.formatLargeNumber(artifactStonePrice * 5, 6));
        runePage.addActor(artifactStoneBtn);
        artifactStoneBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                summonArtifact("artifact1");
            }
        });

        artifactGemBtn = createCostButton(GameUtils.localizeWithArg("other.summon.info.cnt", "x 5"), "gem", Assets.designWidth - 210, 20);
        artifactGemBtn.setText(GameUtils.formatLargeNumber(artifactGemPrice * 5, 6));
        runePage.addActor(artifactGemBtn);
        artifactGemBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                summonArtifact("artifact3");
            }
        });

        Label summonLb = new Label(GameUtils.localize("shop.summon.a"), GameUtils.getSecondaryButtonStyle());
        // The summon caption sits 5 above the stone button, the upper of the two summon buttons.
        summonLb.setBounds(artifactStoneBtn.getX(), artifactStoneBtn.getY() + artifactStoneBtn.getHeight() + 5, artifactStoneBtn.getWidth(), 25);
        summonLb.setAlignment(1);
        runePage.addActor(summonLb);
    }

    /**
     * A 140 by 30 panel with the currency icon and a right-aligned amount. The label is returned
     * so refreshButtons can set its text.
     */
    public Label createCurrencyLabel(Table page, String currency, float x, float y) {
        Table panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        panel.setBounds(x, y, 140, 30);
        page.addActor(panel);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(currency));
        icon.setBounds(0, 0, 30, 30);
        panel.addActor(icon);

        Label label = new Label("", GameUtils.getPanelButtonStyle());
        label.setBounds(40, 0, 90, 30);
        label.setAlignment(16);
        panel.addActor(label);
        return label;
    }

    /**
     * A button whose text is a cost, with the currency icon at the left and a caption above the
     * cost, laid out like the altar's buy buttons.
     */
    public TextButton createCostButton(String caption, String currency, float x, float y) {
        TextButton btn = new TextButton("", GameUtils.getGreenButton());
        btn.setBounds(x, y, 190, 70);
        // The caption covers y 40 to 60, so the cost text is pushed down 20, and right 25 past the
        // icon.
        btn.getLabelCell().padLeft(25).padTop(20);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion(currency));
        icon.setBounds(10, 12, 25, 25);
        icon.setTouchable(Touchable.disabled);
        btn.addActor(icon);

        Label captionLb = new Label(caption, GameUtils.getPrimaryButtonStyle());
        captionLb.setBounds(0, 40, btn.getWidth(), 20);
        captionLb.setFontScale(0.9f);
        captionLb.setAlignment(1);
        captionLb.setTouchable(Touchable.disabled);
        btn.addActor(captionLb);
        return btn;
    }

    /**
     * The number of rune upgrades made so far, which prices the next one.
     */
    public int getRuneCount() {
        double[] per = GameData.getInstance().getQuestData("QB9");
        // Entry [1] of quest "QB9" holds the count, and upgradeRune advances that quest by 1 after
        // each upgrade. No quest data counts as 0.
        return per != null ? (int) per[1] : 0;
    }

    /**
     * Raises the artifact the rune panel picks by one level for rune stones. Once every artifact
     * has reached this step's cap the button leads to the transcendence window instead.
     */
    public void upgradeRune() {
        try {
            // In step mode this button only opens the transcendence window, matching the text
            // refreshButtons gives it.
            if (GameData.getInstance().isRuneStepReady()) {
                openRuneStoneWindow("tr");
                return;
            }

            // -1 means upgrading is off, -2 that every artifact is capped for this step.
            int index = runePanel.findFirstUnfinished();
            if (index < 0) {
                if (index == -2) {
                    openRuneStoneWindow("tr");
                }
                return;
            }

            String key = runePanel.getArtifactKey(index);
            String[] info = GameData.getInstance().getRecord(key);
            int level = GameUtils.parseIntSafe(info[1]);

            // The price depends on the number of upgrades made so far, not on this artifact's
            // level.
            long cost = GameUtils.calcRuneValue(getRuneCount());
            long stone = Long.parseLong(GameSave.getInstance().getRuneStone(false));
            if (cost > stone) {
                if (getStage() != null) {
                    GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.runeStone"));
                }
                return;
            }

            GameSave.getInstance().changeRuneStone(false, cost);
            GameData.getInstance().refreshResources();

            int newLevel = level + 1;
            GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().encodeValue(newLevel), GameUtils.getTranslation(key));
            info[1] = GameUtils.encodeInt(newLevel);

            double before = GameUtils.calcSkillBonus(key, "rune", level);
            double after = GameUtils.calcSkillBonus(key, "rune", newLevel);
            GameData.getInstance().setOptionValue(key, (float) (after - before));
            // Counts the upgrade under QB9, which raises the next price through getRuneCount.
            GameData.getInstance().addQuestProgress("QB9", 1);

            runePanel.getLevelLabel(index).setText("Lv " + newLevel);
            // Restarting the panel's clock replays its glow once.
            runePanel.animTime = 0;

            SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);
            // Prices the button for the next upgrade and redraws the panel.
            refreshButtons("rune");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws five artifacts of one kind through the reward popup: artifact1 for magic stones,
     * artifact3 for gems. The popup calls refreshButtons with the kind when it is done.
     */
    public void summonArtifact(String artifactType) {
        try {
            // artifact1 is paid in magic stones; any other kind is paid in gems.
            int price = artifactType.equals("artifact1") ? artifactStonePrice : artifactGemPrice;
            int cost = price * 5;
            long balance = artifactType.equals("artifact1")
                    ? Long.parseLong(GameSave.getInstance().getMagicStone(false))
                    : Long.parseLong(GameSave.getInstance().getGemFormatted(false));

            // Only the balance is checked here. The payment is left to the popup's summonArtifact,
            // which gets the total cost, the count 5 and the single price.
            if (balance < cost) {
                if (getStage() != null) {
                    GameUtils.showFloatMessage(getStage(), GameUtils.localize(artifactType.equals("artifact1") ? "error.buy.magicStone" : "error.buy.gem"), 1);
                }
                return;
            }
            if (getStage() != null) {
                SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
                // setHandler(this) lets the popup call refreshButtons with the kind once it is
                // done.
                dialog.setHandler(this);
                dialog.openPopup();
                dialog.summonArtifact(artifactType, cost, 5, price);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openRuneStoneWindow(String mode) {
        // The window is made once and keeps the runePanel it got then. Both callers are on the
        // rune page, so the panel exists by that time.
        if (runeStoneDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            runeStoneDialog = new RuneStoneWindow("", popupCfg, this, runePanel);
            GameUtils.dialogs.put("runeStoneDialog", runeStoneDialog);
        }
        if (getStage() != null) {
            runeStoneDialog.showItem(mode);
            runeStoneDialog.show(getStage(), null);
            // show places the dialog first; the bounds set after it win, centring a 600 by 900
            // window at designWidth / 2 - 300.
            runeStoneDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 450, 600, 900);
        }
    }

    /**
     * Called by the rune stone window after a transcendence: the window closes and the rune panel
     * shows the new step.
     */
    public void onRuneTranscendence(RuneStoneWindow window) {
        if (window != null) {
            window.hide(null);
        }
        if (runePanel != null) {
            runePanel.refresh();
            runePanel.animTime = 0;
        }
        refreshButtons("rune");
        GameUtils.showUpgradeMessage(getStage(), 220);
    }

    /**
     * The option button names the saved rune option transcendence level once it is above 0.
     */
    public void updateRuneStoneLabel(int level) {
        if (runeOpBtn == null) return;
        if (level > 0) {
            // Example: level 3 appends "+3" to the localized name.
            runeOpBtn.setText(GameUtils.localize("other.runeStone.trOp") + "+" + level);
        } else {
            runeOpBtn.setText(GameUtils.localize("other.runeStone.trOp"));
        }
    }

    /**
     * Refreshes one group of buttons after its currency or levels changed: "grow" (gold rows and
     * chests), "point" (grow point rows), "rune" (the rune buttons and balances), "artifact1" or
     * "artifact3" (the artifact summons). The tab marks follow every call.
     */
    public void refreshButtons(String type) {
        // Any exception in a group prints and also skips updateNoticeIcons, since that call is
        // inside the same try.
        try {
            if (type.equals("grow")) {
                String[] growIds = GameData.getInstance().growIds;
                for (int i = 0; i < growIds.length; i++) {
                    // findActor returns null for a row that is not there, and refreshGrowRow
                    // returns at once in that case.
                    refreshGrowRow((Table) growTable.findActor("growTbl_" + growIds[i]), growIds[i]);
                }
                String[] chestIds = GameData.getInstance().chestIds;
                for (int i = 0; i < chestIds.length; i++) {
                    refreshChestRow((Table) growTable.findActor("chestTbl_" + chestIds[i]), chestIds[i]);
                }
            } else if (type.equals("point")) {
                if (pointTable != null) {
                    for (int i = 0; i < pointSkillIds.length; i++) {
                        refreshGrowRow((Table) pointTable.findActor("growTbl_" + pointSkillIds[i]), pointSkillIds[i]);
                    }
                    refreshPointLabel();
                }
            } else if (type.equals("rune")) {
                if (runePage != null) {
                    // The false form is parsed for the check, and the true form goes to the label.
                    long stone = Long.parseLong(GameSave.getInstance().getRuneStone(false));
                    runeStoneLabel.setText(GameSave.getInstance().getRuneStone(true));
                    runeStepLabel.setText(GameSave.getInstance().getRuneStoneStep(true));

                    // In step mode the upgrade button leads to the transcendence window, so it
                    // stays enabled and names the window instead of a cost.
                    if (GameData.getInstance().isRuneStepReady() || runePanel.findFirstUnfinished() == -2) {
                        runeUpBtn.setText(GameUtils.localize("other.runeStone.tr"));
                        runeUpBtn.setDisabled(false);
                    } else {
                        long cost = GameUtils.calcRuneValue(getRuneCount());
                        runeUpBtn.setText(GameUtils.formatLargeNumber(cost, 6));
                        // Enabled only when the stones cover the cost and findFirstUnfinished is
                        // not -1, the value that means upgrading is off.
                        runeUpBtn.setDisabled(cost > stone || runePanel.findFirstUnfinished() == -1);
                    }
                    runePanel.refresh();
                }
            } else if (type.equals("artifact1") || type.equals("artifact3")) {
                if (runePage != null) {
                    // Both summon buttons are refreshed whichever kind was passed; only the magic
                    // stone balance has a label on this page.
                    long magic = Long.parseLong(GameSave.getInstance().getMagicStone(false));
                    long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
                    magicStoneLabel.setText(GameSave.getInstance().getMagicStone(true));
                    artifactStoneBtn.setDisabled(magic < artifactStonePrice * 5);
                    artifactGemBtn.setDisabled(gem < artifactGemPrice * 5);
                }
            }
            updateNoticeIcons();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tab marks use the same rules as the menu mark: an affordable gold upgrade or a waiting
     * chest, unspent grow points, an affordable rune upgrade.
     */
    public void updateNoticeIcons() {
        boolean growNotice = false;
        // Reads balances and rows straight from GameSave and GameData, so the marks are right even
        // for pages not built yet.
        double gold = Double.parseDouble(GameSave.getInstance().getGold(false));
        String[] growIds = GameData.getInstance().growIds;
        for (int i = 0; i < growIds.length; i++) {
            String id = growIds[i];
            String[] row = GameData.getInstance().getRecord(id);
            if (row == null) continue;
            int level = GameUtils.parseIntSafe(row[1]);
            // Maxed rows and locked extra skills are skipped, the same rules refreshGrowRow uses
            // to disable a button.
            if (level >= Integer.parseInt(row[2])) continue;
            if ((id.equals("grow1Skill5") || id.equals("grow1Skill6")) && !GameData.getInstance().extraSkillsUnlocked) continue;
            // Every growIds row is priced against gold, as the gold tab lists them; one affordable
            // row is enough.
            if (gold >= GameUtils.calcStatValue(id, row[0], level, 0)) {
                growNotice = true;
                break;
            }
        }
        // Chests are looked at only when no upgrade is affordable, since one reason is enough for
        // the mark.
        if (!growNotice) {
            String[] chestIds = GameData.getInstance().chestIds;
            for (int i = 0; i < chestIds.length; i++) {
                String[] row = GameData.getInstance().getRecord(chestIds[i]);
                if (row != null && GameUtils.parseIntSafe(row[3]) > 0) {
                    growNotice = true;
                    break;
                }
            }
        }
        growTabNotice.setVisible(growNotice);

        // The point tab is marked for any unspent grow point, even one that is below every
        // upgrade's cost.
        pointTabNotice.setVisible(Long.parseLong(GameSave.getInstance().getGrowPoint(false)) > 0);

        boolean runeNotice = false;
        long stone = Long.parseLong(GameSave.getInstance().getRuneStone(false));
        // In step mode the mark needs both the step count and the stones for the transcendence at
        // the saved "runeStep"; otherwise it needs the price of the next rune upgrade.
        if (GameData.getInstance().isRuneStepReady()) {
            int step = Integer.parseInt(GameSave.getInstance().getValue("runeStep"));
            long requiredStep = (long) GameUtils.calcStatValue("runeStep", "runeStep", step, 0);
            long requiredStone = (long) GameUtils.calcStatValue("runeStone", "runeStep", step, 0);
            runeNotice = Long.parseLong(GameSave.getInstance().getRuneStoneStep(false)) >= requiredStep && stone >= requiredStone;
        } else {
            runeNotice = stone >= GameUtils.calcRuneValue(getRuneCount());
        }
        runeTabNotice.setVisible(runeNotice);
    }

    /**
     * The altar badge shows while a summon level reward is waiting or the altar shop still has a
     * purchase left, the two things the altar dialog marks.
     */
    public void updateAltarButton() {
        try {
            boolean b = false;
            double[] qList = GameData.getInstance().getQuestData("QAt");
            if (qList != null) {
                int level = GameData.getInstance().getSummonLevel("t", (int) qList[1]);
                // Example: a summon level of 5 against a stored 3 shows the badge.
                if (level > (int) qList[0]) {
                    b = true;
                }
            }
            if (!b) {
                String[] sList = GameData.getInstance().getRecord("altarShopItem1");
                if (sList != null) {
                    int min = GameUtils.parseIntSafe(sList[1]);
                    int max = Integer.parseInt(sList[2]);
                    // Example: [1] = 2 and [2] = 5 leave 3 purchases, so the badge shows; equal
                    // values leave none.
                    if (max - min > 0) {
                        b = true;
                    }
                }
            }
            // altarBadge is made in buildMenuPanel during the constructor, before the first call
            // here.
            altarBadge.setVisible(b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ================================================================
    // 승급 (관문)
    // ================================================================

    /**
     * Built on the first selection of the promotion tab. It opens on the saved gate, filled the
     * same way PromotionGateCallback refills it after a gate move.
     */
    public void buildPromotionPage() {
        promotionPage = new Table();
        promotionPage.setBounds(0, 10, 720, 480);
        addActor(promotionPage);

        promotionContent = new Table().left();
        promotionScroll = new ScrollPane(promotionContent, new ScrollPane.ScrollPaneStyle());
        promotionScroll.setFadeScrollBars(false);
        // The rounds scroll sideways only, since vertical scrolling is disabled.
        promotionScroll.setScrollingDisabled(false, true);
        promotionScroll.setBounds(10, 5, 700, 470);
        promotionPage.addActor(promotionScroll);

        int gate = Integer.parseInt(GameSave.getInstance().getValueOr("promotionGate", "0"));
        if (gate < 0) gate = 0;
        // A saved gate outside 0 to 1 is clamped, so even a bad value opens a real gate.
        if (gate >= promotionTabSizes.length) gate = promotionTabSizes.length - 1;

        for (int i = 0; i < promotionTabSizes[gate]; i++) {
            // The last slot has no right pad because the gate cell adds its own 10 on the left.
            promotionContent.add(createPromotionSlot(i, gate)).width(280).height(460).padRight(promotionTabSizes[gate] == (i + 1) ? 0 : 10);
        }
        createPromotionGate(gate);
        // promotionTab records the gate shown, which the tab listener and refresh pass to
        // updatePromotionTiers.
        updatePromotionTiers(promotionTab = gate);
    }

    /**
     * The round a slot of a gate stands for, counting from 1 across the gates.
     */
    public int getPromotionRound(int index, int gate) {
        // Example: slot 2 of gate 1 is round 3 + 10 = 13, and slot 0 of gate 0 is round 1.
        int round = index + 1;
        for (int g = 0; g < gate; g++) {
            round += promotionTabSizes[g];
        }
        return round;
    }

    /**
     * One promotion round: its name, the boss mark, a state line and the challenge button. The
     * state is set by updatePromotionTiers.
     */
    public Table createPromotionSlot(int index, int gate) {
        // The round is final so that each slot's button starts the round of its own slot.
        final int round = getPromotionRound(index, gate);

        Table slot = new Table();
        // The names carry the round, which is unique across gates, so updatePromotionTiers and
        // showGuideArrow find the actors by round alone.
        slot.setName("promotionSlot_" + round);
        slot.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal")));
        slot.setBounds(0, 0, 280, 460);

        Label titleLb = new Label(GameUtils.localize("promotion" + round), GameUtils.getPrimaryButtonStyle());
        titleLb.setBounds(0, 390, 280, 40);
        titleLb.setAlignment(1);
        titleLb.setColor(Color.TAN);
        slot.addActor(titleLb);

        Image bossImg = new Image(GameUtils.getAtlas("icon").findRegion("common_item_skull"));
        bossImg.setBounds(90, 220, 100, 100);
        bossImg.setTouchable(Touchable.disabled);
        slot.addActor(bossImg);

        Label stateLb = new Label("", GameUtils.getSecondaryButtonStyle());
        stateLb.setName("promotionStateLb_" + round);
        stateLb.setBounds(0, 140, 280, 30);
        stateLb.setAlignment(1);
        slot.addActor(stateLb);

        Image lockImg = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
        lockImg.setName("promotionLockImg_" + round);
        lockImg.setBounds(115, 40, 50, 55);
        lockImg.setTouchable(Touchable.disabled);
        slot.addActor(lockImg);

        TextButton playBtn = new TextButton(GameUtils.localize("other.challenge"), GameUtils.getGreenDarkButton());
        playBtn.setName("promotionBtn_" + round);
        playBtn.setBounds(55, 30, 170, 70);
        slot.addActor(playBtn);
        playBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startPromotion(round);
            }
        });

        return slot;
    }

    /**
     * Adds the gate after the last slot. Its animation plays when it is tapped, and the callback
     * then refills the page with the other gate's rounds. The way to the second gate stays shut
     * until round 10 is cleared, the round PromotionGateTask opens it at.
     */
    public void createPromotionGate(int gate) {
        // A gate leads to the next gate, and the last one leads back to gate 0: with two gates, 0
        // leads to 1 and 1 leads to 0.
        int target = gate + 1 < promotionTabSizes.length ? gate + 1 : 0;

        Table gateCell = new Table();
        gateCell.setBounds(0, 0, 380, 460);

        promotionGateIcon = new WeaponEffectActor();
        promotionGateIcon.setWeaponType("promotionGate");
        promotionGateIcon.setPosition(0, -45);
        promotionGateIcon.setTouchable(Touchable.disabled);
        gateCell.addActor(promotionGateIcon);

        Label gateLb = new Label(GameUtils.localize("other.promotion.gate" + target), GameUtils.getPrimaryButtonStyle());
        gateLb.setBounds(0, 20, 380, 30);
        gateLb.setAlignment(1);
        gateLb.setTouchable(Touchable.disabled);
        gateCell.addActor(gateLb);

        Button gateBtn = new Button(new Button.ButtonStyle());
        gateBtn.setBounds(0, 0, 380, 460);
        gateCell.addActor(gateBtn);

        // Kept in fields so updatePromotionGate can shut or open the gate later; building the
        // other gate's page replaces them.
        promotionGateBtn = gateBtn;
        promotionGateLb = gateLb;
        updatePromotionGate(gate);
        gateBtn.addListener(new PromotionGateTask(this, target));

        promotionContent.add(gateCell).width(380).height(460).padLeft(10);
    }

    /**
     * Shuts the way on from the shown gate until its last round is cleared; the way back, and a
     * gate already reached, stay open.
     */
    public void updatePromotionGate(int gate) {
        if (promotionGateBtn == null) return;
        int target = gate + 1 < promotionTabSizes.length ? gate + 1 : 0;
        int round = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0"));
        int savedGate = Integer.parseInt(GameSave.getInstance().getValueOr("promotionGate", "0"));
        // Example on gate 0: the target is 1. With gate 0 saved and round 9 saved, 9 <
        // getPromotionRound(9, 0) = 10, so the way stays shut until round 10. On gate 1 the target
        // 0 is never above the saved gate, so the way back is always open.
        boolean shut = target > savedGate && round < getPromotionRound(promotionTabSizes[gate] - 1, gate);
        promotionGateBtn.setDisabled(shut);
        promotionGateLb.setColor(shut ? Color.GRAY : Color.WHITE);
    }

    /**
     * Sets each slot of the gate from the saved round: cleared rounds say so, the next round
     * offers its challenge, later rounds show the lock. The way to the next gate follows the
     * round too.
     */
    public void updatePromotionTiers(int gate) {
        if (promotionContent == null) return;
        // promotionRound is the last cleared round, 0 before any.
        int cleared = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0"));
        updatePromotionGate(gate);

        for (int i = 0; i < promotionTabSizes[gate]; i++) {
            int round = getPromotionRound(i, gate);
            Label stateLb = promotionContent.findActor("promotionStateLb_" + round);
            Image lockImg = promotionContent.findActor("promotionLockImg_" + round);
            TextButton playBtn = promotionContent.findActor("promotionBtn_" + round);
            // Rounds with no slot in the content are skipped.
            if (stateLb == null) continue;

            // Example with 4 cleared: rounds 1 to 4 show the clear text, round 5 the challenge
            // button, and rounds 6 on the lock.
            if (round <= cleared) {
                stateLb.setText(GameUtils.localize("other.clear"));
                stateLb.setColor(Color.GOLD);
                lockImg.setVisible(false);
                playBtn.setVisible(false);
            } else if (round == cleared + 1) {
                stateLb.setText("");
                lockImg.setVisible(false);
                playBtn.setVisible(true);
            } else {
                stateLb.setText("");
                lockImg.setVisible(true);
                playBtn.setVisible(false);
            }
        }
    }

    /**
     * Starts the promotion battle ('P') for the next round and closes the page, as the battle
     * menu does when it starts a mode: the promotion bosses' atlases (PromoMonster's skins) are
     * queued first when they are not loaded yet, with the wait popup, and act starts the battle
     * once they are.
     */
    public void startPromotion(int round) {
        int cleared = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0"));
        // Only the next uncleared round can start, and only while a battle exists; any other tap
        // does nothing.
        if (round != cleared + 1 || GameData.getInstance().battle == null) {
            return;
        }
        for (int i = 0; i < promotionAtlasPaths.length; i++) {
            if (!Assets.manager.isLoaded(promotionAtlasPaths[i])) {
                // The wait popup is added only when it is not already on a stage, so several
                // missing atlases add it once.
                if (GameUtils.getHelpDialog().getStage() == null && getStage() != null) {
                    GameUtils.getHelpDialog().showMessage(GameUtils.localize("other.wait"));
                    getStage().addActor(GameUtils.getHelpDialog());
                }
                // Loading is only queued here. act keeps calling startPendingPromotion until every
                // atlas is loaded.
                Assets.manager.load(promotionAtlasPaths[i], TextureAtlas.class);
            }
        }
        // Set even when every atlas is already loaded, so the battle always starts from act, on
        // the next frame.
        pendingPromotionRound = round;
    }

    /**
     * Starts the pending promotion battle when its atlases are loaded, or finishes loading them.
     */
    public void startPendingPromotion() {
        for (int i = 0; i < promotionAtlasPaths.length; i++) {
            if (!Assets.manager.isLoaded(promotionAtlasPaths[i])) {
                // finishLoading blocks until the whole queue is loaded, so the next act finds the
                // atlases and starts the battle.
                Assets.manager.finishLoading();
                return;
            }
        }
        int round = pendingPromotionRound;
        // Cleared before the start, so act does not start the round a second time.
        pendingPromotionRound = 0;
        if (GameUtils.getHelpDialog().getStage() != null) {
            GameUtils.getHelpDialog().hide();
        }
        SoundManager.getInstance().playEffectVolume("uiClick2");
        GameData.getInstance().battle.startPromotionStage(Integer.toString(round));
        // Unchecking the bottom tab button leaves this page.
        panelGroup.setChecked(false);
    }

    // ================================================================
    // 다이얼로그
    // ================================================================

    public void openAltarDialog() {
        if (altarDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            altarDialog = new AltarDialog("", popupCfg, this);
            GameUtils.dialogs.put("altarDialog", altarDialog);
        }
        // While the page is off stage, nothing is shown, though the dialog has still been made.
        if (getStage() != null) {
            altarDialog.openPopup();
            altarDialog.show(getStage(), null);
            // The window is 700 by 1100, centred on the design size: x = designWidth / 2 - 350.
            altarDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 550, 700, 1100);
        }
    }

    public void openBlessDialog() {
        if (blessDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            blessDialog = new BlessDialog("", popupCfg, this);
            GameUtils.dialogs.put("blessDialog", blessDialog);
        }
        if (getStage() != null) {
            blessDialog.openPopup();
            blessDialog.show(getStage(), null);
            blessDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 450, 600, 900);
        }
    }

    public void openDragonDialog() {
        if (dragonDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            dragonDialog = new DragonPanel("", popupCfg, this);
            GameUtils.dialogs.put("dragonDialog", dragonDialog);
        }
        if (getStage() != null) {
            dragonDialog.openPopup();
            dragonDialog.show(getStage(), null);
            dragonDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 550, 700, 1100);
        }
    }

    public void openMasteryDialog() {
        if (masteryDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            masteryDialog = new MasteryDialog("", popupCfg, this);
            GameUtils.dialogs.put("masteryDialog", masteryDialog);
        }
        if (getStage() != null) {
            masteryDialog.openPopup();
            masteryDialog.show(getStage(), null);
            masteryDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 500, 600, 1000);
        }
    }

    public void openPromotionDialog() {
        if (promotionDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            // Unlike the other dialogs, the promotion dialog is not given this screen.
            promotionDialog = new PromotionDialog("", popupCfg);
            GameUtils.dialogs.put("promotionDialog", promotionDialog);
        }
        if (getStage() != null) {
            promotionDialog.openPopup();
            promotionDialog.show(getStage(), null);
            promotionDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 500, 600, 1000);
        }
    }

    // ================================================================
    // 탭 갱신
    // ================================================================

    /**
     * Runs each time the tab is opened, and again when a tutorial step points at the open tab:
     * the checked tab's buttons, the marks, then the guide pointer.
     */
    @Override
    public void refresh() {
        // The hold is dropped and idleTimer restarts, so the timed refresh in act comes a full
        // second later.
        super.refresh();
        holding = false;
        idleTimer = 0;
        if (growTabBtn.isChecked()) {
            refreshButtons("grow");
        } else if (pointTabBtn.isChecked()) {
            refreshButtons("point");
        } else if (runeTabBtn.isChecked()) {
            refreshButtons("rune");
            refreshButtons("artifact1");
        } else if (promotionTabBtn.isChecked()) {
            updatePromotionTiers(promotionTab);
        }
        updateNoticeIcons();
        updateAltarButton();
        showGuideArrow();
    }

    /**
     * Places a finger hint for the pending guide step on the button it asks for, switching to
     * that button's tab first, and clears pendingGuide once the step is handled. Steps this page
     * does not own are left pending.
     */
    public void showGuideArrow() {
        if (!GameData.getInstance().pendingGuide) {
            return;
        }
        String guide = GameData.getInstance().getGuideQuestId();
        Actor target = null;

        if (guide.equals("QM3") || guide.equals("QM4")) {
            if (!growTabBtn.isChecked()) {
                // setChecked fires the tab listener, which shows the gold page and refreshes its
                // buttons before the pointer is placed.
                growTabBtn.setChecked(true);
            }
            // QM3 asks for the first gold upgrade, QM4 for the second.
            String[] growIds = GameData.getInstance().growIds;
            int index = guide.equals("QM3") ? 0 : 1;
            if (index < growIds.length) {
                Table growTbl = growTable.findActor("growTbl_" + growIds[index]);
                if (growTbl != null) {
                    target = growTbl.findActor("growBtn_" + growIds[index]);
                }
            }
            // Scrolls to the top, because scene2d y grows upward: the area at
            // growTable.getHeight() holds the first rows.
            growScroll.scrollTo(0, growTable.getHeight(), growScroll.getWidth(), growScroll.getHeight());
        } else if (guide.equals("QM9") || guide.equals("QM11") || guide.equals("QM11a3")) {
            if (!runeTabBtn.isChecked()) {
                // setChecked fires the tab listener, which builds the rune page on first use, so
                // runeUpBtn and the summon buttons exist below.
                runeTabBtn.setChecked(true);
            }
            if (guide.equals("QM9")) {
                target = runeUpBtn;
            } else if (guide.equals("QM11")) {
                target = artifactStoneBtn;
            } else {
                target = artifactGemBtn;
            }
        } else if (guide.equals("QM10p")) {
            if (!promotionTabBtn.isChecked()) {
                promotionTabBtn.setChecked(true);
            }
            // The next round to clear. Its button is found only when that round's slot is on the
            // gate shown.
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0")) + 1;
            target = promotionContent.findActor("promotionBtn_" + round);
        } else if (guide.equals("QM12p")) {
            if (!promotionTabBtn.isChecked()) {
                promotionTabBtn.setChecked(true);
            }
            target = promotionOptionBtn;
        } else if (guide.equals("QM12m")) {
            target = masteryBtn;
        } else if (guide.equals("QM12b")) {
            target = blessBtn;
        } else if (guide.equals("QM12dg")) {
            target = dragonBtn;
        } else if (guide.startsWith("QM14")) {
            target = altarBtn;
        } else {
            return;
        }

        // TextButton extends Table in scene2d, so every button target passes this check; the
        // pointer is added as a child of the button.
        if (target != null && target instanceof Table) {
            FingerHintPointer hint = GameData.getInstance().getFingerHint();
            // The pointer goes about the button's centre, 35 left and 50 below, in the button's
            // own coordinates.
            hint.showAt(target.getWidth() / 2 - 35, target.getHeight() / 2 - 50);
            hint.dragging = true;
            ((Table) target).addActor(hint);
        }
        // Cleared even when no target was found, so the step is not tried again on the next
        // refresh.
        GameData.getInstance().pendingGuide = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The round waiting from startPromotion starts here rather than in the tap, so the queued
        // atlases load first.
        if (pendingPromotionRound > 0) {
            startPendingPromotion();
        }

        // 홀드 강화: after the level bought by the press, the hold waits HOLD_THRESHOLD and then
        // buys a level about every 0.1 s.
        if (holding) {
            holdTimer += delta;
            if (holdTimer >= HOLD_INTERVAL) {
                // The timer restarts at 0 rather than keeping the overshoot, so with long frames
                // the repeat comes a little slower than every 0.1 s.
                holdTimer = 0;
                if (!upgradeGrow(holdKey)) {
                    holding = false;
                }
            }
        }

        // Once a second the checked tab's buttons and the marks follow the balances, which the
        // battle keeps changing while the page is open.
        idleTimer += delta;
        if (idleTimer >= 1.0F) {
            idleTimer = 0;
            if (growTabBtn.isChecked()) {
                refreshButtons("grow");
            } else if (pointTabBtn.isChecked()) {
                refreshButtons("point");
            } else if (runeTabBtn.isChecked()) {
                refreshButtons("rune");
                refreshButtons("artifact1");
            } else {
                // On the promotion tab only the marks follow the balances.
                updateNoticeIcons();
            }
            updateAltarButton();
        }
    }
}
