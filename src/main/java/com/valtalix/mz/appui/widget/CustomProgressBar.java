/*
 * Draws a circular progress ring with a centered label. onMeasure derives the center, two outline
 * circles and the arc rectangle from the measured size. setProgress and updateProgress turn a
 * value into a sweep angle relative to max and invalidate the view. onDraw paints the outline
 * path, then the arc starting at the top, then the text. setMax only stores the maximum, so it
 * affects the next progress update and not the current angle.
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

public class CustomProgressBar extends View {

    /**
     * Created once in initPaints and reused on every draw.
     */
    private Paint progressPaint, textPaint, outlinePaint;
    private int centerY;
    private int centerX;
    private RectF arcBounds;
    private int max = 100;
    private Path circlePath = new Path();
    private String text = "";
    private final Rect textBounds = new Rect();
    private int progress;

    /**
     * Arc length in whole degrees, derived from progress and max.
     */
    private int sweepAngle = 0;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Scales dp by the horizontal physical dpi over the 160 dpi baseline; with xdpi 320, for
     * example, 9 dp gives 18 px.
     */
    private int dpToPx(Context context, int dp) {
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }


    private void initPaints() {
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(dpToPx(getContext(), 1));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(getResources().getColor(R.color.maualBackupFileSizeColor));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(getContext(), 9));
        progressPaint.setColor(getResources().getColor(R.color.tabIndicator));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.colorWhite));
        textPaint.setStrokeWidth(2);

    }

    public void drawCenteredText(Canvas canvas) {
        // drawText takes a baseline, and exactCenterY of the glyph bounds is negative for text
        // above the baseline, so subtracting the bounds' center puts the visual middle of the text
        // on the view center.
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        float x = centerX - textBounds.exactCenterX();
        float y = centerY - textBounds.exactCenterY();
        canvas.drawText(this.text, x, y, textPaint);
    }

    public void updateProgress(int i, String text) {
        this.progress = i;
        // Integer math truncates twice: i=37 with max=100 gives 37 percent and 360*37/100 = 133
        // degrees, while i=1 with max=3 gives 33 percent and 118 degrees.
        sweepAngle = (360 * ((i * 100) / max)) / 100;
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(circlePath, outlinePaint);
        // 270 degrees in Canvas angles is the top of the circle, so the arc grows clockwise from
        // twelve o'clock.
        canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
        drawCenteredText(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // At 200x200 px with 1 px per dp, the outer circle gets radius (200-2)/2 = 99 and the
        // inner one 92. The arc gets radius 96, and its 9 px stroke spans 91.5 to 100.5.
        int radius = (Math.min(parentWidth, parentHeight) - dpToPx(getContext(), 2)) / 2;
        // Reset so that repeated measure passes do not stack extra circles on the path.
        circlePath.reset();
        centerX = parentWidth / 2;
        centerY = parentHeight / 2;
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        radius = radius - dpToPx(getContext(), 7);
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        radius = radius + dpToPx(getContext(), 4);
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The text size is set on each measure from a dimension resource.
        textPaint.setTextSize(getResources().getDimension(R.dimen.backup_progress_textsize));
    }

    public void setProgress(int i) {
        this.progress = i;
        // Same mapping as updateProgress, but the label is left unchanged.
        sweepAngle = (360 * ((i * 100) / max)) / 100;
        invalidate();
    }
    public void setMax(int i) {
        // sweepAngle is not recomputed, so call this before setProgress or updateProgress.
        this.max = i;
    }

}
