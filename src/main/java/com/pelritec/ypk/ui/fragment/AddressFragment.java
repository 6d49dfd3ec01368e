/*
 * Shows the user's saved addresses in a refreshable list and serves two entry modes chosen by the
 * to_address_type argument. In mode 1 tapping a row opens AddOrModifyAddressActivity to edit it,
 * and in mode 0 tapping a row picks it for an order. initAddressData loads the full list from
 * CXRGetAddress into mAddressList, which the adapter shows and which row positions index into.
 * Deletes and add or modify events arrive as AddressEvent of type 3, and onEventMainThread patches
 * mAddressList in place instead of reloading. Picking an address in mode 0 either returns it as
 * the activity result or forwards it to the next delivery screen, then finishes the activity.
 */
package com.pelritec.ypk.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.event.AddressEvent;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.address.CXRDeleteAddress;
import com.pelritec.ypk.request.address.CXRGetAddress;
import com.pelritec.ypk.ui.activity.AddOrModifyAddressActivity;
import com.pelritec.ypk.ui.adapter.AddressAdapter;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerRefreshFragment;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的地址列表页面
 */
public class AddressFragment extends BaseRecyclerRefreshFragment implements AddressAdapter.OnOperationClickListener {
    //地址的进入跳转类型0为订单，1为个人中心列表
    private int mType = 1;
    /**
     * Rows last loaded from the server, minus any already-selected addresses; adapter positions
     * index straight into this list.
     */
    private List<CXAddress> mAddressList = new ArrayList<>();
    //从订单进入的时候需传入已经有的地址
    private List<CXAddress> mSelectedAddress = null;

    @Override
    protected void initData() {
        // Bundle.getInt returns 0 when the key is absent, so arguments without to_address_type
        // switch to order mode 0; only missing arguments keep the default 1.
        if (getArguments() != null)
            mType = getArguments().getInt("to_address_type");
        //初始化地址适配器
        mAdapter = new AddressAdapter(mRecyclerView, null);
        setBaseAdapterAndLayoutManager(mAdapter);
        //设置适配器的操作回调
        ((AddressAdapter) mAdapter).setOnOperationClickListener(this);
    }

    @Override
    protected void onLoadingData() {
        //更新地址列表
        initAddressData();
    }

    @Override
    protected void onRefreshData() {
        if (null != mAdapter) {
            // Empties the adapter first so stale rows disappear while the reload below is in
            // flight.
            mAdapter.refresh(null);
            mAdapter.notifyDataSetChanged();
        }
        onLoadingData();
    }

    /**
     * Any mType other than 0 or 1 makes a tap do nothing.
     */
    @Override
    protected void onRecyclerItemClick(View view, Object data, int position) {
        //个人中心进入时点击编辑地址，订单进入时点击选择地址
        if (mType == 1)
            AddressFragment.this.onEdit(mAddressList.get(position), position);
        else if (mType == 0)
            dealSelectedAddress(position);
    }

    @Override
    public void onEdit(CXAddress addr, int pos) {
        // Packs the tapped address under the key address so AddOrModifyAddressActivity receives
        // it, together with the fixed type value; pos is not used.
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", addr);
        bundle.putInt("type", 8754);
        toActivity(AddOrModifyAddressActivity.class, bundle);
    }

    @Override
    public void onDelete(final CXAddress addr, int pos) {
        // 点击删除条目
        OtherUtils.alertDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the user confirms the dialog; the second listener below dismisses
                // without any action.
                CXRM.get().execute(new CXRDeleteAddress(addr.get_id()), new CXRequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        // The local object is flagged deleted before the event goes out, so
                        // anything holding this same instance sees the change.
                        addr.setIsDeleted(true);
                        toast("删除成功");
                        // Type 3 with OPERATION_DELETE matches the case in onEventMainThread that
                        // removes addr from mAddressList, so the list updates without a reload.
                        EventBus.getDefault().post(new AddressEvent(3, addr, AddressEvent.OPERATION_DELETE));
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        // On failure the row stays and the server's message is shown.
                        toast(errorMsg);
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null);

    }

    /**
     * *********************************************** 私有方法 *****************************************************
     */

