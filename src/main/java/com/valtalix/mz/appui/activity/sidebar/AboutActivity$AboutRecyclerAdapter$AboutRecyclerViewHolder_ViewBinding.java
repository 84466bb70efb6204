/*
 * Binds the two text views of an About list row into its holder's fields. The constructor finds
 * them in the row view by id, and unbind clears them again so the holder no longer refers to those
 * views.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AboutActivity$AboutRecyclerAdapter$AboutRecyclerViewHolder_ViewBinding implements Unbinder {
  private AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target;

  @UiThread
  public AboutActivity$AboutRecyclerAdapter$AboutRecyclerViewHolder_ViewBinding(
      AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target, View source) {
    this.target = target;

    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
    target.itemSubtext = Utils.findRequiredViewAsType(source, R.id.item_sub_text, "field 'itemSubtext'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target = this.target;
    // A second call to unbind fails here, because the first call nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
    target.itemSubtext = null;
  }
}
