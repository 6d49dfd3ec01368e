/*
 * Shows a list of key and value pairs as label and info rows. It uses one of two row layouts,
 * chosen by the type given at construction.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInfo;

import java.util.List;

public class ProductInfoAdapter extends BaseAdapter {

    public static final int PRODUCT_INFO = 0;
    public static final int PRODUCT_CONFIRM = 1;

    /**
     * May be null, in which case getCount reports no rows.
     */
    List<CXInfo> items;
    private int type;

    public ProductInfoAdapter(List<CXInfo> items, int type) {
        this.items = items;
        this.type=type;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItemView mItem;

        if (convertView == null) {
            // The type is fixed for the adapter's life, so recycled rows always carry the layout
            // inflated here. Both layouts must contain tv_label and tv_info, and type must be one
            // of the two constants, or no view is inflated.
            switch (type){
                case PRODUCT_INFO:
                    convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_info, parent, false);
                    break;
                case PRODUCT_CONFIRM:
                    convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_confirm, parent, false);
                    break;
            }
            mItem = new InfoItemView();
            mItem.mLabelText = (TextView) convertView.findViewById(R.id.tv_label);
            mItem.mInfoText = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(mItem);
        } else {
            mItem = (InfoItemView) convertView.getTag();
        }

        // Each bind writes the item's key into the label and its value into the info text.
        mItem.mLabelText.setText(items.get(position).getKey());
        mItem.mInfoText.setText(items.get(position).getValue());
        return convertView;
    }


    class InfoItemView {

        TextView mLabelText, mInfoText;


    }
}
