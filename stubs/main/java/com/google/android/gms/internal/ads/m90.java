// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here), under the obfuscated name that ads.client uses: a remote interface.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface m90 extends IInterface {
}
