/*
 * Plays the mine screen through the harness. toMine sets the best wave and settles the main
 * screen, openMine and closeMine tap in and out and wait on the dialog's stage, and block, cellOf
 * and cell connect the saved minerBlock records to the board's buttons. Counts are read back from
 * GameSave keys such as minerPick, minerBoom and minerRound, and from the miner stone balance, so
 * each step is checked as an exact number. Within each test the steps depend on their order: board
 * changes, picks and bombs, the regeneration clock, the ad cooldown, rewards, trades and upgrades.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.pet.BattleMenu2;
import app.pet.MinerScreen;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 96-98: the mine, its rewards (round rewards, selling and exchanging gem stones) and the miner upgrades. */
@RunWith(RobolectricTestRunner.class)
public class MinerJobsTest {
    static MinerScreen mine() {
        // The mine comes from the dialog registry and is null before it is first opened; callers
        // use getStage to tell open from closed.
        return (MinerScreen) GameUtils.dialogs.get("minerDialog");
    }

    /** Main screen to the mine: its button in the side menu (the best wave must be past 10). */
    static MinerScreen openMine(GameHarness h) {
        h.tap("btn_mine");
        // Waits until the dialog exists and sits on a stage, since the tap alone does not show it
        // at once.
        h.await(() -> mine() != null && mine().getStage() != null, 10, "the mine");
        return mine();
    }

    static void closeMine(GameHarness h) {
        h.tap(named(mine(), "exitBtn"));
        h.await(() -> mine().getStage() == null, 5, "the mine to close");
    }

    static Actor named(Actor root, String name) {
        return GameHarness.find(root, a -> name.equals(a.getName()));
    }

    static long number(String key) {
        // parseLong throws on a missing or non-numeric value, so the key must already be set.
        return Long.parseLong(GameSave.getInstance().getValue(key));
    }

    static long stones() {
        return Long.parseLong(GameSave.getInstance().getMinerStone(false));
    }

    /** The board row (minerBlock record: 2 cell, 3 rock, 4 content, 5 amount) of a cell, or null. */
    static String[] block(int cell) {
        // Only the records minerBlock0 to minerBlock9 are scanned; a cell whose rock is gone has
        // no record and gives null.
        for (int i = 0; i < 10; i++) {
            String[] row = GameData.getInstance().getRecord("minerBlock" + i);
            if (row != null && GameUtils.parseIntSafe(row[2]) == cell) {
                return row;
            }
        }
        return null;
    }

    /** The cell hiding this content, or -1. */
    static int cellOf(String content) {
        // Cells 0 to 41 make up the board, and the first cell whose content column matches is
        // returned.
        for (int cell = 0; cell < 42; cell++) {
            String[] row = block(cell);
            if (row != null && GameUtils.orEmptyString(row[4]).equals(content)) {
                return cell;
            }
        }
        return -1;
    }

    static Group cell(int index) {
        // The board's buttons are ImageButtons named by their cell number.
        return (Group) GameHarness.find(mine(), a -> a instanceof ImageButton && String.valueOf(index).equals(a.getName()));
    }

    static void toMine(GameHarness h, int bestWave) {
        h.toMainScreen();
        // The mine opens only when the best wave is above 10; the wave is stored encoded.
        GameSave.getInstance().updateWave(GameUtils.encodeInt(bestWave));
        h.awaitLoaded();
        // Popups left from loading are closed so that the side-menu tap reaches btn_mine.
        h.closePopups();
    }

