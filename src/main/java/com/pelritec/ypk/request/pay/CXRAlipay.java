/*
 * Builds an Alipay payment request from the shopping list. getJsonParams turns each BuyListItem
 * into a product entry with id, count, price in cents and its chosen specifications. It wraps
 * those entries in a buyInfo array next to the App token and sends that as the JSON body, with
 * method 1 and no query parameters. The server's JSON reply is returned as is.
 */
package com.pelritec.ypk.request.pay;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXRAlipay extends CXRequestBase<JSONObject> {

    /**
     * Replaced by the constructor's list, which getJsonParams reads each time it builds the body.
     */
    private List<BuyListItem> buyList = new ArrayList<>();

    public CXRAlipay(List<BuyListItem> buyList) {
        super();
        this.buyList = buyList;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/pay/AliPay";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", App.getToken());
            //buyInfo数组
            JSONArray buyInfo = new JSONArray();
            //商品
            for (BuyListItem item : buyList) {
                // The price is multiplied by 100 and rounded, not truncated, because a price like
                // 19.99 can come out as a double just under 1999, which a plain cast would cut to
                // 1998.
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
                    // A specification is sent only when it is selected and at least one of its two
                    // pattern ids is non-empty; one with both ids empty is skipped even if
                    // selected.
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
                            // A zero quantity is left out instead of being sent as 0.
                            specification.put("quantity", cxSpecification.getQuantity());
                        }
                        specifications.put(specification);
                    }
                }

                // The specification key is put even when no specification passed the filter, as an
                // empty array.
                productInfo.put("specification", specifications);
                buyInfo.put(productInfo);
            }
            jsonObject.put("buyInfo", buyInfo);

        } catch (JSONException e) {
            // The exception is only printed, so a partly built body is still returned and sent.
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
