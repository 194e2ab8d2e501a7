/*
 * Keeps the callback for one reward only. onRewarded clears the field before it calls the
 * callback, so a second onRewarded does nothing until the screen sets a new callback.
 */
package app.asset;

/**
 * Relays a rewarded ad's reward to the game: the screen that shows the ad puts its callback here
 * first, and the launcher calls onRewarded when the viewer has earned the reward.
 */
public class RewardListener {
    public InputCallback callback;

    public void onRewarded() {
        InputCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onSuccess("");
        }
    }
}
