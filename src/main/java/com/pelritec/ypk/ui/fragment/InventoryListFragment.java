/*
 * Loads the user's inventory page by page, filters each page and appends it to a list shared with
 * InventoryAdapter. Each server page is requested at offset loadedCount and passed through
 * toggleEmpty. The filtered rows are then added to items, which the adapter, the tap handlers and
 * getNotEmptyInventoryCount all read. A tap either finishes a delivery step, returns the chosen
 * row to the calling activity, or opens a four-action dialog. The adapter's tip callback and
 * EventBus event type 12 together trigger a one-time highlight tip, while event type 5 reloads the
 * list from the first page.
 */
package com.pelritec.ypk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.manager.ShareManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.inventory.CXRGetInventories;
import com.pelritec.ypk.ui.activity.InventoryRecordActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.activity.ProductSelectActivity;
import com.pelritec.ypk.ui.adapter.InventoryAdapter;
import com.pelritec.ypk.ui.adapter.InventoryPagerAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;
import com.pelritec.ypk.ui.dialog.CustomDialog;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;

/**
 * Paged inventory list. Type 0 (the default) shows stock with a remain above 0, other types show
 * remain <= 0. Arguments can turn taps into a delivery step or a pick that is returned to the
 * caller.
 */
public class InventoryListFragment extends BaseRefreshFragment{
    private InventoryAdapter mAdapter;
    /**
     * This list object is handed to InventoryAdapter and to setDataSet; rows are only appended or
     * cleared, so list positions match adapter positions.
     */
    private List<CXInventory> items;
    private Bundle mBundle;
    /**
     * Set by the adapter's tip callback; toShowTips does nothing until it is true.
     */
    private boolean isReadytoShow = false;
    private int type = 0;
    /** Rows the server has sent so far, shown or filtered out: the next page's offset. */
    private int loadedCount = 0;
    String content;
    /**
     * Replaced in initData by the "selected_item" argument, which can leave it null; toggleEmpty
     * treats null like an empty list.
     */
    private ArrayList<CXInventory> mNotShowInventoryList = new ArrayList<CXInventory>();

    public InventoryListFragment() {
        items = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so events 5 and 12 reach the fragment
        // only between the two calls.
        EventBus.getDefault().register(this);
        mDataListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mDataListView.setDividerHeight(OtherUtils.dip2px(getContext(), 8));
        mDataListView.setPadding(0, OtherUtils.dip2px(getContext(), 4), 0, 0);
        mDataListView.setBackgroundColor(getResources().getColor(R.color.layout_back_color));
        // The callback only stores the text; the tip itself waits for event type 12.
        mAdapter = new InventoryAdapter(items, this, new InventoryAdapter.OnShowTips() {
            @Override
            public void showTips(String text) {
                content = text;
                isReadytoShow = true;
            }
        });
        setBaseAdapter(mAdapter);
        mBundle = getArguments();
        mNotShowInventoryList = mBundle == null ? null : (ArrayList<CXInventory>)mBundle.getSerializable("selected_item");
        // Without arguments, or without the key, type is 0, so the list shows stock with a remain
        // above 0.
        type = mBundle == null ? 0 : mBundle.getInt("inventory_type");
    }

