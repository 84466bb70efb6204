/*
 * Abstract base for file operation dialogs that share a title, an OK button and a Cancel button.
 * newInstance picks the subclass from the FileAction. MOVE_TO, COMPRESS and COPY_TO give a
 * destination folder picker, and NEW_FOLDER and RENAME give a text input dialog. It stores the
 * texts, layout id and size in the arguments Bundle. onCreateDialog reads them back, inflates the
 * given layout, binds and labels the shared views, then calls the subclass hook setView before
 * building the AlertDialog. onStart sizes the window from the stored dp values.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.ui.uiutils.DpToPixelConverter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public abstract class FileActionDialog extends DialogFragment {

  /**
   * Bundle keys shared by newInstance and onCreateDialog; a key changed in one place must change
   * in both.
   */
  private static final String ARG_DIALOG_TITLE = "dialogTitle";
  private static final String ARG_DEFAULT_TEXT = "defaultText";
  private static final String ARG_DIALOG_CONFIRM_TEXT = "confirm";
  private static final String ARG_DIALOG_CANCEL_TEXT = "cancel";
  private static final String ARG_DIALOG_LAYOUT_ID = "layoutId";
  private static final String ARG_DIALOG_HEIGHT = "height";
  private static final String ARG_DIALOG_WIDTH = "width";

  private String mConfirmButtonText, mCancelButtonText;
  private int layoutResourceId, dialogHeight, dialogWidth;
  /**
   * Package-private, so subclasses in this package can look up their own views in the inflated
   * layout.
   */
  View dialogView;

  public static FileActionDialog newInstance(
      String title,
      String confirmActionText,
      String cancelActionText,
      int layoutResourceId,
      int dialogHeight,
      int dialogWidth,
      FileAction fileAction,
      String defaultText) {
    FileActionDialog fileActionDialog = null;

    switch (fileAction) {
      case MOVE_TO:
      case COMPRESS:
      case COPY_TO:
        fileActionDialog = new SelectDestinationFolderDialog();
        break;
      case NEW_FOLDER:
      case RENAME:
        fileActionDialog = new TextInputFileActionDialog();
        break;
    }

    // Values go into the fragment arguments rather than fields, so they are still there when the
    // fragment is recreated.
    Bundle arguments = new Bundle();
    arguments.putString(ARG_DIALOG_TITLE, title);
    arguments.putString(ARG_DEFAULT_TEXT, defaultText);
    arguments.putString(ARG_DIALOG_CONFIRM_TEXT, confirmActionText);
    arguments.putString(ARG_DIALOG_CANCEL_TEXT, cancelActionText);
    arguments.putInt(ARG_DIALOG_LAYOUT_ID, layoutResourceId);
    arguments.putInt(ARG_DIALOG_HEIGHT, dialogHeight);
    arguments.putInt(ARG_DIALOG_WIDTH, dialogWidth);

    fileActionDialog.setArguments(arguments);

    return fileActionDialog;
  }

  @BindView(R.id.tv_dialog_title)
  TextViewCustomFont tvDialogTitle;

  @BindView(R.id.btn_ok)
  Button btnOk;

  @BindView(R.id.btn_cancel)
  Button btnCancel;

  /**
   * Filled in onCreateDialog before setView runs, for subclasses to read.
   */
  protected String mDefaultText;
  protected String mTitle;

  public abstract void okActionListener();

  public abstract void cancelActionListener();

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Without arguments the fields keep Java defaults: null texts and zero for layout id and size.
    Bundle bundle = getArguments();

    if (bundle != null) {
      mTitle = bundle.getString(ARG_DIALOG_TITLE);
      mDefaultText = bundle.getString(ARG_DEFAULT_TEXT);
      mConfirmButtonText = bundle.getString(ARG_DIALOG_CONFIRM_TEXT);
      mCancelButtonText = bundle.getString(ARG_DIALOG_CANCEL_TEXT);
      layoutResourceId = bundle.getInt(ARG_DIALOG_LAYOUT_ID);
      dialogHeight = bundle.getInt(ARG_DIALOG_HEIGHT);
      dialogWidth = bundle.getInt(ARG_DIALOG_WIDTH);
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout passed in must contain tv_dialog_title, btn_ok and btn_cancel, because the bound
    // fields expect those ids.
    dialogView = inflater.inflate(layoutResourceId, null);
    ButterKnife.bind(this, dialogView);
    tvDialogTitle.setText(mTitle);
    btnOk.setText(mConfirmButtonText);
    btnCancel.setText(mCancelButtonText);

    // Subclass hook, run after binding and labelling but before the dialog is built, so it can
    // fill its own views in dialogView.
    setView();

    builder.setView(dialogView);
    AlertDialog alertDialog = builder.create();
    alertDialog.setView(dialogView, 0, 0, 0, 0);
    return alertDialog;
  }

  public abstract void setView();

  /**
   * OK does not dismiss here; closing after OK is left to okActionListener.
   */
  @OnClick(R.id.btn_ok)
  public void okButtonClick() {
    okActionListener();
  }

  /**
   * Cancel always notifies the subclass first and then closes the dialog.
   */
  @OnClick(R.id.btn_cancel)
  public void cancelButtonClick(View view) {
    cancelActionListener();
    dismiss();
  }

  /**
   * The window exists only once the dialog is shown, so sizing happens here. The stored width and
   * height are dp and are converted to pixels by DpToPixelConverter.
   */
  @Override
  public void onStart() {
    super.onStart();

    if (getDialog() != null) {
      getDialog()
          .getWindow()
          .setLayout(
              DpToPixelConverter.convertDpToPx(dialogWidth),
              DpToPixelConverter.convertDpToPx(dialogHeight));
    }
  }
}
