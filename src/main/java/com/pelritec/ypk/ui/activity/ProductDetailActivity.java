/*
 * Shows one product and lets the user add it to the buy list. It reads the product from the
 * screen's bundle and hosts a detail fragment and an image fragment. On every resume and on
 * pull-to-refresh it reloads the product and its info from the server and pushes the result into
 * both fragments. Each successful reload replaces mProduct, so later click checks see the fresh
 * copy. A confirmed add plays a dot animation toward the cart badge and then posts a type 2 event,
 * which updates the badge count; a type 14 event closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXProductAndInfo;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRGetProductAndInfo;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.AddToCartHelper;
import com.pelritec.ypk.ui.custom.sectionlayout.SectionLayout;
import com.pelritec.ypk.ui.dialog.ChoosePatternDialog;
import com.pelritec.ypk.ui.fragment.ProductDetailFragment;
import com.pelritec.ypk.ui.fragment.ProductImageFragment;
import com.pelritec.ypk.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.greenrobot.event.EventBus;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends BaseActivity {

    AQuery aQuery;

    CXProductAndInfo productAndInfo;

    ProductDetailFragment detailFragment;
    ProductImageFragment imageFragment;

    SectionLayout sectionLayout;
    CXProduct mProduct;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_product_detail);
        aQuery = new AQuery(this);
        // The product must be present under "product": fetchData, updateProduct and both click
        // handlers dereference mProduct before any reload has replaced it.
        mProduct = (CXProduct) mBundle.getSerializable("product");
    }

    @Override
    protected void findViews() {
        sectionLayout = OtherUtils.findViewById(this, R.id.sl_section_layout);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        detailFragment = new ProductDetailFragment();
        imageFragment = new ProductImageFragment();
        // Both fragments receive the same bundle, so they start from the same "product" entry.
        detailFragment.setArguments(mBundle);
        imageFragment.setArguments(mBundle);
        // Pull-to-refresh runs the same reload as onResume; both the success and failure paths end
        // by stopping the spinner.
        detailFragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateProduct();
            }
        });
        // replace, so a recreated screen shows these instead of beside the ones restored
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_product_detail_container,detailFragment)
                .replace(R.id.fl_product_image_container,imageFragment)
                .commit();
        // Guests get a count of 0, which hides the badge in initBuyListCount.
        initBuyListCount(
                App.hasLogin() ? BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id()) : 0);
    }

    @Override
    protected void setListener() {
        sectionLayout.setDragListener(new SectionLayout.PageDragListener() {
            @Override
            public void onDragPre() {

            }

            // Dragging into the next section is what starts image loading in the image fragment.
            @Override
            public void onDragNext() {
                imageFragment.startToPullImage();
            }
        });
        // AQuery binds these clicks by method name, so the public no-argument methods below must
        // keep their exact names.
        aQuery.id(R.id.btn_add_to_buy_list).clicked(this,"aq_put_in_buy_list");
        aQuery.id(R.id.rl_shopping_cart).clicked(this,"aq_to_buy_list");
    }

    @Override
    protected void fetchData() {
        // The product's preInfo notice appears half a second after fetchData, and only when that
        // text is non-empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProduct.getPreInfo() != null && mProduct.getPreInfo().length() != 0)
                    new SweetAlertDialog(ProductDetailActivity.this,SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                            .setTitleText("提示")
                            .setCustomImage(R.mipmap.ic_launcher)
                            .setContentText(mProduct.getPreInfo())
                            .setConfirmText("好的")
                            .show();
            }
        },500);
    }


    /**
     * The checks run in a fixed order: a hidden product is refused even for guests, then guests
     * are sent to login, then an empty price list is refused. Only after all three does the
     * pattern dialog open, and it calls back add2CartAnim.
     */
    public void aq_put_in_buy_list(){
        if (mProduct.isHidden()) {
            toast(R.string.unable_to_buy);
            return;
        }
        if (!App.hasLogin()) toActivity(UiLoginActivity.class);
        else {
            if (mProduct.getPrice().size() == 0) {
                toast(R.string.product_is_empty);
                return;
            }
            Dialog dialog = new ChoosePatternDialog(this, mProduct, new ChoosePatternDialog.Add2CartAnim() {
                @Override
                public void add2Cart() {
                    add2CartAnim();
                }
            });
            dialog.show();
        }

    }

    public void aq_to_buy_list(){
        if (!App.hasLogin()) toActivity(UiLoginActivity.class);
        else toActivity(BuyListActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, including the first, refreshes the data after the user
        // returns from login or the buy list.
        updateProduct();
    }

    /**
     * Animates a dot from 50 px inside the bottom-right corner to the cart badge, curving through
     * a raised midpoint. On a 1080x1920 screen, the start is (1030,1870). With a target of
     * (500,100), the midpoint is ((500+1030)/2, (100+1870)/2 - 1920/4) = (765,505).
     */
    private void add2CartAnim(){
        final int[] start_location = new int[2];
        int fx = OtherUtils.getScreenWidth(this) - 50, fy = OtherUtils.getScreenHeight(this) - 50;
        start_location[0] = fx;
        start_location[1] = fy;

        ImageView animImg = new ImageView(this);
        animImg.setImageResource(R.drawable.circle_orange_bg);
        ViewGroup anim_mask_layout = AddToCartHelper.createAnimLayout(this);
        anim_mask_layout.addView(animImg);
        
        final View v = AddToCartHelper.addViewToAnimLayout(this, anim_mask_layout, animImg, start_location,true);
        // When the helper returns no view, nothing animates and no count event is posted.
        if (v == null) return;
        final View cartView = findViewById(R.id.tv_superscript);
        int[] end_location = new int[2];
        cartView.getLocationInWindow(end_location);
        // The target is the badge centre shifted 16 px left and up.
        int tx = end_location[0] + cartView.getWidth() / 2 - 16, ty = end_location[1] + cartView.getHeight() / 2 - 16;
        int mx = (tx + fx) / 2, my = (ty + fy) / 2 - OtherUtils.getScreenHeight(this)/4;
        AddToCartHelper.startAnimation(v, 0, 0, fx, fy, mx, my, tx, ty, new AddToCartHelper.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                YoYo.with(Techniques.Pulse).duration(300).playOn(cartView);
                // After the flight, the badge pulses and the count is re-read for the current user
                // and posted as type 2, which onEventMainThread turns into a badge update. This
                // path is reached only after the login check in aq_put_in_buy_list, so a current
                // user exists.
                EventBus.getDefault().post(new BuyListEvent(2,
                        BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id())));
            }
        });
    }

    private void updateProduct(){
        // Requests the product and its info by the current id.
        CXRM.get().execute(new CXRGetProductAndInfo(mProduct.get_id()), new CXRequestListener<CXProductAndInfo>() {
            @Override
            public void onSuccess(CXRequestBase request, CXProductAndInfo result) {
                // keep the known id when the response carries none
                if (result.getProduct().get_id() == null || result.getProduct().get_id().length() == 0)
                    result.getProduct().set_id(mProduct.get_id());
                // Keeping the fresh product means the hidden and price checks in
                // aq_put_in_buy_list use server data.
                productAndInfo = result;
                mProduct = productAndInfo.getProduct();
                detailFragment.setRefreshing(false);
                detailFragment.resetProduct(result.getProduct());
                detailFragment.resetInfo(result.getInfo());
                imageFragment.resetProduct(result.getProduct());

            }
            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                detailFragment.setRefreshing(false);
                toast("获取商品详情失败");
            }
        });
    }

    /**
     * A non-zero count is shown as text. Zero makes the badge invisible, which keeps its layout
     * space rather than removing it.
     */
    private void initBuyListCount(int count){
        if (count != 0) aQuery.id(R.id.tv_superscript).visible().text(count + "");
        else aQuery.id(R.id.tv_superscript).invisible();
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Type 2 carries a BuyListEvent whose count refreshes the badge, type 14 closes the
        // screen, and other types are ignored.
        switch (event.getType()){
            case 2:
                initBuyListCount(((BuyListEvent) event).getCount());
                break;
            case 14:
                finish();
                break;
        }
    }
}
