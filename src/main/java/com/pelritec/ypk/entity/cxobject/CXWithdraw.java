/*
 * Holds a withdrawal record read from JSON. The timestamp defaults to a new Date and the channel
 * to an empty CXWithdrawChannel, so a reply without them still gives non-null objects.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A withdrawal. money is in cents; state 0 under review, 1 done, 2 refused (see refuseReason);
 * type 0 bank card, 1 Alipay.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXWithdraw extends CXObject {
    /**
     * An int number of cents. For example, 12345 is 123.45, and the largest value an int can hold
     * is about 21.47 million.
     */
    private int money = 0;
    private int state = 0;
    private int type = 0;
    private String refuseReason = "";
    private Date timestamp = new Date();
    /**
     * The nested channel object is read from the same reply. It tells which account the money goes
     * to.
     */
    private CXWithdrawChannel channel = new CXWithdrawChannel();

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public CXWithdrawChannel getChannel() {
        return channel;
    }

    public void setChannel(CXWithdrawChannel channel) {
        this.channel = channel;
    }
}
