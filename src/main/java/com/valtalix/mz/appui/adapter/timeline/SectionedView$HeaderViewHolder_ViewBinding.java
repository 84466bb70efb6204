/*
 * Binds the section header's tvSectionTitle view into HeaderViewHolder.tvTitle and clears it on
 * unbind, where a second unbind throws IllegalStateException.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SectionedView$HeaderViewHolder_ViewBinding implements Unbinder {
  private SectionedView.HeaderViewHolder target;

  public SectionedView$HeaderViewHolder_ViewBinding(SectionedView.HeaderViewHolder target, View source) {
    this.target = target;

    // Required lookup, so a header layout without tvSectionTitle fails here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvSectionTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionedView.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
