/*
 * Drives the shop flows through real activities against the replacement server: the product list
 * with paging, pull to refresh and the banner; the detail screen with its tabs, gallery, picture
 * saving and pull-through to detail pictures; collecting, sharing, and the comment screen. Helpers
 * read a ListView as text rows by rendering each adapter view, tap a row by its text, and send
 * slow synthetic drags. Most tests open the shop with shop() and then a product with product(),
 * which follows the activity the tap started.
 */
package com.pelritec.ypk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.TestServer;
import com.pelritec.ypk.Ui;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.collections.CXRGetCollections;
import com.pelritec.ypk.ui.activity.CollectionActivity;
import com.pelritec.ypk.ui.activity.CommentActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.activity.WebActivity;
import com.pelritec.ypk.ui.adapter.CyclePagerAdapter;
import com.pelritec.ypk.ui.custom.CycleViewPager;
import com.pelritec.ypk.ui.fragment.ProductImageFragment;

import io.techery.properratingbar.ProperRatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the shop, view, collect and share a product, the collection, the comments. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    /**
     * Runs after every test, failed ones included, so pending requests settle and a login made in
     * one test does not carry into the next.
     */
    @After
    public void logout() {
        Ui.logout();
    }

    private static List<String> screen(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView());
    }


    /** A slow finger drag on the view from y0 to y1 (its own coordinates). */
    private static void drag(View view, float y0, float y1) {
        // All events share the down time t. The 20 moves are 50 ms apart and cover the distance in
        // equal steps; from y0 = 1000 to y1 = 10 each step moves 49.5 px. The up comes at t +
        // 2000, keeping x fixed at 100 throughout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** The texts of each row as the list draws it, headers left out. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows run from just after the headers to just before the footers. Each is built fresh
        // from the adapter with no recycled view, so rows off screen are read too, their texts
        // joined by single spaces.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" ", Ui.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                // i counts rows without headers, so the header count is added back to get the
                // adapter position, which is also passed as the item id.
                int position = i + list.getHeaderViewsCount();
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                Ui.idle();
                return;
            }
        }
        // Fails with the whole row list when no row contains the text.
        throw new AssertionError(text + " not in " + rows);
    }

    /** The shop tab, as the app opens it. */
    private static MainActivity shop() {
        MainActivity main = Ui.open(MainActivity.class, null);
        // Waits for the first page of products before the list is read.
        Ui.settle();
        return main;
    }

    /** Taps a product in the list and opens its detail screen. */
    private static ProductDetailActivity product(MainActivity main, String name) {
        tapRow((ListView) main.findViewById(R.id.lv_product), name);
        // follow opens the activity the tap started, and settle then waits for the detail screen's
        // requests.
        ProductDetailActivity detail = (ProductDetailActivity) Ui.follow();
        Ui.settle();
        return detail;
    }

    private static List<String> collectionNames() {
        List<String> names = new ArrayList<>();
        // Reads the server's collection list directly, page 0, independent of what any screen
        // shows.
        for (CXProduct product : TestServer.run(new CXRGetCollections(0)).value) {
            names.add(product.getName());
        }
        return names;
    }

    @Test
    public void browseProductsPagingRefreshAndBanner() throws Exception {
        TestServer.start();
        MainActivity main = shop();
        ListView list = main.findViewById(R.id.lv_product);
        List<String> rows = rows(list);
        // The first page holds 15 products.
        assertEquals(15, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("纯棉圆领T恤"));

        // scrolled to the end, a long swipe up loads the next page; the short page is the last
        for (int swipe = 0; swipe < 2; swipe++) {
            // Laying out before and after setSelection gives the list a real height and children
            // at its end, which the drag's start point list.getHeight() - 10 depends on.
            Ui.layout(main);
            list.setSelection(list.getCount() - 1);
            Ui.layout(main);
            drag(list, list.getHeight() - 10, 10);
            Ui.settle();
        }
        rows = rows(list);
        // The second page added a single row, the one read at index 15.
        assertEquals(16, rows.size());
        assertTrue(rows.get(15), rows.get(15).startsWith("晾衣夹"));

        // pull to refresh on the rows under the banner reloads the first page
        list.setSelection(0);
        Ui.layout(main);
        ViewGroup refresh = main.findViewById(R.id.srl_refresh);
        // The drag starts 10 px into child 1, below the banner at child 0, and ends near the
        // bottom of the refresh layout.
        drag(refresh, list.getChildAt(1).getTop() + 10, refresh.getHeight() - 10);
        // Robolectric ends the spinner's animation without View.onAnimationEnd, which starts the refresh
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(1));
        Ui.settle();
        // Back to 15 rows means the reload replaced both pages with the first page alone.
        assertEquals(15, rows(list).size());

        // the banner shown opens its page
        CycleViewPager banners = main.findViewById(R.id.cvp_detail);
        // The view for the banner on show is taken at index getCurrentItem() - 1 of the adapter's
        // view list.
        Ui.click(((CyclePagerAdapter) banners.getAdapter()).getViews().get(banners.getCurrentItem() - 1));
        WebActivity web = (WebActivity) Ui.follow();
        assertTrue(screen(web).contains("活动详情"));
        // start() only returns the base URL here, since the server is already running.
        assertEquals(TestServer.start() + "/files/banner-1.html",
                shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void viewProductTabsScoreGalleryAndImages() throws Exception {
        TestServer.start();
        MainActivity main = shop();
        // a product with a notice shows it half a second after it opens
        product(main, "不锈钢保温杯");
        // idleFor moves the main looper's clock 600 ms ahead, past the half-second delay, so the
        // dialog exists to be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("提示", "本商品为预售, 付款后 7 天内入库", "好的"), Ui.texts(Ui.dialog().getWindow().getDecorView()));
        Ui.dialog().dismiss();
        Thread.sleep(500);

        ProductDetailActivity detail = product(main, "经典帆布鞋");
        List<String> texts = screen(detail);
        // The spec row 产地 belongs to the first tab, while 购买咨询 must be absent until the other tab
        // is shown.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("经典帆布鞋", "1 件起批", "89.00", "6—29 件", "79.00",
                "3.3", "4人已评价", "✓ 正品保证", "✓ 48 小时发货", "品名", "产地", "中国", "收藏")));
        assertFalse(texts.contains("购买咨询"));
        // A score shown as 3.3 appears as a rating of 3 on the bar.
        assertEquals(3, ((ProperRatingBar) detail.findViewById(R.id.prb_score)).getRating());
        // btn_confirm switches tabs: the delivery and after-sales texts appear and the spec row
        // disappears.
        Ui.click(detail, R.id.btn_confirm);
        texts = screen(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("发货", "付款后入库, 可随时发货", "售后", "7 天无理由退货", "购买咨询")));
        assertFalse(texts.contains("产地"));

        // the second picture opens in the gallery and is saved once
        CycleViewPager pictures = detail.findViewById(R.id.cvp_detail);
        // Index 1 of the adapter's view list is the second picture; tapping it opens the gallery
        // at 2/2.
        Ui.click(((CyclePagerAdapter) pictures.getAdapter()).getViews().get(1));
        assertTrue(screen(detail).containsAll(Arrays.asList("2/2", "保存")));
        Ui.click(detail, R.id.tv_save);
        // waitFor keeps idling the looper, for at most 20 seconds, until a showing dialog carries
        // the saved message.
        TestServer.waitFor(() -> Ui.dialog().isShowing() && Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("图片已保存"));
        // The saved file is named after the picture with .jpg appended, under IMAGE_PATH.
        assertTrue(new File(Constant.Path.IMAGE_PATH, "product-2-detail.png.jpg").length() > 0);
        Ui.dialog().dismiss();
        Ui.click(detail, R.id.tv_save);
        // A second save of the same picture must answer with the already-saved message.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("图片已经保存过了"));
        Ui.dialog().dismiss();
        // Back closes the gallery rather than the activity, so the detail screen stays and the
        // save button leaves it.
        detail.onBackPressed();
        Ui.idle();
        assertFalse(screen(detail).contains("保存"));

        // scrolled to the end, pulling on shows the detail pictures
        Ui.layout(detail);
        ScrollView scroll = detail.findViewById(R.id.ssv_product_detail);
        // Scrolling by the content's height puts the scroll view at its bottom, where a further
        // upward drag moves the section layout to its next section.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        View sections = detail.findViewById(R.id.sl_section_layout);
        drag(sections, sections.getHeight() - 10, 10);
        Ui.idle();
        ListView images = detail.findViewById(R.id.lv_product_image);
        // The product's single detail picture gives one row.
        assertEquals(1, images.getCount());
        // the product coming again with other pictures (a reload) shows them
        ProductImageFragment pulled = (ProductImageFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fl_product_image_container);
        CXProduct reloaded = (CXProduct) detail.getIntent().getSerializableExtra("product");
        List<String> shown = reloaded.getDetailImages();
        // One pager picture plus the first shown picture give two rows. Restoring the original
        // list must drop back to one, so resetProduct replaces the rows rather than adding to
        // them.
        reloaded.setDetailImages(new ArrayList<>(Arrays.asList(reloaded.getPagerImages().get(0), shown.get(0))));
        pulled.resetProduct(reloaded);
        assertEquals(2, images.getCount());
        reloaded.setDetailImages(shown);
        pulled.resetProduct(reloaded);
        assertEquals(1, images.getCount());
        // Tapping the only row opens it in the gallery as 1/1.
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        Ui.idle();
        assertTrue(screen(detail).contains("1/1"));
    }

    /** A pull to refresh that fails (no network) stops the spinner; turned, the page shows each part once. */
    @Test
    public void productRefreshFailsAndTheTurnedPage() {
        TestServer.start();
        ProductDetailActivity detail = product(shop(), "经典帆布鞋");
        SwipeRefreshLayout refresh = detail.findViewById(R.id.srl_refresh);
        // offline points the app at a closed port; the finally block points it back even when an
        // assertion fails, so the later steps and tests reach the server.
        TestServer.offline();
        try {
            refresh.setRefreshing(true);   // as a pull does, then it calls the listener
            // The listener is read from the support layout's mListener field and called directly,
            // in place of a pull gesture.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // The failure toast shows the request came back; the following idle runs any work it
            // posted before the spinner is checked.
            TestServer.waitFor(() -> "获取商品详情失败".equals(Ui.toast()));
            Ui.idle();
            assertFalse(refresh.isRefreshing());
        } finally {
            TestServer.start();
        }
        // A second activity is built from the same intent. recreate then rebuilds it as a
        // configuration change does. Exactly two fragments afterwards means restored fragments
        // were not added a second time.
        ActivityController<ProductDetailActivity> turned = Robolectric.buildActivity(ProductDetailActivity.class, detail.getIntent()).setup();
        Ui.settle();
        turned.recreate();
        Ui.settle();
        assertEquals(2, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void collectAndUncollectProduct() {
        TestServer.start();
        ProductDetailActivity detail = product(shop(), "经典帆布鞋");
        Ui.click(detail, R.id.ll_action_collect);
        // Collecting while logged out starts the login screen instead.
        assertEquals(UiLoginActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

        // The user's collection count right after login is the baseline for the two changes below.
        int collected = Ui.loginDemo().getCollections().size();
        Ui.click(detail, R.id.ll_action_collect);
        // The label changes as soon as the click is handled, before the request settles.
        assertEquals("取消", Ui.text(detail, R.id.tv_collect_product));
        Ui.settle();
        assertTrue(collectionNames().contains("经典帆布鞋"));
        // Both the server's list and the logged-in user's own collections must grow by one.
        assertEquals(collected + 1, App.getCurrentUser().getCollections().size());

        Ui.click(detail, R.id.ll_action_collect);
        Ui.settle();
        assertEquals("收藏", Ui.text(detail, R.id.tv_collect_product));
        assertFalse(collectionNames().contains("经典帆布鞋"));
        assertEquals(collected, App.getCurrentUser().getCollections().size());
    }

    @Test
    public void collectionListsProductsAndReloads() {
        Ui.loginDemo();
        CollectionActivity collection = Ui.open(CollectionActivity.class, null);
        Ui.settle();
        assertTrue(screen(collection).contains("我的收藏"));
        ListView list = collection.findViewById(R.id.lv_data);
        List<String> rows = rows(list);
        // One row per product in the server's collection.
        assertEquals(collectionNames().size(), rows.size());
        assertTrue(rows.toString(), rows.toString().contains("硅胶手机壳") && rows.toString().contains("纯棉圆领T恤"));

        // a product opened from the collection shows as collected; taking it out reloads the list
        tapRow(list, "纯棉圆领T恤");
        ProductDetailActivity detail = (ProductDetailActivity) Ui.follow();
        Ui.settle();
        assertEquals("取消", Ui.text(detail, R.id.tv_collect_product));
        Ui.click(detail, R.id.ll_action_collect);
        Ui.settle();
        // Uncollecting on the detail screen updates the collection list still open beneath it, one
        // row fewer.
        assertEquals(rows.size() - 1, rows(list).size());
        assertFalse(rows(list).toString().contains("纯棉圆领T恤"));
        Ui.click(detail, R.id.ll_action_collect);
        Ui.settle();
        // Collecting again puts the product back as the top row.
        assertTrue(rows(list).get(0).startsWith("纯棉圆领T恤"));
    }

    @Test
    public void shareProductToEachTarget() {
        CXUser user = Ui.loginDemo();
        ProductDetailActivity detail = product(shop(), "经典帆布鞋");
        // answers[i] is the toast expected for share target i in grid order; only the fifth
        // target, which copies the link, reports success.
        String[] answers = {"微信未安装", "微信未安装", "分享失败", "微博未安装", "复制链接成功"};
        for (int i = 0; i < answers.length; i++) {
            Ui.click(detail, R.id.ib_primary_right);
            Dialog share = Ui.dialog();
            assertTrue(share.isShowing());
            assertEquals(Arrays.asList("分享给其他人", "微信好友", "朋友圈", "QQ好友", "新浪微博", "复制链接"),
                    Ui.texts(share.getWindow().getDecorView()));
            GridView targets = share.findViewById(R.id.gv_share_list);
            // Clicks the grid's child view at i with the adapter's id for i; each pick must also
            // close the dialog.
            targets.performItemClick(targets.getChildAt(i), i, targets.getAdapter().getItemId(i));
            Ui.idle();
            assertEquals(answers[i], Ui.toast());
            assertFalse(share.isShowing());
        }
        String link = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The copied link carries a product id and the logged-in user's id.
        assertTrue(link, link.matches("http://share\\.example/product\\?productId=\\w+&userId=" + user.getUserId()));
    }

    @Test
    public void commentsFilteredByGrade() {
        TestServer.start();
        ProductDetailActivity detail = product(shop(), "经典帆布鞋");
        Ui.click(detail, R.id.ll_comment_entry);
        CommentActivity comments = (CommentActivity) Ui.follow();
        Ui.settle();
        // The grade counts 2, 1 and 1 add up to the 4 shown for all comments.
        assertTrue(screen(comments).containsAll(Arrays.asList("全部评价", "综合评分", "3.3", "全部(4)", "好评(2)", "中评(1)", "差评(1)")));
        assertEquals(3, ((ProperRatingBar) comments.findViewById(R.id.prb_comment_score)).getRating());
        ListView list = comments.findViewById(R.id.lv_data);
        assertEquals(4, rows(list).size());
        // grades[g] lists in order the expected start of each row after the button at buttons[g].
        String[][] grades = {{"王先生", "李女士"}, {"赵先生"}, {"陈女士"}};
        int[] buttons = {R.id.btn_for_good, R.id.btn_for_middle, R.id.btn_for_bad};
        for (int g = 0; g < 3; g++) {
            Ui.click(comments, buttons[g]);
            Ui.settle();
            List<String> rows = rows(list);
            assertEquals(rows.toString(), grades[g].length, rows.size());
            for (int i = 0; i < rows.size(); i++) {
                assertTrue(rows.get(i), rows.get(i).startsWith(grades[g][i]));
            }
        }
        // a type whose comments don't come (no network) shows none of the last type's
        TestServer.offline();
        try {
            Ui.click(comments, R.id.btn_for_all);
            Ui.settle();
            // The list must show no texts at all, not the rows left from the last grade in the
            // loop.
            assertEquals(Collections.emptyList(), Ui.texts(list));
        } finally {
            TestServer.start();
        }
        // a comment's photo opens in the gallery
        Ui.click(comments, R.id.btn_for_good);
        Ui.settle();
        Ui.layout(comments);
        // Selecting row 1 and laying out again brings that comment into the visible children; the
        // last child is read as the row holding the photo grid.
        list.setSelection(1);
        Ui.layout(comments);
        GridView photos = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rv_comment_image_content);
        Ui.click(photos.getChildAt(0).findViewById(R.id.iv_picture));
        // Its first photo opens in the gallery as 1/1.
        assertTrue(screen(comments).contains("1/1"));
    }
}
