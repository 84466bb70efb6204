/*
 * Routes two clicks of SAFMockScreenFragment3 to its handlers: the view with id
 * saf_memory_cancel_text calls onPlayAgainClick and saf_give_permission calls
 * onGivePermissionClick. Neither view is kept in a field, so unbind() just detaches the fragment.
 */
package com.valtalix.mz.ui.fragment.SAF;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class SAFMockScreenFragment3_ViewBinding implements Unbinder {
  private SAFMockScreenFragment3 target;

  public SAFMockScreenFragment3_ViewBinding(final SAFMockScreenFragment3 target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at once if its id is missing, so this one must succeed before the
    // permission button is wired.
    view = Utils.findRequiredView(source, R.id.saf_memory_cancel_text, "method 'onPlayAgainClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayAgainClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saf_give_permission, "method 'onGivePermissionClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGivePermissionClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SAFMockScreenFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
