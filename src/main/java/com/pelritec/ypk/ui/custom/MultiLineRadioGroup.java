/*
 * Single-choice option group laid out in wrapping lines. append creates a PatternCheckBox for each
 * option and adds it as a child, and mActive keeps one active flag per child in the same order. A
 * click first passes the box's own filter, which asks the group's ClickFilter with the child's
 * current index. If the click is allowed, the box toggles and its click listener calls
 * onItemToggled, which unchecks every other child and tells the listener. onMeasure and onLayout
 * run the same left-to-right wrapping walk, with mSpacing between options and between lines.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelritec.ypk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Options laid out left to right, wrapping onto new lines. At most one is checked; clicking the
 * checked option unchecks it. An inactive option is greyed out but still clickable, so a
 * ClickFilter can veto the click and explain why.
 */
public class MultiLineRadioGroup extends ViewGroup {

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked);
    }

    public interface ClickFilter {
        /**
         * Asked before the option toggles; false drops the click.
         */
        boolean canPerformClick(CheckBox view, int position);
    }

    /**
     * Indexed by child position. Each append adds one entry together with one child, so getActive
     * and setActive line up with getItem.
     */
    private final List<Boolean> mActive = new ArrayList<>();
    private OnCheckedChangedListener mListener;
    private ClickFilter mClickFilter;
    /**
     * 10 dp gap, used both between options on a line and between lines.
     */
    private final int mSpacing = Util.dpToPx(getResources(), 10);

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds one active, unchecked option at the end.
     */
    public void append(String value) {
        final PatternCheckBox item = new PatternCheckBox(getContext());
        item.setText(value);
        // An empty state list gives the box no check mark, so only the text colour and the frame
        // show whether it is checked.
        item.setButtonDrawable(new StateListDrawable());
        item.setGravity(android.view.Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int h = Util.dpToPx(getResources(), 12), v = Util.dpToPx(getResources(), 6);
        item.setPadding(h, v, h, v);
        int primary = getResources().getColor(R.color.primary);
        int grey = getResources().getColor(R.color.half_grey);
        item.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{primary, getResources().getColor(R.color.primary_text)}));
        // States are matched in the order they are added, so the checked frame must come before
        // the empty catch-all state or it would never be chosen.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_checked}, frame(primary));
        bg.addState(new int[]{}, frame(grey));
        item.setBackgroundDrawable(bg);
        item.setClickFilter(new PatternCheckBox.ClickFilter() {
            @Override
            public boolean canPerformClick(PatternCheckBox view) {
                // indexOfChild is read at click time, so the position given to the filter follows
                // the child's current place in the group.
                return mClickFilter == null || mClickFilter.canPerformClick(view, indexOfChild(view));
            }
        });
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick has already toggled the box
                onItemToggled(indexOfChild(view), item.isChecked());
            }
        });
        // Added in the same step as the child, which keeps mActive and the children in step.
        mActive.add(true);
        addView(item);
    }

    private GradientDrawable frame(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setStroke(Util.dpToPx(getResources(), 1), color);
        d.setCornerRadius(Util.dpToPx(getResources(), 3));
        return d;
    }

    /**
     * Checking one box unchecks all others through setChecked. That does not pass through the
     * click listener, so the listener hears only about the option that was toggled. Unchecking
     * leaves the other options as they are.
     */
    private void onItemToggled(int position, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != position) getItem(i).setChecked(false);
            }
        }
        if (mListener != null) mListener.onItemChecked(this, position, isChecked);
    }

    private CheckBox getItem(int position) {
        // The cast relies on every child having been added by append.
        return (CheckBox) getChildAt(position);
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        mListener = listener;
    }

    public void setClickFilter(ClickFilter filter) {
        mClickFilter = filter;
    }

    /**
     * Checks the option from code (the ClickFilter is not asked) and notifies the listener.
     */
    public void setItemChecked(int position) {
        getItem(position).setChecked(true);
        onItemToggled(position, true);
    }

    /**
     * Positions of the checked options; empty when none is checked.
     */
    public int[] getCheckedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            // Returns at the first checked child; onItemToggled keeps at most one checked, so the
            // array has zero or one entry.
            if (getItem(i).isChecked()) return new int[]{i};
        }
        return new int[0];
    }

    public List<String> getCheckedValues() {
        List<String> values = new ArrayList<>();
        for (int position : getCheckedItems()) values.add(getValue(position));
        return values;
    }

    public String getValue(int position) {
        return getItem(position).getText().toString();
    }

    public boolean getActive(int position) {
        // A position with no option throws IndexOutOfBoundsException from the list.
        return mActive.get(position);
    }

    /**
     * An inactive option is drawn faded; its checked state is left as it is.
     */
    public void setActive(int position, boolean active) {
        mActive.set(position, active);
        // 0.4 alpha marks an inactive option. Nothing in the group reads mActive, so callers use
        // getActive, e.g. inside a ClickFilter, to act on it.
        getItem(position).setAlpha(active ? 1f : 0.4f);
    }

    /**
     * Same state as setActive.
     */
    public void setEnable(int position, boolean enable) {
        setActive(position, enable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, each option gets the width it asks for and no line ever wraps.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST the line width caps an option that is wider than a line at that width.
            measureChild(child, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 means a line never wraps before its first option, so a full-width option sits
            // alone rather than after an empty line. E.g. with maxWidth 300, spacing 20 and three
            // 120 px options: the first ends at 120, the second runs from 140 to 260, and the
            // third would end at 400, so it wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Taken before the spacing is added, so usedWidth is the widest line end without a
            // trailing gap: 260 in that example.
            usedWidth = Math.max(usedWidth, x);
            x += mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the earlier lines and their gaps, held in y, plus the last line's height.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually laid out. The wrapping walk must match onMeasure step by step,
        // or options would land outside the measured height.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
