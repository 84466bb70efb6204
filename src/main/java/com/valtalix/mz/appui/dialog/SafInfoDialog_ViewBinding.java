/*
 * Binds SafInfoDialog's layout views to its fields and wires three clickable views to its
 * handlers. It holds those views so that unbind can remove their listeners.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SafInfoDialog_ViewBinding implements Unbinder {
  private SafInfoDialog target;

  private View goToSettingsView;

  private View closeButtonView;

  private View showMeHowView;

  @UiThread
  public SafInfoDialog_ViewBinding(SafInfoDialog target, View source) {
    this.target = target;

    View view;
    target.safTitle = Utils.findRequiredViewAsType(source, R.id.saf_title, "field 'safTitle'", TextViewCustomFont.class);
    target.safText = Utils.findRequiredViewAsType(source, R.id.saf_text, "field 'safText'", TextViewCustomFont.class);
    target.imgUseThisFolder = Utils.findRequiredViewAsType(source, R.id.imgUseThisFolder, "field 'imgUseThisFolder'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.go_to_settings, "field 'goToSettings' and method 'onGivePermissionClick'");
    target.goToSettings = Utils.castView(view, R.id.go_to_settings, "field 'goToSettings'", TextViewCustomFont.class);
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGivePermissionClick(p0);
      }
    });
    // The close view calls onClose with no arguments, because that handler takes no view.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onClose'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    // The show-me-how view is only looked up for its click, so the dialog has no field for it.
    view = Utils.findRequiredView(source, R.id.show_me_how, "method 'onShowMeHow'");
    showMeHowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMeHow(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears the fields and listeners in one pass. A repeated call throws because target has
    // already been set to null.
    SafInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.safTitle = null;
    target.safText = null;
    target.imgUseThisFolder = null;
    target.goToSettings = null;
    target.closeButton = null;

    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    showMeHowView.setOnClickListener(null);
    showMeHowView = null;
  }
}
