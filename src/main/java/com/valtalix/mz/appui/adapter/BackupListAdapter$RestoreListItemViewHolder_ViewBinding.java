/*
 * Wires a backup row's storage icon, size and date views into its holder and releases them again.
 * The constructor finds each view by id under the row root and casts it to the field's type.
 * unbind clears the target and all three fields, and a second call throws because the target is
 * already gone.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class BackupListAdapter$RestoreListItemViewHolder_ViewBinding implements Unbinder {
  private BackupListAdapter.RestoreListItemViewHolder target;

  public BackupListAdapter$RestoreListItemViewHolder_ViewBinding(
      BackupListAdapter.RestoreListItemViewHolder target, View source) {
    this.target = target;

    // Each required lookup fails at once, quoting the field name, if the layout lacks the id.
    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvBackupSize = Utils.findRequiredViewAsType(source, R.id.tvBackupSize, "field 'tvBackupSize'", TextViewCustomFont.class);
    target.tvBackupDate = Utils.findRequiredViewAsType(source, R.id.tvBackupDate, "field 'tvBackupDate'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    BackupListAdapter.RestoreListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageType = null;
    target.tvBackupSize = null;
    target.tvBackupDate = null;
  }
}
