/*
 * Binds the views of StorageInfoActivity's layout to its fields and wires two click handlers. The
 * constructor looks up each view under the given root by id, casts it and stores it on the target;
 * it also attaches debounced listeners that forward sign-out and back clicks to the activity. The
 * listener views are kept in fields so that unbind can detach them. unbind then clears every field
 * it set, and it may be called only once per binding.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class StorageInfoActivity_ViewBinding implements Unbinder {
  private StorageInfoActivity target;

  /**
   * Kept so unbind can remove the sign-out listener; it is the same view that is stored in
   * target.btnSignOut.
   */
  private View viewSignOut;

  private View viewBack;

  public StorageInfoActivity_ViewBinding(final StorageInfoActivity target, View source) {
    this.target = target;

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
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised when the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.btnSignOut, "field 'btnSignOut' and method 'onSignOutClick'");
    target.btnSignOut = Utils.castView(view, R.id.btnSignOut, "field 'btnSignOut'", TextViewCustomFont.class);
    viewSignOut = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so
    // onSignOutClick is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignOutClick(clicked);
      }
    });
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    // The back image is bound only for its click handler; the activity has no field for it, which
    // is why unbind nulls viewBack but no target field.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    StorageInfoActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Detaching the listeners breaks the reference from the views back to the activity held by the
    // anonymous listeners.
    viewSignOut.setOnClickListener(null);
    viewSignOut = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
