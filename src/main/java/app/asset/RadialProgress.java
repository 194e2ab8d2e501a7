/*
 * Draws by fanning the remaining arc into triangles from the box centre. Each triangle is clipped
 * to one 45-degree octant, so its outer edge lies on the box border, and all of them go out as
 * quads in one batch.draw call. edgePoint writes its result to the shared point array, and only
 * the putEdge calls that follow read it, so the two must stay paired in that order. Texture
 * coordinates map the box linearly onto the region, so the uncovered part shows exactly the icon
 * underneath.
 */
package app.asset;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A pie-shaped cut of a texture region, drawn by hand (it is not an Actor): the skill slot's
 * cooldown cover. drawArc(batch, x, y, width, height, angle) draws the region over the box with
 * the first angle degrees cut away, measured clockwise from twelve o'clock. With the elapsed
 * share of the cooldown as the angle, the cover starts whole and uncovers the icon clockwise until
 * it is gone at 360.
 */
public class RadialProgress {
    private final TextureRegion region;
    private final Color color = new Color(Color.WHITE);
    // Up to 9 pieces (one per 45 degrees, plus the piece cut at the start angle), each drawn as a
    // quad of 4 vertices of 5 floats: x, y, packed color, u, v.
    private final float[] vertices = new float[9 * 20];
    /**
     * Scratch output of edgePoint, read by the putEdge calls that directly follow it.
     */
    private final float[] point = new float[2];

    public RadialProgress(TextureRegion region) {
        this.region = region;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public void drawArc(Batch batch, float x, float y, float width, float height, float angle) {
        // At 360 or more the cover is fully gone; returning here also avoids a draw call with no
        // vertices.
        if (angle >= 360f) {
            return;
        }
        if (angle < 0f) {
            angle = 0f;
        }
        float packed = color.toFloatBits();
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        float uc = (region.getU() + region.getU2()) / 2f;
        float vc = (region.getV() + region.getV2()) / 2f;
        int n = 0;
        float from = angle;
        while (from < 360f) {
            // Each piece ends at the next multiple of 45 degrees, so both of its edge points lie on
            // the same side of the box and the piece is a plain triangle.
            float to = Math.min(360f, (float) Math.floor(from / 45f) * 45f + 45f);
            int i = n * 20;
            putVertex(i, cx, cy, packed, uc, vc);
            edgePoint(from);
            putEdge(i + 5, cx, cy, width, height, packed);
            edgePoint(to);
            putEdge(i + 10, cx, cy, width, height, packed);
            // The triangle is sent as a quad whose fourth vertex repeats the third, because point
            // still holds the edge point of the to angle.
            putEdge(i + 15, cx, cy, width, height, packed);
            n++;
            from = to;
        }
        // The count is in floats: 20 per piece.
        batch.draw(region.getTexture(), vertices, 0, n * 20);
    }

    /**
     * Leaves in point the place where the ray at this angle (clockwise from up) leaves the square
     * from -1 to 1.
     */
    private void edgePoint(float degrees) {
        double r = Math.toRadians(degrees);
        float dx = (float) Math.sin(r);
        float dy = (float) Math.cos(r);
        // Dividing by the larger component pushes the unit direction out to the square's border.
        // For example, 45 degrees gives (0.707, 0.707) / 0.707 = (1, 1), the corner, and 90
        // degrees gives (1, 0).
        float m = Math.max(Math.abs(dx), Math.abs(dy));
        point[0] = dx / m;
        point[1] = dy / m;
    }

    private void putEdge(int i, float cx, float cy, float width, float height, float packed) {
        float px = point[0];
        float py = point[1];
        // px from -1 to 1 maps linearly onto getU to getU2, so the box's left edge samples the
        // region's left edge.
        float u = region.getU() + (region.getU2() - region.getU()) * (px + 1f) / 2f;
        // v runs downwards in the texture, so the top of the box (py = 1) takes region.getV().
        float v = region.getV2() + (region.getV() - region.getV2()) * (py + 1f) / 2f;
        putVertex(i, cx + px * width / 2f, cy + py * height / 2f, packed, u, v);
    }

    private void putVertex(int i, float vx, float vy, float packed, float u, float v) {
        vertices[i] = vx;
        vertices[i + 1] = vy;
        vertices[i + 2] = packed;
        vertices[i + 3] = u;
        vertices[i + 4] = v;
    }
}
