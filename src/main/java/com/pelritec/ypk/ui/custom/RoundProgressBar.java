/*
 * Draws a circular progress ring: a translucent white track, a white arc whose sweep is mCurrent
 * percent of a full turn starting at the top, and the percentage as text in the centre. setCurrent
 * clamps the value and invalidates the view so onDraw runs again.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the percentage shown in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mDensity = getResources().getDisplayMetrics().density;
    private int mCurrent;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param percent 0..100; values outside are clamped
     */
    public void setCurrent(int percent) {
        mCurrent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp unless the layout gives an exact size
        int size = (int) (48 * mDensity);
        // resolveSize takes an exact size, or the smaller of 48 dp and an AT_MOST limit; at
        // density 2, 48 dp is 96 px.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 3 * mDensity;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by half the stroke so the ring stays inside the view: a 96 px view at density 2
        // has a 6 px stroke and r = 48 - 3 = 45.
        float r = Math.min(cx, cy) - stroke / 2;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x55FFFFFF);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // Starts at -90 degrees, the top; 25 percent sweeps 90 degrees clockwise and ends at the
        // right.
        canvas.drawArc(mOval, -90, 360f * mCurrent / 100, false, mPaint);
        // The same Paint is reused, so its style is switched to FILL for the text.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(r * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the glyphs on cy.
        canvas.drawText(mCurrent + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
