// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher (PhotoView 2.x not served):
// pinch zoom, drag and double-tap zoom on an ImageView, and photo taps.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
  private static final float MAX_SCALE = 3f;

  private final ImageView imageView;
  private final Matrix baseMatrix = new Matrix();
  private final Matrix suppMatrix = new Matrix();
  private final Matrix drawMatrix = new Matrix();
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleDetector;
  private OnPhotoTapListener photoTapListener;

  public PhotoViewAttacher(ImageView imageView) {
    this.imageView = imageView;
    imageView.setOnTouchListener(this);
    imageView.addOnLayoutChangeListener(this);
    gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Drags are not clamped and never fling, unlike PhotoView, which stops the image at the
        // view's edges.
        suppMatrix.postTranslate(-dx, -dy);
        applyMatrix();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Double tap switches between scale 1 and about 2 at the tap, unlike PhotoView, which
        // steps to 1.75, then 3, then back to 1.
        if (getScale() > 1.01f) {
          suppMatrix.reset();
        } else {
          suppMatrix.postScale(MAX_SCALE / 1.5f, MAX_SCALE / 1.5f, e.getX(), e.getY());
        }
        applyMatrix();
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
          photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
              (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
        }
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float target = getScale() * factor;
        if (target < 1f) {
          factor = 1f / getScale();
        } else if (target > MAX_SCALE) {
          factor = MAX_SCALE / getScale();
        }
        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
      }
    });
    update();
  }

  public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    photoTapListener = listener;
  }

  /** Fits the current drawable into the view again and drops any zoom. */
  public void update() {
    imageView.setScaleType(ImageView.ScaleType.MATRIX);
    suppMatrix.reset();
    baseMatrix.reset();
    Drawable d = imageView.getDrawable();
    int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
      baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
          new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
    }
    applyMatrix();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean handled = scaleDetector.onTouchEvent(event);
    handled |= gestureDetector.onTouchEvent(event);
    // Unlike PhotoView, a zoomed image never hands the swipe to the parent when dragged against
    // its edge.
    if (v.getParent() != null) {
      // let a pager swipe while the photo is not zoomed
      v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || scaleDetector.isInProgress());
    }
    return handled;
  }

  @Override
  public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
    if (l != ol || t != ot || r != or || b != ob) {
      update();
    }
  }

  private float getScale() {
    float[] values = new float[9];
    suppMatrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  private RectF getDisplayRect() {
    Drawable d = imageView.getDrawable();
    if (d == null) {
      return null;
    }
    RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    drawMatrix.mapRect(rect);
    return rect;
  }

  private void applyMatrix() {
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(suppMatrix);
    imageView.setImageMatrix(drawMatrix);
  }
}
