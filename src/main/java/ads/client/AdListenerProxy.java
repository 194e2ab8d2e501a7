/*
 * Sends ad listener callbacks across a Binder to the object that registered under the IAdListener
 * descriptor. Each method takes a Parcel from q0, writes any argument into it, and passes it to K0
 * with a fixed integer code. The codes run from 1 (loaded) to 9 (swipe gesture). The receiving
 * side must decode the same numbers, so changing one reroutes that callback.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.il;
import com.google.android.gms.internal.ads.kl;

public final class AdListenerProxy extends il implements AdListener{

    /**
     * The descriptor string given to the superclass must match the one the remote listener was
     * registered under.
     */
    AdListenerProxy(IBinder binder) {
      super(binder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdFailedToLoad(int code) {
      Parcel data = this.q0();
      // The error code is the only payload, written as one int after whatever q0 put in the
      // Parcel.
      data.writeInt(code);
      this.K0(2, data);
    }

    @Override
    public final void onAdOpened() {
      this.K0(6, this.q0());
    }

    @Override
    public final void onAdLeftApplication() {
      this.K0(4, this.q0());
    }

    @Override
    public final void onAdClicked() {
      this.K0(7, this.q0());
    }

    @Override
    public final void onAdClosed() {
      this.K0(3, this.q0());
    }

    @Override
    public final void onAdLoaded() {
      this.K0(1, this.q0());
    }

    @Override
    public final void onAdSwipeGesture() {
      this.K0(9, this.q0());
    }

    @Override
    public final void onAdImpression() {
      this.K0(5, this.q0());
    }

    @Override
    public final void onPaidEvent(PaidEventParcel event) {
      Parcel data = this.q0();
      // The PaidEventParcel is written by kl.d before the transaction is sent as code 8.
      kl.d(data, event);
      this.K0(8, data);
    }
}
