/*
 * Checks the refusals and guards the pet jobs rest on: each action is tried with too little
 * currency, a held option slot or a locked pet, and the test asserts an error shows while balances
 * and pet rows stay as they were. Both tests reuse PetJobsTest's setup and then pin the balances
 * with HeroRulesTest.wallet, so openHeroes' amounts are overridden.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.pet.PetInfoDialog;
import app.pet.PetSummonDialog;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pet and flying pet jobs rest on: prices, held option slots, locks, the pet order. */
@RunWith(RobolectricTestRunner.class)
public class PetRulesTest {
    @Test
    public void petActionsWithoutEnoughAreRefusedAndHeldOrLockedPetsAreKept() throws Exception {
        try (GameHarness h = new GameHarness()) {
            PetJobsTest.openHeroes(h, 0, 0, 0);
            // 100 gems and nothing else, as the gem assertion below confirms; the first argument
            // is gems.
            HeroRulesTest.wallet(100, 0, 0, 0);
            PetJobsTest.ownTranscended("pet1", "se2a", "1.0");
            // Five copies in both the save and memory, so that below only the lock can stop
            // promote all.
            GameSave.getInstance().updateRow("pet", "exp", GameSave.getInstance().encodeValue(5), GameUtils.getTranslation("pet1"));
            GameData.getInstance().getPetData("pet1")[2] = GameUtils.encodeInt(5);
            PetJobsTest.openPets(h);

            // summons cost gems
            h.tap("buyBtn1");
            h.awaitShown(GameUtils.localize("error.buy.gem"), 2);
            // Gems and the QAp summon count both stay unchanged, so the refused summon took
            // nothing.
            assertEquals(100, GameHarness.gems());
            assertEquals(0, (int) GameData.getInstance().getQuestData("QAp")[1]);

            // enhancing needs enhance stones; a re-roll needs magic stones
            h.tap("petBtn_pet1");
            h.await(GameUtils.localize("other.option.set"), 5);
            // With no enhance stones the enhance button is disabled rather than showing an error.
            assertTrue(((Button) h.find(GameUtils.localize("other.enhance"))).isDisabled());
            h.tap(GameUtils.localize("other.option.set"));
            // The roll is priced at 100 and refused with zero magic stones; option 1 stays se2a.
            h.tap(h.await("100", 5));
            h.awaitShown(GameUtils.localize("error.buy.magicStone"), 2);
            assertEquals("se2a", GameUtils.orEmptyString(GameData.getInstance().getPetData("pet1")[13]));

            // a held slot is kept; with every open slot held there is nothing to roll
            h.tap("opInfoBtn1");
            assertEquals("1", HeroJobsTest.saved("pet", "opDataL1", "pet1"));
            // The roll button is found by its price text: with a slot held it costs 200, and it is
            // disabled because the only open slot is held.
            Button roll = (Button) GameHarness.find(GameUtils.dialogs.get("petInfoOptionDialog"), a -> a instanceof Button && "200".equals(GameHarness.text(a)));
            assertTrue("one held slot prices the roll at 200", roll.isDisabled());
            h.tap(h.findTop("exitBtn"));
            h.idle(0.5f);
            // Two exits: the first closes the option popup and the second the detail; each idle
            // lets the closing finish.
            h.tap(h.findTop("exitBtn"));
            h.idle(0.5f);

            // a locked pet is left out of promote all
            h.tap("petBtn_pet1");
            // The detail popup is reached through the pet popup's parentPopup field.
            PetInfoDialog detail = (PetInfoDialog) ((PetSummonDialog) GameUtils.dialogs.get("petDialog")).parentPopup;
            h.tap(GameHarness.find(detail, a -> a instanceof CheckBox));
            assertEquals("Y", HeroJobsTest.saved("pet", "isLock", "pet1"));
            h.tap(h.findTop("exitBtn"));
            h.idle(0.5f);
            h.tap(GameUtils.localize("other.all.promotion"));
            // With the only pet that has copies locked, promote all reports that nothing can merge
            // and pet1 keeps its five copies.
            h.awaitShown(GameUtils.localize("error.no.merge3"), 2);
            assertEquals(5, PetJobsTest.exp("pet1"));
        }
    }

    @Test
    public void flyingPetsOpenInOrderAndCostSkillStones() throws Exception {
        try (GameHarness h = new GameHarness()) {
            PetJobsTest.openHeroes(h, 0, 0, 0);
            // 50 skill stones, below the 100 a summon cost in job56; the third argument is skill
            // stones.
            HeroRulesTest.wallet(0, 0, 50, 0);
            PetJobsTest.openFlyingPets(h);
            h.tap(GameUtils.localize("other.summon"));
            h.awaitShown(GameUtils.localize("error.buy.skillStone"), 2);
            // Column 2 of petA's record, its stars, stays 0 and the stones stay at 50.
            assertEquals(0, GameUtils.parseIntSafe(GameData.getInstance().getRecord("petA")[2]));
            assertEquals(50, HeroJobsTest.stones());

            // petB waits for petA's top level
            h.tap("petB");
            // The notice names petA and level 60 as the unlock condition.
            h.await(GameUtils.localizeWithArgs("other.unlock.petFly", GameUtils.localize("pet.petA"), "60"), 5);
            Actor summon = h.find(GameUtils.localize("other.summon"));
            Vector2 centre = summon.localToStageCoordinates(new Vector2(summon.getWidth() / 2, summon.getHeight() / 2));
            // A hit test at the button's centre lands on something outside the button, so a tap
            // there cannot reach it.
            assertFalse("the notice covers the summon button", h.stage().hit(centre.x, centre.y, true).isDescendantOf(summon));
            assertEquals(0, GameUtils.parseIntSafe(GameData.getInstance().getRecord("petB")[2]));
            // No flying pet is owned, so no pet skill is set.
            assertEquals("", GameData.getInstance().getPetSkill());
        }
    }
}
