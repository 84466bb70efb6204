/*
 * Wires the sign-in dialog's one button to its onClick when ButterKnife binds the layout, and
 * throws if the layout lacks that id. No view fields are set. unbind only detaches the click
 * listener and can run once; a second call throws IllegalStateException.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class GoogleSignInMessageDialog_ViewBinding implements Unbinder {
  private GoogleSignInMessageDialog target;

  private View viewBtnSignIn;

  public GoogleSignInMessageDialog_ViewBinding(GoogleSignInMessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSingIn, "method 'onClick'");
    viewBtnSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    GoogleSignInMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnSignIn.setOnClickListener(null);
    viewBtnSignIn = null;
  }
}
