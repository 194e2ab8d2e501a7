/*
 * Drives the weapon tab through GameHarness and checks the weapon rows held by GameData, the stone
 * balances and, after a relaunch, what was saved. giveWeapon writes a weapon both to the save
 * database and to the in-memory map so the screen and a later relaunch agree, and the helpers find
 * actors, scroll them into view, hold a finger on them and read which atlas region an image shows.
 * Tests grant stones or weapons first, then tap through combine, enhance, transcendence, option
 * rolls and promote all, checking counts against the amounts granted. The last two tests cover
 * held rolls, the overwrite confirmation and the refusals when the player cannot pay.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.asset.GameUtils;
import app.pet.ItemPopup;
import app.pet.ShopPage;
import app.pet.WeaponUpgradePanel;
import app.pet.WeaponUpgradePopup;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 31-35: the weapon tabs, combine and enhance, transcendence, option rolls, promote all. */
@RunWith(RobolectricTestRunner.class)
public class WeaponJobsTest {
    /** A new player on the main screen, its first popups closed. */
    static GameHarness mainScreen(GameHarness h) {
        // Same start as the other job tests, with an extra second idle so the opening popups have
        // appeared before closePopups runs.
        h.toMainScreen();
        h.awaitLoaded();
        h.idle(1);
        h.closePopups();
        return h;
    }

    /** The player owns a weapon with this much exp (what combining takes), options rolled or not. */
    static void giveWeapon(String id, int exp, String... options) {
        GameSave s = GameSave.getInstance();
        String key = GameUtils.getTranslation(id);
        // Unused option slots stay empty; more than three options would run past these three-slot
        // arrays and throw.
        String[] op = {"", "", ""};
        String[] saved = {"", "", ""};
        for (int i = 0; i < options.length; i++) {
            op[i] = options[i];
            saved[i] = s.encodeValue(options[i]);
        }
        // The old row is deleted first, so calling giveWeapon again for the same id replaces the
        // weapon rather than adding a second row; level and levelLimit are saved as s.zero and exp
        // and options in encoded form.
        s.execScript("delete from weapon where id='" + key + "';insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('"
                + key + "','" + s.zero + "','" + s.zero + "','" + s.encodeValue(exp) + "','" + saved[0] + "','" + saved[1] + "','" + saved[2] + "');");
        // The in-memory row has nine cells: encoded level 0, exp, transcendence 0, the three
        // options, and three empty ones.
        GameData.getInstance().putWeaponData(id, new String[] {GameUtils.encodeInt(0), GameUtils.encodeInt(exp), GameUtils.encodeInt(0),
            GameUtils.encodeString(op[0]), GameUtils.encodeString(op[1]), GameUtils.encodeString(op[2]), "", "", ""});
    }

    /** A weapon's row value: 0 enhance level, 1 exp, 2 transcendence, 3-5 options. */
    static String weapon(String id, int column) {
        // A weapon missing from the map gives a NullPointerException; an empty cell comes back as
        // "".
        return GameUtils.orEmptyString(GameData.getInstance().getWeaponMap().get(id)[column]);
    }

    static long stones(String kind) {
        GameSave s = GameSave.getInstance();
        // "enhance" and "magic" pick those stones; any other kind reads the red stones.
        return Long.parseLong(kind.equals("enhance") ? s.getEnhanceStone(false) : kind.equals("magic") ? s.getMagicStone(false) : s.getRedStone(false));
    }

    /** The visible actor under root with this name or text, a button first. */
    static Actor in(Actor root, String key) {
        // A button with the name or text wins over any other actor, so a label repeating a
        // button's text is not tapped in its place.
        Actor b = GameHarness.find(root, a -> a instanceof Button && (key.equals(a.getName()) || key.equals(GameHarness.text(a))));
        return b != null ? b : GameHarness.find(root, a -> key.equals(a.getName()) || key.equals(GameHarness.text(a)));
    }

    /** The open popup of this kind on the screen. */
    static Actor popup(GameHarness h, Class<?> kind) {
        return GameHarness.find(h.stage().getRoot(), kind::isInstance);
    }

