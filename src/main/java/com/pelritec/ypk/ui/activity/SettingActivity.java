/*
 * Settings screen whose rows each run a public aq_ method through AQuery: share dialog, Umeng
 * update check, user agreement and logout. The logout row appears only for a logged-in user.
 * Logging out clears the login, notifies other screens through EventBus and closes this screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.entity.event.UserEvent;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.dialog.ShareDialog;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

/**
 * 设置: 分享应用, 检查更新, 用户协议, 退出登录
 */
public class SettingActivity extends BaseActivity {
    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("设置");
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        // Otherwise the logout row keeps whatever visibility the layout gives it.
        if (App.hasLogin()) {
            aQuery.id(R.id.tv_logout).visible();
        }
    }

    @Override
    protected void setListener() {
        // AQuery 按方法名反射调用, 这些方法必须是 public 且无参数
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_share_app).clicked(this, "aq_share_app");
        aQuery.id(R.id.tv_check_update).clicked(this, "aq_check_update");
        aQuery.id(R.id.tv_user_agreement).clicked(this, "aq_user_agreement");
        aQuery.id(R.id.tv_logout).clicked(this, "aq_logout");
    }

    @Override
    protected void fetchData() {
    }

    public void aq_share_app() {
        // 构造即显示
        new ShareDialog(this);
    }

    public void aq_check_update() {
        // The toast only signals that a check has started; any result comes from the Umeng agent.
        toast("正在检查更新...");
        UmengUpdateAgent.forceUpdate(this);
    }

    public void aq_user_agreement() {
        toActivity(UserAgreementActivity.class);
    }

    /**
     * 清除登录信息; 个人中心收到类型 0 显示未登录界面, 进货清单角标收到数量 0 隐藏
     * (类型 0 用 UserEvent, 因为 UiMeInfoActivity 把类型 0 当 UserEvent 处理)
     */
    public void aq_logout() {
        // Logout runs before the events, so the user posted with UserEvent is what App holds after
        // logging out.
        CXUser.doLogout();
        EventBus.getDefault().post(new UserEvent(0, App.getCurrentUser()));
        EventBus.getDefault().post(new BuyListEvent(2, 0));
        toast("已退出登录");
        finish();
    }
}
