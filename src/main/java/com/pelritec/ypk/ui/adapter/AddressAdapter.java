/*
 * Binds each address to a row showing phone, name and full address, and passes edit and delete
 * taps on that row to one listener set by the owner. The adapter never changes its own data; what
 * an edit or delete does is left to the listener.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerAdapter;
import com.pelritec.ypk.ui.baseRecycler.BaseRecyclerHolder;

import java.util.Collection;

/**
 * <p>Describe 设置地址适配器
 */
public class AddressAdapter extends BaseRecyclerAdapter<CXAddress> {
    /**
     * 地址操作回调
     */
    private OnOperationClickListener mListener;


    public AddressAdapter(RecyclerView recyclerView, Collection<CXAddress> datas) {
        super(recyclerView, datas, R.layout.item_address_manage);
    }

    /**
     * Must be called before any row can be tapped, because both click handlers call the listener
     * directly.
     */
    public void setOnOperationClickListener(OnOperationClickListener listener){
        mListener = listener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder,final CXAddress item,final int position,boolean isScrolling) {
        holder.setText(R.id.tv_address_phone_number,item.getPhone());
        holder.setText(R.id.tv_address_name,item.getName());
        holder.setText(R.id.tv_address_detail,item.getFullAddress());
        // The item and position are the ones captured at this bind. The handlers are replaced on
        // every bind, so a recycled row reports the address it currently shows.
        holder.getView(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEdit(item,position);
            }
        });
        holder.getView(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDelete(item,position);
            }
        });
    }

    public interface OnOperationClickListener{
        /**
         * 编辑地址
         * @param item
         * @param position 点击的位置
         */
        void onEdit(CXAddress item,int position);

        /**
         * 删除地址
         * @param item
         * @param position 点击的位置
         */
        void onDelete(CXAddress item,int position);
    }

}
