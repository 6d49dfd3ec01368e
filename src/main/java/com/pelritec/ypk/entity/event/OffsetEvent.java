package com.pelritec.ypk.entity.event;

/**
 * Tells the order lists whether the app bar is fully expanded, i.e. whether pull-to-refresh may be
 * enabled.
 */
public class OffsetEvent extends BaseEvent {

    private boolean enable;

    public OffsetEvent(int type, boolean enable) {
        super(type);
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
