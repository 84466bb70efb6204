/*
 * Finds the RecyclerView with id rv_cloud_account in AddCloudForBackupDialog's layout and keeps it
 * in rvCloudAccount until unbind(), which clears it and throws on a repeat call.
 */
package com.valtalix.mz.ui.fragment.dialog;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AddCloudForBackupDialog_ViewBinding implements Unbinder {
  private AddCloudForBackupDialog target;

  public AddCloudForBackupDialog_ViewBinding(final AddCloudForBackupDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_cloud_account, "field 'rvCloudAccount'");
    // A view with that id that is not a RecyclerView makes castView throw IllegalStateException.
    target.rvCloudAccount = Utils.castView(view, R.id.rv_cloud_account, "field 'rvCloudAccount'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddCloudForBackupDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvCloudAccount = null;
  }
}
