package com.valtalix.mz.ui.adapter.timelineview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binder for the section header; tv_section_title must exist in the header layout.
 */
public class SectionedView$HeaderViewHolder$$ViewBinder<T extends SectionedView.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_section_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_section_title, "field 'tvTitle'");
  }

  /**
   * Drops the header view reference on unbind.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
  }
}
