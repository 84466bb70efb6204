// Stand-in for the phone's geocoder service (Geocoder.getFromLocation), which the host (Robolectric)
// lacks: turns coordinates into the address of the nearest city in a small table of real cities
// (name, region, country, coordinates), or none when no city is within 100 km.
package com.valtalix.mz.host;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers with at most one Address, whatever max asks for, with only locality, region, country and
 * the queried coordinates set and the names always in English; the real geocoder can return up to
 * max results, with street lines and postal codes, named in the requested locale.
 */
public final class Places {
    private static final Object[][] CITIES = {
            {"Paris", "Ile-de-France", "France", 48.8566, 2.3522},
            {"Lyon", "Auvergne-Rhone-Alpes", "France", 45.7640, 4.8357},
            {"London", "England", "United Kingdom", 51.5074, -0.1278},
            {"Berlin", "Berlin", "Germany", 52.5200, 13.4050},
            {"Munich", "Bavaria", "Germany", 48.1351, 11.5820},
            {"Madrid", "Community of Madrid", "Spain", 40.4168, -3.7038},
            {"Barcelona", "Catalonia", "Spain", 41.3874, 2.1686},
            {"Rome", "Lazio", "Italy", 41.9028, 12.4964},
            {"Amsterdam", "North Holland", "Netherlands", 52.3676, 4.9041},
            {"Vienna", "Vienna", "Austria", 48.2082, 16.3738},
            {"Warsaw", "Masovia", "Poland", 52.2297, 21.0122},
            {"Stockholm", "Stockholm", "Sweden", 59.3293, 18.0686},
            {"New York", "New York", "United States", 40.7128, -74.0060},
            {"San Francisco", "California", "United States", 37.7749, -122.4194},
            {"Los Angeles", "California", "United States", 34.0522, -118.2437},
            {"Chicago", "Illinois", "United States", 41.8781, -87.6298},
            {"Toronto", "Ontario", "Canada", 43.6532, -79.3832},
            {"Mexico City", "Mexico City", "Mexico", 19.4326, -99.1332},
            {"Sao Paulo", "Sao Paulo", "Brazil", -23.5505, -46.6333},
            {"Buenos Aires", "Buenos Aires", "Argentina", -34.6037, -58.3816},
            {"Cairo", "Cairo", "Egypt", 30.0444, 31.2357},
            {"Nairobi", "Nairobi", "Kenya", -1.2921, 36.8219},
            {"Tokyo", "Tokyo", "Japan", 35.6762, 139.6503},
            {"Seoul", "Seoul", "South Korea", 37.5665, 126.9780},
            {"Beijing", "Beijing", "China", 39.9042, 116.4074},
            {"Mumbai", "Maharashtra", "India", 19.0760, 72.8777},
            {"Bangalore", "Karnataka", "India", 12.9716, 77.5946},
            {"Sydney", "New South Wales", "Australia", -33.8688, 151.2093},
    };

    private Places() {}

    public static List<Address> near(double lat, double lon, int max, Locale locale) {
        List<Address> result = new ArrayList<>();
        Object[] best = null;
        double bestKm = 100;
        for (Object[] city : CITIES) {
            double km = distanceKm(lat, lon, (Double) city[3], (Double) city[4]);
            if (km < bestKm) {
                bestKm = km;
                best = city;
            }
        }
        if (best != null && max > 0) {
            Address a = new Address(locale);
            a.setLocality((String) best[0]);
            a.setAdminArea((String) best[1]);
            a.setCountryName((String) best[2]);
            a.setLatitude(lat);
            a.setLongitude(lon);
            result.add(a);
        }
        return result;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
