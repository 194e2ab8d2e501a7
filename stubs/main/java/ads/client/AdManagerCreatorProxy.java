// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: the proxy of the ad manager creator.
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.il;

public final class AdManagerCreatorProxy extends il {
    AdManagerCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdManagerCreator");
    }
}
