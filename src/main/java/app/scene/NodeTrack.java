/*
 * Animation keys for one node; the position, rotation and scale lists each default to null.
 */
package app.scene;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.utils.Array;

public class NodeTrack {
    public SceneNode node;
    public Array<NodeKeyframe<Vector3>> positionKeys = null;
    public Array<NodeKeyframe<Quaternion>> rotationKeys = null;
    public Array<NodeKeyframe<Vector3>> scaleKeys = null;
}
