/*
 * Binds the toolbar, video view and progress bar of PhotoPlacesAnimationActivity from source by id
 * and type, and clears them again in unbind.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesAnimationActivity_ViewBinding implements Unbinder {
  private PhotoPlacesAnimationActivity target;

  @UiThread
  public PhotoPlacesAnimationActivity_ViewBinding(PhotoPlacesAnimationActivity target, View source
  ) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is of another type, and the quoted
    // field name goes into that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.videoAnimView = Utils.findRequiredViewAsType(source, R.id.videoAnimView, "field 'videoAnimView'", VideoView.class);
    target.pbPlaces = Utils.findRequiredViewAsType(source, R.id.pbPlaces, "field 'pbPlaces'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPlacesAnimationActivity target = this.target;
    // Nulling target before the fields means a second unbind throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.videoAnimView = null;
    target.pbPlaces = null;
  }
}
