/*
 * Carries one order as exchanged in JSON: user, customer and express ids, product and
 * specifications, delivery address, payment and delivery flags, and refund and rejection lists.
 * Price is stored in hundredths and scaled on read. The getters for product, address, refund and
 * rejection never return null; each substitutes a fresh empty object when its field is unset.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CXOrder extends CXObject implements Serializable{
    private String _id = "";
    private String userId = "";
    private String customerId = "";
    private String expressId = "";
    private CXExpress.ExpressCompany expressCompany = new CXExpress.ExpressCompany();
    private int count = 0;
    /**
     * remain, state and type start at -1 until a setter or JSON supplies a value.
     */
    private int remain = -1;
    private int state = -1;
    private int type = -1;
    /**
     * Raw price in hundredths, as set; getPrice divides it by 100.
     */
    private float price = 0f;
    private boolean isDelivered = false;
    private boolean isPaid = false;
    private String remark = "";
    /**
     * Has no default, so getTimestamp returns null until a timestamp is set.
     */
    private Date timestamp;
    private String outTradeNumber = "";
    private List<CXSpecification> specification = new ArrayList<>();
    /**
     * product, address, refund and rejection stay null until set; their getters handle that case.
     */
    private CXProduct product;
    private CXAddress address;
    private List<CXRefund> refund;
    private List<CXRejection> rejection;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getPrice() {
        // Divides the stored value by 100: setPrice(1999f) followed by getPrice() gives about
        // 19.99, subject to float rounding.
        return price / 100;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public CXExpress.ExpressCompany getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(CXExpress.ExpressCompany expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(boolean isDelivered) {
        this.isDelivered = isDelivered;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public CXProduct getProduct() {
        // When unset, a new CXProduct is returned on each call and is not stored, so changes made
        // to it are lost.
        return product != null ? product : new CXProduct();
    }

    public void setProduct(CXProduct product) {
        this.product = product;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public CXAddress getAddress() {
        // Same fallback as getProduct: an empty CXAddress that is not stored when none is set.
        return address == null ? new CXAddress() : address;
    }

    public void setAddress(CXAddress address) {
        this.address = address;
    }

    public List<CXRefund> getRefund() {
        // Returns an empty list that is not stored when unset; adding to it does not attach
        // refunds to this order.
        return refund == null ? new ArrayList<CXRefund>() : refund;
    }

    public void setRefund(List<CXRefund> refund) {
        this.refund = refund;
    }

    public List<CXRejection> getRejection() {
        // Like getRefund, returns an empty list that is not kept on the order when unset.
        return rejection == null ? new ArrayList<CXRejection>() : rejection;
    }

    public void setRejection(List<CXRejection> rejection) {
        this.rejection = rejection;
    }

    public String getOutTradeNumber() {
        return outTradeNumber;
    }

    public void setOutTradeNumber(String outTradeNumber) {
        this.outTradeNumber = outTradeNumber;
    }

    public String get_id() {
        return _id;
    }

    public List<CXSpecification> getSpecification() {
        return specification;
    }

    public void setSpecification(List<CXSpecification> specification) {
        this.specification = specification;
    }
}
