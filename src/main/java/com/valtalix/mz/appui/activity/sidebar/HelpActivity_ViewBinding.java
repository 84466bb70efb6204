/*
 * Looks up the help screen's list, guide WebView and loading image in the inflated layout, and
 * clears them on unbind; a missing or wrongly typed view throws during construction.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    target.helpRecyclerview = Utils.findRequiredViewAsType(source, R.id.about_help_recyclerview, "field 'helpRecyclerview'", RecyclerView.class);
    target.webAppGuide = Utils.findRequiredViewAsType(source, R.id.web_app_guide, "field 'webAppGuide'", WebView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity's view fields are null, so any later use of them on the
    // activity finds null.
    target.helpRecyclerview = null;
    target.webAppGuide = null;
    target.imgLoadingFiles = null;
  }
}
