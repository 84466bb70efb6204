package com.valtalix.mz.config;

/**
 * What the in-app update prompt shows: its heading and body, and whether the update is forced
 * (then the prompt cannot be declined).
 */
public class AppUpdateConfig {
    private static AppUpdateConfig instance;

    private boolean forceUpdate;
    private String heading;
    private String body;

    public static synchronized AppUpdateConfig getInstance() {
        if (instance == null) {
            instance = new AppUpdateConfig();
        }
        return instance;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getHeading() {
        return heading;
    }

    public String getBody() {
        return body;
    }
}
