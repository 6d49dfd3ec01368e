/*
 * Password login request: CXRM POSTs the phone and password as a JSON body, and the response's
 * data object is mapped to a CXUser with the inherited Jackson mapper.
 */
package com.pelritec.ypk.request.authentication;

import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @detail: 密码登录, 402 表示用户不存在
 */
public class CXRPassWordLogin extends CXRequestBase<CXUser> {

    private String phone;
    private String password;

    public CXRPassWordLogin(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    @Override
    public String getUrl() {
        // CXRM trims this before use, so the leading space never reaches URL parsing; with
        // ypk.server set, the scheme and host are replaced.
        return " https://api.store.example/v2/Authentication/Password";
    }

    @Override
    public int getMethod() {
        return 1;   // POST
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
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
    public CXUser parseResultAsObject(JSONObject jsonDataObject) {
        CXUser cxUser = new CXUser();
        try {
            // A mapping error is only logged and the blank CXUser created above is returned, so
            // CXRM still calls onSuccess instead of reporting a parse failure.
            cxUser = mObjectMapper.readValue(jsonDataObject.toString(), CXUser.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
        }
        return cxUser;
    }
}
