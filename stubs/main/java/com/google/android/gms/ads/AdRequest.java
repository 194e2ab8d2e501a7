// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads is not served by any registry
// here).
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
