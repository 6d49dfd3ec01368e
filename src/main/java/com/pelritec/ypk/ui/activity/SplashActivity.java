/*
 * Shows the splash screen with a pulsing image, asks the server for online parameters, and after a
 * fixed delay routes to the intro screen or the main screen. The request callback and the delayed
 * routing share only isHideIntros.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetOnlineParams;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.ACache;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Starts true, so intros stay hidden unless a reply says otherwise. A failed request leaves it
     * unchanged.
     */
    private boolean isHideIntros = true;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_splash);
        AQuery aq = new AQuery(this);
        YoYo.with(Techniques.Pulse).duration(10000).playOn(aq.id(R.id.splash_iv_container).getView());
        setSwipeEnabled(false);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {
        CXRM.get().execute(new CXRGetOnlineParams(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // A missing "hide" key counts as true, so only an explicit false shows the intros.
                if (!result.optBoolean("hide", true)) {
                    isHideIntros = false;
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
            }
        });

        // The flag is read when this runs, 1300 ms later, so a reply that arrives after that does
        // not affect routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndStartActivity();
            }
        }, 1300);
    }

    /**
     * 首次启动且未隐藏引导页时进入引导页，否则启动MainActivity
     */
    private void checkAndStartActivity() {
        boolean isFirstStart = mSpUtils.isFirstStart(mContext);
        // On the first start, any stored login and cached data are cleared before routing.
        if (isFirstStart) {
            CXUser.doLogout();
            ACache.getInstance().clear();
        }

        if(isFirstStart && !isHideIntros) {
            toActivity(IntroActivity.class);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task leaves MainActivity as the only activity on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
