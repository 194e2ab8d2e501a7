/*
 * Checks the spending, locking and restart rules behind the hero and hero item screens by driving
 * the real interface through GameHarness taps and then reading the saved records, quest data and
 * currency counters directly. Each test opens its own harness in a try-with-resources block, so
 * nothing carries over between tests. The heroes are reached through the HeroJobsTest and
 * HeroItemJobsTest helpers. wallet and level fix and read the state that the assertions compare
 * against.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.pet.HeroPopup;
import app.pet.HeroSelectPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the hero and hero item jobs rest on: prices, locks, the grade-6 pick, what a restart keeps. */
@RunWith(RobolectricTestRunner.class)
public class HeroRulesTest {
    /** Sets the player's currencies to these amounts. */
    static void wallet(int gems, long crystals, long skillStones, long crystalMagic) {
        // Each currency is first reduced by the largest value of its type and then raised by the
        // wanted amount. This relies on the reduction stopping at zero, so the result does not
        // depend on the balance the setup left. refreshResources follows so that the counters on
        // screen match the saved amounts.
        GameSave save = GameSave.getInstance();
        save.changeGem(false, Integer.MAX_VALUE);
        save.changeGem(true, gems);
        save.changeCrystal(false, Long.MAX_VALUE);
        save.changeCrystal(true, crystals);
        save.changeSkillStone(false, Long.MAX_VALUE);
        save.changeSkillStone(true, skillStones);
        save.changeCurrency("crystalMagic", false, Long.MAX_VALUE);
        save.changeCurrency("crystalMagic", true, crystalMagic);
        GameData.getInstance().refreshResources();
    }

    /**
     * Reads field 1 of the named record as an int. parseIntSafe guards the parse. The tests expect
     * 0 for the still-locked heroSlot4 and 1 for heroSlot1.
     */
    static int level(String record) {
        return GameUtils.parseIntSafe(GameData.getInstance().getRecord(record)[1]);
    }

