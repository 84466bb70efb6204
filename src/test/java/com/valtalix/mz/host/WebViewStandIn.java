// Stand-in for the phone's web view where a page's address leads on (Robolectric's loads
// nothing): an http page is fetched after the call, as a web view does, and when it sends the
// browser on (a redirect, such as a sign-in page that accepts), the next address goes to the
// view's client first, then is loaded.
package com.valtalix.mz.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {
  @RealObject private WebView realWebView;

  @Implementation
  @Override
  protected void loadUrl(String url) {
    super.loadUrl(url);
    if (!url.startsWith("http")) return;
    new Handler(Looper.getMainLooper()).post(() -> {
      String next = nextAddress(url);
      if (next == null) return;
      WebViewClient client = getWebViewClient();
      if (client == null || !client.shouldOverrideUrlLoading(realWebView, next)) realWebView.loadUrl(next);
    });
  }

  /** Where the page sends the browser on, or null. */
  private static String nextAddress(String url) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setInstanceFollowRedirects(false);
      int code = c.getResponseCode();
      return code / 100 == 3 ? c.getHeaderField("Location") : null;
    } catch (IOException e) {
      return null;
    }
  }
}
