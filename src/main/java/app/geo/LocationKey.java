/*
 * Marker type for locations, with NoLocation as its stateless singleton.
 */
package app.geo;

public interface LocationKey {
	final class NoLocation implements LocationKey {
		public static final NoLocation INSTANCE = new NoLocation();

		private NoLocation() {
		}
	}
}
