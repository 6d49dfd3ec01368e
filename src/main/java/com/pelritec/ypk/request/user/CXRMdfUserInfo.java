/*
 * Sends a user's token, name and avatar to the user data endpoint. When the reply is parsed, it
 * writes that same CXUser to the local cache and passes the raw response back unchanged.
 */
package com.pelritec.ypk.request.user;

import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRMdfUserInfo extends CXRequestBase<JSONObject> {
    private CXUser cxUser;
    public CXRMdfUserInfo(CXUser cxUser) {
        this.cxUser = cxUser;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/User/Data";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", cxUser.getToken());
            jsonObject.put("name", cxUser.getName());
            jsonObject.put("avatar", cxUser.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject response) {
        // The cache is written from the object held since construction, not from the response, so
        // the saved values are exactly the ones that were sent.
        cxUser.save2Cache();
        return response;
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
