/*
 * Builds the request that creates a new address. The constructor copies the name, phone, full
 * address and the three code fields out of a CXAddress, and getJsonParams writes them, with the
 * current session token, into a JSON body. No query parameters are sent, and the server's data
 * object is handed back unchanged.
 */
package com.pelritec.ypk.request.address;

import android.support.annotation.NonNull;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRAddAddress extends CXRequestBase<JSONObject> {

    private String mName;
    private String mPhone;
    private String mFullAddress;
    private String pCode;
    private String cCode;
    private String dCode;

    /**
     * The fields are copied once, here, so edits made to the address afterwards do not reach the
     * request.
     */
    public CXRAddAddress(@NonNull CXAddress address) {

        mName = address.getName();
        mPhone = address.getPhone();
        mFullAddress = address.getFullAddress();
        pCode = address.getpCode();
        cCode = address.getcCode();
        dCode = address.getdCode();
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Address";
    }

    @Override
    public int getMethod() {
        return 1;   // POST
    }

    @Override
    public JSONObject getJsonParams() {

        JSONObject jsonParams = new JSONObject();
        // If a put throws, the exception is only printed and the keys added so far are still
        // returned as the body.
        try {
            jsonParams.put("token",App.getToken());
            jsonParams.put("name",mName);
            jsonParams.put("phone",mPhone);
            jsonParams.put("fullAddress",mFullAddress);
            jsonParams.put("pCode",pCode);
            jsonParams.put("cCode",cCode);
            jsonParams.put("dCode",dCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParams;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonDataObject) {
        return jsonDataObject;
    }
}
