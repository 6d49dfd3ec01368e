/*
 * Shows inventory history records as cards whose look depends on the record type. getView fills a
 * cached holder, then a switch on the type picks the caption, icon, accent colour and whether
 * receiver or payment details show. The accent colour is then applied to the top bar and both
 * strokes. Records come from the constructor or setDataSet, and a null list counts as empty.
 */
package com.pelritec.ypk.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInventoryHistory;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.pelritec.ypk.utils.OtherUtils;

import java.text.DecimalFormat;
import java.util.List;

public class InventoryRecordAdapter extends BaseListViewScrollStateAdapter {

    private List<CXInventoryHistory> orders;

    public InventoryRecordAdapter(List<CXInventoryHistory> list) {
        this.orders = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays 0, which is fully transparent, for type values outside 1, 2 and 3; such records
        // also leave caption, icon and detail panels as the recycled view had them.
        int topBarColor = 0;
        CXInventoryHistory inventoryHistory = orders.get(position);
        InventoryRecordItemView mItem;
        // Recycled views reuse the holder stored in their tag and skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_record, parent, false);
            mItem = new InventoryRecordItemView(convertView);
            convertView.setTag(mItem);
        } else {
            mItem = (InventoryRecordItemView) convertView.getTag();
        }
        mItem.mCountText.setText("" + inventoryHistory.getCount());
        mItem.mDateText.setText(OtherUtils.getFormatTime(inventoryHistory.getTimestamp()));
        switch (inventoryHistory.getType()) {
            // Types 2 and 3 both fill the receiver panel from the record's address and hide the
            // payment panel; they differ only in caption, colour and icon.
            case 2:
                mItem.mTypeText.setText(parent.getContext().getString(R.string.app_delivery));
                topBarColor = Color.parseColor("#53b5a0");
                mItem.mTypeImg.setImageResource(R.mipmap.ic_app_product);
                mItem.mReceiverInfoLayout.setVisibility(View.VISIBLE);
                mItem.mPayInfoLayout.setVisibility(View.GONE);
                mItem.mReceiverNameText.setText(inventoryHistory.getAddress().getName());
                mItem.mReceiverPhoneText.setText(inventoryHistory.getAddress().getPhone());
                mItem.mReceiverAddrText.setText(inventoryHistory.getAddress().getFullAddress());
                break;
            case 1:
                mItem.mTypeText.setText(parent.getContext().getString(R.string.in_depot));
                topBarColor = Color.parseColor("#e67888");
                mItem.mReceiverInfoLayout.setVisibility(View.GONE);
                mItem.mPayInfoLayout.setVisibility(View.VISIBLE);
                // The price is held in hundredths, so 12345 shows as ¥123.45, and 5 as ¥0.05
                // because the pattern keeps at least one integer digit.
                DecimalFormat df = new DecimalFormat("#0.00");
                mItem.mTotalPriceText.setText("¥" + df.format((double) inventoryHistory.getPrice() / 100));
                mItem.mTypeImg.setImageResource(R.mipmap.ic_pc_buy);
                // Pay types other than 1 and 2 leave the text from the row's previous binding.
                switch (inventoryHistory.getPayType()){
                    case 1:
                        mItem.mPayTypeText.setText("支付宝");
                        break;
                    case 2:
                        mItem.mPayTypeText.setText("微信钱包");
                        break;
                }
                break;
            case 3:
                mItem.mTypeText.setText(parent.getContext().getString(R.string.web_delivery));
                topBarColor = Color.parseColor("#5377b4");
                mItem.mTypeImg.setImageResource(R.mipmap.ic_in_order);
                mItem.mReceiverInfoLayout.setVisibility(View.VISIBLE);
                mItem.mPayInfoLayout.setVisibility(View.GONE);
                mItem.mReceiverNameText.setText(inventoryHistory.getAddress().getName());
                mItem.mReceiverPhoneText.setText(inventoryHistory.getAddress().getPhone());
                mItem.mReceiverAddrText.setText(inventoryHistory.getAddress().getFullAddress());
                break;
        }
        GradientDrawable d = new GradientDrawable();
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // top corners stay square and the bottom ones are rounded by 16.
        d.setCornerRadii(new float[]{0, 0, 0, 0, 16, 16, 16, 16});
        // A new drawable is made per bind, so rows with different colours never share one.
        d.setColor(topBarColor);
        mItem.mTopBarLayout.setBackground(d);
        mItem.mTopStroke.setBackground(new ColorDrawable(topBarColor));
        mItem.mBottomStroke.setBackground(new ColorDrawable(topBarColor));
        return convertView;
    }

    /**
     * Replaces the list and redraws; null is allowed and shows an empty list.
     */
    public void setDataSet(List<CXInventoryHistory> dataList) {
        this.orders = dataList;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found once at inflation, so rebinding needs no lookups.
     */
    class InventoryRecordItemView {
        TextView mTypeText;
        TextView mCountText;
        TextView mDateText;
        TextView mReceiverNameText;
        TextView mReceiverPhoneText;
        TextView mReceiverAddrText;
        TextView mTotalPriceText;
        TextView mPayTypeText;

        ImageView mTypeImg;
        View mBottomStroke;
        View mTopStroke;

        RelativeLayout mTopBarLayout;
        RelativeLayout mReceiverInfoLayout;
        RelativeLayout mPayInfoLayout;

        public InventoryRecordItemView(View view) {
            mTypeText = (TextView) view.findViewById(R.id.tv_type);
            mCountText = (TextView) view.findViewById(R.id.tv_delivery_count);
            mDateText = (TextView) view.findViewById(R.id.tv_delivery_date);
            mReceiverNameText = (TextView) view.findViewById(R.id.tv_receiver_name);
            mReceiverPhoneText = (TextView) view.findViewById(R.id.tv_receiver_phone);
            mReceiverAddrText = (TextView) view.findViewById(R.id.tv_receiver_address);
            mTotalPriceText = (TextView) view.findViewById(R.id.tv_total_price);
            mPayTypeText = (TextView) view.findViewById(R.id.tv_pay_type);
            mTypeImg = (ImageView) view.findViewById(R.id.iv_type);
            mBottomStroke = view.findViewById(R.id.view_stroke_bottom);
            mTopStroke = view.findViewById(R.id.view_stroke_top);

            mTopBarLayout = (RelativeLayout) view.findViewById(R.id.rl_top_bar);
            mReceiverInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_receiver_info);
            mPayInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_info);
        }
    }
}
