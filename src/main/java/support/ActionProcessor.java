/*
 * A single process-wide instance wraps a lock-free concurrent queue. Any thread may call post, and
 * the consumer polls and runs one action at a time, so actions run in the order they were posted,
 * on the consumer's thread.
 */
package support;

import app.sound.SaveData;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The queue of work for the render thread. Any thread may post an action; the screen takes one
 * per frame with pollAction and runs it with process (MainScreen2.removeDeadObjects).
 */
public final class ActionProcessor {
    private static final ActionProcessor instance = new ActionProcessor();

    private final ConcurrentLinkedQueue<PendingAction> queue = new ConcurrentLinkedQueue<>();

    private ActionProcessor() {
    }

    public static ActionProcessor getInstance() {
        return instance;
    }

    public void post(PendingAction action) {
        queue.add(action);
    }

    /**
     * The oldest action not yet taken, or null when there is none.
     */
    public PendingAction pollAction() {
        return queue.poll();
    }

    /**
     * Runs the action at once on the calling thread; this method adds no queuing of its own.
     */
    public void process(PendingAction action, SaveData saveData) {
        action.run(saveData);
    }
}
