/*
 * Drives the game under Robolectric through GameHarness to check quest, attendance, mailbox, pass,
 * event and collection rewards from tap to saved value. Each test opens a new harness in
 * try-with-resources and usually reaches the main screen through mainScreen, which gets the
 * first-start attendance popup out of the way. It then seeds progress straight into the GameData
 * and GameSave singletons, taps actors found by name or localized text, and compares the gem total
 * and saved values. popup and in search the harness's stage as it is at that moment, which is why
 * waits come before most lookups. Several tests end with relaunch to check that the claims were
 * written to the save.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.QuestPanel;
import app.pet.AttendanceDialog;
import app.pet.CollectionWindow;
import app.pet.EventPeriodDialog;
import app.pet.PassEventPanel;
import app.pet.QuestWindow;
import app.pet.QuestWindow2;
import app.pet.RewardPopup;
import app.pet.SummonPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 89-95: quests, the main quest, attendance, the mailbox, passes, the event popup and the collection. */
@RunWith(RobolectricTestRunner.class)
public class QuestRewardJobsTest {
    /**
     * Fetched through getInstance on every call instead of being kept in a field, so the
     * assertions read whatever instance exists after a relaunch.
     */
    static GameData data() {
        return GameData.getInstance();
    }

    /** The open popup of this class (the top one). */
    static <T extends Actor> T popup(GameHarness h, Class<T> type) {
        // GameHarness.find walks the tree from the stage root with the type test. When nothing
        // matches, Class.cast passes the null through, so callers can wait on popup(...) being
        // null or not.
        return type.cast(GameHarness.find(h.stage().getRoot(), type::isInstance));
    }

    /** The actor inside root with this name or text, a button first. */
    static Actor in(Actor root, String key) {
        // Works in two passes. The first accepts only Buttons whose name or label equals key, so
        // when a button and a heading share a text, tests get the button they cast and tap.
        // key.equals keeps a null name or text from throwing. Only when no button matches does the
        // second pass take any actor.
        Actor a = GameHarness.find(root, b -> b instanceof Button && (key.equals(b.getName()) || key.equals(GameHarness.text(b))));
        return a != null ? a : GameHarness.find(root, b -> key.equals(b.getName()) || key.equals(GameHarness.text(b)));
    }

    /** The main screen of a new player, with the attendance popup of the first start closed. */
    static GameHarness mainScreen(GameHarness h) {
        h.toMainScreen();
        h.awaitLoaded();
        // A new save opens the attendance popup on the first start, so the helper waits for it to
        // appear before closePopups and returns a main screen with no popup open.
        h.await(() -> popup(h, AttendanceDialog.class) != null, 5, "the attendance popup");
        h.closePopups();
        return h;
    }

    /** Taps the right-menu toggle, which shows ranking, mailbox, collection and settings. */
    static void openRightMenu(GameHarness h) {
        h.tap("btn_menu_f");
        // The message button appearing is taken as the sign that the menu has opened, before any
        // of its entries is tapped.
        h.await("btn_message_f", 2);
    }

    /** Closes a reward result (SummonPanel) as the player does: a tap on it. */
    static void closeResult(GameHarness h) {
        // The result is tapped only once its busy flag is false. The helper then waits for the
        // panel to leave the stage, so later lookups cannot find it.
        h.await(() -> popup(h, SummonPanel.class) != null && !popup(h, SummonPanel.class).busy, 5, "the reward result");
        h.tap(popup(h, SummonPanel.class));
        h.await(() -> popup(h, SummonPanel.class) == null, 5, "the result to close");
    }

