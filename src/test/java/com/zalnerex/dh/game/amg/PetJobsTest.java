/*
 * Drives the pet and flying pet screens through GameHarness taps and waits, then checks
 * currencies, the pet rows GameData holds and the rows GameSave wrote. Static helpers set up a
 * player (openHeroes), open the two popups, run gem summons through the shared reward panel and
 * read pet rows; PetRulesTest reuses several of them. openHeroes must run before openPets, since
 * the Pets button only answers at the wave it stores, and mostCopies only means something after a
 * summon. Pet rows are string arrays read with parseIntSafe or orEmptyString: column 0 is the
 * level, 2 the copies, 3 the grade, 4 the transcend step, 13 and 14 option 1.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.battle.ui.NoticeActor;
import app.pet.PetSummonDialog;
import app.pet.SummonPanel;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 53-56: pets (slots, summons, promotion, detail, options) and flying pets. */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest {
    /** The hero tab of a player whose best wave opens the pet buttons, with the currencies given. */
    static void openHeroes(GameHarness h, int gems, long skillStones, long magicStones) {
        // Gems go in first, zero fills the second currency argument, and the skill stones are
        // passed third; the wave and magic stones are added on top.
        HeroJobsTest.openHeroes(h, gems, 0, skillStones);
        // The wave is stored encoded, as GameSave keeps it; 301 is the best wave the doc comment
        // says opens the pet buttons.
        GameSave.getInstance().updateWave(GameUtils.encodeInt(301));
        GameSave.getInstance().changeMagicStone(true, magicStones);
        // Runs after the save writes above and before any screen is opened, so the first screen
        // read sees the new balances.
        GameData.getInstance().refreshResources();
    }

    /** The pet popup (Pets button). */
    static PetSummonDialog openPets(GameHarness h) {
        h.tap(h.findTop(GameUtils.localize("other.pet")));
        // The actor named buyBtn1 only exists once the pet popup is built, so waiting for it (up
        // to 5) guards the registry lookup below.
        h.await("buyBtn1", 5);
        // The cast fails at once if something other than the pet popup is registered under
        // petDialog.
        return (PetSummonDialog) GameUtils.dialogs.get("petDialog");
    }

    /**
     * Summons and promotions both report through this panel; it is looked up again on every call,
     * so the lambdas in summon always see the current instance.
     */
    static SummonPanel rewards() {
        return (SummonPanel) GameUtils.dialogs.get("boxRewardDialog");
    }

    /**
     * Column 2 holds the copies; job54 treats them as the experience that transcending and
     * promotion spend.
     */
    static int exp(String pet) {
        return GameUtils.parseIntSafe(GameData.getInstance().getPetData(pet)[2]);
    }

    /** The copies held of all pets (pet row column 2). */
    static int copies() {
        int sum = 0;
        // Counts every pet in the map, owned or not, so the totals compare before and after a
        // summon or promotion.
        for (String[] row : GameData.getInstance().getPetMap().values()) {
            sum += GameUtils.parseIntSafe(row[2]);
        }
        return sum;
    }

    /** The owned pet with the most copies. */
    static String mostCopies() {
        String best = null;
        for (String id : GameData.getInstance().getPetMap().keySet()) {
            // Owned means a level above zero in column 0, the column ownTranscended sets to 1.
            boolean owned = GameUtils.parseIntSafe(GameData.getInstance().getPetData(id)[0]) > 0;
            // The strict comparison keeps the first id met on a tie, in the map's key order; with
            // no pet owned the result stays null.
            if (owned && (best == null || exp(id) > exp(best))) {
                best = id;
            }
        }
        return best;
    }

    /** Summons with gems: one from the popup, then tier presses in the reward popup; returns it closed. */
    static void summon(GameHarness h, String... tiers) {
        h.tap("buyBtn1");
        // Both conditions must hold, so the tier buttons are pressed only once the first summon's
        // panel is on stage and idle.
        h.await(() -> rewards().getStage() != null && !rewards().busy, 10, "the summon");
        for (String tier : tiers) {
            // Tiers are button labels such as "X 100", pressed in the order given, with a wait for
            // the panel to go idle after each.
            h.tap(tier);
            h.await(() -> !rewards().busy, 10, "the summon");
        }
        // Closing the reward panel leaves the pet popup on top for the next tap.
        HeroJobsTest.closeRewards(h);
    }

    @Test
    public void job53PetSlotsSummonsPromotionAndSummonLevel() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 30000, 0, 0);
            PetSummonDialog pets = openPets(h);
            // Counted after the popup opens, so only the summons below change the total.
            int before = copies();
            summon(h, "X 100");
            // The single popup summon is expected to cost 200 and the X 100 tier 20000: 30000 -
            // 200 - 20000 leaves 9800.
            assertEquals(30000 - 200 - 20000, GameHarness.gems());
            // One copy from buyBtn1 plus a hundred from the tier: 101.
            assertEquals(before + 101, copies());
            // Column 1 of quest QAp counts summons, so it matches the 101 copies.
            assertEquals(101, (int) GameData.getInstance().getQuestData("QAp")[1]);

            // the summon level reward: gems and a pet
            long gems = GameHarness.gems();
            // The NoticeActor inside the pet popup is the summon level reward button.
            h.tap(GameHarness.find(pets, a -> a instanceof NoticeActor));
            h.await(GameUtils.localize("other.reward"), 5);
            assertEquals(gems + 100, GameHarness.gems());
            // Column 0 of QAp, the summon level, rises from 0 to 1 once the reward is taken.
            assertEquals(1, (int) GameData.getInstance().getQuestData("QAp")[0]);
            HeroJobsTest.closeRewards(h);

            // promote all: every five copies of a grade make one of the next
            h.tap(GameUtils.localize("other.all.promotion"));
            h.await(() -> rewards().getStage() != null && !rewards().busy, 10, "the promotion");
            for (String id : GameData.getInstance().getPetMap().keySet()) {
                int grade = GameUtils.parseIntSafe(GameData.getInstance().getPetData(id)[3]);
                // Grades start at 1, so grade - 1 indexes expCaps; after promote all, every pet of
                // grade 5 or below must hold fewer copies than its cap, for example at most 4 with
                // a cap of 5, while higher grades are exempt.
                assertTrue(id, grade > 5 || exp(id) < GameData.getInstance().expCaps[grade - 1]);
            }
            HeroJobsTest.closeRewards(h);

            // equip the pet of most copies into the first slot of batch 1, then look at batch 2
            String pet = mostCopies();
            // scrollTo brings the pet button into view before the tap reaches it.
            h.tap(h.scrollTo(h.find("petBtn_" + pet)));
            h.tap(h.await(GameUtils.localize("equip1"), 5));
            // The slot tables are named by index, so "0" is the first slot of the current batch.
            h.tap(GameHarness.find(pets, a -> a instanceof Table && "0".equals(a.getName())));
            assertEquals(pet, GameData.getInstance().getBatchPetIds()[0]);
            // Column 22 and the saved batch1 field both hold the slot index "0".
            assertEquals("0", GameUtils.orEmptyString(GameData.getInstance().getPetData(pet)[22]));
            assertEquals("0", HeroJobsTest.saved("pet", "batch1", pet));
            h.tap(GameHarness.find(pets, a -> "batch2Btn".equals(a.getName())));
            assertEquals("batch2", GameSave.getInstance().getBatch("Pet"));
            // Batch 2 starts with three empty slots, so batches do not share equipped pets.
            assertEquals(Arrays.asList("", "", ""), Arrays.asList(GameData.getInstance().getBatchPetIds()));
            h.tap(GameHarness.find(pets, a -> "batch1Btn".equals(a.getName())));
            // Switching back to batch 1 restores its slot from the save.
            assertEquals(pet, GameData.getInstance().getBatchPetIds()[0]);
        }
    }

    @Test
    public void job54PetDetailEnhancesTranscendsAndPromotes() throws Exception {
        try (GameHarness h = new GameHarness()) {
            openHeroes(h, 30000, 0, 0);
            // Enhance stones are added directly; the balance is tracked alongside in stones below.
            GameSave.getInstance().changeEnhanceStone(true, 100000);
            openPets(h);
            summon(h, "X 100");
            String pet = mostCopies();
            int grade = GameUtils.parseIntSafe(GameData.getInstance().getPetData(pet)[3]);
            h.tap(h.scrollTo(h.find("petBtn_" + pet)));
            // The detail popup is ready once its grade label for this pet's grade shows.
            h.await(GameUtils.localize("item.grade" + grade), 5);

            // enhance to the level cap of the first transcend step
            long stones = 100000;
            TextButton enhance = (TextButton) h.find(GameUtils.localize("other.enhance"));
            // Each pass pays for one level, starting at level 1, and the loop stops when the
            // enhance button's text turns into transcendence, which marks the level cap.
            for (int level = 1; !GameUtils.localize("other.transcendence").equals(enhance.getText().toString()); level++) {
                stones -= GameData.getInstance().getEnhanceCost(grade, level);
                h.tap(enhance);
                // After 99 taps the test fails instead of looping forever if the button never
                // changes.
                assertTrue("no end of enhancing", level < 100);
            }
            // The level reached in column 0 is the cap of this transcend step.
            int cap = GameUtils.parseIntSafe(GameData.getInstance().getPetData(pet)[0]);
            // The remaining stones must equal 100000 minus the sum of getEnhanceCost for every
            // level paid.
            assertEquals(stones, Long.parseLong(GameSave.getInstance().getEnhanceStone(false)));
            assertEquals(Integer.toString(cap), HeroJobsTest.saved("pet", "level", pet));

            // transcend: one copy for step +1
            int copies = exp(pet);
            // With the cap reached, the same button opens the transcend confirmation, which the
            // next tap accepts.
            h.tap(enhance);
            h.tap(h.findTop(GameUtils.localize("other.transcendence")));
            assertEquals(1, GameUtils.parseIntSafe(GameData.getInstance().getPetData(pet)[4]));
            assertEquals("1", HeroJobsTest.saved("pet", "levelLimit", pet));
            // Transcending spends transcendLimits[grade - 1][0] copies.
            assertEquals(copies - GameData.getInstance().transcendLimits[grade - 1][0], exp(pet));
            // Step +1 doubles the cap in the label: with a cap of 20 it reads "Lv 20 / 40".
            assertEquals("Lv " + cap + " / " + (2 * cap), GameHarness.text(h.findTop("Lv " + cap + " / " + (2 * cap))));

            // promote every five copies into pets of the next grade
            copies = exp(pet);
            int total = copies();
            h.tap(GameUtils.localize("other.promotion"));
            // The first tap opens the promotion confirmation and the topmost label of the same
            // text confirms it.
            h.tap(h.findTop(GameUtils.localize("other.promotion")));
            h.await(() -> rewards().getStage() != null, 5, "the promotion");
            // Whole groups of expCaps[grade - 1] copies are promoted: 13 copies at a cap of 5 give
            // 2 promotions.
            int promoted = copies / GameData.getInstance().expCaps[grade - 1];
            // The remainder stays on the pet: 13 % 5 leaves 3.
            assertEquals(copies % GameData.getInstance().expCaps[grade - 1], exp(pet));
            assertEquals(Integer.toString(exp(pet)), HeroJobsTest.saved("pet", "exp", pet));
            // Each promotion uses a full cap of copies and returns one new pet, so the total drops
            // by cap - 1 each time: 2 * (5 - 1) = 8 fewer.
            assertEquals(total - promoted * (GameData.getInstance().expCaps[grade - 1] - 1), copies());
        }
    }

    /** A pet owned at level 1 with transcend step +1 (its first option slot open), option 1 as given. */
    static void ownTranscended(String pet, String option, String value) {
        // getTranslation turns the pet key into the row id that updateRowById expects, as the
        // other saved-row updates here do.
        String id = GameUtils.getTranslation(pet);
        GameSave save = GameSave.getInstance();
        // Level and levelLimit go through the save's own encodeValue, while the options below go
        // through encodeString.
        save.updateRowById("pet", "level", save.encodeValue(1), "levelLimit", save.encodeValue(1), id);
        save.updateRowById("pet", "op1", GameUtils.encodeString(option), "opData1", GameUtils.encodeString(value), id);
        // The same values go into the in-memory row so the save and the row the screens read agree
        // without a reload; columns 0, 4, 13 and 14 hold level, levelLimit, op1 and opData1.
        String[] row = GameData.getInstance().getPetData(pet);
        row[0] = GameUtils.encodeInt(1);
        row[4] = GameUtils.encodeInt(1);
        row[13] = GameUtils.encodeString(option);
        row[14] = GameUtils.encodeString(value);
    }

    @Test
    public void job55RerollPetOptionsAsksBeforeLosingAWantedOption() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // No gems are needed; the re-roll below is paid from the 1000 magic stones.
            openHeroes(h, 0, 0, 1000);
            ownTranscended("pet1", "se2a", "3.0");
            openPets(h);
            h.tap("petBtn_pet1");
            h.tap(h.await(GameUtils.localize("other.option.set"), 5));
            // The option line appears with its value 3.0 filled in, which shows the detail read
            // the row written by ownTranscended.
            h.await(GameUtils.localizeWithArg("item.option.se2a", "3.0"), 5);

            // want pet attack: the filter popup
            h.tap(h.findTop("Color_ICON_Option"));
            // The wanted-option filter lists options by key; se2a is the option the pet already
            // has.
            h.tap(h.await("se2a", 5));
            h.tap(h.findTop(GameUtils.localize("other.confirm")));
            // Idling lets the filter popup finish closing before the roll button is searched.
            h.idle(0.5f);

            // a top-grade wanted option is not rolled away without asking
            h.tap(h.findTop("100"));
            h.await(GameUtils.localize("confirm.opdata"), 5);
            // Nothing is charged while the confirmation is still open.
            assertEquals(1000, HeroItemJobsTest.magicStones());
            h.tap(h.findTop(GameUtils.localize("other.confirm")));
            // One roll after confirming: 1000 - 100 = 900.
            assertEquals(900, HeroItemJobsTest.magicStones());
            String option = GameUtils.orEmptyString(GameData.getInstance().getPetData("pet1")[13]);
            // The rolled option is only required to start with se2, not to equal se2a.
            assertTrue(option, option.startsWith("se2"));
            assertEquals(option, GameUtils.orEmptyString(HeroJobsTest.saved("pet", "op1", "pet1")));
            // The option line is redrawn with the new key and its value from column 14.
            assertNotNull(h.find(GameUtils.localizeWithArg("item.option." + option,
                    GameUtils.orEmptyString(GameData.getInstance().getPetData("pet1")[14]))));
        }
    }

    /** The flying pet popup (Flying pets button). */
    static void openFlyingPets(GameHarness h) {
        h.tap(h.findTop(GameUtils.localize("other.petFly")));
        // The popup is ready once the localized name of petA shows.
        h.await(GameUtils.localize("pet.petA"), 5);
    }

    static String record(String id, int column) {
        // Missing cells come back as an empty string through orEmptyString.
        return GameUtils.orEmptyString(GameData.getInstance().getRecord(id)[column]);
    }

    @Test
    public void job56FlyingPetsSummonEnhanceStarUpRerollAndEquip() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // Skill stones pay for flying pet summons and levels; the 1000 magic stones pay for
            // one re-roll.
            openHeroes(h, 0, 100000, 1000);
            openFlyingPets(h);
            long stones = 100000;
            h.tap(GameUtils.localize("other.summon"));
            // A flying pet summon costs 100 skill stones, tracked here against the balance.
            stones -= 100;
            assertEquals(stones, HeroJobsTest.stones());
            // Column 2 of the record holds the stars: 1 after the summon, also saved as etc1.
            assertEquals("1", record("petA", 2));
            assertEquals("1", HeroJobsTest.saved("dataInfos", "etc1", "petA"));
            // Summoning the first flying pet also makes it the pet skill in use.
            assertEquals("petA", GameData.getInstance().getPetSkill());

            // levels to the cap of one star, then the second star opens option slot 1
            TextButton enhance = (TextButton) h.find(GameUtils.localize("other.enhance"));
            // The loop pays thresholdTable[0][1] levels from level 0, each priced by calcStatValue
            // for that level.
            for (int level = 0; level < GameData.getInstance().thresholdTable[0][1]; level++) {
                stones -= (long) GameUtils.calcStatValue("petA", "petFly", level, 0f);
                h.tap(enhance);
            }
            assertEquals(stones, HeroJobsTest.stones());
            // A saved level of 10 means thresholdTable[0][1] is expected to be 10, the one-star
            // cap.
            assertEquals("10", HeroJobsTest.saved("dataInfos", "level", "petA"));
            assertEquals(GameUtils.localize("other.transcendence"), enhance.getText().toString());
            h.tap(enhance);
            // Starring up costs costTable[0][1] skill stones on top of the levels paid.
            assertEquals(stones - GameData.getInstance().costTable[0][1], HeroJobsTest.stones());
            assertEquals("2", record("petA", 2));

            // one roll of the open slot for magic stones
            h.tap(GameUtils.localize("other.option.set"));
            // One roll: 1000 - 100 = 900 magic stones.
            assertEquals(900, HeroItemJobsTest.magicStones());
            String option = record("petA1", 2);
            // The rolled key must be one of the first entries of flyPetOptionRanges.
            assertTrue(option, Arrays.stream(GameData.getInstance().flyPetOptionRanges).anyMatch(r -> r[0].equals(option)));
            assertEquals(option, HeroJobsTest.saved("dataInfos", "etc1", "petA1"));
            // The value is read from column 3 of the petA1 record and fills in the option text.
            assertNotNull(h.find(GameUtils.localizeWithArg("item.option." + option, record("petA1", 3))));

            // the next pet: petA at full stars, petB summoned and equipped
            GameSave.getInstance().updateRowById("dataInfos", "level", GameSave.getInstance().encodeValue(60), "etc1",
                    GameSave.getInstance().encodeValue(6), GameUtils.getTranslation("petA"));
            GameData.getInstance().getRecord("petA")[1] = GameUtils.encodeInt(60);
            GameData.getInstance().getRecord("petA")[2] = GameUtils.encodeInt(6);
            Actor petB = h.find("petB");
            h.tap(petB);
            // The summon button only appears once petB's page is shown.
            h.tap(h.await(GameUtils.localize("other.summon"), 5));
            assertEquals("1", record("petB", 2));
            h.tap(GameUtils.localize("equip1"));
            assertEquals("petB", GameData.getInstance().getPetSkill());
            // Equipping petB replaces petA as the pet skill and stores it as batchPetFly.
            assertEquals("petB", GameSave.getInstance().getValue("batchPetFly"));
        }
    }
}
