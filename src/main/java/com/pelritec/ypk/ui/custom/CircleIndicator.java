package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot fully opaque and the
 * others half transparent. For a CycleViewPager the dots count its urls, and in infinite mode page
 * 1 is the first url.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager mViewPager;
    private int mIndicatorBackground;
    private final ViewPager.SimpleOnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots for the pager's current content. It may be called again for the same
     * pager after its data changes; the page listener is never added twice.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        removeAllViews();
        int count = getRealCount();
        int size = Util.dpToPx(getResources(), 6), margin = Util.dpToPx(getResources(), 3);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
            setDotBackground(dot);
        }
        select(viewPager.getCurrentItem());
    }

    /**
     * Drawable of every dot; the default is a white circle.
     */
    public void setmIndicatorBackground(@DrawableRes int resId) {
        mIndicatorBackground = resId;
        for (int i = 0; i < getChildCount(); i++) {
            setDotBackground(getChildAt(i));
        }
    }

    private void setDotBackground(View dot) {
        if (mIndicatorBackground != 0) {
            dot.setBackgroundResource(mIndicatorBackground);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            dot.setBackgroundDrawable(circle);
        }
    }

    private int getRealCount() {
        if (mViewPager instanceof CycleViewPager) return ((CycleViewPager) mViewPager).getRealCount();
        return mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    private void select(int page) {
        int count = getChildCount();
        if (count == 0) return;
        int current = page;
        if (mViewPager instanceof CycleViewPager && ((CycleViewPager) mViewPager).isInfinite() && count > 1) {
            // pages 0 and count + 1 repeat the last and the first url
            current = ((page - 1) % count + count) % count;
        }
        for (int i = 0; i < count; i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == current);
            dot.setAlpha(i == current ? 1f : 0.5f);
        }
    }
}
