// Stand-in for the ProperRatingBar library (io.techery.properratingbar), not the vendor's code: a row of
// ticks holding an int rating. XML attrs (app namespace): prb_totalTicks (int, 5), prb_defaultRating (int, 3),
// prb_clickable (boolean, false: taps set the rating only when true), prb_symbolicTick (string, "★"),
// prb_symbolicTickNormalColor / prb_symbolicTickSelectedColor (color), android:textSize (16sp).
package io.techery.properratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class ProperRatingBar extends LinearLayout {

    /** Read in this order; android:textSize comes last. */
    private static final String[] ATTRS = {"prb_totalTicks", "prb_defaultRating", "prb_clickable", "prb_symbolicTick",
            "prb_symbolicTickNormalColor", "prb_symbolicTickSelectedColor"};

    private int rating;
    private int normalColor, selectedColor;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] ids = new int[ATTRS.length + 1];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
        }
        ids[ATTRS.length] = android.R.attr.textSize;
        // obtainStyledAttributes wants the ids in ascending order.
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        int[] at = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            at[i] = ids[i] == 0 ? -1 : Arrays.binarySearch(sorted, ids[i]);
        }
        int total = at[0] < 0 ? 5 : a.getInt(at[0], 5);
        rating = at[1] < 0 ? 3 : a.getInt(at[1], 3);
        boolean clickable = at[2] >= 0 && a.getBoolean(at[2], false);
        String symbol = at[3] < 0 ? null : a.getString(at[3]);
        normalColor = at[4] < 0 ? Color.LTGRAY : a.getColor(at[4], Color.LTGRAY);
        selectedColor = at[5] < 0 ? 0xFFFF9800 : a.getColor(at[5], 0xFFFF9800);
        float textSize = a.getDimension(at[6], TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        a.recycle();

        for (int i = 0; i < total; i++) {
            final int tickRating = i + 1;
            TextView tick = new TextView(context);
            tick.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tick.setText(symbol == null ? "★" : symbol);
            if (clickable) {
                tick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRating(tickRating);
                    }
                });
            }
            addView(tick);
        }
        setRating(rating);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? selectedColor : normalColor);
        }
    }
}
