/*
 * Rounded image view kept square by measuring it with the width constraint in both directions, so
 * its height tracks its width and the parent's height constraint is ignored.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class SquareRoundedImageView extends RoundedImageView {

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
