/*
 * Runs the main tabbed screen: a bottom tab widget, built from parallel name and icon resource
 * arrays, is bound to a view pager whose adapter supplies the pages. When the layout is set, an
 * update check starts, and its token listener can raise the re-login prompt; a "main_dialog" extra
 * raises the same prompt. Selecting the last or second-to-last page while logged in posts a
 * BaseEvent on the EventBus. A second back press within 2000 ms exits the app, and a new intent
 * carrying "main_tab" jumps to page 1.
 */
package com.pelritec.ypk.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.manager.UpdateManager;
import com.pelritec.ypk.ui.adapter.MainTabPagerAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.DepthPageTransformer;
import com.pelritec.ypk.ui.custom.PagerTabWidget;
import com.pelritec.ypk.ui.custom.ScrollableViewPager;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ScrollableViewPager mViewPager;
    private PagerTabWidget mTabWidget;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always count as more than 2000 ms later.
     */
    private long lastMills = 0;
    /**
     * Index of the last tab, set in fetchData from the tab count.
     */
    private int lastPage;
    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_main);

        UpdateManager manager = new UpdateManager(mContext, new UpdateManager.TokenListener() {
            @Override
            public void logout() {
                logoutTips();
            }
        });
        manager.checkUpdate();

        // mBundle must be non-null here, because checkTokenDialog reads it without a check.
        checkTokenDialog();

        swipeEnabled = false;
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mViewPager = (ScrollableViewPager) OtherUtils.findViewById(this, R.id.vp_main_content);
        // A widget that was already found is kept rather than looked up again.
        if (mTabWidget == null) {
            mTabWidget = (PagerTabWidget) OtherUtils.findViewById(this, R.id.ptw_bottom_bar);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initTabs();
        MainTabPagerAdapter pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setOffscreenPageLimit(2);
        // The activity's extras become the arguments of the fragment returned by getItem(0) only.
        pagerAdapter.getItem(0).setArguments(mBundle);
    }

    private void initTabs() {
        String[] tabNames = getResources().getStringArray(R.array.tab_names);
        TypedArray tabIcons = getResources().obtainTypedArray(R.array.tab_icon_resource);
        View v;
        AQuery aq;
        // Stops at the shorter array, so a name or icon without a partner is skipped; for example,
        // 4 names and 3 icons give 3 tabs.
        for (int i = 0; i < tabNames.length && i < tabIcons.length(); i++) {
            v = View.inflate(this, R.layout.main_bottom_tab, null);
            aq = new AQuery(v);
            aq.id(R.id.iv_tab_icon).image(tabIcons.getDrawable(i));
            aq.id(R.id.tv_tab_name).text(tabNames[i]);
            mTabWidget.addTab(v);
        }
        // Recycled only after the loop, once every drawable has been read.
        tabIcons.recycle();
    }

    @Override
    protected void setListener() {
        mViewPager.addOnPageChangeListener(this);
        mTabWidget.bindViewPager(mViewPager);
    }

    @Override
    protected void fetchData() {
        // Needs initTabs to have added the tabs; with 4 tabs, lastPage is 3.
        lastPage = mTabWidget.getTabCount() - 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With 4 tabs, page 3 posts type 6 and page 2 posts type 12, and only when logged in.
        if (position == lastPage && App.hasLogin()) {
            EventBus.getDefault().post(new BaseEvent(6));
        }
        if (position == mTabWidget.getTabCount() - 2 && App.hasLogin()) {
            EventBus.getDefault().post(new BaseEvent(12));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void checkTokenDialog() {
        if (mBundle.getBoolean("main_dialog", false)) {
            logoutTips();
        }
    }

    private void logoutTips() {
        OtherUtils.alertDialog(mContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the prompt opens the login screen; the null negative listener only
                // closes the dialog.
                toActivity(UiLoginActivity.class);
            }
        }, null, "您的登录信息已经过期,是否重新登录 ？");
    }

    @Override
    public void onBackPressed() {
        // Example: a second press 1500 ms after the toast exits; a press 2500 ms later shows the
        // toast again and resets the timer.
        if (System.currentTimeMillis() - lastMills > 2000) {
            toast(R.string.confirm_exit);

            lastMills = System.currentTimeMillis();
        } else {
            App.getInstance().exit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new extras replace mBundle and may be null, which the next check allows for.
        mBundle = intent.getExtras();
        if (mBundle != null && mBundle.getBoolean("main_tab", false)) {
            mTabWidget.setMode(1);
            mViewPager.setCurrentItem(1);
        }
    }
}
