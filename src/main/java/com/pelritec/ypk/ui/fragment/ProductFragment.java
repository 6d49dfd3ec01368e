/*
 * Lists products matching a search keyword, loading 15 per request and appending each page to one
 * shared list. The keyword comes from the "search_keyword" argument or from setSearchRegExp; a
 * refresh empties the list and loads again from offset 0. Replies are checked against the keyword
 * that is current when they arrive, and replies for an older keyword are ignored. The fragment
 * registers on EventBus in initData and unregisters in onDestroy.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRSearchProducts;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.adapter.CXProductAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseRefreshFragment {
    private String mSearchRegExp;
    /**
     * The adapter displays this same list; a refresh clears it and each successful page appends to
     * it.
     */
    private List<CXProduct> items = new ArrayList<>();

    @Override
    protected void initData() {
        if (getArguments() != null) {
            mSearchRegExp = getArguments().getString("search_keyword");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadingData() {
        initAndUpdateProductsList();
    }

    @Override
    protected void onRefreshData() {
        items.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        onLoadingData();
    }

    private void initAndUpdateProductsList() {
        final String keyword = mSearchRegExp;
        // The offset is the number of items already loaded: with 30 items the request skips 30 and
        // asks for 15 more. A refresh clears the list first, so it starts at 0.
        CXRM.get().execute(new CXRSearchProducts(keyword, 15, items == null || items.size() == 0 ? 0 : items.size()),
                new CXRequestListener<List<CXProduct>>() {
                    @Override
                    public void onSuccess(CXRequestBase request, List<CXProduct> result) {
                        // A reply for a keyword searched before the current one is dropped.
                        if (!TextUtils.equals(keyword, mSearchRegExp)) return;
                        // An empty page ends loading; the empty-result tip is shown only when
                        // nothing has loaded at all.
                        if (result.size() == 0) {
                            setIsLoading(false);
                            if (items.size() == 0) {
                                showTips(R.mipmap.ic_no_product, R.string.find_no_product);
                            }
                        } else {
                            items.addAll(result);
                            // The adapter is created with the first non-empty page and is only
                            // refreshed after that.
                            if (getBaseAdapter() == null) {
                                mAdapter = new CXProductAdapter(getActivity(), items);
                                setBaseAdapter(mAdapter);
                            } else {
                                ((CXProductAdapter) mAdapter).refreshData(items);
                            }
                            setIsLoading(false);
                            hideTips();
                        }
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        if (!TextUtils.equals(keyword, mSearchRegExp)) return;
                        toast(errorMsg);
                        setIsLoading(false);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap that comes too soon is ignored, so the detail screen opens once.
        if (!OtherUtils.isFastDoubleClick()) {
            Bundle bundle = new Bundle();
            // 修正 position 误差
            int headViewCount = mDataListView.getHeaderViewsCount();
            // List positions count header rows: with one header, position 1 maps to items[0].
            bundle.putSerializable("product", items.get(position - headViewCount));
            toActivity(ProductDetailActivity.class, bundle);
        }
    }

    /**
     * EventBus 2 refuses to register an object with no onEvent method, so this empty handler lets
     * registration in initData succeed.
     */
    public void onEventMainThread(BaseEvent event) {
    }

    public void setSearchRegExp(String regExp) {
        boolean same = TextUtils.equals(regExp, mSearchRegExp);
        this.mSearchRegExp = regExp;
        // Skipped while a refresh of the same keyword is already running, so two first-page loads
        // of one keyword never overlap; the reply for an older keyword is dropped when it comes.
        if (!same || !getRefreshLayout().isRefreshing()) {
            setIsLoading(true);
            onRefreshData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops events reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
