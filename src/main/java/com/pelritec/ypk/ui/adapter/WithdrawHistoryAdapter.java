/*
 * Shows past withdrawals in a list, reusing a WithdrawHistoryItemView holder for each recycled
 * row. getView fills in the amount, which is money divided by 100 and passed to OtherUtils.format
 * with 2, the formatted date, a state label, a refusal reason for refused records, the channel
 * account formatted by type, and the channel avatar. The list is held by reference: it is passed
 * to the constructor or to setDataSet, and setDataSet also triggers a redraw.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXWithdraw;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.pelritec.ypk.utils.ImageUtils;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.List;

public class WithdrawHistoryAdapter extends BaseListViewScrollStateAdapter {

    /**
     * Held by reference, not copied; a null list would make getCount throw.
     */
    private List<CXWithdraw> withdrawItems;

    /**
     * 构造函数,同时将数据集传入
     * @param datas 数据集
     */
    public WithdrawHistoryAdapter(List<CXWithdraw> datas) {
        super();
        withdrawItems = datas;
    }

    @Override
    public int getCount() {
        return withdrawItems.size();
    }

    @Override
    public CXWithdraw getItem(int position) {
        return withdrawItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawHistoryItemView mItem;
        if (convertView == null) {
            // Inflated against the parent without attaching to it, so the row's XML layout params
            // are honoured.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_history, parent, false);
            mItem = new WithdrawHistoryItemView(convertView);
            convertView.setTag(mItem);
        } else {
            mItem = (WithdrawHistoryItemView) convertView.getTag();
        }

        /* 设置数据 */
        final CXWithdraw withdraw = getItem(position);
        //金额
        mItem.mAmountText.setText(String.format("¥ %s",
                OtherUtils.format(2, withdraw.getMoney() / 100.)));
        //日期
        mItem.mDateText.setText(OtherUtils.getFormatTime(withdraw.getTimestamp()));
        //状态
        switch (withdraw.getState()) {
            // Each state sets the reason line's visibility itself, because a recycled row may come
            // from a refused record where that line was shown.
            case 0:
                mItem.mStateText.setText(R.string.state_review);
                mItem.mReasonText.setVisibility(View.GONE);
                break;

            case 1:
                mItem.mStateText.setText(R.string.state_success);
                mItem.mReasonText.setVisibility(View.GONE);
                break;

            case 2:
                mItem.mStateText.setText(R.string.state_failure);
                mItem.mReasonText.setVisibility(View.VISIBLE);
                // Only state 2 shows the reason, after a fixed label.
                mItem.mReasonText.setText("拒绝原因 : " + withdraw.getRefuseReason());
        }

        //提现账号
        if (withdraw.getType() == 0) {
            // Type 0 is formatted as a bank card number; every other type uses alipay formatting.
            mItem.mAccountText.setText(OtherUtils.formatBankCard(withdraw.getChannel().getAccount()));
        } else {
            mItem.mAccountText.setText(OtherUtils.formatAlipay(withdraw.getChannel().getAccount()));
        }

        // The avatar URL gets the same fixed query suffix as the channel list, and the row
        // position is passed to ImageUtils along with it.
        String avatar = withdraw.getChannel().getAvatar() + "?imageView2/2/w/100";
        ImageUtils.setImageAndBackgroundColor(position, avatar, mItem.mTypeImg, mItem.mTypeBg);
        return convertView;
    }


    /**
     * 提现列表项
     */
    public static final class WithdrawHistoryItemView {
        TextView mAmountText;
        TextView mDateText;
        TextView mAccountText;
        ImageView mTypeImg;
        ImageView mTypeBg;
        TextView mStateText;
        TextView mReasonText;

        public WithdrawHistoryItemView(View convertView) {
            mAmountText = (TextView)convertView.findViewById(R.id.tv_amount);
            mDateText = (TextView)convertView.findViewById(R.id.tv_date);
            mAccountText = (TextView)convertView.findViewById(R.id.tv_account);
            mTypeImg = (ImageView)convertView.findViewById(R.id.civ_withdraw_type);
            mTypeBg = (ImageView)convertView.findViewById(R.id.civ_withdraw_type_bg);
            mStateText = (TextView)convertView.findViewById(R.id.tv_withdraw_state);
            mReasonText = (TextView)convertView.findViewById(R.id.tv_refuse_reason);
        }
    }

    public void setDataSet(List<CXWithdraw> datas){
        this.withdrawItems = datas;
        notifyDataSetChanged();
    }
}
