/*
 * Binds the storage info screen's layout views into fields of the target activity, and sends
 * clicks on the sign-out and back views to the activity's handlers. The constructor finds each
 * required view in the source view and casts it to the field's type. It keeps the two clickable
 * views so that unbind can detach their listeners later. unbind clears every field and listener,
 * and it may run only once, because the cleared target reference makes a second call throw.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class StorageInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; its null value is how a repeated unbind is
   * detected.
   */
  private StorageInfoActivity activity;

  /**
   * Kept only so unbind can remove the listener attached to this view.
   */
  private View signOutView;

  private View backView;

  public StorageInfoActivity_ViewBinding(StorageInfoActivity target, View source) {
    this.activity = target;
    View view;
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvTitle'", TextViewCustomFont.class);
    target.imgProfilePic = Utils.findRequiredViewAsType(source, R.id.imgProfilePic, "field 'imgProfilePic'", ImageView.class);
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.tvAccountName, "field 'tvAccountName'", TextViewCustomFont.class);
    target.tvAccountEmail = Utils.findRequiredViewAsType(source, R.id.tvAccountEmail, "field 'tvAccountEmail'", TextViewCustomFont.class);
    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvStorageStatus = Utils.findRequiredViewAsType(source, R.id.tvStorageStatus, "field 'tvStorageStatus'", TextViewCustomFont.class);
    target.progressbarOverallStorage = Utils.findRequiredViewAsType(source, R.id.progressbarOverallStorage, "field 'progressbarOverallStorage'", ProgressBar.class);
    target.tvLogOutWarning = Utils.findRequiredViewAsType(source, R.id.tvLogOutWarning, "field 'tvLogOutWarning'", TextViewCustomFont.class);
    // A single lookup serves both the field and the click handler, which is why the error
    // description names both.
    view = Utils.findRequiredView(source, R.id.btnSignOut, "field 'btnSignOut' and method 'onSignOutClick'");
    target.btnSignOut = Utils.castView(view, R.id.btnSignOut, "field 'btnSignOut'", TextViewCustomFont.class);
    signOutView = view;
    // The debouncing listener drops rapid repeat clicks before it forwards a click to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSignOutClick(clickedView);
      }
    });
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    // The back view has no field on the target, so only its click handler is bound and nothing is
    // assigned.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    StorageInfoActivity target = this.activity;
    // The reference is cleared before the fields, so a second call fails here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    target.toolBar = null;
    target.tvTitle = null;
    target.imgProfilePic = null;
    target.tvAccountName = null;
    target.tvAccountEmail = null;
    target.imgStorageType = null;
    target.tvStorageStatus = null;
    target.progressbarOverallStorage = null;
    target.tvLogOutWarning = null;
    target.btnSignOut = null;
    target.cLParent = null;

    // Removing the listeners drops the anonymous listener objects, which hold a reference to the
    // target activity.
    signOutView.setOnClickListener(null);
    signOutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
