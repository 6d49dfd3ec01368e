/*
 * Shows withdrawal records in a paged list backed by one items list that the adapter also holds.
 * Loading more and refreshing both go through initRecordList, which passes the number of rows
 * already held and appends what comes back. Refresh clears the list first, so its request passes
 * 0.
 */
package com.pelritec.ypk.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXWithdraw;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.balance.CXRWithdrawRecord;
import com.pelritec.ypk.ui.adapter.WithdrawHistoryAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录 Fragment
 */
public class WithDrawHistoryFragment extends BaseRefreshFragment{

    private WithdrawHistoryAdapter mAdapter;
    /**
     * The same instance goes to the adapter, so clearing or appending here changes what it shows
     * once notified.
     */
    private List<CXWithdraw> items = new ArrayList<>();

    @Override
    protected void initData() {
        mAdapter = new WithdrawHistoryAdapter(items);
        setBaseAdapter(mAdapter);
    }

    @Override
    protected void onLoadingData() {
        initRecordList();
    }

    @Override
    protected void onRefreshData() {
        items.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        initRecordList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void initRecordList() {

        CXRM.get().execute(new CXRWithdrawRecord(items.size()), new CXRequestListener<List<CXWithdraw>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXWithdraw> list) {

                // An empty reply with nothing loaded shows the empty-history tip; with rows
                // already loaded it shows the already_done toast instead.
                if (list.size() == 0) {
                    setIsLoading(false);
                    if (items.size() == 0) {
                        showTips(R.mipmap.ic_no_order, R.string.no_withdraw_history);
                    } else {
                        toast(R.string.already_done);
                    }
                } else {
                    items.addAll(list);
                    mAdapter.setDataSet(items);
                    setIsLoading(false);
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                setIsLoading(false);
                toast(errorMsg);
            }
        });
    }
}
