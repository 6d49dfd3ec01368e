/*
 * Shows a product's reviews in a paged list under a header with the average score, a star rating
 * and four filter buttons (all, good, middle, bad) whose labels carry per-kind counts. Checking a
 * button clears items and requests the first page of that kind. Later loads ask for more of the
 * checked kind at an offset equal to items.size(). The type field records the kind last requested,
 * so replies for an earlier kind are discarded. A type 8 event on EventBus updates the header
 * score and reloads the counts and comments.
 */
package com.pelritec.ypk.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXProductInfo;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.CommentEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRGetCommentCount;
import com.pelritec.ypk.request.product.CXRGetComments;
import com.pelritec.ypk.ui.adapter.ProductCommentAdapter;
import com.pelritec.ypk.ui.base.BaseRefreshFragment;
import com.pelritec.ypk.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论显示页面
 */
public class CommentFragment extends BaseRefreshFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Stays true until the first onLoadingData call. That call is skipped because checking the all
     * button in initHeaderView already starts the same request through onCheckedChanged.
     */
    boolean isFirst = true; //第一次进入不加载数据
    View mHeaderView;
    private RadioGroup mGroup;
    private RadioButton mAllCommentBtn;
    private RadioButton mGoodCommentBtn;
    private RadioButton mMiddleCommentBtn;
    private RadioButton mBadCommentBtn;
    private CXProductInfo mInfo;
    /**
     * Replaced from the product argument in initData; its id is used by every comment and count
     * request.
     */
    private CXProduct mProduct = new CXProduct();
    private List<CXComment> items = new ArrayList<>();
    private ProductCommentAdapter mAdapter;
    private int type; //评论列表类型0为全部，1为好评，2为中评，3为差评

    @Override
    protected void initData() {
        // Arguments must be read before initHeaderView, which uses mInfo for the initial score.
        Bundle arg = getArguments();
        if (arg != null) {
            mProduct = (CXProduct) arg.getSerializable("product");
            mInfo = arg.getParcelable("product_info");
        }
        initHeaderView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRefreshData() {
        // Clearing items resets the paging offset to 0 before the counts and the list are fetched
        // again.
        items.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        getCommentCount();
        // On the very first call, onLoadingData only ends the loading state because of isFirst.
        onLoadingData();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void onEventMainThread(BaseEvent baseEvent) {
        switch (baseEvent.getType()) {
            // Type 8 events are cast to CommentEvent, so each one must be that class. The stars
            // are rounded half up by adding 0.5 and truncating, so 3.6 gives 4 and 3.4 gives 3,
            // while the text shows the raw score.
            case 8:
                // Only the header is updated from the event; the mInfo field keeps its old value.
                CXProductInfo info = ((CommentEvent) baseEvent).getmInfo();
                ((TextView) mHeaderView.findViewById(R.id.tv_score)).setText("" + info.getScore());
                ((ProperRatingBar) mHeaderView.findViewById(R.id.prb_comment_score)).setRating((int) (info.getScore() + 0.5f));
                onRefreshData();
                break;
        }
    }

    /**
     * *********************************************** 私有方法 *****************************************************
     */

    /**
     * 初始化评论列表，并处理评论请求回来的逻辑
     */
    @Override
    protected void onLoadingData() {
        //第一次进入不加载数据
        if (isFirst) {
            setIsLoading(false);
            isFirst = false;
            return;
        }
        // Later calls, when more is loaded, fetch the next page of whichever filter is currently
        // checked.
        getDataAccordingId(mGroup.getCheckedRadioButtonId());
    }

    /**
     * 根据id请求结果
     */
    private void getDataAccordingId(int id) {
        //根据选中的评论按钮请求不同类型的评论
        type = 0;
        // An id matching no button leaves type at 0, so the request falls back to all comments.
        switch (id) {
            case R.id.btn_for_all:
                type = 0;
                break;
            case R.id.btn_for_good:
                type = 1;
                break;
            case R.id.btn_for_middle:
                type = 2;
                break;
            case R.id.btn_for_bad:
                type = 3;
                break;
        }
        // Captured so the callback can tell whether the user switched filters before the reply
        // came back.
        final int requestType = type;
        // The offset is items.size(). It is 0 right after a filter switch because onCheckedChanged
        // clears items.
        CXRM.get().execute(new CXRGetComments(mProduct.get_id(), type, items == null || items.size() == 0 ? 0 : items.size()), new CXRequestListener<List<CXComment>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXComment> result) {
                // A reply for a type the user has since left is dropped.
                if (requestType != type) return;
                // Results are appended, so pages accumulate; showTipsAccordingSize then decides
                // between the empty tip and the list.
                items.addAll(result);
                //若请求回来的评论列表不为空则刷新
                if (showTipsAccordingSize(items.size())) {
                    // The adapter is created on the first non-empty result and handed items. Later
                    // pages only notify it, relying on it reading that same list.
                    if (getBaseAdapter() == null) {
                        mAdapter = new ProductCommentAdapter(mActivity);
                        setBaseAdapter(mAdapter);
                        mAdapter.setCommentList(items);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                //无论如何都不再处于加载状态
                setIsLoading(false);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // A failure keeps what is already shown.
                setIsLoading(false);
                toast(errorMsg);
            }
        });
    }

    /**
     * 单独获取实时评论数量
     */
    private void getCommentCount() {
        CXRM.get().execute(new CXRGetCommentCount(mProduct.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // optInt gives 0 for a missing key, and the all label is the sum of the three
                // kinds; for example, 10 good, 2 middle and 1 bad show 13.
                try {
                    //'1'--> 好评, '2'--> 中评, '3'--> 差评
                    int good = result.optInt("1");
                    int middle = result.optInt("2");
                    int bad = result.optInt("3");
                    int all = good + middle + bad;
                    mAllCommentBtn.setText(String.format(getString(R.string.all_count), all));
                    mGoodCommentBtn.setText(String.format(getString(R.string.good_count), good));
                    mMiddleCommentBtn.setText(String.format(getString(R.string.middle_count), middle));
                    mBadCommentBtn.setText(String.format(getString(R.string.bad_count), bad));
                } catch (Exception e) {
                    LogUtils.d("评论数获取错误");
                }
            }

            // A failed count request leaves the labels as they were.
            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 显示提示，并根据不同情况显示不同的提示信息
     *
     * @param size
     * @return
     */
    private boolean showTipsAccordingSize(int size) {
        // Returns false and shows the no-comment tip for size 0; otherwise it hides the tip and
        // returns true.
        boolean hasComments = true;
        if (size == 0) {
            showTips(R.mipmap.ic_no_collection, R.string.find_no_comment);
            hasComments = false;
        } else {
            hideTips();
        }

        return hasComments;
    }

    /**
     * 从activity中添加头标签
     */
    private void initHeaderView() {
        // Inflated with no parent, then added to mHeadTab below.
        mHeaderView = LayoutInflater.from(mActivity).inflate(
                R.layout.header_all_comment, null);
        mGroup = (RadioGroup) mHeaderView.findViewById(R.id.rg_group);
        mAllCommentBtn = (RadioButton) mHeaderView.findViewById(R.id.btn_for_all);
        mGoodCommentBtn = (RadioButton) mHeaderView.findViewById(R.id.btn_for_good);
        mMiddleCommentBtn = (RadioButton) mHeaderView.findViewById(R.id.btn_for_middle);
        // The score text below keeps one decimal by rounding score times 10, so 4.26 becomes 43
        // and then 4.3. The stars use the nearest whole number, here 4, and mInfo must already be
        // set by then.
        mBadCommentBtn = (RadioButton) mHeaderView.findViewById(R.id.btn_for_bad);
        ((TextView) mHeaderView.findViewById(R.id.tv_score)).setText("" + (float) (Math.round(mInfo.getCommentScore() * 10)) / 10);
        ((ProperRatingBar) mHeaderView.findViewById(R.id.prb_comment_score)).setRating((Math.round(mInfo.getCommentScore())));
        //给按钮添加单选监听来实现选中改色和加数据
        mAllCommentBtn.setOnCheckedChangeListener(this);
        mGoodCommentBtn.setOnCheckedChangeListener(this);
        mMiddleCommentBtn.setOnCheckedChangeListener(this);
        mBadCommentBtn.setOnCheckedChangeListener(this);
        // The header goes into the base class's mHeadTab, which is made visible here.
        mHeadTab.setVisibility(View.VISIBLE);
        mHeadTab.addView(mHeaderView);
        // Listeners are attached before this call, so checking all fires onCheckedChanged and
        // requests the first page of all comments.
        mAllCommentBtn.setChecked(true);
        // Counts are requested separately from the list, so the labels fill in whenever that reply
        // arrives.
        getCommentCount();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //修改按钮文字颜色
        if (isChecked) {
            //选中时加载对应类型的评论
            buttonView.setTextColor(getResources().getColor(R.color.white));
            // The checked button gets white text on the primary color. A button being unchecked by
            // the group falls into the else branch and gets the normal text color on a transparent
            // background.
            buttonView.setBackground(new ColorDrawable(getResources().getColor(R.color.primary)));
            // Clearing items resets the offset so the new kind starts from its first page; the
            // adapter is told at once so the old rows vanish.
            items.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            setIsLoading(true);
            // getDataAccordingId stores the new kind in type, so any reply still pending for the
            // old kind is dropped.
            getDataAccordingId(buttonView.getId());
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.general_text_color));
            buttonView.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
    }
}
