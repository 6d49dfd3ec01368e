/*
 * Screen that creates a new delivery address or edits an existing one, with the mode chosen by an
 * integer "type" in the launching bundle (8753 add, 8754 edit). findViews reads the mode and any
 * passed CXAddress, setupViews sets the title, and fetchData prefills the fields by resolving the
 * address's province, city and district codes through AddressManager before building the
 * three-level region picker. Picking a region updates the province, city and district fields,
 * which aq_save later reads. aq_save validates the input, copies the fields into the address and
 * sends an add or update request through CXRM; on success it posts an AddressEvent and finishes.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.bigkoo.pickerview.OptionsPickerView;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.event.AddressEvent;
import com.pelritec.ypk.entity.local.City;
import com.pelritec.ypk.entity.local.District;
import com.pelritec.ypk.entity.local.Province;
import com.pelritec.ypk.manager.AddressManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.address.CXRAddAddress;
import com.pelritec.ypk.request.address.CXRUpdateAddress;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加/修改地址
 */
public class AddOrModifyAddressActivity extends BaseActivity implements View.OnFocusChangeListener {

    public static final int REQUEST_CODE_ADD = 0;

    AQuery aQuery;

    /**
     * Three-level region picker built by initPickerView; onBackPressed closes it first when it is
     * showing.
     */
    OptionsPickerView mSelectView;

    AddressManager addressManager ;

    /**
     * In edit mode this is the address passed in the bundle; otherwise fetchData creates an empty
     * one, and aq_save fills and sends it.
     */
    private CXAddress address = null;

    /**
     * Current region selection, set from the prefilled address codes or from the picker;
     * checkValidity requires province and city, while district may stay null.
     */
    private Province province = null;

    private City city = null;

    private District district = null;

