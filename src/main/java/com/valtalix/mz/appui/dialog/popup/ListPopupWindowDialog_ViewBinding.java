/*
 * Connects ListPopupWindowDialog to its action list. The constructor does a required, typed lookup
 * of R.id.lvFileActionsMore and throws if the view is missing. unbind clears the field and rejects
 * a second call.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ListPopupWindowDialog_ViewBinding implements Unbinder {
  private ListPopupWindowDialog target;

  public ListPopupWindowDialog_ViewBinding(ListPopupWindowDialog target, View source) {
    this.target = target;

    target.lvFileActionsMore = Utils.findRequiredViewAsType(source, R.id.lvFileActionsMore, "field 'lvFileActionsMore'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListPopupWindowDialog target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFileActionsMore = null;
  }
}
