/*
 * Binds the clean progress screen's progress bar, two text views and Done button onto
 * WhatsAppCleanProcessActivity, and routes Done clicks to onDoneClick. unbind nulls those fields
 * and detaches the click listener; it may run only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhatsAppCleanProcessActivity_ViewBinding implements Unbinder {
  private WhatsAppCleanProcessActivity target;

  /**
   * This keeps the button view so unbind can remove its listener after the activity's field has
   * been nulled.
   */
  private View btnDoneView;

  public WhatsAppCleanProcessActivity_ViewBinding(final WhatsAppCleanProcessActivity target,
      View source) {
    this.target = target;

    View view;
    target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
    target.tvWCleanDescription = Utils.findRequiredViewAsType(source, R.id.tvWCleanDescription, "field 'tvWCleanDescription'", TextViewCustomFont.class);
    target.tvWCleanStatus = Utils.findRequiredViewAsType(source, R.id.tvWCleanStatus, "field 'tvWCleanStatus'", TextViewCustomFont.class);
    // findRequiredView and castView are separate steps so the same view serves as both the field
    // and the listener target. The description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
    target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", Button.class);
    btnDoneView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
    // onDoneClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    WhatsAppCleanProcessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customProgressBar = null;
    target.tvWCleanDescription = null;
    target.tvWCleanStatus = null;
    target.btnDone = null;

    // Removing the listener stops the view from keeping a reference to this binding and its former
    // target.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
