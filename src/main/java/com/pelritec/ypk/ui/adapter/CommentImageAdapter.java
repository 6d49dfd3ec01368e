/*
 * Shows comment image URLs as thumbnails, loading each URL with a fixed query suffix appended. A
 * tap opens a GalleryFragment that receives the whole URL list and the tapped index. The fragment
 * replaces bs_root in the activity held by the weak reference and is added to the back stack, so
 * pressing back returns to the comments. If that activity is gone, the tap does nothing.
 */
package com.pelritec.ypk.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.GalleryFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论图片适配器
 */
public class CommentImageAdapter extends BaseAdapter {
    Context context;
    List<String> dataSet;
    /**
     * Weak, so the adapter does not keep the activity alive. It is checked again on every tap.
     */
    WeakReference<BaseActivity> reference;
    public CommentImageAdapter(Context context, List<String> dataSet, WeakReference<BaseActivity> reference){
        this.context = context;
        this.dataSet = dataSet;
        this.reference = reference;
    }
    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must trigger the redraw.
     */
    public void setDataSet(List<String> dataSet){
        this.dataSet = dataSet;
    }
    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are reused without a holder, so the image view is looked up again on every bind.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        }

        ImageView mPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
        ImageLoader.getInstance().displayImage(dataSet.get(position) + "?imageView2/2/w/200", mPicture);
        // A new listener replaces the old one on each bind, so a recycled row opens the gallery at
        // its current position.
        mPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment fragment = new GalleryFragment();
                Bundle arg = new Bundle();
                // The cast requires the data set to be an ArrayList. The list goes to the fragment
                // under "urls" and the tapped index under "position".
                arg.putStringArrayList("urls", (ArrayList<String>)dataSet);
                arg.putInt("position", position);
                fragment.setArguments(arg);
                if (reference.get() != null){
                    reference.get().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.bs_root, fragment).commit();
                }
            }
        });
        return convertView;
    }
}
