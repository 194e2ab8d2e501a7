/*
 * Links an AnimFrame and a material to bone matrices, which SceneNode.updateActions fills from
 * pose.
 */
package app.scene;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.graphics.g3d.Material;

import com.badlogic.gdx.utils.ArrayMap;

public class BoneBinding {
    public AnimFrame frame;
    public Material region;
    public ArrayMap<SceneNode, Matrix4> pose;
    public Matrix4[] boneTransforms;
    public boolean applied = true;
}
