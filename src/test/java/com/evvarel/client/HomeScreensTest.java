/*
 * Robolectric tests that drive the app's screens against a test backend: the launch from the
 * splash to home, the home, discovery and me tabs, the city picker, the update check, the web page
 * screen with its script bridge, and login by SMS code. The location the app sees comes from
 * system properties, which setUp sets and tearDown clears. Every home test starts through
 * launch(), which follows the splash's intent to home. Started screens are checked with next(),
 * which pops them in start order. tap() and row() share lastTap to space clicks. Cars and orders a
 * screen needs are created beforehand over plain HTTP through post().
 */
package com.evvarel.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.evvarel.client.activity.CleanCarActivity;
import com.evvarel.client.activity.HomeActivity;
import com.evvarel.client.activity.SelectCityActivity;
import com.evvarel.client.activity.WebInfoActivity;
import com.evvarel.client.activity.WelcomeActivity;
import com.evvarel.client.module.order.activity.MyOrderListActivity;
import com.evvarel.client.module.order.activity.OrderDetailActivity;
import com.evvarel.client.module.user.activity.MyCarListActivity;
import com.evvarel.client.module.user.activity.RegVlidateActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Backend for this test; its base URL builds page addresses, and it exposes the last SMS code
     * and the login token for a phone.
     */
    private BackendServer server;
    /**
     * Wall clock time in ms of the last tap that tap() or row() made; static, so the spacing holds
     * across tests run in one JVM, and at 0 the first tap never waits.
     */
    private static long lastTap;

    @Before
    public void setUp() {
        server = TestBackend.server();
        // Default location; a test that needs another city calls locate again before launch,
        // overwriting these four values.
        locate("39.91", "116.40", "北京市", "131");
    }

    @After
    public void tearDown() {
        // Removes the same four keys locate sets, so one test's location never carries over to a
        // later test.
        for (String k : new String[] {"latitude", "longitude", "city", "citycode"}) {
            System.clearProperty("location." + k);
        }
    }

    @Test
    public void startLocatesTheCityAndOpensHome() {
        locate("31.23", "121.47", "上海市", "289");
        HomeActivity home = launch();
        // The city code found for the located position is the one the app keeps.
        assertEquals("289", App.getInstance().getCityCode());
        assertTrue(App.getSharedPreferences().getString("main_date", "").contains("上海上门洗车服务已开通"));
        assertEquals("上海", text(home, R.id.btn_left));
        assertEquals("温度:17℃~22℃", text(home, R.id.center_txt));
        // made anew (turned): the restored front page is the only one
        HomeActivity turned = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void homeTabShowsTheFrontPageAndActsOnTaps() throws Exception {
        String token = TestBackend.login("13900000002");
        // Two cars: the first stays free, the second gets a booking for tomorrow.
        int free = addCar(token, "京A10001");
        int oid = addOrder(token, addCar(token, "京A10002"));
        HomeActivity home = launch();
        assertEquals("北京", text(home, R.id.btn_left));
        assertEquals("温度:15℃~25℃", text(home, R.id.center_txt));
        assertEquals("新用户首单立减5元，点击了解详情", text(home, R.id.AlipayTitle));
        assertEquals(R.drawable.qingtian, shadowOf(home.findViewById(R.id.mainView).getBackground()).getCreatedFromResId());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem()); // the car being washed
        // On page 1 the right arrow is hidden; the left arrow moves back to page 0.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.right_button).getVisibility());
        tap(home.findViewById(R.id.left_button));
        assertEquals(0, pager.getCurrentItem());

        // A free car opens booking with args car_id=<id>, while a car with an order opens that
        // order's detail.
        tap(tile(pager, "京A10001"));
        Intent i = next(home, CleanCarActivity.class);
        assertEquals("car_id=" + free, i.getStringExtra("args"));
        assertEquals(free, i.getIntExtra("carId", 0));
        tap(tile(pager, "京A10002"));
        assertEquals(oid, next(home, OrderDetailActivity.class).getIntExtra("oid", 0));
        tap(home.findViewById(R.id.AlipayTitle));
        assertEquals(page("promo"), next(home, WebInfoActivity.class).getStringExtra("url"));
        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.bottom_btn);
        assertEquals(3, tiles.getChildCount());
        tap(tile(tiles, "洗车须知"));
        assertEquals(page("insurance_tip"), next(home, WebInfoActivity.class).getStringExtra("url"));
    }

    @Test
    public void homeTabLoggedOutOffersBookingAndAsksForALoginBeforeAPage() throws Exception {
        HomeActivity home = launch();
        tap(tile((ViewGroup) home.findViewById(R.id.viewPager), "点击下单"));
        assertFalse(next(home, CleanCarActivity.class).hasExtra("args"));
        // Logged out, the banner asks for a login first; once the login screen's result comes back
        // RESULT_OK, the page that was asked for opens without a second tap.
        tap(home.findViewById(R.id.AlipayTitle));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = next(home, RegVlidateActivity.class);
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(page("promo"), next(home, WebInfoActivity.class).getStringExtra("url"));
    }

    @Test
    public void chosenCityReplacesTheLabel() throws Exception {
        HomeActivity home = launch();
        // Shanghai then Beijing, so the label changes both ways and the run ends back on code 131.
        for (String city : new String[] {"上海", "北京"}) {
            tap(home.findViewById(R.id.btn_left));
            Intent pick = next(home, SelectCityActivity.class);
            SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
            ListView list = (ListView) select.findViewById(R.id.provide_city_list);
            TestBackend.idleUntil(() -> list.getAdapter() != null);
            // my_city always shows the located city, not the picked one; is_kaitong stays hidden
            // because Beijing is served.
            assertEquals("北京", text(select, R.id.my_city));
            assertEquals(View.GONE, select.findViewById(R.id.is_kaitong).getVisibility());
            // Beijing is row 0 and Shanghai row 1 in the list the backend returns, which the next
            // assert checks.
            int row = city.equals("北京") ? 0 : 1;
            assertEquals(city, ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.city_name)).getText().toString());
            list.performItemClick(null, row, 0);
            assertTrue(select.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            // The picker's result is handed to home by hand, as Robolectric does not route results
            // between separately built activities.
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
            assertEquals(city, text(home, R.id.btn_left));
        }
        assertEquals("131", App.getInstance().getCityCode());
    }

    @Test
    public void cityOutsideTheServiceIsTold() throws Exception {
        // A located city the service does not cover.
        locate("23.13", "113.26", "广州市", "257");
        HomeActivity home = launch();
        assertEquals("该城市暂未开通服务", ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.btn_left));
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, next(home, SelectCityActivity.class)).setup().get();
        // The not-served marker appears only once the city data has loaded, so the test waits for
        // it.
        TestBackend.idleUntil(() -> select.findViewById(R.id.is_kaitong).getVisibility() == View.VISIBLE);
        assertEquals("广州", text(select, R.id.my_city));
        // Tapping an unserved current city only raises a toast; the picker stays open.
        select.findViewById(R.id.my_city_layout).performClick();
        assertEquals("当前城市暂未开通服务", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // Clears earlier toasts so the wait below matches only a toast raised by the discovery
        // tab.
        ShadowToast.reset();
        tab(home, R.id.main_2);
        TestBackend.idleUntil(() -> "该城市暂未开通服务".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void discoveryListActsOnTaps() throws Exception {
        HomeActivity home = launch();
        ListView list = tab(home, R.id.main_2);
        assertEquals("发现", text(home, R.id.top_view));
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // row() keeps the 3 s gap the discovery list needs between taps.
        row(list, 0);
        assertEquals("si_group=1", next(home, CleanCarActivity.class).getStringExtra("args"));
        row(list, 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = next(home, RegVlidateActivity.class);
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(page("waxing"), next(home, WebInfoActivity.class).getStringExtra("url"));
    }

    @Test
    public void meTabOpensOrdersCarsAndLogsOut() {
        TestBackend.login("13900000005");
        HomeActivity home = launch();
        ListView list = tab(home, R.id.main_3);
        // Logged in there are four rows: 0 orders, 1 cars, 2 update check, 3 logout; after logout
        // three rows remain and row 1 asks for a login.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        next(home, MyOrderListActivity.class);
        list.performItemClick(null, 1, 0);
        next(home, MyCarListActivity.class);
        list.performItemClick(null, 3, 0);
        assertEquals("", App.getInstance().getToken());
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        next(home, RegVlidateActivity.class);
    }

    @Test
    public void checkForUpdateDownloadsAndInstallsANewerVersion() throws Exception {
        HomeActivity home = launch();
        ListView list = tab(home, R.id.main_3);
        // Counting toasts first makes the wait below end on a new toast, not an older one with the
        // same text.
        int toasts = ShadowToast.shownToastCount();
        list.performItemClick(null, 2, 0);
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Lowering the installed version name to 0.9 makes the server's version count as newer.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "0.9";
        // The download goes to the app's external files dir, so storage must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.performItemClick(null, 2, 0);
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复已知问题"));
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button starts the download; the install intent shows up only once it is
        // done.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(home.getExternalFilesDir(null), new File(install.getData().getPath()).getParentFile());
        // Opening the file as a zip and finding update.txt shows the whole archive arrived.
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertNotNull(apk.getEntry("update.txt"));
        }
    }

    @Test
    public void webPageShowsTheAboutPageAndItsBridgeOpensScreens() throws Exception {
        String token = TestBackend.login("13900000007");
        HomeActivity home = launch();
        tap(home.findViewById(R.id.btn_right));
        WebInfoActivity web = Robolectric.buildActivity(WebInfoActivity.class, next(home, WebInfoActivity.class)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.info_web);
        assertEquals(page("about_us"), shadowOf(view).getLastLoadedUrl());
        String ua = view.getSettings().getUserAgentString();
        // The web view's user agent ends with a marker and the login token, which the page uses to
        // know the user.
        assertTrue(ua.endsWith(" xmbandroid;xmbuadyd=" + token));
        // the page as the browser gets it, its title handed to the screen as a WebView would
        HttpURLConnection c = (HttpURLConnection) new URL(page("about_us")).openConnection();
        c.setRequestProperty("User-Agent", ua);
        // Sent with the same user agent, so the server renders the masked phone greeting.
        String html = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("您好，139****0007"));
        // The title is cut from between the tags; +7 skips the length of "<title>".
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        assertEquals("关于我们", text(web, R.id.center_txt));
        // a link of the same site stays here; one to another site goes to the browser
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, page("waxing"));
        assertEquals(page("waxing"), shadowOf(view).getLastLoadedUrl());
        // A link to another site leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent with that URL instead.
        client.shouldOverrideUrlLoading(view, "http://elsewhere.example/a");
        assertEquals(page("waxing"), shadowOf(view).getLastLoadedUrl());
        Intent out = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://elsewhere.example/a", out.getDataString());
        // The bridge's call method takes an order id, opens its detail and closes the web screen.
        bridge(view, "call", "1001");
        assertEquals(1001, next(web, OrderDetailActivity.class).getIntExtra("oid", 0));
        assertTrue(web.isFinishing());

        web = Robolectric.buildActivity(WebInfoActivity.class, new Intent().putExtra("url", page("waxing"))).setup().get();
        view = (WebView) web.findViewById(R.id.info_web);
        assertEquals(page("waxing"), shadowOf(view).getLastLoadedUrl());
        web.onBackPressed(); // no page to go back to: the screen closes, the app stays
        assertTrue(web.isFinishing());
        // The bridge still starts screens on a finishing web screen; call_add_on_site passes its
        // argument through as the booking args.
        bridge(view, "call_add_on_site", "si_group=2");
        assertEquals("si_group=2", next(web, CleanCarActivity.class).getStringExtra("args"));
    }

    @Test
    public void loginAsksForACodeAndRefusesAWrongOne() {
        String phone = "13900000008";
        RegVlidateActivity reg = Robolectric.buildActivity(RegVlidateActivity.class).setup().get();
        TextView get = (TextView) reg.findViewById(R.id.get_validate_code);
        TextView phoneNum = (TextView) reg.findViewById(R.id.phone_num);
        // A number the app refuses before any request is sent.
        phoneNum.setText("12900000008");
        get.performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        phoneNum.setText(phone);
        get.performClick();
        TestBackend.idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a sent code the button counts down from 60 and ignores clicks; one second later it
        // reads 59, and after 59 more it is back and clickable.
        assertEquals("60s重发", get.getText().toString());
        assertFalse(get.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s重发", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isClickable());

        String code = server.lastCode(phone);
        TextView codeView = (TextView) reg.findViewById(R.id.validate_code);
        // Any code but the real one: 000001 when the real code is 000000, else 000000.
        codeView.setText(code.equals("000000") ? "000001" : "000000");
        reg.findViewById(R.id.commit).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        // A wrong code leaves the screen open and the token empty.
        assertEquals("", App.getInstance().getToken());
        codeView.setText(code);
        reg.findViewById(R.id.commit).performClick();
        TestBackend.idleUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The app keeps the token the backend gives for this phone.
        assertEquals(server.login(phone), App.getInstance().getToken());
        assertEquals(phone, App.getInstance().getPhoneNum());
    }

    /**
     * Sets the four location properties the app reads when it locates.
     */
    private static void locate(String lat, String lng, String city, String code) {
        System.setProperty("location.latitude", lat);
        System.setProperty("location.longitude", lng);
        System.setProperty("location.city", city);
        System.setProperty("location.citycode", code);
    }

    // from the launcher: the splash locates the city, fetches the front page and opens home
    private static HomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the splash has started something, then checks it closed itself and that the
        // intent names HomeActivity.
        TestBackend.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next(welcome, HomeActivity.class)).setup().get();
    }

    /**
     * Clicks a tab button and runs the main looper so the tab's content is in place; every tab
     * shows its rows in the one view R.id.list.
     */
    private static ListView tab(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) home.findViewById(R.id.list);
    }

    /**
     * Swaps "/api" in the API base URL for "/page/" and appends the name, so a base ending in /api
     * gives .../page/promo for "promo".
     */
    private String page(String name) {
        return server.baseUrl().replace("/api", "/page/") + name;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // the home and discovery tabs ignore a tap within 3 s (wall clock) of the one before
    private static void tap(View v) throws InterruptedException {
        // Waits until 3100 ms after the last tap, 100 ms past the 3 s window; with lastTap 10000
        // and now 11000 it sleeps 2100 ms, and when the window has passed max clamps the wait to
        // 0.
        Thread.sleep(Math.max(0, lastTap + 3100 - System.currentTimeMillis()));
        // performClick returns true only when a click listener ran, so a tap with no handler fails
        // here.
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    /**
     * Same spacing as tap(), for a list row instead of a view.
     */
    private static void row(ListView list, int position) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 3100 - System.currentTimeMillis()));
        assertTrue(list.performItemClick(null, position, 0));
        lastTap = System.currentTimeMillis();
    }

    /**
     * Returns the first child whose AlipayTitle text equals the title; home and discovery tiles
     * share that view id.
     */
    private static View tile(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (title.equals(((TextView) c.findViewById(R.id.AlipayTitle)).getText().toString())) {
                return c;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * Each call consumes one started intent, so successive calls see intents in the order they
     * were started.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void bridge(WebView view, String method, String arg) throws Exception {
        // The bridge object registered under the name xmb_order is called by reflection through
        // its public method of one String argument.
        Object js = shadowOf(view).getJavascriptInterface("xmb_order");
        js.getClass().getMethod(method, String.class).invoke(js, arg);
    }

    private int addCar(String token, String plate) throws Exception {
        // Adds a car under the token and returns the car_id the backend assigns.
        return post("/user/add_my_car?token=" + token, "car_info", new JSONObject().put("plate_number", plate)
                .put("color", "白色").put("car_type_id", 101)).getInt("car_id");
    }

    private int addOrder(String token, int car) throws Exception {
        // Tomorrow's date, now plus 86400000 ms (24 h), as yyyy-MM-dd, so the deadline below falls
        // at 10:00 the next day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        return post("/order/add_on_site?token=" + token, "order_info", new JSONObject().put("address_part1", "国贸")
                .put("address_part2", "").put("position", "116.46,39.91").put("car_id", car).put("city_code", "131")
                .put("deadline2", day + " 10:00").put("description", "").put("service_item", 1)).getInt("oid");
    }

    // a booking made beforehand, straight to the replacement
    private JSONObject post(String path, String field, JSONObject value) throws Exception {
        // Sends one form field holding URL-encoded JSON, fails unless the reply's status is 1
        // (with the whole reply as message), and returns its result object.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((field + "=" + URLEncoder.encode(value.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply.getJSONObject("result");
    }
}
