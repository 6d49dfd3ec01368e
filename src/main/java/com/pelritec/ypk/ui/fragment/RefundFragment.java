/*
 * Lists the orders returned by the withdraw-orders request in a refreshable list, and an order
 * click opens its detail screen. Each load appends to items and uses the current item count as the
 * offset; a refresh clears items first, so the next request starts at offset 0.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.order.CXRGetWithdrawOrders;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.adapter.MyOrderAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：退款
 */
public class RefundFragment extends BaseRefreshFragment {

	MyOrderAdapter mAdapter; 
	private List<CXOrder> items = new ArrayList<CXOrder>();

	@Override
	protected void initData() {
		// Puts a 16dp gap between order rows.
		mDataListView.setDividerHeight(OtherUtils.dip2px(getActivity(), 16));
	}

	@Override
	protected void onLoadingData() {
		CXRM.get().execute(
				new CXRGetWithdrawOrders(items.size()),
				new CXRequestListener<List<CXOrder>>() {

			@Override
			public void onSuccess(CXRequestBase request, List<CXOrder> result) {
				setIsLoading(false);
				items.addAll(result);

				if (result.size() == 0) {
				}

				// The adapter is created on the first successful response and bound to items, so
				// later pages only need notifyDataSetChanged.
				if (getBaseAdapter() == null) {
					mAdapter = new MyOrderAdapter();
					mAdapter.setType(4);
					mAdapter.setDataSet(items);
					setBaseAdapter(mAdapter);
				}

				mAdapter.notifyDataSetChanged();


				// The empty tip shows only when the whole list is empty, not just when the latest
				// page is.
				if (items.size() == 0) {
					showTips(R.mipmap.ic_no_order, "没有退货|退款中的订单");
				}
			}

			@Override
			public void onFailed(CXRequestBase request, int errorCode,
					String errorMsg) {
				setIsLoading(false);
				toast(errorMsg);
			}
		});
	}

	@Override
	protected void onRefreshData() {
		items.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		onLoadingData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Only the order's id is passed, under the key "order".
		bundle.putString("order", items.get(position).get_id());
		toActivity(MyOrderDetailActivity.class, bundle);
	}
}
