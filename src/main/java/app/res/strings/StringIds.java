/*
 * Integer resource identifier for one string, kept as a compile-time constant.
 */
package app.res.strings;

public final class StringIds {
	public static final int STRING_A = 2131297532;
}
