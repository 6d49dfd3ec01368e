/*
 * Builds the request that registers a new withdraw channel described by a CXWithdrawChannel. The
 * constructor copies the channel's name, account, avatar, mode and bank into fields, so later
 * edits to that channel object do not reach this request. getJsonParams writes them into the body
 * with the token, and the reply comes back as received. The same URL serves the channel list and
 * delete requests, which use method codes 0 and 3 rather than 1.
 */
package com.pelritec.ypk.request.balance;

import android.support.annotation.NonNull;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRAddWithdrawChannel extends CXRequestBase<JSONObject> {

    private String mName;
    private String mAccount;
    private String mAvatar;
    private int mMode;
    private String mBank;

    public CXRAddWithdrawChannel(@NonNull CXWithdrawChannel channel) {
        this.mName = channel.getName();
        this.mAccount = channel.getAccount();
        this.mAvatar = channel.getAvatar();
        this.mMode = channel.getMode();
        this.mBank = channel.getBank();
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance/Withdraw/Channel";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", App.getToken());
            object.put("name", this.mName);
            object.put("account", this.mAccount);
            object.put("avatar", this.mAvatar);
            object.put("mode", this.mMode);

            // Bank is optional: it is written only when non-null and non-empty, so a channel whose
            // bank is null or empty sends no bank key at all.
            if (this.mBank != null && this.mBank.length() != 0) {
                object.put("bank", this.mBank);
            }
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
