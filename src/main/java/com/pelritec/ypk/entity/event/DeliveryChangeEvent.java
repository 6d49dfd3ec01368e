package com.pelritec.ypk.entity.event;

/**
 * A event object for some changes of delivery infomation, like specification,address and so on.
 */
public class DeliveryChangeEvent extends BaseEvent {

    public DeliveryChangeEvent() {
        // The type is always 16, and this event carries no other data.
        super(16);
    }
}
