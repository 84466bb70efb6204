/*
 * Shows a one-button message dialog whose title, message and confirm text come from its arguments,
 * with the cancel button and the error image hidden. When the message contains the
 * R.string.str_drive_utili text, that part becomes a gray link that notifies the listener and
 * opens a page through WebLinkLauncher. Pressing the confirm button closes the dialog and then
 * calls onConfirm. The listener is passed to newInstance and kept only in a field, so an instance
 * the system recreates has none.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.DisplayUtils;
import app.util.WebLinkLauncher;

public class SSDDeviceMessageDialog extends DialogFragment {

    @BindView(R.id.tvTitle)
    TextViewCustomFont tvTitle;

    @BindView(R.id.imgFileErrorDef)
    ImageView imgError;

    @BindView(R.id.tvMessage)
    TextViewCustomFont tvMessage;

    @BindView(R.id.btnOk)
    ButtonCustomFont btnConfirm;

    @BindView(R.id.btnCancel)
    ButtonCustomFont btnCancel;

    private MessageDialogListener listener;
    private String title;
    private String message;
    private String confirmText;

    /**
     * Only the three strings and a dialogShowError flag go into the arguments; the listener is set
     * directly on the new fragment.
     */
    public static SSDDeviceMessageDialog newInstance(
            String title,
            String message,
            String confirmText,
            MessageDialogListener listener) {
        SSDDeviceMessageDialog fragment = new SSDDeviceMessageDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        args.putString("dialogMessage", message);
        args.putString("dialogConfirmText", confirmText);
        args.putBoolean("dialogShowError", false);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * indexOf finds only the first occurrence, and both spans cover the same range from that index
     * to the index plus the text's length. For example, a match at index 12 with length 8 covers
     * characters 12 up to but not including 20.
     */
    private void setHighlightedMessage(TextViewCustomFont tvMessage, String message) {
        if (message.contains(getResources().getString(R.string.str_drive_utili))) {
            SpannableString ss = new SpannableString(message);
            ss.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The link opens even when no listener is set; the listener is only
                            // told that the link was clicked.
                            if (listener != null) {
                                listener.onUtilityLinkClicked(true);
                            }
                            WebLinkLauncher.getInstance().openDriveUtilitiesLink(BaseApp.getAppContext());
                        }
                    },
                    message.indexOf(getResources().getString(R.string.str_drive_utili)),
                    message.indexOf(getResources().getString(R.string.str_drive_utili))
                            + getResources().getString(R.string.str_drive_utili).length(),
                    0);
            ss.setSpan(
                    new ForegroundColorSpan(Color.GRAY),
                    message.indexOf(getResources().getString(R.string.str_drive_utili)),
                    message.indexOf(getResources().getString(R.string.str_drive_utili))
                            + getResources().getString(R.string.str_drive_utili).length(),
                    0);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setText(ss);
        } else {
            // When the link text does not appear, plain text is used and no span or movement
            // method is set.
            tvMessage.setText(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("dialogTitle");
            message = args.getString("dialogMessage");
            confirmText = args.getString("dialogConfirmText");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_message, null);
        ButterKnife.bind(this, dialogView);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        setHighlightedMessage(tvMessage, message);
        btnConfirm.setText(confirmText);
        // INVISIBLE keeps the cancel button's space in the layout, while GONE removes the error
        // image from the layout entirely.
        btnCancel.setVisibility(View.INVISIBLE);
        imgError.setVisibility(View.GONE);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        // Fixes the window width at DisplayUtils.dpToPx(300) and lets the height wrap the content,
        // skipping the call when the fragment has no dialog.
        getDialog().getWindow().setLayout(DisplayUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.btnOk)
    public void onOkClick(View v) {
        // The dialog is dismissed before onConfirm runs, and it closes even when no listener is
        // set.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public interface MessageDialogListener {
        void onConfirm();

        /**
         * Called with true on every tap of the link.
         */
        void onUtilityLinkClicked(boolean clicked);
    }
}
