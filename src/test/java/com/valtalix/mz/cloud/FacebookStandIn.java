package com.valtalix.mz.cloud;

import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.ServerProtocol;

import app.backup2.AppPreferences;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import localcloud.FacebookServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the phone gives the Facebook SDK and the host lacks. Its Graph servers: the SDK reaches
 * them at https://graph.(domain), which the host can't serve, so the host takes their address from
 * the "facebook_graph_url" setting (the real one when unset). Its sign-in screen (FacebookActivity
 * and the web page it shows): it accepts the login request it is started with at once, with a
 * token for the account, and answers its caller as the screen does.
 */
public class FacebookStandIn {

  @Implements(ServerProtocol.class)
  public static class Graph {
    @Implementation
    public static String getGraphUrlBase() {
      return AppPreferences.getInstance().getServiceUrl("facebook_graph_url", "https://graph." + FacebookSdk.getGraphDomain());
    }
  }

  /**
   * The SDK's requests open their connection in chunked streaming mode, which Android's connection
   * ignores for a GET; the host's (the JDK's) would then send the GET a body and refuses.
   */
  @Implements(GraphRequest.class)
  public static class Connection {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
      connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
      return connection;
    }
  }

  /** The sign-in screen's answer to the login request that started it. */
  @SuppressWarnings("unchecked")
  public static Intent signIn(Intent started) throws ReflectiveOperationException {
    Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    Method permissions = request.getClass().getDeclaredMethod("getPermissions");
    permissions.setAccessible(true);
    AccessToken token = new AccessToken("local-facebook-token", FacebookSdk.getApplicationId(), FacebookServer.USER,
        (Collection<String>) permissions.invoke(request), null, null, AccessTokenSource.WEB_VIEW, null, new Date(), null);
    Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
    result.setAccessible(true);
    return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
  }
}
