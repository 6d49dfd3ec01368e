/*
 * Hosts a CollectionFragment under a toolbar titled with the collections string, with a back
 * button that calls onBackPressed.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.CollectionFragment;

public class CollectionActivity extends BaseActivity {

    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_fragment_container);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(R.string.my_collections);
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        // A recreated screen gets its list fragment back from the fragment manager.
        if (savedInstanceState != null) return;
        // Only a first launch adds the fragment, so a recreated screen does not stack a second
        // copy.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new CollectionFragment()).commit();
    }

    @Override
    protected void setListener() {
        // AQuery calls aq_back by name through reflection, so the method must stay public.
        aQuery.id(R.id.ib_left).clicked(this, "aq_back");
    }

    @Override
    protected void fetchData() {

    }

    /**
     * 返回键
     */
    public void aq_back() {
        onBackPressed();
    }

}
