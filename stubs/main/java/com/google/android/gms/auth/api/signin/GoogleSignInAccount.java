// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth is not
// served by any registry here): a signed-in Google account; the game only holds it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
