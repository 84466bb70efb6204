/*
 * Decides where the app goes at launch. It checks EULA acceptance first, then opt-in, then an
 * onboarding sequence shown once, and finally opens the drawer screen, with deep-link and push
 * intents handled on that last step. AppPreferences holds the shared state. The EULA and opt-in
 * screens are started for a result, and onActivityResult records the acceptance and runs the same
 * checks again through routeAfterSetup. Moves to onboarding, and the deep-link check in onCreate,
 * wait 500 ms on a Handler. Each move forward finishes this activity so that Back does not return
 * here.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.activity.sidebar.OnBoardingScreensActivity;

public class SplashActivity extends BaseActivity {

  @Override
  public int getLayoutResId() {
    return R.layout.activity_splash;
  }

  @Override
  public boolean isMenuEnabled() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With readAgain set to false, the feed preference defaults are written only if defaults have
    // never been applied, so values the user changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.feed_preferences, false);
    String action = getIntent().getAction();
    // A launcher start arrives as ACTION_MAIN and is counted as a direct open; deep links and
    // pushes arrive as ACTION_VIEW and are tracked further down.
    if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
      AnalyticsTracker.getInstance().trackEvent("Direct");
    }
    if (!AppPreferences.getInstance().isEulaAccepted()) {
      Intent eulaIntent = new Intent(this, EulaActivity.class);
      eulaIntent.putExtra("shouldAcceptEula", true);
      // Request code 5002 lets onActivityResult tell the EULA result apart from the opt-in result
      // (5004).
      startActivityForResult(eulaIntent, 5002);
    } else {
      // Both conditions must hold: opt-in accepted and no longer marked as required. Otherwise the
      // opt-in screen is shown again.
      if (AppPreferences.getInstance().isOptinAccepted() && !AppPreferences.getInstance().isOptinRequired()) {
        if (!AppPreferences.getInstance().isOnBoardingShown()) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              Intent myIntent =
                  new Intent(SplashActivity.this, OnBoardingScreensActivity.class);
              startActivity(myIntent);
              SplashActivity.this.finish();
            }
          }, 500);
        } else {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // The intent is read when the delayed runnable runs, not when it is posted, so an
              // intent delivered through onNewIntent during the 500 ms wait is the one that gets
              // routed.
              String action = getIntent().getAction();
              Uri data = getIntent().getData();
              // A VIEW intent whose scheme matches the deep-link scheme is routed by its host. One
              // matching the other configured scheme counts as a push message and opens the drawer
              // normally. Anything else also opens the drawer.
              if (!TextUtils.isEmpty(action) && (data != null)
                  && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                  && data.getScheme().equalsIgnoreCase(getString(R.string.localytics_deep_linking_scheme))) {
                handleDeepLink(data.getHost(), true);
              } else if (!TextUtils.isEmpty(action) && (data != null)
                  && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                  && data.getScheme().equalsIgnoreCase(getString(R.string.LOCALYTICS_APP_KEY_AMP))) {
                AnalyticsTracker.getInstance().trackEvent("Push Notification- Localytics messaging");
                launchDrawerActivity();
              } else {
                launchDrawerActivity();
              }
            }
          }, 500);
        }
      } else {
        Intent optinScreenIntent = new Intent(this, OptinActivity.class);
        startActivityForResult(optinScreenIntent, 5004);
      }
    }
  }

  /**
   * The activity is finished right after the drawer starts so it is removed from the back stack.
   */
  private void launchDrawerActivity() {
    Intent myIntent = new Intent(SplashActivity.this, DrawerActivity.class);
    startActivity(myIntent);
    SplashActivity.this.finish();
  }

  /**
   * The splash screen reads no extras; its routing uses only the intent's action and data.
   */
  @Override public void readIntentExtras() {

  }

  /**
   * A result other than RESULT_OK leaves the user on this screen with no further navigation.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 5002) {
      if (resultCode == RESULT_OK) {
        AppPreferences.getInstance().setEulaAccepted(true);
        routeAfterSetup();
      }
    } else if (requestCode == 5004) {
      if (resultCode == RESULT_OK) {
        AppPreferences.getInstance().setOptinAccepted(true);
        AppPreferences.getInstance().setOptinRequired(false);
        routeAfterSetup();
      }
    }
  }

  /**
   * Repeats the onCreate checks after a setup step succeeds. After onboarding has been shown, it
   * opens the drawer at once, without the 500 ms delay and without looking at deep-link data.
   */
  private void routeAfterSetup() {
    if (!AppPreferences.getInstance().isEulaAccepted()) {
      Intent eulaIntent = new Intent(this, EulaActivity.class);
      eulaIntent.putExtra("shouldAcceptEula", true);
      startActivityForResult(eulaIntent, 5002);
    } else {
      if (AppPreferences.getInstance().isOptinAccepted() && !AppPreferences.getInstance().isOptinRequired()) {
        if (!AppPreferences.getInstance().isOnBoardingShown()) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              Intent myIntent =
                  new Intent(SplashActivity.this, OnBoardingScreensActivity.class);
              startActivity(myIntent);
              SplashActivity.this.finish();
            }
          }, 500);
        } else {
          launchDrawerActivity();
        }
      } else {
        Intent optinScreenIntent = new Intent(this, OptinActivity.class);
        startActivityForResult(optinScreenIntent, 5004);
      }
    }
  }

  /**
   * setIntent makes later getIntent calls, including the pending delayed runnable in onCreate, see
   * the new intent. This method itself only records analytics and does not navigate for a
   * non-empty deep-link host.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    String action = getIntent().getAction();
    Uri data = getIntent().getData();
    if (!TextUtils.isEmpty(action) && (data != null) && action.equalsIgnoreCase(Intent.ACTION_VIEW)
        && data.getScheme().equalsIgnoreCase(getString(R.string.localytics_deep_linking_scheme))) {
      handleDeepLink(data.getHost(), false);
    } else if (!TextUtils.isEmpty(action) && (data != null) && action.equalsIgnoreCase(
        Intent.ACTION_VIEW) && data.getScheme()
        .equalsIgnoreCase(getString(R.string.LOCALYTICS_APP_KEY_AMP))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Localytics messaging");
    }
  }

  /**
   * With isFromSplash true, a non-empty host is tracked and passed to the drawer as an extra. With
   * false, a non-empty host does nothing. An empty host opens the drawer in both cases.
   */
  private void handleDeepLink(String host, boolean isFromSplash) {
    if (!TextUtils.isEmpty(host)) {
      if (isFromSplash) {
        trackDeepLinkHost(host);
        finish();
        Intent launchDrawerActivity = new Intent(this, DrawerActivity.class);
        launchDrawerActivity.putExtra("localyticsData", host);
        startActivity(launchDrawerActivity);
      }
    } else {
      launchDrawerActivity();
    }
  }

  /**
   * Matches the host case-insensitively against a fixed set of configured hosts and records one
   * push event for the first match. A host that matches none records nothing.
   */
  private void trackDeepLinkHost(String host) {
    if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_backup))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Backup files");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_whatsapp_clean))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Whatsapp clean");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_manual_backup))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Manual backup");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_auto_backup))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Auto backup");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_social_media_backup))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Social media backup");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_delete_junk_files))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Delete junk files");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_move_files))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Move files");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_copy_files))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Copy files");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_manage_apps))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Manage apps");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_add_storage))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Add storage");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_media_home))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Media Home");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_media_music))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Media Music");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_media_video))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Media Video");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_my_files))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Media My Files");
    } else if (host.equalsIgnoreCase(getString(R.string.localytics_deep_linking_host_tools))) {
      AnalyticsTracker.getInstance().trackEvent("Push Notification- Tools");
    }
  }
}
