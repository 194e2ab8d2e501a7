/*
 * Builds a four-tab equipment screen. The first three tabs ("s", "c" and "r") each show a grid of
 * 25 weapon cards built from the GameData weapon map. The promote button turns every five
 * experience points of one grade into one point of the next grade. It writes each step to the save
 * as SQL and then updates the in-memory maps and the cards. The fourth tab ("j") builds a merge
 * panel on first use: a row of eight equip slots above a bag grid of items from the item map. In
 * batch mode an item picked in the info dialog goes into the slot tapped next, and a guided quest
 * can point a finger hint at a target. State is shared through the GameData dirty flags, which
 * refresh consumes, and through batchMode, pendingItemId and selectedSlot. buildMergePanel must
 * run before refreshItems or refreshEquipSlots, because both read bagTable and the slot arrays it
 * fills.
 */
package app.grow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.WeaponEffectActor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.battle.ui.DamageDialog;
import app.battle.ui.ProgressGauge;
import app.battle.ui.FingerHintPointer;

import app.pet.SummonPanel;
import app.pet.EnhanceWindow;
import app.pet.MergeWindow;
import app.pet.ItemPopup;
import app.pet.WeaponEnhanceDialog;

/**
 * Screen holding the weapon tabs and the merge panel, with the page-level state they share. Actors
 * are looked up by names such as "weaponBtn_" plus an id, so builders and updaters must agree on
 * these prefixes.
 */
