/*
 * Sets JunkUpdateRedValetCake's toolbar field and sends clicks on txtOk to its onClick method
 * through a debounced listener. unbind sets the field to null and removes the listener from the
 * saved view. A second unbind throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class JunkUpdateRedValetCake_ViewBinding implements Unbinder {
  private JunkUpdateRedValetCake target;

  private View okView;

  public JunkUpdateRedValetCake_ViewBinding(final JunkUpdateRedValetCake target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // txtOk is needed only as a click target, so it is stored here for unbind and not on the
    // activity.
    view = Utils.findRequiredView(source, R.id.txtOk, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Clearing target first makes any repeated call fail at the null check.
   */
  @Override
  public void unbind() {
    JunkUpdateRedValetCake target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
