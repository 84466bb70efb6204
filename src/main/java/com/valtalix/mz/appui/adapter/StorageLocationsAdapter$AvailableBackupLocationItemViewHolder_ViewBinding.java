/*
 * Connects a backup location row holder to its views. The constructor stores three required views,
 * an image and the type and status texts, in the holder. It sends clicks on the relativeLayout
 * view through a debouncing listener to backUpLocationClicked. unbind clears those fields and the
 * listener, and it may run only once.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class StorageLocationsAdapter$AvailableBackupLocationItemViewHolder_ViewBinding implements Unbinder {
  private StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target;

  private View locationView;

  public StorageLocationsAdapter$AvailableBackupLocationItemViewHolder_ViewBinding(
      StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target, View source) {
    this.target = target;

    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvStorageType = Utils.findRequiredViewAsType(source, R.id.tvStorageType, "field 'tvStorageType'", TextViewCustomFont.class);
    target.tvStorageStatus = Utils.findRequiredViewAsType(source, R.id.tvStorageStatus, "field 'tvStorageStatus'", TextViewCustomFont.class);
    View view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'backUpLocationClicked'");
    // Kept only so that unbind can remove the listener; the holder has no field for this view.
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backUpLocationClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageType = null;
    target.tvStorageType = null;
    target.tvStorageStatus = null;

    // Removing the listener drops the anonymous listener's captured reference to the holder.
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
