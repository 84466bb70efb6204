/*
 * Shows a titleless confirmation dialog with up to three buttons. Each button runs its own
 * listener and then closes the dialog. The constructors all chain to the ten-argument one, which
 * only stores the values. The views are built later, in onCreate, when the dialog is first
 * created. Cancelling by back key or outside touch also runs the cancel listener.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class KitKatWarningDialog extends Dialog{
    private String mTitle = null;
    private String mMessage = null;
    private String mBtnOKTitle = null;
    private String mBtnCancelTitle = null;
    private String mBtnAllTitle = null;
    private View.OnClickListener mContinueListener = null;
    private View.OnClickListener mCancelListener = null;
    private View.OnClickListener mAllListener = null;
    private boolean mOnlyShowOK = false;

    /**
     * Short form: only the continue listener is set, so both buttons keep the layout's own labels
     * and Cancel just closes the dialog.
     */
    public KitKatWarningDialog(Context context, String title, String message,
            View.OnClickListener mWarningCountinueListener) {
        this(context, title, message, null, mWarningCountinueListener, null, null);
    }

    public KitKatWarningDialog(Context context, String title, String message, String OkTitle,
            View.OnClickListener mWarningCountinueListener, String CancelTitle,
            View.OnClickListener mWarningCancelListener) {
        this(context, title, message, OkTitle, mWarningCountinueListener, CancelTitle, mWarningCancelListener, null, null, false);
    }

    /**
     * Every constructor ends here. Values are only stored, so they must be given before the dialog
     * is first shown for onCreate to use them.
     */
    public KitKatWarningDialog(Context context, String title, String message, String OkTitle,
            View.OnClickListener mWarningCountinueListener, String CancelTitle,
            View.OnClickListener mWarningCancelListener, String allTitle,
            View.OnClickListener allListener, boolean onlyShowOK) {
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

        // The no-title feature must be requested before setContentView, because a window feature
        // can't be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kitkat_dialog_warning);

        final TextView applyButton = (TextView) this.findViewById(R.id.dialog_ok);

        // A null title leaves the layout's label in place; the cancel and third buttons follow the
        // same rule.
        if (mBtnOKTitle != null) {
            applyButton.setText(mBtnOKTitle);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContinueListener != null) {
                    mContinueListener.onClick(v);
                }
                // The listener runs before dismiss, so it still sees the dialog open.
                KitKatWarningDialog.this.dismiss();
            }
        });

        final TextView cancleButton = (TextView) this.findViewById(R.id.dialog_cencel);
        if (mBtnCancelTitle != null) {
            cancleButton.setText(mBtnCancelTitle);
        }

        cancleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                KitKatWarningDialog.this.dismiss();
            }
        });

        // The third button appears only when a listener is given; a title without a listener is
        // ignored.
        if (mAllListener != null) {
            final TextView allButton = (TextView) this.findViewById(R.id.dialog_all);
            allButton.setVisibility(View.VISIBLE);
            if (mBtnAllTitle != null) {
                allButton.setText(mBtnAllTitle);
            }
            allButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mAllListener != null) {
                        mAllListener.onClick(v);
                    }
                    KitKatWarningDialog.this.dismiss();
                }
            });
        }

        // With onlyShowOK set, both OK and cancel are hidden, so only the third button remains, if
        // one was set.
        if (mOnlyShowOK) {
            applyButton.setVisibility(View.GONE);
            cancleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        // The cancel listener gets a null view here, so it must not rely on its argument.
        if (mCancelListener != null) {
            mCancelListener.onClick(null);
        }
        super.cancel();
    }

}
