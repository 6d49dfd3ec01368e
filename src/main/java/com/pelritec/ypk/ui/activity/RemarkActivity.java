/*
 * Edits an order remark. It pre-fills the text from "remark_content" in the bundle, and confirming
 * returns the edited text under the same key with RESULT_OK, then closes.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;

/**
 * 备注
 */
public class RemarkActivity extends BaseActivity {
    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_remark);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        aQuery.id(R.id.tv_toolbar_title).visible().text("备注");
        // The confirm action in the toolbar calls aq_save by name.
        aQuery.id(R.id.tv_right).visible().text("确定").clicked(this,"aq_save");
    }

    /**
     * The result uses the same "remark_content" key as the input, so a caller can feed the
     * returned text back in next time.
     */
    public void aq_save(){
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("remark_content",aQuery.id(R.id.et_remark).getText().toString());
        mIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (mBundle != null){
            aQuery.id(R.id.et_remark).text(mBundle.getString("remark_content"));
            // Placing the cursor after the existing text lets the user continue typing at the end.
            aQuery.id(R.id.et_remark).getEditText().setSelection(mBundle.getString("remark_content").length());
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }
}
