/*
 * Looks up shipment tracking for a waybill number and carrier type. getQueryParams sends the
 * current token with both values, and parseResultAsObject maps the response's "list" into
 * CXDeliveryItem objects. Unlike the other list requests here, a null response or a mapping
 * failure yields null instead of an empty list.
 */
package com.pelritec.ypk.request.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXDeliveryItem;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:查询物流信息接口
 */

public class CXRGetExpress extends CXRequestBase<List<CXDeliveryItem>> {

    private String number = "";//运单号

    private String type = "";//货运公司

    /**
     * This constructor keeps the field initialisers, so both query parameters are still sent.
     */
    public CXRGetExpress() {
    }

    /**
     * @param number 运单号
     * @param type   货运公司
     */
    public CXRGetExpress(@NonNull String number, @NonNull String type) {
        this.number = number;
        this.type = type;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/Express";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        // The token is read from App on each call rather than stored.
        getParams.putQueryParams("token", App.getToken());
        getParams.putQueryParams("number", number);
        getParams.putQueryParams("type", type);
        return getParams;
    }

    @Override
    public List<CXDeliveryItem> parseResultAsObject(JSONObject jsonObject) {
        List<CXDeliveryItem> deliveryItems = null;
        if (jsonObject != null) {
            JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXDeliveryItem.class);
            try {
                // optString hands Jackson the text of the "list" value, so a JSON array there is
                // parsed from its string form.
                deliveryItems = mObjectMapper.readValue(jsonObject.optString("list"), javaType);
            } catch (IOException e) {
                LogUtils.i("物流Json转换为List<CXDeliveryItem>失败!");
                e.printStackTrace();
            }
        }
        return deliveryItems;
    }
}
