// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView 2.x not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
  /** x and y are the tap's position within the shown image, from 0 to 1. */
  void onPhotoTap(ImageView view, float x, float y);
}