public class WeaponPage extends PromotionScreen
{
    /**
     * Created once in buildMergePanel with the same bounds as the promote button, so the two swap
     * places as tabs change; null until the "j" tab is first opened, which is why every use checks
     * for null.
     */
    TextButton mergeButton;
    /**
     * Built the first time the "c" tab is selected; the tab listener reads non-null as "list
     * already built".
     */
    ScrollPane cPane;
    ScrollPane rPane;
    /**
     * Scroll pane around bagTable, created inside buildMergePanel and used by the "QM12wj" guide.
     */
    ScrollPane jPane;
    Table cTable;
    Table rTable;
    /**
     * Stays null until the first "j" selection; its null state is what buildMergePanel tests to
     * decide between a full build and a plain item refresh.
     */
    Table mergePanel;
    /**
     * Horizontal scroller holding the row of equip slot tables.
     */
    public ScrollPane itemScroll;
    Table itemGrid;
    /**
     * Grid of item cells; refreshItems clears it and re-adds the cached cells from itemButtons in
     * map order.
     */
    Table bagTable;
    /**
     * Made once, on the first tap on a purchasable locked slot, and reused; it reads selectedSlot
     * when it fires instead of capturing a column.
     */
    ChangeListener buyListener;
    /**
     * Created lazily by showItemInfo and kept for reuse; setBatchMode and closeItemInfo hide it.
     */
    EnhanceWindow itemInfoDialog;
    MergeWindow itemMergeDialog;
    /**
     * Reused for every promotion step; setLength(0) empties it before each script is built.
     */
    StringBuffer sqlBuffer = new StringBuffer();
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public WeaponPage(final ImageButton panelGroup)
    {
        this.equipLabels = new Label[3];
        // Red stone cost of unlocking each slot by index: slot 2 costs 1000, slot 7 costs 200000,
        // and slots 0 and 1 cost 0.
        this.redStonePrices = new int[] { 0, 0, 1000, 5000, 40000, 80000, 150000, 200000 };
        this.slotTables = new Table[8];
        this.slotIcons = new String[this.slotTables.length];
        this.slotImages = new Image[this.slotTables.length];
        this.slotLevels = new Label[this.slotTables.length];
        this.arrows = new Image[this.slotTables.length];
        this.itemEquipLabels = new Label[this.slotTables.length];
        // Rest height of the slot arrows; act() bobs them between 87 and 93.
        this.arrowBaseY = 90;
        this.pendingItemId = "";
        this.selectedSlot = 0;
        this.batchMode = false;
        // Caches item cells by item id, so later refreshes re-add existing cells instead of
        // building new ones.
        this.itemButtons = new HashMap<String, Table>();
        this.countLabel = null;
        this.sortedEntries = new ArrayList<Map.Entry<String, String[]>>();
        // Descending by column 7, then column 3, then column 1
        this.sortComparator = new Comparator<Map.Entry<String, String[]>>() {
            @Override
            public int compare(final Map.Entry<String, String[]> a1, final Map.Entry<String, String[]> a2) {
                final String[] v1 = a1.getValue();
                final String[] v2 = a2.getValue();
                // A null column 3 becomes an empty string before comparing, and it therefore sorts
                // after any non-empty value in this descending order.
                if (v1[7].compareTo(v2[7]) == 0) {
                    final String s1 = GameUtils.orEmptyString(v1[3]);
                    final String s2 = GameUtils.orEmptyString(v2[3]);
                    if (s1.compareTo(s2) == 0) {
                        final Integer i1 = GameUtils.parseIntSafe(v1[1]);
                        final Integer i2 = GameUtils.parseIntSafe(v2[1]);
                        if (i1.compareTo(i2) == 0) {
                            return 0;
                        }
                        if (i1.compareTo(i2) < 0) {
                            return 1;
                        }
                        return -1;
                    }
                    else if (s1.compareTo(s2) < 0) {
                        return 1;
                    }
                    return -1;
                }
                else {
                    if (v1[7].compareTo(v2[7]) < 0) {
                        return 1;
                    }
                    return -1;
                }
            }
        };
        // Left false so the first refreshItems sorts the item map once; afterwards only the sort
        // button re-sorts.
        this.entriesSorted = false;
        this.itemIdList = "";
        this.panelGroup = panelGroup;
        // Both flags are cleared because the lists below are built from the current data, so
        // changes made before this point need no replay.
        GameData.getInstance().weaponsDirty = false;
        GameData.getInstance().itemsDirty = false;
        this.addTopBanner(640);
        this.initPassRewards();
        this.addDropbox(570);
        (this.sButton = new TextButton(GameUtils.localize("weapon.s"), this.passRewardState)).setBounds(10.0f, 580.0f, 130.0f, 46.0f);
        // "s" starts checked to match sPane, the only weapon list the constructor builds.
        this.sButton.setChecked(true);
        (this.sAlert = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"))).setVisible(false);
        this.sAlert.setSize(140.0f, 20.0f);
        this.sButton.addActor(this.sAlert);
        this.addActor(this.sButton);
        (this.cButton = new TextButton(GameUtils.localize("weapon.c"), this.passRewardState)).setBounds(this.sButton.getX() + this.sButton.getWidth() + 3.0f, this.sButton.getY(), 130.0f, 46.0f);
        (this.cAlert = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"))).setVisible(false);
        this.cAlert.setSize(140.0f, 20.0f);
        this.cButton.addActor(this.cAlert);
        this.addActor(this.cButton);
        (this.rButton = new TextButton(GameUtils.localize("weapon.r"), this.passRewardState)).setBounds(this.cButton.getX() + this.cButton.getWidth() + 3.0f, this.sButton.getY(), 130.0f, 46.0f);
        (this.rAlert = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"))).setVisible(false);
        this.rAlert.setSize(this.rButton.getWidth() - 20.0f, 20.0f);
        this.rButton.addActor(this.rAlert);
        this.addActor(this.rButton);
        (this.jButton = new TextButton(GameUtils.localize("weapon.j"), this.passRewardState)).setBounds(this.rButton.getX() + this.rButton.getWidth() + 3.0f, this.sButton.getY(), 130.0f, 46.0f);
        (this.jAlert = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"))).setVisible(false);
        this.jAlert.setSize(this.rButton.getWidth() - 20.0f, 20.0f);
        this.jButton.addActor(this.jAlert);
        this.addActor(this.jButton);
        this.addDivider(570);
        // Every tab shares this listener. It fires for both the button being unchecked and the one
        // being checked, and the early return leaves only the newly checked tab to act.
        final ChangeListener clickListener = new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                if (!((TextButton)actor).isChecked()) {
                    return;
                }
                SoundManager.getInstance().playEffect("uiClick1");
                // Panes not yet built are skipped; only the visibility of those that exist is
                // synced to the checked tab.
                if (WeaponPage.this.sPane != null) {
                    WeaponPage.this.sPane.setVisible(WeaponPage.this.sButton.isChecked());
                }
                if (WeaponPage.this.cPane != null) {
                    WeaponPage.this.cPane.setVisible(WeaponPage.this.cButton.isChecked());
                }
                if (WeaponPage.this.rPane != null) {
                    WeaponPage.this.rPane.setVisible(WeaponPage.this.rButton.isChecked());
                }
                if (WeaponPage.this.mergePanel != null) {
                    WeaponPage.this.mergePanel.setVisible(WeaponPage.this.jButton.isChecked());
                }
                if (WeaponPage.this.sButton.isChecked()) {
                    WeaponPage.this.promoButton.setVisible(true);
                    if (WeaponPage.this.mergeButton != null) {
                        WeaponPage.this.mergeButton.setVisible(false);
                    }
                }
                else if (WeaponPage.this.cButton.isChecked()) {
                    WeaponPage.this.promoButton.setVisible(true);
                    if (WeaponPage.this.mergeButton != null) {
                        WeaponPage.this.mergeButton.setVisible(false);
                    }
                    // Once cPane exists, showing it above is all that is needed, so the list is
                    // built only on the first visit.
                    if (WeaponPage.this.cPane != null) {
                        return;
                    }
                    WeaponPage.this.cTable = new Table().top().left();
                    WeaponPage.this.cPane = new ScrollPane(WeaponPage.this.cTable, new ScrollPane.ScrollPaneStyle());
                    WeaponPage.this.cPane.setSmoothScrolling(false);
                    WeaponPage.this.cPane.setBounds(10.0f, 20.0f, 700.0f, 520.0f);
                    WeaponPage.this.addActor(WeaponPage.this.cPane);
                    WeaponPage.this.buildWeaponList("c", WeaponPage.this.cTable);
                    // The saved equipped weapon id for this category decides which card receives
                    // the gold "E" label.
                    final String equipped = GameSave.getInstance().getValue("equipWeaponC");
                    WeaponPage.this.setEquipLabel("c", equipped);
                }
                else if (WeaponPage.this.rButton.isChecked()) {
                    WeaponPage.this.promoButton.setVisible(true);
                    if (WeaponPage.this.mergeButton != null) {
                        WeaponPage.this.mergeButton.setVisible(false);
                    }
                    if (WeaponPage.this.rPane != null) {
                        return;
                    }
                    // Unlike cTable, rTable keeps the default centre alignment instead of
                    // top-left.
                    WeaponPage.this.rTable = new Table();
                    WeaponPage.this.rPane = new ScrollPane(WeaponPage.this.rTable, new ScrollPane.ScrollPaneStyle());
                    WeaponPage.this.rPane.setSmoothScrolling(false);
                    WeaponPage.this.rPane.setBounds(10.0f, 20.0f, 700.0f, 520.0f);
                    WeaponPage.this.addActor(WeaponPage.this.rPane);
                    WeaponPage.this.buildWeaponList("r", WeaponPage.this.rTable);
                    final String equipped = GameSave.getInstance().getValue("equipWeaponR");
                    WeaponPage.this.setEquipLabel("r", equipped);
                }
                else if (WeaponPage.this.jButton.isChecked()) {
                    // The "j" tab has nothing to promote, so the merge button takes the promote
                    // button's place. buildMergePanel runs on each selection; after the first time
                    // it only refreshes the items if they are marked dirty.
                    WeaponPage.this.promoButton.setVisible(false);
                    if (WeaponPage.this.mergeButton != null) {
                        WeaponPage.this.mergeButton.setVisible(true);
                    }
                    WeaponPage.this.buildMergePanel();
                }
            }
        };
        // Min and max check counts of one make the tabs act as radio buttons: exactly one stays
        // checked, and tapping the checked tab does not uncheck it.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);
        buttonGroup.add(this.sButton);
        buttonGroup.add(this.cButton);
        buttonGroup.add(this.rButton);
        buttonGroup.add(this.jButton);
        this.sButton.addListener(clickListener);
        this.cButton.addListener(clickListener);
        this.rButton.addListener(clickListener);
        this.jButton.addListener(clickListener);
        (this.expBarStyle = new ProgressBar.ProgressBarStyle()).knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
        this.expBarStyle.background = GameUtils.createColoredTexture(0, 16, Color.ORANGE);
        // One "E" label per category (s, c, r). Adding a label to a new button takes it off its
        // old one, so each category shows at most one equipped mark.
        for (int i = 0; i < this.equipLabels.length; ++i) {
            (this.equipLabels[i] = new Label("E", GameUtils.getPanelButtonStyle())).setColor(Color.GOLD);
            this.equipLabels[i].setName("equipLb");
        }
        (this.promoButton = new TextButton(GameUtils.localize("other.all.promotion"), GameUtils.getGreenDarkButton())).setBounds(this.jButton.getX() + this.jButton.getWidth() + 8.0f, this.cButton.getY(), 120.0f, 46.0f);
        this.promoButton.getLabel().setFontScale(0.88f);
        // A smaller font scale is used for any language other than "ko".
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            this.promoButton.getLabel().setFontScale(0.78f);
        }
        this.addActor(this.promoButton);
        this.promoButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                try {
                    // The category comes from the checked tab. The "j" tab leaves s empty, so the
                    // whole promotion block is skipped.
                    String s = "";
                    if (WeaponPage.this.sButton.isChecked()) {
                        s = "s";
                    }
                    else if (WeaponPage.this.cButton.isChecked()) {
                        s = "c";
                    }
                    else if (WeaponPage.this.rButton.isChecked()) {
                        s = "r";
                    }
                    if (s.length() > 0) {
                        // The reward dialog opens before the loop and collects one entry for each
                        // promoted step through addKey; it is removed again if nothing was
                        // promoted.
                        final SummonPanel whiteControl = GameUtils.showBoxRewardDialog(WeaponPage.this.getStage());
                        whiteControl.clearPending();
                        whiteControl.openPopup();
                        boolean bStatsUpdated = false;
                        boolean promoted = false;
                        boolean inserted = false;
                        // Every five exp points of a grade turn into one exp point of the next grade
                        for (int i = 0; i < 20; ++i) {
                            final String id = s + (i + 1);
                            final String[] data = GameData.getInstance().getWeaponMap().get(id);
                            if (data != null) {
                                Integer.parseInt(GameUtils.orEmptyString(data[0]));
                                final int currentExp = Integer.parseInt(GameUtils.orEmptyString(data[1]));
                                // Weapons with fewer than five points cannot promote and keep
                                // their experience.
                                if (currentExp < 5) {
                                    continue;
                                }
                                // Example: currentExp 12 gives inc = 2 points for the next grade
                                // and newVal = 2 left on this one.
                                final int inc = currentExp / 5;
                                final int newVal = currentExp % 5;
                                final int nextIndex = i + 2;
                                final String idPlus = s + nextIndex;
                                String[] data2 = GameData.getInstance().getWeaponMap().get(idPlus);
                                int n;
                                boolean flag;
                                // The next grade is not owned yet, so a fresh record is made with
                                // the carried points as its experience. The SQL script inserts it
                                // rather than updating it.
                                if (data2 == null) {
                                    data2 = new String[] { GameUtils.encodeInt(0), GameUtils.encodeInt(1), GameUtils.encodeInt(0), "", "", "", "", "", "" };
                                    n = inc;
                                    flag = true;
                                    // Records that a new weapon appeared; the hero check after the
                                    // loop needs this.
                                    inserted = true;
                                }
                                else {
                                    n = Integer.parseInt(GameUtils.orEmptyString(data2[1])) + inc;
                                    flag = false;
                                }
                                WeaponPage.this.sqlBuffer.setLength(0);
                                // Ids go through getTranslation and values through encodeValue
                                // before being placed in the SQL text. The source row's experience
                                // is always updated, then the target row is inserted or updated.
                                WeaponPage.this.sqlBuffer.append("update weapon set exp='").append(GameSave.getInstance().encodeValue(newVal)).append("' where id='").append(GameUtils.getTranslation(id)).append("';");
                                if (flag) {
                                    WeaponPage.this.sqlBuffer.append("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('");
                                    WeaponPage.this.sqlBuffer.append(GameUtils.getTranslation(idPlus)).append("','");
                                    WeaponPage.this.sqlBuffer.append(GameSave.getInstance().zero).append("','");
                                    WeaponPage.this.sqlBuffer.append(GameSave.getInstance().zero).append("','");
                                    WeaponPage.this.sqlBuffer.append(GameSave.getInstance().encodeValue(n)).append("','','','');");
                                }
                                else {
                                    WeaponPage.this.sqlBuffer.append("update weapon set exp='").append(GameSave.getInstance().encodeValue(n)).append("' where id='").append(GameUtils.getTranslation(idPlus)).append("';");
                                }
                                // The script runs before the in-memory arrays change. If it
                                // throws, the catch below skips the map updates for this step, but
                                // earlier steps stay applied.
                                GameSave.getInstance().execScript(WeaponPage.this.sqlBuffer.toString());
                                // The source and target arrays are updated in memory to the same
                                // values the script wrote, so the maps match the save without a
                                // reload.
                                data[1] = GameUtils.encodeInt(newVal);
                                data2[1] = GameUtils.encodeInt(n);
                                GameData.getInstance().putWeaponData(id, data);
                                GameData.getInstance().putWeaponData(idPlus, data2);
                                if (flag) {
                                    // Stat update mode is switched to 0 once, before the first new
                                    // weapon is registered, and is set back to 1 after the loop
                                    // only if it was switched.
                                    if (!bStatsUpdated) {
                                        GameData.getInstance().setStatUpdateMode(0);
                                        bStatsUpdated = true;
                                    }
                                    GameData.getInstance().registerWeapon(idPlus);
                                }
                                // Quest counters grow by the number of points carried over (inc),
                                // not by one for each weapon.
                                GameData.getInstance().addQuestProgress("QB6", inc, "QC6", inc, "QD6", inc, "QW6", inc);
                                GameData.getInstance().addQuestProgress("QM6", inc);
                                if (GameData.getInstance().isEventActive()) {
                                    GameData.getInstance().addQuestProgress("QE6a", inc);
                                    GameData.getInstance().addQuestProgress("QE6b", inc);
                                }
                                // Refreshes the source card's gauge and reveals the target card's
                                // icon and gauge in place, without rebuilding the list.
                                WeaponPage.this.updateWeaponSlot(id, newVal, idPlus, n);
                                whiteControl.addKey("weapon", Integer.toString(GameData.getInstance().getWeaponGrade(nextIndex)), idPlus, "", "");
                                promoted = true;
                            }
                        }
                        // Only in the "c" category, and only when a new weapon was inserted, does
                        // the hero get restoreHp called.
                        if (promoted && inserted && (s.equals("c") && s.equals("c"))) {
                            GameData.getInstance().hero.restoreHp(0.0);
                        }
                        if (promoted) {
                            if (bStatsUpdated) {
                                GameData.getInstance().setStatUpdateMode(1);
                            }
                            // The dialog's message call is told whether stats changed, that is,
                            // whether any new weapon was registered.
                            whiteControl.showMessage(GameUtils.localize("other.all.promotion"), bStatsUpdated);
                        }
                        else {
                            // Nothing reached five points: the empty reward dialog is removed and
                            // a short floating message is shown instead.
                            whiteControl.remove();
                            if (WeaponPage.this.getStage() != null) {
                                GameUtils.showFloatMessage(WeaponPage.this.getStage(), GameUtils.localize("error.no.merge1"), 1.0f);
                            }
                        }
                    }
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        (this.sPane = new ScrollPane(this.sTable = new Table().top().left(), new ScrollPane.ScrollPaneStyle())).setSmoothScrolling(false);
        this.sPane.setBounds(10.0f, 20.0f, 700.0f, 520.0f);
        this.addActor(this.sPane);
        this.buildWeaponList("s", this.sTable);
        final String equipped = GameSave.getInstance().getValue("equipWeaponS");
        this.setEquipLabel("s", equipped);
    }
    
    @Override
    public void refresh() {
        // Resets batch mode without touching the arrows, then applies weapon changes only if
        // weaponsDirty is set. Items refresh only while the "j" tab is checked, because bagTable
        // exists only after buildMergePanel.
        super.refresh();
        this.batchMode = false;
        this.pendingItemId = "";
        this.refreshAllWeapons();
        if (this.jButton.isChecked()) {
            this.refreshItems(false);
            // Hides any bobbing slot arrows left from a batch selection in progress.
            this.setBatchMode(false, "");
        }
    }
    
    
    /**
     * Returns the card button named "weaponBtn_" plus the id. Any type other than "s" or "c" is
     * searched in rTable.
     */
    public ImageButton getWeaponButton(final String type, final String weaponId) {
        Group table = this.sTable;
        if (type.equals("s")) {
            table = this.sTable;
        }
        else if (type.equals("c")) {
            table = this.cTable;
        }
        else {
            table = this.rTable;
        }
        return (ImageButton)table.findActor("weaponBtn_" + weaponId);
    }
    
    public void refreshLocks() {
        // Returns at once when slot 4 reports unlocked. Otherwise each unlocked slot that still
        // carries lock pieces loses them and gets the plus background. Only slots that still have
        // the lock label are changed.
        if (GameData.getInstance().isWeaponUnlocked(4)) {
            return;
        }
        for (int i = 0; i < this.slotTables.length; ++i) {
            if (GameData.getInstance().isWeaponUnlocked(i)) {
                final Label lb = (Label)this.slotTables[i].findActor("lockLb");
                if (lb != null) {
                    lb.remove();
                    final Image img = (Image)this.slotTables[i].findActor("lockImg");
                    if (img != null) {
                        img.remove();
                    }
                    this.slotTables[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
                }
            }
        }
    }
    
    public void scrollToTarget() {
        // Runs only when a guide is pending. The guide quest id picks the tab to open and the card
        // or button to point at. Only the "s" branch clears pendingGuide.
        if (!GameData.getInstance().pendingGuide) {
            return;
        }
        if ((GameData.getInstance().getGuideQuestId().equals("QM6") || GameData.getInstance().getGuideQuestId().equals("QM7") || GameData.getInstance().getGuideQuestId().equals("QM12wse")) || GameData.getInstance().getGuideQuestId().equals("QM12wso")) {
            // setChecked fires the shared tab listener, so a lazily built tab gets its list before
            // the code below uses its table.
            if (!this.sButton.isChecked()) {
                this.sButton.setChecked(true);
            }
            if (this.sPane != null) {
                // Runs only when the pane has been scrolled away from its starting offset.
                if (this.sPane.getScrollY() > 0.0f) {
                    this.sPane.scrollTo(0.0f, this.sPane.getScrollY() + this.sPane.getHeight(), this.sPane.getWidth(), this.sPane.getHeight());
                }
                if (this.sTable != null) {
                    String wcode = "";
                    boolean ready = false;
                    if (GameData.getInstance().getGuideQuestId().equals("QM12wse")) {
                        // For "QM12wse" the target is the highest owned card from s12 down to s1.
                        // If none is owned, ready stays false and no hint is shown.
                        for (int i = 12; i >= 1; --i) {
                            wcode = "s" + i;
                            if (GameData.getInstance().getWeaponMap().get(wcode) != null) {
                                ready = true;
                                break;
                            }
                        }
                    }
                    else if (GameData.getInstance().getGuideQuestId().equals("QM6")) {
                        // For "QM6" the hint sits on the promote button itself instead of a card.
                        if (this.promoButton != null) {
                            final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                            hintPointer.showAt(this.promoButton.getWidth() / 2.0f - 35.0f, this.promoButton.getHeight() / 2.0f - 50.0f);
                            hintPointer.dragging = true;
                            this.promoButton.addActor(hintPointer);
                        }
                    }
                    else if (GameData.getInstance().getGuideQuestId().equals("QM7")) {
                        int i;
                        // For "QM7" the hint goes on the highest owned card from s16 down.
                        // Example: owning s14 ends the loop at i = 14, which is above 12, so the
                        // pane scrolls to y = 900. If none is owned, i ends at 0 and nothing
                        // scrolls.
                        for (i = 16; i >= 1; --i) {
                            final String code = "s" + i;
                            if (GameData.getInstance().getWeaponMap().get(code) != null) {
                                final Table infoTable = (Table)this.sTable.findActor("weponInfoTbl_" + code);
                                if (infoTable != null) {
                                    final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                                    hintPointer.showAt(infoTable.getWidth() / 2.0f - 35.0f, infoTable.getHeight() / 2.0f - 40.0f);
                                    hintPointer.dragging = true;
                                    infoTable.addActor(hintPointer);
                                }
                                break;
                            }
                        }
                        if (i > 12) {
                            this.sPane.scrollTo(0.0f, 900.0f, this.sPane.getWidth(), this.sPane.getHeight());
                        }
                    }
                    else if (GameData.getInstance().getGuideQuestId().equals("QM12wso")) {
                        // For "QM12wso" the search runs upward, so the target is the lowest owned
                        // card among s9 to s12.
                        for (int i = 9; i < 13; ++i) {
                            wcode = "s" + i;
                            if (GameData.getInstance().getWeaponMap().get(wcode) != null) {
                                ready = true;
                                break;
                            }
                        }
                    }
                    // The finger is centred on the card, offset by 35 and 40 pixels.
                    if (ready) {
                        final Table infoTable = (Table)this.sTable.findActor("weponInfoTbl_" + wcode);
                        if (infoTable != null) {
                            final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                            hintPointer.showAt(infoTable.getWidth() / 2.0f - 35.0f, infoTable.getHeight() / 2.0f - 40.0f);
                            hintPointer.dragging = true;
                            infoTable.addActor(hintPointer);
                        }
                    }
                }
            }
            GameData.getInstance().pendingGuide = false;
        }
        else if (GameData.getInstance().getGuideQuestId().equals("QM12wce") || GameData.getInstance().getGuideQuestId().equals("QM12wco")) {
            if (!this.cButton.isChecked()) {
                this.cButton.setChecked(true);
            }
            if (this.cPane != null) {
                if (this.cPane.getScrollY() > 0.0f) {
                    this.cPane.scrollTo(0.0f, this.cPane.getScrollY() + this.cPane.getHeight(), this.cPane.getWidth(), this.cPane.getHeight());
                }
                if (this.cTable != null) {
                    String wcode = "";
                    boolean ready = false;
                    if (GameData.getInstance().getGuideQuestId().equals("QM12wce")) {
                        for (int i = 12; i >= 1; --i) {
                            wcode = "c" + i;
                            if (GameData.getInstance().getWeaponMap().get(wcode) != null) {
                                ready = true;
                                break;
                            }
                        }
                    }
                    else if (GameData.getInstance().getGuideQuestId().equals("QM12wco")) {
                        for (int i = 9; i < 13; ++i) {
                            wcode = "c" + i;
                            if (GameData.getInstance().getWeaponMap().get(wcode) != null) {
                                ready = true;
                                break;
                            }
                        }
                    }
                    if (ready) {
                        final Table infoTable = (Table)this.cTable.findActor("weponInfoTbl_" + wcode);
                        if (infoTable != null) {
                            final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                            hintPointer.showAt(infoTable.getWidth() / 2.0f - 35.0f, infoTable.getHeight() / 2.0f - 40.0f);
                            hintPointer.dragging = true;
                            infoTable.addActor(hintPointer);
                        }
                    }
                }
            }
        }
        else if (GameData.getInstance().getGuideQuestId().equals("QM12wre")) {
            if (!this.rButton.isChecked()) {
                this.rButton.setChecked(true);
            }
            if (this.rPane != null) {
                if (this.rPane.getScrollY() > 0.0f) {
                    this.rPane.scrollTo(0.0f, this.rPane.getScrollY() + this.rPane.getHeight(), this.rPane.getWidth(), this.rPane.getHeight());
                }
                // For "QM12wre" the hint goes on the highest owned card from r12 down to r1.
                if (this.rTable != null && GameData.getInstance().getGuideQuestId().equals("QM12wre")) {
                    for (int i = 12; i >= 1; --i) {
                        final String wcode = "r" + i;
                        if (GameData.getInstance().getWeaponMap().get(wcode) != null) {
                            final Table infoTable = (Table)this.rTable.findActor("weponInfoTbl_" + wcode);
                            if (infoTable != null) {
                                final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                                hintPointer.showAt(infoTable.getWidth() / 2.0f - 35.0f, infoTable.getHeight() / 2.0f - 40.0f);
                                hintPointer.dragging = true;
                                infoTable.addActor(hintPointer);
                            }
                            break;
                        }
                    }
                }
            }
        }
        else if (GameData.getInstance().getGuideQuestId().equals("QM12wj")) {
            if (!this.jButton.isChecked()) {
                this.jButton.setChecked(true);
            }
            if (this.jPane != null) {
                if (this.jPane.getScrollY() > 0.0f) {
                    this.jPane.scrollTo(0.0f, this.jPane.getScrollY() + this.jPane.getHeight(), this.jPane.getWidth(), this.jPane.getHeight());
                }
                if (this.mergePanel != null && this.bagTable != null && this.itemIdList.length() > 0) {
                    final String[] ids = this.itemIdList.split(",");
                    if (ids != null) {
                        final Table itemBtn = this.itemButtons.get(ids[0]);
                        if (itemBtn != null) {
                            final FingerHintPointer hintPointer = GameData.getInstance().getFingerHint();
                            hintPointer.showAt(itemBtn.getWidth() / 2.0f - 35.0f, itemBtn.getHeight() / 2.0f - 50.0f);
                            hintPointer.dragging = true;
                            itemBtn.addActor(hintPointer);
                        }
                    }
                }
            }
        }
    }
    @SuppressWarnings("rawtypes")
	public void refreshItems(final boolean force) {
        if (GameData.getInstance().itemsDirty || force) {
            GameData.getInstance().itemsDirty = false;
            int count = 0;
            final LinkedHashMap<String, String[]> map = GameData.getInstance().getItemMap();
            this.bagTable.clear();
            // Sorting happens only on the first build. Items added later are placed in map order,
            // after the sorted ones, until the sort button is used.
            if (!this.entriesSorted) {
                this.entriesSorted = true;
                if (map.size() > 0) {
                    this.sortedEntries.clear();
                    for (final Map.Entry<String, String[]> entry : map.entrySet()) {
                        this.sortedEntries.add(entry);
                    }
                    this.sortedEntries.sort(this.sortComparator);
                    // A LinkedHashMap iterates in insertion order, so clearing it and re-inserting
                    // the sorted entries makes the shared item map itself follow the comparator.
                    map.clear();
                    for (final Map.Entry<String, String[]> entry : this.sortedEntries) {
                        map.put((String)entry.getKey(), (String[])entry.getValue());
                    }
                }
            }
            // Comma-joined ids in display order. showItemInfo passes them to the dialog, and the
            // "QM12wj" guide takes the first one.
            this.itemIdList = "";
            for (final Map.Entry<String, String[]> entry2 : map.entrySet()) {
                final String id = entry2.getKey();
                final String[] v2 = map.get(id);
                this.itemIdList = this.itemIdList + ((count > 0) ? "," : "") + id;
                // Cells are cached by id, and bagTable.clear() above only detached them, so
                // existing cells keep their state and are re-added.
                Table listRow = this.itemButtons.get(id);
                if (listRow == null) {
                    listRow = this.createItemButton(id, v2);
                    this.itemButtons.put(id, listRow);
                }
                // Six items per row
                if (count > 0 && (count + 1) % 6 == 0) {
                    this.bagTable.add(listRow).width(100.0f).height(100.0f).space(10.0f).row();
                }
                else {
                    this.bagTable.add(listRow).width(100.0f).height(100.0f).padLeft(10.0f).space(10.0f);
                }
                ++count;
            }
            if (this.countLabel != null) {
                // Shows the number of items placed against the capacity GameData reports, for
                // example "12 / 50".
                this.countLabel.setText(count + " / " + GameData.getInstance().getItemCapacity());
            }
        }
        this.refreshLocks();
    }
    
    /**
     * Updates the "+level" text on the bag cell, or clears it for level 0. When inSlot is true, it
     * also updates the first equip slot holding that item.
     */
    public void setItemLevel(final String iId, final int lv, final boolean inSlot) {
        final Label lb = (Label)this.bagTable.findActor("itemLevel_" + iId);
        if (lb != null) {
            if (lv > 0) {
                lb.setText("+" + lv);
            }
            else {
                lb.setText("");
            }
        }
        if (inSlot) {
            // Indexed by slot number, with an empty string for an empty slot, and matched against
            // the item id.
            final String[] weaponIds = GameData.getInstance().getWeaponIds();
            for (int slot = 0; slot < weaponIds.length; ++slot) {
                final String id = weaponIds[slot];
                if (id.length() > 0 && id.equals(iId)) {
                    if (lv > 0) {
                        this.slotLevels[slot].setText("+" + lv);
                    }
                    else {
                        this.slotLevels[slot].setText("");
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Redraws the stars on the bag cell. The lock icon is repositioned only when the item is
     * locked ("Y").
     */
    public void updateItemInfo(final String iId, final int st, final boolean inSlot, final String isLock) {
        final Table itemInfo = (Table)this.bagTable.findActor("itemInfoTbl_" + iId);
        if (itemInfo != null) {
            this.drawStars(itemInfo, st, 30.0f);
            if (isLock.equals("Y")) {
                this.setItemLock(iId, isLock, st);
            }
        }
        if (inSlot) {
            final String[] weaponIds = GameData.getInstance().getWeaponIds();
            for (int slot = 0; slot < weaponIds.length; ++slot) {
                final String id = weaponIds[slot];
                if (id.length() > 0 && id.equals(iId)) {
                    // A slot showing an item with zero stars has its star row emptied instead of
                    // redrawn.
                    if (st > 0) {
                        this.drawStars(this.slotTables[slot], st, 30.0f);
                    }
                    else {
                        final Table starTbl = (Table)this.slotTables[slot].findActor("starTbl");
                        if (starTbl != null) {
                            starTbl.clear();
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * A locked icon sits at y = 26 for four or more stars and at y = 7 otherwise. Any value other
     * than "Y" hides it.
     */
    public void setItemLock(final String iId, final String isLock, final int st) {
        final Image imgLock = (Image)this.bagTable.findActor("lockImg_" + iId);
        if (imgLock != null) {
            if (isLock.equals("Y")) {
                imgLock.setVisible(true);
                imgLock.setY((st >= 4) ? 26.0f : 7.0f);
            }
            else {
                imgLock.setVisible(false);
            }
        }
    }
    
    public void hideNewLabel(final String iId) {
        // The "N" new marker is removed outright, so it cannot come back without a new cell being
        // built.
        final Label newLb = (Label)this.bagTable.findActor("newLb_" + iId);
        if (newLb != null) {
            newLb.remove();
        }
    }
    
    public void updateWeaponSlot(final String slot1, final int ex1, final String slot2, final int ex2) {
        // The first character of slot1 picks the category table. If that tab is not built yet, the
        // table is null and nothing is updated.
        final String c = slot1.substring(0, 1);
        Group table = this.sTable;
        if (c.equals("s")) {
            table = this.sTable;
        }
        else if (c.equals("c")) {
            table = this.cTable;
        }
        else {
            table = this.rTable;
        }
        if (table != null) {
            final Image weaponImg1 = (Image)table.findActor("weaponImg_" + slot1);
            // Width 50 or less marks the 45-wide "help" placeholder used for unowned cards. That
            // card is switched to the weapon's own icon at 60x60, so an owned card is not reset.
            if (weaponImg1 != null && weaponImg1.getWidth() <= 50.0f) {
                weaponImg1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(slot1)));
                weaponImg1.setBounds(30.0f, 35.0f, 60.0f, 60.0f);
            }
            final ProgressGauge exp = (ProgressGauge)table.findActor("weaponExpBarActor_" + slot1);
            if (exp != null) {
                // Gauges run from 0 to 5, matching the five points one promotion needs.
                exp.setCurrentValue(ex1);
            }
            // A null slot2 means only one card needs updating, as in refreshWeapon and
            // refreshAllWeapons.
            if (slot2 != null) {
                final Image weaponImg2 = (Image)table.findActor("weaponImg_" + slot2);
                if (weaponImg2 != null && weaponImg2.getWidth() <= 50.0f) {
                    weaponImg2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(slot2)));
                    weaponImg2.setBounds(30.0f, 35.0f, 60.0f, 60.0f);
                }
                final ProgressGauge exp2 = (ProgressGauge)table.findActor("weaponExpBarActor_" + slot2);
                if (exp2 != null) {
                    exp2.setCurrentValue(ex2);
                }
                // A target id ending in "25" gets an effect actor on its button.
                if (slot2.endsWith("25")) {
                    final Group btn = this.getWeaponButton(c, slot2);
                    if (btn != null) {
                        final WeaponEffectActor zt = new WeaponEffectActor();
                        zt.setName("weaponS7a1");
                        zt.setWeaponType("weaponS7a1");
                        btn.addActor(zt);
                        // Removing the image and adding it back puts it last among the button's
                        // children, so it is drawn over the new effect.
                        weaponImg2.remove();
                        btn.addActor(weaponImg2);
                    }
                }
            }
        }
    }
    
    /**
     * Writes "+lv" and makes the label visible, since unowned cards start with it hidden.
     */
    public void setWeaponLevel(final String slotId, final int lv) {
        final String c = slotId.substring(0, 1);
        Group table = this.sTable;
        if (c.equals("s")) {
            table = this.sTable;
        }
        else if (c.equals("c")) {
            table = this.cTable;
        }
        else {
            table = this.rTable;
        }
        if (table != null) {
            final Label lb = (Label)table.findActor("weaponLevel_" + slotId);
            if (lb != null) {
                lb.setText("+" + lv);
                lb.setVisible(true);
            }
        }
    }
    
    public void refreshWeapon(final String id, final String stage, final int st, final String targetSlot, final int exp) {
        // Redraws the card's stars at y = 40, then refreshes only the target card's gauge.
        final ImageButton btn = this.getWeaponButton(stage, id);
        if (btn != null) {
            this.setStars(btn, st);
        }
        this.updateWeaponSlot(targetSlot, exp, null, 0);
    }
    
    /**
     * Moves the category's shared "E" label onto the named card (index 0 for s, 1 for c, otherwise
     * 2). Reparenting takes it off the previously equipped card, and a missing button leaves it
     * where it was.
     */
    public void setEquipLabel(final String stage, final String wId) {
        final Group btn = this.getWeaponButton(stage, wId);
        if (btn != null) {
            Label lb;
            if (stage.equals("s")) {
                this.equipLabels[0].setSize(100.0f, 93.0f);
                lb = this.equipLabels[0];
            }
            else if (stage.equals("c")) {
                this.equipLabels[1].setSize(100.0f, 93.0f);
                lb = this.equipLabels[1];
            }
            else {
                this.equipLabels[2].setSize(100.0f, 93.0f);
                lb = this.equipLabels[2];
            }
            btn.addActor(lb);
        }
    }
    
    public void refreshEquipSlots() {
        // Redraws every equip slot from GameData, then moves the item "E" labels. Both loops rely
        // on getWeaponIds returning one entry per slot table. The method needs buildMergePanel to
        // have filled the slot arrays and labels.
        final String[] weaponIds = GameData.getInstance().getWeaponIds();
        // Only the first locked slot can be bought; later locked slots show a lock
        boolean isS7 = true;
        for (int slotIndex = 0; slotIndex < weaponIds.length; ++slotIndex) {
            if (GameData.getInstance().isWeaponUnlocked(slotIndex)) {
                final String id = weaponIds[slotIndex];
                if (id.length() > 0) {
                    // Data columns: 0 image, 1 level, 2 stars, 3 background suffix. Together they
                    // give the slot's background, icon, "+level" text and star row.
                    final String[] data = GameData.getInstance().getItemData(id);
                    final String imgName = GameUtils.orEmptyString(data[0]);
                    final int level = GameUtils.parseIntSafe(data[1]);
                    final int st = GameUtils.parseIntSafe(data[2]);
                    final String bg = "weapon" + GameUtils.orEmptyString(data[3]);
                    // slotIcons caches each slot's current background name, so a new drawable is
                    // set only when that name changes.
                    if (!this.slotIcons[slotIndex].equals(bg)) {
                        this.slotTables[slotIndex].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(bg)));
                    }
                    this.slotIcons[slotIndex] = bg;
                    this.slotImages[slotIndex].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(imgName)));
                    this.slotImages[slotIndex].setName(id);
                    if (level > 0) {
                        this.slotLevels[slotIndex].setText("+" + level);
                    }
                    else {
                        this.slotLevels[slotIndex].setText("");
                    }
                    if (st > 0) {
                        this.drawStars(this.slotTables[slotIndex], st, 30.0f);
                    }
                    else {
                        final Table starTbl = (Table)this.slotTables[slotIndex].findActor("starTbl");
                        if (starTbl != null) {
                            starTbl.clear();
                        }
                    }
                }
                else {
                    // An unlocked empty slot shows the plus background, has its icon, level, stars
                    // and name cleared, and loses any leftover lock image or label.
                    final String bg = "101Plus";
                    if (!this.slotIcons[slotIndex].equals(bg)) {
                        this.slotTables[slotIndex].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(bg)));
                    }
                    this.slotIcons[slotIndex] = bg;
                    this.slotImages[slotIndex].setDrawable(null);
                    this.slotImages[slotIndex].setName("");
                    this.slotLevels[slotIndex].setText("");
                    final Table starTbl2 = (Table)this.slotTables[slotIndex].findActor("starTbl");
                    if (starTbl2 != null) {
                        starTbl2.clear();
                    }
                    final Image img = (Image)this.slotTables[slotIndex].findActor("lockImg");
                    final Label lb = (Label)this.slotTables[slotIndex].findActor("lockLb");
                    if (img != null) {
                        img.remove();
                    }
                    if (lb != null) {
                        lb.remove();
                    }
                }
            }
            else {
                // The first locked slot gets the purchasable "101Plus" background with no lock
                // icon. Each later locked slot gets "101" and a lock image.
                if (isS7) {
                    final String bg = "101Plus";
                    if (!this.slotIcons[slotIndex].equals(bg)) {
                        this.slotTables[slotIndex].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(bg)));
                    }
                    this.slotIcons[slotIndex] = bg;
                }
                else {
                    final String bg = "101";
                    if (!this.slotIcons[slotIndex].equals(bg)) {
                        this.slotTables[slotIndex].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion(bg)));
                    }
                    this.slotIcons[slotIndex] = bg;
                }
                final Image img = (Image)this.slotTables[slotIndex].findActor("lockImg");
                if (isS7) {
                    if (img != null) {
                        img.remove();
                    }
                }
                else if (img == null) {
                    final Image img2 = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
                    img2.setBounds(30.0f, 35.0f, 40.0f, 50.0f);
                    img2.setName("lockImg");
                    img2.setTouchable(Touchable.disabled);
                    this.slotTables[slotIndex].addActor(img2);
                }
                Label lb2 = (Label)this.slotTables[slotIndex].findActor("lockLb");
                if (lb2 == null) {
                    // The label text comes from the slot's promotion id in slotPromotions, with
                    // "[TAN]" removed, followed by the generic promotion text.
                    final int tid = GameData.getInstance().slotPromotions[slotIndex];
                    final String str = GameUtils.localize("promotion" + tid).replace("[TAN]", "") + " " + GameUtils.localize("other.promotion");
                    lb2 = new Label(str, GameUtils.getCloseButtonStyle());
                    lb2.setName("lockLb");
                    lb2.setAlignment(1);
                    lb2.setBounds(10.0f, 10.0f, 90.0f, 20.0f);
                    lb2.setFontScale(0.66f);
                    lb2.setTouchable(Touchable.disabled);
                    lb2.setColor(1.0f, 1.0f, 1.0f, 0.55f);
                    this.slotTables[slotIndex].addActor(lb2);
                    // Languages other than "ko" get the full 100-pixel width.
                    if (!GameSave.getInstance().getLanguage().equals("ko")) {
                        lb2.setBounds(0.0f, 10.0f, 100.0f, 20.0f);
                    }
                    lb2.setWrap(true);
                }
                // After the first locked slot, any later locked slot falls into the locked-icon
                // path.
                isS7 = false;
            }
        }
        // Each slot's "E" label is moved onto the bag cell of the item in that slot. It is removed
        // for an empty slot and left where it was if the cell is missing.
        for (int slot = 0; slot < this.itemEquipLabels.length; ++slot) {
            final Label lb2 = this.itemEquipLabels[slot];
            final String id2 = weaponIds[slot];
            if (id2.length() > 0) {
                final Table itemInfoTbl = (Table)this.bagTable.findActor("itemInfoTbl_" + id2);
                if (itemInfoTbl != null) {
                    lb2.setSize(80.0f, 70.0f);
                    itemInfoTbl.addActor(lb2);
                }
            }
            else {
                lb2.remove();
            }
        }
    }
    
