/*
 * Drives app screens through Robolectric, sometimes logged out and sometimes as the demo account,
 * and checks both what the screens show and what the server holds afterwards. The private helpers
 * find visible views by their text, tap list rows, and create deliveries and reviewed returns
 * straight through TestServer requests, so a test can open its screen on an order already in a
 * known state. Tests that change server state read it back through serverOrder or usageReports
 * rather than relying on the screen alone. The @After method runs after every test, so no login is
 * carried into the next one.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.manager.UpdateManager;
import com.pelritec.ypk.request.address.CXRGetAddress;
import com.pelritec.ypk.request.inventory.CXRDeliver;
import com.pelritec.ypk.request.inventory.CXRGetInventories;
import com.pelritec.ypk.request.order.CXRGetOrders;
import com.pelritec.ypk.request.refund_return.CXRReturn;
import com.pelritec.ypk.request.share.CXRGetBanners;
import com.pelritec.ypk.request.user.CXRAnalysis;
import com.pelritec.ypk.ui.activity.*;
import com.pelritec.ypk.ui.dialog.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the screens that the first commit lacked, driven as a user does, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    @After
    public void logout() {
        Ui.logout();
    }

    /** Lays the window out at a phone's size, so that lists make their rows. */
    /** The shown view under root whose text is text, or null. */
    private static View shown(View root, String text) {
        // A view that is INVISIBLE or GONE returns null before its children are visited, so text
        // inside a hidden subtree is never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact on the whole text and covers any TextView subclass, including buttons
        // and EditText fields; a partial text does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first in child order, and the first match is returned, so of two
        // visible views with the same text the earlier one in the tree wins. A view that is not a
        // ViewGroup fails the loop condition at once, which makes it a leaf.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of list that shows text. */
    private static void tapRow(ListView list, String text) {
        // When no visible view holds the text, row is null and the next line throws a
        // NullPointerException, which fails the test.
        View row = shown(list, text);
        // Climbs from the matched text view up to the list's direct child, because
        // getPositionForView expects a row view and not a view nested inside one.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Ui.idle();
    }

    /** The main screen on its personal tab, logged in as the demo account. */
    private static MainActivity personalTab() {
        Ui.loginDemo();
        return Ui.mainTab(2);
    }

    /** The order as the server holds it, with the reasons and tracking numbers the app does not read back. */
    private static JSONObject serverOrder(String orderId) throws Exception {
        // The token and order id go in the query string, and the order is read from the response's
        // data object; a response without data throws a JSONException.
        return TestServer.call("GET", "/v2/Order/Data?token=" + App.getToken() + "&orderId=" + orderId, null).getJSONObject("data");
    }

    /** One earphone from the demo's stock sent to the demo's address, not shipped yet. */
    private static String delivery() {
        CXDeliveryInfo item = new CXDeliveryInfo();
        // Keeps the last inventory whose product name contains the earphone word, so with several
        // matches the later one wins, and with none the item is left without an inventory.
        for (CXInventory inventory : TestServer.run(new CXRGetInventories()).value) {
            if (inventory.getProduct().getName().contains("耳机")) {
                item.setInventory(inventory);
            }
        }
        item.setCount(1);
        // Sends to the first address in the demo account's address list.
        item.setAddress(TestServer.run(new CXRGetAddress()).value.get(0));
        // The delivery request returns the ids of the orders it created; the first id in the
        // orders array is the one the tests use.
        return TestServer.run(new CXRDeliver("", Collections.singletonList(item))).value.optJSONArray("orders").optString(0);
    }

    /** A delivery shipped by the back office, a return asked for and reviewed. */
    private static String reviewedReturn(int review, String message) throws Exception {
        String id = delivery();
        // The return is asked for through the request object rather than through the screens; a
        // null errorMsg means the server accepted it.
        TestServer.admin(id, 200, "");
        assertNull(TestServer.run(new CXRReturn(App.getToken(), id, true, false, new ArrayList<String>(), "耳机没有声音", 0f)).errorMsg);
        // Review becomes the order's state and message the note the order screen shows. The tests
        // pass 301 with a request for more photos and 302 with consent to return the goods.
        TestServer.admin(id, review, message);
        return id;
    }

    /**
     * Passes the order id under the bundle key order, so the detail screen loads that order itself
     * rather than receiving an order object.
     */
    private static MyOrderDetailActivity orderDetail(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("order", orderId);
        MyOrderDetailActivity detail = Ui.open(MyOrderDetailActivity.class, bundle);
        Ui.settle();
        return detail;
    }

    @Test
    public void searchRunsOnATagAndOnATypedWordAndOpensTheProduct() {
        TestServer.start();
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.click(main, R.id.ll_search_bg);
        SearchProductActivity search = (SearchProductActivity) Ui.follow();
        Ui.settle();
        Ui.layout(search);
        // With the search box still empty, tapping search gives a prompt toast.
        Ui.click(search, R.id.tv_search);
        assertEquals("请输入要搜索的商品", Ui.toast());

        // The hot-search grid only becomes searchable after layout; tapping the tag both fills the
        // search box and runs the search.
        Ui.click(shown(search.findViewById(R.id.rv_hot_search), "帆布鞋"));
        Ui.settle();
        Ui.layout(search);
        assertEquals("帆布鞋", Ui.text(search, R.id.et_search));
        assertEquals(View.GONE, search.findViewById(R.id.ll_hot_search).getVisibility());
        ListView results = search.findViewById(R.id.lv_data);
        assertTrue(Ui.texts(results).contains("经典帆布鞋"));

        // a word searched while the one before still loads gets its own results alone
        Ui.type(search, R.id.et_search, "T恤");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second word is submitted before the first search's results arrive.
        Ui.type(search, R.id.et_search, "保温杯");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
        Ui.layout(search);
        // Neither the tag's results nor those of the interrupted first word remain, so only the
        // last search filled the list.
        assertFalse(Ui.texts(results).contains("经典帆布鞋"));
        assertFalse(Ui.texts(results).contains("纯棉圆领T恤"));
        // Tapping the result row starts ProductDetailActivity with the tapped CXProduct serialized
        // under the product extra.
        tapRow(results, "不锈钢保温杯");
        Intent product = Ui.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("不锈钢保温杯", ((CXProduct) product.getSerializableExtra("product")).getName());
    }

    @Test
    public void webShowsTheBannerLinkUnderItsTitle() {
        TestServer.start();
        // The link comes from the first banner the server returns, so the test follows the
        // server's data rather than a fixed URL.
        String link = TestServer.run(new CXRGetBanners()).value.get(0).getLink();
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", link);
        bundle.putSerializable("title", "活动详情");
        WebActivity web = Ui.open(WebActivity.class, bundle);
        assertEquals("活动详情", Ui.text(web, R.id.tv_toolbar_title));
        // getLastLoadedUrl is the shadow's record of the last loadUrl call on the WebView.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void consultListsTheQuestionsByCategoryAndShowsAnAnswer() {
        TestServer.start();
        ShoppingConsultActivity consult = Ui.open(ShoppingConsultActivity.class, null);
        Ui.settle();
        Ui.layout(consult);
        ListView questions = consult.findViewById(R.id.elv_consult);
        // Category headers and their questions come in a single flat list: two questions under
        // each of the two categories, six rows in all.
        assertEquals(Arrays.asList("购买相关", "最少要买多少件?", "付款后多久发货?", "售后相关", "怎样申请退款?", "怎样退货?"),
                Ui.texts(questions));
        tapRow(questions, "怎样退货?");
        ConsultDetailActivity detail = (ConsultDetailActivity) Ui.follow();
        assertEquals("怎样退货?", Ui.text(detail, R.id.tv_name));
        assertEquals("已发货的订单可在订单详情里申请退货, 审核通过后把货寄回并填写运单号.", Ui.text(detail, R.id.tv_answer));
    }

    @Test
    public void settingSharesTheAppChecksForUpdatesShowsTheAgreementAndLogsOut() {
        MainActivity main = personalTab();
        // Logged in, the main screen's logged-out panel is GONE; the logout below must flip both
        // panels on this main screen, which stays alive under the setting screen.
        assertEquals(View.GONE, main.findViewById(R.id.rl_logout_scen).getVisibility());
        Ui.click(main, R.id.btn_setting);
        SettingActivity setting = (SettingActivity) Ui.follow();

        Ui.click(setting, R.id.tv_share_app);
        Dialog share = Ui.dialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        // The share dialog's grid offers five share targets.
        assertEquals(5, ((GridView) share.findViewById(R.id.gv_share_list)).getAdapter().getCount());
        share.dismiss();
        Ui.click(setting, R.id.tv_check_update);
        assertEquals("正在检查更新...", Ui.toast());
        Ui.click(setting, R.id.tv_user_agreement);
        assertTrue(Ui.follow() instanceof UserAgreementActivity);

        Ui.click(setting, R.id.tv_logout);
        assertFalse(App.hasLogin());
        // Logging out finishes the setting screen as well as clearing the login.
        assertTrue(setting.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_logout_scen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_logged_scen).getVisibility());
    }

    @Test
    public void returnFailSendsTheReasonAndPhotosAgain() throws Exception {
        Ui.loginDemo();
        // The order's note is the back office's request for earphone photos, which the detail
        // screen shows in its tips.
        String id = reviewedReturn(301, "请补充耳机的照片");
        // the upload settings, as the main screen fetches them at start
        new UpdateManager(RuntimeEnvironment.getApplication(), null).checkUpdate();
        MyOrderDetailActivity detail = orderDetail(id);
        assertTrue(Ui.text(detail, R.id.tv_order_tips).contains("请补充耳机的照片"));
        Ui.click(detail, R.id.tv_order_btn2);
        ReturnFailActivity fail = (ReturnFailActivity) Ui.follow();
        Ui.click(fail, R.id.tv_send);
        // An empty reason is refused with an alert dialog, and its text sits in the platform's
        // message view.
        assertEquals("请填写退货原因", ((TextView) Ui.dialog().findViewById(android.R.id.message)).getText().toString());
        Ui.dialog().dismiss();

        // the picker hands back two photos
        GridView grid = fail.findViewById(R.id.gv_pictures);
        // The grid's last cell opens the photo picker, and the picker's start intent caps the
        // selection at three photos.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent picker = Ui.nextStarted();
        assertEquals(3, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The picker hands back file paths, so actual 8x8 PNG files are written under
            // getFilesDir for those paths to point to.
            File file = new File(fail.getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getPath());
        }
        // receiveResult delivers the paths under select_result to the screen as if the picker had
        // returned RESULT_OK.
        shadowOf(fail).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        Ui.type(fail, R.id.et_comment, "左耳没有声音, 见照片");
        Ui.click(fail, R.id.tv_send);
        // The array cell lets the lambda keep the service intent it finds while waitFor repeats
        // the check.
        Intent[] post = new Intent[1];
        TestServer.waitFor(() -> (post[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Sending starts the posting service with post_type 4, and the screen finishes without
        // waiting for the upload.
        assertEquals(4, post[0].getIntExtra("post_type", 0));
        assertTrue(fail.isFinishing());

        // Robolectric does not run started services by itself, so the test builds
        // PostImageTextManager from the captured intent and calls handleIntent to do its work.
        Robolectric.buildIntentService(PostImageTextManager.class, post[0]).create().handleIntent();
        // A lambda here cannot throw checked exceptions, so serverOrder's exception is wrapped in
        // an AssertionError; the wait ends once the order's state reaches 300.
        TestServer.waitFor(() -> {
            try {
                return serverOrder(id).getInt("state") == 300;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The newest rejection is last in the array and carries the reason typed and the two
        // photos.
        JSONArray rejections = serverOrder(id).getJSONArray("rejection");
        JSONObject again = rejections.getJSONObject(rejections.length() - 1);
        assertEquals("左耳没有声音, 见照片", again.getString("reason"));
        assertEquals(2, again.getJSONArray("images").length());
    }

    @Test
    public void returnSuccessSendsTheTrackingNumberAndCourier() throws Exception {
        Ui.loginDemo();
        // The order arrives in state 302 with the back office's consent as its note, so the first
        // button of the detail screen leads to the form for the tracking number.
        String id = reviewedReturn(302, "同意退货, 请寄回");
        MyOrderDetailActivity detail = orderDetail(id);
        Ui.click(detail, R.id.tv_order_btn1);
        ReturnSuccessActivity send = (ReturnSuccessActivity) Ui.follow();
        // The screen checks the tracking number before the courier, so each empty field gets its
        // own toast in that order.
        Ui.click(send, R.id.tv_send);
        assertEquals("请输入退货物流单号", Ui.toast());
        Ui.type(send, R.id.et_express_no, "YT1234567890");
        Ui.click(send, R.id.tv_send);
        assertEquals("请输入物流公司", Ui.toast());
        Ui.type(send, R.id.et_express_company, "圆通速递");
        Ui.click(send, R.id.tv_send);
        Ui.settle();
        assertEquals("已提交退货运单号", Ui.toast());
        assertTrue(send.isFinishing());

        // On the server the order moves to state 303, and the tracking number and courier are
        // stored on its newest rejection.
        JSONObject order = serverOrder(id);
        JSONArray rejections = order.getJSONArray("rejection");
        assertEquals(303, order.getInt("state"));
        assertEquals("YT1234567890", rejections.getJSONObject(rejections.length() - 1).getString("trackingNumber"));
        assertEquals("圆通速递", rejections.getJSONObject(rejections.length() - 1).getString("expressCompany"));
        // the order screen reloaded: nothing left to fill in
        assertEquals(View.GONE, detail.findViewById(R.id.tv_order_btn1).getVisibility());
    }

    @Test
    public void aShippedOrderShowsItsTrackingAndAnUnshippedOneHasNone() {
        Ui.loginDemo();
        // An order made by delivery() has not shipped, so tapping its delivery info starts no
        // screen.
        Ui.click(orderDetail(delivery()), R.id.ll_delivery_info);
        assertNull(Ui.nextStarted());

        // the demo's web order to 李四, shipped two days ago
        CXOrder shipped = null;
        // Keeps the last order whose address name matches; if none does, shipped stays null and
        // get_id below throws.
        for (CXOrder order : TestServer.run(new CXRGetOrders(15, 0, 3)).value) {
            shipped = order.getAddress().getName().equals("李四") ? order : shipped;
        }
        Ui.click(orderDetail(shipped.get_id()), R.id.ll_delivery_info);
        DeliveryDetailActivity delivery = (DeliveryDetailActivity) Ui.follow();
        Ui.settle();
        Ui.layout(delivery);
        // The screen's tracking number must equal the expressId the server gave the order.
        assertEquals(shipped.getExpressId(), Ui.text(delivery, R.id.tv_express_no));
        assertEquals("顺丰速运", Ui.text(delivery, R.id.tv_express_company));
        // every step so far, the newest first
        ListView rows = delivery.findViewById(R.id.lv_express_info);
        // The four tracking steps appear as four rows, with the signed-for step in the first row.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("快件已签收", Ui.texts(rows).get(0));
    }

    /** The server answers each usage report with how many it holds. */
    private static int usageReports() throws Exception {
        return TestServer.call("POST", "/v3/Analysis", "{}").getJSONObject("data").getInt("count");
    }

    @Test
    public void contactUsSendsTheUsageDataAndShowsTheContact() throws Exception {
        MainActivity main = personalTab();
        // The count is read before the contact screen opens; the assertion below expects it to
        // have grown by exactly two.
        int before = usageReports();
        Ui.click(main, R.id.btn_contact);
        ContactUsActivity contact = (ContactUsActivity) Ui.follow();
        Ui.settle();
        assertEquals("已经成功将您的信息发送到后台", Ui.toast());
        assertEquals("400-800-1234", Ui.text(contact, R.id.tv_phone_number));
        assertEquals(before + 2, usageReports());
        // the buy list goes as a JSON array of its items
        BuyListItem item = new BuyListItem();
        // A product id and a one-entry price list are enough for CXRAnalysis to serialize the buy
        // list.
        item.getProduct().set_id("p1");
        item.getProduct().setPrice(Collections.singletonList("1|1000"));
        // getJsonParams builds the request body without sending it; its data object holds buyList
        // as a JSON array, and each item in it nests its product.
        JSONObject data = new CXRAnalysis("1.0", Collections.singletonList(item)).getJsonParams().getJSONObject("data");
        assertEquals("p1", data.getJSONArray("buyList").getJSONObject(0).getJSONObject("product").getString("_id"));
    }
}
