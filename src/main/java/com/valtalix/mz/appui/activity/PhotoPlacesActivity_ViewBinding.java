/*
 * Binds the three views that PhotoPlacesActivity declares with @BindView. The constructor looks
 * each one up in source by id and type, and unbind clears both the fields and the target.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesActivity_ViewBinding implements Unbinder {
  private PhotoPlacesActivity target;

  @UiThread
  public PhotoPlacesActivity_ViewBinding(PhotoPlacesActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, and the quoted field name
    // goes into that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pbPlaces = Utils.findRequiredViewAsType(source, R.id.pbPlaces, "field 'pbPlaces'", ProgressBar.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPlacesActivity target = this.target;
    // target is nulled before the fields, so a second unbind throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.pbPlaces = null;
    target.imgLoadingFiles = null;
  }
}
