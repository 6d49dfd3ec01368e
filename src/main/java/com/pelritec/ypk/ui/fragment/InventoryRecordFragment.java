/*
 * Shows the stock history of one product, passed in the "product" argument, as a paged list. Each
 * page is requested with the number of rows already loaded as its offset and appended to items,
 * the list the adapter shows; tapping a row opens the order detail screen.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInventoryHistory;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.inventory.CXRGetHistory;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.adapter.InventoryRecordAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;

import java.util.ArrayList;
import java.util.List;

public class InventoryRecordFragment extends BaseRefreshFragment{
    private CXProduct mProduct;
    private InventoryRecordAdapter mAdapter;
    private List<CXInventoryHistory> items;

    public InventoryRecordFragment() {
        items = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // Loading reads mProduct's id, so the fragment needs a "product" argument before the first
        // load.
        if(getArguments() != null) {
            mProduct = (CXProduct) getArguments().getSerializable("product");
        }
        mAdapter = new InventoryRecordAdapter(items);
        setBaseAdapter(mAdapter);
    }

    @Override
    protected void onLoadingData() {
        initAndUpdateRecord();
    }

    @Override
    protected void onRefreshData() {
        // Clearing makes the next offset 0, so a refresh restarts at the first page.
        items.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        onLoadingData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The history row's own _id is sent under "order", stored with putSerializable.
        bundle.putSerializable("order", items.get(position).get_id());
        toActivity(MyOrderDetailActivity.class, bundle);
    }

    private void initAndUpdateRecord() {
        // items.size() is the offset: after two pages of 20 rows the next request skips 40.
        CXRM.get().execute(new CXRGetHistory(mProduct.get_id(), items.size()), new CXRequestListener<List<CXInventoryHistory>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXInventoryHistory> result) {
                // An empty page ends the list; the empty tip shows only when nothing was loaded at
                // all.
                if(result.size() == 0) {
                    setIsLoading(false);
                    if (items.size() == 0) {
                        showTips(R.mipmap.ic_no_order, R.string.find_no_order);
                    }
                } else {
                    items.addAll(result);
                    mAdapter.setDataSet(items);
                    setIsLoading(false);
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                setIsLoading(false);
                // A failure keeps the rows already loaded and shows the server's message.
                toast(errorMsg);
            }
        });
    }
}
