/*
 * Drives the main screen's top bar, profile, back key, exit, idle reward, buffs, hot time, badges
 * and first-run tutorial through GameHarness, then checks the saved values, the scheduled alarms
 * and the actors on the stage. Most tests start with toMainScreen followed by firstSteps, which
 * lets the first-run tutorial go before the HUD is used. The static helpers are shared across
 * tests: gold reads the saved gold, seoul builds server times, shown decides real visibility, and
 * exit leaves the game through the pause popup. Time-dependent tests move the harness server's
 * clock, not the device's, and relaunch to see the result.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.asset.GameUtils;
import app.battle.ui.GoldBadge;
import app.battle.ui.NoticePanel;
import app.battle.ui.QuestPanel;
import app.pet.IdleScreen;
import app.pet.WeaponIdleScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import db.ResultSet;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 19, 20 and 23-30: the top HUD, the profile, leaving and coming back, and the helpers around the battle. */
@RunWith(RobolectricTestRunner.class)
public class HudJobsTest {
    /**
     * Reads the saved gold as a string and parses it to a double, so balances above the long range
     * still compare.
     */
    static double gold() {
        return Double.parseDouble(GameSave.getInstance().getGold(false));
    }

    /** A day at 10:00 in Seoul (5:00 of the game's day, which starts five hours later). */
    static long seoul(int year, int month, int day) {
        // clear resets every field, including milliseconds, before the date is set. The month is
        // reduced by 1 because Calendar counts months from 0.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        c.clear();
        c.set(year, month - 1, day, 10, 0, 0);
        return c.getTimeInMillis();
    }

    static boolean shown(Actor mark) {
        // An actor counts as shown only if it and every parent up to the root are visible. A
        // visible mark inside a hidden group is therefore not shown.
        for (Actor a = mark; a != null; a = a.getParent()) {
            if (!a.isVisible()) {
                return false;
            }
        }
        // A detached actor has no stage, so a mark that was removed counts as not shown even if
        // its own flag says visible.
        return mark.getStage() != null;
    }

    /** Back, and the exit button of the exit popup. */
    static void exit(GameHarness h) {
        h.back();
        h.tap(h.await("pause_btn_exit_n", 5));
        // The exit runs asynchronously, so the test waits up to 10 seconds for the launcher
        // activity to be finishing.
        h.await(() -> h.launcher.isFinishing(), 10, "the game to exit");
    }

    @Test
    public void job19TheTopBarShowsTheCountersTheirTipsAndTheMenu() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            // The counters are tapped through their parents, since the tip belongs to the whole
            // badge and not to the icon or label.
            h.tap(h.find(a -> a instanceof GoldBadge).getParent());
            assertTrue(h.shown().contains(GameUtils.localize("other.gold.des")));
            h.tap(h.find("gem").getParent());
            assertTrue(h.shown().contains(GameUtils.localize("other.gem")));
            h.tap(h.find("skillStone").getParent());
            assertTrue(h.shown().contains(GameUtils.localize("other.skillStone")));
            // The 100 gems are the starting balance that firstSteps leaves.
            assertTrue(h.shown().contains("100")); // the gem counter

