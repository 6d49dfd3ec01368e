/*
 * Turns RecyclerView scroll-state changes into callbacks: any non-idle state calls onScrolling,
 * and reaching idle calls onIdle and then onBottom when the last adapter item is visible.
 * onScrolling and onIdle do nothing by default, and onBottom is left to subclasses.
 */
package com.pelritec.ypk.ui.baseRecycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * <ul>
 * <li> RecyclerView 滑动监听: 停止时回调 onIdle, 停在最后一项时再回调 onBottom, 滑动中回调 onScrolling</li>
 * <li> 支持 LinearLayoutManager, GridLayoutManager 和 StaggeredGridLayoutManager</li>
 * </ul>
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener implements ScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            onScrolling();
            return;
        }
        onIdle();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastPosition = -1;
        // GridLayoutManager is a LinearLayoutManager, so it takes this branch; with any other
        // layout manager lastPosition stays -1 and onBottom never fires.
        if (layoutManager instanceof LinearLayoutManager) {
            lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last item and the largest wins: for spans ending at 8 and
            // 9 with 10 items, 9 equals 10 - 1, so onBottom fires.
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastPosition = Math.max(lastPosition, p);
            }
        }
        // With zero items, count - 1 is -1 and would match the unset lastPosition, so an empty
        // list is excluded.
        if (layoutManager != null && layoutManager.getItemCount() > 0
                && lastPosition == layoutManager.getItemCount() - 1) {
            onBottom();
        }
    }

    @Override
    public void onScrolling() {
    }

    @Override
    public void onIdle() {
    }
}
