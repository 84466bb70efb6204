package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class SearchAdapter$SearchItemViewHolder_ViewBinding implements Unbinder {
  private SearchAdapter.SearchItemViewHolder target;

  /**
   * Every lookup is required and throws if the view is missing; the message names the field or
   * method being bound.
   */
  public SearchAdapter$SearchItemViewHolder_ViewBinding(final SearchAdapter.SearchItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_file_name, "field 'tvSearchedFileName'");
    target.tvSearchedFileName = Utils.castView(view, R.id.tv_file_name, "field 'tvSearchedFileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_file_info, "field 'tvSearchFileInfo'");
    target.tvSearchFileInfo = Utils.castView(view, R.id.tv_file_info, "field 'tvSearchFileInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_file, "field 'imgSearchFile'");
    target.imgSearchFile = Utils.castView(view, R.id.img_file, "field 'imgSearchFile'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_search_file_err, "field 'imgSearchFileErr'");
    target.imgSearchFileErr = Utils.castView(view, R.id.img_search_file_err, "field 'imgSearchFileErr'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_search_separator, "field 'viewSearchSeparator'");
    // The separator is used as a plain View, so no cast is needed.
    target.viewSearchSeparator = view;
    // The container only carries the click handler; no field keeps it.
    view = Utils.findRequiredView(source, R.id.ll_search_container, "method 'searchItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.searchItemClick(p0);
      }
    });
  }

  /**
   * Only field references are cleared; the container's click listener stays attached.
   */
  @Override
  public void unbind() {
    SearchAdapter.SearchItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvSearchedFileName = null;
    target.tvSearchFileInfo = null;
    target.imgSearchFile = null;
    target.imgSearchFileErr = null;
    target.viewSearchSeparator = null;
  }
}
