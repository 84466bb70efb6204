/*
 * Connects the views of SafFenneDexDialog's layout to its annotated fields and click handler. It
 * keeps the two clickable views so that unbind can detach their listeners.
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

public class SafFenneDexDialog_ViewBinding implements Unbinder {
  private SafFenneDexDialog target;

  private View showMeHowView;

  private View goToSettingsView;

  @UiThread
  public SafFenneDexDialog_ViewBinding(SafFenneDexDialog target, View source) {
    this.target = target;

    View view;
    target.imgUseThisFolder = Utils.findRequiredViewAsType(source, R.id.imgUseThisFolder, "field 'imgUseThisFolder'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.show_me_how, "field 'showMeHow' and method 'onClick'");
    target.showMeHow = Utils.castView(view, R.id.show_me_how, "field 'showMeHow'", TextViewCustomFont.class);
    showMeHowView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.safDescription = Utils.findRequiredViewAsType(source, R.id.saf_text, "field 'safDescription'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.go_to_settings, "method 'onClick'");
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws. The view fields are cleared as well as
    // the listeners, so the dialog no longer holds detached views.
    SafFenneDexDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUseThisFolder = null;
    target.showMeHow = null;
    target.safDescription = null;

    showMeHowView.setOnClickListener(null);
    showMeHowView = null;
    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;
  }
}
