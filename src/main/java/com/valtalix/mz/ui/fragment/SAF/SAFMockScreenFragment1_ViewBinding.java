/*
 * Connects SAFMockScreenFragment1's two buttons to its handlers: saf_memory_how_to_button calls
 * onNextButtonClick and saf_memory_cancel_text calls onCancelClick, both through debouncing
 * listeners. No views are stored, so unbind() only clears the target and rejects a second call.
 */
package com.valtalix.mz.ui.fragment.SAF;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class SAFMockScreenFragment1_ViewBinding implements Unbinder {
  private SAFMockScreenFragment1 target;

  public SAFMockScreenFragment1_ViewBinding(final SAFMockScreenFragment1 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.saf_memory_how_to_button, "method 'onNextButtonClick'");
    // DebouncingOnClickListener drops a click that comes before it re-enables itself on the main
    // thread, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saf_memory_cancel_text, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SAFMockScreenFragment1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
