/*
 * Fetches the account balance. It sends no body, only the current token as a query parameter, uses
 * method code 0, and returns the reply JSON unchanged for the caller to read.
 */
package com.pelritec.ypk.request.balance;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRBalanceCheck extends CXRequestBase<JSONObject> {

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        return params;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject json) {
        return json;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
