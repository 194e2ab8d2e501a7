// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: the ad listener interface.
package ads.client;

import android.os.IInterface;

public interface AdListener extends IInterface {
    void onAdFailedToLoad(int code);
    void onAdOpened();
    void onAdLeftApplication();
    void onAdClicked();
    void onAdClosed();
    void onAdLoaded();
    void onAdSwipeGesture();
    void onAdImpression();
    void onPaidEvent(PaidEventParcel event);
}
