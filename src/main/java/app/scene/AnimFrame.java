/*
 * Refers to one range of a mesh together with its computed bounds. matches and equals compare mesh
 * identity and the three grid integers; they ignore position, size, name and scale.
 */
package app.scene;

import com.badlogic.gdx.math.collision.BoundingBox;

import com.badlogic.gdx.graphics.Mesh;

import com.badlogic.gdx.math.Vector3;

public class AnimFrame {
    private static final BoundingBox scratch;

    public Mesh atlasRegion;

    public int gridX, gridY, span;
    public final Vector3 position = new Vector3();
    public final Vector3 size = new Vector3();
    public String name;
    /**
     * Stays -1 until updateBounds runs.
     */
    public float scale = -1;

    public boolean matches (AnimFrame other) {
        return other == this || other != null && other.atlasRegion == atlasRegion && other.gridX == gridX &&
                other.gridY == gridY && other.span == span;
    }

    static {
        scratch = new BoundingBox();
    }

    public void updateBounds() {
        // gridY is passed as the offset and span as the count to Mesh.calculateBoundingBox, so
        // gridX plays no part in the bounds. One static box is reused for every call.
        atlasRegion.calculateBoundingBox(scratch, this.gridY, this.span);
        scratch.getCenter(position);
        // size holds half-extents, and scale is their length: the radius of a sphere around the
        // centre that encloses the box.
        scratch.getDimensions(this.size).scl(0.5f);
        this.scale = this.size.len();
    }

    @Override
    public boolean equals(Object arg0) {
        if (arg0 == null) return false;
        if (arg0 == this) return true;
        if (!(arg0 instanceof AnimFrame)) return false;
        return matches((AnimFrame)arg0);
    }

    public AnimFrame() {

    }

}
