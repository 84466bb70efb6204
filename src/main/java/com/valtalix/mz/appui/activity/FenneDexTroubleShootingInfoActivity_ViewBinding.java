/*
 * Binds the walkthrough screen's pager, dot container, toolbar and its two text buttons into
 * fields of FenneDexTroubleShootingInfoActivity. Each lookup is required, so a missing id or wrong
 * view class throws. The prev and next views are stored both as fields and as click targets.
 * Clicks on them go to handlePrev and handleNext through debouncing listeners that ignore rapid
 * repeat taps. The two views are also kept here so that unbind can remove those listeners after
 * nulling the activity's fields. Calling unbind a second time throws.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FenneDexTroubleShootingInfoActivity_ViewBinding implements Unbinder {
  private FenneDexTroubleShootingInfoActivity target;

  private View viewPrev;

  private View viewNext;

  public FenneDexTroubleShootingInfoActivity_ViewBinding(
      final FenneDexTroubleShootingInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mDotsIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.dotsindicator_layout, "field 'mDotsIndicatorLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The same view serves as the mPrev field and as the click target for handlePrev, so it is
    // found once and then cast.
    view = Utils.findRequiredView(source, R.id.prev, "field 'mPrev' and method 'handlePrev'");
    target.mPrev = Utils.castView(view, R.id.prev, "field 'mPrev'", TextViewCustomFont.class);
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handlePrev(p0);
      }
    });
    // As with prev, one lookup supplies both the mNext field and the handleNext click target.
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'handleNext'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", TextViewCustomFont.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNext(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FenneDexTroubleShootingInfoActivity target = this.target;
    // The second unbind call stops here with an exception, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mDotsIndicatorLayout = null;
    target.toolbar = null;
    target.mPrev = null;
    target.mNext = null;

    // Removing the listeners drops the activity reference captured by each anonymous listener.
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
