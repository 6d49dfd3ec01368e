/*
 * Edits one field of the logged-in user, chosen by the "type" extra: 0 for the nickname and 7 for
 * the password. findViews reads the type, title and current user, setupViews shows only the
 * matching input with the keyboard, and aq_save checks the input and sends the change. A
 * successful change posts a UserEvent on EventBus and closes the screen; a failure only shows the
 * server message.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.cxobject.UpdateListener;
import com.pelritec.ypk.entity.event.UserEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.user.CXRMdfPassword;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

/**
 * 修改昵称，密码
 * type: 0 昵称, 7 密码
 */
public class InfoModifyActivity extends BaseActivity {

    AQuery aQuery;

    /**
     * 0 or 7 from the extras; any other value shows no input and makes aq_save do nothing.
     */
    private int type;
    CXUser cxUser;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_info_modify);
    }

    @Override
    protected void findViews() {
        this.aQuery = new AQuery(this);
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        // mBundle is used without a null check, so callers must pass extras holding "type" and
        // "title".
        type = mBundle.getInt("type");
        aQuery.id(R.id.tv_toolbar_title).text(mBundle.getString("title"));
        cxUser = App.getCurrentUser();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        switch (type) {
            case 0://昵称
                OtherUtils.showKeyBoard(aQuery.id(R.id.et_nick).getView());
                aQuery.id(R.id.et_nick).visible().text(cxUser.getName());
                // Puts the cursor after the current nickname.
                aQuery.id(R.id.et_nick).visible().getEditText().setSelection(cxUser.getName().length());
                break;
            case 7://密码
                OtherUtils.showKeyBoard(aQuery.id(R.id.et_password).getView());
                aQuery.id(R.id.et_password).visible();
                break;
        }
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "aq_back");
        aQuery.id(R.id.btn_save).clicked(this, "aq_save");
    }

    @Override
    protected void fetchData() {

    }


    public void aq_back() {
        finish();
    }

    public void aq_save() {
        switch (type) {
            case 0://昵称
                final Dialog dialog = OtherUtils.makeLoadingDialog(mContext, "请稍候..", false, null);
                // A nickname that is empty after trimming is refused, though the untrimmed text is
                // what gets saved; the loading dialog is shown only once this check passes.
                if (aQuery.id(R.id.et_nick).getText().toString().trim().length() == 0) {
                    toast("请输入正确的昵称");
                    break;
                }
                dialog.show();
                cxUser.setName(aQuery.id(R.id.et_nick).getText().toString());
                // Success posts the edited cxUser so that listeners refresh, then closes the
                // screen; failure keeps the screen open and shows the message.
                cxUser.update(new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        toast("修改成功");
                        EventBus.getDefault().post(new UserEvent(0, cxUser));
                        finish();
                    }

                    @Override
                    public void onFailed(int e, String s) {
                        dialog.dismiss();
                        toast(s);
                    }
                });
                break;
            case 7://密码
                final String newPassWord = aQuery.id(R.id.et_password).getText().toString().trim();
                // Length is counted after trimming and must be 6 to 15; e.g. 5 characters is
                // refused and 15 is accepted.
                if (newPassWord.length() < 6 || newPassWord.length() > 15) {
                    toast("密码必须是6-15位");
                    break;
                } else {
                    updatePassWord(newPassWord);
                    break;
                }

        }
    }

    private void updatePassWord(final String password) {
        final Dialog dialog = OtherUtils.makeLoadingDialog(mContext, "请稍候..", false, null);
        dialog.show();
        // The request carries the session token from App and the new password, and the loading
        // dialog is dismissed on both outcomes.
        CXRM.get().execute(new CXRMdfPassword(App.getToken(), password), new CXRequestListener<CXUser>() {
            @Override
            public void onSuccess(CXRequestBase q, CXUser result) {
                dialog.dismiss();
                // A null result skips the re-login. The event carries the logged-in user (a copy
                // read back from the cache), so a later avatar change on the profile screen edits it.
                if (null != result){
                    result.updateAndLogin();
                }
                InfoModifyActivity.this.toast("修改成功");
                EventBus.getDefault().post(new UserEvent(0, App.getCurrentUser()));
                finish();
            }

            @Override
            public void onFailed(CXRequestBase q, int e, String s) {
                dialog.dismiss();
                InfoModifyActivity.this.toast(s);
            }
        });
    }
}
