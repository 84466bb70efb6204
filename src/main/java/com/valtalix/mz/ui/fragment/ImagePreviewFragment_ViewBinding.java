/*
 * Looks up four views of the image preview layout by id, casts each to its declared type and
 * stores it in a field of ImagePreviewFragment, and unbind later nulls those fields. A missing id
 * or a view of the wrong type raises an IllegalStateException whose message contains the
 * description string passed along.
 */
package com.valtalix.mz.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.SquareImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Binds the four required views by id. A missing id fails at bind time rather than on first use.
 */
public class ImagePreviewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. Unbind sets it to null, and that null is how a second
   * unbind is detected.
   */
  private ImagePreviewFragment target;

  public ImagePreviewFragment_ViewBinding(final ImagePreviewFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    // castView checks each view's class. imgFile must be a PhotoView, imgDefaultPortrait a
    // SquareImageView, and the other two ImageViews, or binding stops here.
    target.imgFile = Utils.castView(view, R.id.img_file, "field 'imgFile'", PhotoView.class);
    view = Utils.findRequiredView(source, R.id.img_default_portrait, "field 'imgDefaultPortrait'");
    target.imgDefaultPortrait = Utils.castView(view, R.id.img_default_portrait, "field 'imgDefaultPortrait'", SquareImageView.class);
    view = Utils.findRequiredView(source, R.id.img_default_landscape, "field 'imgDefaultLandscape'");
    target.imgDefaultLandscape = Utils.castView(view, R.id.img_default_landscape, "field 'imgDefaultLandscape'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_loading_image, "field 'imgLoadingImage'");
    target.imgLoadingImage = Utils.castView(view, R.id.img_loading_image, "field 'imgLoadingImage'", ImageView.class);
  }

  /**
   * Clears all view references so the fragment does not hold views after they are destroyed.
   */
  @Override
  public void unbind() {
    ImagePreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imgFile = null;
    target.imgDefaultPortrait = null;
    target.imgDefaultLandscape = null;
    target.imgLoadingImage = null;
  }
}
