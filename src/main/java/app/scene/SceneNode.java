/*
 * A transform tree node. It builds a local matrix from position, rotation and scale, and a world
 * matrix from its parent's world matrix. updateTransforms must run top-down so each child reads
 * its parent's already updated world matrix. Children are owned through addChildAt and
 * removeChild, which keep each child's parent link in step.
 */
package app.scene;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Array;

public class SceneNode {
    public String name;
    public boolean visible = true;
    public final Vector3 localPosition = new Vector3();
    public final Quaternion localRotation = new Quaternion(0, 0, 0, 1);
    public final Vector3 localScale = new Vector3(1, 1, 1);
    public final Matrix4 localTransform = new Matrix4();
    public final Matrix4 worldTransform = new Matrix4();
    protected SceneNode parent;
    private final Array<SceneNode> children = new Array<>(2);
    
    public boolean dirty;
    public Array<BoneBinding> actions = new Array<>(2);
    
    /**
     * Checks every direct child before going any deeper, so a shallower match wins. The recursion
     * goes depth-first through each child in order.
     */
    public static SceneNode findChild(Array<SceneNode> parent, final String name, boolean recursive, boolean isCaseInsensitive) {
        final int s = parent.size;
        if (isCaseInsensitive) {
            for (int i = 0; i < s; ++i) {
                final SceneNode node = parent.get(i);
                if (node.name.equalsIgnoreCase(name)) return node;
            }
        } else {
            for (int i = 0; i < s; ++i) {
                final SceneNode node = parent.get(i);
                if (node.name.equals(name)) return node;
            }
        }
        if (recursive) {
            for (int i = 0; i < s; ++i) {
                SceneNode node = findChild(parent.get(i).children, name, true, isCaseInsensitive);
                if (node != null) return node;
            }
        }
        return null;
    }

    public <T extends SceneNode> int indexOf(final T node) {
        return children.indexOf(node, true);
    }
    
    /**
     * Each bone matrix becomes the bone node's world transform multiplied by its stored pose
     * matrix, so world transforms must be current first.
     */
    public void updateActions(boolean resetParentNode) {
        for (BoneBinding action : this.actions) {
            final ArrayMap<SceneNode, Matrix4> transformMap = action.pose;
            if (transformMap == null) continue;
            final Matrix4[] transforms = action.boneTransforms;
            if (transforms == null) continue;
            final int size = transformMap.size;
            // Bindings whose pose map and matrix array differ in size, or that lack either one,
            // are skipped without an error.
            if (size != transforms.length) continue;
            for (int i = 0; i < size; ++i) {
                transforms[i].set(transformMap.keys[i].worldTransform).mul(transformMap.values[i]);
            }
        }
        if (resetParentNode) {
            // recursive children
            for (SceneNode child : this.children) {
                child.updateActions(true);
            }
        }
    }

    public Matrix4 computeLocalTransform() {
        // While dirty is true, localTransform is kept as it stands rather than rebuilt from
        // position, rotation and scale.
        if (!dirty) localTransform.set(this.localPosition, this.localRotation, this.localScale);
        return this.localTransform;
    }

    public void updateTransforms(boolean isCheckDirty) {
        this.computeLocalTransform();
        
        // The world matrix is computed before any child is visited, because each child multiplies
        // by it.
        getWorldTransform();
        
        if (isCheckDirty) {
            // recursive children
            for (SceneNode child : this.children) {
                child.updateTransforms(true);
            }
        }
    }

    public Matrix4 getWorldTransform() {
        // A hidden node or a root uses its local matrix as its world matrix, so a hidden node is
        // placed as though it had no parent.
        if (this.visible && this.parent != null) {
            this.worldTransform.set(this.parent.worldTransform).mul(this.localTransform);
        } else {
            this.worldTransform.set(this.localTransform);
        }
        return this.worldTransform;
    }

    public SceneNode getParent() {
        return this.parent;
    }

    public <T extends SceneNode> int addChildAt(int index, final T node) {
        SceneNode p = this;
        // Walks up the ancestors so that a node cannot become a child of itself or of one of its
        // descendants.
        while (p != null) {
            if (p == node) {
                throw new GdxRuntimeException("Cannot add a parent as a child");
            }
            p = p.getParent();
        }

        // A node that already has a parent is detached first, so it is never listed under two
        // parents.
        final SceneNode nodeParent = node.getParent();
        if (nodeParent != null) {
            if (!nodeParent.removeChild(node)) {
                throw new GdxRuntimeException("Could not remove child from its current parent");
            }
        }

        // An index that is negative or not less than the size appends the node; the returned value
        // is the index actually used.
        if (index >= 0 && index < children.size) {
            children.insert(index, node);
        } else {
            index = children.size;
            children.add(node);
        }

        node.parent = this;
        return index;
    }

    public <T extends SceneNode> boolean removeChild(final T node) {
        // Removal compares by identity and returns false when the node is not a direct child.
        if (!children.removeValue(node, true)) return false;
        node.parent = null;
        return true;
    }
}
