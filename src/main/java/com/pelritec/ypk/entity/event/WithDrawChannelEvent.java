/*
 * Event pairing a type with a withdraw channel object; the channel stays mutable, so
 * setWithDrawChannel replaces it and later readers of the event see the new value.
 */
package com.pelritec.ypk.entity.event;

import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;

public class WithDrawChannelEvent extends BaseEvent{

    CXWithdrawChannel withDrawChannel;

    public WithDrawChannelEvent(int type, CXWithdrawChannel withDrawChannel) {
        super(type);
        this.withDrawChannel = withDrawChannel;
    }

    public CXWithdrawChannel getWithDrawChannel() {
        return withDrawChannel;
    }

    public void setWithDrawChannel(CXWithdrawChannel withDrawChannel) {
        this.withDrawChannel = withDrawChannel;
    }
}
