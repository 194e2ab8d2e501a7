/*
 * Tests the hero tab (roster, team slots, hero detail, option training, skill enhance, the
 * recruitment board, summons, the hero shop, hero merge and slot levels) by tapping through
 * GameHarness. After each action a test checks the currency balances, the cached rows in GameData
 * and the saved rows in GameSave. openHeroes must come first: it sets up a new player with
 * additive grants of gems, crystals and skill stones and opens the tab, so every balance a test
 * expects is the grant minus the costs. The column helpers here are also used by HeroItemJobsTest.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.AesCipher;
import app.asset.GameUtils;
import app.grow.HeroScreen;
import app.pet.SummonPanel;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 40-48: the hero tab (roster, slots, detail, training, skill enhance, summon board, shop, merge, slot levels). */
@RunWith(RobolectricTestRunner.class)
public class HeroJobsTest {
    /** A new player on the main screen, the welcome popups closed, with the currencies given; then the hero tab. */
    static HeroScreen openHeroes(GameHarness h, int gems, long crystals, long stones) {
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        // The true flag adds the amounts to the new player's balance; refreshResources then
        // reloads GameData from the save so both stores agree before the tab is opened.
        GameSave.getInstance().changeGem(true, gems);
        GameSave.getInstance().changeCrystal(true, crystals);
        GameSave.getInstance().changeSkillStone(true, stones);
        GameData.getInstance().refreshResources();
        h.tap("btn4");
        // If no HeroScreen is on the stage, find returns null and the cast passes that null on to
        // the caller.
        return (HeroScreen) h.find(h.stage().getRoot(), a -> a instanceof HeroScreen);
    }

    static long crystals() {
        return Long.parseLong(GameSave.getInstance().getCrystal(false));
    }

    static long stones() {
        return Long.parseLong(GameSave.getInstance().getSkillStone(false));
    }

    /** A column of a save row (by the row's plain id), as plain text. */
    static String saved(String table, String column, String id) {
        // Hero and record rows are keyed by GameUtils.getTranslation(id), unlike the heroItem
        // rows, which HeroItemJobsTest looks up with encodeString.
        String value = GameSave.getInstance().queryField(table, column, GameUtils.getTranslation(id));
        try {
            // Encrypted columns come back decrypted; if decrypt throws for any reason, the stored
            // value is returned as it is, so a plain column reads the same through this helper.
            return AesCipher.getInstance().decrypt(value);
        } catch (Throwable plain) {
            return value;
        }
    }

    /** A cached (encoded) column of a hero row, as plain text. */
    static String hero(String id, int column) {
        return GameUtils.orEmptyString(GameData.getInstance().getHeroData(id)[column]);
    }

    /** The slot of the hero tab's five equip slots with this index. */
    static Actor slot(GameHarness h, int index) {
        // Slots are found as the Table whose name is the index as text; index 2 matches the Table
        // named "2".
        return GameHarness.find(h.stage().getRoot(), a -> a instanceof Table && Integer.toString(index).equals(a.getName()));
    }

    @Test
    public void job40RosterAndTheFiveEquipSlots() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroScreen heroes = openHeroes(h, 0, 0, 0);
            // owned heroes show their level, the others none; the team heroes carry the E mark
            assertEquals("Lv 1", GameHarness.text(h.find("heroLevelLb_barbarianHero")));
            assertEquals("", GameHarness.text(h.find("heroLevelLb_knightHero")));
            assertNotNull(h.find("heroExpBarActor_knightHero"));
            // Index 1 of the team names is the slot the tests expect the barbarian in at the
            // start; leaving sets it to "" and clears the saved batch1 column.
            assertEquals("barbarianHero", GameData.getInstance().getTeamNames()[1]);
            assertNotNull(GameHarness.find(h.find("heroBtn_barbarianHero"), a -> "equipLb".equals(a.getName())));
            assertNotNull("slots 4 and 5 open at player levels 10 and 20", h.find("Player level 20"));

