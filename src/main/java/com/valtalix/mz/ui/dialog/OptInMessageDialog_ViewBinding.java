/*
 * Wires the btnGotIt view of the opt-in layout to OptInMessageDialog.onClick through a debouncing
 * listener, without storing any view on the target. unbind detaches that listener and throws if it
 * is called a second time.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OptInMessageDialog_ViewBinding implements Unbinder {
  private OptInMessageDialog target;

  private View viewGotIt;

  public OptInMessageDialog_ViewBinding(final OptInMessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnGotIt, "method 'onClick'");
    viewGotIt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewGotIt.setOnClickListener(null);
    viewGotIt = null;
  }
}
