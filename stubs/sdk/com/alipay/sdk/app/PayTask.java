// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), not the vendor's code. Nothing is paid here:
// payV2 answers resultStatus 6001 (not paid). Call it off the main thread.
package com.alipay.sdk.app;

import stubpay.PayNotify;

import android.app.Activity;


import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    /** Set by test code only: payV2 answers 9000 after the server (system property ypk.server) is told the order is paid. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Returns resultStatus, result and memo. The out_trade_no is read from the order string ("out_trade_no=X", quoted or not, or "out_trade_no":"X"). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        Matcher m = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}]+)").matcher(orderInfo == null ? "" : orderInfo);
        boolean ok = paid && m.find() && PayNotify.send(m.group(1));
        result.put("resultStatus", ok ? "9000" : "6001");
        result.put("result", ok ? orderInfo : "");
        result.put("memo", ok ? "" : "支付未完成");
        return result;
    }

}
