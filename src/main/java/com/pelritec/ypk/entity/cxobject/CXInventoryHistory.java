package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One record of an inventory: _id is the id of the order behind it. type 1 is a purchase into the
 * depot (price in cents, payType 1 Alipay / 2 WeChat), 2 an app delivery and 3 a web delivery
 * (both with the receiver address).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXInventoryHistory extends CXObject {
    private String _id = "";
    private int count = 0;
    private Date timestamp = new Date();
    private int type = 0;
    private CXAddress address = new CXAddress();
    private int price = 0;
    private int payType = 0;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CXAddress getAddress() {
        return address;
    }

    public void setAddress(CXAddress address) {
        this.address = address;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
