/*
 * Contract for detectors that take motion events and pass drag, fling and scale gestures to a
 * listener.
 */
package com.pelritec.ypk.ui.custom.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
