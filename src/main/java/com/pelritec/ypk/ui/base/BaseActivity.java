/*
 * Runs every subclass through a fixed creation order (layout, views, setup, listeners, first data
 * load) after preparing the context, the preferences helper and a never-null extras Bundle, and
 * keeps the activity registered with the default EventBus from onCreate to onDestroy. It also
 * watches touches so that a right swipe from the left edge closes the page, and offers toast and
 * navigation helpers that build explicit intents.
 */
package com.pelritec.ypk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.utils.OtherUtils;
import com.pelritec.ypk.utils.SpUtils;

import de.greenrobot.event.EventBus;

/**
 * <ul>
 * <li> Activity 基类: 模板方法、Bundle、Toast、跳转、EventBus 注册和从左边缘右滑关闭</li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** 启动时的 extras, 没有时是空的 Bundle, 不会为 null */
    protected Bundle mBundle;
    protected BaseActivity mContext;
    protected SpUtils mSpUtils;
    /** 是否允许从左边缘右滑关闭, 在手势发生时读取, 所以子类可以直接改 */
    protected boolean swipeEnabled = true;
    /**
     * mDownX is -1 when the current gesture did not start in the left edge strip; mDownY holds the
     * Y where the gesture went down.
     */
    private float mDownX = -1, mDownY;

    /** 设置布局 (setContentView), 需要的 extras 也可以在这里读 */
    protected abstract void setLayoutView();

    protected abstract void findViews();

    protected abstract void setupViews(Bundle savedInstanceState);

    protected abstract void setListener();

    /** 首次加载数据 */
    protected abstract void fetchData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSpUtils = new SpUtils(this);
        // The Bundle is ready before setLayoutView runs, so subclasses can read extras there
        // without null checks.
        mBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Registration comes before the template methods, so events posted during setup already
        // reach the subclass; onDestroy unregisters it again.
        EventBus.getDefault().register(this);
        setLayoutView();
        findViews();
        setupViews(savedInstanceState);
        setListener();
        fetchData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 子类按需覆盖; 基类注册了 EventBus, 所以这里必须有一个 onEvent 方法
     */
    public void onEventMainThread(BaseEvent event) {
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * 从屏幕左边缘 (24dp 内) 按下, 向右滑过屏幕宽度的 1/3 且以横向为主时关闭当前页面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the 24 dp strip, or with swiping turned off, stores -1 so the
                // following UP cannot close the page.
                mDownX = swipeEnabled && ev.getX() < OtherUtils.dip2px(this, 24) ? ev.getX() : -1;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // Example: on a 1080 px wide screen, a swipe from x = 30 to x = 420 with 100 px
                // vertical drift gives dx = 390, above 360 and above 200, so the page closes; the
                // flag is checked again in case it changed mid-gesture.
                if (mDownX >= 0 && swipeEnabled && dx > OtherUtils.getScreenWidth(this) / 3
                        && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                    mDownX = -1;
                    finish();
                    // Returning true consumes the UP, so the views under the finger do not treat
                    // the swipe as a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void toast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void toast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void toActivity(Class<?> clazz) {
        toActivity(clazz, null);
    }

    public void toActivity(Class<?> clazz, Bundle bundle) {
        startActivity(buildIntent(clazz, bundle));
    }

    public void toActivityForResult(Class<?> clazz, int requestCode) {
        toActivityForResult(clazz, requestCode, null);
    }

    public void toActivityForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(buildIntent(clazz, bundle), requestCode);
    }

    private Intent buildIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
