/*
 * Produces a random jitter that decays over time, kept in static fields. shake() arms it, and
 * getOffset() accumulates time and scales the jitter linearly down to zero.
 */
package app.sound;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Shakes a popup's content: shake(strength, duration) starts a shake, and each getOffset(delta)
 * advances it and returns the offset to add to the content's rest position. The offset is a
 * random jolt whose size falls from strength to zero over the duration; after that it stays zero.
 * There is one shake at a time; a new shake replaces the running one.
 */
public final class Shaker {
    private static final Vector3 offset = new Vector3();
    private static float strength = 0f;
    private static float duration = 0f;
    private static float elapsed = 0f;

    private Shaker() {
    }

    public static void shake(float strength, float duration) {
        Shaker.strength = strength;
        Shaker.duration = duration;
        Shaker.elapsed = 0f;
    }

    /**
     * The returned vector is shared and is overwritten by the next call.
     */
    public static Vector3 getOffset(float delta) {
        elapsed += delta;
        // A non-positive duration means no shake. Resetting duration to 0 once the shake is over
        // keeps later calls at zero even though elapsed keeps growing.
        if (duration <= 0f || elapsed >= duration) {
            duration = 0f;
            return offset.set(0f, 0f, 0f);
        }
        // The fall-off is linear. With strength 10 and duration 0.5, at elapsed 0.2 the power is
        // 10 x (1 - 0.4) = 6, so x and y each fall in [-6, 6] while z stays 0.
        float power = strength * (1f - elapsed / duration);
        return offset.set(MathUtils.random(-power, power), MathUtils.random(-power, power), 0f);
    }
}
