package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelritec.ypk.R;

/**
 * 多行文本自动变小
 */
public class SizeChangeTextView extends TextView {
    private static final int SMALL_TEXT_LINE = 1;
    private static final int DEFAULT_SMALL_TEXT_SIZE = 12;
    private static final int DEFAULT_LARGE_TEXT_SIZE = 16;

    private float mSmallTextSize;
    private float mLargeTextSize;

    public SizeChangeTextView(Context context) {
        this(context, null);
    }

    public SizeChangeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeChangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Sizes are read in pixels; if an attribute is absent, 12sp or 16sp is used. The array must
        // be recycled after reading.
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.SizeChangeTextView);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        mSmallTextSize = mTypeArray.getDimension(R.styleable.SizeChangeTextView_sctv_1_smallTextSize, DEFAULT_SMALL_TEXT_SIZE * sp);
        mLargeTextSize = mTypeArray.getDimension(R.styleable.SizeChangeTextView_sctv_2_largeTextSize, DEFAULT_LARGE_TEXT_SIZE * sp);
        mTypeArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line count comes from a measure at the large size, so the size follows the text and
        // the width, not the previous layout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLineCount() > SMALL_TEXT_LINE) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmallTextSize);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
