/*
 * Shows the bundled open-source licence text in a WebView and sends any tapped link to an external
 * viewer. The text of the licenses.txt asset is wrapped in an HTML body, passed through
 * Html.fromHtml, percent-escaped and loaded with loadData. The WebViewClient hides the page and
 * spins the loading indicator while a load runs. When the load finishes, it shows the page and
 * uses JavaScript to turn the body text white.
 */
package com.valtalix.mz.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.ui.utils.LoadingIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicensesActivity extends BaseActivity {

  @BindView(R.id.tv_open_source)
  WebView tvOpenSource;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;
  /**
   * Set from the "shouldAcceptEula" intent extra, false when the extra is absent.
   */
  private boolean shouldAcceptEula;

  @Override
  public boolean isDrawerEnabled() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_open_source_licenses;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.open_source_licenses));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // JavaScript is needed for the javascript: URL in onPageFinished that recolours the text.
    tvOpenSource.getSettings().setJavaScriptEnabled(true);
    // Fully transparent ARGB, so the activity background shows behind the white text.
    tvOpenSource.setBackgroundColor(0x00000000);
    tvOpenSource.getSettings().setPluginState(WebSettings.PluginState.ON);
    tvOpenSource.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    tvOpenSource.getSettings().setSupportMultipleWindows(true);
    tvOpenSource.getSettings().setSupportZoom(true);
    tvOpenSource.getSettings().setBuiltInZoomControls(false);
    tvOpenSource.getSettings().setAllowFileAccess(false);
    tvOpenSource.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        setProgressBarIndeterminateVisibility(false);
        tvOpenSource.setVisibility(View.VISIBLE);
        LoadingIndicator.getInstance().stopAnimation(imgLoadingFiles, OpenSourceLicensesActivity.this);
        // Runs after every finished load, so the colour holds for each page the view shows.
        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        tvOpenSource.setVisibility(View.GONE);
        LoadingIndicator.getInstance().startAnimation(imgLoadingFiles, OpenSourceLicensesActivity.this);
      }

      // Used on API levels below 24; the overload below covers 24 and up. Both return openUri's
      // true, so the WebView itself never navigates away from the licence page.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return openUri(uri);
      }

      @TargetApi(24)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return openUri(uri);
      }
    });
    tvOpenSource.setWebChromeClient(new WebChromeClient());
    // Html.fromHtml turns the markup into styled text, and String.valueOf keeps only its plain
    // characters for loadData.
    String text = String.valueOf(Html.fromHtml("<![CDATA["
        + "<body style=\"text-align:left;\">"
        + readAssetText("licenses.txt", this)
        + "</body>]]>"));

    // loadData reads this as a data URL body, where '%' starts an escape and '#' a fragment. '%'
    // is replaced first so that the '%25' and '%23' produced are not escaped again; for example,
    // "100%#" becomes "100%25%23".
    tvOpenSource.loadData(
        text.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "UTF-8");
    LocalyticsManager.getInstance().tagScreen("Eula");
  }

  // Reads an asset file into a single string; line breaks are dropped and read errors are ignored.
  public String readAssetText(String fileName, Context context) {
    StringBuilder ReturnString = new StringBuilder();
    InputStreamReader inputreader = null;
    InputStream inputStream = null;
    BufferedReader buffreader = null;
    try {
      // The stream is read with the platform default charset, since InputStreamReader is given
      // none.
      inputStream = context.getResources().getAssets().open(fileName, Context.MODE_WORLD_READABLE);
      inputreader = new InputStreamReader(inputStream);
      buffreader = new BufferedReader(inputreader);
      String line;
      while ((line = buffreader.readLine()) != null) {
        ReturnString.append(line);
      }
    } catch (Exception e) {
      e.getMessage();
    } finally {
      try {
        if (inputreader != null) {
          inputreader.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
        if (buffreader != null) {
          buffreader.close();
        }
      } catch (Exception e) {
        e.getMessage();
      }
    }
    // On a read failure this returns the lines read so far, or an empty string if the asset could
    // not be opened.
    return ReturnString.toString();
  }

  @Override
  public void readIntentExtras() {
    shouldAcceptEula = getIntent().getBooleanExtra("shouldAcceptEula", false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Hands any link to whichever app handles ACTION_VIEW, and always reports the URL as handled.
   */
  private boolean openUri(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
    return true;
  }
}