    /**
     * 初始化地址数据.并在地址数据改变时更新地址列表
     */
    private void initAddressData() {
        //从订单进入时获取已选地址
        if (mType == 0)
            mSelectedAddress = (List<CXAddress>) getArguments().getSerializable("selected_item");
        // Fetches the whole address list with no paging offset, so each load replaces mAddressList
        // rather than appending to it.
        CXRM.get().execute(new CXRGetAddress(), new CXRequestListener<List<CXAddress>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXAddress> result) {
                //请求回来后设置未加载状态
                setIsLoading(false);
                //更新个人中心地址数量 (全部地址, 不只是还可选的)
                EventBus.getDefault().post(new AddressEvent(3, AddressEvent.OPERATION_REFRESH, result.size()));
                //若已选地址不为null则拿结果数据与其相比去除相同数据
                if (mSelectedAddress != null)
                    result.removeAll(mSelectedAddress);
                // removeAll above drops entries equal, by CXAddress.equals, to already-selected
                // ones. The count event was posted before that, so with 5 addresses and 2 selected
                // it carries 5 while 3 rows show.
                mAddressList.clear();
                mAddressList.addAll(result);
                //刷新并通知适配器更新
                mAdapter.refresh(mAddressList);
                mAdapter.notifyDataSetChanged();
                // Switches to the empty-state icon and text when the adapter has no rows.
                showTipsAccordingSize(mAdapter.getItemCount(), R.mipmap.ic_no_address, R.string.find_no_address);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // Loading state is cleared on failure as well; mAddressList keeps its previous
                // contents.
                setIsLoading(false);
                toast(errorMsg);
            }
        });
    }

    /**
     * 注册监听地址事件，当地址改变的时候，调用此方法并传入事件类型，就可以实时更新数据了。
     *
     * @param event
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        // Only events of type 3 that are AddressEvent instances are handled; other types leave the
        // adapter untouched.
        switch (event.getType()) {
            case 3:
                if (event instanceof AddressEvent) {
                    AddressEvent e = (AddressEvent) event;
                    switch (e.getOperation()) {
                        //插入数据
                        case AddressEvent.OPERATION_ADD:
                            mAddressList.add(e.getAddress());
                            // The first address added to an empty list re-evaluates the empty tip.
                            // In order mode that address is picked at once, which finishes the
                            // activity.
                            if (1 == mAddressList.size()) {
                                showTipsAccordingSize(mAdapter.getItemCount(), R.mipmap.ic_no_address, R.string.find_no_address);
                                if (mType == 0)
                                    dealSelectedAddress(0);
                            }
                            break;
                        //删除数据
                        case AddressEvent.OPERATION_DELETE:
                            mAddressList.remove(e.getAddress());
                            showTipsAccordingSize(mAdapter.getItemCount(), R.mipmap.ic_no_address, R.string.find_no_address);
                            break;
                        //修改数据
                        case AddressEvent.OPERATION_MODIFY:
                            // Replaces the entry equal to the event's address with the event's
                            // object, keeping its position.
                            mAddressList.set(mAddressList.indexOf(e.getAddress()), e.getAddress());
                            break;
                    }
                    // Runs for every AddressEvent of type 3, including OPERATION_REFRESH, which
                    // changes nothing else here.
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 从订单进入地址接受回调后将结果返回给订单的逻辑
     */
    private void dealSelectedAddress(int position) {
        // Without arguments nothing is returned or forwarded, but the activity still finishes
        // below.
        if (getArguments() != null) {
            //获取参数
            Bundle bundle = getArguments();
            //配送方式为3时将所选地址作为结果返回
            if (bundle.getInt("delivery_way", DeliveryManager.WAY_NONE) == DeliveryManager.WAY_MANY_ONE) {
                // If delivery_way equals WAY_MANY_ONE (an absent key counts as WAY_NONE), the
                // chosen address goes back to the caller as RESULT_OK under the key address.
                // Otherwise DeliveryManager writes it into the incoming arguments bundle and
                // builds the next screen and its data from that bundle.
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putSerializable("address", mAddressList.get(position));
                intent.putExtras(extras);
                getActivity().setResult(FragmentActivity.RESULT_OK, intent);
            } else {
                //否则封装最新地址进bundle
                DeliveryManager.buildBundleData(bundle, mAddressList.get(position), null);
                //组装剩余跳转数据
                DeliveryManager.JumpInfo jumpInfo = DeliveryManager.buildDeliveryJumpInfo(bundle);
                //跳转
                toActivity(jumpInfo.actClass, jumpInfo.bundle);
            }

        }
        // Both branches end by closing the host activity; in the forward case this happens after
        // the next screen is started.
        if (getActivity() != null)
            getActivity().finish();
    }
}