    private void showTip() {
        // The flag is stored before the overlay shows, so toShowTips will not schedule the tip
        // again even if this overlay is never dismissed.
        mSpUtils.setValue("is_deliver_tips_show", true);
        new HighLight(getActivity(), new HighLight.OnDismiss() {
                    @Override
                    public void dismiss() {
                        ((TextView) (getActivity().findViewById(R.id.id_tips))).setVisibility(View.GONE);
                    }
                })
                .anchor(getActivity().findViewById(R.id.id_container))
                .addHighLight(R.id.id_tips, R.layout.hightlight_inventory_tips, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Puts the tip's left edge one highlight width plus the right margin left
                        // of screen centre. For example, a screen width of 1080, a highlight width
                        // of 200 and a right margin of 40 give 540 − 200 − 40 = 300. The top sits
                        // at the highlight's bottom edge.
                        marginInfo.leftMargin = OtherUtils.getScreenWidth(getActivity()) / 2 - rectF.width() - rightMargin;
                        marginInfo.topMargin = rectF.top + rectF.height()  ;
                    }
                })
                .show();
    }

    @Override
    protected void onLoadingData() {
        initAndUpdateInventoryList();
    }

    @Override
    protected void onRefreshData() {
        // Clearing first makes the next request offset (loadedCount) 0, so a refresh loads from
        // the first page.
        items.clear();
        loadedCount = 0;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Loading is flagged before the request; the success or failure callback clears it.
        setIsLoading(true);
        onLoadingData();
    }

    // Keeps items in stock (or sold out, for the sold-out list), minus those already selected
    public List<CXInventory> toggleEmpty(List<CXInventory> originResult) {
        List<CXInventory> result = new ArrayList<>();
        List<CXInventory> resultAfterRemove = new ArrayList<>();

        // Inside ProductSelectActivity the in-stock filter applies whatever the type, so that
        // picker only offers rows with a remain above 0.
        if ((type == InventoryPagerAdapter.INVENTORY_ON_SALE) || (getActivity() instanceof ProductSelectActivity)) {
            for (CXInventory cxInventory : originResult  ) {
                if (cxInventory.getRemain() > 0 ) {
                    result.add(cxInventory);
                }
            }
        } else{
            for (CXInventory cxInventory : originResult  ) {
                if (cxInventory.getRemain() <= 0 ) {
                    result.add(cxInventory);
                }
            }
        }

        // Rows are removed from this copy while the loop walks result, so the list being iterated
        // is never modified.
        resultAfterRemove.addAll(result);

        if ((mNotShowInventoryList == null) || (mNotShowInventoryList.size() == 0)){
            return resultAfterRemove;
        }


        // Matching is by _id: page ids A, B and C with B already selected return A and C.
        for (CXInventory cxInventory : result){
            for (CXInventory notShowInventory : mNotShowInventoryList){
                if (cxInventory.get_id().equals(notShowInventory.get_id())){
                    resultAfterRemove.remove(cxInventory);
                    break;
                }
            }
        }

        return resultAfterRemove;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void toShowTips() {
        if(this.isReadytoShow){
            // The stored flag limits the tip to one showing; the text is set now and the overlay
            // opens 800 ms later through the tip view's post queue.
            boolean isShow = mSpUtils.getValue("is_deliver_tips_show", false);
            if(!isShow){
                ((TextView) (getActivity().findViewById(R.id.id_tips))).setText(content);
                getActivity().findViewById(R.id.id_tips).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTip();
                    }
                }, 800);
            }
        }
    }

    private void initAndUpdateInventoryList() {
        // Without login no request is made; loading stops and the empty tip shows.
        if(!App.hasLogin()) {
            setIsLoading(false);
            showTips(R.mipmap.ic_no_inventory, R.string.fin_no_inventory);
        } else {
            CXRM.get().execute(new CXRGetInventories(loadedCount), new CXRequestListener<List<CXInventory>>() {
                @Override
                public void onSuccess(CXRequestBase request, List<CXInventory> result) {
                    setIsLoading(false);
                    // Counts the raw page before filtering, so rows that are filtered out still
                    // advance the offset. A page of 10 with 3 sold out on the on-sale list adds 7
                    // rows but moves loadedCount by 10.
                    loadedCount += result.size();
                    // An empty page means the end of the data: the empty tip shows if nothing was
                    // ever loaded, otherwise an already_done toast.
                    if (result.size() == 0) {
                        if(items.isEmpty()) {
                            showTips(R.mipmap.ic_no_inventory, R.string.fin_no_inventory);
                        } else {
                            toast(getString(R.string.already_done));
                        }
                    } else {
                        items.addAll(toggleEmpty(result));
                        mAdapter.setDataSet(items);
                        // A non-empty page can still filter down to nothing, so emptiness is
                        // judged from the adapter rather than from result.
                        if (mAdapter.isEmpty()) {
                            showTips(R.mipmap.ic_no_inventory, R.string.fin_no_inventory);
                        } else {
                            hideTips();
                        }
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    LogUtils.e("Find Inventory error, code: " + errorCode + "; message: " + errorMsg, true);
                    // Rows already shown stay; the empty tip only replaces a list that has none.
                    if (items.isEmpty()) {
                        showTips(R.mipmap.ic_no_inventory, R.string.fin_no_inventory);
                    }
                    setIsLoading(false);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guarded against fast double taps. With no activity, the tap falls through to the action
        // dialog.
        if (!OtherUtils.isFastDoubleClick()) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                // A delivery bundle comes first: the tapped row is added to it, the next delivery
                // step opens and this screen closes.
                if (DeliveryManager.checkBundle(mBundle)) {
                    mBundle = DeliveryManager.buildBundleData(mBundle, null, items.get(position));
                    DeliveryManager.JumpInfo jumpInfo = DeliveryManager.buildDeliveryJumpInfo(mBundle);
                    activity.toActivity(jumpInfo.actClass, jumpInfo.bundle);
                    activity.finish();
                    return;
                } else if (mBundle != null && mBundle.getInt("select_inventory", -1) == 0) {
                    Intent intent = new Intent();
                    Bundle resultBundle = new Bundle();
                    resultBundle.putSerializable("inventory", items.get(position));
                    intent.putExtras(resultBundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }
            }
            showItemDialog(position);
        }
    }

    /**
     * Size of the filtered rows loaded so far, which is 0 before the first page arrives; on a
     * sold-out list it counts sold-out rows.
     */
    public int getNotEmptyInventoryCount() {
        return items.size();
    }

    CustomDialog itemDialog;
    public void showItemDialog(final int position) {
        itemDialog = null;
        // Labels and listeners are matched by index, so both lists must keep the same order and
        // length.
        List<String> selections = new ArrayList<>();
        selections.add("补货");
        selections.add("发货");
        selections.add("分享给其他人");
        selections.add("库存记录");
        List<CustomDialog.OnPopupItemClickListener> listeners = new ArrayList<>();
        listeners.add(new CustomDialog.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                // Each action reads its row from the adapter by the captured position when it is
                // clicked, not when the dialog opens.
                bundle.putSerializable("product", mAdapter.getDataSet().get(position).getProduct());
                toActivity(ProductDetailActivity.class, bundle);
            }
        });

        listeners.add(new CustomDialog.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                // On the sold-out list, delivery is refused with a toast.
                if (type != InventoryPagerAdapter.INVENTORY_SOLD_OUT) {
                    DeliveryManager.JumpInfo jumpInfo = DeliveryManager.buildDeliveryJumpInfo(DeliveryManager.WAY_MANY_ONE, null, mAdapter.getDataSet().get(position));
                    toActivity(jumpInfo.actClass, jumpInfo.bundle);
                } else {
                    toast("库存为空 无法发货");
                }
            }
        });

        listeners.add(new CustomDialog.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                if (getActivity() != null) {
                    ShareManager.getInstance().shareToWechatDirectly(getActivity(), mAdapter.getDataSet().get(position).getProduct());
                }
            }
        });

        listeners.add(new CustomDialog.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("inventory", mAdapter.getDataSet().get(position));
                toActivity(InventoryRecordActivity.class, bundle);
            }
        });

        itemDialog = new CustomDialog(getActivity(), selections, listeners);
        itemDialog.show();
    }

    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 5:
                onRefreshData();
                break;

            case 12:
                toShowTips();
        }
    }
}
