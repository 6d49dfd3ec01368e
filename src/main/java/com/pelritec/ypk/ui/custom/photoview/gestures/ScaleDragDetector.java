/*
 * Turns raw touch events into drag, fling and scale callbacks on one OnGestureListener. Each event
 * goes first to the platform ScaleGestureDetector, whose inner listener forwards finite scale
 * factors with their focus point. The rest of onTouchEvent tracks one active pointer. It holds
 * back drags until that pointer passes the touch slop, and feeds its moves to a VelocityTracker so
 * that a release can become a fling. The drag flag, last point, pointer id and tracker stay in
 * fields between events, so one instance must see a whole gesture from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL.
 */
package com.pelritec.ypk.ui.custom.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector over android's ScaleGestureDetector. One finger drags (after the touch slop)
 * and flings; two fingers scale about their focus. No drag is reported while scaling.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    /**
     * Density-scaled pixels from ViewConfiguration; the distance a finger must travel from the
     * down point before a drag starts.
     */
    private final float mTouchSlop;
    private final float mMinFlingVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    /**
     * Pointer whose movement drives drags and whose velocity is read on release; it is reassigned
     * when that finger lifts while another stays down.
     */
    private int mActivePointerId;
    /**
     * Point the next drag delta is measured from. Before the drag starts it stays at the down
     * point, so small moves add up until they reach the slop.
     */
    private float mLastX, mLastY;
    private boolean mDragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A degenerate span can give NaN or infinity; returning false keeps such a factor
                // away from the listener.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                if (mListener != null) mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees the event first, so isScaling below already reflects this event.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // If the tracked pointer is missing from this event, findPointerIndex gives -1 and
                // the first pointer is used instead.
                int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
                float x = ev.getX(index), y = ev.getY(index);
                float dx = x - mLastX, dy = y - mLastY;
                if (!mDragging && !isScaling()) {
                    // Measured from the down point. With a slop of 8 and a move of (6, 8) the
                    // distance is 10, so the drag starts and this same event reports the full (6,
                    // 8).
                    mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mDragging || isScaling()) {
                    // the last point follows the finger during a pinch too, so no jump follows it
                    mLastX = x;
                    mLastY = y;
                }
                // The drag flag is not cleared when a pinch ends, so drags resume with the
                // remaining finger once scaling stops.
                if (mDragging && !isScaling() && mListener != null) mListener.onDrag(dx, dy);
                if (mVelocityTracker != null) mVelocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == mActivePointerId) {
                    // follow another finger that stays down
                    int newIndex = upIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastX = ev.getX(newIndex);
                    mLastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the unit of mMinFlingVelocity; a fling
                    // needs either axis to reach that minimum.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity(mActivePointerId);
                    float vy = mVelocityTracker.getYVelocity(mActivePointerId);
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinFlingVelocity && mListener != null) {
                        mListener.onFling(mLastX, mLastY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP reaches here too, so the tracker is recycled after every gesture,
                // fling or not.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Returns true for every event, whatever was recognised.
        return true;
    }
}
