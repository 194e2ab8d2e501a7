/*
 * Tests the hero item page end to end: items are added to the cache as battle drops, then the page
 * is driven through GameHarness taps and every outcome is checked twice, in the cached row
 * (GameData) and in the saved heroItem row (GameSave). The helpers share one rule: item columns
 * are read by position, and saved rows are looked up by the id encoded with
 * GameUtils.encodeString. Each test opens the hero tab through HeroJobsTest.openHeroes, because
 * the item page is reached from it, then calls drop, and only after that opens the item page.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.pet.SummonPanel;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 49-52: hero items (artifacts): list, equip and lock, enhance, the option slot, merge. */
@RunWith(RobolectricTestRunner.class)
public class HeroItemJobsTest {
    /** Hero items as battles drop them (GameData.addHeroItem), their ids in order. */
    static List<String> drop(String... kinds) {
        // The id of each new item is whichever key the item map yields last, so the returned ids
        // match the kinds in order only while the newest item iterates last; with an empty map a
        // null is added.
        List<String> ids = new ArrayList<>();
        for (String kind : kinds) {
            // The second argument is the kind with its first two characters cut off; for "ha3" it
            // is "3".
            GameData.getInstance().addHeroItem(kind, kind.substring(2));
            String last = null;
            for (String id : GameData.getInstance().getHeroItems().keySet()) {
                last = id;
            }
            ids.add(last);
        }
        return ids;
    }

    /** The hero tab's item page. */
    static void openItems(GameHarness h) {
        h.tap(h.findTop(GameUtils.localize("other.hero.artifact")));
        h.await(GameUtils.localize("other.merge.heroItem"), 5);
    }

    /** A cached column of a hero item row, as plain text. */
    static String item(String id, int column) {
        // Columns used below: 1 level, 2 grade, 3 the wearing hero, 4 the lock flag ("Y"), 9/11/13
        // option points, 18 the bought option.
        return GameUtils.orEmptyString(GameData.getInstance().getHeroItem(id)[column]);
    }

    /** A column of a saved heroItem row, as plain text ("" without the row). */
    static String savedItem(String column, String id) {
        // A missing row and an empty column both give "", so the merge and enhance tests use "" in
        // grade to show that a row was deleted.
        return GameUtils.orEmptyString(GameSave.getInstance().queryField("heroItem", column, GameUtils.encodeString(id)));
    }

    static long magicStones() {
        return Long.parseLong(GameSave.getInstance().getMagicStone(false));
    }

    @Test
    public void job49ItemListEquipOnAHeroAndLock() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            List<String> ids = drop("ha3", "hb3");
            String id = ids.get(0);
            GameData.getInstance().heroItemsDirty = true;
            openItems(h);
            // Two drops give a count of 2 over the capacity; after the equip the count drops to 1,
            // so the count covers only items that no hero wears.
            assertNotNull(h.find("2 / " + GameData.getInstance().getHeroItemCapacity()));

            h.tap("itemInfoTbl_" + id);
            h.await(GameUtils.localize("weapon.ha3"), 5);
            assertNotNull(h.find(GameUtils.localize("item.option.aha")));
            assertEquals("", item(id, 5));

            // lock
            h.tap(GameHarness.find(GameUtils.dialogs.get("heroItemInfoDialog"), a -> a instanceof CheckBox));
            // The lock is checked in the cache (column 4) and in the saved isLock column, so the
            // checkbox writes to both.
            assertEquals("Y", item(id, 4));
            assertEquals("Y", savedItem("isLock", id));
            assertTrue(h.find("lockImg_" + id).isVisible());

            // equip on the barbarian
            h.tap(h.findTop(GameUtils.localize("equip1")));
            h.await("heroBtn_barbarianHero", 5);
            h.tap(h.findTop("heroBtn_barbarianHero"));
            h.await(GameUtils.localize("other.hero.artifact.equip1"), 5);
            h.tap(h.findTop(GameUtils.localize("equip1")));
            assertEquals("barbarianHero", item(id, 3));
            assertEquals("barbarianHero", savedItem("batch", id));
            // The equip is recorded on both sides: the item's batch column names the hero, and the
            // hero's itemId1 column names the item.
            assertEquals(id, GameUtils.orEmptyString(HeroJobsTest.saved("hero", "itemId1", "barbarianHero")));
            h.await("1 / " + GameData.getInstance().getHeroItemCapacity(), 5);

