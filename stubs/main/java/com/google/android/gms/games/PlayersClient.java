// Stand-in for com.google.android.gms.games.PlayersClient (play-services-games is not served by any registry here).
package com.google.android.gms.games;

public interface PlayersClient {
    com.google.android.gms.tasks.Task<Player> getCurrentPlayer();
}
