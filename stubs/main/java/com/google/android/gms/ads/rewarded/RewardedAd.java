// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (play-services-ads is not served by any
// registry here). No ad network is reached: every load gives an ad at once (unless a test calls
// failNextLoads), and showing it is watching it to the end, so the viewer earns the reward and the
// ad closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static int unfilled;
    private FullScreenContentCallback callback;

    RewardedAd() {
    }

    /** Stand-in control for tests: the next n loads find no ad to show (no fill). */
    public static void failNextLoads(int n) {
        unfilled = n;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (unfilled > 0) {
            unfilled--;
            loadCallback.onAdFailedToLoad(new LoadAdError());
            return;
        }
        // onAdLoaded runs before load returns; the SDK reports a load later, on the main thread.
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and no ad appears on screen.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        listener.onUserEarnedReward(new RewardItem() {
        });
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
