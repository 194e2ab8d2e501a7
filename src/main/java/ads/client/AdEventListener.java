/*
 * Binder-capable callback interface with a single parameterless method, notifyEvent.
 */
package ads.client;

import android.os.IInterface;

public interface AdEventListener extends IInterface{

    void notifyEvent();

}
