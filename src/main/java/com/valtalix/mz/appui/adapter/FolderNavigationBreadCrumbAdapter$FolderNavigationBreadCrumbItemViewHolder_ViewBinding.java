/*
 * Connects a breadcrumb view holder to its inflated row. The constructor finds the tvBreadCrumb
 * text view and the imgBreadCrumbArrow image view by id and stores them in the holder. It also
 * routes debounced taps on the text view to the holder's moveToItemClick. unbind reverses this
 * once: it clears the holder's fields and removes the click listener. A second call finds target
 * already null and throws.
 */
package com.valtalix.mz.appui.adapter;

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
   * Keeps the view that got the click listener, so unbind can detach the listener after the
   * holder's field has been cleared.
   */
  private View breadCrumbView2131297329;

  public FolderNavigationBreadCrumbAdapter$FolderNavigationBreadCrumbItemViewHolder_ViewBinding(
      FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder target, View source) {
    this.target = target;

    View view;
    // The same view serves as the text field and the click source, so a missing id fails here with
    // a message naming both uses.
    view = Utils.findRequiredView(source, R.id.tvBreadCrumb, "field 'tvBreadCrumb' and method 'moveToItemClick'");
    target.tvBreadCrumb = Utils.castView(view, R.id.tvBreadCrumb, "field 'tvBreadCrumb'", TextView.class);
    breadCrumbView2131297329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToItemClick(p0);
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

    breadCrumbView2131297329.setOnClickListener(null);
    breadCrumbView2131297329 = null;
  }
}
