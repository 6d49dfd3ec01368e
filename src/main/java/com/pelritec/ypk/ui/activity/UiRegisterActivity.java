/*
 * Runs an SMS-code flow for registration, quick login and password reset. The integer type, read
 * from the launch bundle or a new intent, picks the flow: 0 quick login, 1 register, 2 forgot
 * password, 3 register with a given phone, 4 quick login with a given phone. The confirm button is
 * the single entry point, and aq_confirm dispatches on currentStep: step one requests a code, step
 * two checks it, step three sets a password. Requests go through CXRM, and their success listeners
 * advance the step and swap the visible views. The error dialogs relaunch this activity with type
 * 3 or 4 and the phone in the bundle.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.cxobject.UpdateListener;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.authentication.CXRCheckSmsCode;
import com.pelritec.ypk.request.authentication.CXRSendSmsLogin;
import com.pelritec.ypk.request.authentication.CXRSendSmsSignup;
import com.pelritec.ypk.request.user.CXRMdfPassword;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机号 + 验证码登陆/注册
 */

public class UiRegisterActivity extends BaseActivity {

    /**
     * Stays null until findViews creates it; every view access in this class goes through it.
     */
    AQuery aQuery;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    /**
     * Length of the resend countdown in seconds; showTimer counts down from this value to 0 and
     * ableToSendAgain restores it.
     */
    private static final int SECOND_WAIT_CODE = 70;

    /**
     * Selects what aq_confirm does; only fromStep1toStep2 and fromStep2toStep3 change it, and
     * nothing moves it back.
     */
    private int currentStep = STEP_ONE; // 当前注册流程的步骤
    /**
     * Decremented once per second by the timer task on the UI thread, and reset to
     * SECOND_WAIT_CODE when it reaches 0.
     */
    private int mLeftTime = SECOND_WAIT_CODE; // 再次发送验证码的等待时间

    Timer timer;
    /**
     * Decides which SMS request is sent, where a successful code check leads and where
     * loginSuccess navigates.
     */
    private int type;

