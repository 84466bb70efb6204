/*
 * Shows a yes/no prompt built from a layout inside an AlertDialog and reports the choice to the
 * listener given to newInstance. Both buttons go through onClick, which calls the listener when
 * present and then dismisses. The back key only dismisses, with neither callback. The binding made
 * in onCreateDialog is kept in unbinder and released in onDestroyView.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;

public class DriveNotDetectedMessageDialog extends DialogFragment {

    private DriveNotDetectedListener listener;
    Unbinder unbinder;
    
    public static DriveNotDetectedMessageDialog newInstance(DriveNotDetectedListener listener) {
        DriveNotDetectedMessageDialog dialog = new DriveNotDetectedMessageDialog();
        // The listener lives only in this field, not in the fragment arguments. An instance the
        // system recreates therefore has no listener, and its buttons just dismiss.
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Both buttons share this handler and are told apart by view id. The dialog closes even with
     * no listener set.
     */
    @OnClick({R.id.btnYes, R.id.btnNO})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                if (listener != null) {
                    listener.onYes();
                }
                dismiss();
                break;
            case R.id.btnNO:
                if (listener != null) {
                    listener.onNo();
                }
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_drive_not_detected_dialog, null);
        unbinder = ButterKnife.bind(this, view);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Sets the same view again with zero spacing, so AlertDialog adds no padding around the
        // custom layout.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back, so the dialog's own cancel handling does not run;
                // other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }

            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned in onCreateDialog, which therefore must run before the view is
        // destroyed.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
    }

    /**
     * Exactly one of these is called per button press, before the dialog dismisses.
     */
    public interface DriveNotDetectedListener  {
        void onYes();

        void onNo();
    }


}
