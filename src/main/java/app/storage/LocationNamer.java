/*
 * Turns a latitude and longitude into a short place name using the platform Geocoder with the app
 * context and default locale. Only the first address is asked for and read; its fields are checked
 * in turn from locality to sub-admin area, admin area and country name. An empty string comes back
 * when every one of these is empty or when the lookup fails.
 */
package app.storage;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.valtalix.mz.BaseApp;

import java.util.List;
import java.util.Locale;

public class LocationNamer {

    private final String TAG = LocationNamer.class.getCanonicalName();

    public String reverseGeocode(double lat, double lon) {
        Geocoder gcd = new Geocoder(BaseApp.getAppContext(), Locale.getDefault());
        try {
            // Asks for at most one result.
            List<Address> addresses = gcd.getFromLocation(lat,lon, 1);
            if (addresses != null) {
                // An empty list makes get(0) throw; the catch below handles that, and the method
                // returns "".
                Address returnedAddress = addresses.get(0);

                String street= returnedAddress.getThoroughfare();
                String subStreet = returnedAddress.getFeatureName();
                String ward= returnedAddress.getSubLocality();
                String city = returnedAddress.getLocality();
                String county = returnedAddress.getSubAdminArea();
                String state = returnedAddress.getAdminArea();
                String country = returnedAddress.getCountryName();

                // Most specific non-empty place name wins
                if (!TextUtils.isEmpty(city)) {
                    return city;
                }
                else if (!TextUtils.isEmpty(county)) {
                    return county;
                }
                else if (!TextUtils.isEmpty(state)) {
                    return state;
                }
                else if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
            else {
                Log.w(TAG, "No Address returned!");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
