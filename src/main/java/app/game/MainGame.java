/*
 * create runs once at start. It copies the version from the build settings, makes the one
 * SpriteBatch that screens share through the batch field, and opens the loading screen. dispose
 * lets Game hide the current screen first and then releases the batch, so no screen should keep
 * using the batch after that.
 */
package app.game;

import app.ui2.LoadingScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The libGDX game: it owns the shared sprite batch and the build settings, and opens the loading
 * screen, which leads to the main screen.
 */
public class MainGame extends Game {
    public final BuildConfig buildConfig;
    public SpriteBatch batch;
    public Stage rootStage;
    public String version = "";
    public boolean debug = false;
    public boolean devMode = false;

    public MainGame(BuildConfig buildConfig) {
        this.buildConfig = buildConfig;
    }

    @Override
    public void create() {
        version = buildConfig.versionName;
        batch = new SpriteBatch();
        setScreen(new LoadingScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
    }
}
