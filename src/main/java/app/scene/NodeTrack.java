package app.scene;

import math.Rotation;
import math.Vector;

/**
 * Each key list stays null for a channel the track does not animate.
 */
public class NodeTrack {
    public SceneNode node;
    public utils.Stage<Keyframe<Vector>> positionKeys = null;
    public utils.Stage<Keyframe<Rotation>> rotationKeys = null;
    public utils.Stage<Keyframe<Vector>> scaleKeys = null;
}
