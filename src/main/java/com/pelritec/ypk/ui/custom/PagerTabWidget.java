/*
 * A tab strip that stays in step with a ViewPager and recolors tabs between a selected and an
 * unselected color. addTab records each tab view with its name TextView and icon ImageView in
 * three lists kept at matching indices. During a swipe, onPageScrolled blends the colors of the
 * current and next tab from the scroll offset. A tap switches changeMode to CLICK, which skips the
 * blending and lets onPageSelected apply the final colors through setCurrentTab. bindViewPager
 * must be called before taps can move the pager.
 */
package com.pelritec.ypk.ui.custom;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;

import java.util.ArrayList;
import java.util.List;

public class PagerTabWidget extends TabWidget implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Values of changeMode: SCROLL lets onPageScrolled blend colors, and CLICK suppresses the
     * blending until the pager goes idle.
     */
    public static final int SCROLL = 0;
    public static final int CLICK = 1;



    protected ViewPager mViewPager;
    /**
     * Index i here, in mTabNames and in mTabIcons refers to the same tab, and matches the pager's
     * page index.
     */
    protected final List<View> mTabViews = new ArrayList<View>();

    private final List<TextView> mTabNames = new ArrayList<TextView>();
    private final List<ImageView> mTabIcons = new ArrayList<ImageView>();

    @ColorInt
    private int mSelectedColor;
    @ColorInt
    private int mUnselectedColor;
    /**
     * Interpolates ARGB colors channel by channel for the swipe blend.
     */
    ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Previous offset, compared with the new one in onPageScrolled.
     */
    private float mLastOffset = 0F;
    private int changeMode = SCROLL;

    public PagerTabWidget(Context context) {
        super(context);
        init(null);
    }

    public PagerTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagerTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PagerTabWidget);
            // Without attrs both colors stay 0 until a setter is called.
            setSelectedColor(typedArray.getColor(R.styleable.PagerTabWidget_ptw_selectedColor, getResources().getColor(R.color.primary)));
            setUnselectedColor(typedArray.getColor(R.styleable.PagerTabWidget_ptw_unselectedColor, getResources().getColor(R.color.half_grey)));
            typedArray.recycle();
        }
    }

    public void setSelectedColorRes(@ColorRes int id) {
        setSelectedColor(getResources().getColor(id));
    }

    public void setUnselectedColorRes(@ColorRes int id) {
        setUnselectedColor(getResources().getColor(id));
    }

    public void setSelectedColor(@ColorInt int color) {
        mSelectedColor = color;
    }

    public void setUnselectedColor(@ColorInt int color) {
        mUnselectedColor = color;
    }

    /**
     * Each tab view must contain tv_tab_name and iv_tab_icon children; both are looked up once
     * here and cached.
     */
    public void addTab(@NonNull View view) {
        mTabViews.add(view);
        addView(view);
        view.setOnClickListener(this);

        AQuery aq = new AQuery(view);
        mTabNames.add(aq.id(R.id.tv_tab_name).getTextView());
        mTabIcons.add(aq.id(R.id.iv_tab_icon).getImageView());
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);

        // Loops over getChildCount but indexes the cached lists, so every child is expected to
        // have come from addTab.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == index) {
                mTabNames.get(i).setTextColor(mSelectedColor);
                mTabIcons.get(i).setColorFilter(mSelectedColor);
            } else {
                mTabNames.get(i).setTextColor(mUnselectedColor);
                mTabIcons.get(i).setColorFilter(mUnselectedColor);
            }
        }
    }

    public void bindViewPager(@NonNull ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);

        // Starts the pager on the first page only when tabs exist.
        if (getChildCount() > 0) {
            mViewPager.setCurrentItem(0);
        }
    }
    
    public void setMode(int mode) {
    	this.changeMode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mViewPager != null) {
        	// Set before setCurrentItem so the scroll callbacks of this programmatic move skip
        	// blending.
        	changeMode = CLICK;
            // indexOf finds the tapped tab's page; only tab views get this listener.
            mViewPager.setCurrentItem(mTabViews.indexOf(v));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	
    	if (changeMode == CLICK) {
    		return;
    	}
    	
        // evaluate returns a boxed Integer typed as Object, hence the cast. At offset 0.25 the
        // incoming color is a quarter of the way from unselected to selected, and the outgoing
        // color is a quarter of the way from selected back to unselected.
        int medianColorIn = (int) evaluator.evaluate(positionOffset, mUnselectedColor, mSelectedColor);
        int medianColorOut = (int) evaluator.evaluate(positionOffset, mSelectedColor, mUnselectedColor);

        // Both branches tint the next tab the same way; the size check keeps the last page from
        // reaching past the lists.
        if (positionOffset > mLastOffset) {
            if (position < mTabViews.size() - 1) {
                mTabIcons.get(position + 1).setColorFilter(medianColorIn);
                mTabNames.get(position + 1).setTextColor(medianColorIn);
            }
        } else {
            if (position < mTabViews.size() - 1) {
                mTabIcons.get(position + 1).setColorFilter(medianColorIn);
                mTabNames.get(position + 1).setTextColor(medianColorIn);
            }
        }

        // position is the page on the left of the swipe, so it gets the fading color.
        mTabIcons.get(position).setColorFilter(medianColorOut);
        mTabNames.get(position).setTextColor(medianColorOut);

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    	// In SCROLL mode the colors are left to the blending in onPageScrolled, so only taps set
    	// them here.
    	if (changeMode == CLICK) {
    		setCurrentTab(position);
    	}
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    	// Once the pager settles, later swipes blend again.
    	if(state == ViewPager.SCROLL_STATE_IDLE)
    		changeMode = SCROLL;//结束之后恢复
    }
}
