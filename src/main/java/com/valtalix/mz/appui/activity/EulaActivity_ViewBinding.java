/*
 * Looks up EulaActivity's five view fields under a root view and forwards taps on the accept text
 * to onAcceptEulaClick. unbind clears the fields and detaches that listener, and it may be called
 * only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class EulaActivity_ViewBinding implements Unbinder {
  private EulaActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View acceptEulaView;

  public EulaActivity_ViewBinding(final EulaActivity target, View source) {
    this.target = target;

    View view;
    target.tvEula = Utils.findRequiredViewAsType(source, R.id.tv_eula, "field 'tvEula'", WebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_accept_eula, "field 'tvAcceptEula' and method 'onAcceptEulaClick'");
    target.tvAcceptEula = Utils.castView(view, R.id.tv_accept_eula, "field 'tvAcceptEula'", TextViewCustomFont.class);
    acceptEulaView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives right after the first, so a
    // double tap calls onAcceptEulaClick once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onAcceptEulaClick(v);
          }
        });
    target.tvprivacystmt = Utils.findRequiredViewAsType(source, R.id.tv_privacy_stmt, "field 'tvprivacystmt'", TextViewCustomFont.class);
			target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  public void unbind() {
    EulaActivity target = this.target;
    // A second call throws, because the first one already set target to null.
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
