// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here), under the obfuscated name that ads.client uses: the stub side of m10.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class l10 {
    private l10() {
    }

    /** The local m10 behind a binder, else a proxy that forwards to it. */
    public static m10 z6(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("m10");
        return local instanceof m10 ? (m10) local : () -> binder;
    }
}
