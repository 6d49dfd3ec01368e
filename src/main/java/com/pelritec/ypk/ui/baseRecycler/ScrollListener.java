/*
 * Callbacks for reaching the bottom, scrolling, and stopping.
 */
package com.pelritec.ypk.ui.baseRecycler;

public interface ScrollListener {
    /**
     * 滑动到底部
     */
    void onBottom();
    /**
     * 滚动时触发
     */
    void onScrolling();
    /**
     * 停止滚动时触发
     */
    void onIdle();
}
