/*
 * Robolectric tests for the personal tab and the screens it leads to: withdrawing from the
 * balance, choosing, deleting and adding withdraw channels, the withdraw history, contact and
 * settings, and which screen each entry opens logged out and logged in. State is arranged on the
 * test server through the app's own request classes or /stub/admin calls, and checks read back
 * both what screens show and what the server reports. personalTab finds the PersonalFragment in
 * the main screen; channels and choose open the channel screen and hand its result back to the
 * withdraw screen as the system would. logout runs after each test and is also called mid-test to
 * switch accounts.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.entity.event.UserEvent;
import com.pelritec.ypk.request.authentication.CXRCheckSmsCode;
import com.pelritec.ypk.request.authentication.CXRSendSmsSignup;
import com.pelritec.ypk.request.balance.CXRAddWithdraw;
import com.pelritec.ypk.request.balance.CXRAddWithdrawChannel;
import com.pelritec.ypk.request.balance.CXRBalanceCheck;
import com.pelritec.ypk.request.balance.CXRGetWithdrawChannel;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.ui.activity.AddAlipayActivity;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.CollectionActivity;
import com.pelritec.ypk.ui.activity.ContactUsActivity;
import com.pelritec.ypk.ui.activity.EvaluationActivity;
import com.pelritec.ypk.ui.activity.ManageAddressActivity;
import com.pelritec.ypk.ui.activity.OrderActivity;
import com.pelritec.ypk.ui.activity.RefundlistActivity;
import com.pelritec.ypk.ui.activity.SettingActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.activity.UiMeInfoActivity;
import com.pelritec.ypk.ui.activity.UiRegisterActivity;
import com.pelritec.ypk.ui.activity.AddBankcardActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.WithDrawHistoryActivity;
import com.pelritec.ypk.ui.activity.WithDrawTypeSelectActivity;
import com.pelritec.ypk.ui.activity.WithdrawActivity;
import com.pelritec.ypk.ui.fragment.PersonalFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance, withdraw channels and history, customer service, settings and the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @After
    public void logout() {
        Ui.logout();
    }

    /** Signs a new, empty account up and logs it in. */
    private static CXUser newAccount() throws Exception {
        TestServer.start();
        // 137 plus nanoTime modulo 10^8, zero-padded to eight digits. Example: nanoTime
        // 98765432109 gives 65432109, so 13765432109.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        TestServer.run(new CXRSendSmsSignup(phone));
        // No password is set: the checked code alone returns a user with a token, which is enough
        // for these tests.
        CXUser user = TestServer.run(new CXRCheckSmsCode(phone, TestServer.smsCode(phone))).value;
        user.updateAndLogin();
        return user;
    }

    private static void addChannel(int mode, String name, String account, String bank) {
        CXWithdrawChannel channel = new CXWithdrawChannel();
        // Mode 0 is a bank card whose bank reads bank name, '|', then region and branch; mode 1 is
        // the other channel kind and has an empty bank, as the tests below use them.
        channel.setMode(mode);
        channel.setName(name);
        channel.setAccount(account);
        channel.setBank(bank);
        TestServer.run(new CXRAddWithdrawChannel(channel));
    }

    /** Opens the main screen on its personal tab and returns the tab's view. */
    private static View personalTab() {
        MainActivity main = Ui.mainTab(2);
        // Searches the attached fragments by type and returns the PersonalFragment's root view; if
        // none is attached the test fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no personal tab");
    }

    private static Activity tap(View tab, int id) {
        // The id is looked up inside the given view, so a tab's own view is clicked rather than a
        // match elsewhere in the window; settling lets the new screen load its data before it is
        // returned.
        Ui.click(tab.findViewById(id));
        Activity screen = Ui.follow();
        Ui.settle();
        return screen;
    }

    private static Activity tap(Activity screen, int id) {
        // Same as the view form, over the screen's whole window.
        return tap(screen.getWindow().getDecorView(), id);
    }

    private static List<String> texts(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView());
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts visible children, so position equals the child index only while the
        // list is scrolled to the top, as these short lists are; the id passed is 0.
        list.performItemClick(list.getChildAt(position), position, 0);
        Ui.idle();
    }

    /** 到账账户 → the channel screen; returns it open, with its request as started. */
    private static WithDrawTypeSelectActivity channels(WithdrawActivity withdraw, Intent[] started) {
        Ui.click(withdraw, R.id.ll_select_payway);
        // The started intent is handed out through the one-element array because choose needs it
        // afterwards to route the result back with receiveResult.
        started[0] = Ui.nextStarted();
        WithDrawTypeSelectActivity select = Ui.open(started[0]);
        Ui.settle();
        return select;
    }

    /** Chooses the channel in the given row and hands the result back to the withdraw screen. */
    private static void choose(WithdrawActivity withdraw, int row) {
        Intent[] started = new Intent[1];
        WithDrawTypeSelectActivity select = channels(withdraw, started);
        tapRow((ListView) select.findViewById(R.id.lv_data), row);
        assertTrue(select.isFinishing());
        // The select screen's result code and intent go to the withdraw screen's onActivityResult,
        // matched to the request that started it.
        shadowOf(withdraw).receiveResult(started[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Ui.idle();
    }

    /**
     * The toast returned carries the outcome both for local refusals and for the server's reply.
     */
    private static String save(WithdrawActivity withdraw, String amount) {
        Ui.type(withdraw, R.id.et_withdraw_amount, amount);
        Ui.click(withdraw, R.id.btn_confirm);
        Ui.settle();
        return Ui.toast();
    }

    /** Turns the wheels of the picker shown to the given rows, as a flick ends, then taps 确定. */
    private static void pick(int... rows) {
        // Every view in the dialog is collected once; the visible NumberPickers come in tree
        // order, which is the order rows are given in (one bank wheel, or province then city).
        List<View> views = views(Ui.dialog().getWindow().getDecorView());
        List<NumberPicker> wheels = new ArrayList<>();
        for (View view : views) {
            if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) {
                wheels.add((NumberPicker) view);
            }
        }
        for (int i = 0; i < rows.length; i++) {
            // setValueInternal with notify true calls the picker's value-change listener, as a
            // finished scroll does; plain setValue would not notify it.
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, rows[i]), ClassParameter.from(boolean.class, true));
        }
        for (View view : views) {
            // Every view whose text is 确定 is clicked.
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
                Ui.click(view);
            }
        }
    }

    private static List<View> views(View view) {
        // The view first, then each child's subtree in turn, depth first; a plain view yields just
        // itself.
        List<View> all = new ArrayList<>(Arrays.asList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    private static boolean checkBoxShown(ListView list, int row) {
        // Reads the check box of one visible row; the tests expect it shown only in delete mode.
        return list.getChildAt(row).findViewById(R.id.cb_with_draw_select).getVisibility() == View.VISIBLE;
    }

    // 我的 → 提现: choose the channel, the amount checks, then the record heads the history.
    @Test
    public void withdrawFromTheBalance() throws Exception {
        Ui.loginDemo();
        // remain is in hundredths of the amount shown: 12345 is shown as 123.45.
        int remain = TestServer.run(new CXRBalanceCheck()).value.getInt("remain");
        WithdrawActivity withdraw = (WithdrawActivity) tap(personalTab(), R.id.btn_withdraw);
        assertEquals(String.format("%.2f", remain / 100.0), Ui.text(withdraw, R.id.tv_balance));

        // Before a channel is chosen, the amount is not looked at yet.
        assertEquals("请选择提现账户", save(withdraw, "100"));
        choose(withdraw, 0);
        assertEquals("到账支付宝", Ui.text(withdraw, R.id.tv_type_label));
        assertEquals("支付宝（.com）", Ui.text(withdraw, R.id.tv_account));
        assertEquals("请输入提现金额", save(withdraw, ""));
        assertEquals("提现金额需要大于0", save(withdraw, "0"));
        // One whole unit more than the balance: remain 12345 gives 123 + 1 = 124, which is
        // refused; the next check shows the balance untouched.
        assertEquals("余额不足,提现失败", save(withdraw, String.valueOf(remain / 100 + 1)));
        assertEquals(remain, TestServer.run(new CXRBalanceCheck()).value.getInt("remain"));

        assertEquals("提现申请提交成功", save(withdraw, "100"));
        assertTrue(withdraw.isFinishing());
        Activity history = Ui.follow();
        Ui.settle();
        assertTrue(history instanceof WithDrawHistoryActivity);
        // The new record heads the history: amount and masked account first, then its pending
        // state 审核中.
        assertEquals(Arrays.asList("¥ 100.00", "zh***@example.com"), texts(history).subList(1, 3));
        assertEquals("审核中", texts(history).get(4));
        // A withdrawal of 100 takes 10000 off remain.
        assertEquals(remain - 10000, TestServer.run(new CXRBalanceCheck()).value.getInt("remain"));
    }

    // Choose one of several channels, then mark two (the chosen one too) and delete them.
    @Test
    public void chooseAndDeleteWithdrawChannels() throws Exception {
        newAccount();
        // Channels are listed in the order added: mode 1 first, then the two cards, so row 1 is
        // the first card.
        addChannel(1, "赵六", "zhaoliu@example.com", "");
        addChannel(0, "赵六", "6222020000001111", "工商银行|北京市 市辖区西单支行");
        addChannel(0, "赵六", "6228480000002222", "农业银行|上海市 市辖区徐汇支行");
        WithdrawActivity withdraw = (WithdrawActivity) tap(personalTab(), R.id.btn_withdraw);
        choose(withdraw, 1);
        assertEquals("到账银行卡", Ui.text(withdraw, R.id.tv_type_label));
        // A card is shown by its bank and its last four digits.
        assertEquals("工商银行（1111）", Ui.text(withdraw, R.id.tv_account));

        Intent[] started = new Intent[1];
        WithDrawTypeSelectActivity select = channels(withdraw, started);
        ListView list = select.findViewById(R.id.lv_data);
        assertFalse(checkBoxShown(list, 0));
        // 编辑 switches the list to delete mode: the button reads 完成, cancel and delete appear, the
        // add row goes away and each row shows a check box.
        Ui.click(select, R.id.tv_right);
        assertEquals("完成", Ui.text(select, R.id.tv_right));
        assertTrue(texts(select).containsAll(Arrays.asList("取消", "删除")));
        assertFalse(texts(select).contains("添加银行卡"));
        assertTrue(checkBoxShown(list, 0));
        // Rows 0 and 1 are the mode-1 channel and the chosen card, so only the second card is
        // left, and the server agrees.
        tapRow(list, 0);
        tapRow(list, 1);
        Ui.click(select, R.id.btn_confirm_delete_yes);
        Ui.settle();
        assertEquals("删除成功", Ui.toast());
        assertEquals(Arrays.asList("提现方式", "完成", "农业银行", "赵六", "**** **** **** 2222", "取消", "删除"), texts(select));
        // the withdraw screen drops the deleted choice
        assertEquals("", Ui.text(withdraw, R.id.tv_account));
        // back first leaves delete mode, then the screen
        select.onBackPressed();
        Ui.idle();
        assertEquals("编辑", Ui.text(select, R.id.tv_right));
        assertFalse(checkBoxShown(list, 0));
        assertFalse(select.isFinishing());
        assertEquals(1, TestServer.run(new CXRGetWithdrawChannel()).value.size());

        // turned, the screen keeps one list, and 编辑 shows its check boxes
        ActivityController<WithDrawTypeSelectActivity> turned = Robolectric.buildActivity(WithDrawTypeSelectActivity.class, started[0]).setup();
        Ui.settle();
        turned.recreate();
        Ui.settle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
        Ui.click(turned.get(), R.id.tv_right);
        assertTrue(checkBoxShown((ListView) turned.get().findViewById(R.id.lv_data), 0));
    }

    // 添加银行卡 with the bank and region pickers, then 添加支付宝; each joins the list.
    @Test
    public void addBankCardAndAlipayChannels() throws Exception {
        newAccount();
        WithdrawActivity withdraw = (WithdrawActivity) tap(personalTab(), R.id.btn_withdraw);
        WithDrawTypeSelectActivity select = channels(withdraw, new Intent[1]);
        ListView list = select.findViewById(R.id.lv_data);
        // A new account has no channels, so only the two add rows follow the title and 编辑.
        assertEquals(Arrays.asList("提现方式", "编辑", "添加银行卡", "添加支付宝"), texts(select));

        tapRow(list, 0);
        AddBankcardActivity bank = (AddBankcardActivity) Ui.follow();
        Ui.click(bank, R.id.tv_right);
        assertEquals("请选择开户银行", Ui.toast());
        Ui.click(bank, R.id.et_bank_name);
        // Fields are reported in form order: bank first, then region, then card number. The bank
        // wheel is turned to row 2.
        pick(2);
        assertEquals("中国银行", Ui.text(bank, R.id.et_bank_name));
        Ui.click(bank, R.id.tv_right);
        assertEquals("请选择开户行所在地", Ui.toast());
        Ui.click(bank, R.id.et_subbank_region);
        // Province row 1 and city row 0 give the region text, the two names joined by a space.
        pick(1, 0);
        assertEquals("天津市 市辖区", Ui.text(bank, R.id.et_subbank_region));
        Ui.type(bank, R.id.et_subbank_name, "南开支行");
        Ui.type(bank, R.id.et_owner_name, "钱七");
        // Four digits is refused locally as a card number.
        Ui.type(bank, R.id.et_card_number, "6217");
        Ui.click(bank, R.id.tv_right);
        assertEquals("请输入正确的银行卡号", Ui.toast());
        Ui.type(bank, R.id.et_card_number, "6217000012345678");
        Ui.click(bank, R.id.tv_right);
        Ui.settle();
        assertEquals("添加成功", Ui.toast());
        assertTrue(bank.isFinishing());

        // The added card now sits above the add rows, so 添加支付宝 has moved from row 1 to row 2.
        tapRow(list, 2);
        AddAlipayActivity alipay = (AddAlipayActivity) Ui.follow();
        Ui.type(alipay, R.id.et_account, "qianqi@example.com");
        Ui.click(alipay, R.id.btn_confirm);
        assertEquals("请输入真实姓名", Ui.toast());
        Ui.type(alipay, R.id.et_name, "钱七");
        Ui.click(alipay, R.id.btn_confirm);
        Ui.settle();
        assertEquals("添加成功", Ui.toast());
        assertEquals(Arrays.asList("提现方式", "编辑", "中国银行", "钱七", "**** **** **** 5678",
                "支付宝", "钱七", "qi***@example.com", "添加银行卡", "添加支付宝"), texts(select));
        List<CXWithdrawChannel> saved = TestServer.run(new CXRGetWithdrawChannel()).value;
        // The server keeps the bank as name, '|', region, then branch, and the second channel with
        // mode 1.
        assertEquals("中国银行|天津市 市辖区南开支行", saved.get(0).getBank());
        assertEquals(1, saved.get(1).getMode());
    }

    // 提现 → the history button: empty for a new account; the back office's refusal shows with its reason.
    @Test
    public void viewWithdrawHistory() throws Exception {
        newAccount();
        // ib_primary_right on the withdraw screen opens the history.
        Activity history = tap(tap(personalTab(), R.id.btn_withdraw), R.id.ib_primary_right);
        assertTrue(texts(history).contains("暂无提现记录"));
        logout();

        Ui.loginDemo();
        // The demo account already has at least one channel to withdraw to.
        String channel = TestServer.run(new CXRGetWithdrawChannel()).value.get(0).get_id();
        // Amounts are in hundredths: 5000 shows as 50.00 and 3000 as 30.00.
        TestServer.run(new CXRAddWithdraw(5000, channel));
        TestServer.run(new CXRAddWithdraw(3000, channel));
        JSONArray records = TestServer.call("GET", "/v2/Balance/Withdraw?token=" + App.getToken(), null)
                .getJSONObject("data").getJSONArray("list");
        // The server's list comes newest first, so record 0 (30.00) is refused with a reason and
        // record 1 (50.00) is set to state 1; the screen shows them in the same order.
        TestServer.call("POST", "/stub/admin/withdraw", "{\"id\":\"" + records.getJSONObject(0).getString("_id")
                + "\",\"state\":2,\"message\":\"账户信息有误\"}");
        TestServer.call("POST", "/stub/admin/withdraw", "{\"id\":\"" + records.getJSONObject(1).getString("_id")
                + "\",\"state\":1}");
        history = tap(tap(personalTab(), R.id.btn_withdraw), R.id.ib_primary_right);
        List<String> shown = texts(history);
        assertEquals(Arrays.asList("¥ 30.00", "zh***@example.com"), shown.subList(1, 3));
        assertEquals(Arrays.asList("提现失败", "拒绝原因 : 账户信息有误", "¥ 50.00"), shown.subList(4, 7));
        assertEquals("提现成功", shown.get(9));
        assertFalse(shown.contains("暂无提现记录"));

        // with the server out of reach the history stops loading and says why
        TestServer.offline();
        try {
            // Reopened from the same intent with the server unreachable, the refresh spinner must
            // stop and the network toast appear; finally restarts the server for later tests.
            history = Ui.open(history.getIntent());
            Ui.settle();
            assertFalse(((SwipeRefreshLayout) history.findViewById(R.id.sr_refresh)).isRefreshing());
            assertEquals("网络连接失败, 请检查网络", Ui.toast());
        } finally {
            TestServer.start();
        }
    }

    // 我的 → 联系我们: the server's phone and WeChat; the phone opens the dialler, WeChat is copied.
    @Test
    public void contactCustomerService() {
        TestServer.start();
        Activity contact = tap(personalTab(), R.id.btn_contact);
        assertEquals("400-800-1234", Ui.text(contact, R.id.tv_phone_number));
        assertEquals("store_service", Ui.text(contact, R.id.tv_wechat));
        Ui.click(contact, R.id.rl_phone_number);
        // The phone row starts ACTION_DIAL with a tel: URI, which opens the dialler rather than
        // placing the call.
        Intent dial = Ui.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        Ui.click(contact, R.id.rl_wechat);
        assertEquals("复制微信号成功", Ui.toast());
        // The WeChat row puts its id on the clipboard as the first item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("store_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // 我的 → 设置: share the app, check for an update, log out; the tab then shows 登录 / 注册 and no address count.
    @Test
    public void settingsFromThePersonalTab() throws Exception {
        Ui.loginDemo();
        View tab = personalTab();
        assertTrue(Ui.texts(tab).contains("演示账号"));
        Activity setting = tap(tab, R.id.btn_setting);
        Ui.click(setting, R.id.tv_share_app);
        // Sharing shows a dialog; dismissing it keeps later dialog lookups clear.
        assertTrue(Ui.dialog().isShowing());
        Ui.dialog().dismiss();
        Ui.click(setting, R.id.tv_check_update);
        assertEquals("正在检查更新...", Ui.toast());
        // Logging out closes the settings screen, and the tab built before updates itself:
        // logged-in panel gone, login and register shown, name and address count cleared.
        Ui.click(setting, R.id.tv_logout);
        assertTrue(setting.isFinishing());
        assertFalse(App.hasLogin());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_logged_scen).getVisibility());
        assertTrue(Ui.texts(tab).containsAll(Arrays.asList("登录", "注册")));
        assertFalse(Ui.texts(tab).contains("演示账号"));
        assertEquals("", ((TextView) tab.findViewById(R.id.tv_address_count)).getText().toString());
        // A gated entry leads to login again once logged out.
        opens(tab, R.id.btn_withdraw, UiLoginActivity.class, -1);
    }

    private static void opens(View tab, int id, Class<?> screen, int orderType) {
        // order_type is read with -1 as its default, so a check for -1 passes whether the extra is
        // missing or set to -1.
        Ui.click(tab.findViewById(id));
        Intent started = Ui.nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(orderType, started.getIntExtra("order_type", -1));
    }

    // The personal tab logged out (login or sign-up offered, gated entries ask to log in) and logged in.
    @Test
    public void personalTabLoggedOutAndIn() throws Exception {
        TestServer.start();
        View tab = personalTab();
        // Logged out, the tab still shows the service phone and keeps its superscript hidden.
        assertTrue(Ui.texts(tab).containsAll(Arrays.asList("登录", "注册", "400-800-1234")));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_superscript).getVisibility());
        // Every gated entry opens login while logged out.
        for (int id : new int[]{R.id.tv_login, R.id.iv_logout_figure, R.id.rl_order, R.id.ll_in_order, R.id.ll_app_bought,
                R.id.ll_web_bought, R.id.ll_return, R.id.btn_my_collections, R.id.btn_withdraw, R.id.btn_address_manage,
                R.id.btn_evaluate, R.id.ib_primary_right}) {
            opens(tab, id, UiLoginActivity.class, -1);
        }
        opens(tab, R.id.tv_register, UiRegisterActivity.class, -1);
        opens(tab, R.id.btn_contact, ContactUsActivity.class, -1);
        opens(tab, R.id.btn_setting, SettingActivity.class, -1);

        // a new account still named as sign-up names it is asked to complete its profile
        CXUser user = newAccount();
        // A name with the generated default prefix makes the tab ask the user to complete the
        // profile.
        user.setName("优品库用户0417");
        user.updateAndLogin();
        // the tab built logged out turns to the user on a type-0 event (as the profile screen sends after sign-up)
        EventBus.getDefault().post(new UserEvent(0, user));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_logout_scen).getVisibility());
        assertTrue(Ui.texts(tab).contains("优品库用户0417"));
        // A newly built tab shows the same user and the prompt row, and that row opens the profile
        // screen.
        tab = personalTab();
        assertTrue(Ui.texts(tab).containsAll(Arrays.asList("优品库用户0417", "完善资料，让我们更了解您")));
        opens(tab, R.id.rl_complete_information, UiMeInfoActivity.class, -1);
        logout();

        user = Ui.loginDemo();
        // Two single-pattern items of count 1 put 2 on the buy-list badge, the second text in the
        // tab.
        for (String product : new String[]{"p1", "p2"}) {
            BuyListItem item = new BuyListItem();
            item.getProduct().set_id(product);
            item.setmSinglePattern(true);
            item.setCount(1);
            BuyListManager.instance().addBuyListItem(item, user.get_id(), false);
        }
        tab = personalTab();
        assertEquals(Arrays.asList("我的", "2", "演示账号"), Ui.texts(tab).subList(0, 3));
        assertFalse(Ui.texts(tab).contains("登录"));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_complete_information).getVisibility());
        // The address count reads 1 for the demo account.
        assertEquals("1", ((TextView) tab.findViewById(R.id.tv_address_count)).getText().toString());
        opens(tab, R.id.iv_avatar, UiMeInfoActivity.class, -1);
        opens(tab, R.id.tv_username, UiMeInfoActivity.class, -1);
        opens(tab, R.id.ib_primary_right, BuyListActivity.class, -1);
        // The four order entries pass order_type 0 to 3 to the same OrderActivity; the other
        // entries pass none.
        opens(tab, R.id.rl_order, OrderActivity.class, 0);
        opens(tab, R.id.ll_in_order, OrderActivity.class, 1);
        opens(tab, R.id.ll_app_bought, OrderActivity.class, 2);
        opens(tab, R.id.ll_web_bought, OrderActivity.class, 3);
        opens(tab, R.id.ll_return, RefundlistActivity.class, -1);
        opens(tab, R.id.btn_my_collections, CollectionActivity.class, -1);
        opens(tab, R.id.btn_withdraw, WithdrawActivity.class, -1);
        opens(tab, R.id.btn_address_manage, ManageAddressActivity.class, -1);
        opens(tab, R.id.btn_evaluate, EvaluationActivity.class, -1);
        opens(tab, R.id.btn_contact, ContactUsActivity.class, -1);
        opens(tab, R.id.btn_setting, SettingActivity.class, -1);
    }
}
