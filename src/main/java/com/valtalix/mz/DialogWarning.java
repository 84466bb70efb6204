/*
 * Builds a modal warning dialog with a title, a message and up to three buttons, whose texts and
 * click callbacks are fixed at construction and wired up only when the dialog's view is created.
 * Each button first calls its optional callback and then dismisses the dialog. Cancelling the
 * dialog directly, rather than through the cancel button, also reports to the cancel callback.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogWarning extends Dialog {

    private View.OnClickListener mContinueListener;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mAllListener;
    private String mTitle;
    private String mMessage;
    private String mBtnOKTitle;
    private String mBtnCancelTitle;
    private String mBtnAllTitle;
    private boolean mOnlyShowOK;

    /**
     * Single-callback form: button texts stay as the layout defines them, and no cancel callback
     * or third button is set.
     */
    public DialogWarning(Context context, String title, String message, View.OnClickListener mWarningCountinueListener) {
        this(context, title, message, null, mWarningCountinueListener, null, null);
    }

    public DialogWarning(Context context, String title, String message, String OkTitle, View.OnClickListener mWarningCountinueListener,
                         String CancelTitle, View.OnClickListener mWarningCancelListener) {
        this(context, title, message, OkTitle, mWarningCountinueListener, CancelTitle, mWarningCancelListener, null, null, false);
    }

    /**
     * Only stores the arguments; no view exists until onCreate runs, so every null title or
     * listener here is handled there.
     */
    public DialogWarning(Context context, String title, String message, String OkTitle, View.OnClickListener mWarningCountinueListener,
                         String CancelTitle, View.OnClickListener mWarningCancelListener, String allTitle, View.OnClickListener allListener, boolean onlyShowOK) {
        super(context);
        mTitle = title;
        mMessage = message;
        mBtnOKTitle = OkTitle;
        mBtnCancelTitle = CancelTitle;
        mBtnAllTitle = allTitle;
        mContinueListener = mWarningCountinueListener;
        mCancelListener = mWarningCancelListener;
        mAllListener = allListener;
        mOnlyShowOK = onlyShowOK;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, or the window raises an
        // exception; the dialog shows its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);

        //title
        TextView menuTitle = (TextView) findViewById(R.id.dialog_title);
        menuTitle.setText(mTitle);

        //message
        TextView message = (TextView) findViewById(R.id.dialog_message);
        message.setText(mMessage);

        //ok button
        TextView applyButton = (TextView) findViewById(R.id.dialog_ok);
        // A null title keeps the text from the layout, so callers may replace only some of the
        // labels.
        if (mBtnOKTitle != null) {
            applyButton.setText(mBtnOKTitle);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContinueListener != null) {
                    mContinueListener.onClick(v);
                }
                // The dialog closes through dismiss rather than cancel, so the overridden cancel
                // below does not fire and the cancel callback is not called twice.
                dismiss();
            }
        });

        //cancel button
        TextView cancleButton = (TextView) findViewById(R.id.dialog_cencel);
        if (mBtnCancelTitle != null) {
            cancleButton.setText(mBtnCancelTitle);
        }
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismiss();
            }
        });

        //all button
        if (mAllListener != null) {
            // The third button is shown only when a listener was supplied; otherwise it keeps the
            // visibility the layout gives it.
            TextView allButton = (TextView) findViewById(R.id.dialog_all);
            allButton.setVisibility(View.VISIBLE);
            if (mBtnAllTitle != null) {
                allButton.setText(mBtnAllTitle);
            }
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAllListener != null) {
                        mAllListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        // Hides both the OK and cancel buttons, whatever their titles or listeners.
        if (mOnlyShowOK) {
            applyButton.setVisibility(View.GONE);
            cancleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the dialog is cancelled rather than dismissed, for instance by the back key. The
     * cancel callback then gets a null view, so any listener passed in must not rely on its
     * argument.
     */
    @Override
    public void cancel() {
        if (mCancelListener != null) {
            mCancelListener.onClick(null);
        }
        super.cancel();
    }
}
