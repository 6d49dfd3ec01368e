/*
 * Event describing an address change, built either with one address and an operation code or with
 * an operation code and a count.
 */
package com.pelritec.ypk.entity.event;

import com.pelritec.ypk.entity.cxobject.CXAddress;

public class AddressEvent extends BaseEvent {

    /**
     * Operation codes stored in mOperation and returned by getOperation.
     */
    public static final int OPERATION_ADD = 0;
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_MODIFY = 2;
    public static final int OPERATION_REFRESH = 3;

    private CXAddress address;

    private int mOperation;

    private int count;

    public AddressEvent(int type, CXAddress address, int mOperation) {
        super(type);
        this.address = address;
        this.mOperation = mOperation;
    }

    /**
     * No address is set here, so getAddress returns null for events built with a count.
     */
    public AddressEvent(int type,int operation,int count){
        super(type);
        this.mOperation = operation;
        this.count = count;
    }

    public CXAddress getAddress() {
        return address;
    }

    public int getOperation() {
        return mOperation;
    }

    public int getCount() {
        return count;
    }
}
