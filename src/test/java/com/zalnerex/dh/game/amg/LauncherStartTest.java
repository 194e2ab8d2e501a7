/*
 * Starts the launcher signed in and samples the loading screen's label on every awaited frame
 * until the main screen appears, then prints a compressed trace of the label and a shallow actor
 * tree and checks that the asset manager has finished with no error toast.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.asset.Assets;
import app.asset.GameUtils;
import app.game.MainGame;
import app.ui2.LoadingScreen;
import app.ui2.MainScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start as the device runs it, for a returning player (signed in to Google and
 * Play Games) against the game server stand-in: the loading screen loads every asset to 100% with
 * no missing file and opens the main screen. It prints the screens reached, what the loading
 * screen's label showed, and the actors on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void startLoadsEverythingAndOpensTheMainScreen() throws Exception {
        try (GameHarness h = new GameHarness().launchSignedIn()) {
            assertTrue(h.launcher.getApplicationListener() instanceof MainGame);
            // The launcher itself is stored as GameUtils.config.
            assertSame(h.launcher, GameUtils.config);
            LoadingScreen loading = (LoadingScreen) h.screen();
            System.out.println("Screen: LoadingScreen");
            List<String> shown = new ArrayList<>();
            h.await(() -> {
                // The progress label is picked out as the text actor at y = 70 on the loading
                // screen's second stage.
                Actor label = GameHarness.find(loading.stage2.getRoot(), a -> a.getY() == 70 && GameHarness.text(a) != null);
                // Trailing dots are stripped, so growing dots on the same word do not count as new
                // entries, and an entry that repeats the one before it is skipped.
                String text = label == null ? "" : GameHarness.text(label).replaceAll("\\.+$", "");
                if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                    shown.add(text);
                }
                return h.screen() instanceof MainScreen;
            }, 30, "the main screen");
            List<String> steps = new ArrayList<>();
            for (String text : shown) {
                // A run of percentages keeps only its first value: Loading, 10%, 40%, Ready, 90%,
                // 100% gives Loading, 10%, Ready, 90%.
                if (!text.endsWith("%") || steps.isEmpty() || !steps.get(steps.size() - 1).endsWith("%")) {
                    steps.add(text);
                }
            }
            // The last shown text is appended on its own, so the closing percentage appears even
            // when the run rule dropped it.
            System.out.println("Loading: " + String.join(" .. ", steps) + " .. " + shown.get(shown.size() - 1));
            System.out.println("Screen: MainScreen");
            // getProgress is a fraction from 0 to 1, scaled here to a whole percent.
            System.out.println("Assets loaded: " + Math.round(Assets.manager.getProgress() * 100) + "%");
            // A depth of 2 prints the root, its children and their children.
            print(h.stage().getRoot(), "  ", 2);

            assertEquals("100%", shown.get(shown.size() - 1));
            assertEquals(0, Assets.manager.getQueuedAssets());
            assertTrue(Assets.manager.isFinished());
            assertNull("no loading error", GameHarness.toast());
        }
    }

    /** The actors under actor, depth levels down. */
    static void print(Actor actor, String indent, int depth) {
        // Only actors with text get a quoted suffix, and unnamed actors print their class alone.
        String text = GameHarness.text(actor) != null ? " \"" + GameHarness.text(actor) + "\"" : "";
        System.out.println(indent + actor.getClass().getSimpleName() + (actor.getName() != null ? " " + actor.getName() : "") + text);
        // Recursion stops at a depth of 0 or at an actor that is not a Group, and the depth drops
        // by one per level.
        if (actor instanceof Group && depth > 0) {
            for (Actor child : ((Group) actor).getChildren()) {
                print(child, indent + "  ", depth - 1);
            }
        }
    }
}
