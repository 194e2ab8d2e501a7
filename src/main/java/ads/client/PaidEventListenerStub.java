/*
 * Receiving side of PaidEventListener. asInterface returns null for a null binder, the local
 * PaidEventListener when the binder lives in this process, or a PaidEventListenerProxy otherwise.
 * y6 decodes code 1 into onPaidEvent and code 2 into isPaidEventEnabled, matching the codes the
 * proxy sends. Any other code returns false.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.jl;
import com.google.android.gms.internal.ads.kl;

public abstract class PaidEventListenerStub extends jl implements PaidEventListener{
    public PaidEventListenerStub() {
      super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    public static PaidEventListener asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
         return local instanceof PaidEventListener ? (PaidEventListener)local : new PaidEventListenerProxy(binder);
      }
    }

    @Override
    protected final boolean y6(int n, Parcel in, Parcel out, int flags) {
      if (n != 1) {
         if (n != 2) {
            return false;
         } else {
            // The parameter n is reused to hold the boolean as an int: true writes 1, false writes
            // 0, after the no-exception marker.
            n = this.isPaidEventEnabled() ? 1 : 0;
            out.writeNoException();
            int flag = kl.b;
            out.writeInt(n);
            return true;
         }
      } else {
          // Code 1 decodes one AdValueParcel, calls onPaidEvent, and replies with only the
          // no-exception marker.
          AdValueParcel value = (AdValueParcel)kl.a(in, AdValueParcel.CREATOR);
          kl.c(in);
          this.onPaidEvent(value);
          out.writeNoException();
      }
        return true;
    }
}