            // a team hero leaves its slot
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("equip2"), 5));
            assertEquals("", GameData.getInstance().getTeamNames()[1]);
            assertNull(GameHarness.find(h.find("heroBtn_barbarianHero"), a -> "equipLb".equals(a.getName())));
            assertEquals("", saved("hero", "batch1", "barbarianHero"));

            // equip: the slots to pick from show arrows, the picked slot takes the hero
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("equip1"), 5));
            h.idle(0.5f);
            // Picking a slot waits half a second so the arrows over the open slots are on stage
            // before the check.
            assertNotNull("arrows over the open slots", GameHarness.find(slot(h, 2), a -> "arrow2".equals(GameHarness.region(a))));
            h.tap(slot(h, 2));
            assertEquals("barbarianHero", GameData.getInstance().getTeamNames()[2]);
            // Moving into slot 2 writes "2" to the saved batch1 column and puts the hero's name on
            // the slot.
            assertEquals("2", saved("hero", "batch1", "barbarianHero"));
            assertNotNull(GameHarness.find(slot(h, 2), a -> "barbarianHero".equals(a.getName())));

            // a slot hero opens its detail
            h.tap(slot(h, 0));
            h.await(GameUtils.localize("hero.arunSwordHero"), 5);
        }
    }

    @Test
    public void job41HeroDetailLevelsUpAndOpensSkillOptionsAndArtifact() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 1000, 100);
            // two copies of the knight from the recruitment board: one summons it, one levels it up
            h.tap(GameUtils.localize("other.hero.summon"));
            // Two buys of the knight from heroSlot2 give two copies: the summon uses one and the
            // level-up uses the other.
            h.tap(h.await("slotBuyBtn2_heroSlot2", 5));
            h.tap("slotBuyBtn2_heroSlot2");
            h.tap(h.findTop(GameUtils.localize("other.hero")));
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.summon"), 5));
            assertEquals("1", hero("knightHero", 0));
            assertEquals("Lv 1", GameHarness.text(h.find("heroLevelLb_knightHero")));

            h.tap(GameUtils.localize("other.enhance"));
            assertEquals("2", hero("knightHero", 0));
            assertEquals("0", hero("knightHero", 2));
            // Level 1 to 2 costs GameUtils.calcTieredCost(1, 1) skill stones from the 100 given,
            // and the copy count in column 2 falls to 0.
            assertEquals(100 - GameUtils.calcTieredCost(1, 1), stones());
            assertEquals("2", saved("hero", "level", "knightHero"));
            assertEquals("Lv 2", GameHarness.text(h.find("heroLevelLb_knightHero")));
            // the arrows page through the roster
            h.tap(h.findTop("right"));
            h.await(GameUtils.localize("hero.rogueHero"), 5);
            h.tap(h.findTop("left"));
            h.await(GameUtils.localize("hero.knightHero"), 5);

            h.tap(GameUtils.localize("other.enhance2"));
            h.await(GameUtils.localize("other.skill.en"), 5);
            h.closePopups();
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.option.en"), 5));
            h.await(GameUtils.localize("other.hasInfo"), 5);
            h.closePopups();
            h.tap("heroBtn_knightHero");
            h.await("       " + GameUtils.localize("other.hero.artifact.equip3"), 5);
            h.tap(h.findTop("weapon1"));
            h.await(GameUtils.localize("error.no.heroItem1"), 5);
        }
    }

    @Test
    public void job42OptionTrainingSpendsCrystals() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 2000, 0);
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("other.option.en"), 5));
            h.await(GameUtils.localize("other.hasInfo"), 5);
            // The training step costs 200 crystals, so 2000 becomes 1800 and the counter reads 1 /
            // 10.
            h.tap(h.findTop("200"));
            h.idle(0.3f);
            assertEquals(1800, crystals());
            assertEquals(1, GameData.getInstance().getStarLevel("barbarianHero"));
            assertEquals("1 / 10", GameHarness.text(h.findTop("1 / 10")));

            // the rest of the block of ten at once
            h.tap(GameUtils.localize("other.enhance.max"));
            assertEquals(10, GameData.getInstance().getStarLevel("barbarianHero"));
            // Max buys the other nine steps of the block at 200 each, which is 1800, leaving 0
            // crystals.
            assertEquals(0, crystals());
            int total = 0;
            for (int i = 1; i <= 5; i++) {
                total += Integer.parseInt(saved("hero", "opData" + i, "barbarianHero"));
            }
            // Each star adds one point to one of opData1 to opData5, so the five saved columns add
            // up to the star level of 10.
            assertEquals(10, total);

            // the reset puts every option back to 0
            h.tap(h.findTop("btn_refresh_n"));
            h.tap(h.await(GameUtils.localize("other.confirm"), 5));
            assertEquals(0, GameData.getInstance().getStarLevel("barbarianHero"));
            assertEquals("0", saved("hero", "opData1", "barbarianHero"));
        }
    }

    @Test
    public void job43SkillEnhanceSpendsSkillStones() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 0, 1000);
            // a hero of level 10 (hero level opens the first enhance step)
            GameSave.getInstance().updateRow("hero", "level", GameSave.getInstance().encodeValue(10), GameUtils.getTranslation("barbarianHero"));
            GameData.getInstance().getHeroData("barbarianHero")[0] = GameUtils.encodeInt(10);
            h.tap("heroBtn_barbarianHero");
            h.tap(h.await(GameUtils.localize("other.enhance2"), 5));
            // The cost is read before the enhance from enhanceCosts[1][0]; the enhance then raises
            // column 11 and the saved levelLimit to 1.
            int cost = GameData.getInstance().enhanceCosts[1][0];
            h.await(GameUtils.localize("other.skill.en"), 5);
            h.tap(h.findTop(GameUtils.localize("other.enhance2")));
            assertEquals("1", hero("barbarianHero", 11));
            assertEquals("1", saved("hero", "levelLimit", "barbarianHero"));
            assertEquals(1000 - cost, stones());
            assertEquals("+1", GameHarness.text(h.findTop("+1")));
        }
    }

    static long crystalMagic() {
        return Long.parseLong(GameSave.getInstance().getValue("crystalMagic"));
    }

    /** The hero summon tab of the hero screen. */
    static void openSummonTab(GameHarness h) {
        h.tap(h.findTop(GameUtils.localize("other.hero.summon")));
        h.await("slotBuyBtn2_heroSlot1", 5);
    }

    /** Closes the reward popup (summon results) with a tap beside its cards, once they are shown. */
    static void closeRewards(GameHarness h) {
        SummonPanel panel = (SummonPanel) GameUtils.dialogs.get("boxRewardDialog");
        // The popup closes only after the reveal, when busy is false; (20, 300) in stage
        // coordinates lands beside the cards.
        h.await(() -> !panel.busy, 10, "the reveal");
        h.tapAt(20, 300);
        h.await(() -> panel.getStage() == null, 5, "the reward popup to close");
    }

    @Test
    public void job44RecruitmentBoardSellsCopiesAndRerolls() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroScreen heroes = openHeroes(h, 5000, 100000, 0);
            // Gives one crystal magic so the re-roll at the end can be paid for.
            GameSave.getInstance().changeCurrency("crystalMagic", true, 1);
            long magic = crystalMagic();
            openSummonTab(h);
            assertNotNull(h.find(GameUtils.localize("hero.knightHero")));
            // The knight's copy count (column 2) before any buy is the base for the checks that
            // follow.
            int exp = Integer.parseInt(hero("knightHero", 2));

            h.tap("slotBuyBtn2_heroSlot2");
            // The crystal buy costs getUpgradeCost(1, 0), the gem buy costs gemCosts[0], and each
            // adds one knight copy, so the count goes up by 2 and the slot's saved etc2 reads "2".
            assertEquals(100000 - GameData.getInstance().getUpgradeCost(1, 0), crystals());
            h.tap("slotBuyBtn1_heroSlot2");
            assertEquals(5000 - GameData.getInstance().gemCosts[0], gems());
            assertEquals(Integer.toString(exp + 2), hero("knightHero", 2));
            assertEquals(Integer.toString(exp + 2), saved("hero", "exp", "knightHero"));
            assertEquals("2", saved("dataInfos", "etc2", "heroSlot2"));
            assertNotNull(h.find("2 / 10"));

            // buy everything: one charge fills every open slot to its cap
            h.tap("slotBuyBtn2_heroSlot1");
            long before = crystals();
            // The total is read before buying all, while the slots still hold their old counts.
            int cost = heroes.totalUpgradeCost();
            h.await(GameUtils.localize("other.buy.all"), 3);
            h.idle(0.5f);
            h.tap(GameUtils.localize("other.buy.all"));
            h.await(GameUtils.localize("other.buy.all.finish"), 5);
            assertEquals(before - cost, crystals());
            // Buy-all tops the knight slot up from 2 to its cap of 10, so the copy count ends at
            // exp + 10.
            assertEquals(Integer.toString(exp + 10), hero("knightHero", 2));
            closeRewards(h);
            assertEquals("the three open slots are full", 3, count(h, "10 / 10"));

            // crystal magic re-rolls the board: fresh counts
            h.tap("btn_refresh_n");
            assertEquals(magic - 1, crystalMagic());
            // A re-roll costs one crystal magic and resets the counts, so no slot reads 10 / 10.
            assertEquals(0, count(h, "10 / 10"));
        }
    }

    @Test
    public void job45CrystalSummonsAndTheSummonLevelReward() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 200000, 0);
            openSummonTab(h);
            h.tap("1,000");
            h.await(GameUtils.localize("shop.summon.h"), 5);
            // One summon costs 1000 of the 200000 crystals and adds 1 to the summon count in
            // QAh[1].
            assertEquals(199000, crystals());
            assertEquals(1, (int) GameData.getInstance().getQuestData("QAh")[1]);
            // thirty at a time, to the first summon level
            for (int i = 0; i < 4; i++) {
                h.tap(h.await("X 30", 10));
                // Each draw waits for the reveal to end before the next "X 30" is tapped.
                h.await(() -> !((SummonPanel) GameUtils.dialogs.get("boxRewardDialog")).busy, 10, "the reveal");
            }
            assertEquals(199000 - 4 * 30000, crystals());
            // Four draws of 30 at 30000 each take 120000, leaving 79000, and the count goes from 1
            // to 121.
            assertEquals(121, (int) GameData.getInstance().getQuestData("QAh")[1]);
            closeRewards(h);

            long gems = gems();
            h.tap("summonPerActor_h");
            h.await(GameUtils.localize("other.reward"), 5);
            // The summon-level reward gives 100 gems and sets the quest level to 1 in the cache
            // (QAh[0]) and in the encrypted save column.
            assertEquals(gems + 100, gems());
            assertEquals(1, (int) GameData.getInstance().getQuestData("QAh")[0]);
            assertEquals("1", AesCipher.getInstance().decrypt(GameSave.getInstance().queryField("quest", "level", "QAh")));
            closeRewards(h);
            assertNotNull(h.find(GameUtils.localize("other.summon.level") + " 2"));
        }
    }

    @Test
    public void job46HeroShopGivesAFreeItemAndSellsForGems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 1000, 0, 0);
            openSummonTab(h);
            long magic = crystalMagic();
            h.tap("btn_store_n");
            h.tap(h.await("shopItemBuyBtn_0", 5));
            // The free item is 1 crystal, starting from 0, and it marks heroShopItem1 as bought
            // once.
            assertEquals(1, crystals());
            assertEquals("1", saved("dataInfos", "level", "heroShopItem1"));
            assertNotNull(h.find("( 1 / 3 )"));

            h.tap("shopItemBuyBtn_1");
            // Each gem buy costs 500 of the 1000 gems and gives one crystal magic.
            assertEquals(500, gems());
            assertEquals(magic + 1, crystalMagic());
            h.tap("shopItemBuyBtn_1");
            assertEquals(0, gems());
            // out of gems: the third costs nothing and gives nothing
            h.tap("shopItemBuyBtn_1");
            assertEquals(0, gems());
            // With no gems left, the third tap changes neither balance and the counter stays at 2
            // / 3.
            assertEquals(magic + 2, crystalMagic());
            assertNotNull(h.find("( 2 / 3 )"));
        }
    }

    @Test
    public void job47MergeHeroesAutoAddsFoursAndMerges() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 0, 1000, 0);
            openSummonTab(h);
            for (int i = 0; i < 4; i++) {
                // Four buys from heroSlot2 give four knight copies, the group of four that a merge
                // takes.
                h.tap("slotBuyBtn2_heroSlot2");
            }
            h.tap(GameUtils.localize("other.merge.hero"));
            CheckBox common = (CheckBox) h.await("checkbox_1", 5);
            // Tapping toggles the checkbox, so it is tapped only when unticked; ticked, it sets
            // the heroMergeGrade1 option.
            if (!common.isChecked()) {
                h.tap(common);
            }
            assertTrue(GameSave.getInstance().isOption("heroMergeGrade1"));
            h.tap(GameUtils.localize("other.autoAdd"));
            h.await("( 1 / 8 )", 3);
            h.tap(GameUtils.localize("other.merge"));
            h.await(() -> GameHarness.find(h.stage().getRoot(), a -> a instanceof SummonPanel) != null, 5, "the merge result");
            // (the one made may be a knight again)
            assertEquals(hero("knightHero", 2), saved("hero", "exp", "knightHero"));
            int copies = 0;
            for (String[] row : GameData.getInstance().getHeroMap().values()) {
                // Column 2 holds each hero's copy count; summed over all heroes it must be 1 after
                // the merge, so four copies went in and one came out, whichever hero it is.
                copies += GameUtils.parseIntSafe(row[2]);
            }
            assertEquals("four copies make one", 1, copies);
        }
    }

    @Test
    public void job48SlotLevelsAndLockedSlots() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 15000, 20000, 0);
            openSummonTab(h);
            h.tap("slotSetIcon_heroSlot1");
            h.await(GameUtils.localize("other.slot.sub") + " 1", 5);
            // Raising the level of heroSlot1 costs all 20000 crystals; the record's column 1 and
            // the saved level both become 2, and the cap shows 0 / 20.
            h.tap("20,000");
            assertEquals(0, crystals());
            assertEquals("2", hero2("heroSlot1", 1));
            assertEquals("2", saved("dataInfos", "level", "heroSlot1"));
            h.closePopups();
            assertNotNull(h.find("0 / 20"));

            // a locked slot opens for gems
            h.tap(h.scrollTo(h.find("lockBtn_3")));
            // lockBtn_3 opens heroSlot4 for all 15000 gems, and the slot's buy button shows once
            // it is open.
            assertEquals(0, gems());
            assertEquals("1", saved("dataInfos", "level", "heroSlot4"));
            assertTrue(((Button) h.find("slotBuyBtn2_heroSlot4")).isVisible());
        }
    }

    /** How many visible texts read text. */
    static long count(GameHarness h, String text) {
        // Counts exact matches among the texts on screen, so "10 / 10" is not matched inside a
        // longer text.
        return h.shown().stream().filter(text::equals).count();
    }

    /** A column of a record row (dataInfos), as plain text. */
    static String hero2(String id, int column) {
        // Reads a cached record row by its plain id; column 1 is the slot level checked in the
        // slot-level test.
        return GameUtils.orEmptyString(GameData.getInstance().getRecord(id)[column]);
    }
}
