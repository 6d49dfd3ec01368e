/*
 * Screen for adding an Alipay account as a withdrawal channel. The back and confirm buttons are
 * bound through AQuery by method name. aq_save validates the two text fields, builds a
 * CXWithdrawChannel with mode 1 and sends it through CXRM. Only on success is the channel posted
 * on EventBus; either outcome closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.balance.CXRAddWithdrawChannel;
import com.pelritec.ypk.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AddAlipayActivity extends BaseActivity {
    AQuery aQuery;


    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_add_alipay);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("添加支付宝");
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
        // The handler is looked up by the name given here, so aq_save must stay public and keep
        // this exact name.
        aQuery.id(R.id.btn_confirm).clicked(this, "aq_save");
    }

    @Override
    protected void fetchData() {

    }

    /**
     * 添加支付宝账号
     */
    public void aq_save() {
        if (checkValidity()) {
            final CXWithdrawChannel channel = new CXWithdrawChannel();
            channel.setUser(App.getCurrentUser().get_id());
            // This screen always sends mode 1, while AddBankcardActivity sends mode 0 for the same
            // entity type.
            channel.setMode(1);
            channel.setName(aQuery.id(R.id.et_name).getText().toString().trim());
            channel.setAccount(aQuery.id(R.id.et_account).getText().toString().trim());
            channel.setAvatar("http://images.shop.example/alipay.png");
            channel.setIsDeleted(false);
            CXRM.get().execute(new CXRAddWithdrawChannel(channel), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    toast("添加成功");
                    // The posted object is the locally built channel that was sent, not anything
                    // read from the server reply.
                    EventBus.getDefault().post(channel);
                    finish();
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    toast("添加失败");
                    finish();
                }
            });
        }
    }

    private boolean checkValidity() {
        // Name is checked before account and the branches are exclusive, so only the first missing
        // field is toasted; with both blank, only the real-name prompt appears.
        boolean res = true;
        if (TextUtils.isEmpty(aQuery.id(R.id.et_name).getText().toString().trim())) {
            toast(R.string.enter_real_name_text);
            res = false;
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_account).getText().toString().trim())) {
            toast(R.string.enter_alipay_account_text);
            res = false;
        }
        return res;
    }

}
