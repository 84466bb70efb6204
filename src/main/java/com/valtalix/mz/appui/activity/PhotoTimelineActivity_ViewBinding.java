/*
 * Binds PhotoTimelineActivity's toolbar and loading image from source by id and type, and nulls
 * them again in unbind.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineActivity_ViewBinding implements Unbinder {
  private PhotoTimelineActivity target;

  @UiThread
  public PhotoTimelineActivity_ViewBinding(PhotoTimelineActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, naming the field in the
    // message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoTimelineActivity target = this.target;
    // target is cleared before the fields, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imgLoadingFiles = null;
  }
}
