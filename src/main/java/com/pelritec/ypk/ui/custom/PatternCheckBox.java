/*
 * A CheckBox whose clicks can be vetoed: performClick asks an optional ClickFilter first and, on
 * false, skips the toggle and the click listeners that super.performClick would run.
 */
package com.pelritec.ypk.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class PatternCheckBox extends CheckBox {
    public PatternCheckBox(Context context) {
        super(context);
    }

    public PatternCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PatternCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports this subclass's name to accessibility services instead of the CheckBox name.
        return PatternCheckBox.class.getName();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public boolean performClick() {
        boolean canSetCheck = true;
        if (checkFilter != null) {
            canSetCheck = checkFilter.canPerformClick(this);
        }

        // The && short-circuits, so super.performClick runs only when the filter allows it; calls
        // to setChecked from code are not filtered.
        return canSetCheck && super.performClick();
    }

    public void setClickFilter(ClickFilter checkFilter) {
        this.checkFilter = checkFilter;
    }

    private ClickFilter checkFilter;

    public interface ClickFilter {
        public boolean canPerformClick(PatternCheckBox view);
    }
}
