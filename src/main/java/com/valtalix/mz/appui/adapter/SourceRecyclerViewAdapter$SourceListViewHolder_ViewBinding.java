/*
 * Connects a source list holder to its inflated view. The constructor stores the required
 * btn_source view, a TextViewCustomFont, in the holder, and unbind clears it again. unbind may run
 * only once; a second call finds the target null and throws IllegalStateException.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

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
