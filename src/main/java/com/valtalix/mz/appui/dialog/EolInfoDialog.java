/*
 * Shows an end-of-life notice whose description carries a tappable link, plus cancel and download
 * buttons that report to a listener set through setListener. onCreateDialog inflates and binds the
 * layout, builds the spannable description and wires both buttons. It also records in
 * AppPreferences that the dialog was shown. onStart then fixes the window width at 358dp. The link
 * covers the first occurrence of one string resource inside the description, and tapping it opens
 * the address from a second string resource.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.backup2.AppPreferences;
import app.util.DisplayUtils;

public class EolInfoDialog extends DialogFragment {


    private EolListener listener;

    @BindView(R.id.tvDescription)
    TextViewCustomFont tvDescription;

    @BindView(R.id.txtCancel)
    TextViewCustomFont txtCancel;

    @BindView(R.id.txtDownloadApp)
    TextViewCustomFont txtDownloadApp;


    /**
     * Gives the index of the link text inside the description, or -1 when it is absent. Example:
     * link text of length 8 starting at index 10 gives 10 here and 18 from getLearnMoreEnd, the
     * exclusive end of the span.
     */
    private int getLearnMoreStart() {
        String msg = getResources().getString(R.string.str_eol_date_learn_more);
        String learnMoreUrl = getString(R.string.str_eol_learn_more_url);
        return msg.indexOf(learnMoreUrl);
    }

    private int getLearnMoreEnd() {
        String msg = getResources().getString(R.string.str_eol_date_learn_more);
        String learnMoreUrl = getString(R.string.str_eol_learn_more_url);
        return msg.indexOf(learnMoreUrl) + learnMoreUrl.length();
    }

    /**
     * Calls the listener without a null check, so setListener must run before the button is
     * tapped. The dialog is not dismissed here.
     */
    private void onCancelClick(View view) {

        listener.onCancel();
    }

    /**
     * Same precondition as onCancelClick: the listener must already be set.
     */
    private void onDownloadAppClick(View view) {
        listener.onDownloadApp();
    }


    public static EolInfoDialog newInstance() {
        return new EolInfoDialog();
    }


    public void setListener(EolListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_eol_info_dialog, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);

        txtCancel.setOnClickListener(v -> onCancelClick(v));
        SpannableString ss = new SpannableString(getResources().getString(R.string.str_eol_date_learn_more));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_eol_url_learn_more)));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Runs after the default link styling, so the color and underline set below take
                // effect.
                super.updateDrawState(ds);
                ds.setColor(requireActivity().getColor(R.color.dark_blue));
                ds.setUnderlineText(false);
            }
        };
        // Skips the span when the link text is absent, since getLearnMoreEnd would then return
        // length minus one, not a real end.
        if (getLearnMoreStart() != -1) {
            ss.setSpan(clickableSpan, getLearnMoreStart(), getLearnMoreEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDescription.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        txtDownloadApp.setOnClickListener(v -> onDownloadAppClick(v));
        // The shown flag is stored when the dialog is built, before the user acts, and is stored
        // again whenever the dialog is recreated.
        AppPreferences.getInstance().setUpdatedEolDialogShown(true);
        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        int dialogWidth = DisplayUtils.dpToPx(358);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog()
                .getWindow()
                .setLayout(dialogWidth, dialogHeight);
    }

    public interface EolListener {
        void onDownloadApp();
        void onCancel();
    }
}
