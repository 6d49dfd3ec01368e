/*
 * Shows the tracking history of one shipment. setLayoutView reads the CXExpress from the launch
 * bundle into the tracking number, company key and company name. findViews creates mAQuery and
 * sets the fixed labels, and setupViews shows the number and company. fetchData requests the
 * tracking items and fills the list.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXDeliveryItem;
import com.pelritec.ypk.entity.cxobject.CXExpress;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.share.CXRGetExpress;
import com.pelritec.ypk.ui.adapter.ExpressInfoAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;

import java.util.List;

/**
 * 物流信息页面
 */
public class DeliveryDetailActivity extends BaseActivity {
	private AQuery mAQuery;

	/**
	 * These fields start empty, so a missing express leaves the labels blank and getExpressInfo
	 * skips the request.
	 */
	private String mExpressNumber="";            // 物流单号
	private String mExpressType="";              // 物流类型
	private String mExpressCompanyName="";       // 物流公司名称
	private CXExpress express;
	
	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_delivery_detail);
		if (mBundle != null) {
			express = (CXExpress) mBundle.getSerializable("express");
			if(express != null) {
				this.mExpressNumber = express.getNumber();
				// The company key is what the tracking request uses; the company name is only
				// displayed.
				this.mExpressType = express.getExpressCompany().getKey();
				this.mExpressCompanyName = express.getExpressCompany().getName();
			}
			
		}
	}

	@Override
	protected void findViews() {
		mAQuery= new AQuery(this);
		mAQuery.id(R.id.tv_toolbar_title).text(getString(R.string.express_detail));
		mAQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible().clicked(this,"onBackPressed");

		mAQuery.id(R.id.tv_delivery_state_label).visible().text(getString(R.string.deliver_status));
		mAQuery.id(R.id.tv_delivery_state).visible().text(getString(R.string.delivered));

	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mAQuery.id(R.id.tv_express_no).text(mExpressNumber);
		mAQuery.id(R.id.tv_express_company).text(mExpressCompanyName);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void fetchData() {
		getExpressInfo();
	}
	
	

	/**
	 * 物流信息列表
	 * 
	 */
	private void initExpressInfo(List<CXDeliveryItem> items){
		// Only ever called with a non-empty list, so an empty result leaves the list as laid out.
		ExpressInfoAdapter mAdapter= new ExpressInfoAdapter(items);
        ListView mExpressInfoView = mAQuery.id(R.id.lv_express_info).getListView();
		mExpressInfoView.setAdapter(mAdapter);
		mExpressInfoView.setSelector(android.R.color.transparent);    // 去掉Selector背景色
		mExpressInfoView.setDivider(null);                            // 去掉分割线
		mExpressInfoView.setFocusable(false);                         // 去掉焦点
	}
	
	// 获得物流信息详情
	private void getExpressInfo(){

		// The request needs both the number and the company key; without either, nothing is
		// requested and the list stays empty. An empty result also leaves it empty, and a failure
		// only shows the server message as a toast.
		if(mExpressNumber != null && mExpressType != null && !mExpressNumber.isEmpty() && !mExpressType.isEmpty()){
			CXRM.get().execute(new CXRGetExpress(mExpressNumber, mExpressType), new CXRequestListener<List<CXDeliveryItem>>() {

				@Override
				public void onSuccess(CXRequestBase request, List<CXDeliveryItem> list) {
					
					if(list != null && list.size() > 0){
						initExpressInfo(list);
					}
				}

				@Override
				public void onFailed(CXRequestBase request, int errCode, String errMessage) {
						toast(errMessage);
				}
			});
		}
	}
	
}
