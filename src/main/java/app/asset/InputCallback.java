/*
 * A callback with two branches. RewardListener, for one, always answers on the success branch,
 * passing an empty string.
 */
package app.asset;

/**
 * The answer to an asynchronous request: the success branch with its result, or the failure
 * branch with its message.
 */
public interface InputCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
