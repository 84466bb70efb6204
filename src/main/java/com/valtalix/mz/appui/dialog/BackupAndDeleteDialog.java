package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

import app.util.DisplayUtils;

/**
 * Confirmation dialog offering backup-and-delete, delete, or cancel. setListener must be called
 * before any button is clicked; a dialog that the system recreates has no listener and only closes.
 */
public class BackupAndDeleteDialog extends DialogFragment {


    public interface ActionListener{
        void onBackupAndDelete();
        void onDelete();
        void onCancel();
    }

    @BindView(R.id.btnBackupAndDelete)
    ButtonCustomFont btnBackupAndDelete;

    @BindView(R.id.btnDelete)
    ButtonCustomFont btnDelete;

    @BindView(R.id.btnCancel)
    ButtonCustomFont btnCancel;
    private ActionListener listener;

    public static BackupAndDeleteDialog newInstance() {
        return new BackupAndDeleteDialog();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told before the dialog is dismissed.
     */
    @OnClick(R.id.btnBackupAndDelete)
    public void onBackupAndDeleteClick(View view) {
        if (listener != null) listener.onBackupAndDelete();
        dismiss();
    }

    @OnClick(R.id.btnCancel)
    public void onCancelClick(View view) {
        if (listener != null) listener.onCancel();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom view replaces the default dialog content.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_backup_and_delete, null);
        ButterKnife.bind(this, view);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Sets zero spacing around the custom view.
        dialog.setView(view, 0, 0, 0, 0);
        return dialog;
    }

    @OnClick(R.id.btnDelete)
    public void onDeleteClick(View view) {
        if (listener != null) listener.onDelete();
        dismiss();
    }

    /**
     * Fixes the width at 300dp with a wrap-content height, once the window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        int dialogWidth = DisplayUtils.dpToPx(300);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog()
                .getWindow()
                .setLayout(dialogWidth, dialogHeight);
    }
}
