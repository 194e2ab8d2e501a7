// Stand-in for com.google.android.gms.games.Player (play-services-games is not served by any registry here).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
