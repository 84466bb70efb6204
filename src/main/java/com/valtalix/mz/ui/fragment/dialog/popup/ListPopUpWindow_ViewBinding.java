/*
 * Binds ListPopUpWindow's list of extra file actions to lvFileActionsMore, and clears it on
 * unbind, which refuses a second call.
 */
package com.valtalix.mz.ui.fragment.dialog.popup;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ListPopUpWindow_ViewBinding implements Unbinder {
  private ListPopUpWindow target;

  public ListPopUpWindow_ViewBinding(final ListPopUpWindow target, View source) {
    this.target = target;

    View view;
    // This uses findViewById rather than the required lookup, so a missing id gives no
    // missing-view error here and the field may stay null.
    view = source.findViewById(R.id.lv_file_actions_more);
    target.lvFileActionsMore = Utils.castView(view, R.id.lv_file_actions_more, "field 'lvFileActionsMore'", ListView.class);
  }

  @Override
  public void unbind() {
    ListPopUpWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.lvFileActionsMore = null;
  }
}
