/*
 * Shows a fixed sign-in message layout as an alert dialog whose single button only dismisses it.
 * onCreateDialog binds the layout and keeps the returned Unbinder, which onDestroyView uses to
 * release the bindings.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;

public class GoogleSignInMessageDialog extends DialogFragment {

  Unbinder unbinder;

  @OnClick(R.id.btnSingIn)
  public void onClick(View view) {
    // The id check always passes, since this button is the only one bound to the method.
    if (view.getId() == R.id.btnSingIn) {
      this.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.activity_google_signin_dialog, null);
    unbinder = ButterKnife.bind(this, view);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    // Zero spacing drops AlertDialog's padding around the custom layout.
    dialog.setView(view, 0, 0, 0, 0);
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
