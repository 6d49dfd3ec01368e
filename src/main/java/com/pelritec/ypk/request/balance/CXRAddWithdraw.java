/*
 * Builds the request that withdraws an amount to a chosen withdraw channel. The amount and channel
 * id are stored at construction and written into a JSON body, along with the current token, when
 * getJsonParams runs. No query parameters are sent, and the reply object is handed back unparsed.
 * It shares its URL with CXRWithdrawRecord but returns method code 1 instead of 0.
 */
package com.pelritec.ypk.request.balance;

import android.support.annotation.NonNull;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRAddWithdraw extends CXRequestBase<JSONObject> {

    private int money;
    private String channelId;

    public CXRAddWithdraw(@NonNull int money, @NonNull String channelId) {
        this.money = money;
        this.channelId = channelId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance/Withdraw";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", App.getToken());
            object.put("money", this.money);
            object.put("channelId", this.channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject json) {
        return json;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
