package com.valtalix.mz.backend.localytics;

import com.localytics.android.Localytics;

import app.backup2.AppPreferences;

/**
 * Tags analytics events; nothing is sent unless the user has agreed to share usage data.
 */
public class LocalyticsAnalytics {
    private static LocalyticsAnalytics instance;

    public static synchronized LocalyticsAnalytics getInstance() {
        if (instance == null) {
            instance = new LocalyticsAnalytics();
        }
        return instance;
    }

    public void tagEvent(String eventName) {
        if (AppPreferences.getInstance().isOptinAgreed()) {
            Localytics.tagEvent(eventName);
        }
    }
}
