/*
 * Looks up the end-of-life dialog's three text views in the inflated layout and assigns them to
 * its fields. It fails if an id is missing or the view has another type. unbind nulls the fields
 * and throws if it is called a second time.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class EolInfoDialog_ViewBinding implements Unbinder {
  private EolInfoDialog target;

  public EolInfoDialog_ViewBinding(EolInfoDialog target, View source) {
    this.target = target;

    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txtCancel, "field 'txtCancel'", TextViewCustomFont.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextViewCustomFont.class);
    target.txtDownloadApp = Utils.findRequiredViewAsType(source, R.id.txtDownloadApp, "field 'txtDownloadApp'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    EolInfoDialog target = this.target;
    // A null target marks the binding as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCancel = null;
    target.tvDescription = null;
    target.txtDownloadApp = null;
  }
}
