package app.scene;

import com.badlogic.gdx.math.Matrix4;

import render.RenderMaterial;

import utils.KeyedArray;

public class BoneBinding {
    public AnimFrame frame;
    public RenderMaterial region;
    /**
     * Entries pair by index with boneTransforms, and a length mismatch makes updateActions skip
     * this binding.
     */
    public KeyedArray<SceneNode, Matrix4> pose;
    public Matrix4[] boneTransforms;
    public boolean applied = true;
}