    /**
     * Round 1 starts with 30 picks and 10 bombs, and a gem rock, the ladder, a bomb and a rewarded
     * ad each change those counts exactly as checked.
     */
    @Test
    public void job96DigsRocksBlastsWithABombTakesTheLadderAndWatchesAnAd() throws Exception {
        try (GameHarness h = new GameHarness()) {
            toMine(h, 11);
            openMine(h);
            assertTrue(h.shown().contains(GameUtils.localizeWithArg("other.miner.title", "1")));
            assertTrue("30 picks to start, 20 regenerate", h.shown().contains("(30 / 20)"));
            assertEquals(10, number("minerBoom"));

            // a rock with a gem in it
            Group gemRock = (Group) h.find("rockGem").getParent();
            // The gem amount comes from column 5 of the rock's board record, read before the tap
            // removes it.
            long amount = GameUtils.parseIntSafe(block(Integer.parseInt(gemRock.getName()))[5]);
            long before = gems();
            h.tap(gemRock);
            // Breaking the gem rock costs one pick, 30 to 29, and adds its amount to the gems.
            h.await(() -> gemRock.findActor("rockImg") == null, 5, "the rock to break");
            assertEquals(before + amount, gems());
            assertEquals(29, number("minerPick"));
            assertTrue(h.shown().contains("(29 / 20)"));

            h.idle(0.5f);
            // the ladder is under one of the rocks: the first pick uncovers it, stepping on it goes down
            Group ladder = cell(cellOf("minerLadder"));
            h.tap(ladder);
            // The first tap uncovers the ladder for one pick, 29 to 28; the second goes down
            // without one.
            h.await(() -> h.find("minerLadder") != null && h.find("minerLadder").isDescendantOf(ladder), 5, "the ladder");
            assertEquals(28, number("minerPick"));
            h.idle(0.5f); // at most two picks swing at once
            h.tap(ladder);
            h.await(() -> h.shown().contains(GameUtils.localizeWithArg("other.miner.title", "2")), 5, "round 2");
            assertEquals("2", GameSave.getInstance().getValue("minerRound"));
            assertEquals("stepping on the ladder costs no pick", 28, number("minerPick"));
            assertTrue("a new board", cellOf("minerLadder") >= 0);

            // a bomb breaks the rocks around the cell it is dropped on, for no pick
            int target = -1;
            // Looks for the first cell that still has a record and is not the ladder; each miss
            // sets target back to -1, and the loop stops on the first hit.
            for (int c = 0; c < 42 && target < 0; c++) {
                String[] row = block(c);
                target = row != null && !GameUtils.orEmptyString(row[4]).equals("minerLadder") ? c : -1;
            }
            Group blasted = cell(target);
            String[][] board = new String[42][];
            // The board is copied before the blast so the records it removes can be compared
            // afterwards.
            for (int c = 0; c < 42; c++) {
                String[] row = block(c);
                board[c] = row == null ? null : row.clone();
            }
            // The bomb button is found by its label x 10, the current bomb count.
            Button bomb = (Button) h.find("x 10");
            h.await(() -> !bomb.isDisabled(), 5, "the bomb button (locked while the board changes)");
            h.tap(bomb);
            assertTrue(bomb.isChecked());
            h.tap(blasted);
            h.await(() -> blasted.findActor("rockImg") == null, 5, "the blast");
            h.idle(1); // the blast plays out (the mine stays open meanwhile)
            long bombs = 9; // one spent, and a bomb rock the blast breaks gives its bombs
            // Each cell that had a minerBoom record before the blast and none after it was broken
            // by the blast and adds its amount to the 9.
            for (int c = 0; c < 42; c++) {
                if (board[c] != null && block(c) == null && GameUtils.orEmptyString(board[c][4]).equals("minerBoom")) {
                    bombs += GameUtils.parseIntSafe(board[c][5]);
                }
            }
            assertEquals(bombs, number("minerBoom"));
            // The blast spends no pick, so the count is still 28.
            assertEquals(28, number("minerPick"));
            assertNull(block(target));

            // free picks for a rewarded ad (the stand-in's ad is watched to the end)
            h.tap("(0 / 3)");
            // The ad adds 5 picks, 28 + 5 = 33, and counts one use of adsMiner.
            h.await(() -> number("minerPick") == 33, 5, "the ad's picks");
            assertEquals(1, (int) GameData.getInstance().getActiveTime("adsMiner")[0]);
            assertTrue(h.shown().contains("x 33"));

            closeMine(h);
            // After closing, the main screen's mine button shows the 33 picks.
            h.await(() -> h.shown().contains("33"), 6, "the picks on the mine button");
        }
    }

