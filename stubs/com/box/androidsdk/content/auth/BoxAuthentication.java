// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.auth;

public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
    }
}
