/*
 * Shows a swipeable intro with one centered white TextView per PAGES entry, and a CircleIndicator
 * bound to the same ViewPager. A start button appears only while the last page is selected. Its
 * click reaches aq_start by name through AQuery. aq_start replaces the task with MainActivity and
 * finishes this screen.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.CircleIndicator;

/**
 * 引导页: 首次启动时由 SplashActivity 打开, 翻到最后一页点 "立即体验" 进入 MainActivity
 */
public class IntroActivity extends BaseActivity {
    /**
     * Each entry is one page, and the newline splits it into two lines; the array length drives
     * both getCount and which page shows the start button.
     */
    private static final String[] PAGES = {"精选好货\n批量进货更省心", "库存托管\n随时一键发货", "订单物流\n进度一目了然"};
    AQuery aQuery;
    private ViewPager mViewPager;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_intro);
        // 右滑是翻回上一页, 不是关闭
        setSwipeEnabled(false);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mViewPager = (ViewPager) aQuery.id(R.id.vp_intro).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(mContext);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.WHITE);
                page.setTextSize(22);
                page.setText(PAGES[position]);
                // The TextView itself is the page key, which is why isViewFromObject compares by
                // identity and destroyItem removes the object directly.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((CircleIndicator) aQuery.id(R.id.vp_indicator).getView()).setViewPager(mViewPager);
    }

    @Override
    protected void setListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected fires only when the page changes, so before the first swipe the
                // button keeps its layout visibility.
                aQuery.id(R.id.tv_start).visibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        aQuery.id(R.id.tv_start).clicked(this, "aq_start");
    }

    @Override
    protected void fetchData() {
    }

    /** 和 SplashActivity 一样以新任务打开 MainActivity */
    public void aq_start() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task means back from MainActivity leaves the app instead of returning to
        // the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
