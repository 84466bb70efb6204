package com.valtalix.mz.cloud;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's Google Play services, which the host lacks: they are present, and their Google
 * sign-in hands a token for any account on the phone at once.
 */
public class ShadowPlayServices {

  @Implements(GoogleApiAvailability.class)
  public static class Availability {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
      return ConnectionResult.SUCCESS;
    }
  }

  @Implements(GoogleAuthUtil.class)
  public static class SignIn {
    @Implementation
    public static String getToken(Context context, String accountName, String scope) {
      return "local-token-" + accountName;
    }

    @Implementation
    public static String getToken(Context context, Account account, String scope) {
      return getToken(context, account.name, scope);
    }
  }
}
