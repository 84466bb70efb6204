/*
 * Fills the three view fields of WhatsAppCopyProcessActivity from the inflated layout by id, and
 * ButterKnife's findRequiredViewAsType throws if a view is absent. The binding holds the activity
 * only until unbind, which nulls the fields again.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhatsAppCopyProcessActivity_ViewBinding implements Unbinder {
  private WhatsAppCopyProcessActivity target;

  public WhatsAppCopyProcessActivity_ViewBinding(WhatsAppCopyProcessActivity target, View source) {
    this.target = target;

    target.customProgressBar =
        Utils.findRequiredViewAsType(
            source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
    target.tvCopyDescription =
        Utils.findRequiredViewAsType(
            source, R.id.tvCopyDescription, "field 'tvCopyDescription'", TextViewCustomFont.class);
    target.tvCopyStatus =
        Utils.findRequiredViewAsType(
            source, R.id.tvCopyStatus, "field 'tvCopyStatus'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    WhatsAppCopyProcessActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customProgressBar = null;
    target.tvCopyDescription = null;
    target.tvCopyStatus = null;
  }
}
