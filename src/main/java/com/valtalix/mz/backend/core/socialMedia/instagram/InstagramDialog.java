/*
 * Shows an authorization web page in a full-screen dialog and reports the outcome to an
 * AuthListener. Cookies are cleared first, and only then is the URL loaded, so no earlier session
 * is reused. The WebView client catches navigation to InstagramProvider.REDIRECT_URI and hands on
 * either the code or an error, then dismisses the dialog. A main-frame load error also reports and
 * dismisses. A progress dialog appears on each page start and is hidden on each page finish.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import timber.log.Timber;

public class InstagramDialog extends Dialog {

    private static final String TAG = InstagramDialog.class.getName();
    /**
     * Package-private so the generated binding class can assign it; it is null until
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.webview_instagram)
    WebView mWebView;
    /**
     * Created on the first page start and reused on later loads.
     */
    private ProgressDialog progressDialog;
    private String url;
    private AuthListener listener;

    public InstagramDialog(Context context, String url, AuthListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    /**
     * The client is set before loadUrl so that the first redirect is already intercepted;
     * JavaScript is enabled for the login page.
     */
    private void initWebView() {
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_instagram);
        ButterKnife.bind(this);
        // Set after setContentView so that the dialog window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Cookies are cleared before loadUrl is issued, so each dialog starts without a saved
        // session.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                initWebView();
            }
        });
    }


    /**
     * A denied authorization calls onError with null, so implementations must accept a null error.
     */
    public interface AuthListener {

        void onCodeReceived(String auth_token);

        void onError(WebResourceError error);

    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only URLs starting with REDIRECT_URI are intercepted. A redirect that carries an
            // error (a denied authorization) reports it to the listener. Otherwise the code is the
            // text after the first '=' and before any second '='; with no '=' in the URL, urls[1]
            // throws.
            if (url.startsWith(InstagramProvider.REDIRECT_URI)) {
                Timber.d(TAG + "Redirecting URL " + url);
                // Worked example: a redirect ending in "?code=abc123" splits into two parts and
                // urls[1] is "abc123"; one ending in "?code=abc&state=x=1" gives "abc&state".
                String[] urls = url.split("=");
                if (Uri.parse(url).getQueryParameter("error") != null) listener.onError(null);
                else listener.onCodeReceived(urls[1]);
                InstagramDialog.this.dismiss();
                // Returning true stops the WebView from loading the redirect URI itself.
                return true;
            }
            return false;

        }

        /**
         * A main-frame load error reports to the listener and closes the dialog.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                listener.onError(error);
                InstagramDialog.this.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Timber.d(TAG + "Loading URL: " + url);
            super.onPageStarted(view, url, favicon);

            if (progressDialog == null) {
                // The arguments are null title, null message, not indeterminate and cancelable;
                // the content is then replaced with the progress_bar layout on a transparent
                // background.
                progressDialog = ProgressDialog.show(getContext(),null, null,false,true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_bar);
            } else {
                progressDialog.show();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Timber.d(TAG + "onPageFinished URL: " + url);
            // Relies on onPageStarted having run first, which creates progressDialog.
            progressDialog.dismiss();
        }

    }

}
