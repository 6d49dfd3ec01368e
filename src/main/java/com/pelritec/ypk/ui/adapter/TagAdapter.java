/*
 * Shows each tag string as one single-line, check-marked text cell, building the TextView in code
 * and reusing recycled cells from the grid.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.List;

/**
 * 商品详情的标签 (GridView 中每格一个)
 */
public class TagAdapter extends BaseAdapter {
    private final List<String> mTags;

    public TagAdapter(List<String> tags) {
        mTags = tags;
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so the constructor must receive a non-null list.
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Styling is applied only when a new cell is built; a recycled convertView already carries
        // it, so only the text changes per position.
        if (textView == null) {
            textView = new TextView(parent.getContext());
            // Padding is given in dp and converted to pixels for the screen density.
            int padding = OtherUtils.dip2px(parent.getContext(), 4);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.general_text_color));
        }
        textView.setText("✓ " + mTags.get(position));
        return textView;
    }
}
