/*
 * Runs the password login screen. Two text watchers keep validity flags for the phone and password
 * fields, and the login button checks those flags before it sends the request. On success the user
 * is stored and the app restarts at the main screen; a user-not-found error offers registration
 * with the typed phone. The other buttons open UiRegisterActivity with a mode number in
 * "to_ui_register_type".
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.authentication.CXRPassWordLogin;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

public class UiLoginActivity extends BaseActivity {
    /**
     * Compared with errorCode in aq_login's failure callback to choose the register prompt over a
     * plain error dialog.
     */
    public final static int ERR_USER_NOT_EXIST = 402;//用户不存在

    private EditText mPhoneEdt, mPasswordEdt;
    private Dialog mLoginTip;

    /**
     * Both flags start false and change only when the field text changes.
     */
    private boolean isPhoneNumber;
    private boolean isPassword;

    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_ui_login);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        aQuery.id(R.id.tv_left).visible().text(R.string.login);
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_login_back);
        aQuery.id(R.id.tv_right).visible().text(R.string.register);
        mPhoneEdt = aQuery.id(R.id.et_phone).getEditText();
        mPasswordEdt = aQuery.id(R.id.et_password).getEditText();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        // AQuery calls these handlers by method name, so each named method must stay public and
        // keep that exact name.
        aQuery.id(R.id.tv_quick_login).clicked(this, "aq_quick_login");
        aQuery.id(R.id.tv_right).clicked(this, "aq_register");
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.btn_login).clicked(this, "aq_login");
        aQuery.id(R.id.tv_forget_password).clicked(this,"aq_forget");

        mPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed length is checked. Any 11 characters pass, digits or not, and
                // the trimmed text is what gets sent.
                if (s.toString().trim().length() == 11) {
                    isPhoneNumber = true;
                } else {
                    isPhoneNumber = false;
                }
            }
        });

        mPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check trims, but aq_login sends the untrimmed password, so " abc " passes
                // and is sent with its spaces, while "   " fails.
                if (s.toString().trim().length() > 0) {
                    isPassword = true;
                } else {
                    isPassword = false;
                }
            }
        });
    }

    /**
     * This handler uses mode 1; aq_forget sends 2, aq_quick_login sends 0, and
     * aq_register_and_send_code sends 3 along with the phone number.
     */
    public void aq_register() {
        Bundle bundle = new Bundle();
        bundle.putInt("to_ui_register_type", 1);
        toActivity(UiRegisterActivity.class, bundle);
    }

    public void aq_register_and_send_code(String phoneNum) {
        // Writes into the inherited mBundle instead of a fresh Bundle like the other handlers.
        mBundle.putString("sms_phone_num", phoneNum);
        mBundle.putInt("to_ui_register_type", 3);
        toActivity(UiRegisterActivity.class, mBundle);
    }

    public void aq_forget() {
        Bundle bundle = new Bundle();
        bundle.putInt("to_ui_register_type", 2);
        toActivity(UiRegisterActivity.class, bundle);
    }


    @Override
    protected void fetchData() {

    }

    public void aq_quick_login() {
        Bundle bundle = new Bundle();
        bundle.putInt("to_ui_register_type", 0);
        toActivity(UiRegisterActivity.class, bundle);
    }

    public void aq_login() {
        // The phone is checked before the password, so when both are invalid only the phone
        // message shows.
        if (!isPhoneNumber) {
            toast(R.string.wrong_phone);
        } else if (!isPassword) {
            toast("请输入密码");
        } else {
            final Dialog loginDialog = OtherUtils.makeLoadingDialog(mContext, "正在验证", true, null);
            loginDialog.show();

            // Both callbacks dismiss the loading dialog before anything else, so it closes
            // whichever way the request ends.
            CXRM.get().execute(new CXRPassWordLogin(mPhoneEdt.getText().toString().trim(), mPasswordEdt.getText().toString()), new CXRequestListener<CXUser>() {
                @Override
                public void onSuccess(CXRequestBase request, CXUser cxUser) {
                    loginDialog.dismiss();
                    // The user is stored before MainActivity starts. The cleared task also removes
                    // this screen, so no finish() is needed.
                    cxUser.updateAndLogin();
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    loginDialog.dismiss();
                    LogUtils.e("login failed. errorCode " + errorCode + "; errorMsg " + errorMsg);
                    if (errorCode == ERR_USER_NOT_EXIST) {
                        // The positive button opens registration in mode 3 with the trimmed phone;
                        // the negative listener does nothing.
                        OtherUtils.alertDialog(mContext, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                aq_register_and_send_code(mPhoneEdt.getText().toString().trim());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, "用户不存在，是否前往注册?");
                    } else {
                        // Any other error code shows the server's message in a dialog with no
                        // button handlers.
                        OtherUtils.alertDialog(mContext, null, null, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
