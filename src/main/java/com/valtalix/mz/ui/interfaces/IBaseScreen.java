package com.valtalix.mz.ui.interfaces;

/**
 * Base contract for screens; each implementing activity supplies its layout, full-screen flag and
 * extras loading.
 */
public interface IBaseScreen {
    /**
     * Provides the current activity layout View
     *
     * @return resId for the View
     */
    int getLayoutResId();

    /**
     * Callback method called to set if the activity is a FullScreen activity
     *
     * @return True if FullScreen or else False
     */
    boolean isFullScreenActivity();

    /**
     * Callback method called to load the Intent Extras delivered by the calling activity
     */
    void loadIntentExtras();
}
