/*
 * Confirm or cancel dialog showing a title, a message, two button labels and an optional error
 * image. The newInstance overloads put these values into the arguments Bundle; the four-argument
 * form always stores false for the error flag. onCreateDialog reads them back, inflates
 * dialog_message and fills the views. On KitKat, when the message equals the formatted
 * kitkat_warning string, it bolds the destination word. Both buttons call the
 * MessageDialogListener and then dismiss, so setMessageDialogListener must be called before either
 * button is tapped. onStart fixes the width at 300 dp with wrapped height, and dims the screen
 * strongly behind that same KitKat warning.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.uiutils.DpToPixelConverter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.SystemUtils;

public class MessageDialog extends DialogFragment {

    /**
     * Keys shared by the newInstance overloads and onCreateDialog; both sides must use the same
     * names.
     */
    private static final String ARG_DIALOG_MESSAGE = "dialogMessage";
    private static final String ARG_DIALOG_TITLE = "dialogTitle";
    private static final String ARG_DIALOG_CONFIRM_BUTTON_TEXT = "dialogConfirmText";
    private static final String ARG_DIALOG_CANCEL_BUTTON_TEXT = "dialogCancelText";
    private static final String ARG_DIALOG_SHOW_ERROR = "dialogShowError";
    /**
     * Width in dp, turned into pixels in onStart.
     */
    private static final int DIALOG_WIDTH = 300;
    @BindView(R.id.tv_title)
    TextViewCustomFont tvTitle;
    @BindView(R.id.tv_message)
    TextViewCustomFont tvMessage;
    @BindView(R.id.img_file_error_def)
    ImageView imgError;

    private String mTitle;
    private String mMessage;
    private boolean isErrorTobeShown;
    /**
     * Set only through setMessageDialogListener; both button handlers call it.
     */
    private MessageDialogListener mMessageCloudListener;

    private String mConfirmButtonText, mCancelButtonText;
    @BindView(R.id.btn_ok)
    Button btnConfirm;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    /**
     * Notifies the listener before dismissing, so the callback runs while the dialog is still
     * attached.
     */
    @OnClick(R.id.btn_ok)
    public void onOkClick(View view) {
        mMessageCloudListener.onConfirmClicked();
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick(View view) {
        mMessageCloudListener.onCancelClicked();
        dismiss();
    }

    /**
     * Variant without the error flag; it stores false, so the error image is hidden.
     */
    public static MessageDialog newInstance(String title, String message,
                                            String confirmButtonText, String cancelButtonText) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DIALOG_TITLE, title);
        args.putString(ARG_DIALOG_MESSAGE, message);
        args.putString(ARG_DIALOG_CONFIRM_BUTTON_TEXT, confirmButtonText);
        args.putString(ARG_DIALOG_CANCEL_BUTTON_TEXT, cancelButtonText);
        args.putBoolean(ARG_DIALOG_SHOW_ERROR, false);
        dialog.setArguments(args);
        return dialog;
    }

    public static MessageDialog newInstance(String title, String message,
                                            String confirmButtonText, String cancelButtonText,
                                            boolean showError) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DIALOG_TITLE, title);
        args.putString(ARG_DIALOG_MESSAGE, message);
        args.putString(ARG_DIALOG_CONFIRM_BUTTON_TEXT, confirmButtonText);
        args.putString(ARG_DIALOG_CANCEL_BUTTON_TEXT, cancelButtonText);
        args.putBoolean(ARG_DIALOG_SHOW_ERROR, showError);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns the bound view, which stays null until onCreateDialog has bound the layout.
     */
    public ImageView getImgError() {
        return imgError;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments the texts stay null and the error flag stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(ARG_DIALOG_TITLE);
            mMessage = bundle.getString(ARG_DIALOG_MESSAGE);
            mConfirmButtonText = bundle.getString(ARG_DIALOG_CONFIRM_BUTTON_TEXT);
            mCancelButtonText = bundle.getString(ARG_DIALOG_CANCEL_BUTTON_TEXT);
            isErrorTobeShown = bundle.getBoolean(ARG_DIALOG_SHOW_ERROR);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_message, null);
        ButterKnife.bind(this, dialogView);
        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        // GONE removes the image from layout entirely, so the message takes its space when no
        // error is shown.
        if (isErrorTobeShown) {
            imgError.setVisibility(View.VISIBLE);
        } else {
            imgError.setVisibility(View.GONE);
        }

        // On KitKat the storage warning shows the destination name in bold
        if (SystemUtils.isKitKat()) {
            // Rebuilds the same warning text that callers produce, from kitkat_warning with the
            // destination word and the external storage app path. It compares case-insensitively.
            // Only an exact match gets styled text; every other message keeps the plain text set
            // above.
            if (!TextUtils.isEmpty(mMessage) && mMessage.equalsIgnoreCase(
                    getResources().getString(R.string.kitkat_warning,
                            getResources().getString(R.string.str_destination),
                            SystemUtils.getExternalStorageApplicationPath()))) {
                SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                String testTextToBold = getString(R.string.str_destination);
                // Locates the first occurrence of the destination word. For example, an
                // 11-character word found at index 10 gives a bold span from 10 up to, but not
                // including, 21. If the word is absent, indexOf returns -1 and the else branch
                // keeps the plain message.
                int startingIndex = mMessage.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();
                if ((startingIndex >= 0) && (endingIndex >= 0)) {
                    if ((startingIndex >= 0) && (endingIndex >= 0)) {
                        strBuilder.append(mMessage);
                        strBuilder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                    }
                } else {
                    strBuilder.append(mMessage);
                }
                // Replaces the plain text set earlier with the styled version.
                tvMessage.setText(strBuilder);
            }
        }

        // Button labels come from the arguments; a null label leaves the button without text.
        btnConfirm.setText(mConfirmButtonText);
        btnCancel.setText(mCancelButtonText);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        return alertDialog;
    }

    public void setMessageDialogListener(MessageDialogListener messageCloudListener) {
        this.mMessageCloudListener = messageCloudListener;
    }

    /**
     * Implemented by the host to learn which button closed the dialog.
     */
    public interface MessageDialogListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width is fixed in pixels while height wraps the content, so long messages make the
        // dialog taller, not wider.
        if (getDialog() != null) {
            getDialog()
                    .getWindow()
                    .setLayout(
                            DpToPixelConverter.convertDpToPx(DIALOG_WIDTH),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same match as in onCreateDialog, so the heavy dim applies only to the KitKat storage
            // warning.
            if (SystemUtils.isKitKat()) {
                if (!TextUtils.isEmpty(this.mMessage) && this.mMessage.equalsIgnoreCase(
                        getResources().getString(R.string.kitkat_warning,
                                getResources().getString(R.string.str_destination),
                                SystemUtils.getExternalStorageApplicationPath())))

                {
                    Window window = getDialog().getWindow();
                    WindowManager.LayoutParams windowParams = window.getAttributes();
                    // dimAmount runs from 0 (no dim) to 1 (black). FLAG_DIM_BEHIND must be set for
                    // the amount to take effect, and setAttributes applies both changes.
                    windowParams.dimAmount = 0.9f;
                    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(windowParams);
                }
            }
        }
    }
}
