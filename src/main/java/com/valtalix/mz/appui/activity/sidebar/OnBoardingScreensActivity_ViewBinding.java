/*
 * Binds the onboarding activity's pager and dot row, and wires the Skip and Next views to
 * handleSkip and handleNext through debouncing listeners, which drop rapid repeat clicks. The two
 * clickable views are kept so that unbind can remove their listeners as well as clear the fields.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OnBoardingScreensActivity_ViewBinding implements Unbinder {
  private OnBoardingScreensActivity target;

  private View viewSkip;

  private View viewNext;

  public OnBoardingScreensActivity_ViewBinding(final OnBoardingScreensActivity target,
      View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mDotsIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.dotsindicator_layout, "field 'mDotsIndicatorLayout'", LinearLayout.class);
    // The description names the handler method, so a missing view reports which click binding
    // failed.
    view = Utils.findRequiredView(source, R.id.skip, "method 'handleSkip'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleSkip(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'handleNext'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleNext(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OnBoardingScreensActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mDotsIndicatorLayout = null;

    // Removing the listeners stops a later click from reaching an activity whose bound fields are
    // now null.
    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
