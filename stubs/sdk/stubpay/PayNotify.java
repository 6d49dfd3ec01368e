// Part of the pay stand-ins (WeChat, Alipay), not a vendor's code: what a pay provider does once a
// payer has paid, which is to tell the merchant's server (here the replacement server).
package stubpay;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PayNotify {

    /** POST <ypk.server>/v2/Pay/Notify {"trade_no": tradeNo}; true when the server took it. */
    public static boolean send(String tradeNo) {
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
