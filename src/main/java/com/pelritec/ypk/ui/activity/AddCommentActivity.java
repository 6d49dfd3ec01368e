/*
 * Screen for writing a product review with a star score and up to six pictures. aq_send rejects
 * empty text and otherwise starts the image upload inherited from BaseUploadActivity. When the
 * upload completes, finishUploaded calls addComment. addComment packs the text, score, uploaded
 * image paths and product id into a CXComment, hands it to the PostImageTextManager service and
 * closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.ui.adapter.ImageGridAdapter;
import com.pelritec.ypk.ui.base.BaseUploadActivity;
import com.pelritec.ypk.utils.OtherUtils;

import io.techery.properratingbar.ProperRatingBar;

public class AddCommentActivity extends BaseUploadActivity {
    AQuery aQuery;
    private EditText commentText;
    private ProperRatingBar ratingBar;
    CXProduct product;


    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_add_comment);
        // The product comes from the launch bundle so setupViews can show its picture;
        // getSerializable yields null if "product" is absent.
        product = (CXProduct) mBundle.getSerializable("product");
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        gridView = (GridView) aQuery.id(R.id.gv_pictures).getView();
        setMaxImages(6);
        adapter = new ImageGridAdapter(maxCount, 273);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();
        aQuery.id(R.id.tv_toolbar_title).text("评论").visible();
        aQuery.id(R.id.iv_product).image(product.getOrderAvatar());
        ratingBar = (ProperRatingBar) aQuery.id(R.id.prb_comment_score).getView();
        commentText = (EditText) aQuery.id(R.id.et_comment).getView();
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_send).clicked(this, "aq_send");
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void fetchData() {
    }

    public void aq_send(){
        String textContent = commentText.getText().toString().trim();
        if(TextUtils.isEmpty(textContent)){
            OtherUtils.alertDialog(this, null, null, getString(R.string.not_input_yet));
            return;
        }else {
            startUpLoad();
        }
    }

    private void addComment(){
        CXComment cxComment = new CXComment();
        // The text is sent untrimmed, although aq_send tested only the trimmed version for
        // emptiness.
        cxComment.setText(commentText.getText().toString());
        cxComment.setScore(ratingBar.getRating());
        // addComment is reached only through finishUploaded, so pathOnQiniu is read after
        // uploading has finished.
        cxComment.setImages(pathOnQiniu);
        cxComment.setProductId(product.get_id());
        Intent intent = new Intent(this, PostImageTextManager.class);
        // The comment travels in the activity's own bundle with post_type 0, so the service also
        // receives every extra this screen was launched with, including the product.
        mBundle.putInt("post_type", 0);
        mBundle.putParcelable("comment", cxComment);
        intent.putExtras(mBundle);
        startService(intent);
        finish();
    }

    @Override
    protected void finishUploaded() {
        addComment();
    }
}
