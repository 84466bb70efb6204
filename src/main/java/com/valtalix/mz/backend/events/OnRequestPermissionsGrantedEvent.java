/*
 * Pairs a permission request code with a list of strings. The fields are not final, but only the
 * constructor assigns them.
 */
package com.valtalix.mz.backend.events;

import java.util.List;

public class OnRequestPermissionsGrantedEvent {

    private int mRequestCode;
    private List<String> mList;

    public OnRequestPermissionsGrantedEvent(int requestCode, List<String> list) {
        mRequestCode = requestCode;
        mList = list;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public List<String> getList() {
        return mList;
    }
}
