/*
 * Robolectric tests of the battle menu and its modes. Each test starts from veteran or a fresh
 * harness, opens a mode through openTab and openMode, taps its buttons and waits on GameData.mode,
 * the letter of the running battle ('W' for the plain waves). It then checks keys, round counters
 * and currencies saved in GameSave. Keys are stored under "key" plus the mode letter and best
 * rounds under "battle", letter, "Round", which is the pattern key and saved read them by. Fields
 * that have no getter are read through ReflectionHelpers.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.battle.AncientBoss;
import app.battle.BattleUnit;
import app.battle.BuffBoss;
import app.pet.BattleMenu2;
import app.sound.GameData;
import app.sound.GameSave;

import game.enemy.Hero;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 68-79: the battle menu (tab btn5), its dungeon modes and the special modes. */
@RunWith(RobolectricTestRunner.class)
public class BattleModeJobsTest {
    /** The main screen of a player past every lock, with three keys of each mode and a strong hero. */
    static GameHarness veteran() throws Exception {
        // The harness is returned open, and each caller closes it with try-with-resources.
        GameHarness h = new GameHarness();
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        // A best wave of 2000 clears every mode's wave lock; job68 shows mode C locked at 20
        // before this.
        GameSave.getInstance().updateWave(GameUtils.encodeInt(2000));
        for (String k : new String[] {"keyA", "keyC", "keyD", "keyM", "keyO", "keyR", "keyB"}) {
            GameSave.getInstance().putInt(k, 3);
        }
        // attack and HP bonuses (the "ea" and "eh" option totals) that win the first rounds
        GameData.getInstance().setDouble("ea", 1e6);
        GameData.getInstance().setDouble("eh", 1e9);
        return h;
    }

    /** The battle tab (unless it is open), then a tab of the battle menu by its label. */
    static void openTab(GameHarness h, String tab) {
        // This label appears only while the battle menu is open, so when it is missing, btn5 opens
        // the menu first.
        if (h.find(GameUtils.localize("menu.battle.E")) == null) {
            h.tap("btn5");
            // Half a second of idle lets the menu appear before its tab is tapped.
            h.idle(0.5f);
        }
        h.tap(tab);
        h.idle(1);
    }

    /** The dungeon tab, then the mode's button on the map (scrolled to it). */
    static void openMode(GameHarness h, String mode) {
        openTab(h, GameUtils.localize("other.dungeon"));
        // The map scrolls, so the button is brought into view before it is tapped.
        h.tap(h.scrollTo(h.find("battle_" + mode)));
        h.idle(1);
    }

    /** The enemies of the battle on screen. */
    static Array<BattleUnit> monsters() {
        // The field is private; getField returns the battle's own array, so later reads see
        // enemies as they spawn.
        return ReflectionHelpers.getField(GameData.getInstance().battle, "monsters");
    }

    static int key(String mode) {
        // Key counts are saved as strings, for example under keyC.
        return Integer.parseInt(GameSave.getInstance().getValue("key" + mode));
    }

    static String saved(String key) {
        return GameSave.getInstance().getValue(key);
    }

    static long crystals() {
        return Long.parseLong(GameSave.getInstance().getCrystal(false));
    }

    /** The last visible button that shows this text (a dialog's own button over its opener's). */
    static Actor lastButton(GameHarness h, String text) {
        // A one-slot array lets the lambda keep a result. Returning false keeps the search from
        // stopping at the first match, so last[0] ends with the last match seen.
        Actor[] last = new Actor[1];
        GameHarness.find(h.stage().getRoot(), a -> {
            if (a instanceof Button && text.equals(GameHarness.text(a))) {
                last[0] = a;
            }
            return false;
        });
        return last[0];
    }

    @Test
    public void job68DungeonMapOpensEachModeOnceItsWaveIsReached() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.awaitLoaded();
            h.closePopups();
            openTab(h, GameUtils.localize("other.dungeon"));
            // Before any progress mode C is locked: the lock message names wave 20 and no dialog
            // opens.
            h.tap(h.scrollTo(h.find("battle_C")));
            h.awaitShown(GameUtils.localizeWithArg("label.stage.lock", "20"), 2);
            assertNull("a locked mode opens no dialog", h.find("exitBtn"));

