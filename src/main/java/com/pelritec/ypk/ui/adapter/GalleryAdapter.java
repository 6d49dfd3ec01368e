/*
 * Pages through image URLs, one full-screen PhotoView per page. Each page is inflated on demand in
 * instantiateItem, added to the container and returned as its own key. isViewFromObject matches
 * that key by identity, and destroyItem removes it. Tapping the image calls the activity's
 * onBackPressed. A round progress bar shows loading progress until the current count reaches the
 * total.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.RoundProgressBar;
import com.pelritec.ypk.ui.custom.photoview.PhotoView;
import com.pelritec.ypk.ui.custom.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

/**
 * 画廊适配器
 */
public class GalleryAdapter extends PagerAdapter{

    private BaseActivity mActivity;
    private List<String> urlList;

    public GalleryAdapter(BaseActivity context, List<String> urls){
        mActivity = context;
        this.urlList = urls;
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View relativeLayout = LayoutInflater.from(mActivity).inflate(R.layout.item_gallery, container, false);
        final PhotoView pv = (PhotoView) relativeLayout.findViewById(R.id.pv_picture);
        pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mActivity.onBackPressed();
            }
        });
        final RoundProgressBar rpb = (RoundProgressBar) relativeLayout.findViewById(R.id.rpb_progress);

        //本地加载不变形原图 网络加载固定压缩大小
        String url = urlList.get(position);
        // Only URLs without the file: scheme get the query suffix. Local files load unchanged.
        if(!url.startsWith("file:")){
            url = urlList.get(position) + "?imageView2/2/w/600";
        }
        ImageLoader.getInstance().displayImage(url, pv, null, null, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percent = current / total × 100, truncated. Example: 300 of 1200 gives 25. The
                // bar hides once current equals total.
                if (current != total){
                    rpb.setVisibility(View.VISIBLE);
                    rpb.setCurrent((int)((float)current/total * 100));
                }else{
                    rpb.setVisibility(View.GONE);
                }
            }
        });
        // The page is added to the container and returned as its key, so destroyItem can remove
        // that same view.
        container.addView(relativeLayout, 0);
        return relativeLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
