/*
 * Lays out share targets in a grid. Each integer in the list is a code from 0 to 4 that picks a
 * platform icon and label, and getItemId returns that code as the row id. The image views bound
 * outside a measure pass are collected and exposed through getImageIcon.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.custom.MeasureGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享平台网格选项适配器
 */
public class ShareAdapter extends BaseAdapter {

    private List<Integer> list;
    /**
     * Gains the row's image view on each bind outside a measure pass. Nothing here clears it, and
     * getImageIcon returns this same list.
     */
    private List<ImageView> imageViewList = new ArrayList<>();

    public ShareAdapter(List<Integer> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows have no item object; the code is read through getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return list.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ShareItemView mItem;

        // A new row caches its icon and label views in a ShareItemView tag, and a recycled row
        // reuses it.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share, viewGroup, false);
            mItem = new ShareItemView(view);
            view.setTag(mItem);
        } else {
            mItem = (ShareItemView) view.getTag();
        }
        // The measure check applies only when the parent is a MeasureGridView. Any other parent
        // always binds.
        if (viewGroup instanceof MeasureGridView && ((MeasureGridView) viewGroup).isOnMeasure()) {
            // skip binding during the grid's measure pass
        } else {
            // Codes 0 to 4 each set one icon and one string. For example, 2 sets the wechat icon
            // and share_to_wechat. Any other code leaves a recycled row's previous content.
            switch (list.get(position)) {

                case 0:
                    mItem.mShareTypeImg.setImageResource(R.mipmap.ic_share_qq);
                    mItem.mShareTypeText.setText(R.string.share_to_qq);
                    break;
                case 1:
                    mItem.mShareTypeImg.setImageResource(R.mipmap.ic_share_blog);
                    mItem.mShareTypeText.setText(R.string.share_to_blog);
                    break;
                case 2:
                    mItem.mShareTypeImg.setImageResource(R.mipmap.ic_share_wechat);
                    mItem.mShareTypeText.setText(R.string.share_to_wechat);
                    break;
                case 3:
                    mItem.mShareTypeImg.setImageResource(R.mipmap.ic_share_friend);
                    mItem.mShareTypeText.setText(R.string.share_to_friends);
                    break;
                case 4:
                    mItem.mShareTypeImg.setImageResource(R.mipmap.ic_share_link);
                    mItem.mShareTypeText.setText(R.string.copy_link);
                    break;
                default:
                    break;
            }
            imageViewList.add(mItem.mShareTypeImg);
        }
        return view;
    }

    public List<ImageView> getImageIcon() {
        return imageViewList;
    }

    class ShareItemView {

        ImageView mShareTypeImg;
        TextView mShareTypeText;

        public ShareItemView(View view) {
            mShareTypeImg = (ImageView) view.findViewById(R.id.iv_share_platform);
            mShareTypeText = (TextView) view.findViewById(R.id.tv_share_platform);
        }
    }
}
