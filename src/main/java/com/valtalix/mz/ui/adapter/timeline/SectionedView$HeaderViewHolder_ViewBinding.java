/*
 * Looks up the section title view for a header holder and clears it again on unbind. The lookup
 * fails if tvSectionTitle is missing from the header layout, and a second unbind call throws.
 */
package com.valtalix.mz.ui.adapter.timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SectionedView$HeaderViewHolder_ViewBinding implements Unbinder {
  private SectionedView.HeaderViewHolder target;

  public SectionedView$HeaderViewHolder_ViewBinding(SectionedView.HeaderViewHolder target,
      View source) {
    this.target = target;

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