            GameSave.getInstance().updateWave(GameUtils.encodeInt(2000));
            // With the best wave at 2000, each of these modes opens its dialog, titled by its
            // menu.battle name and with a play button.
            for (String m : new String[] {"C", "R", "A", "T", "O", "M", "B"}) {
                openMode(h, m);
                assertTrue(m + " " + h.shown(), h.shown().contains(GameUtils.localize("menu.battle." + m)));
                assertNotNull(h.find(GameUtils.localize("other.play")));
                h.closePopups();
            }
            // the dragon raid asks a player without a nickname for one first
            openMode(h, "D");
            assertNotNull(h.find(GameUtils.localize("other.input")));
        }
    }

    @Test
    public void job69ModeDialogShowsKeysAndPlayStartsTheBattle() throws Exception {
        try (GameHarness h = veteran()) {
            h.register("Raider69");
            h.idle(1);
            h.closePopups();
            openMode(h, "A");
            // The dialog shows the mode's title, the key count 3 set by veteran, and the sweep and
            // play buttons.
            assertTrue(h.shown().containsAll(Arrays.asList(GameUtils.localize("menu.battle.A"), "3",
                    GameUtils.localize("other.play.pass"), GameUtils.localize("other.play"))));
            h.tap(GameUtils.localize("other.play"));
            h.await(() -> GameData.getInstance().mode == 'A', 10, "the ancient battle");
            assertEquals("mode A spends its key at the start", 2, key("A"));
            h.await(() -> monsters().size > 0, 5, "the boss");
            // The first enemy of the ancient battle is an AncientBoss.
            assertTrue(monsters().first() instanceof AncientBoss);
        }
    }

    @Test
    public void job70ACrystalClearRevealsAndGrantsItsReward() throws Exception {
        try (GameHarness h = veteran()) {
            long crystals = crystals();
            // The best round is read before the run (0 when none is saved), so the clear can be
            // checked against best plus 1.
            int best = Integer.parseInt(GameSave.getInstance().getValueOr("battleCRound", "0"));
            openMode(h, "C");
            h.tap(GameUtils.localize("other.play"));
            h.await(() -> GameData.getInstance().mode == 'C', 10, "the crystal battle");
            assertEquals("C spends its key only on a clear", 3, key("C"));
            // three waves of golems, each ending with a dark soul
            h.awaitShown(GameUtils.localize("other.play.next1"), 40);
            assertTrue(h.shown().toString(), h.shown().containsAll(Arrays.asList(GameUtils.localize("menu.battle.C") + " - 1",
                    GameUtils.localize("other.time.clear"))));
            // After the clear the crystals have risen and one key is spent, so keyC goes from 3 to
            // 2.
            assertTrue(crystals() > crystals);
            assertEquals(2, key("C"));
            assertEquals("the best round moves on", Integer.toString(best + 1), saved("battleCRound"));
            // Afterwards the battle returns to the plain waves, mode 'W'.
            h.await(() -> GameData.getInstance().mode == 'W', 5, "back to the waves");
        }
    }

    @Test
    public void job71TheLeadAndTheTeamHeroesFightTheAncientBoss() throws Exception {
        try (GameHarness h = veteran()) {
            h.register("Raider71");
            h.idle(1);
            h.closePopups();
            openMode(h, "A");
            h.tap(GameUtils.localize("other.play"));
            h.await(() -> GameData.getInstance().mode == 'A' && monsters().size > 0, 10, "the ancient boss");
            // units holds the team heroes who fight beside the lead.
            Array<Hero> team = GameData.getInstance().battle.units;
            assertTrue("a team fights beside the lead", team.size >= 2);
            // every hero hits the boss, which stops at the lead (it does not scroll past them)
            h.await(() -> {
                for (Hero unit : team) {
                    // Each hero's damage is kept under monsterHit_ plus its name, and the lead's
                    // under monsterHit_heroHero.
                    if (GameData.getInstance().getDouble("monsterHit_" + unit.getName()) <= 0) {
                        return false;
                    }
                }
                return GameData.getInstance().getDouble("monsterHit_heroHero") > 0;
            }, 15, "hits of the lead and of every team hero");
            Hero lead = GameData.getInstance().battle.hero;
            Rectangle boss = monsters().first().getSettings();
            // A boss that had scrolled past would have its right edge, x + width, at or left of
            // the lead's x, and would fail this check.
            assertTrue(boss + " " + lead.getSettings(), boss.x + boss.width > lead.getSettings().x);
            // the score counts the hits taken while the boss gauge shows
            h.await(() -> GameData.getInstance().getDouble("M_bossScore") > 0, 10, "the boss score");
        }
    }

    @Test
    public void job72SweepSpendsKeysForTheBestRoundsRewards() throws Exception {
        try (GameHarness h = veteran()) {
            // A best round of 5 gives the sweep rewards to pay for C.
            GameSave.getInstance().putInt("battleCRound", 5);
            long crystals = crystals();
            openMode(h, "C");
            h.tap(GameUtils.localize("other.play.pass"));
            h.idle(1);
            // rightBtn1 raises the sweep count from 1 to 2, so the pass spends two keys and keyC
            // goes from 3 to 1.
            h.tap("rightBtn1");
            // The sweep dialog's own pass button lies over the mode dialog's, so lastButton picks
            // it.
            h.tap(lastButton(h, GameUtils.localize("other.play.pass")));
            h.idle(1);
            assertEquals(1, key("C"));
            assertTrue(crystals() > crystals);
            // The report must show exactly the crystals gained, formatted by formatLargeNumber.
            assertTrue("the sweep report", h.shown().contains(GameUtils.formatLargeNumber(crystals() - crystals, 6)));
            // The ShopJobsTest helpers find the result dialog and close it.
            ShopJobsTest.close(h, ShopJobsTest.result(h));
            h.closePopups();

            // O with keys but no best round: +1 just steps (no bag check on a round not reached)
            GameSave.getInstance().putInt("battleORound", 0);
            openMode(h, "O");
            h.tap(GameUtils.localize("other.play.pass"));
            h.idle(1);
            h.tap("rightBtn1");
            h.idle(0.5f);
            // amountLabel shows the count after the plus tap: 1 stepped to 2.
            assertEquals("2", GameHarness.text(ReflectionHelpers.getField(GameUtils.dialogs.get("battlePassDialog"), "amountLabel")));
            h.tap(lastButton(h, GameUtils.localize("other.close")));
            h.idle(0.5f);
            h.closePopups();

            // B: the food credited is the food the report shows, once
            GameSave.getInstance().putInt("battleBRound", 5);
            // Food is added first, and the balance is read before the pass so the gain can be
            // measured from it.
            GameSave.getInstance().changeMonsterFood(true, 1000);
            long food = Long.parseLong(GameSave.getInstance().getMonsterFood(false));
            openMode(h, "B");
            h.tap(GameUtils.localize("other.play.pass"));
            h.idle(1);
            // With no plus tap, one key is spent here, so keyB goes from 3 to 2.
            h.tap(lastButton(h, GameUtils.localize("other.play.pass")));
            h.idle(1);
            assertEquals(2, key("B"));
            long gained = Long.parseLong(GameSave.getInstance().getMonsterFood(false)) - food;
            assertTrue("the pass report " + h.shown() + " shows the " + gained + " food credited",
                    h.shown().contains(GameUtils.formatLargeNumber(gained, 6)));
        }
    }

    @Test
    public void job73RewardTablesOfTheDragonAndAncientModes() throws Exception {
        try (GameHarness h = veteran()) {
            h.register("Raider73");
            h.idle(1);
            h.closePopups();
            openMode(h, "D");
            // btn_question_f opens each mode's reward help, which is checked by its help text.
            h.tap("btn_question_f");
            h.idle(1);
            assertTrue(h.shown().contains(GameUtils.localize("menu.battle.D.help")));
            h.closePopups();
            openMode(h, "A");
            h.tap("btn_question_f");
            h.idle(1);
            assertTrue(h.shown().contains(GameUtils.localize("menu.battle.A.help")));
        }
    }

    @Test
    public void job74TowerOptionsRollWithMagicStones() throws Exception {
        try (GameHarness h = veteran()) {
            // Tower round 15 and 5000 magic stones give the options something to roll, and pay for
            // it.
            GameSave.getInstance().putInt("battleTRound", 15);
            GameSave.getInstance().changeMagicStone(true, 5000);
            openMode(h, "T");
            h.idle(1);
            h.tap(GameUtils.localize("menu.battle.T.op1"));
            h.idle(1);
            // A copy is kept so the later comparison does not compare the record with itself if it
            // is changed in place.
            String[] before = GameData.getInstance().getRecord("tower0").clone();
            h.tap("opInfoBtn1");
            // The roll costs 100 stones, taking 5000 down to 4900.
            h.tap(lastButton(h, "100"));
            h.idle(0.5f);
            assertEquals("4900", GameSave.getInstance().getMagicStone(false));
            assertTrue("the options are rolled", !Arrays.equals(before, GameData.getInstance().getRecord("tower0")));
            // another batch drops the selected row: the stone button rolls nothing
            String[] rolled = GameData.getInstance().getRecord("tower0").clone();
            h.tap("batch2");
            h.idle(0.5f);
            h.tap(lastButton(h, "100"));
            // error.no.option appears, and neither the stones nor tower0 change.
            h.awaitShown(GameUtils.localize("error.no.option"), 2);
            assertEquals("4900", GameSave.getInstance().getMagicStone(false));
            assertTrue("batch 1's option is not rolled", Arrays.equals(rolled, GameData.getInstance().getRecord("tower0")));
        }
    }

    @Test
    public void job75AncientCoinShopSellsForCoins() throws Exception {
        try (GameHarness h = veteran()) {
            h.register("Raider75");
            h.idle(1);
            h.closePopups();
            // Buying item 1 takes 500 of the 600 coins, leaving 100; the gem check reads the
            // formatted total.
            GameSave.getInstance().changeAncientCoin(true, 600);
            openMode(h, "D");
            h.tap(GameUtils.localize("other.shopAncient"));
            h.idle(1);
            h.tap("shopItemBuyBtn_1");
            h.idle(1);
            assertEquals("100", GameSave.getInstance().getAncientCoin(false));
            assertEquals("5,000", GameSave.getInstance().getGemFormatted(true));
        }
    }

    @Test
    public void job76OccupationRegionPlaysAndItsRewardIsClaimed() throws Exception {
        try (GameHarness h = veteran()) {
            // A saved round of 4 means rounds 1 to 3 are held, so their occupation reward can be
            // claimed.
            GameSave.getInstance().putInt("battleURound", 4);
            openTab(h, GameUtils.localize("menu.battle.U"));
            h.tap(GameUtils.localize("other.reward.occupy"));
            h.idle(1);
            h.tap(GameUtils.localize("other.reward"));
            h.idle(1);
            h.tap(GameUtils.localize("other.confirm"));
            ShopJobsTest.close(h, ShopJobsTest.result(h));
            // rounds 1-3 held: their gems and magic stones, claimed once
            assertEquals("100", GameSave.getInstance().getGemFormatted(false));
            assertEquals("500", GameSave.getInstance().getMagicStone(false));
            assertEquals("1", saved("battleUReward"));
            h.closePopups();
            h.tap("battle_U_1");
            h.idle(1);
            h.tap(GameUtils.localize("other.play"));
            h.await(() -> GameData.getInstance().mode == 'U', 10, "the occupation battle");
            // the furthest open stage of the region: round 4
            assertTrue(h.shown().contains(GameUtils.localizeWithArg("other.region", "1") + " - " + GameUtils.romanNumerals[3]));
            // its monsters and its boss held: the round is taken and its reward shown
            h.await(() -> "5".equals(saved("battleURound")), 60, "round 4 taken");
            h.awaitShown(GameUtils.localize("other.time.clear"), 5);
        }
    }

    @Test
    public void job77AttributePanelStartsAndWinsTheTrial() throws Exception {
        try (GameHarness h = veteran()) {
            openTab(h, GameUtils.localize("menu.battle.E"));
            // Both trials show level 1 labels before any play.
            assertTrue(h.shown().containsAll(Arrays.asList(GameUtils.localizeWithArg("menu.battle.E1", "1"),
                    GameUtils.localizeWithArg("menu.battle.E2", "1"))));
            h.tap("attrPlayBtn_E1");
            h.await(() -> GameData.getInstance().mode == 'E', 10, "the attribute battle");
            h.await(() -> monsters().size > 0, 5, "the trial boss");
            // The trial's boss is a BuffBoss.
            assertTrue(monsters().first() instanceof BuffBoss);
            // the heroes meet the boss and fell it: the trial's level goes up
            h.await(() -> "1".equals(saved("battleE1Round")), 30, "the trial won");
            h.awaitShown("Lv 1", 5);
            // Only the trial that was played levels up; E2 stays at 0.
            assertEquals("0", GameSave.getInstance().getValueOr("battleE2Round", "0"));
        }
    }

    @Test
    public void job78DpsTestKeepsTheBestScoreAndPaysGemsPerRank() throws Exception {
        try (GameHarness h = veteran()) {
            openTab(h, "DPS");
            h.tap(GameUtils.localize("other.play"));
            h.await(() -> GameData.getInstance().mode == 'S', 10, "the DPS battle");
            h.await(() -> monsters().size > 0, 5, "the dummy");
            // unitKind 'S' marks the dummy, the same letter as the mode.
            assertEquals('S', monsters().first().unitKind);
            // the heroes' hits add to the score; leaving early keeps the score reached as the best
            h.await(() -> GameData.getInstance().getDouble("M_bossScore") > 0, 10, "hits on the dummy");
            // The boss button leaves the battle early, and the score is read right after the tap,
            // before the return to the waves.
            h.tap(GameData.getInstance().battle.bossButton);
            double score = GameData.getInstance().getDouble("M_bossScore");
            h.await(() -> GameData.getInstance().mode == 'W', 5, "back to the waves");
            assertEquals(score, Double.parseDouble(saved("dpsBestData")), 0);

            // each rank reached pays its gems once, one claim a tap
            openTab(h, "DPS");
            // calcRank turns the best score into the number of ranks reached, and each tap claims
            // one of them.
            int rank = GameData.getInstance().calcRank(score);
            assertTrue(rank > 0);
            // The claim button is a private field of the BattleMenu on the stage, which is found
            // by its type.
            Button claim = ReflectionHelpers.getField(h.find(h.stage().getRoot(), a -> a instanceof controls.BattleMenu), "dpsStartButton");
            for (int i = 0; i < rank; i++) {
                h.tap(claim);
                h.idle(0.3f);
            }
            // After rank claims the button is disabled and dpsRewardLevel equals the rank.
            assertTrue(claim.isDisabled());
            assertEquals(Integer.toString(rank), saved("dpsRewardLevel"));
            long paid = 0;
            // The expected gems are the sum of dpsRewards for indexes 0 to rank-1; for example,
            // rank 2 pays dpsRewards[0] + dpsRewards[1].
            for (int i = 0; i < rank; i++) {
                paid += GameData.getInstance().dpsRewards[i];
            }
            assertEquals(paid, GameHarness.gems());
        }
    }

    @Test
    public void job79MonsterHunterBuysMonstersAndChallengesTheRound() throws Exception {
        try (GameHarness h = veteran()) {
            GameSave.getInstance().changeMonsterFood(true, 100000);
            GameSave.getInstance().putInt("battleHRound", 1);
            // The tab label breaks onto two lines, so the space after Monster is replaced by a
            // newline to match it.
            openTab(h, GameUtils.localize("other.monsterHunter").replace("Monster ", "Monster\n"));
            h.idle(1);
            // each try costs 2,000 food; a failed roll raises the next try's chance, a won one owns the monster
            Actor buy = GameHarness.find(h.stage().getRoot(), a -> a instanceof Button && GameHarness.text(a) != null && GameHarness.text(a).contains("%"));
            int tries = 0;
            // Field 1 of monster0 is tested as the owned count, and the taps stop once it is
            // non-zero or after 40 tries.
            while (GameUtils.parseIntSafe(GameData.getInstance().getRecord("monster0")[1]) == 0 && tries < 40) {
                h.tap(buy);
                h.idle(0.3f);
                tries++;
            }
            assertTrue("the monster is owned", GameUtils.parseIntSafe(GameData.getInstance().getRecord("monster0")[1]) > 0);
            // Each try costs 2000 food; for example, 3 tries leave 100000 - 6000 = 94000.
            assertEquals(Integer.toString(100000 - 2000 * tries), GameSave.getInstance().getMonsterFood(false));

            // the next card offers the challenge of the saved round; its monster felled, the round moves on
            h.tap("mtTbl_1");
            h.idle(0.5f);
            h.tap(GameUtils.localize("other.challenge"));
            h.await(() -> GameData.getInstance().mode == 'H', 10, "the hunter battle");
            // Winning the round moves battleHRound from 1 to 2.
            h.await(() -> "2".equals(saved("battleHRound")), 40, "the round won");
        }
    }
}
