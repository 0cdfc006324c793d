/*
 * Draws a horizontal progress bar shaped like a capsule. The outline is two half-circle caps
 * joined by two lines, and inside it a filled capsule's right end moves with progress. setProgress
 * stores the fraction and requests a redraw, and onMeasure falls back to 340 by 30 dp when the
 * parent does not fix the size.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvivex.client.activity7561.R;

import unnamed.UiUtils;

public class Tjtu extends View {

    private Paint paint;
    private float progress = 0.0f;

    public Tjtu(Context context) {
        super(context);
    }

    public Tjtu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tjtu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on every draw, first with a 6 px stroke for the outline and then
        // switched to FILL for the bar.
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(UiUtils.getColor(R.color.res_text_bg));
        paint.setStyle(Paint.Style.STROKE);

        // The left cap's box spans 8 to 28 dp across and 4 to 24 dp down, a 20 dp circle centred
        // at 18 dp. The right cap mirrors it 18 dp from the right edge, and the two lines join the
        // cap tops at 4 dp and the cap bottoms at 24 dp.
        RectF rectf = new RectF(UiUtils.dpToPx(8.0f), UiUtils.dpToPx(4.0f), UiUtils.dpToPx(28.0f), UiUtils.dpToPx(24.0f));
        canvas.drawArc(new RectF(getMeasuredWidth() - UiUtils.dpToPx(28.0f), UiUtils.dpToPx(4.0f),
                getMeasuredWidth() - UiUtils.dpToPx(8.0f), UiUtils.dpToPx(24.0f)), -90, 180, false, paint);

        // Android arc angles start at three o'clock and run clockwise, so a start of 90 with a 180
        // sweep draws the left half, and -90 draws the right half.
        canvas.drawArc(rectf, 90, 180, false, paint);
        canvas.drawLine(UiUtils.dpToPx(18.0f), UiUtils.dpToPx(4.0f), getMeasuredWidth() - UiUtils.dpToPx(18.0f), UiUtils.dpToPx(4.0f), paint);
        canvas.drawLine(UiUtils.dpToPx(18.0f), UiUtils.dpToPx(24.0f), getMeasuredWidth() - UiUtils.dpToPx(18.0f), UiUtils.dpToPx(24.0f), paint);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawArc(new RectF(UiUtils.dpToPx(10.0f), UiUtils.dpToPx(6.0f), UiUtils.dpToPx(26.0f), UiUtils.dpToPx(22.0f)), 90, 180, false, paint);
        // The fill travels over width - 36 dp. On a 340 dp view, progress 0.5 moves the
        // rectangle's right edge and the right half-disc's centre to 18 + 152 = 170 dp, and
        // progress 1 reaches 322 dp, the centre of the outline's right cap.
        canvas.drawRect(
                new RectF(UiUtils.dpToPx(18.0f), UiUtils.dpToPx(6.0f), UiUtils.dpToPx(18.0f) + 0.5f + progress * (getMeasuredWidth() - UiUtils.dpToPx(36.0f)), UiUtils.dpToPx(22.0f)),
                paint);
        canvas.drawArc(new RectF(UiUtils.dpToPx(10.0f) + progress * (getMeasuredWidth() - UiUtils.dpToPx(36.0f)), UiUtils.dpToPx(6.0f), UiUtils.dpToPx(26.0f) + progress
                * (getMeasuredWidth() - UiUtils.dpToPx(36.0f)), UiUtils.dpToPx(22.0f)), -90, 180, false, paint);
    }

    public void setProgress(float progress) {
        // Negative progress is stored as 0, and any other value is kept as given.
        if (progress < 1) {
            this.progress = progress;
        } else {
            this.progress = progress;
        }
        if (progress<0){
            this.progress = 0;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            /**
             * We were told how big to be
             */
            return specSize;
        } else {
            // Without an exact height the view asks for 30 dp, capped by an AT_MOST limit;
            // UNSPECIFIED gets the full 30 dp.
            int result = UiUtils.dpToPx(30.0f);

            if (specMode == MeasureSpec.AT_MOST) {
                /**
                 * Respect AT_MOST value if that was what is called for by
                 * measureSpec
                 */
                result = Math.min(result, specSize);
            }
            return result;
        }
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            /**
             * We were told how big to be
             */
            return specSize;
        } else {
            // Width follows the same rule with a 340 dp default.
            int result = UiUtils.dpToPx(340.0f);

            if (specMode == MeasureSpec.AT_MOST) {
                /**
                 * Respect AT_MOST value if that was what is called for by
                 * measureSpec
                 */
                result = Math.min(result, specSize);
            }
            return result;
        }
    }
}
