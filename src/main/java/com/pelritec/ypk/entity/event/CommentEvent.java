/*
 * Event pairing a type with a product info object, which the setter can replace after
 * construction.
 */
package com.pelritec.ypk.entity.event;

import com.pelritec.ypk.entity.cxobject.CXProductInfo;

public class CommentEvent extends BaseEvent{

    private CXProductInfo mInfo;

    public CommentEvent(int type, CXProductInfo mInfo) {
        super(type);
        this.mInfo = mInfo;
    }

    public CXProductInfo getmInfo() {
        return mInfo;
    }

    public void setmInfo(CXProductInfo mInfo) {
        this.mInfo = mInfo;
    }
}
