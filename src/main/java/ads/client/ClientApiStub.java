/*
 * Receiving side of the ClientApi Binder interface. y6 maps a transaction code to one factory
 * method, reads that method's arguments from the incoming Parcel in the order the caller wrote
 * them, then calls the abstract factory. Subclasses supply the factories. Each handled call ends
 * by writing a no-exception marker and the returned interface into the reply through kl.f. Unknown
 * codes return false so the caller sees the transaction as unhandled.
 */
package ads.client;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.jl;
import com.google.android.gms.internal.ads.kl;
import com.google.android.gms.internal.ads.l10;
import com.google.android.gms.internal.ads.m10;
import com.google.android.gms.internal.ads.v50;
import com.google.android.gms.internal.ads.w50;
import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class ClientApiStub extends jl implements ClientApi{
    
    /**
     * Registers under the IClientApi descriptor, which proxies on the other side must use for
     * their calls to reach this stub.
     */
    public ClientApiStub() {
      super("com.google.android.gms.ads.internal.client.IClientApi");
    }

    /**
     * Code-to-factory map: 1 interstitial, 2 banner, 3 app open, 5 overlay, 6 native, 8 settings,
     * 9 loader, 10 lite, 11 interstitial view, 12 rewarded, 13 search, 14 video controller, 15
     * inspector, 16 native view, 17 ad manager. Codes 4 and 7 reply with null, and anything else
     * returns false.
     */
    @Override
    protected final boolean y6(int code, Parcel data, Parcel reply, int flags) {
      IInterface result;
      switch(code) {
         // Read order is fixed: wrapper binder, AdRequestParcel, name string, provider binder,
         // then int. A Parcel is read sequentially, so swapping two reads would hand each field
         // the wrong bytes.
         case 1: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            AdRequestParcel request = (AdRequestParcel)kl.a(data, AdRequestParcel.CREATOR);
            String name = data.readString();
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            // In every case, kl.c(data) is called once all arguments are read and before the
            // factory runs.
            kl.c(data);
            result = this.createInterstitialAd(wrapper, request, name, provider, value);
            break;
         }
         case 2: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            AdRequestParcel request = (AdRequestParcel)kl.a(data, AdRequestParcel.CREATOR);
            String name = data.readString();
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createBannerAd(wrapper, request, name, provider, value);
            break;
         }
         case 3: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            String name = data.readString();
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createAppOpenAd(wrapper, name, provider, value);
            break;
         }
         // Codes 4 and 7 read and discard the wrapper binder, then reply with no exception and a
         // null interface. They return directly, skipping the shared reply at the end.
         case 4:
         case 7: {
            IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            kl.c(data);
            reply.writeNoException();
            kl.f(reply, null);
            return true;
         }
         case 5: {
            IObjectWrapper first = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IObjectWrapper second = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            kl.c(data);
            result = this.createAdOverlay(first, second);
            break;
         }
         // Same layout as code 14, 15 and 17: wrapper binder, provider binder, int. With identical
         // argument layouts, the code is all that picks the factory.
         case 6: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createNativeAd(wrapper, provider, value);
            break;
         }
         case 8: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            kl.c(data);
            result = this.createAdSettings(wrapper);
            break;
         }
         // The loader needs only the wrapper and an int; no provider binder is read.
         case 9: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createAdLoader(wrapper, value);
            break;
         }
         // Lite ads read the same fields as banner minus the provider binder: wrapper, request,
         // name, int.
         case 10: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            AdRequestParcel request = (AdRequestParcel)kl.a(data, AdRequestParcel.CREATOR);
            String name = data.readString();
            int value = data.readInt();
            kl.c(data);
            result = this.createLiteAd(wrapper, request, name, value);
            break;
         }
         // Three wrapper binders are read in order and passed positionally as first, second and
         // third.
         case 11: {
            IObjectWrapper first = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IObjectWrapper second = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IObjectWrapper third = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            kl.c(data);
            result = this.createInterstitialAdView(first, second, third);
            break;
         }
         case 12: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            String name = data.readString();
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createRewardedAd(wrapper, name, provider, value);
            break;
         }
         case 13: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            AdRequestParcel request = (AdRequestParcel)kl.a(data, AdRequestParcel.CREATOR);
            String name = data.readString();
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createSearchAd(wrapper, request, name, provider, value);
            break;
         }
         case 14: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createVideoController(wrapper, provider, value);
            break;
         }
         case 15: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createAdInspector(wrapper, provider, value);
            break;
         }
         // The listener binder comes after the int, so it is the fourth read, unlike the provider,
         // which precedes the int.
         case 16: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            m10 listener = l10.z6(data.readStrongBinder());
            kl.c(data);
            result = this.createNativeAdView(wrapper, provider, value, listener);
            break;
         }
         case 17: {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            w50 provider = v50.z6(data.readStrongBinder());
            int value = data.readInt();
            kl.c(data);
            result = this.createAdManager(wrapper, provider, value);
            break;
         }
         // Unknown codes return false without touching the reply.
         default: {
            return false;
         }
      }

      // Every case that breaks out of the switch reaches here. The reply gets the no-exception
      // marker first and then the result, which may be null if the factory returned null.
      reply.writeNoException();
      kl.f(reply, result);
      return true;
    }
}
