/*
 * Attaches the row TextView to a help list view holder, and detaches it again on unbind; unbind
 * may be called only once per binding.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class HelpActivity$HelpRecyclerAdapter$HelpRecyclerViewHolder_ViewBinding implements Unbinder {
  private HelpActivity.HelpRecyclerAdapter.HelpRecyclerViewHolder target;

  public HelpActivity$HelpRecyclerAdapter$HelpRecyclerViewHolder_ViewBinding(
      HelpActivity.HelpRecyclerAdapter.HelpRecyclerViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with id item_text or that view is not a TextView, naming the
    // field in the message.
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpActivity.HelpRecyclerAdapter.HelpRecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
  }
}
