/*
 * Pager adapter for an image carousel loaded with Universal Image Loader. setUrlList creates one
 * ImageView per URL, plus extra views for the last and first images. In infinite mode with two or
 * more images, getCount adds those two copies around the real pages, and instantiateItem maps
 * positions to them. The first instantiation into a ViewPager attaches a listener. Once a swipe
 * settles on a copy, the listener jumps without animation to the matching real page.
 */
package com.pelritec.ypk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li> 轮播图 Adapter. getViews().get(i) 显示第 i 张图</li>
 * <li> 无限循环模式 (多于一张图时): 首尾各多一页, 第 0 页是最后一张, 最后一页是第一张,
 * 停在这两页时无动画地跳回对应的真实页</li>
 * </ul>
 */
public class CyclePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<ImageView> mViews = new ArrayList<>();
    /**
     * Separate views are needed because a View can have only one parent, and a copy may sit next
     * to its real page.
     */
    private ImageView mFirstCopy, mLastCopy;  // 无限模式首尾的两页
    private boolean isInfinite = false;
    private ViewPager mBoundPager;

    public CyclePagerAdapter(Context context) {
        mContext = context;
    }

    public List<? extends View> getViews() {
        return mViews;
    }

    /**
     * 按 url 重新创建所有页面
     */
    public void setUrlList(List<String> urls) {
        mViews.clear();
        for (String url : urls) {
            mViews.add(createImageView(url));
        }
        if (!urls.isEmpty()) {
            mLastCopy = createImageView(urls.get(urls.size() - 1));
            mFirstCopy = createImageView(urls.get(0));
        }
        notifyDataSetChanged();
    }

    public void setInfinite(boolean infinite) {
        isInfinite = infinite;
        notifyDataSetChanged();
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * With one image there is nothing to wrap to, so infinite mode adds no copy pages.
     */
    private boolean isCycling() {
        return isInfinite && mViews.size() > 1;
    }

    private ImageView createImageView(String url) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        // Three images A, B, C give 5 pages in infinite mode: C copy, A, B, C, A copy.
        return isCycling() ? mViews.size() + 2 : mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        bindPager(container);
        View view;
        if (!isCycling()) {
            view = mViews.get(position);
        } else if (position == 0) {
            view = mLastCopy;
        } else if (position == getCount() - 1) {
            view = mFirstCopy;
        } else {
            view = mViews.get(position - 1);
        }
        // Views are kept and reused, so one may still be attached after a reload; addView throws
        // if the view already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new URLs or
        // a changed mode show at once.
        return POSITION_NONE;
    }

    /**
     * 监听所在的 ViewPager, 滑动停在首尾的复制页时跳回真实页
     */
    private void bindPager(ViewGroup container) {
        // Attaches only one listener per ViewPager, even though instantiateItem calls this for
        // every page.
        if (mBoundPager == container || !(container instanceof ViewPager)) {
            return;
        }
        mBoundPager = (ViewPager) container;
        mBoundPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE || !isCycling()) {
                    return;
                }
                int current = mBoundPager.getCurrentItem();
                if (current == 0) {
                    // With three images, idling on page 0 (the C copy) jumps to page 3 (real C),
                    // and page 4 (the A copy) jumps to page 1.
                    mBoundPager.setCurrentItem(mViews.size(), false);
                } else if (current == getCount() - 1) {
                    mBoundPager.setCurrentItem(1, false);
                }
            }
        });
    }
}
