/*
 * Builds the request that removes one withdraw channel by id. It uses the same URL as the add and
 * list requests, but it sends no body and uses method code 3. The token and the channel id travel
 * as query parameters built in getQueryParams.
 */
package com.pelritec.ypk.request.balance;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRDeleteWithdrawChannel extends CXRequestBase<JSONObject> {

    private String channelId;

    /**
     * The id is stored without any check and is passed to putQueryParams as given.
     */
    public CXRDeleteWithdrawChannel(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance/Withdraw/Channel";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        params.putQueryParams("channelId", this.channelId);
        return params;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject json) {
        return json;
    }

    @Override
    public int getMethod() {
        return 3;
    }
}
