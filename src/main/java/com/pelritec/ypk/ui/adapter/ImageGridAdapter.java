/*
 * Backs a three-column grid of picked image paths followed by an "add" tile, capped at maxCount
 * entries. getCount and getItemViewType together decide whether the extra tile exists: it appears
 * only while fewer than maxCount paths are held, at the index just after the last path. getView
 * sizes each cell from the parent's dimensions. It then binds either the add tile or a picture
 * with a delete button that shrinks imagesPath and refreshes the grid. Callers fill and read the
 * list through getImagesPath, which returns the field itself rather than a copy.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Held paths in display order; each picture cell at grid position i shows the path at index i
     * here.
     */
    List<String> imagesPath = new ArrayList<>();
    private int maxCount;
    private int type;
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_CAMERA = 1;

    /*
       设置最多选取图片
     */
    public ImageGridAdapter(int maxCount, int type) {
        this.maxCount = maxCount;
        this.type = type;
    }

    @Override
    public int getCount() {
        // One extra slot is counted for the add tile while under the cap: with maxCount 3 and two
        // paths the count is 3, and with three paths it stays 3 and the tile is gone.
        return imagesPath.size() < maxCount ? imagesPath.size() + 1 : imagesPath.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile can only sit at index imagesPath.size(), the slot right after the last
        // picture.
        return position < maxCount && position == imagesPath.size() ? TYPE_CAMERA : TYPE_PICTURE; //当到达选取上限最大数量的时候不再显示相机图标

    }

    @Override
    public int getViewTypeCount() {
        // Two view types match the picture and add-tile values that getItemViewType returns.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_image, null);

        }
        //每个gridview宽度确定好就好
        int width = (parent.getWidth() - 10) / 3;
        // Rows are maxCount / 3, and the parent's height is shared among them after subtracting 5
        // pixels plus 5 per row; for maxCount 6 and a 415-pixel parent this gives (415 - 5 - 10) /
        // 2 = 200.
        int height = (parent.getHeight() - 5 - maxCount / 3 * 5) / (maxCount / 3);

        // The computed size replaces whatever layout params a recycled view carried.
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));

        ImageView image = (ImageView) convertView.findViewById(R.id.iv_comment_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        final LinearLayout add_pic_most = (LinearLayout) convertView.findViewById(R.id.ll_add_pic);
        final TextView mMostText = (TextView) convertView.findViewById(R.id.tv_most);
        if (getItemViewType(position) == TYPE_CAMERA) { //没到达选取上限显示添加图标
            delete.setVisibility(View.GONE);
            if( type == 273){
                image.setVisibility(View.GONE);
                add_pic_most.setVisibility(View.VISIBLE);
                image.setImageResource(R.mipmap.ico_camera);

                mMostText.setText("最多六张");
            }else {
                image.setVisibility(View.GONE);
                add_pic_most.setVisibility(View.VISIBLE);
                mMostText.setText("最多三张");

            }
        }
        if (getItemViewType(position) == TYPE_PICTURE) {  //显示照片
            ImageLoader.getInstance().displayImage(imagesPath.get(position), image);
            add_pic_most.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is skipped when the list has already shrunk to this captured
                    // position or below, but the grid is refreshed either way.
                    if (position < imagesPath.size())
                        imagesPath.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public List<String> getImagesPath() {
        return imagesPath;
    }

}
