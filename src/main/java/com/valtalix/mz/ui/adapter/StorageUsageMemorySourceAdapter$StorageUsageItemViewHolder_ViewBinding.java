/*
 * Connects the views of one storage-source card to its holder and releases them again. The
 * constructor fills six holder fields by id and sends clicks on the widget_cv_item_storage_usage
 * view through a debouncing listener to the holder's onClick. unbind nulls those fields, removes
 * the click listener and forgets the holder, throwing if it has already run.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.StorageCustomProgressBar;

public class StorageUsageMemorySourceAdapter$StorageUsageItemViewHolder_ViewBinding implements Unbinder {
  private StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was set on.
   */
  private View viewStorageUsage;

  public StorageUsageMemorySourceAdapter$StorageUsageItemViewHolder_ViewBinding(
      final StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, quoting the field text, when the id is missing from the card or
    // the view has the wrong type.
    target.tvStorageType = Utils.findRequiredViewAsType(source, R.id.tv_storage_type, "field 'tvStorageType'", TextView.class);
    target.tvAvailableSpace = Utils.findRequiredViewAsType(source, R.id.tv_item_available_val, "field 'tvAvailableSpace'", TextView.class);
    target.tvTotalSpace = Utils.findRequiredViewAsType(source, R.id.tv_item_total_val, "field 'tvTotalSpace'", TextView.class);
    target.storage_progressBar = Utils.findRequiredViewAsType(source, R.id.storage_progressBar, "field 'storage_progressBar'", StorageCustomProgressBar.class);
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading_video, "field 'imgLoading'", ImageView.class);
    target.textviewslash = Utils.findRequiredViewAsType(source, R.id.textviewslash, "field 'textviewslash'", TextView.class);
    view = Utils.findRequiredView(source, R.id.widget_cv_item_storage_usage, "method 'onClick'");
    viewStorageUsage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what makes a second unbind fail at the check above.
    this.target = null;

    target.tvStorageType = null;
    target.tvAvailableSpace = null;
    target.tvTotalSpace = null;
    target.storage_progressBar = null;
    target.imgLoading = null;
    target.textviewslash = null;

    viewStorageUsage.setOnClickListener(null);
    viewStorageUsage = null;
  }
}
