/*
 * Shows a fixed informational dialog inflated from the social media layout, whose only button
 * dismisses it, with no spacing around the custom view and a 300 dp wide window.
 */
package com.valtalix.mz.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.utils.DimensionUtils;

public class SocialMediaInfoDialog extends DialogFragment {

    /**
     * Fragments are recreated through a public no-argument constructor, so it must stay.
     */
    public SocialMediaInfoDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View content = inflater.inflate(R.layout.dialog_social_media, null);
        // Binding is what connects the btnOk click to onGotitClick.
        ButterKnife.bind(this, content);
        builder.setView(content);

        AlertDialog dialog = builder.create();

        // Zero spacing on every side removes AlertDialog's default padding around the custom view.
        int dpValue = 0;
        dialog.setView(content, dpValue, dpValue, dpValue, dpValue);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips sizing when the fragment is not shown as a dialog and so has no dialog window.
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setLayout(DimensionUtils.dpToPx(300), LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.btnOk)
    public void onGotitClick(View view) {
        dismiss();
    }
}
