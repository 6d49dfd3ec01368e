/*
 * Shows the signed-in user's purchase list from local storage, lets them select, edit or delete
 * items, and pays for the selection through one of two payment providers. fetchData starts the
 * main chain: refreshShoppingCart reads the list, updatePrice asks the server for current prices,
 * and setupList builds a fresh adapter once prices arrive. The adapter reports totals back through
 * onPriceChange, which also keeps the select-all box in step. Settling checks minimum counts, then
 * payDialog calls onPay, which shows a loading dialog and starts the payment. paySuccess runs on
 * Alipay success or when onNewIntent receives a "pay_success" flag; it removes the paid items,
 * posts count events and offers inventory or delivery.
 */
package com.pelritec.ypk.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.manager.AlipayManager;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.manager.WechatPayManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.inventory.CXRGetInventory;
import com.pelritec.ypk.request.product.CXRGetProductPrice;
import com.pelritec.ypk.ui.adapter.BuyListAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.dialog.CustomAlertDialog;
import com.pelritec.ypk.ui.dialog.PayWayDialog;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyListActivity extends BaseActivity implements BuyListAdapter.OnPriceChangeListener, PayWayDialog.OnPayListener {

    /**
     * 购物车的两种模式, 购买和编辑
     */
    public static final int MODE_SELECT = -1;
    /**
     * The two modes are -1 and 1, so aq_change_mode and its Cancel handler switch between them by
     * negating mMode.
     */
    public static final int MODE_EDIT = 1;

    /**
     * Points at the live screen from setLayoutView until onDestroy, where it is cleared to null.
     */
    public static BuyListActivity instance = null;

    private BuyListAdapter buyListAdapter;
    private BuyListManager buyListManager;
    private ListView listView;
    private AQuery aQuery;
    /**
     * Replaced on every refresh; paySuccess removes paid items from this same list object.
     */
    private List<BuyListItem> mBuyList;
    /**
     * The adapter's selection as of the last select-all tap or settle; paySuccess deletes exactly
     * these items.
     */
    private List<BuyListItem> mSelectedList; // 选中的购物车物品

    /**
     * 微信/支付宝支付选择对话框
     */
    private PayWayDialog payDialog;

    /**
     * 标记点击支付时对应的时间, loading dialog使用
     */
    private long lastTime = 0;
    /**
     * A new dialog is built on every onPay, replacing any earlier one.
     */
    private AlertDialog mLoadingDialog;

    private int mMode = MODE_SELECT; // 购车清单的模式

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_buy_list);
        instance = this;
        aQuery = new AQuery(this);
        // Shared manager for the locally stored list; every read and delete is keyed by the
        // current user's id.
        buyListManager = BuyListManager.instance();
    }

    @Override
    protected void findViews() {
        listView = (ListView) OtherUtils.findViewById(this, R.id.lv_product_list);
        // Created here, but its listener is attached only in setListener.
        payDialog = new PayWayDialog(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        aQuery.id(R.id.tv_toolbar_title).visible().text("进货清单");
        aQuery.id(R.id.tv_right).visible().text("编辑");
        aQuery.id(R.id.tv_total).text("￥ 0"); // 初始显示
    }

    @Override
    protected void setListener() {
        // AQuery's clicked(handler, name) looks up the public method with that name by reflection,
        // so these aq_ methods must stay public and keep their exact names.
        aQuery.id(R.id.cb_select_all).clicked(this, "aq_select_all");
        aQuery.id(R.id.tv_action_settle_deal).clicked(this, "aq_settle_deal");
        aQuery.id(R.id.tv_right).clicked(this, "aq_change_mode");
        aQuery.id(R.id.ib_left).clicked(this, "aq_back");
        payDialog.setOnPayListener(this);
    }

    @Override
    protected void fetchData() {
        refreshShoppingCart();
    }

    /**
     * 从PayWayDialog中回调, 进入支付环节
     *
     * @param payWay 0 微信, 1 支付宝
     */
    @Override
    public void onPay(int payWay) {
        // lastTime is stamped after the dialog opens, so the back-key timeout counts from the
        // moment the payment starts. A payWay other than 0 or 1 starts no payment, and the dialog
        // stays up until the back key or onResume closes it.
        initLoadingDialog();
        mLoadingDialog.show();
        lastTime = System.currentTimeMillis();
        switch (payWay) {
            case 1:
                processAliPay();
                break;
            case 0:
                processWeChatPay();
                break;
        }
    }

    /**
     * 从本地数据库刷新购物车清单代码段
     */
    private void refreshShoppingCart() {
        // The list is read from local storage, not from the server; the server is contacted only
        // for prices.
        mBuyList = buyListManager.getBuyListItem(App.getCurrentUser().get_id());
        LogUtils.i("refreshShoppingCart  现在购物车中mBuyList.size() --> " + mBuyList.size());

        // 更新价格再显示购物车的商品清单
        updatePrice(mBuyList);
    }

    /**
     * 在显示购物车列表之前从服务器更新商品价格
     *
     * @param items
     */
    private void updatePrice(final List<BuyListItem> items) {
        // Ids are collected in list order, one per row.
        ArrayList<String> ids = new ArrayList<>();
        for (BuyListItem item : items) {
            ids.add(item.getProduct().get_id());
        }
        // The result maps each product id to an array of price strings. For example,
        // {"p1":["12.5","10"]} sets p1's price to ["12.5","10"]. A product with no entry keeps the
        // price it already had.
        CXRM.get().execute(new CXRGetProductPrice(ids), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // The loading spinner is hidden on both success and failure.
                aQuery.id(R.id.cpb_buy_list_loading).gone();
                for (BuyListItem item : items) {
                    JSONArray rawPrice = result.optJSONArray(item.getProduct().get_id());
                    if (rawPrice == null)
                        continue;
                    ArrayList<String> price = new ArrayList<>();
                    for (int i = 0; i < rawPrice.length(); i++) {
                        price.add(rawPrice.optString(i));
                    }
                    item.getProduct().setPrice(price); // 更新buylist 上的价格
                }
                // Each successful response builds a brand-new adapter, so earlier row selections
                // are dropped and then reset from the select-all box.
                setupList();
                /*
                 * 如果购物车清单是空的, 显示对应底图
                 */
                if (mBuyList == null || mBuyList.size() == 0) {
                    aQuery.id(R.id.ll_tips).visible();
                    aQuery.id(R.id.iv_tips).image(R.mipmap.ic_empty_buylist);
                    aQuery.id(R.id.tv_tips).text("进货清单为空~赶紧去进货吧");
                    aQuery.id(R.id.tv_total).text("￥ 0");
                } else {
                    aQuery.id(R.id.ll_tips).gone();
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMsg) {
                // On failure no new adapter is built. On the first load buyListAdapter stays null,
                // which aq_select_all and aq_settle_deal both check for.
                aQuery.id(R.id.cpb_buy_list_loading).gone();
                OtherUtils.alertDialog(BuyListActivity.this, "购物清单更新失败, 请重新打开");
            }
        });
    }

    /**
     * 设置购物车清单 view
     */
    private void setupList() {
        buyListAdapter = new BuyListAdapter(this, listView, mBuyList);
        listView.setAdapter(buyListAdapter);
        // The adapter calls onPriceChange with the total whenever the selection or the counts
        // change.
        buyListAdapter.setOnPriceChangeListener(BuyListActivity.this); // 回调总价格显示
        // Reuses the click handler to push the box's current checked state into the new rows.
        aq_select_all(); // 按全选框的当前状态同步选中项
    }

    /**
     * 加载对话框
     * 10秒后可用返回键手动关闭
     */
    private void initLoadingDialog() {
        // The key listener returns false in every case, so it never marks the key as handled. It
        // closes the dialog itself only after 10000 ms have passed since lastTime: a back press 4
        // s after paying is ignored, and one at 10 s closes it.
        mLoadingDialog = OtherUtils.makeLoadingDialog(this, "正在请求...", false, null);
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (System.currentTimeMillis() - lastTime >= 10000) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 价格回调函数
     *
     * @param price
     */
    @Override
    public void onPriceChange(double price) {
        // The total is formatted through the format_single_price string resource.
        aQuery.id(R.id.tv_total).text(String.format(getString(R.string.format_single_price), price));
        boolean flag = false;
        // The box is checked only when every row is selected and each selected item reports
        // ismAllSelected. Three rows with two selected leave it unchecked, and so does an empty
        // list.
        if (mBuyList.size() == buyListAdapter.getSelectedItems().size() && mBuyList.size() != 0) {
            flag = true;
            for (BuyListItem it : buyListAdapter.getSelectedItems()) {
                if (!it.ismAllSelected()) { // 只要有一个商品suite没有被选中, 那么全选按钮的状态就从false改变
                    flag = false;
                    break;
                }
            }
        }
        // setChecked changes the state without firing the click listener, so aq_select_all is not
        // re-run here.
        aQuery.id(R.id.cb_select_all).getCheckBox().setChecked(flag);
    }

    public void aq_select_all() {
        // Runs after the click has already toggled the box, so b is the new state.
        boolean b = aQuery.id(R.id.cb_select_all).getCheckBox().isChecked();
        // Before the list has come (or when its request failed) there are no rows; setupList
        // applies the box's state to them once they come.
        if (buyListAdapter == null) return;
        ((BuyListAdapter) listView.getAdapter()).selectAll(b);
        // Keeps the selection so paySuccess can remove it later.
        mSelectedList = buyListAdapter.getSelectedItems();
    }

    public void aq_settle_deal() {
        if (buyListAdapter == null || buyListAdapter.getSelectedItems().isEmpty()) {
            OtherUtils.alertDialog(this, null, null, getString(R.string.no_chosen_goods));
            return;
        }
        // Refreshed here, because the selection may have changed row by row since the last
        // select-all tap.
        mSelectedList = buyListAdapter.getSelectedItems();
        for (final BuyListItem selectedItem : mSelectedList) {
            // The first selected item below its product's minimum count stops the settle with an
            // alert naming it. For example, 2 selected with a minimum of 5 shows the alert and no
            // pay dialog.
            if (selectedItem.getmSelectedCount() < selectedItem.getProduct().getMinCount()) {
                OtherUtils.alertDialog(this, null, null, String.format(getString(R.string.less_than_min_buy_num),
                        selectedItem.getProduct().getName(), selectedItem.getProduct().getMinCount()));
                return;
            }
        }
        payDialog.show();
    }

    /**
     * 处理微信请求的内容
     */
    private void processWeChatPay() {
        // On this path success only closes the loading dialog. List cleanup in paySuccess is
        // reached through onNewIntent with "pay_success" set.
        WechatPayManager.pay(mContext, buyListAdapter.getSelectedItems(), new WechatPayManager.OnPayListener() {
            @Override
            public void onPaySuccess() {
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
            }

            @Override
            public void onPayFailure(String errMsg) {
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                OtherUtils.alertDialog(BuyListActivity.this, null, null, errMsg);
            }
        });
    }

    /**
     * 处理支付宝请求的内容
     */
    private void processAliPay() {
        // A waiting result leaves the loading dialog showing; only success or failure closes it
        // here.
        AlipayManager.pay(mContext, buyListAdapter.getSelectedItems(), new AlipayManager.OnPayListener() {
            @Override
            public void onPaySuccess(String msg, String outTradeNo) {
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                paySuccess();
            }

            @Override
            public void onPayWaiting(String outTradeNo) {
                LogUtils.d("onPayWaiting");
            }

            @Override
            public void onPayFailure(String errMsg) {
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                OtherUtils.alertDialog(BuyListActivity.this, null, null, errMsg, null);
                LogUtils.d("onPayFailure : " + errMsg);
            }
        });
    }

    /**
     * 支付成功后执行这个函数
     */
    private void paySuccess() {
        LogUtils.i("paySuccess  mSelectedList.size()->" + mSelectedList.size());
        // The reference is kept for the "deliver now" callback, which runs after the user picks a
        // choice in the dialog.
        final List<BuyListItem> selectedListTemp = mSelectedList; // 保存选中支付的商品, 供发货使用
        // Removed from memory first, then from local storage, so the category count read for the
        // event below already excludes the paid items.
        mBuyList.removeAll(mSelectedList);
        buyListManager.deleteBuyListItems(mSelectedList, App.getCurrentUser().get_id());

        EventBus.getDefault().post(new BuyListEvent(2, // 在刷新view之前数据库清单中就已经删除了对应的count
                BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id())));
        EventBus.getDefault().post(new BaseEvent(5));
        EventBus.getDefault().post(new BaseEvent(14));
        // The first button ("deliver later") goes to the inventory tab; the second ("deliver now")
        // starts delivery for the paid items.
        new CustomAlertDialog(mContext, getString(R.string.pay_success), getString(R.string.inventory_deliver_tips),
                getString(R.string.deliver_later), getString(R.string.deliver_at_once),
                new CustomAlertDialog.OnClickListener() { // 暂不发货 前往我的库存
                    @Override
                    public void onClick() {
                        goInventory();
                    }
                }, new CustomAlertDialog.OnClickListener() { // 立即发货 进入对应发货处理事件
                    @Override
                    public void onClick() {
                        goDelivery(selectedListTemp);
                    }
                });
    }

    private void goInventory() {// 进入 MainActivity 的库存页
        // Finishes this screen, then opens MainActivity with "main_tab" set to true; the intent is
        // started with FLAG_ACTIVITY_NEW_TASK.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putBoolean("main_tab", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void goDelivery(List<BuyListItem> selectedListTmp) {
        // More than one paid item jumps with kind 2 and no inventory. Exactly one first fetches
        // that product's inventory and jumps with kind 3. None shows a toast. Every branch
        // finishes this screen, the single-item branch only after the response.
        if (selectedListTmp.size() > 1) {
            DeliveryManager.JumpInfo jumpInfo = DeliveryManager.buildDeliveryJumpInfo(2, null, null);
            toActivity(jumpInfo.actClass, jumpInfo.bundle);
            finish();
        } else if (selectedListTmp.size() == 1) {
            CXRM.get().execute(new CXRGetInventory(selectedListTmp.get(0).getProduct().get_id()), new CXRequestListener<CXInventory>() {
                @Override
                public void onSuccess(CXRequestBase request, CXInventory result) {
                    if (result != null) {
                        DeliveryManager.JumpInfo jumpInfo = DeliveryManager.buildDeliveryJumpInfo(3, null, result);
                        toActivity(jumpInfo.actClass, jumpInfo.bundle);
                    } else
                        toast("发货失败");
                    finish();
                }

                @Override
                public void onFailed(CXRequestBase request, int errCode, String errMsg) {
                    toast("发货失败");
                    finish();
                }
            });
        } else {
            toast("发货失败 购买商品为空");
            finish();
        }
    }

    /**
     * The back button closes an open pay dialog before it leaves the screen.
     */
    public void aq_back() {
        if (payDialog.isShowing()) {
            payDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 切换编辑/选择模式
     */
    public void aq_change_mode() {
        // -1 becomes 1 and 1 becomes -1.
        mMode = -mMode;
        if (buyListAdapter != null)
            buyListAdapter.changeMode(mMode);

        // In edit mode the bottom bar slides down by its own height over 500 ms; in select mode it
        // slides back to 0.
        View v = aQuery.id(R.id.ll_bottom_bar).getView();
        if (mMode == MODE_EDIT) {
            aQuery.id(R.id.ib_left).gone();
            aQuery.id(R.id.tv_right).text("完成");
            // Cancel reloads the list from local storage, so the adapter's deletions are
            // discarded, and then flips the mode back. The bar is snapped to 0 without animation.
            aQuery.id(R.id.tv_left).visible().text("取消").clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshShoppingCart();   // 在取消操作之前把没有删除的商品刷新渲染回去
                    mMode = -mMode;
                    if (buyListAdapter != null)
                        buyListAdapter.changeMode(mMode);
                    aQuery.id(R.id.ib_left).visible();
                    aQuery.id(R.id.tv_left).gone();
                    aQuery.id(R.id.tv_right).text("编辑");
                    aQuery.id(R.id.ll_bottom_bar).getView().setTranslationY(0);
                }
            });
            v.animate().translationY(v.getHeight()).setDuration(500)
                    .setInterpolator(new LinearOutSlowInInterpolator()).start();
        } else {
            aQuery.id(R.id.ib_left).visible();
            aQuery.id(R.id.tv_left).gone();
            aQuery.id(R.id.tv_right).text("编辑");
            v.animate().translationY(0).setDuration(500).setInterpolator(new LinearOutSlowInInterpolator()).start();
            // Leaving edit mode through "完成" hands the adapter's deletions to
            // saveDeletedList2Cache, whereas Cancel reloads the list instead.
            if (buyListAdapter != null)
                buyListAdapter.saveDeletedList2Cache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that static users of instance no longer reach a destroyed screen.
        instance = null;
        // 通知更新购物车商品数量
        EventBus.getDefault().post(new BuyListEvent(2,
                BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to the foreground closes a loading dialog that is still showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 2:
                LogUtils.i("BuyListActivity  onEventMainThread  -> EVENT_BUYLIST");
                // Type 2 events are treated as BuyListEvent, which is the class this screen posts
                // with type 2.
                BuyListEvent buyListEvent = (BuyListEvent) event;
                if (!buyListEvent.isDelete()) // 当购物车有添加的商品时
                    refreshShoppingCart();

                // A count of 0 shows the empty-list view, whether or not the list was reloaded
                // above.
                if (buyListEvent.getCount() == 0) {
                    aQuery.id(R.id.ll_tips).visible();
                    aQuery.id(R.id.iv_tips).image(R.mipmap.ic_empty_buylist);
                    aQuery.id(R.id.tv_tips).text("进货清单为空~赶紧去进货吧");
                    aQuery.id(R.id.tv_total).text("￥ 0");
                }
                break;
            case 9:
                LogUtils.i("BuyListActivity  onEventMainThread  -> EVENT_FINISH_BUYLIST");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the extras below come from it and
        // not from the one that first started the screen.
        setIntent(intent); // 重新获得intent
        mBundle = getIntent().getExtras(); // 重新获取数据
        if (mBundle != null && mBundle.getBoolean("pay_success", false)) {
            paySuccess();
        }
    }
}
