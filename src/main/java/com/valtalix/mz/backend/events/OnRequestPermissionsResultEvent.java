/*
 * Bundles the request code, permission names, grant results and activity from a permission request
 * result. The arrays are stored and returned as the same instances, so a change by one receiver is
 * seen by every other receiver.
 */
package com.valtalix.mz.backend.events;

import android.app.Activity;

public class OnRequestPermissionsResultEvent {

    private int mRequestCode;
    private String[] mPermissions;
    private int[] mGrantResults;
    /**
     * Holds a strong reference to the activity for as long as the event object is kept.
     */
    private Activity mActivity;

    public OnRequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        mRequestCode = requestCode;
        mPermissions = permissions;
        mGrantResults = grantResults;
        this.mActivity = activity;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public int[] getGrantResults() {
        return mGrantResults;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
