/*
 * Connects RestoreActivity's annotated fields and click methods to the views of its layout. The
 * constructor looks up each view by id, failing with the given description when one is missing or
 * of the wrong type, stores it on the activity and, for the three clickable views, keeps the view
 * and installs a debounced listener calling the matching handler. unbind reverses all of this and
 * may run only once.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class RestoreActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; null marks the binding as released.
   */
  private RestoreActivity target;

  /**
   * Clickable views are kept only so unbind can remove the listeners installed on them.
   */
  private View llViewFilesView;
  private View tvDeleteView;
  private View btnRestoreView;

  public RestoreActivity_ViewBinding(RestoreActivity target, View source) {
    this.target = target;

    target.toolbar =
      Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.tvDeviceId, "field 'tvDeviceId'",
      TextViewCustomFont.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'",
      TextViewCustomFont.class);
    target.tvLastBackup = Utils.findRequiredViewAsType(source, R.id.tvLastBackup,
      "field 'tvLastBackup'", TextViewCustomFont.class);
    target.tvllSize =
      Utils.findRequiredViewAsType(source, R.id.tvllSize, "field 'tvllSize'", TextViewCustomFont.class);
    // This view is both a field and a click target, so it is found once, then cast, and the
    // description names both uses.
    View view =
      Utils.findRequiredView(source, R.id.llViewFiles, "field 'llViewFiles' and method " +
        "'onViewFilesClick'");
    target.llViewFiles =
      Utils.castView(view, R.id.llViewFiles, "field 'llViewFiles'", LinearLayout.class);
    llViewFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewFilesClick(p0);
      }
    });
    target.btnRestoreParent =
      Utils.findRequiredViewAsType(source, R.id.btnRestoreParent, "field 'btnRestoreParent'",
        LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method " +
      "'onRestoreDeleteClick'");
    target.tvDelete =
      Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextViewCustomFont.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreDeleteClick(p0);
      }
    });
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles,
      "field 'imgLoadingFiles'", ImageView.class);
    target.constraintLayout =
      Utils.findRequiredViewAsType(source, R.id.clParent, "field 'constraintLayout'",
        ConstraintLayout.class);
    // btnRestoreNow has no field on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btnRestoreNow, "method 'onRestoreClick'");
    btnRestoreView = view;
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
    // A second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Clearing the listeners drops their references to the activity.
    llViewFilesView.setOnClickListener(null);
    llViewFilesView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;
  }
}
