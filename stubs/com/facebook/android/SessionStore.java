// Stand-in for the old Facebook Android SDK (its sign-in service is not rebuilt here): no session is
// ever valid, sign-in ends in an error and Graph requests are refused.
package com.facebook.android;

import android.content.Context;

/** Where a session would be kept; there is never one to keep. */
public class SessionStore {
    public static boolean save(Facebook session, Context context) {
        return false;
    }

    public static boolean restore(Facebook session, Context context) {
        return false;
    }

    public static void clear(Context context) {
    }
}
