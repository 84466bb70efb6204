/*
 * Attaches OptinActivity's onClick to its two share-choice views, and detaches it again in unbind.
 * Both views get a debouncing listener, and a second unbind call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OptinActivity_ViewBinding implements Unbinder {
  private OptinActivity target;

  /**
   * Held only so unbind can remove the listeners, since the activity keeps no fields for these
   * views.
   */
  private View doNotShareView;
  private View agreeToShareView;

  public OptinActivity_ViewBinding(OptinActivity target, View source) {
    this.target = target;

    View view;
    // Both choices call the same onClick, which must tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.txtDoNotShare, "method 'onClick'");
    doNotShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtAgreeToShare, "method 'onClick'");
    agreeToShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first means a second unbind fails here instead of on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    doNotShareView.setOnClickListener(null);
    doNotShareView = null;
    agreeToShareView.setOnClickListener(null);
    agreeToShareView = null;
  }
}
