/*
 * Shows the user's balance and lets them pick a payout account and ask for a withdrawal. The
 * BaseActivity hooks below set the layout, create the AQuery helper, set the title and bind the
 * buttons to handler methods by name, and fetchData then loads the balance into mBalance. The
 * chosen account is held in channel. It arrives through onActivityResult from the selection screen
 * and is cleared by an event when that account is deleted. aq_save checks the typed amount against
 * the account text and mBalance before submitWithdrawRequest sends it, scaled by 100.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXWithdraw;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.WithDrawChannelEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.balance.CXRAddWithdraw;
import com.pelritec.ypk.request.balance.CXRBalanceCheck;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;

import org.json.JSONObject;

/**
 * <p>
 * Describe 提现
 */
public class WithdrawActivity extends BaseActivity {
    /**
     * 总余额
     */
    private double mBalance;
    /**
     * Created in findViews. Every other hook and callback looks views up through it, so findViews
     * must run before them.
     */
    AQuery aQuery;
    /**
     * Null until an account is picked, and set back to null when the picked account is reported
     * deleted. updateChannelUI turns null into the empty account text.
     */
    private CXWithdrawChannel channel;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(getString(R.string.withdraw));
    }

    @Override
    protected void setListener() {
        // AQuery binds each handler by the method name in the string. The handlers below must stay
        // public and keep these exact names, since renaming one breaks its button without a
        // compile error.
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "onBackPressed");
        aQuery.id(R.id.ib_primary_right).visible().image(R.mipmap.ic_history_record).clicked(this, "aq_withdraw_history");
        aQuery.id(R.id.ll_select_payway).clicked(this, "aq_select_payway");
        aQuery.id(R.id.btn_confirm).clicked(this, "aq_save");
    }

    @Override
    protected void fetchData() {
        getBalance();
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // 10: withdraw channel changed
        if (event.getType() == 10) {
            // Acts only when the event's channel has the same id as the selected one and is
            // flagged deleted. Changes to other accounts, or changes that do not delete, leave the
            // selection alone.
            CXWithdrawChannel channel = ((WithDrawChannelEvent) event).getWithDrawChannel();
            if (null != this.channel && channel.get_id().equals(this.channel.get_id())) {
                if (channel.isDeleted()) {
                    this.channel = null;
                    updateChannelUI();
                }
            }
        }
    }

    /**
     * 获取余额
     */
    private void getBalance() {
        CXRM.get().execute(new CXRBalanceCheck(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // The server value is divided by 100 for display and comparison. For example,
                // remain 12345 gives mBalance 123.45, and a missing field gives 0.
                mBalance = result.optDouble("remain", 0.0) / 100;

                aQuery.id(R.id.tv_balance).text(OtherUtils.format(2, mBalance));
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                toast(errorMsg);
                // With the balance reset to 0, any positive amount is rejected by the balance
                // check in aq_save.
                mBalance = 0;
                aQuery.id(R.id.tv_balance).text(OtherUtils.format(2, mBalance));
            }

        });
    }

    /**
     * When channel is null the account text is left empty, which is the signal aq_save checks to
     * require an account.
     */
    public void updateChannelUI() {
        if (null == channel) {
            aQuery.id(R.id.tv_type_label).text("到账账户");
            aQuery.id(R.id.tv_account).text("");
            return;
        }
        String channelAccountStr = channel.getAccount();
        // Only the last four characters are shown. For an account of length 10 this is
        // substring(6); shorter accounts are shown whole because the start is clamped to 0.
        int length = channelAccountStr.length();
        // 1: Alipay
        if (channel.getMode() == 1) {
            aQuery.id(R.id.tv_type_label).text("到账支付宝");
            aQuery.id(R.id.tv_account).text(String.format("支付宝（%s）",
                    channel.getAccount().substring(length - 4 < 0 ? 0 : length - 4)));
        } else {
            aQuery.id(R.id.tv_type_label).text("到账银行卡");
            // Only the part of the bank field before the first '|' is shown as the bank name. For
            // example, bank "X|Y" with an account ending 1234 shows "X（1234）".
            aQuery.id(R.id.tv_account).text(channel.getBank().split("\\|")[0] + "（"
                    + channel.getAccount().substring(length - 4 < 0 ? 0 : length - 4) + "）");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed selection keeps the account that was chosen before.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.d("取消了选择或者发生错误");
            return;
        }

        switch (requestCode) {
            case 9527:
                // 9527 is the request code aq_select_payway passes. The picked channel comes back
                // as the serializable extra "with_draw_channel".
                this.channel = (CXWithdrawChannel) data.getSerializableExtra("with_draw_channel");
                updateChannelUI();
                break;
            default:
                break;
        }
    }

    /**
     * 查看提现申请记录
     */
    public void aq_withdraw_history() {
        toActivity(WithDrawHistoryActivity.class);
    }

    /**
     * 选择到账方式
     */
    public void aq_select_payway() {
        toActivityForResult(WithDrawTypeSelectActivity.class, 9527);
    }

    /**
     * 保存
     */
    public void aq_save() {
        // Checks the account text rather than channel. This relies on updateChannelUI clearing the
        // text whenever channel becomes null.
        if (TextUtils.isEmpty(aQuery.id(R.id.tv_account).getText())) {
            toast("请选择提现账户");
            return;
        }
        // 判断金额
        if (TextUtils.isEmpty(aQuery.id(R.id.et_withdraw_amount).getText())) {
            toast("请输入提现金额");
            return;
        }
        // The amount is parsed as an integer, so only whole units pass this check.
        if (Integer.parseInt(aQuery.id(R.id.et_withdraw_amount).getText().toString()) <= 0) {
            toast("提现金额需要大于0");
            return;
        }
        String withdrawAmountString = aQuery.id(R.id.et_withdraw_amount).getText().toString();
        int length = withdrawAmountString.length();
        // More than six characters is refused, which caps the amount at 999999; "1000000" has
        // seven.
        if (length > 6) {
            toast("提款上限为 999999元");
            return;
        }
        // Compared with the balance as last loaded. With mBalance 123.45, an input of 124 is
        // refused and 123 passes.
        if (Double.parseDouble(withdrawAmountString) > mBalance) {
            toast("余额不足,提现失败");
            return;
        }
        submitWithdrawRequest();
    }

    private void submitWithdrawRequest() {
        CXWithdraw withdraw = new CXWithdraw();
        // Multiplied by 100 to match the scale of "remain", so 50 becomes 5000.
        withdraw.setMoney(Integer.parseInt(aQuery.id(R.id.et_withdraw_amount).getText().toString()) * 100);
        withdraw.setChannel(channel);
        withdraw.setState(0);
        // Only the money value and the channel id from this object go into the request.
        CXRM.get().execute(new CXRAddWithdraw(withdraw.getMoney(), channel.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                toast("提现申请提交成功");
                // On success the history screen opens and this form closes, so going back from
                // history does not return to the filled-in form.
                toActivity(WithDrawHistoryActivity.class);
                finish();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                toast(errorMsg);
            }
        });

    }
}
