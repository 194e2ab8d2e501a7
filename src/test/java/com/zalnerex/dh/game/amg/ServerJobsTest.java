/*
 * Covers the start-up checks the game server drives, and the saves offered at start: maintenance,
 * a forced update, a locked account, a failed connection, a server-ordered reset and backup
 * restore, and a cloud save from another device. Each test sets the harness's fake server or
 * device identity, relaunches, waits for the localized dialog and taps its localized button. It
 * then checks the result on the launcher, the database file, the Play Games snapshots or the gem
 * count. SettingsJobsTest reuses assertRestarted for every path that ends in a relaunch of the
 * launcher.
 */
package com.zalnerex.dh.game.amg;

import static com.zalnerex.dh.game.amg.GameHarness.gems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.asset.GameUtils;
import app.sound.GameSave;
import app.ui2.LoadingScreen;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.google.android.gms.games.PlayGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8-12: the server's account check and what it orders, and the saves offered at start. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /** The restart that restartActivity asks Android for: the launcher again. */
    static void assertRestarted(GameHarness h) {
        // A plain exit would also satisfy isFinishing. The next started activity being
        // AndroidLauncher is what tells a restart apart from an exit.
        assertTrue(h.launcher.isFinishing());
        Intent next = shadowOf(h.launcher).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void job8MaintenanceShowsTheNoticeAndExit() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // The flag is set before launchSignedIn, so the very first account check already sees
            // maintenance.
            h.server.setMaintenance(true);
            h.launchSignedIn();
            h.await(GameUtils.localize("error.serverCheck"), 15);
            h.tap(GameUtils.localize("other.exit"));
            // The frame after the tap lets the game act on Exit before the check.
            h.frame();
            assertTrue(h.launcher.isFinishing());
        }
    }

    @Test
    public void job8ForcedUpdateSendsThePlayerToTheStore() throws Exception {
        try (GameHarness h = new GameHarness()) {
            // A minimum above the installed version makes the check demand an update. The store
            // link then carries the app's own package name.
            h.server.setMinimumVersion("9.0");
            h.launchSignedIn();
            h.await(GameUtils.localize("error.version"), 15);
            h.tap(GameUtils.localize("other.move"));
            Intent store = shadowOf(h.launcher).getNextStartedActivity();
            assertEquals("market://details?id=" + h.launcher.getPackageName(), store.getDataString());
            // The game stays on the loading screen behind the store link instead of going on.
            assertTrue(h.screen() instanceof LoadingScreen);
        }
    }

    @Test
    public void job8LockedAccountCannotPlay() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            String id = h.register("Locked8");
            // The lock is set on the server only after registration, so it is the account check at
            // relaunch that finds it.
            h.server.setDisable(id, "lockUser");
            h.relaunch();
            h.await(GameUtils.localize("error.play.lock"), 15);
            // Checking the screen after a second of idling shows the lock holds the game on the
            // loading screen for longer than one frame.
            h.idle(1);
            assertTrue(h.screen() instanceof LoadingScreen);
            h.tap(GameUtils.localize("other.exit"));
            h.frame();
            assertTrue(h.launcher.isFinishing());
        }
    }

    @Test
    public void job8NoAnswerIsRetriedOnceThenThePlayerRetries() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("Retry8");
            // With the outage on, the start-up check gets no answer and the connection error is
            // shown.
            h.server.setOutage(true);
            h.relaunch();
            h.await(GameUtils.localize("error.connection"), 15);
            // The server is back before the player taps Retry, so the retry itself succeeds and
            // reaches the main screen.
            h.server.setOutage(false);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.retry"));
            h.await(() -> h.screen() instanceof MainScreen, 15, "the main screen");
        }
    }

    @Test
    public void job9ServerOrderedResetWipesTheSavesAndExits() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            String id = h.register("Reset9");
            // initUserData is the order that wipes. Confirming deletes both the local database and
            // the amg_firstData snapshot, then closes the game.
            h.server.setOther(id, "initUserData");
            h.relaunch();
            h.await(GameUtils.localize("other.data.reset"), 15);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.confirm"));
            h.frame();
            assertTrue(h.launcher.isFinishing());
            assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("db.db3").exists());
            // Opening a snapshot with the create flag off fails when no snapshot of that name
            // remains, so a failed task shows the snapshot was deleted.
            assertFalse("the cloud save is deleted", PlayGames.getSnapshotsClient(h.launcher).open("amg_firstData", false, 3).isSuccessful());
        }
    }

    @Test
    public void job10ServerOrderedBackupRestoreBringsTheBackupBack() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            String id = h.register("Backup10");
            // The gem count is taken before the backup and 500 gems are added after it. Equal
            // counts after the restart therefore show that the backup, not the live save, was
            // loaded.
            long backedUp = gems();
            h.launcher.backupToCloud();
            GameSave.getInstance().changeGem(true, 500);
            h.server.setOther(id, "backupData");
            h.relaunch();
            h.await(GameUtils.localize("other.load.help"), 15);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.load"));
            assertRestarted(h);
            // The restart only finishes the activity; relaunch starts the game again so the loaded
            // save can be read.
            h.relaunch();
            assertEquals(backedUp, gems());
            h.await(() -> h.screen() instanceof MainScreen, 15, "the main screen");
        }
    }

    @Test
    public void job11SaveOfAnotherDeviceIsOfferedAndLoaded() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            long saved = gems();
            // The save is made under the harness's default device. Changing h.device before the
            // relaunch makes it look like another phone's save, which start-up offers to load.
            h.launcher.saveCloudData(null);
            GameSave.getInstance().changeGem(true, 500);
            h.device = "another-phone";
            h.relaunch();
            h.await(GameUtils.localize("other.load.help"), 15);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.load"));
            assertRestarted(h);
            h.relaunch();
            assertEquals(saved, gems());
        }
    }

    @Test
    public void job12AfterALowLevelLoadTheServerSaveIsOffered() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("Server12");
            long onServer = gems();
            // checkCouponSave("pass") keeps a copy of the current save on the game server, so
            // onServer is the gem count of that copy.
            assertNotNull(h.launcher.checkCouponSave("pass"));
            GameSave.getInstance().changeGem(true, 500);
            // This cloud save holds 500 more gems than the server copy, so the gem count tells
            // which of the two ends up loaded.
            h.launcher.saveCloudData(null);
            h.device = "another-phone";
            h.relaunch();
            h.await(GameUtils.localize("other.load.help"), 15);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.load"));
            h.relaunch();
            // the loaded save is below level 6: the save kept on the game server is offered
            h.await(GameUtils.localizeWithArgs("other.load.error.help", "1", "1"), 15);
            h.awaitLoaded();
            h.tap(GameUtils.localize("other.load"));
            assertRestarted(h);
            h.relaunch();
            // Equal gems show the server copy replaced the cloud save, which held 500 more.
            assertEquals(onServer, gems());
            // the server's save is below level 6 as well: now the game can only close
            h.await(GameUtils.localizeWithArgs("other.load.error.exit", "1", "1"), 15);
            // The load button is still found by its label but is disabled, so only the exit
            // remains.
            assertTrue(((Button) h.find(GameUtils.localize("other.load"))).isDisabled());
        }
    }
}
