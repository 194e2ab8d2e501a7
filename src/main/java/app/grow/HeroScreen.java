/*
 * Builds and runs a hero menu screen with three tabs, of which exactly one is open at a time: a
 * hero collection grid under a five-slot team bar, a summon page with six purchasable hero slots,
 * and an artifact inventory grid, plus two buttons that open pet dialogs. The constructor builds
 * the hero tab at once. The summon and artifact pages are built the first time their tab is
 * checked and are reused after that. Most widgets are named with a prefix such as "heroBtn_" or
 * "itemInfoTbl_" plus a key, and later updates find them again by that name. Purchases write to
 * the GameSave row and to the in-memory GameData row array, then update labels, quest counters and
 * the badge flags computed in updateNoticeIcons.
 */
package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.StateIcon;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;

import game.enemy.Hero;

import app.pet.HeroMergeDialog;
import app.pet.HeroSelectPanel;
import app.pet.HeroShopPopup;
import app.pet.HeroSlotPopup;
import app.pet.SummonDialog;
import app.pet.HeroPopup;
import app.pet.PetSummonDialog;
import app.pet.HeroItemPanel;
import app.pet.PetDialog;
import app.pet.HeroMergeScreen;
import app.pet.SummonPanel;

import app.ui.SkillEffectWidget;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

//영웅 화면 - 영웅 / 영웅 소환 / 아티팩트 탭, 펫 버튼
public class HeroScreen extends PromotionScreen {
    /**
     * Returns the screen to a neutral state: select mode is turned off and its arrows hidden, the
     * level-up badge and the exp bar of each hero in getHeroMap() are recomputed, and finally all
     * three badge groups are checked.
     */
    @Override
    public void refresh() {
        super.refresh();
        selecting = false;
        pendingEquipId = "";
        setSelectMode(false, "");
        refreshNotices();

        GameData.getInstance().refreshResources();

        GameData.getInstance().refreshResources();
        // Clearing artifactsDirty before updateNoticeIcons keeps the artifact badge off while that
        // tab is open. refreshItemList(false) rebuilds the grid only when heroItemsDirty is set.
        if (artifactTabBtn.isChecked()) {
            GameData.getInstance().artifactsDirty = false;
            refreshItemList(false);
        }
        //모든 아이콘 체크
        updateNoticeIcons(1, 1, 1);
    }

    /**
     * Badge on the shop button of the summon page. It stays null until that page is built, so
     * updateNoticeIcons checks it before use.
     */
    Image notificationIcon;

    //일괄 구매 UI
    TextButton buyAllBtn;
    //일괄 구매 버튼 표시 시간 - 5초 후 자동 사라짐
    float buyAllTimer = 0.0F;
    /**
     * Popups opened from this screen. Each is created on first use and then reused, and most are
     * also registered in GameUtils.dialogs under a fixed key.
     */
    HeroPopup heroDetailDialog;
    HeroMergeDialog heroMergeDialog;
    HeroSlotPopup heroSlotDialog;
    HeroItemPanel heroItemInfoDialog;
    HeroMergeScreen heroItemMergeDialog;
    HeroShopPopup heroShopDialog;
    public HeroSelectPanel summonDialog;

    /**
     * Scroll pane that holds the six summon-slot panels. refreshSlots builds it on the first visit
     * to the summon tab.
     */
    ScrollPane heroSlotScroll;

    /**
     * Pages built on demand: subPage is the summon tab, heroSlotPanel is the grid inside its
     * scroll pane, and itemPage is the artifact tab. A null value means that tab has not been
     * opened yet.
     */
    Table subPage, heroSlotPanel, itemPage;
    ScrollPane itemScroll;
    Table itemGrid;
    /**
     * The five team slots shown above the hero grid. They are separate from the six summon slots
     * keyed by heroSlotKeys. Index i here matches index i of getTeamNames() and of
     * slotWeaponIcons, slotHeroImgs, slotArrows and slotEquipLbs.
     */
    Table[] slotGroups = new Table[5];
    Label equipInfoLb;
    /**
     * Atlas region name last used as each team slot's background, so refreshHeroSlots builds a new
     * drawable only when the name changes.
     */
    String[] slotWeaponIcons = new String[slotGroups.length];
    Image[] slotHeroImgs = new Image[5];
    Image[] slotArrows = new Image[5];
    Label[] slotEquipLbs = new Label[5];

    /**
     * True while the player is choosing a team slot for pendingEquipId. setSelectMode sets both
     * values together, and act bobs the slot arrows only while this is true.
     */
    public boolean selecting = false;
    private String pendingEquipId = "";
    /**
     * Resting y of the slot arrows. act moves them between this value minus 3 and this value plus
     * 3.
     */
    private int arrowBaseY = 100;

    /**
     * Hero keys joined by commas in heroList order. The constructor builds it, and it is passed to
     * the item info dialog when that dialog is created.
     */
    public String heroIdList = "";

    /**
     * Hero actors drawn on the six summon-slot panels, indexed like heroSlotKeys. refreshSlot
     * replaces one only when that slot's hero key changes.
     */
    Hero[] slotHeroCards = new Hero[6];

    /**
     * Badge flags shared by refreshNotices, updateNoticeIcons and the buy handlers. Each flag is
     * recomputed only when its group is re-checked, so between checks it keeps its last value.
     */
    boolean canLevelUp = false;
    boolean hasShopNotice = false;
    boolean hasSlotNotice = false;
    boolean hasSummonNotice = false;

    /**
     * Record keys of the six summon slots in GameData. Each record row is read as follows: [1] is
     * the slot level, where 0 or less means locked; [2] is the index into slotCountLbs and the
     * buy-button arrays; [3] is the assigned hero key; [4] is the number of levels already bought
     * from this slot.
     */
    String[] heroSlotKeys = {"heroSlot1", "heroSlot2", "heroSlot3", "heroSlot4", "heroSlot5", "heroSlot6"};

    Table[] slotPanels = new Table[heroSlotKeys.length];
    Label[] slotNameLbs = new Label[heroSlotKeys.length];
    Label[] slotLevelLbs = new Label[heroSlotKeys.length];
    Label[] slotCountLbs = new Label[heroSlotKeys.length];

    TextButton[] slotBuyGemBtns = new TextButton[heroSlotKeys.length];
    TextButton[] slotBuyCrystalBtns = new TextButton[heroSlotKeys.length];

    /**
     * Gem price to unlock each summon slot, by index, with the first three free. The lock
     * overlay's button shows this price and its listener charges it.
     */
    final int[] slotUnlockCosts = {0, 0, 0, 15000, 30000, 60000};
    /**
     * Scratch list reused by the sort button to hold the item map's entries while they are sorted.
     */
    List<Map.Entry<String, String[]>> sortedEntries = new ArrayList<>();


    /**
     * Orders item entries by the string in value[2], larger first, then by value[1], larger first,
     * then by value[6], larger first. All three fields are compared as strings. For example, with
     * tiers "3" and "1", "3".compareTo("1") is positive, so the method returns -1 and the "3"
     * entry comes first.
     */
    Comparator itemComparator = new Comparator<Map.Entry<String, String[]>>() {
        @Override
        public int compare(Map.Entry<String, String[]> e1, Map.Entry<String, String[]> e2) {
            String[] data1 = e1.getValue();
            String[] data2 = e2.getValue();

            String tier1Enc = GameUtils.orEmptyString(data1[2]);
            String tier2Enc = GameUtils.orEmptyString(data2[2]);

            if (tier1Enc.compareTo(tier2Enc) == 0) {
                String name1 = GameUtils.orEmptyString(data1[1]);
                String name2 = GameUtils.orEmptyString(data2[1]);
                // Inverts String.compareTo so larger names come first. Equal names fall through to
                // the value[6] tie-break.
                int ret = name1.compareTo(name2) == 0 ? 0 : (name1.compareTo(name2) < 0 ? 1 : (name1.compareTo(name2) > 0 ? -1 : 0));

                if(ret == 0){
                    //같은 등급, 이름일때 6번 값으로 비교
                    String u1 = data1[6];
                    String u2 = data2[6];

                    // Last tie-break, again with larger strings first. A result of 0 keeps equal
                    // entries in their current relative order, because List.sort is stable.
                    return u1.compareTo(u2) == 0 ? 0 : (u1.compareTo(u2) < 0 ? 1 : (u1.compareTo(u2) > 0 ? -1 : 0));
                }
                return ret;

            } else {
                //내림차순 정렬
                return tier1Enc.compareTo(tier2Enc) < 0 ? 1 : (tier1Enc.compareTo(tier2Enc) > 0 ? -1 : 0);
            }
        }
    };

    /**
     * Artifact panels cached by item key, so refreshItemList reuses an existing panel instead of
     * building a new one each time the grid is rebuilt.
     */
    public HashMap<String, Table> itemPanels = new HashMap<>();
    Label itemCountLbl = null;
    /**
     * Keys of the items currently shown in the grid, joined by commas in display order, and empty
     * when none are shown. openItemInfo and the artifact guide step read it.
     */
    String itemKeys = "";

    Image menuNoticeIcon;
    HeroPanel owner;

    public JsonValue heroList;

    /**
     * Builds the hero tab at once: the tab row, the pet buttons, the five-slot team bar with its
     * deck selector and account exp bar, and then one panel per hero in heroList. The summon and
     * artifact pages wait until their tabs are opened. menuNoticeIcon may be null, and each use of
     * it checks for that.
     */
    public HeroScreen(ImageButton panelGroup, HeroPanel owner, Image menuNoticeIcon) {
        this.panelGroup = panelGroup;
        this.owner = owner;
        this.menuNoticeIcon = menuNoticeIcon;
        //open전에는 refresh만 수행
        GameData.getInstance().heroItemsDirty = false;

        addTopBanner(640);
        initPassRewards();

        // Hero definitions whose child names are the hero keys used throughout the screen. The
        // loop below iterates them to build the grid and heroIdList.
        heroList = GameSave.getInstance().getHeroTable();
        addDropbox(570);
        //상단 버튼 영역 버튼
        heroTabBtn = new TextButton(GameUtils.localize("other.hero"), passRewardState);
        // The hero tab is checked before any listener is attached, so no change event runs during
        // construction.
        heroTabBtn.setBounds(10, 580, 120, 46);
        heroTabBtn.setChecked(true);

        heroTabNotice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        heroTabNotice.setVisible(false);
        heroTabNotice.setPosition(heroTabBtn.getWidth() - 20, 20);
        heroTabBtn.addActor(heroTabNotice);

        addActor(heroTabBtn);

        summonTabBtn = new TextButton(GameUtils.localize("other.hero.summon"), passRewardState);
        summonTabBtn.setBounds(heroTabBtn.getX() + heroTabBtn.getWidth() + 3, heroTabBtn.getY(), 130f, 46);
        summonTabNotice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        summonTabNotice.setVisible(false);
        summonTabNotice.setPosition(summonTabBtn.getWidth() - 20f, 20);
        summonTabBtn.addActor(summonTabNotice);

        addActor(summonTabBtn);

        artifactTabBtn = new TextButton(GameUtils.localize("other.hero.artifact"), passRewardState);
        artifactTabBtn.setBounds(summonTabBtn.getX() + summonTabBtn.getWidth() + 3, heroTabBtn.getY(), 130f, 46);
        artifactTabNotice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        artifactTabNotice.setVisible(false);
        artifactTabNotice.setPosition(artifactTabBtn.getWidth() - 20f, 20);
        artifactTabBtn.addActor(artifactTabNotice);

        addActor(artifactTabBtn);

        addDivider(570);


        // One listener serves all three tabs. It shows the page of the checked tab, builds the
        // summon or artifact page the first time, and hides the team bar and its frames on the
        // other two tabs.
        ChangeListener buttonListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {   //if checked one of the buttons

                // The ButtonGroup unchecks the previous tab, and that also fires a change event.
                // Returning here lets only the newly checked tab do the work.
                if (!((TextButton) actor).isChecked()) {
                    return;
                }
                SoundManager.getInstance().playEffect("uiClick1");
                if (heroScroll != null) {
                    heroScroll.setVisible(barHeroBtnChecked());
                }
                if (subPage != null) {
                    subPage.setVisible(summonTabBtn.isChecked());
                }
                if (itemPage != null) {
                    itemPage.setVisible(artifactTabBtn.isChecked());
                }
                if (barHeroBtnChecked()) {
                    if (slotGroup != null) {
                        slotGroup.setVisible(true);
                    }
                    if (detailFrame != null) {
                        detailFrame.setVisible(true);
                    }
                    if (bgFrame != null) {
                        bgFrame.setVisible(true);
                    }
                } else if (summonTabBtn.isChecked()) {
                    // First visit to the summon tab. This builds the summon info row, a top bar
                    // with the shop, merge, currency and reroll controls, and finally the slot
                    // grid through refreshSlots(false).
                    if (subPage == null) {
                        //행별 소환
                        subPage = new Table();

                        subPage.setBounds(10, 10, 700, 540);
                        addActor(subPage);

                        Table rowPanel = createSummonRow();

                        subPage.addActor(rowPanel);

                        Table btnPanel = new Table();
                        btnPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
                        btnPanel.setBounds(0, 500, 700, 50);

                        subPage.addActor(btnPanel);

                        StateIcon storeBtn = new StateIcon(
                                GameUtils.getAtlas("gui").findRegion("btn_store_n")
                                , 20, 12, 2.5f, 45, 45);

                        btnPanel.addActor(storeBtn);

                        notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
                        notificationIcon.setVisible(false);
                        notificationIcon.setPosition(storeBtn.getX() + 46, storeBtn.getY() + 46);
                        btnPanel.addActor(notificationIcon);

                        storeBtn.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (heroShopDialog == null) {
                                    WindowStyle popupCfg = new WindowStyle();
                                    popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                                    popupCfg.background = GameUtils.getDarkestBackground();

                                    heroShopDialog = new HeroShopPopup("", popupCfg, HeroScreen.this);
                                    GameUtils.dialogs.put("heroShopDialog", heroShopDialog);

                                }
                                if (getStage() != null) {
                                    heroShopDialog.openPopup();
                                    heroShopDialog.show(getStage(), null);
                                    heroShopDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 300, 700, 600);

                                }
                            }
                        });

                        //특별 상점 미구매시 알림 표시
                        String[] row = GameData.getInstance().getRecord("heroShopItem1");
                        // Shows the shop badge while purchases remain. row[2] is the limit and
                        // row[1] the count used, so a limit of 3 with 1 used leaves 2 and turns
                        // the badge on.
                        if (row != null) {
                            int currentCount = GameUtils.parseIntSafe(row[1]);
                            int max = Integer.parseInt(row[2]);
                            int remain = max - currentCount;

                            if (remain > 0) {
                                notificationIcon.setVisible(true);
                            } else {
                                notificationIcon.setVisible(false);
                            }
                        }

                        mergeHeroBtn = new TextButton(GameUtils.localize("other.merge.hero"), GameUtils.getGreenDarkButton());
                        mergeHeroBtn.setBounds(btnPanel.getWidth() - 135, 2, 120, 46);
                        mergeHeroBtn.getLabel().setFontScale(0.88f);
                        // Any language other than "ko" gets a smaller label scale on the merge
                        // button.
                        if(!GameSave.getInstance().getLanguage().equals("ko")){
                            mergeHeroBtn.getLabel().setFontScale(0.82f);
                        }