            assertNotNull(h.find("btn_mine"));
            assertNull(h.find("btn_rank_f"));
            h.tap("btn_menu_f");
            // Opening the menu removes btn_mine and adds the right menu. The rank button exists
            // only while the menu is open.
            assertNull("the menu swaps the side buttons for the right menu", h.find("btn_mine"));
            h.tap("btn_rank_f");
            // Ranking is locked below stage 60, so the tap shows the lock message instead of
            // opening a popup.
            assertTrue(h.shown().contains(GameUtils.localizeWithArg("label.stage.lock", "60")));
            h.tap("btn_message_f");
            h.await(GameUtils.localize("other.post"), 5);
            h.closePopups();
            h.tap("btn_coin_f");
            h.await(GameUtils.localize("other.collection"), 5);
            h.closePopups();
            h.tap("btn_setting_f");
            h.await(GameUtils.localize("label.idle.mode"), 5);
            h.closePopups();
            h.tap("btn_menu_f");
            // A second tap on btn_menu_f closes the right menu and brings the side buttons back.
            assertNull(h.find("btn_setting_f"));
            assertNotNull(h.find("btn_mine"));
        }
    }

    @Test
    public void job20TheProfileShowsThePlayerAndRenamesForGems() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap("71");
            h.await(GameUtils.localize("other.playInfo"), 5);
            assertTrue(h.shown().contains("1 Lv"));
            // The HP shown is calcEnhanceBonus(0), formatted with grouping separators and no
            // decimals, as the profile prints it.
            assertTrue(h.shown().contains(String.format("%,.0f", GameData.getInstance().calcEnhanceBonus(0)))); // HP

            h.register("Hero20");
            h.closePopups();
            h.tap("71");
            h.tap(h.await("btn_refresh_n", 5)); // change the nickname
            h.tap(h.await("Inset_Grey", 5));
            h.type("Renamed20");
            h.tap(GameUtils.localize("other.change"));
            // With only 100 gems the rename is refused, and both the balance and the registered
            // name stay as they were.
            assertTrue("a new name costs 1000 gems", h.shown().contains(GameUtils.localize("error.buy.gem")));
            assertEquals(100, gems());
            assertEquals("Hero20", GameSave.getInstance().getValue("userNm"));

            // Adding exactly 1000 gems lets the second try succeed. The balance returns to 100,
            // which shows the rename costs 1000.
            GameSave.getInstance().changeGem(true, 1000); // gems bought meanwhile
            h.tap(GameUtils.localize("other.change"));
            h.await(() -> GameSave.getInstance().getValue("userNm").equals("Renamed20"), 10, "the new name");
            assertEquals(100, gems());
            h.await("Renamed20", 5);
            // The new name must reach the launcher's stage list too, not only the saved userNm.
            assertTrue(h.launcher.getStageList().contains("Renamed20"));
        }
    }

    @Test
    public void job23BackClosesTheTopPopupOrAsksToExit() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // The MainScreen is kept so the test can read its menuGroup after the back presses.
            MainScreen main = h.toMainScreen();
            h.awaitLoaded();
            h.closePopups();
            h.back();
            // During the first run's tutorial the back key opens nothing, so the exit popup is
            // absent until firstSteps runs.
            assertNull("the first run's tutorial holds the back key", h.find("pause_btn_exit_n"));
            h.firstSteps();

            h.tap("71");
            h.await(GameUtils.localize("other.playInfo"), 5);
            // The order of presses matters. Back first closes the profile popup, then unchecks the
            // open tab, then opens the exit popup, and then closes that popup again.
            h.back();
            assertNull(h.find(GameUtils.localize("other.playInfo")));
            h.tap("btn2");
            h.back();
            assertNull("back closes the open tab", main.menuGroup.getChecked());
            h.back();
            assertNotNull(h.await("pause_btn_exit_n", 2));
            h.back();
            assertNull(h.find("pause_btn_exit_n"));
            h.back();
            // Opening the popup once more and choosing resume closes it without finishing the
            // launcher.
            h.tap(h.await("pause_btn_resume_n", 2));
            assertNull(h.find("pause_btn_exit_n"));
            assertFalse(h.launcher.isFinishing());
        }
    }

    @Test
    public void job24ExitSavesTheTimeAndSchedulesTheReminder() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            // before is taken just ahead of the exit, and every time checked below is measured
            // from it.
            long before = System.currentTimeMillis();
            exit(h);
            // the server's time of leaving, the game's day starting five hours later
            long left = GameSave.getInstance().getIdleTime() + 5 * 3600_000L;
            assertTrue(left >= before - 2000 && left <= System.currentTimeMillis() + 2000);
            ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
            assertNotNull(reminder);
            // The reminder is the next alarm, and its intent carries the id extra 1017. It must
            // fire 10 hours after leaving, give or take a minute.
            assertEquals(1017, shadowOf(reminder.operation).getSavedIntent().getIntExtra("id", 0));
            assertEquals(10 * 3600_000L, reminder.getTriggerAtMs() - before, 60_000);
            // the cloud save of the exit
            SnapshotsClient.DataOrConflict<Snapshot> saved = PlayGames.getSnapshotsClient(h.launcher)
                    .open("amg_firstData", false, 3).getResult();
            assertTrue(saved.getData().getSnapshotContents().readFully().length > 0);
        }
    }

    @Test
    public void job24WithoutANetworkTheGameDoesNotExit() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // The active network is kept so it can be restored at the end of the test.
            NetworkInfo wifi = cm.getActiveNetworkInfo();
            // Clearing the active network makes the exit show the connection error instead of
            // leaving.
            shadowOf(cm).setActiveNetworkInfo(null);
            h.back();
            h.tap(h.await("pause_btn_exit_n", 5));
            assertTrue(h.shown().contains(GameUtils.localize("error.connection")));
            h.idle(1);
            assertFalse(h.launcher.isFinishing());
            // A refused exit records no idle time, so no idle reward could be paid on the next
            // launch.
            assertEquals(0, GameSave.getInstance().getIdleTime());
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    @Test
    public void job25TimeAwayUpToTenHoursBecomesAnIdleReward() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            exit(h);
            // Coming back at once pays nothing, and the saved idle time is reset to 0.
            h.relaunch(); // back at once: nothing to reward
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.awaitLoaded();
            assertNull(h.find(GameUtils.localize("other.reward.idle")));
            assertEquals(0, GameSave.getInstance().getIdleTime());
            h.closePopups(); // the day's attendance

            exit(h);
            double gold = gold();
            // The server clock moves two hours ahead while the game is closed. The reward dialog
            // then shows about 02:00, and more than 100,000 gold is added.
            h.server.setTime(System.currentTimeMillis() + 2 * 3600_000L); // two hours later
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.await(GameUtils.localize("other.reward.idle"), 10);
            // Either 02:00 or 01:59 is accepted, because the reward time is counted down to the
            // second and can fall just short of two hours.
            assertTrue(h.shown().stream().anyMatch(t -> t.startsWith("02:00:") || t.startsWith("01:59:")));
            assertTrue(gold() > gold + 100_000);
            assertEquals(0, GameSave.getInstance().getIdleTime());
            h.await(GameUtils.localize("label.idle.help1"), 10); // revealed: a tap outside closes it
            // The help text has to be revealed before a tap near the corner of the
            // WeaponIdleScreen can close the dialog.
            h.tap(h.find(a -> a instanceof WeaponIdleScreen), 5, 5);
            h.closePopups();

            exit(h);
            // After 40 hours away, the reward time is capped at 10:00:00.
            h.server.setTime(System.currentTimeMillis() + 40 * 3600_000L); // a day and more away
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.await("10:00:00", 10); // ten hours at most
        }
    }

    @Test
    public void job26IdleModeDimsTheGameUntilTheSliderIsPulled() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap("btn_menu_f");
            h.tap("btn_setting_f");
            h.tap(h.await(GameUtils.localize("label.idle.mode"), 5));
            IdleScreen idle = (IdleScreen) GameUtils.dialogs.get("idleDialog");
            assertNotNull(idle.getStage());
            assertTrue("the battle draws nothing meanwhile", GameUtils.idleScreenShown);
            // Opening idle mode closes the settings dialog and sets the flag that stops the battle
            // from drawing.
            assertNull("settings closed", GameUtils.dialogs.get("settingDialog").getStage());
            h.await("0m", 2);

            Slider slider = (Slider) h.find(a -> a instanceof Slider);
            // The tap point sits one pixel inside the slider's right end at half its height. It is
            // turned into stage coordinates and then screen coordinates so the raw input tap lands
            // at the slider's end.
            Vector2 end = slider.localToStageCoordinates(new Vector2(slider.getWidth() - 1, slider.getHeight() / 2));
            slider.getStage().stageToScreenCoordinates(end);
            h.gl.tap(end.x, end.y); // pulled to the end
            // Pulling the slider all the way removes the idle dialog and clears the flag.
            assertNull(idle.getStage());
            assertFalse(GameUtils.idleScreenShown);
        }
    }

    @Test
    public void job27AFreeFirstBuffRunsAnHour() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap(h.find("buffTbl_adsExp").getParent());
            h.tap(h.await("buffBtn_0", 5));
            // getActiveTime returns the live array: index 0 holds the uses counted, and index 1
            // the seconds left. The test reads and writes that array in place.
            double[] exp = GameData.getInstance().getActiveTime("adsExp");
            assertEquals(0, exp[0], 0); // the free use is not counted
            // More than 3590 seconds left shows the hour started just now.
            assertTrue(exp[1] > 3590);
            // The countdown text must show a time between 59:50 and 59:58 within 5 seconds, which
            // proves the buff is running.
            h.await(() -> h.shown().stream().anyMatch(t -> t.matches("59:5[0-8]")), 5, "the hour running down");
            h.tap("buffBtn_0"); // running: nothing happens
            assertEquals(0, exp[0], 0);
            h.closePopups();
            // The buff button on the HUD shows the remaining time in whole minutes.
            assertTrue(h.shown().contains("59m"));
        }
    }

    @Test
    public void job27AfterTheFreeUseEachBuffTakesThreeAdsThenStops() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.firstSteps();
            h.tap(h.find("buffTbl_adsCoin").getParent());
            Button button = (Button) h.await("buffBtn_1", 5);
            double[] coin = GameData.getInstance().getActiveTime("adsCoin");
            // Four uses in all: the free one counts 0, and each ad after it adds 1, up to 3.
            for (int use = 0; use <= 3; use++) { // the free use, then three ads played to the end
                h.await(() -> !button.isDisabled(), 3, "the buff button");
                h.tap(button);
                assertEquals(use, coin[0], 0);
                assertEquals(3600, coin[1], 2);
                // Setting one second left ends the hour on the next update, so the button is
                // enabled again for the next use.
                coin[1] = 1; // the hour ends
            }
            // After the third ad the last hour runs out. The counter then reads "( 3 / 3 )", and
            // the button stays disabled.
            h.await(() -> coin[1] <= 0 && h.shown().contains("( 3 / 3 )"), 3, "the buff used up");
            assertTrue(button.isDisabled());
            h.tap(button); // refused
            assertEquals(3, coin[0], 0);
            assertEquals(0, coin[1], 0);
            // The count of 3 is also saved in the activeTime row, so it survives a restart.
            ResultSet saved = GameSave.getInstance().queryWhere("activeTime", "cnt", " where id='adsCoin'");
            assertTrue(saved.next());
            assertEquals("3", saved.getString("cnt"));
        }
    }

    @Test
    public void job28HotTimeIsActivatedOnAWeekendOnceADay() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // The server clock is set to a Saturday at 10:00 in Seoul, a weekend in the game's day
            // as well.
            h.server.setTime(seoul(2026, 12, 19)); // a Saturday
            h.toMainScreen();
            h.firstSteps();
            Actor button = h.await("btn_hotTime", 5);
            // The mark is taken as the last child of the button group.
            Image mark = (Image) ((com.badlogic.gdx.scenes.scene2d.Group) button).getChildren().peek();
            assertTrue(shown(mark));
            h.tap(button);
            h.tap(h.await(GameUtils.localize("other.active"), 5));
            // Activation starts 7200 seconds, shown in the dialog as 120:00, and hides the mark.
            h.await("120:00", 3);
            assertTrue(GameData.getInstance().hotTimeActive);
            assertEquals(7200, GameData.getInstance().getActiveTime("hotTime")[1], 2);
            assertFalse(shown(mark));
            h.closePopups();
            h.await(() -> h.shown().contains("119m"), 3, "the time left on the button");

            double[] hot = GameData.getInstance().getActiveTime("hotTime");
            // One second left ends the two hours on the next update.
            hot[1] = 1; // the two hours end
            h.await(() -> !GameData.getInstance().hotTimeActive, 3, "the hot time to end");
            h.tap(button);
            // The dialog's activeButton is read by reflection, since it has no name to find it by.
            Button again = ReflectionHelpers.getField(GameUtils.dialogs.get("hotTimeDialog"), "activeButton");
            assertTrue("once a day", again.isDisabled());
            h.tap(again);
            h.idle(0.5f);
            // A tap on the disabled button starts nothing: the time stays 0, and hot time stays
            // off.
            assertEquals(0, hot[1], 0);
            assertFalse(GameData.getInstance().hotTimeActive);
        }
    }

    @Test
    public void job28NoHotTimeOnWeekdays() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // On a Wednesday the button is never added, and hot time stays off.
            h.server.setTime(seoul(2026, 12, 16)); // a Wednesday
            h.toMainScreen();
            h.firstSteps();
            h.idle(1);
            assertNull(h.find("btn_hotTime"));
            assertFalse(GameData.getInstance().hotTimeActive);
        }
    }

    @Test
    public void job29BadgesMarkWhatCanBeDone() throws Exception {
        try (GameHarness h = new GameHarness()) {
            MainScreen main = h.toMainScreen();
            h.firstSteps();
            // The marks are private fields of MainScreen, read by reflection. Each is checked with
            // shown, so a hidden parent counts as unmarked.
            assertTrue("gold for a growth upgrade", shown(ReflectionHelpers.getField(main, "battleMark")));
            assertTrue("free ad gems in the shop", shown(ReflectionHelpers.getField(main, "costumeMark")));
            assertFalse(shown(ReflectionHelpers.getField(main, "skillMark")));
            Image gemShop = ReflectionHelpers.getField(main, "moneyNoticeIcon");
            // These marks appear only after some time, so the test waits up to 6 and then 20
            // seconds.
            h.await(() -> shown(gemShop), 6, "the item shop's mark (100 gems)");
            Image quests = ReflectionHelpers.getField(main, "medalNoticeIcon");
            h.await(() -> shown(quests), 20, "a finished quest's mark");
        }
    }

    @Test
    public void job30TheFirstRunLeadsToTheFirstQuests() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.awaitLoaded();
            h.closePopups();
            // Only closePopups runs before this point, with no firstSteps, so the tutorial notice
            // is still up with its first message.
            NoticePanel notice = GameData.getInstance().notice();
            Label line = ReflectionHelpers.getField(notice, "messageLabel");
            assertNotNull(notice.getStage());
            assertEquals(GameUtils.localize("msg.first.1"), line.getText().toString());

            // A touch anywhere on the screen advances the notice to the second message and shows
            // the finger hint.
            h.tapAt(360, 880); // a touch anywhere
            assertEquals(GameUtils.localize("msg.first.2"), line.getText().toString());
            Actor finger = GameData.getInstance().getFingerHint();
            assertNotNull(finger.getStage());
            h.tap(h.find(a -> a instanceof QuestPanel)); // where the finger points
            h.await(GameUtils.localize("other.mainQuest"), 5);
            assertNull(notice.getStage());
            // Opening the quest panel where the finger points removes the notice and ends the
            // tutorial mode.
            assertFalse("the tutorial lets go", GameUtils.devMode);

            h.tap(GameUtils.localize("other.reward"));
            assertEquals(100, gems());
            // Claiming the reward pays 100 gems and moves the main quest on to QM0.
            assertEquals("QM0", GameSave.getInstance().getValue("mainQuestId"));
            h.await(GameUtils.localize("quest.QM0"), 2);
            h.tap(GameUtils.localize("other.move"));
            assertNull(h.find(GameUtils.localize("other.mainQuest")));
            // Choosing move closes the quest popup and places the finger at x 450, pointing at the
            // next step.
            assertEquals(450, finger.getX(), 0); // the next step is pointed at
            assertNotNull(finger.getStage());
        }
    }
}
