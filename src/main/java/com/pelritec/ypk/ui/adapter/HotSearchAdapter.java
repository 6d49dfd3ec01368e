/*
 * Shows hot search tags in a RecyclerView, one text row per tag. Taps are reported by position to
 * the listener given at construction. A null list yields zero items.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXSearchTag;

import java.util.List;

/**
 * 热门搜索
 */
public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.ViewHolder>{

    private List<CXSearchTag> mHotSearchLists;

    /**
     * Called directly on every tap, so it must not be null.
     */
    OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public HotSearchAdapter(List<CXSearchTag> datas,OnRecyclerViewItemClickListener listener) {
        mHotSearchLists = datas;
        mOnRecyclerViewItemClickListener = listener;
    }
    /**
     * Receives the adapter position that was captured when the tapped row was last bound.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mContent.setText(mHotSearchLists.get(position).getName());
        // The listener is rebuilt on every bind so it carries the position this holder is bound to
        // now.
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRecyclerViewItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means onBindViewHolder never runs and never reads the list.
        return mHotSearchLists == null ? 0 : mHotSearchLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mContent;
        public ViewHolder(View itemView) {
            super(itemView);
            mContent = (TextView) itemView.findViewById(R.id.tv_search_content);
        }
    }
}
