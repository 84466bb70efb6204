// Stand-in for the phone's geocoder service behind android.location.Geocoder (Robolectric's answers
// only what a test sets): addresses come from the nearest city of the table beside it (Places). The
// host installs it for every run (robolectric.properties).
package com.valtalix.mz.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {
  @RealObject private Geocoder realGeocoder;

  @Implementation
  protected static boolean isPresent() {
    return true;
  }

  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    Locale locale = ReflectionHelpers.getField(realGeocoder, "mLocale");
    return Places.near(latitude, longitude, maxResults, locale);
  }
}
