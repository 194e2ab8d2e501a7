// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here), under the obfuscated name that ads.client uses: the base of binder proxies.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class il implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected il(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A new request parcel that starts with this interface's token. */
    protected final Parcel q0() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends a call and returns its reply, with any remote exception raised here. */
    protected final Parcel J0(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** Sends a call whose reply carries nothing but the exception status. */
    protected final void K0(int code, Parcel data) {
        J0(code, data).recycle();
    }
}
