/*
 * Gathers public, mutable display settings and their starting values on a ValueDisplay subclass.
 * Callers read and write the fields directly, and the one method, getSettings, never returns
 * normally.
 */
package app.battle.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Color;

public class BattleSettings extends ValueDisplay {
    public Rectangle getSettings() {
        // Always throws a NullPointerException.
        throw null;
    }

    public Color tint = null;

    public Vector2 attributes = new Vector2();

    public char rank = 'I';

    public char grade = 'A';

    public String displayName = "";

    public String value2 = "0";

    public int count = 0;

    public boolean enabled = false;

    /**
     * Both alpha ends start at the same 0.1.
     */
    public float startAlpha = 0.1f;

    public float endAlpha = 0.1f;

    public float offsetX = 0f;
    public float offsetY = 0f;

    public float spacing = 0f;

    public boolean animated = false;

    public boolean highlighted = false;

    public boolean pressed = false;

    public float shakeX = 0f;
    public float shakeY = 0f;

    /**
     * barRatio and barHeightRatio start as fractions, 0.46 and 0.25, while barWidth and barHeight
     * start at 100.
     */
    public float barRatio = 0.46f;

    public float barHeightRatio = 0.25f;

    /**
     * Every speed starts at 0.02 except bounceSpeed, which is twice that at 0.04.
     */
    public float hoverSpeed = 0.02f;
    public float pressSpeed = 0.02f;
    public float releaseSpeed = 0.02f;
    public float fadeSpeedIn = 0.02f;
    public float fadeSpeedOut = 0.02f;
    public float scaleSpeed = 0.02f;
    public float bounceSpeed = 0.04f;
    public float bounceHeight = 0.4f;

    public float panelWidth = 300f;
    public float panelHeight = 300f;
    public float panelAlpha = 0.5f;
    public boolean showTitle = false;
    public boolean showDetail = false;
    public boolean showValue = false;
    public boolean showCount = false;
    public boolean showGrade = false;
    public boolean visible = true;
    /**
     * maxLevel has no initializer, so it starts at 0, the same as level.
     */
    public int maxLevel;
    public int level = 0;
    public int stepIndex = 0;
    public boolean locked = false;
    /**
     * These two are held as doubles, timeout 5 and elapsed 0, while the other numeric settings are
     * floats or ints.
     */
    public double timeoutSeconds = 5;
    public double elapsedSeconds = 0;

    public String defaultValue = "0";

    public float labelWidth = 10f;
    public float labelHeight = 10f;

    public float offsetLeft = 0f;
    public float offsetTop = 0f;
    public float offsetRight = 0f;

    public float iconSize = 40f;

    public float paddingX = 0f;

    public float paddingY = 0f;

    public float minWidth = 100f;

    public float minHeight = 100f;

    public float maxWidth = 100f;

    public float maxHeight = 100f;

    public float tileWidth = 100f;

    public float tileHeight = 100f;

    public float barWidth = 100;

    public float barHeight = 100;

}
