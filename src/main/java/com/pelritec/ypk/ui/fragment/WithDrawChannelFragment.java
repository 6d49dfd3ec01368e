/*
 * Shows withdrawal channels in a paged list with two footer rows for adding a bank card or Alipay
 * account. A tap either returns the channel to the calling activity or, in edit mode, marks it for
 * deletion. initData must run first because it builds the footers and adapter that every other
 * method uses. deleteSelected sends one delete request per marked channel and prunes the list as
 * replies arrive. A refresh clears the adapter data and reloads it, and a CXWithdrawChannel event
 * on EventBus does the same.
 */
package com.pelritec.ypk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.entity.event.WithDrawChannelEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.balance.CXRDeleteWithdrawChannel;
import com.pelritec.ypk.request.balance.CXRGetWithdrawChannel;
import com.pelritec.ypk.ui.activity.AddAlipayActivity;
import com.pelritec.ypk.ui.activity.AddBankcardActivity;
import com.pelritec.ypk.ui.adapter.WithDrawChannelAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WithDrawChannelFragment extends BaseRefreshFragment {

    public static final int STATE_EDIT = 0;
    public static final int STATE_NORMAL = 1;
    /**
     * Starts in normal mode, where a tap returns the channel; toggleState switches modes.
     */
    int state = STATE_NORMAL;

    WithDrawChannelAdapter adapter;
    View footerViewAddBankCard, footerViewAddAlipay;

    @Override
    protected void initData() {
        mDataListView.setBackgroundColor(getResources().getColor(R.color.background_dark));
        mDataListView.setSelector(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.float_transparent)));
        mDataListView.setDividerHeight(0);

        // Both footers come from one layout and differ only in label, so onItemClick tells them
        // apart by list position.
        footerViewAddBankCard = LayoutInflater.from(getContext()).inflate(R.layout.footer_add_wih_draw_channel, null);
        ((TextView)footerViewAddBankCard.findViewById(R.id.tv_add_channel_type)).setText(R.string.append_channel_bank_card);
        footerViewAddAlipay = LayoutInflater.from(getContext()).inflate(R.layout.footer_add_wih_draw_channel, null);
        ((TextView)footerViewAddAlipay.findViewById(R.id.tv_add_channel_type)).setText(R.string.append_channel_alipay);

        // Adding the footers before setAdapter is required on older ListView versions; their order
        // places them right after the data rows.
        mDataListView.addFooterView(footerViewAddBankCard);
        mDataListView.addFooterView(footerViewAddAlipay);

        adapter = new WithDrawChannelAdapter();
        mDataListView.setAdapter(adapter);
        mDataListView.setOnItemClickListener(this);
        EventBus.getDefault().register(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Setting the current state again does nothing, while a value other than the two constants
        // is stored without touching the adapter.
        if (this.state != state) {

            if (state == STATE_NORMAL) {
                adapter.setState(WithDrawChannelAdapter.STATE_NORMAL);
            } else if (state == STATE_EDIT){
                adapter.setState(WithDrawChannelAdapter.STATE_EDIT);
            }
            adapter.notifyDataSetChanged();

            this.state = state;
        }
    }

    public void toggleState() {
        // The add footers are hidden in edit mode and shown again in normal mode, so adding is
        // only reachable outside selection.
        if (state == STATE_EDIT) {
            setState(STATE_NORMAL);
            footerViewAddBankCard.setVisibility(View.VISIBLE);
            footerViewAddAlipay.setVisibility(View.VISIBLE);
        } else if (state == STATE_NORMAL) {
            setState(STATE_EDIT);
            footerViewAddBankCard.setVisibility(View.GONE);
            footerViewAddAlipay.setVisibility(View.GONE);
        }
    }

    /**
     * Requests are asynchronous, so the loop only schedules deletes; rows leave the data set later
     * in the callbacks, never during iteration.
     */
    public void deleteSelected() {
        Iterator<CXWithdrawChannel> iterator = adapter.getDataSet().iterator();
        // Shared by every callback from this call; each success adds its channel and removes the
        // whole accumulated list again.
        final List<CXWithdrawChannel> toBeDelete = new ArrayList<>();
        while (iterator.hasNext()) {
            final CXWithdrawChannel withDrawChannel = iterator.next();
            if (withDrawChannel.isDeleted()) {

                CXRM.get().execute(new CXRDeleteWithdrawChannel(withDrawChannel.get_id()), new CXRequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        toBeDelete.add(withDrawChannel);
                        // Posted before the activity check, so subscribers still hear of the
                        // deletion after this fragment is detached.
                        EventBus.getDefault().post(new WithDrawChannelEvent(10, withDrawChannel));
                        if (getActivity() == null) {
                            return;
                        }
                        toast("删除成功");
                        if (toBeDelete.size() > 0) {
                            adapter.getDataSet().removeAll(toBeDelete);
                            adapter.setState(WithDrawChannelAdapter.STATE_EDIT);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        // A failed channel keeps its deleted flag and stays listed, so another
                        // deleteSelected call retries it.
                        toast("删除失败");
                    }
                });
            }
        }
    }

    @Override
    protected void onLoadingData() {
        // Passes 15 and the current row count, which is 0 after onRefreshData; results are
        // appended after existing rows.
        CXRM.get().execute(new CXRGetWithdrawChannel(15, adapter.getDataSet().size()), new CXRequestListener<List<CXWithdrawChannel>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXWithdrawChannel> result) {
                setIsLoading(false);
                adapter.getDataSet().addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                setIsLoading(false);
            }
        });
    }

    @Override
    protected void onRefreshData() {
        adapter.getDataSet().clear();
        adapter.notifyDataSetChanged();
        onLoadingData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted CXWithdrawChannel, reloading the list
     * from scratch.
     */
    public void onEventMainThread(CXWithdrawChannel event) {
        onRefreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With 3 channels, positions 0 to 2 are data, 3 is the bank card footer and 4 the Alipay
        // footer.
        if (position == adapter.getDataSet().size()) {
            adapter.setState(adapter.getState());
            toActivity(AddBankcardActivity.class);
            return;
        }
        if (position == adapter.getDataSet().size() + 1) {
            adapter.setState(adapter.getState());
            toActivity(AddAlipayActivity.class);
            return;
        }

        // The tapped channel goes back under the with_draw_channel extra with RESULT_OK, and the
        // activity closes.
        if (state == STATE_NORMAL) {
            Intent result = new Intent();
            result.putExtra("with_draw_channel", adapter.getDataSet().get(position));
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } else if (state == STATE_EDIT){
            // The row's tagged ViewHolder supplies its checkbox, whose new state becomes the
            // deleted flag that deleteSelected reads.
            WithDrawChannelAdapter.ViewHolder viewHolder = (WithDrawChannelAdapter.ViewHolder)view.getTag();
            viewHolder.checkBox.toggle();
            CXWithdrawChannel wc = adapter.getDataSet().get(position);
            wc.setIsDeleted(viewHolder.checkBox.isChecked());
        }
    }
}
