/*
 * Client-side forwarder for PaidEventListener over a Binder. isPaidEventEnabled sends code 2 and
 * reads a boolean from the reply. onPaidEvent writes an AdValueParcel and sends code 1 with no
 * reply read.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.il;
import com.google.android.gms.internal.ads.kl;

public final class PaidEventListenerProxy extends il implements PaidEventListener {
    
     PaidEventListenerProxy(IBinder binder) {
      super(binder, "com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public final boolean isPaidEventEnabled() {
      Parcel reply = this.J0(2, this.q0());
      boolean enabled = kl.g(reply);
      // The reply Parcel is recycled after the boolean is read, so it must not be touched again.
      reply.recycle();
      return enabled;
    }

    @Override
    public final void onPaidEvent(AdValueParcel value) {
      Parcel data = this.q0();
      kl.d(data, value);
      this.K0(1, data);
    }
}
