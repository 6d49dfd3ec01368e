/*
 * Asks the server for the details of one order and maps the reply to a CXOrder. The order id given
 * to the constructor and the current App token go out as query parameters, with no JSON body. The
 * response object is then converted by the base class's Jackson mapper.
 */
package com.pelritec.ypk.request.order;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 向服务器查询某一特定订单的详情
 * Json转CXOrder时有可能出错，出错后CXOrder可能变为null，使用前务必先检查！
 */
public class CXRGetOrderDetails extends CXRequestBase<CXOrder>{

    /**
     * Stays null unless the String constructor sets it.
     */
    private String mOrderId;

    public CXRGetOrderDetails() {
        super();
    }

    public CXRGetOrderDetails(@NonNull String orderId) {
        super();
        mOrderId = orderId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Order/Data";
    }

    @Override
    @Nullable
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        getParams.putQueryParams("token", App.getToken());
        getParams.putQueryParams("orderId", mOrderId);
        return getParams;
    }

    @Override
    @Nullable
    public CXOrder parseResultAsObject(JSONObject jsonObject) {
        CXOrder resultOrder = null;

        try {
             // The whole response object is turned back into text and read as a CXOrder; on an
             // IOException the method logs it and returns null, so callers must check the result.
             resultOrder = mObjectMapper.readValue(jsonObject.toString(), CXOrder.class);
        } catch (IOException e) {
            LogUtils.i("将json字符串转换为CXOrder失败!");
            e.printStackTrace();
        }

        return resultOrder;
    }

    @Override
    public int getMethod() {
        return 0;
    }

}
