/*
 * Drives the stock tab, the stock record, the three delivery ways and the address screens under
 * Robolectric, with Ui opening, tapping and following screens and TestServer answering the app's
 * requests. The screen helpers find views by their exact text, work the count sheet and the region
 * picker, and pass a finished screen's result back to its caller by hand. The server helpers send
 * the app's own requests to read stock, sell a product out, cancel orders and delete addresses.
 * Tests that change server data restore it in a finally block. Logging in must come before any
 * server request, and the logout after each test clears that session.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXInventoryHistory;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.request.address.CXRAddAddress;
import com.pelritec.ypk.request.address.CXRDeleteAddress;
import com.pelritec.ypk.request.address.CXRGetAddress;
import com.pelritec.ypk.request.inventory.CXRDeliver;
import com.pelritec.ypk.request.inventory.CXRGetHistory;
import com.pelritec.ypk.request.inventory.CXRGetInventories;
import com.pelritec.ypk.request.refund_return.CXRCancelApply;
import com.pelritec.ypk.ui.activity.DeliveryActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.ManageAddressActivity;
import com.pelritec.ypk.ui.activity.MyOrderDetailActivity;
import com.pelritec.ypk.ui.activity.OrderActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.activity.ProductSelectActivity;
import com.pelritec.ypk.utils.OtherUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock and delivery as the demo account drives them, and the faults under them. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    /**
     * Product names as the server lists them; a stock row is matched when its first text equals
     * one of these.
     */
    private static final String CASE = "硅胶手机壳", TEE = "纯棉圆领T恤", EARPHONE = "无线蓝牙耳机";

    /**
     * Runs after every test, so each test logs in again itself or through main().
     */
    @After
    public void logout() {
        Ui.logout();
    }

    // ---- driving the screens ----

    /** Logs the demo account in and opens the main screen on a page (1 stock, 2 personal), past the tip's delay. */
    private static MainActivity main(int page) {
        Ui.loginDemo();
        MainActivity main = Ui.open(MainActivity.class, null);
        // the tip shows when the stock tab is chosen once its list has come
        TestServer.waitFor(() -> stockList(main, 0).getCount() > 0);
        ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(page, false);
        Ui.settle();
        // The main looper's clock is moved one second ahead so that the tip, which appears after a
        // delay, is already showing when the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The list of the stock tab's page (0 on sale, 1 sold out). */
    private static ListView stockList(MainActivity main, int page) {
        // Reads the fragment that the state pager adapter returns for the page and finds its list
        // in that fragment's view, so that view must already exist when this is called.
        ViewPager pages = main.findViewById(R.id.vp_inventory);
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.lv_data);
    }

    private static List<String> texts(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView());
    }

    /** The texts of row i of a list, drawn by its adapter even when scrolled out of view. */
    private static List<String> row(ListView list, int i) {
        // Passing no view to reuse makes the adapter build a fresh row, which is how rows scrolled
        // out of view are read; tests index the texts in view-tree order.
        return Ui.texts(list.getAdapter().getView(i, null, list));
    }

    /** Taps the stock row of the product as a new tap (the rows' guard drops taps within 500 ms of real time). */
    private static void tapStock(ListView list, String product) throws Exception {
        // The click guard keeps its last tap time in a static field, so it is read with a null
        // target and set to 0, making the next tap count as new however little time has passed.
        Field last = OtherUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (row(list, i).get(0).equals(product)) {
                // The list's children cover only the visible rows, so the child index is the
                // adapter position minus the first visible position; position and id are both
                // passed as i.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                // Runs the work the tap posted, such as showing the row menu, before the caller
                // looks for it.
                Ui.idle();
                return;
            }
        }
        // Reaching here means no row's first text matched, for example when the product is missing
        // from that page.
        throw new AssertionError(product + " not listed");
    }

    /** 我的 → 地址管理, with its list come. */
    private static Activity addressManage(MainActivity main) {
        Ui.click(main, R.id.btn_address_manage);
        Activity manage = Ui.follow();
        Ui.settle();
        return manage;
    }

    /** Taps the address row of the receiver (or the row's button) in a ManageAddressActivity. */
    private static void tapAddress(Activity manage, String name, int button) {
        // Only rows the RecyclerView has laid out are its children, so only those can be matched;
        // a row matches when any view inside it holds the exact name.
        RecyclerView list = manage.findViewById(R.id.lv_data);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, name) != null) {
                // A button of 0 taps the whole row, which picks the address; any other value is a
                // view id inside the row, such as the delete control.
                Ui.click(button == 0 ? row : row.findViewById(button));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the clickable view that holds the text. */
    private static void tap(View root, String text) {
        // The text must be present, since find returns null otherwise and the loop below would
        // then fail.
        View view = find(root, text);
        // Climbs the parents until one takes clicks, because the text view itself is often not the
        // clickable one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        Ui.click(view);
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the given one; a partial match does not count.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View dialog() {
        // The decor view of the dialog currently showing, so that find and Ui.texts can search it.
        return Ui.dialog().getWindow().getDecorView();
    }

    private static Intent started(Class<?> screen) {
        // Takes the next intent the app started and checks that it targets the expected screen by
        // comparing class names.
        Intent intent = Ui.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void answer(int button) {
        // The button argument is one of the DialogInterface button constants, for example
        // BUTTON_POSITIVE to confirm.
        Ui.click(((AlertDialog) Ui.dialog()).getButton(button));
    }

    /** Hands the finished callee's result to the caller, as the system does. */
    private static void returnTo(Activity caller, Activity callee) {
        // The callee must already be finishing, which holds only once it has set its result.
        assertTrue(callee.isFinishing());
        // Passes the callee's starting intent, result code and result intent to the caller as a
        // delivered activity result.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Lets the caller finish the work its result handler posted, such as opening the count
        // sheet.
        Ui.idle();
    }

    /** In the count sheet shown, taps + on each specification row as often as given, and confirms. */
    private static void sheet(int... counts) {
        // Rows are taken in adapter order, so counts[r] belongs to row r; sheet(1, 0) taps + once
        // on the first specification and not at all on the second.
        ListView rows = Ui.dialog().findViewById(R.id.nslv_select_type_list);
        for (int r = 0; r < counts.length; r++) {
            ViewGroup picker = rows.getChildAt(r).findViewById(R.id.npv_buy_list_pattern);
            for (int n = 0; n < counts[r]; n++) {
                // The picker's child at index 2 is the + button that is tapped here.
                Ui.click(picker.getChildAt(2));
            }
        }
        // The confirm button lives in the sheet's own view, so it is found in the dialog and not
        // in the screen.
        Ui.click(Ui.dialog().findViewById(R.id.tv_action_deliver));
    }

    /** The region picker's three wheels (the row under its title bar). */
    private static NumberPicker wheel(int i) {
        // The confirm text's parent is the title bar; the bar's parent holds the wheels' row at
        // index 1, and wheel i sits at index i within that row.
        View bar = (View) find(dialog(), "确定").getParent();
        return (NumberPicker) ((ViewGroup) ((ViewGroup) bar.getParent()).getChildAt(1)).getChildAt(i);
    }

    /** Turns the region picker's wheels to p, c, d (as a user scrolls them) and confirms. */
    private static void region(int p, int c, int d) {
        // Wheel order is province, city, district; region(18, 0, 5) leaves the add screen showing
        // the region text asserted in addAndEditAnAddress.
        int[] to = {p, c, d};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheel(i);
            int from = wheel.getValue();
            // Setting the value from code does not call the listener, so the listener is called by
            // hand with the old and new values, as a user's scroll would call it; that is what
            // lets a later wheel be refilled before it is read.
            wheel.setValue(to[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to[i]);
        }
        tap(dialog(), "确定");
    }

    // ---- the server's side, through the app's requests ----

    private static CXInventory inventory(String product) {
        // Returns the first inventory whose product name matches, taken from one fresh fetch of
        // the stock list.
        for (CXInventory inventory : TestServer.run(new CXRGetInventories()).value) {
            if (inventory.getProduct().getName().equals(product)) {
                return inventory;
            }
        }
        throw new AssertionError(product);
    }

    private static CXAddress address(String name, String phone, String fullAddress) {
        CXAddress address = new CXAddress();
        address.setName(name);
        address.setPhone(phone);
        address.setFullAddress(fullAddress);
        return address;
    }

    /** Delivers the whole stock of the product, so it is sold out; returns the delivery orders to cancel. */
    private static JSONArray sellOut(String product) {
        // With nothing left there is nothing to deliver, and the empty array makes giveBack do
        // nothing.
        CXInventory inventory = inventory(product);
        if (inventory.getRemain() == 0) {
            return new JSONArray();
        }
        // One delivery of the whole remaining count with the inventory's own specification, sent
        // to a throwaway address, leaves the product sold out.
        CXDeliveryInfo all = new CXDeliveryInfo();
        all.setInventory(inventory);
        all.setCount(inventory.getRemain());
        all.setSpecification(inventory.getSpecification());
        all.setAddress(address("周八", "13700000008", "北京市 市辖区 西城区 金融街 8 号"));
        // The order ids come from the reply's orders array; giveBack cancels them later.
        return TestServer.run(new CXRDeliver("", Collections.singletonList(all))).value.optJSONArray("orders");
    }

    private static void giveBack(JSONArray orders) {
        for (int i = 0; i < orders.length(); i++) {
            // Cancelling each delivery order with the app's token is how sellOut's stock comes
            // back for the tests that follow.
            TestServer.run(new CXRCancelApply(App.getToken(), orders.optString(i)));
        }
    }

    private static void deleteAddresses(String name) {
        // Deletes every address with that receiver name, so copies left behind by an earlier
        // failed run go too.
        for (CXAddress address : TestServer.run(new CXRGetAddress()).value) {
            if (address.getName().equals(name)) {
                TestServer.run(new CXRDeleteAddress(address.get_id()));
            }
        }
    }

    // ---- the jobs ----

    /** The stock tab's first-time tip, its on-sale and sold-out lists, and the row menu. */
    @Test
    public void stockTabListsOnSaleAndSoldOutWithTipAndRowMenu() throws Exception {
        // Logged in first because sellOut sends requests that need the session.
        Ui.loginDemo();
        JSONArray soldOut = sellOut(CASE);
        try {
            MainActivity main = main(1);
            // The remaining count comes from the server, so the tip's count text is checked
            // against live data rather than a fixed number.
            int teeLeft = inventory(TEE).getRemain();
            assertTrue(texts(main).containsAll(Arrays.asList("这里是您已进货的库存", "库存" + teeLeft + "件")));
            tap(main.getWindow().getDecorView(), "知道了");
            assertFalse(texts(main).contains("这里是您已进货的库存"));
            assertEquals(View.GONE, main.findViewById(R.id.id_tips).getVisibility());

            // Page 0 of the stock tab lists on-sale stock and page 1 lists sold-out stock, which
            // holds only the phone case at this point.
            ListView onSale = stockList(main, 0), empty = stockList(main, 1);
            // The first three texts of a stock row are the name, a label and the remaining count.
            assertEquals(Arrays.asList(TEE, "库存 ", "" + teeLeft), row(onSale, 0).subList(0, 3));
            assertEquals(EARPHONE, row(onSale, 1).get(0));
            // the earphones' row view (no specifications), reused for the T-shirt, shows its toggle
            View reused = onSale.getAdapter().getView(1, null, onSale);
            onSale.getAdapter().getView(0, reused, onSale);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.rl_collapse).getVisibility());
            tap(onSale.getChildAt(0), "点击查看规格");
            assertTrue(Ui.texts(onSale.getChildAt(0)).containsAll(Arrays.asList("点击收起", "白色", "L", "黑色", "XL")));
            ((TabLayout) main.findViewById(R.id.tl_tab_layout)).getTabAt(1).select();
            assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_inventory)).getCurrentItem());
            assertEquals(1, empty.getCount());
            assertEquals(Arrays.asList(CASE, "库存为空"), row(empty, 0));
            // Delivering from a sold-out row is refused with a toast rather than opening the
            // delivery screen.
            tapStock(empty, CASE);
            tap(dialog(), "发货");
            assertEquals("库存为空 无法发货", Ui.toast());

            tapStock(onSale, TEE);
            // The row menu's options in the order the dialog draws them.
            assertEquals(Arrays.asList("补货", "发货", "分享给其他人", "库存记录", "取消"), Ui.texts(dialog()));
            tap(dialog(), "补货");
            // Restocking opens the product's detail screen with the product passed as a
            // serializable extra.
            Intent restock = started(ProductDetailActivity.class);
            assertEquals(TEE, ((CXProduct) restock.getSerializableExtra("product")).getName());
            tapStock(onSale, TEE);
            tap(dialog(), "分享给其他人");
            // Sharing without the messaging app installed only shows a toast.
            assertEquals("微信未安装", Ui.toast());
            tapStock(onSale, TEE);
            tap(dialog(), "发货");
            Intent deliver = started(DeliveryActivity.class);
            // Delivering from the row menu opens the delivery screen with way 3 and the chosen
            // inventory.
            assertEquals(3, deliver.getIntExtra("delivery_way", 0));
            assertEquals(TEE, ((CXInventory) deliver.getSerializableExtra("inventory")).getProduct().getName());

            // the tip shows once only
            ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(0, false);
            ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(texts(main).contains("这里是您已进货的库存"));
        } finally {
            // Runs even when an assertion fails, so the case's stock is restored for the other
            // tests.
            giveBack(soldOut);
        }
    }

    /** A product's stock record, from the row menu; a record opens its order. */
    @Test
    public void stockRecordListsStockInAndDeliveries() throws Exception {
        // Calls main(1), which does the login, so this test skips its own.
        MainActivity main = main(1);
        tapStock(stockList(main, 0), TEE);
        tap(dialog(), "库存记录");
        Activity record = Ui.follow();
        Ui.settle();
        ListView rows = record.findViewById(R.id.lv_data);
        // The last two rows are the ones checked here: the stock-in purchase and the web purchase
        // just before it; index 3 of each is left unchecked.
        int last = rows.getCount() - 1;
        List<String> bought = row(rows, last), web = row(rows, last - 1);
        assertEquals(Arrays.asList("入库", "数量：", "30"), bought.subList(0, 3));
        assertEquals(Arrays.asList("¥1050.00", "微信钱包"), bought.subList(4, 6));
        assertEquals(Arrays.asList("网页购买", "数量：", "5"), web.subList(0, 3));
        assertEquals(Arrays.asList("李四", "13900000001", "上海市 市辖区 浦东新区 世纪大道 100 号"), web.subList(4, 7));

        // A null view is passed because this click only needs the position; the opened order has
        // to match the last history entry from the server.
        rows.performItemClick(null, last, last);
        Intent order = started(MyOrderDetailActivity.class);
        List<CXInventoryHistory> history = TestServer.run(new CXRGetHistory(inventory(TEE).getProduct().get_id())).value;
        assertEquals(history.get(history.size() - 1).get_id(), order.getSerializableExtra("order"));

        // with the server out of reach the record stops loading and says why
        TestServer.offline();
        // Opening the record's intent again makes a fresh screen whose first load runs while the
        // server is down.
        try {
            Activity failed = Ui.open(record.getIntent());
            Ui.settle();
            assertFalse(((SwipeRefreshLayout) failed.findViewById(R.id.sr_refresh)).isRefreshing());
            assertEquals("网络连接失败, 请检查网络", Ui.toast());
        } finally {
            // The server is started again even if an assertion fails, since later tests need it.
            TestServer.start();
        }
    }

    /** Delivery, first way: one product (without specifications) to one address, with a remark; the success screen opens the orders. */
    @Test
    public void deliverOneProductToOneAddress() throws Exception {
        // The earphones have no specifications, so the count sheet has a single row.
        MainActivity main = main(1);
        int before = inventory(EARPHONE).getRemain();
        // The right toolbar action opens the dialog for choosing a delivery way.
        Ui.click(main, R.id.tv_right);
        tap(dialog(), "一件商品 → 一个收货地址");
        Activity products = Ui.follow();
        Ui.settle();
        // In this way picking the product closes the product list and opens the address list
        // straight away.
        tapStock((ListView) products.findViewById(R.id.lv_data), EARPHONE);
        assertTrue(products.isFinishing());
        Activity manage = Ui.follow();
        Ui.settle();
        tapAddress(manage, "张三", 0);
        Activity delivery = Ui.follow();
        // Two taps on + give a count of 2, which the delivery screen shows as the count text
        // asserted below.
        sheet(2);
        assertTrue(texts(delivery).containsAll(Arrays.asList(EARPHONE, "张三", "2 件")));

        Ui.click(delivery, R.id.rl_remark);
        Activity remark = Ui.follow();
        Ui.type(remark, R.id.et_remark, "周五前送到");
        Ui.click(remark, R.id.tv_right);
        // The remark screen returns its text as a result, which the delivery screen then shows.
        returnTo(delivery, remark);
        assertEquals("周五前送到", Ui.text(delivery, R.id.tv_remark));
        Ui.click(delivery, R.id.tv_action_deliver);
        Ui.settle();
        assertEquals("发货成功", Ui.toast());
        assertTrue(delivery.isFinishing());
        // The server's remaining count has to drop by exactly the 2 delivered.
        assertEquals(before - 2, inventory(EARPHONE).getRemain());

        Activity success = Ui.follow();
        assertTrue(texts(success).contains("发货成功, 我们会尽快为您安排发出~"));
        Ui.click(success, R.id.tv_look_up_order);
        Intent orders = started(OrderActivity.class);
        // The success screen's order button opens the order list with order type 2.
        assertEquals(2, orders.getIntExtra("order_type", 0));
    }

    /** Delivery, second way: one product to several addresses, counts per specification; sending with no receiver is refused. */
    @Test
    public void deliverOneProductToSeveralAddresses() throws Exception {
        Ui.loginDemo();
        // Added before the main screen opens so that the address list offers a second receiver;
        // the finally block deletes it.
        TestServer.run(new CXRAddAddress(address("赵六", "13700000003", "广东省 广州市 黄埔区 中山路 9 号")));
        try {
            MainActivity main = main(1);
            CXInventory tee = inventory(TEE);
            Ui.click(main, R.id.tv_right);
            tap(dialog(), "一件商品 → 多个收货地址");
            Activity products = Ui.follow();
            Ui.settle();
            tapStock((ListView) products.findViewById(R.id.lv_data), TEE);
            Activity delivery = Ui.follow();
            // Sending before any receiver is added must be refused.
            Ui.click(delivery, R.id.tv_action_deliver);
            assertEquals("请先添加收货人", Ui.toast());

            Ui.click(delivery, R.id.ll_add_delivery);
            Activity manage = Ui.follow();
            Ui.settle();
            tapAddress(manage, "张三", 0);
            returnTo(delivery, manage);
            // The T-shirt's sheet has two rows, white L and black XL; this sends one white L to
            // the first receiver.
            sheet(1, 0);
            Ui.click(delivery, R.id.ll_add_delivery);
            manage = Ui.follow();
            Ui.settle();
            // A receiver already added is left out when the address list opens again.
            assertFalse(texts(manage).contains("张三"));
            tapAddress(manage, "赵六", 0);
            returnTo(delivery, manage);
            // Two black XL go to the second receiver, so the delivery totals 3.
            sheet(0, 2);
            // Joining the texts with a separator checks both receivers' fields, their order and
            // their counts together.
            assertTrue(String.join("|", texts(delivery)).contains("张三|13800000000|北京市 市辖区 东城区 东华门街道 1 号|颜色 : |白色|尺码 : |L|1|"
                    + "赵六|13700000003|广东省 广州市 黄埔区 中山路 9 号|颜色 : |黑色|尺码 : |XL|2"));

            Ui.click(delivery, R.id.tv_action_deliver);
            Ui.settle();
            assertEquals("发货成功", Ui.toast());
            assertEquals(tee.getRemain() - 3, inventory(TEE).getRemain());
            Activity success = Ui.follow();
            Ui.click(success, R.id.tv_back_main);
            Intent home = started(MainActivity.class);
            // Masking out the other flags checks only that clear-top is set on the intent back to
            // the main screen.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } finally {
            deleteAddresses("赵六");
        }
    }

    /** Delivery, third way: several products to one address; a product already added is not offered again. */
    @Test
    public void deliverSeveralProductsToOneAddress() throws Exception {
        MainActivity main = main(1);
        // Both counts are read before delivering so that the drops can be checked afterwards.
        int cases = inventory(CASE).getRemain(), earphones = inventory(EARPHONE).getRemain();
        Ui.click(main, R.id.tv_right);
        tap(dialog(), "多件商品 → 一个收货地址");
        Activity manage = Ui.follow();
        Ui.settle();
        // In this way the address is picked first and the delivery screen opens for it before any
        // product is chosen.
        tapAddress(manage, "张三", 0);
        Activity delivery = Ui.follow();
        assertTrue(texts(delivery).contains("张三"));

        Ui.click(delivery, R.id.ll_add_product);
        Activity products = Ui.follow();
        Ui.settle();
        // turned, the product screen still shows one list
        ActivityController<ProductSelectActivity> turned = Robolectric.buildActivity(ProductSelectActivity.class, products.getIntent()).setup().recreate();
        Ui.settle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
        // The copy is torn down, and the test goes on with the screen it was copied from.
        turned.pause().stop().destroy();
        tapStock((ListView) products.findViewById(R.id.lv_data), CASE);
        returnTo(delivery, products);
        sheet(1);
        Ui.click(delivery, R.id.ll_add_product);
        products = Ui.follow();
        Ui.settle();
        // A product already in the delivery is not offered again.
        assertFalse(texts(products).contains(CASE));
        tapStock((ListView) products.findViewById(R.id.lv_data), EARPHONE);
        returnTo(delivery, products);
        sheet(3);
        assertTrue(texts(delivery).containsAll(Arrays.asList(CASE, "6.1寸", EARPHONE, "3 件")));
        // the case's row view, reused for the earphones, opens no sheet for the case when tapped
        ListView list = delivery.findViewById(R.id.lv_client);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View reused = rows.getView(0, null, list);
        rows.getView(1, reused, list);
        Dialog shown = Ui.dialog();
        Ui.click(reused);
        assertSame(shown, Ui.dialog());

        Ui.click(delivery, R.id.tv_action_deliver);
        Ui.settle();
        assertEquals("发货成功", Ui.toast());
        assertEquals(cases - 1, inventory(CASE).getRemain());
        assertEquals(earphones - 3, inventory(EARPHONE).getRemain());
        // The next screen is the success screen, identified by its toolbar title.
        assertEquals("发货成功", Ui.text(Ui.follow(), R.id.tv_toolbar_title));
    }

    /** The address list from the personal tab; deleting asks first, then the row and the count go. */
    @Test
    public void manageAddressesListsAndDeletes() {
        Ui.loginDemo();
        TestServer.run(new CXRAddAddress(address("钱七", "13700000007", "浙江省 杭州市 西湖区 文三路 7 号")));
        try {
            MainActivity main = main(2);
            // The personal tab's address count before deleting, read from its text.
            int count = Integer.parseInt(Ui.text(main, R.id.tv_address_count));
            Activity manage = addressManage(main);
            assertEquals("地址管理", Ui.text(manage, R.id.tv_toolbar_title));
            assertTrue(texts(manage).containsAll(Arrays.asList("张三", "钱七")));

            tapAddress(manage, "钱七", R.id.ll_delete);
            // Cancelling the confirmation must leave the address in place.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(texts(manage).contains("钱七"));
            tapAddress(manage, "钱七", R.id.ll_delete);
            answer(DialogInterface.BUTTON_POSITIVE);
            Ui.settle();
            assertEquals("删除成功", Ui.toast());
            assertFalse(texts(manage).contains("钱七"));
            // Deleting in the address list also lowers the count shown on the personal tab, which
            // is still open behind it.
            assertEquals("" + (count - 1), Ui.text(main, R.id.tv_address_count));
        } finally {
            deleteAddresses("钱七");
        }
    }

    /** Adding an address (its checks, the region picker), then editing it; the picker opens on its region. */
    @Test
    public void addAndEditAnAddress() {
        // No separate login here, because main(2) logs in before anything is sent to the server.
        try {
            MainActivity main = main(2);
            Activity manage = addressManage(main);
            Ui.click(manage, R.id.tv_action_deliver);
            Activity add = Ui.follow();
            assertEquals("添加地址", Ui.text(add, R.id.tv_toolbar_title));
            // Saving checks the name first, then the region, then the phone number, and each step
            // fills just enough to reach the next message.
            Ui.click(add, R.id.btn_save);
            assertEquals("请输入收货人姓名", Ui.toast());
            Ui.type(add, R.id.et_receiver, "孙九");
            // The number is too short, but that is reported only after a region has been picked.
            Ui.type(add, R.id.et_phone_num, "1370000");
            Ui.click(add, R.id.btn_save);
            assertEquals("请选择所在地区", Ui.toast());
            Ui.click(add, R.id.et_region);
            region(18, 0, 5);
            // The region text is the three names each followed by a space.
            assertEquals("广东省 广州市 黄埔区 ", Ui.text(add, R.id.et_region));
            Ui.type(add, R.id.et_detailed_addr, "中山路 9 号");
            Ui.click(add, R.id.btn_save);
            assertEquals("请输入正确的手机号码", Ui.toast());
            Ui.type(add, R.id.et_phone_num, "13700000009");
            Ui.click(add, R.id.btn_save);
            Ui.settle();
            assertEquals("添加成功", Ui.toast());
            assertTrue(add.isFinishing());
            assertTrue(texts(manage).contains("广东省 广州市 黄埔区 中山路 9 号"));

            tapAddress(manage, "孙九", 0);
            Activity edit = Ui.follow();
            assertEquals("编辑地址", Ui.text(edit, R.id.tv_toolbar_title));
            assertEquals(Arrays.asList("孙九", "13700000009", "广东省 广州市 黄埔区 ", "中山路 9 号"), Arrays.asList(Ui.text(edit, R.id.et_receiver),
                    Ui.text(edit, R.id.et_phone_num), Ui.text(edit, R.id.et_region), Ui.text(edit, R.id.et_detailed_addr)));
            Ui.click(edit, R.id.et_region);
            // Editing opens the picker on the saved region's indices, 18, 0 and 5.
            assertEquals(Arrays.asList(18, 0, 5), Arrays.asList(wheel(0).getValue(), wheel(1).getValue(), wheel(2).getValue()));
            // Only the city and district wheels change, and the expected full address reflects
            // both changes.
            region(18, 2, 1);
            Ui.click(edit, R.id.btn_save);
            Ui.settle();
            assertEquals("修改成功", Ui.toast());
            assertTrue(texts(manage).contains("广东省 深圳市 福田区 中山路 9 号"));
        } finally {
            deleteAddresses("孙九");
        }
    }

    /** An address saved without region codes (none the local region data knows) opens for editing, its region to pick. */
    @Test
    public void editAnAddressOutsideTheRegionData() {
        Ui.loginDemo();
        // The address has only a full text, with no region codes, so the edit screen can match no
        // region in the local data.
        TestServer.run(new CXRAddAddress(address("周十", "13700000010", "海外 某市 1 号")));
        try {
            MainActivity main = main(2);
            Activity manage = addressManage(main);
            tapAddress(manage, "周十", 0);
            Activity edit = Ui.follow();
            // The region field opens empty, and saving asks for a region even with the other
            // fields filled.
            assertEquals(Arrays.asList("周十", "13700000010", ""), Arrays.asList(Ui.text(edit, R.id.et_receiver),
                    Ui.text(edit, R.id.et_phone_num), Ui.text(edit, R.id.et_region)));
            Ui.type(edit, R.id.et_detailed_addr, "中山路 10 号");
            Ui.click(edit, R.id.btn_save);
            assertEquals("请选择所在地区", Ui.toast());
        } finally {
            deleteAddresses("周十");
        }
    }

    // ---- the faults under them ----

    /** At the end of the on-sale list, the next page starts after the rows the server sent, sold-out ones too. */
    @Test
    public void onSaleListPagesPastSoldOutRows() {
        Ui.loginDemo();
        JSONArray soldOut = sellOut(CASE);
        try {
            MainActivity main = main(1);
            ListView onSale = stockList(main, 0);
            int shown = onSale.getCount();
            // The list's scroll listener is called with the idle state, which is what asks for the
            // next page; the list stays the same size and the toast says everything has been
            // loaded.
            shadowOf(onSale).getOnScrollListener().onScrollStateChanged(onSale, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Ui.settle();
            assertEquals("已经全部加载完了", Ui.toast());
            assertEquals(shown, onSale.getCount());
        } finally {
            giveBack(soldOut);
        }
    }

    /** Deleting a receiver gives its count back once: the next one can take no more than there is. */
    @Test
    public void deletedReceiverGivesItsCountBackOnce() {
        Ui.loginDemo();
        CXInventory earphones = inventory(EARPHONE);
        int left = earphones.getRemain();
        // Opens the delivery screen directly with way 3 for the earphones, as the stock row's menu
        // does.
        Activity delivery = Ui.open(DeliveryActivity.class, DeliveryManager.buildDeliveryJumpInfo(3, null, earphones).bundle);
        // In round 0 the receiver is added, given a count of 2 and deleted; in round 1 the same
        // receiver is added again.
        for (int round = 0; round < 2; round++) {
            Ui.click(delivery, R.id.ll_add_delivery);
            Activity manage = Ui.follow();
            Ui.settle();
            tapAddress(manage, "张三", 0);
            returnTo(delivery, manage);
            if (round == 0) {
                sheet(2);
                Ui.click(delivery, R.id.iv_delete);
                answer(DialogInterface.BUTTON_POSITIVE);
                assertFalse(texts(delivery).contains("张三"));
            }
        }
        // Asking for one more than the stock must cap the count at the stock; with 10 left, 11
        // taps have to show a count of 10.
        sheet(left + 1);
        assertEquals(left + " 件", Ui.text(delivery, R.id.tv_default_spec_count));
    }

    /** Picking an address for a delivery (the list leaves out those picked) keeps the personal tab's count of all. */
    @Test
    public void pickingAnAddressKeepsTheCountOfAllAddresses() {
        MainActivity main = main(2);
        List<CXAddress> all = TestServer.run(new CXRGetAddress()).value;
        assertEquals("" + all.size(), Ui.text(main, R.id.tv_address_count));
        // The extras the delivery flow passes when it opens the address list to pick, with the
        // first address already marked as picked.
        Bundle picking = new Bundle();
        picking.putInt("to_address_type", 0);
        picking.putSerializable("selected_item", new ArrayList<>(all.subList(0, 1)));
        picking.putInt("delivery_way", 3);
        Ui.open(ManageAddressActivity.class, picking);
        Ui.settle();
        // The address list leaves out the picked address, but the personal tab must still count
        // all of them.
        assertEquals("" + all.size(), Ui.text(main, R.id.tv_address_count));
    }
}