    /** The actor with this key, its lists scrolled until it shows, as the player drags them. */
    static Actor scrolled(GameHarness h, Actor actor) {
        for (Actor a = actor.getParent(); a != null; a = a.getParent()) {
            if (a instanceof ScrollPane) {
                // For each enclosing ScrollPane the actor's origin is turned into the pane's
                // content coordinates and the pane scrolls so the whole actor rectangle shows.
                Vector2 p = actor.localToAscendantCoordinates(((ScrollPane) a).getActor(), new Vector2());
                ((ScrollPane) a).scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight());
                ((ScrollPane) a).updateVisualScroll();
            }
        }
        h.frame();
        return actor;
    }

    static Actor scrolled(GameHarness h, String key) {
        Actor a = h.find(key);
        // Fails with the key in the message when nothing on screen has it.
        assertNotNull("nothing shows " + key, a);
        return scrolled(h, a);
    }

    /** Holds a finger on the actor for a while, then lifts it. */
    static void hold(GameHarness h, Actor actor, float seconds) {
        // The actor's centre goes from local to stage to screen coordinates, the space the Android
        // view's touch events use.
        Vector2 p = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        View view = ((AndroidGraphics) h.launcher.getGraphics()).getView();
        // Down and up share the same down time and the up comes after the idle, so the game sees
        // one press held for the given seconds.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        h.idle(seconds);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        h.frame();
    }

    /** The atlas region an image shows. */
    static String region(Actor image) {
        // Anything but an Image with a texture region drawable yields null, as does a region that
        // is not an atlas region.
        if (!(image instanceof Image) || !(((Image) image).getDrawable() instanceof TextureRegionDrawable)) {
            return null;
        }
        Object r = ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion();
        return r instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) r).name : null;
    }

    static boolean equipMark(GameHarness h, String weaponId) {
        // A weapon counts as worn when its grid button contains an actor named equipLb.
        return GameHarness.find(h.find("weaponBtn_" + weaponId), a -> "equipLb".equals(a.getName())) != null;
    }

    @Test
    public void job31BrowsesTheWeaponTabsAndEquipsAWeapon() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // s2 with 1 exp makes a second sword owned; s3 stays unowned, which the question-mark
            // region shows.
            giveWeapon("s2", 1);
            h.tap("btn2");
            assertTrue("the sword the player starts with is worn", equipMark(h, "s1"));
            assertEquals("an unowned sword shows a question mark", "help", region(h.find("weaponImg_s3")));

            h.tap(GameUtils.localize("weapon.c"));
            assertNull("the sword grid is hidden", h.find("weaponBtn_s1"));
            assertTrue(equipMark(h, "c1"));
            h.tap(GameUtils.localize("weapon.r"));
            assertNotNull(h.find("weaponBtn_r1"));
            assertFalse("no ring is owned or worn", equipMark(h, "r1"));

            h.tap(GameUtils.localize("weapon.s"));
            // The ea value is read before the swap so the equip effect change can be checked as a
            // difference.
            double worn = GameData.getInstance().getDouble("ea");
            h.tap("weaponBtn_s2");
            assertTrue(h.shown().contains(GameUtils.localize("weapon.s2")));
            h.tap(GameUtils.localize("equip1"));
            assertEquals("s2", GameSave.getInstance().getValue("equipWeaponS"));
            assertTrue(((Button) h.find(GameUtils.localize("equip1"))).isDisabled());
            assertTrue(equipMark(h, "s2"));
            assertFalse(equipMark(h, "s1"));
            assertEquals("the equip effect is the new sword's (20) in place of the old one's (10)", worn + 10, GameData.getInstance().getDouble("ea"), 1e-9);
        }
    }

    @Test
    public void job32CombinesFiveIntoTheNextLevelEnhancesAndEquips() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // With 11 s1, one combine takes five and gives one s2, leaving 6 s1 and 1 s2 as the "6
            // / 5" and "1 / 5" counts show.
            giveWeapon("s1", 11);
            GameSave.getInstance().changeEnhanceStone(true, 100);
            h.tap("btn2");
            h.tap("weaponBtn_s1");
            h.tap(GameUtils.localize("other.combine"));
            assertTrue("five are combined into the next sword: " + h.shown(), h.shown().containsAll(List.of("6 / 5", "1 / 5")));
            assertEquals("6", weapon("s1", 1));
            assertEquals("1", weapon("s2", 1));
            assertEquals("the new sword shows on the grid", "s2", region(h.find("weaponImg_s2")));

            // One enhance takes s1 to level 1 and spends 20 of the 100 enhance stones.
            h.tap(GameUtils.localize("other.enhance"));
            assertEquals(80, stones("enhance"));
            assertEquals("1", weapon("s1", 0));
            assertTrue("the enhanced equip and owned effects show: " + h.shown(), h.shown().containsAll(List.of("+1", "11.0", "11.0%", "12.0%")));

            // After a pause, the right arrow moves the open detail to the next sword, s2, which is
            // then equipped.
            h.idle(1.2f);
            h.tap("right");
            assertTrue(h.shown().contains(GameUtils.localize("weapon.s2")));
            h.tap(GameUtils.localize("equip1"));

            // The relaunch reloads from the save, so the checks after it show what was written
            // rather than what was kept in memory.
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals("what is saved comes back", List.of("1", "0", "1"), List.of(weapon("s1", 0), weapon("s2", 0), weapon("s2", 1)));
            // The exp of s1 may have grown past 6 during the idle battle, so only a lower bound is
            // checked.
            assertTrue("the six swords left (kills in the idle battle drop more)", Integer.parseInt(weapon("s1", 1)) >= 6);
            assertEquals("s2", GameSave.getInstance().getValue("equipWeaponS"));
            assertEquals(80, stones("enhance"));
        }
    }

    @Test
    public void job33TranscendsTheLevel25WeaponWithLevel24Ones() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // Five level 24 swords and one level 25 sword; the counts shown in the panel read as
            // owned over needed.
            giveWeapon("s24", 5);
            giveWeapon("s25", 1);
            h.tap("btn2");
            h.tap(scrolled(h, "weaponBtn_s25"));
            h.tap(GameUtils.localize("other.transcendence"));
            Actor panel = popup(h, WeaponUpgradePanel.class);
            assertNotNull("five of the level 24 swords, one needed", in(panel, "( 5 / 1 )"));
            h.tap(in(panel, GameUtils.localize("other.transcendence")));
            // The first transcendence raises s25's transcendence to 1 and spends one s24, leaving
            // 4 with 2 needed next.
            assertEquals("1", weapon("s25", 2));
            assertEquals("4", weapon("s24", 1));
            assertNotNull("two needed for the next", in(panel, "( 4 / 2 )"));
            assertTrue("the equip skill grows: " + h.shown(), h.shown().stream().anyMatch(t -> t.contains("[CORAL]2[WHITE]")));
            h.await(() -> h.shown().contains(GameUtils.localize("other.transcendence.success")), 3, "the transcendence message");

            h.tap(in(panel, GameUtils.localize("other.transcendence")));
            assertNull("no limited offer before the third", popup(h, ShopPage.class));
            h.tap(in(panel, GameUtils.localize("other.transcendence")));
            // Three transcendences bring s25 to 3 and use up all five s24, leaving "( 0 / 3 )".
            assertEquals("3", weapon("s25", 2));
            assertNotNull(in(panel, "( 0 / 3 )"));
            assertNotNull("the third opens the limited offer", popup(h, ShopPage.class));
            // Opening the limited offer starts its shoptime21 active time, read here as a positive
            // value.
            assertTrue(GameData.getInstance().getActiveTime("shoptime21")[1] > 0);

            // the offer bought: two each of the level 24 weapons, the unowned ones saved with their count
            BillingClient.setNextPurchasePaid(true);
            h.tap(in(popup(h, ShopPage.class), GameUtils.localize("other.shop.buy750")));
            ShopJobsTest.close(h, ShopJobsTest.result(h));
            // The offer adds two each of c24 and r24, which the player did not own, and the
            // relaunch shows those counts were saved.
            assertEquals(List.of("2", "2"), List.of(weapon("c24", 1), weapon("r24", 1)));
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals("what is saved comes back", List.of("2", "2"), List.of(weapon("c24", 1), weapon("r24", 1)));
        }
    }

    @Test
    public void job34RerollsWeaponOptionsWithMagicStonesKeepingLockedRows() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            giveWeapon("s9", 1);
            // Three hundred magic stones: a plain roll costs 70, leaving 230, and a roll with one
            // row locked costs 80, leaving 150.
            GameSave.getInstance().changeMagicStone(true, 300);
            h.tap("btn2");
            h.tap(scrolled(h, "weaponBtn_s9"));
            h.tap(GameUtils.localize("other.option.set"));
            Actor roll = popup(h, WeaponUpgradePopup.class);
            h.tap(in(roll, "70"));
            assertEquals(230, stones("magic"));
            String[] rolled = {weapon("s9", 3), weapon("s9", 4), weapon("s9", 5)};
            for (String value : rolled) {
                float v = Float.parseFloat(value);
                // Each rolled value must parse as a number between 3 and 15 and appear on screen
                // with a "%" after it.
                assertTrue("a value within the level's range 3~15: " + value, v >= 3 && v <= 15);
                assertTrue(h.shown().contains(value + "%"));
            }

            // Tapping the first option's info button locks that row, which raises the roll price
            // to 80.
            h.tap("opInfoBtn1");
            assertNotNull("a locked row costs 10 more", in(roll, "80"));
            h.tap(in(roll, "80"));
            // A top-grade row from the first roll makes the next roll ask before overwriting it,
            // so the confirmation is accepted only when it is on a stage.
            if (GameUtils.confirmDialog().getStage() != null) // the first roll may have given a top-grade row, which asks first
                h.tap(in(GameUtils.confirmDialog(), GameUtils.localize("other.confirm")));
            assertEquals(150, stones("magic"));
            assertEquals("the locked row keeps its value", rolled[0], weapon("s9", 3));

            h.tap(in(roll, "exitBtn"));
            h.idle(0.5f);
            // After the roll popup closes, the weapon detail shows whatever three values the last
            // roll left.
            assertTrue("the weapon shows the new values", h.shown().containsAll(List.of(weapon("s9", 3) + "%", weapon("s9", 4) + "%", weapon("s9", 5) + "%")));
        }
    }

    @Test
    public void job35PromotesAllWeaponsOfTheTab() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // Promote all works in order: 11 s1 give two s2 and leave 1, so s2 becomes 4 + 2 = 6,
            // which gives one s3 and leaves 1.
            giveWeapon("s1", 11);
            giveWeapon("s2", 4);
            h.tap("btn2");
            h.tap(GameUtils.localize("other.all.promotion"));
            assertEquals("every five become one of the next level", List.of("1", "1", "1"),
                    List.of(weapon("s1", 1), weapon("s2", 1), weapon("s3", 1)));
            h.await(() -> h.shown().containsAll(List.of(GameUtils.localize("other.all.promotion"), GameUtils.localize("item.grade1"))), 3, "the promotions listed");
            assertEquals("s3", region(h.find("weaponImg_s3")));
            // The promotion result popup is closed with the shop tests' helpers before the ring
            // tab is used.
            ShopJobsTest.close(h, ShopJobsTest.result(h));

            // ten rings and no level 2 ring yet: the new level 2 ring is saved with its count
            giveWeapon("r1", 10);
            h.tap(GameUtils.localize("weapon.r"));
            h.tap(GameUtils.localize("other.all.promotion"));
            assertEquals("2", weapon("r2", 1));
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals("what is saved comes back", "2", weapon("r2", 1));
        }
    }

    @Test
    public void weaponOptionRollsRepeatWhileHeldAndAskBeforeAGoodRollIsOverwritten() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // Options at 3.0 are not top grade, so holding the roll button rolls without asking
            // first.
            giveWeapon("s9", 1, "3.0", "3.0", "3.0");
            GameSave.getInstance().changeMagicStone(true, 120);
            h.tap("btn2");
            h.tap(scrolled(h, "weaponBtn_s9"));
            h.tap(GameUtils.localize("other.option.set"));
            Actor roll = popup(h, WeaponUpgradePopup.class);
            hold(h, in(roll, "70"), 0.6f);
            // With 120 stones the held button rolls once for 70, then the 50 left is too few and
            // the out-of-stones message shows.
            assertEquals("held: rolled once, then out of stones", 50, stones("magic"));
            assertTrue(h.shown().contains(GameUtils.localize("error.buy.magicStone")));

            h.tap(in(roll, "exitBtn"));
            h.idle(0.5f);
            // The weapon is given again with a 15.0 first option and 70 more stones are added,
            // making 120.
            giveWeapon("s9", 1, "15.0", "3.0", "3.0");
            GameSave.getInstance().changeMagicStone(true, 70);
            h.tap(GameUtils.localize("other.option.set"));
            h.tap(in(roll, "70"));
            Actor ask = popup(h, ItemPopup.class);
            assertNotNull("a top-grade value is about to be overwritten", in(ask, GameUtils.localize("confirm.opdata")));
            // The overwrite question comes first and the stones stay at 120 until the player
            // confirms; after confirming one roll is paid, leaving 50.
            assertEquals("nothing is spent before the player agrees", 120, stones("magic"));
            h.tap(in(ask, GameUtils.localize("other.confirm")));
            assertEquals(50, stones("magic"));
        }
    }

    @Test
    public void weaponActionsThePlayerCannotPayForAreRefused() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            giveWeapon("s9", 1);
            // An exp of 0 leaves a row for s24 with none of it owned, so transcendence of s25 has
            // nothing to spend.
            giveWeapon("s24", 0);
            giveWeapon("s25", 1);
            h.tap("btn2");
            // No weapon has five to combine, so promote all shows its refusal message.
            h.tap(GameUtils.localize("other.all.promotion"));
            assertTrue("nothing has five to promote", h.shown().contains(GameUtils.localize("error.no.merge1")));

            h.tap("weaponBtn_s1");
            h.tap(GameUtils.localize("other.combine"));
            assertTrue("one sword cannot be combined", h.shown().contains(GameUtils.localize("error.no.item1")));
            assertEquals("1", weapon("s1", 1));
            assertTrue("no enhance stones", ((Button) h.find(GameUtils.localize("other.enhance"))).isDisabled());
            assertTrue("options open at level 9", ((Button) h.find(GameUtils.localize("other.option.set"))).isDisabled());
            // Two right arrows move the detail from s1 to a sword the player does not own, where
            // both equip and combine are disabled.
            h.tap("right");
            h.tap("right");
            assertTrue("an unowned sword can do nothing", ((Button) h.find(GameUtils.localize("equip1"))).isDisabled()
                    && ((Button) h.find(GameUtils.localize("other.combine"))).isDisabled());
            h.tap("btn_close_n");
            h.idle(0.5f);

            h.tap(scrolled(h, "weaponBtn_s9"));
            h.tap(GameUtils.localize("other.option.set"));
            Actor roll = popup(h, WeaponUpgradePopup.class);
            // With no magic stones the roll is refused and the first option cell stays empty.
            h.tap(in(roll, "70"));
            assertTrue("no magic stones", h.shown().contains(GameUtils.localize("error.buy.magicStone")));
            assertEquals("nothing is rolled", "", weapon("s9", 3));
            h.tap(in(roll, "exitBtn"));
            h.idle(0.5f);
            h.tap("btn_close_n");
            h.idle(0.5f);

            h.tap(scrolled(h, "weaponBtn_s24"));
            assertTrue("only one level 25 sword", ((Button) h.find(GameUtils.localize("other.combine"))).isDisabled());
            h.tap("right");
            h.tap(GameUtils.localize("other.transcendence"));
            Actor panel = popup(h, WeaponUpgradePanel.class);
            // Transcending s25 with no s24 owned is refused and its transcendence stays "0".
            h.tap(in(panel, GameUtils.localize("other.transcendence")));
            assertTrue("no level 24 sword to spend", h.shown().contains(GameUtils.localize("error.no.item1")));
            assertEquals("0", weapon("s25", 2));
        }
    }
}
