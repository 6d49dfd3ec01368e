package com.pelritec.ypk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.pay.CXRAlipay;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Fetches a signed Alipay order string from the server ("orderInfo" and "out_trade_no" in the reply),
 * pays it with PayTask on a worker thread and reports the result on the main thread:
 * resultStatus 9000 is paid, 8000 is waiting for confirmation, anything else failed.
 */
public class AlipayManager {

    public static void pay(final Context context, List<BuyListItem> orderList, final OnPayListener listener) {
        CXRM.get().execute(new CXRAlipay(orderList), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject jsonData) {
                final String orderInfo = jsonData.optString("orderInfo");
                final String outTradeNo = jsonData.optString("out_trade_no");
                final Handler handler = new Handler(Looper.getMainLooper());
                // PayTask blocks until the payment ends, so it must not run on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        final Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String status = result.get("resultStatus");
                                if ("9000".equals(status)) {
                                    listener.onPaySuccess(result.get("result"), outTradeNo);
                                } else if ("8000".equals(status)) {
                                    listener.onPayWaiting(outTradeNo);
                                } else {
                                    String memo = result.get("memo");
                                    listener.onPayFailure(TextUtils.isEmpty(memo) ? "支付失败" : memo);
                                }
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                listener.onPayFailure(errorMsg);
            }
        });
    }

    public interface OnPayListener {
        void onPaySuccess(String msg, String outTradeNo);

        void onPayWaiting(String outTradeNo);

        void onPayFailure(String errMsg);
    }
}
