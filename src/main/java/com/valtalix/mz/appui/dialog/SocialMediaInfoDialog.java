/*
 * A DialogFragment that shows an informational layout, closed by its "got it" button. Its window
 * is given a fixed width each time it starts.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import app.util.DisplayUtils;

public class SocialMediaInfoDialog extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_social_media, null);
        // Binding attaches the click on tvGotIt that leads to onGotitClick.
        ButterKnife.bind(this, contentView);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        dialog.setView(contentView, 0, 0, 0, 0);
        return dialog;
    }

    @OnClick(R.id.tvGotIt)
    public void onGotitClick(View v) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment may have no dialog, in which case there is no window to size.
        if (getDialog() == null)
            return;

        // Sets a width of 300 dp, converted to pixels for the current screen density. The height
        // wraps the content.
        getDialog().getWindow().
                setLayout(DisplayUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
