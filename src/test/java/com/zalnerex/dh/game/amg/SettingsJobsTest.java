/*
 * Tests the settings popup and everything reached from it. That covers the sound, music and
 * notification switches, cloud saves to Play Games, and the coupon box with its coupons, support
 * rewards and typed support commands. It also covers the language switch, the contact, review and
 * community links, and the sync and backup at login and later. The static helpers are used in a
 * fixed order: settings, then couponBox, then enter, then flashes or shows to wait for the
 * outcome. After each step the tests check gems, the GameSave and GameData singletons, the fake
 * server's user record or the snapshots.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.in;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.mainScreen;
import static com.zalnerex.dh.game.amg.QuestRewardJobsTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.asset.AesCipher;
import app.asset.Assets;
import app.asset.GameUtils;
import app.pet.SettingsPopup;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.snapshot.Snapshot;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 104-111: settings, the coupon box and its support commands, saves, support links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** The run's process ends with it, and with it a play lock of the session. */
    @After
    public void processEnds() {
        // GameData is a singleton that outlives a single test. job106CouponRules sets playLocked,
        // and clearing it here keeps the lock from reaching the next test.
        GameData.getInstance().playLocked = false;
    }

    /** Opens the settings popup from the main screen's right menu. */
    static SettingsPopup settings(GameHarness h) {
        // The right menu is opened only when its settings button is not already found, so a call
        // made with the menu already open skips that tap.
        if (h.find("btn_setting_f") == null) {
            h.tap("btn_menu_f");
        }
        h.tap(h.await("btn_setting_f", 2));
        return popup(h, SettingsPopup.class);
    }

    /** The sound, music and notification switches of the settings popup, in that order. */
    static List<Button> switches(SettingsPopup settings) {
        List<Button> found = new ArrayList<>();
        // ArrayList.add always returns true, so the predicate always ends false and reports no
        // match. Each ImageButton that passes the earlier tests is collected as a side effect.
        // Buttons that are direct children of the popup, and the one named exitBtn, are left out,
        // which leaves the three switches.
        GameHarness.find(settings, a -> a instanceof ImageButton && a.getParent() != settings && !"exitBtn".equals(a.getName()) && !found.add((Button) a));
        return found;
    }

    /** The music tracks that play. */
    static List<String> playing() {
        List<String> names = new ArrayList<>();
        // getAll fills the fresh Array with every loaded Music asset, playing or not; only the
        // playing ones are named.
        for (Music m : Assets.manager.getAll(Music.class, new Array<>())) {
            if (m.isPlaying()) {
                names.add(Assets.manager.getAssetFileName(m));
            }
        }
        return names;
    }

    /** Opens the coupon box: settings, Coupon. */
    static void couponBox(GameHarness h) {
        settings(h);
        h.tap(GameUtils.localize("other.coupon"));
    }

    /** Types a code into the coupon box and taps Enter. */
    static void enter(GameHarness h, String code) {
        h.tap(h.await("Inset_Grey", 5));
        h.type(code);
        h.tap(GameUtils.localize("other.input"));
    }

    /** A message the screen shows for a moment: waits for it, then for it to go. */
    static void flashes(GameHarness h, String text) {
        shows(h, text);
        // Waiting for the message to go keeps the next code from being entered while it is still
        // shown. It also lets the same message be awaited again afterwards.
        h.await(() -> !h.shown().contains(text), 5, "the message to go");
    }

    /** Plays the player up to this level (exp as the battle gives it). */
    static void levelTo(int level) {
        // Each pass adds the exp for the current level from calcHeroBaseExp until the target is
        // reached. At or above the target, nothing is added.
        while (GameData.getInstance().getPlayerLevel() < level) {
            GameData.getInstance().addExp(GameUtils.calcHeroBaseExp(GameData.getInstance().getPlayerLevel()));
        }
    }

    /** The player's saved game of this name on Play Games (empty if none). */
    static Snapshot snapshot(GameHarness h, String name) {
        // The create flag is true, so a missing save opens empty and callers read zero-length
        // contents instead of a failed task.
        return PlayGames.getSnapshotsClient(h.launcher).open(name, true, 3).getResult().getData();
    }

    /** Waits for the screen to show this text (a message, the wait popup, a dialog). */
    static void shows(GameHarness h, String text) {
        // shown gathers the text on screen, so this matches messages, the wait popup and dialogs
        // alike.
        h.await(() -> h.shown().contains(text), 10, text);
    }

    @Test
    public void job104SoundMusicAndNotificationSwitchesAreSavedAtOnce() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            List<Button> on = switches(settings(h));
            assertEquals(3, on.size());
            assertTrue(on.get(0).isChecked() && on.get(1).isChecked() && on.get(2).isChecked());
            // The music must have started before the switches are tested; otherwise the empty
            // track list after muting would prove nothing.
            h.await(() -> !playing().isEmpty(), 5, "the music");

            h.tap(on.get(0));
            assertFalse(GameSave.getInstance().isOption("sound"));
            assertFalse("effects are silent", GameUtils.autoSave);
            h.tap(on.get(1));
            assertFalse(GameSave.getInstance().isOption("music"));
            // List.of() equals an empty ArrayList, so this checks that no Music asset still plays.
            assertEquals(List.of(), playing());
            h.tap(on.get(2));
            assertFalse(GameSave.getInstance().isOption("notification"));
            h.tap(on.get(1));
            assertEquals("music on again plays the main track", 1, playing().size());

            // The switch states are read from the popup of a new session, so they must have been
            // written when tapped. Sound and notification stay off; music was turned on again.
            h.relaunch();
            h.await(() -> h.screen() instanceof app.ui2.MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.closePopups();
            List<Button> saved = switches(settings(h));
            assertFalse(saved.get(0).isChecked());
            assertTrue(saved.get(1).isChecked());
            assertFalse(saved.get(2).isChecked());
        }
    }

    @Test
    public void job108CloudSaveAsksThenSavesToPlayGames() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            settings(h);
            h.tap(GameUtils.localize("other.save"));
            shows(h, GameUtils.localize("other.save.help"));
            // Before confirming, the snapshot opens empty, which shows that the first tap only
            // asks.
            assertEquals("nothing saved before the player confirms", 0, snapshot(h, "amg_firstData").getSnapshotContents().readFully().length);
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.save")));
            shows(h, GameUtils.localize("other.save.success"));
            Snapshot save = snapshot(h, "amg_firstData");
            // The description holds the encoded device id, the player level and the save time, in
            // that order.
            assertTrue(save.getMetadata().getDescription().startsWith("androidId:" + GameUtils.encodeString(h.device) + ",playLevel:1,saveTime:"));
            assertTrue(save.getSnapshotContents().readFully().length > 0);
            assertTrue(GameUtils.saveData.getExtra("saveTime") != null);
        }
    }

    @Test
    public void job108WithANicknameTheCloudSaveIsDoneOnlyWhenTheGameServerKeepsACopy() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            h.register("Cloud108");
            h.closePopups();
            // With the game server down, the cloud save is refused and error.again flashes, even
            // though Play Games itself works.
            h.server.setOutage(true);
            settings(h);
            h.tap(GameUtils.localize("other.save"));
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.save")));
            flashes(h, GameUtils.localize("error.again"));

            h.server.setOutage(false);
            // The settings popup stays open after the failure, so the save button is tapped again
            // without reopening it.
            h.tap(GameUtils.localize("other.save"));
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.save")));
            shows(h, GameUtils.localize("other.save.success"));
        }
    }

    @Test
    public void job106CouponBoxPaysLocalServerAndSupportCoupons() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            // Zero in the start-date and level positions, as cplater and cplevel below show them,
            // gives this 70-gem coupon no such limit.
            h.server.addCoupon("cpspring", 0, 0, 0, "gem", 70);
            String id = h.register("Coupon106");
            // Support rewards are tied to this player's id, so registering comes first.
            h.server.addReward("myreward106", id, "gem", "30", "");
            h.server.addReward("myrewardpack", id, "shoppack", "shopgem1", "");
            h.closePopups();
            couponBox(h);
            long before = gems();

            enter(h, "WELCOME");
            // Each await checks the running total: 1000 after the welcome code, 1070 after
            // cpspring's 70, and 1100 after the support reward's 30.
            h.await(() -> gems() == before + 1000, 5, "the coupon table's welcome gems");
            enter(h, "cpspring");
            h.await(() -> gems() == before + 1070, 5, "the gems of a coupon of the server's list");
            enter(h, "myreward106");
            h.await(() -> gems() == before + 1100, 5, "the gems the support left for this player");
            enter(h, "myrewardpack");
            h.await(() -> popup(h, app.pet.SummonPanel.class) != null, 5, "the pack's result");
            // The pack adds 4000 gems, taking the total from 1100 to 5100.
            assertEquals("a pack granted as if bought: the first gem pack pays double", before + 5100, gems());

            h.relaunch();
            h.await(() -> h.screen() instanceof app.ui2.MainScreen, 30, "the main screen");
            assertEquals(before + 5100, gems());
            // The code was typed in capitals but the used-coupon row holds welcome, so the code is
            // stored in lower case, encoded.
            assertTrue(GameSave.getInstance().queryField("coupon", "id", GameSave.getInstance().encodeValue("welcome")).length() > 0);
        }
    }

    @Test
    public void job106CouponRules() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String today = GameUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            // The yyyyMMdd text is read as a number and one is added, so the coupon starts later
            // than today. On a month's last day the result is no real date, but it still compares
            // as later.
            int tomorrow = Integer.parseInt(today) + 1;
            h.server.addCoupon("cplater", tomorrow, 0, 0, "gem", 10);
            h.server.addCoupon("cplevel", 0, 0, 5, "gem", 10);
            couponBox(h);
            long before = gems();

            // myreward1 is refused with the no-nickname message because no nickname is registered
            // yet.
            enter(h, "myreward1");
            flashes(h, "No nick name.");
            enter(h, "welcome");
            h.await(() -> gems() == before + 1000, 5, "the welcome gems");
            // A second use of the same coupon is refused with error.reward instead of being paid
            // again.
            enter(h, "welcome");
            flashes(h, GameUtils.localize("error.reward"));
            enter(h, "cplater");
            flashes(h, GameUtils.localize("error.useError"));
            enter(h, "cplevel");
            flashes(h, GameUtils.localizeWithArg("error.useError.level", "5"));
            enter(h, "cpnone");
            flashes(h, GameUtils.localize("error.useError"));
            // The exclamation mark fails the input check, so the code is never looked up.
            enter(h, "we!come");
            flashes(h, GameUtils.localize("other.inputHelp1"));
            assertEquals("only the first welcome paid", before + 1000, gems());

            // a support reward: taken once, and the one that lifts a play lock
            String id = h.register("Rules106");
            h.server.addReward("myrewardunlock", id, "datainfo", "userLock", "N");
            h.closePopups();
            GameData.getInstance().playLocked = true;
            // While playLocked is set, tapping btn2 only flashes the lock message.
            h.tap("btn2");
            flashes(h, GameUtils.localize("error.play.lock"));
            couponBox(h);
            enter(h, "myrewardunlock");
            // The datainfo reward writes userLock as N, and the play lock in GameData is cleared
            // with it.
            flashes(h, "success");
            assertFalse(GameData.getInstance().playLocked);
            assertEquals("N", GameSave.getInstance().getValue("userLock"));
            enter(h, "myrewardunlock");
            flashes(h, GameUtils.localize("error.useError"));
        }
    }

    @Test
    public void job107SaveTransferByCode() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = h.register("Transfer107");
            h.closePopups();
            couponBox(h);
            long saved = gems();
            // savedata keeps the current save on the server. The code that loads it back is
            // loaddata, then the player's id, then bak.
            enter(h, "savedata");
            flashes(h, "success");

            // Adding 500 gems first means that getting saved back after the restart proves the
            // kept save replaced the live one.
            GameSave.getInstance().changeGem(true, 500);
            enter(h, "loaddata" + id + "bak");
            h.await(() -> h.launcher.isFinishing(), 10, "the restart");
            ServerJobsTest.assertRestarted(h);
            h.relaunch();
            assertEquals("the save kept under the code", saved, gems());
        }
    }

    @Test
    public void job107TransferRules() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            couponBox(h);
            long before = gems();
            // without a nickname there is no code to keep the save under
            enter(h, "savedata");
            flashes(h, "No nick name.");
            // a code with no save behind it changes nothing, and the game goes on
            enter(h, "loaddataNobody107");
            flashes(h, GameUtils.localize("error.useError"));
            // The failed load leaves the gems as they were and the activity running.
            assertEquals(before, gems());
            assertFalse(h.launcher.isFinishing());
        }
    }

    @Test
    public void job107SupportCommands() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = h.register("hello");
            h.closePopups();
            couponBox(h);

            // initdata: the backup comes back only when the server ordered it
            enter(h, "initdata");
            // With no backup order set on the server, initdata is refused with error.again.
            flashes(h, GameUtils.localize("error.again"));

            // review<nick> (the support account "hello" only): marks the player's review on the server
            enter(h, "reviewhello");
            h.await(() -> popup(h, app.pet.ItemPopup.class) != null, 10, "the player to confirm");
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.confirm")));
            // The server's user record is polled until the review flag arrives.
            h.await(() -> h.server.userInfo(id).contains("\"review\":\"Y\""), 10, "the review mark");
            shows(h, "success");

            // notitest: a test notification a minute from now, and the game closes
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.cancel")));
            enter(h, "notitest");
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(h.launcher.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            // The alarm must fall within 5 seconds of one minute from now; a trigger exactly
            // 60,000 ms ahead gives a difference of 0.
            assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60_000) < 5_000);
            h.frame();
            assertTrue(h.launcher.isFinishing());
        }
    }

    @Test
    public void job107RestoreAndResetCommands() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = h.register("Restore107");
            h.closePopups();
            levelTo(6);
            // The backup is taken at level 6 holding backedUp gems. The 500 gems added after it
            // are what the restore must undo.
            long backedUp = gems();
            h.launcher.backupToCloud();
            GameSave.getInstance().changeGem(true, 500);
            h.server.setOther(id, "backupData");
            couponBox(h);
            // post1 is refused even though a backup order is pending.
            enter(h, "post1");
            flashes(h, GameUtils.localize("error.useError"));
            enter(h, "initdata");
            // With backupData ordered, initdata restores the backup and restarts, and the relaunch
            // reads the restored save.
            h.await(() -> h.launcher.isFinishing(), 10, "the restart");
            h.relaunch();
            h.await(() -> h.screen() instanceof app.ui2.MainScreen, 30, "the main screen");
            assertEquals("the backup is back", backedUp, gems());

            // the account reset asks first, then wipes the saves and closes the game
            h.awaitLoaded();
            h.closePopups();
            couponBox(h);
            // This command first asks through an ItemPopup that shows the reset text. Only after
            // Confirm does the database file disappear and the game close.
            enter(h, "계정초기화");
            h.await(() -> popup(h, app.pet.ItemPopup.class) != null, 5, "the question");
            shows(h, GameUtils.localize("other.data.reset"));
            h.tap(in(popup(h, app.pet.ItemPopup.class), GameUtils.localize("other.confirm")));
            h.await(() -> h.launcher.isFinishing(), 10, "the game to close");
            assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("db.db3").exists());
        }
    }

    @Test
    public void job105TheGameRestartsInTheChosenLanguage() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            settings(h);
            h.tap(GameUtils.localize("other.language"));
            // The language list names each language in itself; choosing one restarts the game.
            h.tap(h.await("한국어", 5));
            ServerJobsTest.assertRestarted(h);
            h.relaunch();
            h.await(() -> h.screen() instanceof app.ui2.MainScreen, 30, "the main screen");
            h.awaitLoaded();
            h.closePopups();
            assertEquals("ko", GameSave.getInstance().getLanguage());
            settings(h);
            // The settings popup now shows its coupon label in the chosen language.
            shows(h, "쿠폰");
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void job111ContactCommunityAndReview() throws Exception {
        // The device starts in the ko locale, so the harness's own launch is used and the first
        // prompt is answered by its label in that language before mainScreen.
        try (GameHarness h = new GameHarness().launch()) {
            h.tap(h.await("동의", 10));
            mainScreen(h);
            settings(h);
            h.tap(GameUtils.localize("other.contact"));
            // Contact opens a chooser whose wrapped intent is an ACTION_SEND to the support
            // address.
            Intent mail = shadowOf(h.launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
            Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("support@game.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

            h.tap(GameUtils.localize("other.review"));
            // Idling briefly lets the review link start before it is read.
            h.idle(0.2f);
            assertEquals("market://details/?id=com.example.game.amg", shadowOf(h.launcher).getNextStartedActivity().getDataString());

            h.tap("카페");
            assertEquals("https://cafe.example/community", shadowOf(h.launcher.webView).getLastLoadedUrl());
            // The community page opens in the launcher's own WebView, with its close button shown.
            assertEquals(View.VISIBLE, h.launcher.closeButton.getVisibility());
            // a second tap while the page is open shows one page
            h.tap("카페");
            // Every WebView child of rootLayout is counted, so a second page added by the second
            // tap would make this two.
            int pages = 0;
            for (int i = 0; i < h.launcher.rootLayout.getChildCount(); i++) {
                pages += h.launcher.rootLayout.getChildAt(i) instanceof WebView ? 1 : 0;
            }
            assertEquals("one page", 1, pages);
            h.back();
            // Back removes the page and clears webView while the settings popup stays.
            assertNull("back closes the page", h.launcher.webView);
            assertEquals("and only the page", SettingsPopup.class, popup(h, SettingsPopup.class).getClass());
        }
    }

    @Test
    public void job109ProgressIsSyncedAndBackedUpAtLoginAndEveryTenMinutes() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = h.register("Sync109");
            levelTo(120);
            // Level 120 is reached before the relaunch, yet the backup snapshot is still empty, so
            // nothing is sent before login.
            assertEquals("nothing sent yet", 0, snapshot(h, "amg_backupData").getSnapshotContents().readFully().length);
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            MainScreen main = (MainScreen) h.screen();
            // at login: 50 levels or more since the last sync are sent, and the first backup is made
            h.await(() -> h.server.userInfo(id).contains("\"playLevel\":\"120\""), 10, "the level on the server");
            Snapshot backup = snapshot(h, "amg_backupData");
            assertTrue(backup.getSnapshotContents().readFully().length > 0);
            assertTrue(backup.getMetadata().getDescription().contains(",playLevel:120,"));
            assertTrue(Long.parseLong(GameSave.getInstance().getPreference("backupDate")) > 0);

            // ten minutes later the progress is sent again
            levelTo(130);
            // offsetX is set to 600 and one frame is drawn, after which the new level must reach
            // the server. From 120 to 130 is only 10 levels, so this later send does not need the
            // 50-level gain.
            main.offsetX = 600;
            h.frame();
            h.await(() -> h.server.userInfo(id).contains("\"playLevel\":\"130\""), 10, "the new level on the server");
        }
    }

    @Test
    public void job109NoSyncBelowFiftyLevelsGainedAndNoBackupBelowLevelHundred() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            String id = h.register("Quiet109");
            // From level 1 to 40 is 39 levels, under 50, so login sends nothing and the server
            // still holds level 1.
            levelTo(40);
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            h.awaitLoaded();
            // A second of idling gives any login sync time to happen before its absence is
            // checked.
            h.idle(1);
            assertTrue(h.server.userInfo(id).contains("\"playLevel\":\"1\""));
            assertEquals(0, snapshot(h, "amg_backupData").getSnapshotContents().readFully().length);
            // Without a backup, backupDate was never written, so the null default comes back.
            assertNull(GameSave.getInstance().getPreferenceOr("backupDate", null));
        }
    }

    @Test
    public void job110EveryChangeIsWrittenToTheEncryptedSaveAtOnce() throws Exception {
        try (GameHarness h = mainScreen(new GameHarness())) {
            couponBox(h);
            long before = gems();
            enter(h, "welcome");
            h.await(() -> gems() == before + 1000, 5, "the welcome gems");
            // the save file as another reader sees it now, while the game runs on
            File file = RuntimeEnvironment.getApplication().getDatabasePath("db.db3");
            // A separate read-only connection opens the file while the game keeps running, so the
            // rows read are what reached disk right after the coupon.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor master = db.rawQuery("select gem from master", null);
                 Cursor coupon = db.rawQuery("select id from coupon", null)) {
                assertTrue(master.moveToFirst());
                // The gem column holds ciphertext: decrypting it gives before plus 1000, and the
                // raw text does not contain that number.
                assertEquals(Long.toString(before + 1000), AesCipher.getInstance().decrypt(master.getString(0)));
                assertFalse("encrypted", master.getString(0).contains(Long.toString(before + 1000)));
                List<String> used = new ArrayList<>();
                while (coupon.moveToNext()) used.add(AesCipher.getInstance().decrypt(coupon.getString(0)));
                assertTrue("the used coupon, beside the hour's push posts: " + used, used.contains("welcome"));
            }
        }
    }
}
