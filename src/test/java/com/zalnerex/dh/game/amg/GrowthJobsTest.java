/*
 * Tests the growth tab's jobs. Each test puts currencies and record levels straight into GameSave
 * and GameData, taps the dialogs through GameHarness, and checks both the labels on screen and the
 * saved dataInfos rows. record() reads the game's cached copy and saved() the encoded save, so a
 * check can show that both were written. The battle keeps running behind the tab, so gold checks
 * allow for kill income. Most tests start from growth(), which signs in a new player, closes the
 * start popups and opens the tab with btn1.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.battle.ui.NoticeActor;
import app.battle.ui.StateIcon;
import app.grow.HeroPanel;
import app.pet.AltarDialog;
import app.pet.BlessDialog;
import app.pet.DragonPanel;
import app.pet.MasteryDialog;
import app.pet.PromotionDialog;
import app.pet.RuneStoneWindow;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 61-67: the growth tab (gold and grow point upgrades, chests, runes, promotion) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest {
    static GameSave save() {
        return GameSave.getInstance();
    }

    static double gold() {
        return Double.parseDouble(save().getGold(false));
    }

    static long stones() {
        return Long.parseLong(save().getAltarStone(false));
    }

    static long dragonStones() {
        return Long.parseLong(save().getDragonStone(false));
    }

    static long runeStones() {
        return Long.parseLong(save().getRuneStone(false));
    }

    static long runeSteps() {
        return Long.parseLong(save().getRuneStoneStep(false));
    }

    /** A dataInfos record's column (1 level, 3 etc1) as the game reads it. */
    static int record(String id, int column) {
        // Reads the game's in-memory record, not the save; saved() checks the save.
        return GameUtils.parseIntSafe(GameData.getInstance().getRecord(id)[column]);
    }

    /** Sets a record's level in the save and in the game's cache, as the player raised it before. */
    static void setLevel(String id, int level) {
        // Both the dataInfos row, keyed by the record's translated id, and the cached record are
        // written, so the game's reads and the save agree without a reload.
        save().updateRow("dataInfos", "level", save().encodeValue(level), GameUtils.getTranslation(id));
        // The cache keeps the level in the encodeInt form.
        GameData.getInstance().getRecord(id)[1] = GameUtils.encodeInt(level);
    }

    /** Whether the save holds this number in a record's column. */
    static boolean saved(String id, String column, int value) {
        // The stored string is compared with encodeValue(value), so the column must hold exactly
        // that encoded form.
        return save().encodeValue(value).equals(save().queryField("dataInfos", column, GameUtils.getTranslation(id)));
    }

    /** A price paid while the battle's kills (50 gold each, about one a second) paid some back. */
    static void assertSpent(double price, double spent) {
        // With a 150-gold margin, a 100-gold price passes for any drop from just above 0 up to
        // 100; a 1000-gold price allows 850 to 1000, three kills' worth.
        assertTrue("spent " + spent + " of " + price, spent > 0 && spent <= price && spent >= price - 150);
    }

    /** The button of the gate after the promotion page's rounds. */
    static Button promotionGate(GameHarness h) {
        // The gate sits under the same parent as the page's slots, promotionSlot_1 on the first
        // page and promotionSlot_11 on the second, and is the first button there that is not a
        // TextButton.
        return (Button) GameHarness.find(h.find("promotionSlot_1") != null ? h.find("promotionSlot_1").getParent() : h.find("promotionSlot_11").getParent(),
                a -> a instanceof Button && !(a instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton));
    }

    /** The growth tab of a new player, with the popups of the start closed. */
    static GameHarness growth() throws Exception {
        // A new harness each time, so every test gets its own server and player ids.
        GameHarness h = new GameHarness();
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        h.tap("btn1");
        return h;
    }

    @Test
    public void job61GoldUpgradesGrowPointsAndChests() throws Exception {
        try (GameHarness h = growth()) {
            // 100,000 gold pays for every level the tap and the hold below can buy, and the gold
            // before and after brackets what was spent.
            save().changeGold(true, 100000);
            double before = gold();
            h.tap("growBtn_grow1Skill1");
            // the battle goes on meanwhile, and its kills pay some gold
            assertSpent(100, before - gold());
            assertEquals("Lv 1 / 100", GameHarness.text(h.find("growLevelLb_grow1Skill1")));
            assertTrue(saved("grow1Skill1", "level", 1));

            // held, the button keeps buying levels
            h.hold(h.find("growBtn_grow1Skill1"), 1.2f);
            int level = record("grow1Skill1", 1);
            assertTrue("levels bought while held: " + level, level >= 4);
            double cost = 0;
            // The expected spend sums each level's price from level 0 up to the level reached; at
            // level 4 that is the prices of levels 0, 1, 2 and 3.
            for (int l = 0; l < level; l++) {
                cost += GameUtils.calcStatValue("grow1Skill1", "grow1", l, 0);
            }
            assertSpent(cost, before - gold());

            // grow points buy the second page's upgrades, and a reset for gems gives them back
            save().changeGrowPoint(true, 5);
            save().changeGem(true, 1000);
            h.tap(GameUtils.localize("other.growPoint"));
            h.tap("growBtn_grow2Skill1");
            h.tap("growBtn_grow2Skill1");
            assertEquals(3, Integer.parseInt(save().getGrowPoint(false)));
            assertEquals("Lv 2 / 50", GameHarness.text(h.find("growLevelLb_grow2Skill1")));
            long gems = gems();
            h.tap("btn_refresh_n");
            // The reset's confirm button is found inside the top popup by its price text.
            h.tap(GameHarness.find(h.top(), "1,000"));
            assertEquals(5, Integer.parseInt(save().getGrowPoint(false)));
            assertEquals(gems - 1000, gems());
            assertEquals(0, record("grow2Skill1", 1));

            // a waiting chest opens into its reward
            save().updateRow("dataInfos", "etc1", save().encodeValue(2), GameUtils.getTranslation("chest1"));
            GameData.getInstance().getRecord("chest1")[3] = GameUtils.encodeInt(2);
            h.tap(GameUtils.localize("other.grow"));
            gems = gems();
            // The chest button is scrolled into view first, because touchPoint needs the stage to
            // hit it.
            h.tap(h.scrollTo(h.find("chestBtn_chest1")));
            h.await(GameUtils.localize("other.reward"), 5);
            // One tap opens both waiting chests: the count goes from 2 to 0 and 200 gems arrive.
            assertEquals(gems + 200, gems());
            assertEquals(0, record("chest1", 3));
            h.idle(1);
            h.dismiss();
            assertEquals("x 0", GameHarness.text(h.find("chestCntLb_chest1")));
        }
    }

    @Test
    public void job62AltarDrawsUpgradesClaimsItsShopAndRates() throws Exception {
        try (GameHarness h = growth()) {
            save().changeAltarStone(true, 1000);
            // 99 draws made before: this one reaches summon level 1
            GameData.getInstance().addQuestProgress("QAt", 99);
            h.tap(GameUtils.localize("other.altar"));
            // The dialog is taken from GameUtils.dialogs by its key, so the finds that follow
            // search only its actors.
            AltarDialog altar = (AltarDialog) GameUtils.dialogs.get("altarDialog");

            // one draw for 1000 altar stones gives one altar item a stone
            h.tap(GameHarness.find(altar, "x 1,000"));
            h.await(GameUtils.localize("shop.summon.t"), 5);
            assertEquals(0, stones());
            assertEquals(100, (int) GameData.getInstance().getQuestData("QAt")[1]);
            String drawn = null;
            for (String code : GameData.getInstance().altarCodes) {
                // drawn keeps the last altar code whose etc1 is 1; if none matches it stays null
                // and the next assert fails.
                drawn = record(code, 3) == 1 ? code : drawn;
            }
            assertNotNull(drawn);
            h.idle(1);
            h.dismiss();

            // held, its level button spends the stone on a level
            h.hold(h.scrollTo(GameHarness.find(altar, "levelBtn_" + drawn)), 0.5f);
            assertEquals(1, record(drawn, 1));
            assertEquals(0, record(drawn, 3));
            assertTrue(saved(drawn, "level", 1));
            assertEquals("+1", GameHarness.text(GameHarness.find(altar, "levelLb_" + drawn)));

            // the shop: free stones, then stones for an ad
            h.tap(GameHarness.find(altar, a -> a instanceof StateIcon));
            // The shop opens in the altar's parentPopup, so its buttons are searched there.
            h.tap(GameHarness.find(altar.parentPopup, GameUtils.localize("other.free")));
            assertEquals(100, stones());
            assertTrue(saved("altarShopItem1", "level", 1));
            h.tap(GameHarness.find(altar.parentPopup, GameUtils.localize("ads.show")));
            assertEquals(200, stones());
            h.dismiss(altar.parentPopup);

            // the summon level reached is claimed for gems and an altar stone
            long gems = gems();
            // The summon-level button is the dialog's NoticeActor; it is kept so that the same
            // actor is tapped again after the claim.
            Actor level = GameHarness.find(altar, a -> a instanceof NoticeActor);
            h.tap(level);
            h.await(GameUtils.localize("other.reward"), 5);
            assertEquals(gems + 100, gems());
            // Index 0 of the QAt data moves to 1 as the level is claimed, while index 1 keeps the
            // draw count of 100.
            assertEquals(1, (int) GameData.getInstance().getQuestData("QAt")[0]);
            h.idle(1);
            h.dismiss();

            // with nothing to claim, the same button shows the rates
            h.tap(level);
            assertTrue(GameUtils.dialogs.get("itemPerDialog").getStage() != null);
        }
    }

    @Test
    public void job63BlessingsAreTakenStepByStepReadAndReset() throws Exception {
        try (GameHarness h = growth()) {
            // The wave goes to 20 and then back to 1; the step-0 blesses below rely on a best wave
            // past 10.
            save().updateWave(GameUtils.encodeInt(20));
            save().updateWave(GameUtils.encodeInt(1));
            save().changeGem(true, 1000);
            h.tap(GameUtils.localize("other.bless"));
            BlessDialog bless = (BlessDialog) GameUtils.dialogs.get("blessDialog");

            // step 0 (best wave past 10) offers bh and bfo: bh is taken
            h.tap(GameHarness.find(bless, "bh"));
            // The learn confirmation is the shared confirmDialog, and its button is found by its
            // localized text.
            h.tap(GameHarness.find(GameUtils.confirmDialog(), GameUtils.localize("other.learn")));
            assertEquals(1, record("bh", 1));
            assertTrue(saved("bh", "level", 1));
            assertEquals("1", save().getValue("blessIndex"));
            // The step label is built with localizeWithArg, so it matches whatever the locale's
            // format gives for step 1.
            assertNotNull("the next step", GameHarness.find(bless, GameUtils.localizeWithArg("other.bless.step", "1")));

            // step 1 needs a best wave past 50: its blesses only say so
            h.tap(GameHarness.find(bless, "bfp"));
            // The confirm dialog staying off the stage shows that no learn was offered.
            assertFalse(GameUtils.confirmDialog().getStage() != null);
            assertEquals(0, record("bfp", 1));

            // the info lists the levels
            h.tap(GameHarness.find(bless, GameUtils.localize("other.bless.info")));
            assertEquals("Lv 1", GameHarness.text(GameHarness.find(bless.parentPopup, "levelLb_bh")));
            h.closePopups();

            // a reset for gems takes every bless back to step 0
            long gems = gems();
            h.tap(GameHarness.find(bless, "btn_refresh_n"));
            h.tap(GameHarness.find(GameUtils.confirmDialog(), "1,000"));
            assertEquals(gems - 1000, gems());
            assertEquals(0, record("bh", 1));
            assertTrue(saved("bh", "level", 0));
            assertEquals("0", save().getValue("blessIndex"));
        }
    }

    @Test
    public void job64DragonIsSummonedThenRaisedWithDragonStones() throws Exception {
        try (GameHarness h = growth()) {
            save().changeGem(true, 50000);
            // A million dragon stones pay for ten levels of all five options plus the level-up.
            save().changeDragonStone(true, 1000000);
            long gems = gems();
            h.tap(GameUtils.localize("other.dragon"));
            DragonPanel dragon = (DragonPanel) GameUtils.dialogs.get("dragonDialog");
            h.tap(GameHarness.find(dragon, GameUtils.localize("other.summon")));
            assertEquals(gems - 50000, gems());
            assertEquals("1", save().getValue("dragonLevel"));

            // each option is raised, held, up to the dragon level's cap of 10
            long stones = dragonStones();
            for (int i = 0; i < 5; i++) {
                // Each hold lasts 1.4 seconds, and the cap of 10 stops the repeats however many
                // the hold would add.
                h.hold(GameHarness.find(dragon, "btn_dragonOp" + i), 1.4f);
                assertEquals(10, record("dragonOp" + i, 1));
                assertEquals("Lv 10 / 10", GameHarness.text(GameHarness.find(dragon, "levelLb_dragonOp" + i)));
            }
            assertTrue(saved("dragonOp4", "level", 10));
            double cost = 0;
            // Every option is expected to cost what dragonOp0's ten levels, 0 to 9, sum to, so the
            // total spent is five times that sum.
            for (int l = 0; l < 10; l++) {
                cost += GameUtils.calcStatValue("dragonOp0", "dragonOp", l, 0);
            }
            assertEquals(stones - 5 * (long) cost, dragonStones());

            // then the dragon levels up, for 2 skill points
            long points = Long.parseLong(save().getSkillPoint(false));
            stones = dragonStones();
            // The level-up costs 2000 dragon stones and gives 2 skill points, and the options' cap
            // rises from 10 to 20.
            h.tap(GameHarness.find(dragon, GameUtils.localize("other.enhance2")));
            assertEquals("2", save().getValue("dragonLevel"));
            assertEquals(stones - 2000, dragonStones());
            assertEquals(points + 2, Long.parseLong(save().getSkillPoint(false)));
            assertEquals("Lv 10 / 20", GameHarness.text(GameHarness.find(dragon, "levelLb_dragonOp0")));
        }
    }

    @Test
    public void job64TheDragonOwnerFightsTheBossAndBreathesOnItsMonsters() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            // firstSteps plays the tutorial that otherwise holds the back key; the tab is then
            // opened here by hand.
            h.firstSteps();
            save().changeGem(true, 50000);
            h.tap("btn1");
            h.tap(GameUtils.localize("other.dragon"));
            h.tap(GameHarness.find(GameUtils.dialogs.get("dragonDialog"), GameUtils.localize("other.summon")));
            h.closePopups();
            h.tap("btn1"); // the growth tab closes over the battle
            HeroPanel panel = ((MainScreen) h.screen()).stagePanel;
            assertNull("the lock is gone", panel.passwordIcon.getStage());

            // at once the panel offers the dragon skill once its gauge is full
            h.tap("BOSS");
            BattleStage battle = GameData.getInstance().battle;
            // The gauge is filled straight to the dragon gauge's value instead of waiting for the
            // battle to fill it.
            panel.dragonBar.accumulate(GameData.getInstance().getDragonGauge());
            // The tap on the dragon box waits until battle.invincible clears.
            h.await(() -> !battle.invincible, 10, "the boss fight under way");
            h.tap(panel.dragonBox);
            // hidden turns true as the dragon flies and back to false once its gauge has run down.
            assertTrue("the dragon flies", battle.dragon.hidden);
            h.await(() -> GameData.getInstance().getDouble("monsterHit_dragonActor") > 0, 10, "the breath's damage");
            h.await(() -> !battle.dragon.hidden, 30, "the dragon gone as its gauge runs down");

            // after a relaunch the owner's boss fight starts, with no lock over the dragon
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.closePopups();
            h.tap("BOSS");
            assertTrue(GameData.getInstance().battle.isBattleActive());
            // After the relaunch passwordIcon is null, not merely off the stage as it was before.
            assertNull(((MainScreen) h.screen()).stagePanel.passwordIcon);
        }
    }

    @Test
    public void job65MasteryTakesAPointPerLevelAndResetsForGems() throws Exception {
        try (GameHarness h = growth()) {
            save().changeGem(true, 1000);
            h.tap(GameUtils.localize("other.mastery"));
            MasteryDialog mastery = (MasteryDialog) GameUtils.dialogs.get("masteryDialog");
            Button enhance = (Button) GameHarness.find(mastery, GameUtils.localize("other.enhance"));
            // The point label is matched through localizeWithArg with the argument 1.
            assertNotNull(GameHarness.find(mastery, GameUtils.localizeWithArg("other.mastery.point", "1")));

            // the level 1 player's one point goes into the first mastery
            h.tap(enhance);
            assertEquals(1, record("m0", 1));
            assertTrue(saved("m0", "level", 1));
            // The save's mastery point value reads 1 once the point is spent and 0 after the
            // reset, while the label shows the points left.
            assertEquals("1", save().getMasteryPoint());
            assertEquals("(1 / 5)", GameHarness.text(GameHarness.find(mastery, "masteryBtn_m0")));
            assertNotNull(GameHarness.find(mastery, GameUtils.localizeWithArg("other.mastery.point", "0")));
            assertTrue("no point left", enhance.isDisabled());

            // a reset for gems gives the point back
            long gems = gems();
            h.tap(GameHarness.find(mastery, "btn_refresh_n"));
            h.tap(GameHarness.find(GameUtils.confirmDialog(), "1,000"));
            assertEquals(gems - 1000, gems());
            assertEquals(0, record("m0", 1));
            assertTrue(saved("m0", "level", 0));
            assertEquals("0", save().getMasteryPoint());
            assertFalse(enhance.isDisabled());
        }
    }

    @Test
    public void job66RunesLevelUpTranscendTheStepAndRaiseTheOptionLevel() throws Exception {
        try (GameHarness h = growth()) {
            // Enough rune stones and steps that no press below is refused.
            save().changeRuneStone(true, 10000000);
            save().changeRuneStoneStep(true, 1000);
            h.tap(GameUtils.localize("other.rune"));
            // The rune-up label's parent is the button, which is what is tapped and checked for
            // being disabled.
            Actor up = h.find(GameUtils.localize("other.rune.up")).getParent();

            // the eight runes (raised to 9 before) rise in turn to the step's cap of 10
            for (String rune : GameData.getInstance().artifactKeys) {
                // All runes are set to 9, so each of the eight taps raises one rune to the cap of
                // 10.
                setLevel(rune, 9);
            }
            long stones = runeStones(), cost = 0;
            for (int i = 0; i < 8; i++) {
                // calcRuneValue(i) is taken as the price of the i-th tap, and the sum is the
                // expected spend.
                cost += GameUtils.calcRuneValue(i);
                h.tap(up);
            }
            for (String rune : GameData.getInstance().artifactKeys) {
                assertEquals(10, record(rune, 1));
            }
            assertTrue(saved("au8", "level", 10));
            assertEquals(stones - cost, runeStones());
            // With every rune at its cap, the same button turns into the transcend button.
            assertEquals(GameUtils.localize("other.runeStone.tr"), GameHarness.text(up));

            // the full step transcends for rune stone steps and rune stones
            long steps = runeSteps();
            stones = runeStones();
            h.tap(up);
            RuneStoneWindow window = (RuneStoneWindow) GameUtils.dialogs.get("runeStoneDialog");
            // The transcend button is found by its step price, formatted as formatLargeNumber
            // gives it.
            h.tap(GameHarness.find(window, GameUtils.formatLargeNumber(GameUtils.calcStatValue("runeStep", "runeStep", 0, 0), 6)));
            assertEquals("1", save().getValue("runeStep"));
            assertEquals(steps - (long) GameUtils.calcStatValue("runeStep", "runeStep", 0, 0), runeSteps());
            assertEquals(stones - (long) GameUtils.calcStatValue("runeStone", "runeStep", 0, 0), runeStones());
            assertTrue("the window closes", window.getStage() == null);
            // After transcending the cap rises, so au1 below 20 and an enabled button show that
            // levels can be bought again.
            assertTrue("the next step's cap", GameUtils.parseIntSafe(GameData.getInstance().getRecord("au1")[1]) < 20 && !((Button) up).isDisabled());

            // the rune option level rises the same way
            steps = runeSteps();
            h.tap(GameUtils.localize("other.runeStone.trOp"));
            // The option level costs a single rune stone step, and its button is found by the text
            // "1".
            h.tap(GameHarness.find(window, "1"));
            assertEquals("1", save().getValue("runeTrLevel"));
            assertEquals(steps - 1, runeSteps());
            h.idle(1);
            h.dismiss(window);
            assertTrue(window.getStage() == null);
            // The option label now carries the "+1" suffix.
            assertNotNull(h.find(GameUtils.localize("other.runeStone.trOp") + "+1"));
        }
    }

    @Test
    public void job67PromotionBattleIsWonAndItsOptionSetsReRolled() throws Exception {
        try (GameHarness h = growth()) {
            // a player grown in attack and hp (gold upgrades) takes on round 1
            setLevel("grow1Skill1", 30);
            setLevel("grow1Skill2", 60);
            GameData.getInstance().hero.recalcStats();
            h.tap(GameUtils.localize("other.promotion"));
            h.tap("promotionBtn_1");
            BattleStage battle = GameData.getInstance().battle;
            // controlKey turns to 'P' for the promotion battle and back to 'W' after it.
            h.await(() -> battle.controlKey == 'P', 10, "the promotion battle");
            assertFalse("the tab closes for the battle", ((Button) h.find("btn1")).isChecked());
            h.await(() -> battle.promoMonster != null && battle.promoMonster.getStage() != null, 10, "the round's boss");
            // promotionRound becomes "1" once round 1 is won, and the fight gets 30 seconds of
            // real-time frames.
            h.await(() -> "1".equals(save().getValue("promotionRound")), 30, "the round won");
            h.await(() -> battle.controlKey == 'W', 15, "the main stage again");

            h.tap("btn1");
            assertEquals(GameUtils.localize("other.clear"), GameHarness.text(h.find("promotionStateLb_1")));
            assertNotNull(h.find("promotionBtn_2"));

            // the won round opens option slot 1 of set A: magic stones re-roll it
            save().changeMagicStone(true, 1000);
            h.tap(GameUtils.localize("other.promotion.option"));
            PromotionDialog options = (PromotionDialog) GameUtils.dialogs.get("promotionDialog");
            // The re-roll button is found by its magic-stone price of 100, so 1000 stones leave
            // 900.
            h.tap(GameHarness.find(options, "100"));
            assertEquals(900, Long.parseLong(save().getMagicStone(false)));
            String option = GameUtils.orEmptyString(GameData.getInstance().getRecord("promotionA1")[2]);
            assertTrue(option.length() > 0);
            // The rolled option sits in column 2 of the cached record and is saved, encoded, in
            // the etc1 column.
            assertEquals(save().encodeValue(option), save().queryField("dataInfos", "etc1", GameUtils.getTranslation("promotionA1")));

            // a locked slot keeps its option, and with nothing left to roll the button stops
            h.tap(GameHarness.find(options, "opInfoBtn1"));
            // Locking the slot writes "1" into column 1 of promotionA1.
            assertEquals("1", GameUtils.orEmptyString(GameData.getInstance().getRecord("promotionA1")[1]));
            // With the only open slot locked, the re-roll button now shows 150 and is disabled.
            assertTrue(((Button) GameHarness.find(options, "150")).isDisabled());

            // set B is another set of the same slots
            h.tap(GameHarness.find(options, "BBtn"));
            // Set B has its own slots, so its re-roll at 100 is enabled again.
            assertEquals("B", save().getValue("promotionType"));
            assertFalse(((Button) GameHarness.find(options, "100")).isDisabled());
        }
    }

    @Test
    public void growthUpgradesWithoutTheirCurrencyAreRefusedAndSpendNothing() throws Exception {
        try (GameHarness h = growth()) {
            // without gold the gold upgrades are disabled and a press buys nothing (at level 30 the
            // price is above what the battle's kills pay meanwhile)
            setLevel("grow1Skill1", 30);
            // Taking away the whole current amount leaves no gold.
            save().changeGold(false, gold());
            // The frames let the button's state catch up with the empty gold.
            h.idle(1.2f);
            Button attack = (Button) h.find("growBtn_grow1Skill1");
            assertTrue(attack.isDisabled());
            h.tap(attack);
            assertEquals(30, record("grow1Skill1", 1));
            // grow1Skill5 shows a lock label instead of a button.
            assertNotNull("the extra skills wait for the first four", h.find("growLockLb_grow1Skill5"));
            assertNull(h.find("growBtn_grow1Skill5"));

            // no grow points to spend, and no gems for the reset: it says so and changes nothing
            h.tap(GameUtils.localize("other.growPoint"));
            assertTrue(((Button) h.find("growBtn_grow2Skill1")).isDisabled());
            h.tap("btn_refresh_n");
            h.tap(GameHarness.find(GameUtils.confirmDialog(), "1,000"));
            h.awaitShown(GameUtils.localize("error.buy.gem"), 3);
            // With no gems the reset is refused, and neither gems nor grow points change.
            assertEquals(0, gems());
            assertEquals("0", save().getGrowPoint(false));
            h.closePopups();

            // without rune stones, magic stones or gems the rune page's buttons are disabled
            h.tap(GameUtils.localize("other.rune"));
            Button up = (Button) h.find(GameUtils.localize("other.rune.up")).getParent();
            assertTrue(up.isDisabled());
            h.tap(up);
            assertEquals(0, record("au1", 1));
            // The other priced button, found by its formatted price of 250, is disabled as well.
            assertTrue(((Button) h.find(GameUtils.formatLargeNumber(250, 6))).isDisabled());
        }
    }

    @Test
    public void altarBlessAndDragonRefuseWhatThePlayerCannotPay() throws Exception {
        try (GameHarness h = growth()) {
            // no altar stones: a draw is refused, and the level buttons wait for stones
            h.tap(GameUtils.localize("other.altar"));
            AltarDialog altar = (AltarDialog) GameUtils.dialogs.get("altarDialog");
            h.tap(GameHarness.find(altar, "x 1,000"));
            h.awaitShown(GameUtils.localize("error.buy.altarStone"), 3);
            // QAt progress stays 0, so the refused draw was not counted.
            assertEquals(0, (int) GameData.getInstance().getQuestData("QAt")[1]);
            assertTrue(((Button) GameHarness.find(altar, "levelBtn_altar1")).isDisabled());
            h.closePopups();

            // a bless waits for its best wave: the step says which, and nothing is taken
            h.tap(GameUtils.localize("other.bless"));
            BlessDialog bless = (BlessDialog) GameUtils.dialogs.get("blessDialog");
            h.tap(GameHarness.find(bless, "bh"));
            assertTrue(GameUtils.confirmDialog().getStage() == null);
            assertEquals(0, record("bh", 1));
            // help2 is built with an empty argument and trimmed, so only its fixed start is
            // matched, whatever wave the step needs.
            assertTrue(h.shown().stream().anyMatch(t -> t.startsWith(GameUtils.localizeWithArg("other.bless.help2", "").trim())));
            h.tap(GameHarness.find(bless, GameUtils.localize("other.close")));

            // the dragon's summon needs 50,000 gems
            h.tap(GameUtils.localize("other.dragon"));
            DragonPanel dragon = (DragonPanel) GameUtils.dialogs.get("dragonDialog");
            h.tap(GameHarness.find(dragon, GameUtils.localize("other.summon")));
            h.awaitShown(GameUtils.localize("error.buy.gem"), 3);
            // getValueOr falls back to "0" when no dragonLevel has been saved.
            assertEquals("0", save().getValueOr("dragonLevel", "0"));
            assertTrue("no option before the summon", ((Button) GameHarness.find(dragon, "btn_dragonOp0")).isDisabled());
        }
    }

    @Test
    public void aLeftPromotionKeepsTheRoundAndTheGatesOpenWithTheRounds() throws Exception {
        try (GameHarness h = growth()) {
            // the second gate is shut until round 10 is won
            h.tap(GameUtils.localize("other.promotion"));
            // With no round won, the gate is disabled.
            assertTrue("the second gate is shut", promotionGate(h).isDisabled());

            // sixteen rounds won: the gate leads to rounds 11-17
            save().putString("promotionRound", "16");
            h.tap(GameUtils.localize("other.growPoint"));
            h.tap(GameUtils.localize("other.promotion"));
            assertFalse(promotionGate(h).isDisabled());
            h.tap(h.scrollTo(promotionGate(h)));
            h.await("promotionSlot_11", 5);
            // promotionGate becomes "1" while the second gate's page shows.
            assertEquals("1", save().getValue("promotionGate"));

            // a promotion battle left with the battle button keeps the round to be won
            h.tap(h.scrollTo(h.find("promotionBtn_17")));
            BattleStage battle = GameData.getInstance().battle;
            h.await(() -> battle.controlKey == 'P', 10, "the promotion battle");
            h.await(() -> battle.promoMonster != null && battle.promoMonster.getStage() != null, 10, "the round's boss");
            // The battle button leaves in the middle of the fight, so round 17 is not won and
            // promotionRound stays "16".
            h.tap(battle.bossButton);
            h.await(() -> battle.controlKey == 'W', 5, "the main stage again");
            assertEquals("16", save().getValue("promotionRound"));

            // the page opens again on the second gate, whose gate leads back
            h.tap("btn1");
            // The page reopens on the gate it last showed, with slot 11.
            h.await("promotionSlot_11", 5);
            h.tap(h.scrollTo(promotionGate(h)));
            h.await("promotionSlot_1", 5);

            // a re-roll without magic stones is refused
            h.tap(GameUtils.localize("other.promotion.option"));
            PromotionDialog options = (PromotionDialog) GameUtils.dialogs.get("promotionDialog");
            h.tap(GameHarness.find(options, "100"));
            h.awaitShown(GameUtils.localize("error.buy.magicStone"), 3);
            // The slot's option column stays empty, so no roll happened.
            assertEquals("", GameUtils.orEmptyString(GameData.getInstance().getRecord("promotionA1")[2]));
        }
    }
}