                        btnPanel.addActor(mergeHeroBtn);


                        mergeHeroBtn.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                if (heroMergeDialog == null) {
                                    WindowStyle popupCfg = new WindowStyle();
                                    popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                                    popupCfg.background = GameUtils.getDimBackground();


                                    heroMergeDialog = new HeroMergeDialog("", popupCfg, HeroScreen.this);
                                    GameUtils.dialogs.put("heroMergeDialog", heroMergeDialog);

                                }
                                if (getStage() != null) {
                                    heroMergeDialog.openPopup();
                                    heroMergeDialog.show(getStage(), null);
                                    heroMergeDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 600, 700, 1200);
                                }

                            }
                        });

                        Image crystalBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));

                        crystalBg.setBounds(250, 10, 140, 30);

                        btnPanel.addActor(crystalBg);
                        crystalBg.setTouchable(Touchable.enabled);

                        Image crystalIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
                        crystalIcon.setBounds(crystalBg.getX(), crystalBg.getY(), 30, 30);
                        crystalIcon.setTouchable(Touchable.disabled);

                        btnPanel.addActor(crystalIcon);

                        // The crystal and magic-crystal labels come from GameData. Only the
                        // background images are touchable, and tapping one opens a popup for that
                        // currency.
                        Label crystalLbl = GameData.getInstance().createCrystalLabel();
                        crystalLbl.setBounds(crystalBg.getX() + 40, crystalBg.getY(), 70, crystalBg.getHeight());
                        crystalLbl.setAlignment(16);
                        crystalLbl.setTouchable(Touchable.disabled);

                        btnPanel.addActor(crystalLbl);
                        crystalBg.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                GameUtils.showPopup(getStage(), "crystal", 260, 525);
                            }
                        });

                        Image crystalMagicBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
                        crystalMagicBg.setBounds(crystalBg.getX() + 145, 10, 140, 30);

                        btnPanel.addActor(crystalMagicBg);
                        crystalMagicBg.setTouchable(Touchable.enabled);

                        crystalMagicBg.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                GameUtils.showPopup(getStage(), "crystalMagic", 405, 525);
                            }
                        });

                        Image crystalMagicIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystalMagic"));
                        crystalMagicIcon.setBounds(crystalMagicBg.getX(), crystalMagicBg.getY(), 30, 30);
                        crystalMagicIcon.setTouchable(Touchable.disabled);

                        btnPanel.addActor(crystalMagicIcon);

                        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
                        style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
                        style.down = new TextureRegionDrawable((GameUtils.getAtlas("gui").findRegion("btn_refresh_f")));

                        refreshBtn = new ImageButton(style);
                        refreshBtn.setBounds(crystalMagicBg.getX() + 120, 10, 30, 30);
                        btnPanel.addActor(refreshBtn);
                        refreshBtn.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                try {
                                    // A reroll costs one magic crystal. With none left it shows an
                                    // error and stops. Otherwise it reassigns every slot's hero
                                    // through refreshSlots(true), which also resets each slot's
                                    // bought count, and only then takes the crystal.
                                    if (Integer.parseInt(GameSave.getInstance().getValue("crystalMagic")) <= 0) {

                                        DamageDialog message = GameUtils.getMessageDialog();
                                        message.showTitle(GameUtils.localize("error.no.crystalMagic"));

                                        getStage().addActor(message);
                                        return;
                                    }
                                    //슬롯 영웅 다시 배정
                                    refreshSlots(true);

                                    GameSave.getInstance().changeCurrency("crystalMagic", false, 1L);
                                    GameData.getInstance().refreshResources();

                                    if (summonTabNotice != null) {
                                        summonTabNotice.setVisible(true);
                                    }

                                    //매직 갱신 카운트
                                    GameData.getInstance().addQuestProgress("QM12hr", 1);

                                    GameData.getInstance().refreshResources();

                                    // After a reroll the buy-all button slides in, so the freshly
                                    // reset slots can all be filled at once.
                                    showBuyAllButton();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        Label crystalMagicLbl = GameData.getInstance().createCrystalMagicLabel();
                        crystalMagicLbl.setBounds(crystalMagicBg.getX() + 40, crystalMagicBg.getY(), 70, crystalMagicBg.getHeight());
                        crystalMagicLbl.setTouchable(Touchable.disabled);
                        crystalMagicLbl.setAlignment(1);
                        btnPanel.addActor(crystalMagicLbl);
                        // With force false, slots are reassigned only when heroSlot1 has no hero
                        // yet. That first pass gives slots 1 to 3 their fixed starting heroes.
                        refreshSlots(false);
                    }

                    if (slotGroup != null) {
                        slotGroup.setVisible(false);
                    }
                    if (detailFrame != null) {
                        detailFrame.setVisible(false);
                    }
                    if (bgFrame != null) {
                        bgFrame.setVisible(false);
                    }

                    // The summon branch returns here, so the buy-all button is left alone on this
                    // tab. The other tabs fall through to hideBuyAllButton.
                    subPage.setVisible(true);
                    return;

                } else {
                    if (!artifactTabBtn.isChecked()) {
                        return;
                    }

                    // Opening the artifact tab clears the dirty flag behind its badge, then builds
                    // or refreshes the grid.
                    GameData.getInstance().artifactsDirty = false;

                    showItemSection();
                    if (slotGroup != null) {
                        slotGroup.setVisible(false);
                    }
                    if (detailFrame != null) {
                        detailFrame.setVisible(false);
                    }
                    if(bgFrame != null){
                        bgFrame.setVisible(false);
                    }
                }
                hideBuyAllButton();
            }
        };

        // Exactly one tab is checked at any time. A maximum of 1 means checking one tab unchecks
        // the others, and a minimum of 1 stops the player from unchecking the open tab.
        ButtonGroup<TextButton> tabGroup = new ButtonGroup<>();
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);
        tabGroup.add(heroTabBtn);
        tabGroup.add(summonTabBtn);
        tabGroup.add(artifactTabBtn);
        heroTabBtn.addListener(buttonListener);
        summonTabBtn.addListener(buttonListener);
        artifactTabBtn.addListener(buttonListener);

        petFlyBtn = new TextButton(GameUtils.localize("other.petFly"), GameUtils.getGreenButton());
        petFlyBtn.setBounds(Assets.designWidth - 233, heroTabBtn.getY(), 110, 46);
        addActor(petFlyBtn);
        petFlyNotice = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        petFlyNotice.setVisible(false);
        petFlyNotice.setPosition(petFlyBtn.getWidth() - 20f, petFlyBtn.getHeight() -20f);
        petFlyBtn.addActor(petFlyNotice);
        petFlyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The pet fly dialog unlocks at a best wave above 60. A best wave of exactly 60
                // still shows the lock message naming 60.
                if (GameSave.getInstance().getBestWave() <= 60) {
                    if (getStage() != null) {
                        GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock", Integer.toString(60)));
                    }
                    return;
                }

                // This dialog is shared through GameUtils.dialogs under "PetFlyDialog", so a
                // dialog already stored under that key is reused here.
                PetDialog petFlyDialog = (PetDialog) GameUtils.dialogs.get("PetFlyDialog");
                if (petFlyDialog == null) {
                    WindowStyle popupCfg = new WindowStyle();
                    popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                    popupCfg.background = GameUtils.getDimBackground();


                    petFlyDialog = new PetDialog("", popupCfg, HeroScreen.this);
                    GameUtils.dialogs.put("PetFlyDialog", petFlyDialog);

                }
                if (getStage() != null) {
                    petFlyDialog.openPopup();
                    petFlyDialog.show(getStage(), null);
                    petFlyDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700, 1000);
                }
            }
        });

        petBtn = new TextButton(GameUtils.localize("other.pet"), GameUtils.getGreenButton());
        petBtn.setBounds(Assets.designWidth - 120, heroTabBtn.getY(), 110, 46);
        addActor(petBtn);
        petBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Same gate with a threshold of 300, for the pet summon dialog stored under
                // "petDialog".
                if (GameSave.getInstance().getBestWave() <= 300) {

                    if (getStage() != null) {

                        GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock", Integer.toString(300)));
                    }
                    return;
                }

                PetSummonDialog petDialog = (PetSummonDialog) GameUtils.dialogs.get("petDialog");

                if (petDialog == null) {
                    WindowStyle popupCfg = new WindowStyle();
                    popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                    popupCfg.background = GameUtils.getDimBackground();

                    petDialog = new PetSummonDialog("", popupCfg);
                    GameUtils.dialogs.put("petDialog", petDialog);

                }

                if (getStage() != null) {
                    petDialog.openPopup();
                    petDialog.show(getStage(), null);
                    petDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700, 1000);
                }
            }
        });

        detailFrame = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));

        detailFrame.setBounds(5, 415, 710, 150);
        addActor(detailFrame);

        // One "E" marker per team slot. refreshHeroSlots moves each marker onto the grid button of
        // the hero equipped in that slot, or removes it when the slot is empty.
        for (int i = 0; i < slotEquipLbs.length; i++) {
            slotEquipLbs[i] = new Label("E", GameUtils.getPanelButtonStyle());
            slotEquipLbs[i].setColor(Color.GOLD);
            slotEquipLbs[i].setName("equipLb");
            slotEquipLbs[i].setTouchable(Touchable.disabled);
        }

        // The team bar holds the five slot tables in a row, plus two free actors added later: the
        // deck selector scroll and the account exp bar.
        slotGroup = new Table().left().padLeft(10f);
        slotGroup.setBounds(10, 430, 700, 120);

        addActor(slotGroup);

        for (int i = 0; i < slotGroups.length; i++) {

            // Each slot table is named by its index so the tap handler can parse which slot was
            // hit. Its child images are not touchable, so taps over them land on the table.
            slotGroups[i] = new Table();
            slotGroups[i].setName(Integer.toString(i));
            slotGroups[i].setTouchable(Touchable.enabled);

            slotWeaponIcons[i] = "";
            slotHeroImgs[i] = new Image();
            // The image name holds the key of the hero shown in the slot, and an empty name means
            // no hero. The tap handler and toggleTeamMember read it.
            slotHeroImgs[i].setName("");
            slotHeroImgs[i].setTouchable(Touchable.disabled);
            slotHeroImgs[i].setBounds(5, 8, 110, 110);

            slotGroups[i].addActor(slotHeroImgs[i]);

            slotArrows[i] = new Image(GameUtils.getAtlas("icon").findRegion("arrow2"));
            slotArrows[i].setName("down");
            slotArrows[i].setBounds(40, arrowBaseY, 40, 40);
            slotArrows[i].setAlign(1);
            slotArrows[i].setVisible(false);
            slotArrows[i].setTouchable(Touchable.disabled);

            slotGroups[i].addActor(slotArrows[i]);

            // Only the fifth slot carries the equip hint label. refreshHeroSlots hides it while
            // that slot holds a hero.
            if (i == 4) {
                equipInfoLb = new Label(GameUtils.localize("other.equipInfo1"), GameUtils.getNavButtonStyle());
                equipInfoLb.setBounds(0, 88, 120, 20);
                equipInfoLb.setAlignment(1);
                equipInfoLb.setFontScale(0.68f);
                equipInfoLb.setColor(Color.LIGHT_GRAY);
                slotGroups[i].addActor(equipInfoLb);
            }
            // A tap either places the hero waiting in select mode or opens the detail popup for
            // the hero already in the slot.
            slotGroups[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        Actor a = event.getTarget();

                        if (a != null && a.getName().length() > 0) {
                            int temp = Integer.parseInt(a.getName());

                            // In select mode, toggleTeamMember receives the slot index, the
                            // pending hero key and the key currently in the slot (empty if none).
                            // Select mode ends first. Then refreshHeroSlots redraws the bar and,
                            // because refresh is true, passes the slot index to owner. Tapping a
                            // locked slot only leaves select mode.
                            if (selecting && pendingEquipId.length() > 0) {
                                if (GameData.getInstance().isHeroSlotUnlocked(temp)) {
                                    String equip_ = pendingEquipId;
                                    String equip2 = slotHeroImgs[temp].getName();

                                    GameData.getInstance().toggleTeamMember(temp, equip_, equip2, false);
                                    setSelectMode(false, "");

                                    refreshHeroSlots("", true, temp);

                                    SoundManager.getInstance().playEffect("ui_item_equip");
                                } else {
                                    //잠금 상태 이면 종료
                                    setSelectMode(false, "");
                                }
                            } else {
                                //장착중인 영웅으로 상세 조회
                                String key = slotHeroImgs[temp].getName();

                                // An empty slot has an empty image name, so nothing opens for it.
                                if (key.length() > 0) {
                                    openHeroDetail(key);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Each slot cell is 120 by 120 with 10 of left padding, placed from the left edge of
            // the 700-wide bar.
            slotGroup.add(slotGroups[i]).width(120).height(120).padLeft(10);
        }

        // Deck selector: five toggle buttons named "batch1Btn" to "batch5Btn", stacked in a scroll
        // pane only 110 high, so only some of them are visible at once.
        Table batchPanel = new Table();

        ScrollPane deckBtnScroll = new ScrollPane(batchPanel, new ScrollPane.ScrollPaneStyle());

        deckBtnScroll.setBounds(Assets.designWidth - 62, 10, 40, 110);
        slotGroup.addActor(deckBtnScroll);

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_default"));
        btnStyle.checked = btnStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_select"));
        btnStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);


        TextButton batch1Btn = new TextButton("1", btnStyle);
        batch1Btn.setName("batch1Btn");
        TextButton batch2Btn = new TextButton("2", btnStyle);
        batch2Btn.setName("batch2Btn");
        TextButton batch3Btn = new TextButton("3", btnStyle);
        batch3Btn.setName("batch3Btn");
        TextButton batch4Btn = new TextButton("4", btnStyle);
        batch4Btn.setName("batch4Btn");
        TextButton batch5Btn = new TextButton("5", btnStyle);
        batch5Btn.setName("batch5Btn");

        batchPanel.add(batch1Btn).width(35).height(35).padRight(3).row();
        batchPanel.add(batch2Btn).width(35).height(35).padRight(3).row();
        batchPanel.add(batch3Btn).width(35).height(35).padRight(3).row();
        batchPanel.add(batch4Btn).width(35).height(35).padRight(3).row();
        batchPanel.add(batch5Btn).width(35).height(35);

        //저장된 배치 선택
        Actor selectedLabel;
        // Restores the saved deck choice, and any value other than batch2 to batch5 selects batch
        // 1. The buttons are checked before their listener is added, so this restore does not call
        // refreshHeroSlots.
        String batchName = GameSave.getInstance().getBatch("Hero");

        if (batchName.equals("batch2")) {
            batch2Btn.setChecked(true);
            selectedLabel = batch2Btn.getLabel();
        } else if (batchName.equals("batch3")) {
            batch3Btn.setChecked(true);
            selectedLabel = batch3Btn.getLabel();
        } else if (batchName.equals("batch4")) {
            batch4Btn.setChecked(true);
            selectedLabel = batch4Btn.getLabel();
        } else if (batchName.equals("batch5")) {
            batch5Btn.setChecked(true);
            selectedLabel = batch5Btn.getLabel();
        } else {
            batch1Btn.setChecked(true);
            selectedLabel = batch1Btn.getLabel();
        }

        selectedLabel.setColor(Color.GOLDENROD);

        // Decks 4 and 5 sit at the bottom of the stack, so the pane scrolls to its lowest area to
        // show the selected button.
        if (batchName.equals("batch4") || batchName.equals("batch5")) {
            deckBtnScroll.scrollTo(deckBtnScroll.getX(), 0, deckBtnScroll.getWidth(), deckBtnScroll.getHeight());
        }

        // When a deck is chosen, its label turns gold and the rest turn white. The button name
        // without "Btn" is then saved and drawn by refreshHeroSlots, with 99 passed on to
        // owner.refreshSlots; for example, "batch3Btn" becomes "batch3".
        ChangeListener deckBtnListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btn = (TextButton) actor;

                String btnName = btn.getName();

                if (btn.isChecked()) {
                    GameUtils.trace("deckBtnListener");
                    btn.getLabel().setColor(Color.GOLDENROD);

                    //나머지 버튼은 컬러 변경
                    Array<TextButton> btnList = deckGroup.getButtons();

                    // deckGroup is assigned below, after this listener is created. The listener
                    // reads it only when an event fires, and by then it is set.
                    for (int i = 0; i < btnList.size; i++) {
                        TextButton tempBtn = btnList.get(i);

                        if (!tempBtn.getName().equals(btn.getName())) {
                            tempBtn.getLabel().setColor(Color.WHITE);
                        }
                    }
                    //현재 선택된 배치로 목록 갱신
                    String text = btnName.replace("Btn", "");

                    refreshHeroSlots(text, true, 99);
                }
            }
        };

        // As with the tabs, exactly one deck stays selected.
        deckGroup = new ButtonGroup<>();
        deckGroup.setMinCheckCount(1);
        deckGroup.setMaxCheckCount(1);
        deckGroup.add(batch1Btn);
        deckGroup.add(batch2Btn);
        deckGroup.add(batch3Btn);
        deckGroup.add(batch4Btn);
        deckGroup.add(batch5Btn);
        batch1Btn.addListener(deckBtnListener);
        batch2Btn.addListener(deckBtnListener);
        batch3Btn.addListener(deckBtnListener);
        batch4Btn.addListener(deckBtnListener);
        batch5Btn.addListener(deckBtnListener);

        // Yellow fill over a black track for the account exp bar.
        ProgressBarStyle style = new ProgressBarStyle();
        style.knobBefore = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Bar_Yellow_Front"));
        style.knobBefore.setMinHeight(16);
        style.background = GameUtils.createColoredTexture(0, 16, Color.BLACK);

        Table expBarPanel = new Table();
        expBarPanel.setBounds(-15, -36, slotGroup.getWidth() + 30, 28);

        expLbl = new Label("", GameUtils.getNavButtonStyle());
        expLbl.setBounds(15, 2, 200, 24);
        expLbl.setAlignment(8);
        expLbl.setFontScale(0.85f);
        expLbl.setColor(Color.WHITE);
        expNextLbl = new Label("", GameUtils.getNavButtonStyle());
        expNextLbl.setBounds(expBarPanel.getWidth() - 115, expLbl.getY(), 100, 24);
        expNextLbl.setAlignment(16);
        expNextLbl.setFontScale(0.85f);

        // The bar starts with a range of 0 to 5. refreshExpBar replaces both range and value right
        // after it is created.
        expBar = new ProgressGauge(0, 5, 1, false, expBarPanel.getWidth(), 24, style);
        expBar.setBounds(0, expLbl.getY(), expBarPanel.getWidth(), 24);
        expBar.valueLabel.setFontScale(0.85f);
        expBarPanel.addActor(expBar);

        expBarPanel.addActor(expLbl);
        expBarPanel.addActor(expNextLbl);

        slotGroup.addActor(expBarPanel);

        refreshExpBar();

        // Frame behind the hero grid. The tab listener hides it together with the team bar on the
        // other tabs.
        bgFrame = new Image(GameUtils.getAtlas("gui").findRegion("64"));
        bgFrame.setBounds(-30, 10, 775, 380);
        addActor(bgFrame);

        //영웅 리스트 기준으로 조회

        barStyle = new ProgressBarStyle();
        // Orange bar style shared by each hero exp bar in the grid and by the summon level bar.
        barStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
        barStyle.background = GameUtils.createColoredTexture(0, 16, Color.ORANGE);

        heroPage = new Table().top().left();

        heroScroll = new ScrollPane(heroPage, new ScrollPane.ScrollPaneStyle());
        heroScroll.setFadeScrollBars(false);
        heroScroll.setBounds(20, 20, 680, 350);
        addActor(heroScroll);

        // One panel per hero, five per row. A panel whose index leaves remainder 4 when divided by
        // 5 ends its row, so indexes 4, 9 and 14 close rows. heroIdList grows in the same order,
        // for example "a,b,c".
        JsonValue.JsonIterator it = heroList.iterator();
        int i = 0;

        while (it.hasNext()) {
            JsonValue node = it.next();
            String key = node.name;

            if (i <= 0) {
                heroIdList = key;
            } else {
                heroIdList = heroIdList + "," + key;
            }

            Table heroPanel = createHeroPanel(key);

            //한 줄에 5개
            if (i > 0 && i % 5 == 4) {
                heroPage.add(heroPanel).width(110).height(140).padRight(10).row();
            } else {
                heroPage.add(heroPanel).width(110).height(140).padLeft(15).padRight(10);
            }
            i++;
        }

        // First draw of the team bar. It has to run after heroScroll exists, because it looks up
        // hero buttons there for the "E" markers. The empty batch id saves nothing, and refresh
        // false leaves owner untouched.
        refreshHeroSlots("", false, 0);
    }

    /**
     * Shows the buy-all button on the summon page and creates it on the first call. subPage must
     * already exist, which holds for the callers in this class because they run from controls
     * inside it. Each call slides the button in from the left, restarts its five-second timer, and
     * refreshes its price and enabled state.
     */
    public void showBuyAllButton() {
        if (buyAllBtn == null) {

            TextButton.TextButtonStyle buyStyle = new TextButton.TextButtonStyle();
            buyStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

            buyStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_add_f"));
            buyStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_add_n"));
            buyStyle.over = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_add_n"));

            buyAllBtn = new TextButton("10,000", buyStyle);
            // The button starts fully past the page's left edge: x is -170 and the width is 170.
            buyAllBtn.setBounds(-170, 280, 170, 80);
            buyAllBtn.getLabelCell().padTop(20).padBottom(15);

            Image crystalIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
            crystalIcon.setBounds(10, 17, 28, 28);

            buyAllBtn.addActor(crystalIcon);

            Label buyText = new Label(GameUtils.localize("other.buy.all"), GameUtils.getSecondaryButtonStyle());

            buyText.setBounds(0, 52, buyAllBtn.getWidth(), 10);
            buyText.setAlignment(1);

            buyAllBtn.addActor(buyText);

            subPage.addActor(buyAllBtn);

            // Fills each unlocked, not-yet-full slot to its cap in one purchase costing
            // totalUpgradeCost() crystals, and lists each hero gained in the reward panel.
            buyAllBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        // The price is recomputed when the button is tapped, not read from the
                        // label, so it matches the slots' state at that moment.
                        long crystal = Long.parseLong(GameSave.getInstance().getCrystal(false));
                        //일괄 구매 비용 조회
                        long cost = totalUpgradeCost();

                        if (cost > crystal) {
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.crystal"));
                            }
                            return;
                        }

                        buyAllBtn.setVisible(false);

                        GameSave.getInstance().changeCrystal(false, cost);
                        GameData.getInstance().refreshResources();

                        SummonPanel networkClient = GameUtils.showBoxRewardDialog(getStage());
                        networkClient.clearPending();
                        networkClient.openPopup();

                        // For each slot, locked slots, full slots and slots whose hero has no data
                        // are skipped. Otherwise the gain is the cap minus the count bought. With
                        // a cap of 10 and 4 bought, the hero gets 6 exp and the slot's count
                        // becomes 10.
                        for (int i = 0; i < heroSlotKeys.length; i++) {
                            String key = heroSlotKeys[i];

                            String[] row = GameData.getInstance().getRecord(key);

                            if (row != null) {
                                int level = GameUtils.parseIntSafe(row[1]);
                                int heroSlot = GameUtils.parseIntSafe(row[2]);

                                if (level <= 0) {
                                    continue;
                                }
                                int exp = GameUtils.parseIntSafe(row[4]);
                                int slotTier = GameData.getInstance().getMaxLevel(level);

                                if (exp >= slotTier) {
                                    continue;
                                }

                                String name2 = GameUtils.orEmptyString(row[3]);

                                String[] heroInfo = GameData.getInstance().getHeroData(name2);

                                if (heroInfo == null) {
                                    continue;
                                }
                                int tier = GameUtils.parseIntSafe(heroInfo[3]);

                                int gain = slotTier - exp;
                                int heroLevel = GameUtils.parseIntSafe(heroInfo[2]) + gain;

                                // Both the saved row and the in-memory row array are updated, so
                                // later reads through GameData see the new values without a
                                // reload.
                                GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(name2));
                                heroInfo[2] = GameUtils.encodeInt(heroLevel);

                                //슬롯 레벨 갱신
                                GameSave.getInstance().updateRow("dataInfos", "etc2", GameSave.getInstance().encodeValue(slotTier), GameUtils.getTranslation(key));
                                row[4] = GameUtils.encodeInt(slotTier);

                                float gainValue = gain;
                                // Quest counters advance by the same gain as the hero exp.
                                GameData.getInstance().addQuestProgress("QB8", gainValue, "QD8", gainValue, "QW8", gainValue);
                                GameData.getInstance().addQuestProgress("QC8", gainValue, "QAh", gainValue);
                                GameData.getInstance().addQuestProgress("QM8", gain);

                                if(GameData.getInstance().isEventActive()) {
                                    GameData.getInstance().addQuestProgress("QE8a", gainValue);
                                    GameData.getInstance().addQuestProgress("QE8b", gainValue);
                                }

                                setHeroExpBar(name2, heroLevel);
                                //소환 업적 최신화
                                refreshSummonBar();
                                // slotCountLbs and the buy buttons are indexed by row[2], the slot
                                // index stored in the record.
                                slotCountLbs[heroSlot].setText(slotTier + " / " + slotTier);

                                slotBuyGemBtns[heroSlot].setDisabled(true);
                                slotBuyCrystalBtns[heroSlot].setDisabled(true);

                                // Adds one reward line per filled slot. showResult, after the
                                // loop, opens the summary.
                                networkClient.addKey("hero", Integer.toString(tier), name2, Integer.toString(gain), "");
                            }
                        }

                        networkClient.showResult(GameUtils.localize("other.buy.all.finish"));
                        SoundManager.getInstance().playEffect("btnClick1");

                        //영웅 탭 알림이 꺼져 있으면 레벨업 가능 여부도 다시 확인
                        if (heroTabNotice != null && !heroTabNotice.isVisible()) {
                            // A visible hero badge is already right, so only the shop group is
                            // re-checked in that case. A hidden one may need to turn on now that
                            // heroes have gained exp. The third argument stays 0, so pet state is
                            // not recomputed.
                            updateNoticeIcons(1, 1, 0);
                        } else {
                            updateNoticeIcons(0, 1, 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        //화면 밖에서 밀려 들어오는 동작
        buyAllBtn.setX(-170);

        // Because x is reset to -170 just before, each call slides the button in from off screen.
        buyAllBtn.setVisible(true);

        // Actions.action takes a MoveToAction from the pool, and it slides the button to x -8 over
        // 0.3 seconds. If no action is returned, the button is placed at x 0 at once.
        MoveToAction p = Actions.action(MoveToAction.class);

        if (p != null) {
            p.setPosition(-8, buyAllBtn.getY());
            p.setDuration(0.3f);
            p.setInterpolation(Interpolation.linear);
            buyAllBtn.addAction(p);
        } else {
            buyAllBtn.setX(0);
        }

        // Restarts the five-second auto-hide, which draw counts.
        buyAllTimer = 0;

        //버튼 활성화 여부 체크
        updateBuyAllState();
    }

    /**
     * Total crystal price to fill each unlocked slot to its cap: for each slot,
     * getUpgradeCost(level, tier - 1) times the levels left. A slot with a unit cost of 500, a cap
     * of 10 and 4 bought adds 3000. Locked slots, full slots and slots without hero data add
     * nothing, and the sum is kept as an int.
     */
    public int totalUpgradeCost() {
        int totalCost = 0;

        for (int i = 0; i < heroSlotKeys.length; i++) {
            String key = heroSlotKeys[i];

            String[] row = GameData.getInstance().getRecord(key);

            if (row != null) {
                int level = GameUtils.parseIntSafe(row[1]);

                //미해금시 패스
                if (level <= 0) {
                    continue;
                }

                int exp = GameUtils.parseIntSafe(row[4]);

                int slotTier = GameData.getInstance().getMaxLevel(level);

                //레벨 max 시 패스
                if (exp >= slotTier) {
                    continue;
                }

                String name2 = GameUtils.orEmptyString(row[3]);

                String[] heroInfo = GameData.getInstance().getHeroData(name2);

                if (heroInfo == null) {
                    continue;
                }
                int tier = GameUtils.parseIntSafe(heroInfo[3]);

                // Tiers start at 1, so tier 1 uses cost column 0. A tier of 0 or less is clamped
                // to column 0.
                int costIndex = tier - 1;

                if (costIndex < 0) {
                    costIndex = 0;
                }

                totalCost += GameData.getInstance().getUpgradeCost(level, costIndex) * (slotTier - exp);
            }
        }
        return totalCost;
    }

    /**
     * Recomputes the hero level-up badge from each hero in getHeroMap(). A hero counts when its
     * exp in row[2] reaches getRequiredExp(row[3], row[0]). Unlike updateNoticeIcons it does not
     * stop at the first match, because it also pushes each hero's exp to that hero's grid bar.
     */
    public void refreshNotices() {
        canLevelUp = false;

        HashMap keys = GameData.getInstance().getHeroMap();

        for (String key : (Set<String>) keys.keySet()) {
            String[] row = (String[]) keys.get(key);

            if (row != null) {

                int heroRank = GameUtils.parseIntSafe(row[0]);
                int slotKind = GameUtils.parseIntSafe(row[3]);

                // The level-up bound depends on the hero's row[3] and row[0], and exp at or above
                // it marks the hero as ready.
                int max = GameData.getInstance().getRequiredExp(slotKind, heroRank);

                int exp = GameUtils.parseIntSafe(row[2]);
                setHeroExpBar(key, exp);

                if (exp >= max) {
                    canLevelUp = true;
                }
            }
        }

        heroTabNotice.setVisible(canLevelUp);

        if (menuNoticeIcon != null) {
            // The menu badge combines the level-up result with the last stored shop and summon
            // flags. Unlike updateNoticeIcons, artifactsDirty is not part of it here.
            menuNoticeIcon.setVisible(((canLevelUp) || (hasShopNotice) || hasSummonNotice));
        }
    }

    /**
     * Buys one level for the hero in summon slot key, paid in gems when currency is "gem" and in
     * crystals otherwise. Locked slots, full slots and slots without hero data return before
     * anything is charged. On success the hero's exp and the slot's bought count each rise by 1,
     * quests advance, labels and badges update, and a result message is shown.
     */
    public void buyHeroLevel(String key, String currency) {
        String[] row = GameData.getInstance().getRecord(key);

        // level decides whether the slot is unlocked, and kind is the index into the label and
        // button arrays.
        int level = GameUtils.parseIntSafe(row[1]);
        int kind = GameUtils.parseIntSafe(row[2]);

        //슬롯 미해금 상태
        if (level <= 0) {

            return;
        }

        int exp_ = GameUtils.parseIntSafe(row[4]);

        // getMaxLevel(level) is the cap on row[4] for this slot level, so a cap-10 slot with 10
        // bought returns here.
        int slotTier = GameData.getInstance().getMaxLevel(level);

        //레벨 max 시 패스
        if (exp_ >= slotTier) {
            return;
        }

        String name = GameUtils.orEmptyString(row[3]);

        String[] heroInfo = GameData.getInstance().getHeroData(name);

        if (heroInfo == null) {
            return;
        }
        int tier = GameUtils.parseIntSafe(heroInfo[3]);

        int costIndex = tier - 1;

        if (costIndex < 0) {
            costIndex = 0;
        }

        // The gem price is gemCosts[tier - 1] and does not depend on slot level. The crystal price
        // comes from getUpgradeCost(level, tier - 1).
        if (currency.equals("gem")) {

            int gemCnt = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));

            if (GameData.getInstance().gemCosts[costIndex] > gemCnt) {

                DamageDialog message = GameUtils.getMessageDialog();
                message.showTitle(GameUtils.localize("error.buy.gem"));

                getStage().addActor(message);

                return;
            }

            GameSave.getInstance().changeGem(false, GameData.getInstance().gemCosts[costIndex]);
            GameData.getInstance().refreshResources();

        } else {
            // On the crystal path, a shortfall shows a message and returns before anything is
            // charged or saved.
            long crystal = Long.parseLong(GameSave.getInstance().getCrystal(false));

            long cost = GameData.getInstance().getUpgradeCost(level, costIndex);

            if (cost > crystal) {
                if (getStage() != null) {
                    GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.crystal"));
                }
                return;
            }

            GameSave.getInstance().changeCrystal(false, cost);
            GameData.getInstance().refreshResources();

        }


        // exp_ is the slot's bought count, not hero exp. The hero's exp lives in heroInfo[2].
        exp_ += 1;

        int heroLevel = GameUtils.parseIntSafe(heroInfo[2]) + 1;

        //영웅 레벨 갱신
        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(name));
        heroInfo[2] = GameUtils.encodeInt(heroLevel);

        //슬롯 레벨 갱신
        GameSave.getInstance().updateRow("dataInfos", "etc2", GameSave.getInstance().encodeValue(exp_), GameUtils.getTranslation(key));
        row[4] = GameUtils.encodeInt(exp_);

        // Quest counters advance by exactly one, matching the single level bought. The event
        // counters advance only while an event is active.
        GameData.getInstance().addQuestProgress("QB8", 1.0f, "QD8", 1.0f, "QW8", 1.0f);
        GameData.getInstance().addQuestProgress("QC8", 1.0f, "QAh", 1.0f);
        GameData.getInstance().addQuestProgress("QM8", 1);

        if(GameData.getInstance().isEventActive()) {
            GameData.getInstance().addQuestProgress("QE8a", 1.0f);
            GameData.getInstance().addQuestProgress("QE8b", 1.0f);
        }

        setHeroExpBar(name, heroLevel);

        //소환 업적 최신화
        refreshSummonBar();

        // After the tenth purchase on a cap-10 slot, the label reads "10 / 10" and both buy
        // buttons are disabled.
        slotCountLbs[kind].setText(exp_ + " / " + slotTier);

        //완료
        if (exp_ >= slotTier) {

            slotBuyGemBtns[kind].setDisabled(true);
            slotBuyCrystalBtns[kind].setDisabled(true);
        }


        //영웅 탭 알림이 꺼져 있으면 레벨업 가능 여부도 다시 확인
        if (heroTabNotice != null && !heroTabNotice.isVisible()) {
            // With shopCheck 1 this call also recomputes hasSlotNotice, which the crystal button's
            // listener reads right after this method to decide whether to show buy-all.
            updateNoticeIcons(1, 1, 0);

        } else {
            updateNoticeIcons(0, 1, 0);
        }

        // The result message shows the hero icon, "hero_" plus its key, together with the hero's
        // tier.
        DamageDialog message = GameUtils.getMessageDialog();
        message.showWeaponStage(GameUtils.localize("other.buy.finish"), Integer.toString(tier)
                , "hero_" + name, "1", 1.5f);

        if (getStage() != null) {
            getStage().addActor(message);
        }
        SoundManager.getInstance().playEffect("btnClick1");
    }

    /**
     * Widgets shared across the tab handlers and the refresh methods. The summon-page ones stay
     * null until that tab is first opened.
     */
    Image detailFrame, bgFrame;

    TextButton petFlyBtn, petBtn, summonTabBtn, heroTabBtn, artifactTabBtn;
    Image petFlyNotice, heroTabNotice, summonTabNotice, artifactTabNotice;

    Label expLbl;
    Label expNextLbl;

    ProgressGauge expBar;

    ProgressBarStyle barStyle;
    Table heroPage;
    ScrollPane heroScroll;
    public Table slotGroup;
    ImageButton refreshBtn;
    TextButton summonCrystalBtn, mergeHeroBtn;
    ButtonGroup<TextButton> deckGroup;

    /**
     * Called once the fifth team slot becomes available. If its lock label is still present, the
     * method removes it and the lock image and gives the slot the empty-slot plate.
     */
    public void clearSlot4Lock() {
        if (GameData.getInstance().isHeroSlotUnlocked(4)) {
            Label lockLb = slotGroups[4].findActor("lockLb");

            if (lockLb != null) {
                lockLb.remove();

                Image lockImg = slotGroups[4].findActor("lockImg");

                if (lockImg != null) {
                    lockImg.remove();
                }
                slotGroups[4].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
            }
        }
    }

    /**
     * Runs a pending guide step: it opens the tab the current guide quest needs and attaches the
     * shared finger hint to its target. The handled quest ids clear pendingGuide; any other id,
     * including "QM12sp", returns with it still set.
     */
    public void showGuideArrow() {
        if (GameData.getInstance().pendingGuide) {

            if (GameData.getInstance().getGuideQuestId().equals("QM12h")) {
                if (!barHeroBtnChecked()) {
                    heroTabBtn.setChecked(true);
                }

                if (heroScroll != null) {
                    if (heroScroll.getScrollY() > 0) {
                        heroScroll.setScrollY(0);
                    }

                    // The hint targets one of three starter heroes, checked in this order:
                    // alchemist, then knight, then cultist, by whether row[2] is above 0. If none
                    // is above 0, "arunSwordHero" is used instead.
                    String heroKey = "cultistHero";

                    String[] row = GameData.getInstance().getHeroData("cultistHero");
                    String[] row2 = GameData.getInstance().getHeroData("knightHero");
                    String[] row3 = GameData.getInstance().getHeroData("alchemistHero");
                    int lv = GameUtils.parseIntSafe(row[2]);
                    int lv2 = GameUtils.parseIntSafe(row2[2]);
                    int lv3 = GameUtils.parseIntSafe(row3[2]);

                    if (lv <= 0 && lv2 <= 0 && lv3 <= 0) {
                        heroKey = "arunSwordHero";
                    } else if (lv3 > 0) {
                        heroKey = "alchemistHero";
                    } else if (lv2 > 0) {
                        heroKey = "knightHero";
                    }

                    // Hero panels are found by their "heroInfoTbl_" name. The hint is placed in
                    // the panel's own coordinates, near its centre.
                    Table heroTbl = (Table) heroPage.findActor("heroInfoTbl_" + heroKey);

                    if (heroTbl != null) {
                        FingerHintPointer hint = GameData.getInstance().getFingerHint();
                        hint.showAt(heroTbl.getWidth() / 2 - 35, heroTbl.getHeight() / 2 - 40);
                        hint.dragging = true;
                        heroTbl.addActor(hint);
                    }
                }
            } else if (GameData.getInstance().getGuideQuestId().equals("QM8") || GameData.getInstance().getGuideQuestId().equals("QM12hr") || GameData.getInstance().getGuideQuestId().equals("QM12hm")
                    || GameData.getInstance().getGuideQuestId().equals("QM12hs") ) {
                // Checking the tab fires the tab listener at once, and that listener builds the
                // summon page on first use. So the slot buttons and the refresh button used below
                // exist afterwards.
                if (!summonTabBtn.isChecked()) {
                    summonTabBtn.setChecked(true);
                }

                if (heroSlotScroll != null) {
                    if (heroSlotScroll.getScrollY() > 0) {
                        heroSlotScroll.setScrollY(0);
                    }
                }

                if (GameData.getInstance().getGuideQuestId().equals("QM8")) {
                    TextButton target = null;

                    // At step "QM8F1" the hint goes to the first enabled crystal buy button of
                    // slot index 1 or 2, and otherwise to the single-summon button.
                    if (GameData.getInstance().tutorialStep.equals("QM8F1")) {
                        if (slotBuyCrystalBtns[1] != null && !slotBuyCrystalBtns[1].isDisabled()) {
                            target = slotBuyCrystalBtns[1];
                        } else if (slotBuyCrystalBtns[2] != null && !slotBuyCrystalBtns[2].isDisabled()) {
                            target = slotBuyCrystalBtns[2];
                        } else {
                            target = summonCrystalBtn;
                        }
                    } else {
                        target = summonCrystalBtn;
                    }

                    if (target != null) {
                        FingerHintPointer hint = GameData.getInstance().getFingerHint();
                        hint.showAt(target.getWidth() / 2 - 35, target.getHeight() / 2 - 50);
                        hint.dragging = true;
                        target.addActor(hint);
                    }
                }else if(GameData.getInstance().getGuideQuestId().equals("QM12hr")){
                    if (refreshBtn != null) {
                        FingerHintPointer hint = GameData.getInstance().getFingerHint();
                        hint.showAt(refreshBtn.getWidth() / 2 - 35, refreshBtn.getHeight() / 2 - 50);
                        hint.dragging = true;
                        refreshBtn.addActor(hint);
                    }
                }else if(GameData.getInstance().getGuideQuestId().equals("QM12hm")){
                    if(mergeHeroBtn != null) {
                        FingerHintPointer hint = GameData.getInstance().getFingerHint();
                        hint.showAt(mergeHeroBtn.getWidth() / 2 - 35, mergeHeroBtn.getHeight() / 2 - 50);
                        hint.dragging = true;
                        mergeHeroBtn.addActor(hint);
                    }
                }else if(GameData.getInstance().getGuideQuestId().equals("QM12hs")){
                    // The hint is added to the slot panel rather than to the icon, so the icon's
                    // own position is added to the offset.
                    if(slotPanels != null && slotPanels.length > 0){
                        Table p = slotPanels[0];

                        if(p != null) {
                            Actor slotSetIcon = p.findActor("slotSetIcon_" + "heroSlot1");

                            if(slotSetIcon != null){
                                FingerHintPointer hint = GameData.getInstance().getFingerHint();
                                hint.showAt(slotSetIcon.getX() + (slotSetIcon.getWidth() / 2 - 35), slotSetIcon.getY() + (slotSetIcon.getHeight() / 2 - 50));
                                hint.dragging = true;
                                slotPanels[0].addActor(hint);
                            }
                        }

                    }
                }
            }else if(GameData.getInstance().getGuideQuestId().equals("QM12pet")) {
                if (petFlyBtn != null) {
                    FingerHintPointer hint = GameData.getInstance().getFingerHint();
                    hint.showAt(petFlyBtn.getWidth() / 2 - 35, petFlyBtn.getHeight() / 2 - 50);
                    hint.dragging = true;
                    petFlyBtn.addActor(hint);
                }
            } else if (GameData.getInstance().getGuideQuestId().equals("QM12a")) {
                if (!artifactTabBtn.isChecked()) {
                    artifactTabBtn.setChecked(true);
                }

                if (itemScroll != null) {
                    if (itemScroll.getScrollY() > 0) {
                        itemScroll.setScrollY(0);
                    }

                    // Points at the first item shown in the grid, taken from itemKeys. No hint
                    // appears when the grid is empty.
                    if (itemGrid != null && itemKeys.length() > 0) {
                        //첫번째 아이템에 안내 표시
                        String[] keys = itemKeys.split(",");

                        if (keys != null) {
                            String key = keys[0];

                            Table itemTbl = itemPanels.get(key);

                            if (itemTbl != null) {
                                FingerHintPointer arrow = GameData.getInstance().getFingerHint();
                                arrow.showAt(itemTbl.getWidth() / 2 - 35, itemTbl.getHeight() / 2 - 50);
                                arrow.dragging = true;
                                itemTbl.addActor(arrow);
                            }
                        }
                    }
                }
            } else {
                // Any other guide id ends here without clearing pendingGuide. Only "QM12sp" gets a
                // hint, placed on the pet button.
                if (GameData.getInstance().getGuideQuestId().equals("QM12sp") && petBtn != null) {
                    FingerHintPointer hint = GameData.getInstance().getFingerHint();
                    hint.showAt(petBtn.getWidth() / 2 - 35, petBtn.getHeight() / 2 - 50);
                    hint.dragging = true;
                    petBtn.addActor(hint);
                }
                return;
            }

            GameData.getInstance().pendingGuide = false;
        }
    }

    /**
     * Sets the buy-all label to the formatted total. The button is disabled when there is nothing
     * to buy or the crystals do not cover the total; a total of 3000 against 2000 crystals, for
     * instance, disables it.
     */
    public void updateBuyAllState() {
        boolean disabled = false;

        long crystal = Long.parseLong(GameSave.getInstance().getCrystal(false));
        //일괄 구매 비용 조회
        int totalCost = totalUpgradeCost();

        buyAllBtn.setText(GameUtils.formatLargeNumber(totalCost, 6));

        //구매할 것이 없거나 비용이 부족할때는 비활성화
        if (totalCost == 0 ||  (totalCost > crystal)) {
            disabled = true;
        }

        buyAllBtn.setDisabled(disabled);
    }

    //경험치 정보 갱신
    public void refreshExpBar() {
        // Account exp comes from quest "QP2", read as [level, current, max]. The bar range becomes
        // 0 to max, and the right-hand label shows the level returned by calcTripleBonus.
        double[] v = GameData.getInstance().getQuestData("QP2");

        int lv = (int) v[0];
        float cur = (float) v[1];
        float max = (float) v[2];

        int nextLv = GameUtils.calcTripleBonus("QP2", lv);

        expLbl.setText(GameUtils.localizeWithArg("other.hero.exp1", Integer.toString(lv)));
        expNextLbl.setText(
                GameUtils.localizeWithArg("other.hero.exp2", Integer.toString(nextLv)));

        expBar.setRange(0, max);
        expBar.setCurrentValue(cur);
    }

    /**
     * Reloads one grid exp bar: range 0 to getRequiredExp(row[3], row[0]), value row[2]. Nothing
     * happens if the hero has no bar.
     */
    public void refreshHeroExpBar(String key) {
        ProgressGauge expBar = (ProgressGauge)heroScroll.findActor("heroExpBarActor_" + key);

        if(expBar != null) {
            String[] row = GameData.getInstance().getHeroData(key);

            int tier = GameUtils.parseIntSafe(row[0]);
            int kind = GameUtils.parseIntSafe(row[3]);

            int cur = GameUtils.parseIntSafe(row[2]);

            expBar.setRange(0, GameData.getInstance().getRequiredExp(kind, tier));
            expBar.setCurrentValue(cur);
        }
    }

    /**
     * Sets only the value of one hero's grid bar and keeps its range. The exp-changing methods
     * call it after each change.
     */
    public void setHeroExpBar(String key, int exp){
        ProgressGauge expBar = (ProgressGauge)heroScroll.findActor("heroExpBarActor_" + key);

        if(expBar != null) {
            expBar.setCurrentValue(exp);
        }
    }


    /**
     * Replaces the option icon of an artifact panel with item[18] when that value is not empty.
     * Panels created without an option image are left as they are.
     */
    public void setItemOptionIcon(String key) {
        if (itemGrid != null) {
            try {
                Table itemTbl = (Table) itemGrid.findActor("itemInfoTbl_" + key);

                if (itemTbl != null) {
                    Image op4 = (Image) itemTbl.findActor("aOp4Img");

                    if (op4 != null) {
                        String[] item = GameData.getInstance().getHeroItem(key);

                        if (item != null) {
                            //옵션 아이콘
                            String iconKey = GameUtils.orEmptyString(item[18]);

                            if (iconKey.length() > 0) {
                                op4.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the artifact grid from getHeroItems() when heroItemsDirty is set or force is true,
     * and does nothing before the artifact page exists. Only unequipped items, those with an empty
     * row[3], are shown, six per row, and cached panels are reused. i counts shown items only.
     */
    public void refreshItemList(boolean force) {
        if (itemGrid != null && (GameData.getInstance().heroItemsDirty || force)) {
            GameData.getInstance().heroItemsDirty = false;

            LinkedHashMap keys = GameData.getInstance().getHeroItems();

            // clear() detaches the cached panels from the grid, and the loop re-adds them in the
            // map's current order.
            itemGrid.clear();
            itemKeys = "";

            int i = 0;

            for (String key : (Set<String>) keys.keySet()) {
                String[] row = (String[]) keys.get(key);

                String equip = row[3];

                //장착된 아이템은 제외
                if (equip.length() <= 0) {
                    itemKeys += (i > 0 ? "," : "") + key;

                    Table k = itemPanels.get(key);

                    if (k == null) {
                        k = createItemPanel(key, row);
                        itemPanels.put(key, k);
                    }

                    // Shown items 5, 11 and 17, counted from zero, end their rows.
                    if (i > 0 && i  % 6 == 5) {
                        itemGrid.add(k).width(100).height(100).padRight(10).row();
                    } else {
                        itemGrid.add(k).width(100).height(100).padLeft(10).padRight(10);
                    }
                } else {
                    continue;
                }
                i++;
            }

            if (itemCountLbl != null) {
                // The count covers only unequipped items and shows them against
                // getHeroItemCapacity(). For example, 14 shown items read "14 / " followed by that
                // capacity.
                itemCountLbl.setText(i + " / " + GameData.getInstance().getHeroItemCapacity());
            }
        }
    }

    /**
     * Updates the "+level" label of an artifact panel when that panel is in the grid.
     */
    public void setItemLevel(String key, int level) {
        if (itemGrid != null) {
            Label levelLb = (Label) itemGrid.findActor("itemLevelLb_" + key);

            if (levelLb != null) {
                levelLb.setText("+" + level);
            }
        }
    }

    /**
     * Shows an artifact panel's lock image when lock is "Y" and hides it otherwise.
     */
    public void setItemLock(String key, String lock) {
        if (itemGrid != null) {
            Image lockImg = (Image) itemGrid.findActor("lockImg_" + key);

            if (lockImg != null) {
                lockImg.setVisible(lock.equals("Y"));
            }
        }
    }

    /**
     * Removes the "N" label from an artifact panel. Clicking a panel removes it the same way.
     */
    public void hideNewLabel(String itemId) {
        if (itemGrid != null) {
            Label newLb = (Label) itemGrid.findActor("newLb_" + itemId);

            if (newLb != null) {
                newLb.remove();
            }
        }
    }

    //영웅 탭
    public void setHeroLevel(String key, int level) {
        // Sets the grid label to "Lv " plus level, then reloads the hero's exp bar range and value
        // from GameData.
        Label levelLb = (Label) heroPage.findActor("heroLevelLb_" + key);

        if (levelLb != null) {
            levelLb.setText("Lv " + level);
        }
        refreshHeroExpBar(key);
    }

    /**
     * Replaces a hero's grid image with the version that has no "N" suffix and shows the hero as
     * level 1.
     */
    public void setHeroImage(String key) {
        Image heroImg = (Image) heroPage.findActor("heroImg_" + key);

        if (heroImg != null) {
            heroImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + key)));
        }
        setHeroLevel(key, 1);
    }


    /**
     * Assigns heroes to the six summon slots and draws their panels. Every slot gets a new hero
     * when force is true or when heroSlot1 has no hero. The panel grid is built on the first call
     * and only refreshed on later calls. Exceptions are printed and swallowed.
     */
    public void refreshSlots(boolean force){
        try {
            String[] row = GameData.getInstance().getRecord("heroSlot1");

            boolean defaultCultistHero = GameUtils.orEmptyString(row[3]).length() <= 0;

            if(force || defaultCultistHero){
                //슬롯별 영웅 다시 배정
                for(int i=0;i<heroSlotKeys.length;i++) {
                    String key = heroSlotKeys[i];

                    row = GameData.getInstance().getRecord(key);

                    // Slots of level 5 or more ask getRandomSkillGradeId for preference 1, and
                    // lower slots ask for 0.
                    int preference = GameUtils.parseIntSafe(row[1]) >= 5 ? 1 : 0;

                    String heroKey = GameSave.getInstance().getRandomSkillGradeId(preference);

                    //최초 배정시 기본 영웅
                    if(defaultCultistHero){
                        if(key.equals("heroSlot1")){
                            heroKey = "cultistHero";
                        }else if(key.equals("heroSlot2")){
                            heroKey = "knightHero";
                        }else if(key.equals("heroSlot3")){
                            heroKey = "alchemistHero";
                        }
                    }

                    // The new hero key and a zero bought count are written to the save, and the
                    // row array is updated to match, so each reroll resets what the slot has sold.
                    GameSave.getInstance().updateRowById("datainfos", "etc1", GameUtils.getTranslation(heroKey), "etc2", GameSave.getInstance().zero, GameSave.getInstance().encodeValue(key));

                    row[3] = GameUtils.encodeString(heroKey);
                    //경험치 초기화
                    row[4] = GameUtils.encodeInt(0);
                }
            }

            // The grid holds three panels per row. The third panel, index 2, ends the first row,
            // and the last panel gets no left padding.
            if(heroSlotPanel == null) {
                heroSlotPanel = new Table().top().left();

                heroSlotScroll = new ScrollPane(heroSlotPanel, new ScrollPane.ScrollPaneStyle());

                heroSlotScroll.setFadeScrollBars(false);
                heroSlotScroll.setBounds(10, 5, 680, 355);

                subPage.addActor(heroSlotScroll);

                float scale = 210f;

                float padLeft = 15f;

                //한 줄에 3개
                for (int i = 0; i < heroSlotKeys.length; i++) {
                    String key = heroSlotKeys[i];

                    if (i == 2) {
                        heroSlotPanel.add(createSlotPanel(i, key)).width(scale).height(310).padRight(15).row();

                    } else {
                        if (i == 5) {
                            padLeft = 0f;
                        }
                        heroSlotPanel.add(createSlotPanel(i, key)).width(scale).height(310).padLeft(padLeft).padRight(15);
                    }

                    // refreshSlot runs right after each panel is added, so every widget it touches
                    // already exists.
                    refreshSlot(i, key);
                }

            }else{
                for (int i = 0; i < heroSlotKeys.length; i++) {
                     refreshSlot(i, heroSlotKeys[i]);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows "+limitLevel" on a hero's grid panel and, when refreshOwner is true, lets owner
     * refresh its buttons for that hero.
     */
    public void setHeroLevelLimit(String key, int limitLevel, boolean refreshOwner) {
        Label limitLb = (Label) heroPage.findActor("heroLevelLimitLb_" + key);

        if (limitLb != null) {
            limitLb.setText("+" + limitLevel);
        }

        if (refreshOwner) {
            owner.refreshButtonsFor(key);
        }
    }

    /**
     * Redraws summon slot i from its record: the hero name, the grade label and its colour from
     * the hero's tier, the "bought / cap" count, and the gem and crystal prices. Unlocked slots
     * show the hero actor and buy buttons, which stay enabled until the cap is reached. Locked
     * slots hide the buttons and get a dark overlay with a gem unlock button, created only once.
     */
    public void refreshSlot(int i, String key){

        String[] row2 = GameData.getInstance().getRecord(key);

        String heroKey = GameUtils.orEmptyString(row2[3]);

        int level = GameUtils.parseIntSafe(row2[1]);
        int exp_ = GameUtils.parseIntSafe(row2[4]);
        int maxLevel = GameData.getInstance().getMaxLevel(level);

        String[] heroInfo = GameData.getInstance().getHeroData(heroKey);
        int tier = GameUtils.parseIntSafe(heroInfo[3]);

        int costIndex = tier - 1;

        if (costIndex < 0) {
            costIndex = 0;
        }

        slotNameLbs[i].setText(GameUtils.localize("hero." + heroKey));
        slotLevelLbs[i].setText(GameUtils.localize("item.grade" + tier));
        slotCountLbs[i].setText(exp_ + " / " + maxLevel);

        slotLevelLbs[i].setColor(GameUtils.getColorByTier(tier));
        // Prices use Locale.KOREA grouping, so 15000 shows as "15,000".
        slotBuyGemBtns[i].setText(String.format(Locale.KOREA,"%,d", Integer.valueOf(GameData.getInstance().gemCosts[costIndex])));

        slotBuyCrystalBtns[i].setText(String.format(Locale.KOREA,"%,d", Integer.valueOf(GameData.getInstance().getUpgradeCost(level, costIndex))));

        //영웅 객체 초기화
        if(slotHeroCards[i] == null || (slotHeroCards[i] != null && !slotHeroCards[i].getName().equals(heroKey))){
            // When the hero key has changed, the old actor is detached and a new one is created.
            // Otherwise the same actor is kept.
            if(slotHeroCards[i] != null){
                slotHeroCards[i].remove();
            }
           slotHeroCards[i] = GameData.getInstance().createHeroActor(heroKey);
           slotHeroCards[i].setSize(80,110);
           slotHeroCards[i].setTouchable(Touchable.disabled);
        }

        slotHeroCards[i].setName(heroKey);

        // A level above 0 means the slot is unlocked.
        if(level > 0) {
            slotPanels[i].addActor(slotHeroCards[i]);

            //완료
            if(exp_ >= maxLevel) {
                slotBuyGemBtns[i].setDisabled(true);
                slotBuyCrystalBtns[i].setDisabled(true);
            }else{
                slotBuyGemBtns[i].setDisabled(false);
                slotBuyCrystalBtns[i].setDisabled(false);
            }
            slotBuyGemBtns[i].setVisible(true);
            slotBuyCrystalBtns[i].setVisible(true);
        }else{
            slotBuyGemBtns[i].setDisabled(true);
            slotBuyCrystalBtns[i].setDisabled(true);
            slotBuyGemBtns[i].setVisible(false);
            slotBuyCrystalBtns[i].setVisible(false);

            // The overlay is found by its "lockTbl_" name, so repeated refreshes do not stack
            // overlays.
            Table lockTbl = slotPanels[i].findActor("lockTbl_" + i);

            if (lockTbl == null) {
                lockTbl = new Table();
                lockTbl.setName("lockTbl_" + i);
                lockTbl.setBackground(GameUtils.createColoredTexture(190, 300,  new Color(0f, 0f, 0f, 0.85f)));
                lockTbl.setBounds(5,5,200,300);
                slotPanels[i].addActor(lockTbl);

                Label lv = new Label(GameUtils.localize("other.unlock"), GameUtils.getNavButtonStyle());
                lv.setAlignment(1);

                lv.setColor(Color.LIGHT_GRAY);
                lv.setBounds(55, 215, 100, 20);

                lockTbl.addActor(lv);

                Image lockImg = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
                lockImg.setBounds(85, 135, 40, 57);

                lockTbl.addActor(lockImg);

                // The unlock price comes from slotUnlockCosts by slot index, so slot index 4 shows
                // "30,000" gems.
                TextButton unlockBtn = new TextButton(String.format(Locale.KOREA,"%,d", Integer.valueOf(slotUnlockCosts[i])), GameUtils.getDarkBlueButton());
                unlockBtn.setName("lockBtn_" + i);
                unlockBtn.setBounds(35, 55, 140, 60);
                unlockBtn.getLabelCell().padBottom(25);

                lockTbl.addActor(unlockBtn);

                Image gemImg = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
                gemImg.setBounds(12, 16, 28, 28);

                unlockBtn.addActor(gemImg);

                unlockBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        TextButton btn = (TextButton) actor;

                        try {
                            // The slot index is parsed back from the button name. For example,
                            // "lockBtn_3" gives 3 and the record key heroSlot4.
                            int slotKind = Integer.parseInt(btn.getName().replace("lockBtn_", ""));
                            String key1 = heroSlotKeys[slotKind];
                            String[] row = GameData.getInstance().getRecord(key1);

                            int level = GameUtils.parseIntSafe(row[1]);

                            //젬으로 슬롯 해금
                            if (level <= 0) {
                                int value = slotUnlockCosts[slotKind];

                                int gemCnt = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));

                                if (value > gemCnt) {
                                    DamageDialog message = GameUtils.getMessageDialog();
                                    message.showTitle(GameUtils.localize("error.buy.gem"));

                                    getStage().addActor(message);

                                    return;
                                }
                                GameSave.getInstance().changeGem(false, value);
                                GameData.getInstance().refreshResources();

                                // Level 1 is saved and set in the row, and that makes the slot
                                // count as unlocked in later checks. The existing hero actor is
                                // then shown and the overlay removed.
                                GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().one, GameSave.getInstance().encodeValue(key1));
                                row[1] = GameUtils.encodeInt(1);

                                slotPanels[slotKind].addActor(slotHeroCards[slotKind]);

                                // findActor searches this screen's whole actor tree, so it reaches
                                // the overlay inside the slot panel.
                                Table lockPanel = (Table) findActor("lockTbl_" + slotKind);

                                if (lockPanel != null) {
                                    lockPanel.remove();
                                }

                                slotBuyGemBtns[slotKind].setVisible(true);
                                slotBuyCrystalBtns[slotKind].setVisible(true);
                                slotBuyGemBtns[slotKind].setDisabled(false);
                                slotBuyCrystalBtns[slotKind].setDisabled(false);

                                SoundManager.getInstance().playEffect("btnClick1");

                                DamageDialog message = GameUtils.getMessageDialog();
                                message.showTitle(GameUtils.localize("other.unlock"));
                                getStage().addActor(message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * True when the hero tab is the open one.
     */
    private boolean barHeroBtnChecked() {
        return heroTabBtn.isChecked();
    }

    /**
     * Updates the summon level bar and its label from quest "QAh", and starts the badge animation
     * when a level has been reached but not yet claimed. The widgets are looked up by name inside
     * subPage, so subPage must exist.
     */
    public void refreshSummonBar() {
        String actorName = "h";

        double[] info = GameData.getInstance().getQuestData("QA" + actorName);
        int level = (int) info[0];
        int exp = (int) info[1];

        // getSummonLevel maps total exp to a level index. The label shows index + 1, capped at the
        // table length: with a table of 10 entries, index 3 shows 4 and index 9 shows 10.
        int targetLevelIndex = GameData.getInstance().getSummonLevel(actorName, exp);
        int prevLevelIndex = targetLevelIndex + 1;

        if (targetLevelIndex >= GameData.getInstance().getSummonLevelTable(actorName).length - 1) {
            prevLevelIndex = GameData.getInstance().getSummonLevelTable(actorName).length;
        }
        int total = GameData.getInstance().getLevelExp(actorName, targetLevelIndex);
        // count is the exp earned inside the current level, and the bar shows it against that
        // level's total.
        int count = exp - GameData.getInstance().getLevelStartExp(actorName, targetLevelIndex);

        //완료 상태시 애니매이션 추가
        if (targetLevelIndex > level || (targetLevelIndex >= level && count > total)) {

            // The animation starts when the reached index is above the claimed level in info[0],
            // or equal to it with count beyond the level's total.
            NoticeActor noticeAction = subPage.findActor("summonPerActor_" + actorName);

            if (noticeAction != null) {
                noticeAction.animating = true;
            }
        }

        Label levelLb = subPage.findActor("summonLb_" + actorName);

        if (levelLb != null) {
            levelLb.setText(GameUtils.localize("other.summon.level") + " " + prevLevelIndex);
        }

        ProgressGauge bar = (ProgressGauge)subPage.findActor("summonLvBar_" + actorName);

        if (bar != null) {
            bar.setRange(0, total);
            bar.setCurrentValue(count);
        }
    }

    /**
     * Bobs each visible slot arrow while select mode is on, and the arrow's name holds its
     * direction. At 0.3 units per call, an arrow takes 20 calls to travel from base + 3 to base -
     * 3 and turn around.
     */
    @Override
    public void act(float delta) {
        super.act(delta);


        //선택 모드에서 화살표 위아래 이동
        if (selecting) {
            for (int i = 0; i < slotArrows.length; i++) {
                Image arrow = slotArrows[i];

                if (arrow.isVisible()) {
                    if (arrow.getName().equals("down")) {
                        arrow.setY(arrow.getY() - 0.3f);

                        if (arrow.getY() <= arrowBaseY - 3) {
                            arrow.setName("up");
                        }
                    } else {
                        arrow.setY(arrow.getY() + 0.3f);

                        if (arrow.getY() >= arrowBaseY + 3) {
                            arrow.setName("down");
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the badge flags for each group whose argument is above 0, then sets the four tab
     * and pet badges and the menu badge from the flags, including flags not recomputed on this
     * call. slotCheck covers heroes ready to level, shopCheck covers shop purchases left or
     * unlocked slots below their cap, and artifactCheck covers the stage-key condition below.
     */
    public void updateNoticeIcons(int slotCheck, int shopCheck, int artifactCheck) {
        //레벨업 가능 유무 체크
        if (slotCheck > 0) {
            canLevelUp = false;

            HashMap keys = GameData.getInstance().getHeroMap();

            for (String key : (Set<String>) keys.keySet()) {
                String[] row = (String[]) keys.get(key);

                if (row != null) {
                    int heroRank = GameUtils.parseIntSafe(row[0]);
                    int slotKind = GameUtils.parseIntSafe(row[3]);

                    if (GameUtils.parseIntSafe(row[2]) >= GameData.getInstance().getRequiredExp(slotKind, heroRank)) {
                        canLevelUp = true;
                        break;
                    }
                }
            }
        }

        //특별 상점 구매 가능 여부
        if (shopCheck > 0) {
            // hasSlotNotice is reset here, so the slot loop below runs on every shop check.
            // Finding an unlocked slot below its cap turns on both flags.
            hasShopNotice = false;
            hasSlotNotice = false;
            String[] row = GameData.getInstance().getRecord("heroShopItem1");
            if (row != null) {
                int count = GameUtils.parseIntSafe(row[1]);
                int max = Integer.parseInt(row[2]);

                int remain = max - count;

                if (remain > 0) {
                    hasShopNotice = true;

                    if(notificationIcon != null){
                        notificationIcon.setVisible(true);
                    }
                }else{
                    if(notificationIcon != null){
                        notificationIcon.setVisible(false);
                    }
                }
            }

            //슬롯 중 레벨업 구매 가능한 것이 있는지 체크
            if (!hasSlotNotice) {
                for (int i = 0; i < heroSlotKeys.length; i++) {
                    String key = heroSlotKeys[i];
                    String[] slotRow = GameData.getInstance().getRecord(key);

                    if (slotRow != null) {
                        int level = GameUtils.parseIntSafe(slotRow[1]);

                        if (level > 0 && GameUtils.parseIntSafe(slotRow[4]) < GameData.getInstance().getMaxLevel(level)) {
                            hasShopNotice = true;
                            hasSlotNotice = true;
                            break;
                        }
                    }
                }
            }
        }

        //펫 소환 가능 여부 조회
        if (artifactCheck > 0) {
            // The whole scan is skipped when there are no skill stones.
            hasSummonNotice = false;
            long skillStone = Long.parseLong(GameSave.getInstance().getSkillStone(false));

            if(skillStone > 0L) {
                int[][] costs = GameData.getInstance().costTable;

                for (int i = 0; i < GameData.getInstance().stageKeys.length; i++) {
                    String key = GameData.getInstance().stageKeys[i];
                    String[] row = GameData.getInstance().getRecord(key);

                    int rank = GameUtils.parseIntSafe(row[2]);

                    if (rank <= 0) {
                        continue;
                    }

                    int count = GameUtils.parseIntSafe(row[1]);

                    // A ranked key qualifies in one of two cases. Either count is at or above
                    // thresholdTable[i][rank], rank is below 6 and the stones cover
                    // costTable[i][rank]. Or count is below the threshold and the stones cover
                    // calcStatValue(key, row[0], count, 0).
                    if ((count >= GameData.getInstance().thresholdTable[i][rank] && rank < 6 && (skillStone >= costs[i][rank]))
                            || (count < GameData.getInstance().thresholdTable[i][rank] && (skillStone >= GameUtils.calcStatValue(key, row[0], count, 0f)))) {

                        hasSummonNotice = true;
                        break;
                    }
                }
            }
        }

        //구매 강제 알림
        if (GameData.getInstance().artifactsDirty) {
            // The artifact badge follows artifactsDirty directly and is not tied to artifactCheck.
            artifactTabNotice.setVisible(true);
        }else {
            artifactTabNotice.setVisible(false);
        }

        heroTabNotice.setVisible(canLevelUp);
        summonTabNotice.setVisible(hasShopNotice);
        petFlyNotice.setVisible(hasSummonNotice);

        // The menu badge lights when any one of the four conditions holds.
        if (menuNoticeIcon != null) {
            menuNoticeIcon.setVisible(((canLevelUp) || (hasShopNotice) || (hasSummonNotice) || (GameData.getInstance().artifactsDirty)));
        }
    }

    /**
     * Hides the buy-all button and resets its timer. It does nothing when the button does not
     * exist or is already hidden.
     */
    public void hideBuyAllButton() {
        if (buyAllBtn != null && buyAllBtn.isVisible()) {
            buyAllTimer = 0;
            buyAllBtn.setVisible(false);
        }
    }

    /**
     * Redraws the five equip slots from getTeamNames(). An open slot with a hero shows its grade
     * plate and art, an open empty slot shows the "101Plus" plate, and a locked slot shows a lock
     * image and the play level that opens it. Drawables are replaced only when the cached name
     * differs.
     */
    public void refreshHeroSlots(String batchId, boolean refresh, int heroIndex) {
        // A non-empty batch id is saved as the hero deck choice through putBatch. An empty one
        // leaves the saved choice unchanged.
        if (batchId.length() > 0) {
            GameSave.getInstance().putBatch("Hero", batchId);
        }

        // One entry per team slot, empty where the slot has no hero.
        String[] keys = GameData.getInstance().getTeamNames();

        for (int i = 0; i < keys.length; i++) {
            if (GameData.getInstance().isHeroSlotUnlocked(i)) {

                String key = keys[i];

                if (key.length() > 0) {
                    String[] row = GameData.getInstance().getHeroData(key);

                    // The slot plate follows the hero's grade: "weapon" plus row[3].
                    String iconKey = "weapon" + GameUtils.orEmptyString(row[3]);

                    if (!slotWeaponIcons[i].equals(iconKey)) {
                        slotGroups[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconKey)));
                    }

                    slotWeaponIcons[i] = iconKey;

                    // The image name also serves as the cached hero key, so a new drawable is
                    // built only when the key changes.
                    if (!slotHeroImgs[i].getName().equals(key)) {
                        slotHeroImgs[i].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + key)));
                    }

                    slotHeroImgs[i].setName(key);

                    if (i == 4) {
                        equipInfoLb.setVisible(false);
                    }
                } else {
                    if (!slotWeaponIcons[i].equals("101Plus")) {
                        slotGroups[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
                    }
                    slotWeaponIcons[i] = "101Plus";
                    slotHeroImgs[i].setDrawable(null);
                    slotHeroImgs[i].setName("");

                    // In slot 4, an open empty slot shows the hint label again and drops any lock
                    // widgets left over from its locked state.
                    if (i == 4) {
                        equipInfoLb.setVisible(true);

                        Image lockImg = (Image) slotGroups[i].findActor("lockImg");
                        Label lockLb = (Label) slotGroups[i].findActor("lockLb");

                        if (lockImg != null) {
                            lockImg.remove();
                        }
                        if (lockLb != null) {
                            lockLb.remove();
                        }
                    }
                }
            } else {
                // A locked slot gets a plate, a lock image and the play level that opens it. The
                // widgets are added once and found again by name on later calls.
                if (slotGroups[i].getBackground() == null) {
                    slotGroups[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101")));
                }

                Image lockImg = (Image) slotGroups[i].findActor("lockImg");

                if (lockImg == null) {
                    Image lockImage = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
                    lockImage.setName("lockImg");
                    lockImage.setBounds(35, 33, 50, 55);
                    lockImage.setTouchable(Touchable.disabled);
                    slotGroups[i].addActor(lockImage);

                    // playLevels[i] is shown as the requirement for opening slot i.
                    Label lockLb = new Label(GameUtils.localize("other.playLevel") + " " + GameData.getInstance().playLevels[i], GameUtils.getNavButtonStyle());
                    lockLb.setName("lockLb");
                    lockLb.setAlignment(1);
                    lockLb.setBounds(10, 10, 100, 20);
                    lockLb.setFontScale(0.65f);
                    lockLb.setTouchable(Touchable.disabled);
                    lockLb.setColor(1, 1, 1, 0.55f);

                    slotGroups[i].addActor(lockLb);
                }
            }
        }

        //장착중인 영웅 버튼에 E 표시
        for (int i = 0; i < slotEquipLbs.length; i++) {
            // addActor moves the slot's "E" label onto the equipped hero's grid button and takes
            // it off any button it was on before.
            Label equipLb = slotEquipLbs[i];

            String key = keys[i];

            if (key.length() > 0) {
                ImageButton btn = (ImageButton) heroScroll.findActor("heroBtn_" + key);

                if (btn != null) {
                    // Fixed offset near the top-right corner of the 110-wide hero button.
                    equipLb.setPosition(90, 75);
                    btn.addActor(equipLb);
                }
            } else {
                equipLb.remove();
            }
        }

        // With refresh true, owner is also told which slot changed, and an open help dialog is
        // closed.
        if (refresh) {
            if(owner != null){
                owner.refreshSlots(heroIndex);
            }

           if(GameUtils.helpDialog != null && GameUtils.helpDialog.isVisible()) {
               GameUtils.helpDialog.hide();
           }
        }
    }

    /**
     * Builds the artifact page on its first call: a help bar with merge and sort buttons, a frame,
     * an item count and the scrolling grid, then fills the grid with force true. Later calls
     * refresh the grid only when the items are marked dirty.
     */
    public void showItemSection() {
        if (itemPage == null) {
            itemPage = new Table();
            itemPage.setBounds(0, 10, 720, 540);
            addActor(itemPage);

            Table btnPanel = new Table();
            btnPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
            btnPanel.setBounds(10, 500, 700, 50);

            itemPage.addActor(btnPanel);

            Image noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));

            noticeIcon.setBounds(10, 10, 30, 30);
            btnPanel.addActor(noticeIcon);

            Label helpLbl = new Label(GameUtils.localize("other.hero.artifact.help"), GameUtils.getNavButtonStyle());
            helpLbl.setBounds(50, 10, 150, 30);
            helpLbl.setFontScale(0.9f);
            helpLbl.setAlignment(8);
            helpLbl.setColor(Color.LIGHT_GRAY);

            btnPanel.addActor(helpLbl);

            TextButton mergeItemBtn = new TextButton(GameUtils.localize("other.merge.heroItem"), GameUtils.getGreenDarkButton());
            mergeItemBtn.setBounds(btnPanel.getWidth() - 135, 2, 120, 46);
            mergeItemBtn.getLabel().setFontScale(0.8f);
            if(!GameSave.getInstance().getLanguage().equals("ko")){
                mergeItemBtn.getLabel().setFontScale(0.7f);
            }
            btnPanel.addActor(mergeItemBtn);

            mergeItemBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (heroItemMergeDialog == null) {
                        WindowStyle popupCfg = new WindowStyle();
                        popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                        popupCfg.background = GameUtils.getDimBackground();

                        heroItemMergeDialog = new HeroMergeScreen("", popupCfg, HeroScreen.this);

                        GameUtils.dialogs.put("heroItemMergeDialog", heroItemMergeDialog);

                    }

                    heroItemMergeDialog.openPopup();
                    heroItemMergeDialog.show(getStage(), null);
                    heroItemMergeDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 600, 700, 1200);
                }
            });

            TextButton sortBtn = new TextButton(GameUtils.localize("other.sort"), GameUtils.getGreenButton());
            sortBtn.setBounds(mergeItemBtn.getX() - 95, 5, 80, 40);
            sortBtn.getLabel().setFontScale(0.8f);
            sortBtn.getLabelCell().padBottom(20).padRight(4);
            btnPanel.addActor(sortBtn);

            Image sortIcon = new Image(GameUtils.getAtlas("gui").findRegion("sort"));
            sortIcon.setBounds(10, 13, 20, 14);
            sortBtn.addActor(sortIcon);


            // Sorts the item map in place. The entries are copied out, ordered with
            // itemComparator, and put back into the same LinkedHashMap after it is cleared, so its
            // iteration follows the sorted order. The grid is then redrawn with force true.
            sortBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        LinkedHashMap items = GameData.getInstance().getHeroItems();

                        if (items != null && items.size() > 0) {
                            sortedEntries.clear();
                            // 엔트리 셋 복사
                            for (Object obj : items.entrySet()) {
                                sortedEntries.add((Map.Entry) obj);
                            }

                            sortedEntries.sort(itemComparator);

                            items.clear();
                            for (Map.Entry<String, String[]> entry : sortedEntries) {
                                items.put(entry.getKey(), entry.getValue());
                            }

                            refreshItemList(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            Image frame = new Image(GameUtils.getAtlas("gui").findRegion("64"));

            frame.setBounds(-30, 10, 775, 460);
            itemPage.addActor(frame);

            Image backpackIcon = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Backpack"));
            // The backpack icon and the count label sit just above the frame's top edge, near the
            // middle of the page.
            backpackIcon.setBounds((itemPage.getWidth() / 2) - 55, frame.getY() + frame.getHeight(), 24, 24);
            backpackIcon.setTouchable(Touchable.disabled);
            itemPage.addActor(backpackIcon);

            itemCountLbl = new Label("", GameUtils.getPanelButtonStyle());
            itemCountLbl.setBounds((itemPage.getWidth() / 2) - 10, backpackIcon.getY(), 40, 24);
            itemCountLbl.setFontScale(0.8f);
            itemCountLbl.setAlignment(1);
            itemCountLbl.setTouchable(Touchable.disabled);
            itemPage.addActor(itemCountLbl);

            itemGrid = new Table().top().left();

            itemScroll = new ScrollPane(itemGrid, new ScrollPane.ScrollPaneStyle());
            itemScroll.setFadeScrollBars(false);
            itemScroll.setBounds(35, 25, 680, 420);

            itemPage.addActor(itemScroll);

            // force true fills the new grid even when the dirty flag is clear.
            refreshItemList(true);
        } else {
            refreshItemList(false);
        }
    }

    //소환 정보 패널 제작
    public Table createSummonRow() {
        // Builds the summon info row: an effect widget, the summon level bar and its label, the
        // clickable level badge, and the single-summon button.
        Table tblInfo = new Table();
        tblInfo.setBounds(0, 370, 700, 130);
        tblInfo.setName("tblInfo_buy");
        tblInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

        SkillEffectWidget effectPanel = new SkillEffectWidget();
        effectPanel.setPosition(15, 0);
        effectPanel.setType("h");
        tblInfo.addActor(effectPanel);

        String actorName = "h";

        double[] info = GameData.getInstance().getQuestData("QAh");
        int level = (int) info[0];
        int exp = (int) info[1];

        int targetLevelIndex = GameData.getInstance().getSummonLevel(actorName, exp);
        // Same level arithmetic as in refreshSummonBar.
        int prevLevelIndex = targetLevelIndex + 1;

        if (targetLevelIndex >= GameData.getInstance().getSummonLevelTable(actorName).length - 1) {
            prevLevelIndex = GameData.getInstance().getSummonLevelTable(actorName).length;
        }
        int total = GameData.getInstance().getLevelExp(actorName, targetLevelIndex);
        int count = exp - GameData.getInstance().getLevelStartExp(actorName, targetLevelIndex);


        // The bar's range is this level's exp span and its value is the exp earned within it. It
        // uses the shared orange barStyle.
        ProgressGauge progressBar = new ProgressGauge(0, total, 1, false, 260, 22, barStyle);
        progressBar.setName("summonLvBar_" + actorName);
        progressBar.setBounds(220, 32, 260, 22);

        progressBar.setCurrentValue(count);
        tblInfo.addActor(progressBar);

        NoticeActor poImage = new NoticeActor(actorName);
        poImage.setBounds(progressBar.getX() - 7.5f, progressBar.getY() + 25, 40, 40);
        poImage.setName("summonPerActor_" + actorName);
        tblInfo.addActor(poImage);

        Label levelLb = new Label(GameUtils.localize("other.summon.level") + " " + prevLevelIndex, GameUtils.getNavButtonStyle());
        levelLb.setName("summonLb_" + actorName);
        levelLb.setBounds(progressBar.getX() + 40, progressBar.getY() + 32, 200, 25);
        levelLb.setTouchable(Touchable.disabled);
        tblInfo.addActor(levelLb);

        //완료 상태시 애니매이션 추가
        if (targetLevelIndex > level) {
            // Here only a reached index above the claimed level starts the animation.
            poImage.animating = true;
        }

        // A tap on an animating badge claims the level reward. A tap on a still badge shows the
        // reward table in SummonDialog instead.
        poImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    NoticeActor noticeActor = (NoticeActor) event.getTarget();

                    if (noticeActor != null) {
                        String key = noticeActor.name;

                        if (noticeActor.animating) {
                            //9단계 이상은 영웅 선택 팝업 출력
                            int questLevel = (int) GameData.getInstance().getQuestData("QAh")[0];

                            // The claimed level decides the flow. From 9 on, the selection panel
                            // opens first, and its success callback hides the panel and claims
                            // with the chosen key. Below 9, summonHero picks random heroes.
                            if (questLevel >= 9) {

                                if (summonDialog == null) {
                                    WindowStyle popupCfg = new WindowStyle();
                                    popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                                    popupCfg.background = GameUtils.getDarkestBackground();

                                    summonDialog = new HeroSelectPanel("", popupCfg);
                                    summonDialog.selectionListener = new InputCallback() {
                                        @Override
                                        public void onSuccess(String val) {

                                            try {
                                                summonDialog.hide(null);
                                                summonHero(noticeActor, val);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String val) {

                                        }
                                    };
                                }
                                // refreshSelection runs on every opening, so the panel is refilled
                                // each time it is shown.
                                summonDialog.refreshSelection("heroSummon",1);

                                summonDialog.show(getStage(), null);
                                summonDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
                            }else{
                                summonHero(noticeActor, "");
                            }

                        } else {
                            // A badge with no pending reward opens SummonDialog for the badge's
                            // name. The dialog is shared through GameUtils.dialogs as
                            // "itemPerDialog".
                            SummonDialog itemDialog = (SummonDialog) GameUtils.dialogs.get("itemPerDialog");

                            if (itemDialog == null) {
                                WindowStyle popupCfg = new WindowStyle();
                                popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

                                popupCfg.background = GameUtils.getDimBackground();

                                itemDialog = new SummonDialog("", popupCfg);
                                GameUtils.dialogs.put("itemPerDialog", itemDialog);

                            }
                            itemDialog.showItem(key);
                            itemDialog.show(getStage(), null);
                            itemDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600, 800);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Single summon for a fixed 1000 crystals, and the "1,000" label matches that cost. The
        // reward panel gets this screen as its callback and runs the summon.
        summonCrystalBtn = new TextButton("1,000", GameUtils.getGreenButton());
        summonCrystalBtn.setBounds(530, 15, 160, 90);
        summonCrystalBtn.getLabelCell().width(80).padBottom(30).padTop(20);

        tblInfo.addActor(summonCrystalBtn);

        Image summonImg = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
        summonImg.setBounds(15, 22, 26, 26);

        summonCrystalBtn.addActor(summonImg);

        Label summonInfo = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 1"), GameUtils.getNavButtonStyle());
        summonInfo.setBounds(0, 55, 160, 20);
        summonInfo.setAlignment(1);
        summonInfo.setFontScale(0.9f);

        summonCrystalBtn.addActor(summonInfo);


        summonCrystalBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                try {

                    // Only the balance is checked in this handler. Nothing is deducted here before
                    // summonCrystal is called.
                    long cost = 1000L;

                    if (cost > Long.parseLong(GameSave.getInstance().getCrystal(false))) {

                        if (getStage() != null) {
                            GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.crystal"));
                        }
                        return;
                    }

                    SummonPanel networkClient = GameUtils.showBoxRewardDialog(getStage());
                    networkClient.setCallback(HeroScreen.this);

                    networkClient.openPopup();
                    networkClient.summonCrystal((int) cost, 1);

                    GameData.getInstance().refreshResources();

                } catch (Exception ex) {
                    ex.getSuppressed();
                }
            }
        });

        return tblInfo;
    }

    /**
     * Builds one artifact tile from the item row: [0] icon, [1] upgrade level, [2] grade, [4] lock
     * flag, [5] new flag, [15] to [17] option icons, [18] equip effect. Children are named with
     * the item key so later updates can find them.
     */
    public Table createItemPanel(String name, String[] row) {
        String iconName = GameUtils.orEmptyString(row[0]);
        int itemLevel = GameUtils.parseIntSafe(row[1]);
        int grade = GameUtils.parseIntSafe(row[2]);
        String lockFlag = GameUtils.orEmptyString(row[4]);
        String newFlag = GameUtils.orEmptyString(row[5]);
        String option1Icon = GameUtils.orEmptyString(row[15]);
        String option2Icon = GameUtils.orEmptyString(row[16]);
        String option3Icon = GameUtils.orEmptyString(row[17]);
        String equipEffect = GameUtils.orEmptyString(row[18]);

        String gradePlate = "weapon" + grade;

        Table itemInfoTbl = new Table();
        itemInfoTbl.setName("itemInfoTbl_" + name);
        itemInfoTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gradePlate)));
        itemInfoTbl.setBounds(0, 0, 100, 100);
        itemInfoTbl.setTouchable(Touchable.enabled);

        Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion(iconName));
        itemImg.setName("itemImg_" + name);
        itemImg.setBounds(20, 20, 60, 60);
        itemImg.setTouchable(Touchable.disabled);

        itemInfoTbl.addActor(itemImg);

        Label topLevelLb = new Label("", GameUtils.getPanelButtonStyle());
        topLevelLb.setName("itemLevelLb_" + name);
        topLevelLb.setBounds(itemImg.getX(), 10, 60, 20);
        topLevelLb.setAlignment(1);
        topLevelLb.setFontScale(0.95f);
        topLevelLb.setTouchable(Touchable.disabled);

        itemInfoTbl.addActor(topLevelLb);

        if (itemLevel > 0) {
            topLevelLb.setText("+" + itemLevel);
        } else {
            topLevelLb.setText("");
        }

        // The top-left option slot shows the equip-effect icon, or a placeholder plate from grade
        // 2 up. Grades below 2 with no effect get no image, so setItemOptionIcon has nothing to
        // update on them.
        Image optionImg = null;

        //장비 효과
        if (equipEffect.length() > 0) {

            optionImg = new Image(GameUtils.getAtlas("icon").findRegion(equipEffect));

        } else if (grade >= 2) {
            optionImg = new Image(GameUtils.getAtlas("icon").findRegion("pass_num_bg"));
        }

        if (optionImg != null) {

            optionImg.setName("aOp4Img");
            optionImg.setBounds(5, 76, 18, 18);
            optionImg.setTouchable(Touchable.disabled);

            itemInfoTbl.addActor(optionImg);
        }

        // Up to three option icons are stacked down the left edge at y 54, 32 and 10. An empty
        // value leaves its position blank.
        if (option1Icon.length() > 0) {
            Image btlItemImg = new Image(GameUtils.getAtlas("icon").findRegion(option1Icon));
            btlItemImg.setBounds(5, 54, 18, 18);
            btlItemImg.setTouchable(Touchable.disabled);
            itemInfoTbl.addActor(btlItemImg);
        }

        if (option2Icon.length() > 0) {
            Image btlItemImg = new Image(GameUtils.getAtlas("icon").findRegion(option2Icon));
            btlItemImg.setBounds(5, 32, 18, 18);
            btlItemImg.setTouchable(Touchable.disabled);
            itemInfoTbl.addActor(btlItemImg);
        }

        if (option3Icon.length() > 0) {
            Image btlItemImg = new Image(GameUtils.getAtlas("icon").findRegion(option3Icon));
            btlItemImg.setBounds(5, 10, 18, 18);
            btlItemImg.setTouchable(Touchable.disabled);
            itemInfoTbl.addActor(btlItemImg);
        }

        Image lockImg = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
        lockImg.setName("lockImg_" + name);
        lockImg.setBounds(76, 10, 18, 20);
        lockImg.setTouchable(Touchable.disabled);

        itemInfoTbl.addActor(lockImg);

        lockImg.setVisible(lockFlag.equals("Y"));

        if (newFlag.equals("Y")) {
            Label newLb = new Label("N", GameUtils.getPanelButtonStyle());
            newLb.setName("newLb_" + name);
            newLb.setBounds(80, 10, 20, 20);
            newLb.setColor(Color.RED);
            newLb.setFontScale(0.85f);
            newLb.setTouchable(Touchable.disabled);

            itemInfoTbl.addActor(newLb);
        }

        // The tile itself is the touch target, since none of its children are touchable. The key
        // is the tile's name without "itemInfoTbl_". Opening the info popup also removes the new
        // marker.
        itemInfoTbl.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    Table itemTbl = (Table) event.getTarget();

                    if (itemTbl != null && !itemTbl.getName().equals("")) {
                        String key = event.getTarget().getName().replace("itemInfoTbl_", "");

                        //아이템 정보 팝업 출력
                        openItemInfo(key);

                        //New 라벨 제거
                        Label newLb = (Label) itemTbl.findActor("newLb_" + key);

                        if (newLb != null) {
                            newLb.remove();

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return itemInfoTbl;
    }


    //영웅 정보 표시용 영역 제작
    public Table createHeroPanel(String name) {
        // Builds one hero tile from the hero row: [0] level, [2] exp, [3] rank, [11] bonus level,
        // [14] lock flag. A hero at level 0 or less uses the image name with an "N" suffix and no
        // level text, and setHeroImage swaps that image later.
        String[] row = GameData.getInstance().getHeroData(name);

        int currentLevel = GameUtils.parseIntSafe(row[0]);
        int heroLevel = GameUtils.parseIntSafe(row[11]);
        int rank = GameUtils.parseIntSafe(row[3]);
        int exp = GameUtils.parseIntSafe(row[2]);

        int max = GameData.getInstance().getRequiredExp(rank, currentLevel);

        String isLock = GameUtils.orEmptyString(row[14]);

        Table heroInfoTbl = new Table();
        heroInfoTbl.setName("heroInfoTbl_" + name);
        heroInfoTbl.setBounds(0, 0, 110, 140);

        String gray = "";

        //소환 되기 전에는 회색 처리
        if (currentLevel <= 0) {
            gray = "N";
        }

        String gradePlate = "weapon" + rank;

        ImageButton imgBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gradePlate)));
        imgBtn.setName("heroBtn_" + name);
        imgBtn.setBounds(0, 30, 110, 110);

        Image heroImg = new Image(GameUtils.getAtlas("icon").findRegion("hero_" + name + gray));
        heroImg.setName("heroImg_" + name);
        heroImg.setBounds(5, 5, 100, 100);

        imgBtn.addActor(heroImg);

        if(isLock.equals("Y")){
            Image imgLock = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
            imgLock.setName("lockImg_" + name);
            imgLock.setBounds(88, 9, 16, 18);
            imgLock.setTouchable(Touchable.disabled);
            imgBtn.addActor(imgLock);
        }

        Label levelLimitLbl = new Label("", GameUtils.getPanelButtonStyle());
        levelLimitLbl.setName("heroLevelLimitLb_" + name);
        levelLimitLbl.setBounds(8, imgBtn.getY() + 55, 20, 20);
        levelLimitLbl.setFontScale(0.93f);
        levelLimitLbl.setColor(Color.CHARTREUSE);
        levelLimitLbl.setTouchable(Touchable.disabled);

        imgBtn.addActor(levelLimitLbl);

        if(heroLevel > 0){
            levelLimitLbl.setText("+" + heroLevel);
        }

        Label heroLvlLbl = new Label("", GameUtils.getSecondaryButtonStyle());
        heroLvlLbl.setName("heroLevelLb_" + name);
        heroLvlLbl.setBounds(5, 7, 100, 20);
        heroLvlLbl.setAlignment(1);
        heroLvlLbl.setFontScale(0.9f);

        imgBtn.addActor(heroLvlLbl);

        if(currentLevel > 0){
            heroLvlLbl.setText("Lv " + currentLevel);
        }

        heroInfoTbl.addActor(imgBtn);

        // The exp bar runs from 0 to getRequiredExp(rank, level), the same bound that
        // refreshNotices compares against.
        ProgressGauge expBar = new ProgressGauge(0, max, 1, false, 100, 22, barStyle);
        expBar.setName("heroExpBarActor_" + name);
        expBar.setBounds(5, 4, 100, 22);
        expBar.setCurrentValue(exp);

        heroInfoTbl.addActor(expBar);

        // The key is recovered from the button name, so "heroBtn_knightHero" opens knightHero.
        imgBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    ImageButton btn = (ImageButton) actor;

                    String name = btn.getName().replace("heroBtn_", "");

                    if(name.length() > 0){
                        openHeroDetail(name);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return heroInfoTbl;
    }

    //슬롯용 panel UI 제작
    public Table createSlotPanel(int index, String name){
        // Builds one summon slot panel and stores its widgets in the per-index arrays that
        // refreshSlot fills. The set icon and both buy buttons carry the slot key in their names.
        slotPanels[index] = new Table();
        slotPanels[index].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal")));

        Image parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        parchment.setBounds(10, 260, 190, 40);

        slotPanels[index].addActor(parchment);

        slotNameLbs[index] = new Label("", GameUtils.getNavButtonStyle());
        slotNameLbs[index].setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), parchment.getHeight());
        slotNameLbs[index].setAlignment(1);
        slotNameLbs[index].setFontScale(0.85f);
        slotNameLbs[index].setTouchable(Touchable.disabled);
        slotPanels[index].addActor(slotNameLbs[index]);

        //등급
        slotLevelLbs[index] = new Label("", GameUtils.getNavButtonStyle());
        slotLevelLbs[index].setBounds(10, slotNameLbs[index].getY() -35, 30, 20);
        slotLevelLbs[index].setAlignment(8);
        slotLevelLbs[index].setFontScale(0.95f);
        slotLevelLbs[index].setTouchable(Touchable.disabled);
        slotPanels[index].addActor(slotLevelLbs[index]);

        // The set icon opens HeroSlotPopup for its slot only while that slot is unlocked, meaning
        // row[1] is above 0.
        StateIcon slotSetBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("Color_ICON_Option"),
                20, 170, (int) slotNameLbs[index].getY() - 39, 28, 28);
        slotSetBtn.setName("slotSetIcon_" + name);

        slotPanels[index].addActor(slotSetBtn);

        slotSetBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {

                    Actor actor = event.getTarget();

                    if (actor != null && actor.getName() != null) {
                        String key = actor.getName().replace("slotSetIcon_", "");

                        String[] slotRow = GameData.getInstance().getRecord(key);

                        //해금된 슬롯만
                        if (GameUtils.parseIntSafe(slotRow[1]) > 0) {

                            if (heroSlotDialog == null) {
                                WindowStyle config = new WindowStyle();
                                config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                config.background = GameUtils.getDarkestBackground();

                                heroSlotDialog = new HeroSlotPopup("", config, HeroScreen.this);
                                GameUtils.dialogs.put("heroSlotDialog", heroSlotDialog);
                            }
                            if (getStage() != null) {
                                heroSlotDialog.showItem(key);
                                heroSlotDialog.show(getStage(), null);
                                heroSlotDialog.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 380, 500, 800);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        slotCountLbs[index] = new Label("", GameUtils.getNavButtonStyle());
        slotCountLbs[index].setBounds(85, 85, 40, 20);
        slotCountLbs[index].setAlignment(1);
        slotCountLbs[index].setTouchable(Touchable.disabled);
        slotPanels[index].addActor(slotCountLbs[index]);

        slotBuyGemBtns[index] = new TextButton("", GameUtils.getGreenButton());
        slotBuyGemBtns[index].setBounds(10, 20, 90, 55);
        slotBuyGemBtns[index].setName("slotBuyBtn1_" + name);
        slotBuyGemBtns[index].getLabelCell().padLeft(22.0f);
        slotBuyGemBtns[index].getLabel().setFontScale(0.8f);


        slotPanels[index].addActor(slotBuyGemBtns[index]);

        Image gemImage = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
        gemImage.setBounds(6, 16, 22, 22);

        slotBuyGemBtns[index].addActor(gemImage);

        slotBuyCrystalBtns[index] = new TextButton("", GameUtils.getGreenButton());
        slotBuyCrystalBtns[index].setBounds(110, slotBuyGemBtns[index].getY(), slotBuyGemBtns[index].getWidth(), slotBuyGemBtns[index].getHeight());
        slotBuyCrystalBtns[index].setName("slotBuyBtn2_" + name);
        slotBuyCrystalBtns[index].getLabelCell().padLeft(22.0f);
        slotBuyCrystalBtns[index].getLabel().setFontScale(0.8f);

        Image crystalImage = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
        crystalImage.setBounds(4, 14, 28, 28);

        slotBuyCrystalBtns[index].addActor(crystalImage);

        slotPanels[index].addActor(slotBuyCrystalBtns[index]);

        //클릭 동작 제작
        slotBuyGemBtns[index].addListener(new ChangeListener() {
            // Both buy buttons recover the record key from their names and pass it to
            // buyHeroLevel.
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    String key = ((TextButton) actor).getName().replace("slotBuyBtn1_", "");
                    buyHeroLevel(key, "gem");

                    GameData.getInstance().refreshResources();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        slotBuyCrystalBtns[index].addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    String key = ((TextButton) actor).getName().replace("slotBuyBtn2_", "");
                    buyHeroLevel(key, "crystal");

                    GameData.getInstance().refreshResources();

                    //아직 레벨업 가능한 슬롯이 있으면 일괄 구매 버튼 표시
                    if(hasSlotNotice){
                        // When a purchase goes through, buyHeroLevel's updateNoticeIcons call has
                        // just refreshed hasSlotNotice. So buy-all appears only while some slot
                        // can still be leveled.
                        showBuyAllButton();
                    }else{
                        hideBuyAllButton();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return slotPanels[index];
    }

    /**
     * Shows or hides a hero tile's lock image, creating it on the hero button when the tile was
     * built without one.
     */
    public void setSlotLock(String key, String lock) {
        Image lockImg = (Image) heroPage.findActor("lockImg_" + key);

        if (lockImg != null) {
            lockImg.setVisible(lock.equals("Y"));
        }else{
            ImageButton btn = (ImageButton) heroPage.findActor("heroBtn_" + key);

            if(btn != null){

                Image imgLock = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
                imgLock.setName("lockImg_" + key);
                imgLock.setBounds(88, 9, 16, 18);
                imgLock.setTouchable(Touchable.disabled);
                btn.addActor(imgLock);
            }
        }
    }

    /**
     * Adds the frame delta to the buy-all timer while the summon tab is open and hides the button
     * once 5 seconds have passed. On other tabs the timer does not advance.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        //일괄 구매 버튼은 5초 후 자동으로 숨김
        if (summonTabBtn != null && summonTabBtn.isChecked()) {
            if (buyAllBtn != null && buyAllBtn.isVisible() && (buyAllTimer += Gdx.graphics.getDeltaTime()) >= 5f) {
                hideBuyAllButton();
            }
        }
    }

    /**
     * Opens the hero detail popup for name. clearChanged runs before showItem each time the popup
     * opens.
     */
    public void openHeroDetail(String name) {
        if (heroDetailDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            heroDetailDialog = new HeroPopup("", popupCfg, this);
            GameUtils.dialogs.put("heroDetailDialog", heroDetailDialog);

        }
        if (getStage() != null && heroDetailDialog != null) {
            heroDetailDialog.clearChanged();

           heroDetailDialog.showItem(name);

            heroDetailDialog.show(getStage(), null);
            heroDetailDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 470, 700, 950);
        }
    }

    /**
     * Opens the item info popup for an item that exists and gives it the keys of the shown grid,
     * in display order, as itemIds. heroIdList is passed only when the popup is first created.
     */
    public void openItemInfo(String key) {
        if (GameData.getInstance().getHeroItem(key) == null) {
            return;
        }

        try {
            if (heroItemInfoDialog == null) {
                WindowStyle popupCfg = new WindowStyle();
                popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                popupCfg.background = GameUtils.getDimBackground();

                heroItemInfoDialog = new HeroItemPanel("", popupCfg, this, heroIdList);
                GameUtils.dialogs.put("heroItemInfoDialog", heroItemInfoDialog);

            }

            String[] keys = itemKeys.split(",");

            heroItemInfoDialog.itemIds = keys;
            heroItemInfoDialog.switchedItem = false;
            if (getStage() != null) {
                heroItemInfoDialog.showItem(key);
                heroItemInfoDialog.show(getStage(), null);
                heroItemInfoDialog.setBounds(Assets.designWidth / 2 - 320, Assets.designHeight / 2 - 550, 640, 1100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //장착할 슬롯 선택 모드 - 열린 슬롯에 화살표 표시
    public void setSelectMode(boolean value, String equipId) {
        // Entering select mode closes the detail popup, stores the hero key and shows bobbing
        // arrows over the unlocked team slots. Leaving it hides every arrow.
        if (value) {
            if (heroDetailDialog != null && heroDetailDialog.getStage() != null) {

                heroDetailDialog.hide(null);
            }

            pendingEquipId = equipId;
            selecting = true;

            for (int i = 0; i < slotGroups.length; i++) {
                if(GameData.getInstance().isHeroSlotUnlocked(i)) {
                    slotArrows[i].setVisible(true);
                    slotArrows[i].setY(arrowBaseY);
                    slotArrows[i].setName("down");
                }
            }
        } else {
            selecting = false;
            pendingEquipId = "";

            for (int i = 0; i < slotGroups.length; i++) {
                slotArrows[i].setVisible(false);
            }
        }
    }

    /**
     * Claims one summon level reward when the badge is animating and the reached index is above
     * the claimed level. It raises the claimed level by 1, grants gems and heroes, and lists them
     * in the reward panel.
     */
    public void summonHero(NoticeActor notice, String selectedKey){
        String value = notice.name;

        if (notice.animating) {
            double[] info = GameData.getInstance().getQuestData("QAh");
            int level = (int) info[0];
            int exp = (int) info[1];

            int targetLevelIndex = GameData.getInstance().getSummonLevel(value, exp);
            GameData.getInstance().getLevelExp(value, targetLevelIndex);
            GameData.getInstance().getLevelStartExp(value, targetLevelIndex);

            if (targetLevelIndex > level) {
                //레벨 +1 처리 및 보상 지급 처리
                int nextLevel = level + 1;
                GameSave.getInstance().updateRow("quest", "level", GameSave.getInstance().encodeValue(nextLevel), "QAh");
                info[0] = nextLevel;

                // The badge stops once the claimed level catches up. A claimed level of 3 with
                // index 5 becomes 4 and keeps animating; the next claim reaches 5.
                if (nextLevel >= targetLevelIndex) {
                    //완료 처리
                    notice.animating = false;
                }

                // The reward row is chosen by the claimed level before the increment, capped at
                // the last row. With 5 rows, level 2 uses row 2 and level 7 uses row 4.
                int questMaxValue = GameData.getInstance().getSummonRewards(value).length - 1;
                int rewardIndex = level >= questMaxValue ? questMaxValue : level;

                // The row is parsed as a gem amount, a comma, then grade and count joined by a
                // colon. "500,3:2" would give 500 gems and two random grade-3 heroes.
                String[] ar = GameData.getInstance().getSummonRewards(value)[rewardIndex].split(",");

                String[] values = ar[1].split(":");

                int rewardGem = Integer.parseInt(ar[0]);

                String rewardItem1 = values[0];
                String rewardItemKind = values[1];

                SummonPanel client = GameUtils.showBoxRewardDialog(getStage());
                client.clearPending();

                client.openPopup();

                double gemValue = rewardGem;
                GameUtils.addReward("gem", gemValue);

                client.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gemValue, 5), "");

                int rewardCount = Integer.parseInt(rewardItemKind);
                int rewardGrade = Integer.parseInt(rewardItem1);

                //선택한 영웅이 있으면 그 영웅 1개
                if(selectedKey.length() > 0){
                    // A hero picked in HeroSelectPanel replaces the random roll with a single copy
                    // of that hero.
                    rewardGrade = 6;
                    rewardCount = 1;
                }

                //영웅 다중 보상 지급
                for(int k=0;k<rewardCount;k++){
                    String key;

                    if(selectedKey.length() > 0){
                        key = selectedKey;
                    }else {
                        key = GameSave.getInstance().getRandomGradeId(rewardGrade);
                    }

                    String[] heroRow_ = GameData.getInstance().getHeroData(key);

                    //영웅 보상 지급 처리
                    if (heroRow_ != null) {
                        // Each hero copy adds 1 exp, which is saved and mirrored in the row, and
                        // updates that hero's grid bar.
                        int heroLevel = GameUtils.parseIntSafe(heroRow_[2]) + 1;

                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(key));
                        heroRow_[2] = GameUtils.encodeInt(heroLevel);

                        setHeroExpBar(key, heroLevel);

                        client.addKey("hero", rewardItem1, key, "1", "");
                    }
                }
                client.showResult(GameUtils.localize("other.reward"));
            }
        }
    }
}
