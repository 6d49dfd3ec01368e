/*
 * Builds the request that edits an existing address. The constructor copies the id and fields from
 * a CXAddress, and getJsonParams sends them in a JSON body with the session token. Unlike the add
 * request, each optional field is written only when it is non-null, so a CXAddress with just some
 * fields set updates only those. No query parameters are sent, and the data object comes back
 * unchanged.
 */
package com.pelritec.ypk.request.address;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRUpdateAddress extends CXRequestBase<JSONObject> {

    private String mAddressId;
    private String mName;
    private String mPhone;
    private String mFullAddress;
    private String pCode;
    private String cCode;
    private String dCode;

    /**
     * The address must not be null, because get_id is read from it straight away.
     */
    public CXRUpdateAddress(CXAddress address) {

        mAddressId = address.get_id();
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
        return 2;   // PUT
    }

    @Override
    public JSONObject getJsonParams() {

        final JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("token", App.getToken());
            // addressId is written without a check because it names the record to change; the
            // other keys are guarded below.
            jsonParams.put("addressId",mAddressId);
            if (mName != null) {
                jsonParams.put("name", mName);
            }
            if (mPhone != null) {
                jsonParams.put("phone", mPhone);
            }
            if (mFullAddress != null) {
                jsonParams.put("fullAddress", mFullAddress);
            }
            if (pCode != null) {
                jsonParams.put("pCode", pCode);
            }
            if (cCode != null) {
                jsonParams.put("cCode", cCode);
            }
            if (dCode != null) {
                jsonParams.put("dCode", dCode);
            }
        } catch (JSONException e) {
            // The exception is only logged, and the body built so far is still returned.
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
