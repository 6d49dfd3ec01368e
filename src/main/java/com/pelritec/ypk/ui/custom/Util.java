/*
 * Converts density-independent pixels to whole pixels using the display metrics of the given
 * resources.
 */
package com.pelritec.ypk.ui.custom;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    /**
     * dp转化为px
     */
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
