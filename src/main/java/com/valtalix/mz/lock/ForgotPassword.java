/*
 * Shows a recovery dialog that displays the stored security question and checks the user's answer
 * through PrivateManager. An empty answer only shows a toast. A wrong answer shows an error toast
 * and leaves the dialog open. A matching answer turns the dialog into a read-only display of the
 * stored password, hides Cancel, and rebinds OK so it simply closes the dialog.
 */
package com.valtalix.mz.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

public class ForgotPassword extends Dialog {

    private PrivateManager mPrivateManager = PrivateManager.getInstance();
    private TextView mQuestion;
    private EditText mAnswerEdit;
    private TextView mButtonOk;
    private TextView mButtonCancel;

    public ForgotPassword(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_password);
        setCancelable(true);
        mQuestion = (TextView) findViewById(R.id.stored_question);
        // The question comes from PrivateManager's localized lookup, not from the spinner strings
        // used when the password was set.
        mQuestion.setText(mPrivateManager.getLocaledQuestion(getContext()));
        mAnswerEdit = (EditText) findViewById(R.id.pass_answer);
        mButtonOk = (TextView) findViewById(R.id.set_btn);
        mButtonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String answer = mAnswerEdit.getText().toString().trim();
                if ("".equals(answer)) {
                    Utils.showToastShort(getContext(), getContext().getString(R.string.enter_answer));
                } else if (mPrivateManager.isMatchAnswer(getContext(), answer)) {
                    mQuestion.setText(getContext().getString(R.string.pass_is));
                    // TYPE_NULL stops the soft keyboard from editing the field while it shows the
                    // revealed password.
                    mAnswerEdit.setInputType(InputType.TYPE_NULL);
                    mAnswerEdit.setText(mPrivateManager.getPasswordInPlainText(getContext()));
                    mButtonCancel.setVisibility(View.GONE);
                    mButtonOk.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    // Replaces this listener, so any later OK press only closes the dialog and
                    // never re-checks an answer.
                    mButtonOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                } else {
                    Utils.showToastShort(getContext(), getContext().getString(R.string.answer_incorrect));
                }
            }
        });
        mButtonCancel = (TextView) findViewById(R.id.cancel_btn);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
