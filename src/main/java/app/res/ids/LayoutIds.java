/*
 * Integer resource identifiers for three layouts, kept as compile-time constants.
 */
package app.res.ids;

public final class LayoutIds {
	public static final int LAYOUT_A = 2130968627;
	public static final int LAYOUT_B = 2130969234;
	public static final int LAYOUT_C = 2130969471;
}
