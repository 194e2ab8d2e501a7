// Stand-in for com.google.android.gms.games.PlayGamesSdk (play-services-games is not served by any
// registry here).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
