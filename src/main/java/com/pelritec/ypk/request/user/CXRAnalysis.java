/*
 * Reports the current user's id, phone, device model, app version and purchase list to the
 * analysis endpoint. The constructor only stores the version and list, and getJsonParams builds
 * the body when it is called by reading the current user at that moment. The reply is not mapped
 * to an object.
 */
package com.pelritec.ypk.request.user;

import android.os.Build;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXRAnalysis extends CXRequestBase<JSONObject> {

    List<BuyListItem> mBuyList;
    private String versionName;

    public CXRAnalysis(String versionName, List<BuyListItem> mBuyList) {
        this.versionName = versionName;
        this.mBuyList = mBuyList;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v3/Analysis";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // userId sits at the top level while the device and purchase details are nested under
            // "data". A JSONException at any put is only printed, so the body still goes out
            // holding whatever keys were added before the failure.
            jsonObject.put("userId", App.getCurrentUser().get_id());
            JSONObject data = new JSONObject();
            data.put("phone", App.getCurrentUser().getPhone());
            data.put("model", Build.MODEL);
            data.put("versionName", versionName);
            // Each item's toString is its JSON (CXObject), so the list's text is a JSON array
            data.put("buyList", new JSONArray(mBuyList.toString()));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("CXRAnalysis", jsonObject.toString());
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject response) {
        return null;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
