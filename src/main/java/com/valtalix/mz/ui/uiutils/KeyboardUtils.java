/*
 * Asks the given window to always show the soft keyboard when it receives input focus.
 */
package com.valtalix.mz.ui.uiutils;

import android.view.Window;
import android.view.WindowManager;

public class KeyboardUtils {
    public static void showSoftKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
