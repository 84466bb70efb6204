/*
 * Finds the source button in a source-filter row and stores it in the holder's btn_source field,
 * failing at once if the id is missing or the view is not a TextViewCustomFont. unbind clears the
 * field, and a second call throws.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class SourceRecyclerViewAdapter$SourceListViewHolder_ViewBinding implements Unbinder {
  private SourceRecyclerViewAdapter.SourceListViewHolder target;

  public SourceRecyclerViewAdapter$SourceListViewHolder_ViewBinding(
      SourceRecyclerViewAdapter.SourceListViewHolder target, View source) {
    this.target = target;

    target.btn_source = Utils.findRequiredViewAsType(source, R.id.btn_source, "field 'btn_source'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    SourceRecyclerViewAdapter.SourceListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_source = null;
  }
}
