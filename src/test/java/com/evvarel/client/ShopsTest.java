/*
 * Tests the shop screens that the app reaches only from outside its own navigation, plus the
 * chunked file uploader, under Robolectric against TestBackend's server. Helpers build activities
 * straight from intents, and detail and shopList reset the toast record and then wait for either
 * loaded data or a toast, so refused requests end the wait too. Tests log in a phone of their own,
 * bookmark shops through the detail screen and check the lists, distances, rings, photo pages and
 * results those screens produce. The uploader test runs UploadFileWorker on its own thread and
 * records each callback in an Upload object.
 */
package com.evvarel.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import backend.BackendServer;
import com.evvarel.client.activity.BookShopListActivity;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.cleancar.activity.CleanCarHelpActivity;
import com.evvarel.client.module.order.activity.BusinessDetailActivity;
import com.evvarel.client.module.order.activity.EnvironmentInfoActivity;
import com.evvarel.client.module.order.activity.MapActivity;
import com.evvarel.client.module.order.activity.ShopCommentListActivity;
import com.evvarel.client.module.order.activity.StoreTrendsAcitivity;
import com.evvarel.client.module.order.bean.ShopGetResultTrend;
import com.evvarel.client.module.order.photoview.ImageShowActivity;
import com.evvarel.client.module.order.photoview.ImageViewTouch;
import com.evvarel.client.module.order.photoview.ViewPager;
import com.evvarel.client.util.UploadFileWorker;
import com.evvarel.client.util.UploadRequestCallBack;
import com.evvarel.client.view.CircleTimeView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shop screens that only a push message or another app starts, and the chunked uploader. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    /**
     * Used to derive image and page URLs from its base URL.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Unlike a waiting helper, this requires the screen to have already started the next activity.
     */
    private static Intent next(Activity a, Class<?> cls) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks views up from the decor view so title-bar views are found too.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void click(Activity a, int id) {
        // The click result is ignored here, so a view without a listener does nothing rather than
        // failing.
        a.findViewById(id).performClick();
    }

    private static void toast(String expected) {
        TestBackend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static BusinessDetailActivity detail(String sid) {
        // Resetting first makes sure the toast that ends the wait comes from this load.
        ShadowToast.reset();
        BusinessDetailActivity d = start(BusinessDetailActivity.class, new Intent().putExtra("sid", sid));
        // Either the address fills in or a toast arrives, so a refused or missing shop ends the
        // wait too.
        TestBackend.idleUntil(() -> text(d, R.id.address).length() > 0
                || ShadowToast.getTextOfLatestToast() != null);
        return d;
    }

    private static void bookmark(String sid) {
        // Bookmarking goes through the detail screen's title-bar button and waits for the success
        // toast.
        click(detail(sid), R.id.public_right);
        toast("收藏成功");
    }

    private static BookShopListActivity shopList() {
        ShadowToast.reset();
        BookShopListActivity list = start(BookShopListActivity.class, new Intent());
        // Either an adapter appears or a toast does; with no bookmarks there is only the toast.
        TestBackend.idleUntil(() -> shopListView(list).getAdapter() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return list;
    }

    private static ListView shopListView(Activity list) {
        return (ListView) list.findViewById(R.id.maintenance_shop_list);
    }

    @Test
    public void bookmarkedShopsListAndDropTheOneUnbookmarkedInItsDetail() {
        TestBackend.login("13933330001");
        BookShopListActivity empty = shopList();
        // With no bookmarks the list sets no adapter and shows tip15.
        assertNull(shopListView(empty).getAdapter());
        assertEquals(empty.getString(R.string.tip15), ShadowToast.getTextOfLatestToast());

        bookmark("8");
        bookmark("7");
        // The distances below depend on this position: 13.558KM for shop 8 and 0.854KM for shop 7.
        Constant.Lati = 39.91;
        Constant.Longi = 116.45;
        BookShopListActivity list = shopList();
        assertEquals("我的收藏", text(list, R.id.center_txt));
        ListView lv = shopListView(list);
        ListAdapter adapter = lv.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, lv);
        assertEquals("速净洗车(中关村店)", text(row, R.id.shop_item_name));
        assertEquals("北京市海淀区中关村大街27号", text(row, R.id.shop_item_addr));
        assertEquals("", text(row, R.id.shop_item_info));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.shop_item_ratingbar)).getRating(), 0f);
        assertEquals("13.558KM", text(row, R.id.shop_item_distance));
        // The status icon depends on the current hour: from 17:00 to 20:59 it is the mang
        // drawable, otherwise xian.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int status = shadowOf(((ImageView) row.findViewById(R.id.shop_item_status)).getDrawable())
                .getCreatedFromResId();
        assertEquals(hour >= 17 && hour < 21 ? R.drawable.mang : R.drawable.xian, status);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shop_item_collect).getVisibility());
        row = adapter.getView(1, null, lv);
        assertEquals("周末洗车八五折", text(row, R.id.shop_item_info));
        assertEquals("0.854KM", text(row, R.id.shop_item_distance));

        shadowOf(lv).performItemClick(0);
        // The list starts the detail for a result, so the intent is read from the for-result
        // record.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("8", open.getStringExtra("sid"));
        BusinessDetailActivity d = start(BusinessDetailActivity.class, open);
        // The detail shows "取消" once it knows the shop is bookmarked, so that marks the end of
        // loading.
        TestBackend.idleUntil(() -> "取消".equals(text(d, R.id.public_right)));
        click(d, R.id.public_right);
        toast("取消收藏成功");
        assertEquals("收藏", text(d, R.id.public_right));
        // Going back from the detail finishes it with RESULT_OK.
        click(d, R.id.public_left);
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // On that result the list drops the unbookmarked row in its own adapter, leaving only the
        // other shop.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals(1, adapter.getCount());
        assertEquals("洁亮汽车美容(国贸店)", text(adapter.getView(0, null, lv), R.id.shop_item_name));

        // A freshly opened list agrees with the server: one bookmark left.
        assertEquals(1, shopListView(shopList()).getAdapter().getCount());

        // the list is made anew (turned) while the detail drops the last bookmark: its reload tells
        ActivityController<BookShopListActivity> c =
                Robolectric.buildActivity(BookShopListActivity.class, new Intent()).setup();
        TestBackend.idleUntil(() -> shopListView(c.get()).getAdapter() != null);
        shadowOf(shopListView(c.get())).performItemClick(0);
        BusinessDetailActivity last = start(BusinessDetailActivity.class,
                shadowOf(c.get()).getNextStartedActivityForResult().intent);
        TestBackend.idleUntil(() -> "取消".equals(text(last, R.id.public_right)));
        click(last, R.id.public_right);
        toast("取消收藏成功");
        click(last, R.id.public_left);
        // The toast record is cleared before the recreate, so the awaited tip15 can only come from
        // the reload that the result triggers.
        ShadowToast.reset();
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(Constant.CHANGE_BUSINESS_BOOK, Activity.RESULT_OK,
                shadowOf(last).getResultIntent());
        toast(c.get().getString(R.string.tip15));
    }

    @Test
    public void shopDetailShowsTheShopAndOpensItsPages() throws Exception {
        TestBackend.login("13933330002");
        BusinessDetailActivity d = detail("7");
        assertEquals("洁亮汽车美容(国贸店)", text(d, R.id.public_txt));
        assertEquals("洁亮汽车美容(国贸店)", text(d, R.id.business_name));
        assertNotNull(((TextView) d.findViewById(R.id.business_name)).getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, d.findViewById(R.id.business_ratingbar).getVisibility());
        assertEquals("汽车美容", text(d, R.id.business_level));
        assertEquals("北京市朝阳区建国路88号", text(d, R.id.address));
        assertEquals("010-65550001;010-65550002", text(d, R.id.phone));
        assertEquals("响马会员享8.5折", text(d, R.id.zhekou));
        assertEquals("周末洗车八五折", text(d, R.id.trend_info));
        assertEquals("2030-12-31", text(d, R.id.trend_time));
        assertEquals(View.VISIBLE, d.findViewById(R.id.trend_layout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.cmt_3).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.see_all_cmt).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.yuyue).getVisibility());
        CircleTimeView ring = (CircleTimeView) d.findViewById(R.id.business_time_statu);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The ring spans 180 to 360 degrees for 8:00 to 20:00, so each 3-hour step is 45 degrees,
        // 15 degrees an hour.
        assertArrayEquals(new float[] {180, 225, 270, 315, 360}, (float[]) field(ring, "angle"), 0.01f);
        assertArrayEquals(new String[] {"8:00", "11:00", "14:00", "17:00", "20:00"},
                (String[]) field(ring, "texts"));

        click(d, R.id.public_right);
        toast("收藏成功");
        assertEquals("取消", text(d, R.id.public_right));

        // The phone text holds two numbers split by a semicolon; the dial intent uses only the
        // first.
        click(d, R.id.phone_layout);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65550001", dial.getDataString());
        click(d, R.id.address);
        Intent map = next(d, MapActivity.class);
        // The map gets the shop's latitude, longitude and address as the target.
        assertEquals(39.91, map.getDoubleExtra("taLat", 0), 1e-9);
        assertEquals(116.46, map.getDoubleExtra("taLon", 0), 1e-9);
        assertEquals("北京市朝阳区建国路88号", map.getStringExtra("taName"));
        click(d, R.id.see_all_cmt);
        assertEquals("7", next(d, ShopCommentListActivity.class).getStringExtra("shop_id"));
        click(d, R.id.trend_view);
        assertEquals("周末洗车八五折", ((ShopGetResultTrend) next(d, StoreTrendsAcitivity.class)
                .getSerializableExtra("ShopGetResultTrend")).getTitle());
        click(d, R.id.to_business_info);
        Intent env = next(d, EnvironmentInfoActivity.class);
        // The environment screen receives the shop's three images and its description.
        assertEquals(3, ((List<?>) env.getSerializableExtra("images")).size());
        assertTrue(env.getStringExtra("description").startsWith("国贸商圈的老店"));
    }

    /**
     * Reads a private field by reflection.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void refusedCallsShowTheServersWordAndAnUncertifiedShopHasNoBadge() {
        // An empty token makes the server refuse the calls, and the screens show the server's
        // message.
        App.getInstance().setToken("");
        BusinessDetailActivity d = detail("8");
        assertNull(((TextView) d.findViewById(R.id.business_name)).getCompoundDrawables()[2]);
        click(d, R.id.public_right);
        toast("请先登录");
        assertEquals("收藏", text(d, R.id.public_right));
        d.onBackPressed();
        // Going back without a change reports bookmark false.
        assertFalse(shadowOf(d).getResultIntent().getBooleanExtra("bookmark", true));

        assertNull(shopListView(shopList()).getAdapter());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Shop 99 is unknown to the server, so the comment list only toasts and sets no adapter.
        ShopCommentListActivity none = start(ShopCommentListActivity.class,
                new Intent().putExtra("shop_id", "99"));
        toast("商家不存在");
        assertNull(((ListView) none.findViewById(R.id.comment_list)).getAdapter());
    }

    @Test
    public void shopCommentsList() {
        ShopCommentListActivity c = start(ShopCommentListActivity.class, new Intent().putExtra("shop_id", "9"));
        assertEquals(c.getString(R.string.tip2), text(c, R.id.center_txt));
        ListView lv = (ListView) c.findViewById(R.id.comment_list);
        TestBackend.idleUntil(() -> lv.getAdapter() != null);
        // comments given to the shop's orders come first; the shop's own two are last
        int n = lv.getAdapter().getCount();
        assertTrue(n >= 2);
        assertEquals("打蜡效果很好", text(lv.getAdapter().getView(n - 2, null, lv), R.id.content_tv));
        View row = lv.getAdapter().getView(n - 1, null, lv);
        assertEquals("师傅很专业", text(row, R.id.content_tv));
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.ratingbar_rb)).getRating(), 0f);
    }

    @Test
    public void trendAndEnvironmentAndTheirPhotosPageAndZoom() {
        BusinessDetailActivity d = detail("9");
        // Shop 9 brings its own discount, trend and environment data.
        assertEquals("响马会员享8.8折", text(d, R.id.zhekou));
        click(d, R.id.trend_view);
        StoreTrendsAcitivity trend = start(StoreTrendsAcitivity.class, next(d, StoreTrendsAcitivity.class));
        assertEquals("新店开业送打蜡", text(trend, R.id.storetrends_title_et));
        assertEquals("开业期间预约精致洗车送打蜡一次。", text(trend, R.id.storetrends_body_et));
        assertEquals("2030-06-30", text(trend, R.id.storetrends_endtime_et));

        click(d, R.id.to_business_info);
        EnvironmentInfoActivity env = start(EnvironmentInfoActivity.class, next(d, EnvironmentInfoActivity.class));
        assertEquals("环境简介", text(env, R.id.public_txt));
        assertEquals("人民广场附近，提供上门洗车和打蜡服务。", text(env, R.id.summary_info_tv));
        assertEquals("2", text(env, R.id.pic_num_tv));
        assertEquals(View.VISIBLE, env.findViewById(R.id.environment_pic_second).getVisibility());
        click(env, R.id.environment_pic_second);
        Intent show = next(env, ImageShowActivity.class);
        ArrayList<String> urls = show.getStringArrayListExtra("image_urls");
        assertEquals(1, show.getIntExtra("image_index", -1));
        // Each picture URL is the base URL with /api replaced by the image path and a size query
        // of 240.
        assertEquals(Arrays.asList(server.baseUrl().replace("/api", "/img/shop9_1.png?size=240"),
                server.baseUrl().replace("/api", "/img/shop9_2.png?size=240")), urls);

        // The photo viewer opens at the tapped index 1.
        ImageShowActivity photos = start(ImageShowActivity.class, show);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Waits until page 1 exists and its bitmap is loaded at width 240.
        TestBackend.idleUntil(() -> page(photos, 1) != null
                && page(photos, 1).mBitmapDisplayed.getBitmap().getWidth() == 240);
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        // Down at 0 ms, up at 60, down at 160, up at 220: two quick taps on the centre, read as a
        // double tap that zooms page 1 to scale 3.
        for (int[] e : new int[][] {{0, 0}, {1, 60}, {0, 160}, {1, 220}}) {
            MotionEvent ev = MotionEvent.obtain(t, t + e[1],
                    e[0] == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
            pager.dispatchTouchEvent(ev);
            ev.recycle();
        }
        assertEquals(3f, page(photos, 1).getScale(), 0.01f);
        // Moving to page 0 sets page 1's zoom back to 1.
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, page(photos, 1).getScale(), 0.01f);
    }

    // the page ImageShowActivity keeps for position
    private static ImageViewTouch page(ImageShowActivity photos, int position) {
        try {
            return ((java.util.Map<Integer, ImageViewTouch>) field(field(photos, "mPagerAdapter"), "views"))
                    .get(position);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void washGuideShowsThePageAndRemembersNotToShowItAgain() {
        // The guide loads whatever URL is stored under insurance_tip_url.
        String url = server.baseUrl().replace("/api", "/page/insurance_tip");
        App.getSharedPreferences().edit().putString("insurance_tip_url", url).commit();
        CleanCarHelpActivity plain = start(CleanCarHelpActivity.class, new Intent());
        assertEquals(url, shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());
        click(plain, R.id.ok_bt);
        assertTrue(plain.isFinishing());
        // Closing without ticking the box stores nothing.
        assertFalse(App.getSharedPreferences().contains("sp_show_clean_car_remaind"));

        ActivityController<CleanCarHelpActivity> c =
                Robolectric.buildActivity(CleanCarHelpActivity.class, new Intent()).setup();
        // With the box ticked, false is stored for the key once the activity has gone through
        // pause, stop and destroy.
        c.get().findViewById(R.id.dialog_checkbox).performClick();
        click(c.get(), R.id.ok_bt);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy(); // the guide closes, the app stays
        assertFalse(App.getSharedPreferences().getBoolean("sp_show_clean_car_remaind", true));
    }

    /**
     * Records each callback as a line of text, in arrival order.
     */
    private static class Upload extends UploadRequestCallBack {
        final List<String> calls = new ArrayList<String>();

        /**
         * The methods are synchronized so additions and last() reads never interleave.
         */
        public synchronized void onFailure(String result) {
            calls.add("failure " + result);
        }

        public synchronized void onSuccess(String result) {
            calls.add("success " + result);
        }

        public synchronized void onStopped() {
            calls.add("stopped");
        }

        public synchronized void onLoading(long count, long current) {
            calls.add("loading " + count + " " + current);
        }

        /**
         * Empty text when nothing has arrived yet, so waits can call it from the start.
         */
        synchronized String last() {
            return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
        }
    }

    @Test
    public void uploadSendsTheFileInChunksAndReportsTheFileId() throws Exception {
        String token = TestBackend.login("13933330003");
        File file = File.createTempFile("shops", ".jpg");
        // A fixed seed gives the same 20000 bytes on every run.
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        Upload ok = new Upload();
        new UploadFileWorker(file, token, Configure.url_upload_file, ok).start();
        // A finished upload ends with loading for the full size, then success with the id, then
        // stopped.
        TestBackend.idleUntil(() -> ok.last().equals("stopped") && ok.calls.size() > 2);
        List<String> calls = ok.calls;
        // The first progress report counts 2048 of 20000 bytes.
        assertEquals("loading 20000 2048", calls.get(0));
        assertEquals("loading 20000 20000", calls.get(calls.size() - 3));
        assertTrue(calls.get(calls.size() - 2).matches("success \\d+"));

        Upload refused = new Upload();
        // With an empty token the server refuses, and no success follows.
        new UploadFileWorker(file, "", Configure.url_upload_file, refused).start();
        TestBackend.idleUntil(() -> refused.last().startsWith("failure"));
        assertEquals("failure 上传失败", refused.last());
        assertFalse(refused.calls.toString().contains("success"));

        Upload missing = new Upload();
        // A file that does not exist reports its own failure text.
        UploadFileWorker w = new UploadFileWorker(new File(file.getPath() + ".gone"), token,
                Configure.url_upload_file, missing);
        w.start();
        // Waits up to 5 s for the worker thread to end before checking that no callback has
        // arrived yet.
        w.join(5000);
        assertEquals("[]", missing.calls.toString()); // the failure waits for the main thread
        TestBackend.idleUntil(() -> missing.last().equals("failure 文件不存在"));
    }
}
