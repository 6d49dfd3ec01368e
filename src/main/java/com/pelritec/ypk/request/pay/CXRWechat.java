/*
 * Builds a WeChat Pay request from the shopping list. Besides the App token, the JSON body carries
 * a fixed order description, a detail text made by InterfaceUtils.getDetail from the same list, an
 * optional merchant order number, a fixed client IP and the buyInfo array. buyInfo is assembled as
 * in the Alipay request: one entry per BuyListItem with id, count, price in cents and its filtered
 * specifications. The request reports method 1, sends no query parameters and returns the server's
 * JSON reply unchanged.
 */
package com.pelritec.ypk.request.pay;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求微信支付
 */
public class CXRWechat extends CXRequestBase<JSONObject> {

    private List<BuyListItem> buyList = new ArrayList<>();
    /**
     * Null unless the two-argument constructor sets it; when null, the out_tra_no key is left out
     * of the body.
     */
    private String          out_tra_no;

    /**
     * 创建一个微信支付请求
     * @param buyList      需要购买的商品
     */
    public CXRWechat(List<BuyListItem> buyList) {
        super();
        this.buyList = buyList;
    }

    /**
     * 创建一个微信支付请求
     * @param buyList      需要购买的商品
     * @param out_tra_no   商户订单号，为null时不提交
     */
    public CXRWechat(List<BuyListItem> buyList, String out_tra_no) {
        super();
        this.buyList = buyList;
        this.out_tra_no = out_tra_no;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Pay/Wechat";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", App.getToken());
            jsonObject.put("body", "优品库进货订单");
            //购买商品描述
            jsonObject.put("detail", InterfaceUtils.getDetail(buyList));
            if (out_tra_no != null) {
                jsonObject.put("out_tra_no", out_tra_no);
            }
            // The client IP is always sent as the loopback address.
            jsonObject.put("spbill_create_ip", "127.0.0.1");

            //buyInfo数组
            JSONArray buyInfo = new JSONArray();
            //商品
            for (BuyListItem item : buyList) {
                // The price in cents uses Math.round so that 19.99 * 100, which as a double can
                // fall just below 1999, becomes 1999 instead of being truncated to 1998.
                JSONObject productInfo = new JSONObject();
                //商品id
                productInfo.put("productId", item.getProduct().get_id());
                //商品数量
                productInfo.put("count", item.getmSelectedCount());
                //商品价格，单位为分
                productInfo.put("fee", (int) Math.round(item.getSelectedPrice() * 100.0));
                //规格数组
                JSONArray specifications = new JSONArray();

                for (CXSpecification cxSpecification : item.getSpecifications()) {
                    // Only selected specifications with at least one non-empty pattern id are
                    // sent; within each, pattern_1, pattern_2 and quantity are put only when
                    // non-empty or non-zero.
                    if (cxSpecification.isSelected() && !(cxSpecification.getPattern_1().get_id().isEmpty()
                            && cxSpecification.getPattern_2().get_id().isEmpty())) {
                        //规格
                        JSONObject specification = new JSONObject();
                        //第一级规格
                        if (cxSpecification.getPattern_1().get_id().length() != 0) {
                            specification.put("pattern_1", cxSpecification.getPattern_1().get_id());
                        }

                        //第二级规格
                        if (cxSpecification.getPattern_2().get_id().length() != 0) {
                            specification.put("pattern_2", cxSpecification.getPattern_2().get_id());
                        }

                        //规格对应数量
                        if (cxSpecification.getQuantity() != 0) {
                            specification.put("quantity", cxSpecification.getQuantity());
                        }
                        specifications.put(specification);
                    }
                }

                // An item whose specifications were all filtered out still gets an empty
                // specification array.
                productInfo.put("specification", specifications);
                buyInfo.put(productInfo);
            }
            jsonObject.put("buyInfo", buyInfo);

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
