/*
 * Connects the activity's annotated view fields to layout views by id and routes the backup
 * button's clicks to onBackUpClick. The constructor resolves each required view through
 * ButterKnife's Utils, which fails when an id is missing or has the wrong type. unbind then nulls
 * those fields and detaches the click listener.
 */
package com.valtalix.mz.appui.activity;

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
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ManualBackupSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private ManualBackupSettingsActivity activity;
  /**
   * Kept so unbind can remove the button's click listener.
   */
  private View btnBackupNowView;

  public ManualBackupSettingsActivity_ViewBinding(
      final ManualBackupSettingsActivity target, View source) {
    this.activity = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvBackupSize = Utils.findRequiredViewAsType(source, R.id.tvBackupSize, "field 'tvBackupSize'", TextViewCustomFont.class);
    target.rvBackup = Utils.findRequiredViewAsType(source, R.id.rvBackup, "field 'rvBackup'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    // One lookup serves both the field and the click handler; the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.btnBackupNow, "field 'btnBackupNow' and method 'onBackUpClick'");
    target.btnBackupNow = Utils.castView(view, R.id.btnBackupNow, "field 'btnBackupNow'", TextViewCustomFont.class);
    this.btnBackupNowView = view;
    // ButterKnife's debouncing listener filters rapid repeated taps before calling the handler.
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
    ManualBackupSettingsActivity target = this.activity;
    // A second unbind throws instead of clearing again.
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.activity = null;
      target.toolbar = null;
      target.tvBackupSize = null;
      target.rvBackup = null;
      target.imgLoadingFiles = null;
      target.btnBackupNow = null;
      target.btnBackupNowParent = null;
      target.nsManualBackupContainer = null;
      // Detaching the listener drops the button's reference back to the activity.
      this.btnBackupNowView.setOnClickListener((View.OnClickListener)null);
      this.btnBackupNowView = null;
    }
  }
}
