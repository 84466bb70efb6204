/*
 * Asks the user to agree or decline to share data. The choice is stored in AppPreferences, crash
 * reporting is started with it, and the activity closes with RESULT_OK. Each onCreate adds one to
 * a stored page-view counter, and either choice resets that counter to 0. When isOptinShown is
 * true, a non-cancelable OptInMessageDialog appears on top, and it closes only through its "got
 * it" callback.
 */
package com.valtalix.mz.appui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.OptInMessageDialog;

import app.backup2.AppPreferences;

import base.BaseActivity;

/**
 * This activity lets the user agree or decline to share data.
 */

public class OptinActivity extends BaseActivity {

    private OptInMessageDialog optInDialog;
    /**
     * Holds the stored view count plus one, taken in onCreate.
     */
    private int optinCount = 0;
    boolean dialogRequested = false;
    boolean optInFlag = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_optin;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back stores no choice and reports RESULT_CANCELED to the caller.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick({R.id.txtDoNotShare, R.id.txtAgreeToShare})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDoNotShare:
                // In both branches the choice is written before initCrashReporting runs.
                AppPreferences.getInstance().setOptinAgreed(false);
                AppPreferences.getInstance().setOptInPageViewCount(0);
                BaseApp.getInstance().initCrashReporting();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.txtAgreeToShare:
                AppPreferences.getInstance().setOptinAgreed(true);
                BaseApp.getInstance().initCrashReporting();
                AppPreferences.getInstance().setOptInPageViewCount(0);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assign variable
        ButterKnife.bind(this);

        // The count is written back at once, so it advances even if the user leaves without
        // choosing; for example, a stored 2 becomes 3.
        optinCount = AppPreferences.getInstance().getOptInPageViewCount() + 1;
        AppPreferences.getInstance().setOptInPageViewCount(optinCount);
        if(AppPreferences.getInstance().isOptinShown()) {
            // On a newly created activity this field is still null, so the dismiss runs only if a
            // dialog is already held.
            if(optInDialog != null)
                optInDialog.dismiss();

            dialogRequested = true;
            // Records the stored choice as it was when the dialog was requested.
            optInFlag = AppPreferences.getInstance().isOptinAgreed();
            optInDialog = OptInMessageDialog.newInstance(new OptInMessageDialog.OptInListener() {
                @Override
                public void onGotIt() {
                    optInDialog.dismiss();
                }

                @Override
                public void onDismissed() {

                }
            });
            // Back presses and outside touches do not close the dialog; only onGotIt dismisses it.
            optInDialog.setCancelable(false);
            optInDialog.show(getSupportFragmentManager(), "");
        }
    }
}
