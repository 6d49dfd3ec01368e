package com.pelritec.ypk.ui.custom.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelritec.ypk.ui.custom.photoview.gestures.GestureDetector;
import com.pelritec.ypk.ui.custom.photoview.gestures.OnGestureListener;
import com.pelritec.ypk.ui.custom.photoview.gestures.ScaleDragDetector;

/**
 * Gives an ImageView pinch zoom (1x to 3x of the fitted size), double-tap zoom (fitted ↔ 2x) and
 * dragging of a zoomed image, and reports single taps. The image starts fitted and centred, and is
 * kept centred along any side where it is smaller than the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnViewTapListener {
        /**
         * @param x, y the tap in view coordinates
         */
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    /** fits the drawable into the view */
    private final Matrix mBaseMatrix = new Matrix();
    /** the user's zoom and drag on top of the base */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mViewTapListener != null) mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        zoomTo(getScale() > MIN_SCALE + 0.01f ? MIN_SCALE : MID_SCALE, e.getX(), e.getY());
                        return true;
                    }
                });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * Fits and centres the current drawable again and drops any zoom; call after the drawable or
     * the view size changes.
     */
    public void update() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int vw = viewWidth(), vh = viewHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            mBaseMatrix.setScale(scale, scale);
            mBaseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        apply();
    }

    /**
     * Whether a zoomed image can still be dragged to show more of it on the right (direction > 0)
     * or on the left (direction < 0); the enclosing pager only turns the page when it cannot.
     */
    public boolean canScrollHorizontally(int direction) {
        RectF r = getDisplayRect();
        if (r == null) return false;
        return direction < 0 ? r.left < -0.5f : r.right > viewWidth() + 0.5f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) return false;
        if (ev.getPointerCount() > 1 && v.getParent() != null) {
            // keep the pager from turning the page in the middle of a pinch
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        mTapDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkBoundsAndApply();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // no fling: the image stops where the finger lifts
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkBoundsAndApply();
    }

    private void zoomTo(float target, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Float) animation.getAnimatedValue() / getScale();
                mSuppMatrix.postScale(factor, factor, focusX, focusY);
                checkBoundsAndApply();
            }
        });
        animator.start();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) return null;
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    private void checkBoundsAndApply() {
        RectF r = getDisplayRect();
        if (r != null) {
            mSuppMatrix.postTranslate(boundsOffset(r.left, r.right, viewWidth()), boundsOffset(r.top, r.bottom, viewHeight()));
        }
        apply();
    }

    /**
     * The shift that centres an image side shorter than the view, or else closes any gap at
     * either edge.
     */
    private static float boundsOffset(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private int viewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
