/*
 * Connects the manual-backup row's checkbox, type label, size label and right-hand image to the
 * fields of ManualBackupFileTypeAdapter's item holder by id lookups in the row view, and clears
 * them again on unbind. Each lookup is required and throws an exception naming the field if the id
 * is missing or the view has another type. unbind throws if run a second time.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class ManualBackupFileTypeAdapter$BackupFileTypeAdapterItemViewHolder_ViewBinding implements Unbinder {
  private ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target;

  public ManualBackupFileTypeAdapter$BackupFileTypeAdapterItemViewHolder_ViewBinding(
      ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target, View source) {
    this.target = target;

    // No click listener is attached here. The holder handles the whole row's click itself.
    target.cBBackup = Utils.findRequiredViewAsType(source, R.id.cBBackup, "field 'cBBackup'", CheckBox.class);
    target.tvBackupType = Utils.findRequiredViewAsType(source, R.id.tvBackupType, "field 'tvBackupType'", TextViewCustomFont.class);
    target.tvBackupSize = Utils.findRequiredViewAsType(source, R.id.tvBackupSize, "field 'tvBackupSize'", TextViewCustomFont.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.imgRight, "field 'imgRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind fail at the check above.
    this.target = null;

    target.cBBackup = null;
    target.tvBackupType = null;
    target.tvBackupSize = null;
    target.imgRight = null;
  }
}
