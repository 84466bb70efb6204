/*
 * Shows the end-user agreement from an app asset in a WebView and, when the launching intent asks
 * for it, offers an accept button and a privacy statement. readIntentExtras stores the
 * shouldAcceptEula flag, and onCreate reads that flag to choose which controls to show. The
 * WebViewClient hides the page and shows a loading image while the page loads, then restores the
 * page and turns its text white. Every link tap is handed to another app instead of loading in the
 * view. Accepting returns RESULT_OK to the caller and finishes; leaving by back or up sets no
 * result.
 */
package com.valtalix.mz.ui.activity;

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
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.ui.util.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class EulaActivity extends BaseActivity {
    @BindView(R.id.tv_eula) WebView tvEula;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_accept_eula) TextViewCustomFont tvAcceptEula;
    @BindView(R.id.tv_privacy_stmt) TextViewCustomFont tvprivacystmt;
    @BindView(R.id.imgLoadingFiles) ImageView imgLoadingFiles;
    /**
     * Set from the intent extra in readIntentExtras; it is false when the extra is absent, which
     * hides the accept button and the privacy statement.
     */
    private boolean shouldAcceptEula;

    @OnClick(R.id.tv_accept_eula)
    public void onAcceptEulaClick(View view) {
        // The result must be set before finish so the starting activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind looks the views up in the activity's content view, so that view must already be
        // set; the annotated fields stay null until this runs.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setTitle(getString(R.string.setting_eula));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebSettings settings = tvEula.getSettings();
        settings.setJavaScriptEnabled(true);

        // The transparent background lets the activity's own background show through, and
        // onPageFinished turns the text white to match it.
        tvEula.setBackgroundColor(Color.TRANSPARENT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);

        tvEula.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                tvEula.setVisibility(View.VISIBLE);
                LoadingIndicator.getInstance().hideLoading(imgLoadingFiles, EulaActivity.this);
                // Runs after every page load, the local asset included, and sets the body text
                // colour through a javascript: URL, which needs JavaScript enabled above.
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the page while it loads; onPageFinished makes it visible again and hides
                // the loading image shown here.
                tvEula.setVisibility(View.GONE);
                LoadingIndicator.getInstance().showLoading(imgLoadingFiles, EulaActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                try {
                    if (url.startsWith("mailto:")) {
                        EulaActivity.this.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
                    } else if (url.startsWith("tel:")) {
                        EulaActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
                    }
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles this link, so the tap is ignored.
                }
                // The prefix test is repeated so that a mailto: or tel: link whose app is missing
                // is not passed to openUri as well.
                if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
                    openUri(uri);
                }

                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                try {
                    if (uri.toString().startsWith("mailto:")) {
                        EulaActivity.this.startActivity(new Intent("android.intent.action.SENDTO", uri));
                    } else if (uri.toString().startsWith("tel:")) {
                        EulaActivity.this.startActivity(new Intent("android.intent.action.DIAL", uri));
                    }
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles this link, so the tap is ignored.
                }
                if (!uri.toString().startsWith("mailto:") && !uri.toString().startsWith("tel:")) {
                    openUri(uri);
                }

                return true;
            }

        });
        tvEula.setWebChromeClient(new WebChromeClient());
        // The asset's file name comes from a string resource rather than being fixed here.
        tvEula.loadUrl("file:///android_asset/" + this.getString(R.string.eula_file_name));

        // Relies on readIntentExtras having filled shouldAcceptEula before this point.
        if (shouldAcceptEula){
            tvAcceptEula.setVisibility(View.VISIBLE);
            tvprivacystmt.setMovementMethod(LinkMovementMethod.getInstance());
            // Html.fromHtml turns the resource's markup into spans, and the LinkMovementMethod set
            // above makes any links in those spans tappable.
            tvprivacystmt.setText(Html.fromHtml(getString(R.string.eula_privacy_stmt)));
            tvprivacystmt.setVisibility(View.VISIBLE);
        }
        else {
            tvAcceptEula.setVisibility(View.GONE);
            tvprivacystmt.setVisibility(View.GONE);
        }
        AnalyticsTracker.getInstance().tagScreen("Eula");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_eula;
    }

    @Override
    public void readIntentExtras() {
        shouldAcceptEula = getIntent().getBooleanExtra("shouldAcceptEula", false);
    }

    @Override
    public boolean showsNavigationDrawer() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like back, and the item is still passed to super
        // afterwards.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an ACTION_VIEW intent for the URI and returns false when no installed app can handle
     * it; the WebView callbacks ignore this result.
     */
    private boolean openUri(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
