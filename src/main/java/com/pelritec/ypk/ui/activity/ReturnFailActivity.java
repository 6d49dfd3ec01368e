/*
 * Collects a text reason and up to three pictures after a rejected return. findViews wires the
 * picture grid from BaseUploadActivity's fields and takes the order from the launch bundle.
 * aq_send checks the text and calls startUpLoad. finishUploaded passes the order, text and
 * uploaded paths to PostImageTextManager and closes the page.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.ui.adapter.ImageGridAdapter;
import com.pelritec.ypk.ui.base.BaseUploadActivity;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;

/**
 * 退货申请被拒后补充退货理由 (最多三张图), 由 PostImageTextManager 以 post_type 4 发送
 */
public class ReturnFailActivity extends BaseUploadActivity {
    AQuery aQuery;
    CXOrder order;
    private EditText returnText;

    @Override
    protected void setLayoutView() {
        // 与申请退货同一布局, 不用其中的邮费和收货/退换选项
        setContentView(R.layout.activity_return);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        gridView = (GridView) aQuery.id(R.id.gv_pictures).getView();
        setMaxImages(3);
        adapter = new ImageGridAdapter(maxCount, 274);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        returnText = aQuery.id(R.id.et_comment).getEditText();
        // The order must be in the launch bundle: finishUploaded reads its id, which throws if
        // order is null.
        order = (CXOrder) mBundle.getSerializable("order");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(R.string.append_return_reason);
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();
        aQuery.id(R.id.et_express_fee).gone();
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_send).clicked(this, "aq_send");
    }

    @Override
    protected void fetchData() {
    }

    public void aq_send() {
        // The text is trimmed first, so a reason made only of spaces is rejected with a dialog
        // before any upload starts.
        if (TextUtils.isEmpty(returnText.getText().toString().trim())) {
            OtherUtils.alertDialog(this, null, null, getString(R.string.not_input_return_reason));
            return;
        }
        startUpLoad();
    }

    /** 图片已上传, 交给服务发送, 本页关闭 */
    @Override
    protected void finishUploaded() {
        Intent intent = new Intent(this, PostImageTextManager.class);
        Bundle bundle = new Bundle();
        bundle.putInt("post_type", 4);
        bundle.putSerializable("order", order);
        bundle.putString("order_id", order.get_id());
        bundle.putString("text", returnText.getText().toString().trim());
        // The cast holds only if pathOnQiniu is an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        bundle.putStringArrayList("urls", (ArrayList<String>) pathOnQiniu);
        intent.putExtras(bundle);
        startService(intent);
        // Sending continues in the service after this finish, so the page closes without waiting
        // for the result.
        finish();
    }
}
