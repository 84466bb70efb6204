package com.valtalix.mz.ui.fragment.SAF;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Connects the two clickable views in the fragment's layout to their handler methods.
 */
public class SAFMockScreenFragment1$$ViewBinder<T extends SAFMockScreenFragment1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing, so the layout must contain both buttons.
    view = finder.findRequiredView(source, R.id.saf_memory_how_to_button, "method 'onNextButtonClick'");
    // The debouncing listener drops rapid repeat taps, so one tap advances at most one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.saf_memory_cancel_text, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  /**
   * Nothing to clear, because only listeners are set and no fields are assigned.
   */
  @Override
  public void unbind(T target) {
  }
}
