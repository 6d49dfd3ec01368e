/*
 * Binds order records into the rows of a RecyclerView list. For each row, convert fills the name,
 * date, image and a status label from the order. It then uses the adapter-wide type set by
 * setType, together with the order's own type, to choose between showing count, unit price and
 * total price or showing only a count. All rows share the type value, so changing it affects every
 * later bind.
 */
package com.pelritec.ypk.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerAdapter;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerHolder;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.Collection;

/**
 * 订单界面列表适配器
 */
public class OrderAdapter extends BaseRecyclerAdapter<CXOrder> {

    /**
     * Tab type set through setType. A value of 0 hides prices only for orders whose own type is 2,
     * 2 hides them for every order, and any other value shows them.
     */
    private int type;


    public OrderAdapter(RecyclerView recyclerView, Collection<CXOrder> datas) {
        super(recyclerView, datas, R.layout.item_my_order);
    }


    public void setType(int type) {
        this.type = type;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void convert(BaseRecyclerHolder holder, CXOrder cxOrder, int position, boolean isScrolling) {
        boolean isShowPrice = true;
        // Name, date and image are shown only for orders with a nonzero count, and cleared
        // otherwise. The status text below is always set.
        if (cxOrder.getCount() != 0) {
            holder.setText(R.id.tv_name, cxOrder.getProduct().getName());
            holder.setText(R.id.tv_date, OtherUtils.getFormatTime(cxOrder.getTimestamp()));
            holder.setImageByUrl(R.id.iv_goods, cxOrder.getProduct().getOrderAvatar());
        } else {
            // A reused holder shows nothing of the order it held before.
            holder.setText(R.id.tv_name, "");
            holder.setText(R.id.tv_date, "");
            holder.setImageByUrl(R.id.iv_goods, null);
        }
        holder.setText(R.id.tv_type, OtherUtils.getStateShortText(getContext(), cxOrder.getType(), cxOrder.getState()));

        // The two checks are separate ifs, so type 0 and type 2 each apply their own rule and
        // neither falls through to the other.
        if (type == 0) {
            if (cxOrder.getType() == 2) {
                isShowPrice = false;
            }
        }
        if (type == 2) {
            isShowPrice = false;
        }

        if (isShowPrice) {
            holder.setVisibility(R.id.tv_goods_count, true);
            holder.setVisibility(R.id.tv_total_price, true);
            holder.setVisibility(R.id.tv_price, true);
            holder.setText(R.id.tv_goods_count, String.format(getContext().getResources().getString(R.string.format_total_count), cxOrder.getCount()));
            // The unit price is the total price divided by the count as floats. For example, price
            // 1000 with count 4 gives 250.0 to the format string.
            holder.setText(R.id.tv_price, String.format(getContext().getResources().getString(R.string.format_single_price), (float) cxOrder.getPrice() / (float) cxOrder.getCount()));
            // The total price goes through OtherUtils.format with 2 as its first argument before
            // it fills the total-price format.
            holder.setText(R.id.tv_total_price, String.format(getContext().getResources().getString(R.string.format_total_price), OtherUtils.format(2, cxOrder.getPrice())));
        } else {
            // With prices hidden, the total-price view is kept visible and reused to show the item
            // count, while the count and unit-price views are hidden.
            holder.setVisibility(R.id.tv_total_price, true);
            holder.setVisibility(R.id.tv_goods_count, false);
            holder.setVisibility(R.id.tv_price, false);
            holder.setText(R.id.tv_total_price, String.format(getContext().getResources().getString(R.string.format_total_count), cxOrder.getCount()));
        }
    }

}
