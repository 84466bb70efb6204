/*
 * Connects a tap on the rl_cloud_add view of a cloud-add row to the holder's onClick, and removes
 * that link on unbind, which throws if called a second time.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class StorageUsageMemorySourceAdapter$StorageCloudAddViewHolder_ViewBinding implements Unbinder {
  private StorageUsageMemorySourceAdapter.StorageCloudAddViewHolder target;

  private View cloudAddView;

  public StorageUsageMemorySourceAdapter$StorageCloudAddViewHolder_ViewBinding(
      final StorageUsageMemorySourceAdapter.StorageCloudAddViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_cloud_add, "method 'onClick'");
    cloudAddView = view;
    // The debouncing listener ignores taps that arrive before the previous one has been handled on
    // the main thread, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cloudAddView.setOnClickListener(null);
    cloudAddView = null;
  }
}
