/*
 * Event carrying a count and a delete flag alongside its type.
 */
package com.pelritec.ypk.entity.event;

public class BuyListEvent extends BaseEvent {
    private int count = 0;
    private boolean delete = false;

    /**
     * Delegates to the three-argument constructor with delete set to false.
     */
    public BuyListEvent(int type, int count) {
        this(type, count, false);
    }

    public BuyListEvent(int type, int count, boolean delete) {
        super(type);
        this.count = count;
        this.delete = delete;
    }

    public int getCount() {
        return count;
    }

    public boolean isDelete() {
        return delete;
    }

}
