/*
 * Runs a questionnaire that shows one question at a time: getQuestions loads the whole question
 * list from the server, and pages are then added to the ViewPager one by one as each answer is
 * given. next stores the current page's answer on mAnswersStack and appends the following
 * question, pre undoes one such step, and submit stores the last answer and hands the whole stack
 * to upLoadAnswers. upLoadAnswers turns each stored JSON answer into a CXAnswer by matching its
 * "id" against the question indexes, then sends the list to the server. The CurrentPoint chain
 * from mHead, mCountOfQuestions, mQuestionToShows and mAnswersStack grow and shrink together, and
 * mIsLoading blocks the buttons while a request runs.
 */
package com.pelritec.ypk.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAnswer;
import com.pelritec.ypk.entity.cxobject.CXQuestion;
import com.pelritec.ypk.entity.local.QuestionToShow;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.evaluation.CXRGetQuestion;
import com.pelritec.ypk.request.evaluation.CXRGetResult;
import com.pelritec.ypk.ui.adapter.evaluation.QuestionAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.ScrollableViewPager;
import com.pelritec.ypk.ui.fragment.QuestionFragment;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评测页面
 */
public class EvaluationActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    AQuery aQuery;
    /**
     * Number of pages now in the pager; setupViews raises it from 0 to 1 for the first question,
     * next adds one and pre removes one, and both move the pager to mCountOfQuestions - 1.
     */
    private int mCountOfQuestions;
    /**
     * Every question returned by the server; next uses the tail index stored in the CurrentPoint
     * chain directly as a position in this list.
     */
    private ArrayList<CXQuestion> mQuestions = new ArrayList<>();
    /**
     * Pages shown so far, given to QuestionAdapter in setupViews; the pages change by editing this
     * list and then calling notifyDataSetChanged.
     */
    private ArrayList<QuestionToShow> mQuestionToShows = new ArrayList<>();
    /**
     * Rebuilt from mAnswersStack on each upload and passed to CXRGetResult.
     */
    private ArrayList<CXAnswer> mAnswersToPush = new ArrayList<>();

    /**
     * One JSON answer per page already passed, in page order: next and submit push, while pre and
     * a failed upload pop; upLoadAnswers reads its "id", "type" and "answer" keys.
     */
    private Stack<JSONObject> mAnswersStack;
    /**
     * Head of a singly linked chain of question indexes that starts at 0; its last node holds the
     * index of the question on the last page.
     */
    private CurrentPoint mHead;
    private ScrollableViewPager mViewPager;
    private QuestionAdapter mQuestionAdapter;
    private ProgressBar mProgressBar;
    private AlertDialog mProgressDialog;
    private boolean mIsLoading;// 是否正在加载或提交

    //是否第一次注册
    private boolean isFirstSignUp = false;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_evaluation);
    }

    @Override
    protected void findViews() {
        this.aQuery = new AQuery(this);
        // Extras are optional here; without them isFirstSignUp stays false and aq_go_main only
        // finishes.
        if (null != mBundle) {
            isFirstSignUp = mBundle.getBoolean("first_sign_up", false);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mAnswersStack = new Stack<>();
        // Counts the first question's page, which getQuestions adds once the list arrives.
        mCountOfQuestions ++;
        // Head node 0 stands for the first question, so getTailIndex returns 0 until next appends
        // a node.
        mHead = new CurrentPoint(0);
        aQuery = new AQuery(this);
        mProgressBar = aQuery.id(R.id.evaluation_pb_loading).getProgressBar();
        mViewPager = (ScrollableViewPager) aQuery.id(R.id.evaluation_vp_content).getView();
        mViewPager.setmScrollable(false);
        mQuestionAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionToShows);
        mViewPager.setAdapter(mQuestionAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void setListener() {
        // AQuery calls the named public no-argument methods by reflection, so next, pre and
        // aq_go_main must keep these exact names and stay public.
        aQuery.id(R.id.evaluation_btn_next).clicked(this, "next");
        aQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_go_main");
        aQuery.id(R.id.evaluation_btn_pre).clicked(this, "pre");
    }

    @Override
    protected void fetchData() {
        getQuestions();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The number shown is the page's getId() plus one, over the total; e.g. a page with id 2
        // out of 12 questions reads 个人评测 第3题/共12题.
        aQuery.id(R.id.titlebar_tv_title_name).text(String.format("个人评测 第%d题/共%d题", mQuestionToShows.get(i).getId() + 1, mQuestions.size()));

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        // Back goes through aq_go_main so that after a first sign-up the main screen is started
        // instead of only closing this one.
        aq_go_main();
    }

    /**
     * 从服务器获取问题列表
     */
    private void getQuestions() {
        // Set before the request so that next, pre and submit ignore taps until the first page is
        // ready; only the success path clears it.
        mIsLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        CXRM.get().execute(new CXRGetQuestion(), new CXRequestListener<List<CXQuestion>>() {
            @Override
            public void onSuccess(CXRequestBase q, List<CXQuestion> result) {
                mQuestions.addAll(result);
                // The first page is built only when more than one question arrives;
                // loadOneQuestion runs on the callback's thread, and the view changes are posted
                // to the UI thread.
                if (mQuestions != null && mQuestions.size() > 1) {
                    mQuestionToShows.add(loadOneQuestion(mQuestions.get(0)));
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mQuestionAdapter.notifyDataSetChanged();
                            onPageSelected(0);
                            mProgressBar.setVisibility(View.GONE);
                            mIsLoading = false;
                        }
                    });
                }
            }

            @Override
            public void onFailed(CXRequestBase q, int e, String s) {
                toast(s);
            }
        });
    }

    /**
     * 回到上一个问题,并弹出栈顶的答案
     */

    public void pre() {
        // Needs at least two pages, which also means the CurrentPoint chain has the two nodes
        // removeTailIndex needs. Each structure drops its last element so they stay in step; e.g.
        // going back from the third page drops that page and the answer stored for the second
        // page, which the next call to next pushes again.
        if (mCountOfQuestions > 1 && !mIsLoading) {
            removeTailIndex();
            mQuestionToShows.remove(mCountOfQuestions - 1);
            mAnswersStack.pop();
            mQuestionAdapter.removeTailFragment();
            mQuestionAdapter.notifyDataSetChanged();
            mCountOfQuestions--;
            mViewPager.setCurrentItem(mCountOfQuestions - 1);
            // The label is reset to 下一题 whatever the question type.
            aQuery.id(R.id.evaluation_btn_next).text("下一题").clicked(this, "next");
        }
    }

    public void next() {
        // Takes the answer from the fragment on the current page, where null means nothing was
        // chosen. Otherwise it pushes the answer and, if a question follows the tail index,
        // appends it, so each call moves one page forward.
        if (!mIsLoading) {
            JSONObject oneAnswer = ((QuestionFragment) mQuestionAdapter
                    .getItem(mViewPager.getCurrentItem())).getAnswer();
            if (oneAnswer == null) {//如果没有选择答案,显示对话框进行提示
                OtherUtils.alertDialog(this,null,null,getString(R.string.no_chosen_answers));
            } else {
                // 如果选择了答案,压入栈中
                mAnswersStack.push(oneAnswer);
                // 下一题的显示
                if (getTailIndex() < mQuestions.size() - 1) {
                    // 读取下一道题目，填充viewPager
                    mQuestionToShows.add(loadOneQuestion(mQuestions.get(getTailIndex() + 1)));
                    // 题目Index 移位
                    addIndex(mQuestions.get(getTailIndex() + 1).getIndex());
                    // Incremented right after addIndex, so pages, chain and count grow together
                    // before the pager jumps to the new last page.
                    mCountOfQuestions++;
                    // 题目数量递增
                    mQuestionAdapter.notifyDataSetChanged();
                    // 通知变化
                    mViewPager.setCurrentItem(mCountOfQuestions - 1);
                }
                // After the step the tail is the question now on screen; e.g. with questions 0 to
                // 2, answering question 1 makes the tail 2, which equals size - 1, so the submit
                // button replaces next.
                int nextIndex = getTailIndex();
                if (nextIndex == mQuestions.size() - 1) {// 判断是否为最后一题
                    // 显示提交按钮
                    aQuery.id(R.id.evaluation_btn_next).invisible();
                    aQuery.id(R.id.evaluation_btn_submit).visible().clicked(this, "submit");
                } else {
                    // Otherwise the next button's label depends on the new page's type: 0 gets the
                    // 选定后 text and any other type the 点击 text. The page is looked up in
                    // mQuestionToShows by the tail index, which treats question index and page
                    // position as the same.
                    aQuery.id(R.id.evaluation_btn_submit).invisible();
                    // 依据问题类型 显示文字
                    if (mQuestionToShows.get(nextIndex).getType() == 0) {
                        aQuery.id(R.id.evaluation_btn_next).visible().text("选定后进入下一题").clicked(this, "next");
                    } else {
                        aQuery.id(R.id.evaluation_btn_next).visible().text("点击进入下一题").clicked(this, "next");
                    }
                }
            }
        }
    }

    /**
     * Reads the last page's answer the same way next does, pushes it, then uploads; any exception
     * escaping upLoadAnswers, including JSONException, is only printed.
     */
    public void submit() {
        if (!mIsLoading) {
            // 答案放进 栈中
            JSONObject oneAnswer = ((QuestionFragment) mQuestionAdapter
                    .getItem(mViewPager.getCurrentItem())).getAnswer();
            if (oneAnswer == null) {// 如果没有选择答案,显示对话框进行提示
                OtherUtils.alertDialog(this,null,null,getString(R.string.no_chosen_answers));
            } else {
                mAnswersStack.push(oneAnswer);
                try {
                    upLoadAnswers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts MainActivity in a fresh task only after a first sign-up; the activity finishes in
     * both cases.
     */
    public void aq_go_main() {
        // 跳转到主页面
        if (isFirstSignUp) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    // 迭代答案;
    // 迭代问题;
    // 增加CXAnswer 点;
    // 上传答案;
    private void upLoadAnswers() throws JSONException {
        // Shows a loading dialog and sets mIsLoading before the request, so the buttons do nothing
        // during the upload.
        if (mAnswersStack != null) {
            mProgressDialog = OtherUtils.makeLoadingDialog(mContext, "正在上传答案...", true,null);
            mProgressDialog.show();
            mIsLoading = true;
            mProgressBar.setVisibility(View.VISIBLE);
            // Built afresh for each submit, so an earlier failed one leaves nothing behind.
            mAnswersToPush.clear();
            // Stack iterates from bottom to top, so the answers go out in the order they were
            // given.
            for (JSONObject oneAnswer : mAnswersStack) {
                CXAnswer answer = new CXAnswer();// new 新答案
                ArrayList<String> tmp = new ArrayList<>();// 新答案数组
                for (CXQuestion oneQuestion : mQuestions) {
                    // Each answer is matched to the question whose getIndex equals its "id", and
                    // that question's get_id is what gets sent. If no question matches, a CXAnswer
                    // with no question id and an empty result is still added.
                    if (oneAnswer.optInt("id") == oneQuestion.getIndex()) {// index
                        // 相等
                        answer.setQuestionId(oneQuestion.get_id());// 设置QuestionID
                        // 判断类型
                        switch ((Integer) oneAnswer.opt("type")) {
                            // Single choice: "answer" holds the option position and the option
                            // text is sent; e.g. answer 2 with options [A, B, C] sends [C].
                            case 0:// case 0 : 正常的单选
                                int index = Integer.parseInt(String.valueOf(oneAnswer.opt("answer")));
                                tmp.add(oneQuestion.getOptions().get(index));// 把存储从本地的opt
                                // 和服务器端的转换
                                break;
                            case 1:
                                // case 1 : 正常的多选
                            case 4:// case 4 : 扩展的多选 与case 1相同
                                // Multiple choice, plain or with a free-text last option: tmp is
                                // replaced by convertUtil's list.
                                tmp = convertUtil(oneAnswer, oneQuestion);
                                break;
                            // Fill-in: the typed text is sent as it is.
                            case 2:// case 2 填空
                                tmp.add(String.valueOf(oneAnswer.opt("answer")));
                                break;
                            case 3:
                                String stringToConvert = String.valueOf(oneAnswer.opt("answer"));
                                // Single choice with free text: a number is an option position,
                                // and anything that does not parse as a number is the typed text,
                                // sent unchanged.
                                try {
                                    tmp.add(oneQuestion.getOptions().get(Integer.parseInt(stringToConvert)));
                                } catch (NumberFormatException e) {
                                    tmp.add(stringToConvert);
                                }
                                break;
                        }
                        // Stops at the first question with a matching index.
                        break; // 如果Index相等. 表示找到问题.则break掉for循环
                    }
                }
                answer.setResult(tmp); // 填写好答案.
                mAnswersToPush.add(answer);// 全部答案 插入
            }
            // 向服务器端出提交
            CXRM.get().execute(new CXRGetResult(mAnswersToPush), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase cxRangeRequest, JSONObject result) {
                    //提示上传成功,确认后回到主页面
                    mIsLoading = false;
                    mProgressBar.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    // The dialog's button leads through aq_go_main, so the screen closes only
                    // after the user confirms.
                    OtherUtils.alertDialog(EvaluationActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            aq_go_main();
                        }
                    }, null, "上传成功", "评测完成,感谢您的参与!", false, "确定");
                }

                @Override
                public void onFailed(CXRequestBase cxRangeRequest, int e, String s) {
                    // Clearing mIsLoading lets the user tap submit again to retry with the same
                    // answers.
                    mIsLoading = false;
                    mProgressBar.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    // The last answer goes back off the stack; submit pushes it again.
                    mAnswersStack.pop();
                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * 类型为1和4的转换
     *
     * @param JSONAnswer
     * @param question
     * @throws JSONException
     */
    private ArrayList<String> convertUtil(JSONObject JSONAnswer, CXQuestion question) throws JSONException {
        // Converts each entry of the "answer" array: numbers become option texts and other strings
        // stay as typed; e.g. options [A, B, 其他] with answer [0, "xyz"] give [A, xyz]. A missing
        // "answer" gives an empty list.
        ArrayList<String> ans = new ArrayList<>();
        JSONArray tmpJSONArray = (JSONArray) JSONAnswer.opt("answer");
        if (tmpJSONArray != null) {
            int length = tmpJSONArray.length();
            for (int i = 0; i < length; i++) {
                String stringToConvert = tmpJSONArray.get(i).toString();
                try {
                    int index = Integer.parseInt(stringToConvert);
                    ans.add(question.getOptions().get(index));
                } catch (NumberFormatException e) {
                    ans.add(stringToConvert);
                }
            }
        }
        return ans;
    }


    /**
     * 加载本地的问题;
     *
     * @param question 需要加载的问题的问题对象;
     */
    private QuestionToShow loadOneQuestion(CXQuestion question) {
        // Copies the options, and for types 2, 3 and 4 marks the last option as the free-text
        // position; e.g. type 3 with four options records position 3. Types 0 and 1 get no
        // free-text position, and any other type keeps the QuestionToShow built from the index
        // alone.
        ArrayList<String> options = new ArrayList<>(); // options
        ArrayList<Integer> subjectiveOptionPositions = new ArrayList<>(); // subjectiveOptionsPositions
        QuestionToShow qusToShow = new QuestionToShow(question.getIndex());
        for (String option : question.getOptions()) {
            options.add(option);
        }
        switch (question.getType()) {
            case 0:// 常规单选问题 决定单选问题返回的格式为 0 1 2 3 4 5
                qusToShow = new QuestionToShow(question.getIndex(), question.getType(), question.getTitle(), options,
                        subjectiveOptionPositions);
                break;
            case 1:// 常规多选问题 多选问题返回的格式为 [1,2,3,4]
                qusToShow = new QuestionToShow(question.getIndex(), question.getType(), question.getTitle(), options,
                        subjectiveOptionPositions);
                break;
            // case 2 : 填空题 答案为字符串
            case 2:
                subjectiveOptionPositions.add((question.getOptions().size() - 1));
                qusToShow = new QuestionToShow(question.getIndex(), question.getType(), question.getTitle(), options,
                        subjectiveOptionPositions);
                break;
            // case 3 : 单选带填空 ,除了单选选项 还多一个填空选项
            // 回答中最后的选项是字符串,其他 答案为 0 1 2 3 4 5
            case 3:
                subjectiveOptionPositions.add((question.getOptions().size() - 1));
                qusToShow = new QuestionToShow(question.getIndex(), question.getType(), question.getTitle(), options,
                        subjectiveOptionPositions);
                break;
            // case 4 : 多选带填空 含义同case 3
            case 4:
                subjectiveOptionPositions.add((question.getOptions().size() - 1));
                qusToShow = new QuestionToShow(question.getIndex(), question.getType(), question.getTitle(), options,
                        subjectiveOptionPositions);
                break;
        }

        return qusToShow;
    }

    /**
     * Cuts off the last node; it reads tmp.next.next, so the chain must have at least two nodes,
     * which pre's count check ensures.
     */
    private void removeTailIndex() {
        CurrentPoint tmp = mHead;
        while (tmp.next.next != null) {
            tmp = tmp.next;
        }
        tmp.next = null;
    }

    /**
     * Walks to the last node and returns its index; when only the head exists, that is 0.
     */
    private int getTailIndex() {
        CurrentPoint tmp = mHead;
        while (tmp.next != null) {
            tmp = tmp.next;
        }
        return tmp.getIndex();
    }

    /**
     * Appends a node at the end; next calls it once for each page it adds.
     */
    private void addIndex(int index) {
        CurrentPoint currentPoint = new CurrentPoint(index);
        CurrentPoint tmp = mHead;
        while (tmp.next != null) {
            tmp = tmp.next;
        }
        tmp.next = currentPoint;
    }

    /**
     * 题目当前点的内部类
     */
    class CurrentPoint {

        /**
         * Question index this node stands for; next is null on the last node.
         */
        private int index;
        public CurrentPoint next;

        public CurrentPoint(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
