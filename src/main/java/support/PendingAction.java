/*
 * A single-method callback, so actions can be posted as lambdas that take the save data.
 */
package support;

import app.sound.SaveData;

/**
 * Work handed to the render thread through ActionProcessor. It runs there, one action per frame,
 * with the screen's save data.
 */
public interface PendingAction {
    void run(SaveData saveData);
}