    /**
     * At best wave 10 the mine stays locked; at 11 it opens, and empty cells, empty stocks,
     * regeneration, the cap and the ad cooldown are checked in turn.
     */
    @Test
    public void job96MiningRulesLockPicksBombsRegenerationAndAds() throws Exception {
        try (GameHarness h = new GameHarness()) {
            toMine(h, 10);
            h.tap("btn_mine");
            h.await(() -> h.shown().contains(GameUtils.localizeWithArg("label.stage.lock", "10")), 5, "the lock");
            // The lock message shows, and no mine dialog is made.
            assertNull(mine());

            GameSave.getInstance().updateWave(GameUtils.encodeInt(11));
            openMine(h);
            // an empty cell holds nothing and costs nothing
            int empty = 0;
            // The first cell number with no record is an empty cell.
            while (block(empty) != null) {
                empty++;
            }
            h.tap(cell(empty));
            h.await(() -> h.shown().contains(GameUtils.localize("error.no.item2")), 5, "no item");
            assertEquals(30, number("minerPick"));

            // without picks or bombs nothing breaks
            closeMine(h);
            // The mine is closed while the stocks are set and reopened afterwards, so it opens
            // with the new values.
            GameSave.getInstance().putInt("minerPick", 0);
            GameSave.getInstance().putInt("minerBoom", 0);
            openMine(h);
            Group rock = (Group) h.find("rockGem").getParent();
            h.tap(rock);
            assertTrue(h.shown().contains(GameUtils.localize("error.no.minerPick")));
            // With no bombs the bomb button reads x 0; choosing it and tapping the rock gives the
            // bomb error.
            h.tap("x 0");
            h.tap(rock);
            assertTrue(h.shown().contains(GameUtils.localize("error.no.minerBoom")));
            h.idle(1);
            // Neither attempt breaks the rock or changes the pick count.
            assertNotNull(rock.findActor("rockImg"));
            assertEquals(0, number("minerPick"));

            // picks come back one per 300 s of server time, up to the cap of 20
            closeMine(h);
            long now = GameUtils.getServerTimeOffset();
            // 650,000 ms back is 650 s, two whole 300 s steps, so 5 picks become 7 and the
            // remaining 50 s give none.
            GameSave.getInstance().putPair("minerPick", "5", "minerPickTime", Long.toString(now - 650_000));
            openMine(h);
            h.await(() -> number("minerPick") == 7, 4, "two picks back");
            closeMine(h);
            // 3,600,000 ms is twelve steps, but 19 + 12 is held at the cap of 20.
            GameSave.getInstance().putPair("minerPick", "19", "minerPickTime", Long.toString(now - 3_600_000));
            openMine(h);
            h.await(() -> h.shown().contains("(20 / 20)"), 4, "the cap");
            // The idle shows that the count stays at 20 rather than climbing.
            h.idle(1.5f);
            assertEquals(20, number("minerPick"));

            // after an ad the button waits five minutes
            h.tap("(0 / 3)");
            // The ad adds 5 even at the cap, 20 + 5 = 25.
            h.await(() -> number("minerPick") == 25, 5, "the ad's picks");
            // The ad button is read from the private field adsButton; it stays disabled, and a tap
            // changes neither the picks nor the adsMiner count.
            Button ads = ReflectionHelpers.getField(mine(), "adsButton");
            assertTrue(ads.isDisabled());
            h.tap(ads);
            h.idle(1);
            assertEquals(25, number("minerPick"));
            assertEquals(1, (int) GameData.getInstance().getActiveTime("adsMiner")[0]);
        }
    }

    /**
     * At round 5 with twelve of QG1 dug, the round reward pays once, selling takes ten of QG1 for
     * 100 gold, and an exchange turns QG1 into one QG2.
     */
    @Test
    public void job97ClaimsTheRoundRewardSellsAndExchangesGemStones() throws Exception {
        try (GameHarness h = new GameHarness()) {
            toMine(h, 11);
            openMine(h);
            closeMine(h);
            // later: the miner has gone down to round 5 and dug twelve of the first gem stone
            GameSave.getInstance().putString("minerRound", "5");
            GameData.getInstance().addQuestProgress("QG1", 12);
            MinerScreen m = openMine(h);

            // the round reward table: round 5 pays 100 gems, once
            Actor reward = ReflectionHelpers.getField(m, "rewardIcon");
            long gems = gems();
            h.tap(reward);
            assertEquals(gems + 100, gems());
            // mineRewardLevel moves to 1, and a second tap pays nothing until round 10.
            assertEquals("1", GameSave.getInstance().getValue("mineRewardLevel"));
            assertTrue("the next row waits for round 10", h.shown().contains(GameUtils.localizeWithArg("other.miner.title", "10")));
            h.tap(reward);
            assertEquals(gems + 100, gems());

            // sell: ten of the first gem stone pay its reward (100 gold); the second is not full
            h.tap(GameUtils.localize("other.miner.sell"));
            // QG1 has 12, enough for ten, while QG2 is not full, so its button is disabled.
            Button sell1 = (Button) h.await("rewardBtn_QG1", 5);
            Button sell2 = (Button) h.find("rewardBtn_QG2");
            assertFalse(sell1.isDisabled());
            assertTrue(sell2.isDisabled());
            // The gold balance is read as a string and its decimal part dropped before parsing.
            long gold = Long.parseLong(GameSave.getInstance().getGold(false).replaceAll("\\..*", ""));
            h.tap(sell1);
            assertEquals(gold + 100, Long.parseLong(GameSave.getInstance().getGold(false).replaceAll("\\..*", "")));
            assertTrue(sell1.isDisabled());
            // Selling leaves 12 - 10 = 2 of QG1, and its button becomes disabled.
            assertEquals(2, (int) GameData.getInstance().getQuestData("QG1")[0]);

            // exchange: two of a gem stone for one of the next
            h.tap(GameUtils.localize("other.exchange.move"));
            Button exchange = (Button) h.await("rewardBtn_0", 5);
            assertTrue("one QG2 is not enough", ((Button) h.find("rewardBtn_1")).isDisabled());
            // The exchange opens the battlePassDialog amount popup; rightBtn2 changes the amount
            // before the exchange button confirms it.
            h.tap(exchange);
            BattleMenu2 amount = (BattleMenu2) GameUtils.dialogs.get("battlePassDialog");
            h.await(() -> amount.getStage() != null, 5, "the amount popup");
            h.tap(named(amount, "rightBtn2"));
            h.tap(GameHarness.find(amount, a -> a instanceof Button && GameUtils.localize("other.exchange").equals(GameHarness.text(a))));
            h.await(() -> amount.getStage() == null, 5, "the exchange");
            assertEquals(10, GameData.getInstance().getQuestData("QG1")[1], 0);
            assertEquals(1, GameData.getInstance().getQuestData("QG2")[1], 0);
            // After the trade the QG1 exchange button is disabled.
            assertTrue(exchange.isDisabled());
        }
    }

