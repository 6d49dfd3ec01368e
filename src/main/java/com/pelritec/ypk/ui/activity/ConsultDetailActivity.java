/*
 * Shows one consultation question with its answer and lets the user reach support by phone or
 * WeChat. The question arrives in the launch bundle. The support phone and WeChat ID come later
 * from a contact request started in fetchData, and they are written straight into TextViews. Both
 * click handlers read their values back from those TextViews, so they act on whatever text is
 * shown when the user taps. The single AQuery field is built in findViews and must exist before
 * setupViews and setListener use it.
 */
package com.pelritec.ypk.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXConsultQuestion;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetContact;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import org.json.JSONObject;

public class ConsultDetailActivity extends BaseActivity {
    AQuery aQuery;
    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_consult_detail);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        aQuery.id(R.id.tv_toolbar_title).visible().text("问题详情");
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The launching screen must put a CXConsultQuestion under the key "consult"; if it is
        // absent, getSerializable returns null and the next line throws.
        CXConsultQuestion consult= (CXConsultQuestion) mBundle.getSerializable("consult");
        aQuery.id(R.id.tv_name).text(consult.getQuestion());
        aQuery.id(R.id.tv_answer).text(consult.getAnswer());
    }

    @Override
    protected void setListener() {
        // AQuery binds these handlers by method name through reflection, so each string must match
        // a public method of this class; renaming aq_phone or aq_wechat without updating these
        // strings breaks the click.
        aQuery.id(R.id.ib_left).clicked(this,"onBackPressed");
        aQuery.id(R.id.rl_phone).clicked(this,"aq_phone");
        aQuery.id(R.id.rl_wechat).clicked(this,"aq_wechat");
    }

    @Override
    protected void fetchData() {
        getContactPhoneAndResponseInfo();
    }

    //获取联系电话和客服微信号
    private void getContactPhoneAndResponseInfo(){
        CXRM.get().execute(new CXRGetContact(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // optString yields an empty string when a key is missing, so a partial response
                // leaves that field blank instead of failing.
                aQuery.id(R.id.tv_phone_number).text(result.optString("phone"));
                aQuery.id(R.id.tv_wechat_number).text(result.optString("wechat"));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errMessage) {
                toast(errMessage);
            }
        });
    }
    public void aq_phone(){
        //弹出需要跳转的对话框
        OtherUtils.alertDialog(ConsultDetailActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call, so no call permission is needed. The number is whatever
                // tv_phone_number shows at tap time, so "tel:" is followed by the fetched phone
                // only once onSuccess has run.
                intent.setData(Uri.parse("tel:" + aQuery.id(R.id.tv_phone_number).getText()));
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "确认拨打?");
    }
    public void  aq_wechat(){
        ClipboardManager myClipboard;
        myClipboard=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData myClip;
        // The ID is read from the TextView rather than kept in a field, so before the contact
        // request succeeds this copies the layout's current text.
        String text = aQuery.id(R.id.tv_wechat_number).getText().toString();
        //将文本内容放到系统剪贴板里。
        myClip = ClipData.newPlainText("wechat", text);
        myClipboard.setPrimaryClip(myClip);
        OtherUtils.alertDialog(ConsultDetailActivity.this, null, null, "客服微信已经复制到剪贴板");
    }
}
