/*
 * Connects ImagePreviewFragment's three view fields to their views by id in the constructor, and
 * sets them back to null in unbind.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.valtalix.mz.R;

public class ImagePreviewFragment_ViewBinding implements Unbinder {
  private ImagePreviewFragment target;

  /**
   * findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
   * field name appears in the error message.
   */
  public ImagePreviewFragment_ViewBinding(ImagePreviewFragment target, View source) {
    this.target = target;

    target.imgLoadingImage = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoadingImage'", ImageView.class
    );
    target.img_file = Utils.findRequiredViewAsType(source, R.id.img_file, "field 'img_file'", PhotoView.class
    );
    target.rl_image_container = Utils.findRequiredViewAsType(source, R.id.rl_image_container, "field 'rl_image_container'", RelativeLayout.class
    );
  }

  @Override
  public void unbind() {
    ImagePreviewFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imgLoadingImage = null;
    target.img_file = null;
    target.rl_image_container = null;
  }
}