    public void closeItemInfo(final EnhanceWindow dialog) {
        // Hides the dialog only when it is on a stage, then shows the default message.
        if (dialog != null && dialog.getStage() != null) {
            dialog.hide(null);
        }
        GameUtils.showDefaultMessage(this.getStage());
    }
    
    public Table createItemButton(final String itemId, final String[] data) {
        // Data columns: 0 image, 1 level, 2 stars, 3 background suffix, 5 lock flag, 6 new flag.
        // Every child is named with the item id so updaters can find it later.
        final String imgName = GameUtils.orEmptyString(data[0]);
        final int level = GameUtils.parseIntSafe(data[1]);
        final int st = GameUtils.parseIntSafe(data[2]);
        final String pick = GameUtils.orEmptyString(data[3]);
        final String isLock = GameUtils.orEmptyString(data[5]);
        final String isNew = GameUtils.orEmptyString(data[6]);
        final String bg = "weapon" + pick;
        final Table itemBtn = new Table();
        itemBtn.setName("itemInfoTbl_" + itemId);
        itemBtn.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(bg)));
        itemBtn.setBounds(0.0f, 0.0f, 100.0f, 100.0f);
        // Only the table itself is touchable; its children are disabled, so taps land on the cell
        // whose name holds the id.
        itemBtn.setTouchable(Touchable.enabled);
        final Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion(imgName));
        itemImg.setName("itemImg_" + itemId);
        itemImg.setBounds(20.0f, 20.0f, 60.0f, 60.0f);
        itemImg.setTouchable(Touchable.disabled);
        itemBtn.addActor(itemImg);
        final Label lb = new Label("", GameUtils.getPanelButtonStyle());
        lb.setName("itemLevel_" + itemId);
        lb.setBounds(8.0f, 70.0f, 50.0f, 20.0f);
        lb.setFontScale(0.9f);
        lb.setAlignment(8);
        lb.setTouchable(Touchable.disabled);
        itemBtn.addActor(lb);
        if (level > 0) {
            lb.setText("+" + level);
        }
        if (st > 0) {
            this.drawStars(itemBtn, st, 30.0f);
        }
        final Image imgLock = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
        imgLock.setName("lockImg_" + itemId);
        imgLock.setBounds(75.0f, 7.0f, 18.0f, 20.0f);
        imgLock.setTouchable(Touchable.disabled);
        itemBtn.addActor(imgLock);
        // With four or more stars the lock moves up from y = 7 to y = 26, the same rule
        // setItemLock applies.
        if (st >= 4) {
            imgLock.setY(26.0f);
        }
        if (isLock.equals("Y")) {
            imgLock.setVisible(true);
        }
        else {
            imgLock.setVisible(false);
        }
        if (isNew.equals("Y")) {
            final Label newLb = new Label("N", GameUtils.getPanelButtonStyle());
            newLb.setName("newLb_" + itemId);
            // The "N" marker moves left to x = 55 when the lock icon shows, because the lock
            // occupies x = 75 to 93.
            newLb.setBounds(isLock.equals("Y") ? 55.0f : 80.0f, 10.0f, 20.0f, 20.0f);
            newLb.setColor(Color.RED);
            newLb.setFontScale(0.85f);
            newLb.setTouchable(Touchable.disabled);
            itemBtn.addActor(newLb);
        }
        // The id is recovered by stripping "itemInfoTbl_" from the target's name, the info dialog
        // is opened, and the new marker is removed on first view.
        itemBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                try {
                    final Table itemInfoTbl = (Table)event.getTarget();
                    if (itemInfoTbl != null && !itemInfoTbl.getName().equals("")) {
                        final String iId = event.getTarget().getName().replace("itemInfoTbl_", "");
                        WeaponPage.this.showItemInfo(iId);
                        final Label newLb = (Label)itemInfoTbl.findActor("newLb_" + iId);
                        if (newLb != null) {
                            newLb.remove();
                        }
                    }
                }
                catch (final Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
        return itemBtn;
    }
    
    public void setStars(final Table table, final int star) {
        // Card stars sit at y = 40, while item and slot stars use y = 30 through drawStars
        // directly.
        this.drawStars(table, star, 40.0f);
    }
    
    /**
     * Reuses the child named "starTbl" when one exists. Its bounds are fixed on first creation, so
     * a later y or width is ignored until it is rebuilt.
     */
    public void drawStars(final Table table, final int star, final float y) {
        Table starTbl = (Table)table.findActor("starTbl");
        if (starTbl == null) {
            starTbl = new Table();
            starTbl.setName("starTbl");
            starTbl.setTouchable(Touchable.disabled);
            starTbl.setBounds(0.0f, y, table.getWidth(), 20.0f);
            table.addActor(starTbl);
        }
        else {
            starTbl.clear();
        }
        GameData.getInstance().drawStarRow(starTbl, star, 14.0f, 50.0f);
    }
    
    public void buildWeaponList(final String key, final Table table) {
        // Builds cards for ids key+1 to key+25. A card counts as owned when its id is in the
        // weapon map; unowned cards start at level, experience and stars of 0.
        for (int index = 0; index < 25; ++index) {
            final int num = index + 1;
            final int adv = GameData.getInstance().getWeaponGrade(num);
            final String id = key + num;
            final String[] data = GameData.getInstance().getWeaponMap().get(id);
            boolean isBuy = false;
            int level = 0;
            int exp = 0;
            int s = 0;
            if (data != null) {
                isBuy = true;
                level = GameUtils.parseIntSafe(data[0]);
                exp = GameUtils.parseIntSafe(data[1]);
                s = GameUtils.parseIntSafe(data[2]);
            }
            final Table weaponGroup = new Table();
            weaponGroup.setName("weponInfoTbl_" + id);
            weaponGroup.setBounds(0.0f, 0.0f, 120.0f, 160.0f);
            // Grades above 6 get an effect actor behind the card. Grades of 5 or more get an
            // oversized background image that extends past the card's edges.
            if (adv > 6) {
                final WeaponEffectActor zt = new WeaponEffectActor();
                zt.setWeaponType("weaponS7a");
                weaponGroup.addActor(zt);
            }
            final String bg = "weapon" + adv;
            if (adv >= 5) {
                final Image bgImg = new Image(GameUtils.getAtlas("icon").findRegion(bg + "Bg"));
                bgImg.setBounds(-25.0f, 10.0f, 170.0f, 175.0f);
                weaponGroup.addActor(bgImg);
            }
            final ImageButton weaponButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(bg)));
            weaponButton.setName("weaponBtn_" + id);
            weaponButton.setBounds(0.0f, 30.0f, 120.0f, 135.0f);
            // Owned cards show their id's icon at 60x60. Unowned cards show the 45x52 "help"
            // placeholder that updateWeaponSlot later recognises by its width.
            if (isBuy) {
                if (adv > 6) {
                    final WeaponEffectActor zt = new WeaponEffectActor();
                    zt.setName("weaponS7a1");
                    zt.setWeaponType("weaponS7a1");
                    weaponButton.addActor(zt);
                }
                final Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion(id));
                itemImg.setName("weaponImg_" + id);
                itemImg.setBounds(30.0f, 35.0f, 60.0f, 60.0f);
                weaponButton.addActor(itemImg);
            }
            else {
                final Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion("help"));
                itemImg.setName("weaponImg_" + id);
                itemImg.setBounds(40.0f, 40.0f, 45.0f, 52.0f);
                weaponButton.addActor(itemImg);
            }
            // Grades above 6 show stars; lower grades show a grade label built from
            // getReverseSlot(num).
            if (adv > 6) {
                this.setStars(weaponButton, s);
            }
            else {
                final Label garde = new Label(GameUtils.getReverseSlot(num) + GameUtils.localize("other.garde"), GameUtils.getCloseButtonStyle());
                garde.setBounds(0.0f, 12.0f, 120.0f, 20.0f);
                garde.setFontScale(0.8f);
                garde.setColor(Color.GOLDENROD);
                garde.setAlignment(1);
                weaponButton.addActor(garde);
            }
            final Label lb = new Label("", GameUtils.getPanelButtonStyle());
            lb.setName("weaponLevel_" + id);
            lb.setBounds(10.0f, 93.0f, 50.0f, 20.0f);
            lb.setFontScale(0.95f);
            lb.setAlignment(8);
            weaponButton.addActor(lb);
            if (level > 0) {
                lb.setText("+" + level);
            }
            // The range 0 to 5 in steps of one means a full bar equals one promotion's worth of
            // points.
            final ProgressGauge actor = new ProgressGauge(0.0f, 5.0f, 1.0f, false, 100.0f, 22.0f, this.expBarStyle);
            actor.setName("weaponExpBarActor_" + id);
            actor.setBounds(10.0f, 5.0f, 100.0f, 22.0f);
            actor.setCurrentValue(exp);
            // The level label stays hidden on unowned cards until setWeaponLevel shows it.
            if (isBuy) {
                lb.setVisible(true);
            }
            else {
                lb.setVisible(false);
            }
            weaponGroup.addActor(weaponButton);
            weaponGroup.addActor(actor);
            weaponButton.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                	/*Show info*/
                    try {
                        final ImageButton btn = (ImageButton)actor;
                        final String slotId = btn.getName().replace("weaponBtn_", "");
                        // A single WeaponEnhanceDialog is cached in GameUtils.dialogs under
                        // "weaponInfoDialog" and shared by every card. The id comes from stripping
                        // "weaponBtn_" from the button name.
                        WeaponEnhanceDialog userInfo = (WeaponEnhanceDialog)GameUtils.dialogs.get("weaponInfoDialog");
                        if (userInfo == null) {
                            final Window.WindowStyle config = new Window.WindowStyle();
                            config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                            config.stageBackground = GameUtils.getDimBackground();
                            userInfo = new WeaponEnhanceDialog("", config, WeaponPage.this);
                            GameUtils.dialogs.put("weaponInfoDialog", userInfo);
                        }
                        if (WeaponPage.this.getStage() != null) {
                            userInfo.showItem(slotId);
                            userInfo.show(WeaponPage.this.getStage(), null);
                            // Bounds are set after show, centring a 720x1120 dialog on the design
                            // size.
                            userInfo.setBounds(Assets.designWidth / 2 - 360, Assets.designHeight / 2 - 560, 720.0f, 1120.0f);
                        }
                    }
                    catch (final Exception ee) {
                        ee.printStackTrace();
                    }
                }
            });
            // Four weapons per row
            if (index > 0 && (index + 1) % 4 == 0) {
                table.add(weaponGroup).width(120.0f).height(160.0f).space(15.0f).row();
            }
            else if (index == 24) {
                table.add(weaponGroup).width(120.0f).height(160.0f).colspan(4).padRight(10.0f);
            }
            else {
                // Every card that does not end a row gets 35 pixels of left padding.
                table.add(weaponGroup).width(120.0f).height(160.0f).space(15.0f).padLeft(35.0f);
            }
        }
    }
    
    public void buildMergePanel() {
        // The first call builds the whole panel. Later calls only refresh the bag when items are
        // dirty.
        if (this.mergePanel == null) {
            (this.mergePanel = new Table()).setBounds(0.0f, 0.0f, 720.0f, 560.0f);
            if (this.mergeButton == null) {
                (this.mergeButton = new TextButton(GameUtils.localize("other.merge.item"), GameUtils.getGreenDarkButton())).setBounds(this.jButton.getX() + this.jButton.getWidth() + 8.0f, this.cButton.getY(), 120.0f, 46.0f);
                this.mergeButton.getLabel().setFontScale(0.88f);
                this.addActor(this.mergeButton);
                this.mergeButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                        // The merge dialog is created on first tap, cached under
                        // "itemMergeDialog", and reused after that.
                        if (WeaponPage.this.itemMergeDialog == null) {
                            final Window.WindowStyle config = new Window.WindowStyle();
                            config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                            config.stageBackground = GameUtils.getDimBackground();
                            WeaponPage.this.itemMergeDialog = new MergeWindow("", config, WeaponPage.this);
                            GameUtils.dialogs.put("itemMergeDialog", WeaponPage.this.itemMergeDialog);
                        }
                        if (WeaponPage.this.getStage() != null) {
                            WeaponPage.this.itemMergeDialog.openPopup();
                            WeaponPage.this.itemMergeDialog.show(WeaponPage.this.getStage(), null);
                            WeaponPage.this.itemMergeDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 600, 700.0f, 1200.0f);
                        }
                    }
                });
            }
            final Table tip = new Table();
            tip.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
            tip.setBounds(10.0f, 520.0f, 700.0f, 40.0f);
            this.mergePanel.addActor(tip);
            final Image tipIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
            tipIcon.setBounds(10.0f, 6.0f, 28.0f, 28.0f);
            tip.addActor(tipIcon);
            final Label tipLb = new Label(GameUtils.localize("other.redStone.hlep"), GameUtils.getCloseButtonStyle());
            tipLb.setBounds(50.0f, 5.0f, 150.0f, 30.0f);
            tipLb.setFontScale(0.9f);
            tipLb.setAlignment(8);
            tipLb.setColor(Color.LIGHT_GRAY);
            tip.addActor(tipLb);
            // Re-sorts the shared item map in place, the same way the first refresh does, then
            // forces a full bag rebuild.
            final TextButton sortBtn = new TextButton(GameUtils.localize("other.sort"), GameUtils.getDarkBlueButton());
            sortBtn.setBounds(460.0f, 2.0f, 80.0f, 36.0f);
            sortBtn.getLabel().setFontScale(0.8f);
            sortBtn.getLabelCell().pad(20.0f).space(4.0f);
            tip.addActor(sortBtn);
            final Image sortIcon = new Image(GameUtils.getAtlas("gui").findRegion("sort"));
            sortIcon.setBounds(10.0f, 13.0f, 20.0f, 14.0f);
            sortBtn.addActor(sortIcon);
            sortBtn.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                    try {
                        final LinkedHashMap<String, String[]> items = GameData.getInstance().getItemMap();
                        if (items != null && items.size() > 0) {
                            WeaponPage.this.sortedEntries.clear();
							for (final Map.Entry<String, String[]> entry : items.entrySet()) {
                                WeaponPage.this.sortedEntries.add(entry);
                            }
                            WeaponPage.this.sortedEntries.sort(WeaponPage.this.sortComparator);
                            items.clear();
                            for (final Map.Entry<String, String[]> entry : WeaponPage.this.sortedEntries) {
                                items.put(entry.getKey(), entry.getValue());
                            }
                            WeaponPage.this.refreshItems(true);
                        }
                    }
                    catch (final Exception ee) {
                        ee.printStackTrace();
                    }
                }
            });
            final Image tipBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
            tipBg.setBounds(550.0f, 5.0f, 140.0f, 30.0f);
            tip.addActor(tipBg);
            tip.setTouchable(Touchable.enabled);
            final Image tipImg = new Image(GameUtils.getAtlas("icon").findRegion("redStone"));
            tipImg.setBounds(tipBg.getX(), tipBg.getY() + 1.0f, 28.0f, 28.0f);
            tipImg.setTouchable(Touchable.disabled);
            tip.addActor(tipImg);
            // This label object comes from GameData; adding it here moves it off any other parent.
            final Label redLb = GameData.getInstance().getStoneLabel();
            redLb.setBounds(tipBg.getX() + 40.0f, tipBg.getY(), 75.0f, tipBg.getHeight());
            redLb.setAlignment(16);
            redLb.setTouchable(Touchable.disabled);
            tip.addActor(redLb);
            // Tapping the stone counter's background opens the red stone popup.
            tipBg.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    GameUtils.showPopup(WeaponPage.this.getStage(), "redStone", 425, 530);
                }
            });
            // refreshEquipSlots moves these labels, so it can run only after this panel is built.
            for (int i = 0; i < this.itemEquipLabels.length; ++i) {
                (this.itemEquipLabels[i] = new Label("E", GameUtils.getPanelButtonStyle())).setColor(Color.GOLD);
                this.itemEquipLabels[i].setName("itemEquipLb");
                this.itemEquipLabels[i].setTouchable(Touchable.disabled);
            }
            final Image detailBg = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
            detailBg.setBounds(5.0f, 370.0f, 710.0f, 150.0f);
            this.mergePanel.addActor(detailBg);
            final Table equipTable = this.itemGrid = new Table().left().pad(20.0f);
            (this.itemScroll = new ScrollPane(equipTable, new ScrollPane.ScrollPaneStyle())).setSmoothScrolling(false);
            this.itemScroll.setBounds(15.0f, 400.0f, 690.0f, 140.0f);
            this.mergePanel.addActor(this.itemScroll);
            // Each slot table is named with its column index, which the click handler parses back
            // into a number.
            for (int col = 0; col < this.slotTables.length; ++col) {
                this.slotTables[col] = new Table();
                this.slotTables[col].setName(Integer.toString(col));
                this.slotTables[col].setBounds(0.0f, 0.0f, 100.0f, 100.0f);
                this.slotTables[col].setTouchable(Touchable.enabled);
                // An empty background name makes the first refreshEquipSlots always set a
                // background.
                this.slotIcons[col] = "";
                this.slotImages[col] = new Image();
                this.slotImages[col].setName("");
                this.slotImages[col].setTouchable(Touchable.disabled);
                this.slotImages[col].setBounds(15.0f, 15.0f, 70.0f, 70.0f);
                this.slotImages[col].setTouchable(Touchable.disabled);
                this.slotTables[col].addActor(this.slotImages[col]);
                this.slotLevels[col] = new Label("", GameUtils.getPanelButtonStyle());
                this.slotLevels[col].setBounds(8.0f, 80.0f, 50.0f, 20.0f);
                this.slotLevels[col].setFontScale(0.9f);
                this.slotLevels[col].setAlignment(8);
                this.slotLevels[col].setTouchable(Touchable.disabled);
                this.slotTables[col].addActor(this.slotLevels[col]);
                // Arrows stay hidden until setBatchMode shows them on unlocked slots.
                this.arrows[col] = new Image(GameUtils.getAtlas("icon").findRegion("arrow2"));
                this.arrows[col].setName("down");
                this.arrows[col].setBounds(30.0f, this.arrowBaseY, 40.0f, 40.0f);
                this.arrows[col].setRotation(1);
                this.arrows[col].setVisible(false);
                this.arrows[col].setTouchable(Touchable.disabled);
                this.slotTables[col].addActor(this.arrows[col]);
                this.slotTables[col].addListener(new ClickListener() {
                    @Override
                    public void clicked(final InputEvent event, final float x, final float y) {
                        try {
                            final Actor slotTbl = event.getTarget();
                            if (slotTbl != null && slotTbl.getName() != null && slotTbl.getName().length() > 0) {
                                // The tapped column becomes selectedSlot, which the shared buy
                                // listener reads later.
                                final int col = Integer.parseInt(slotTbl.getName());
                                WeaponPage.this.selectedSlot = col;
                                // In batch mode with an item waiting, an unlocked slot receives
                                // the item. A locked slot just cancels batch mode.
                                if (WeaponPage.this.batchMode && WeaponPage.this.pendingItemId.length() > 0) {
                                    if (GameData.getInstance().isWeaponUnlocked(col)) {
                                        final String itemId = WeaponPage.this.pendingItemId;
                                        // The slot image's name holds the item currently in the
                                        // slot, or an empty string, and is passed along as the
                                        // item being replaced.
                                        final String weaponIdx = WeaponPage.this.slotImages[col].getName();
                                        // Stat update mode is 0 while the slot changes and is
                                        // redrawn, then set back to 1.
                                        GameData.getInstance().setStatUpdateMode(0);
                                        GameData.getInstance().setItemSlot(col, itemId, weaponIdx, false);
                                        WeaponPage.this.setBatchMode(false, "");
                                        final Image img = (Image)WeaponPage.this.slotTables[col].findActor("itemEquipLb");
                                        if (img != null) {
                                            img.setVisible(false);
                                        }
                                        WeaponPage.this.refreshEquipSlots();
                                        // Marks the bag dirty so the next refreshItems rebuilds it
                                        // with the new placement.
                                        GameData.getInstance().itemsDirty = true;
                                        GameData.getInstance().setStatUpdateMode(1);
                                        GameUtils.showDefaultMessage(WeaponPage.this.getStage());
                                        SoundManager.getInstance().playEffect("ui_item_equip");
                                    }
                                    else {
                                        WeaponPage.this.setBatchMode(false, "");
                                    }
                                }
                                else {
                                    // Outside batch mode, a filled slot opens its item's info. An
                                    // empty locked slot opens the purchase prompt only if it shows
                                    // the purchasable "101Plus" background.
                                    final String id = WeaponPage.this.slotImages[col].getName();
                                    if (id.length() > 0) {
                                        WeaponPage.this.showItemInfo(id);
                                    }
                                    else if (!GameData.getInstance().isWeaponUnlocked(col) && WeaponPage.this.slotIcons[col].equals("101Plus")) {
                                        if (WeaponPage.this.buyListener == null) {
                                            WeaponPage.this.buyListener = new ChangeListener() {
                                                @Override
                                                public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
                                                    try {
                                                        final int redStones = Integer.parseInt(GameSave.getInstance().getRedStone(false));
                                                        // Example: tapping slot 2 while holding 800 red
                                                        // stones compares 1000 > 800, so the error dialog
                                                        // shows and nothing is spent.
                                                        if (WeaponPage.this.redStonePrices[WeaponPage.this.selectedSlot] > redStones) {
                                                            final DamageDialog dialog = GameUtils.getMessageDialog();
                                                            dialog.showTitle(GameUtils.localize("error.buy.redStone"));
                                                            WeaponPage.this.getStage().addActor(dialog);
                                                        }
                                                        else {
                                                            // On success the stones are spent, the slot index is
                                                            // saved as "batchItemIdx", and the slots are redrawn
                                                            // before the confirm dialog closes.
                                                            GameSave.getInstance().changeRedStone(false, WeaponPage.this.redStonePrices[WeaponPage.this.selectedSlot]);
                                                            GameData.getInstance().refreshResources();
                                                            GameSave.getInstance().putInt("batchItemIdx", WeaponPage.this.selectedSlot);
                                                            SoundManager.getInstance().playEffect("btnClick2");
                                                            WeaponPage.this.refreshEquipSlots();
                                                            GameUtils.confirmDialog().hide(null);
                                                        }
                                                    }
                                                    catch (final Exception ee) {
                                                        ee.printStackTrace();
                                                    }
                                                }
                                            };
                                        }
                                        final int tid = GameData.getInstance().slotPromotions[col];
                                        if (WeaponPage.this.getStage() != null) {
                                            final ItemPopup pop = GameUtils.showConfirmDialog(WeaponPage.this.getStage());
                                            // The prompt shows the tapped column's price, and the
                                            // buy listener charges using selectedSlot.
                                            pop.showPointButton(WeaponPage.this.buyListener, "redStone", WeaponPage.this.redStonePrices[col]);
                                            pop.configure("batchItemIdx", null, GameUtils.localize("other.unlock"), GameUtils.localizeWithArg("other.unlock.promotion", GameUtils.localize("promotion" + tid)), GameUtils.localize("confirm.batch.lock"), "");
                                        }
                                    }
                                }
                            }
                        }
                        catch (final Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });
                // Every slot except the last gets 11 pixels of left padding.
                equipTable.add(this.slotTables[col]).width(100.0f).height(100.0f).padRight(5.0f).padLeft((col < this.slotTables.length - 1) ? 11 : 0);
            }
            final Image bag = new Image(GameUtils.getAtlas("gui").findRegion("64"));
            bag.setBounds(-30.0f, 10.0f, 775.0f, 365.0f);
            this.mergePanel.addActor(bag);
            final Image bagIcon = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Backpack"));
            bagIcon.setBounds(this.mergePanel.getWidth() / 2.0f - 55.0f, bag.getY() + bag.getHeight(), 24.0f, 24.0f);
            bagIcon.setTouchable(Touchable.disabled);
            this.mergePanel.addActor(bagIcon);
            (this.countLabel = new Label("", GameUtils.getPanelButtonStyle())).setBounds(this.mergePanel.getWidth() / 2.0f - 10.0f, bagIcon.getY(), 40.0f, 24.0f);
            this.countLabel.setFontScale(0.8f);
            this.countLabel.setAlignment(1);
            this.countLabel.setTouchable(Touchable.disabled);
            this.mergePanel.addActor(this.countLabel);
            final Table listTable = this.bagTable = new Table().left().top();
            (this.jPane = new ScrollPane(listTable, new ScrollPane.ScrollPaneStyle())).setSmoothScrolling(false);
            this.jPane.setBounds(35.0f, 25.0f, 680.0f, 330.0f);
            this.mergePanel.addActor(this.jPane);
            // refreshItems runs before refreshEquipSlots, because the "E" labels need the bag
            // cells to exist.
            this.refreshItems(true);
            this.addActor(this.mergePanel);
            this.refreshEquipSlots();
        }
        else {
            this.refreshItems(false);
        }
    }
    
    @Override
    public void act(final float delta) {
        // Only in batch mode, each visible arrow moves 0.3 pixels per frame between 87 and 93. Its
        // name ("down" or "up") stores the direction, so each leg takes about ten frames.
        super.act(delta);
        if (this.batchMode) {
            // Bob the slot arrows up and down while choosing a slot
            for (int i = 0; i < this.arrows.length; ++i) {
                final Image img = this.arrows[i];
                if (img.isVisible()) {
                    if (img.getName().equals("down")) {
                        img.setY(img.getY() - 0.3f);
                        if (img.getY() <= this.arrowBaseY - 3) {
                            img.setName("up");
                        }
                    }
                    else {
                        img.setY(img.getY() + 0.3f);
                        if (img.getY() >= this.arrowBaseY + 3) {
                            img.setName("down");
                        }
                    }
                }
            }
        }
    }
    
    public void showItemInfo(final String id) {
        final String[] data = GameData.getInstance().getItemData(id);
        // Unknown ids return without creating or opening the dialog.
        if (data == null) {
            return;
        }
        try {
            if (this.itemInfoDialog == null) {
                final Window.WindowStyle config = new Window.WindowStyle();
                config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                config.stageBackground = GameUtils.getDimBackground();
                this.itemInfoDialog = new EnhanceWindow("", config, this);
                GameUtils.dialogs.put("itemInfoDialog", this.itemInfoDialog);
            }
            // The dialog gets the whole display-order id list and starts with navigation off.
            final String[] ids = this.itemIdList.split(",");
            this.itemInfoDialog.itemIds = ids;
            this.itemInfoDialog.navigating = false;
            if (this.getStage() != null) {
                this.itemInfoDialog.showItem(id);
                this.itemInfoDialog.show(this.getStage(), null);
                this.itemInfoDialog.setBounds(Assets.designWidth / 2 - 320, Assets.designHeight / 2 - 550, 640.0f, 1100.0f);
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
    }
    
    public void setBatchMode(final boolean flag, final String pItemId) {
        // Turning batch mode on hides the info dialog, stores the waiting item, and resets the
        // arrows on unlocked slots to the rest height, pointing down.
        if (flag) {
            if (this.itemInfoDialog != null && this.itemInfoDialog.getStage() != null) {
                this.itemInfoDialog.hide(null);
            }
            this.pendingItemId = pItemId;
            this.batchMode = true;
            for (int i = 0; i < this.slotTables.length; ++i) {
                if (GameData.getInstance().isWeaponUnlocked(i)) {
                    this.arrows[i].setVisible(true);
                    this.arrows[i].setY(this.arrowBaseY);
                    this.arrows[i].setName("down");
                }
            }
        }
        else {
            // Turning it off clears the waiting item and hides every arrow, locked slots included.
            this.batchMode = false;
            this.pendingItemId = "";
            for (int i = 0; i < this.slotTables.length; ++i) {
                this.arrows[i].setVisible(false);
            }
        }
    }
    
    public void refreshAllWeapons()
    {
        // Runs only when weaponsDirty is set. Each weapon's card gets its experience gauge
        // refreshed, and any unowned placeholder is swapped for the weapon icon.
        if (GameData.getInstance().weaponsDirty)
        {
            GameData.getInstance().weaponsDirty = false;
            for (final Map.Entry<String, String[]> entry : GameData.getInstance().getWeaponMap().entrySet())
            {
                String id = entry.getKey();
                String[] data = (String[])entry.getValue();
                if (data != null)
                {
                    int exp1 = Integer.parseInt(GameUtils.orEmptyString(data[1]));
                    updateWeaponSlot(id, exp1, null, 0);
                }
            }
        }
    }
	
	/**
	 * Tab buttons with their alert images. Checking one drives the shared tab listener.
	 */
	TextButton sButton;
	Image sAlert;
	TextButton cButton;
	Image cAlert;
	TextButton rButton;
	Image rAlert;
    TextButton jButton;
    Image jAlert;
	/**
	 * Visible on the "s", "c" and "r" tabs; hidden on "j", where mergeButton takes its spot.
	 */
	TextButton promoButton;
	/**
	 * One style object shared by every card's experience gauge.
	 */
	ProgressBar.ProgressBarStyle expBarStyle;
    Label[] equipLabels;
    /**
     * Red stone cost per slot index, read by both the purchase prompt and the buy listener.
     */
    int[] redStonePrices;
    /**
     * Entries stay null until buildMergePanel fills them.
     */
    Table[] slotTables;
    /**
     * Background name last set on each slot, used to skip setting the same background again.
     */
    String[] slotIcons;
    Image[] slotImages;
    Label[] slotLevels;
    Image[] arrows;
    Label[] itemEquipLabels;
    /**
     * Rest height for the arrows; act() keeps them within 3 pixels of it.
     */
    private int arrowBaseY;
    /**
     * Id of the item waiting for a slot tap in batch mode, or empty when none is waiting.
     */
    private String pendingItemId;
    /**
     * Last tapped slot column, read by the shared buy listener when it fires.
     */
    private int selectedSlot;
    /**
     * True while an item waits for its slot; act() and the slot click handler check it.
     */
    public boolean batchMode;
    public HashMap<String, Table> itemButtons;
    Label countLabel;
    /**
     * Scratch list used to sort the item map's entries before they are re-inserted.
     */
    List<Map.Entry<String, String[]>> sortedEntries;
    Comparator sortComparator;
    /**
     * Set once the first refreshItems has sorted the map; only the sort button re-sorts after
     * that.
     */
    boolean entriesSorted;
    /**
     * Comma-joined item ids in bag display order, rebuilt by each refreshItems.
     */
    String itemIdList;
    /**
     * The "s" tab's card table and pane, built by the constructor and searched by name lookups.
     */
    Table sTable;
    ScrollPane sPane;
}
