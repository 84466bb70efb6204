/*
 * Immutable carrier of one int orientation, stored exactly as given, with no range check.
 */
package com.valtalix.mz.ui.events;

public class ImageBrowserOrientationChangeEvent {

    private final int mOrientation;

    public ImageBrowserOrientationChangeEvent(int orientation){
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
