package app.game;

import app.ads.AdmobIntegrator;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * How the launcher starts the game: the Android backend's settings, and what the game reads about
 * its build (market id, version) and the device (language, country).
 */
public class BuildConfig extends AndroidApplicationConfiguration {
    public AdmobIntegrator adListener;
    public String marketId = "";
    public String versionName = "";
    public String language = "";
    public String country = "";
}