    /**
     * Number the code was sent to; checkVerifyCode sends this field, so it must hold the number
     * used in the send step.
     */
    private String phone ="";
    /**
     * User returned by the code check; setPassword reads its token and loginSuccess logs it in. It
     * is replaced by the result of the password change.
     */
    private CXUser mCXUser;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_ui_register);
    }

    @Override
    protected void findViews() {

        // Without a bundle the screen falls back to registration (type 1).
        if(mBundle != null){
            type = mBundle.getInt("to_ui_register_type", 1);
        }else{
            type = 1;
        }

        aQuery = new AQuery(this);
        // Quick login hides the agreement link and the third step indicator, because this flow
        // ends after the code check.
        if(type == 0){ // 快速登陆
            aQuery.id(R.id.tv_user_agreement).getView().setVisibility(View.GONE);
            aQuery.id(R.id.iv_nav2).getView().setVisibility(View.GONE);
            aQuery.id(R.id.tv_step3).getView().setVisibility(View.GONE);
            aQuery.id(R.id.tv_toolbar_title).visible().text("快速登录");


        }else if( type == 1){ // 注册
            registerInit();
        }else if(type == 2){ // 忘记密码
            aQuery.id(R.id.tv_user_agreement).getView().setVisibility(View.GONE);
            aQuery.id(R.id.tv_toolbar_title).visible().text("忘记密码");

        }else if ( type == 3){
            registerInit();
            String phone = mBundle.getString("sms_phone_num");
            aQuery.id(R.id.et_phone).text(phone);
            this.phone = phone;
            // Reads the number back from the field, trimmed, so the number checked is exactly the
            // one the field shows.
            sendVerifyCode(aQuery.id(R.id.et_phone).getEditText().getText().toString().trim());
        }

        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_login_back); // 返回键
        // 自动弹出软键盘
        OtherUtils.showKeyBoard(aQuery.id(R.id.et_phone).getView());
    }

    /**
     * Handles the relaunch made by the error dialogs in sendVerifyCode, which put type 3 or 4 and
     * the phone into the bundle; for other types only the type field changes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("onNewIntent");
        if(intent != null){
            // getExtras() is dereferenced directly, so this path expects every new intent to carry
            // extras.
            type = intent.getExtras().getInt("to_ui_register_type", 1);
        }

        if( type == 3){
            registerInit();
            String phone = intent.getExtras().getString("sms_phone_num");
            aQuery.id(R.id.et_phone).text(phone);
            sendVerifyCode(aQuery.id(R.id.et_phone).getEditText().getText().toString().trim());
        }else if(type == 4){
            aQuery.id(R.id.tv_user_agreement).getView().setVisibility(View.GONE);
            aQuery.id(R.id.iv_nav2).getView().setVisibility(View.GONE);
            aQuery.id(R.id.tv_step3).getView().setVisibility(View.GONE);
            aQuery.id(R.id.tv_toolbar_title).visible().text("快速登录");

            String phone = intent.getExtras().getString("sms_phone_num");
            aQuery.id(R.id.et_phone).text(phone);
            sendVerifyCode(aQuery.id(R.id.et_phone).getEditText().getText().toString().trim());
        }
    }


    private void registerInit(){
        String intro = "注册表示同意最终用户协议";
        SpannableString mStr = new SpannableString(intro);
        // The intro is 12 characters long, so both spans cover indices 6 to 12, the last six
        // characters, which get an underline and the primary colour.
        mStr.setSpan(new UnderlineSpan(), intro.length() - 6, intro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), intro.length()-6, intro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // clicked(this, "aq_tv_intro") makes AQuery invoke the public no-argument method of that
        // name on this activity, so renaming that method breaks the link.
        aQuery.id(R.id.tv_user_agreement).text(mStr).clicked(this, "aq_tv_intro");
        aQuery.id(R.id.tv_toolbar_title).visible().text("注册");
        // Visibility is set explicitly because onNewIntent can call this after a quick-login
        // layout has hidden these views.
        aQuery.id(R.id.tv_user_agreement).getView().setVisibility(View.VISIBLE);
        aQuery.id(R.id.iv_nav2).getView().setVisibility(View.VISIBLE);
        aQuery.id(R.id.tv_step3).getView().setVisibility(View.VISIBLE);
    }

    // 最终用户协议
    public void aq_tv_intro(){
        toActivity(UserAgreementActivity.class);
    }


    @Override
    protected void setupViews(Bundle savedInstanceState) {




    }

    @Override
    protected void setListener() {
        // Same name-based binding: each string must match a public no-argument method of this
        // class.
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed"); // 导航返回值监听
        aQuery.id(R.id.btn_confirm).clicked(this, "aq_confirm"); // 登陆按钮，进入下一步骤
        // All three callbacks are empty, so typing in the phone field triggers nothing here.
        aQuery.id(R.id.et_phone).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void fetchData() {

    }


    /**
     * 所有动作的集合，手机号 ，密码，验证
     */
    public void aq_confirm(){
        // Each step advances currentStep only from an asynchronous success callback, so pressing
        // confirm again while a request is pending repeats the same step.
        switch (currentStep){
            case STEP_ONE :
                // The number is stored before sending so that checkVerifyCode later pairs the code
                // with it.
                phone = aQuery.id(R.id.et_phone).getEditText().getText().toString().trim();
                sendVerifyCode(phone); // 请求短信验证码，注册和登陆都会用到

                break;
            case STEP_TWO:
                checkVerifyCode(); // 短信验证码后的登陆/跳转
                break;
            case STEP_THREE:
                setPassword(); //  设置新密码
                break;
        }
    }

    /**
     * 判断手机号合法
     */
    private boolean checkPhone(String phone){
        // Only length is checked, on the trimmed text: any 11 characters pass, 10 or 12 fail, and
        // null or empty fails through isEmpty.
        return !TextUtils.isEmpty(phone) && (phone.trim().length() == 11);
    }


    /**
     * 检查短信验证码
     */
    private void checkVerifyCode(){
        String verifyCode = aQuery.id(R.id.et_verify_code).getText().toString().trim();
        // The code must be exactly 4 characters after trimming, and goes out trimmed.
        if(verifyCode.trim().length() != 4){ // 长度不对
            toast("请输入正确的验证码");
        }else{

            final Dialog sendVerifyCodeTip = OtherUtils.makeLoadingDialog(mContext, "正在验证..", true, null);
            sendVerifyCodeTip.show();

            // The stored phone is sent together with the typed code; the resulting user carries
            // the token that setPassword needs.
            CXRM.get().execute(
                    new CXRCheckSmsCode(phone, verifyCode),
                    new CXRequestListener<CXUser>(){
                        @Override
                        public void onSuccess(CXRequestBase request, CXUser result) {
                            sendVerifyCodeTip.dismiss();
                            mCXUser = result;
                            // 检查成功 跳转到下一步
                            switch (type){
                                case 0:
                                case 4:
                                    loginSuccess();
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    fromStep2toStep3(); // 进入设置新密码的界面
                                    break;
                            }


                        }

                        @Override
                        public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                            sendVerifyCodeTip.dismiss();
                            // Every failure shows the same message, whatever errorCode or errorMsg
                            // the server returned.
                            OtherUtils.alertDialog(mContext, null, null, "验证码错误");

                        }
                    }
            );


        }
    }


    /**
     * Last step of every flow: logs the user in when one is held, navigates by type, and always
     * finishes this screen.
     */
    private void loginSuccess(){
        toast("登录成功");
        Bundle bundle = new Bundle();
        if(mCXUser != null){ // 跟新用户信息，并且登陆
            mCXUser.updateAndLogin();
        }else{
            LogUtils.i("mCXUser 为空！");
        }

        // Quick login and password reset land on the main screen with the task cleared, so back
        // does not return to this flow; registrations go to the profile screen with first_sign_up
        // set.
        switch (type){
            case 0: // 快速登陆,跳转到主页面
            case 2:
            case 4:
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case 1:
            case 3:
                bundle.putBoolean("first_sign_up", true); // 标记首次注册
                toActivity(UiMeInfoActivity.class, bundle); // 跳转到个人信息页面
                break;

        }

        finish();

    }

    /**
     * 设置密码，只会在注册新用户和忘记密码的时候调用
     */
    private void setPassword(){
        String newPassWord = aQuery.id(R.id.et_password).getText().toString();
        // Length is checked on the untrimmed input, bounds inclusive: 6 and 15 characters pass, 5
        // and 16 fail.
        if( newPassWord.length() < 6 || newPassWord.length() > 15){
            toast("密码必须是6-15位");
        }else{

            // mCXUser was set by the code check that led to step three, and step three is the only
            // way this method is reached.
            String token = mCXUser.getToken();
            // Catches input made only of spaces (seven spaces pass the length check but trim to
            // empty) and also refuses an empty token.
            if(newPassWord.trim().equals("") || token.equals("")){
                OtherUtils.alertDialog(this, null, null, "密码不能为空");
            }else{
                // 密码和token合法，都不为空，发出服务器请求
                final Dialog setPassWordDialog = OtherUtils.makeLoadingDialog(this, "密码设置中", false, null);
                setPassWordDialog.show();
                CXRM.get().execute(
                        new CXRMdfPassword(token, newPassWord),
                        new CXRequestListener<CXUser>() {
                            @Override
                            public void onSuccess(CXRequestBase request, CXUser result) {
                                setPassWordDialog.dismiss();

                                mCXUser = result;

                                // New accounts get a default avatar and a generated name before
                                // login. The avatar URL is the stored "qiniu_url" prefix, or the
                                // fallback when none is stored, followed by the file name.
                                if(type == 1 || type == 3){ // 注册成功
                                    LogUtils.i("首次注册 ， 设置默认用户信息 ");
                                    // 注册成功，需要默认信息，提交更新
                                    String prefix = mSpUtils.getValue("qiniu_url", "http://cdn.example/");
                                    result.setAvatar(prefix + "default_avatar_male.png");
                                    result.setName("优品库用户" + OtherUtils.getRandomVerifyCode());

                                    // Login waits for this profile update; if it fails the user
                                    // sees the error and stays on step three.
                                    result.update(new UpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            loginSuccess();
                                        }

                                        @Override
                                        public void onFailed(int _errorCode, String _errorMsg) {
                                            OtherUtils.alertDialog(UiRegisterActivity.this, null, null, _errorMsg);
                                        }
                                    });
                                }else{
                                    // Password reset (type 2) logs in right away, and loginSuccess
                                    // then opens the main screen.
                                    loginSuccess();
                                }


                            }

                            @Override
                            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                setPassWordDialog.dismiss();
                                OtherUtils.alertDialog(UiRegisterActivity.this, null, null, errorMsg);

                            }
                        }
                )
                        ;
            }
        }

    }

    /**
     * 设置密码
     */
    private void fromStep2toStep3(){
        // Resets all three step colours before highlighting step three.
        clearTitleColor();

        aQuery.id(R.id.rl_step2).getView().setVisibility(View.GONE);
        aQuery.id(R.id.et_password).getView().setVisibility(View.VISIBLE);
        OtherUtils.showKeyBoard(aQuery.id(R.id.et_password).getView());

        aQuery.id(R.id.btn_confirm).text(R.string.confirm);
        aQuery.id(R.id.tv_step3).textColor(getResources().getColor(R.color.primary));
        // From here on, aq_confirm calls setPassword.
        currentStep = STEP_THREE;
    }

    /**
     * 请求短信验证码，注册和登陆都会用到，这里是公用的动作
     */
    public void sendVerifyCode(){

        // Resend entry point bound by name in ableToSendAgain; it sends to whatever number the
        // phone field holds.
        sendVerifyCode(phone);
    }

    /**
     * Validates the number, then sends a login-code request for types 0, 2 and 4 or a signup-code
     * request for types 1 and 3; both success paths share getVerifyCodeSuccess.
     */
    public void sendVerifyCode(final String phone){

        if(!checkPhone(phone)){ // 手机号不合法
            toast(R.string.wrong_phone);
        }else{
            final Dialog sendVerifyCodeTip = OtherUtils.makeLoadingDialog(mContext, "正在发送请求...", true, null);
            sendVerifyCodeTip.show();

            switch (type){
                case 0:
                case 2:
                case 4:
                    CXRM.get().execute(
                            new CXRSendSmsLogin(phone),
                            new CXRequestListener<JSONObject>(){

                                @Override
                                public void onSuccess(CXRequestBase request, JSONObject result) {
                                    getVerifyCodeSuccess(sendVerifyCodeTip);
                                }

                                @Override
                                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                    sendVerifyCodeTip.dismiss();
                                    // For error 202, the dialog's positive button reopens this
                                    // activity as type 3 with the number so the user can register;
                                    // the other button only closes the dialog.
                                    switch (errorCode){
                                        case 202 :
                                            // 该手机用户未曾注册，请用戶注册
                                            OtherUtils.alertDialog(
                                                    mContext,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Writes into mBundle, the bundle this activity was
                                                            // launched with, which is then passed to the new
                                                            // launch.
                                                            mBundle.putString("sms_phone_num", phone);
                                                            mBundle.putInt("to_ui_register_type", 3);
                                                            toActivity(UiRegisterActivity.class, mBundle); // 跳转到注册界面
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    },
                                                    errorMsg
                                            );
                                            break;
                                        default:
                                            OtherUtils.alertDialog(mContext, null, null, errorMsg);
                                            break;
                                    }
                                }
                            }
                    );
                    break;
                case 1:
                case 3:
                    CXRM.get().execute(
                            new CXRSendSmsSignup(phone),
                            new CXRequestListener<JSONObject>(){
                                @Override
                                public void onSuccess(CXRequestBase request, JSONObject result) {
                                    getVerifyCodeSuccess(sendVerifyCodeTip);
                                }

                                @Override
                                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                    sendVerifyCodeTip.dismiss();
                                    switch (errorCode){
                                        // For error 201 from the signup request, the positive
                                        // button reopens this activity as type 4 with the number,
                                        // which switches it to quick login.
                                        case 201:
                                            OtherUtils.alertDialog(
                                                    mContext,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LogUtils.i("positive click");
                                                            mBundle.putString("sms_phone_num", phone);
                                                            mBundle.putInt("to_ui_register_type", 4);
                                                            toActivity(UiRegisterActivity.class, mBundle);
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LogUtils.i("positive click");
                                                        }
                                                    },
                                                    errorMsg
                                            );
                                            break;
                                        default:
                                            OtherUtils.alertDialog(mContext, null, null, errorMsg);
                                            break;
                                    }
                                }
                            }
                    );
                    break;
            }


        }
    }

    /**
     * 发送短信验证码后取得成功后的公用方法
     */
    private void getVerifyCodeSuccess(Dialog sendVerifyCodeTip){
        // Order matters: the dialog closes, the countdown starts, and only then does the screen
        // move to step two, where currentStep becomes STEP_TWO.
        sendVerifyCodeTip.dismiss();
        showTimer();
        fromStep1toStep2();
    }

    /**
     * 清除步骤指示器的颜色
     */
    private void clearTitleColor(){
        aQuery.id(R.id.tv_step1).textColor(getResources().getColor(R.color.light_general_text_color));
        aQuery.id(R.id.tv_step2).textColor(getResources().getColor(R.color.light_general_text_color));
        aQuery.id(R.id.tv_step3).textColor(getResources().getColor(R.color.light_general_text_color));
    }


    /**
     * 第一步的时候，点击请求验证码后触发，显示倒计时
     */
    private void showTimer(){
        // A new Timer is made on each call; onDestroy cancels whichever one this field holds.
        timer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the view updates are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The label shows mLeftTime before it is decremented, so from 70 it reads
                        // 70, 69, … 0 over about 70 seconds, with the resend button disabled the
                        // whole time.
                        aQuery.id(R.id.tv_send_again).text(
                                String.format(getString(R.string.verify_waiting_time),
                                        mLeftTime)
                        );
                        // At 0, ableToSendAgain overwrites the label and the timer is cancelled,
                        // so no further ticks run.
                        if(mLeftTime == 0){ // 倒计时到零，停止倒计时，定时器取消，按钮可以点击
                            ableToSendAgain();
                            timer.cancel();
                        }else{
                            aQuery.id(R.id.tv_send_again).enabled(false);
                            mLeftTime--;
                        }

                    }
                });
            }
        };
        // First tick runs with no delay, then one every 1000 ms.
        timer.schedule(mTimerTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep ticking into the closed screen.
        if (timer != null) timer.cancel();
    }

    /**
     * 可以再次发送短信
     */
    private void ableToSendAgain(){
        // Restores the full wait so that the next showTimer starts again from SECOND_WAIT_CODE.
        mLeftTime = SECOND_WAIT_CODE;
        aQuery.id(R.id.tv_send_again).enabled(true);
        // A click now calls the no-argument sendVerifyCode, which on success restarts the
        // countdown through getVerifyCodeSuccess.
        aQuery.id(R.id.tv_send_again).clicked(this, "sendVerifyCode");
        aQuery.id(R.id.tv_send_again).text("再次发送");
    }

    /**
     * 输入验证码界面
     */
    private void fromStep1toStep2(){
        clearTitleColor();

        // From here on, aq_confirm calls checkVerifyCode.
        currentStep = STEP_TWO;
        aQuery.id(R.id.tv_step2).textColor(getResources().getColor(R.color.primary));
        // The phone field is hidden, so the number cannot be edited once a code has been sent.
        aQuery.id(R.id.et_phone).getView().setVisibility(View.GONE);
        aQuery.id(R.id.rl_step2).getView().setVisibility(View.VISIBLE); // 验证界面
        OtherUtils.showKeyBoard(aQuery.id(R.id.et_verify_code).getView());

        aQuery.id(R.id.btn_confirm).text("提交验证码");

        // Empty callbacks: typing in the code field triggers nothing here.
        aQuery.id(R.id.et_verify_code).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }



}
