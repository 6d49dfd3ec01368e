/*
 * Shows all comments for the product passed in the "product" extra by hosting a CommentFragment
 * that receives the same bundle as its arguments. The toolbar's add button opens
 * AddCommentActivity only for a visible product, a logged-in user, and a server reply granting
 * permission.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRGetCommentAuth;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.CommentFragment;
import com.pelritec.ypk.utils.OtherUtils;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

    AQuery aQuery;

    private CXProduct mProduct;


    private AlertDialog loadingDialog;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_comment);

        // mBundle must already hold a serializable "product", because aq_make_comment reads
        // mProduct without a null check.
        mProduct = (CXProduct) mBundle.getSerializable("product");
        aQuery = new AQuery(this);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();

        aQuery.id(R.id.ib_primary_right).image(R.mipmap.ico_add_comment).visible()
                .clicked(this, "aq_make_comment");
        aQuery.id(R.id.tv_toolbar_title).text(getString(R.string.look_all_comment));

        // A recreated screen gets its list fragment back from the fragment manager.
        if (savedInstanceState != null) return;
        CommentFragment commentFragment = new CommentFragment();
        // The fragment gets the whole incoming bundle, so it sees the same "product" extra.
        commentFragment.setArguments(mBundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, commentFragment)
                .commit();
    }

    public void aq_make_comment() {
        // The checks run in order: a hidden product is refused first, then a logged-out user is
        // sent to login, and only then is the server asked.
        if (mProduct.isHidden()) {
            toast(R.string.unable_to_comment);
        } else if (!App.hasLogin()) { // 如果未登录需要跳转到登录页面
            toActivity(UiLoginActivity.class);
        } else {
            loadingDialog = OtherUtils.makeLoadingDialog(this, null, true, null);
            loadingDialog.show();
            // 先验证是否有评论权限, 验证成功才能进入下一个Activity
            CXRM.get().execute(new CXRGetCommentAuth(mProduct.get_id()), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    loadingDialog.dismiss();
                    // 有评论权限则进入添加评论页面, 否则弹出提示
                    if (result.optBoolean("auth", false)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", mProduct);
                        // The new screen gets the product and an explicit null "comment" entry.
                        bundle.putSerializable("comment", null);
                        toActivity(AddCommentActivity.class, bundle);
                    } else {
                        OtherUtils.alertDialog(CommentActivity.this, null, null,
                                getString(R.string.comment_precondition));
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errCode, String errMsg) {
                    // The loading dialog is closed on both outcomes before any message is shown.
                    loadingDialog.dismiss();
                    toast(errMsg);
                }
            });
        }
    }

    @Override
    protected void setListener() {
        // AQuery invokes the Activity's public onBackPressed by name through reflection.
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
    }

    @Override
    protected void fetchData() {

    }
}
