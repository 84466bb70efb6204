/*
 * Decides which screen follows the splash, then closes itself. It checks in a fixed order whether
 * the EULA is accepted, whether the opt-in page was shown and is current, and whether onboarding
 * was shown, and it opens the first unmet step. EULA and opt-in run for a result, and
 * onActivityResult saves the acceptance in AppPreferences. It then calls routeNextScreen, which
 * re-runs the same checks. Once every step is done, DrawerActivity opens; in onCreate a matching
 * VIEW deep link passes its host along as an extra.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.sidebar.OnBoardingScreensActivity;

import app.backup2.AppPreferences;

import base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the XML defaults are written only if they were never applied
        // before, so values the user already stored are kept.
        PreferenceManager.setDefaultValues(SplashActivity.this, R.xml.feed_preferences, false);
        getIntent().getAction();
        // A restart request cuts the wait before the next screen to 1 ms; otherwise the splash
        // stays for 500 ms.
        long handler_duration = getIntent().getBooleanExtra("extra_restart_application", false) ? 1 : 500;
        if (!AppPreferences.getInstance().isNewEulaAccepted()) {
            Intent intent = new Intent(this, EulaActivity.class);
            intent.putExtra("shouldAcceptEula", true);
            // onActivityResult matches request code 5002 to record EULA acceptance.
            startActivityForResult(intent, 5002);
        } else if (!(!AppPreferences.getInstance().isOptinShown() || AppPreferences.getInstance().isNewOptInPage())) {
            // Reached only when the opt-in was already shown and no newer opt-in page is pending,
            // which is what the negated test above reduces to. Any other case falls to the
            // OptinActivity branch.
            if (!AppPreferences.getInstance().isOnboardingScreensShown()) {
                // Onboarding starts after the delay, and the splash finishes so it is not left on
                // the back stack.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, OnBoardingScreensActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }, handler_duration);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String action = getIntent().getAction();
                        final Uri data = getIntent().getData();
                        // A VIEW intent whose scheme matches the deep-link scheme resource,
                        // compared without regard to case, sends its host to handleDeepLink with
                        // openDrawer true.
                        if (!TextUtils.isEmpty(action) && data != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                                && data.getScheme().
                                equalsIgnoreCase(getString(R.string.localytics_deep_linking_scheme))) {
                            String path = data.getHost();
                            handleDeepLink(path, true);
                        } else if (!TextUtils.isEmpty(action) && data != null
                                && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                                && data.getScheme().equalsIgnoreCase(getString(R.string.LOCALYTICS_APP_KEY_AMP))) {
                            // A match on the second scheme resource and every other intent both
                            // lead to the plain drawer, with no extra.
                            openDrawer();
                        }
                        else
                           openDrawer();
                    }}, handler_duration);
            }
        } else {
            startActivityForResult(new Intent(this, OptinActivity.class), 5004);
        }


    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent rather than the one that first started
        // the activity.
        setIntent(intent);
        final String action = getIntent().getAction();
        final Uri data = getIntent().getData();

        if (!TextUtils.isEmpty(action) && data != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                && data.getScheme().equalsIgnoreCase(getString(R.string.localytics_deep_linking_scheme))) {
            String path = data.getHost();
            // With openDrawer false, a non-empty host starts nothing here; only an empty host
            // falls through to openDrawer.
            handleDeepLink(path, false);
        }
        else if(!TextUtils.isEmpty(action) && data != null && action.equalsIgnoreCase(Intent.ACTION_VIEW))  {
            data.getScheme().equalsIgnoreCase(getString(R.string.LOCALYTICS_APP_KEY_AMP));
        }
    }

    /**
     * When openDrawer is true, a non-empty host finishes the splash and starts DrawerActivity with
     * the host in the localyticsData extra. An empty or null host always opens the plain drawer.
     */
    private void handleDeepLink(String path, boolean openDrawer) {
        if (!TextUtils.isEmpty(path)) {
            if(openDrawer) {
                finish();
                Intent intent = new Intent(this, DrawerActivity.class);
                intent.putExtra("localyticsData", path);
                startActivity(intent);
            }
        } else {
            openDrawer();
        }
    }
    private void openDrawer() {
        startActivity(new Intent(this, DrawerActivity.class));
        finish();
    }

    /**
     * Runs the same checks as onCreate, in the same order, after EULA or opt-in returns. Each step
     * returns early, so at most one screen is launched. Unlike onCreate, it always waits 500 ms
     * before onboarding and opens the drawer without reading any deep link.
     */
    private void routeNextScreen() {
        if (!AppPreferences.getInstance().isNewEulaAccepted()) {
            Intent intent = new Intent(this, EulaActivity.class);
            intent.putExtra("shouldAcceptEula", true);
            startActivityForResult(intent, 5002);

            return;
        }

        if (!AppPreferences.getInstance().isOptinShown() || AppPreferences.getInstance().isNewOptInPage()) {
            Intent intent = new Intent(this, OptinActivity.class);
            startActivityForResult(intent, 5004);
            return;
        }

        if (!AppPreferences.getInstance().isOnboardingScreensShown()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, OnBoardingScreensActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, 500);
            return;
        }

        // Finally open the drawer
        openDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for a known request saves its flag and moves on. A cancel from either
        // screen closes the splash. Any other pairing of codes leaves the splash open.
        if (requestCode == 5002 && resultCode == RESULT_OK) {
            AppPreferences.getInstance().setNewEulaAccepted(true);
            routeNextScreen();
        } else if (requestCode == 5004 && resultCode == RESULT_OK) {
            AppPreferences.getInstance().setOptinShown(true);
            // Clearing the new-page flag stops routeNextScreen from showing the opt-in again.
            AppPreferences.getInstance().setNewOptInPage(false);
            routeNextScreen();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

}
