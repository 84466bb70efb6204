/*
 * Keeps a process-wide static flag for whether the app is in the background. It starts as true
 * until a screen calls setForeground.
 */
package com.valtalix.mz;

import android.app.Application;

public class Background extends Application {

    public static boolean isBackground = true;
    
    public static void setBackground() {
        isBackground = true;
    }
    
    public static void setForeground() {
        isBackground = false;
    }
    
    public static boolean isForeground() {
        return !isBackground;
    }
}
