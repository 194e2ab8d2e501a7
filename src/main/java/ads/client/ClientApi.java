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

/**
 * The order of each method's arguments matches the order in which ClientApiStub.y6 reads them from
 * the parcel.
 */
public interface ClientApi extends IInterface {

    IAdLoader createAdLoader(remote.RemoteObject wrapper, int value);

    ed0 createRewardedAd(remote.RemoteObject wrapper, String name, w50 provider, int value);

    nc0 createNativeAd(remote.RemoteObject wrapper, w50 provider, int value);

    /**
     * createAdOverlay and createInterstitialAdView take only wrapped objects, with no provider or
     * int.
     */
    zw createAdOverlay(remote.RemoteObject first, remote.RemoteObject second);

    ex createInterstitialAdView(remote.RemoteObject first, remote.RemoteObject second, remote.RemoteObject third);

    IAdManager createAdManager(remote.RemoteObject wrapper, w50 provider, int value);

    IAdView createBannerAd(remote.RemoteObject wrapper, AdRequestParcel request, String name, w50 provider, int value);

    IAdView createSearchAd(remote.RemoteObject wrapper, AdRequestParcel request, String name, w50 provider, int value);

    IAdView createInterstitialAd(remote.RemoteObject wrapper, AdRequestParcel request, String name, w50 provider, int value);

    o10 createNativeAdView(remote.RemoteObject wrapper, w50 provider, int value, m10 listener);

    IAppOpenAd createAppOpenAd(remote.RemoteObject wrapper, String name, w50 provider, int value);

    cg0 createVideoController(remote.RemoteObject wrapper, w50 provider, int value);

    /**
     * Unlike the other request-based methods, createLiteAd takes no provider.
     */
    IAdView createLiteAd(remote.RemoteObject wrapper, AdRequestParcel request, String name, int value);

    f90 createAdInspector(remote.RemoteObject wrapper, w50 provider, int value);

    m90 createAdSettings(remote.RemoteObject wrapper);
}
