package com.pelritec.ypk.ui.custom.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelritec.ypk.ui.custom.photoview.log.Logger;
import com.pelritec.ypk.ui.custom.photoview.log.LoggerDefault;

/**
 * ViewPager for PhotoView pages. A pinch that starts or ends with a different finger can make
 * ViewPager look up a pointer that is gone; that IllegalArgumentException is logged and the event
 * is left to the page.
 */
public class ImageViewPager extends ViewPager {

    private static final String TAG = "ImageViewPager";
    private static final Logger LOG = new LoggerDefault();

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LOG.w(TAG, "onInterceptTouchEvent", e);
            return false;
        }
    }
}
