/*
 * Checks whether Google Play services is usable on the device, and reports a user-fixable problem
 * to a callback as an app error that carries the cloud ID and memory source. Both methods query
 * GoogleApiAvailability afresh on each call, using the application context. They keep no state
 * beyond the lazily created instance.
 */
package com.valtalix.mz.ui.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.enums.MemorySource;

public class GoogleUtils {

    private static GoogleUtils googleUtils;

    public static GoogleUtils getInstance() {
        if (googleUtils == null) {
            googleUtils = new GoogleUtils();
        }

        return googleUtils;
    }

    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BaseApp.getContext());
        // Any status other than SUCCESS, such as missing, outdated or disabled services, returns
        // false.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    public void acquireGooglePlayServices(
            String cloudId,
            Activity activity,
            MemorySource memorySource,
            ISDCallback<MountedSourceEvent> callback) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BaseApp.getContext());
        // Only user-resolvable statuses reach the callback. SUCCESS and non-resolvable errors
        // return without calling it, so callers get no reply in those cases.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            String message = apiAvailability.getErrorString(connectionStatusCode);
            if (TextUtils.isEmpty(message)) {
                message = activity.getResources().getString(R.string.error_google_play_services);
            }

            // The type is fully qualified because a bare Error would resolve to java.lang.Error.
            callback.onError(new com.valtalix.mz.backend.model.error.Error(message, cloudId, memorySource));
        }
    }
}