    /** The attendance button that counts down to the next claim. */
    static Actor countdown(Actor attendance) {
        // The countdown is the button whose label is three two-digit groups, such as 23:59:07.
        // String.valueOf turns a missing label into "null", which fails the match instead of
        // throwing.
        return GameHarness.find(attendance, a -> a instanceof Button && String.valueOf(GameHarness.text(a)).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void job89DailyQuestsAreClaimedOneByOneOrAllAndWeeklyOnesAgainAfterAnAd() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // These amounts finish QD5 and QD6, while QD2 stays unfinished. The idle lets the main
            // screen update its quest mark before the mark is checked.
            data().addQuestProgress("QD5", 10);
            data().addQuestProgress("QD6", 5);
            h.idle(1.2f);
            assertTrue("the quest mark", h.find("btn_medal_f").isVisible());
            h.tap("btn_medal_f");
            QuestWindow quests = popup(h, QuestWindow.class);
            long before = gems();

            h.tap(in(quests, "rewardBtn_QD2"));
            assertEquals("an unfinished quest pays nothing", before, gems());
            h.tap(in(quests, "rewardBtn_QD5"));
            // QD5 pays 50, and its button then stays disabled so it cannot be claimed a second
            // time.
            assertEquals(before + 50, gems());
            assertTrue(in(quests, "rewardBtn_QD5") instanceof Button && ((Button) in(quests, "rewardBtn_QD5")).isDisabled());
            // Index 1 of the quest data holds progress. QD0 counts daily claims, so it reads 1
            // after QD5.
            assertEquals("one daily quest done", 1, (int) data().getQuestData("QD0")[1]);
            // Receive-all pays each finished daily quest in turn, QD6 and then QD0, for 100
            // together: before + 50 becomes before + 150. With nothing left to claim, the button
            // disables.
            h.tap(in(quests, GameUtils.localize("other.all.receive")));
            assertEquals("QD6 and then QD0", before + 150, gems());
            assertTrue(((Button) in(quests, GameUtils.localize("other.all.receive"))).isDisabled());

            // weekly: the first claim is free, the second comes after an ad
            data().addQuestProgress("QW5", 50);
            h.tap(in(quests, GameUtils.localize("quest.tab2")));
            h.tap(in(quests, "rewardBtn_QW5"));
            // The free weekly claim adds 200, taking before + 150 to before + 350.
            assertEquals(before + 350, gems());
            // QD1's progress is play time. After 3.2 seconds of idle it must have grown by at
            // least 3.
            double played = data().getQuestData("QD1")[1];
            h.idle(3.2f);
            assertTrue("play time counts every 3 s", data().getQuestData("QD1")[1] >= played + 3);
            h.tap(in(quests, "rewardBtn_QW5"));
            // The second claim pays only after the ad has run, so the test waits on the gem total
            // instead of asserting at once. The extra 200 gives before + 550.
            h.await(() -> gems() == before + 550, 5, "the reward after the ad");
            assertTrue(data().isQuestFinished("QW5"));

            // the claims are saved
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals(before + 550, gems());
            // Index 0 ends at one more than the number of claims made: QD5 was claimed once and
            // reads 2, QW5 twice and reads 3.
            assertEquals(2, (int) data().getQuestData("QD5")[0]);
            assertEquals(3, (int) data().getQuestData("QW5")[0]);
        }
    }

