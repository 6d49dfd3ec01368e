/*
 * Posts a user comment for a product, taking the text, images and score from a CXComment. The
 * server reply is mapped onto a CXProductInfo with the base class's shared Jackson mapper.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.entity.cxobject.CXProductInfo;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加用户评论
 */

public class CXRAddComment extends CXRequestBase<CXProductInfo> {
    private CXComment cxComment;
    public CXRAddComment(CXComment cxComment){
        this.cxComment = cxComment;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Product/Comment";
    }

    @Override
    public JSONObject getJsonParams() {
        // The token is read from App each time the body is built, so the request carries whatever
        // token is current at that moment rather than when the request was constructed.
        JSONObject params = new JSONObject();
        try {
            params.put("token", App.getToken());
            params.put("productId", cxComment.getProductId());
            params.put("text", cxComment.getText());
            // The images value is wrapped in a JSONArray so the field goes out as a JSON array.
            params.put("images", new JSONArray(cxComment.getImages()));
            params.put("score", cxComment.getScore());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public CXProductInfo parseResultAsObject(JSONObject object) {
        // Stays null if mapping fails, so callers receive null rather than an exception when the
        // reply does not fit CXProductInfo.
        CXProductInfo productInfo = null;
        try {
            productInfo = mObjectMapper.readValue(object.toString(), CXProductInfo.class);
        } catch (Exception e) {
            LogUtils.i("cXComment  parseResultAsObject -> 解析出错"  + e.toString());
            e.printStackTrace();
        }
        return productInfo;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
