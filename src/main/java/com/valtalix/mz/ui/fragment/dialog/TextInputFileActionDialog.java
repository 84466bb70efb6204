/*
 * A one-field text dialog for naming a file or folder. setView pre-fills the field with the
 * default text and puts the cursor at its end. OK passes the trimmed input to the listener and
 * closes the dialog, or shows a toast and stays open when the trimmed input is empty. newInstance
 * delegates to FileActionDialog.newInstance with a fixed size and FileAction.RENAME.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.widget.Toast;

import butterknife.BindView;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.ui.widget.EditTextCustomFont;

/**
 * Dialog with one text field, created for FileAction.RENAME and FileAction.NEW_FOLDER.
 */
public class TextInputFileActionDialog extends FileActionDialog {
  private static final int DIALOG_HEIGHT = 220;
  private static final int DIALOG_WIDTH = 300;

  @BindView(R.id.et_dialog_input)
  EditTextCustomFont etDialogInput;
  private DialogRenameActionListener mDialogRenameActionListener;

  public static TextInputFileActionDialog newInstance(
      String title,
      String confirmButtonText,
      String cancelButtonText,
      int layoutId,
      String defaultText) {
    return (TextInputFileActionDialog) FileActionDialog.newInstance(
        title,
        confirmButtonText,
        cancelButtonText,
        layoutId,
        DIALOG_HEIGHT,
        DIALOG_WIDTH,
        FileAction.RENAME,
        defaultText);
  }

  @Override
  public void okActionListener() {
    // Whitespace-only input is rejected. An input of "  a.txt " is passed on as "a.txt".
    if (etDialogInput.getText().toString().trim().length() > 0) {
      mDialogRenameActionListener.onConfirmClick(etDialogInput.getText().toString().trim());
      // The dialog closes only after valid input, so a rejected name leaves the user free to
      // retry.
      dismiss();
    } else {
      Toast.makeText(
              getActivity(),
              getResources().getString(R.string.str_valid_file_name),
              Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override
  public void cancelActionListener() {
    // Only notifies the listener and does not dismiss here. The listener must be set beforehand.
    mDialogRenameActionListener.onCancelClick();
  }

  @Override
  public void setView() {
    etDialogInput.setText(mDefaultText);
    // The null check guards the length call when no default text was given.
    if (mDefaultText != null) etDialogInput.setSelection(mDefaultText.length());
  }

  public void setListener(DialogRenameActionListener dialogRenameActionListener) {
    mDialogRenameActionListener = dialogRenameActionListener;
  }

  public EditTextCustomFont getEtDialogInput() {
    return etDialogInput;
  }

  public interface DialogRenameActionListener {
    void onCancelClick();

    void onConfirmClick(String newName);
  }
}
