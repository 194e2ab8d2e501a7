// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here), under the obfuscated name that ads.client uses: the stub side of w50.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class v50 {
    private v50() {
    }

    /** The local w50 behind a binder, else a proxy that forwards to it. */
    public static w50 z6(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("w50");
        return local instanceof w50 ? (w50) local : () -> binder;
    }
}
