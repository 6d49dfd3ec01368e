/*
 * Paged order list on a RecyclerView, filtered by the "order_type" argument. Values 0 to 3 pick
 * the CXRGetOrders variant and the adapter's type, and the adapter's current item count is the
 * offset of each request. EventBus event type 1 reloads the list, and type 18 switches
 * pull-to-refresh on or off.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.OffsetEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.order.CXRGetOrders;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.adapter.OrderAdapter;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerRefreshFragment;

import java.util.List;

public class OrderFragment extends BaseRecyclerRefreshFragment{
    private int orderType = 0;

    @Override
    protected void initData() {
        Bundle arg = getArguments();
        if (arg != null) {
            // A missing key reads as 0, which selects the one-argument CXRGetOrders request.
            orderType = arg.getInt("order_type");
        }

        mAdapter = new OrderAdapter(mRecyclerView, null);
        ((OrderAdapter) mAdapter).setType(0);
        setBaseAdapterAndLayoutManager(mAdapter);
    }

    @Override
    protected void onLoadingData() {
        CXRequestBase<List<CXOrder>> request = null;
        // The offset is the number of rows already held: with 10 orders shown, skip is 10.
        int skip = mAdapter.getItemCount();
        if (orderType == 0) {
            request = new CXRGetOrders(skip);
            ((OrderAdapter) mAdapter).setType(0);
        } else if (orderType == 1) {
            request = new CXRGetOrders(skip, 1);
            ((OrderAdapter) mAdapter).setType(1);
        } else if (orderType == 2) {
            request = new CXRGetOrders(skip, 2);
            ((OrderAdapter) mAdapter).setType(2);
        } else if (orderType == 3) {
            request = new CXRGetOrders(skip, 3);
            ((OrderAdapter) mAdapter).setType(3);
        }

        // An orderType outside 0 to 3 builds no request, so no callback clears the loading state.
        if (request != null) {
            CXRM.get().execute(request, new CXRequestListener<List<CXOrder>>() {
                @Override
                public void onSuccess(CXRequestBase request, List<CXOrder> result) {
                    setIsLoading(false);
                    mAdapter.addData(result);
                    mAdapter.notifyDataSetChanged();
                    // The empty tip is judged on the total count, so an empty later page does not
                    // hide existing rows.
                    showTipsAccordingSize(mAdapter.getItemCount(), R.mipmap.ic_no_collection, R.string.find_no_order);
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    setIsLoading(false);
                }
            });
        }
    }

    @Override
    protected void onRefreshData() {
        if (mAdapter != null) {
            // The reload that follows reads its offset from the adapter's count after this
            // refresh.
            mAdapter.refresh(null);
            mAdapter.notifyDataSetChanged();
        }

        onLoadingData();
    }

    @Override
    protected void onRecyclerItemClick(View view, Object data, int position) {
        Bundle bundle = new Bundle();
        // The order id is passed as a String under "order", the same key InventoryRecordFragment
        // uses.
        bundle.putString("order", ((CXOrder)data).get_id());
        toActivity(MyOrderDetailActivity.class, bundle);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event.getType() == 1) {
            onRefreshData();
        }
        if (event.getType() == 18) {
            // Events of type 18 are cast to OffsetEvent, so anything posted with that type must be
            // one.
            mRefreshLayout.setEnabled(((OffsetEvent) event).isEnable());
        }
    }
}
