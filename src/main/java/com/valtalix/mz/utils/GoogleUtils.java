/*
 * Checks Google Play Services availability against the application context and turns failures into
 * an app error or a system resolution dialog. isGooglePlayServicesAvailable gives a plain yes or
 * no. acquireGooglePlayServices reports a user-resolvable failure through the callback. The dialog
 * helper tags its result with REQUEST_GOOGLE_PLAY_SERVICES so the activity can match the reply in
 * its result handler.
 */
package com.valtalix.mz.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.MountedInformation;

public class GoogleUtils {
  /**
   * Request codes; 1002 is handed to the error dialog and returns to the activity's result handler
   * when the user finishes resolving.
   */
  public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
  public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

  public static boolean isGooglePlayServicesAvailable() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int connectionStatusCode =
        apiAvailability.isGooglePlayServicesAvailable(BaseApp.getContext());
    if (connectionStatusCode == ConnectionResult.SUCCESS) {
      return true;
    } else {
      return false;
    }
  }

  public static void acquireGooglePlayServices(ISDCallback<MountedInformation> callback) {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int connectionStatusCode =
        apiAvailability.isGooglePlayServicesAvailable(BaseApp.getContext());
    // Only user-resolvable failures reach the callback; on success or an unresolvable code the
    // callback is never called.
    if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
      callback.onError(
          ErrorFactory.getGooglePlayServicesAvailableError(
              apiAvailability.getErrorString(connectionStatusCode)));
    }
  }

  /**
   * Builds a dialog that lets the user resolve a missing, out-of-date, invalid or disabled
   * Google Play Services installation.
   */
  public static Dialog showGooglePlayServicesAvailabilityErrorDialog(
      Activity activity, int connectionStatusCode) {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    // The library returns null here when the status code is not one the user can resolve.
    return apiAvailability.getErrorDialog(
        activity, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
  }
}
