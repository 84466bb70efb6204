/*
 * Binds the backup progress screen's views and click handlers and later releases them. The
 * constructor looks up each view by id in the source view, stores it in the activity's field and
 * wires the cancel, minimize and done views to their handler methods through debounced listeners.
 * unbind nulls those fields, detaches the listeners and can run once only.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class BackupProcessActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private BackupProcessActivity target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View cancelView;
  private View minimizeView;

  private View doneView;


  /**
   * Each required lookup throws if its id is missing from the source view, and the description
   * string names the field and method in that error.
   */
  public BackupProcessActivity_ViewBinding(BackupProcessActivity target, View source) {
    this.target = target;

    View btnCancel =
        Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(btnCancel, R.id.btnCancel, "field 'btnCancel'", TextViewCustomFont.class);
    this.cancelView = btnCancel;
    // The debouncing listener filters rapid repeat clicks before calling the handler.
    btnCancel.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onCancelClick();
          }
        });


    // The btnMinimize id is bound to the tvMinimize field and to onCloseClicked.
    View tvMinimize =
            Utils.findRequiredView(source, R.id.btnMinimize, "field 'tvMinimize' and method 'onCloseClicked'");
    target.tvMinimize = Utils.castView(tvMinimize, R.id.btnMinimize, "field 'tvMinimize'", TextViewCustomFont.class);
    this.minimizeView = tvMinimize;
    tvMinimize.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override
              public void doClick(View p0) {
                target.onCloseClicked();
              }
            });

    target.minimizeLayoutParent = Utils.findRequiredViewAsType(source, R.id.minimizeLayoutParent, "field 'minimizeLayoutParent'", RelativeLayout.class);

    target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
    target.tvBackupDescription = Utils.findRequiredViewAsType(source, R.id.tvBackupDescription, "field 'tvBackupDescription'", TextViewCustomFont.class);
    target.tvBackup = Utils.findRequiredViewAsType(source, R.id.tvBackup, "field 'tvBackup'", TextViewCustomFont.class);

    View btnDone =
            Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
    target.btnDone = Utils.castView(btnDone, R.id.btnDone, "field 'btnDone'", TextViewCustomFont.class);
    this.doneView = btnDone;
    btnDone.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override
              public void doClick(View p0) {
                target.onDoneClick();
              }
            });

    target.tvBackupDescriptionProgress = Utils.findRequiredViewAsType(source, R.id.tvBackupDescriptionProgress, "field 'tvBackupDescriptionProgress'", TextViewCustomFont.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);

  }

  /**
   * Clears the view fields first and then removes the click listeners, so the views no longer hold
   * handlers that call into the activity.
   */
  @Override
  public void unbind() {
    BackupProcessActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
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
    this.cancelView.setOnClickListener(null);
    this.cancelView = null;
    this.minimizeView.setOnClickListener(null);
    this.minimizeView = null;

    this.doneView.setOnClickListener(null);
    this.doneView = null;
  }
}
