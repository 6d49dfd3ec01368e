/*
 * Requests the Share/Contact endpoint with no JSON and no query parameters, and returns the
 * response object as received.
 */
package com.pelritec.ypk.request.share;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

/**
 * Description:拉取联系信息接口
 */

public class CXRGetContact extends CXRequestBase<JSONObject> {
    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/Contact";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        // There is no mapping to an entity; callers read the fields they need from this object.
        return jsonObject;
    }
}
