/*
 * Robolectric tests that drive the order screens from the main screen's third tab as the demo
 * account, then check both the views and the records kept by the test server. Each test first
 * builds its orders through the helpers at the bottom, which call the server directly with the
 * session token: stockIn buys earphones into inventory, delivery sends one out, and
 * TestServer.admin answers an order with a status code and a message. The screen helpers tap an
 * entry, follow the activity it starts and let its loading settle before any view is read.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.request.order.CXRGetOrders;
import com.pelritec.ypk.ui.activity.ContactUsActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.activity.OrderActivity;
import com.pelritec.ypk.ui.activity.RefundActivity;
import com.pelritec.ypk.ui.activity.RefundlistActivity;
import com.pelritec.ypk.ui.activity.ReturnActivity;
import com.pelritec.ypk.ui.base.BaseUploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs driven from the 我的 tab as the demo account, against the replacement
 * server; the back office's part goes through its admin path.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** A 1×1 PNG, as a photo the picker hands back */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Every server helper below sends App.getToken(), so each test needs this session before it
     * builds any order.
     */
    @Before
    public void login() {
        Ui.loginDemo();
    }

    /**
     * Ends the session after each test so the next test's login starts fresh.
     */
    @After
    public void logout() {
        Ui.logout();
    }

    @Test
    public void browseMyOrdersByTab() throws Exception {
        // One stock-in order of ten and one unshipped delivery give the tabs orders in two
        // different states.
        stockIn(10);
        delivery(false);
        // This entry opens on tab 2, the tab that holds the pending delivery. subList(1, 4) skips
        // the row's first text and reads its status, product name and count.
        OrderActivity orders = (OrderActivity) open(mine(), R.id.ll_app_bought);
        assertEquals(2, ((TabLayout) orders.findViewById(R.id.tl_tab_layout)).getSelectedTabPosition());
        assertEquals(Arrays.asList("待发货", "无线蓝牙耳机", "共 1 件"), Ui.texts(page(orders, 2)).subList(1, 4));

        ((TabLayout) orders.findViewById(R.id.tl_tab_layout)).getTabAt(1).select();
        // Selecting a tab moves the pager, so the screen is laid out again before the new page is
        // read.
        Ui.layout(orders);
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vp_order_viewpager)).getCurrentItem());
        // Ten earphones at 115.00 each give the total of 1150.00.
        assertEquals(Arrays.asList("已入库", "无线蓝牙耳机", "￥115.00", "共 10 件", "合计 ￥1150.00"),
                Ui.texts(page(orders, 1)).subList(1, 6));
        assertTrue(Ui.texts(page(orders, 3)).containsAll(Arrays.asList("纯棉圆领T恤", "无线蓝牙耳机")));
        // Tab 0 lists both orders, each in its own state.
        assertTrue(Ui.texts(page(orders, 0)).containsAll(Arrays.asList("待发货", "已入库")));
    }

    @Test
    public void viewAnOrderAndTheActionsItsStateOffers() throws Exception {
        String in = stockIn(10);
        String out = delivery(false);
        OrderActivity orders = (OrderActivity) open(mine(), R.id.rl_order);
        // The list puts the newest order first, so row 1 is the stock-in order made before the
        // delivery.
        MyOrderDetailActivity detail = (MyOrderDetailActivity) row(orders, 0, 1);
        assertEquals("订单编号：" + in, Ui.text(detail, R.id.tv_order_id));
        assertEquals("合计 ￥1150.00", Ui.text(detail, R.id.tv_total_price));
        assertEquals("商品已存入您的库存，可随时发货", Ui.text(detail, R.id.tv_order_bottom_tips));
        // A stock-in order that has not been shipped offers a refund as its only action.
        assertEquals(Arrays.asList("申请退款"), buttons(detail));

        detail = (MyOrderDetailActivity) row(orders, 0, 0);
        assertEquals("订单编号：" + out, Ui.text(detail, R.id.tv_order_id));
        assertEquals("收件人: 赵六", Ui.text(detail, R.id.tv_consignee));
        assertEquals("仓库正在为您备货，请耐心等待", Ui.text(detail, R.id.tv_delivery_state_label));
        assertEquals(Arrays.asList("取消发货"), buttons(detail));
        // Answering the delivery with 200 moves it to shipped; onRefresh reloads the detail, and
        // settle lets the reply arrive before the label is read.
        TestServer.admin(out, 200, "");
        detail.onRefresh();
        Ui.settle();
        assertEquals("商品已发出，请留意物流信息", Ui.text(detail, R.id.tv_delivery_state_label));
        assertEquals(Arrays.asList("申请退货"), buttons(detail));

        // the tracking of the order shipped two days before: the first step's row view, reused for a later one, is grey
        String sent = null;
        // Later matches overwrite earlier ones, so sent ends on the last of the three fetched
        // orders whose express id is not empty; it stays null if none has one.
        for (CXOrder order : TestServer.run(new CXRGetOrders(0, 0, 3)).value) {
            sent = order.getExpressId().isEmpty() ? sent : order.get_id();
        }
        Bundle extras = new Bundle();
        extras.putString("order", sent);
        MyOrderDetailActivity old = Ui.open(MyOrderDetailActivity.class, extras);
        Ui.settle();
        Activity tracking = open(old, R.id.ll_delivery_info);
        ListView steps = tracking.findViewById(R.id.lv_express_info);
        assertEquals(4, steps.getCount());
        // Row 0 is drawn first, then row 1 is bound into the same view, so the colour check fails
        // if a recycled row keeps the first step's colour.
        View reused = steps.getAdapter().getView(0, null, steps);
        steps.getAdapter().getView(1, reused, steps);
        assertEquals(tracking.getResources().getColor(R.color.general_text_color), ((TextView) reused.findViewById(R.id.tv_item_info)).getCurrentTextColor());
    }

    @Test
    public void applyAndApplyAgainForARefundWithPhotos() throws Exception {
        String id = stockIn(10);
        // Seen from the stock entry, row 0 of tab 1 is the stock-in order just made.
        MyOrderDetailActivity detail = (MyOrderDetailActivity) row((OrderActivity) open(mine(), R.id.ll_in_order), 1, 0);
        Ui.click(detail, R.id.tv_order_btn1);
        RefundActivity refund = (RefundActivity) Ui.follow();
        // The refund covers all ten units, so its price is 10 × 115.00 = 1150.00.
        assertEquals("剩余 10 件", Ui.text(refund, R.id.tv_left_count));
        assertEquals("退款金额：￥1150.00", Ui.text(refund, R.id.tv_refund_price));
        // Sending with no reason yet must stop at the alert, before any photo is picked.
        Ui.click(refund, R.id.tv_send);
        assertAlert("请填写退款原因");
        pick(refund, 2);
        Ui.type(refund, R.id.et_comment, "买多了");
        Ui.click(refund, R.id.tv_send);
        // The refund only reaches the server once the posting service has run, which post does by
        // hand.
        post();
        String auditing = detail.getString(R.string.auditing_and_wait);
        TestServer.waitFor(() -> Ui.text(detail, R.id.tv_order_tips).equals(auditing));
        JSONObject first = order(id).getJSONArray("refund").getJSONObject(0);
        assertEquals("买多了", first.getString("reason"));
        assertEquals(2, first.getJSONArray("images").length());
        // The second stored image downloads to exactly as many bytes as the file the picker handed
        // back.
        assertEquals(PNG.length, download(first.getJSONArray("images").getString(1)));

        // Code 401 refuses the refund with a message; the detail then offers a re-application on
        // btn2 and a cancel on btn1.
        TestServer.admin(id, 401, "请说明退款原因");
        detail.onRefresh();
        Ui.settle();
        assertEquals("退款申请失败 : \n        请说明退款原因", Ui.text(detail, R.id.tv_order_tips));
        assertEquals(Arrays.asList("重新申请退款", "取消退款"), buttons(detail));
        Ui.click(detail, R.id.tv_order_btn2);
        refund = (RefundActivity) Ui.follow();
        pick(refund, 1);
        Ui.type(refund, R.id.et_comment, "货一直没有发出");
        Ui.click(refund, R.id.tv_send);
        post();
        TestServer.waitFor(() -> Ui.text(detail, R.id.tv_order_tips).equals(auditing));
        // The re-application is added as a second refund entry at index 1, and the first entry is
        // kept.
        JSONObject again = order(id).getJSONArray("refund").getJSONObject(1);
        assertEquals("货一直没有发出", again.getString("reason"));
        assertEquals(1, again.getJSONArray("images").length());
    }

    @Test
    public void cancelARefundADeliveryAndAReturn() throws Exception {
        String in = stockIn(10);
        String waiting = delivery(false);
        String shipped = delivery(true);
        // The refund and the return are set up through the API rather than the screens; 401
        // refuses the refund and 301 refuses the return.
        post("/v2/refund", new JSONObject().put("orderId", in).put("reason", "买多了").put("images", new JSONArray()));
        TestServer.admin(in, 401, "已过退款期限");
        post("/v2/rejection", new JSONObject().put("orderId", shipped).put("reason", "坏了").put("images", new JSONArray()));
        TestServer.admin(shipped, 301, "商品已拆封");
        OrderActivity orders = (OrderActivity) open(mine(), R.id.rl_order);

        // Newest first: row 0 is the shipped order, row 1 the waiting delivery and row 2 the
        // stock-in order.
        MyOrderDetailActivity detail = (MyOrderDetailActivity) row(orders, 0, 2);
        assertEquals("退款申请失败 : \n        已过退款期限", Ui.text(detail, R.id.tv_order_tips));
        cancel(detail, "取消退款成功");
        assertEquals(Arrays.asList("申请退款"), buttons(detail));

        detail = (MyOrderDetailActivity) row(orders, 0, 1);
        cancel(detail, "取消发货成功");
        // Once a delivery is cancelled, the detail shows no action buttons.
        assertEquals(Arrays.asList(), buttons(detail));
        assertEquals("已取消发货", Ui.text(detail, R.id.tv_delivery_state_label));

        detail = (MyOrderDetailActivity) row(orders, 0, 0);
        assertEquals("退货申请失败 : \n        商品已拆封", Ui.text(detail, R.id.tv_order_tips));
        cancel(detail, "取消退货成功");
        assertEquals(Arrays.asList("申请退货"), buttons(detail));
        // The server records hold the states after cancelling: 200 for the stock-in order and 101
        // for the cancelled delivery.
        assertEquals(200, order(in).getInt("state"));
        assertEquals(101, order(waiting).getInt("state"));
    }

    @Test
    public void applyForAnExchangeWithPhotosAndThePostage() throws Exception {
        stockIn(10);
        String id = delivery(true);
        // Row 0 of tab 2 is the shipped delivery, the newest order.
        MyOrderDetailActivity detail = (MyOrderDetailActivity) row((OrderActivity) open(mine(), R.id.ll_app_bought), 2, 0);
        Ui.click(detail, R.id.tv_order_btn1);
        ReturnActivity screen = (ReturnActivity) Ui.follow();
        // These two choices are stored as isReceived false and isReplacing true, as checked below.
        Ui.click(screen, R.id.rb_not_accepcted);
        Ui.click(screen, R.id.rb_exchange);
        Ui.type(screen, R.id.et_comment, "尺码不合适, 换大一号");
        // A lone dot cannot be read as a fee, so sending must raise the fee alert.
        Ui.type(screen, R.id.et_express_fee, ".");
        Ui.click(screen, R.id.tv_send);
        assertAlert("请输入正确的邮费");
        Ui.type(screen, R.id.et_express_fee, "12.5");
        pick(screen, 3);
        // After three photos the grid holds three cells, the picker's limit, with no add cell
        // after them.
        assertEquals(3, ((GridView) screen.findViewById(R.id.gv_pictures)).getAdapter().getCount());
        Ui.click(screen, R.id.tv_send);
        post();
        TestServer.waitFor(() -> "发送成功!".equals(Ui.toast()));
        JSONObject entry = order(id).getJSONArray("rejection").getJSONObject(0);
        assertEquals("尺码不合适, 换大一号", entry.getString("reason"));
        assertEquals(false, entry.getBoolean("isReceived"));
        assertEquals(true, entry.getBoolean("isReplacing"));
        assertEquals(12.5, entry.getDouble("expressFee"), 0);
        assertEquals(3, entry.getJSONArray("images").length());
        // The server puts the order in state 300 once the exchange request is stored.
        assertEquals(300, order(id).getInt("state"));
    }

    @Test
    public void browseTheOrdersInRefundOrReturn() throws Exception {
        String in = stockIn(10);
        post("/v2/refund", new JSONObject().put("orderId", in).put("reason", "买多了").put("images", new JSONArray()));
        String out = delivery(true);
        // After 301, the shipped delivery appears in the list as a failed return, above the older
        // refund.
        TestServer.admin(out, 301, "商品已拆封");
        RefundlistActivity screen = (RefundlistActivity) open(mine(), R.id.ll_return);
        assertEquals("退货|退款", Ui.text(screen, R.id.tv_toolbar_title));
        ListView rows = screen.findViewById(R.id.lv_data);
        assertEquals(Arrays.asList("退货失败", "无线蓝牙耳机"), Ui.texts(rows.getChildAt(0)).subList(1, 3));
        assertEquals(Arrays.asList("退款中", "无线蓝牙耳机", "￥115.00", "共 10 件", "合计 ￥1150.00"),
                Ui.texts(rows.getChildAt(1)).subList(1, 6));
        // Row 1 is the stock-in order with the pending refund, so the detail shows its number.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        MyOrderDetailActivity detail = (MyOrderDetailActivity) Ui.follow();
        Ui.settle();
        assertEquals("订单编号：" + in, Ui.text(detail, R.id.tv_order_id));
        // The toolbar's deliver action starts the contact screen; the test checks the started
        // intent without opening that screen.
        Ui.click(screen, R.id.tv_action_deliver);
        assertEquals(ContactUsActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
    }

    /** A re-application opened and left, the refusal cancelled, then a new application: it is a first one. */
    @Test
    public void applyingAfterCancellingARefusedRefundSendsAFirstApplication() throws Exception {
        String id = stockIn(10);
        post("/v2/refund", new JSONObject().put("orderId", id).put("reason", "买多了").put("images", new JSONArray()));
        TestServer.admin(id, 401, "请说明退款原因");
        MyOrderDetailActivity detail = (MyOrderDetailActivity) row((OrderActivity) open(mine(), R.id.ll_in_order), 1, 0);
        // btn2 opens the re-application, and pressing back leaves it without sending anything.
        Ui.click(detail, R.id.tv_order_btn2);
        Ui.follow().onBackPressed();
        cancel(detail, "取消退款成功");
        // After the cancel, btn1 is the plain refund button again.
        Ui.click(detail, R.id.tv_order_btn1);
        RefundActivity refund = (RefundActivity) Ui.follow();
        Ui.type(refund, R.id.et_comment, "还是要退");
        Ui.click(refund, R.id.tv_send);
        post();
        // Waits until the sending toast has been replaced, then expects the success toast rather
        // than any other answer.
        TestServer.waitFor(() -> !"正在发送...".equals(Ui.toast()));
        assertEquals("发送成功!", Ui.toast());
        // A new first application puts the order in state 400.
        assertEquals(400, order(id).getInt("state"));
    }

    // ---- screens ----

    /** The 我的 tab of the main screen (which fetches the upload token as it opens) */
    private static MainActivity mine() {
        return Ui.mainTab(2);
    }

    /** Taps an entry and opens the screen it starts, with its lists loaded and laid out */
    private static Activity open(Activity from, int id) {
        // settle lets the new screen load its lists before layout, so the rows exist and can be
        // measured.
        Ui.click(from, id);
        Activity screen = Ui.follow();
        Ui.settle();
        Ui.layout(screen);
        return screen;
    }


    private static View page(OrderActivity orders, int tab) {
        // The tab's fragment is taken from the pager's adapter by position, so tabs that are not
        // selected can be read too.
        ViewPager pager = orders.findViewById(R.id.vp_order_viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    /** Taps a row of a tab's list and opens the order it shows */
    private static Activity row(OrderActivity orders, int tab, int position) {
        RecyclerView list = page(orders, tab).findViewById(R.id.lv_data);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // the lists are always opened through open.
        Ui.click(list.findViewHolderForAdapterPosition(position).itemView);
        Activity detail = Ui.follow();
        Ui.settle();
        return detail;
    }

    /** The shown action buttons of an order, left to right */
    private static List<String> buttons(Activity detail) {
        List<String> shown = new ArrayList<>();
        // btn2 sits left of btn1; a button that is not VISIBLE is left out of the list.
        for (int id : new int[]{R.id.tv_order_btn2, R.id.tv_order_btn1}) {
            if (detail.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(Ui.text(detail, id));
            }
        }
        return shown;
    }

    private static void assertAlert(String message) {
        // The message may sit anywhere in the dialog's view tree; the dialog is dismissed so later
        // taps reach the screen.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains(message));
        Ui.dialog().dismiss();
    }

    /** Taps the order's cancel button and waits for the answer and the reload */
    private static void cancel(MyOrderDetailActivity detail, String answer) {
        // In every state these tests cancel from, btn1 is the cancel action; the toast marks the
        // server's answer and settle waits for the reload.
        Ui.click(detail, R.id.tv_order_btn1);
        TestServer.waitFor(() -> answer.equals(Ui.toast()));
        Ui.settle();
    }

    /** Taps the add cell, and hands back small photos the test writes, as the picker would */
    private static void pick(BaseUploadActivity screen, int count) throws Exception {
        GridView grid = screen.findViewById(R.id.gv_pictures);
        // The add cell is the grid's last item, so it is tapped at count - 1 with no view passed
        // in.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent picker = Ui.nextStarted();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most three photos, matching the grid's limit checked in the
        // exchange test.
        assertEquals(3, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is a new temp file holding the PNG bytes, so every returned path is
            // different.
            File photo = File.createTempFile("photo", ".png");
            Files.write(photo.toPath(), PNG);
            paths.add(photo.getPath());
        }
        // The result is delivered as if the picker had returned it; idle then runs the work it
        // queued.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Ui.idle();
    }

    /** Waits for the photos to go up, then runs the service the screen started, as Robolectric runs services */
    private static void post() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric only records started services, so the test waits until one is recorded,
        // builds the service from that intent and calls handleIntent on it.
        TestServer.waitFor(() -> app.peekNextStartedService() != null);
        Robolectric.buildIntentService(PostImageTextManager.class, app.getNextStartedService()).create().handleIntent();
    }

    // ---- the server ----

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // The token is added to every body; the whole reply is the assert message, so a failure
        // shows what the server said.
        JSONObject reply = TestServer.call("POST", path, body.put("token", App.getToken()).toString());
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return reply.getJSONObject("data");
    }

    private static JSONObject order(String id) throws Exception {
        // Reads the raw order record from the server, so tests can check fields that the screens
        // don't show.
        return TestServer.call("GET", "/v2/Order/Data?token=" + App.getToken() + "&orderId=" + id, null).getJSONObject("data");
    }

    private static int download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Returns the number of bytes served at the URL, for comparison with the PNG's length.
            return in.readAllBytes().length;
        }
    }

    private static String earphone() throws Exception {
        JSONArray all = TestServer.call("GET", "/v2/Product", null).getJSONObject("data").getJSONArray("list");
        // The loop has no upper bound: if no product has this name, getJSONObject throws once i
        // passes the end of the list.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("name").equals("无线蓝牙耳机")) {
                return all.getJSONObject(i).getString("_id");
            }
        }
    }

    /** A paid stock-in order of earphones, as WeChat pay and its notice make it; the newest order */
    private static String stockIn(int count) throws Exception {
        JSONObject item = new JSONObject().put("productId", earphone()).put("count", count);
        // The prepayid from the pay call is sent back as trade_no in the notice, which completes
        // the payment.
        String trade = post("/v2/Pay/Wechat", new JSONObject().put("buyInfo", new JSONArray().put(item))).getString("prepayid");
        post("/v2/Pay/Notify", new JSONObject().put("trade_no", trade));
        // The first order the request returns is taken as the one just paid.
        return TestServer.run(new CXRGetOrders(0, 1)).value.get(0).get_id();
    }

    /** An app delivery of one earphone from the inventory, as the delivery screen sends it; shipped when asked */
    private static String delivery(boolean shipped) throws Exception {
        JSONObject to = new JSONObject().put("name", "赵六").put("phone", "13900000003").put("fullAddress", "浙江省 杭州市 西湖区 文三路 9 号");
        JSONObject item = new JSONObject().put("productId", earphone()).put("count", 1).put("address", to).put("specification", new JSONArray());
        // The reply lists the ids of the created orders; with one item sent, index 0 is this
        // delivery.
        String id = post("/v2/Inventory/Deliver", new JSONObject().put("remark", "").put("orders", new JSONArray().put(item)))
                .getJSONArray("orders").getString(0);
        if (shipped) {
            // Shipping is done by answering the new delivery with 200, as the detail test does
            // from the screen.
            TestServer.admin(id, 200, "");
        }
        return id;
    }
}
