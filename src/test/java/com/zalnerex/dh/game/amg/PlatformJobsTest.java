/*
 * Exercises behaviour that meets the platform, through the harness and Robolectric shadows: the
 * play lock from purchase records and level jumps, the network and other-login notices, music and
 * effects, rewarded ads, and the reminder alarms set on leaving. Timed checks are driven by
 * setting MainScreen's offsets and idling: offsetX 600 reaches the ten-minute level check and
 * offsetY 49 sits just before the fifty-second login check. Start-up checks are reached with
 * relaunched, which waits for the main screen again. The lock leaves flags in GameData and
 * GameUtils that outlive one harness, so the @After hook clears them.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.in;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.mainScreen;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.popup;
import static com.zalnerex.dh.game.amg.SettingsJobsTest.levelTo;
import static com.zalnerex.dh.game.amg.SettingsJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.QuestPanel;
import app.pet.QuestWindow;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui2.MainScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 112-116: the integrity lock and other notices, presence, sound, rewarded ads, notifications. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /** The game closed for good: the process ends, and with it the session's lock and notice. */
    @After
    public void processEnds() {
        // Left set, a later test in the same runner would start locked or with a notice counted as
        // showing.
        GameData.getInstance().playLocked = false;
        GameUtils.noticeShowing = false;
    }

    /**
     * The first run's tutorial as the player plays it (it holds the back key until then): a tap on
     * the battle field, the quest the finger points at, its reward, the quest window closed.
     */
    static void firstSteps(GameHarness h) {
        // A tap at a fixed point on the battle field is the tutorial's first step.
        h.gl.tap(360, 400);
        h.tap(GameHarness.find(h.stage().getRoot(), a -> a instanceof QuestPanel));
        h.tap(h.await(GameUtils.localize("other.reward"), 5));
        h.closePopups();
    }

    static MainScreen relaunched(GameHarness h) {
        h.relaunch();
        // A relaunch reruns the start-up checks, and the main screen can take up to 30 to appear.
        h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
        return (MainScreen) h.screen();
    }

    @Test
    public void job112AnOrderNumberNotFromThePlayStoreLocksPlay() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // The player is registered with the harness server so the lock can be checked there by
            // id.
            String id = h.register("Lock112");
            GameSave.getInstance().putString("userMoney", "5500");
            // The order number lacks the GPA. prefix of the order in the next test, which passes.
            GameSave.getInstance().putString("userOrderNo", "ORDER-112");
            relaunched(h);
            // The lock notice is followed by a ten-second exit countdown.
            shows(h, GameUtils.localize("guide.playLock"));
            shows(h, GameUtils.localizeWithArg("guide.exitTime", "10"));
            // The server's user info must record the disable field as lockUser.
            h.await(() -> h.server.userInfo(id).contains("\"disable\":\"lockUser\""), 10, "the lock on the server");
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.exit"));
            h.frame();
            assertTrue(h.launcher.isFinishing());
        }
    }

    @Test
    public void job112PlayStoreOrdersPassButAJumpOfFiveHundredLevelsInTenMinutesLocks() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            GameSave.getInstance().putString("userMoney", "5500");
            GameSave.getInstance().putString("userOrderNo", "GPA.3300-1234");
            MainScreen main = relaunched(h);
            h.awaitLoaded();
            // From level 1 to 400 is 399 levels within the window.
            levelTo(400);
            // Setting offsetX to 600 brings on the ten-minute check.
            main.offsetX = 600;
            h.idle(0.5f);
            assertFalse("an order of the Play Store and 399 levels in ten minutes", GameData.getInstance().playLocked);

            // 900 - 400 = 500 levels in the next window, which locks play.
            levelTo(900);
            main.offsetX = 600;
            shows(h, GameUtils.localize("guide.playLock"));
            assertTrue(GameData.getInstance().playLocked);
        }
    }

    @Test
    public void job112ALostConnectionShowsANoticeThatRestartsTheGame() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the test.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        try (GameHarness h = mainScreen(new GameHarness())) {
            // A null active network reads as no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
            shows(h, GameUtils.localize("guide.network"));
            shadowOf(cm).setActiveNetworkInfo(wifi);
            // The notice closes on its own within 3 once the network is back, and the game keeps
            // running.
            h.await(() -> !h.shown().contains(GameUtils.localize("guide.network")), 3, "the notice to close when the network is back");
            assertFalse(h.launcher.isFinishing());

            shadowOf(cm).setActiveNetworkInfo(null);
            // A second loss brings the restart countdown of 3 instead of the plain notice.
            shows(h, GameUtils.localizeWithArg("guide.restartTime", "3"));
            h.await(() -> h.launcher.isFinishing(), 10, "the restart");
            ServerJobsTest.assertRestarted(h);
        } finally {
            // Restored even on failure so later tests keep a network.
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    @Test
    public void job113EveryFiftySecondsTheGameLooksForAnotherLogin() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            MainScreen main = (MainScreen) h.screen();
            h.launcher.saveCloudData(null);
            // 49 plus 1.5 idle crosses the fifty-second mark while no other login exists, so no
            // save is loaded.
            main.offsetY = 49;
            h.idle(1.5f);
            assertFalse("the save of this phone", GameUtils.saveData.isLoaded());

            // the same player starts the game on another phone, which saves
            SnapshotsClient cloud = PlayGames.getSnapshotsClient(h.launcher);
            // Another phone commits the amg_firstData snapshot with a different androidId in the
            // description, encoded as the game encodes strings.
            cloud.commitAndClose(cloud.open("amg_firstData", true, 3).getResult().getData(), new SnapshotMetadataChange.Builder()
                    .setDescription("androidId:" + GameUtils.encodeString("another-phone") + ",playLevel:1").build());
            // 40 plus 1.5 stays below fifty, so the new snapshot is not yet read.
            main.offsetY = 40;
            h.idle(1.5f);
            assertFalse("not before the fifty seconds", GameUtils.saveData.isLoaded());
            main.offsetY = 49;
            // Crossing fifty again finds the other login and shows its notice.
            shows(h, GameUtils.localize("guide.anotherLoging"));
            h.await(() -> h.launcher.isFinishing(), 13, "the game to close after its countdown");
        }
    }

    /** The sound effects played so far (the game's sounds all share the stand-in pool's id 0). */
    static List<?> played() {
        // Both fields are private, so they are read by reflection: the pool behind Gdx.audio, then
        // the list its shadow keeps.
        SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    static boolean muted() {
        return ReflectionHelpers.getField(SoundManager.getInstance(), "muted");
    }

    @Test
    public void job114MusicLoopsAndEffectsPlayUnlessMutedOrSwitchedOff() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            List<String> music = SettingsJobsTest.playing();
            // Exactly one track plays, loaded from music/ and set to loop.
            assertEquals(1, music.size());
            assertTrue(music.get(0).startsWith("music/"));
            assertTrue(Assets.manager.get(music.get(0), Music.class).isLooping());

            // the battle's effects are muted while a popup is open
            SettingsJobsTest.settings(h);
            // Opening settings mutes effects; closing the popups unmutes them.
            assertTrue(muted());
            h.closePopups();
            assertFalse(muted());

            // a tab plays its click on the mixer
            int before = played().size();
            h.tap("btn2");
            // The short idle gives the click time to reach the pool before counting.
            h.idle(0.3f);
            assertTrue(played().size() > before);
            // The second tap returns from the tab so the next step starts from the same screen.
            h.tap("btn2");

            // with sound switched off nothing plays
            Button sound = SettingsJobsTest.switches(SettingsJobsTest.settings(h)).get(0);
            h.tap(sound);
            h.closePopups();
            int silent = played().size();
            h.tap("btn2");
            // A longer idle than before gives any late effect time to show up in the count.
            h.idle(2);
            assertEquals(silent, played().size());
            h.tap("btn2");
            assertEquals("the music plays on", music, SettingsJobsTest.playing());
        }
    }

    @Test
    public void job115ARewardedAdPaysAfterItIsWatchedAndIsReloadedWhenNoneWasReady() throws Exception {
        // The first rewarded ad load fails, so the preload at start finds no ad.
        RewardedAd.failNextLoads(1);
        try (GameHarness h = mainScreen(new GameHarness())) {
            // the ad preloaded at the start found none: a weekly quest's second claim waits for an ad
            GameData.getInstance().addQuestProgress("QW5", 50);
            h.tap("btn_medal_f");
            QuestWindow quests = popup(h, QuestWindow.class);
            h.tap(in(quests, GameUtils.localize("quest.tab2")));
            // The first claim of QW5 needs no ad; the second one below does.
            h.tap(in(quests, "rewardBtn_QW5"));
            long before = gems();
            h.tap(in(quests, "rewardBtn_QW5"));
            assertEquals("Please try again later.", GameHarness.toast());
            h.idle(0.5f);
            // With no ad ready the claim shows a toast and pays nothing.
            assertEquals("nothing without the ad", before, gems());

            // the tap started a reload: the next tap shows the ad, and the reward comes after it
            h.tap(in(quests, "rewardBtn_QW5"));
            // The failed tap started a reload, so this tap shows the ad and 200 gems arrive after
            // it.
            h.await(() -> gems() == before + 200, 5, "the reward after the ad");
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void job116LeavingTheGameSchedulesTheRemindersThatTheNextStartCancels() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            // The consent button is labelled in Korean because the test runs with the ko
            // qualifier.
            h.tap(h.await("동의", 10));
            mainScreen(h);
            firstSteps(h);
            h.back();
            h.tap(h.await("pause_btn_exit_n", 5));
            h.await(() -> h.launcher.isFinishing(), 10, "the game to close");
            AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
            List<Integer> hours = new ArrayList<>();
            ShadowAlarmManager.ScheduledAlarm energy = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                // Hours are read in the Asia/Seoul zone, where the reminders are fixed to noon and
                // evening.
                Calendar seoul = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                seoul.setTimeInMillis(alarm.getTriggerAtMs());
                // Alarms repeating daily are the fixed reminders; the one left over is the energy
                // reminder.
                if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                    hours.add(seoul.get(Calendar.HOUR_OF_DAY));
                } else {
                    energy = alarm;
                }
            }
            // A null comparator sorts the hours in natural order.
            hours.sort(null);
            assertEquals("the noon and evening reminders, daily", List.of(12, 18), hours);
            // The energy alarm must fall within a minute of ten hours from now.
            assertTrue("the energy reminder in ten hours", Math.abs(energy.getTriggerAtMs() - System.currentTimeMillis() - 10 * 3600_000L) < 60_000);

            // the energy reminder goes off: the notification shows
            energy.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // The energy notification is looked up by the id 1017 it is posted under.
            Notification shown = shadowOf(notifications).getNotification(1017);
            assertNotNull(shown);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_energy), shadowOf(shown).getContentText());

            // the next start cancels it; with notifications switched off, leaving schedules none
            relaunched(h);
            // After a relaunch two alarms remain: the energy reminder is cancelled and the two
            // daily reminders stay.
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
            h.awaitLoaded();
            h.closePopups();
            // The third settings switch turns notifications off.
            h.tap(SettingsJobsTest.switches(SettingsJobsTest.settings(h)).get(2));
            h.closePopups();
            h.back();
            h.tap(h.await("pause_btn_exit_n", 5));
            h.await(() -> h.launcher.isFinishing(), 10, "the game to close");
            // Leaving with notifications off schedules nothing new, so the count stays at two.
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        }
    }
}
