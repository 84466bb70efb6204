/*
 * Each public method returns a new animation from the shared helper, and the methods differ only
 * in the start and end Y offsets; every animation runs 300 ms.
 */
package com.valtalix.mz.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides a view in or out vertically, by its own height. */
public class SlideAnimationFactory {
    private static final long DURATION = 300;

    private static Animation slide(float fromY, float toY) {
        // X stays at 0, and the Y values are fractions of the view's own height, so -1 starts one
        // full height above its place.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(DURATION);
        return a;
    }

    public static Animation slideInFromTopAnimation() {
        return slide(-1f, 0f);
    }

    public static Animation slideInFromBottomAnimation() {
        return slide(1f, 0f);
    }

    public static Animation slideOutToUpAnimation() {
        return slide(0f, -1f);
    }

    public static Animation slideOutToDownAnimation() {
        return slide(0f, 1f);
    }
}
