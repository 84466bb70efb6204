/*
 * Builds an alert dialog around a caller-chosen layout with a title, a text input and OK/Cancel
 * buttons, leaving input setup and the button actions to subclasses. newInstance packs the
 * settings into the fragment arguments. onCreateDialog reads them back, inflates and binds the
 * layout, labels the views, adds a text watcher that recolors OK, then calls setupInputFields.
 * onStart applies the stored size once the dialog exists. Cancel runs onCancelAction and
 * dismisses, while OK only calls onConfirmAction.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import model.FileAction;
import app.util.DisplayUtils;

public abstract class FileActionDialog extends DialogFragment {

  /**
   * These three are protected so subclasses can read them in setupInputFields, which runs after
   * they are filled from the arguments.
   */
  protected String title;
  protected String defaultHintText;
  protected String defaultText;
  View rootView;
  @BindView(R.id.tvDialogTitle)
  TextViewCustomFont tvDialogTitle;
  @BindView(R.id.btnOk)
  ButtonCustomFont btnOk;
  @BindView(R.id.btnCancel)
  ButtonCustomFont btnCancel;
  @BindView(R.id.etDialogInput)
  EditTextCustomFont etDialogInput;
  private String confirmText;
  private String cancelText;
  /**
   * layoutId, height and width stay 0 when the fragment has no arguments; height and width are dp
   * values that onStart converts.
   */
  private int layoutId;
  private int height;
  private int width;

  /**
   * Always returns a TextInputFileActionDialog. Each key written here must match the key read in
   * onCreateDialog, and keeping the values in the arguments Bundle lets them survive the system
   * re-creating the fragment.
   */
  public static FileActionDialog newInstance(String title, String confirm, String cancel,
                                             int layoutId, int height, int width, FileAction fileAction,
                                             String defaultText, String defaultHintText){
    FileActionDialog fileDialog = new TextInputFileActionDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("defaultText", defaultText);
    args.putString("defaultHintText", defaultHintText);
    args.putString("confirm", confirm);
    args.putString("cancel", cancel);
    args.putInt("layoutId", layoutId);
    args.putInt("height", height);
    args.putInt("width", width);
    fileDialog.setArguments(args);
    return fileDialog;
  }


  /**
   * Calls the subclass hook before dismissing, so the hook still sees the dialog's views.
   */
  @OnClick(R.id.btnCancel)
  public void cancelButtonClick(View view) {
    onCancelAction();
    this.dismiss();
  }

  /**
   * Does not dismiss, so the dialog stays open unless onConfirmAction closes it.
   */
  @OnClick(R.id.btnOk)
  public void okButtonClick() {
    onConfirmAction();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      title = bundle.getString("dialogTitle");
      defaultText = bundle.getString("defaultText");
      defaultHintText = bundle.getString("defaultHintText");
      confirmText = bundle.getString("confirm");
      cancelText = bundle.getString("cancel");
      layoutId = bundle.getInt("layoutId");
      height = bundle.getInt("height");
      width = bundle.getInt("width");

    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(layoutId, null);
    // Must come before any view field is used, since the fields below are null until the binding
    // assigns them.
    ButterKnife.bind(this, rootView);

    tvDialogTitle.setText(title);
    btnOk.setText(confirmText);
    btnCancel.setText(cancelText);
    // Only the OK text color follows the input: non-empty text gives white and empty text gives
    // the createFolderTextColor shade. The button stays clickable either way.
    etDialogInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0){
          btnOk.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
          btnOk.setTextColor(getResources().getColor(R.color.createFolderTextColor));
        }
      }
    });
    // Runs after the watcher is attached, so text a subclass puts in the input here also sets the
    // OK color.
    setupInputFields();

    builder.setView(rootView);

    // A null or empty hint leaves whatever hint the layout declares.
    if (!TextUtils.isEmpty(defaultHintText)){
      etDialogInput.setHint(defaultHintText);
    }

    AlertDialog dialog = builder.create();
    // Zero spacing removes the padding AlertDialog would put around the custom view.
    dialog.setView(rootView, 0, 0, 0, 0);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() == null) {
      return;
    }
    // The window exists only once the dialog is built, so the size is set here, with both dp
    // values converted to pixels.
    getDialog().getWindow().setLayout(DisplayUtils.dpToPixels(width), DisplayUtils.dpToPixels(height));
  }

  public abstract void setupInputFields();

  public abstract void onConfirmAction();

  public abstract void onCancelAction();

}
