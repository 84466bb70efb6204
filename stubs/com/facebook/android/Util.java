// Stand-in for the old Facebook Android SDK (its sign-in service is not rebuilt here): no session is
// ever valid, sign-in ends in an error and Graph requests are refused.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;

public class Util {
    public static String openUrl(String url, String method, Bundle params) throws IOException {
        throw new IOException("Facebook is not reachable");
    }
}
