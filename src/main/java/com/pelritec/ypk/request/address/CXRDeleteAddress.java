/*
 * Builds the request that deletes one address by id. It sends no body, only the session token and
 * the id as query parameters, and returns the server's data object unchanged.
 */
package com.pelritec.ypk.request.address;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRDeleteAddress extends CXRequestBase<JSONObject> {

    private String mAddressId;

    public CXRDeleteAddress(@NonNull String addressId) {

        mAddressId = addressId;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Address";
    }

    @Override
    public int getMethod() {
        return 3;   // DELETE
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {

        // The token is read when the parameters are built, not when the request is constructed;
        // the id is the one given to the constructor.
        final HttpParams deleteParams = new HttpParams();
        deleteParams.putQueryParams("token", App.getToken());
        deleteParams.putQueryParams("addressId",mAddressId);
        return deleteParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonDataObject) {
        return jsonDataObject;
    }
}
