/*
 * Holds one layout resource id in a mutable static int.
 */
package app.work;

public final class LayoutIds {
    public static int layoutId = 2130968581;
}
