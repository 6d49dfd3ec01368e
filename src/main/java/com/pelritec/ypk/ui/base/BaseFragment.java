/*
 * Builds the fragment's view once through the template steps and hands the same root back on later
 * onCreateView calls, so the steps and the first data load do not run again when the view is
 * recreated, for example when coming back from the back stack. The toast and navigation helpers go
 * through the host activity.
 */
package com.pelritec.ypk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelritec.ypk.utils.SpUtils;

/**
 * <ul>
 * <li> Fragment 基类: setLayoutRes -> 加载布局 -> findViews -> setupViews -> setListener -> fetchData</li>
 * <li> 不注册 EventBus, 需要的子类自己注册</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment {
    /** 在 setLayoutRes() 中赋值 */
    protected int layoutRes;
    protected BaseActivity mActivity;
    protected SpUtils mSpUtils;
    /** 根布局只创建一次, 重建视图时直接复用, 模板方法不会重复执行 */
    private View mRootView;

    protected abstract void setLayoutRes();

    protected abstract void findViews(View view);

    protected abstract void setupViews(View view);

    protected abstract void setListener(View view);

    protected abstract void fetchData(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null when the host is not a BaseActivity, and onDetach clears it, so
        // subclasses must check it before use.
        mActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
        mSpUtils = new SpUtils(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On reuse the cached root may still be attached to its old container; it is detached
        // first because a view that has a parent cannot be added to a new one.
        if (mRootView == null) {
            // setLayoutRes must assign layoutRes before inflation reads it.
            setLayoutRes();
            mRootView = inflater.inflate(layoutRes, container, false);
            findViews(mRootView);
            setupViews(mRootView);
            setListener(mRootView);
            fetchData(mRootView);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected void toast(String msg) {
        // getActivity() is null once the fragment is detached, for example when a request finishes
        // after the page was left, so the toast is skipped.
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void toast(@StringRes int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void toActivity(Class<?> clazz) {
        toActivity(clazz, null);
    }

    protected void toActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
