/*
 * Routes clicks on the got-it button to OptInMessageDialog.onClick once ButterKnife binds the
 * layout, and throws if that id is absent. No view fields are set. unbind detaches the listener
 * and throws IllegalStateException if called a second time.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OptInMessageDialog_ViewBinding implements Unbinder {
  private OptInMessageDialog target;

  private View viewBtnGotIt;

  public OptInMessageDialog_ViewBinding(OptInMessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnGotIt, "method 'onClick'");
    viewBtnGotIt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OptInMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnGotIt.setOnClickListener(null);
    viewBtnGotIt = null;
  }
}
