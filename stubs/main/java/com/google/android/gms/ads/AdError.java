// Stand-in for com.google.android.gms.ads.AdError (play-services-ads is not served by any registry
// here).
package com.google.android.gms.ads;

public class AdError {
}
