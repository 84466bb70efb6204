/*
 * Binds ManualBackupSettingsActivity's views and its backup click handler, and clears them again.
 * The constructor finds each view by id under source, casts it to the field's type and stores it
 * on the target. The backup button also gets a debouncing listener that forwards to onBackUpClick.
 * unbind nulls those fields and detaches the listener, and a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class ManualBackupSettingsActivity_ViewBinding implements Unbinder {
  private ManualBackupSettingsActivity target;

  /**
   * Kept so unbind can remove the click listener after target.btnBackupNow has been nulled.
   */
  private View backupButtonView;

  /**
   * Each lookup throws if the id is missing under source or the view is of the wrong type; the
   * description strings name the field for that error.
   */
  public ManualBackupSettingsActivity_ViewBinding(ManualBackupSettingsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvBackupSize = Utils.findRequiredViewAsType(source, R.id.tvBackupSize, "field 'tvBackupSize'", TextViewCustomFont.class);
    target.rvBackup = Utils.findRequiredViewAsType(source, R.id.rvBackup, "field 'rvBackup'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    View view;
    // This one view serves as both the btnBackupNow field and the click source, so it is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.btnBackupNow, "field 'btnBackupNow' and method 'onBackUpClick'");
    target.btnBackupNow = Utils.castView(view, R.id.btnBackupNow, "field 'btnBackupNow'", TextViewCustomFont.class);
    backupButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not start two
    // backups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackUpClick(v);
      }
    });
    target.btnBackupNowParent = Utils.findRequiredViewAsType(source, R.id.btnBackupNowParent, "field 'btnBackupNowParent'", LinearLayout.class);
    target.nsManualBackupContainer = Utils.findRequiredViewAsType(source, R.id.nsManualBackupContainer, "field 'nsManualBackupContainer'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    ManualBackupSettingsActivity target = this.target;
    // Clearing target first makes any later unbind fail here rather than touch already-nulled
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvBackupSize = null;
    target.rvBackup = null;
    target.imgLoadingFiles = null;
    target.btnBackupNow = null;
    target.btnBackupNowParent = null;
    target.nsManualBackupContainer = null;

    backupButtonView.setOnClickListener(null);
    backupButtonView = null;
  }
}
