package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class SearchAdapter$SearchItemViewHolder$$ViewBinder<T extends SearchAdapter.SearchItemViewHolder>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required and throws if the view is missing; the message names the field or
   * method being bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_file_name, "field 'tvSearchedFileName'");
    target.tvSearchedFileName = finder.castView(view, R.id.tv_file_name, "field 'tvSearchedFileName'");
    view = finder.findRequiredView(source, R.id.tv_file_info, "field 'tvSearchFileInfo'");
    target.tvSearchFileInfo = finder.castView(view, R.id.tv_file_info, "field 'tvSearchFileInfo'");
    view = finder.findRequiredView(source, R.id.img_file, "field 'imgSearchFile'");
    target.imgSearchFile = finder.castView(view, R.id.img_file, "field 'imgSearchFile'");
    view = finder.findRequiredView(source, R.id.img_search_file_err, "field 'imgSearchFileErr'");
    target.imgSearchFileErr = finder.castView(view, R.id.img_search_file_err, "field 'imgSearchFileErr'");
    view = finder.findRequiredView(source, R.id.view_search_separator, "field 'viewSearchSeparator'");
    // The separator is used as a plain View, so no cast is needed.
    target.viewSearchSeparator = view;
    // The container only carries the click handler; no field keeps it.
    view = finder.findRequiredView(source, R.id.ll_search_container, "method 'searchItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.searchItemClick(p0);
      }
    });
  }

  /**
   * Only field references are cleared; the container's click listener stays attached.
   */
  @Override public void unbind(T target) {
    target.tvSearchedFileName = null;
    target.tvSearchFileInfo = null;
    target.imgSearchFile = null;
    target.imgSearchFileErr = null;
    target.viewSearchSeparator = null;
  }
}
