/*
 * Assembles one shipment to a single address taken from the extras. Each inventory picked on the
 * product-select screen (request 0) becomes a CXDeliveryInfo row, and its count is then set in
 * ChooseDeliverNumDialog. Bus events of type 15 and 17 edit or delete a row by position, and type
 * 4 clears all rows. aq_send checks the counts, sends a CXRDeliver with the remark text and the
 * rows, and on success posts events and opens the success screen. The remark comes from
 * RemarkActivity under request 17, which is shared by adding and editing.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.DeleteDeliveryEvent;
import com.pelritec.ypk.entity.event.EditDeliveryEvent;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.inventory.CXRDeliver;
import com.pelritec.ypk.ui.adapter.DeliveryInfoAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.dialog.ChooseDeliverNumDialog;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @deprecated
 */
@Deprecated
public class MultiInventoryDeliveryActivity extends BaseActivity {
    private DeliveryInfoAdapter mAdapter;
    private ListView mListView;
    /**
     * Rows are added at the same index as their inventory in mInventoryList and deleted from both
     * lists together. The list is only changed in place after creation, never reassigned.
     */
    private ArrayList<CXDeliveryInfo> mDeliveryList;
    private AQuery aQuery;
    /**
     * Sent to the selection screen as "selected_item" so it knows what was already picked.
     */
    private ArrayList<CXInventory> mInventoryList = new ArrayList<>();
    private CXAddress mAddress;
    /**
     * Stays 2 when there are no extras or the key is missing, and is handed to the adapter.
     */
    private int deliveryWay = 2;


    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_inventory_multi_new);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mListView = (ListView) OtherUtils.findViewById(this, R.id.lv_client);
        if (mBundle != null) {
            // mAddress stays null without extras, yet initDeliveryView reads its name, address and
            // phone, so an "address" extra is required.
            mAddress = (CXAddress) mBundle.getSerializable("address");
            deliveryWay = mBundle.getInt("delivery_way", 2);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("发货");
        aQuery.id(R.id.tv_action_deliver).text("确认发货");
        initDeliveryView();
    }

    private void initDeliveryView() {
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.content_inventory_multi_detail, null);
        // AQuery calls the named public method on click, so renaming aq_add or aq_add_remark
        // breaks these bindings.
        new AQuery(mHeaderView).id(R.id.tv_receiver_name).text(mAddress.getName())
                .id(R.id.tv_receiver_address).text(mAddress.getFullAddress())
                .id(R.id.tv_receiver_phone).text(mAddress.getPhone())
                .id(R.id.ll_add_delivery).clicked(this, "aq_add")
                .id(R.id.rl_remark).visible()
                .id(R.id.tv_add_remark).visible().clicked(this, "aq_add_remark");
        // Added before setAdapter, as older platform versions require for header views.
        mListView.addHeaderView(mHeaderView);
        mDeliveryList = new ArrayList<>();
        mAdapter = new DeliveryInfoAdapter(mDeliveryList, deliveryWay, DeliveryInfoAdapter.MODE_PRODUCT);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_action_deliver).clicked(this, "aq_send");
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 4:
                // aq_send's success path also posts type 4, which arrives here.
                mDeliveryList.clear();
                mInventoryList.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case 15:
                EditDeliveryEvent mModifyEvent = (EditDeliveryEvent) event;
                showBottomSheet(mModifyEvent.getPosition());
                break;
            case 17:
                // The position is captured for the dialog callback, and the row is removed only if
                // the user confirms.
                final int position = ((DeleteDeliveryEvent) event).getPosition();
                OtherUtils.alertDialog(mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the same index from both lists keeps the rows aligned with
                        // their inventories.
                        mInventoryList.remove(position);
                        mDeliveryList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }, null, null);
                break;
        }
    }

    private void showBottomSheet(final int position) {
        // Cancel only refreshes the list; confirm replaces the row at position with the dialog's
        // result.
        new ChooseDeliverNumDialog(this,
                mDeliveryList.get(position),
                new ChooseDeliverNumDialog.ResultListener() {
                    @Override
                    public void onCancel() {
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onConfirm(CXDeliveryInfo newDeliveryInfo) {
                        mDeliveryList.set(position, newDeliveryInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void aq_add_remark() {
        // Request 17 is shared with aq_edit_remark, and onActivityResult treats both the same way.
        toActivityForResult(RemarkActivity.class, 17);
    }

    public void aq_edit_remark() {
        Bundle bundle = new Bundle();
        // Passes the current remark so RemarkActivity can edit it.
        bundle.putString("remark_content", aQuery.id(R.id.tv_remark).getText().toString());
        toActivityForResult(RemarkActivity.class, 17,bundle);
    }


    public void aq_add() {
        Bundle bundle = new Bundle();
        // The selection result returns under request 0 and is handled by initSendInfo.
        bundle.putInt("select_inventory", 0);
        bundle.putSerializable("selected_item", mInventoryList);
        toActivityForResult(ProductSelectActivity.class, 0, bundle);
    }

    public void aq_send() {
        // A null or empty list gets an "add products" toast instead of a request.
        if (mDeliveryList != null && mDeliveryList.size() > 0) {
            for(CXDeliveryInfo item: mDeliveryList){
                // Any row with a count of 0 or less stops the send before the request is made, for
                // example a new row whose count dialog was cancelled.
                if(item.getCount() <= 0) {
                    toast("存在发货数量为0的商品,请设置数量");
                    return;
                }
            }
            // Disabling the button blocks repeated sends until success or failure turns it back
            // on.
            aQuery.id(R.id.tv_action_deliver).enabled(false);
            final Dialog dialog = OtherUtils.makeLoadingDialog(mContext, "正在拼命为您加载...", true, null);
            dialog.show();
            // The remark is read from tv_remark and is an empty string when none was set.
            CXRM.get().execute(new CXRDeliver(aQuery.id(R.id.tv_remark).getTextView().getText().toString(),mDeliveryList), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    // Posts types 5, 4 and 1 in that order before clearing the rows.
                    EventBus.getDefault().post(new BaseEvent(5));
                    EventBus.getDefault().post(new BaseEvent(4));
                    EventBus.getDefault().post(new BaseEvent(1));
                    mDeliveryList.clear();
                    mAdapter.notifyDataSetChanged();
                    aQuery.id(R.id.tv_action_deliver).enabled(true);
                    toActivity(DeliveredSuccessActivity.class);
                    dialog.dismiss();
                    toast("发货成功");
                    // Puts the remark area back into its add state for the next shipment.
                    aQuery.id(R.id.tv_edit_remark).invisible();
                    aQuery.id(R.id.tv_add_remark).visible();
                    aQuery.id(R.id.tv_remark).text("").invisible();
                    aQuery.id(R.id.tv_add_remark).visible().clicked(MultiInventoryDeliveryActivity.this, "aq_add_remark");
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    // On failure the rows are kept, the button is re-enabled and the server's
                    // message is shown.
                    aQuery.id(R.id.tv_action_deliver).enabled(true);
                    dialog.dismiss();
                    OtherUtils.alertDialog(mContext, null, null, errorMsg);
                }
            });
        } else {
            toast("请添加商品信息");
        }
    }

    @Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and for these the returned intent and its extras are
        // read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    initSendInfo(data.getExtras(), requestCode);
                    break;
                case 17:
                    // A non-empty remark swaps the add link for the edit link, and an empty one
                    // brings back the add link.
                    if(!TextUtils.isEmpty(data.getExtras().getString("remark_content"))){
                        aQuery.id(R.id.tv_edit_remark).invisible();
                        aQuery.id(R.id.tv_add_remark).invisible();
                        aQuery.id(R.id.tv_edit_remark).visible().clicked(this, "aq_edit_remark");
                     }else {
                        aQuery.id(R.id.tv_edit_remark).invisible();
                        aQuery.id(R.id.tv_add_remark).visible();
                        aQuery.id(R.id.tv_add_remark).visible().clicked(this, "aq_add_remark");
                    }
                    // The returned text is shown even when empty.
                    aQuery.id(R.id.tv_remark).text(data.getExtras().getString("remark_content")).visible();
                    break;
            }

        }
    }

    /**
     * extras are the ones returned by the selection screen.
     */
    private void initSendInfo(Bundle extras, int typeCode) {
        CXInventory mCXInventory = (CXInventory) extras.getSerializable("inventory");
        // A result without an "inventory" entry changes nothing.
        if (mCXInventory != null) {
            mInventoryList.add(mCXInventory);
            int myCount = 0;
            // The count starts at 0 and takes the remain value only when that value is negative.
            // For example, remain -3 gives count -3 and remain -3 - (-3) = 0, while remain 5 gives
            // count 0 and remain 5.
            if (mCXInventory.getRemain() < 0) {
                myCount = mCXInventory.getRemain();
            }
            switch (typeCode) {
                case 0:
                    CXDeliveryInfo deliveryInfo = new CXDeliveryInfo();
                    deliveryInfo.setInventory(mCXInventory);
                    deliveryInfo.setAddress(mAddress);
                    deliveryInfo.setCount(myCount);
                    mDeliveryList.add(deliveryInfo);

                    mCXInventory.setRemain(mCXInventory.getRemain() - myCount);
                    mAdapter.notifyDataSetChanged();

                    // Opens the count dialog straight away for the row just added at the last
                    // index.
                    showBottomSheet(mDeliveryList.size() - 1);
                    break;
                default:
                    break;
            }
        }
    }
}
