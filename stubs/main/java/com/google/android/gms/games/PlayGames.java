// Stand-in for com.google.android.gms.games.PlayGames (play-services-games is not served by any
// registry here). Nobody is signed in to Play Games on this machine unless a test calls setPlayer.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    static String playerId;

    private PlayGames() {
    }

    /** Stand-in control for tests: the signed-in player's id (null: signed out). */
    public static void setPlayer(String id) {
        playerId = id;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> playerId == null ? Tasks.forException(new IllegalStateException("Not signed in"))
                : Tasks.forResult(() -> playerId);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
