/*
 * Plays the game as a player does inside Robolectric. The constructor starts a GameServer and
 * points the amg.server property at it, and launch() starts AndroidLauncher with its GL driver.
 * The other methods tap, hold, scroll and type through screen coordinates. Lookups walk the actor
 * trees of the current MainScreen2's stage2 and then overlayStage, matching an actor by name,
 * shown text or atlas region, with buttons first. Waits draw frames on real time about every 15 ms
 * and fail with the screen's texts and the last toast. A harness must be launched before any
 * screen call, and close() stops the server.
 */
package com.zalnerex.dh.game.amg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.QuestPanel;
import app.battle.ui.StateIcon;
import app.game.MainGame;
import app.pet.LoadingPopup;
import app.sound.GameSave;
import app.ui2.MainScreen;
import app.ui2.MainScreen2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;

import gameserver.GameServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's side of a run: the game server stand-in, the device (its Google account and Play
 * Games player, on the stand-ins), the launcher started as Android starts it, frames, and taps on
 * the actors the player sees. Actors are found by name, by the text they show, or by the atlas
 * region they are drawn with.
 */
public class GameHarness implements AutoCloseable {
    /**
     * Counts the harnesses made in this JVM, so each run gets its own account, player and device
     * ids; the first run gets player g1 and device d1.
     */
    private static int runs;
    public final GameServer server;
    /** The device's Google account and Play Games player id, unique to this run. */
    public final String account, player;
    /** The device's ANDROID_ID; a test may change it before a launch (another device). */
    public String device;
    public AndroidLauncher launcher;
    public AndroidGdxDriver gl;

    /** Starts the server stand-in and points the game at it; the device is signed out. */
    public GameHarness() throws IOException {
        server = new GameServer();
        server.start(0);
        System.setProperty("amg.server", server.url());
        // The count is raised before the ids are built, so ids start at 1.
        runs++;
        account = "player" + runs + "@example.com";
        player = "g" + runs;
        device = "d" + runs;
        // Both are cleared on every construction, so a sign-in from an earlier test never carries
        // over into this one.
        GoogleSignIn.addAccount(null);
        PlayGames.setPlayer(null);
    }

    /** Starts the activity (again, as restartActivity does) and draws its first frame. */
    public GameHarness launch() {
        Context app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is written on every launch, so a test that changes device before relaunch()
        // shows up as another device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        try {
            // the device's /data/data/<package> is the app's data folder
            Path link = Environment.getDataDirectory().toPath().resolve("data").resolve(app.getPackageName());
            Files.createDirectories(link.getParent());
            // The old link is deleted first because Files.createSymbolicLink fails when the path
            // already exists, which it does on a relaunch.
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, app.getDataDir().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Robolectric's setup() takes the activity through create, start and resume, as Android
        // does.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The GL driver runs a 720 by 1280 surface, and the frame drawn next gives screen() a
        // screen to return.
        gl = new AndroidGdxDriver(launcher).start(720, 1280);
        frame();
        return this;
    }

    /** A returning player: the device is signed in to Google and Play Games before the start. */
    public GameHarness launchSignedIn() {
        // The account and player are registered before the launch, so the launcher finds the
        // device already signed in when it starts.
        GoogleSignIn.addAccount(account);
        PlayGames.setPlayer(player);
        return launch();
    }

    /** A new player: taps both sign-in gates, then waits for the main screen. */
    public MainScreen toMainScreen() {
        // A harness already launched by launchSignedIn or relaunch is not launched a second time.
        if (launcher == null) {
            launch();
        }
        signInGoogle();
        signInPlayGames();
        // Up to 30 seconds of real-time frames are allowed for both sign-ins to reach the main
        // screen.
        await(() -> screen() instanceof MainScreen, 30, "the main screen");
        return (MainScreen) screen();
    }

