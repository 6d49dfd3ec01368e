/*
 * Stacks its children one screen height apart and scrolls itself between the first two, showing
 * one full-size section at a time. onInterceptTouchEvent and onTouchEvent share the down point and
 * the mDragging flag. startDragIfNeeded takes over a vertical drag only when the current section's
 * SectionScrollView or SectionListView can scroll no further that way, and onTouchEvent then moves
 * the layout with the finger. On release, settle picks the page, tells the PageDragListener and
 * starts a Scroller animation, which computeScroll plays out frame by frame.
 */
package com.pelritec.ypk.ui.custom.sectionlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-size sections stacked vertically (its first two children), showing one at a time.
 * Dragging up while the first section's SectionScrollView is at its bottom pulls the second one in;
 * dragging down while the second section's SectionListView is at its top goes back. A drag past a
 * sixth of the height switches sections, a shorter one springs back.
 */
public class SectionLayout extends ViewGroup {

    /**
     * Called from settle only when the section actually changes, as soon as the animation starts
     * rather than when it ends.
     */
    public interface PageDragListener {
        /** the first section has been brought back */
        void onDragPre();

        /** the second section is being shown */
        void onDragNext();
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private PageDragListener mListener;
    /**
     * Index of the shown section. It is only ever 0 or 1, since settle is given either mPage or 1
     * - mPage.
     */
    private int mPage;
    /**
     * Down point of the gesture. Once a drag starts, mDownY moves to the point where it started,
     * so the offset counts from there.
     */
    private float mDownX, mDownY;
    private boolean mDragging;

    public SectionLayout(Context context) {
        this(context, null);
    }

    public SectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(PageDragListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets exactly the layout's own size, which onLayout relies on to stack
            // them one height apart.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        // Snaps to the current page after a size change, unless an animation or a drag owns the
        // scroll position; for example, a height of 1000 on page 1 gives scrollY 1000.
        if (mScroller.isFinished() && !mDragging) scrollTo(0, mPage * h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Once a drag starts this returns true, so the children get a cancel and the remaining
        // events come to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDragIfNeeded(ev);
                if (mDragging) {
                    int h = getHeight();
                    // The offset follows the finger and is clamped to 0..h. With h 1000 on page 0,
                    // a finger moved up 200 px gives y 200, so 200 px of the second section show.
                    int y = (int) (mPage * h - (ev.getY() - mDownY));
                    scrollTo(0, Math.max(0, Math.min(h, y)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Ending more than a sixth of the height away from the page switches sections;
                    // with h 1200 that means over 200 px. A cancel always springs back.
                    boolean far = Math.abs(getScrollY() - mPage * getHeight()) > getHeight() / 6;
                    settle(far && ev.getActionMasked() == MotionEvent.ACTION_UP ? 1 - mPage : mPage);
                }
                return true;
        }
        return true;
    }

    /**
     * Starts a section drag on a mostly vertical move past the touch slop, in the direction the
     * current section's list can no longer scroll.
     */
    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        // Needs a move past the slop that is more vertical than horizontal, and at least two
        // children to switch between.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx) || getChildCount() < 2) return;
        View content = findContent(getChildAt(mPage));
        if (mPage == 0) {
            // Page 0 only takes an upward move, and only when its content cannot scroll further
            // down; if no such content is found, any upward move counts.
            mDragging = dy < 0 && (content == null || !content.canScrollVertically(1));
        } else {
            mDragging = dy > 0 && (content == null || !content.canScrollVertically(-1));
        }
        if (mDragging) {
            // the section follows the finger from here
            mDownY = ev.getY();
            mScroller.abortAnimation();
        }
    }

    /**
     * Depth-first search in child order that returns the first SectionScrollView or
     * SectionListView found, or null.
     */
    private static View findContent(View v) {
        if (v instanceof SectionScrollView || v instanceof SectionListView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findContent(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void settle(int page) {
        boolean changed = page != mPage;
        mPage = page;
        // Animates over 400 ms from wherever the drag left off to the target page's offset.
        mScroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY(), 400);
        ViewCompat.postInvalidateOnAnimation(this);
        if (changed && mListener != null) {
            if (page == 1) mListener.onDragNext();
            else mListener.onDragPre();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the next scroller position and asks for another frame until the
        // animation finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