            // the hero shows it; from the hero's item popup it comes off, and the other goes on
            h.tap(h.findTop(GameUtils.localize("other.hero")));
            h.tap("heroBtn_barbarianHero");
            h.await(GameUtils.localize("item.option.aha"), 5);
            h.tap(h.findTop("weapon3"));
            h.await("itemInfoTbl_" + ids.get(1), 5);
            // equip3 is tapped twice; the tests check that the item is off only after the second
            // tap.
            h.tap(h.findTop(GameUtils.localize("equip3")));
            h.tap(h.findTop(GameUtils.localize("equip3")));
            assertEquals("", item(id, 3));
            assertEquals("", savedItem("batch", id));
            assertEquals("", HeroJobsTest.saved("hero", "itemId1", "barbarianHero"));
            // With the slot empty, the second dropped item goes on through the same two-tap equip1
            // path.
            h.tap(h.findTop("itemInfoTbl_" + ids.get(1)));
            h.tap(h.findTop(GameUtils.localize("equip1")));
            h.tap(h.findTop(GameUtils.localize("equip1")));
            assertEquals("barbarianHero", item(ids.get(1), 3));
            assertEquals(ids.get(1), GameUtils.orEmptyString(HeroJobsTest.saved("hero", "itemId1", "barbarianHero")));
        }
    }

    @Test
    public void job50EnhanceAnItemByFeedingOthers() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            // The first item, "ha4", is the one enhanced; the four drops after it are the material
            // that auto-add picks.
            List<String> ids = drop("ha4", "hb3", "hb3", "ha3", "hb3");
            String id = ids.get(0);
            openItems(h);
            h.tap(h.scrollTo(h.find("itemInfoTbl_" + id)));
            h.tap(h.await(GameUtils.localize("other.enhance"), 5));
            h.await(GameUtils.localize("other.hero.artifact.help1"), 5);
            int bonuses = bonuses(id);

            h.tap(GameUtils.localize("other.autoAdd"));
            h.tap(h.findTop(GameUtils.localize("other.enhance")));
            assertEquals("1", item(id, 1));
            assertEquals("1", savedItem("level", id));
            assertEquals("one option gains a point", bonuses + 1, bonuses(id));
            // Only the enhanced item is left in the cache, and the saved row of a material is
            // gone, so enhancing deletes the materials from both stores.
            assertEquals("the four materials are gone", 1, GameData.getInstance().getHeroItems().size());
            assertEquals("", savedItem("grade", ids.get(1)));
            h.await("+1", 5);
        }
    }

    /** The sum of a hero item's option points (op2-op4). */
    static int bonuses(String id) {
        int sum = 0;
        // GameUtils.parseIntSafe is used on each column, so an empty option column adds nothing to
        // the sum instead of throwing.
        for (int c : new int[]{9, 11, 13}) {
            sum += GameUtils.parseIntSafe(GameData.getInstance().getHeroItem(id)[c]);
        }
        return sum;
    }

    @Test
    public void job51BuyTheOptionSlotWithMagicStone() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            // The 10000 stones given here are exactly the slot price shown as "10,000", so the
            // balance must end at 0.
            GameSave.getInstance().changeMagicStone(true, 10000);
            String id = drop("ha4").get(0);
            openItems(h);
            h.tap("itemInfoTbl_" + id);
            h.await(GameUtils.localize("weapon.ha4"), 5);
            // one tap on the option dialog's margin, outside its panel, closes it
            h.tap(h.findTop("pass_num_bg").getParent());
            Actor options = GameUtils.dialogs.get("heroItemOptionDialog");
            // The tap lands at (20, 5) in the dialog's own coordinates, on its margin; a dialog
            // removed from its stage returns null from getStage().
            h.tap(options, 20, 5);
            assertNull("the option dialog closes", options.getStage());
            // The dialog is opened again the same way before the option slot is bought.
            h.tap(h.findTop("pass_num_bg").getParent());
            h.tap(h.await("10,000", 5));
            assertEquals(0, magicStones());
            String option = item(id, 18);
            // The bought option is one of ahu1 to ahu6, and the saved aOp4 column must match it.
            assertTrue(option, option.matches("ahu[1-6]"));
            assertEquals(option, savedItem("aOp4", id));
            // The digit picks the bonus from row 4 of bonusTable; for "ahu3", '3' - '1' is index
            // 2. The text is wrapped in [GOLD]/[WHITE] color markup the way the dialog shows it.
            h.await(GameUtils.localizeWithArg("item.option." + option, "[GOLD]" + GameData.getInstance().bonusTable[4][option.charAt(3) - '1'] + "[WHITE]"), 5);
            assertFalse(h.find("10,000") != null);
        }
    }

    @Test
    public void job52MergeHeroItems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            // Four drops are enough for auto-add to fill one merge.
            List<String> ids = drop("ha3", "hb3", "ha3", "hb3");
            openItems(h);
            h.tap(GameUtils.localize("other.merge.heroItem"));
            h.tap(h.await(GameUtils.localize("other.autoAdd"), 5));
            h.tap(h.findTop(GameUtils.localize("other.merge")));
            h.await(() -> GameHarness.find(h.stage().getRoot(), a -> a instanceof SummonPanel) != null, 5, "the merge result");
            assertEquals(1, GameData.getInstance().getHeroItems().size());
            for (String id : ids) {
                assertEquals("", savedItem("grade", id));
            }
            String merged = GameData.getInstance().getHeroItems().keySet().iterator().next();
            // The merged item's grade is either 3 or 4, and the saved grade must agree with the
            // cached one.
            assertTrue(item(merged, 2).equals("3") || item(merged, 2).equals("4"));
            assertEquals(item(merged, 2), savedItem("grade", merged));
        }
    }
}
