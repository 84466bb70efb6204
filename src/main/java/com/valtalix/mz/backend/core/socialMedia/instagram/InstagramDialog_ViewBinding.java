/*
 * Binds InstagramDialog's WebView by id from the source view and clears that field on unbind.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class InstagramDialog_ViewBinding implements Unbinder {
  private InstagramDialog target;

  public InstagramDialog_ViewBinding(InstagramDialog target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_instagram, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    InstagramDialog target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
