/*
 * A single flag that the battle screen polls to know when an actor can be recycled.
 */
package app.sound;

/**
 * A pooled battle actor that reports when it has run its course: the screen frees it to its pool
 * and detaches it once isFinished() turns true, and clearFinished() readies it for its next use.
 */
public interface Updatable {
    boolean isFinished();

    void clearFinished();
}
