/*
 * Circular storage meter with a centered label, drawn with a 3 dp arc over a thin two-circle
 * outline. onMeasure sets the center, the two outline circles and the arc rectangle.
 * updateProgress maps a value to a sweep angle relative to max, stores the label and invalidates
 * the view. onDraw paints the outline, the arc from the top and the text, in that order.
 * updateProgress is the only way to change the angle; setMax just stores max for the next update.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valtalix.mz.R;

public class StorageCustomProgressBar extends View {

    private Paint progressPaint, textPaint, outlinePaint;
    private int centerY;
    private int centerX;
    private RectF arcBounds;
    private int  max=100;
    private Path circlePath = new Path();
    private String text = "";
    private final Rect textBounds = new Rect();
    /**
     * Stored by updateProgress; drawing uses only sweepAngle.
     */
    private  int progress;

    private int sweepAngle = 0;

    public StorageCustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private int dpToPx(Context context, int dp) {
        // dp times xdpi/160: at xdpi 480, 3 dp becomes 9 px.
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    private void initPaints() {
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(dpToPx(getContext(), 1));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(getResources().getColor(R.color.colorPrimary));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(getContext(), 3));
        progressPaint.setColor(getResources().getColor(R.color.tabIndicator));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.colorWhite));
        textPaint.setStrokeWidth(2);

    }

    public void drawCenteredText(Canvas canvas) {
        // Aligns the center of the glyph bounds, not the baseline, with the view center;
        // exactCenterY is negative for text above the baseline, so y lands below centerY.
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        float x = centerX - textBounds.exactCenterX();
        float y = centerY - textBounds.exactCenterY();
        canvas.drawText(this.text, x, y, textPaint);
    }

    public void updateProgress(int i, String text){
        this.progress=i;
        // Example: i=512 with max=1024 gives 512*100/1024 = 50 percent, and 360*50/100 = 180
        // degrees; every step is integer division.
        sweepAngle = (360 * ((i * 100) /max))/100;
        this.text=text;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(circlePath, outlinePaint);
        // Starting at 270 degrees, the arc is drawn clockwise from the top.
        canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
        drawCenteredText(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // At 120x120 px with 1 px per dp, the outer circle gets radius (120-2)/2 = 59 and the
        // inner one 58. The arc radius goes back to 59, so the 3 px arc is centred on the outer
        // outline.
        int radius = (Math.min(parentWidth, parentHeight) - dpToPx(getContext(), 2)) / 2;
        // Cleared on each pass so the circles are not added twice.
        circlePath.reset();
        centerX = parentWidth / 2;
        centerY = parentHeight / 2;

        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        radius = radius - dpToPx(getContext(), 1);
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        radius = radius + dpToPx(getContext(), 1);
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        textPaint.setTextSize(getResources().getDimension(R.dimen.storage_progress_textsize));
    }
    public void setMax(int i){
        // sweepAngle is not recomputed until the next updateProgress.
        this.max=i;
    }

}
