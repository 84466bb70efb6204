/*
 * Shows a sign-up dialog for cloud service 3 that checks an email and two matching passwords, then
 * creates the account on a worker thread. The register button stays unclickable until the terms
 * box is checked, and a tap checks the network, shows the spinner and runs createAccount. The
 * worker's status string comes back through mHandler as MSG_DONE, which picks a toast, records the
 * account and dismisses on success, and restores the controls through enableProgress(false) for
 * every status. cancel drops any queued result so it is not shown after the dialog closes.
 */
package com.valtalix.mz.cloud.boxnet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.reports.ReportManager;

public class BoxnetCreateAccount extends Dialog {

    /**
     * Status strings that mCloudManager.createAccount may return; the handler maps each one to its
     * own toast, and any other value to the generic error.
     */
    public static final String ACCOUNT_STATUS_EMAIL_ALREADY_REGISTERED = "email_already_registered";

    public static final String ACCOUNT_STATUS_APPLICATION_RESTRICTED = "application_restricted";

    public static final String ACCOUNT_STATUS_EMAIL_INVALID = "email_invalid";

    public static final String ACCOUNT_STATUS_E_REGISTER = "e_register";

    private static final String TAG = BoxnetCreateAccount.class.getSimpleName();

    private MmmSettingsManager mManager = null;

    private Context mContext;

    /**
     * Message code carrying the account status string in obj from the worker thread to mHandler.
     */
    private static final int MSG_DONE = 1;

    private EditText mLoginId;

    private EditText mLoginPassword;

    private EditText mLoginPassword2;

    private CheckBox mckAgree;

    private ImageView mCircleRight;

    private ProgressBar mProgressScanning;

    private View mRegisterButton;

    private TextView mRegisterText;

    public BoxnetCreateAccount(Context context) {
        super(context);
        mContext = context;
        mManager = MmmSettingsManager.getInstance();
        mCloudManager = BoxnetManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.boxnet_create_account);

        // The cloud name fills the title and is also passed into the agreement text below.
        String cloudStr = Utils.getCloudName(getContext(), 3);
        TextView cloudName = (TextView) findViewById(R.id.cloud_name);
        cloudName.setText(cloudStr);

        mLoginId = (EditText) findViewById(R.id.login_id);
        mLoginId.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mLoginId.setMaxLines(1);
        mLoginPassword = (EditText) findViewById(R.id.login_password);
        mLoginPassword2 = (EditText) findViewById(R.id.login_password2);

        mCircleRight = (ImageView) findViewById(R.id.circle_right);
        mProgressScanning = (ProgressBar) findViewById(R.id.progress_scan);

        TextView txtAgree = (TextView) findViewById(R.id.check_text);
        // The agreement string takes the terms URL and the cloud name as format arguments;
        // Html.fromHtml plus LinkMovementMethod make its link tappable inside the dialog.
        String str = String.format(getContext().getResources().getString(R.string.create_account_agree),
                CloudConstants.getTermsUrl(3), cloudStr);
        txtAgree.setText(Html.fromHtml(str));
        txtAgree.setMovementMethod(LinkMovementMethod.getInstance());

