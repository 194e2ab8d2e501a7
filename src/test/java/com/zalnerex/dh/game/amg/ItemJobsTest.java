/*
 * Drives the weapon page's item bag through the harness from a main screen, the way a player would
 * tap it. give drops an item in and returns its id, item reads a column of its stored row, and bag
 * and open reach the list and the detail window. Each test starts from a fresh harness and sets
 * stones through GameSave before the bag opens, so every cost can be checked as an exact balance.
 * The id ties the on-screen actors, named itemInfoTbl_ plus the id, to the stored data. set writes
 * a row both to the save and to the loaded data, so a test can stage a level or a lock without
 * playing up to it.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.WeaponJobsTest.in;
import static com.zalnerex.dh.game.amg.WeaponJobsTest.mainScreen;
import static com.zalnerex.dh.game.amg.WeaponJobsTest.popup;
import static com.zalnerex.dh.game.amg.WeaponJobsTest.scrolled;
import static com.zalnerex.dh.game.amg.WeaponJobsTest.stones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.asset.GameUtils;
import app.battle.ui.ItemSlot;
import app.pet.EnhanceWindow;
import app.pet.ItemPopup;
import app.pet.ItemTipWindow;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 36-39: the item bag and its slots, item detail, an item option change, item merge. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {
    /** A battle drops an item of this icon and grade into the bag; its id. */
    static String give(String icon, String grade) {
        // The keys are copied into a list so the add below cannot change this snapshot; removing
        // them from the second list leaves only the new id.
        List<String> before = new ArrayList<>(GameData.getInstance().getItemMap().keySet());
        GameData.getInstance().addBattleItem(icon, grade);
        GameData.getInstance().itemsDirty = true;
        List<String> ids = new ArrayList<>(GameData.getInstance().getItemMap().keySet());
        ids.removeAll(before);
        // Only the first new id is returned; if the add left the keys unchanged, the list is empty
        // and get throws IndexOutOfBoundsException.
        return ids.get(0);
    }

    /** An item's row value: 0 icon, 1 level, 2 transcendence, 3 grade, 4 slot, 5 lock, 9-16 options. */
    static String item(String id, int column) {
        // The column must lie within the row array, or the read throws
        // ArrayIndexOutOfBoundsException.
        return GameUtils.orEmptyString(GameData.getInstance().getItemData(id)[column]);
    }

    /** The bag (tab Jewels) of the weapon page. */
    static void bag(GameHarness h) {
        // btn2 opens the weapon page first, and only then is the tab chosen by its localized
        // label, so the two taps must stay in this order.
        h.tap("btn2");
        h.tap(GameUtils.localize("weapon.j"));
    }

    static Actor slot(GameHarness h, int index) {
        // The search covers only the main screen's weaponPanel, and the cast needs the harness
        // screen to be a MainScreen; slots are Tables whose name is their index written as a
        // number.
        return GameHarness.find(((MainScreen) h.screen()).weaponPanel, a -> a instanceof Table && Integer.toString(index).equals(a.getName()));
    }

    static EnhanceWindow open(GameHarness h, String id) {
        // The bag entry is scrolled into reach before the tap, and the window is then taken from
        // the dialog registry under itemInfoDialog rather than from the stage.
        h.tap(scrolled(h, "itemInfoTbl_" + id));
        return (EnhanceWindow) GameUtils.dialogs.get("itemInfoDialog");
    }

    /**
     * Two items fill the bag and 1,500 red stones pay the 1,000 for slot 2, leaving 500; a third
     * item of a higher grade then checks the order before and after sorting, and the help title
     * opens the red stone tip.
     */
    @Test
    public void job36ItemBagUnlocksASlotSortsAndShowsTips() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String low = give("ja1", "1");
            give("jb2", "2");
            GameSave.getInstance().changeRedStone(true, 1500);
            bag(h);
            // Two items were given, so the count reads 2 of 100.
            assertTrue(h.shown().contains("2 / 100"));
            // Slot 1 already counts as unlocked for a new player.
            assertTrue(GameData.getInstance().isWeaponUnlocked(1));
            assertNull("the first closed slot can be bought", in(slot(h, 2), "lockImg"));
            assertNotNull("later ones open with promotions", in(slot(h, 3), "lockImg"));

            h.tap(scrolled(h, slot(h, 2)));
            Actor ask = popup(h, ItemPopup.class);
            assertNotNull(in(ask, GameUtils.localizeWithArg("other.unlock.promotion", GameUtils.localize("promotion1"))));
            // The price button is matched by its label; afterwards the balance is 1,500 - 1,000 =
            // 500 and batchItemIdx holds the new slot index 2.
            h.tap(in(ask, "1,000"));
            assertEquals(500, stones("red"));
            assertEquals("2", GameSave.getInstance().getValue("batchItemIdx"));
            assertTrue(GameData.getInstance().isWeaponUnlocked(2));
            assertNull(in(slot(h, 2), "lockLb"));

            String top = give("jc5", "5");
            // The page is left and the bag opened again, so the list includes the item added after
            // the bag was first shown.
            h.tap("btn2");
            bag(h);
            // The bag's list is the shared parent of the item tables; peek gives its last child
            // and first gives its first.
            Table bag = (Table) h.find("itemInfoTbl_" + low).getParent();
            assertEquals("a new item comes last", "itemInfoTbl_" + top, bag.getChildren().peek().getName());
            h.tap(GameUtils.localize("other.sort"));
            assertEquals("sorted by grade", "itemInfoTbl_" + top, bag.getChildren().first().getName());
            assertEquals("itemInfoTbl_" + low, bag.getChildren().peek().getName());

            assertTrue(h.shown().contains(GameUtils.localize("other.redStone.hlep")));
            // The tip opener is the actor for which WeaponJobsTest.region returns titleBg2,
            // searched two levels above the list.
            h.tap(GameHarness.find(bag.getParent().getParent(), a -> "titleBg2".equals(WeaponJobsTest.region(a))));
            assertNotNull(popup(h, ItemTipWindow.class));
            assertTrue(h.shown().contains(GameUtils.localize("other.redStone.des")));
        }
    }
    /**
     * Spends 2,000 red stones on ten enhancements, transcends with a spare item of the same grade,
     * refunds the levels, locks and equips the item, and checks after a relaunch that all of it
     * was saved.
     */
    @Test
    public void job37ItemDetailEnhancesTranscendsRefundsLocksAndEquips() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = give("ja1", "1");
            String spare = give("jb1", "1");
            GameSave.getInstance().changeRedStone(true, 2000);
            bag(h);
            EnhanceWindow w = open(h, id);
            // The ten taps cost 20, 40, ..., 200, which sum to 20 × 55 = 1,100 and leave 900 of
            // the 2,000.
            for (int i = 0; i < 10; i++) {
                h.tap(in(w, GameUtils.localize("other.enhance")));
            }
            assertEquals("ten steps of 20 to 200 red stones", 900, stones("red"));
            assertEquals("10", item(id, 1));
            // The bag entry shows the level as well, under the name itemLevel_ plus the id.
            assertEquals("+10", GameHarness.text(h.find("itemLevel_" + id)));

            // At +10 the first transcendence tap opens the material choice, which shows the cap
            // moving from +10 to +20; the second tap, made after a material is picked, carries it
            // out.
            h.tap(in(w, GameUtils.localize("other.transcendence")));
            assertNotNull(in(w, "Max Lv +10 ▶ +20"));
            // The spare grade 1 item is picked through its ItemSlot's itemId.
            h.tap(GameHarness.find(w, a -> a instanceof ItemSlot && spare.equals(((ItemSlot) a).itemId)));
            assertNotNull(in(w, GameUtils.localizeWithArg("other.item.help", "1")));
            h.tap(in(w, GameUtils.localize("other.transcendence")));
            // Column 2 counts transcendences, and the material's row is gone from the loaded data.
            assertEquals("1", item(id, 2));
            assertNull("the same-grade item is spent", GameData.getInstance().getItemData(spare));
            assertNotNull("the limit is raised: enhancing goes on", in(w, GameUtils.localize("other.enhance")));

            h.tap("btn_refresh_f");
            Actor ask = popup(h, ItemPopup.class);
            // Worked: 1,100 × 0.8 = 880, and 900 + 880 = 1,780 after confirming; the level drops
            // back to 0 while the transcendence stays at 1.
            assertNotNull("80% of the 1,100 spent comes back", in(ask, GameUtils.localizeWithArg("other.redStone.init", "880")));
            h.tap(in(ask, GameUtils.localize("other.confirm")));
            assertEquals(1780, stones("red"));
            assertEquals("0", item(id, 1));

            // The first CheckBox found in the window is the lock; ticking it writes Y to column 5
            // and shows the lock message.
            h.tap(GameHarness.find(w, a -> a instanceof CheckBox));
            assertTrue(h.shown().contains(GameUtils.localize("other.lock.merge")));
            assertEquals("Y", item(id, 5));
            assertTrue("the bag shows the lock", h.find("itemInfoTbl_" + id) != null && in(h.find("itemInfoTbl_" + id), "lockImg_" + id) != null);

            // Equipping takes two steps in this order, the equip button and then the target slot,
            // after which slot 0 holds this id.
            h.tap(in(w, GameUtils.localize("equip1")));
            h.tap(scrolled(h, slot(h, 0)));
            assertEquals(id, GameData.getInstance().getWeaponIds()[0]);
            assertNotNull("the item is marked worn", in(h.find("itemInfoTbl_" + id), "itemEquipLb"));

            // The relaunch starts the game afresh, so the values checked afterwards are the ones
            // kept across a start.
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals("what is saved comes back", List.of("0", "1", "Y"), List.of(item(id, 1), item(id, 2), item(id, 5)));
            assertEquals(id, GameData.getInstance().getWeaponIds()[0]);
            assertNull(GameData.getInstance().getItemData(spare));
            assertEquals(1780, stones("red"));
        }
    }

    /**
     * A grade 4 item's third option is rerolled for 10 red and 300 magic stones, leaving 100 - 10
     * = 90 red and 400 - 300 = 100 magic.
     */
    @Test
    public void job38ChangesOneItemOptionForRedAndMagicStones() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = give("jc4", "4");
            GameSave.getInstance().changeRedStone(true, 100);
            GameSave.getInstance().changeMagicStone(true, 400);
            bag(h);
            EnhanceWindow w = open(h, id);
            // Options sit in columns 9, 11, 13 and 15, so button index 2 maps to column 9 + 2 × 2
            // = 13.
            String before = item(id, 13);
            h.tap(in(w, GameUtils.localize("other.option.set")));
            Actor change = w.transcendWindow;
            // The counter shown in gold reads 0 before the change and 1 after it.
            assertNotNull(in(change, GameUtils.localizeWithArgs("other.option.change.des1", "[GOLD]0[WHITE]", "1")));
            h.tap(in(change, "opInfoBtn2"));
            h.tap(in(change, "300"));
            assertEquals(90, stones("red"));
            assertEquals(100, stones("magic"));
            String after = item(id, 13);
            assertNotEquals("the third option is another one now", before, after);
            // The new option must differ from each of the other three options the item holds.
            assertFalse("no option twice", List.of(item(id, 9), item(id, 11), item(id, 15)).contains(after));
            // Column 8 records the changed option's index, 2, and afterwards only opInfoBtn2 is
            // enabled.
            assertEquals("2", GameData.getInstance().getItemData(id)[8]);
            assertNotNull(in(change, GameUtils.localizeWithArgs("other.option.change.des1", "[GOLD]1[WHITE]", "1")));
            assertTrue("below grade 6 only the changed option can change again", ((Button) in(change, "opInfoBtn0")).isDisabled()
                    && !((Button) in(change, "opInfoBtn2")).isDisabled());

            h.tap(in(change, "exitBtn"));
            // The message carries the shown text, so a failure reports what was on screen.
            assertTrue("the item shows its new option: " + h.shown(), h.shown().contains(GameUtils.localize("item.option." + after)));
        }
    }

    /**
     * Four grade 5 items fill one merge row, auto-add picks them, and the merge yields one grade 6
     * item; the grade 1 item is left alone and the bag reads 2 of 100, since 5 - 4 + 1 = 2.
     */
    @Test
    public void job39MergesFourItemsOfAGradeWithAutoAdd() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            for (int i = 0; i < 4; i++) {
                give("ja5", "5");
            }
            String other = give("jb1", "1");
            bag(h);
            h.tap(GameUtils.localize("other.merge.item"));
            Actor merge = (Actor) GameUtils.dialogs.get("itemMergeDialog");
            // Ticking the grade 5 box is stored as the option itemMergeGrade5.
            h.tap(in(merge, GameUtils.localize("item.grade5")));
            assertTrue(GameSave.getInstance().isOption("itemMergeGrade5"));
            h.tap(in(merge, GameUtils.localize("other.autoAdd")));
            assertNotNull("one full row, sure to succeed", in(merge, "( 1 / 8 )"));
            assertNotNull(in(merge, "100%"));
            h.tap(in(merge, GameUtils.localize("other.merge")));
            // The merged item appears only after a delay, so the test waits for the grade 6 label
            // and X 1 to show together.
            h.await(() -> h.shown().containsAll(List.of(GameUtils.localize("item.grade6"), "X 1")), 3, "the merged item");

            List<String> grades = new ArrayList<>();
            // Column 3 holds the grade; sorting the grades makes the check independent of the
            // map's order.
            GameData.getInstance().getItemMap().forEach((k, v) -> grades.add(GameUtils.orEmptyString(v[3])));
            assertEquals(List.of("1", "6"), grades.stream().sorted().toList());
            assertNotNull(GameData.getInstance().getItemData(other));
            assertTrue(h.shown().contains("2 / 100"));
        }
    }
    /** Sets an item's row value as the game saves it (level, lock). */
    static void set(String id, String column, int index, String value) {
        // The save row is keyed by the encoded id, and both it and the loaded array get the
        // encoded value, so the running game and the stored row agree; index must be the column's
        // position, 1 for level and 5 for isLock.
        GameSave.getInstance().updateRow("item", column, GameUtils.encodeString(value), GameUtils.encodeString(id));
        GameData.getInstance().getItemData(id)[index] = GameUtils.encodeString(value);
    }

    /**
     * With too few red and magic stones, every paid action is refused and the data is left as it
     * was.
     */
    @Test
    public void itemActionsThePlayerCannotPayForAreRefused() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String low = give("ja1", "1");
            String high = give("jc4", "4");
            bag(h);
            h.tap(scrolled(h, slot(h, 2)));
            Actor ask = popup(h, ItemPopup.class);
            // The 1,000 price cannot be met, so the error shows and slot 2 stays locked.
            h.tap(in(ask, "1,000"));
            assertTrue("no red stones to open a slot", h.shown().contains(GameUtils.localize("error.buy.redStone")));
            assertFalse(GameData.getInstance().isWeaponUnlocked(2));
            h.tap(in(ask, "exitBtn"));

            EnhanceWindow w = open(h, low);
            assertTrue("no red stones to enhance", ((Button) in(w, GameUtils.localize("other.enhance"))).isDisabled());
            // A grade 1 item cannot change options, so that button is disabled from the start.
            assertTrue("a grade 1 item has no option change", ((Button) in(w, GameUtils.localize("other.option.set"))).isDisabled());
            // At level 0 the refund shows error.no.itemLevel.
            h.tap("btn_refresh_f");
            assertTrue("nothing to refund at +0", h.shown().contains(GameUtils.localize("error.no.itemLevel")));
            h.tap(in(w, "exitBtn"));
            h.idle(0.5f);

            w = open(h, high);
            String option = item(high, 9);
            h.tap(in(w, GameUtils.localize("other.option.set")));
            h.tap(in(w.transcendWindow, "opInfoBtn0"));
            // With no stones the red check fails first; once 10 red are added the magic check
            // fails instead, so red is checked before magic.
            h.tap(in(w.transcendWindow, "300"));
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.redStone")));
            GameSave.getInstance().changeRedStone(true, 10);
            h.tap(in(w.transcendWindow, "300"));
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.magicStone")));
            // Neither refusal spends anything: red stays at 10, the option in column 9 is
            // unchanged and column 8 stays empty.
            assertEquals("nothing is spent", 10, stones("red"));
            assertEquals(option, item(high, 9));
            assertEquals("", GameData.getInstance().getItemData(high)[8]);
        }
    }

    /**
     * Stages a level 10 item whose only same-grade companion is locked, and three grade 2 items of
     * which one is locked; transcendence then has no material and the merge cannot fill a row, and
     * a lost connection makes a full merge fail without using up any item.
     */
    @Test
    public void lockedItemsAreKeptOutAndNothingIsSpentOnAFailedMergeOrTranscendence() throws Exception {
        // The connectivity service is fetched before the harness starts, so its active network can
        // be cleared and then restored later.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        try (GameHarness h = mainScreen(new GameHarness())) {
            String top = give("ja1", "1");
            String locked = give("jb1", "1");
            set(top, "level", 1, "10");
            set(locked, "isLock", 5, "Y");
            List<String> seconds = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                seconds.add(give("ja2", "2"));
            }
            set(seconds.get(0), "isLock", 5, "Y");
            bag(h);

            EnhanceWindow w = open(h, top);
            h.tap(in(w, GameUtils.localize("other.transcendence")));
            // The locked jb1 is the only other grade 1 item, so no ItemSlot appears for it, the
            // second tap finds no material and the transcendence stays at 0.
            assertNull("a locked item is no material", GameHarness.find(w, a -> a instanceof ItemSlot && locked.equals(((ItemSlot) a).itemId)));
            h.tap(in(w, GameUtils.localize("other.transcendence")));
            assertTrue(h.shown().contains(GameUtils.localize("error.no.item")));
            assertEquals("0", item(top, 2));
            h.tap(in(w, "exitBtn"));
            h.idle(0.5f);

            h.tap(GameUtils.localize("other.merge.item"));
            Actor merge = (Actor) GameUtils.dialogs.get("itemMergeDialog");
            assertTrue("grades 1-4 are ticked at first", ((CheckBox) in(merge, GameUtils.localize("item.grade2"))).isChecked());
            h.tap(in(merge, GameUtils.localize("other.autoAdd")));
            // Only two grade 2 items are free, the locked one being left out, which is short of
            // the four that fill a row in job 39; the count stays 0 of 8 and the merge is refused.
            assertNotNull("two free grade 2 items fill no row", in(merge, "( 0 / 8 )"));
            h.tap(in(merge, GameUtils.localize("other.merge")));
            assertTrue(h.shown().contains(GameUtils.localize("error.merge.item")));

            seconds.add(give("jb2", "2"));
            seconds.add(give("jc2", "2"));
            // Reset clears the earlier choice before auto-add runs again over the four free grade
            // 2 items, which now fill one row.
            h.tap(in(merge, GameUtils.localize("other.reset")));
            h.tap(in(merge, GameUtils.localize("other.autoAdd")));
            assertNotNull(in(merge, "( 1 / 8 )"));
            // The active network is saved, cleared for the merge and then put back, so the shadow
            // is left as it was found.
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            h.tap(in(merge, GameUtils.localize("other.merge")));
            assertTrue(h.shown().contains(GameUtils.localize("error.connection")));
            shadowOf(cm).setActiveNetworkInfo(network);
            // Every grade 2 item, locked or not, is still stored after the failed merge.
            for (String id : seconds) {
                assertNotNull("nothing is merged away", GameData.getInstance().getItemData(id));
            }
        }
    }
}
