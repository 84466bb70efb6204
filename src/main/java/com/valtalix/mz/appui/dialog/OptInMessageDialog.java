/*
 * Shows a fixed opt-in layout as a 300 dp wide alert dialog. It reports to an OptInListener either
 * that the user pressed the got-it button or that they backed out. newInstance sets the listener
 * directly, and onCreateDialog binds the layout and adds a key listener for back. onDestroyView
 * releases the bindings through the stored Unbinder.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;

import app.util.DisplayUtils;

public class OptInMessageDialog extends DialogFragment {
  /**
   * Set only by newInstance and not kept in the arguments, so it is null after the system
   * re-creates the fragment, and both callbacks are then skipped.
   */
  OptInListener listener;
  Unbinder unbinder;

  public static OptInMessageDialog newInstance(OptInListener listener) {
    OptInMessageDialog dialog = new OptInMessageDialog();
    dialog.listener = listener;
    return dialog;
  }

  @OnClick(R.id.btnGotIt)
  public void onClick(View view) {
    // onGotIt runs before dismiss, while the dialog is still showing.
    if (view.getId() == R.id.btnGotIt) {
      if (listener != null) {
        listener.onGotIt();
      }
      this.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.activity_opt_in_dialog, null);
    unbinder = ButterKnife.bind(this, view);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    dialog.setView(view, 0, 0, 0, 0);
    dialog.setOnKeyListener(
        new Dialog.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reports only the back key release, so onDismissed is called once per press.
            // Returning false lets the normal back handling still close the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && listener != null) {
              listener.onDismissed();
            }
            return false;
          }
        });
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() == null) {
      return;
    }
    // Width is fixed at 300 dp, and height follows the content.
    getDialog().getWindow().setLayout(DisplayUtils.dpToPixels(300), WindowManager.LayoutParams.WRAP_CONTENT);
  }

  public interface OptInListener {
    void onGotIt();

    void onDismissed();
  }
}
