/*
 * Wires a breadcrumb row holder to its row view. The constructor finds the crumb text view and the
 * arrow image by id, stores both in the holder, and routes clicks on the text view through a
 * debouncing listener into moveToItemClick. unbind undoes this once: it nulls the holder fields
 * and removes the click listener. A second call throws IllegalStateException because the first
 * call cleared target.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FolderNavigationBreadCrumbAdapter$FolderNavigationBreadCrumbItemViewHolder_ViewBinding implements Unbinder {
  private FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View tvBreadCrumbView;

  public FolderNavigationBreadCrumbAdapter$FolderNavigationBreadCrumbItemViewHolder_ViewBinding(final FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvBreadCrumb, "field 'tvBreadCrumb' and method 'moveToItemClick'");
    target.tvBreadCrumb = Utils.castView(view, R.id.tvBreadCrumb, "field 'tvBreadCrumb'", TextView.class);
    tvBreadCrumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moveToItemClick(v);
      }
    });
    target.imgBreadCrumbArrow = Utils.findRequiredViewAsType(source, R.id.imgBreadCrumbArrow, "field 'imgBreadCrumbArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBreadCrumb = null;
    target.imgBreadCrumbArrow = null;

    tvBreadCrumbView.setOnClickListener(null);
    tvBreadCrumbView = null;
  }
}
