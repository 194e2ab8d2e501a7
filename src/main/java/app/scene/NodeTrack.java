package app.scene;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Each key list stays null for a channel the track does not animate.
 */
public class NodeTrack {
    public SceneNode node;
    public Array<Keyframe<Vector3>> positionKeys = null;
    public Array<Keyframe<Quaternion>> rotationKeys = null;
    public Array<Keyframe<Vector3>> scaleKeys = null;
}
