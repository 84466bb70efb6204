/*
 * Routes clicks on the required tvGotIt view to SocialMediaInfoDialog.onGotitClick through a
 * debounced listener. unbind removes that listener and may run only once.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SocialMediaInfoDialog_ViewBinding implements Unbinder {
  private SocialMediaInfoDialog target;

  private View viewTvGotIt;

  @UiThread
  public SocialMediaInfoDialog_ViewBinding(
      final SocialMediaInfoDialog target, View source) {
    this.target = target;

    View view;
    // The view is looked up only as a click target, and the lookup throws if the id is absent.
    view = Utils.findRequiredView(source, R.id.tvGotIt, "method 'onGotitClick'");
    viewTvGotIt = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotitClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a second call. Otherwise the binding forgets target and detaches the listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    viewTvGotIt.setOnClickListener(null);
    viewTvGotIt = null;
  }
}
