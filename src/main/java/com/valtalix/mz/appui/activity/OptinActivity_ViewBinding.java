/*
 * Finds the two choice views under the root and routes clicks on both to OptinActivity.onClick,
 * which tells them apart by view id. DebouncingOnClickListener drops clicks that come in quick
 * succession, so one tap cannot run the choice twice. unbind detaches both listeners.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OptinActivity_ViewBinding implements Unbinder {
  private OptinActivity activity;

  /**
   * These views are kept so unbind can remove their listeners.
   */
  private View doNotShareView;
  private View agreeToShareView;

  public OptinActivity_ViewBinding(final OptinActivity activity, View view) {
    this.activity = activity;

    View view1;
    view1 = Utils.findRequiredView(view, R.id.txtDoNotShare, "method 'onClick'");
    doNotShareView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.txtAgreeToShare, "method 'onClick'");
    agreeToShareView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
  }


  @Override
  public void unbind() {
    // A second unbind call throws, because the activity reference is nulled just after this check.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    activity = null;

    doNotShareView.setOnClickListener(null);
    doNotShareView = null;
    agreeToShareView.setOnClickListener(null);
    agreeToShareView = null;
  }
}
