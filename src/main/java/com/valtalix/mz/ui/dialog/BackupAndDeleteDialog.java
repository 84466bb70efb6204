/*
 * Shows a three-button dialog offering backup then delete, delete only, or cancel, and reports the
 * choice to a BackupAndDeleteListener. setListener must be called before the dialog is shown,
 * because each button handler calls the listener without a check and then dismisses the dialog.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;

public class BackupAndDeleteDialog extends DialogFragment {


  @BindView(R.id.btnBackupAndDelete)
  ButtonCustomFont btnBackupAndDelete;

  @BindView(R.id.btnDelete)
  ButtonCustomFont btnDelete;

  @BindView(R.id.btnCancel)
  ButtonCustomFont btnCancel;

  private BackupAndDeleteListener listener;

  public static BackupAndDeleteDialog newInstance() {
    return new BackupAndDeleteDialog();
  }

  /**
   * The listener runs before dismiss, while the dialog is still showing.
   */
  @OnClick(R.id.btnBackupAndDelete)
  public void onBackupAndDeleteClick(View view) {
    listener.onBackupAndDelete();
    dismiss();
  }

  @OnClick(R.id.btnDelete)
  public void onDeleteClick(View view) {
    listener.onDelete();
    dismiss();
  }

  @OnClick(R.id.btnCancel)
  public void onCancelClick(View view) {
    listener.onCancel();
    dismiss();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = (LayoutInflater) getActivity()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams") View content = inflater
        .inflate(R.layout.dialog_backup_and_delete, null);
    // Binds the three buttons and their click handlers to the custom content view before it
    // becomes the dialog's view.
    ButterKnife.bind(this, content);
    builder.setView(content);

    AlertDialog dialog = builder.create();

    // Zero spacing on every side removes the padding AlertDialog otherwise puts around a custom
    // view.
    dialog.setView(content, 0, 0, 0, 0);
    return dialog;
  }

  public void setListener(BackupAndDeleteListener listener) {
    this.listener = listener;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog() is null when the fragment is not being shown as a dialog, so sizing is skipped
    // then.
    if (getDialog() == null) {
      return;
    }
    // Fixes the width to 300 dp converted to pixels while the height follows the content; it runs
    // after super.onStart(), once the dialog window is showing.
    getDialog().getWindow().setLayout(DimensionUtils.dpToPx(300), LayoutParams.WRAP_CONTENT);
  }


  public interface BackupAndDeleteListener {

    void onBackupAndDelete();

    void onDelete();

    void onCancel();
  }
}
