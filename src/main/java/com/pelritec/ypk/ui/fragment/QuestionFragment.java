/*
 * Shows one evaluation question and later packs the user's answer as JSON. The host passes the
 * question through setmQuestionToShow, which also stores it in the arguments. onCreateView then
 * builds either a text-entry layout or a grid of options under a header, and getAnswer reads from
 * whichever was built. For choice questions OptionAdapter both supplies the grid and handles its
 * clicks.
 */
package com.pelritec.ypk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.local.QuestionToShow;
import com.pelritec.ypk.ui.adapter.evaluation.OptionAdapter;
import com.pelritec.ypk.ui.custom.HeaderGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment{
	/*======属性=======*/
	private QuestionToShow mQuestionToShow;
    private OptionAdapter mOptionAdapter;
    private HeaderGridView mGridView;
    private AQuery mAQuery;
    /*======方法=======*/
    /* 生命周期方法 ------------------------------------------------ */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // setmQuestionToShow also keeps the question in the arguments, so a fragment the system
        // recreates reads it back here. A fill-in-the-blank question shows a text field; every
        // other type shows options.
        if(mQuestionToShow == null) mQuestionToShow = (QuestionToShow) getArguments().getSerializable("question");
        if(mQuestionToShow.getType() == QuestionToShow.TYPE_FILL_IN_BLANK){
            v = inflater.inflate(R.layout.fragment_question_fill,container,false);
            mAQuery = new AQuery(v);
            mAQuery.id(R.id.evaluationheader_tv_text).text(mQuestionToShow.getContent());
        }else{

            v = inflater.inflate(R.layout.fragment_question_choice, container, false);
            mAQuery = new AQuery(v);
            View header = inflater.inflate(R.layout.header_evaluation,null);
            String title = mQuestionToShow.getContent();
            // Exactly one full-width bracket splits the title: "Question（note）" becomes title
            // "Question" and subtitle "（note）". With no bracket or several, the whole text stays
            // as the title and the subtitle view keeps its layout text.
            String[] titles = title.split("（");
            String subTitle = null;
            if(titles.length == 2){
                title = titles[0];
                subTitle = "（" + titles[1];
            }

            AQuery headerQuery = new AQuery(header);
            headerQuery.id(R.id.evaluationheader_tv_text).text(title);
            if(subTitle != null){
                headerQuery.id(R.id.evaluationheader_tv_subtext).text(subTitle);
            }
            mGridView = (HeaderGridView) mAQuery.id(R.id.questionchoice_gv_options).getView();

            mGridView.addHeaderView(header);

            // An adapter from an earlier view is reused rather than replaced when the view is
            // rebuilt.
            if(mOptionAdapter == null){
                mOptionAdapter = new OptionAdapter(getActivity(),mQuestionToShow,null);
            }
            // Exactly two options use two columns; every other count uses three.
            if(mQuestionToShow.getOptions().size() == 2){
                mGridView.setNumColumns(2);
            }else{
                mGridView.setNumColumns(3);
            }
            mGridView.setAdapter(mOptionAdapter);

            mGridView.setOnItemClickListener(mOptionAdapter);
        }

        return v;
    }

    /* 普通方法 ------------------------------------------------ */
    //--set方法
    public void setmQuestionToShow(QuestionToShow mQuestionToShow) {
        this.mQuestionToShow = mQuestionToShow;
        // Call this before the fragment is added, since Fragment refuses new arguments once its
        // state is saved.
        Bundle args = new Bundle();
        args.putSerializable("question", mQuestionToShow);
        setArguments(args);
    }

    //--将答案封装成JSONObject
    public JSONObject getAnswer(){
        // Requires the view to exist. Choice answers come from the adapter. A fill-in that is empty
        // once trimmed returns null; otherwise the answer is trimmed.
        if(mQuestionToShow.getType() != QuestionToShow.TYPE_FILL_IN_BLANK){
            return mOptionAdapter.getAnswer();
        }else if(TextUtils.isEmpty(mAQuery.id(R.id.questionfill_et_text).getText().toString().trim())){
            return null;
        }else{
           JSONObject answer = new JSONObject();
            try {
                // The result holds the keys id, type and answer.
                answer.put("id",mQuestionToShow.getId())
                        .put("type",mQuestionToShow.getType());
                answer.put("answer",mAQuery.id(R.id.questionfill_et_text).getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return answer;
        }
    }
}
