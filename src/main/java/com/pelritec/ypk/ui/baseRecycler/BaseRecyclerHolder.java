/*
 * Keeps one row's child views in a SparseArray keyed by id, so a view that was found once is not
 * looked up again, and offers chained setters for text, network images and visibility.
 */
package com.pelritec.ypk.ui.baseRecycler;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <ul>
 * <li> BaseRecyclerAdapter 的 ViewHolder, 缓存查找过的子 View</li>
 * </ul>
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: requesting the wrong view type fails with ClassCastException where the
        // result is assigned, and an unknown id yields null.
        return (T) view;
    }

    public BaseRecyclerHolder setText(@IdRes int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /** 用 UIL 加载网络图片 */
    public BaseRecyclerHolder setImageByUrl(@IdRes int viewId, String url) {
        ImageView iv = getView(viewId);
        // Loads through the global ImageLoader with no listener, unlike the fade-in listener used
        // by the ListView adapters.
        ImageLoader.getInstance().displayImage(url, iv);
        return this;
    }

    /** false 时隐藏 (GONE) */
    public BaseRecyclerHolder setVisibility(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
