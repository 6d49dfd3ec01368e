package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that tells its adapter when getView is called only to measure a cell, so the adapter
 * can skip binding then.
 */
public class MeasureGridView extends GridView {

    private boolean mOnMeasure;

    public MeasureGridView(Context context) {
        super(context);
    }

    public MeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true only while onMeasure runs.
     */
    public boolean isOnMeasure() {
        return mOnMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mOnMeasure = false;
    }
}
