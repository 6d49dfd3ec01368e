/*
 * Receives WeChat Pay results and sends the user on to the next screen. The WeChat API object is
 * created in setLayoutView and given the launching intent, so that method must run before
 * onNewIntent, which passes later intents through the same object. Only type 5 responses are acted
 * on: success opens the buy list or the order detail depending on a global page flag, while cancel
 * or failure shows a toast, and each of these closes the screen.
 */
package com.pelritec.ypk.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	// 微信支付回调api
	private IWXAPI api;
	AQuery aQuery;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.actvity_pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The SDK reads the result from the intent and calls onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initViews();
	}

	private void initViews() {
		aQuery=new AQuery(this);
		aQuery.id(R.id.tv_toolbar_title).text("交易详情").
		getView().setPadding(OtherUtils.dip2px(this, 16), 0, 0, 0);
		aQuery.id(R.id.tv_right).visible().text("完成");
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void fetchData() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so getIntent returns the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * 0成功，展示成功页面-1错误 -2用户取消
	 */
	@Override
	public void onResp(BaseResp resp) {
		LogUtils.i("wechatpay -> resp.errCode ->" + resp.errCode);
		// 5: 微信支付回调类型
		if (resp.getType() == 5) {
			// Codes other than these three do nothing here and leave the screen open.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				mBundle.putBoolean("pay_success", true);
				//支付页面类型
				if(Constant.GlobalData.payPage==0){
					toActivity(BuyListActivity.class, mBundle);
				}else{
					mBundle.putString("order", Constant.GlobalData.PAYPAGE_ORDERID);
					toActivity(MyOrderDetailActivity.class, mBundle);
				}
				finish();
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				toast("支付取消");
				finish();
				break;

			case BaseResp.ErrCode.ERR_COMM:
				toast("支付失败");
				finish();
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Posts event code 1 on every stop, whatever the payment result was.
		EventBus.getDefault().post(new BaseEvent(1));
	}
}
