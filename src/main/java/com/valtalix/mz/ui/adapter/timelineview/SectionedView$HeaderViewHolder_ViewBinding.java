/*
 * Connects a timeline section header holder to its row. The constructor finds the title view,
 * casts it to TextView and stores it in tvTitle; unbind clears that field and the target, and a
 * second unbind throws.
 */
package com.valtalix.mz.ui.adapter.timelineview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

/**
 * Binder for the section header; tv_section_title must exist in the header layout.
 */
public class SectionedView$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; its null state is what marks the binding as cleared.
   */
  private SectionedView.HeaderViewHolder target;

  public SectionedView$HeaderViewHolder_ViewBinding(final SectionedView.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_section_title, "field 'tvTitle'");
    target.tvTitle = Utils.castView(view, R.id.tv_section_title, "field 'tvTitle'", TextView.class);
  }

  /**
   * Drops the header view reference on unbind.
   */
  @Override
  public void unbind() {
    SectionedView.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTitle = null;
  }
}
