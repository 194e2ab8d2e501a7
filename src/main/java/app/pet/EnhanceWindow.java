package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ItemSlot;
import app.battle.ui.StateIcon;
import app.grow.WeaponPage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * This popup handles one item: enhancing with red stone, refunding, locking, equipping, options,
 * and transcending with a same-grade item as material.
 */
public class EnhanceWindow extends BasePopup {
    f2.q_2 mainPanel;
    f2.i_2 itemNameLabel;
    f2.q_2 progressBar;
    String itemId = "";
    String weaponType = "";
    int grade = 1;
    int transcendCount = 0;
    String lockState = "";
    f2.f_2 prevArrow;
    f2.h_2 transcendButton;
    f2.q_2 noticePanel;
    f2.q_2 listContainer;
    f2.l_2 listScroll;
    f2.i_2 noticeLabel;
    f2.i_2 maxLevelLabel;
    /**
     * Per-grade tables indexed by grade, with index 0 unused by grades 1 to 6. The level limit is
     * levelCap[grade] + transcendCount * gradeLevelStep[grade], and transcending stops once the
     * limit reaches transcendCap[grade]. For grade 4 the limit is 40 + n * 20, which reaches 140
     * after 5 transcends. Every grade reaches its transcendCap after exactly 5. A grade outside 0
     * to 6 indexes past the arrays.
     */
    final int[] gradeLevelStep = {0, 10, 10, 10, 20, 20, 20};
    final int[] levelCap = {0, 10, 20, 30, 40, 60, 100};
    final int[] transcendCap = {0, 60, 70, 80, 140, 160, 200};
    f2.i_2 typeLabel = null;
    f2.i_2 gradeLabel = null;
    f2.f_2 weaponSlot = null;
    f2.f_2 weaponImage = null;
    f2.i_2 levelLabel;
    f2.d_2 lockButton;
    f2.f_2 refreshButton;
    f2.h_2 equipButton = null;
    f2.h_2 enhanceButton;
    f2.h_2 optionButton;
    f2.f_2 redStoneIcon;
    f2.i_2 costLabel;
    f2.i_2 equipLabel;
    f2.q_2[] optionRows = new f2.q_2[5];
    f2.i_2[] optionNameLabels = new f2.i_2[5];
    f2.i_2[] optionValueLabels = new f2.i_2[5];
    f2.i_2[] optionNextLabels = new f2.i_2[5];
    f2.f_2[] refreshButtons = new f2.f_2[2];
    boolean equipped = false;
    boolean updating = false;
    /**
     * maxSlots and the length of itemSlots are both 100 and must stay equal.
     */
    int maxSlots = 100;
    ItemSlot[] itemSlots = new ItemSlot[100];
    WeaponPage listener;
    boolean enhancing = false;
    float holdTimer = 0.0f;
    public String[] itemIds = new String[0];
    public boolean navigating = false;
    public OptionSelectDialog transcendWindow;