    @Test
    public void job89QuestRules() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so the finally block can restore it after the test cuts it.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        try (GameHarness h = mainScreen(new GameHarness())) {
            // getSkillStone(false) returns the number with thousands separators, such as "1,200",
            // so the commas are stripped before parsing it as 1200.
            long stones = Long.parseLong(GameSave.getInstance().getSkillStone(false).replace(",", ""));
            // battle quests pay once for every level reached; challenge quests pay skill stones
            data().addQuestProgress("QB2", 3000);
            data().addQuestProgress("QC6", 10);
            h.tap("btn_medal_f");
            QuestWindow quests = popup(h, QuestWindow.class);
            h.tap(in(quests, GameUtils.localize("quest.tab3")));
            // Progress 3000 reaches three levels of the battle quest at once, shown as "100 X 3".
            // One tap pays all three, 300 gems, and moves index 0 to 4.
            assertEquals("100 X 3", GameHarness.text(in(quests, "rewardBtn_QB2")));
            long before = gems();
            h.tap(in(quests, "rewardBtn_QB2"));
            assertEquals(before + 300, gems());
            assertEquals(4, (int) data().getQuestData("QB2")[0]);
            h.tap(in(quests, GameUtils.localize("quest.tab4")));
            h.tap(in(quests, "rewardBtn_QC6"));
            // The challenge quest pays 100 skill stones and no gems, so the gem total stays at
            // before + 300.
            assertEquals(stones + 100, Long.parseLong(GameSave.getInstance().getSkillStone(false).replace(",", "")));
            assertEquals(before + 300, gems());

            // the ad claim of a weekly quest needs the network, unless the ad-free pack is owned
            data().addQuestProgress("QW6", 25);
            h.tap(in(quests, GameUtils.localize("quest.tab2")));
            h.tap(in(quests, "rewardBtn_QW6"));
            // The free claim of QW6 adds 200, taking the total to before + 500.
            assertEquals(before + 500, gems());
            // A null active network makes the device offline. The ad claim is refused, pays
            // nothing and shows the connection error.
            shadowOf(cm).setActiveNetworkInfo(null);
            h.tap(in(quests, "rewardBtn_QW6"));
            h.idle(0.5f);
            assertEquals(before + 500, gems());
            assertTrue(h.shown().contains(GameUtils.localize("error.connection")));
            // Once buyShop records shoppackb1, the same tap pays at once with no network, adding
            // 200 to reach before + 700. No wait is needed because no ad runs.
            GameSave.getInstance().buyShop("shoppackb1", 1, System.currentTimeMillis());
            h.tap(in(quests, "rewardBtn_QW6"));
            assertEquals("no ad with the ad-free pack", before + 700, gems());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    @Test
    public void job90MainQuestIsClaimedAndItsMoveShowsTheTarget() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            long before = gems();
            // The main-quest banner is a QuestPanel, and tapping it opens QuestWindow2.
            h.tap(GameHarness.find(h.stage().getRoot(), a -> a instanceof QuestPanel));
            QuestWindow2 quest = popup(h, QuestWindow2.class);
            assertNotNull(in(quest, GameUtils.localize("quest.1")));
            h.tap(in(quest, GameUtils.localize("other.reward")));
            // The first main quest pays 100. mainQuestId then moves to QM0, and the banner shows
            // the new quest's progress as 0 / 1.
            assertEquals(before + 100, gems());
            assertEquals("QM0", GameSave.getInstance().getValue("mainQuestId"));
            h.await(() -> in(quest, GameUtils.localize("quest.QM0")) != null, 2, "the next quest");
            assertNotNull("the banner shows it", in(GameHarness.find(h.stage().getRoot(), a -> a instanceof QuestPanel), "0 / 1"));

            // the next quest is not done: its reward cannot be taken
            assertTrue(((Button) in(quest, GameUtils.localize("other.reward"))).isDisabled());
            // QM0 is unfinished, so the tap on its disabled button neither pays nor moves the id.
            h.tap(in(quest, GameUtils.localize("other.reward")));
            assertEquals(before + 100, gems());
            assertEquals("QM0", GameSave.getInstance().getValue("mainQuestId"));

            // Move closes the popup and leaves a FingerHintPointer on the stage to point at the
            // quest's target.
            h.tap(in(quest, GameUtils.localize("other.move")));
            h.await(() -> popup(h, QuestWindow2.class) == null, 2, "the popup to close");
            assertNotNull("a finger points at the target", GameHarness.find(h.stage().getRoot(), a -> a instanceof FingerHintPointer));
        }
    }

    @Test
    public void job91AttendanceOpensAtTheFirstStartAndPaysTheDayAndTheWeek() throws Exception {
        // Starts without mainScreen, because this test claims from the attendance popup that the
        // first start opens.
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.awaitLoaded();
            h.await(() -> popup(h, AttendanceDialog.class) != null, 5, "the attendance popup");
            AttendanceDialog attendance = popup(h, AttendanceDialog.class);
            long before = gems();
            h.tap(in(attendance, GameUtils.localize("other.attendance")));
            // The day's claim adds 2000. The attendance value is saved as the day count, a colon
            // and a time, here starting with 1:. keyR turns to "2".
            h.await(() -> gems() == before + 2000, 5, "the day's gems");
            assertTrue(GameSave.getInstance().getAttendance().startsWith("1:"));
            assertEquals("2", GameSave.getInstance().getValue("keyR"));
            closeResult(h);
            // After the claim, the button turns into a countdown to the next claim.
            h.await(() -> countdown(attendance) != null, 3, "the countdown");

            // The week tab's claim adds 10000, from before + 2000 to before + 12000, and saves
            // weekReward starting with 1:.
            h.tap(in(attendance, GameUtils.localize("other.attendance.week")));
            h.tap(in(attendance, GameUtils.localize("other.attendance")));
            h.await(() -> gems() == before + 12000, 5, "the week reward");
            assertTrue(GameSave.getInstance().getValue("weekReward").startsWith("1:"));
            closeResult(h);
            h.await(() -> countdown(attendance) != null, 3, "the week countdown");
            // A tap on the week countdown is a claim before the next day and leaves the gems
            // unchanged.
            h.tap(countdown(attendance));
            h.idle(1);
            assertEquals("one week step a day", before + 12000, gems());
        }
    }

    @Test
    public void job91TheNextDayAttendanceOpensItselfPaysDayTwoAndResetsTheDay() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // a claim today: a second one is refused
            h.tap("btn_menu_f");
            // Attendance is reached from the menu through settings here, since mainScreen has
            // already closed the first-start popup.
            h.tap(h.await("btn_setting_f", 2));
            h.tap(h.await(GameUtils.localize("other.attendance"), 2));
            AttendanceDialog attendance = popup(h, AttendanceDialog.class);
            h.tap(in(attendance, GameUtils.localize("other.attendance")));
            closeResult(h);
            long afterFirst = gems();
            h.closePopups();
            h.tap("btn_setting_f");
            h.tap(h.await(GameUtils.localize("other.attendance"), 2));
            // Taps the earlier reference again, so this relies on settings reopening the same
            // AttendanceDialog object.
            h.tap(in(attendance, GameUtils.localize("other.attendance")));
            h.idle(1.5f);
            // A second claim on the same day pays nothing, and the day stays at 1.
            assertEquals("one claim a day", afterFirst, gems());
            assertTrue(GameSave.getInstance().getAttendance().startsWith("1:"));

            // a day later: the start opens it, the claim pays day 2 and starts a new day
            GameSave.getInstance().putString("attendance", "1:" + (System.currentTimeMillis() - 86_400_000L));
            // Play time and a pass claim are seeded so the new day's reset can be seen: QD1's
            // progress goes to 0 and pass1Reward1 goes back to "0".
            data().addQuestProgress("QD1", 600);
            GameSave.getInstance().putString("pass1Reward1", "1");
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.await(() -> popup(h, AttendanceDialog.class) != null, 5, "the attendance popup");
            h.tap(in(popup(h, AttendanceDialog.class), GameUtils.localize("other.attendance")));
            // After the relaunch the popup opens by itself. The claim adds 2000 and the day
            // becomes 2.
            h.await(() -> gems() == afterFirst + 2000, 5, "day 2");
            assertTrue(GameSave.getInstance().getAttendance().startsWith("2:"));
            assertEquals(0, (int) data().getQuestData("QD1")[1]);
            assertEquals("0", GameSave.getInstance().getValue("pass1Reward1"));
        }
    }

    @Test
    public void job92MailboxPostsAreClaimedOnceAndRefreshedFromTheServer() throws Exception {
        try (GameHarness h = new GameHarness()) {
            String today = GameUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            // Posts are added to the harness's server before the main screen loads. "welcome" runs
            // from today to a far end date, while "over" has a window that has already passed.
            h.server.addPost("welcome", today, "29991231", "gem", 100, null);
            h.server.addPost("over", "20200101", "20200102", "gem", 500, null);
            mainScreen(h);
            openRightMenu(h);
            h.tap("btn_message_f");
            RewardPopup mail = popup(h, RewardPopup.class);
            // A post outside its date window is left out of the list.
            assertNull("an ended post is not listed", in(mail, "rewardBtn_over"));
            long before = gems();
            h.tap(in(mail, "rewardBtn_welcome"));
            h.await(() -> gems() == before + 100, 5, "the post's gems");
            // A claimed post pays its 100 gems, and its row then goes away.
            h.await(() -> in(mail, "rewardBtn_welcome") == null, 2, "the post to go");

            h.server.addPost("later", today, "29991231", "gem", 300, null);
            // The refresh button asks the server again, which now also holds "later".
            h.tap("btn_refresh_n");
            h.await(() -> in(mail, "rewardBtn_later") != null, 5, "the new post");

            // a claimed post does not come back
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.await(() -> popup(h, AttendanceDialog.class) != null, 5, "the attendance popup");
            h.closePopups();
            openRightMenu(h);
            h.tap("btn_message_f");
            RewardPopup again = popup(h, RewardPopup.class);
            assertNull(in(again, "rewardBtn_welcome"));
            assertNotNull(in(again, "rewardBtn_later"));
            // After the restart, "welcome" stays gone and "later" is still listed unclaimed, while
            // the gem total has not moved.
            assertEquals(before + 100, gems());
        }
    }

    @Test
    public void job93PassesPayTheFreeColumnAndThePaidOneOnceBought() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            data().addQuestProgress("QD1", 600); // ten minutes played today
            h.tap("btn_pass");
            PassEventPanel pass = popup(h, PassEventPanel.class);
            long before = gems();
            // In the free column, row 2 is still locked at ten minutes of play and row 1 pays 50.
            // pass1Reward1 counts the rows claimed.
            h.tap(in(pass, "reward1Btn_1"));
            assertEquals("row 2 needs 20 minutes", before, gems());
            h.tap(in(pass, "reward1Btn_0"));
            assertEquals(before + 50, gems());
            assertEquals("1", GameSave.getInstance().getValue("pass1Reward1"));

            // the paid column: an unpaid purchase buys nothing, a paid one opens it
            Actor buy = in(pass, GameUtils.localize("other.shop.buy55"));
            // Without a paid purchase the first tap buys nothing. setNextPurchasePaid(true) lets
            // the next purchase go through, after which the result popup is closed.
            h.tap(buy);
            h.idle(1);
            assertFalse(GameSave.getInstance().hasShop("shoppass1"));
            BillingClient.setNextPurchasePaid(true);
            h.tap(buy);
            closeResult(h);
            assertTrue(GameSave.getInstance().hasShop("shoppass1"));
            assertEquals(GameUtils.localize("other.buy.finish"), GameHarness.text(buy));
            // Receive-all now also takes row 1 of the paid column, adding 100 to reach before +
            // 150, and pass1Reward2 reads 1.
            h.tap(in(pass, GameUtils.localize("other.all.receive")));
            assertEquals(before + 150, gems());
            assertEquals("1", GameSave.getInstance().getValue("pass1Reward2"));

            // the stage pass: every row the best wave reached, in one claim
            GameSave.getInstance().updateWave(GameUtils.encodeInt(20));
            h.tap(in(pass, GameUtils.localize("other.event.pass3")));
            h.tap(in(pass, GameUtils.localize("other.all.receive")));
            assertEquals("four rows of 10", before + 190, gems());
            assertEquals("4", GameSave.getInstance().getValue("pass3Reward1"));
            assertTrue(((Button) in(pass, GameUtils.localize("other.all.receive"))).isDisabled());
        }
    }

    @Test
    public void job94EventPopupShowsThePeriodAndPaysCompletedEventQuests() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // The event must be active for its popup and quests, so the test fails here first if
            // it is not.
            assertTrue(data().isEventActive());
            data().addQuestProgress("QE5a", 10);
            h.tap("btn_event");
            EventPeriodDialog event = popup(h, EventPeriodDialog.class);
            // The period label is the start and the end that GameData returns, joined by " ~ ".
            assertNotNull(in(event, data().eventStart() + " ~ " + data().eventEnd()));
            long before = gems();
            h.tap(in(event, "rewardBtn_QE5b"));
            assertEquals("not complete", before, gems());
            // QE5a, seeded as done, pays 100, disables its button and moves index 0 to 2. QE5b was
            // not seeded and paid nothing.
            h.tap(in(event, "rewardBtn_QE5a"));
            assertEquals(before + 100, gems());
            assertTrue(((Button) in(event, "rewardBtn_QE5a")).isDisabled());
            assertEquals(2, (int) data().getQuestData("QE5a")[0]);
        }
    }

    @Test
    public void job95CollectionRowRisesOnceItsItemsAreOwned() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // the second weapon of row 1, as a summon brings it
            data().putWeaponData("s2", data().getWeaponMap().get("s1").clone());
            double hp = data().getDouble("hh");
            openRightMenu(h);
            h.tap("btn_coin_f");
            CollectionWindow collection = popup(h, CollectionWindow.class);
            // A tap on row 2's disabled button leaves level 0 in index 1 of its record.
            assertTrue("row 2's weapons are missing", ((Button) in(collection, "levelBtn_ct2")).isDisabled());
            h.tap(in(collection, "levelBtn_ct2"));
            assertEquals(0, GameUtils.parseIntSafe(data().getRecord("ct2")[1]));

            // Row 1 rises to level 1, its info table shows Lv 1, and the bonus raises hh above the
            // value read before.
            h.tap(in(collection, "levelBtn_ct1"));
            assertEquals(1, GameUtils.parseIntSafe(data().getRecord("ct1")[1]));
            assertNotNull(in(in(collection, "tblInfo_ct1"), "Lv 1"));
            assertTrue("the bonus is added", data().getDouble("hh") > hp);
            // A second tap keeps level 1, because level 2 needs more weapons than the two owned.
            h.tap(in(collection, "levelBtn_ct1"));
            assertEquals("level 2 needs +1 weapons", 1, GameUtils.parseIntSafe(data().getRecord("ct1")[1]));

            // The collection level must survive a relaunch.
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals(1, GameUtils.parseIntSafe(data().getRecord("ct1")[1]));
        }
    }
}
