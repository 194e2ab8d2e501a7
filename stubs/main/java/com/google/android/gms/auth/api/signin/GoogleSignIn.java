// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth is not served
// by any registry here). No Google account can sign in on this machine: the sign-in screen always
// comes back cancelled (12501) unless a test has put an account on the device with addAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount deviceAccount;
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** Stand-in control for tests: the account that the next sign-in picks (null: none). */
    public static void addAccount(String id) {
        // Any non-null id gives an empty account; the id itself is not kept.
        deviceAccount = id == null ? null : new GoogleSignInAccount();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account that the sign-in screen (getSignInIntent) returned. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored.
        if (deviceAccount == null) {
            return Tasks.forException(new ApiException(12501));
        }
        signedIn = deviceAccount;
        return Tasks.forResult(signedIn);
    }
}
