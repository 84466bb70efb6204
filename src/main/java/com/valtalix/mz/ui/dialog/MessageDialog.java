/*
 * Shows a reusable message dialog with a title, a message, a confirm button, an optional cancel
 * button, an optional error image and separators that can be hidden. The three factory methods
 * differ only in which flags they write into the arguments. onCreateDialog reads the arguments,
 * inflates dialog_message and sets up each view. onStart fixes the width at 300dp and darkens the
 * background strongly for the KitKat storage warning. Button clicks go to a MessageListener, which
 * must be set through setListener before either button is clicked, because both handlers call it
 * directly.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.core.ConnectivityMonitor;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class MessageDialog extends DialogFragment {

  private String title;
  private String message;
  private String confirmText;
  private String cancelText;
  private boolean showError;
  private boolean hideSeparator;

  /**
   * Held only by this instance; it is not stored in the arguments bundle.
   */
  private MessageListener listener;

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
   * The listener is notified first, then the dialog is dismissed.
   */
  @OnClick(R.id.btnOk)
  public void onOkClick(View v) {
    listener.onOk();
    dismiss();
  }

  @OnClick(R.id.btnCancel)
  public void onCancelClick(View view) {
    listener.onCancel();
    dismiss();
  }

  /**
   * Shows no error image, and since the separator key is never written, getBoolean later returns
   * false and both separators stay visible.
   */
  public static MessageDialog newInstance(String title, String message, String confirmText,
      String cancelText) {
    MessageDialog messageDialog = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", false);
    messageDialog.setArguments(args);

    return messageDialog;
  }

  /**
   * Same as newInstance except the error image follows showError; the separators stay visible
   * because dialogHideSeparator is not written.
   */
  public static MessageDialog newInstanceWithError(String title, String message,
      String confirmText,
      String cancelText, boolean showError) {
    MessageDialog messageDialog = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", showError);
    messageDialog.setArguments(args);

    return messageDialog;
  }

  /**
   * Same as newInstanceWithError, except both separators can be hidden.
   */
  public static MessageDialog newInstanceWithSeparator(String title, String message,
      String confirmText,
      String cancelText,
      boolean showError, boolean hideSeparator) {
    // Builds the arguments on the same keys as the other factories, plus dialogHideSeparator.
    MessageDialog messageDialog = new MessageDialog();
    Bundle args = new Bundle();
    args.putString("dialogTitle", title);
    args.putString("dialogMessage", message);
    args.putString("dialogConfirmText", confirmText);
    args.putString("dialogCancelText", cancelText);
    args.putBoolean("dialogShowError", showError);
    args.putBoolean("dialogHideSeparator", hideSeparator);
    messageDialog.setArguments(args);

    return messageDialog;
  }

  /**
   * Returns null until onCreateDialog has read the arguments.
   */
  public String getConfirmText() {
    return confirmText;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("dialogTitle");
      message = args.getString("dialogMessage");
      confirmText = args.getString("dialogConfirmText");
      cancelText = args.getString("dialogCancelText");
      showError = args.getBoolean("dialogShowError");
      // When a factory did not write this key, getBoolean falls back to false.
      hideSeparator = args.getBoolean("dialogHideSeparator");
    }

    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_message, null);
    ButterKnife.bind(this, view);
    tvTitle.setText(title);
    tvMessage.setText(message);
    // GONE removes the image from the layout entirely instead of leaving an empty gap.
    if (showError) {
      imgError.setVisibility(View.VISIBLE);
    } else {
      imgError.setVisibility(View.GONE);
    }
    btnConfirm.setText(confirmText);
    // An empty or null cancel text hides the button with INVISIBLE, not GONE, so it still takes up
    // its space and the other views do not shift.
    if (!TextUtils.isEmpty(cancelText)) {
      btnCancel.setText(cancelText);
      btnCancel.setVisibility(View.VISIBLE);
    } else {
      btnCancel.setVisibility(View.INVISIBLE);
    }
    if (hideSeparator) {
      // The separators are looked up directly on the view because they have no bound fields.
      view.findViewById(R.id.separator1).setVisibility(View.GONE);
      view.findViewById(R.id.separator2).setVisibility(View.GONE);
    }
    builder.setView(view);

    AlertDialog alertDialog = builder.create();
    // Zero spacing removes the default AlertDialog padding around the custom view.
    alertDialog.setView(view, 0, 0, 0, 0);

    return alertDialog;
  }

  public void setListener(MessageListener listener) {
    this.listener = listener;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getDialog() == null) {
      return;
    }

    // The width is fixed at 300dp converted to pixels, and the height wraps the content.
    getDialog().getWindow().setLayout(DimensionUtils.dpToPx(300),
        ViewGroup.LayoutParams.WRAP_CONTENT);

    // Darken the background strongly behind the KitKat storage warning
    if (ConnectivityMonitor.getInstance().isKitkat() && message.equalsIgnoreCase(
        getResources().getString(R.string.kitkat_warning,
            getResources().getString(R.string.str_destination),
            ConnectivityMonitor.getInstance().getStorageName()))) {
      // The message is matched, ignoring case, against the kitkat_warning string formatted with
      // the destination label and the storage name; the dimming applies only if the device also
      // reports KitKat.
      Window window = getDialog().getWindow();
      WindowManager.LayoutParams windowParams = window.getAttributes();
      // 0.90 makes the area behind the dialog almost black; FLAG_DIM_BEHIND must be set for
      // dimAmount to take effect.
      windowParams.dimAmount = 0.90f;
      windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      window.setAttributes(windowParams);
    }
  }

  /**
   * onOk and onCancel are each called just before the dialog dismisses itself.
   */
  public interface MessageListener {

    void onOk();

    void onCancel();
  }
}
