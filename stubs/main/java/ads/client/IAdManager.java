// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: a remote interface.
package ads.client;

import android.os.IInterface;

public interface IAdManager extends IInterface {
}
