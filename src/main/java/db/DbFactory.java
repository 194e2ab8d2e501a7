/*
 * Builds DbConnection objects from the running libGDX application. That application must be the
 * Android backend, because the connection needs an Android Context. No file is touched here: the
 * first open(), execute or query creates it.
 */
package db;

import android.content.Context;

import app.game.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;

/**
 * Opens the game's SQLite databases. They live in the Android application's database folder
 * (databases/ in the app's data directory), the place the platform's SQLiteOpenHelper uses.
 */
public final class DbFactory {

    private DbFactory() {
    }

    /**
     * Returns a connection to the named database of the application the game runs in. The file is
     * made when the connection is first opened. createScript holds the statements that set up its
     * tables and upgradeScript those that bring a file of an older version up to version; both
     * are separated by ';', and either may be empty.
     */
    public static DbConnection open(MainGame game, String name, int version, String createScript, String upgradeScript)
            throws DbException {
        // On any other backend, Gdx.app is not an AndroidApplicationBase, so the call fails with a
        // DbException rather than a ClassCastException.
        if (!(Gdx.app instanceof AndroidApplicationBase)) {
            throw new DbException("The save database needs the Android application the game runs in.");
        }
        Context context = ((AndroidApplicationBase) Gdx.app).getContext();
        // The helper gets the application context, which outlives any single activity.
        return new DbConnection(context.getApplicationContext(), name, version, createScript, upgradeScript);
    }
}
