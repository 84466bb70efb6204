/*
 * Connects OpenSourceLicensesActivity's three view fields to the views with matching ids under the
 * given root view, and clears them on unbind. Utils.findRequiredViewAsType throws an exception
 * naming the field when an id is missing or the view has the wrong type.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class OpenSourceLicensesActivity_ViewBinding implements Unbinder {
  private OpenSourceLicensesActivity activity;

  public OpenSourceLicensesActivity_ViewBinding(OpenSourceLicensesActivity activity, View view) {
    this.activity = activity;
    activity.tvOpenSource = Utils.findRequiredViewAsType(view, R.id.tv_open_source, "field 'tvOpenSource'", WebView.class);
    activity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.imgLoadingFiles = Utils.findRequiredViewAsType(view, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  public void unbind() {
    OpenSourceLicensesActivity target = activity;
    // The activity reference is cleared next, so a second unbind call fails here instead of
    // quietly nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tvOpenSource = null;
    target.toolbar = null;
    target.imgLoadingFiles = null;
  }
}
