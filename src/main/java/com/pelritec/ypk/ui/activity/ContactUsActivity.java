/*
 * Contact-us screen that loads the support phone and WeChat ID and lets the user dial the number
 * or copy the ID. When a user is logged in, fetchData first sends an analysis report built from
 * the app version name and that user's buy-list item, then requests the contact details. The two
 * requests run independently, and each reports failure with a toast. Contact values land in
 * TextViews, and the click handlers read them back from there.
 */
package com.pelritec.ypk.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetContact;
import com.pelritec.ypk.request.user.CXRAnalysis;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {
    AQuery aQuery;
    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_contact_us);

    }

    @Override
    protected void findViews() {
        aQuery=new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("联系我们");
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        setSwipeEnabled(true);
    }

    @Override
    protected void setListener() {

        aQuery.id(R.id.ib_left).clicked(this,"onBackPressed");
        aQuery.id(R.id.rl_phone_number).clicked(this,"aq_phone");
        aQuery.id(R.id.rl_wechat).clicked(this,"aq_clip");
    }

    @Override
    protected void fetchData() {
        // analysis dereferences the current user's id, so it may only run while someone is logged
        // in; guests get only the contact request.
        if(App.getCurrentUser()!=null){
            analysis();
        }
        CXRM.get().execute(new CXRGetContact(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                aQuery.id(R.id.tv_phone_number).text(result.optString("phone"));
                aQuery.id(R.id.tv_wechat).text(result.optString("wechat"));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMessage) {
                toast(errMessage);
            }
        });

    }
    //获取版本号
    private String  getVersionName(){
        String version = null;
        try {
            // Prefixing with "" turns a null versionName into the text "null"; if the package
            // lookup throws, the method returns null instead.
            version = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version;

    }
    //统计
    private void analysis() {
        // The report pairs the version name with the buy-list item stored for this user id.
        // Success only shows a toast, and the response body is not used.
        CXRM.get().execute(new CXRAnalysis(getVersionName(), BuyListManager.instance().getBuyListItem(App.getCurrentUser().get_id())), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                toast("已经成功将您的信息发送到后台");
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMessage) {
                toast(errMessage);
            }
        });
    }


    public void aq_phone(){
        // The number is taken from the TextView at tap time, so before the contact request
        // succeeds it is whatever the layout shows.
        OtherUtils.call(ContactUsActivity.this,aQuery.id(R.id.tv_phone_number).getText().toString());
    }
    public void aq_clip(){
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // "contactText" is only the clip's label; the copied content is the text of the WeChat
        // TextView.
        ClipData contactText=ClipData.newPlainText("contactText",aQuery.id(R.id.tv_wechat).getText());
        cm.setPrimaryClip(contactText);
        toast("复制微信号成功");
    }
}
