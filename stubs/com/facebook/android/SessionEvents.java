// Stand-in for the old Facebook Android SDK (its sign-in service is not rebuilt here): no session is
// ever valid, sign-in ends in an error and Graph requests are refused.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

/** Tells the listeners when a sign-in or sign-out happens. */
public class SessionEvents {
    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    private static final List<AuthListener> auth = new ArrayList<AuthListener>();
    private static final List<LogoutListener> logout = new ArrayList<LogoutListener>();

    public static void addAuthListener(AuthListener l) { auth.add(l); }
    public static void removeAllAuthListener() { auth.clear(); }
    public static void addLogoutListener(LogoutListener l) { logout.add(l); }
    public static void removeAllLogoutListener() { logout.clear(); }

    public static void onLoginSuccess() {
        for (AuthListener l : new ArrayList<AuthListener>(auth)) l.onAuthSucceed();
    }

    public static void onLoginError(String error) {
        for (AuthListener l : new ArrayList<AuthListener>(auth)) l.onAuthFail(error);
    }
}
