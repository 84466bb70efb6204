/*
 * Displays a bitmap fitted and centered in the view, with a zoom factor on top that the zoom
 * buttons change by steps of 1.5 between 1 and 4. scale holds the target zoom at once, while
 * frames posted to the handler ease the shown zoom toward it. applyScale rebuilds the matrix from
 * the fit on every frame and layout. In slideshow mode the buttons do nothing and each bitmap
 * shows at the fit.
 */
package com.valtalix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo player's image: the bitmap fitted to the view and centered, zoomed in and out by its
 * buttons with a cubic ease-out. A slideshow shows each photo fitted, with no zoom.
 */
public class ImageViewTouch extends ImageView {
    private static final float ZOOM_STEP = 1.5f;
    private static final float MAX_SCALE = 4.0f;
    private static final float ZOOM_DURATION = 300f;

    private final Handler handler = new Handler();
    private Bitmap bitmap;
    private float scale = 1.0f;
    private boolean slideShow;

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap; reset brings the zoom back to fitted. */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        this.bitmap = bitmap;
        if (reset || slideShow) scale = 1.0f;
        super.setImageBitmap(bitmap);
        applyScale(scale);
    }

    public void setSlideShow(boolean slideShow) {
        this.slideShow = slideShow;
        if (slideShow) zoomTo(1.0f);
    }

    public float getCurrentScale() {
        return scale;
    }

    public void setZoomIn() {
        // From 1 the steps go to 1.5, 2.25 and 3.375, then to 4 because 5.06 is capped; zooming
        // out divides back down and stops at 1.
        if (!slideShow) zoomTo(Math.min(scale * ZOOM_STEP, MAX_SCALE));
    }

    public void setZoomOut() {
        if (!slideShow) zoomTo(Math.max(scale / ZOOM_STEP, 1.0f));
    }

    private void zoomTo(final float target) {
        final float from = scale;
        final long start = System.currentTimeMillis();
        // scale takes the target before the animation runs, so a press during the animation steps
        // on from the target.
        scale = target;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is capped at the 300 ms duration, so the last frame is drawn at t =
                // 300 and the chain of posts stops there.
                float t = Math.min(ZOOM_DURATION, System.currentTimeMillis() - start);
                applyScale(Cubic.easeOut(t, from, target - from, ZOOM_DURATION));
                if (t < ZOOM_DURATION) handler.post(this);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScale(scale);
    }

    private void applyScale(float zoom) {
        // Nothing is drawn until the view has a size; onLayout calls this again once it has one.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // A 2000x1000 bitmap in a 1000x1000 view fits at 1000x500; a zoom of 2 about the centre
        // makes it 2000x1000, so it overflows 500 px on each side.
        m.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(m);
    }
}
