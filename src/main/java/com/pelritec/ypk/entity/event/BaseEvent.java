/*
 * Root event type holding an integer type code that subclasses pass up.
 */
package com.pelritec.ypk.entity.event;

public class BaseEvent {

    int type;

    public BaseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
