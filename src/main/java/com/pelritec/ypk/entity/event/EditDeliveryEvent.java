package com.pelritec.ypk.entity.event;

/**
 * Asks the delivery screen to edit the entry at position. The type is always 15.
 */
public class EditDeliveryEvent extends BaseEvent {

    private int position;

    public EditDeliveryEvent(int position) {
        super(15);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
