// Stand-in for com.google.android.gms.games.AuthenticationResult (play-services-games is not served by any registry here).
package com.google.android.gms.games;

public interface AuthenticationResult {
    boolean isAuthenticated();
}
