/*
 * Binder interface of factory methods, each returning a new remote ad object built from one to
 * three IObjectWrapper arguments. Most methods also take a w50 provider and an int value. Banner,
 * search, interstitial and lite ads additionally take an AdRequestParcel and a name. ClientApiStub
 * reads these arguments from incoming Parcels and dispatches each transaction code to one of these
 * methods.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.cg0;
import com.google.android.gms.internal.ads.ed0;
import com.google.android.gms.internal.ads.ex;
import com.google.android.gms.internal.ads.f90;
import com.google.android.gms.internal.ads.m10;
import com.google.android.gms.internal.ads.m90;
import com.google.android.gms.internal.ads.nc0;
import com.google.android.gms.internal.ads.o10;
import com.google.android.gms.internal.ads.w50;
import com.google.android.gms.internal.ads.zw;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface ClientApi extends IInterface {

    IAdLoader createAdLoader(IObjectWrapper wrapper, int value);

    ed0 createRewardedAd(IObjectWrapper wrapper, String name, w50 provider, int value);

    nc0 createNativeAd(IObjectWrapper wrapper, w50 provider, int value);

    zw createAdOverlay(IObjectWrapper first, IObjectWrapper second);

    ex createInterstitialAdView(IObjectWrapper first, IObjectWrapper second, IObjectWrapper third);

    IAdManager createAdManager(IObjectWrapper wrapper, w50 provider, int value);

    /**
     * createBannerAd, createSearchAd and createInterstitialAd share an identical parameter list
     * and are decoded the same way by the stub. Only the transaction code (2, 13 and 1) tells them
     * apart.
     */
    IAdView createBannerAd(IObjectWrapper wrapper, AdRequestParcel request, String name, w50 provider, int value);

    IAdView createSearchAd(IObjectWrapper wrapper, AdRequestParcel request, String name, w50 provider, int value);

    IAdView createInterstitialAd(IObjectWrapper wrapper, AdRequestParcel request, String name, w50 provider, int value);

    /**
     * This is the only factory that also receives a listener, an m10, read last from the Parcel
     * after the int.
     */
    o10 createNativeAdView(IObjectWrapper wrapper, w50 provider, int value, m10 listener);

    IAppOpenAd createAppOpenAd(IObjectWrapper wrapper, String name, w50 provider, int value);

    cg0 createVideoController(IObjectWrapper wrapper, w50 provider, int value);

    /**
     * Unlike the other AdRequestParcel factories, this one takes no w50 provider, so the stub
     * reads no provider binder for code 10.
     */
    IAdView createLiteAd(IObjectWrapper wrapper, AdRequestParcel request, String name, int value);

    f90 createAdInspector(IObjectWrapper wrapper, w50 provider, int value);

    m90 createAdSettings(IObjectWrapper wrapper);
}
