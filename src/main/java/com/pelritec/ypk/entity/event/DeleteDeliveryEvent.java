package com.pelritec.ypk.entity.event;

/**
 * Asks the delivery screen to delete the entry at position, after a confirmation. The type is always 17.
 */
public class DeleteDeliveryEvent extends BaseEvent {

    private int position;

    public DeleteDeliveryEvent(int position) {
        super(17);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
