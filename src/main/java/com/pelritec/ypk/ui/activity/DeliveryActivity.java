/*
 * Builds a delivery order in one of two shapes. Normally one stock item goes to several
 * recipients; when delivery_way is 2, several stock items go to one recipient. Entries come back
 * from an address or product picker (request code 0) into initSendInfo. It appends a
 * CXDeliveryInfo with count 0 and opens ChooseDeliverNumDialog so the user can set the count. Row
 * edits and deletes arrive through onEventMainThread as event types 15 and 17. aq_send checks
 * every count, sends CXRDeliver with the footer remark, and on success posts refresh events and
 * finishes.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.DeleteDeliveryEvent;
import com.pelritec.ypk.entity.event.EditDeliveryEvent;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.inventory.CXRDeliver;
import com.pelritec.ypk.ui.adapter.DeliveryInfoAdapter;
import com.pelritec.ypk.ui.adapter.PatternAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.dialog.ChooseDeliverNumDialog;
import com.pelritec.ypk.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 自定义发货
 *
 */
public class DeliveryActivity extends BaseActivity{
	
	AQuery aQuery, footerAQuery;
	
	/**
	 * Defaults to 3 when the launch bundle has no delivery_way. The value 2 selects multi-product
	 * mode. The value 1 makes initDeliveryView create the only entry from the launch bundle's
	 * address and hide the add row.
	 */
	private int deliveryWay = 3; // 出库方式
	
