package com.valtalix.mz.cloud;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A cloud's web page (sign-up or OAuth sign-in) opened at "param_load_url". When the page sends
 * the browser on with an oauth_token and oauth_verifier, they are kept for the waiting login
 * task and the screen closes.
 */
public class CloudWebView extends Activity {
    public static String sOAuthToken;
    public static String sOAuthVerifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.isHierarchical() && uri.getQueryParameter("oauth_verifier") != null) {
                    sOAuthToken = uri.getQueryParameter("oauth_token");
                    sOAuthVerifier = uri.getQueryParameter("oauth_verifier");
                    finish();
                    return true;
                }
                return false;
            }
        });
        web.loadUrl(getIntent().getStringExtra("param_load_url"));
    }
}
