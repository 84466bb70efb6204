/*
 * Supplies a Location through one accessor for implementing classes.
 */
package app.geo;

public interface LocationProvider {
	Location getLocation();
}
