/*
 * Connects and disconnects the sort row of AppsCustomLayoutPopUpWindow. The constructor finds
 * R.id.sort in the source view and casts it, leaving null when absent. unbind nulls the field.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AppsCustomLayoutPopUpWindow_ViewBinding implements Unbinder {
  private AppsCustomLayoutPopUpWindow target;

  public AppsCustomLayoutPopUpWindow_ViewBinding(AppsCustomLayoutPopUpWindow target, View source) {
    this.target = target;

    target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AppsCustomLayoutPopUpWindow target = this.target;
    // Clearing target first makes a second unbind fail here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sort = null;
  }
}
