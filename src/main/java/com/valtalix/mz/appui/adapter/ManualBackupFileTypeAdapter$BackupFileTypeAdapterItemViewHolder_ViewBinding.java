/*
 * Connects a backup-type row holder to its layout. The constructor looks up the checkbox, the type
 * label, the size label and the arrow image by id and stores each one in the matching field of the
 * holder. unbind sets those fields to null again. The stored target shows whether unbind has
 * already run, so a binding can be cleared only once.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ManualBackupFileTypeAdapter$BackupFileTypeAdapterItemViewHolder_ViewBinding implements Unbinder {
  private ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target;

  public ManualBackupFileTypeAdapter$BackupFileTypeAdapterItemViewHolder_ViewBinding(
      ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target, View source) {
    this.target = target;

    target.cBBackup = Utils.findRequiredViewAsType(source, R.id.cBBackup, "field 'cBBackup'", CheckBox.class);
    target.tvBackupType = Utils.findRequiredViewAsType(source, R.id.tvBackupType, "field 'tvBackupType'", TextViewCustomFont.class);
    target.tvBackupSize = Utils.findRequiredViewAsType(source, R.id.tvBackupSize, "field 'tvBackupSize'", TextViewCustomFont.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.imgRight, "field 'imgRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManualBackupFileTypeAdapter.BackupFileTypeAdapterItemViewHolder target = this.target;
    // A second call finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cBBackup = null;
    target.tvBackupType = null;
    target.tvBackupSize = null;
    target.imgRight = null;
  }
}
