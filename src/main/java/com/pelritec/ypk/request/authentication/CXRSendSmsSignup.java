/*
 * Asks the server to send a signup SMS code to a phone number, passed as the only query parameter
 * of a GET with no body, and returns the response's data object unchanged. It matches the login
 * request except for its path and its error code 201.
 */
package com.pelritec.ypk.request.authentication;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

/**
 * @detail: 注册 获取验证码
 */
public class CXRSendSmsSignup extends CXRequestBase<JSONObject> {

    public static final int ERR_ALREADY_EXIST = 201;    //注册时,用户已经存在

    private String phone;

    public CXRSendSmsSignup(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Authentication/Sms/Signup";
    }

    @Override
    public int getMethod() {
        return 0;   // GET
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {

        final HttpParams httpParams = new HttpParams();
        // As with the login request, no session token is sent, and the phone number is the whole
        // query.
        httpParams.putQueryParams("phone",this.phone);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonDataObject) {
        return jsonDataObject;
    }
}
