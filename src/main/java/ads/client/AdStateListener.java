/*
 * Plain callback interface with one parameterless method, onAdEvent.
 */
package ads.client;

public interface AdStateListener {

    void onAdEvent();
}
