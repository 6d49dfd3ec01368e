/*
 * Lists the user's favorited products page by page and opens a product's detail screen on tap.
 * initAndUpdateCollectionList asks CXRGetCollections for the next page, using the number of items
 * already held as the offset, and appends the results to items, which backs the adapter. A
 * refresh, or a type 0 event on EventBus, clears items so the next request starts again at offset
 * 0. The fragment registers with EventBus in initData and unregisters in onDestroy.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.collections.CXRGetCollections;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.adapter.CXProductAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品收藏列表
 */
public class CollectionFragment extends BaseRefreshFragment {
    /**
     * Every page loaded so far, in order. Its size is the offset of the next request, and
     * positions from onItemClick index into it.
     */
    private List<CXProduct> items = new ArrayList<>();
    private CXProductAdapter mAdapter;

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadingData() {
        initAndUpdateCollectionList();
    }

    @Override
    protected void onRefreshData() {
        // Clearing first makes the request below use offset 0, so the list is rebuilt from the
        // start instead of appended to.
        items.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        initAndUpdateCollectionList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!OtherUtils.isFastDoubleClick()) {
            // 跳转到产品详情
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", items.get(position));
            toActivity(ProductDetailActivity.class, bundle);
        }
    }

    /**
     * *********************************************** 私有方法 *****************************************************
     */

    /**
     * 监听事件，收到类型为0的事件时刷新收藏列表。
     *
     * @param baseEvent
     */
    public void onEventMainThread(BaseEvent baseEvent) {
        switch (baseEvent.getType()) {
            // Type 0 reloads the whole list; every other type is ignored.
            case 0:
                onRefreshData();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化收藏页并在bean中的收藏改变的时候更新收藏列表
     */
    private void initAndUpdateCollectionList() {
        // The ternary always yields items.size(), which is 0 when empty. With 20 products held,
        // for example, the request asks for entries from offset 20.
        CXRM.get().execute(new CXRGetCollections(items == null || items.size() == 0 ? 0 : items.size()), new CXRequestListener<List<CXProduct>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXProduct> result) {
                // An empty page means there is nothing more to load. The empty tip appears only
                // when no page ever returned items, so paging past the end keeps the list on
                // screen.
                if (result.size() == 0) {
                    setIsLoading(false);
                    if (items.size() == 0) {
                        showTips(R.mipmap.ic_no_collection, R.string.find_no_collection);
                    }
                } else {
                    items.addAll(result);
                    // The adapter is built lazily on the first non-empty page; later pages pass
                    // the grown items to refreshData.
                    if (getBaseAdapter() == null) {
                        mAdapter = new CXProductAdapter(getActivity(),
                                items);
                        setBaseAdapter(mAdapter);
                    } else {
                        mAdapter.refreshData(items);
                    }
                    setIsLoading(false);
                    hideTips();
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // A failed page leaves items unchanged, so the next load retries the same offset.
                toast(errorMsg);
                setIsLoading(false);
            }
        });
    }
}
