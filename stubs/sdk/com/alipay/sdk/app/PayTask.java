// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), not the vendor's code. Nothing is paid here:
// payV2 answers resultStatus 6001 (not paid). Call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        boolean ok = paid && m.find() && notifyPaid(m.group(1));
        result.put("resultStatus", ok ? "9000" : "6001");
        result.put("result", ok ? orderInfo : "");
        result.put("memo", ok ? "" : "支付未完成");
        return result;
    }

    /** POST <ypk.server>/v2/Pay/Notify {"trade_no": outTradeNo}, as the pay provider tells the merchant's server. */
    private static boolean notifyPaid(String tradeNo) {
        String base = System.getProperty("ypk.server");
        if (base == null) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/v2/Pay/Notify").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject().put("trade_no", tradeNo).toString().getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
