/*
 * Gives ListView adapters the global ImageLoader instance, a shared listener that fades an image
 * in the first time its URL is shown, and pause and resume hooks that the hosting list calls from
 * its scroll listener.
 */
package com.pelritec.ypk.ui.base;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <ul>
 * <li> ListView Adapter 基类: 列表滑动时暂停加载图片, 停止后恢复</li>
 * </ul>
 */
public abstract class BaseListViewScrollStateAdapter extends BaseAdapter {

    /** 已经显示过的图片, 只在第一次显示时淡入 */
    private static final Set<String> sShownUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * One listener instance serves every adapter; the URL set is static and only grows, so a URL
     * that has already faded in anywhere appears later without animation.
     */
    private static final ImageLoadingListener DEFAULT_LISTENER = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // 行被复用后 tag 已经换成别的地址时不做动画
            if (view != null && loadedImage != null && (view.getTag() == null || imageUri.equals(view.getTag()))
                    && sShownUrls.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 300);
            }
        }
    };

    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    protected ImageLoadingListener getDefaultListener() {
        return DEFAULT_LISTENER;
    }

    /** 列表滑动中: 暂停加载图片 */
    public void ListViewScrolling() {
        // Pausing acts on the global loader instance, so it holds back loads for every list, not
        // just this one, until resume is called.
        getImageLoader().pause();
    }

    /** 列表停止滑动: 恢复加载图片 */
    public void ListViewStopScrolling() {
        getImageLoader().resume();
    }
}
