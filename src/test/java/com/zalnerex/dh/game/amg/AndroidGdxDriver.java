/*
 * Drives a libGDX Android app by hand in tests. start installs a stub GL and calls the surface
 * callbacks once, and frames calls onDrawFrame n times. touch and back dispatch Android events to
 * the game view, and each is followed by one frame so the queued input gets handled. start must
 * come before any frames or input.
 */
package com.zalnerex.dh.game.amg;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.khronos.opengles.GL10;

import stubgl.StubGL;

/**
 * Plays the part of the GL thread that never runs under Robolectric: it creates the surface (which
 * runs the game's create and resize), draws frames, and sends taps and the back key through the
 * game view as the device would.
 */
public class AndroidGdxDriver {
    private final AndroidGraphics graphics;
    private final View view;
    /**
     * A dynamic proxy stands in for GL10: methods returning String get a fixed version text, and
     * every other call returns null.
     */
    private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, m, a) -> m.getReturnType() == String.class ? "OpenGL ES 2.0 stub" : null);

    public AndroidGdxDriver(AndroidApplication app) {
        graphics = (AndroidGraphics) app.getGraphics();
        view = graphics.getView();
        // Robolectric's media player plays any file given a length (music is only started and stopped)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public AndroidGdxDriver start(int width, int height) {
        // The GL20 stub is set before onSurfaceCreated, because surface creation runs the game's
        // create.
        graphics.setGL20(StubGL.create());
        graphics.onSurfaceCreated(gl10, null);
        // onSurfaceChanged passes the screen size that the game's resize receives.
        graphics.onSurfaceChanged(gl10, width, height);
        return this;
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            graphics.onDrawFrame(gl10);
        }
    }

    public void tap(float x, float y) {
        // A tap is a down and then an up at the same point, each followed by one frame.
        touch(true, x, y);
        touch(false, x, y);
    }

    /** A finger goes down on (or lifts from) the screen, and a frame is drawn. */
    public void touch(boolean down, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
        frames(1);
    }

    /**
     * Back is sent as a key down and then a key up, then one frame is drawn so the game sees it.
     */
    public void back() {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(1);
    }
}
