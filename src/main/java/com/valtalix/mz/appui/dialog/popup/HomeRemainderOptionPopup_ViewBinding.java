/*
 * Connects HomeRemainderOptionPopup to its hide row. The row is a required lookup, so binding
 * throws when the layout lacks it. unbind nulls the field once.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class HomeRemainderOptionPopup_ViewBinding implements Unbinder {
  private HomeRemainderOptionPopup target;

  public HomeRemainderOptionPopup_ViewBinding(HomeRemainderOptionPopup target, View source) {
    this.target = target;

    // Throws IllegalStateException if R.id.hide is missing or is not a LinearLayout.
    target.hide = Utils.findRequiredViewAsType(source, R.id.hide, "field 'hide'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeRemainderOptionPopup target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hide = null;
  }
}
