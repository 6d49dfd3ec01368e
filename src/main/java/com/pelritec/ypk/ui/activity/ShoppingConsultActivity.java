/*
 * Loads question categories with CXRGetConsult and shows them in an ExpandableListView, with one
 * group per category and one child row per question. initConsults turns mCategories into the map
 * lists that SimpleExpandableListAdapter needs, then expands every group. onChildClick maps the
 * tapped position back into mCategories and opens ConsultDetailActivity with that question.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXConsultCategory;
import com.pelritec.ypk.entity.cxobject.CXConsultQuestion;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetConsult;
import com.pelritec.ypk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 购买咨询: 按分类列出常见问题, 点问题进入 ConsultDetailActivity
 */
public class ShoppingConsultActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    AQuery aQuery;
    private ExpandableListView mListView;
    /**
     * Starts empty, so no rows exist until the request succeeds and initConsults runs.
     */
    private List<CXConsultCategory> mCategories = new ArrayList<>();

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_shopping_consult);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mListView = (ExpandableListView) aQuery.id(R.id.elv_consult).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("购买咨询");
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        mListView.setOnChildClickListener(this);
    }

    @Override
    protected void fetchData() {
        CXRM.get().execute(new CXRGetConsult(), new CXRequestListener<List<CXConsultCategory>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXConsultCategory> result) {
                mCategories = result;
                initConsults();
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMessage) {
                toast(errMessage);
            }
        });
    }

    /** 分类是组, 问题是组下的子项, 全部展开 */
    private void initConsults() {
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (CXConsultCategory category : mCategories) {
            // Each row is a one-entry map under "name", the key listed in from, so its text lands
            // in text1 of the row layout.
            groups.add(Collections.singletonMap("name", category.getName()));
            List<Map<String, String>> questions = new ArrayList<>();
            // getConsults() must return a list for every category; a null list would throw here.
            for (CXConsultQuestion question : category.getConsults()) {
                questions.add(Collections.singletonMap("name", question.getQuestion()));
            }
            children.add(questions);
        }
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        mListView.setAdapter(new SimpleExpandableListAdapter(this, groups, android.R.layout.simple_expandable_list_item_1,
                from, to, children, android.R.layout.simple_list_item_1, from, to));
        // Groups are expanded after setAdapter, so every question is visible without tapping a
        // category.
        for (int i = 0; i < groups.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Bundle bundle = new Bundle();
        // groupPosition and childPosition line up with mCategories because groups and children
        // were built in its order.
        bundle.putSerializable("consult", mCategories.get(groupPosition).getConsults().get(childPosition));
        toActivity(ConsultDetailActivity.class, bundle);
        // Returning true marks the click as handled.
        return true;
    }
}