    /**
     * With 5,000 miner stones, upgrades raise the pick cap and the picks per ad, ten upgrade
     * levels unlock the miner level for 1,000, a shortfall is refused, and a relaunch keeps all of
     * it.
     */
    @Test
    public void job98UpgradesMinersWithMinerStonesAndRaisesTheMinerLevel() throws Exception {
        try (GameHarness h = new GameHarness()) {
            toMine(h, 11);
            GameSave.getInstance().changeMinerStone(true, 5000);
            MinerScreen m = openMine(h);
            h.tap(GameUtils.localize("other.miner.upgrade"));
            Button pickCap = (Button) h.await("btn_miner2", 5);
            // The first pick-cap upgrade is priced 100 on its button; afterwards 5,000 - 100 =
            // 4,900 and the cap reads 21.
            assertEquals("100", GameHarness.text(pickCap));
            h.tap(pickCap);
            assertEquals(4900, stones());
            assertEquals(1, GameUtils.parseIntSafe(GameData.getInstance().getRecord("miner2")[1]));
            assertTrue(h.shown().contains("(30 / 21)"));
            h.tap("btn_miner4");
            // btn_miner4 raises the picks per ad from 5 to 6.
            assertTrue("picks per ad", h.shown().contains("x 6"));

            // ten miner levels raise the miner level, for 1000 stones
            Button level = ReflectionHelpers.getField(GameHarness.find(m.getStage().getRoot(),
                    a -> a instanceof app.pet.MinerUpgradeWindow), "expButton");
            // After two levels, one on miner2 and one on miner4, the button is still disabled;
            // eight more miner2 taps bring the total to ten.
            assertTrue(level.isDisabled());
            for (int i = 0; i < 8; i++) {
                h.tap(pickCap);
            }
            assertFalse(level.isDisabled());
            long stones = stones();
            h.tap(level);
            assertEquals("1", GameSave.getInstance().getValue("minerExpLevel"));
            // The miner level reaches 1 for 1,000 stones and sets minerEn to 1.5.
            assertEquals(stones - 1000, stones());
            assertEquals(1.5, GameData.getInstance().getDouble("minerEn"), 1e-6);

            // without the stones an upgrade is refused and nothing is spent
            GameSave.getInstance().changeMinerStone(false, stones() - 50);
            // A balance of 50 is below the btn_miner3 price, so miner3 stays at level 0 and the 50
            // remain.
            h.tap(h.find("btn_miner3"));
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.minerStone")));
            assertEquals(50, stones());
            assertEquals(0, GameUtils.parseIntSafe(GameData.getInstance().getRecord("miner3")[1]));

            // the upgrades are saved: the next start plays with them
            h.relaunch();
            h.await(() -> h.screen() instanceof app.ui2.MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.closePopups();
            openMine(h);
            // After the relaunch the cap is 20 + 9 miner2 levels = 29, and the ad still gives 6.
            assertTrue(h.shown().contains("(30 / 29)"));
            assertTrue(h.shown().contains("x 6"));
        }
    }
}
