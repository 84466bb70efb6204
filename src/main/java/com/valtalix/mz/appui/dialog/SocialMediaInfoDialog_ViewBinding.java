/*
 * Wires the single "got it" view of SocialMediaInfoDialog to its click handler. No fields are
 * bound, so unbind only detaches that listener.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SocialMediaInfoDialog_ViewBinding implements Unbinder {
  private SocialMediaInfoDialog target;

  private View gotItView;

  @UiThread
  public SocialMediaInfoDialog_ViewBinding(SocialMediaInfoDialog target, View source) {
    this.target = target;

    View view;
    // Throws if tvGotIt is absent from the inflated layout.
    view = Utils.findRequiredView(source, R.id.tvGotIt, "method 'onGotitClick'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotitClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialMediaInfoDialog target = this.target;
    // Throws on a second unbind because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    gotItView.setOnClickListener(null);
    gotItView = null;
  }
}
