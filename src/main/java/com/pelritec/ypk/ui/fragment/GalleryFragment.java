/*
 * Shows a swipeable set of images, given as URL strings, starting at a given position, with an
 * index indicator and a save button. setLayoutRes reads the urls and position arguments,
 * setupViews builds the pager around them, and onPageSelected keeps currentPos and the indicator
 * in step with swiping. The save button downloads the image at currentPos through FileUtils into
 * Constant.Path.IMAGE_PATH and reports the outcome in a dialog.
 */
package com.pelritec.ypk.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.ui.adapter.GalleryAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.custom.ZoomOutPageTransformer;
import com.pelritec.ypk.ui.custom.photoview.ImageViewPager;
import com.pelritec.ypk.utils.FileUtils;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.List;

/**
 * 画廊fragment页面
 */

public class GalleryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ImageViewPager mGallery;
    private TextView mIndicator;
    private TextView mSaveBtn;
    private GalleryAdapter mAdapter;
    /**
     * Taken from the urls argument in setLayoutRes; the pager, the indicator and saving all index
     * into it.
     */
    List<String> urls;
    /**
     * Index of the page shown now. It starts from the position argument and is updated on every
     * page selection, so saving always targets the visible image.
     */
    int currentPos;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_gallery;
        // Arguments are read here so they are ready when setupViews builds the pager.
        urls = getArguments().getStringArrayList("urls");
        currentPos = getArguments().getInt("position");
    }

    @Override
    protected void findViews(View v) {
        mGallery = (ImageViewPager) v.findViewById(R.id.vp_gallery);
        mIndicator = (TextView) v.findViewById(R.id.tv_indicator);
        mSaveBtn = (TextView) v.findViewById(R.id.tv_save);
    }

    @Override
    protected void setupViews(View v) {
        // Passing true reverses the drawing order of pages while the transformer animates them.
        mGallery.setPageTransformer(true, new ZoomOutPageTransformer());
        // The indicator is one-based; position 2 of 5 URLs, for example, shows 3 and 5 through
        // format_indicator.
        mIndicator.setText(String.format(getString(R.string.format_indicator), currentPos + 1, urls.size()));
        // Keeps up to five pages on each side of the current one alive, so nearby images are not
        // rebuilt when swiping back.
        mGallery.setOffscreenPageLimit(5);
        mAdapter = new GalleryAdapter((BaseActivity) getActivity(), urls);
        mGallery.setAdapter(mAdapter);
        // Jumps to the requested start page after the adapter is attached.
        mGallery.setCurrentItem(currentPos);
    }

    @Override
    protected void setListener(View v) {
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(urls, currentPos);
            }
        });
        mGallery.addOnPageChangeListener(this);
    }

    @Override
    protected void fetchData(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.setText(String.format(getString(R.string.format_indicator), position + 1, urls.size()));
        currentPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void saveImage(List<String> urls, int position) {
        String[] pathSegments = urls.get(position).split("/");
        // The file name is the last path segment of the URL plus .jpg, so .../img/abc gives
        // abc.jpg, and two URLs ending in the same segment map to the same file.
        final String fileName = pathSegments[pathSegments.length - 1] + ".jpg";
        FileUtils.saveFileFromUrl(getContext(), Constant.Path.IMAGE_PATH, fileName, urls.get(position), new FileUtils.CallBack() {
            @Override
            public void onDownLoading() {
                // The button stays disabled while downloading; each of the three outcome callbacks
                // turns it back on.
                mSaveBtn.setEnabled(false);
            }

            @Override
            public void onSuccess() {
                mSaveBtn.setEnabled(true);
                // The dialog is shown only while the fragment still has an activity, since the
                // download may finish after it has left.
                if (getActivity() != null)
                    OtherUtils.alertDialog(getActivity(), null, null, getActivity().getString(R.string.picture_save_success));
            }

            @Override
            public void onError(String errorInfo) {
                LogUtils.d("error", errorInfo);
                mSaveBtn.setEnabled(true);
                if (getActivity() != null)
                    OtherUtils.alertDialog(getActivity(), null, null, getActivity().getString(R.string.picture_save_error));
            }

            @Override
            public void hasDownLoaded() {
                // Reached when FileUtils reports the file as already downloaded; only a notice is
                // shown.
                if (getActivity() != null)
                    OtherUtils.alertDialog(getActivity(), null, null, getActivity().getString(R.string.picture_has_downloaded));
                mSaveBtn.setEnabled(true);
            }
        });
    }
}
