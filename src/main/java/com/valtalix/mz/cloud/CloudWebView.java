/*
 * Shows a web page with JavaScript enabled, taken from the param_load_url extra, after clearing
 * all cookies, and waits for a redirect to the app's callback scheme. On that redirect the URL is
 * split on '&', and the text after the last '=' in the first and second pieces goes into the
 * public static fields sOAuthVerifier and sOAuthToken. The activity then finishes. Every other URL
 * is loaded in the same WebView. Background.setForeground in onCreate and Background.setBackground
 * in onDestroy bracket the activity's life.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtalix.mz.Background;
import com.valtalix.mz.R;

import java.util.StringTokenizer;

public class CloudWebView extends Activity {
	private static final String TAG = CloudWebView.class.getSimpleName();

	public static String sOAuthVerifier = null;
	public static String sOAuthToken = null;

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mmm_wv);

		final Intent intent = getIntent();
		String loadUrl = intent.getStringExtra("param_load_url");

		// Cookie Clear
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With a null or empty URL nothing is loaded and no client is set, so the page stays
		// blank.
		if (loadUrl != null && !"".equals(loadUrl)) {
			mWebView.loadUrl(loadUrl);
			mWebView.setWebViewClient(new MmmWebViewClient());
		}

		Background.setForeground();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Background.setBackground();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private class MmmWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.w(TAG, "url=" + url);
			if (url.startsWith("myapp://memoryzone") == true) {

				// Both fields are cleared first, so a callback that lacks the token piece leaves
				// sOAuthToken null instead of an older value.
				sOAuthVerifier = null;
				sOAuthToken = null;

				StringTokenizer tokens = new StringTokenizer(url, "&");

				String oauthVerifier = tokens.nextToken();
				String oauthToken = tokens.hasMoreTokens() ? tokens.nextToken() : null;

				if (null != oauthVerifier) {
					// With no '=' the index is -1 and the whole piece is kept; for
					// "x?oauth_verifier=v1" the result is "v1".
					int idx = oauthVerifier.lastIndexOf('=');
					sOAuthVerifier = oauthVerifier.substring(idx + 1);

					Log.w(TAG, "sOAuthVerifier received");
				}

				if (null != oauthToken) {
					int idx = oauthToken.lastIndexOf('=');
					sOAuthToken = oauthToken.substring(idx + 1);
					Log.w(TAG, "sOAuthToken received");
				}

				finish();

			} else {
				view.loadUrl(url);
			}

			// Returning true for every URL stops the WebView's own handling, so links load here
			// through loadUrl or end at the callback.
			return true;
		}// end shouldOverrideUrlLoading

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished=" + url);

			super.onPageFinished(view, url);
		}
	}
}