        mckAgree = (CheckBox) findViewById(R.id.check_agree);
        // The listener touches mRegisterButton and mRegisterText, which are assigned further down;
        // it fires on user taps, after onCreate has set them.
        mckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRegisterButton.setClickable(true);
                    mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                } else {
                    mRegisterButton.setClickable(false);
                    mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
                }
            }
        });

        mRegisterButton = findViewById(R.id.submitLayout);
        mRegisterText = (TextView) findViewById(R.id.register);
        mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));

        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and the controls stay as they are.
                if (!mManager.isAvailableNetwork(getContext())) {
                    Utils.showToastLong(getContext(), getContext().getString(R.string.inform_network_not_avaiable));
                } else {
                    enableProgress(true);
                    createAccount(mContext);
                }
            }
        });
        // Starts disabled so no request can be sent before the terms box is checked.
        mRegisterButton.setClickable(false);
    }

    @Override
    public void cancel() {
        // Drops a result already queued, so its toast and dismiss do not run after cancel; a
        // result sent later by a still-running thread is still handled.
        mHandler.removeMessages(MSG_DONE);
        super.cancel();
    }

    /**
     * Busy shows the spinner, hides the check mark, blocks the checkbox and register button and
     * dims the label; idle reverses all of it, which also makes the button clickable again.
     */
    private void enableProgress(boolean isEnable) {
        if (isEnable) {
            mProgressScanning.setVisibility(View.VISIBLE);
            mCircleRight.setVisibility(View.INVISIBLE);
            mckAgree.setClickable(false);
            mRegisterButton.setClickable(false);
            mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
        } else {
            mProgressScanning.setVisibility(View.INVISIBLE);
            mCircleRight.setVisibility(View.VISIBLE);
            mckAgree.setClickable(true);
            mRegisterButton.setClickable(true);
            mRegisterText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Set in the constructor and read from the worker thread started by createAccount.
     */
    BoxnetManager mCloudManager;

    /**
     * Validates on the UI thread and stops at the first failure with a toast and
     * enableProgress(false), so the user can retry; only when every check passes does it start the
     * network call.
     */
    public void createAccount(final Context context) {
        final String email = mLoginId.getText().toString();
        // The address passes when it is non-empty and contains '@': "a@b" passes, while "ab" fails
        // and focus returns to the field.
        if ("".equals(email) || email == null || email.indexOf("@") == -1) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_email));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_email));
            mLoginId.requestFocus();
            return;
        }

        final String password = mLoginPassword.getText().toString();
        if (password.length() < 1) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_password));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_password));
            mLoginPassword.requestFocus();
            return;
        }
        String password2 = mLoginPassword2.getText().toString();
        if (password2.length() < 1) {
            enableProgress(false);
            Utils.showToastShort(getContext(), getContext().getResources().getString(R.string.inform_invalid_password));
            Log.e(TAG, getContext().getResources().getString(R.string.inform_invalid_password));
            mLoginPassword2.requestFocus();
            return;
        }
        // Both fields are non-empty here; a mismatch such as "abc" against "abd" shows a toast but
        // leaves focus where it was.
        if (!password.equals(password2)) {
            enableProgress(false);
            Utils.showToastShort(getContext(),
                    getContext().getResources().getString(R.string.password_do_not_match));
            Log.e(TAG,
                    getContext().getResources().getString(R.string.password_do_not_match));
            return;
        }

        // Runs the account request off the UI thread and hands the status back through mHandler,
        // so the toasts and view changes run on the thread that created the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudAuthEntity authEntity = new CloudAuthEntity();
                authEntity.setUser(email);
                authEntity.setPass(password);
                String resultStatus = mCloudManager.createAccount(getContext(), authEntity);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_DONE;
                msg.obj = resultStatus;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DONE:
                // Only the literal "successful_register" counts as success; it records a created
                // account for service 3 and closes the dialog.
                if ("successful_register".equals(msg.obj)) {
                    ReportManager.getInstance().setCreatedAccountCount(3);
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_successful_register));
                    BoxnetCreateAccount.this.dismiss();
                } else if (ACCOUNT_STATUS_E_REGISTER.equals(msg.obj)) {
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_create_account_error));
                } else if (ACCOUNT_STATUS_EMAIL_INVALID.equals(msg.obj)) {
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_email_invalid));
                } else if (ACCOUNT_STATUS_APPLICATION_RESTRICTED.equals(msg.obj)) {
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_application_restricted));
                } else if (ACCOUNT_STATUS_EMAIL_ALREADY_REGISTERED.equals(msg.obj)) {
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_email_already_registered));
                } else {
                    // Unknown or null statuses fall back to the generic error message.
                    Utils.showToastLong(getContext(), getContext().getResources()
                            .getString(R.string.inform_boxnet_create_account_error));
                }
                // Runs for every status, success included, so the controls are restored even after
                // dismiss.
                enableProgress(false);
                return;
            default:
                super.handleMessage(msg);
                return;
            }

        }
    };
}
