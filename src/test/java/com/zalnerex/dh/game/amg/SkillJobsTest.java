/*
 * Drives the skill tab of the running game through GameHarness taps and holds, then compares the
 * in-memory skill rows from GameData and the saved rows read back through GameSave. Each test
 * starts from start(), and the helpers skill, stones and panel read the state the assertions
 * check. Before acting, a test grants the skill exp, skill stones, gems or weapon exp the action
 * spends, so the expected balances can be worked out from known starting amounts. The last test
 * runs each action without its materials and checks that nothing changes and nothing is spent.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.grow.SkillPanel;
import app.pet.SkillDetailDialog;
import app.sound.GameData;
import app.sound.GameSave;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 57-60: the skill tab, the skill detail, skill training and the skill "enhance2" steps. */
@RunWith(RobolectricTestRunner.class)
public class SkillJobsTest {
    /** A skill's row column (0 level, 2 exp, 11 plus level, 14 trained) as the game reads it. */
    static int skill(String id, int column) {
        // Reads the cell from the row GameData keeps for the skill and parses it with
        // parseIntSafe, so the tests compare plain ints rather than stored strings.
        return GameUtils.parseIntSafe(GameData.getInstance().getSkillData(id)[column]);
    }

    static long stones() {
        // The balance comes back as a string; Long.parseLong throws NumberFormatException on
        // anything that is not a whole number, which fails the test.
        return Long.parseLong(GameSave.getInstance().getSkillStone(false));
    }

    static SkillPanel panel(GameHarness h) {
        // Takes the first SkillPanel found under the stage root; the cast passes a null through,
        // so a missing panel only fails later when dropTarget or dragging is read.
        return (SkillPanel) GameHarness.find(h.stage().getRoot(), a -> a instanceof SkillPanel);
    }

    /** The main screen with the popups of the start closed. */
    static GameHarness start() throws Exception {
        GameHarness h = new GameHarness();
        // The order matters: the main screen must be shown, then its loading awaited, before the
        // popups it opens can be closed.
        h.toMainScreen();
        h.awaitLoaded();
        h.closePopups();
        return h;
    }

    @Test
    public void job57LearnsASkillAndEquipsItInASlot() throws Exception {
        try (GameHarness h = start()) {
            // Three exp is granted; the check after learning expects 2 left, so learning spends
            // one point (3 - 1 = 2).
            GameUtils.addSkillExp("heroSkill2", 3);
            h.tap("btn3");
            assertTrue("the learnable skill is marked", h.find("skillNotice_heroSkill2") != null);
            h.tap("skillBtn_heroSkill2");
            // await returns the actor showing the localized learn text once it appears, giving up
            // after 5, so the tap lands on the button the detail dialog builds.
            h.tap(h.await(GameUtils.localize("other.learn"), 5));
            h.await(GameUtils.localize("other.skill.get"), 5);
            assertEquals(1, skill("heroSkill2", 0));
            assertEquals("the learn point is spent", 2, skill("heroSkill2", 2));
            // The learned popup gets a moment to settle before dismiss, and the learned popup must
            // show "Lv 1" before the remaining popups close.
            h.idle(1);
            h.dismiss();
            assertEquals("Lv 1", GameHarness.text(h.find("Lv 1")));
            h.closePopups();
            // The skill tab's own level label is checked after the popups close, to show the panel
            // refreshed from the new row.
            assertEquals("Lv 1", GameHarness.text(h.find("skillLevelLb_heroSkill2")));

            // equip it in the first slot, in place of heroSkill1
            h.tap("skillBtn_heroSkill2");
            // Choosing equip closes the detail and leaves the panel waiting for a slot tap, which
            // the next two lines check and perform.
            h.tap(h.await(GameUtils.localize("equip1"), 5));
            assertNull("the detail closes for the slot pick", h.find(GameUtils.localize("equip1")));
            // Child 0 of the panel's drop target is the first slot, so this tap puts heroSkill2
            // where heroSkill1 sat.
            h.tap(panel(h).dropTarget.getChildren().get(0));
            assertEquals("heroSkill2", GameData.getInstance().getSlotKeys("A")[0]);
            assertNotNull("the battle panel shows it", h.find("heroSkill2"));
            // The saved batch1 field holds the slot index as a string, "0" for the first slot;
            // after unequipping it reads empty.
            assertEquals("0", GameSave.getInstance().queryField("skill", "batch1", GameUtils.getTranslation("heroSkill2")));
        }
    }

