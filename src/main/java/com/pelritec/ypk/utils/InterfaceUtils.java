/*
 * Builds text descriptions of orders, with one segment per bought item or a single segment for
 * re-paying an order. Each segment gives the product id, count and price in the same fixed format.
 */
package com.pelritec.ypk.utils;

import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.local.BuyListItem;

import java.util.List;

import org.json.JSONObject;

public class InterfaceUtils {


    /***
     * 生成订单详细信息
     * @param buyList 购买列表
     * @return 购买详情
     */
    public static String getDetail(List<BuyListItem> buyList) {

        StringBuilder detail = new StringBuilder();
        double price = 0;
        // Each item appends a segment ending in a space; count 2 and price 9.5 end it with
        // 进货:2件-总金额:9.5元 followed by a space. An empty list returns an empty string.
        for (BuyListItem item : buyList) {
            price += item.getSelectedPrice();
            detail.append("商品ID:")
                    .append(item.getProduct().get_id())
                    .append("-进货:")
                    .append(item.getCount())
                    .append("件");
            detail.append("-总金额:")
                    .append(item.getSelectedPrice())
                    .append("元")
                    .append(" ");
        }
        LogUtils.d("生成订单信息 -> " + detail.toString());
        return detail.toString();
    }

    /***
     * 生成重新支付订单详情
     */
    public static String getRePayDetail(CXOrder order) {

        StringBuilder detail = new StringBuilder();
        detail.append("商品ID:")
                .append(order.getProduct().get_id())
                .append("-进货:")
                .append(order.getCount())
                .append("件");
        detail.append("-总金额:")
                .append(order.getPrice())
                .append("元")
                .append(" ");
        LogUtils.d("生成重新支付订单信息 -> " + detail.toString());
        return detail.toString();
    }


    /**
     * Callback pair for JSON results: success with the result object, or error with its JSON and a
     * message.
     */
    public interface OnCallBack {

        void onSuccess(JSONObject resultJson);

        void onError(JSONObject errorJson, String errorMsg);
    }
}
