/*
 * Builds a list page with pull-to-refresh and load-more: the base template inflates a fixed
 * layout, colours the refresh spinner, calls initData, wires the listeners and posts the first
 * onLoadingData. A single isLoading flag blocks another load-more while a request runs, and
 * subclasses must clear it through setIsLoading(false) when data arrives or fails, or the bottom
 * of the list never loads again. The scroll listener also forwards scroll state to the adapter so
 * images pause while flinging.
 */
package com.pelritec.ypk.ui.base;

import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritec.ypk.R;

/**
 * <ul>
 * <li> 显示列表数据的基类Fragment (ListView 版), 功能包括 上下拉刷新</li>
 * <li> 不注册 EventBus, 需要的子类自己注册</li>
 * </ul>
 */
public abstract class BaseRefreshFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    protected ListView mDataListView;   // 显示数据的列表
    protected BaseListViewScrollStateAdapter mAdapter; // 列表的Adapter
    protected LinearLayout mHeadTab;    // 列表上方的头部, 不在 ListView 里
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mTipsArea;
    private ImageView mTipsImageView;
    private TextView mTipsTextView;
    /** 是否正在加载数据, 如果是, 到底部时不会再次触发加载 */
    private boolean isLoading = false;

    /**
     * Runs at the end of setupViews, after the views are found; this is the place to create the
     * adapter and pass it to setBaseAdapter.
     */
    protected abstract void initData();

    /**
     * 刷新事件回调函数
     */
    protected abstract void onRefreshData();

    /**
     * 底拉动事件回调函数 (也用于首次加载)
     */
    protected abstract void onLoadingData();

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_refresh_list;
    }

    @Override
    protected void findViews(View view) {
        mDataListView = (ListView) view.findViewById(R.id.lv_data);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_refresh);
        mTipsArea = (LinearLayout) view.findViewById(R.id.ll_tips);
        mTipsImageView = (ImageView) view.findViewById(R.id.iv_tips);
        mTipsTextView = (TextView) view.findViewById(R.id.tv_tips);
        mHeadTab = (LinearLayout) view.findViewById(R.id.ll_header_tab);
    }

    @Override
    protected void setupViews(View view) {
        //设置刷新动画颜色 , 取值自数据 R.array.swipe_refresh_progress_colors
        TypedArray ta = getResources().obtainTypedArray(R.array.swipe_refresh_progress_colors);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            // Entries that are not colours fall back to the primary colour.
            colors[i] = ta.getColor(i, getResources().getColor(R.color.primary));
        }
        // The TypedArray is recycled once every colour has been copied out.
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
                // The flag is set directly rather than through setIsLoading because the refresh
                // layout already shows its spinner during a pull.
                isLoading = true;
                onRefreshData();
            }
        });
        //滑动时暂停加载图片, 停在最后一项时加载下一页 (有 footer 的列表也按 ListView 自身判断)
        mDataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean idle = scrollState == SCROLL_STATE_IDLE;
                // mAdapter is null until a subclass calls setBaseAdapter, so scrolling before that
                // only skips the image pause.
                if (mAdapter != null) {
                    if (idle) {
                        mAdapter.ListViewStopScrolling();
                    } else {
                        mAdapter.ListViewScrolling();
                    }
                }
                // The check runs only when scrolling stops. getCount includes ListView headers and
                // footers: with 20 rows and one footer the count is 21, and the load fires when
                // position 20 is the last visible.
                if (idle && !isLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                    isLoading = true;
                    onLoadingData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mDataListView.setOnItemClickListener(this);
    }

    /**
     * 首次加载数据
     */
    @Override
    protected void fetchData(View view) {
        // Posting defers the first load until the message queue runs it, after the root view has
        // been returned and attached.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                setIsLoading(true);
                onLoadingData();
            }
        });
    }

    protected void setBaseAdapter(BaseListViewScrollStateAdapter adapter) {
        mAdapter = adapter;
        mDataListView.setAdapter(adapter);
    }

    protected <T> T getBaseAdapter() {
        // Unchecked cast: asking for the wrong adapter type fails with ClassCastException at the
        // caller's assignment.
        return (T) mAdapter;
    }

    /**
     * 加载数据过程控制, 防止连续多次从服务器拉取数据
     */
    protected void setIsLoading(boolean b) {
        isLoading = b;
        mRefreshLayout.setRefreshing(b);
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    protected void showTips(@DrawableRes int drawId, @StringRes int stringId) {
        // getString needs an attached fragment, so nothing happens when the fragment is not added.
        if (isAdded()) {
            showTips(drawId, getString(stringId));
        }
    }

    protected void showTips(@DrawableRes int drawId, String string) {
        if (isAdded()) {
            mTipsArea.setVisibility(View.VISIBLE);
            mTipsImageView.setImageResource(drawId);
            mTipsTextView.setText(string);
        }
    }

    protected void hideTips() {
        mTipsArea.setVisibility(View.GONE);
    }
}