    @Test
    public void job58EnhancesWhileTheButtonIsHeldAndSavesTheAutoCast() throws Exception {
        try (GameHarness h = start()) {
            GameUtils.addSkillExp("heroSkill1", 100);
            // Plenty of stones and 100 exp make the one-second hold the only thing that limits how
            // many levels are gained; before is read after the grant.
            GameSave.getInstance().changeSkillStone(true, 100000);
            long before = stones();
            h.tap("btn3");
            h.tap("skillBtn_heroSkill1");
            // The detail dialog is kept in GameUtils.dialogs under this key, and the same instance
            // is found again each time a skill button opens it.
            SkillDetailDialog detail = (SkillDetailDialog) GameUtils.dialogs.get("skillInfoDialog");
            h.hold(GameHarness.find(detail, GameUtils.localize("other.enhance")), 1);
            int level = skill("heroSkill1", 0);
            assertTrue("several levels in a second: " + level, level >= 4);
            // Rebuilds the expected spend from level 1: each step from l to l + 1 costs
            // calcTieredCost(1, l) stones and getRequiredExp(1, l) exp, so reaching level 4 sums
            // the steps for l = 1, 2 and 3.
            long cost = 0;
            int exp = 100;
            for (int l = 1; l < level; l++) {
                cost += GameUtils.calcTieredCost(1, l);
                exp -= GameData.getInstance().getRequiredExp(1, l);
            }
            assertEquals(before - cost, stones());
            assertEquals(exp, skill("heroSkill1", 2));
            assertNotNull(GameHarness.find(detail, "Lv " + level));
            // The saved level is stored in encoded form, so the expected level goes through
            // encodeValue before the compare.
            assertEquals(GameSave.getInstance().encodeValue(level), GameSave.getInstance().queryField("skill", "level", GameUtils.getTranslation("heroSkill1")));

            h.tap(GameHarness.find(detail, "Auto"));
            // One tap on Auto leaves the saved isAuto field as the string "false" for this skill.
            assertEquals("false", GameSave.getInstance().queryField("skill", "isAuto", GameUtils.getTranslation("heroSkill1")));
            h.closePopups();
            assertEquals("Lv " + level, GameHarness.text(h.find("skillLevelLb_heroSkill1")));
        }
    }

    @Test
    public void job59TrainsALevelFiveSkillOnceForGemsAndWeaponExp() throws Exception {
        try (GameHarness h = start()) {
            // Forty exp is enough for the hold to reach level 5, the level training needs, which
            // the next assertion checks.
            GameUtils.addSkillExp("heroSkill1", 40);
            GameSave.getInstance().changeSkillStone(true, 100000);
            // The two grants give s4 15 exp in all; the check after training expects 5 left, so
            // training takes 10 weapon exp.
            GameUtils.addWeaponExp("s4", 1);
            GameUtils.addWeaponExp("s4", 14);
            GameSave.getInstance().changeGem(true, 1000);
            // Gems are read after the 1000 grant; training is expected to take exactly 500 of
            // them.
            long gems = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
            h.tap("btn3");
            h.tap("skillBtn_heroSkill1");
            SkillDetailDialog detail = (SkillDetailDialog) GameUtils.dialogs.get("skillInfoDialog");
            h.hold(GameHarness.find(detail, GameUtils.localize("other.enhance")), 1);
            assertTrue(skill("heroSkill1", 0) >= 5);
            // The exp left after enhancing is kept because training also takes one skill exp.
            int exp = skill("heroSkill1", 2);

            h.tap(GameHarness.find(detail, GameUtils.localize("other.transform")));
            Actor train = h.await(GameUtils.localize("other.skill.tr"), 5);
            h.tap(train);
            assertEquals(gems - 500, Long.parseLong(GameSave.getInstance().getGemFormatted(false)));
            assertEquals("weapon exp paid", 5, GameUtils.parseIntSafe(GameData.getInstance().getWeaponMap().get("s4")[1]));
            assertEquals(1, skill("heroSkill1", 14));
            assertEquals(exp - 1, skill("heroSkill1", 2));
            h.await(GameUtils.localize("other.skill.tr.finish"), 5);
            // After one training the button carries the finish text and is disabled, so a skill is
            // trained only once.
            assertTrue(((Button) h.find(GameUtils.localize("other.skill.tr.finish"))).isDisabled());
        }
    }

