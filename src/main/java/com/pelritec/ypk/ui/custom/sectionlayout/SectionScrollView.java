package com.pelritec.ypk.ui.custom.sectionlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

/**
 * The scrolling content of SectionLayout's first section. SectionLayout moves on to the next
 * section when this is dragged up while scrolled to its bottom.
 */
public class SectionScrollView extends ObservableScrollView {

    public SectionScrollView(Context context) {
        super(context);
    }

    public SectionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
