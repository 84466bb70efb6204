/*
 * Fills an AvailableBackupLocationItemViewHolder from a backup-location row. The icon and the two
 * text views become its fields, and taps on the relativeLayout view call its backUpLocationClicked
 * method. Every lookup throws if the id is missing or the view has another type. unbind undoes all
 * of this once, clearing the fields and removing the listener.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class StorageLocationsAdapter$AvailableBackupLocationItemViewHolder_ViewBinding implements Unbinder {
  private StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target;

  /**
   * Kept only so unbind can remove the click listener that the constructor set on it.
   */
  private View relativeLayoutView;

  public StorageLocationsAdapter$AvailableBackupLocationItemViewHolder_ViewBinding(
      StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvStorageType = Utils.findRequiredViewAsType(source, R.id.tvStorageType, "field 'tvStorageType'", TextViewCustomFont.class);
    target.tvStorageStatus = Utils.findRequiredViewAsType(source, R.id.tvStorageStatus, "field 'tvStorageStatus'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'backUpLocationClicked'");
    relativeLayoutView = view;
    // The debouncing listener lets one tap through and ignores more until the main thread has
    // handled it, so a quick double tap selects a location once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backUpLocationClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    StorageLocationsAdapter.AvailableBackupLocationItemViewHolder target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageType = null;
    target.tvStorageType = null;
    target.tvStorageStatus = null;

    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
  }
}
