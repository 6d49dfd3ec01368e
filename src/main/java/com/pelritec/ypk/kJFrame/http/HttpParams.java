/*
 * Collects query parameters in insertion order and turns them into a URL-encoded query string.
 * Putting a key again replaces its value but keeps its original position, because LinkedHashMap
 * preserves the first insertion order.
 */
package com.pelritec.ypk.kJFrame.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的 query 参数, 按加入的顺序拼接; 值为 null 的参数不发送
 */
public class HttpParams {

    private final Map<String, String> mQueryParams = new LinkedHashMap<>();

    public void putQueryParams(String key, String value) {
        // A null value is dropped, and any earlier value for that key stays in place.
        if (value != null) {
            mQueryParams.put(key, value);
        }
    }

    public void putQueryParams(String key, int value) {
        mQueryParams.put(key, String.valueOf(value));
    }

    /**
     * @return 形如 a=1&b=2 的 query 串, 已做 UTF-8 编码
     */
    public String getQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mQueryParams.entrySet()) {
                // The '&' is added only between pairs. An empty map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding. For example, "a b" becomes "a+b" and "&" becomes
                // "%26".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so the checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
