/*
 * Stateless singleton implementing oh0; its a method turns a raw IBinder into an
 * AdManagerCreatorProxy.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.oh0;

public final class AdManagerCreatorConverter implements oh0 {

    public static final AdManagerCreatorConverter INSTANCE = new AdManagerCreatorConverter();

    private AdManagerCreatorConverter() {}

    @Override
    public final Object a(Object binder) {
      AdManagerCreatorProxy proxy;
      if (binder == null) {
         proxy = null;
      } else {
         IInterface local = ((IBinder) binder)
                 .queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManagerCreator");
         // A null binder yields null. A same-process object is reused only if it already is an
         // AdManagerCreatorProxy; any other binder, including one whose local interface is a
         // different type, gets a new proxy.
         proxy = local instanceof AdManagerCreatorProxy ? (AdManagerCreatorProxy) local : new AdManagerCreatorProxy((IBinder) binder);
      }
      return proxy;
    }

}
