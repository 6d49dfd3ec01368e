/*
 * Starts WeChat payments for a list of cart items. pay sends the items, plus an optional existing
 * trade number, to the server through CXRWechat. It builds a PayReq from the returned prepay
 * fields, the fixed app and partner IDs and the "Sign=WXPay" package, and hands it to the WeChat
 * client. The result goes to an optional OnPayListener. rePay wraps an existing order as a
 * one-item list and reuses its trade number.
 */
package com.pelritec.ypk.manager;

import android.content.Context;

import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.pay.CXRWechat;
import com.pelritec.ypk.utils.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WechatPayManager {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    /**
     * Passes a null trade number, unlike rePay, which supplies the order's existing one.
     */
    public static void pay(final Context context, List<BuyListItem> orderList, final OnPayListener listener){
        pay(context,orderList,null,listener);
    }

    public static void pay(final Context context, List<BuyListItem> orderList, String outTradeNo, final OnPayListener listener){
        final IWXAPI msgAPI = WXAPIFactory.createWXAPI(context, APP_ID);

        double totalPrice = 0.00f;
        for (BuyListItem buyListItem : orderList) {
            totalPrice += buyListItem.getSelectedPrice();
        }

        CXRM.get().execute(new CXRWechat(orderList,outTradeNo), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject jsonData) {
                // The app is registered inside the callback, only after the server answers, just
                // before sending.
                msgAPI.registerApp(APP_ID);

                PayReq req = new PayReq();
                req.appId			= APP_ID;
                req.partnerId		= PARTNER_ID;
                // A key missing from the response becomes an empty string rather than null.
                req.prepayId		= jsonData.optString("prepayid");
                req.packageValue	= "Sign=WXPay";
                req.nonceStr		= jsonData.optString("noncestr");
                req.timeStamp		= jsonData.optString("timestamp");
                req.sign			= jsonData.optString("sign");

                req.checkArgs();
                boolean sent = msgAPI.sendReq(req);
                // Success only means WeChat accepted the request, not that payment finished;
                // sendReq's boolean alone decides which listener method runs.
                if (listener == null) {
                    return;
                }
                if(!sent){
                    listener.onPayFailure("支付请求发送失败");
                }else{
                    listener.onPaySuccess();
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // The server's error message is forwarded unchanged.
                if (listener != null) {
                    listener.onPayFailure(errorMsg);
                }
            }
        });
    }

    public static void rePay(final Context context, final CXOrder order, final OnPayListener listener) {
        List<BuyListItem> buyList = new ArrayList<>();
        BuyListItem buyListItem = new BuyListItem();
        // Only count and product are copied from the order into the single item.
        buyListItem.setCount(order.getCount());
        buyListItem.setProduct(order.getProduct());
        buyList.add(buyListItem);
        pay(context,buyList,order.getOutTradeNumber(),listener);
    }

    /**
     * Joins items as "name count件" separated by commas, so items "Tea" x2 and "Cup" x1 give "Tea
     * 2件,Cup 1件". An empty list yields "".
     */
    private static String getDetail(List<BuyListItem> buyList) {
        StringBuilder detail = new StringBuilder();

        for (int i = 0; i < buyList.size(); i++) {
            BuyListItem item = buyList.get(i);
            detail.append(item.getProduct().getName())
                    .append(" ")
                    .append(item.getCount())
                    .append("件");

            if (i < buyList.size() - 1) {
                detail.append(",");
            }
        }
        LogUtils.d(detail.toString());
        return detail.toString();
    }

    public interface OnPayListener{
        void onPaySuccess();
        void onPayFailure(String errorInfo);
    }
}
