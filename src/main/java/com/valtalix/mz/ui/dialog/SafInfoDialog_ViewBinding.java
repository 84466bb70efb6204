/*
 * Connects SafInfoDialog's three buttons to its click handlers. No dialog fields are assigned. The
 * constructor only attaches debounced listeners that forward to onGivePermissionClick, onClose and
 * onShowMeHow. unbind detaches them once.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SafInfoDialog_ViewBinding implements Unbinder {
  private SafInfoDialog target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View viewGoToSettings;
  private View viewCloseButton;
  private View viewShowMeHow;

  @UiThread
  public SafInfoDialog_ViewBinding(
      final SafInfoDialog target, View source) {
    this.target = target;

    View view;
    // The lookup is required, so a layout without this id throws here. The view is used only as a
    // click target.
    view = Utils.findRequiredView(source, R.id.go_to_settings, "method 'onGivePermissionClick'");
    viewGoToSettings = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGivePermissionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClose'");
    viewCloseButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClose takes no view, so the clicked view is not passed on.
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_me_how, "method 'onShowMeHow'");
    viewShowMeHow = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMeHow(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Each listener is removed and its reference dropped, so the buttons no longer point at the
    // dialog.
    viewGoToSettings.setOnClickListener(null);
    viewGoToSettings = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
    viewShowMeHow.setOnClickListener(null);
    viewShowMeHow = null;
  }
}
