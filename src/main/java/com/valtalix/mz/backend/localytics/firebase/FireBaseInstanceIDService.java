/*
 * Passes each refreshed Firebase instance ID token on to Localytics as the device's push
 * registration ID.
 */
package com.valtalix.mz.backend.localytics.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.localytics.android.Localytics;

public class FireBaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Firebase calls this whenever the instance ID token is first issued or later rotated.
     */
    @Override
    public void onTokenRefresh() {
        //Get device Token
        String token = FirebaseInstanceId.getInstance().getToken();
        Localytics.setPushRegistrationId(token);
    }
}
