/*
 * Holds one string, the search launch source, which stays null until setSearchLaunchSource is
 * called.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionSearchModel {
    private String mSearchLaunchSource;

    public String getSearchLaunchSource() {
        return mSearchLaunchSource;
    }

    public void setSearchLaunchSource(String searchLaunchSource) {
        mSearchLaunchSource = searchLaunchSource;
    }
}
