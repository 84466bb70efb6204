package app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages entering from the right fade and shrink in place, while the page leaving to the left
 * slides normally.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1f);
        } else if (position <= 0f) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) { // (0,1]
            // Fade the page out.
            view.setAlpha(1f - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(1f);
        }
    }
}
