/*
 * Shows an update prompt whose heading, body and whether it may be declined all come from the
 * AppUpdateConfig singleton. onCreateDialog inflates the layout, binds the views through
 * ButterKnife, hides the decline button for a forced update and takes over the back key. onStart
 * then fixes the window width. Button clicks and back presses go to the UpdateDialogListener, and
 * in force mode neither update nor back closes the dialog. onDestroyView releases the bindings
 * made in onCreateDialog.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;
import app.util.DisplayUtils;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.config.AppUpdateConfig;

public class InAppUpdateMessageDialog extends DialogFragment {

  /**
   * Set in onCreateDialog and released in onDestroyView, so that release assumes onCreateDialog
   * has already run.
   */
  Unbinder unbinder;
  private UpdateDialogListener listener;

  @BindView(R.id.txtNotificationHeading) TextViewCustomFont txtNotificationHeading;

  @BindView(R.id.txtNotificationBody) TextViewCustomFont txtNotificationBody;

  @BindView(R.id.btnNoThanks) ButtonCustomFont btnNoThanks;

  public static InAppUpdateMessageDialog newInstance() {
    return new InAppUpdateMessageDialog();
  }

  public void setListener(UpdateDialogListener listener) {
    this.listener = listener;
  }

  /**
   * Both buttons reach this method through the generated binding. "No thanks" always closes the
   * dialog, while "Update" closes it only when the update is not forced, leaving a forced prompt
   * on screen while the listener handles the update.
   */
  @OnClick({R.id.btnNoThanks, R.id.btnUpdate})
  public void onClick(View view) {
    int id = view.getId();

    if (id == R.id.btnNoThanks) {
      listener.onNoThanks();
      this.dismiss();
    } else if (id == R.id.btnUpdate) {
      listener.onUpdate();
      if (!AppUpdateConfig.getInstance().isForceUpdate()) this.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.activity_in_app_update_dialog, null);
    // Read once and captured by the key handler below, whereas onClick reads the config again on
    // each click.
    final boolean isForceUpdate = AppUpdateConfig.getInstance().isForceUpdate();
    // Must come before the setText calls, since binding is what fills the @BindView fields.
    unbinder = ButterKnife.bind(this, view);
    txtNotificationHeading.setText(AppUpdateConfig.getInstance().getHeading());
    txtNotificationBody.setText(AppUpdateConfig.getInstance().getBody());
    if (isForceUpdate) {
      btnNoThanks.setVisibility(View.GONE);
    } else {
      btnNoThanks.setVisibility(View.VISIBLE);
    }
    builder.setView(view);
    AlertDialog alertDialog = builder.create();
    // Custom view without any spacing around it
    alertDialog.setView(view, 0, 0, 0, 0);
    alertDialog.setOnKeyListener(
        new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
              case KeyEvent.KEYCODE_BACK:
                // Acting only on ACTION_UP keeps one press from firing twice. Returning true for
                // both down and up consumes the back key, so the dialog's default cancel never
                // runs.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                  if (isForceUpdate) listener.onBackPressed();
                  else dismiss();
                }
                return true;
            }
            // Keys other than back fall through to default handling.
            return false;
          }
        });

    return alertDialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Without a dialog there is no window to resize.
    if (getDialog() == null) {
      return;
    }
    // Width is fixed at 300 dp converted to pixels, and height wraps the content.
    getDialog()
        .getWindow()
        .setLayout(DisplayUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Receives the dialog's actions; onBackPressed fires only when the update is forced.
   */
  public interface UpdateDialogListener {
    void onUpdate();

    void onNoThanks();

    void onBackPressed();
  }
}
