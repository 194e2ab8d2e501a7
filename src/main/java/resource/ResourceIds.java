/*
 * Holds one mutable static integer id, layoutId, read through the class.
 */
package resource;

public final class ResourceIds {

    public static int layoutId = 2131623963;
}
