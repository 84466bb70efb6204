/*
 * Connects each annotated view field of PasswordUnlockActivity to its view in the given root and
 * clears them again. The constructor fills all fifteen fields by resource id, and unbind nulls the
 * same fields once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PasswordUnlockActivity_ViewBinding implements Unbinder {
  private PasswordUnlockActivity target;

  /**
   * Each lookup requires the id to exist in source with the declared type; the description string
   * names the field in the exception raised when it does not.
   */
  public PasswordUnlockActivity_ViewBinding(PasswordUnlockActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtDeviceStatus = Utils.findRequiredViewAsType(source, R.id.txtDeviceStatus, "field 'txtDeviceStatus'", TextViewCustomFont.class);
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'imgDevice'", ImageView.class);
    target.txtDeviceName = Utils.findRequiredViewAsType(source, R.id.txtDeviceName, "field 'txtDeviceName'", TextViewCustomFont.class);
    target.btnUnlock = Utils.findRequiredViewAsType(source, R.id.btnUnlock, "field 'btnUnlock'", TextViewCustomFont.class);
    target.appBarLayout2 = Utils.findRequiredViewAsType(source, R.id.appBarLayout2, "field 'appBarLayout2'", AppBarLayout.class);
    target.constraintLayout2 = Utils.findRequiredViewAsType(source, R.id.constraintLayout2, "field 'constraintLayout2'", ConstraintLayout.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextViewCustomFont.class);
    target.txtShowHint = Utils.findRequiredViewAsType(source, R.id.txtShowHint, "field 'txtShowHint'", TextViewCustomFont.class);
    target.btnUnlockDevice = Utils.findRequiredViewAsType(source, R.id.btnUnlockDevice, "field 'btnUnlockDevice'", TextViewCustomFont.class);
    target.layUnlock = Utils.findRequiredViewAsType(source, R.id.layUnlock, "field 'layUnlock'", ConstraintLayout.class);
    target.laySSDStatus = Utils.findRequiredViewAsType(source, R.id.laySSDStatus, "field 'laySSDStatus'", ConstraintLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", TextInputEditText.class);
    target.etPasswordLayout = Utils.findRequiredViewAsType(source, R.id.etPasswordLayout, "field 'etPasswordLayout'", TextInputLayout.class);
    target.progressShowHint = Utils.findRequiredViewAsType(source, R.id.progressShowHint, "field 'progressShowHint'", ProgressBar.class);
  }

  /**
   * Clears the target first, so a second call finds it null and throws instead of clearing twice.
   */
  @Override
  public void unbind() {
    PasswordUnlockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txtDeviceStatus = null;
    target.imgDevice = null;
    target.txtDeviceName = null;
    target.btnUnlock = null;
    target.appBarLayout2 = null;
    target.constraintLayout2 = null;
    target.txtDescription = null;
    target.txtShowHint = null;
    target.btnUnlockDevice = null;
    target.layUnlock = null;
    target.laySSDStatus = null;
    target.etPassword = null;
    target.etPasswordLayout = null;
    target.progressShowHint = null;
  }
}
