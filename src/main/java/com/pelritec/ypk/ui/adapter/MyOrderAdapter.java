/*
 * Lists orders with product, date, state and either price details or a bare count. getView binds a
 * cached ViewHolder. Whether prices show depends on both the adapter-wide type set by setType and
 * each order's own type. setDataSet swaps the list and turns null into an empty one, so getCount
 * and getItem never see null.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseListViewScrollStateAdapter {

    private List<CXOrder> dataSet = new ArrayList<>();
    /**
     * Mode for the whole list: 0 hides prices only for orders of type 2, 2 hides them for every
     * order, and other values show them for all.
     */
    private int type;

    public List<CXOrder> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<CXOrder> dataSet) {
        // Null becomes an empty list so the size and get calls stay valid.
        this.dataSet = dataSet == null ? new ArrayList<CXOrder>() : dataSet;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_order, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean isShowPrice = true;
        CXOrder order = dataSet.get(position);
        // Orders with a zero count skip the product, so getProduct is read only when the count is
        // nonzero.
        if (order.getCount() != 0) {
            holder.mNameText.setText(order.getProduct().getName());
            holder.mDateText.setText(OtherUtils.getFormatTime(order.getTimestamp()));
            getImageLoader().displayImage(order.getProduct().getOrderAvatar(), holder.mProductImage);
        } else {
            // A reused row shows nothing of the order it held before.
            holder.mNameText.setText("");
            holder.mDateText.setText("");
            getImageLoader().displayImage(null, holder.mProductImage);
        }

        // The state text comes from the order's type and state together.
        holder.mTypeText.setText(OtherUtils.getStateShortText(parent.getContext(), order.getType(), order.getState()));

        if (type == 0) {
            if (order.getType() == 2) {
                isShowPrice = false;
            }
        }
        if (type == 2) {
            isShowPrice = false;
        }
        // Both branches set all three price views' visibility, since a recycled row may come from
        // either.
        if (isShowPrice) {

            holder.mTotalCountText.setVisibility(View.VISIBLE);
            holder.mTotalPriceText.setVisibility(View.VISIBLE);
            holder.mPriceText.setVisibility(View.VISIBLE);

            holder.mTotalCountText.setText(String.format(parent.getResources().getString(R.string.format_total_count), order.getCount()));
            // The unit price is the total divided by the count in float, e.g. 1000 over 4 gives
            // 250.0.
            holder.mPriceText.setText(String.format(parent.getResources().getString(R.string.format_single_price), ((float) order.getPrice()) / order.getCount()));
            holder.mTotalPriceText.setText(String.format(parent.getResources().getString(R.string.format_total_price), OtherUtils.format(2, order.getPrice())));
        } else {
            // Without prices, the total price view carries the count text and the other two views
            // are hidden.
            holder.mTotalPriceText.setVisibility(View.VISIBLE);
            holder.mPriceText.setVisibility(View.GONE);
            holder.mTotalCountText.setVisibility(View.GONE);
            holder.mTotalPriceText.setText(String.format(parent.getResources().getString(R.string.format_total_count), order.getCount()));
        }

        return convertView;
    }

    /**
     * Caches the row's child views at inflation so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView mNameText;
        TextView mTotalPriceText;
        TextView mTotalCountText;
        TextView mPriceText;
        TextView mTypeText;
        TextView mDateText;
        ImageView mProductImage;

        public ViewHolder(View convertView) {
            mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mTotalPriceText = (TextView) convertView.findViewById(R.id.tv_total_price);
            mTotalCountText = (TextView) convertView.findViewById(R.id.tv_goods_count);
            mPriceText = (TextView) convertView.findViewById(R.id.tv_price);
            mTypeText = (TextView) convertView.findViewById(R.id.tv_type);
            mDateText = (TextView) convertView.findViewById(R.id.tv_date);
            mProductImage = (ImageView) convertView.findViewById(R.id.iv_goods);
        }
    }
}
