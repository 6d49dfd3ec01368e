/*
 * Shows one product's detail page: an image carousel, the name, a price area, a tab that switches
 * one list between product info and purchase notes, tags, the comment score and count, and a
 * collect toggle. The product is read from the "product" argument and can be replaced later
 * through resetProduct, which redraws everything through refreshUI. Rating data arrives separately
 * through resetInfo. The collect state is read from and written to the logged-in user's collection
 * list held by App. A refresh listener given by the host is kept in a field and applied whenever
 * the refresh layout exists.
 */
package com.pelritec.ypk.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXProductInfo;
import com.pelritec.ypk.entity.event.UserEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.collections.CXRCollect;
import com.pelritec.ypk.ui.activity.CommentActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.activity.ShoppingConsultActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.adapter.ProductInfoAdapter;
import com.pelritec.ypk.ui.adapter.TagAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.custom.CircleIndicator;
import com.pelritec.ypk.ui.custom.CycleViewPager;
import com.pelritec.ypk.ui.custom.PriceView;
import com.pelritec.ypk.ui.custom.SnapUpView;
import com.pelritec.ypk.ui.custom.sectionlayout.SectionScrollView;
import com.pelritec.ypk.ui.dialog.ShareDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品详情界面。
 */
public class ProductDetailFragment extends BaseFragment
        implements CycleViewPager.OnImageClickListener, ObservableScrollViewCallbacks, ViewPager.OnPageChangeListener {
    private AQuery aQuery;
    private SectionScrollView scrollView;
    private CycleViewPager mImgViewPager;
    private CircleIndicator mIndicator;
    private ListView mInfoListView;
    private GridView mTagGridView;
    private ProductInfoAdapter mInfoAdapter;
    private TagAdapter mTagAdapter;
    private CXProduct mProduct;
    /**
     * Starts as an empty object and resetInfo never stores null, so aq_for_all_comment can pass it
     * on even before any info has arrived.
     */
    private CXProductInfo mInfo = new CXProductInfo();
    /**
     * Set while a collect or uncollect request is pending and cleared in both callbacks, so taps
     * during a request are ignored.
     */
    private boolean isLoading = false; // for collect action
    public static int TAB_INFO = 0;
    public static int TAB_CONFIRM = 1;
    private int type = -1; // 0 -> 商品信息，1 -> 购买须知

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_product_detail;
        // The fragment expects a serializable CXProduct under "product"; later code dereferences
        // mProduct without null checks.
        mProduct = (CXProduct) getArguments().getSerializable("product");
    }

    @Override
    protected void findViews(View v) {
        aQuery = new AQuery(v);
        // This is the custom SwipeRefreshLayout from the sectionlayout package, not the support
        // class used for the listener type.
        refreshLayout = (com.pelritec.ypk.ui.custom.sectionlayout.SwipeRefreshLayout) aQuery.id(R.id.srl_refresh).getView();
        scrollView = (SectionScrollView) aQuery.id(R.id.ssv_product_detail).getView();
        mImgViewPager = (CycleViewPager) aQuery.id(R.id.cvp_detail).getView();
        mIndicator = (CircleIndicator) aQuery.id(R.id.vp_indicator).getView();
        mInfoListView = (ListView) aQuery.id(R.id.lv_data).getView();
        mTagGridView = (GridView) v.findViewById(R.id.gv_tag);
    }

    @Override
    protected void setupViews(View v) {
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();
        aQuery.id(R.id.ib_primary_right).image(R.mipmap.ic_share).visible();
        aQuery.id(R.id.tv_toolbar_title).text("商品详情").visible();

        // Each entry of the colour array is read as a colour, falling back to the primary colour;
        // the TypedArray is recycled once all entries are copied.
        TypedArray ta = getResources().obtainTypedArray(R.array.swipe_refresh_progress_colors);
        int[] array = new int[ta.length()];
        for (int i=0; i < ta.length(); i++) array[i] = ta.getColor(i, getResources().getColor(R.color.primary));
        ta.recycle();
        refreshLayout.setColorSchemeColors(array);
    }

    /**
     * 重置当前商品显示出来的详细信息。
     */
    public void resetProduct(CXProduct product) {
        // refreshUI dereferences the product and the views, so this needs a non-null product and
        // views already found.
        this.mProduct = product;

        // refresh UI
        refreshUI();
    }

    public void resetInfo(CXProductInfo info) {
        // A null info is ignored, and the previous rating stays on screen.
        if (info != null) {
            this.mInfo = info;

            // refresh UI method
            refreshMethod();
        }
    }

    public void refreshUI() {
        // image view pager
        mImgViewPager.setImageClickListener(this);
        mImgViewPager.setIndicator(mIndicator);
        mImgViewPager.setImageUrls(mProduct.getPagerImages());
        // Jumps back to the first image so a new product does not open on the old carousel
        // position.
        mImgViewPager.setCurrentItem(0);

        // product overview view
        aQuery.id(R.id.tv_name).text(mProduct.getName());

        // price part
        initPrice();

        // info and confirm part
        if (currentTab == TAB_INFO) {
            // Redraws whichever tab was active, so swapping the product keeps the selected tab.
            initInfoListView();
        } else {
            initConfirmListView();
        }

        // tag part
        initTag();

        // collect status part
        refreshCollectStatusView();
    }

    private void initSnapUp() {
        aQuery.id(R.id.rl_snap_up_foreshow).gone();

        if (mProduct.getName().contains("传统")) {
            aQuery.id(R.id.rl_snap_up_foreshow).visible();
            aQuery.id(R.id.tv_snap_up_foreshow)
                    .text("4 月 10 日 20:00 疯狂秒杀");
            aQuery.id(R.id.tv_snap_up_foreshow_price)
                    .text(String.format(getString(R.string.format_single_price_number), 1.00f));
            mIndicator.setmIndicatorBackground(R.drawable.ic_grey_circle);
            mIndicator.refreshDrawableState();
        }

        if (mProduct.getName().contains("荧光")) {
            aQuery.id(R.id.pv_price_area).gone();
            SnapUpView snapUpView = (SnapUpView) aQuery.id(R.id.suv_snap_up).visible().getView();
            snapUpView.setSnapUpPrice(1);
            snapUpView.setSnapUpOriginPrice(39.9f);
            snapUpView.setSnapUpTotalCount(100);
            snapUpView.setOnSnapUpStartListener(new SnapUpView.OnSnapUpStartListener() {
                @Override
                public void onStart() {

                }
            });
            snapUpView.startCountDown(System.currentTimeMillis(), System.currentTimeMillis() + 20 * 1000);
        }
    }

    private void refreshMethod() {
        ((ProperRatingBar) aQuery.id(R.id.prb_score).getView())
                .setRating(Math.round(mInfo.getCommentScore()));
        aQuery.id(R.id.tv_score)
                .text("" + (float)(Math.round(mInfo.getCommentScore() * 10)) / 10);
        // A zero count leaves the view as it was; it is only ever made visible here, never hidden.
        if (mInfo.getCommentCount() != 0) {
            aQuery.id(R.id.tv_comment_count).visible()
                    .text(String.format("%d人已评价", mInfo.getCommentCount()));
        }
    }

    @Override
    protected void setListener(View v) {
        // AQuery's clicked(handler, name) finds the named method by reflection, so these handler
        // methods must stay public and keep their names.
        aQuery.id(R.id.btn_product_info).clicked(this, "initInfoListView");
        aQuery.id(R.id.btn_confirm).clicked(this, "initConfirmListView");
        aQuery.id(R.id.ll_action_collect).clicked(this, "aq_action_collect");
        aQuery.id(R.id.ll_comment_entry).clicked(this, "aq_for_all_comment");
        aQuery.id(R.id.ib_left).clicked(getActivity(), "onBackPressed");
        aQuery.id(R.id.ib_primary_right).clicked(this, "aq_action_share");
        scrollView.setScrollViewCallbacks(this);
        mImgViewPager.addOnPageChangeListener(this);

        // The listener may have been given before the views existed; it is applied here in that
        // case.
        if (onRefreshListener != null) {
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    @Override
    protected void fetchData(View v) {

    }

    private void initPrice() {
        PriceView priceView = (PriceView) aQuery.id(R.id.pv_price_area).getView();
        // Every item click, whatever its position, asks the host to add the product to the buy
        // list, and only when the host is ProductDetailActivity.
        priceView.init(mProduct.getPrice());
        priceView.setOnItemClickListener(new PriceView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (getActivity() instanceof ProductDetailActivity) {
                    ((ProductDetailActivity) getActivity()).aq_put_in_buy_list();
                }
            }
        });
    }

    private void initTag() {
        // An empty tag list empties the grid, so no tags of an earlier product stay.
        if (mProduct.getProductTags().size() != 0) {
            mTagAdapter = new TagAdapter(mProduct.getProductTags());
            mTagGridView.setAdapter(mTagAdapter);
        } else {
            mTagGridView.setAdapter(null);
        }
    }

    /**
     * Decides which list refreshUI redraws; it is changed only by the two tab methods.
     */
    private int currentTab = TAB_INFO;
    public void initInfoListView() {
        currentTab = TAB_INFO;
        type = 0;
        // The info list replaces whatever adapter the confirm tab left behind.
        mInfoAdapter = new ProductInfoAdapter(mProduct.getInfo(), ProductInfoAdapter.PRODUCT_INFO);
        // The consult footer belongs only to the confirm tab. It is removed and dropped here, so
        // the next switch to that tab inflates and adds a new one.
        if (mFooterView != null) {
            mInfoListView.removeFooterView(mFooterView);
        }
        mFooterView = null;
        mInfoListView.setAdapter(mInfoAdapter);
        mInfoListView.setFocusable(false);

        // getResources needs an attached fragment, so the tab colours are only restyled while an
        // activity is present.
        if (getActivity() != null) {
            aQuery.id(R.id.btn_product_info)
                    .textColor(getResources().getColor(R.color.white))
                    .background(R.drawable.btn_tab_pressed);
            aQuery.id(R.id.btn_confirm)
                    .textColor(getResources().getColor(R.color.primary_text))
                    .background(R.drawable.btn_tab_normal);
        }
    }

    private View mFooterView;
    public void initConfirmListView() {
        currentTab = TAB_CONFIRM;
        type = 1;
        mInfoAdapter = new ProductInfoAdapter(mProduct.getServices(), ProductInfoAdapter.PRODUCT_CONFIRM);
        // The footer is created and added only once while the confirm tab stays selected, so
        // repeated taps on the tab add no duplicate rows.
        if (mFooterView == null) {
            mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.item_product_confirm, null);
            new AQuery(mFooterView).id(R.id.tv_info).gone()
            .id(R.id.iv_arrow).visible()
            .id(R.id.tv_label).text("购买咨询");
            // Tapping the footer opens the shopping consult screen and assumes the host is a
            // BaseActivity.
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).toActivity(ShoppingConsultActivity.class);
                }
            });
            // The footer is added before setAdapter because older ListView versions only accept
            // footers added before an adapter is set.
            mInfoListView.addFooterView(mFooterView);
        }

        mInfoListView.setAdapter(mInfoAdapter);

        if (getActivity() != null) {
            aQuery.id(R.id.btn_product_info)
                    .textColor(getResources().getColor(R.color.primary_text))
                    .background(R.drawable.btn_tab_normal);
            aQuery.id(R.id.btn_confirm)
                    .textColor(getResources().getColor(R.color.white))
                    .background(R.drawable.btn_tab_pressed);
        }
    }

    public void aq_action_share() {
        new ShareDialog(getContext(), mProduct);
    }

    public void aq_for_all_comment() {
        // The product goes in as Serializable and the info as Parcelable, under the keys the
        // comment screen reads.
        if (mProduct != null && mInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", mProduct);
            bundle.putParcelable("product_info", mInfo);
            toActivity(CommentActivity.class, bundle);
        }
    }

    public void aq_action_collect() {
        // Users who are not logged in are sent to login, and nothing is toggled.
        if (!App.hasLogin()) {
            toActivity(UiLoginActivity.class);
        } else if (!isLoading) {
            isLoading = true;
            // 传递是否收藏的状态，利于UI的改变
            final boolean willCollect = !App.getCurrentUser().getCollections().contains(mProduct.get_id());
            // The icon flips at once, before the server replies; onFailed flips it back.
            if (willCollect) setCollected();
            else setUnCollected();
            CXRM.get().execute(new CXRCollect(willCollect, mProduct.get_id()),
                    new CXRequestListener<JSONObject>() {
                        @Override
                        public void onSuccess(CXRequestBase request, JSONObject result) {
                            isLoading = false;
                            // 修改当前产品收藏状态，同时更改用户对应的收藏 list
                            if (willCollect) {
                                // The local list changes only after the server accepts the change.
                                // It is then cached, the view is redrawn from it, and a user event
                                // is posted for other listeners.
                                App.getCurrentUser().getCollections().add(mProduct.get_id());
                            } else {
                                App.getCurrentUser().getCollections().remove(mProduct.get_id());
                            }
                            App.getCurrentUser().save2Cache();
                            refreshCollectStatusView();
                            EventBus.getDefault().post(new UserEvent(0, App.getCurrentUser()));
                        }

                        @Override
                        public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                            isLoading = false;
                            toast(errorMsg);
                            // Restores the icon to the state it had before the tap.
                            if (willCollect) setUnCollected();
                            else setCollected();
                        }
                    });
        }
    }

    private void refreshCollectStatusView() {
        // Logged-out users always see the uncollected icon.
        if (!App.hasLogin()) {
            setUnCollected();
        } else {
            if (App.getCurrentUser().getCollections().contains(mProduct.get_id())) {
                setCollected();
            } else {
                setUnCollected();
            }
        }
    }

    private void setCollected() {
        aQuery.id(R.id.iv_collect_product).getImageView().setImageResource(R.mipmap.ic_collected);
        aQuery.id(R.id.tv_collect_product).text("取消");
    }
    private void setUnCollected() {
        aQuery.id(R.id.iv_collect_product).getImageView().setImageResource(R.mipmap.ic_collect);
        aQuery.id(R.id.tv_collect_product).text("收藏");
    }

    @Override
    public void onImageClick(int position) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // The image list is cast to ArrayList, so this throws ClassCastException if getPagerImages
        // returns another List type.
        bundle.putStringArrayList("urls", (ArrayList<String>) mProduct.getPagerImages());
        bundle.putInt("position", position);
        galleryFragment.setArguments(bundle);

        // The gallery replaces the content of bs_root and is put on the back stack, so Back
        // returns to this page.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bs_root, galleryFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Add By Scroll View
     */

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // scroll image
        ViewHelper.setTranslationY(mImgViewPager, scrollY / 2);
    }

    /**
     * Touch callbacks of the scroll view need no handling; only onScrollChanged moves the
     * carousel, at half the scroll distance (300 px of scroll shifts it 150 px).
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * add by Refresh Layout
     */
    private com.pelritec.ypk.ui.custom.sectionlayout.SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * Works before or after the views exist: the listener is stored and setListener applies it
     * later if refreshLayout is still null.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.onRefreshListener = listener;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    /**
     * When the layout does not exist yet, the request is dropped rather than stored.
     */
    public void setRefreshing(final boolean state) {
        if (refreshLayout != null) {
            // Posted to the view's queue, so it runs on the UI thread after pending layout work.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(state);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is disabled while images are dragged, so a horizontal swipe is not taken
        // for a refresh.
        refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
