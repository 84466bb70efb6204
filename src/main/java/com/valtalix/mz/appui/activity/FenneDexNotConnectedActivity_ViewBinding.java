/*
 * Binds the toolbar of FenneDexNotConnectedActivity and sends clicks on its buy-now and
 * troubleshoot buttons to the activity's handlers. Both buttons are found by required lookups,
 * which throw if the layout lacks them. They are not stored on the activity; they are kept here
 * only so that unbind can clear their listeners.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FenneDexNotConnectedActivity_ViewBinding implements Unbinder {
  private FenneDexNotConnectedActivity target;

  private View viewBuyNow;

  private View viewTroubleShoot;

  public FenneDexNotConnectedActivity_ViewBinding(final FenneDexNotConnectedActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This view has no field on the activity, only a method, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.btnBuyNow, "method 'onBuyNowlick'");
    viewBuyNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyNowlick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTroubleShoot, "method 'onTroubleshootlick'");
    viewTroubleShoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTroubleshootlick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FenneDexNotConnectedActivity target = this.target;
    // A second unbind call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // Clearing the listeners drops the captured activity reference held by each anonymous
    // listener.
    viewBuyNow.setOnClickListener(null);
    viewBuyNow = null;
    viewTroubleShoot.setOnClickListener(null);
    viewTroubleShoot = null;
  }
}
