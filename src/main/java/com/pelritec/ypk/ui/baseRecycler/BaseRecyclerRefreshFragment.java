/*
 * Shows a RecyclerView list with pull-to-refresh, load-at-bottom and an empty-state tips area,
 * leaving data and clicks to subclasses. A pull calls onRefreshData; reaching the bottom calls
 * onLoadingData unless isLoading is set; fetchData starts the first load the same way. Subclasses
 * must clear the flag through setIsLoading(false) when data arrives, or no further bottom load
 * runs. The fragment registers with EventBus when views are found, unregisters in onDestroy, and
 * receives events on the main thread through onEventMainThread.
 */
package com.pelritec.ypk.ui.baseRecycler;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * <ul>
 * <li> 显示列表数据的基类Fragment，功能包括 上下拉刷新</li>
 * </ul>
 */

public abstract class BaseRecyclerRefreshFragment extends BaseFragment {
    protected RecyclerView mRecyclerView;   // 显示数据的列表
    protected BaseRecyclerAdapter mAdapter; // 列表的Adaper
    protected SwipeRefreshLayout mRefreshLayout; // swipe 刷新控件
    private LinearLayout mTipsArea;
    private ImageView mTipsImageView;
    private TextView mTipsTextView;
    protected LinearLayout mHeadTab;
    boolean isLoading = false;  // 是否正在加载数据 ， 如果是，不会再次触发数据加载

    /**
     * Called at the end of setupViews, after the refresh colors are set.
     */
    protected abstract void initData();

    /**
     * 刷新事件回调函数
     */
    protected abstract void onRefreshData();

    /**
     * 底拉动事件回调函数
     */
    protected abstract void onLoadingData();

    /**
     * Recycler view 中每一个 Item被点击后的处理
     *
     * @param view
     * @param data
     * @param position
     */
    protected abstract void onRecyclerItemClick(View view, Object data, int position);

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_recycler_refresh_list;
    }

    @Override
    protected void findViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.lv_data);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_refresh);
        mTipsImageView = (ImageView) view.findViewById(R.id.iv_tips);
        mTipsTextView = (TextView) view.findViewById(R.id.tv_tips);
        mTipsArea = (LinearLayout) view.findViewById(R.id.ll_tips);
        mHeadTab = (LinearLayout) view.findViewById(R.id.ll_header_tab);
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupViews(View view) {
        //设置刷新动画颜色 , 取值自数据 R.array.swipe_refresh_progress_colors
        TypedArray ta = getResources().obtainTypedArray(R.array.swipe_refresh_progress_colors);
        // One color per array entry; an entry that is not a color falls back to the primary color.
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, getResources().getColor(R.color.primary));
        }
        // Released only after every color is read, since the array can't be used after recycle.
        ta.recycle();
        mRefreshLayout.setColorSchemeColors(colors);
        initData();
    }

    @Override
    protected void setListener(View view) {
        //设置下拉刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sets the flag without checking it, and bottom loads stay blocked until a
                // subclass clears it.
                isLoading = true;
                onRefreshData();
            }
        });
        //设置底部加载数据
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Repeated bottom events while a load runs start nothing, so loads never overlap
                // from here.
                if (!isLoading) {
                    isLoading = true;
                    onLoadingData();
                }
            }

            @Override
            public void onScrolling() {
                super.onScrolling();
            }

            @Override
            public void onIdle() {
                super.onIdle();
            }
        });
    }

    /**
     * 首次加载数据 ， 会触发底部拉动事件
     *
     * @param view
     */
    @Override
    protected void fetchData(View view) {
        //加载第一次数据
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                setIsLoading(true);
                onLoadingData();
            }
        });
    }

    /**
     * 创建列表的Adapter 和 一个默认的 LayoutManager
     *
     * @param adapter
     */
    protected void setBaseAdapterAndLayoutManager(@NonNull BaseRecyclerAdapter adapter) {
        // A LinearLayoutManager built this way lays items out vertically by default.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        setBaseAdapterAndLayoutManager(adapter, linearLayoutManager);
    }

    /**
     * 设定Adapter和 LayoutManager
     * RecyclerLayout 可以使用 LinearLayoutManager, GridLayoutManager 和 StaggeredGridLayoutManager
     *
     * @param adapter
     * @param layoutManager
     */
    protected void setBaseAdapterAndLayoutManager(@NonNull BaseRecyclerAdapter adapter, @Nullable RecyclerView.LayoutManager layoutManager) {
        mAdapter = adapter;
        // A null layout manager is passed on unchanged; the adapter's item clicks are routed to
        // onRecyclerItemClick.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                onRecyclerItemClick(view, data, position);
            }
        });
    }

    /**
     * 获取Adapter
     *
     * @param <T>
     * @return
     */
    protected <T> T getBaseAdapter() {
        // Unchecked cast: the caller's expected type decides, and a wrong type fails with
        // ClassCastException where the result is used.
        return (T) mAdapter;
    }

    /**
     * 加载数据过程控制 ，
     * 用户防止连续的加载多次从服务器拉取数据
     *
     * @param b
     */
    protected void setIsLoading(boolean b) {
        isLoading = b;
        // Keeps the spinner in step with the flag, so ending a load also stops the refresh
        // animation.
        mRefreshLayout.setRefreshing(b);
    }

    /**
     * 获取RecyclerView列表
     *
     * @return
     */
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 显示错误信息
     * 显示图片错误信息
     *
     * @param drawId
     * @param stringId
     */
    protected void showTips(@DrawableRes int drawId, @StringRes int stringId) {
        // getString and getResources need the fragment attached, so a detached call only logs.
        if (isAdded()) {
            mTipsArea.setVisibility(View.VISIBLE);
            showTips(drawId, getString(stringId));
        } else {
            LogUtils.d("fragment not attach to activity");
        }
    }

    protected void showTips(@DrawableRes int drawId, String string) {
        if (isAdded()) {
            showTips(getResources().getDrawable(drawId), string);
        } else {
            LogUtils.d("fragment not attach to activity");
        }
    }

    protected void showTips(Drawable drawable, String string) {
        mTipsArea.setVisibility(View.VISIBLE);
        mTipsImageView.setImageDrawable(drawable);
        mTipsTextView.setText(string);
    }

    /**
     * 根据size的大小判断是否需要显示TIPs
     *
     * @param size
     * @return 若要隐藏则返回true,反之,返回false
     */
    protected boolean showTipsAccordingSize(int size, Drawable drawable, String string) {
        boolean result;
        // Size 0 shows the tips and returns false; size 5 hides them and returns true.
        if (size == 0) {
            showTips(drawable, string);
            result = false;
        } else {
            hideTips();
            result = true;
        }
        return result;
    }


    /**
     * 根据size的大小在UI线程显示或隐藏提示
     *
     * @param size
     * @param drawableId
     * @param stringId
     */
    protected void showTipsAccordingSize(final int size, final int drawableId, final int stringId) {
        // Skipped when detached; otherwise the choice runs on the UI thread, so it can be called
        // from a background callback.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (size == 0) {
                        showTips(getResources().getDrawable(drawableId), getResources().getString(stringId));
                    } else {
                        hideTips();
                    }
                }
            });
        }
    }

    /**
     * 隐藏提示
     */
    protected void hideTips() {
        mTipsArea.setVisibility(View.GONE);
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in findViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Declared so every subclass has the main-thread event method that EventBus looks for.
     */
    public abstract void onEventMainThread(BaseEvent event);
}
