/*
 * Connects the activity's toolbar, container and clean button by id, failing with a message naming
 * the field if a required view is missing or has the wrong type. Clicks on the button are
 * debounced and routed to cleanWhatsAppMedia. unbind clears those fields and detaches the
 * listener, and it works only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhatsAppCleanTimelineActivity_ViewBinding implements Unbinder {
  private WhatsAppCleanTimelineActivity target;

  private View btnWCleanView;

  public WhatsAppCleanTimelineActivity_ViewBinding(com.valtalix.mz.appui.activity.WhatsAppCleanTimelineActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.frameContainer = Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'frameContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btnWClean, "field 'btnWClean' and method 'cleanWhatsAppMedia'");
    target.btnWClean = Utils.castView(view, R.id.btnWClean, "field 'btnWClean'", Button.class);
    // Keeps the button view itself so unbind can detach the listener after the activity's field
    // has been nulled.
    btnWCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cleanWhatsAppMedia();
      }
    });
  }

  @Override
  public void unbind() {
    com.valtalix.mz.appui.activity.WhatsAppCleanTimelineActivity target = this.target;
    // A second unbind finds target already null and throws rather than clearing fields silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.frameContainer = null;
    target.btnWClean = null;

    btnWCleanView.setOnClickListener(null);
    btnWCleanView = null;
  }
}
