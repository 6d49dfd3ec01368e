/*
 * Asks the server to send a login SMS code to a phone number. The number is the only query
 * parameter of a GET with no body, and the response's data object is returned as is.
 */
package com.pelritec.ypk.request.authentication;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRSendSmsLogin extends CXRequestBase<JSONObject> {

    public static final int ERR_DOSE_NOT_EXIST = 202;   //用户不存在

    private String phone;

    public CXRSendSmsLogin(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Authentication/Sms/Login";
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
        // Unlike the address requests, no session token is added here, only the phone number.
        httpParams.putQueryParams("phone",this.phone);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonDataObject) {
        return jsonDataObject;
    }
}
