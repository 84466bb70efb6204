/*
 * Shows the license text bundled as the "licenses.txt" asset inside a WebView. onCreate binds the
 * views, sets up the WebView, and installs a client that hides the WebView behind a loading
 * animation while a page loads and shows it again when loading ends. It then reads the asset
 * through readAssetFile, wraps it in a body, and loads the result as inline data. Every link the
 * page tries to follow goes to openUri, which hands it to another app with an ACTION_VIEW intent.
 * The toolbar's Up button acts like Back.
 */
package com.valtalix.mz.appui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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

import com.valtalix.mz.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.util.LoadingAnimator;

import base.BaseActivity;

public class OpenSourceLicensesActivity extends BaseActivity {

    /**
     * Set from the "shouldAcceptEula" extra in readIntentExtras, and false when that extra is
     * absent.
     */
    private boolean acceptEula;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_open_source)
    WebView tvOpenSource;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_open_source_licenses;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        acceptEula = getIntent().getBooleanExtra("shouldAcceptEula", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assign variable
        ButterKnife.bind(this);
        // set the toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // two calls must stay below it.
        getSupportActionBar().setTitle(getString(R.string.open_source_licenses));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tvOpenSource.getSettings().setJavaScriptEnabled(true);
        // Fully transparent, so the activity's own background shows behind the text, which
        // onPageFinished later turns white.
        tvOpenSource.setBackgroundColor(0x00000000);
        tvOpenSource.getSettings().setPluginState(WebSettings.PluginState.ON);
        tvOpenSource.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        tvOpenSource.getSettings().setSupportMultipleWindows(true);
        tvOpenSource.getSettings().setSupportZoom(true);
        // Pinch zoom stays available, but no on-screen zoom buttons are drawn.
        tvOpenSource.getSettings().setBuiltInZoomControls(false);
        tvOpenSource.getSettings().setAllowFileAccess(false);

        tvOpenSource.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reveals the page and stops the animation that onPageStarted began. The script
                // then sets the body text colour to white, which relies on JavaScript having been
                // enabled above.
                setProgressBarIndeterminateVisibility(false);
                tvOpenSource.setVisibility(View.VISIBLE);
                LoadingAnimator.getInstance().hide(imgLoadingFiles, OpenSourceLicensesActivity.this);
                // inject JavaScript to enable the white color for text, lists, ...
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Stays hidden until onPageFinished, so the page is never seen before the white
                // text colour is applied.
                tvOpenSource.setVisibility(View.GONE);
                LoadingAnimator.getInstance().show(imgLoadingFiles, OpenSourceLicensesActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Overload used on older platforms; the URL string is parsed so both overloads
                // share openUri.
                Uri uri = Uri.parse(url);
                return openUri(uri);
            }

            // Overload the platform calls from API 24 on, where the request already carries a Uri.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return openUri(uri);
            }
        });
        tvOpenSource.setWebChromeClient(new WebChromeClient());

        // Html.fromHtml parses the wrapped text, and String.valueOf keeps only the resulting
        // characters, so strOss is the parser's output rather than the raw file. The asset's lines
        // arrive already joined without line breaks.
        String strOss = String.valueOf(Html.fromHtml("<![CDATA[<body style=\"text-align:left;\">"
                + readAssetFile("licenses.txt", this) + "</body>]]>"));

        // loadData reads '%' escapes and treats '#' as the start of a fragment. '%' is escaped
        // first so the "%23" written for '#' is not escaped twice. For example, "50% #1" becomes
        // "50%25 %231".
        tvOpenSource.loadData(strOss.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "UTF-8");
    }
    /**
     * Always returns true, so the WebView never navigates on its own and every link opens in
     * whichever app handles ACTION_VIEW for that Uri.
     */
    private boolean openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up button is handled; every item, including Up, still goes to the superclass,
        // and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads the asset line by line and joins the lines with no separators, so "a\nb" yields "ab".
     * Any exception stops the reading and returns what was collected so far, possibly "". The
     * method never returns null.
     */
    public String readAssetFile(String sFileName, Context context) {
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader br = null;
        InputStreamReader inputStreamReader = null;
        try {
            String s;
            in = context.getResources().getAssets().open(sFileName, 1);
            inputStreamReader = new InputStreamReader(in);
            br = new BufferedReader(inputStreamReader);
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each reader is closed only if it was created; a missing asset leaves all three null.
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (in != null)
                    in.close();
                if (br != null)
                    br.close();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return sb.toString();
    }

}
