// Stand-in for com.google.android.gms.games.GamesSignInClient (play-services-games is not served by
// any registry here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        boolean in = PlayGames.playerId != null;
        return Tasks.forResult(() -> in);
    }

    /** The sign-in dialog: it can only succeed for the player a test has set. */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }
}
