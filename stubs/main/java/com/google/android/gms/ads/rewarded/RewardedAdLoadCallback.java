// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (play-services-ads is not
// served by any registry here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(RewardedAd ad) {
    }
}
