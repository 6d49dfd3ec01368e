/*
 * Builds a flat order payload from a product id, a count, and a name, phone and full address,
 * which toJsonObject turns into an org.json JSONObject.
 */
package com.pelritec.ypk.entity.cxobject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated 已弃用
 */
@Deprecated
public class CXSimpleOrder implements Serializable{
    public String productId;
    public CXSimpleAddress address;
    public int count;

    public CXSimpleOrder() {
    }

    /**
     * Copies only the product id from the inventory and the three address fields; address and
     * inventory must both be non-null, because both are dereferenced.
     */
    public CXSimpleOrder(CXAddress address, CXInventory inventory, int count) {
        this.productId = inventory.getProduct().get_id();
        this.count = count;

        this.address = new CXSimpleAddress();
        this.address.name = address.getName();
        this.address.phone = address.getPhone();
        this.address.fullAddress = address.getFullAddress();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productId", productId);
        // address must be set first: the no-arg constructor leaves it null, and it is dereferenced
        // here.
        jsonObject.put("address", address.toJsonObject());
        jsonObject.put("count", count);
        return jsonObject;
    }

    public static class CXSimpleAddress implements Serializable {
        public String name;
        public String phone;
        public String fullAddress;

        public JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("phone", phone);
            jsonObject.put("fullAddress", fullAddress);
            return jsonObject;
        }
    }
}