    public EnhanceWindow(String name, f2.z_2.d_2 config, WeaponPage weaponPage) {
        super(name, config);
        listener = weaponPage;
        mainPanel = new f2.q_2();
        mainPanel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
        mainPanel.j0(20.0f, 270.0f, 600.0f, 620.0f);
        getRootGroup().H0(mainPanel);
        d2.b_2 titleBg = new f2.f_2(GameUtils.getAtlas("gui").m("titleBg2"));
        titleBg.j0(5.0f, mainPanel.B(), 140.0f, 40.0f);
        titleBg.y0(d2.i_2.enabled);
        mainPanel.H0(titleBg);
        d2.b_2 redStoneFg = new f2.f_2(GameUtils.getAtlas("icon").m("redStone"));
        redStoneFg.j0(titleBg.P() + 5.0f, titleBg.R() + 6.0f, 28.0f, 28.0f);
        redStoneFg.y0(d2.i_2.disabled);
        mainPanel.H0(redStoneFg);
        itemNameLabel = new f2.i_2("", GameUtils.getPanelButtonStyle());
        itemNameLabel.j0(titleBg.P() + 50.0f, titleBg.R(), 80.0f, titleBg.B());
        itemNameLabel.O0(16);
        itemNameLabel.y0(d2.i_2.disabled);
        mainPanel.H0(itemNameLabel);
        titleBg.o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                d2.b_2 actor = EnhanceWindow.this.noticePanel;
                if (actor == null || !actor.X()) {
                    // The popup row is 1020 while the transcend panel exists and X() holds on it,
                    // and 900 otherwise.
                    GameUtils.showPopup(EnhanceWindow.this.getHost(), "redStone", 60, 900);
                } else {
                    GameUtils.showPopup(EnhanceWindow.this.getHost(), "redStone", 60, 1020);
                }
            }
        });
        weaponSlot = new f2.f_2();
        weaponSlot.o0("");
        weaponSlot.j0((mainPanel.O() / 2.0f) - 60.0f, mainPanel.B() - 230.0f, 120.0f, 130.0f);
        mainPanel.H0(weaponSlot);
        weaponImage = new f2.f_2();
        weaponImage.o0("");
        weaponImage.j0((mainPanel.O() / 2.0f) - 35.0f, weaponSlot.R() + 30.0f, 70.0f, 70.0f);
        mainPanel.H0(weaponImage);
        // the weapon image floats up and down
        weaponImage.m(e2.a_2.c(new e2.l_2(e2.a_2.d(0.0f, 3.0f, 0.5f), e2.a_2.d(0.0f, -3.0f, 0.5f))));
        progressBar = new f2.q_2();
        progressBar.j0(weaponSlot.P(), weaponSlot.R() + 10.0f, weaponSlot.O(), 20.0f);
        mainPanel.H0(progressBar);
        typeLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        typeLabel.j0(weaponImage.P(), weaponSlot.R() + weaponSlot.B() + 35.0f, 70.0f, 20.0f);
        typeLabel.O0(1);
        mainPanel.H0(typeLabel);
        gradeLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
        gradeLabel.j0(weaponImage.P(), weaponSlot.R() + weaponSlot.B() + 5.0f, 70.0f, 20.0f);
        gradeLabel.R0(0.85f);
        gradeLabel.O0(1);
        mainPanel.H0(gradeLabel);
        equipLabel = new f2.i_2("", GameUtils.getPanelButtonStyle());
        equipLabel.l0(k1.b_2.y);
        equipLabel.r0(weaponSlot.P() + 100.0f, weaponSlot.R() + 110.0f);
        mainPanel.H0(equipLabel);
        levelLabel = new f2.i_2("", GameUtils.getPanelButtonStyle());
        levelLabel.j0(weaponSlot.P() + 5.0f, weaponSlot.R() + 100.0f, 50.0f, 20.0f);
        levelLabel.O0(8);
        levelLabel.R0(0.95f);
        mainPanel.H0(levelLabel);
        f2.d_2.a_2 checkBoxStyle = new f2.d_2.a_2();
        checkBoxStyle.a = new g2.l_2(new l1.o_2(GameUtils.getAtlas("icon").m("item_unlock")));
        checkBoxStyle.f = new g2.l_2(new l1.o_2(GameUtils.getAtlas("icon").m("item_lock")));
        checkBoxStyle.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
        lockButton = new f2.d_2("", checkBoxStyle);
        lockButton.j0(mainPanel.O() - 60.0f, mainPanel.B() - 110.0f, 30.0f, 32.0f);
        mainPanel.H0(lockButton);
        lockButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                String str;
                try {
                    // showItem sets updating to true around its own change to the lock button. Any
                    // change event from that returns here without writing the lock or notifying
                    // the listener.
                    if (EnhanceWindow.this.updating) {
                        return;
                    }
                    if (EnhanceWindow.this.lockButton.L1()) {
                        str = "Y";
                        GameUtils.showMessage(EnhanceWindow.this.getHost(), GameUtils.localize("other.lock.merge"));
                    } else {
                        str = "";
                    }
                    EnhanceWindow.this.lockState = str;
                    GameSave.getInstance().updateRow("item", "isLock", EnhanceWindow.this.lockState, GameUtils.encodeString(EnhanceWindow.this.itemId));
                    // The cached row gets the encoded lock value, matching the row written just
                    // above.
                    GameData.getInstance().getItemData(EnhanceWindow.this.itemId)[5] = GameUtils.encodeString(EnhanceWindow.this.lockState);
                    if (EnhanceWindow.this.listener != null) {
                        EnhanceWindow.this.listener.onItemLockChanged(EnhanceWindow.this.itemId, EnhanceWindow.this.lockState, EnhanceWindow.this.transcendCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshButton = new f2.f_2(GameUtils.getAtlas("gui").m("btn_refresh_f"));
        refreshButton.j0(lockButton.P() - 3.0f, lockButton.R() - 56.0f, 36.0f, 36.0f);
        mainPanel.H0(refreshButton);
        // resets the item to level 0 and refunds 80% of the red stone spent on it
        final g2.c_2 confirmListener = new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                try {
                    String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                    if (itemData != null) {
                        int level = GameUtils.parseIntSafe(itemData[1]);
                        // The level is read again here because the confirm dialog may be answered
                        // after the data has changed. At level 0 nothing is refunded.
                        if (level > 0) {
                            // For an equipped item the level change is wrapped in setSlotMode(0)
                            // and setSlotMode(1), as in enhance and the equip button.
                            if (EnhanceWindow.this.equipped) {
                                GameData.getInstance().setSlotMode(0);
                            }
                            int totalCost = 0;
                            // This sums the cost of every step from 0 to level - 1, the same
                            // getItemCost(grade, level) values that enhance charges. A +3 item
                            // returns 80% of cost(0) + cost(1) + cost(2).
                            for (int i = 0; i < level; i++) {
                                totalCost += GameData.getInstance().getItemCost(EnhanceWindow.this.grade, i);
                            }
                            // The sum is multiplied before the integer division, so the result
                            // rounds down only once. A total of 1234 refunds 987.
                            int refund = totalCost * 80 / 100;
                            GameSave.getInstance().updateRow("item", "level", "0", GameUtils.encodeString(EnhanceWindow.this.itemId));
                            itemData[1] = GameUtils.encodeString("0");
                            GameSave.getInstance().changeRedStone(true, refund);
                            GameData.getInstance().saveItems();
                            GameUtils.getConfirmDialog().setCallback(null);
                            SoundManager.getInstance().playEffect("btnClick2");
                            if (EnhanceWindow.this.equipped) {
                                GameData.getInstance().setEditing(true);
                                GameData.getInstance().setSlotMode(1);
                                GameUtils.showLimitedMessage(EnhanceWindow.this.getHost(), 120.0f, "Y", Assets.designHeight / 2 - 70, GameUtils.localize("other.redStone"), "redStone", GameUtils.formatLargeNumber(refund, 6));
                            } else {
                                GameUtils.showTextMessage(EnhanceWindow.this.getHost(), GameUtils.localize("other.redStone"), "redStone", GameUtils.formatLargeNumber(refund, 6));
                            }
                            if (EnhanceWindow.this.listener != null) {
                                EnhanceWindow.this.listener.onItemLevelChanged(EnhanceWindow.this.itemId, 0, EnhanceWindow.this.equipped);
                            }
                            EnhanceWindow enhanceWindow = EnhanceWindow.this;
                            enhanceWindow.showItem(enhanceWindow.itemId);
                        } else {
                            return;
                        }
                    } else {
                        GameUtils.getConfirmDialog().setCallback(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        refreshButton.o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                if (itemData != null) {
                    int level = GameUtils.parseIntSafe(itemData[1]);
                    if (level <= 0) {
                        GameUtils.showMessage(EnhanceWindow.this.getHost(), GameUtils.localize("error.no.itemLevel"));
                        return;
                    }
                    int totalCost = 0;
                    for (int i = 0; i < level; i++) {
                        totalCost += GameData.getInstance().getItemCost(EnhanceWindow.this.grade, i);
                    }
                    int refund = totalCost * 80 / 100;
                    // Nothing is offered when the rounded refund is 0. For example, a summed cost
                    // of 1 gives 1 * 80 / 100 = 0.
                    if (refund <= 0 || EnhanceWindow.this.getHost() == null) {
                        return;
                    }
                    // The amount is grouped with commas, so 12345 is shown as "12,345".
                    GameUtils.showConfirmDialog(EnhanceWindow.this.getHost()).configure("itemBack", confirmListener, GameUtils.localize("other.notice"), GameUtils.localizeWithArg("other.redStone.init", String.format(Locale.KOREA, "%,d", Integer.valueOf(refund))), "", "redStone");
                }
            }
        });
        f2.q_2 panel = new f2.q_2();
        panel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("63")));
        panel.j0(50.0f, weaponSlot.R() - 255.0f, mainPanel.O() - 100.0f, 205.0f);
        mainPanel.H0(panel);
        d2.b_2 tabBg = new f2.f_2(GameUtils.getAtlas("gui").m("tab3"));
        tabBg.j0(5.0f, panel.B(), 140.0f, 35.0f);
        f2.i_2 tabLabel = new f2.i_2(GameUtils.localize("other.equipInfo"), GameUtils.getPrimaryButtonStyle());
        tabLabel.j0(tabBg.P(), tabBg.R(), tabBg.O(), 35.0f);
        tabLabel.O0(1);
        tabLabel.l0(k1.b_2.f);
        tabLabel.R0(0.95f);
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            tabLabel.R0(0.92f);
        }
        panel.H0(tabBg);
        panel.H0(tabLabel);
        for (int i = 0; i < this.refreshButtons.length; i++) {
            this.refreshButtons[i] = new f2.f_2(GameUtils.getAtlas("icon").m("btn_icon_refresh"));
            this.refreshButtons[i].j0(-15.0f, 1.0f, 30.0f, 30.0f);
        }
        for (int i2 = 0; i2 < this.optionNameLabels.length; i2++) {
            this.optionNameLabels[i2] = new f2.i_2("", GameUtils.getSecondaryButtonStyle());
            this.optionNameLabels[i2].O0(8);
            this.optionNameLabels[i2].j0(15.0f, 0.0f, 195.0f, 32.0f);
            this.optionValueLabels[i2] = new f2.i_2("", GameUtils.getPanelButtonStyle());
            this.optionValueLabels[i2].O0(16);
            this.optionValueLabels[i2].j0(210.0f, 0.0f, 110.0f, 32.0f);
            this.optionNextLabels[i2] = new f2.i_2("", GameUtils.getPanelButtonStyle());
            this.optionNextLabels[i2].O0(8);
            this.optionNextLabels[i2].j0(370.0f, 0.0f, 110.0f, 32.0f);
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                this.optionNameLabels[i2].R0(0.98f);
            }
            this.optionRows[i2] = new f2.q_2();
            this.optionRows[i2].j0(20.0f, 20.0f, 500.0f, 32.0f);
            this.optionRows[i2].H0(this.optionNameLabels[i2]);
            this.optionRows[i2].H0(this.optionValueLabels[i2]);
            this.optionRows[i2].H0(this.optionNextLabels[i2]);
            if (i2 == 0) {
                this.optionNameLabels[i2].U0(GameUtils.localize("item.option.ea"));
                d2.b_2 arrowImg = new f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));
                arrowImg.r0(340.0f, 9.5f);
                this.optionRows[i2].H0(arrowImg);
            } else {
                this.optionNextLabels[i2].l0(k1.b_2.f);
            }
            panel.g1(this.optionRows[i2]).x(450.0f).i(32.0f).s();
        }
        enhanceButton = new f2.h_2("", GameUtils.getNavButtonStyle());
        enhanceButton.j0((mainPanel.O() / 2.0f) + 5.0f, 30.0f, 160.0f, 80.0f);
        enhanceButton.W1().o(26.0f);
        mainPanel.H0(enhanceButton);
        redStoneIcon = new f2.f_2(GameUtils.getAtlas("icon").m("redStone"));
        redStoneIcon.j0(15.0f, 16.0f, 26.0f, 26.0f);
        enhanceButton.H0(redStoneIcon);
        costLabel = new f2.i_2("", GameUtils.getPanelButtonStyle());
        costLabel.j0(55.0f, 16.0f, 70.0f, 26.0f);
        costLabel.O0(1);
        enhanceButton.H0(costLabel);
        // holding the enhance button keeps enhancing
        enhanceButton.o(new d2.g_2() {
            @Override
            public boolean i(d2.f_2 event, float x, float y, int pointer, int button) {
                if (EnhanceWindow.this.enhanceButton.M1()) {
                    return false;
                }
                EnhanceWindow.this.enhancing = true;
                // Starting at 0.4 rather than 0 makes the first enhance fire on the very next
                // frame, since the threshold in l is 0.1. After that the timer restarts at 0, so a
                // held press enhances about ten times per second.
                EnhanceWindow.this.holdTimer = 0.4f;
                return true;
            }

            @Override
            public void k(d2.f_2 event, float x, float y, int pointer, int button) {
                EnhanceWindow.this.enhancing = false;
            }
        });
        optionButton = new f2.h_2(GameUtils.localize("other.option.set"), GameUtils.getNavButtonStyle());
        optionButton.j0((mainPanel.O() / 2.0f) - 165.0f, enhanceButton.R(), 160.0f, 80.0f);
        mainPanel.H0(optionButton);
        optionButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                if (EnhanceWindow.this.transcendWindow == null) {
                    f2.z_2.d_2 screenConfig = new f2.z_2.d_2();
                    screenConfig.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
                    screenConfig.d = GameUtils.getDarkestBackground();
                    EnhanceWindow.this.transcendWindow = new OptionSelectDialog("", screenConfig, EnhanceWindow.this);
                }
                OptionSelectDialog dialog = EnhanceWindow.this.transcendWindow;
                // The dialog is created once and reused. Its selection is reset to -1 on every
                // open, before the item is loaded.
                dialog.selectedIndex = -1;
                dialog.loadItem(EnhanceWindow.this.itemId, EnhanceWindow.this.equipped);
                EnhanceWindow.this.transcendWindow.openWith(EnhanceWindow.this.getHost(), null);
                EnhanceWindow.this.transcendWindow.j0((Assets.designWidth / 2) - 300, (Assets.designHeight / 2) - 400, 600.0f, 800.0f);
            }
        });
        equipButton = new f2.h_2(GameUtils.localize("equip1"), GameUtils.getDarkBlueButton());
        equipButton.j0(240.0f, mainPanel.R() - 85.0f, 160.0f, 65.0f);
        getRootGroup().H0(equipButton);
        equipButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                try {
                    // For an equipped item this clears its equip entry with "" and redraws the
                    // page. Otherwise the listener opens the selection for where to equip it.
                    if (EnhanceWindow.this.equipped) {
                        GameData.getInstance().setSlotMode(0);
                        GameData.getInstance().setEquipped(0, EnhanceWindow.this.itemId, "", EnhanceWindow.this.equipped);
                        GameData.getInstance().setEditing(true);
                        GameData.getInstance().setSlotMode(1);
                        if (EnhanceWindow.this.listener != null) {
                            EnhanceWindow.this.listener.refreshPage();
                            EnhanceWindow.this.listener.attachEnhance(EnhanceWindow.this);
                        }
                    } else if (EnhanceWindow.this.listener != null) {
                        EnhanceWindow.this.listener.openEquipSelect(true, EnhanceWindow.this.itemId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final StateIcon stateIcon = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_prev"), 15, 40.0f, equipButton.R() + 2.0f, 50.0f, 60.0f);
        stateIcon.o0("left");
        getRootGroup().H0(stateIcon);
        final StateIcon stateIcon2 = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_next"), 15, 550.0f, equipButton.R() + 2.0f, 50.0f, 60.0f);
        stateIcon2.o0("right");
        getRootGroup().H0(stateIcon2);
        // moves to the previous or next item of the list
        g2.d_2 pageListener = new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                String direction = event.e().D();
                if (direction == null || EnhanceWindow.this.itemIds == null || EnhanceWindow.this.itemIds.length <= 0) {
                    return;
                }
                int current = 0;
                // If itemId is not in itemIds, current stays 0. "left" then does nothing and
                // "right" moves to the second entry.
                for (int i = 0; i < EnhanceWindow.this.itemIds.length; i++) {
                    if (EnhanceWindow.this.itemId.equals(EnhanceWindow.this.itemIds[i])) {
                        current = i;
                        break;
                    }
                }
                int target;
                if (direction.equals("left")) {
                    if (current <= 0) {
                        return;
                    }
                    target = current - 1;
                } else if (direction.equals("right")) {
                    if (current >= EnhanceWindow.this.itemIds.length - 1) {
                        return;
                    }
                    target = current + 1;
                } else {
                    // Any direction other than "left" or "right" falls back to the first entry.
                    target = 0;
                }
                String nextId = "";
                for (int i = 0; i < EnhanceWindow.this.itemIds.length; i++) {
                    if (target == i) {
                        nextId = EnhanceWindow.this.itemIds[i];
                        break;
                    }
                }
                // navigating must be set before showItem, which reports a newly opened item to the
                // listener only while navigating is true.
                EnhanceWindow.this.navigating = true;
                if (nextId.length() > 0) {
                    EnhanceWindow.this.showItem(nextId);
                }
            }
        };
        stateIcon.o(pageListener);
        stateIcon2.o(pageListener);
        mainPanel.H0(createExitButton(mainPanel.O() - 50.0f, mainPanel.B() - 50.0f));
        // a tap outside the panel closes the window
        o(new g2.d_2() {
            @Override
            public void l(d2.f_2 event, float x, float y) {
                if (event.e() instanceof EnhanceWindow) {
                    // The lower bound reaches 100 below the panel. Taps on the equip button, from
                    // 85 to 20 below the panel, and on the page arrows beside it therefore do not
                    // close the window.
                    if (x <= EnhanceWindow.this.mainPanel.P() || x > EnhanceWindow.this.mainPanel.P() + EnhanceWindow.this.mainPanel.O() || y <= EnhanceWindow.this.mainPanel.R() - 100.0f || y > EnhanceWindow.this.mainPanel.R() + EnhanceWindow.this.mainPanel.B()) {
                        EnhanceWindow.this.close(null);
                    }
                }
            }
        });
    }


    @Override
    public void l(float delta) {
        super.l(delta);
        if (this.enhancing) {
            // This ends the hold on the same M1() check that makes the touch-down handler refuse a
            // press.
            if (this.enhanceButton.M1()) {
                this.enhancing = false;
                return;
            }
            // Frame time is added up, and enhance runs each time 0.1 s has built up. The timer
            // then restarts from 0, so any excess over 0.1 is dropped rather than carried over.
            float f = this.holdTimer + delta;
            this.holdTimer = f;
            if (f >= 0.1f) {
                this.holdTimer = 0.0f;
                enhance();
            }
        }
    }

    /**
     * This fills the window from itemData for the given id and resets the hold and the transcend
     * panel. An exception is printed and leaves the window partly filled.
     */
    @Override
    public void showItem(String str) {
        super.openPopup();
        try {
            this.enhancing = false;
            this.holdTimer = 0.0f;
            this.itemId = str;
            itemNameLabel.U0(GameSave.getInstance().getRedStone(true));
            this.mainPanel.C0(270.0f);
            this.equipButton.z0(true);
            this.enhanceButton.z0(true);
            this.optionButton.z0(true);
            d2.b_2 actor2 = this.noticePanel;
            if (actor2 != null) {
                actor2.z0(false);
            }
            d2.b_2 actor3 = this.transcendButton;
            if (actor3 != null) {
                actor3.z0(false);
            }
            d2.b_2 actor4 = this.prevArrow;
            if (actor4 != null) {
                actor4.z0(false);
            }
            // Row 0's name label is kept because it holds the fixed enhance-rate title set in the
            // constructor. Only the other rows' names are cleared.
            int i2 = 0;
            while (true) {
                f2.i_2[] labelArr = this.optionNameLabels;
                if (i2 >= labelArr.length) {
                    break;
                }
                if (i2 > 0) {
                    labelArr[i2].U0("");
                }
                this.optionValueLabels[i2].U0("");
                this.optionNextLabels[i2].U0("");
                i2++;
            }
            int i3 = 0;
            while (true) {
                f2.f_2[] imageArr = this.refreshButtons;
                if (i3 >= imageArr.length) {
                    break;
                }
                imageArr[i3].c0();
                i3++;
            }
            // The itemData layout as used here is: 0 weapon type, 1 level, 2 transcend count, 3
            // grade, 4 who equips it, 5 lock ("Y" when locked), 6 compared with "Y", 8 and 17
            // reroll rows, and 9 to 16 option name and value pairs.
            String[] itemData = GameData.getInstance().getItemData(str);
            // markOpened runs for any view. The listener hears of it only when the item was
            // reached through the page arrows.
            if (GameUtils.orEmptyString(itemData[6]).equals("Y")) {
                GameData.getInstance().markOpened(str);
                if (this.navigating && this.listener != null) {
                    this.listener.onItemViewed(str);
                }
            }
            this.weaponType = GameUtils.orEmptyString(itemData[0]);
            this.grade = GameUtils.parseIntSafe(itemData[3]);
            int level = GameUtils.parseIntSafe(itemData[1]);
            int nextLevel = level + 1;
            int limitCount = GameUtils.parseIntSafe(itemData[2]);
            this.transcendCount = limitCount;
            // This uses the same limit formula as enhance and refreshSlots. For grade 2 with one
            // transcend it is 20 + 1 * 10 = 30.
            int maxLevel = this.levelCap[this.grade] + (limitCount * this.gradeLevelStep[this.grade]);
            String equippedBy = GameUtils.orEmptyString(itemData[4]);
            this.lockState = GameUtils.orEmptyString(itemData[5]);
            // rows that show the reroll icon
            String rerollRow1 = itemData[8];
            String rerollRow2 = itemData[17];
            // option name and value pairs
            String option1 = GameUtils.orEmptyString(itemData[9]);
            String value1 = GameUtils.orEmptyString(itemData[10]);
            String option2 = GameUtils.orEmptyString(itemData[11]);
            String value2 = GameUtils.orEmptyString(itemData[12]);
            String option3 = GameUtils.orEmptyString(itemData[13]);
            String value3 = GameUtils.orEmptyString(itemData[14]);
            String option4 = GameUtils.orEmptyString(itemData[15]);
            String value4 = GameUtils.orEmptyString(itemData[16]);
            this.typeLabel.U0(GameUtils.localize("weapon." + this.weaponType));
            this.gradeLabel.U0(GameUtils.localize("item.grade" + this.grade));
            this.gradeLabel.l0(GameUtils.getColorByTier(this.grade));
            if (level > 0) {
                this.levelLabel.U0("+" + level);
            } else {
                this.levelLabel.U0("");
            }
            if (limitCount > 0) {
                this.progressBar.p();
                GameData.getInstance().showStars(this.progressBar, limitCount, 15.0f, 0.0f);
            } else {
                this.progressBar.p();
            }
            // The grade string passed to o0 on the previous call is compared first, so the
            // drawable is rebuilt only when the grade changes. The constructor passes "" to o0, so
            // the first call always builds it.
            if (!this.weaponSlot.D().equals(Integer.toString(this.grade))) {
                this.weaponSlot.K0(new g2.l_2(GameUtils.getAtlas("icon").m("weapon" + this.grade)));
            }
            this.weaponSlot.o0(Integer.toString(this.grade));
            if (!this.weaponImage.D().equals("weaponImg_" + this.weaponType)) {
                this.weaponImage.K0(new g2.l_2(GameUtils.getAtlas("icon").m(this.weaponType)));
            }
            this.weaponImage.o0("weaponImg_" + this.weaponType);
            this.optionValueLabels[0].U0(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, level)) + "%");
            // The next-rate column reads "Max" already one level below the limit, because
            // nextLevel is level + 1.
            if (nextLevel >= maxLevel) {
                this.optionNextLabels[0].U0("Max");
            } else {
                this.optionNextLabels[0].U0(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel)) + "%");
            }
            if (rerollRow1.length() > 0) {
                // The stored row is offset by one because row 0 is the enhance-rate row. Stored
                // values 0 to 3 map to option rows 1 to 4.
                this.optionRows[Integer.parseInt(rerollRow1) + 1].H0(this.refreshButtons[0]);
            }
            if (rerollRow2.length() > 0) {
                this.optionRows[Integer.parseInt(rerollRow2) + 1].H0(this.refreshButtons[1]);
            }
            if (option1.length() > 0) {
                this.optionNameLabels[1].U0(GameUtils.localize("item.option." + option1));
                this.optionValueLabels[1].U0(value1 + getOptionSuffix(option1));
                // Only the first entry of the rollOption result is used, as the tier for the
                // value's color; the text stays the stored value. An empty or non-numeric value
                // makes Float.parseFloat throw, and the catch at the end then leaves the later
                // rows unfilled.
                String[] rolled1 = GameData.getInstance().rollOption(option1 + "_" + this.grade, this.grade, Float.parseFloat(value1));
                this.optionValueLabels[1].l0(GameUtils.getColorByTier(Integer.parseInt(rolled1[0])));
            }
            if (option2.length() > 0) {
                this.optionNameLabels[2].U0(GameUtils.localize("item.option." + option2));
                this.optionValueLabels[2].U0(value2 + getOptionSuffix(option2));
                String[] rolled2 = GameData.getInstance().rollOption(option2 + "_" + this.grade, this.grade, Float.parseFloat(value2));
                this.optionValueLabels[2].l0(GameUtils.getColorByTier(Integer.parseInt(rolled2[0])));
            }
            if (option3.length() > 0) {
                this.optionNameLabels[3].U0(GameUtils.localize("item.option." + option3));
                this.optionValueLabels[3].U0(value3 + getOptionSuffix(option3));
                String[] rolled3 = GameData.getInstance().rollOption(option3 + "_" + this.grade, this.grade, Float.parseFloat(value3));
                this.optionValueLabels[3].l0(GameUtils.getColorByTier(Integer.parseInt(rolled3[0])));
            }
            if (option4.length() > 0) {
                this.optionNameLabels[4].U0(GameUtils.localize("item.option." + option4));
                this.optionValueLabels[4].U0(value4 + getOptionSuffix(option4));
                String[] rolled4 = GameData.getInstance().rollOption(option4 + "_" + this.grade, this.grade, Float.parseFloat(value4));
                this.optionValueLabels[4].l0(GameUtils.getColorByTier(Integer.parseInt(rolled4[0])));
            }
            // optionDisabled ends up true in both branches and is cleared only for grade 2 and
            // above. The option button's state therefore depends on grade alone.
            boolean optionDisabled;
            if (level >= maxLevel) {
                this.redStoneIcon.z0(false);
                this.costLabel.U0("");
                // At the limit the button either offers transcending or, once the limit has
                // reached transcendCap, reads "Max" with R1(true). The cost is hidden in both
                // cases.
                if (maxLevel >= this.transcendCap[this.grade]) {
                    this.enhanceButton.a2("Max");
                    this.enhanceButton.W1().o(0.0f);
                    this.enhanceButton.R1(true);
                } else {
                    this.enhanceButton.a2(GameUtils.localize("other.transcendence"));
                    this.enhanceButton.W1().o(0.0f);
                    this.enhanceButton.R1(false);
                }
                optionDisabled = true;
            } else {
                this.enhanceButton.a2(GameUtils.localize("other.enhance"));
                this.enhanceButton.W1().o(26.0f);
                this.redStoneIcon.z0(true);
                int itemCost = GameData.getInstance().getItemCost(this.grade, level);
                this.costLabel.U0(GameUtils.formatLargeNumber(itemCost, 6));
                // getRedStone(false) must parse as a long. itemNameLabel shows the
                // getRedStone(true) text instead.
                if (Long.parseLong(GameSave.getInstance().getRedStone(false)) < itemCost) {
                    this.enhanceButton.R1(true);
                } else {
                    this.enhanceButton.R1(false);
                }
                optionDisabled = true;
            }
            if (this.grade >= 2) {
                optionDisabled = false;
            }
            this.optionButton.R1(optionDisabled);
            boolean isEquipped;
            if (equippedBy.length() > 0) {
                this.equipButton.a2(GameUtils.localize("equip2"));
                this.equipLabel.U0("E");
                isEquipped = true;
            } else {
                this.equipButton.a2(GameUtils.localize("equip1"));
                this.equipLabel.U0("");
                isEquipped = false;
            }
            this.equipped = isEquipped;
            // This must stay set around the lock button change below. The lock listener returns
            // early while it is true, so restoring the saved state neither writes it back nor
            // shows the lock message.
            this.updating = true;
            if (this.lockState.equals("Y")) {
                this.lockButton.P1(true);
            } else {
                this.lockButton.P1(false);
            }
            this.updating = false;
            // The hint is attached only while the guide is at this step and nothing is equipped.
            // The flag under the same key is set whether or not the hint was attached.
            if (GameData.getInstance().getGuideStep().equals("QM12wj")) {
                if (GameData.getInstance().getEquipCount() <= 0 && this.equipButton != null) {
                    FingerHintPointer fingerHint = GameData.getInstance().getFingerHint();
                    fingerHint.I0((this.equipButton.O() / 2.0f) - 35.0f, (this.equipButton.B() / 2.0f) - 50.0f);
                    this.equipButton.H0(fingerHint);
                }
                GameData.getInstance().setFlag("QM12wj", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This rebuilds the material list for the current item and clears all selections. It reads the
     * grade and transcendCount left by showItem.
     */
    public void refreshSlots() {
        this.listContainer.p();
        this.noticeLabel.U0(GameUtils.localizeWithArg("other.item.help", "0"));
        // This shows the current limit and the limit after one more transcend. Grade 4 with one
        // transcend reads "Max Lv +60 ▶ +80".
        this.maxLevelLabel.U0("Max Lv +" + (this.levelCap[this.grade] + (this.transcendCount * this.gradeLevelStep[this.grade])) + " ▶ +" + (this.levelCap[this.grade] + ((this.transcendCount + 1) * this.gradeLevelStep[this.grade])));
        LinkedHashMap<String, String[]> itemMap = GameData.getInstance().getItemMap();
        Set<String> keys = itemMap.keySet();
        int i = 0;
        // only unlocked, unequipped items of the same grade can be used as material
        for (String key : keys) {
            // LinkedHashMap keeps insertion order, so slots follow the order of the item map.
            String[] strArr = itemMap.get(key);
            String equippedBy = GameUtils.orEmptyString(strArr[4]);
            String locked = GameUtils.orEmptyString(strArr[5]);
            int slotGrade = GameUtils.parseIntSafe(strArr[3]);
            if (!locked.equals("Y") && equippedBy.length() <= 0 && this.grade == slotGrade && !key.equals(this.itemId)) {
                ItemSlot[] itemSlotArr = this.itemSlots;
                // Slots are created once, with their click listener, and reused by later
                // refreshes. itemSlots has maxSlots entries, one per candidate.
                if (itemSlotArr[i] == null) {
                    itemSlotArr[i] = new ItemSlot("info", 100.0f, 60.0f);
                    this.itemSlots[i].setSlot(0, i);
                    f2.i_2 label = this.itemSlots[i].infoLabel;
                    if (label != null) {
                        label.O0(8);
                        this.itemSlots[i].infoLabel.r0(5.0f, 70.0f);
                        this.itemSlots[i].infoLabel.R0(0.92f);
                    }
                    this.itemSlots[i].o(new g2.d_2() {
                        @Override
                        public void l(d2.f_2 event, float x, float y) {
                            d2.b_2 target = event.e();
                            if (target == null) {
                                return;
                            }
                            ItemSlot itemSlot = (ItemSlot) target;
                            if (itemSlot.itemId.length() > 0) {
                                if (itemSlot.lockState.equals("Y")) {
                                    DamageDialog messageDialog = GameUtils.getMessageDialog();
                                    messageDialog.showTitle(GameUtils.localize("error.lock"));
                                    EnhanceWindow.this.getHost().X(messageDialog);
                                } else if (!itemSlot.selected) {
                                    // only one item can be selected at a time
                                    int selectedCount = 0;
                                    // Counting stops at the first missing or empty slot. This
                                    // relies on filled slots being packed from index 0, which is
                                    // how refreshSlots fills them.
                                    for (int j = 0; j < EnhanceWindow.this.itemSlots.length; j++) {
                                        ItemSlot other = EnhanceWindow.this.itemSlots[j];
                                        if (other == null || other.itemId.length() <= 0) {
                                            break;
                                        }
                                        if (other.selected) {
                                            selectedCount++;
                                        }
                                    }
                                    if (selectedCount >= 1) {
                                        return;
                                    }
                                    itemSlot.setSelected(true);
                                } else {
                                    itemSlot.setSelected(false);
                                }
                            }
                            // The count is taken again after the change, so the help text shows 0
                            // or 1.
                            int selectedCount = 0;
                            int j = 0;
                            while (true) {
                                ItemSlot[] itemSlotArr2 = EnhanceWindow.this.itemSlots;
                                if (j >= itemSlotArr2.length) {
                                    break;
                                }
                                ItemSlot other = itemSlotArr2[j];
                                if (other == null || other.itemId.length() <= 0) {
                                    break;
                                }
                                if (other.selected) {
                                    selectedCount++;
                                }
                                j++;
                            }
                            EnhanceWindow.this.noticeLabel.U0(GameUtils.localizeWithArg("other.item.help", Integer.toString(selectedCount)));
                        }
                    });
                }
                String slotType = GameUtils.orEmptyString(strArr[0]);
                int slotLevel = GameUtils.parseIntSafe(strArr[1]);
                this.itemSlots[i].setItem(key, slotType, slotGrade, slotLevel, GameUtils.parseIntSafe(strArr[2]));
                this.itemSlots[i].setSelected(false);
                // Every fifth slot, at indices 4, 9, 14 and so on, takes the row-ending call. The
                // i > 0 test never changes the result, since (0 + 1) % 5 is not 0.
                if (i > 0 && (i + 1) % 5 == 0) {
                    this.listContainer.g1(this.itemSlots[i]).x(100.0f).i(100.0f).o(10.0f).s();
                } else {
                    this.listContainer.g1(this.itemSlots[i]).x(100.0f).i(100.0f).q(7.0f).o(8.0f);
                }
                i++;
            }
        }
        // Slots past the last candidate that still hold an item from an earlier refresh get k().
        // Empty ones are left alone.
        while (i < this.maxSlots) {
            ItemSlot itemSlot = this.itemSlots[i];
            if (itemSlot != null && itemSlot.itemId.length() > 0) {
                itemSlot.k();
            }
            i++;
        }
    }

    public void openTranscendPanel() {
        // The panel, its list and its buttons are built once. Each later call only refreshes the
        // slot list.
        if (this.noticePanel == null) {
            this.noticePanel = new f2.q_2();
            this.noticePanel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));
            this.noticePanel.j0(20.0f, 145.0f, this.mainPanel.O(), 340.0f);
            getRootGroup().H0(this.noticePanel);
            d2.b_2 bgImg = new f2.f_2(GameUtils.getAtlas("gui").m("common_bg2"));
            bgImg.j0(25.0f, 20.0f, this.noticePanel.O() - 50.0f, 290.0f);
            this.noticePanel.H0(bgImg);
            d2.b_2 titleBg = new f2.f_2(GameUtils.getAtlas("gui").m("titleBg2"));
            titleBg.j0(9.0f, this.noticePanel.B() - 35.0f, this.noticePanel.O() - 18.0f, 60.0f);
            this.noticePanel.H0(titleBg);
            d2.b_2 infoIcon = new f2.f_2(GameUtils.getAtlas("icon").m("notice_icon"));
            infoIcon.j0(35.0f, titleBg.R() + 15.0f, 30.0f, 30.0f);
            this.noticePanel.H0(infoIcon);
            this.noticeLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
            this.noticeLabel.j0(infoIcon.P() + 40.0f, infoIcon.R(), 150.0f, 30.0f);
            this.noticeLabel.O0(8);
            this.noticeLabel.l0(k1.b_2.f);
            this.noticeLabel.R0(0.85f);
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                this.noticeLabel.R0(0.78f);
            }
            this.noticePanel.H0(this.noticeLabel);
            this.maxLevelLabel = new f2.i_2("", GameUtils.getSecondaryButtonStyle());
            this.maxLevelLabel.j0(this.noticePanel.O() - 200.0f, infoIcon.R(), 160.0f, 30.0f);
            this.maxLevelLabel.O0(16);
            this.maxLevelLabel.R0(0.98f);
            this.maxLevelLabel.l0(k1.b_2.t);
            this.noticePanel.H0(this.maxLevelLabel);
            this.listContainer = new f2.q_2().I1().A1().D1(26.0f);
            this.listScroll = new f2.l_2(this.listContainer, new f2.l_2.d_2());
            this.listScroll.B1(true);
            this.listScroll.j0(10.0f, 28.0f, this.noticePanel.O() - 20.0f, 270.0f);
            this.noticePanel.H0(this.listScroll);
            this.prevArrow = new f2.f_2(GameUtils.getAtlas("gui").m("page_arrow_prev"));
            this.prevArrow.j0(36.0f, 57.5f, 50.0f, 60.0f);
            getRootGroup().H0(this.prevArrow);
            this.prevArrow.o(new g2.d_2() {
                @Override
                public void l(d2.f_2 event, float x, float y) {
                    // This makes the same calls as the start of showItem, undoing what enhance
                    // does when it opens the transcend panel.
                    EnhanceWindow.this.mainPanel.C0(270.0f);
                    EnhanceWindow.this.equipButton.z0(true);
                    EnhanceWindow.this.enhanceButton.z0(true);
                    EnhanceWindow.this.optionButton.z0(true);
                    d2.b_2 actor = EnhanceWindow.this.noticePanel;
                    if (actor != null) {
                        actor.z0(false);
                    }
                    d2.b_2 actor2 = EnhanceWindow.this.transcendButton;
                    if (actor2 != null) {
                        actor2.z0(false);
                    }
                    d2.b_2 actor3 = EnhanceWindow.this.prevArrow;
                    if (actor3 != null) {
                        actor3.z0(false);
                    }
                }
            });
            this.transcendButton = new f2.h_2(GameUtils.localize("other.transcendence"), GameUtils.getDarkBlueButton());
            this.transcendButton.j0(240.0f, 50.0f, 160.0f, 75.0f);
            getRootGroup().H0(this.transcendButton);
            // consumes the selected item and raises the level limit of this one
            this.transcendButton.o(new g2.c_2() {
                @Override
                public void b(g2.c_2.a_2 event, d2.b_2 actor) {
                    try {
                        String selectedId = "";
                        int i = 0;
                        int selectedCount = 0;
                        while (true) {
                            ItemSlot[] itemSlotArr = EnhanceWindow.this.itemSlots;
                            if (i >= itemSlotArr.length) {
                                break;
                            }
                            ItemSlot itemSlot = itemSlotArr[i];
                            if (itemSlot == null || itemSlot.itemId.length() <= 0) {
                                break;
                            }
                            // The slot listener allows only one selected slot, so selectedId is
                            // that slot. With more than one selected, the last would be used.
                            if (itemSlot.selected) {
                                selectedCount++;
                                selectedId = itemSlot.itemId;
                            }
                            i++;
                        }
                        if (selectedCount <= 0) {
                            DamageDialog messageDialog = GameUtils.getMessageDialog();
                            messageDialog.showTitle(GameUtils.localize("error.no.item"));
                            EnhanceWindow.this.getHost().X(messageDialog);
                            return;
                        }
                        String[] itemData = GameData.getInstance().getItemData(EnhanceWindow.this.itemId);
                        if (itemData != null) {
                            // itemData[2] is the transcend count, stored in the levelLimit column.
                            // Adding one raises the level limit by gradeLevelStep[grade].
                            int newLimit = GameUtils.parseIntSafe(itemData[2]) + 1;
                            itemData[2] = GameUtils.encodeInt(newLimit);
                            // The material's deletion and this item's new count are sent in one
                            // script, followed by the in-memory removal.
                            GameSave.getInstance().execScript("delete from item where id='" + GameUtils.encodeString(selectedId) + "'; update item set levelLimit='" + itemData[2] + "' where id='" + GameUtils.encodeString(EnhanceWindow.this.itemId) + "'; ");
                            GameData.getInstance().removeItem(selectedId);
                            GameData.getInstance().dirty = true;
                            if (EnhanceWindow.this.listener != null) {
                                EnhanceWindow.this.listener.onItemTranscended(EnhanceWindow.this.itemId, newLimit, EnhanceWindow.this.equipped, EnhanceWindow.this.lockState);
                                EnhanceWindow.this.listener.refreshList(false);
                            }
                            EnhanceWindow enhanceWindow = EnhanceWindow.this;
                            // showItem reads itemData again, so the new limit, star count and
                            // button state show at once.
                            enhanceWindow.showItem(enhanceWindow.itemId);
                            SoundManager.getInstance().playEffect("btnClick2");
                            DamageDialog messageDialog2 = GameUtils.getMessageDialog();
                            messageDialog2.transcendLevel = newLimit;
                            messageDialog2.showEffect(GameUtils.localize("other.transcendence.success"), Integer.toString(EnhanceWindow.this.grade), EnhanceWindow.this.weaponType, "weaponTr", 1.5f);
                            if (EnhanceWindow.this.getHost() != null) {
                                EnhanceWindow.this.getHost().X(messageDialog2);
                            }
                            SkillEffectActor skillEffectActor = h2.e0_2.e(SkillEffectActor.class);
                            if (skillEffectActor != null) {
                                skillEffectActor.playNamed("itemUp", EnhanceWindow.this.weaponSlot.P() - 20.0f, EnhanceWindow.this.weaponSlot.R() - 20.0f, EnhanceWindow.this.weaponSlot.O() + 40.0f, EnhanceWindow.this.weaponSlot.B() + 40.0f);
                                EnhanceWindow.this.mainPanel.H0(skillEffectActor);
                                if (GameUtils.overlayActors != null) {
                                    GameUtils.overlayActors.i(skillEffectActor);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        refreshSlots();
        this.noticePanel.z0(true);
    }


    /**
     * Options "ja2" and "jt" show their value bare, and every other option gets "%".
     */
    public String getOptionSuffix(String str) {
        return (str.equals("ja2") || str.equals("jt")) ? "" : "%";
    }

    /**
     * This performs one enhance step. It is called on each hold tick from l.
     */
    public void enhance() {
        try {
            String[] itemData = GameData.getInstance().getItemData(this.itemId);
            int level = GameUtils.parseIntSafe(itemData[1]);
            int nextLevel = level + 1;
            int limitCount = GameUtils.parseIntSafe(itemData[2]);
            int[] iArr = this.levelCap;
            int currentGrade = this.grade;
            int extraLevels = limitCount * this.gradeLevelStep[currentGrade];
            int maxLevel = iArr[currentGrade] + extraLevels;
            // nextLevel is clamped to the limit. A call at the limit takes the branch below
            // instead and charges nothing.
            if (nextLevel >= maxLevel) {
                nextLevel = maxLevel;
            }
            // At the limit, the enhance button acts as the way into transcending. The window moves
            // the main panel from 270 to 390 and opens the material list.
            if (level >= maxLevel) {
                this.mainPanel.C0(390.0f);
                this.equipButton.z0(false);
                this.enhanceButton.z0(false);
                this.optionButton.z0(false);
                openTranscendPanel();
                d2.b_2 actor = this.transcendButton;
                if (actor != null) {
                    actor.z0(true);
                }
                d2.b_2 actor2 = this.prevArrow;
                if (actor2 != null) {
                    actor2.z0(true);
                }
                return;
            }
            long redStone = Long.parseLong(GameSave.getInstance().getRedStone(false));
            long cost = GameData.getInstance().getItemCost(this.grade, level);
            // Cost and balance are compared as long values. An unaffordable step ends any hold and
            // calls R1(true) on the button before anything is charged.
            if (cost > redStone) {
                this.enhancing = false;
                this.enhanceButton.R1(true);
                if (getHost() != null) {
                    GameUtils.showMessage(getHost(), GameUtils.localize("error.buy.redStone"));
                    return;
                }
                return;
            }
            // remaining is the balance after this step. It decides below whether the following
            // step is still affordable, without reading the balance again.
            long remaining = redStone - cost;
            GameSave.getInstance().changeRedStone(false, cost);
            GameData.getInstance().saveItems();
            if (this.equipped) {
                GameData.getInstance().setSlotMode(0);
            }
            GameSave.getInstance().updateRow("item", "level", Integer.toString(nextLevel), GameUtils.encodeString(this.itemId));
            itemData[1] = GameUtils.encodeInt(nextLevel);
            this.levelLabel.U0("+" + nextLevel);
            // Labels are updated in place here rather than through showItem. The cost shown is the
            // one for the following step, getItemCost(grade, nextLevel).
            int itemCost = GameData.getInstance().getItemCost(this.grade, nextLevel);
            this.costLabel.U0(GameUtils.formatLargeNumber(itemCost, 6));
            this.optionValueLabels[0].U0(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel)) + "%");
            if (this.equipped) {
                // Unlike the refund and unequip paths, which pass true to setEditing, this path
                // passes false.
                GameData.getInstance().setEditing(false);
                GameData.getInstance().setSlotMode(1);
            }
            // Reaching the limit ends the hold. The button offers transcending unless nextLevel
            // has reached transcendCap.
            if (nextLevel >= maxLevel) {
                this.optionNextLabels[0].U0("Max");
                this.costLabel.U0("");
                this.redStoneIcon.z0(false);
                if (nextLevel >= this.transcendCap[this.grade]) {
                    this.enhanceButton.a2("Max");
                    this.enhanceButton.W1().o(0.0f);
                    this.enhanceButton.R1(true);
                } else {
                    this.enhanceButton.a2(GameUtils.localize("other.transcendence"));
                    this.enhanceButton.W1().o(0.0f);
                }
                this.enhancing = false;
            } else {
                this.optionNextLabels[0].U0(GameUtils.formatDecimal(GameData.getInstance().getEnhanceRate(this.grade, nextLevel + 1)) + "%");
                // This ends the hold and calls R1(true) when the next step costs more than what is
                // left, for example 600 against 500 remaining.
                if (itemCost > remaining) {
                    this.enhancing = false;
                    this.enhanceButton.R1(true);
                }
            }
            if (this.listener != null) {
                this.listener.onItemLevelChanged(this.itemId, nextLevel, this.equipped);
            }
            itemNameLabel.U0(GameSave.getInstance().getRedStone(true));
            if (this.equipped) {
                GameUtils.showUpgradeMessage(getHost(), 190.0f);
            }
            SoundManager.getInstance().playEffect("clash2");
            SkillEffectActor skillEffectActor = h2.e0_2.e(SkillEffectActor.class);
            if (skillEffectActor != null) {
                skillEffectActor.playDefault(this.weaponSlot.P() - 70.0f, this.weaponSlot.R() - 70.0f, this.weaponSlot.O() + 140.0f, this.weaponSlot.B() + 140.0f);
                this.mainPanel.H0(skillEffectActor);
                if (GameUtils.overlayActors != null) {
                    GameUtils.overlayActors.i(skillEffectActor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