    @Test
    public void heroPurchasesWithoutEnoughAreRefusedAndSpendNothing() throws Exception {
        // With 500 gems, 250 crystals and no skill stones or crystalMagic, every purchase tapped
        // here must show its error and change nothing. The assertions that follow compare each
        // value against its state before the taps.
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            wallet(500, 250, 0, 0);
            HeroJobsTest.openSummonTab(h);
            String knightCopies = HeroJobsTest.hero("knightHero", 2);
            // Field 3 of heroSlot1 is captured before any tap, so the later comparison proves the
            // slot's set purchase left it unchanged.
            String board = GameUtils.orEmptyString(GameData.getInstance().getRecord("heroSlot1")[3]);

            h.tap("slotBuyBtn1_heroSlot2");
            h.awaitShown(GameUtils.localize("error.buy.gem"), 2);
            h.tap("1,000");
            h.awaitShown(GameUtils.localize("error.buy.crystal"), 2);
            h.tap("btn_refresh_n");
            h.awaitShown(GameUtils.localize("error.no.crystalMagic"), 2);
            h.tap("slotSetIcon_heroSlot1");
            // The set popup opens after the icon tap, so the 20,000 price button is awaited rather
            // than found at once.
            h.tap(h.await("20,000", 5));
            h.awaitShown(GameUtils.localize("error.buy.crystal"), 2);
            h.closePopups();
            h.tap(h.scrollTo(h.find("lockBtn_3")));
            h.awaitShown(GameUtils.localize("error.buy.gem"), 2);
            assertEquals(500, GameHarness.gems());
            assertEquals(250, HeroJobsTest.crystals());
            assertEquals(knightCopies, HeroJobsTest.hero("knightHero", 2));
            // Index 1 of the QAh quest data stays 0, which shows that no refused summon counted
            // toward the summon level.
            assertEquals(0, (int) GameData.getInstance().getQuestData("QAh")[1]);
            assertEquals(board, GameUtils.orEmptyString(GameData.getInstance().getRecord("heroSlot1")[3]));
            assertEquals(0, level("heroSlot4"));
            assertEquals(1, level("heroSlot1"));

            // a summoned knight with a copy to spare, but no skill stones to level up
            h.tap(h.scrollTo(h.find("slotBuyBtn2_heroSlot2")));
            // The buy button is tapped twice, once after scrolling and once by name. The two
            // summons leave the knight at 1 in field 0 and 1 spare copy in field 2.
            h.tap("slotBuyBtn2_heroSlot2");
            h.tap(h.findTop(GameUtils.localize("other.hero")));
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.summon"), 5));
            h.tap(GameUtils.localize("other.enhance"));
            h.awaitShown(GameUtils.localize("error.buy.skillStone"), 2);
            assertEquals("1", HeroJobsTest.hero("knightHero", 0));
            assertEquals("1", HeroJobsTest.hero("knightHero", 2));

            // 50 crystals do not pay a training step
            h.tap(GameUtils.localize("other.option.en"));
            h.await(GameUtils.localize("other.hasInfo"), 5);
            // The summons left 50 of the 250 crystals, below the 200 on the training button. The
            // step is refused, and the star level and the balance stay as they were.
            h.tap(h.findTop("200"));
            // Lets the refused tap settle for 0.3 seconds before the star level and balance are
            // read.
            h.idle(0.3f);
            assertEquals(0, GameData.getInstance().getStarLevel("knightHero"));
            assertEquals(50, HeroJobsTest.crystals());
        }
    }

    @Test
    public void topSummonLevelRewardIsAPickedGradeSixHeroAndLockedHeroesAreNotMerged() throws Exception {
        // Sets up summon level 10 with level 9 already claimed, so the only reward left is the
        // grade-6 pick.
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 500, 0);
            // summon level 10 reached, level 9 claimed
            double[] quest = GameData.getInstance().getQuestData("QAh");
            // Both the in-memory quest array and the saved quest row are written. Without the row,
            // a reload would bring back the old level.
            quest[0] = 9;
            quest[1] = 5500;
            GameSave.getInstance().updateRowById("quest", "level", GameSave.getInstance().encodeValue("9"), "data",
                    GameSave.getInstance().encodeValue("5500"), "QAh");
            HeroJobsTest.openSummonTab(h);
            h.tap("summonPerActor_h");
            h.await(GameUtils.localize("other.hero.grade6.select"), 5);
            HeroSelectPanel pick = (HeroSelectPanel) GameHarness.find(h.stage().getRoot(), a -> a instanceof HeroSelectPanel);
            // Claiming before any hero is picked must be refused with the grade-6 error.
            h.tap(GameHarness.find(pick, a -> GameUtils.localize("other.reward").equals(GameHarness.text(a))));
            h.awaitShown(GameUtils.localize("error.no.hero6"), 2);
            // The pick is the Table named for the hero, searched only inside the HeroSelectPanel.
            // This avoids matching a hero button elsewhere on the stage.
            h.tap(GameHarness.find(pick, a -> a instanceof Table && "heroBtn_kingNightHero".equals(a.getName())));
            h.tap(GameHarness.find(pick, a -> GameUtils.localize("other.reward").equals(GameHarness.text(a))));
            h.await(GameUtils.localize("other.reward"), 5);
            // The claim pays 1000 gems together with one kingNightHero copy, and raises quest
            // index 0 from 9 to 10.
            assertEquals(1000, GameHarness.gems());
            assertEquals("1", HeroJobsTest.hero("kingNightHero", 2));
            assertEquals(10, (int) GameData.getInstance().getQuestData("QAh")[0]);
            HeroJobsTest.closeRewards(h);

            // the knight summoned and locked, with four copies: nothing to merge
            for (int i = 0; i < 5; i++) {
                // Five summons leave the knight with four spare copies.
                h.tap("slotBuyBtn2_heroSlot2");
            }
            h.tap(h.findTop(GameUtils.localize("other.hero")));
            h.tap("heroBtn_knightHero");
            h.tap(h.await(GameUtils.localize("other.summon"), 5));
            // Ticking the checkbox in the detail popup locks the hero, and the lock is saved as Y.
            h.tap(GameHarness.find((HeroPopup) GameUtils.dialogs.get("heroDetailDialog"), a -> a instanceof CheckBox));
            assertEquals("Y", HeroJobsTest.saved("hero", "isLock", "knightHero"));
            h.closePopups();
            HeroJobsTest.openSummonTab(h);
            h.tap(GameUtils.localize("other.merge.hero"));
            CheckBox common = (CheckBox) h.await("checkbox_1", 5);
            // A tap toggles the checkbox, so it is tapped only when it is unchecked, which leaves
            // it checked in either case.
            if (!common.isChecked()) {
                h.tap(common);
            }
            h.tap(GameUtils.localize("other.autoAdd"));
            // Auto-add finds nothing, "( 0 / 8 )", because the only common hero is locked. The
            // merge is then refused and the 4 copies stay.
            h.await("( 0 / 8 )", 3);
            h.tap(GameUtils.localize("other.merge"));
            h.awaitShown(GameUtils.localize("error.merge.hero"), 2);
            assertEquals("4", HeroJobsTest.hero("knightHero", 2));
        }
    }

    @Test
    public void heroItemLocksAndLevelsOutlastARestartAndLockedItemsAreNotFed() throws Exception {
        try (GameHarness h = new GameHarness()) {
            HeroJobsTest.openHeroes(h, 0, 0, 0);
            // Seven items are dropped: one grade 4 item to enhance, five grade 3 items and one
            // grade 2 item. ids keeps the drop order, so index 1 is the grade 3 item that gets
            // locked and index 6 is the grade 2 item.
            List<String> ids = HeroItemJobsTest.drop("ha4", "hb3", "hb3", "hb3", "hb3", "hb3", "hb2");
            String target = ids.get(0);
            String locked = ids.get(1);
            HeroItemJobsTest.openItems(h);
            h.tap(h.scrollTo(h.find("itemInfoTbl_" + locked)));
            // The item's lock is the only CheckBox in the item info dialog.
            h.tap(GameHarness.find(GameUtils.dialogs.get("heroItemInfoDialog"), a -> a instanceof CheckBox));
            h.closePopups();

            // grade 2 cannot be enhanced
            h.tap(h.scrollTo(h.find("itemInfoTbl_" + ids.get(6))));
            assertTrue(((Button) h.find(GameUtils.localize("other.enhance"))).isDisabled());
            h.closePopups();

            h.tap(h.scrollTo(h.find("itemInfoTbl_" + target)));
            h.tap(h.await(GameUtils.localize("other.enhance"), 5));
            h.tap(h.await(GameUtils.localize("other.autoAdd"), 5));
            // findTop picks the enhance button of the topmost popup, not the one in the info
            // dialog beneath it.
            h.tap(h.findTop(GameUtils.localize("other.enhance")));
            assertEquals("1", HeroItemJobsTest.item(target, 1));
            assertEquals("Y", HeroItemJobsTest.item(locked, 4));
            // Auto-add fed the four unlocked grade 3 items into the target. That leaves 7 - 4 = 3
            // items: the target, the locked item and the grade 2 item.
            assertEquals("the locked item is kept", 3, GameData.getInstance().getHeroItems().size());

            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            // The saved level and lock are read again as soon as the main screen exists, before
            // the interface finishes loading. This shows that both came from storage.
            assertEquals("1", HeroItemJobsTest.item(target, 1));
            assertEquals("Y", HeroItemJobsTest.item(locked, 4));
            h.awaitLoaded();
            h.closePopups();
            h.tap("btn4");
            HeroItemJobsTest.openItems(h);
            // After the full load, the list itself must show the lock image and the +1 level
            // label.
            assertTrue(h.find("lockImg_" + locked).isVisible());
            assertEquals("+1", GameHarness.text(h.find("itemLevelLb_" + target)));
        }
    }
}
