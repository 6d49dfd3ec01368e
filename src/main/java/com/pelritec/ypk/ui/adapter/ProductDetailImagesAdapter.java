/*
 * Feeds a ListView with one full-width ImageView per image URL, loading each through the base
 * adapter's shared ImageLoader and fade-in listener; image loading pauses while the list scrolls
 * when the hosting list forwards its scroll state.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;

import java.util.List;

/**
 * 商品图文详情: 每行一张与列表同宽的图片
 */
public class ProductDetailImagesAdapter extends BaseListViewScrollStateAdapter {
    private final List<String> mUrls;

    public ProductDetailImagesAdapter(List<String> urls) {
        mUrls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before any URLs arrive.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 宽度填满, 高度按图片比例
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The tag has to be set before displayImage: the base listener compares it with the
        // finished URL and skips the fade when this recycled row already shows another URL.
        imageView.setTag(mUrls.get(position));
        getImageLoader().displayImage(mUrls.get(position), imageView, getDefaultListener());
        return imageView;
    }
}