    // 8753 = 添加, 8754 = 修改
    private int type = 8752 ;









    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_add_address);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);

        // Only the types 8754 and 8753 change the mode, and only edit mode reads the serialized
        // address stored under "address".
        if(mBundle != null){
            if(mBundle.getInt("type")==8754){
                    address = (CXAddress) mBundle.getSerializable("address");
                    type = 8754 ;
            }else if(mBundle.getInt("type") == 8753){
                type = 8753 ;
            }
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        if(type == 8754){
            aQuery.id(R.id.tv_toolbar_title).text("编辑地址");
        }else if(type == 8753){
            aQuery.id(R.id.tv_toolbar_title).text("添加地址");
        }


        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);


    }

    @Override
    protected void setListener() {
        // AQuery binds these clicks by method name, so aq_back, aq_save and aq_select_province
        // must keep their names and stay public.
        aQuery.id(R.id.ib_left).clicked(this, "aq_back");

        aQuery.id(R.id.btn_save).clicked(this, "aq_save");

        aQuery.id(R.id.et_region).clicked(this,"aq_select_province");

        // Each text field hides the soft keyboard when it loses focus, through onFocusChange.
        aQuery.id(R.id.et_receiver).getEditText().setOnFocusChangeListener(this);

        aQuery.id(R.id.et_phone_num).getEditText().setOnFocusChangeListener(this);

        aQuery.id(R.id.et_detailed_addr).getEditText().setOnFocusChangeListener(this);



    }

    @Override
    protected void fetchData() {

        // The manager must exist before the code lookups below and before initPickerView reads the
        // province list.
        addressManager = new AddressManager(this);

        if(address != null){
            // Places the cursor after the prefilled name.
            aQuery.id(R.id.et_receiver).text(address.getName()).getEditText().setSelection(address.getName().length());
            aQuery.id(R.id.et_phone_num).text(address.getPhone());

            // The lookups chain: the city is searched only inside the found province and the
            // district only inside the found city, so any miss leaves every later level null.
            province =  addressManager.getProvinceByPCode(address.getpCode());
            city = (province == null ? null : addressManager.getCityByCCode(province, address.getcCode()));
            district = (city == null ? null : addressManager.getDistrictBydCode(city, address.getdCode()));

            String pName = (province == null ? "" : province.getName());
            String cName = (city == null ? "" : city.getCityName());
            String dName = (district == null ? "" : district.getDistrictName());

            // A province or city not in the local region data leaves the region empty, to be picked.
            aQuery.id(R.id.et_region).text(city == null ? "" : pName + " " + cName + " " + dName + " ");

            //按顺序处理。不然还是原来的字符串
            if (province != null && city != null) {
                // The saved full address is the region text plus the detail, so removing each
                // region name and trimming recovers the detail, e.g. "A B C 1 Road" with names A,
                // B, C becomes "1 Road".
                String fullAddress = address.getFullAddress().replaceFirst(province.getName(), "");
                fullAddress = fullAddress.replaceFirst(city.getCityName(), "");
                if (district != null) {
                    fullAddress = fullAddress.replaceFirst(district.getDistrictName(), "");
                }
                aQuery.id(R.id.et_detailed_addr).text(fullAddress.trim());
            }
        }else{
            address = new CXAddress() ;
        }

        // Built after the region fields are resolved, so the picker can open on the prefilled
        // selection.
        initPickerView();

    }

    @Override
    public void onBackPressed() {
        if (mSelectView.isShowing()) {
            mSelectView.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 选择地址
     */
    public void aq_select_province() {
        // Moving focus off the text fields fires their focus listener, which hides the keyboard
        // before the picker appears.
        aQuery.id(R.id.ll_address).getView().requestFocus();
        mSelectView.show();
    }

    /**
     * 返回
     */
    public void aq_back() {
        onBackPressed();
    }


    /**
     * 保存地址
     */
    public void aq_save() {

        if (checkValidity()) {
            // The user id is empty when there is no current user.
            address.setUserId(App.getCurrentUser() == null ? "" : App.getCurrentUser().getUserId());
            address.setName(aQuery.id(R.id.et_receiver).getText().toString().trim());
            address.setPhone(aQuery.id(R.id.et_phone_num).getText().toString().trim());
            // The region text already ends with a space, so this joins it to the trimmed detail in
            // the form fetchData later splits apart.
            address.setFullAddress(aQuery.id(R.id.et_region).getText().toString() + aQuery.id(R.id.et_detailed_addr).getText().toString().trim());
            // checkValidity has ensured province and city are set; a missing district is stored as
            // an empty code.
            address.setpCode(province.getPid());
            address.setcCode(city.getCid());
            address.setdCode(district == null ? "" : district.getId());
            address.setIsDeleted(false);
            if (type ==  8753) {

                // Add request; on success the server's "_id" is stored on the address and the
                // address is returned to the caller with RESULT_OK.
                CXRM.get().execute(new CXRAddAddress(address), new CXRequestListener<JSONObject>() {

                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        toast("添加成功");
                        address.set_id(result.optString("_id"));
                        // The last argument is 0 after an add and 2 after an update.
                        EventBus.getDefault().post(new AddressEvent(3, address , 0));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("address" , address);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK , intent);
                        finish();
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMessage) {
                        toast(errorMessage);
                        aQuery.id(R.id.btn_save).enabled(true);
                    }
                });


            } else if(type == 8754) {

                // Update request; unlike the add path, it sets no result intent before finishing.
                CXRM.get().execute(new CXRUpdateAddress(address), new CXRequestListener<JSONObject>() {

                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        toast("修改成功");
                        EventBus.getDefault().post(new AddressEvent(3, address , 2));
                        finish();
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMessage) {

                        toast(errorMessage);
                        aQuery.id(R.id.btn_save).enabled(true);

                    }

                });

            }
        }
    }

    /**
     * 校验收货信息合法性
     *
     * @return boolean
     */
    private boolean checkValidity() {
        // Checks run in order and only the first failure is toasted. The phone length is checked
        // only after the emptiness check, e.g. a 10-character number fails and an 11-character one
        // passes.
        boolean isValid = false;
        if (TextUtils.isEmpty(aQuery.id(R.id.et_receiver).getText().toString().trim())) {           //收货人姓名判空
            toast(R.string.enter_receiver_name);
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_phone_num).getText().toString().trim())) {  //收货人手机号码判空
            toast(R.string.enter_receiver_phone);
        } else if (province == null || city == null) {                                            //收货人地址判空
            toast(R.string.complete_receiver_address);
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_detailed_addr).getText().toString().trim())) {
            toast(R.string.enter_receiver_detailed_address);
        } else if (aQuery.id(R.id.et_phone_num).getText().toString().trim().length() < 11) {
            toast(R.string.illegal_phone);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private  void initPickerView(){
        mSelectView  = new OptionsPickerView<>(this);
        // Builds parallel nested lists: cList[i] holds the cities of province i, and dList[i][j]
        // holds the districts of city j in province i, the index shape the picker uses.
        final ArrayList<Province> pList = addressManager.getProvinces() ;
        final ArrayList<ArrayList<City>> cList = new ArrayList<>() ;
        for(Province province : pList){
            cList.add(province.getCities());
        }
        final  ArrayList<ArrayList<ArrayList<District>>> dList =new ArrayList<ArrayList<ArrayList<District>>>();
        for(ArrayList<City> cityList:cList){
            ArrayList<ArrayList<District>> list = new ArrayList<ArrayList<District>>();
            for(City city : cityList){
               list.add(city.getDistricts());
            }
            dList.add(list);
        }


        mSelectView.setPicker(pList, cList, dList,true);

        mSelectView.setTitle(getString(R.string.select_location));
        //设置是否循环滚动
        mSelectView.setCyclic(false, false, false);
        mSelectView.setCancelable(true);

        // With a prefilled region the wheels open on its indices, found by indexOf; otherwise they
        // open on the first entries.
        if(this.province != null && this.city != null){
            int i = pList.indexOf(province) ;
            int j = cList.get(i).indexOf(city);
            int k = dList.get(i).get(j).indexOf(district) ;
            mSelectView.setSelectOptions(i, j  , k);
        }else {
            mSelectView.setSelectOptions(0, 0, 0);
        }

        mSelectView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3) {
                AddOrModifyAddressActivity.this.province =  pList.get(options1);
                AddOrModifyAddressActivity.this.city =   cList.get(options1).get(options2);
                // city is the field just assigned above. A wheel index past that city's district
                // count, as with a city that has no districts, leaves district null and the
                // district part of the text empty.
                if(option3<city.getDistricts().size()){
                    AddOrModifyAddressActivity.this.district = dList.get(options1).get(options2).get(option3);
                }else{
                    AddOrModifyAddressActivity.this.district = null;
                }


                // Region text has the form "province city district " with a trailing space, the
                // same as in fetchData, which aq_save prepends to the detail.
                aQuery.id(R.id.et_region).text(
                        AddOrModifyAddressActivity.this.province.getName() + " " +
                        AddOrModifyAddressActivity.this.city.getCityName() + " " +
                        (AddOrModifyAddressActivity.this.district==null? "" :AddOrModifyAddressActivity.this.district.getDistrictName()) + " ");


            }
        });

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus does nothing.
        if(!hasFocus){
            OtherUtils.hideKeyBoard(view);
        }
    }
}
