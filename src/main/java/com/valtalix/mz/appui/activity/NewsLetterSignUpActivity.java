/*
 * Runs a newsletter sign-up form with optional first and last names and a required email. The
 * fields are checked on the UI thread, then a subscribe request goes through NewsLetterApi on a
 * background AsyncTask while a progress dialog is shown. The result either swaps the form layout
 * (laySignUp) for a confirmation layout (layContinue) or writes a message into the request error
 * view. The resend and close actions switch back to the form, and continue stores the opt-in in
 * AppPreferences before leaving. Text watchers clear field errors and the request error as the
 * user types.
 */
package com.valtalix.mz.appui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.Locale;

import app.util.FontManager;
import app.util.LoadingAnimator;

import model.SubmitScreen;

import app.backup2.DeviceInfo;
import app.backup2.AppPreferences;

import n3.NewsLetterApi;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import base.BaseActivity;

public class NewsLetterSignUpActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.txt_signup_title)
    TextViewCustomFont txtSignupTitle;

    @BindView(R.id.txt_request_error)
    TextViewCustomFont requestErr;

    @BindView(R.id.etEmail)
    TextInputEditText etEmail;

    @BindView(R.id.etEmailLayout)
    TextInputLayout etEmailLayout;

    @BindView(R.id.etLastName)
    TextInputEditText etLastName;

    @BindView(R.id.etLastNameLayout)
    TextInputLayout etLastNameLayout;

    @BindView(R.id.etFirstName)
    TextInputEditText etFirstName;

    @BindView(R.id.etFirstNameLayout)
    TextInputLayout etFirstNameLayout;

    @BindView(R.id.txtDescription)
    TextViewCustomFont txtDescription;

    @BindView(R.id.txtAccept)
    TextViewCustomFont txtAccept;

    @BindView(R.id.txtCancel)
    TextViewCustomFont txtCancel;

    @BindView(R.id.laySignUp)
    ConstraintLayout laySignUp;

    @BindView(R.id.imgClose)
    ImageView imgClose;

    @BindView(R.id.txtContinue)
    TextViewCustomFont txtContinue;

    @BindView(R.id.txtResend)
    TextViewCustomFont txtResend;

    @BindView(R.id.txtInfo)
    TextViewCustomFont txtInfo;

    @BindView(R.id.layContinue)
    ConstraintLayout layContinue;

    /**
     * Set at each branch of the flow to a SubmitScreen value for the state just reached; it starts
     * at the first submit screen and returns there on close.
     */
    private SubmitScreen screen = SubmitScreen.FIRST_SUBMIT_SCREEN;

    /**
     * Non-null from the moment showProgressDialog creates a dialog until dismissProgressDialog
     * clears it; while it is non-null, no second dialog is created.
     */
    private ProgressDialog progressDialog;

    /**
     * Joins the labels of the non-empty fields with commas, in first, last, email order. For
     * example, with only last name and email filled it builds ",Last Name,Email ID" and then
     * strips the leading comma to give "Last Name,Email ID". If every field is empty it returns an
     * empty string.
     */
    private String getFilledFieldNames() {
        String fieldNames = "";
        if (!TextUtils.isEmpty(etFirstName.getText())) fieldNames = "First Name";

        if (!TextUtils.isEmpty(etLastName.getText())) {
            fieldNames = fieldNames + ",Last Name";
        }

        if (!TextUtils.isEmpty(etEmail.getText())) {
            fieldNames = fieldNames + ",Email ID";
        }

        // A leading comma appears only when the first name was empty but a later field was filled.
        if (!TextUtils.isEmpty(fieldNames) && fieldNames.startsWith(","))
            fieldNames = fieldNames.replaceFirst(",", "");

        return fieldNames;
    }

    /**
     * Get the default locale as language and country code.
     * @return e.g. "en_IN" for English in India, or an empty string if either part is missing
     */
    private String getLocaleCode() {
        String language = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(countryCode))
            return language + "_" + countryCode;
        else return "";
    }

    private void hideRequestError() {
        requestErr.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once.
     * Email is required and must pass DeviceInfo's check. Each name is optional, but when present
     * it must be at most 75 characters and only letters and spaces. Errors are set here but never
     * cleared here; the text watchers clear them.
     */
    private boolean validateInputs() {
        boolean validateFlag = true;
        if (TextUtils.isEmpty(etEmail.getText())) {
            etEmailLayout.setError(getString(R.string.str_signup_email_error));
            validateFlag = false;
        } else if (!DeviceInfo.getInstance().isValidEmail(etEmail.getText().toString())) {
            etEmailLayout.setError(getString(R.string.str_signup_email_error));
            validateFlag = false;
        }
        if (!TextUtils.isEmpty(etFirstName.getText())) {
            // A 76-character name fails on length and skips the alphabetic check, so each name
            // field shows at most one error.
            if (etFirstName.getText().toString().length() > 75) {
                etFirstNameLayout.setError(getString(R.string.str_signup_first_name_error));
                validateFlag = false;
            } else {
                if (!StringUtils.isAlphaSpace(etFirstName.getText())) {
                    etFirstNameLayout.setError(getString(R.string.str_first_name_non_alphabetic));
                    validateFlag = false;
                }
            }
        }
        if (!TextUtils.isEmpty(etLastName.getText())) {
            if (etLastName.getText().toString().length() > 75) {
                etLastNameLayout.setError(getString(R.string.str_signup_last_name_error));
                validateFlag = false;
            } else {
                if (!StringUtils.isAlphaSpace(etLastName.getText())) {
                    etLastNameLayout.setError(getString(R.string.str_last_name_non_alphabetic));
                    validateFlag = false;
                }
            }
        }

        return validateFlag;
    }

    /**
     * Network and locale are checked only after the inputs pass. No network, or a locale lacking
     * either language or country, shows an error instead of sending the request.
     */
    private void onSubmitClick(View view) {
        if (validateInputs()) {
            if (!DeviceInfo.getInstance().isNetworkConnected()) {
                screen = SubmitScreen.TECHNICAL_ERROR_SUBMIT_SCREEN;
                showRequestError(getString(R.string.str_check_network));
            } else {
                String localeCode = getLocaleCode();
                if (!TextUtils.isEmpty(localeCode)) {
                    new SubscribeTask(localeCode).execute();
                } else {
                    screen = SubmitScreen.INVALID_LOCALE_SCREEN;
                    showRequestError(getString(R.string.str_signup_error));
                }
            }
        } else {
            screen = SubmitScreen.INVALID_EMAIL_SUBMIT_SCREEN;
            getFilledFieldNames();
        }
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Returns from the confirmation layout to the form without restoring the title or button text
     * that onResendClick may have changed.
     */
    private void onCloseClick(View view) {
        screen = SubmitScreen.FIRST_SUBMIT_SCREEN;
        layContinue.setVisibility(View.GONE);
        laySignUp.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the opt-in flag before closing the screen.
     */
    private void onContinueClick(View view) {
        AppPreferences.getInstance().setNewsletterOptionEnabled();
        onBackPressed();
    }

    /**
     * Reuses the form layout for resending by changing the title, submit label and heading. The
     * field contents stay, so the next submit sends the same values unless the user edits them.
     */
    private void onResendClick(View view) {
        screen = SubmitScreen.RESEND_SCREEN;
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, getResources().getString(R.string.str_resend), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtAccept.setText(getResources().getString(R.string.str_resend));
        txtSignupTitle.setText(getResources().getString(R.string.str_resend_mail_title));
        layContinue.setVisibility(View.GONE);
        laySignUp.setVisibility(View.VISIBLE);

    }

    /**
     * Sends the subscribe call off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread and drive the progress dialog. doInBackground reads the text fields directly and
     * keeps the raw reply in response for onPostExecute.
     */
    private class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Locale code captured at submit time, e.g. "en_IN".
         */
        String locale;
        String response;

        SubscribeTask(String locale) {
            this.locale = locale;
        }

        @Override
        protected void onPreExecute() {
            Timber.d("NewsLetterSubscribersCall: onPreExecute()");
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Timber.d("NewsLetterSubscribersCall: doInBackground()");
            // Empty names are sent as empty strings; email is read as-is, because validateInputs
            // already required it.
            String firstName = TextUtils.isEmpty(etFirstName.getText()) ? "" : etFirstName.getText().toString();
            String lastName = TextUtils.isEmpty(etLastName.getText()) ? "" : etLastName.getText().toString();
            String email = etEmail.getText().toString();
            response = NewsLetterApi.getInstance().subscribe(firstName, lastName, email, locale);
            // True when the API returned any non-empty text; onPostExecute receives this value as
            // hasError.
            return !response.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean hasError) {
            Timber.d("NewsLetterSubscribersCall: onPostExecute()");
            super.onPostExecute(hasError);
            // Dismissed before any branch, so the dialog does not stay up whatever the outcome.
            dismissProgressDialog();
            if (hasError != null && hasError) {
                if (DeviceInfo.getInstance().isNetworkConnected()) {
                    screen = SubmitScreen.TECHNICAL_ERROR_SUBMIT_SCREEN;
                    // The network is checked again because the connection may have dropped during
                    // the request. A reply that contains the entered email switches to the
                    // confirmation layout; any other non-empty reply shows the generic sign-up
                    // error.
                    if (!response.isEmpty() && response.contains(etEmail.getText().toString())) {
                        laySignUp.setVisibility(View.GONE);
                        layContinue.setVisibility(View.VISIBLE);
                    } else {
                        showRequestError(getString(R.string.str_signup_error));
                    }
                } else {
                    showRequestError(getString(R.string.str_check_network));
                }
            } else {
                // An empty reply also ends in the generic sign-up error.
                showRequestError(getString(R.string.str_signup_error));
            }
        }
    }

    /**
     * Opens an app chooser for a mailto intent with the recipient pre-filled.
     */
    private void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "logs@example.com", null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@example.com"});
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_open)));
    }

    /**
     * Makes the first occurrence of the str_support text inside content tappable, opening
     * composeEmail. When it matches, it replaces whatever the TextView held, including the
     * Html.fromHtml result set in onCreate. If content lacks that text, the TextView is left as it
     * was.
     */
    private void applySupportLink(TextView textView, String content) {

        if (content.contains(getResources().getString(R.string.str_support))) {

            SpannableString spannableString = new SpannableString(content);

            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    composeEmail();
                }
            };

            // The span starts at the first match and ends at start plus the match length; for
            // example, support text of 7 characters found at index 10 spans 10 to 17.
            spannableString.setSpan(clickableSpan, content.indexOf(getResources().getString(R.string.str_support)), content.indexOf(getResources().getString(R.string.str_support)) + getResources().getString(R.string.str_support).length(), 0);

            textView.setText(spannableString);
        }

    }

    private void showRequestError(String message) {
        requestErr.setVisibility(View.VISIBLE);
        requestErr.setText(message);
    }

    /**
     * Builds a transparent, non-cancellable dialog with a loading animation, only when none
     * exists, so only dismissProgressDialog removes it. If showing throws, the field still holds
     * the dialog, so later calls create nothing new until dismissProgressDialog clears it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                ImageView img_loading = progressDialog.findViewById(R.id.img_loading_audio);
                LoadingAnimator.getInstance().startLoading(img_loading, this);
            } catch (WindowManager.BadTokenException e) {
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the field on every path, including when dismiss throws, so the next
     * showProgressDialog creates a fresh dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }else {
                progressDialog = null;
            }
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any use of the view fields, which stay null until ButterKnife
        // fills them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, getResources().getString(R.string.str_email_sign_up), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // LinkMovementMethod lets links in the HTML text respond to taps.
        txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
        txtDescription.setText(Html.fromHtml(getResources().getString(R.string.str_email_sub_title)));

        txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
        txtInfo.setText(Html.fromHtml(getResources().getString(R.string.str_resend_email_info)));
        applySupportLink(txtInfo, getResources().getString(R.string.str_resend_email_info));

        etEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                hideRequestError();
                // Emails longer than 255 characters are flagged while typing; shorter text clears
                // the error, including one set by validateInputs.
                if (s.length() > 255){
                    etEmailLayout.setError(getString(R.string.str_signup_email_error));
                }else{
                    etEmailLayout.setError(null);
                }
            }
        });

        etFirstName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Editing a name clears that field's error and the request error.
                etFirstNameLayout.setError(null);
                hideRequestError();
            }
        });

        etLastName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                etLastNameLayout.setError(null);
                hideRequestError();
            }
        });

        txtAccept.setOnClickListener(this::onSubmitClick);
        txtCancel.setOnClickListener(this::onCancelClick);
        imgClose.setOnClickListener(this::onCloseClick);
        txtContinue.setOnClickListener(this::onContinueClick);
        txtResend.setOnClickListener(this::onResendClick);

    }

    /**
     * Calls finish() after super so the activity closes; Cancel, Continue and the toolbar home
     * button all route here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers onBackPressed, which finishes the activity; the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_news_letter_signup;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * No extras are read; the screen takes no input from its Intent.
     */
    @Override
    public void readIntentExtras() {

    }
}
