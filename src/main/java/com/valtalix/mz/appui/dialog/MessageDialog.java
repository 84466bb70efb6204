/*
 * Shows a message with a title, an optional error icon, a confirm button and an optional cancel
 * button, and reports the choice to an optional ResultListener. The static factories write texts
 * and flags into the fragment arguments. onCreateDialog reads them back, inflates and binds the
 * fixed message layout, and sets visibility from the flags. onStart fixes the width and, for one
 * warning on legacy devices, darkens the background.
 */
package com.valtalix.mz.appui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.backup2.DeviceInfo;
import app.util.DisplayUtils;

public class MessageDialog extends DialogFragment {

  private String title;
  private String message;
  private String confirmText;
  private String cancelText;
  private boolean showError;
  private boolean hideSeparator;
  /**
   * Held only in this field and not in the arguments, so a fragment the system re-creates has no
   * listener and its buttons just dismiss.
   */
  private ResultListener listener;

  @BindView(R.id.tvTitle)
  TextViewCustomFont tvTitle;
  @BindView(R.id.tvMessage)
  TextViewCustomFont tvMessage;
  @BindView(R.id.btnOk)
  ButtonCustomFont btnConfirm;
  @BindView(R.id.btnCancel)
  ButtonCustomFont btnCancel;
  @BindView(R.id.imgFileErrorDef)
  ImageView imgError;

  /**
   * This plain variant has no error icon and no listener. The separator flag is never written, so
   * onCreateDialog reads it as false.
   */
  public static MessageDialog newInstance(String title, String message, String confirmText,
                                          String cancelText) {
    MessageDialog dialogFragment = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", false);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Same arguments as newInstance, plus a listener set on the instance.
   */
  public static MessageDialog newInstanceWithListener(String title, String message, String confirmText,
                                          String cancelText, ResultListener listener) {
    MessageDialog dialogFragment = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", false);
    dialogFragment.setArguments(args);
    dialogFragment.setListener(listener);
    return dialogFragment;
  }

  /**
   * Lets the caller show the error icon. The separators stay visible because dialogHideSeparator
   * is never written.
   */
  public static MessageDialog newInstanceWithErrorAndListener(String title, String message, String confirmText,
                                          String cancelText, boolean showError, ResultListener listener) {
    MessageDialog dialogFragment = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", showError);
    dialogFragment.setArguments(args);
    dialogFragment.setListener(listener);
    return dialogFragment;
  }

  /**
   * Sets the separator flag without a listener, so button clicks only dismiss.
   */
  public static MessageDialog newInstanceWithSeparator(String title, String message, String confirmText,
                                                      String cancelText, boolean showError, boolean hideSeparator) {
    MessageDialog dialogFragment = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", showError);
    args.putBoolean("dialogHideSeparator", hideSeparator);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  public static MessageDialog newInstanceWithSeparatorAndListener(String title, String message, String confirmText,
                                                      String cancelText, boolean showError, boolean hideSeparator,
                                                      ResultListener listener) {
    MessageDialog dialogFragment = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    // This factory stores the error icon flag as passed in showError.
    args.putBoolean("dialogShowError", showError);
    args.putBoolean("dialogHideSeparator", hideSeparator);
    dialogFragment.setArguments(args);
    dialogFragment.setListener(listener);
    return dialogFragment;
  }

  /**
   * Returns null until onCreateDialog has read the arguments.
   */
  public String getConfirmText() {
    return confirmText;
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /**
   * Dismisses before notifying, so the listener runs while the dialog is already closing.
   */
  @OnClick(R.id.btnCancel)
  public void onCancelClick(View view) {
    this.dismiss();
    if (listener != null) {
      listener.onCancel();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    // Keys missing from the Bundle give null strings and false flags. For example, newInstance
    // never writes dialogHideSeparator, so hideSeparator is false and both separators remain.
    if (bundle != null) {
      title = bundle.getString("dialogTitle");
      message = bundle.getString("dialogMessage");
      confirmText = bundle.getString("dialogConfirmText");
      cancelText = bundle.getString("dialogCancelText");
      showError = bundle.getBoolean("dialogShowError");
      hideSeparator = bundle.getBoolean("dialogHideSeparator");
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams")
    View view = inflater.inflate(R.layout.dialog_message, null);
    // Binding must come before the view calls below, which would otherwise hit null fields.
    ButterKnife.bind(this, view);
    tvTitle.setText(title);
    tvMessage.setText(message);
    if (showError) {
      imgError.setVisibility(View.VISIBLE);
    } else {
      imgError.setVisibility(View.GONE);
    }

    btnConfirm.setText(confirmText);
    // A null or empty cancel text hides the button with INVISIBLE, so it keeps its space in the
    // layout instead of collapsing as it would with GONE.
    if (!TextUtils.isEmpty(cancelText)) {
      btnCancel.setText(cancelText);
      btnCancel.setVisibility(View.VISIBLE);
    } else {
      btnCancel.setVisibility(View.INVISIBLE);
    }
    // Separators are looked up directly rather than bound, and they are only ever hidden, never
    // shown again.
    if(hideSeparator) {
      view.findViewById(R.id.separator1).setVisibility(View.GONE);
      view.findViewById(R.id.separator2).setVisibility(View.GONE);
    }
    builder.setView(view);
    AlertDialog dialog = builder.create();
    // Zero spacing removes AlertDialog's padding around the custom view.
    dialog.setView(view, 0, 0, 0, 0);
    return dialog;
  }

  /**
   * Same order as cancel: dismiss first, then call onConfirm if a listener is set.
   */
  @OnClick(R.id.btnOk)
  public void onOkClick(View view) {
    this.dismiss();
    if (listener != null) {
      listener.onConfirm();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() == null) {
      return;
    }
    // Width is fixed at 300 dp converted to pixels, and height follows the content.
    getDialog().getWindow().setLayout(DisplayUtils.dpToPixels(300), WindowManager.LayoutParams.WRAP_CONTENT);
    // on legacy devices, dim the background strongly behind the kitkat warning
    if (DeviceInfo.getInstance().isLegacyDevice()){
      // The warning text is rebuilt from the kitkat_warning format with the destination string and
      // this device's id, then compared ignoring case, so only that exact warning gets the dim.
      if (message.equalsIgnoreCase(getResources().getString(R.string.kitkat_warning,
              getResources().getString(R.string.str_destination),
              DeviceInfo.getInstance().getDeviceId()))
      ) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // 0.9 leaves the background nearly black, and FLAG_DIM_BEHIND must be set for dimAmount to
        // take effect.
        wlp.dimAmount = 0.9f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
      }
    }
  }

  /**
   * Callers implement both methods: onConfirm follows OK and onCancel follows Cancel, each after
   * the dismiss.
   */
  public interface ResultListener {
    void onConfirm();

    void onCancel();
  }
}
