/*
 * Drives the game through a harness to check ranking from start to finish. A rival is registered
 * first at wave 20. The player then registers at the same wave and ranks second on the tie. A
 * submitted wave of 45 then lifts the player to first place, both in the rank query and in the
 * stage list. A relaunch at the end checks that start-up reads the rank and stage back into
 * GameUtils.saveData. Each registration and submission reports the wave held in the GameSave
 * singleton, so that wave is set before each of those calls.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.sound.GameSave;
import app.ui2.MainScreen;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A nickname registered and a score ranked on the game server, through the game. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    @Test
    public void aNicknameIsRegisteredAndTheBestWaveRanked() throws Exception {
        try (GameHarness h = new GameHarness()) {
            h.toMainScreen();
            // The wave is stored encoded, and the player's registration below reports this value,
            // so both players end up tied at wave 20.
            GameSave.getInstance().updateWave(GameUtils.encodeInt(20));
            // a rival who reached wave 20 first (the launcher's registration call)
            assertTrue(h.launcher.createOrChangeUser("N", "Rival").startsWith("true,"));
            String id = h.register("Hero18");
            assertEquals("Hero18", GameSave.getInstance().getValue("userNm"));
            h.await("Hero18", 5); // the profile shows the nickname
            assertEquals("tie at wave 20: the rival was first", "2", h.launcher.getUserStage());

            // The new wave is saved first so that submitUserInfo sends 45 rather than 20.
            GameSave.getInstance().updateWave(GameUtils.encodeInt(45));
            h.launcher.submitUserInfo(true);
            // The rank is polled until it reads 1, since the submission lands later. The catch
            // turns the checked exception of getUserStage into an AssertionError, which the
            // condition is allowed to throw.
            h.await(() -> {
                try {
                    return h.launcher.getUserStage().equals("1");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, 5, "rank 1");
            // The stage list is a JSON array in rank order: index 0 is the player at 45 and index
            // 1 is the rival, still at 20.
            JsonValue list = new JsonReader().parse(h.launcher.getStageList());
            assertEquals(id, list.get(0).getString("userId"));
            assertEquals("Hero18", list.get(0).getString("userNm"));
            assertEquals("45", list.get(0).getString("stage"));
            assertEquals("Rival", list.get(1).getString("userNm"));

            // the next start reads the rank back with the player's info
            h.relaunch();
            h.await(() -> h.screen() instanceof MainScreen, 30, "the main screen");
            assertEquals(1, GameUtils.saveData.rank);
            assertEquals(45, GameUtils.saveData.stage);
        }
    }
}
