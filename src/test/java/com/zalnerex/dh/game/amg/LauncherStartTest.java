package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.asset.GameUtils;
import app.game.MainGame;
import app.ui2.LoadingScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start as the device runs it; it prints the screen reached and the actors on it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherStartsMainGameOnTheLoadingScreen() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        new AndroidGdxDriver(launcher).start(720, 1280).frames(2);

        assertTrue(launcher.getApplicationListener() instanceof MainGame);
        MainGame game = (MainGame) launcher.getApplicationListener();
        assertTrue(game.getScreen() instanceof LoadingScreen);
        assertSame(launcher, GameUtils.config);

        LoadingScreen screen = (LoadingScreen) game.getScreen();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Assets loaded: " + Math.round(app.asset.Assets.manager.getProgress() * 100) + "%");
        print(screen.stage2.getRoot(), "  ");
    }

    static void print(Actor actor, String indent) {
        String text = actor instanceof Label ? " \"" + ((Label) actor).getText() + "\"" : "";
        System.out.println(indent + actor.getClass().getSimpleName() + (actor.getName() != null ? " " + actor.getName() : "") + text);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                print(child, indent + "  ");
            }
        }
    }
}
