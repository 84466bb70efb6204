/*
 * Binds the activity's views by id and attaches click handlers for view-files, delete and restore
 * that call the matching activity methods. The three clickable views are kept in fields so unbind
 * can remove their listeners. Every lookup is required, so a missing id or wrong view type fails
 * with the quoted field or method name in the error.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class RestoreActivity_ViewBinding implements Unbinder {
  private RestoreActivity target;

  private View viewFilesView;

  private View deleteView;

  private View restoreView;

  public RestoreActivity_ViewBinding(final RestoreActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.tvDeviceId, "field 'tvDeviceId'", TextViewCustomFont.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextViewCustomFont.class);
    target.tvLastBackup = Utils.findRequiredViewAsType(source, R.id.tvLastBackup, "field 'tvLastBackup'", TextViewCustomFont.class);
    target.tvllSize = Utils.findRequiredViewAsType(source, R.id.tvllSize, "field 'tvllSize'", TextViewCustomFont.class);
    View view;
    view = Utils.findRequiredView(source, R.id.llViewFiles, "field 'llViewFiles' and method 'onViewFilesClick'");
    target.llViewFiles = Utils.castView(view, R.id.llViewFiles, "field 'llViewFiles'", LinearLayout.class);
    viewFilesView = view;
    // The debouncing listener ignores further clicks until the main thread has moved past the
    // handled one, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewFilesClick(p0);
      }
    });
    target.btnRestoreParent = Utils.findRequiredViewAsType(source, R.id.btnRestoreParent, "field 'btnRestoreParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method 'onRestoreDeleteClick'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextViewCustomFont.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreDeleteClick(p0);
      }
    });
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.clParent, "field 'constraintLayout'", ConstraintLayout.class);
    // btnRestoreNow has no field in the activity; only its listener and the view kept for unbind
    // are set.
    view = Utils.findRequiredView(source, R.id.btnRestoreNow, "method 'onRestoreClick'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RestoreActivity target = this.target;
    // A second unbind throws because the first one drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbind.
    target.toolbar = null;
    target.tvDeviceId = null;
    target.tvLocation = null;
    target.tvLastBackup = null;
    target.tvllSize = null;
    target.llViewFiles = null;
    target.btnRestoreParent = null;
    target.tvDelete = null;
    target.imgLoadingFiles = null;
    target.constraintLayout = null;

    // Removing the listeners keeps the views from calling into the activity after unbind.
    viewFilesView.setOnClickListener(null);
    viewFilesView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
  }
}