    @Test
    public void job60RaisesThePlusLevelForSkillStonesAndGivesSkillPoints() throws Exception {
        try (GameHarness h = start()) {
            // A thousand stones go in and 900 are expected after the step, so one enhance2 costs
            // 100 stones and is confirmed on the topmost popup.
            GameSave.getInstance().changeSkillStone(true, 1000);
            long points = Long.parseLong(GameSave.getInstance().getSkillPoint(false));
            h.tap("btn3");
            h.tap("skillBtn_heroSkill1");
            SkillDetailDialog detail = (SkillDetailDialog) GameUtils.dialogs.get("skillInfoDialog");
            h.tap(GameHarness.find(detail, GameUtils.localize("other.enhance2")));
            h.tap(GameHarness.find(h.top(), GameUtils.localize("other.enhance2")));
            assertEquals(1, skill("heroSkill1", 11));
            assertEquals(900, stones());
            // The same step also adds two skill points.
            assertEquals(points + 2, Long.parseLong(GameSave.getInstance().getSkillPoint(false)));
            assertEquals(GameSave.getInstance().encodeValue(1), GameSave.getInstance().queryField("skill", "levelLimit", GameUtils.getTranslation("heroSkill1")));
            h.closePopups();
            // The plus level shows on the skill tab as "+1" once the popups are closed.
            assertEquals("+1", GameHarness.text(h.find("skillLevelLimitLb_heroSkill1")));
        }
    }

    @Test
    public void skillActionsWithoutTheirMaterialsAreRefusedAndSpendNothing() throws Exception {
        try (GameHarness h = start()) {
            h.tap("btn3");
            SkillPanel panel = panel(h);

            // without a learn point the learn button stays disabled
            h.tap("skillBtn_heroSkill2");
            SkillDetailDialog detail = (SkillDetailDialog) GameUtils.dialogs.get("skillInfoDialog");
            Button learn = (Button) GameHarness.find(detail, GameUtils.localize("other.learn"));
            // With no learn exp the learn button is disabled, and the tap that follows changes
            // nothing: the level stays 0.
            assertTrue(learn.isDisabled());
            h.tap(learn);
            assertEquals(0, skill("heroSkill2", 0));
            h.closePopups();

            // exp without skill stones: the enhance says so, and the level and exp stay
            GameUtils.addSkillExp("heroSkill1", 10);
            // A new player has no skill stones, so the enhance must fail on stones even though 10
            // exp are there.
            assertEquals(0, stones());
            h.tap("skillBtn_heroSkill1");
            // The detail instance found earlier is reused; opening another skill fills the same
            // dialog.
            h.tap(GameHarness.find(detail, GameUtils.localize("other.enhance")));
            h.awaitShown(GameUtils.localize("error.buy.skillStone"), 3);
            // Level 1 and all 10 exp remain, so a refused enhance spends nothing.
            assertEquals(1, skill("heroSkill1", 0));
            assertEquals(10, skill("heroSkill1", 2));

            // training opens at skill level 5
            h.tap(GameHarness.find(detail, GameUtils.localize("other.transform")));
            // Below level 5 the train view shows the unlock message with 5 as its argument and has
            // no train button at all.
            assertNotNull(h.find(GameUtils.localizeWithArg("other.unlock.skillTr", "5")));
            assertNull("no train button", GameHarness.find(detail.transformDialog, a -> a instanceof Button && GameUtils.localize("other.skill.tr").equals(GameHarness.text(a))));
            h.closePopups();

            // the enhance2 step without skill stones
            h.tap("skillBtn_heroSkill1");
            h.tap(GameHarness.find(detail, GameUtils.localize("other.enhance2")));
            // The enhance2 confirm on the topmost popup is refused for lack of stones and the plus
            // level stays 0.
            h.tap(GameHarness.find(h.top(), GameUtils.localize("other.enhance2")));
            h.awaitShown(GameUtils.localize("error.buy.skillStone"), 3);
            assertEquals(0, skill("heroSkill1", 11));
            h.closePopups();

            // unequip, then a tap on a locked slot ends the pick without equipping
            h.tap("skillBtn_heroSkill1");
            // On an equipped skill the detail shows the unequip choice; taking it removes the
            // skill from slot set A and clears its saved batch1.
            h.tap(GameHarness.find(detail, GameUtils.localize("equip2")));
            assertFalse(java.util.Arrays.asList(GameData.getInstance().getSlotKeys("A")).contains("heroSkill1"));
            assertEquals("", GameSave.getInstance().queryField("skill", "batch1", GameUtils.getTranslation("heroSkill1")));
            h.tap("skillBtn_heroSkill1");
            h.tap(GameHarness.find(detail, GameUtils.localize("equip1")));
            // Choosing equip again puts the panel into its slot pick, which dragging reports.
            assertTrue(panel.dragging);
            // Child 2 of the drop target is a locked slot: the tap ends the pick but equips
            // nothing.
            h.tap(panel.dropTarget.getChildren().get(2));
            assertFalse(panel.dragging);
            assertFalse(java.util.Arrays.asList(GameData.getInstance().getSlotKeys("A")).contains("heroSkill1"));
        }
    }
}
