package com.pelritec.ypk.ui.custom.sectionlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a SectionLayout section. It takes the support OnRefreshListener.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
