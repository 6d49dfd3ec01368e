/*
 * Receives drag offsets, fling start points with velocities, and scale factors with a focus point.
 */
package com.pelritec.ypk.ui.custom.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
