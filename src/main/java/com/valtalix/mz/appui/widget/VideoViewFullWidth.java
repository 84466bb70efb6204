/*
 * Video view that keeps its surface sized to its laid-out bounds and takes no touch input.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class VideoViewFullWidth extends VideoView {


    public VideoViewFullWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Keep the surface size in sync with the laid-out view size.
        getHolder().setSizeFromLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes back up to the parent and
        // VideoView's own touch handling never runs.
        return false;
    }

}
