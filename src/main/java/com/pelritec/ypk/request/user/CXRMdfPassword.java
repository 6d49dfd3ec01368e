/*
 * Sends a token and a new password to the user password endpoint as a flat JSON body and maps the
 * reply onto a CXUser. Both values are fixed at construction.
 */
package com.pelritec.ypk.request.user;

import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRMdfPassword extends CXRequestBase<CXUser> {
    private String token;
    private String password;
    public CXRMdfPassword(String token, String password) {
        this.token = token;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/User/Password";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("password", password);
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
    public CXUser parseResultAsObject(JSONObject response) {
        // If mObjectMapper cannot read the reply, the error is logged and this empty CXUser is
        // returned instead of null, so callers always get an object, possibly with unset fields.
        CXUser cxUser = new CXUser();
        try {
            cxUser = mObjectMapper.readValue(response.toString(), CXUser.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
        }
        return cxUser;
    }

    @Override
    public int getMethod() {
        return 2;
    }

}
