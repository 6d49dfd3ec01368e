/*
 * Searches products by keyword, with server hot tags as shortcuts. fetchData loads the tags into a
 * four-column grid. The search button, the keyboard's search action and a tag tap all end in
 * aq_search. aq_search hides the keyboard and the tag panel, then shows results in a
 * ProductFragment. The fragment is created with the keyword on the first search and reused
 * afterwards.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXSearchTag;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRGetSearchTag;
import com.pelritec.ypk.ui.adapter.HotSearchAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.ProductFragment;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品: 输入关键词或点热门搜索词, 结果显示在下方的 ProductFragment 里, 点结果进入商品详情
 */
public class SearchProductActivity extends BaseActivity implements HotSearchAdapter.OnRecyclerViewItemClickListener,
        TextView.OnEditorActionListener {
    AQuery aQuery;
    private EditText mSearchText;
    private RecyclerView mHotSearchView;
    /**
     * Replaced by the loaded list; onItemClick positions index into it because the adapter is
     * built from that same list.
     */
    private List<CXSearchTag> mTags = new ArrayList<>();
    /** 第一次搜索时创建, 之后的搜索用 setSearchRegExp 重新加载 */
    private ProductFragment mProductFragment;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_search_product);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mSearchText = aQuery.id(R.id.et_search).getEditText();
        mHotSearchView = (RecyclerView) aQuery.id(R.id.rv_hot_search).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mHotSearchView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_search).clicked(this, "aq_search");
        mSearchText.setOnEditorActionListener(this);
    }

    @Override
    protected void fetchData() {
        CXRM.get().execute(new CXRGetSearchTag(), new CXRequestListener<List<CXSearchTag>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXSearchTag> result) {
                mTags = result;
                mHotSearchView.setAdapter(new HotSearchAdapter(mTags, SearchProductActivity.this));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMessage) {
                toast(errMessage);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Writing the tag into the field and then calling aq_search makes a tag tap behave exactly
        // like a typed search.
        mSearchText.setText(mTags.get(position).getName());
        aq_search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            aq_search();
            // Returning true consumes the search action; other actions return false and keep the
            // default handling.
            return true;
        }
        return false;
    }

    public void aq_search() {
        String keyword = mSearchText.getText().toString().trim();
        // Whitespace-only input trims to empty and only shows a toast.
        if (TextUtils.isEmpty(keyword)) {
            toast("请输入要搜索的商品");
            return;
        }
        OtherUtils.hideKeyBoard(mSearchText);
        // Nothing in this class shows the panel again, so after the first search it stays hidden.
        aQuery.id(R.id.ll_hot_search).gone();
        if (mProductFragment == null) {
            mProductFragment = new ProductFragment();
            Bundle args = new Bundle();
            args.putString("search_keyword", keyword);
            mProductFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_search_result, mProductFragment).commit();
        } else {
            // Later searches reload the existing fragment instead of adding a second one to
            // fl_search_result.
            mProductFragment.setSearchRegExp(keyword);
        }
    }
}
