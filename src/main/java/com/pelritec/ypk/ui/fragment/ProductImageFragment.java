/*
 * Shows a product's detail images in a list, opening a full gallery at the tapped image. The list
 * stays empty until the host calls startToPullImage; fetchData loads nothing. A scroll listener
 * tells the adapter whether the list is moving or idle. resetProduct swaps the product and
 * rebuilds the list only if the images had already been pulled.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.ui.adapter.ProductDetailImagesAdapter;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.custom.sectionlayout.SectionListView;
import com.pelritec.ypk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductImageFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    AQuery aQuery;
    CXProduct mProduct;
    SectionListView imageList;
    ProductDetailImagesAdapter adapter;
    List<String> detailsImage = new ArrayList<>();

    @Override
    protected void setLayoutRes() {
        layoutRes=R.layout.fragment_product_image;
        // The fragment expects a serializable CXProduct under "product".
        mProduct=(CXProduct)getArguments().getSerializable("product");
    }

    @Override
    protected void findViews(View v) {
        aQuery=new AQuery(v);
        imageList=(SectionListView)aQuery.id(R.id.lv_product_image).getView();

    }

    @Override
    protected void setupViews(View parent) {
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();
        aQuery.id(R.id.tv_toolbar_title).text("图片详情").visible();
    }

    @Override
    protected void setListener(View parent) {
        aQuery.id(R.id.ib_left).clicked(getActivity(), "onBackPressed");

        imageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and moving states are passed to the adapter, which is told on every scroll
                // state change.
                if(scrollState==SCROLL_STATE_IDLE){
                    adapter.ListViewStopScrolling();
                }else{
                    adapter.ListViewScrolling();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        imageList.setOnItemClickListener(this);

    }

    @Override
    protected void fetchData(View parent) {
    }


    public void startToPullImage() {
        LogUtils.i("Pull up ! Images is going to be show");
        // Each call builds a new adapter from the current product's detail images.
        adapter = new ProductDetailImagesAdapter(mProduct.getDetailImages());
        imageList.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList, so another List type throws ClassCastException here.
        bundle.putStringArrayList("urls", (ArrayList<String>) mProduct.getDetailImages());
        bundle.putInt("position", position);
        galleryFragment.setArguments(bundle);

        // The gallery replaces the content of bs_root and is put on the back stack, so Back
        // returns to this list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bs_root, galleryFragment)
                .addToBackStack(null)
                .commit();
    }

    /*
        重置当前商品信息
     */
    public void resetProduct(CXProduct product) {
        this.mProduct = product;
        refreshUI();
    }

    private void refreshUI() {
        // A null product keeps the previously stored image list.
        if (mProduct != null) {
            this.detailsImage = mProduct.getDetailImages();
        }
        // Once the images were pulled, the list is pulled again from the new product.
        if (adapter != null && mProduct != null) {
            startToPullImage();
        }
    }

}
