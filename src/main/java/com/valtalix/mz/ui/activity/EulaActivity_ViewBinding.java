/*
 * Connects EulaActivity's annotated fields to the views inside a given source view and routes
 * clicks on the accept view to onAcceptEulaClick. The constructor fills each field and fails if a
 * view is missing or has the wrong type. unbind reverses this and may be called only once.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class EulaActivity_ViewBinding implements Unbinder {
  private EulaActivity target;

  private View acceptEulaView;

  public EulaActivity_ViewBinding(final EulaActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or if the view has another
    // class.
    target.tvEula = Utils.findRequiredViewAsType(source, R.id.tv_eula, "field 'tvEula'", WebView.class)
        ;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class)
        ;
    view = Utils.findRequiredView(source, R.id.tv_accept_eula, "field 'tvAcceptEula' and method 'onAcceptEulaClick'");
    target.tvAcceptEula = Utils.castView(view, R.id.tv_accept_eula, "field 'tvAcceptEula'", TextViewCustomFont.class);
    // Kept so that unbind can remove the click listener after the target's field has been cleared.
    acceptEulaView = view;
    // DebouncingOnClickListener drops any click that arrives before the main thread has handled
    // the previous one, so a double tap reaches onAcceptEulaClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptEulaClick(v);
      }
    });
    target.tvprivacystmt = Utils.findRequiredViewAsType(source, R.id.tv_privacy_stmt, "field 'tvprivacystmt'", TextViewCustomFont.class)
        ;
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class)
        ;
  }

  @Override
  public void unbind() {
    EulaActivity target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException instead of
    // touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEula = null;
    target.toolbar = null;
    target.tvAcceptEula = null;
    target.tvprivacystmt = null;
    target.imgLoadingFiles = null;

    acceptEulaView.setOnClickListener(null);
    acceptEulaView = null;
  }
}
