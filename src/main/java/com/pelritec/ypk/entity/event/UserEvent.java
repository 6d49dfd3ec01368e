/*
 * Event pairing a type with a user object, read back through getUser.
 */
package com.pelritec.ypk.entity.event;

import com.pelritec.ypk.entity.cxobject.CXUser;

public class UserEvent extends BaseEvent {

    CXUser cxUser;

    public UserEvent(int type, CXUser cxUser) {
        super(type);
        this.cxUser = cxUser;
    }

    public CXUser getUser() {
        return cxUser;
    }
}
