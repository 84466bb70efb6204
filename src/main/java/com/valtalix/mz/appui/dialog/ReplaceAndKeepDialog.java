/*
 * Shows one file's icon, name and modified date, and reports which of three action buttons was
 * pressed, as an int code, before closing. An apply-to-all checkbox reports its state on every
 * click. The close icon does not close the dialog and instead hands off to the hosting
 * FileTransferActivity. The file travels in the fragment arguments, while the listener is a static
 * field shared by every instance.
 */
package com.valtalix.mz.appui.dialog;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

import album.FileItem;

import app.util.DateFormatter;
import app.util.DisplayUtils;
import app.util.FileIconProvider;

public class ReplaceAndKeepDialog extends DialogFragment {
  /**
   * The file last passed to newInstance. Each dialog reads its own from its arguments, which the
   * system restores after process recreation.
   */
  public static FileItem sourceFile;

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

  /** Static like sourceFile, so the dialog that the system recreates (on rotation) still reports. */
  private static FileActionListener listener;

  /**
   * The file goes both into the static field and into the arguments; onCreateDialog reads only the
   * arguments, so each instance shows its own file even after another newInstance call.
   */
  public static ReplaceAndKeepDialog newInstance(FileItem sourceFile) {
    ReplaceAndKeepDialog fragment = new ReplaceAndKeepDialog();
    ReplaceAndKeepDialog.sourceFile = sourceFile;
    Bundle args = new Bundle();
    args.putSerializable("sourceFile", sourceFile);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Writes the static field through an instance reference, so the latest call replaces the
   * listener for every instance.
   */
  public void setListener(FileActionListener listener) {
    this.listener = listener;
  }
  @OnClick(R.id.imgClose)
  public void onCloseOperation(View v){
    Log.e("onCloseOperation","onCloseOperation");
    ((FileTransferActivity)getActivity()).showConfirmDialog();
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.dialog_replace_and_keep_both, null);
    ButterKnife.bind(this, dialogView);

    builder.setView(dialogView);

    // The file comes from the arguments that newInstance set.
    FileItem sourceFile = (FileItem) getArguments().getSerializable("sourceFile");
    // Requires an instance built through newInstance, because the arguments and the file inside
    // them are used without null checks.
    imgFile.setImageResource(FileIconProvider.getInstance().getIconResId(sourceFile));
    // The displayed name is the last path segment of the file's uri, so a uri ending in
    // /Music/song.mp3 shows song.mp3.
    tvFileName.setText(sourceFile.getUri().getLastPathSegment());
    String modDate = DateFormatter.getInstance().formatDateNumeric(sourceFile.getLastModified());
    // The formatted date is inserted as the argument of the R.string.folder_info format string.
    tvFileModDate.setText(getContext().getResources().getString(R.string.folder_info, modDate));

    AlertDialog alertDialog = builder.create();
    alertDialog.setView(dialogView, 0, 0, 0, 0);
    return alertDialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() == null) return;
    getDialog().getWindow().setLayout(DisplayUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @OnClick(R.id.cbSelectAll)
  public void onRepeatCheck(View v) {
    // By the time the click arrives the checkbox has already toggled, so isChecked gives the new
    // state that is passed on.
    if (listener != null) listener.onApplyToAllChanged(cbSelectAll.isChecked());
  }

  // Actions: 1 = replace, 2 = keep both, 3 = skip
  @OnClick(R.id.btnReplace)
  public void onReplace(View v) {
    // A dialog restored in a new process has no listener until a transfer sets one.
    if (listener != null) listener.onFileAction(1);
    // The dialog closes whether or not a listener was there to receive the choice.
    this.dismiss();
  }

  @OnClick(R.id.btnKeepBothFile)
  public void onKeepBothFiles(View v) {
    if (listener != null) listener.onFileAction(2);
    this.dismiss();
  }

  @OnClick(R.id.btnCancelCopy)
  public void onSkipCopy(View v) {
    if (listener != null) listener.onFileAction(3);
    this.dismiss();
  }

  public interface FileActionListener {

    void onApplyToAllChanged(boolean applyToAll);

    /**
     * action carries 1, 2 or 3 from the three button handlers.
     */
    void onFileAction(int action);
  }
}
