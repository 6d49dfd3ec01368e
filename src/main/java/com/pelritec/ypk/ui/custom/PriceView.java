/*
 * Builds a horizontal row of wholesale price tiers from strings of the form
 * "minCount|priceInCents". Each call to init clears the row and makes, for each entry, a vertical
 * cell with a quantity label above a price-and-unit line. The cells share the width equally and
 * can be divided by thin lines. Each cell reports its position to the listener set with
 * setOnItemClickListener, which is read at click time, so the listener may be set before or after
 * init.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.List;

public class PriceView extends LinearLayout {
    /**
     * Entries as given to init, each split on '|' into a minimum quantity and a price in cents.
     */
    List<String> mData;
    private OnItemClickListener mListener;

    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts with removeAllViews, so a second call rebuilds the row rather than appending to it.
     * Every entry needs '|' followed by a number, and a middle entry also needs an integer before
     * the '|' of the next entry, or parsing throws.
     */
    public void init(List<String> data, boolean hasSeparator) {
        removeAllViews();
        mData = data;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(OtherUtils.dip2px(getContext(), 12), 0, OtherUtils
                .dip2px(getContext(), 12), 0);
        for (int i = 0; i < mData.size(); i++) {
            String[] tmp = mData.get(i).split("\\|");
            LinearLayout mSubLayout = new LinearLayout(getContext());
            mSubLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout mChildLayout = new LinearLayout(getContext());
            mChildLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView price = new TextView(getContext());
            price.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            // The second field is in cents, so "10|1550" shows 15.50.
            price.setText(String.format("%.2f", Double.parseDouble(tmp[1]) / 100.0));
            price.setTextSize(22);
            price.setTextColor(getContext().getResources().getColor(R.color.selling_price_color));
            TextView unit = new TextView(getContext());
            unit.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            unit.setText("元/件");
            unit.setTextSize(14);
            unit.setTextColor(getContext().getResources().getColor(R.color.selling_price_color));
            mChildLayout.addView(price);
            mChildLayout.addView(unit);
            TextView count = new TextView(getContext());
            // The first tier shows its minimum order, the last an open upper bound, and middle
            // ones a range ending one below the next tier's minimum. For "10|1550", "50|1400",
            // "100|1200" the labels are "10 件起批", "50—99 件" and ">=100". A single entry takes the
            // first branch.
            if (i == 0) {
                count.setText(tmp[0] + " 件起批");
            } else if (i == mData.size() - 1) {
                count.setText(">=" + tmp[0]);
            } else {
                count.setText(tmp[0] + "—" + (Integer.parseInt(mData.get(i+1).split("\\|")[0]) - 1) + " 件");
            }
            count.setTextSize(11);
            mSubLayout.addView(count);
            mSubLayout.addView(mChildLayout);
            mChildLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            count.setGravity(Gravity.CENTER);
            mSubLayout.setPadding(0, OtherUtils.dip2px(getContext(), 6), 0, OtherUtils
                    .dip2px(getContext(), 6));
            // Zero width with weight 1 gives every cell an equal share of the row.
            mSubLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams
                    .WRAP_CONTENT, 1));
            mSubLayout.setBackground(getResources().getDrawable(R.drawable.selector_popup_item));
            addView(mSubLayout);
            // Copied into a final local so each cell's listener reports its own position.
            final int index = i;
            mSubLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(index);
                    }
                }
            });
            // Separators go only between cells, none after the last.
            if (hasSeparator && i < (mData.size() - 1)) {
                View mSeparatorView = new View(getContext());
                // One pixel wide and full height, less the 6dp top and bottom margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                params.topMargin = OtherUtils.dip2px(getContext(), 6);
                params.bottomMargin = OtherUtils.dip2px(getContext(), 6);
                mSeparatorView.setLayoutParams(params);
                mSeparatorView.setBackground(new ColorDrawable(getResources().getColor(R.color.selling_price_color)));
                mSeparatorView.setAlpha(0.6f);
                addView(mSeparatorView);
            }
        }
    }

    public void init(List<String> data) {
        init(data, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
