/*
 * Fills a list of product comments. Each row shows the commenter's avatar and name, or a default
 * avatar and a fixed name when the comment has no user. It also shows an integer star rating, the
 * text, a yyyy-MM-dd date and, when there are images, a grid backed by a CommentImageAdapter.
 * setCommentList swaps the list in. The hosting activity is held only through a weak reference,
 * which is handed on to each image grid adapter.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.pelritec.ypk.ui.custom.CircleImageView;
import com.pelritec.ypk.ui.custom.NoScrollGridView;
import com.pelritec.ypk.utils.SpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.techery.properratingbar.ProperRatingBar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductCommentAdapter extends BaseListViewScrollStateAdapter {

    private List<CXComment> commentList = new ArrayList<>();

    /**
     * Holder of the row currently being bound; it is reassigned on every getView call.
     */
    ViewHolder mBean;
    WeakReference<BaseActivity> reference;
    SpUtils mSpUtils;
    String defaultUserAvatar;

    public ProductCommentAdapter(BaseActivity activity) {
        reference = new WeakReference<>(activity);

        mSpUtils = new SpUtils(App.getInstance());
        // The default avatar URL is the stored "qiniu_url" preference prefix, or a built-in prefix
        // when none is stored, followed by a fixed file name.
        String prefix = mSpUtils.getValue("qiniu_url","http://media-bucket.example/");
        defaultUserAvatar=prefix+"default_avatar_male.png";
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row looks up its child views once and caches them in its tag. A recycled row
        // reuses the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
            mBean = new ViewHolder();
            mBean.mAvatar = (CircleImageView) convertView.findViewById(R.id.civ_user_avatar);
            mBean.mName = (TextView) convertView.findViewById(R.id.tv_username);
            mBean.mRate = (ProperRatingBar) convertView.findViewById(R.id.prb_comment_score);
            mBean.mContent = (TextView) convertView.findViewById(R.id.tv_comment_text_content);
            mBean.mDate = (TextView) convertView.findViewById(R.id.tv_date);
            mBean.mAvatar = (CircleImageView) convertView.findViewById(R.id.civ_user_avatar);
            mBean.mPictures = (NoScrollGridView) convertView.findViewById(R.id.rv_comment_image_content);
            convertView.setTag(mBean);
        } else {
            mBean = (ViewHolder) convertView.getTag();
        }

        if (commentList.get(position).getUser()!=null){
            // A fixed processing query is appended to the user's avatar URL before loading.
            ImageLoader.getInstance().displayImage(commentList.get(position).getUser().getAvatar() + "?imageView2/2/w/100", mBean.mAvatar);
            mBean.mName.setText(commentList.get(position).getUser().getName());
        }else {
            ImageLoader.getInstance().displayImage(defaultUserAvatar, mBean.mAvatar);
            mBean.mName.setText("优品库用户");
        }

        // The score is cast to int, which drops the fraction, so 4.7 shows as 4 stars.
        mBean.mRate.setRating((int) commentList.get(position).getScore());
        mBean.mContent.setText(commentList.get(position).getText());
        // A new formatter is built for each bound row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("zh"));
        Date date = commentList.get(position).getTimestamp();
        mBean.mDate.setText(sdf.format(date));
        // Rows with no images hide the grid. Otherwise a new image adapter is set each time the
        // row binds.
        if (commentList.get(position).getImages().isEmpty()) {
            mBean.mPictures.setVisibility(View.GONE);
        } else {
            mBean.mPictures.setVisibility(View.VISIBLE);
            mBean.mPictures.setAdapter(new CommentImageAdapter(parent.getContext(), commentList.get(position).getImages(), reference));
        }

        return convertView;
    }

    /**
     * The list is replaced by reference without a call to notifyDataSetChanged, so callers must
     * refresh the view themselves.
     */
    public void setCommentList(List<CXComment> commentList) {
        this.commentList = commentList;
    }

    static class ViewHolder {
        private TextView mName, mContent, mDate;
        private CircleImageView mAvatar;
        private NoScrollGridView mPictures;
        private ProperRatingBar mRate;
    }

}
