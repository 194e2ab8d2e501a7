/*
 * Launches the game against the harness's GameServer under changed conditions and checks which
 * message or screen the start ends on: a first launch, a stopped server, maintenance, a minimum
 * version, a locked or unknown user, and a save written on another device. Most tests reach the
 * main screen once, register a player, change the server or the save, then relaunch.
 * loadSaveOfAnotherPhone is the shared path that switches the device name and accepts the other
 * save.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.ui2.LoadingScreen;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules and error paths of the start: consent, time, the server's answers, the saves offered. */
@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {
    static int port(GameServer server) {
        // The port is the text after the last colon of the server url, so a url ending in :8080
        // gives 8080; restarting on that port lets a later start reach the server again.
        return Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
    }

    /** A player whose cloud save was written on another phone starts, and loads it. */
    static void loadSaveOfAnotherPhone(GameHarness h) {
        h.launcher.saveCloudData(null);
        // With a different device name the stored save belongs to another phone, so the start
        // offers to load it.
        h.device = "another-phone";
        h.relaunch();
        // Waits for the load prompt, lets loading finish, accepts the load and relaunches, so the
        // caller sees the start that follows an accepted load.
        h.await(GameUtils.localize("other.load.help"), 15);
        h.awaitLoaded();
        h.tap(GameUtils.localize("other.load"));
        h.relaunch();
    }

    @Test
    @Config(qualifiers = "ko")
    public void consentIsAskedUntilAgreed() throws Exception {
        try (GameHarness h = new GameHarness().launch()) {
            // The Korean qualifier makes the consent button carry this label; once it is agreed
            // to, the next start goes straight to the sign-in button.
            h.tap(h.await("동의", 10));
            h.relaunch();
            h.await("btn_google_signin_light_normal_web", 10);
            assertNull(h.find("동의"));
        }
    }

    @Test
    public void retryKeepsOfferingWhileTheTimePageIsDown() throws Exception {
        try (GameHarness h = new GameHarness()) {
            int port = port(h.server);
            h.server.stop();
            h.launchSignedIn();
            Button retry = (Button) h.await(GameUtils.localize("other.retry"), 10);
            h.tap(retry);
            // The retry is disabled while the fetch runs and enabled again within 5 when the fetch
            // fails, and the loading screen stays up.
            assertTrue("disabled while the time is fetched", retry.isDisabled());
            h.await(() -> !retry.isDisabled(), 5, "the retry again");
            assertTrue(h.screen() instanceof LoadingScreen);

            // Restarted on the saved port, the server answers, and the retry now reaches the main
            // screen.
            h.server.start(port);
            h.tap(retry);
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
        }
    }

    @Test
    public void maintenanceAndVersionStopAKnownPlayerToo() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("Known1");
            h.server.setMaintenance(true);
            h.relaunch();
            h.await(GameUtils.localize("error.serverCheck"), 15);
            // Maintenance is turned off before the version is raised, so each message comes from
            // one condition alone.
            h.server.setMaintenance(false);
            h.server.setMinimumVersion("9.0");
            h.relaunch();
            h.await(GameUtils.localize("error.version"), 15);
            assertTrue(h.screen() instanceof LoadingScreen);
        }
    }

    @Test
    public void theIntegrityLockKeepsThePlayerOutFromTheNextStart() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("Cheater1");
            h.launcher.lockUser();
            // The lock reaches the server after a delay, so the server's user info is polled until
            // it contains lockUser before the relaunch.
            h.await(() -> {
                try {
                    return h.launcher.getUserInfo().contains("lockUser");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, 5, "the lock on the server");
            h.relaunch();
            h.await(GameUtils.localize("error.play.lock"), 15);
            // A second of idle frames shows that the start stays on the loading screen after the
            // lock message.
            h.idle(1);
            assertTrue(h.screen() instanceof LoadingScreen);
        }
    }

    @Test
    public void aPlayerTheServerDoesNotKnowIsToldAfterOneRetry() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            String id = h.register("Lost1");
            // the server comes back without its users
            int port = port(h.server);
            h.server.stop();
            // A new GameServer on the same port has no registered users, so the id registered
            // above is unknown to it.
            GameServer fresh = new GameServer();
            fresh.start(port);
            try {
                h.relaunch();
                h.await(GameUtils.localize("error.connection"), 15);
                // The connection error shows first, then the toast names the unknown id as notUser
                // : id.
                h.await(() -> ("notUser : " + id).equals(GameHarness.toast()), 5, "the notUser toast");
            } finally {
                // The new server is stopped even when an await fails, which frees the port.
                fresh.stop();
            }
        }
    }

    @Test
    public void declinedServerSaveLeavesAndTheOtherPhonesSaveIsOfferedAgain() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("Decline1");
            loadSaveOfAnotherPhone(h);
            h.await(GameUtils.localize("other.load"), 15);
            // Exiting from the load prompt finishes the activity and leaves isDataLoadPop unset,
            // so the next start shows the prompt again.
            h.tap(GameUtils.localize("other.exit"));
            h.frame();
            assertTrue(h.launcher.isFinishing());
            assertFalse(GameSave.getInstance().isOption("isDataLoadPop"));
            h.relaunch();
            h.await(GameUtils.localize("other.load.help"), 15);
        }
    }

    @Test
    public void noSaveOnTheServerIsRefused() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            h.register("NoSave1");
            loadSaveOfAnotherPhone(h);
            h.awaitLoaded();
            h.tap(h.await(GameUtils.localize("other.load"), 15));
            // The refusal text is two localized lines joined by a newline, and the activity keeps
            // running.
            String refused = GameUtils.localize("error.admin") + "\n" + GameUtils.localize("error.again");
            h.await(() -> h.shown().contains(refused), 5, refused);
            assertFalse(h.launcher.isFinishing());
        }
    }

    @Test
    public void aLoadedSaveOfLevelSixOrMorePlaysOn() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            // The experience doubles at each step, 1, 2, 4 and so on, until the level reaches 6,
            // whatever each level needs.
            for (double exp = 1; GameData.getInstance().getPlayerLevel() < 6; exp *= 2) {
                GameData.getInstance().addExp(exp);
            }
            int level = GameData.getInstance().getPlayerLevel();
            loadSaveOfAnotherPhone(h);
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            // The loaded save keeps the player's level.
            assertEquals(level, GameData.getInstance().getPlayerLevel());
        }
    }
}
