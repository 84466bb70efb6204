/*
 * Integer resource identifiers for two drawables, kept as compile-time constants.
 */
package app.res.ids;

public final class DrawableIds {
	public static final int DRAWABLE_A = 2131165352;
	public static final int DRAWABLE_B = 2131165353;
}
