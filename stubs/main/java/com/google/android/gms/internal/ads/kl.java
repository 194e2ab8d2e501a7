// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here), under the obfuscated name that ads.client uses: parcel helpers.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class kl {
    /** Flags for writeToParcel. */
    public static int b = 0;

    private kl() {
    }

    /** Reads a value written by d: a presence flag, then the value. */
    public static Parcelable a(Parcel in, Parcelable.Creator<?> creator) {
        return in.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(in);
    }

    /** Fails when the call left unread data behind. */
    public static void c(Parcel in) {
        if (in.dataAvail() > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + in.dataAvail());
        }
    }

    public static void d(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, b);
        }
    }

    public static void f(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean g(Parcel in) {
        return in.readInt() != 0;
    }
}