	private ListView mListView;                           // 列表
	private DeliveryInfoAdapter mAdapter ;                // 发货信息列表 Adapter
	/**
	 * Backs the list adapter. initDeliveryView replaces this list in single-item mode before
	 * building the adapter, so a reference taken before that call would point to a list the
	 * adapter no longer shows.
	 */
	private ArrayList<CXDeliveryInfo> mDeliveryList = new ArrayList<>();           // 出库记录 List
	protected CXInventory mInventory;                                         // 库存信息
	/**
	 * In multi-product mode, initSendInfo appends to this list together with mDeliveryList, and a
	 * delete removes the same index from both, so position i refers to the same item in each. The
	 * product picker also receives it as the current selection.
	 */
	private ArrayList<CXInventory> mInventoryList = new ArrayList<>();        // 待发货物品List
	private CXAddress mAddress = new CXAddress();                             // 收货人地址
	/**
	 * Recipients already added in single-item mode; the address picker receives them as the
	 * current selection, and a delete removes the entry's address by object.
	 */
	private ArrayList<CXAddress> mAddressList = new ArrayList<>();

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_delivery);
	}
	
	@Override
	protected void findViews() {
		aQuery = new AQuery(this);
		mListView = (ListView) OtherUtils.findViewById(this,R.id.lv_client);  
		// Multi-product mode needs the fixed recipient and single-item mode needs the inventory to
		// split. initDeliveryView reads whichever is loaded here, and setupViews uses aQuery
		// created above, so this must run before setupViews.
		if (mBundle != null) {
			deliveryWay = mBundle.getInt("delivery_way", 3);
			if(isMultiProducts()) {
				this.mAddress = (CXAddress) mBundle.getSerializable("address");
			}else {
				mInventory = (CXInventory) mBundle.getSerializable("inventory");
			}
			
			
		}
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		aQuery.id(R.id.tv_toolbar_title).text(getString(R.string.inventory_deliver));
		aQuery.id(R.id.tv_action_deliver).text(getString(R.string.confirm_to_deliver));
		initDeliveryView();
		
	}
	
	
	
	/**
	 * Edits the entry in place rather than replacing it. On confirm, the count, the chosen
	 * specifications and the stock figures the dialog returns (remain and per-specification
	 * quantities) are copied into the existing entry and its inventory. Cancel only refreshes the
	 * list.
	 */
	private void showBottomSheet(final int position){
		new ChooseDeliverNumDialog(this, mDeliveryList.get(position),new ChooseDeliverNumDialog.ResultListener() {
			
			@Override
			public void onConfirm(CXDeliveryInfo newDeliveryInfo) {
				mDeliveryList.get(position).setCount(newDeliveryInfo.getCount());
				mDeliveryList.get(position).setSpecification(newDeliveryInfo.getSpecification());
				//修改库存
				mDeliveryList.get(position).getInventory().setRemain(newDeliveryInfo.getInventory().getRemain());
				//规格库存修改
				mDeliveryList.get(position).getInventory().setSpecification(newDeliveryInfo.getInventory().getSpecification());
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancel() {
				mAdapter.notifyDataSetChanged();

			}
		});
		
	}
	
	@Override
	protected void setListener() {
		aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
		aQuery.id(R.id.tv_action_deliver).clicked(this, "aq_send");
		
	}

	@Override
	protected void fetchData() {
		
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		switch (event.getType()) {
		// Event 17 deletes a row after the user confirms. Multi mode drops the same index from
		// both parallel lists; single mode drops the recipient and hands the entry's stock back
		// through deleteDelivery.
		case 17:
			 int position = ((DeleteDeliveryEvent)event).getPosition();
			 OtherUtils.alertDialog(mContext, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(isMultiProducts()) {
						mInventoryList.remove(position);
						mDeliveryList.remove(position);
						mAdapter.notifyDataSetChanged();
					}else {
						mAddressList.remove(mDeliveryList.get(position).getAddress());
						deleteDelivery(mDeliveryList.get(position));
						mAdapter.notifyDataSetChanged();
					}
					
				}
			},null, null);
			  	
			break;
		case 5:
			 finish();
			break;
		case 4:
			mDeliveryList.clear();
			mInventoryList.clear();
			mAddressList.clear();
			mAdapter.notifyDataSetChanged();
			break;

		case 15:
			int position2 = ((EditDeliveryEvent)event).getPosition();
			showBottomSheet(position2);
		default:
			break;
		}
	}
	
	// 删除选中出库记录
	private void deleteDelivery(CXDeliveryInfo deliveryInfo ) {
		// Gives the entry's stock back to mInventory before removing the entry. With
		// specifications, each delivered specification's quantity is added to the matching one
		// found by isSameType. Without them, the count goes back to remain, e.g. remain 7 plus a
		// count of 3 gives 10.
		if(mInventory.getSpecification()!=null && !mInventory.getSpecification().isEmpty()){
			for(CXSpecification tempSpecification : deliveryInfo.getSpecification()){
				for(CXSpecification spec : mInventory.getSpecification()){
					if(tempSpecification.isSameType(spec))
						spec.setQuantity(spec.getQuantity() + tempSpecification.getQuantity());
				}
			}
		}
		else{
			mInventory.setRemain(mInventory.getRemain() + deliveryInfo.getCount() );
		}
		mDeliveryList.remove(deliveryInfo);
	}

	
	
	
	
	/*初始化发货界面 */
	private void initDeliveryView(){
		// Multi mode shows the fixed recipient with an add-product row. Single mode shows the
		// inventory, its specification list or total, and an add-recipient row. Both modes then
		// attach the header and a remark footer to mListView.
		final View mHeaderView; 
		if(isMultiProducts()) { 
			// 发送多件
			mHeaderView = LayoutInflater.from(this).inflate(R.layout.content_inventory_multi_detail, null);
			final AQuery mAQuery = new AQuery(mHeaderView);
			mAQuery.id(R.id.tv_receiver_name).text(mAddress.getName()).id(R.id.tv_receiver_address).text(mAddress.getFullAddress())
							.id(R.id.tv_receiver_phone).text(mAddress.getPhone()).id(R.id.ll_add_product).clicked(this,"aq_add");
	        
	        mAdapter = new DeliveryInfoAdapter(mDeliveryList,deliveryWay,DeliveryInfoAdapter.MODE_PRODUCT);
		}
		else{
			// 发送一件
			mHeaderView = LayoutInflater.from(this).inflate(R.layout.content_inventory_detail, null);
			
			final AQuery mAQuery=new AQuery(mHeaderView);
			
			mAQuery.id(R.id.tv_inventory_name).text(mInventory.getProduct().getName())
					   .id(R.id.ll_add_delivery).clicked(this,"aq_add").id(R.id.ll_inventory).clicked(this, "aq_product_detail");
	       //规格列表
	     	if(!mInventory.getSpecification().isEmpty()){
	     		((RelativeLayout) mAQuery.id(R.id.ll_inventory).getView()).getLayoutTransition().setDuration(100);
	     		// The brief shows the number of kinds and the total remain, e.g. 3 kinds and 12
	     		// pieces. The specification list starts collapsed, and rl_collapse toggles it
	     		// based on its current visibility.
	     		mAQuery.id(R.id.tv_inventory_brief).text(String.format("%d 种 共 %d 件",mInventory.getSpecification().size(),mInventory.getRemain()));
	     		PatternAdapter adapter = new PatternAdapter(((CXInventory)mInventory.clone()).getSpecification());
				mAQuery.id(R.id.lv_pattern).adapter(adapter);
				mAQuery.id(R.id.iv_arrow).visible().image(R.mipmap.ic_down);
				mAQuery.id(R.id.tv_show_info).visible().text(R.string.click_to_show).getTextView();
				mAQuery.id(R.id.rl_collapse).getView().setOnClickListener(new View.OnClickListener() {

		     		@Override
		     		public void onClick(View v) {
		     			if(mAQuery.id(R.id.lv_pattern).getView().getVisibility() == View.VISIBLE){
		     				hideList(mAQuery);
		     			}else{
		     				showList(mAQuery);
		     			}
		     		}
		     	 });
	     	}else{
	     		mAQuery.id(R.id.tv_inventory_brief).gone();
	     		mAQuery.id(R.id.lv_pattern).gone();
	     		mAQuery.id(R.id.iv_arrow).invisible();
	     		mAQuery.id(R.id.tv_show_info).text(String.format("共 %d 件",mInventory.getRemain()));

	     	}
	     	// The adapter wraps this new list, so the reassignment must come before the adapter is
	     	// created.
	     	mDeliveryList =  new ArrayList<CXDeliveryInfo>();
			mAdapter = new DeliveryInfoAdapter(mDeliveryList, deliveryWay);
			// For way 1 the only entry is created now from the launch bundle; mAdapter must
			// already exist because initSendInfo refreshes it.
			if(deliveryWay==1){
				mAQuery.id(R.id.ll_add_delivery).gone();
				initSendInfo(mBundle, 0);
			}
			ImageLoader.getInstance().displayImage(mInventory.getProduct().getOrderAvatar(),new AQuery(mHeaderView).id(R.id.iv_inventory).getImageView());
			

		}         
	    // The header is added before setAdapter, which older ListView versions require for
	    // addHeaderView.
	    mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		
		// Tapping the footer opens RemarkActivity through aq_edit_remark, and aq_send reads
		// tv_remark from this footer.
		final View mFooterView = LayoutInflater.from(this).inflate(R.layout.content_remark, null);
		footerAQuery = new AQuery(mFooterView);
		footerAQuery.id(R.id.rl_remark).visible().clicked(this, "aq_edit_remark").id(R.id.tv_add_remark);
		footerAQuery.id(R.id.tv_add_remark).visible();
		mListView.addFooterView(mFooterView);
		
	}
	
	/**
	 * Collapses the specification list and sets the arrow and hint back to the click-to-show
	 * state; showList does the reverse.
	 */
	public void hideList(AQuery query) {
		aQuery.id(R.id.lv_pattern).gone();
		query.id(R.id.iv_arrow).visible().image(R.mipmap.ic_down);
		query.id(R.id.tv_show_info).visible().text(R.string.click_to_show).getTextView();
	}
	
	public void showList(AQuery query) {
		query.id(R.id.lv_pattern).visible();
		query.id(R.id.iv_arrow).visible().image(R.mipmap.ic_up);
		query.id(R.id.tv_show_info).visible().text(R.string.click_to_hide).getTextView();
			
	}
	
	// 编辑备注
	public void aq_edit_remark(){
		// Passes the current remark so RemarkActivity can prefill it; the result returns as
		// request 17 in onActivityResult.
		Bundle bundle = new Bundle();
		bundle.putString("remark_content", aQuery.id(R.id.tv_remark).getText().toString());
		toActivityForResult(RemarkActivity.class,17, bundle);
	}
	
	public void aq_add(){
		// Both pickers use request code 0, and their result goes to initSendInfo. In single-item
		// mode, no recipient can be added once remain is 0 or less.
		if(isMultiProducts()){
			Bundle bundle = new Bundle();
			bundle.putInt("select_inventory", 0);
			bundle.putSerializable("selected_item", mInventoryList);
			toActivityForResult(ProductSelectActivity.class, 0, bundle);
			
		}
		else if(mInventory.getRemain() > 0){
			Bundle bundle = new Bundle();
			bundle.putInt("to_address_type", 0);
			bundle.putSerializable("selected_item", mAddressList);
			bundle.putInt("delivery_way", deliveryWay);
			toActivityForResult(ManageAddressActivity.class, 0, bundle);
		}
		else{
			toast(R.string.inventory_not_enough_fail_to_deliver);
		}
	}
	
	public void aq_product_detail(){
		if(!OtherUtils.isFastDoubleClick()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", mInventory.getProduct());
			toActivity(ProductDetailActivity.class,bundle);
		}
	}
	
	// 立即发货
	public void aq_send(){
		// An empty list shows a mode-specific hint instead. The first entry whose count is not
		// above 0 stops the send.
		if(mDeliveryList != null && mDeliveryList.size() > 0){
			// 判断是否合理
			for( final CXDeliveryInfo deliveryInfo : mDeliveryList) { // 遍历每一容器商品库存
				if(deliveryInfo.getCount() > 0){
					
				}
				else{
					toast(R.string.set_legal_number); 
					return;
				}
			}
			//发货
			aQuery.id(R.id.tv_action_deliver).enabled(false);
			// The button was just disabled so the list can't be submitted twice while the request
			// runs; both callbacks re-enable it and dismiss this dialog.
			final Dialog dialog = OtherUtils.makeLoadingDialog(mContext, "正在拼命为您加载...", true, null);
			dialog.show();
			CXRM.get().execute(new CXRDeliver(footerAQuery.id(R.id.tv_remark).getTextView().getText().toString(),mDeliveryList),
					new CXRequestListener<JSONObject>() {
						@Override
						public void onSuccess(CXRequestBase request, JSONObject tempData) {

							// In this class, event 5 finishes the screen and event 4 clears the
							// entries when received.
							EventBus.getDefault().post(new BaseEvent(5));     // 通知库存列表刷新库存
							EventBus.getDefault().post(new BaseEvent(4));
							EventBus.getDefault().post(new BaseEvent(1));

							// Entries, button and remark are reset before the screen finishes, and
							// DeliveredSuccessActivity opens on top.
							mDeliveryList.clear();
							mAdapter.notifyDataSetChanged();
							aQuery.id(R.id.tv_action_deliver).enabled(true);
							toActivity(DeliveredSuccessActivity.class);
							dialog.dismiss();
							toast(R.string.delever_success);
							aQuery.id(R.id.tv_edit_remark).gone();
							aQuery.id(R.id.tv_add_remark).visible();
							aQuery.id(R.id.tv_remark).text("").gone();
							aQuery.id(R.id.rl_remark).visible().clicked(this, "aq_add_remark");
							finish();
							
						}

						@Override
						public void onFailed(CXRequestBase request, int errCode, String errMessage) {
							// On failure the entries are kept so the user can retry, and the
							// server message appears in an alert.
							aQuery.id(R.id.tv_action_deliver).enabled(true);
							dialog.dismiss();
							OtherUtils.alertDialog(mContext, null,null,errMessage);
						}
					});
			
		}
		else{
			if(isMultiProducts()) {
				toast(R.string.append_product);
			}
			else{
				toast(R.string.append_receiver);
			}
			
		}
	}
	
	private boolean isMultiProducts(){
		return this.deliveryWay == 2;
	}

	@Override
	protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepted results are handled: request 0 comes from either picker and request 17
		// from RemarkActivity.
		if(resultCode == RESULT_OK){
			
			
			switch(requestCode){
			
			case 0: 
				//选择商品或地址界面返回
				initSendInfo(data.getExtras(), requestCode);
				break;
			case 17:
				// A non-empty remark shows the edit label and an empty one shows the add label;
				// tv_remark shows the text either way.
				if(!TextUtils.isEmpty(data.getExtras().getString("remark_content"))){
					aQuery.id(R.id.tv_edit_remark).visible();
					aQuery.id(R.id.tv_add_remark).gone();
				}else{
					aQuery.id(R.id.tv_edit_remark).gone();
					aQuery.id(R.id.tv_add_remark).visible();
				}
				aQuery.id(R.id.tv_remark).visible().text(data.getExtras().getString("remark_content"));
				break;
			}
			
		}
		
	}
	
	/**
	 * 初始化发货信息
	 * @param bundle
	 */
	private void initSendInfo(Bundle bundle, int requestCode) {
		
		// Turns a picker result into a new entry. Multi mode pairs the returned inventory with the
		// fixed mAddress; single mode pairs the returned address with mInventory. Each entry
		// starts at count 0, so stock changes only when the dialog opened for the last position
		// writes back its result.
		if(isMultiProducts()){
			final CXInventory inventory = (CXInventory)bundle.getSerializable("inventory");
			// A missing inventory adds nothing, so mInventoryList and mDeliveryList keep the same
			// length.
			if(null != inventory){
				mInventoryList.add(inventory);
				int defaultCount = 0;
				switch(requestCode){
				case 0: 
					
					final CXDeliveryInfo deliveryInfo = new CXDeliveryInfo();
					deliveryInfo.setInventory(inventory);
					deliveryInfo.setAddress(mAddress);
					deliveryInfo.setCount(defaultCount);
					mDeliveryList.add(deliveryInfo);
					inventory.setRemain(inventory.getRemain()-defaultCount);
					mAdapter.notifyDataSetChanged();
					showBottomSheet(mDeliveryList.size()-1);
					
					break;
				}
				
			}
		}
		else{
			
			final CXAddress address = (CXAddress)bundle.getSerializable("address"); 
			mAddressList.add(address);
			int defaultCount = 0;
			if(mInventory.getRemain() < defaultCount){
				defaultCount = mInventory.getRemain();
			}
			switch(requestCode){
			
			case 0: 
				
				final CXDeliveryInfo deliveryInfo = new CXDeliveryInfo();
				deliveryInfo.setAddress(address);
				deliveryInfo.setInventory(mInventory);
				deliveryInfo.setCount(defaultCount);
				mDeliveryList.add(deliveryInfo);
				mInventory.setRemain(mInventory.getRemain()-defaultCount);
				mAdapter.notifyDataSetChanged();
				showBottomSheet(mDeliveryList.size()-1);
				
				break;
			}
			
		}
		
		
	}
	
}
