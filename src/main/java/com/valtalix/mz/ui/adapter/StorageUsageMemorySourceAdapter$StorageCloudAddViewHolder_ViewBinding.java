/*
 * Hooks the add-cloud tile's click up to its holder and takes it off again. The constructor finds
 * the rl_cloud_add view in the tile and routes its clicks through a debouncing listener to the
 * holder's onClick. unbind removes that listener, drops the view and holder references, and throws
 * if called a second time.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class StorageUsageMemorySourceAdapter$StorageCloudAddViewHolder_ViewBinding implements Unbinder {
  private StorageUsageMemorySourceAdapter.StorageCloudAddViewHolder target;

  private View viewCloudAdd;

  public StorageUsageMemorySourceAdapter$StorageCloudAddViewHolder_ViewBinding(
      final StorageUsageMemorySourceAdapter.StorageCloudAddViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_cloud_add, "method 'onClick'");
    viewCloudAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    StorageUsageMemorySourceAdapter.StorageCloudAddViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewCloudAdd.setOnClickListener(null);
    viewCloudAdd = null;
  }
}