    /** Taps "Sign in with Google" and picks the device's account on Google's sign-in screen. */
    public void signInGoogle() {
        GoogleSignIn.addAccount(account);
        // The key may match the button's name, text or atlas region, and the 10-second wait lets
        // the sign-in screen appear first.
        tap(await("btn_google_signin_light_normal_web", 10));
        // Robolectric records the started sign-in activity instead of running it; sending
        // RESULT_OK back to the launcher completes the sign-in as if the account had been picked.
        Intent signIn = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    /** Taps "Play Games Signin" with the device's player signed in to Play Games. */
    public void signInPlayGames() {
        // The player is set right before the tap, so the Play Games gate sees it at the moment of
        // the tap.
        PlayGames.setPlayer(player);
        tap(await("Play Games Signin", 10));
    }

    public MainGame game() {
        // launcher is set only by launch(), so calling this earlier throws a NullPointerException.
        return (MainGame) launcher.getApplicationListener();
    }

    public Object screen() {
        return game().getScreen();
    }

    public Stage stage() {
        // The cast fails with a ClassCastException unless the current screen is a MainScreen2, and
        // every stage-based lookup here depends on that.
        return ((MainScreen2) screen()).stage2;
    }

    /** One frame, then the UI thread's pending work (toasts, runOnUiThread). */
    public void frame() {
        // The main looper is idled after the frame, so toasts and runOnUiThread work posted during
        // the frame have run before the caller checks anything.
        gl.frames(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames (about 60 a second, timers run on real time) until the condition holds or time is up. */
    public boolean until(BooleanSupplier condition, float seconds) {
        // The deadline is in real nanoseconds; for example, 2 seconds gives end = now +
        // 2,000,000,000.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            // A finishing activity ends the wait early with one last check of the condition, so a
            // finish or relaunch does not spin on until the deadline.
            if (System.nanoTime() > end || launcher.isFinishing()) {
                return condition.getAsBoolean();
            }
            frame();
            try {
                // A 15 ms sleep plus the frame's own time gives roughly 60 frames a second, so
                // game timers on real time advance as they do for a player.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public void await(BooleanSupplier condition, float seconds, String what) {
        if (!until(condition, seconds)) {
            // The failure names the screen's class, its shown texts and the last toast, so the
            // message tells where the run stopped.
            throw new AssertionError("waited " + seconds + " s for " + what + " on " + screen().getClass().getSimpleName()
                    + " showing " + shown() + ", last toast " + toast());
        }
    }

    /** The texts the screen shows (labels, and the messages the wait popup and the message strip draw). */
    public List<String> shown() {
        List<String> texts = new ArrayList<>();
        // The callback only collects and always returns false, so find visits every visible actor
        // instead of stopping at the first.
        find(((MainScreen2) screen()).stage2.getRoot(), a -> {
            // LoadingPopup and DamageDialog keep their message in private fields, read by
            // reflection; any other actor is checked as itself.
            Actor label = a instanceof LoadingPopup ? ReflectionHelpers.getField(a, "messageLabel")
                    : a instanceof DamageDialog ? ReflectionHelpers.getField(a, "title") : a;
            // Empty labels are skipped, so a blank text never counts as shown.
            if (label instanceof Label && !text(label).isEmpty()) {
                texts.add(text(label));
            }
            return false;
        });
        return texts;
    }

    /** Frames until the screen shows the text (see shown()). */
    public void awaitShown(String text, float seconds) {
        // shown() is rebuilt on every frame, so the wait sees texts added after the call.
        await(() -> shown().contains(text), seconds, text);
    }

    /** Frames until the actor shows, and returns it. */
    public Actor await(String key, float seconds) {
        await(() -> find(key) != null, seconds, key);
        return find(key);
    }

    /**
     * Frames until the assets have loaded: the time a player takes to read a message on the
     * loading screen (its wait popup needs the effect atlas, fonts and sounds).
     */
    public void awaitLoaded() {
        // Polled once per frame for up to 30 seconds.
        await(() -> Assets.manager.isFinished(), 30, "the assets");
    }

    /** Frames for a while (the player waits). */
    public void idle(float seconds) {
        // A condition that never holds makes until() draw frames for the whole time; its false
        // result is ignored.
        until(() -> false, seconds);
    }

    /**
     * The visible actor on the screen's stages with this name, text or atlas region, or null; a
     * button first (the button that shows the text, not a title with the same text).
     */
    public Actor find(String key) {
        // An actor matches when its name, text or atlas region equals key; text and region return
        // null for actors without one, so those comparisons simply fail.
        Predicate<Actor> shows = a -> key.equals(a.getName()) || key.equals(text(a)) || key.equals(region(a));
        // Buttons are searched first over both stages, so a button showing a text wins over a
        // title label with the same text, even when the label comes earlier in the tree.
        Actor a = find(shows.and(b -> b instanceof Button));
        return a != null ? a : find(shows);
    }

    /** The visible actor under root with this name, text or atlas region, a button first; or null. */
    public static Actor find(Actor root, String key) {
        // The same two passes as above, limited to the subtree under root, for example a single
        // popup.
        Predicate<Actor> shows = a -> key.equals(a.getName()) || key.equals(text(a)) || key.equals(region(a));
        Actor a = find(root, shows.and(b -> b instanceof Button));
        return a != null ? a : find(root, shows);
    }

    /** The first visible actor on the screen's stages that passes the test, or null. */
    public Actor find(Predicate<Actor> test) {
        MainScreen2 s = (MainScreen2) screen();
        // stage2 is searched before overlayStage, so when both hold a match the main stage's actor
        // is returned.
        Actor a = find(s.stage2.getRoot(), test);
        return a != null ? a : find(s.overlayStage.getRoot(), test);
    }

    /** The first visible actor under root (itself included) that passes the test, or null. */
    public static Actor find(Actor actor, Predicate<Actor> test) {
        // An invisible actor hides its whole subtree, and none of its children are visited.
        if (!actor.isVisible()) {
            return null;
        }
        // The actor is tested before its children and the children in their order, depth first, so
        // the first match is the one drawn earliest.
        if (test.test(actor)) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text an actor shows: a label's, or a text button's. */
    public static String text(Actor actor) {
        // Only Label, TextButton and ImageTextButton give a text; any other actor returns null,
        // even a group that holds a label.
        if (actor instanceof Label) {
            return ((Label) actor).getText().toString();
        }
        if (actor instanceof TextButton) {
            return ((TextButton) actor).getText().toString();
        }
        return actor instanceof ImageTextButton ? ((ImageTextButton) actor).getText().toString() : null;
    }

    static String region(Actor actor) {
        // A StateIcon is read through its private normalImage, an ImageButton through its image
        // when that has a drawable, and any other Button through its style's up drawable.
        Drawable d = actor instanceof StateIcon ? ((Image) ReflectionHelpers.getField(actor, "normalImage")).getDrawable()
                : actor instanceof Image ? ((Image) actor).getDrawable()
                : actor instanceof ImageButton && ((ImageButton) actor).getImage().getDrawable() != null
                ? ((ImageButton) actor).getImage().getDrawable()
                : actor instanceof Button ? ((Button) actor).getStyle().up : null;
        // Only a drawable cut from an atlas region has a name; plain textures, other drawables and
        // null give null.
        return d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() instanceof TextureAtlas.AtlasRegion
                ? ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name : null;
    }

    /** Taps the centre of the actor through the game view, as a finger would. */
    public void tap(Actor actor) {
        // A null actor fails the test here instead of tapping nowhere.
        assertNotNull("nothing to tap", actor);
        // Local coordinates start at the actor's bottom-left corner, so half its width and half
        // its height give its centre.
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** Taps the actor at a point of its own (e.g. a popup's margin outside its panel). */
    public void tap(Actor actor, float x, float y) {
        Vector2 p = touchPoint(actor, x, y);
        // The tap goes through the GL driver at screen coordinates, and the looper is then idled
        // so UI-thread work started by the tap has run.
        gl.tap(p.x, p.y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Where a finger touches the actor on the screen: the point, or else the first point of a
     * grid over it that the stage hits (a close button half outside its popup).
     */
    private Vector2 touchPoint(Actor actor, float x, float y) {
        Stage stage = actor.getStage();
        assertNotNull("not on a stage: " + actor, stage);
        // hit() with touchable set to true returns the topmost touchable actor at the point, which
        // may be a child of the actor or something drawn over it.
        Vector2 p = actor.localToStageCoordinates(new Vector2(x, y));
        Actor hit = stage.hit(p.x, p.y, true);
        // When the point lands elsewhere, cells 1 to 24 of a 5 by 5 grid are tried at their
        // centres, cell i at column i % 5 and row i / 5. For example, i = 7 gives x = width * 2.5
        // / 5 and y = height * 1.5 / 5. The loop stops at the first cell whose hit is the actor or
        // one of its descendants.
        for (int i = 1; i < 25 && (hit == null || !hit.isDescendantOf(actor)); i++) {
            Vector2 q = actor.localToStageCoordinates(new Vector2(actor.getWidth() * (i % 5 + 0.5f) / 5, actor.getHeight() * (i / 5 + 0.5f) / 5));
            if (stage.hit(q.x, q.y, true) != null && stage.hit(q.x, q.y, true).isDescendantOf(actor)) {
                p = q;
                hit = stage.hit(q.x, q.y, true);
            }
        }
        // If no cell reaches the actor, for example because a popup covers it, the test fails and
        // names what the tap would hit.
        assertTrue("the tap on " + actor + " lands on " + hit, hit != null && hit.isDescendantOf(actor));
        // stageToScreenCoordinates turns stage coordinates into screen coordinates, whose y runs
        // down from the top.
        return stage.stageToScreenCoordinates(p);
    }

    /** Holds a finger on the actor for a while (frames on real time), then lifts it. */
    public void hold(Actor actor, float seconds) {
        Vector2 p = touchPoint(actor, actor.getWidth() / 2, actor.getHeight() / 2);
        // The finger goes down, frames run on real time while it is held so that buttons repeating
        // while pressed act, and it lifts at the same point.
        gl.touch(true, p.x, p.y);
        idle(seconds);
        gl.touch(false, p.x, p.y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the lists that hold the actor until it shows, as the player drags them. */
    public Actor scrollTo(Actor actor) {
        // Every enclosing ScrollPane is scrolled, the innermost first, so an actor inside nested
        // lists comes into view.
        for (Actor a = actor.getParent(); a != null; a = a.getParent()) {
            if (a instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) a;
                // The actor's origin in the pane's content coordinates marks the area to bring
                // into view.
                Vector2 p = actor.localToActorCoordinates(pane.getActor(), new Vector2());
                // Centred on both axes; updateVisualScroll skips the smooth scroll, so the
                // positions are final before the frame.
                pane.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight(), true, true);
                pane.updateVisualScroll();
            }
        }
        frame();
        return actor;
    }

    /** Taps the screen at a point of the main stage (e.g. outside a popup's panel, to close it). */
    public void tapAt(float x, float y) {
        // x and y are in main stage coordinates and are mapped to the screen through the stage's
        // viewport.
        Vector2 p = stage().stageToScreenCoordinates(new Vector2(x, y));
        gl.tap(p.x, p.y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void tap(String key) {
        Actor actor = find(key);
        assertNotNull("nothing shows " + key, actor);
        tap(actor);
    }

    /** Types into the system's text input dialog (Gdx.input.getTextInput) and presses OK. */
    public void type(String text) {
        // The most recent alert dialog is taken as the text input, and its view must be the
        // EditText or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no text input dialog", dialog);
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the OK button's callback, and the frame then lets the game act on
        // the text.
        shadowOf(Looper.getMainLooper()).idle();
        frame();
    }

    /** The visible actor with this name, text or atlas region that is drawn last (on top), or null. */
    public Actor findTop(String key) {
        List<Actor> all = new ArrayList<>();
        MainScreen2 s = (MainScreen2) screen();
        for (Stage stage : new Stage[]{s.stage2, s.overlayStage}) {
            // The callback gathers every match and returns false, so the whole tree is walked,
            // stage2 before overlayStage.
            find(stage.getRoot(), a -> {
                if (key.equals(a.getName()) || key.equals(text(a)) || key.equals(region(a))) {
                    all.add(a);
                }
                return false;
            });
        }
        // The last match in this walk is drawn last: the overlay stage's actors over the main
        // stage's, and a later child over an earlier one.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Closes the open popups with their close buttons (exitBtn), the top one first, as the player does. */
    public void closePopups() {
        // At most 5 taps, so an exit button that never goes away cannot loop forever; half a
        // second of frames follows each tap, so the closed popup is gone before the next check.
        for (int i = 0; i < 5 && find("exitBtn") != null; i++) {
            // findTop picks the topmost exitBtn, because the exitBtn of a popup lower in the stack
            // may be covered and would fail the hit check in touchPoint.
            tap(findTop("exitBtn"));
            idle(0.5f);
        }
    }

    /** The top popup: the last actor added to the screen's stage. */
    public Actor top() {
        // peek() returns the root's last child, the one drawn on top, and it throws if the root
        // has no children.
        return stage().getRoot().getChildren().peek();
    }

    /** Taps near the top left corner of the top popup, where a reward popup closes on a touch. */
    public void dismiss() {
        dismiss(top());
    }

    /** Taps near the top left corner of a popup, outside its panel, where popups close on a touch. */
    public void dismiss(Actor top) {
        // The tap is 20 units in from the left edge and 20 down from the top edge in the popup's
        // own coordinates, where y grows upward.
        tap(top, 20, top.getHeight() - 20);
    }

    /**
     * The first run's tutorial as a new player plays it: a tap on the battle field, a tap on the
     * quest button the finger then points at, the first quest's reward, and the quest window
     * closed. Until then the tutorial holds the back key.
     */
    public void firstSteps() {
        // The steps must run in this order, because each tap targets what the previous step
        // brought up.
        awaitLoaded();
        closePopups();
        tapAt(360, 880);
        // The quest button is found by its type, QuestPanel, not by a name or text.
        tap(find(a -> a instanceof QuestPanel));
        tap(await(GameUtils.localize("other.reward"), 5));
        closePopups();
    }

    /** Registers a nickname as the player does: profile, Register, the name field, Enter. */
    public String register(String name) {
        closePopups();
        tap("71");
        tap(await(GameUtils.localize("other.regist"), 5));
        tap(await("Inset_Grey", 5));
        type(name);
        tap(GameUtils.localize("other.input"));
        // Waits up to 10 seconds for the save's userId to become non-empty, then returns it.
        await(() -> GameSave.getInstance().getValue("userId").length() > 0, 10, "the new user id");
        return GameSave.getInstance().getValue("userId");
    }

    /** The back key. */
    public void back() {
        gl.back();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player's gems as the save holds them. */
    public static long gems() {
        // The formatted gems carry thousands commas; removing them lets Long.parseLong read
        // "1,000" as 1000.
        return Long.parseLong(GameSave.getInstance().getGemFormatted(false).replace(",", ""));
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        // Reads Robolectric's record of the toasts shown in this process.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Another start of the app in this process (restartActivity): the old activity goes. */
    public GameHarness relaunch() {
        // finish() makes any wait on the old activity stop, and launch() then builds a new one and
        // rewrites ANDROID_ID and the data-folder link; no save data is cleared.
        launcher.finish();
        return launch();
    }

    @Override
    public void close() {
        // Only the server is stopped here.
        server.stop();
    }
}
