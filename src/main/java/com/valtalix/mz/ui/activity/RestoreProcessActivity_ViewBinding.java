/*
 * Connects RestoreProcessActivity's annotated fields and its Done and Cancel handlers to the views
 * of its layout. The constructor looks up each required view by id, failing with the given
 * description when one is missing or mistyped, stores it on the activity and installs debounced
 * click listeners on the two buttons. unbind nulls the fields, detaches the listeners and may run
 * only once.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class RestoreProcessActivity_ViewBinding implements Unbinder {
  private RestoreProcessActivity target;

  /**
   * Kept only so unbind can detach the listeners installed on them.
   */
  private View btnDoneView;
  private View btnCancelView;

  public RestoreProcessActivity_ViewBinding(RestoreProcessActivity target, View source) {
    this.target = target;

    target.tvRestore = Utils.findRequiredViewAsType(source, R.id.tvRestore, "field 'tvRestore'",
      TextViewCustomFont.class);
    target.customProgressBar =
      Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
    target.tvRestoreDescriptionProgress = Utils.findRequiredViewAsType(source,
      R.id.tvRestoreDescriptionProgress, "field 'tvRestoreDescriptionProgress'",
      TextViewCustomFont.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles,
      "field 'imgLoadingFiles'", ImageView.class);
    target.tvRestoreDescription = Utils.findRequiredViewAsType(source, R.id.tvRestoreDescription,
      "field 'tvRestoreDescription'", TextViewCustomFont.class);
    View view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method " +
      "'onDoneClick'");
    target.btnDone =
      Utils.castView(view, R.id.btnDone, "field 'btnDone'", TextViewCustomFont.class);
    btnDoneView = view;
    // The handler takes no argument, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method " +
      "'onCancelClick'");
    target.btnCancel =
      Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextViewCustomFont.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });

  }

  @Override
  public void unbind() {
    RestoreProcessActivity target = this.target;
    // A second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRestore = null;
    target.customProgressBar = null;
    target.tvRestoreDescriptionProgress = null;
    target.imgLoadingFiles = null;
    target.tvRestoreDescription = null;
    target.btnDone = null;
    target.btnCancel = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

  }
}
