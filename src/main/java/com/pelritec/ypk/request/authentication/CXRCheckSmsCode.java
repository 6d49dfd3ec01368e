/*
 * Checks a phone number against an SMS code by sending both as query parameters of a GET with no
 * body. The returned data object is mapped onto a CXUser with the inherited Jackson mapper.
 */
package com.pelritec.ypk.request.authentication;

import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONObject;

/**
 * @detail: check 短信验证码
 */
public class CXRCheckSmsCode extends CXRequestBase<CXUser> {

    private String phone;
    private String code;

    public CXRCheckSmsCode(String phone, String code) {

        this.phone = phone;
        this.code = code;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Authentication/Sms";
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

        final HttpParams params = new HttpParams();
        params.putQueryParams("phone",phone);
        params.putQueryParams("code",code);
        return params;
    }

    @Override
    public CXUser parseResultAsObject(JSONObject jsonDataObject) {

        // A parse failure is thrown on, so that CXRM reports the request as failed.
        CXUser cxUser = new CXUser();
        // The CXUser created above is either replaced by the parsed one or dropped when parsing
        // throws, so callers do not get a blank default.
        try {
            cxUser = mObjectMapper.readValue(jsonDataObject.toString(),CXUser.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
            // Every exception is wrapped, not only I/O ones, so any mapping error also fails the
            // request.
            throw new RuntimeException(e);
        }
        return cxUser;
    }
}
