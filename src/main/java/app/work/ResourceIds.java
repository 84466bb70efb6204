/*
 * Holds a single integer resource identifier constant.
 */
package app.work;

public final class ResourceIds {
    public static final int ID = 2131034124;
}
