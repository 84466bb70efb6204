/*
 * ViewPager whose pages change only through code: touch interception and touch handling both
 * return false, so swipes never move pages. At construction, reflection replaces the pager's
 * scroller field with FixedSpeedScroller, which makes every programmatic page scroll take 350 ms
 * with deceleration.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class DisableSwipeWithViewPager extends ViewPager {
    public DisableSwipeWithViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    private void replaceScroller() {
        try {
            // Looks up the ViewPager field declared as p and sets it on this instance; any failure
            // is printed and the stock scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("p");
            scroller.setAccessible(true);
            scroller.set(this,new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Ignores the requested duration and always animates over 350 ms.
     */
    public class FixedSpeedScroller extends Scroller{

        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }
}
