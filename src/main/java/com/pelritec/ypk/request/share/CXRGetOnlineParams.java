/*
 * Queries the Share/OnlineParams endpoint with only a fixed platform parameter and no token, and
 * returns the response unchanged.
 */
package com.pelritec.ypk.request.share;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

/**
 * Description:拉取在线参数
 */

public class CXRGetOnlineParams extends CXRequestBase<JSONObject> {
    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/OnlineParams";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        // This value is hard-coded, so every call sends the same query regardless of user or
        // session.
        httpParams.putQueryParams("platform", "android");
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
