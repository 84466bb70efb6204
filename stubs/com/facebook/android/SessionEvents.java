// Stand-in for the old Facebook SDK's session events: the sign-in and sign-out listeners, told
// of each outcome.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public final class SessionEvents {
    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    private static final List<AuthListener> authListeners = new ArrayList<>();
    private static final List<LogoutListener> logoutListeners = new ArrayList<>();

    private SessionEvents() {}

    public static void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void removeAllAuthListener() {
        authListeners.clear();
    }

    public static void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public static void removeAllLogoutListener() {
        logoutListeners.clear();
    }

    public static void onLoginSuccess() {
        for (AuthListener l : new ArrayList<>(authListeners)) l.onAuthSucceed();
    }

    public static void onLoginError(String error) {
        for (AuthListener l : new ArrayList<>(authListeners)) l.onAuthFail(error);
    }

    public static void onLogoutBegin() {
        for (LogoutListener l : new ArrayList<>(logoutListeners)) l.onLogoutBegin();
    }

    public static void onLogoutFinish() {
        for (LogoutListener l : new ArrayList<>(logoutListeners)) l.onLogoutFinish();
    }
}
