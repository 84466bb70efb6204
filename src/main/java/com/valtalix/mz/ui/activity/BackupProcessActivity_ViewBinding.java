/*
 * Connects BackupProcessActivity's annotated view fields to the views in a layout and routes
 * clicks on Cancel, Minimize and Done to onCancelClick, onCloseClicked and onDoneClick. The
 * constructor looks up each view by id and casts it. unbind later nulls those fields and detaches
 * the three listeners, and it may run only once.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class BackupProcessActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind call is detected.
   */
  private BackupProcessActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View viewCancel;

  private View viewMinimize;

  private View viewDone;

  public BackupProcessActivity_ViewBinding(final BackupProcessActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is missing from source, naming both
    // the field and the click method that depend on it.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextViewCustomFont.class);
    viewCancel = view;
    // DebouncingOnClickListener guards against rapid repeated clicks before forwarding to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMinimize, "field 'tvMinimize' and method 'onCloseClicked'");
    target.tvMinimize = Utils.castView(view, R.id.btnMinimize, "field 'tvMinimize'", TextViewCustomFont.class);
    viewMinimize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
    // Views without a click handler are found and cast in one step.
    target.minimizeLayoutParent = Utils.findRequiredViewAsType(source, R.id.minimizeLayoutParent, "field 'minimizeLayoutParent'", RelativeLayout.class);
    target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
    target.tvBackupDescription = Utils.findRequiredViewAsType(source, R.id.tvBackupDescription, "field 'tvBackupDescription'", TextViewCustomFont.class);
    target.tvBackup = Utils.findRequiredViewAsType(source, R.id.tvBackup, "field 'tvBackup'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
    target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", TextViewCustomFont.class);
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    target.tvBackupDescriptionProgress = Utils.findRequiredViewAsType(source, R.id.tvBackupDescriptionProgress, "field 'tvBackupDescriptionProgress'", TextViewCustomFont.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  public void unbind() {
    BackupProcessActivity target = this.target;
    // A second call throws IllegalStateException because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.tvMinimize = null;
    target.minimizeLayoutParent = null;
    target.customProgressBar = null;
    target.tvBackupDescription = null;
    target.tvBackup = null;
    target.btnDone = null;
    target.tvBackupDescriptionProgress = null;
    target.imgLoadingFiles = null;

    // Listeners are removed through the stored views rather than through target, because target's
    // fields are already null at this point.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewMinimize.setOnClickListener(null);
    viewMinimize = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
