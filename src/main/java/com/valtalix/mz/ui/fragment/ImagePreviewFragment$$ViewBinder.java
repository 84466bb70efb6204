package com.valtalix.mz.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.SquareImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Binds the four required views by id. A missing id fails at bind time rather than on first use.
 */
public class ImagePreviewFragment$$ViewBinder<T extends ImagePreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = finder.castView(view, R.id.img_file, "field 'imgFile'");
    view = finder.findRequiredView(source, R.id.img_default_portrait, "field 'imgDefaultPortrait'");
    target.imgDefaultPortrait = finder.castView(view, R.id.img_default_portrait, "field 'imgDefaultPortrait'");
    view = finder.findRequiredView(source, R.id.img_default_landscape, "field 'imgDefaultLandscape'");
    target.imgDefaultLandscape = finder.castView(view, R.id.img_default_landscape, "field 'imgDefaultLandscape'");
    view = finder.findRequiredView(source, R.id.img_loading_image, "field 'imgLoadingImage'");
    target.imgLoadingImage = finder.castView(view, R.id.img_loading_image, "field 'imgLoadingImage'");
  }

  /**
   * Clears all view references so the fragment does not hold views after they are destroyed.
   */
  @Override public void unbind(T target) {
    target.imgFile = null;
    target.imgDefaultPortrait = null;
    target.imgDefaultLandscape = null;
    target.imgLoadingImage = null;
  }
}
