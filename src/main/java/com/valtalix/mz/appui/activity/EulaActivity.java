/*
 * Displays the licence agreement from an app asset in a WebView. When launched with
 * shouldAcceptEula, it also shows an accept button and a privacy statement with links. While a
 * page loads, the WebView is hidden and a loading animation runs on imgLoadingFiles. When loading
 * finishes, the WebView reappears and injected JavaScript turns its body text white. Every link
 * tapped in the page is handed to another app instead of loading in place. Accepting returns
 * RESULT_OK to the caller, and going back reports RESULT_CANCELED.
 */
package com.valtalix.mz.appui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.LoadingAnimator;

import base.BaseActivity;

public class EulaActivity extends BaseActivity {
    @BindView(R.id.tv_eula)
    WebView tvEula;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_accept_eula)
    TextViewCustomFont tvAcceptEula;
    @BindView(R.id.tv_privacy_stmt)
    TextViewCustomFont tvprivacystmt;
    /**
     * Read from the launching intent and false unless the caller asks for acceptance; false keeps
     * the accept button and privacy text hidden.
     */
    private boolean shouldAcceptEula;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        shouldAcceptEula = getIntent().getBooleanExtra("shouldAcceptEula", false);
    }

    @OnClick(R.id.tv_accept_eula)
    public void onAcceptEulaClick(View view) {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.setting_eula));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebSettings webSettings = tvEula.getSettings();
        // JavaScript has to stay enabled because onPageFinished recolours the page through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);

        tvEula.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        tvEula.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                tvEula.setVisibility(View.VISIBLE);
                LoadingAnimator.getInstance().stopAnimation(imgLoadingFiles, EulaActivity.this);
                // Runs after the page has loaded and sets the body text colour to white, which is
                // shown over the transparent background set above.
                view.loadUrl("javascript:document.body.style.setProperty(" + "\"color\", \"white\");");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView stays hidden from page start until onPageFinished, and the loading
                // animation plays in its place.
                tvEula.setVisibility(View.GONE);
                LoadingAnimator.getInstance().startAnimation(imgLoadingFiles, EulaActivity.this);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                try {
                    if (url.startsWith("mailto:")) {
                        Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(sendMailIntent);
                    } else if (url.startsWith("tel:")) {
                        Intent makeCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(makeCallIntent);
                    } else {
                        startViewIntent(uri);
                    }
                } catch (ActivityNotFoundException e) {
                    // no app on this device handles the link, so the tap is ignored
                }
                // Returning true tells the WebView not to load the URL itself, so the asset page
                // stays shown whether or not an app handled the link.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {

                Uri uri = request.getUrl();
                try {
                    if (uri.toString().startsWith("mailto:")) {
                        Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(sendMailIntent);
                    } else if (uri.toString().startsWith("tel:")) {
                        Intent makeCallIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(makeCallIntent);
                    } else {
                        startViewIntent(uri);
                    }
                } catch (ActivityNotFoundException e) {
                    // no app on this device handles the link, so the tap is ignored
                }
                return true;
            }
        });
        tvEula.setWebChromeClient(new WebChromeClient());
        // Loads the asset whose file name comes from resources; onPageStarted and onPageFinished
        // above bracket this load.
        tvEula.loadUrl("file:///android_asset/" + getString(R.string.eula_file_name));

        if (shouldAcceptEula) {
            tvAcceptEula.setVisibility(View.VISIBLE);
            // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
            tvprivacystmt.setMovementMethod(LinkMovementMethod.getInstance());
            tvprivacystmt.setText(Html.fromHtml(getString(R.string.eula_privacy_stmt)));
            tvprivacystmt.setVisibility(View.VISIBLE);
        } else {
            tvAcceptEula.setVisibility(View.GONE);
            tvprivacystmt.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns true; an ActivityNotFoundException from startActivity goes up to the callers,
     * which catch it.
     */
    private boolean startViewIntent(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_eula;
    }
}
