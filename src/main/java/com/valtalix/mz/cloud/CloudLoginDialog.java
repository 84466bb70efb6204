/*
 * Shows a login dialog for the cloud storage picked by memory type, with ID and password fields or
 * a web-based quick login, and passes the input to the cloud manager that CloudManagerFactory
 * returns for that type. onCreate shows or hides fields, hints and the create-account row per
 * memory type, and can prefill saved credentials. A click checks the network, then login validates
 * the visible fields, switches on the progress state and hands the dialog itself to the manager.
 * setLoggedIn turns the progress state off, and on success it also starts MMM and closes the
 * dialog. An analytics session opens in onCreate, closes in onStop and reopens in onStart.
 */
package com.valtalix.mz.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MMM;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.boxnet.BoxnetCreateAccount;
import com.valtalix.mz.cloud.sugarsync.SugarsyncCreateAccount;

/**
 * The CloudLoginDialog class represent what you can see the dialog of cloud
 * login.
 */
public class CloudLoginDialog extends Dialog {
    private static final String TAG = CloudLoginDialog.class.getSimpleName();

    private EditText mLoginId;
    private EditText mLoginPassword;
    private ProgressBar mProgressScanning;
    private ProgressBar mProgressScanningWeb;
    private View mSignButton;
    /**
     * Found only for memory types 4 and 5, so it stays null for every other type.
     */
    private View mWebbaseLoginLayout; // Layout for web based logon
    private View mLoginLayout;
    private TextView mSignText;
    private TextView mLoginTextWeb;
    private ImageView mCircleRight;
    private View mCreateAccountButton;
    private TextView mCreateAccountText;
    Drawable mDrawableArray[];
    private ImageView mCircleRight2;
    private ImageView mCircleRightWeb;

