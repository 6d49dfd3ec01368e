/*
 * Wraps a data list for a RecyclerView: each row is inflated from one layout, bound by the
 * subclass's convert, and given a click handler that reports the row's current data. A scroll
 * listener on the RecyclerView keeps isScrolling current so convert can skip heavy work while the
 * list moves. addData and refresh change the list but do not notify the adapter, so callers notify
 * it afterwards.
 */
package com.pelritec.ypk.ui.baseRecycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <ul>
 * <li> RecyclerView 通用 Adapter, 子类只需实现 convert</li>
 * </ul>
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    protected List<T> realDatas;
    protected final int mItemLayoutId;
    protected boolean isScrolling;
    protected Context cxt;
    private OnItemClickListener listener;

    /**
     * @param v            显示数据的 RecyclerView, 用来跟踪滑动状态
     * @param datas        数据, 可以为 null
     * @param itemLayoutId 每一项的布局
     */
    public BaseRecyclerAdapter(RecyclerView v, Collection<T> datas, @LayoutRes int itemLayoutId) {
        // A List argument is kept as is, so later addData calls also change the caller's list; any
        // other Collection is copied, and null becomes an empty list.
        realDatas = toList(datas);
        mItemLayoutId = itemLayoutId;
        cxt = v.getContext();
        // 用 addOnScrollListener, 不会被列表自己的 setOnScrollListener 替换掉
        v.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both dragging and settling count as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * 绑定一项数据
     *
     * @param isScrolling 列表是否正在滑动
     */
    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerHolder(LayoutInflater.from(cxt).inflate(mItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        convert(holder, realDatas.get(position), position, isScrolling);
        // A new click listener is set on each bind. It reads getAdapterPosition at click time
        // because items inserted or removed since binding shift the captured position, and a
        // removed row reports NO_POSITION and is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, realDatas.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return realDatas.size();
    }

    public Context getContext() {
        return cxt;
    }

    /** 追加数据 */
    public void addData(Collection<T> datas) {
        if (datas != null) {
            realDatas.addAll(datas);
        }
    }

    /** 换成新的数据 (List 直接使用调用者的对象), null 表示清空 */
    public void refresh(Collection<T> datas) {
        realDatas = toList(datas);
    }

    private List<T> toList(Collection<T> datas) {
        if (datas == null) {
            return new ArrayList<>();
        }
        return datas instanceof List ? (List<T>) datas : new ArrayList<>(datas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object data, int position);
    }
}
