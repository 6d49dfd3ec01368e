/*
 * Shows the answer options of one evaluation question in a GridView, loading a logo for each
 * option by its name. The chosen option indices are kept in a set that may be shared with the
 * caller. onItemClick receives positions offset by one grid row and subtracts that offset before
 * updating the set. For type 0 a click replaces the selection and calls complete, which notifies
 * the listener and asks the hosting EvaluationActivity for the next question; for type 1 a click
 * toggles the index. notifyItemChanged repaints only the clicked cell's mark, and getAnswer turns
 * the set into a JSON answer.
 */
package com.pelritec.ypk.ui.adapter.evaluation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.local.QuestionToShow;
import com.pelritec.ypk.ui.activity.EvaluationActivity;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//品牌图标适配器
public class OptionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Serializable {

    private static final String[] alphabet = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "∂", "ß"};
    /**
     * getItemViewType splits cells by selection, so the grid recycles selected and unselected
     * cells separately; getViewTypeCount returns 2 to match.
     */
    private static final int ITEM_VIEW_TYPE_UNSELECTED = 0;
    private static final int ITEM_VIEW_TYPE_SELECTED = 1;
    /**
     * Logo loading options: cached in memory and on disk, downsampled by an integer factor,
     * decoded as RGB_565, and started after a 100 ms delay.
     */
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * Holds option indices counted from 0 within the option list, without the grid's first-row
     * offset.
     */
    private HashSet<Integer> mSelectedSet;
    private ArrayMap<Integer, String> mSubjectiveAnswers;
    private QuestionToShow mQuestionToShow;
    private OnCompleteListener mOnCompleteListener;


    /**
     * questionToShow must not be null; a null selectedSet is replaced with a new empty set, while
     * a non-null one is used and changed in place.
     */
    public OptionAdapter(Context con, @NonNull QuestionToShow questionToShow, HashSet<Integer> selectedSet) {
        mContext = con;
        mQuestionToShow = questionToShow;
        mSelectedSet = selectedSet == null ? new HashSet<Integer>() : selectedSet;
        mSubjectiveAnswers = new ArrayMap<>();
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(0).
                showImageOnFail(0).
                cacheInMemory(true).
                cacheOnDisk(true).
                imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                bitmapConfig(Bitmap.Config.RGB_565).
                delayBeforeLoading(100).
                build();
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }

    @Override
    public int getCount() {
        return mQuestionToShow.getOptions().size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionToShow.getOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mSelectedSet.contains(position) ? ITEM_VIEW_TYPE_SELECTED : ITEM_VIEW_TYPE_UNSELECTED;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder optionHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_option, null, false);
            // The logo size is fixed when a cell is first inflated: 142dp for up to six options
            // and 90dp for more than six. Recycled cells keep the size they were created with.
            int dimen = OtherUtils.dip2px(mContext, 142);
            int itemCount = getCount();
            if (itemCount > 6) {
                dimen = OtherUtils.dip2px(mContext, 90);
            }
            optionHolder = new ViewHolder(convertView, dimen);
            convertView.setTag(optionHolder);
        } else {
            optionHolder = (ViewHolder) convertView.getTag();
        }
        // AQuery wraps the cell so the selection mark can be looked up by id.
        AQuery aq = new AQuery(convertView);
        String brandName = mQuestionToShow.getOptions().get(position);
        // Spaces are stripped from the option text; the stripped name is both displayed and turned
        // into the logo URL by adding a fixed prefix and suffix.
        brandName = brandName.replace(" ", "");
        ImageLoader.getInstance().displayImage(
                "http://7xnito.com1.z0.glb.clouddn.com/" + brandName + "v1.png", optionHolder.brandLogo, options);
        optionHolder.brandName.setText(brandName);

        // The mark is set from the selection set on every bind, so it is correct whichever
        // recycled cell is used.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_UNSELECTED) {
            aq.id(R.id.iv_mark).gone();
        } else {
            aq.id(R.id.iv_mark).visible();
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //只有在控制整行最上面那部分失效
        if (position < ((GridView) parent).getNumColumns()) {
            // Positions below the column count fall in the grid's first row and are ignored.
            return;
        }
        // With 3 columns, grid position 5 becomes option index 2; the same offset is added back
        // when repainting.
        position = position - ((GridView) parent).getNumColumns();

        switch (mQuestionToShow.getType()) {
            // Single choice: the set holds at most one index, and choosing one moves straight on
            // through complete.
            case 0:
                mSelectedSet.clear();
                mSelectedSet.add(position);
                complete();
                break;

            // Multiple choice: a click toggles the index, and nothing is advanced here.
            case 1:
                if (mSelectedSet.contains(position)) {
                    mSelectedSet.remove(position);
                } else {
                    mSelectedSet.add(position);
                }
                break;
        }
        // For type 0 this repaint runs after complete has already asked for the next question.
        // Other types leave the set unchanged, but the cell is still repainted.
        notifyItemChanged((GridView) parent, position + ((GridView) parent).getNumColumns());

    }

    /**
     * The listener is called before next(), and mContext must be an EvaluationActivity or the cast
     * throws.
     */
    private void complete() {
        if (mOnCompleteListener != null)
            mOnCompleteListener.onComplete();

        //执行一次显示下一题
        ((EvaluationActivity) mContext).next();
    }

    /**
     * Notify that the item of the adapter has changed and update its selection mark if it is visible.
     *
     * @param gridView   the grid showing the options
     * @param index      index of the GridView
     */
    public void notifyItemChanged(GridView gridView, int index) {

        // Cells off screen are skipped; getView sets their mark when they scroll into view.
        if (index < gridView.getFirstVisiblePosition() || index > gridView.getLastVisiblePosition())
            return;

        // Grid children are indexed from the first visible position, so with first visible
        // position 4, grid index 6 is child 2.
        View child = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
        AQuery aq = new AQuery(child);
        // index is a grid position, so the column count is subtracted to get the option index used
        // in the set.
        if (!mSelectedSet.contains(index - gridView.getNumColumns())) {
            aq.id(R.id.iv_mark).gone();
        } else {
            aq.id(R.id.iv_mark).visible();
        }
    }

    /**
     * 获取选择的答案
     *
     * @return 答案
     */
    public JSONObject getAnswer() {

        // Returns null when nothing is selected, when the type is neither 0 nor 1, or when
        // building the JSON fails.
        if (mSelectedSet.size() > 0) {
            JSONObject answers = new JSONObject();
            try {
                answers.
                        put("id", mQuestionToShow.getId()).
                        put("type", mQuestionToShow.getType());

                switch (mQuestionToShow.getType()) {
                    case 0:
                        // Type 0 stores the one selected index as a number; type 1 stores every
                        // index as an array in HashSet iteration order, which is not sorted.
                        answers.put("answer", mSelectedSet.toArray()[0]);
                        return answers;

                    case 1:
                        answers.put("answer", new JSONArray(mSelectedSet));
                        LogUtils.d(answers.toString());
                        return answers;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public interface OnCompleteListener {
        void onComplete();
    }


    private static class ViewHolder {
        ImageView brandLogo;         // 品牌Logo
        TextView brandName;          // 品牌名


        public ViewHolder(View v) {
            brandLogo = (ImageView) OtherUtils.findViewById(v, R.id.iv_brand_logo);
            brandName = (TextView) OtherUtils.findViewById(v, R.id.tv_brand_name);
        }

        /**
         * Sets the logo's width and height to dimen pixels, relying on the layout params the logo
         * got from the inflated XML.
         */
        public ViewHolder(View v, int dimen) {
            this(v);
            brandLogo.getLayoutParams().height = dimen;
            brandLogo.getLayoutParams().width = dimen;
        }
    }
}
