/*
 * Looks up the required web view by its layout id, casts it, and stores it in the dialog's
 * mWebView field; unbind later clears that field.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class InstagramDialog$$ViewBinder<T extends InstagramDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife fails here if the id is missing; the quoted field name appears in that error
    // message.
    view = finder.findRequiredView(source, R.id.webview_instagram, "field 'mWebView'");
    target.mWebView = (WebView) finder.castView(view, R.id.webview_instagram, "field 'mWebView'");
  }

  /**
   * Dropping the reference stops the dialog from holding the view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