    /**
     * Used only to check network availability before a login starts.
     */
    private MmmSettingsManager mManager = null;
    private boolean mLoggedIn;
    /**
     * True unless the last login was started by mSignButton; enableProgress uses it to choose
     * which progress bar and circle icon to toggle.
     */
    private boolean bIsWebLogin;
    /**
     * Only values 1 and 3 start a login; 3 also makes a successful login delete this cloud's
     * existing settings first.
     */
    private int mProcessType;
    private int mMemoryType;
    /**
     * Null for memory types the factory has no case for, such as 1.
     */
    private ICloudManager mCloudManager;
    /**
     * When true, onCreate fills the fields from the keys the manager has stored.
     */
    private boolean mLoadLastInfo;
    /**
     * Clears the password on every edit of the login ID, so a saved password is never sent with a
     * different ID.
     */
    private TextWatcher mLoginIdChangeListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            deletePassword();
        }
    };

    /**
     * Creates the login dialog for a cloud storage.
     *
     * @param context
     *            Context of Storage
     * @param processType
     *            Process type of Storage
     * @param memoryType
     *            Each memory type of Storage
     * @param load_last
     *            Loading last client status of Storage login ID and Password
     */
    public CloudLoginDialog(Context context, int processType, int memoryType,
            boolean load_last) {
        // The factory lookup below happens once here, so mMemoryType must already be final for
        // this dialog.
        super(context);
        mProcessType = processType;
        mMemoryType = memoryType;
        mLoadLastInfo = load_last;
        mManager = MmmSettingsManager.getInstance();
        mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
    }

    /**
     * delete password information of Each memory type of Storage
     */
    protected void deletePassword() {
        // mLoginPassword is null until onCreate runs, and an empty field is left alone so setText
        // is not called for no change.
        if (CloudLoginDialog.this.mLoginPassword != null
                && CloudLoginDialog.this.mLoginPassword.getText().toString()
                        .length() > 0) {
            CloudLoginDialog.this.mLoginPassword.setText("");
        }
    }

    private LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_login);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        TextView cloudName = (TextView) this.findViewById(R.id.cloud_name);

        cloudName.setText(Utils.getCloudName(getContext(), mMemoryType));
        mLoginId = (EditText) this.findViewById(R.id.login_id);

        // setInputType replaces the whole input type, so TYPE_TEXT_VARIATION_EMAIL_ADDRESS is set
        // here together with the TYPE_CLASS_TEXT flag.
        mLoginId.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // 9: Amazon
        if (mMemoryType == 9) {
            mLoginId.setHint("AWS Access Key");
        }
        mLoginId.setMaxLines(1);

        mLoginId.addTextChangedListener(mLoginIdChangeListener);
        mLoginPassword = (EditText) this.findViewById(R.id.login_password);

        if (mMemoryType == 9) {
            mLoginPassword.setHint("AWS Secret Key");
        }

        mProgressScanning = (ProgressBar) this.findViewById(R.id.progress_scan);
        // A saved user named "default" counts as no saved account, so the fields stay empty.
        if (mLoadLastInfo) {
            CloudAuthEntity AuthEntity = mCloudManager
                    .getAuthKeys(getContext());
            if (AuthEntity != null) {

                String userName = AuthEntity.getUser();
                if (userName != null && !"default".equals(userName)) {
                    // The ID must be set before the password: setting the ID fires the watcher,
                    // which clears the password, so swapping these two lines would erase the
                    // restored password.
                    mLoginId.setText(userName);
                    mLoginPassword.setText(AuthEntity.getPass());
                }
            }
        }
        mCircleRight = (ImageView) this.findViewById(R.id.circle_right);
        mSignText = (TextView) this.findViewById(R.id.login_text);

        mSignButton = this.findViewById(R.id.submitLayout);
        // The web login layout uses the same listener; login tells the two apart by comparing the
        // clicked view with mSignButton.
        mSignButton.setOnClickListener(mLoginClickListener);

        if (mMemoryType == 9) {
            (this.findViewById(R.id.createLayout)).setVisibility(View.GONE);
            (this.findViewById(R.id.accountLayout)).setVisibility(View.GONE);
        }

        TextView isUserText = (TextView) this.findViewById(R.id.create_account);
        String isUser = String.format(getContext().getResources().getString(
                R.string.login_not_user), Utils.getCloudName(getContext(),
                mMemoryType));
        isUserText.setText(isUser);
        mCircleRight2 = (ImageView) this.findViewById(R.id.circle_right2);
        mCreateAccountText = (TextView) this
                .findViewById(R.id.login_create_account);
        mCreateAccountButton = this.findViewById(R.id.accountLayout);
        // Types 3 and 6 open an in-app account dialog and leave this dialog open; any other type
        // opens the sign-up page in CloudWebView and closes this dialog.
        mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMemoryType) {
                case 3: { // Boxnet
                    BoxnetCreateAccount boxnetCreateAccount = new BoxnetCreateAccount(
                            getContext());
                    boxnetCreateAccount.show();
                }
                    break;

                case 6: { // SugarSync
                    SugarsyncCreateAccount sugarsyncCreateAccount = new SugarsyncCreateAccount(
                            getContext());
                    sugarsyncCreateAccount.show();
                }
                    break;

                default: {
                    /**
                     * Except from Boxnet and sugarsync, it needs to move to web
                     * page of internet.
                     */
                    // Create account via web page
                    Intent mIntent = new Intent(getContext(), CloudWebView.class);
                    // SINGLE_TOP reuses a CloudWebView already at the top of the task instead of
                    // stacking a second one.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntent.putExtra("param_load_url", CloudConstants
                            .getCreateAccountUrl(mMemoryType));
                    getContext().startActivity(mIntent);
                    CloudLoginDialog.this.dismiss();
                }
                }
            }
        });
        // Type 9 already hid these views; this hides them for any type that CloudConstants says
        // has no create-account option.
        if (!CloudConstants.getShowCreateAccount(mMemoryType)) {
            (this.findViewById(R.id.createLayout)).setVisibility(View.GONE);
            (this.findViewById(R.id.accountLayout)).setVisibility(View.GONE);
        }
        mLoginLayout = this.findViewById(R.id.loginLayout);
        TextView alreadyUserTextView = (TextView) mLoginLayout
                .findViewById(R.id.login_already_user);
        // Boxnet (3), Dropbox (2), SkyDrive (7) and Facebook (8) hide the
        // e-mail/password fields and show the "already user" text instead
        if (mMemoryType == 3
                || mMemoryType == 2
                || mMemoryType == 7
                || mMemoryType == 8) {
            // With both fields hidden, login skips validation and passes null for email and
            // password.
            mLoginId.setVisibility(View.GONE);
            mLoginPassword.setVisibility(View.GONE);
            String alreadyUser = String.format(getContext().getResources()
                    .getString(R.string.login_already_user), Utils
                    .getCloudName(getContext(), mMemoryType));
            alreadyUserTextView.setText(alreadyUser);
            alreadyUserTextView.setVisibility(View.VISIBLE);
        } else {
            mLoginId.setVisibility(View.VISIBLE);
            mLoginPassword.setVisibility(View.VISIBLE);
            alreadyUserTextView.setVisibility(View.GONE);
        }

        // Add Webbased Login View (Google Docs = 4, Picasa = 5)
        if ((mMemoryType == 4)
                || (mMemoryType == 5)) {
            mWebbaseLoginLayout = this.findViewById(R.id.websubmitLayout);
            mWebbaseLoginLayout.setVisibility(View.VISIBLE);
            mWebbaseLoginLayout.setOnClickListener(mLoginClickListener);
            mLoginTextWeb = (TextView) this.findViewById(R.id.login_webbase);
            mCircleRightWeb = (ImageView) this.findViewById(R.id.circle_right_web);
            mProgressScanningWeb = (ProgressBar) this.findViewById(R.id.progress_scan_web);
            // The normal sign button is relabelled as the quick login text, next to the web login
            // button.
            mSignText.setText(R.string.login_guick);
        }

        // A new analytics session is opened each time the dialog is created; it is closed in
        // onStop and opened again in onStart.
        localyticsSession = new LocalyticsSession(getContext());
        localyticsSession.open(); // open the session

        // The screen tag is sent at once by upload, not held until the session closes.
        localyticsSession.tagScreen("Online Storage Account Modal");
        localyticsSession.upload();
    }

    /**
     * Keeps close and open in pairs: onStart right after onCreate finds it false and does not
     * reopen the session onCreate already opened.
     */
    private boolean mSessionClosed;

    @Override
    protected void onStart() {
        super.onStart();
        if (mSessionClosed && localyticsSession != null) {
            localyticsSession.open();
            mSessionClosed = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The close is uploaded right away, and the flag lets the next onStart reopen the session.
        if (localyticsSession != null && !mSessionClosed) {
            localyticsSession.close();
            localyticsSession.upload();
            mSessionClosed = true;
        }
    }

    /**
     * Set the state of Cloud login
     *
     * @param loggedIn
     */
    public void setLoggedIn(boolean loggedIn) {
        // Called with the login result; false only restores the inputs, so the user can try again.
        this.mLoggedIn = loggedIn;
        if (loggedIn) {
            // Process type 3 deletes all existing settings of this cloud first
            if (mProcessType == 3)
                Utils.deleteCloudAll(getContext(), mMemoryType);
            // A static flag on MMM, set before the activity starts so MMM can see it.
            MMM.isLoggedIn = true;
            Intent intent = new Intent(getContext(), MMM.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Passes the memory type of the newly added cloud to MMM.
            intent.putExtra("cloud_first_added", mMemoryType);
            getContext().startActivity(intent);
            this.dismiss();
        }
        // Runs even after a successful dismiss, so the progress bar and inputs are always reset.
        this.enableProgress(false);
    }

    private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No login starts without a network; the user only sees a toast and the dialog stays
            // open.
            if (mManager.isAvailableNetwork(CloudLoginDialog.this.getContext())) {
                switch (mProcessType) {
                case 1:
                case 3:
                    login(CloudLoginDialog.this.getContext(), v);
                    break;

                // Unknown Login case
                default: {
                    Toast toast = Toast.makeText(CloudLoginDialog.this
                            .getContext(), "Unknown process type",
                            Toast.LENGTH_LONG);
                    toast.show();
                    CloudLoginDialog.this.dismiss();
                }
                }
            } else {
                Utils.showToastLong(CloudLoginDialog.this.getContext(),
                        CloudLoginDialog.this.getContext().getString(
                                R.string.inform_network_not_avaiable));
            }
        }
    };

    /**
     * Call code for each memory type of Cloud login
     *
     * @param context
     * @param v
     */
    public void login(Context context, View v) {
        String email = null;
        String password = null;
        // Any clicked view other than mSignButton, in practice the web login layout, counts as a
        // web login and skips field checks.
        bIsWebLogin = true;
        if (v == mSignButton) {
            bIsWebLogin = false;
        }
        if (!bIsWebLogin) {
            // Only visible fields are checked; a hidden field leaves its value null, and an empty
            // visible field stops the login before the progress state is switched on.
            if (mLoginId.getVisibility() == View.VISIBLE) {
                email = mLoginId.getText().toString();
                if ((email == null) || ("".equals(email))) {
                    Utils.showToastShort(getContext(),
                            getContext().getResources().getString(
                                    R.string.inform_invalid_email));
                    Log.e(TAG, getContext().getResources().getString(
                            R.string.inform_invalid_email));
                    return;
                }
            }
            if (mLoginPassword.getVisibility() == View.VISIBLE) {
                password = mLoginPassword.getText().toString();
                if (password.length() < 1) {
                    Utils.showToastShort(getContext(),
                            getContext().getResources().getString(
                                    R.string.inform_invalid_password));
                    Log.e(TAG, getContext().getResources().getString(
                            R.string.inform_invalid_password));
                    return;
                }
            }
        }

        // Inputs stay disabled until setLoggedIn or another enableProgress(false) call restores
        // them.
        enableProgress(true);

        mCloudManager.login(CloudLoginDialog.this, email, password,
                this.mProcessType, context);
    }

    /**
     * Enable Progress Bar
     *
     * @param enable
     *            true shows the progress and disables the inputs, false
     *            restores them
     */
    private void enableProgress(boolean enable) {
        // Must run after onCreate: the sign-button views are used without null checks, while the
        // web views are checked because they exist only for types 4 and 5.
        if (enable) {
            if (bIsWebLogin) {
                if (mProgressScanningWeb != null) {
                    mProgressScanningWeb.setVisibility(View.VISIBLE);
                }
                if (mCircleRightWeb != null) {
                    mCircleRightWeb.setVisibility(View.INVISIBLE);
                }
            } else {
                mProgressScanning.setVisibility(View.VISIBLE);
                mCircleRight.setVisibility(View.INVISIBLE);
            }
            mLoginId.setEnabled(false);
            mLoginPassword.setEnabled(false);
            mSignButton.setClickable(false);
            mSignText.setTextColor((getContext().getResources().getColor(R.color.text_whitegray)));
            mCreateAccountButton.setClickable(false);
            mCreateAccountText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
            if (mWebbaseLoginLayout != null) {
                mWebbaseLoginLayout.setEnabled(false);
            }
            if (mLoginTextWeb != null) {
                mLoginTextWeb.setTextColor((getContext().getResources().getColor(R.color.text_whitegray)));
            }
        } else {
            mLoginId.setEnabled(true);
            mLoginPassword.setEnabled(true);
            mSignButton.setClickable(true);
            mSignText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            mCreateAccountButton.setClickable(true);
            mCreateAccountText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            if (mWebbaseLoginLayout != null) {
                mWebbaseLoginLayout.setEnabled(true);
            }
            if (mLoginTextWeb != null) {
                mLoginTextWeb.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            }
            if (bIsWebLogin) {
                if (mProgressScanningWeb != null) {
                    mProgressScanningWeb.setVisibility(View.INVISIBLE);
                }
                if (mCircleRightWeb != null) {
                    mCircleRightWeb.setVisibility(View.VISIBLE);
                }
            } else {
                mProgressScanning.setVisibility(View.INVISIBLE);
                mCircleRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tells which button started the last login; it stays false until login has been called.
     */
    public boolean isWebLogin() {
        return bIsWebLogin;
    }
}
