/*
 * Binds a list of withdrawal channels to list rows and supports an edit mode in which each row's
 * background slides sideways and a checkbox appears. setState only stores the mode, so the caller
 * must refresh the list afterwards for getView to run again. getView compares each checkbox's
 * current visibility with the mode and animates only rows whose visibility has to change. The four
 * animations are built once, on the first inflation, and every row shares them. Each row shows a
 * name, a formatted account, an avatar loaded through ImageUtils, the item's isDeleted flag as the
 * checkbox state, and the item's own name.
 */
package com.pelritec.ypk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.ui.custom.CircleImageView;
import com.pelritec.ypk.utils.ImageUtils;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class WithDrawChannelAdapter extends BaseAdapter {

    /**
     * Values meant for setState; with any other value getView runs neither the show step nor the
     * hide step.
     */
    public static final int STATE_EDIT = 0x01;
    public static final int STATE_NORMAL = 0x00;

    private int currentState = STATE_NORMAL;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Never null, because setDataSet replaces a null argument with an empty list, so getCount can
     * call size() directly.
     */
    private List<CXWithdrawChannel> dataSet = new ArrayList<>();
    /**
     * Shared animations that initAnimation builds the first time a row is inflated; translateIn
     * being null is the check for whether they are built yet.
     */
    private ScaleAnimation scaleIn;
    private ScaleAnimation scaleOut;
    private TranslateAnimation translateIn;
    private TranslateAnimation translateOut;

    /**
     * Returns the held list itself rather than a copy, so changes made through it, such as
     * flipping isDeleted, appear the next time a row is bound.
     */
    public List<CXWithdrawChannel> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<CXWithdrawChannel> dataSet) {
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        this.dataSet = dataSet;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied to
            // the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_channel, null);

            // The 25dp offset needs a Context for the dp-to-px conversion, and parent supplies one
            // here.
            if (translateIn == null) {
                initAnimation(parent.getContext());
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checkbox's visibility records which mode the row was last drawn in. A recycled row
        // already in the right mode gets no animation, so a row animates only on the first bind
        // after a mode change.
        if (currentState == STATE_NORMAL) {
            //普通状态下,将checkBox隐藏
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.background.startAnimation(translateOut);
                holder.checkBox.startAnimation(scaleOut);
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        if (currentState == STATE_EDIT) {
            //编辑状态下,显示checkBox
            if (holder.checkBox.getVisibility() == View.GONE) {
                holder.background.startAnimation(translateIn);
                holder.checkBox.startAnimation(scaleIn);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        //设置数据
        if (dataSet.get(position).getMode() == 1) {
            // Mode 1 uses a fixed label and alipay account formatting instead of reading the bank
            // field.
            holder.name.setText("支付宝");
            holder.account.setText(OtherUtils.formatAlipay(dataSet.get(position).getAccount()));
        } else {
            // Other modes read the bank field as parts separated by '|' and show only the first
            // part, so "X|Y" shows "X"; a value with no '|' is shown whole.
            String name = dataSet.get(position).getBank().split("\\|")[0];
            holder.name.setText(name);
            holder.account.setText(OtherUtils.formatBankCard(dataSet.get(position).getAccount()));
        }

        // A fixed query suffix is appended to the avatar URL before the image is loaded.
        String avatar = dataSet.get(position).getAvatar() + "?imageView2/2/w/100";
        holder.backgroundLayer.setTag(position);
        ImageUtils.setImageAndBackgroundColor(position, avatar, holder.icon, holder.backgroundLayer);

        // The checkbox is set from isDeleted on every bind, so a recycled row never keeps another
        // item's checked state.
        holder.checkBox.setChecked(dataSet.get(position).isDeleted());
        holder.extra.setText(dataSet.get(position).getName());

        return convertView;
    }


    //初始化动画
    private void initAnimation(Context context) {

        // The Out pair moves from 25dp back to 0 and shrinks from full size to nothing; the In
        // pair does the reverse. setFillAfter keeps each end state after the 250 ms run, so the
        // background stays 25dp to the side while editing, and the overshoot interpolator briefly
        // carries past the target. Scaling pivots on the left edge at half the height.
        translateOut = new TranslateAnimation(OtherUtils.dip2px(context, 25), 0, 0, 0);
        translateOut.setDuration(250);
        translateOut.setFillAfter(true);
        translateOut.setInterpolator(new OvershootInterpolator());

        scaleOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(250);
        scaleOut.setFillAfter(true);
        scaleOut.setInterpolator(new OvershootInterpolator());

        translateIn = new TranslateAnimation(0, OtherUtils.dip2px(context, 25), 0, 0);
        translateIn.setDuration(250);
        translateIn.setFillAfter(true);
        translateIn.setInterpolator(new OvershootInterpolator());

        scaleIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(250);
        scaleIn.setFillAfter(true);
        scaleIn.setInterpolator(new OvershootInterpolator());
    }

    public int getState() {
        return currentState;
    }

    /**
     * Only stores the mode; rows change when the list next calls getView.
     */
    public void setState(int state) {
        currentState = state;
    }


    public static final class ViewHolder {
        public RelativeLayout background;
        public RelativeLayout backgroundLayer;
        public CircleImageView icon;
        public CircleImageView iconBg;
        public TextView name;
        public TextView extra;
        public TextView account;
        public CheckBox checkBox;

        public ViewHolder(View convertView) {
            background = (RelativeLayout) convertView.findViewById(R.id.rl_channel_item_background);
            backgroundLayer = (RelativeLayout) convertView.findViewById(R.id.rl_channel_item_background_layer);
            icon = (CircleImageView) convertView.findViewById(R.id.iv_with_draw_icon);
            iconBg = (CircleImageView) convertView.findViewById(R.id.iv_with_draw_icon_bg);
            // The icon background view is filled with solid white once per inflated row.
            iconBg.setImageDrawable(new ColorDrawable(convertView.getResources().getColor(R.color.white)));
            name = (TextView) convertView.findViewById(R.id.tv_channel_name);
            extra = (TextView) convertView.findViewById(R.id.tv_channel_extra);
            account = (TextView) convertView.findViewById(R.id.tv_channel_account);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_with_draw_select);
        }
    }


}
