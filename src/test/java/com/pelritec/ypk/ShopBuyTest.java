/*
 * Drives the buying flow as a user would: product pages, the dialog for patterns and counts,
 * comments with photos, the buy list, and payment by WeChat and by Alipay, checking the stock,
 * orders and comments the server holds afterwards. setUp logs in as the demo account, empties the
 * cache entry under the user's id and builds MainActivity. Tests reach products through product()
 * and the buy list through openList(), which keeps the list's controller in a field for later
 * lifecycle calls. store() fills the buy list straight through BuyListManager, skipping the
 * dialog. The pay tests switch the static paid flags of WXAPIFactory and PayTask to reach the paid
 * outcome, and tearDown clears those flags again.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.request.inventory.CXRGetInventory;
import com.pelritec.ypk.request.order.CXRGetOrders;
import com.pelritec.ypk.request.pay.CXRAlipay;
import com.pelritec.ypk.request.pay.CXRWechat;
import com.pelritec.ypk.request.product.CXRGetComments;
import com.pelritec.ypk.request.product.CXRGetProducts;
import com.pelritec.ypk.ui.activity.AddCommentActivity;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.DeliveryActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.ManageAddressActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.adapter.BuyListAdapter;
import com.pelritec.ypk.ui.custom.ChoosePatternView;
import com.pelritec.ypk.ui.custom.NumberPickerView;
import com.pelritec.ypk.ui.fragment.GalleryFragment;
import com.pelritec.ypk.utils.ACache;
import com.pelritec.ypk.utils.SpUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buying jobs, from the main screen as a user drives them against the replacement server: a
 * comment with photos, the pattern dialog, the buy list, paying by WeChat and by Alipay (the pay
 * tests: unpaid as the stand-ins are, then set to paid here).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBuyTest {

    /**
     * The demo user from setUp; its id keys the cache entry, the stored buy list and
     * BuyListManager's lookups.
     */
    private CXUser user;
    private ActivityController<MainActivity> main;
    /**
     * Set by openList and null until it is first called; manageBuyList destroys it and payByWechat
     * sends it a new intent.
     */
    private ActivityController<BuyListActivity> list;

    @Before
    public void setUp() {
        user = Ui.loginDemo();
        // Stores an empty JSON array under the user's id before the main screen is built, so
        // nothing an earlier test left in that cache entry carries over.
        ACache.getInstance().put(user.get_id(), new JSONArray());
        // setup() takes MainActivity through create, start and resume and makes it visible, so its
        // product list can load.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.settle();
    }

    @After
    public void tearDown() {
        // These flags are static and survive across tests in the same JVM, so both are cleared
        // here whatever the test set them to.
        WXAPIFactory.paid = false;
        PayTask.paid = false;
        Ui.logout();
    }

    /** Taps the product in the main screen's list and opens its page. */
    private ProductDetailActivity product(String name) {
        ListView products = main.get().findViewById(R.id.lv_product);
        // Waits until the list has rows beyond its header views, meaning the products have
        // arrived.
        TestServer.waitFor(() -> products.getAdapter().getCount() > products.getHeaderViewsCount());
        // The loop has no upper bound, so the name must be in the list; a missing name runs past
        // the adapter's end.
        for (int i = 0; ; i++) {
            Object item = products.getAdapter().getItem(i);
            if (item instanceof CXProduct && name.equals(((CXProduct) item).getName())) {
                // ListView.getAdapter returns the header-wrapping adapter when headers exist, so i
                // is both the adapter index and the list position.
                products.performItemClick(null, i, i);
                ProductDetailActivity detail = (ProductDetailActivity) Ui.follow();
                Ui.settle();
                return detail;
            }
        }
    }

    private static List<String> dialogTexts() {
        return Ui.texts(Ui.dialog().getWindow().getDecorView());
    }

    private static List<String> texts(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView());
    }

    /** Taps the number and types one in, as the picker's input dialog takes it. */
    private static void enter(NumberPickerView picker, String number) {
        // Child 1 is the number between the minus and plus buttons; tapping it opens the input
        // dialog.
        Ui.click(picker.getChildAt(1));
        Dialog input = Ui.dialog();
        ((EditText) input.findViewById(R.id.et_num)).setText(number);
        // Confirming applies the number, and the picker may then answer with a limit dialog, as
        // putIntoBuyList checks.
        Ui.click(input.findViewById(R.id.btn_confirm));
    }

    /** Taps "加入进货清单" and waits for the server's check. */
    private static void addTo(Dialog dialog) {
        View add = dialog.findViewById(R.id.btn_add_to_buy_list);
        Ui.click(add);
        // The add button stays disabled while the server check runs, so its being enabled again
        // marks the end of the request.
        TestServer.waitFor(add::isEnabled);
    }

    /** The minus (0) or plus (2) button of the picker in view. */
    private static View button(View view, int picker, int which) {
        return ((ViewGroup) view.findViewById(picker)).getChildAt(which);
    }

    /** The i-th pattern line of the first product's row in the buy list. */
    private static View spec(ListView rows, int i) {
        return ((ViewGroup) rows.getChildAt(0).findViewById(R.id.lv_product_items)).getChildAt(i);
    }

    /** Puts count of the product (of its patterns' options p1 x p2, or none) into the stored buy list, as the dialog does. */
    private void store(String name, String stalePrice, int count, int... p) {
        // Finds the product by exact name among those the server returns; if no name matches,
        // nothing is stored.
        for (CXProduct product : TestServer.run(new CXRGetProducts(0)).value) {
            if (product.getName().equals(name)) {
                CXSpecification spec = new CXSpecification();
                spec.setQuantity(count);
                // For p = {0, 1}, the cap is getQuantityDetail(0, 1), the stock of that
                // combination; without p it is the product's whole count.
                spec.setMaxQuantity(p.length > 0 ? product.getQuantityDetail(p[0], p[1]) : product.getCount());
                // p is read as two indices, so callers pass either none or two.
                if (p.length > 0) {
                    spec.setPattern_1(product.getPattern_1().get(p[0]));
                    spec.setPattern_2(product.getPattern_2().get(p[1]));
                }
                // A stale price overwrites the product's own price list with one entry, so
                // manageBuyList can show that the list displays the server's prices rather than
                // the stored ones.
                if (stalePrice != null) {
                    product.setPrice(Arrays.asList(stalePrice));
                }
                BuyListItem item = new BuyListItem();
                item.setProduct(product);
                item.getSpecifications().add(spec);
                item.setCount(count);
                BuyListManager.instance().addBuyListItem(item, user.get_id(), false);
                // Stops at the first match, so a product listed twice is stored once.
                return;
            }
        }
    }

    /** The buy list, from the cart icon of the main screen. */
    private BuyListActivity openList() {
        Ui.click(main.get().findViewById(R.id.iv_shopping_cart));
        // Builds BuyListActivity from the intent the cart icon started, keeping its controller so
        // the tests can drive its lifecycle.
        list = Robolectric.buildActivity(BuyListActivity.class, Ui.nextStarted()).setup();
        // The loading indicator becomes GONE once the list's price request has finished, whether
        // it succeeded or failed.
        TestServer.waitFor(() -> list.get().findViewById(R.id.cpb_buy_list_loading).getVisibility() == View.GONE);
        return list.get();
    }

    private static Intent started() {
        // The array cell lets the lambda keep the intent it takes while waitFor repeats the check.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = Ui.nextStarted()) != null);
        return next[0];
    }

    private static int stock(String productId) {
        CXInventory inventory = TestServer.run(new CXRGetInventory(productId)).value;
        // A null inventory means the user holds none of the product, and it counts as 0.
        return inventory == null ? 0 : inventory.getRemain();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes reads the whole stream into memory, which suits the small images
            // uploaded here.
            return in.readAllBytes();
        }
    }

    @Test
    public void writeCommentWithPhotos() throws Exception {
        // the demo account never bought the shoes: the server refuses the comment
        Ui.click(product("经典帆布鞋"), R.id.ll_comment_entry);
        Activity comments = Ui.follow();
        Ui.click(comments, R.id.ib_primary_right);
        // The server refuses the comment, and its reply arrives as a dialog, so the test waits for
        // that text.
        TestServer.waitFor(() -> dialogTexts().contains("购买过该商品才能评论哦"));
        assertEquals(Arrays.asList("购买过该商品才能评论哦", "确定"), dialogTexts());
        // No add-comment screen was started after the refusal.
        assertNull(Ui.nextStarted());

        ProductDetailActivity tee = product("纯棉圆领T恤");
        Ui.click(tee, R.id.ll_comment_entry);
        comments = Ui.follow();
        Ui.settle();
        Ui.click(comments, R.id.ib_primary_right);
        // The add-comment screen opens from the intent the comments screen starts once the server
        // allows a comment.
        AddCommentActivity add = (AddCommentActivity) Ui.open(started());
        Ui.click(add, R.id.tv_send);
        assertEquals(Arrays.asList("请输入评论内容", "确定"), dialogTexts());
        Ui.dialog().dismiss();
        Ui.type(add, R.id.et_comment, "做工不错, 颜色正");
        // The fourth star, child 3, gives the score of 4 checked at the end.
        Ui.click(((ViewGroup) add.findViewById(R.id.prb_comment_score)).getChildAt(3));

        // two photos from the picker, as it hands them back
        GridView grid = add.findViewById(R.id.gv_pictures);
        // With no photos chosen yet, position 0 opens the picker, which caps the selection at six.
        grid.performItemClick(null, 0, 0);
        Intent pick = Ui.nextStarted();
        assertEquals(6, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Each color gets its own file name from the current list size, photo-0 and photo-1,
            // so the two files and their bytes differ.
            File file = new File(add.getCacheDir(), "photo-" + paths.size() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Two photos plus the picker cell make three cells, so position 1 is a photo.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Ui.idle();
        // Tapping a photo shows GalleryFragment in the bs_root container; popping it returns to
        // the form.
        assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.bs_root) instanceof GalleryFragment);
        add.getSupportFragmentManager().popBackStackImmediate();

        // an upload token the server refuses ends the run with a note; sending again uploads
        SpUtils prefs = new SpUtils(add);
        // The real upload token is kept so that it can be restored after the refused run.
        String token = prefs.getValue("qiniu_token", null);
        prefs.setValue("qiniu_token", "refused");
        Ui.click(add, R.id.tv_send);
        Dialog loading = Ui.dialog();
        // The loading dialog closing marks the end of the failed upload.
        TestServer.waitFor(() -> !loading.isShowing());
        assertEquals("图片上传失败, 请重试", Ui.toast());
        // With the real token restored, the next send uploads.
        prefs.setValue("qiniu_token", token);

        // uploaded through Qiniu, then the service posts the comment and the list reloads
        Ui.click(add, R.id.tv_send);
        Intent[] post = new Intent[1];
        TestServer.waitFor(() -> (post[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertTrue(add.isFinishing());
        assertFalse(Ui.dialog().isShowing());
        // Robolectric does not run the started service itself, so the test runs
        // PostImageTextManager's work on the captured intent.
        Robolectric.buildIntentService(PostImageTextManager.class, post[0]).create().handleIntent();
        // comments is reassigned above and so cannot be used in a lambda; this effectively final
        // copy can.
        Activity shown = comments;
        TestServer.waitFor(() -> texts(shown).contains("做工不错, 颜色正"));
        assertEquals("发送成功!", Ui.toast());
        // The product id comes from the CXProduct serialized into the detail screen's intent.
        String teeId = ((CXProduct) tee.getIntent().getSerializableExtra("product")).get_id();
        // The test takes the comment at index 0 of the product's comments as the one it just
        // posted.
        CXComment mine = TestServer.run(new CXRGetComments(teeId, 0, 0)).value.get(0);
        assertEquals(4, (int) mine.getScore());
        for (int i = 0; i < 2; i++) {
            // The downloaded images must equal the local files byte for byte and in order, which
            // shows that both photos were uploaded.
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), download(mine.getImages().get(i)));
        }
    }

    @Test
    public void putIntoBuyList() {
        // the umbrella comes in packs of 5 and has no patterns
        ProductDetailActivity umbrella = product("折叠晴雨伞");
        Ui.click(umbrella, R.id.btn_add_to_buy_list);
        Dialog dialog = Ui.dialog();
        NumberPickerView picker = dialog.findViewById(R.id.npv_pick);
        // The picker starts at the pack size of 5.
        assertEquals(5, picker.getNum());
        // Minus at the starting count gives the minimum-reached toast.
        Ui.click(picker.getChildAt(0));
        assertEquals("已经是最小数量了", Ui.toast());
        // 7 is not a multiple of 5, so the count is refused with a dialog.
        enter(picker, "7");
        assertEquals(Arrays.asList("数量必须是 5 的倍数", "确定"), dialogTexts());
        Ui.dialog().dismiss();
        enter(picker, "10");
        addTo(dialog);
        // The toast gives the product's number of lines in the list and its total pieces: 1 line
        // of 10.
        assertEquals("添加成功,现进货清单该商品共有 1 种 10 件", Ui.toast());
        assertFalse(dialog.isShowing());

        // the T-shirt: both patterns, the stock of the chosen combination, two combinations
        Ui.click(product("纯棉圆领T恤"), R.id.btn_add_to_buy_list);
        dialog = Ui.dialog();
        picker = dialog.findViewById(R.id.npv_pick);
        // Adding before both patterns are chosen gives a toast asking for them.
        Ui.click(dialog.findViewById(R.id.btn_add_to_buy_list));
        assertEquals("请选择产品参数", Ui.toast());
        // Color child 2 and size child 1 make the combination shown later in the list as 灰色 and L.
        Ui.click(((ChoosePatternView) dialog.findViewById(R.id.cpv_choose_pattern_1)).getRadioGroup().getChildAt(2));
        ChoosePatternView sizes = dialog.findViewById(R.id.cpv_choose_pattern_2);
        Ui.click(sizes.getRadioGroup().getChildAt(1));
        String left = Ui.texts(dialog.findViewById(R.id.tv_product_count)).get(0);
        // 1000 is above the stock, so the limit dialog appears and the picker is held at the stock
        // shown; for a shown 库存 N 件 the picker reads N.
        enter(picker, "1000");
        assertEquals(Arrays.asList("已经达到最大数量", "确定"), dialogTexts());
        assertEquals(left, "库存 " + picker.getNum() + " 件");
        enter(picker, "12");
        addTo(dialog);
        assertEquals("添加成功,现进货清单该商品共有 1 种 12 件", Ui.toast());
        // Changing the size to child 2 (XL) keeps the count of 12, so the second line brings the
        // total to 2 lines and 24 pieces.
        Ui.click(sizes.getRadioGroup().getChildAt(2));
        addTo(dialog);
        assertEquals("添加成功,现进货清单该商品共有 2 种 24 件", Ui.toast());

        // The cart in the dialog opens the buy list straight from the product page.
        Ui.click(dialog.findViewById(R.id.rl_shopping_cart));
        BuyListActivity buyList = (BuyListActivity) Ui.follow();
        TestServer.waitFor(() -> texts(buyList).contains("纯棉圆领T恤"));
        assertTrue(texts(buyList).containsAll(Arrays.asList("折叠晴雨伞", "购买数量", "10", "纯棉圆领T恤",
                "颜色 : 灰色 ; 尺码 : L", "12", "颜色 : 灰色 ; 尺码 : XL")));
    }

    @Test
    public void manageBuyList() {
        // Two lines of the T-shirt at a stale price, 12 of combination (0, 0) and 5 of (1, 1),
        // plus one pair of earphones.
        store("纯棉圆领T恤", "1|100", 12, 0, 0);
        store("纯棉圆领T恤", "1|100", 5, 1, 1);
        store("无线蓝牙耳机", null, 1);
        BuyListActivity buyList = openList();
        // the prices come from the server, not from what was stored
        assertTrue(texts(buyList).contains("￥29 - ￥39"));
        // Selecting everything totals 724.00.
        Ui.click(buyList, R.id.cb_select_all);
        assertEquals("￥724.00", Ui.text(buyList, R.id.tv_total));

        ListView rows = buyList.findViewById(R.id.lv_product_list);
        // Row 1 is the earphones at count 1, so minus gives the minimum toast and changes nothing.
        Ui.click(button(rows.getChildAt(1), R.id.npv_buy_list_pattern, 0));
        assertEquals("已经是最小数量了", Ui.toast());
        // Plus takes the earphones to 2 and raises the total by 129.00, from 724.00 to 853.00.
        Ui.click(button(rows.getChildAt(1), R.id.npv_buy_list_pattern, 2));
        assertEquals("￥853.00", Ui.text(buyList, R.id.tv_total));
        // Unticking the T-shirt's second line, 5 pieces, lowers the total by 175.00 to 678.00, and
        // the row's summary counts only the line of 12.
        Ui.click(spec(rows, 1).findViewById(R.id.cb_buy_list_pattern));
        assertTrue(Ui.texts(rows.getChildAt(0)).contains("共选中 1 种 12 件"));
        assertEquals("￥678.00", Ui.text(buyList, R.id.tv_total));

        // edit: deleting, then cancel brings them back; deleting, then done keeps it so
        Ui.click(buyList, R.id.tv_right);
        // In edit mode a line and then a whole product are deleted; the earphones disappear from
        // the screen at once.
        Ui.click(spec(rows, 1).findViewById(R.id.iv_buy_list_pattern_delete));
        Ui.click(rows.getChildAt(1).findViewById(R.id.tv_buy_list_product_delete));
        assertFalse(texts(buyList).contains("无线蓝牙耳机"));
        // Cancel drops the edits, and the list comes back after a reload with both deletions
        // undone.
        Ui.click(buyList, R.id.tv_left);
        TestServer.waitFor(() -> texts(buyList).contains("无线蓝牙耳机"));
        assertTrue(texts(buyList).containsAll(Arrays.asList("颜色 : 黑色 ; 尺码 : L", "无线蓝牙耳机")));
        Ui.click(buyList, R.id.tv_right);
        // This time the T-shirt's second line is deleted and the second tap on tv_right confirms
        // it.
        Ui.click(spec(rows, 1).findViewById(R.id.iv_buy_list_pattern_delete));
        Ui.click(buyList, R.id.tv_right);
        assertEquals("编辑", Ui.text(buyList, R.id.tv_right));
        // the next visit: the count changed on the list and the deletion made in edit mode are kept
        Ui.click(buyList, R.id.ib_left);
        // Destroying the first list's controller before reopening makes the next list load from
        // what was stored, not from the old screen.
        list.pause().stop().destroy();
        rows = openList().findViewById(R.id.lv_product_list);
        // The line deleted in edit mode stays gone, and the earphones keep the count of 2 set with
        // the plus button.
        assertFalse(Ui.texts(rows.getChildAt(0)).contains("颜色 : 黑色 ; 尺码 : L"));
        assertEquals(Arrays.asList("2"), Ui.texts(button(rows.getChildAt(1), R.id.npv_buy_list_pattern, 1)));
    }

    /** A row view bound again for another item, and the rows after a removed item, tick their own items. */
    @Test
    public void buyListRowsTickTheirOwnItems() {
        // The T-shirt's two lines share one row, so the list has three rows: T-shirt, earphones,
        // umbrella.
        store("纯棉圆领T恤", null, 12, 0, 0);
        store("纯棉圆领T恤", null, 5, 1, 1);
        store("无线蓝牙耳机", null, 1);
        store("折叠晴雨伞", null, 5);
        BuyListActivity buyList = openList();
        ListView rows = buyList.findViewById(R.id.lv_product_list);
        BuyListAdapter adapter = (BuyListAdapter) rows.getAdapter();
        // the T-shirt's row view is reused for the earphones, and the T-shirt gets a new one
        adapter.getView(1, rows.getChildAt(0), rows);
        // Ticking the new T-shirt view must not tick the earphones, although the old view has been
        // rebound to them.
        Ui.click(adapter.getView(0, null, rows).findViewById(R.id.cb_buy_list_product_new));
        assertFalse(((BuyListItem) adapter.getItem(1)).getSpecifications().get(0).isSelected());

        // the T-shirt loses both its patterns, so the earphones and the umbrella move up
        Ui.click(buyList, R.id.tv_right);
        // The second tap hits the line that moved up to index 0 after the first deletion, so both
        // T-shirt lines go.
        Ui.click(spec(rows, 0).findViewById(R.id.iv_buy_list_pattern_delete));
        Ui.click(spec(rows, 0).findViewById(R.id.iv_buy_list_pattern_delete));
        Ui.click(buyList, R.id.tv_right);
        assertFalse(texts(buyList).contains("纯棉圆领T恤"));
        // With the T-shirt gone, row 1 now holds the umbrella; ticking it gives 125.00 and leaves
        // the earphones unticked.
        Ui.click(rows.getChildAt(1).findViewById(R.id.cb_buy_list_product_new));
        assertEquals("￥125.00", Ui.text(buyList, R.id.tv_total));
        assertFalse(((BuyListItem) adapter.getItem(0)).getSpecifications().get(0).isSelected());
    }

    /** The price request fails (no network): select-all, edit mode twice, then settling asks for a choice. */
    @Test
    public void buyListWithoutItsPrices() {
        store("无线蓝牙耳机", null, 1);
        // Without the server, the list's price request fails, which is the case under test.
        TestServer.offline();
        try {
            BuyListActivity buyList = openList();
            // The failed update is announced with a dialog asking to reopen the list.
            assertEquals(Arrays.asList("购物清单更新失败, 请重新打开", "确定"), dialogTexts());
            Ui.dialog().dismiss();
            // Select-all and two toggles of edit mode must still work without prices, ending back
            // on the edit label.
            Ui.click(buyList, R.id.cb_select_all);
            Ui.click(buyList, R.id.tv_right);
            Ui.click(buyList, R.id.tv_right);
            assertEquals("编辑", Ui.text(buyList, R.id.tv_right));
            // Without prices nothing counts as selected, so settling asks for a choice.
            Ui.click(buyList, R.id.tv_action_settle_deal);
            assertEquals(Arrays.asList("请选择要结算的商品", "确定"), dialogTexts());
        } finally {
            // The finally block starts the server again even if an assertion fails, so later tests
            // are not left offline.
            TestServer.start();
        }
    }

    @Test
    public void payByWechat() {
        store("纯棉圆领T恤", null, 12, 0, 1);
        store("不锈钢保温杯", null, 1, 0, 0);
        BuyListActivity buyList = openList();
        // Settling with nothing ticked gives the prompt to choose products.
        Ui.click(buyList, R.id.tv_action_settle_deal);
        assertEquals(Arrays.asList("请选择要结算的商品", "确定"), dialogTexts());
        Ui.dialog().dismiss();
        Ui.click(buyList, R.id.cb_select_all);
        Ui.click(buyList, R.id.tv_action_settle_deal);
        // One cup is below its minimum of 2, so settling is refused with a dialog naming the
        // product.
        assertEquals(Arrays.asList("不锈钢保温杯 至少需要进货 2 件", "确定"), dialogTexts());
        Ui.dialog().dismiss();
        View cup = ((ListView) buyList.findViewById(R.id.lv_product_list)).getChildAt(1);
        // Plus on the cup's row raises it to the minimum of 2.
        Ui.click(button(cup, R.id.npv_buy_list_pattern, 2));
        // The ids follow the buy list's order, the T-shirt first and the cup second, to read each
        // product's stock before paying.
        String teeId = BuyListManager.instance().getBuyListItem(user.get_id()).get(0).getProduct().get_id();
        String cupId = BuyListManager.instance().getBuyListItem(user.get_id()).get(1).getProduct().get_id();
        int teeStock = stock(teeId), cupStock = stock(cupId);

        // WeChat as it is: unpaid, back through WXPayEntryActivity
        Ui.click(buyList, R.id.tv_action_settle_deal);
        // The payment dialog offers WeChat and Alipay, and pressing pay without switching uses
        // WeChat.
        assertEquals(Arrays.asList("选择支付方式", "微信支付", "支付宝支付", "确认支付"), dialogTexts());
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay));
        // The unpaid run comes back through the screen the pay button started, which shows a
        // failure toast and finishes.
        Activity entry = Ui.open(started());
        assertEquals("支付失败", Ui.toast());
        assertTrue(entry.isFinishing());
        assertNull(Ui.nextStarted());
        assertTrue(texts(buyList).containsAll(Arrays.asList("纯棉圆领T恤", "不锈钢保温杯")));
        // After the failed payment the list still holds both products and the cup's stock is
        // unchanged.
        assertEquals(cupStock, stock(cupId));

        // Set for the second run; tearDown clears it.
        WXAPIFactory.paid = true;
        Ui.click(buyList, R.id.tv_action_settle_deal);
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay));
        Ui.open(started());
        // The finishing entry screen starts the buy list again, and that intent is delivered to
        // the live list through newIntent.
        list.newIntent(Ui.nextStarted());
        Ui.settle();
        // The paid result dialog asks whether to deliver the new stock now.
        assertEquals(Arrays.asList("支付成功", "商品已放入您的库存，是否立即发货？", "暂不发货", "立即发货"), dialogTexts());
        assertTrue(texts(buyList).contains("进货清单为空~赶紧去进货吧"));
        assertEquals(0, BuyListManager.instance().getBuyListItemCateCount(user.get_id()));
        // Stock rises by what was bought: 12 T-shirts and 2 cups.
        assertEquals(teeStock + 12, stock(teeId));
        assertEquals(cupStock + 2, stock(cupId));
        List<CXOrder> orders = TestServer.run(new CXRGetOrders(0, 1)).value;
        assertTrue(orders.get(0).isPaid() && orders.get(1).isPaid());
        // Two paid orders, one per product, together hold 12 + 2 = 14 pieces.
        assertEquals(14, orders.get(0).getCount() + orders.get(1).getCount());

        // deliver later: the stock tab
        Ui.click(Ui.dialog().findViewById(R.id.tv_left));
        // Delivering later finishes the list and starts the main screen with main_tab set.
        assertTrue(buyList.isFinishing());
        Intent next = Ui.nextStarted();
        assertTrue(next.getBooleanExtra("main_tab", false));
        main.newIntent(next);
        // Sent to the main screen, that intent selects tab 1 of its pager.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.vp_main_content)).getCurrentItem());
    }

    @Test
    public void payRequestsSendTheFeeInWholeCents() throws Exception {
        // 50 umbrellas at 19.90: 995.00, whose cents are not exact in binary
        store("折叠晴雨伞", null, 50);
        BuyListActivity buyList = openList();
        Ui.click(buyList, R.id.cb_select_all);
        // 50 × 19.90 gives 995.00 on the screen.
        assertEquals("￥995.00", Ui.text(buyList, R.id.tv_total));
        List<BuyListItem> selected = ((BuyListAdapter) ((ListView) buyList.findViewById(R.id.lv_product_list)).getAdapter()).getSelectedItems();
        // Both pay requests carry the fee in cents as a whole number: 995.00 × 100 = 99500, exact
        // even though 995.00's cents are not exact in binary.
        assertEquals(99500, new CXRWechat(selected).getJsonParams().getJSONArray("buyInfo").getJSONObject(0).getInt("fee"));
        assertEquals(99500, new CXRAlipay(selected).getJsonParams().getJSONArray("buyInfo").getJSONObject(0).getInt("fee"));
    }

    @Test
    public void payByAlipay() {
        store("无线蓝牙耳机", null, 3);
        BuyListActivity buyList = openList();
        String earphoneId = BuyListManager.instance().getBuyListItem(user.get_id()).get(0).getProduct().get_id();
        // The earphones' stock before paying, to compare against after each attempt.
        int before = stock(earphoneId);
        Ui.click(buyList, R.id.cb_select_all);

        // Alipay as it is: unpaid
        Ui.click(buyList, R.id.tv_action_settle_deal);
        // Switch the payment to Alipay before pressing pay.
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay_alipay));
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay));
        // The unpaid Alipay run ends in a dialog rather than a toast, so the test waits for its
        // text.
        TestServer.waitFor(() -> dialogTexts().contains("支付未完成"));
        Ui.dialog().dismiss();
        assertTrue(texts(buyList).contains("无线蓝牙耳机"));
        // The list and stock are unchanged after the unfinished payment.
        assertEquals(before, stock(earphoneId));

        // Set for the second run; tearDown clears it.
        PayTask.paid = true;
        Ui.click(buyList, R.id.tv_action_settle_deal);
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay_alipay));
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay));
        TestServer.waitFor(() -> dialogTexts().contains("支付成功"));
        assertTrue(texts(buyList).contains("进货清单为空~赶紧去进货吧"));
        // The paid run adds 3 to the stock and empties the list.
        assertEquals(before + 3, stock(earphoneId));
        CXOrder order = TestServer.run(new CXRGetOrders(0, 1)).value.get(0);
        // The newest order is paid and holds 3 of the earphones.
        assertTrue(order.isPaid() && order.getCount() == 3 && order.getProduct().get_id().equals(earphoneId));

        // deliver now, one product: its inventory on the delivery screen
        Ui.click(Ui.dialog().findViewById(R.id.tv_right));
        Intent next = started();
        assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
        // With one paid product, delivering now opens DeliveryActivity with delivery_way 3.
        assertEquals(3, next.getIntExtra("delivery_way", 0));
        Activity delivery = Ui.open(next);
        Ui.settle();
        // The delivery screen shows the earphones with their whole stock, which includes the 3
        // just bought.
        assertTrue(texts(delivery).containsAll(Arrays.asList("无线蓝牙耳机", "共 " + (before + 3) + " 件")));

        // deliver now, two products: the addresses to send to come first
        store("无线蓝牙耳机", null, 1);
        // A second product in the same payment changes where delivering now leads.
        store("纯棉圆领T恤", null, 1, 0, 1);
        buyList = openList();
        Ui.click(buyList, R.id.cb_select_all);
        Ui.click(buyList, R.id.tv_action_settle_deal);
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay_alipay));
        Ui.click(Ui.dialog().findViewById(R.id.btn_pay));
        TestServer.waitFor(() -> dialogTexts().contains("支付成功"));
        // Delivering now with two products opens ManageAddressActivity first, with delivery_way 2.
        Ui.click(Ui.dialog().findViewById(R.id.tv_right));
        next = Ui.nextStarted();
        assertEquals(ManageAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("delivery_way", 0));
    }
}
