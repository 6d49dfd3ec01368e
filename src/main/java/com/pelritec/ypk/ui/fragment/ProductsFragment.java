/*
 * Shows a paged product list under an auto-scrolling banner header, with a search bar that shrinks
 * into a toolbar as the list scrolls. setupViews builds the banner header and the list callbacks,
 * and fetchData starts the first load. After that, a load starts on pull-to-refresh, or when an
 * upward drag leaves the list at rest on its last row. Product pages of 15 are appended to the
 * shared items list; the adapter displays that list and item clicks index into it. The isLoading,
 * isScroll2Bottom and isLoadingFinish flags decide when another page may be requested. Scroll
 * offsets from the observable list drive the header translations and fades, and an EventBus
 * subscription keeps the cart badge count current.
 */
package com.pelritec.ypk.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXBanner;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRGetProducts;
import com.pelritec.ypk.request.share.CXRGetBanners;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.activity.SearchProductActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.activity.WebActivity;
import com.pelritec.ypk.ui.adapter.CXProductAdapter;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.custom.CircleIndicator;
import com.pelritec.ypk.ui.custom.CycleViewPager;
import com.pelritec.ypk.utils.OtherUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends BaseFragment implements ObservableScrollViewCallbacks,
        CycleViewPager.OnImageClickListener ,View.OnTouchListener{
    // view
    AQuery aQuery;
    /**
     * Spacer view in the layout; it is moved up by the scroll offset so it travels with the list
     * content.
     */
    private View mFlexibleSpaceView;
    /**
     * Scroll distance (180dp) over which the search box slides from its lowest position to the
     * top; updateFlexibleSpaceText clamps the scroll offset to this range.
     */
    private int mFlexibleSpaceHeight;
    private LinearLayout mToolbarView;
    private LinearLayout mGradientLayout;
    private LinearLayout mSearchBox;
    private RelativeLayout mSearchBoxLayout;
    private LinearLayout mSearchTextLayout;

    private ObservableListView mProductListView;
    private CXProductAdapter mAdapter;

    // data
    private List<CXProduct> items = new ArrayList<>();

    /**
     * indicator of the current status
     */
    private boolean isLoading;

    /**
     * scroll to the bottom ,load next page data according this
     */
    private boolean isScroll2Bottom;

    /**
     * advertisement
     */
    private int flexibleSpaceAndToolbarHeight;
    private CycleViewPager mViewPager;
    private CircleIndicator mIndicator;
    private List<CXBanner> mBanners = new ArrayList<>();
    /**
     * Spread width is the screen width minus 16dp on each side, and collapse width is the screen
     * width minus two toolbar heights. The difference between them sets how far the search box
     * narrows.
     */
    private int mSearchBoxSpreadWidth;
    private int mSearchBoxCollapseWidth;
    /**
     * Y offset of the search box when the list is at the top: toolbar height plus flexible space
     * minus the search box height.
     */
    private int mMaxTitleTranslationY;

    // pull to reresh
    private SwipeRefreshLayout mRefreshLayout;

    // no more data to load
    private boolean isLoadingFinish = false;

    private boolean isFirstEnter = true;

    private boolean isToolBarShow = false;

    float startY = 0; // the starting touch event y-value of screen
    float endY = 0; // the ending touch event y-value of screen

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_products;
    }

    @Override
    protected void findViews(View v) {
        aQuery = new AQuery(v);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);
        // Paired with unregister in onDestroy; onEventMainThread only receives events between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupViews(View v) {
        // init the advertisement and product list
        initObservableView(v);

        /**
         * updating progress color for swipe refresh layout
         */
        TypedArray typedArray = getResources().obtainTypedArray(R.array.swipe_refresh_progress_colors);
        int[] colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            // A colour entry that cannot be read falls back to the primary colour; recycle must
            // come only after the last getColor.
            colors[i] = typedArray.getColor(i, getResources().getColor(R.color.primary));
        }
        typedArray.recycle();
        mRefreshLayout.setColorSchemeColors(colors);

        // The badge is filled from the stored count only for a logged-in user; otherwise it
        // changes only when a BuyListEvent arrives.
        if(App.hasLogin()){
            initBuyListCount(BuyListManager.instance().getBuyListItemCateCount(App.getCurrentUser().get_id()));
        }
    }

    @Override
    protected void setListener(View v) {
        // search
        aQuery.id(R.id.ll_search_bg).clicked(this, "aq_search");

        // AQuery finds these handlers by method name, so aq_search and aq_buy_list must stay
        // public and keep their names.
        aQuery.id(R.id.iv_shopping_cart).clicked(this, "aq_buy_list");

        // refresh data listener
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isLoading stops the scroll listener from starting a second load during
                // the refresh. Clearing isLoadingFinish lets a list that had reached its end load
                // again.
                isLoading = true;
                isLoadingFinish = false;
                onRefreshData();
            }
        });

        // set listener on ListView
        mProductListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mAdapter != null) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        mAdapter.ListViewStopScrolling();
                    } else {
                        mAdapter.ListViewScrolling();
                    }

                    // A page is requested only when no load is running, the list is at rest, the
                    // last touch was a long upward drag, and the last visible row is the final
                    // item. Example: with 1 header and 30 items, the last visible position 30
                    // minus 1 equals 30 minus 1.
                    if ((!isLoading)
                            && (scrollState == SCROLL_STATE_IDLE)
                            && isScroll2Bottom
                            && (mProductListView.getLastVisiblePosition()
                            - mProductListView.getHeaderViewsCount()
                            == mAdapter.getCount() - 1)) {
                        isLoading = true;
                        // Clearing the flag makes one drag start at most one load; the next load
                        // needs a new drag.
                        isScroll2Bottom = false;
                        onLoadingData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mProductListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning false lets the list keep handling the touch and scrolling normally.
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY(); // record the starting Y-Value of the event
                        break;
                    case MotionEvent.ACTION_UP:
                        endY = event.getY(); // record the ending Y-Value of the event
                        // A finger moving up more than 300 pixels counts as scrolling toward the
                        // bottom. Example: down at 900 and up at 500 gives 400 and sets the flag;
                        // 900 to 700 gives 200 and clears it.
                        if (startY - endY > 300) {
                            isScroll2Bottom = true;
                        } else {
                            isScroll2Bottom = false;
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void fetchData(View v) {
        // The first load runs from the view's message queue. setIsLoading(true) shows the spinner
        // and blocks the scroll-triggered load until the request answers.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                setIsLoading(true);
                onLoadingData();
            }
        });
    }

    /**
     * Creates the adapter on first use and requests the next page. Banners are fetched only while
     * mBanners is empty, so a failed banner request is retried on the next load.
     */
    public void onLoadingData() {
        initProductView();

        if (mBanners.size() == 0) {
            loadAdvertisement();
        }
    }

    /**
     * Emptying items first makes the next request use offset 0; the adapter is notified so removed
     * rows disappear right away.
     */
    public void onRefreshData() {
        items.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        onLoadingData();
    }

    /**
     * Keeps the isLoading flag and the refresh spinner in step; request callbacks clear both.
     */
    protected void setIsLoading(boolean flag) {
        isLoading = flag;
        mRefreshLayout.setRefreshing(flag);
    }

    // search
    public void aq_search(){
        toActivity(SearchProductActivity.class);
    }

    // buy list
    public void aq_buy_list(){
        if(!App.hasLogin()){
            toActivity(UiLoginActivity.class);
        }else{
            toActivity(BuyListActivity.class);
        }
    }

    private void initObservableView(View v) {
        // init views
        mFlexibleSpaceView = v.findViewById(R.id.flexible_space);

        mSearchBoxLayout = (RelativeLayout) v.findViewById(R.id.ll_root_of_search);
        mSearchTextLayout = (LinearLayout) v.findViewById(R.id.ll_search);
        mGradientLayout = (LinearLayout) v.findViewById(R.id.ll_gradient);
        mSearchBox = (LinearLayout) v.findViewById(R.id.ll_search_bg);
        mToolbarView = (LinearLayout) v.findViewById(R.id.toolbar);

        mProductListView = (ObservableListView) v.findViewById(R.id.lv_product);
        mProductListView.setScrollViewCallbacks(this);

        // init data
        mFlexibleSpaceHeight = OtherUtils.dip2px(getContext(), 180);
        // The same banner_height sizes both the spacer and the banner header view.
        flexibleSpaceAndToolbarHeight = (int) getContext().getResources().getDimension(R.dimen.banner_height);
        // Example: on a 1080-pixel screen where 16dp converts to 48 pixels, the spread width is
        // 984. With a 168-pixel toolbar_height, the collapse width is 1080 - 336 = 744.
        mSearchBoxSpreadWidth = OtherUtils.getScreenWidth(mActivity) - OtherUtils.dip2px(mActivity, 16) * 2;
        mSearchBoxCollapseWidth = OtherUtils.getScreenWidth(mActivity) - (int) getContext().getResources().getDimension(R.dimen.toolbar_height) * 2;
        // The views may not be laid out yet, so these heights can read 0; the global layout
        // listener below computes this again.
        mMaxTitleTranslationY = mToolbarView.getHeight() + mFlexibleSpaceHeight - mSearchBoxLayout.getHeight();
        // These alphas match what updateFlexibleSpaceText computes at scroll offset 0.
        mToolbarView.setAlpha(0);
        mGradientLayout.setAlpha(1);

        // Adds the banner as a list header before initProductView sets the adapter, an order older
        // ListView versions require.
        initAdvertisement();

        // init listview's header height
        mFlexibleSpaceView.getLayoutParams().height = flexibleSpaceAndToolbarHeight;

        // Recomputes the search box's range and the header positions once the views are laid
        // out (their heights read 0 before), using the list's current scroll offset.
        ScrollUtils.addOnGlobalLayoutListener(mSearchBoxLayout, new Runnable() {
            @Override
            public void run() {
                mMaxTitleTranslationY = mToolbarView.getHeight() + mFlexibleSpaceHeight - mSearchBoxLayout.getHeight();
                updateFlexibleSpaceText(mProductListView.getCurrentScrollY());
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateFlexibleSpaceText(scrollY);
        // The banner moves down by half the scroll offset, so it scrolls at half speed. Example:
        // scrollY 200 gives translationY 100.
        ViewHelper.setTranslationY(mViewPager, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Maps the list scroll offset onto the spacer position, the search box position and width, and
     * the toolbar and gradient fades.
     */
    private void updateFlexibleSpaceText(final int scrollY) {

        ViewHelper.setTranslationY(mFlexibleSpaceView, -scrollY);

        int adjustedScrollY = (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceHeight);
        // Example: with a flexible height of 540 and a maximum of 600, scrollY 270 gives 600 * 270
        // / 540 = 300. Any scrollY of 540 or more gives 0, so the box stops at the top.
        int titleTranslationY = (int) (mMaxTitleTranslationY * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight);

        ViewHelper.setTranslationY(mSearchBoxLayout, titleTranslationY);
        // Pivot at the centre so the horizontal scaling shrinks both sides equally.
        ViewHelper.setPivotX(mSearchBox, mSearchBox.getWidth() / 2);

        // Ratio of the scroll to the box's full travel, capped at 1; narrowing and toolbar fade-in
        // both happen between 0.6 and 1.
        float searchBoxZoom = (float) scrollY / mMaxTitleTranslationY;

        if (searchBoxZoom > 1) {
            searchBoxZoom = 1;
        }

        if (searchBoxZoom >= 0.6f) {
            // (zoom - 0.6) * 2.5 runs from 0 to 1, so the scale falls from 1 to collapse/spread.
            // Example: spread 984, collapse 744 and zoom 0.8 give 1 - (240/984) * 0.5 ≈ 0.878. The
            // text shifts right by 120 * 0.5 = 60 pixels.
            ViewHelper.setScaleX(mSearchBox, 1 - (((float) mSearchBoxSpreadWidth - mSearchBoxCollapseWidth) / mSearchBoxSpreadWidth) * (searchBoxZoom - 0.6f) * 2.5f);
            ViewHelper.setTranslationX(mSearchTextLayout, ((mSearchBoxSpreadWidth - mSearchBoxCollapseWidth) / 2) * (searchBoxZoom - 0.6f) * 2.5f);
        } else {
            ViewHelper.setScaleX(mSearchBox, 1);
            ViewHelper.setTranslationX(mSearchTextLayout, 0);
        }

        float toolbarAlpha = 0;
        // Alpha rises linearly from 0 at 0.6 to 1 at 1; zoom 0.8 gives 0.5, and the gradient layer
        // takes the complement.
        if (searchBoxZoom < 0.6) {
            toolbarAlpha = 0;
        } else if (searchBoxZoom > 1) {
            toolbarAlpha = 1;
        } else {
            toolbarAlpha = (searchBoxZoom - (float) 0.6) / 0.4f;
        }

        mToolbarView.setAlpha(toolbarAlpha);
        mGradientLayout.setAlpha(1 - toolbarAlpha);
    }

    private void initProductView() {
        // The adapter is built once around the same items list, and later pages reach it through
        // refreshData.
        if (mProductListView.getAdapter() == null) {
            mAdapter = new CXProductAdapter(items);
            mProductListView.setAdapter(mAdapter);
        }

        // After a page shorter than 15 arrives, no request is made until a refresh clears
        // isLoadingFinish.
        if (!isLoadingFinish) {
            // Offset is the number of items already held: 0 first, then 15, 30 and so on.
            CXRM.get().execute(new CXRGetProducts(15, (items == null || items.size() == 0 ? 0 : items.size())), new CXRequestListener<List<CXProduct>>() {
                @Override
                public void onSuccess(CXRequestBase request, List<CXProduct> result) {
                    setIsLoading(false);
                    // Example: a result of 7 marks the end of the data, while 15 leaves more
                    // loading open; an empty result leaves the list unchanged.
                    if (result.size() < 15) {
                        isLoadingFinish = true;
                    }
                    if (result.size() != 0) {
                        items.addAll(result);
                        mAdapter.refreshData(items);
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    toast(errorMsg);
                    setIsLoading(false);
                }
            });
        }

        // Set again on every load. Positions count header rows, so the header count is subtracted
        // before indexing items; clicks are skipped when isFastDoubleClick returns true.
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!OtherUtils.isFastDoubleClick()) {
                    int headViewCount = mProductListView.getHeaderViewsCount();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", items.get(position - headViewCount));
                    toActivity(ProductDetailActivity.class, bundle);
                }
            }
        });
    }

    private void initAdvertisement() {
        /**
         * inflate view, set params as (ListView.LayoutParams(-1, flexibleSpaceAndToolbarHeight)),
         * add header view of advertisement
         */
        View bannerView = LayoutInflater.from(mActivity).inflate(R.layout.viewpager_show_advertisement, null, false);
        // The height matches the banner dimension used for the header spacer.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, flexibleSpaceAndToolbarHeight);
        bannerView.setLayoutParams(layoutParams);

        mViewPager = (CycleViewPager) bannerView.findViewById(R.id.cvp_detail);
        mIndicator = (CircleIndicator) bannerView.findViewById(R.id.vp_indicator);
        mViewPager.setIndicator(mIndicator);
        mViewPager.setAutoScroll(true);
        mViewPager.setInfinite(true);
        mViewPager.setImageClickListener(this);
        // The pager's touch listener is this fragment's onTouch, which turns pull-to-refresh off
        // while a banner is dragged.
        mViewPager.setOnTouchListener(this);

        mProductListView.addHeaderView(bannerView);
    }

    private void loadAdvertisement() {
        // On failure mBanners stays empty, so the next onLoadingData asks for banners again.
        CXRM.get().execute(new CXRGetBanners(), new CXRequestListener<List<CXBanner>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXBanner> result) {
                // The pager shows only banners that are not hidden, and onImageClick indexes
                // mBanners by pager position, so mBanners keeps only those.
                for (CXBanner banner : result) if (!banner.isHide()) mBanners.add(banner);
                mViewPager.setData(mBanners);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

    private void initBuyListCount(int count){
        // Zero or a negative count hides the badge; a positive count is shown as text.
        if(count > 0){
            aQuery.id(R.id.tv_superscript).visible().text(""+count);
        }else{
            aQuery.id(R.id.tv_superscript).gone();
        }
    }

    @Override
    public void onImageClick(int position) {
        Bundle bundle = new Bundle();
        // position indexes mBanners, the same filtered list given to the pager, with a fixed page
        // title.
        bundle.putSerializable("url",mBanners.get(position).getLink());
        bundle.putSerializable("title","活动详情");
        toActivity(WebActivity.class,bundle);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * EventBus calls this on the main thread for each BaseEvent posted while registered. Only type
     * 2 is handled, cast to BuyListEvent to update the badge.
     */
    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 2:
                initBuyListCount(((BuyListEvent) event).getCount());
                break;
        }
    }

    /**
     * While a finger moves on the banner, pull-to-refresh is off so horizontal swipes are not
     * taken as a refresh. Release or cancel turns it back on, and returning false leaves the event
     * to the pager.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                mRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mRefreshLayout.setEnabled(true);
                break;

            default:
                break;

        }
        return false;
    }
}
