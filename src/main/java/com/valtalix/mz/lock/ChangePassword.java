/*
 * Shows a dialog where the user changes the lock password and re-encrypts every private file under
 * the new one. Pressing OK checks the old password through the shared PrivateManager, then
 * validates the new password, question and answer, and saves the new password. A worker thread
 * then re-encrypts the private files with the old and new passwords while a spinner is shown. The
 * worker reports back through mHandler on the UI thread, which hides the spinner, shows a toast
 * and closes the dialog. The progress dialog is created, shown and cancelled only through
 * createWaitDialog and showWaitDialog.
 */
package com.valtalix.mz.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

public class ChangePassword extends Dialog {

    private final static String TAG = ChangePassword.class.getSimpleName();

    /**
     * Message codes sent to mHandler: the click handler sends MSG_SHOW_WAIT, and the worker thread
     * sends MSG_HIDE_WAIT when it finishes.
     */
    private final static int MSG_SHOW_WAIT = 1;
    private final static int MSG_HIDE_WAIT = 2;

    private PrivateManager mPrivateManager = PrivateManager.getInstance();
    private EditText mOldPassword;
    private EditText mPassword1;
    private EditText mPassword2;
    private Spinner mQuestionSpinner;
    private EditText mAnswerEdit;
    private TextView mButtonOk;
    private TextView mButtonCancel;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so showWaitDialog can check whether the owning Activity is finishing before it shows
     * the progress dialog.
     */
    private Context mContext;

    public ChangePassword(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password);
        setCancelable(true);

        mOldPassword = (EditText) findViewById(R.id.old_password);
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPassword2 = (EditText) findViewById(R.id.password2);
        mQuestionSpinner = (Spinner) findViewById(R.id.pass_question);

        // Spinner positions 0 to 2 are the indexes the worker later uses to look up
        // R.array.password_questions.
        String questions[] = new String[]{
                getContext().getString(R.string.password_question_0),
                getContext().getString(R.string.password_question_1),
                getContext().getString(R.string.password_question_2),
        };
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                R.layout.pwd_question_spinner_item, questions);
        adapter.setDropDownViewResource(R.layout.pwd_question_spinner_dropdown_item);
        mQuestionSpinner.setAdapter(adapter);
        mAnswerEdit = (EditText) findViewById(R.id.pass_answer);
        mButtonOk = (TextView) findViewById(R.id.set_btn);
        mButtonCancel = (TextView) findViewById(R.id.cancel_btn);

        // button listeners
        mButtonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The old password is checked before anything else; if it is wrong, no other field
                // is read and focus returns to that field.
                final String oldPasswordText = mOldPassword.getText().toString().trim();
                if (!mPrivateManager.checkPassword(getContext(), oldPasswordText)) {
                    Utils.showToastShort(getContext(), getContext().getString(R.string.old_pass_incorrect));
                    mOldPassword.requestFocus();
                    return;
                }
                final String passwordText1 = mPassword1.getText().toString().trim();
                final String passwordText2 = mPassword2.getText().toString().trim();
                // AdapterView returns -1 (INVALID_POSITION) when nothing is selected, which the
                // check below rejects.
                final int questionIndex = mQuestionSpinner.getSelectedItemPosition();
                final String answer = mAnswerEdit.getText().toString().trim();
                // check password
                if (!"".equals(passwordText1) && !"".equals(passwordText1)) {
                    // For example, "abc" has length 3 and is rejected, while "abcd" passes this
                    // check.
                    if (passwordText1.length() < 4) {
                        Utils.showToastShort(getContext(), getContext().getString(R.string.password_too_short));
                    } else if (passwordText1.compareTo(passwordText2) != 0) {
                        Utils.showToastShort(getContext(), getContext().getString(R.string.password_do_not_match));
                    } else if (questionIndex < 0) { // check question
                        Utils.showToastShort(getContext(), getContext().getString(R.string.write_question));
                    } else if ("".equals(answer)) { // check answer
                        Utils.showToastShort(getContext(), getContext().getString(R.string.write_answer));
                    } else {
                        // The new password is stored with the question index before the files are
                        // re-encrypted; the worker passes the question text rather than its index.
                        mPrivateManager.setPassword(getContext(), passwordText1,
                                questionIndex, answer);
                        // A max of 0 and a null listener give a spinner-style dialog that the user
                        // cannot cancel.
                        createWaitDialog(getContext().getString(R.string.settings_change_pass), 0, null);
                        mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
                        // Runs the re-encryption off the UI thread. The worker needs both the old
                        // and new passwords because each private file must be rewritten from the
                        // old key to the new one.
                        Thread mWorkerThread = new Thread("apply new password worker") {
                            @Override
                            public void run() {
                                final String[] questions = getContext().getResources()
                                        .getStringArray(R.array.password_questions);
                                // Checks the index against this array's length, which can differ
                                // from the three entries shown in the spinner.
                                if (questionIndex >= 0 && questionIndex < questions.length) {
                                    mPrivateManager.applyNewPasswordToAllPrivateFiles(getContext(),
                                            oldPasswordText, passwordText1,
                                            questions[questionIndex].trim(), answer);
                                } else {
                                    Log.e(TAG, "error: questionIndex out of range");
                                }
                                // The cached password is cleared even when the index was out of
                                // range, before the dialog is told to close.
                                mPrivateManager.clearCachedPassword();
                                // Widgets can only be touched on the UI thread, so the worker
                                // reports completion through the handler.
                                mHandler.sendEmptyMessage(MSG_HIDE_WAIT);
                            }
                        };
                        mWorkerThread.start();
                    }
                }
            }

        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this dialog, so
     * handleMessage runs on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_WAIT:
                    showWaitDialog(true);
                    break;

                case MSG_HIDE_WAIT:
                    showWaitDialog(false);
                    // The success toast and dismiss run after MSG_HIDE_WAIT whether or not the
                    // worker applied the change.
                    Utils.showToastShort(getContext(), getContext().getString(R.string.changed_password));
                    dismiss();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Cancels and replaces any earlier progress dialog, so at most one exists at a time. It only
     * builds the dialog; showWaitDialog(true) displays it.
     */
    private void createWaitDialog(String title, int max,
                                  DialogInterface.OnClickListener cancelListener) {

        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }

        final Context context = getContext();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(context.getResources().getString(R.string.wait));

        // For example, max 0 gives an indeterminate spinner, and max 10 gives a bar running from 0
        // to 10.
        if (max == 0) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(max);
            mProgressDialog.setProgress(0);
        }

        // Without a cancel listener the dialog is made non-cancelable, so Back cannot close it
        // while the worker runs.
        if (cancelListener != null) {
            mProgressDialog.setButton(context.getText(R.string.cancel), cancelListener);
        } else {
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Does nothing if createWaitDialog has not run. Hiding cancels the dialog and drops the
     * reference, so a later show needs a new createWaitDialog call.
     */
    private void showWaitDialog(boolean show) {

        if (mProgressDialog == null) {
            return;
        }

        if (show) {
            // The cast requires this dialog to have been built with an Activity context. It skips
            // showing when that Activity is finishing or the dialog is already on screen.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                boolean bIsShown = mProgressDialog.isShowing();
                if (!bIsShown) {
                    mProgressDialog.show();
                }
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
        }
    }
}
