/*
 * Finds the storage source row's text views, progress bar and loading image in the inflated row,
 * stores them in the holder, and routes taps on the row's card view to the holder's onClick.
 * unbind clears those fields, removes the card's click listener and drops the holder; calling it
 * again throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.StorageCustomProgressBar;

public class StorageUsageMemorySourceAdapter$StorageUsageItemViewHolder_ViewBinding implements Unbinder {
  private StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target;

  private View storageUsageView;

  public StorageUsageMemorySourceAdapter$StorageUsageItemViewHolder_ViewBinding(
      final StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another class, naming the field in
    // the message.
    target.tvStorageType = Utils.findRequiredViewAsType(source, R.id.tv_storage_type, "field 'tvStorageType'", TextView.class);
    target.tvAvailableSpace = Utils.findRequiredViewAsType(source, R.id.tv_item_available_val, "field 'tvAvailableSpace'", TextView.class);
    target.tvTotalSpace = Utils.findRequiredViewAsType(source, R.id.tv_item_total_val, "field 'tvTotalSpace'", TextView.class);
    target.storage_progressBar = Utils.findRequiredViewAsType(source, R.id.storage_progressBar, "field 'storage_progressBar'", StorageCustomProgressBar.class);
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading_video, "field 'imgLoading'", ImageView.class);
    target.textviewslash = Utils.findRequiredViewAsType(source, R.id.textviewslash, "field 'textviewslash'", TextView.class);
    // The card is kept in a field only so that unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.widget_cv_item_storage_usage, "method 'onClick'");
    storageUsageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    StorageUsageMemorySourceAdapter.StorageUsageItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStorageType = null;
    target.tvAvailableSpace = null;
    target.tvTotalSpace = null;
    target.storage_progressBar = null;
    target.imgLoading = null;
    target.textviewslash = null;

    // Removing the listener stops a later tap on the still-attached card from calling into the
    // holder.
    storageUsageView.setOnClickListener(null);
    storageUsageView = null;
  }
}
