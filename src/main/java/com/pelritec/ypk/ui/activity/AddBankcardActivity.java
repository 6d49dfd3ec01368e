/*
 * Screen for adding a bank card as a withdrawal channel. setupViews builds two pickers that fill
 * the bank name and region fields: one over bank names from a string array resource, one over
 * provinces and their cities from AddressManager. aq_save checks the fields, joins bank, region
 * and branch into one string, derives an avatar URL from the bank name and sends a mode 0
 * CXWithdrawChannel through CXRM. Back closes an open picker before leaving the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.bigkoo.pickerview.OptionsPickerView;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.entity.local.City;
import com.pelritec.ypk.entity.local.Province;
import com.pelritec.ypk.manager.AddressManager;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.balance.CXRAddWithdrawChannel;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AddBankcardActivity extends BaseActivity implements View.OnFocusChangeListener {
    AQuery aQuery;
    private OptionsPickerView<String> mBankSelectView;
    /**
     * Holds the bank names in picker order, so the selected index maps straight back to its name
     * in the listener.
     */
    private ArrayList<String> dataList;
    private OptionsPickerView mRegionSelectView;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_add_bankcard);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("添加银行卡");
        aQuery.id(R.id.tv_right).text("完成");
        // onBackPressed calls isShowing on both pickers without a null check, so both must be
        // created here.
        initBankSelectView();
        initRegionSelectView();

    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
        aQuery.id(R.id.et_bank_name).clicked(this, "aq_select_bank");
        aQuery.id(R.id.et_subbank_region).clicked(this, "aq_select_region");
        aQuery.id(R.id.et_owner_name).getEditText().setOnFocusChangeListener(this);
        aQuery.id(R.id.et_card_number).getEditText().setOnFocusChangeListener(this);
        aQuery.id(R.id.tv_right).visible().clicked(this, "aq_save");
    }

    @Override
    protected void fetchData() {

    }

    private void initBankSelectView() {
        mBankSelectView = new OptionsPickerView<String>(this);
        String[] bankNameArray = getResources().getStringArray(R.array.bank);
        dataList = new ArrayList<String>(Arrays.asList(bankNameArray));
        mBankSelectView.setPicker(dataList);
        mBankSelectView.setCyclic(false);
        mBankSelectView.setSelectOptions(0);
        mBankSelectView.setCancelable(true);
        mBankSelectView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                aQuery.id(R.id.et_bank_name).text(dataList.get(options1));
            }
        });
    }

    private void initRegionSelectView() {
        mRegionSelectView = new OptionsPickerView(this);
        AddressManager mAddressManager = new AddressManager(this);
        final ArrayList<Province> pList = mAddressManager.getProvinces();
        // cList is filled in the same order as pList, so cList.get(i) holds the cities of province
        // i; the selection listener relies on that alignment.
        final ArrayList<ArrayList<City>> cList = new ArrayList<>();
        for (Province province : pList) {
            cList.add(province.getCities());
        }
        mRegionSelectView.setPicker(pList, cList, true);
        mRegionSelectView.setCyclic(false);
        mRegionSelectView.setSelectOptions(0, 0);
        mRegionSelectView.setCancelable(true);
        mRegionSelectView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The region text becomes the province name, one space, then the city name;
                // aq_save later appends the branch name to it with no separator.
                aQuery.id(R.id.et_subbank_region).text(pList.get(options1).getName() + " " + cList.get(options1).get(option2).getCityName());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open picker is closed first, bank before region, and the screen is left only when
        // neither is showing.
        if (mBankSelectView.isShowing()) {
            mBankSelectView.dismiss();
        } else if (mRegionSelectView.isShowing()) {
            mRegionSelectView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 添加银行卡
     */
    public void aq_save() {
        if (checkValidity()) {
            final CXWithdrawChannel channel = new CXWithdrawChannel();
            channel.setUser(App.getCurrentUser().get_id());
            // The bank string is the bank name, a "|" separator, then region and branch joined
            // directly; bank "A", region "P C" and branch "B" give "A|P CB".
            channel.setBank(aQuery.id(R.id.et_bank_name).getText().toString() + "|" + aQuery.id(R.id.et_subbank_region).getText().toString().trim() + aQuery.id(R.id.et_subbank_name).getText().toString().trim());
            channel.setMode(0);
            channel.setName(aQuery.id(R.id.et_owner_name).getText().toString().trim());
            channel.setAccount(aQuery.id(R.id.et_card_number).getText().toString().trim());
            // The avatar is the base URL stored under "qiniu_url" (or the default), then the bank
            // name passed through OtherUtils.convertToUtf8, then ".png", so each bank gets its own
            // image name.
            String url = mSpUtils.getValue("qiniu_url", "http://banks.shop.example/") + OtherUtils.convertToUtf8(aQuery.id(R.id.et_bank_name).getText().toString()) + ".png";
            channel.setAvatar(url);
            channel.setIsDeleted(false);
            // Both outcomes close the screen; only success posts the channel on EventBus.
            CXRM.get().execute(new CXRAddWithdrawChannel(channel), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    toast("添加成功");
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

    public void aq_select_bank() {
        hideKeyboardIfShowing();
        // Focus moves to the root layout, so a focused owner or card field loses it before the
        // picker opens.
        aQuery.id(R.id.ll_root).getView().requestFocus();
        mBankSelectView.show();

    }

    public void aq_select_region() {
        hideKeyboardIfShowing();
        aQuery.id(R.id.ll_root).getView().requestFocus();
        mRegionSelectView.show();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboardIfShowing() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mInputMethodManager.isActive()) {
            // The decor view's window token is used, so the keyboard is hidden whichever field
            // raised it.
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private boolean checkValidity() {
        // Checks run in field order and stop at the first failure, so one toast is shown. The
        // trimmed card number must have at least 5 characters: "1234" is rejected, "12345" passes.
        boolean res = true;
        if (TextUtils.isEmpty(aQuery.id(R.id.et_bank_name).getText().toString().trim())) {

            toast(R.string.select_bank_name_text);
            res = false;
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_subbank_region).getText().toString().trim())) {

            toast(R.string.select_subbank_region_text);
            res = false;
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_subbank_name).getText().toString().trim())) {

            toast(R.string.enter_subbank_name_text);
            res = false;
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_owner_name).getText().toString().trim())) {

            toast(R.string.enter_owner_name_text);
            res = false;
        } else if (TextUtils.isEmpty(aQuery.id(R.id.et_card_number).getText().toString().trim())) {

            toast(R.string.enter_bank_account_text);
            res = false;
        } else if (aQuery.id(R.id.et_card_number).getText().toString().trim().length() < 5) {

            toast(R.string.enter_legal_bank_account_text);
            res = false;
        }

        return res;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the owner and card fields get this listener; leaving either one hides the keyboard.
        if (!hasFocus) {
            OtherUtils.hideKeyBoard(v);
        }

    }
}
