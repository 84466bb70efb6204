/*
 * Attaches FenneDexTroubleShootingInfoActivity's pager, dots layout, toolbar, and previous and
 * next views from a source view, and sends clicks on the last two to handlePrev and handleNext.
 * Each lookup fails at once if its id is missing or the view has another type, so the layout must
 * hold all five views. unbind clears every field and both listeners, and it throws if called a
 * second time.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FenneDexTroubleShootingInfoActivity_ViewBinding implements Unbinder {
  private FenneDexTroubleShootingInfoActivity target;

  private View prevView;

  private View nextView;

  public FenneDexTroubleShootingInfoActivity_ViewBinding(
      final FenneDexTroubleShootingInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class)
        ;
    target.mDotsIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.dotsindicator_layout, "field 'mDotsIndicatorLayout'", LinearLayout.class)
        ;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class)
        ;
    // One lookup serves both the mPrev field and the click handler, and the raw view is kept in
    // prevView for unbind.
    view = Utils.findRequiredView(source, R.id.prev, "field 'mPrev' and method 'handlePrev'");
    target.mPrev = Utils.castView(view, R.id.prev, "field 'mPrev'", TextViewCustomFont.class);
    prevView = view;
    // Debounced so that taps repeated before the main thread catches up reach handlePrev only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrev(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'handleNext'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", TextViewCustomFont.class);
    nextView = view;
    // Uses the same pattern as the previous view, this time calling handleNext.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleNext(v);
      }
    });
  }

  @Override
  public void unbind() {
    FenneDexTroubleShootingInfoActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of nulling fields on a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mDotsIndicatorLayout = null;
    target.toolbar = null;
    target.mPrev = null;
    target.mNext = null;

    // Listeners are removed through the kept views because the target's fields are already null at
    // this point.
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
