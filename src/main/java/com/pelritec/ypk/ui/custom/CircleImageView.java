package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable (bitmap, colour or any other) cropped to the largest circle
 * that fits the view. The image is always centre-cropped.
 */
public class CircleImageView extends ImageView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mImagePaint = new Paint();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) return;
        int w = getWidth(), h = getHeight();
        int left = getPaddingLeft(), top = getPaddingTop();
        float cx = left + (w - left - getPaddingRight()) / 2f;
        float cy = top + (h - top - getPaddingBottom()) / 2f;
        float r = Math.min(cx - left, cy - top);
        // A layer holding the circle, then the image composited into it with SRC_IN, so only the
        // part inside the circle remains (anti-aliased edge).
        int count = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(cx, cy, r, mCirclePaint);
        canvas.saveLayer(0, 0, w, h, mImagePaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
