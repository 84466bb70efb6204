/*
 * Asks what to do when a file being transferred already exists at the destination. The dialog
 * shows the entry's icon, name and modified date. The user can replace, keep both or skip, and
 * each choice is reported to ReplaceAndKeepListener as an action code before the dialog dismisses.
 * The select-all checkbox reports its new state without closing the dialog. The close icon hands
 * control to the host FileTransferActivity.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.utils.FileIconProvider;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;

public class ReplaceAndKeepDialog extends DialogFragment {

  /**
   * newInstance writes this static field and onCreateDialog reads it, so a dialog shows whichever
   * entry was stored most recently.
   */
  public static FileMetaData fileEntry;
  /**
   * Must be set through setListener before any button or the checkbox is clicked, because the
   * handlers call it directly.
   */
  private ReplaceAndKeepListener listener;

  @BindView(R.id.imgClose)
  ImageView imgClose;

  @BindView(R.id.tvTitle)
  TextView tvTitle;

  @BindView(R.id.imgFile)
  ImageView imgFile;

  @BindView(R.id.tvFileName)
  TextView tvFileName;

  @BindView(R.id.tvFileModDate)
  TextView tvFileModDate;

  @BindView(R.id.cbSelectAll)
  CheckBox cbSelectAll;

  @BindView(R.id.btnReplace)
  ButtonCustomFont btnReplace;

  @BindView(R.id.btnKeepBothFile)
  ButtonCustomFont btnKeepBothFile;

  @BindView(R.id.btnCancelCopy)
  ButtonCustomFont btnCancelCopy;

  @OnClick(R.id.imgClose)
  public void onCloseOperation(View v) {
    // Logs at error level and asks the host to show its exit dialog. The host must be a
    // FileTransferActivity, and this dialog is not dismissed here.
    Log.e("onCloseOperation", "onCloseOperation");
    ((FileTransferActivity) getActivity()).showExitDialog();
  }

  @OnClick(R.id.cbSelectAll)
  public void onRepeatCheck(View v) {
    // A CheckBox toggles itself before its click listener runs, so isChecked() gives the state
    // after this click.
    listener.onSelectAllToggled(cbSelectAll.isChecked());
  }

  // Action codes: 1 = replace, 2 = keep both, 3 = skip
  @OnClick(R.id.btnReplace)
  public void onReplace(View v) {
    // Each action button reports its code before dismissing, so the listener runs while the dialog
    // is still attached.
    listener.onActionSelected(1);
    dismiss();
  }

  @OnClick(R.id.btnKeepBothFile)
  public void onKeepBothFiles(View v) {
    listener.onActionSelected(2);
    dismiss();
  }

  @OnClick(R.id.btnCancelCopy)
  public void onSkipCopy(View v) {
    listener.onActionSelected(3);
    dismiss();
  }

  public interface ReplaceAndKeepListener {
    void onActionSelected(int action);

    void onSelectAllToggled(boolean isChecked);
  }

  public static ReplaceAndKeepDialog newInstance(FileMetaData fileEntry) {
    // No argument bundle is set, so the file entry reaches onCreateDialog only through the static
    // field.
    ReplaceAndKeepDialog myFragment = new ReplaceAndKeepDialog();
    ReplaceAndKeepDialog.fileEntry = fileEntry;
    return myFragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View dialogView = inflater.inflate(R.layout.dialog_replace_and_keep_both, null);
    // Binding has to follow inflation and come before any use of the bound views below.
    ButterKnife.bind(this, dialogView);

    builder.setView(dialogView);

    imgFile.setImageResource(FileIconProvider.getInstance().getIconResId(fileEntry));

    // Shows only the last path segment of the entry's URI as the file name.
    tvFileName.setText(fileEntry.getUri().getLastPathSegment());
    // The formatted modified date is inserted into the R.string.folder_info format string.
    tvFileModDate.setText(
        getContext()
            .getResources()
            .getString(R.string.folder_info, DateFormatter.getInstance().format(fileEntry.getModifiedDate())));

    AlertDialog dialog = builder.create();
    // Sets the same view again with zero spacing around it.
    dialog.setView(dialogView, 0, 0, 0, 0);

    return dialog;
  }

  public void setListener(ReplaceAndKeepListener listener) {
    this.listener = listener;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() == null) return;
    // The width is 300 passed through DimensionUtils.dpToPx, and the height wraps the content.
    // This is skipped when there is no dialog.
    int width = DimensionUtils.dpToPx(300);
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }
}
