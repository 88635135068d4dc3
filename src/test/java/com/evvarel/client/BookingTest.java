/*
 * Robolectric scenario tests for booking a car wash: choosing service, time slot, car, address and
 * contact, then sending the order. Each test starts CleanCarActivity against the backend from
 * TestBackend and drives screens by clicks. It fakes a child screen's answer with receiveResult,
 * or opens the child and forwards its real result through returnTo. Steps such as login, book,
 * pickTime, chooseNewCar and chooseAddress are shared helpers. next consumes started activities in
 * order, so each expected start must be taken before the following one.
 */
package com.evvarel.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.evvarel.client.activity.CarAddressActivity;
import com.evvarel.client.activity.CleanCarActivity;
import com.evvarel.client.activity.HomeActivity;
import com.evvarel.client.activity.SelectCarActivity;
import com.evvarel.client.activity.SelectCarColorActivity;
import com.evvarel.client.activity.SelectServiceActivity;
import com.evvarel.client.activity.SelectSpecificCarActivity;
import com.evvarel.client.activity.WelcomeActivity;
import com.evvarel.client.config.ShareKeys;
import com.evvarel.client.module.cleancar.bean.LocationInfo;
import com.evvarel.client.module.order.activity.OrderConfirmActivity;
import com.evvarel.client.module.user.activity.RegVlidateActivity;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.client.wheel.WheelView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Suffixes of the system properties "location.<key>" that loadHomeData sets as the device
     * location.
     */
    private static final String[] LOCATION = {"latitude", "longitude", "city", "citycode"};
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    /**
     * Clearing these keeps a location set by one test from leaking into later tests in the same
     * JVM.
     */
    @After
    public void tearDown() {
        for (String k : LOCATION) {
            System.clearProperty("location." + k);
        }
    }

    /**
     * Runs a full booking for a logged-in user with a car typed in by hand, then checks every
     * field of the order the confirm screen receives.
     */
    @Test
    public void bookAWashForANewCar() throws Exception {
        login("13911110001");
        CleanCarActivity a = book("si_group=1&notice=首单立减5元");
        assertEquals("标准洗车", text(a, R.id.service_item_name));
        assertEquals("25.00", text(a, R.id.service_item_price));
        // The notice panel is checked only after the main looper has run a second of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_1).getVisibility());
        assertEquals("首单立减5元", text(a, R.id.AlipayTitle));

        String slot = pickTime(a, 0);
        chooseNewCar(a, "速腾", 101, "白色");
        ((EditText) a.findViewById(R.id.plate_number)).setText("京N12345");
        chooseAddress(a, "西二旗大厦", "B2层E区", 40.053, 116.307);
        ((EditText) a.findViewById(R.id.message)).setText("请洗轮毂");
        a.findViewById(R.id.commit_order).performClick();

        Intent confirm = next(a, OrderConfirmActivity.class);
        assertEquals("标准洗车", confirm.getStringExtra("name"));
        JSONObject order = new JSONObject(confirm.getStringExtra("order")).getJSONObject("result");
        assertEquals("京N12345", order.getString("car_plate_number"));
        assertEquals("大众 速腾", order.getString("car_type"));
        assertEquals("白色", order.getString("car_color"));
        assertEquals("西二旗大厦", order.getString("address_part1"));
        assertEquals("B2层E区", order.getString("address_part2"));
        // The position is "longitude,latitude", longitude first.
        String[] at = order.getString("position").split(",");
        assertEquals(116.307, Double.parseDouble(at[0]), 2e-6);
        assertEquals(40.053, Double.parseDouble(at[1]), 2e-6);
        assertEquals("请洗轮毂", order.getString("memo"));
        assertTrue(order.getString("service_time").startsWith(slot));
        // Amount is in cents: price 25.00 gives 25.00 × 100 = 2500.
        assertEquals(2500, order.getJSONObject("pay_info").getJSONObject("item_total").getInt("amount"));
        // Coming back OK from the confirm screen must finish the booking screen.
        shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void chooseAService() {
        CleanCarActivity a = book(null);
        a.findViewById(R.id.select_service_layout).performClick();
        Intent pick = next(a, SelectServiceActivity.class);
        SelectServiceActivity s = open(SelectServiceActivity.class, pick);
        ListView list = (ListView) s.findViewById(R.id.service_list);
        shadowOf(list).populateItems();
        // Four services; row 3 is the last one.
        assertEquals(4, list.getChildCount());
        View row = list.getChildAt(3);
        assertEquals("内饰清洁", rowText(row, R.id.service_title_tv));
        assertEquals("座椅、顶棚、地毯深度清洁", rowText(row, R.id.service_description_tv));
        // The list shows a currency sign; the booking screen shows the bare number.
        assertEquals("￥68.00", rowText(row, R.id.service_price_tv));
        shadowOf(list).performItemClick(3);
        returnTo(a, pick, s);
        assertEquals("内饰清洁", text(a, R.id.service_item_name));
        assertEquals("68.00", text(a, R.id.service_item_price));
    }

    @Test
    public void chooseATimeSlot() {
        CleanCarActivity a = book(null);
        a.findViewById(R.id.service_item_time).performClick();
        // Cancelling the slot dialog leaves both the label and the tag unset.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.negativeButton).performClick();
        assertFalse(d.isShowing());
        assertEquals("", text(a, R.id.service_item_time));
        assertNull(a.findViewById(R.id.service_item_time).getTag());

        String first = pickTime(a, 0);
        String second = pickTime(a, 1);
        // Slot values compare as strings, so the second row gives a later value than the first.
        assertTrue(second.compareTo(first) > 0);
        String label = text(a, R.id.service_item_time);
        // The label must contain the slot value from index 11 on, followed by "-".
        assertTrue(label, label.contains(second.substring(11) + "-"));
    }

    @Test
    public void chooseMyCarOrABrandModelAndColour() throws Exception {
        // A car saved on the server, passed as car_id, fills model and plate and locks the plate
        // field.
        String token = login("13911110004");
        int cid = addCar(token, "京C44444", 202, "灰色");
        CleanCarActivity a = book("car_id=" + cid);
        assertEquals("丰田 凯美瑞 灰色", text(a, R.id.car_model));
        assertEquals("京C44444", text(a, R.id.plate_number));
        assertFalse(a.findViewById(R.id.plate_number).isEnabled());

        a.findViewById(R.id.car_model).performClick();
        Intent pick = next(a, SelectCarActivity.class);
        SelectCarActivity cars = open(SelectCarActivity.class, pick);
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // List row 0 holds the my-cars header; brand rows start at row 1.
        ViewGroup mine = (ViewGroup) list.getChildAt(0).findViewById(R.id.my_car_layout);
        assertEquals("京C44444", rowText(mine.getChildAt(0), R.id.my_car_item));
        List<String> brands = new ArrayList<String>();
        for (int i = 1; i < list.getChildCount(); i++) {
            brands.add(rowText(list.getChildAt(i), R.id.car_name_tv));
        }
        assertEquals("[奥迪, 本田, 别克, 大众, 丰田]", brands.toString());
        // Row 3 is the third brand row, and the test expects its top_view hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.top_view).getVisibility());

        mine.getChildAt(0).performClick();
        // Choosing one of my cars gives back its cid under "selectcarid".
        assertEquals(cid, shadowOf(cars).getResultIntent().getIntExtra("selectcarid", 0));

        // my cars can't be fetched: the brands show all the same
        server.setDown(true);
        // The finally block brings the server back up even if an assertion fails, so later steps
        // see it running.
        try {
            ListView off = (ListView) open(SelectCarActivity.class, new Intent()).findViewById(R.id.car_list);
            TestBackend.idleUntil(() -> off.getAdapter() != null);
            assertEquals(5, off.getAdapter().getCount());
            // Toasts are global under Robolectric; the activity only serves to look up the string.
            assertToast(cars, R.string.tip10);
        } finally {
            server.setDown(false);
        }

        // a new car: brand 大众, model, colour
        cars = open(SelectCarActivity.class, pick);
        ListView brandList = (ListView) cars.findViewById(R.id.car_list);
        TestBackend.idleUntil(() -> brandList.getAdapter() != null);
        // a press on the list from its top: the my-cars header is passed over, 奥迪 takes it
        brandList.requestFocus();
        brandList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        brandList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("奥迪", next(cars, SelectSpecificCarActivity.class).getStringExtra("description"));
        // Position 4 is 大众 because the header takes position 0: 1 奥迪, 2 本田, 3 别克, 4 大众.
        shadowOf(brandList).performItemClick(4);
        Intent models = next(cars, SelectSpecificCarActivity.class);
        assertEquals("大众", models.getStringExtra("description"));
        SelectSpecificCarActivity spec = open(SelectSpecificCarActivity.class, models);
        ListView modelList = (ListView) spec.findViewById(R.id.car_list);
        TestBackend.idleUntil(() -> modelList.getAdapter() != null);
        shadowOf(modelList).populateItems();
        assertEquals(3, modelList.getChildCount());
        assertEquals("帕萨特", rowText(modelList.getChildAt(1), R.id.car_model_name));
        shadowOf(modelList).performItemClick(1);
        Intent colours = next(spec, SelectCarColorActivity.class);
        SelectCarColorActivity col = open(SelectCarColorActivity.class, colours);
        assertEquals("帕萨特", text(col, R.id.center_txt));
        col.findViewById(R.id.btn_left).performClick(); // back, no colour typed: cancelled
        assertEquals(Activity.RESULT_CANCELED, shadowOf(col).getResultCode());
        col = open(SelectCarColorActivity.class, colours);
        ViewGroup row = (ViewGroup) ((ViewGroup) col.findViewById(R.id.color_list)).getChildAt(1);
        assertEquals("黑色", rowText(row, R.id.car_color_tv));
        row.findViewById(R.id.car_color_view).performClick();
        // Results are passed back innermost first: colour to model screen, model to brand screen,
        // brand to booking.
        returnTo(spec, colours, col);
        returnTo(cars, models, spec);
        returnTo(a, pick, cars);
        assertEquals("帕萨特 黑色", text(a, R.id.car_model));
        // A new car clears the plate and unlocks it for typing.
        assertEquals("", text(a, R.id.plate_number));
        assertTrue(a.findViewById(R.id.plate_number).isEnabled());
    }

    @Test
    public void chooseAnAddressInsideTheServiceRegion() throws Exception {
        // Sets the device location in 上海 so the stored service region is that city's.
        loadHomeData();
        CleanCarActivity a = book(null);
        a.findViewById(R.id.address).performClick();
        Intent pick = next(a, CarAddressActivity.class);
        CarAddressActivity c = open(CarAddressActivity.class, pick);
        assertTrue(text(c, R.id.tv_contact).startsWith("服务范围：上海"));
        ((EditText) c.findViewById(R.id.address)).setText("大厦");
        ListView list = (ListView) c.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount()); // the 上海 ones only
        assertEquals("崇明新城大厦", rowText(list.getChildAt(2), R.id.title));

        // A place outside the region gives a toast, hides the description and is reported to the
        // server.
        shadowOf(list).performItemClick(2);
        assertEquals("该区域暂不支持服务", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.description).getVisibility());
        TestBackend.idleUntil(() -> notServiced().contains("崇明新城大厦"));

        // An allowed place shows the description field and the confirm button.
        shadowOf(list).performItemClick(0);
        assertEquals("详细的位置描述", text(c, R.id.public_txt));
        assertEquals(View.VISIBLE, c.findViewById(R.id.public_right).getVisibility());
        assertEquals("上海市浦东新区陆家嘴环路", text(c, R.id.description));
        ((EditText) c.findViewById(R.id.description)).setText("西门停车场");
        c.findViewById(R.id.public_right).performClick();
        // The extra key is spelled "loction" on both sides.
        LocationInfo loc = (LocationInfo) shadowOf(c).getResultIntent().getSerializableExtra("loction");
        assertEquals(31.24, loc.getLatitude(), 1e-9);
        returnTo(a, pick, c);
        assertEquals(a.getString(R.string.car_add) + "陆家嘴大厦", text(a, R.id.business_name));
        assertEquals(a.getString(R.string.tip37) + "西门停车场", text(a, R.id.business_logo));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.business_level).getVisibility());
    }

    @Test
    public void logInFromBookingReloadsWithTheToken() throws Exception {
        String phone = "13911110006";
        // Logs in on the server only; the app has no phone set, so booking starts logged out.
        addCar(server.login(phone), "京B66666", 201, "黑色");
        CleanCarActivity a = book(null);
        // Logged out, choosing a car leads to the login screen.
        a.findViewById(R.id.car_model).performClick();
        next(a, RegVlidateActivity.class);
        a.findViewById(R.id.linkman_mobile).performClick();
        Intent reg = next(a, RegVlidateActivity.class);

        RegVlidateActivity r = open(RegVlidateActivity.class, reg);
        ((EditText) r.findViewById(R.id.phone_num)).setText(phone);
        r.findViewById(R.id.get_validate_code).performClick();
        TestBackend.idleUntil(() -> server.lastCode(phone) != null);
        ((EditText) r.findViewById(R.id.validate_code)).setText(server.lastCode(phone));
        r.findViewById(R.id.commit).performClick();
        TestBackend.idleUntil(r::isFinishing);
        returnTo(a, reg, r);
        // After login the booking screen shows a waiting dialog while it reloads; the test waits
        // until that dialog closes.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> !wait.isShowing());

        assertEquals(phone, text(a, R.id.linkman_mobile));
        a.findViewById(R.id.car_model).performClick();
        // The saved cars loaded with the new token are passed to the car chooser.
        @SuppressWarnings("unchecked")
        ArrayList<UserMyCarListResult> mine = (ArrayList<UserMyCarListResult>) next(a, SelectCarActivity.class)
                .getSerializableExtra("myCarNet");
        assertNotNull("my cars were not loaded with the token", mine);
        assertEquals("京B66666", mine.get(0).getPlate_number());
    }

    @Test
    public void missingFieldsAreRefused() throws Exception {
        // With no phone set, the phone check comes before any other check.
        CleanCarActivity out = book(null);
        out.findViewById(R.id.commit_order).performClick();
        assertToast(out, R.string.please_input_phone_num);

        login("13911110007");
        CleanCarActivity a = book(null);
        EditText plate = (EditText) a.findViewById(R.id.plate_number);
        // Each of these plates is refused before any other field is checked.
        for (String bad : new String[] {"", "京A1234", "AA12345", "京A12345X"}) {
            plate.setText(bad);
            a.findViewById(R.id.commit_order).performClick();
            assertToast(a, R.string.input_license_plate);
        }
        // "京a1234_" passes the plate check, so the next missing field's message tip16 shows.
        // Choosing the address then moves on to tip17.
        plate.setText("京a1234_");
        a.findViewById(R.id.commit_order).performClick();
        assertToast(a, R.string.tip16);
        chooseAddress(a, "国贸", "", 39.91, 116.46);
        a.findViewById(R.id.commit_order).performClick();
        assertToast(a, R.string.tip17);
        pickTime(a, 0);
        a.findViewById(R.id.commit_order).performClick();
        assertToast(a, R.string.tip19); // no car chosen
        // A car with an empty colour counts as no car chosen.
        chooseNewCar(a, "速腾", 101, ""); // a colour left empty
        plate.setText("京A12345");
        a.findViewById(R.id.commit_order).performClick();
        assertToast(a, R.string.tip19);
        // No refused attempt may start any screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theServerRefusingAnOrderIsShownAndTheScreenStays() throws Exception {
        String token = login("13911110008");
        int cid = addCar(token, "京D88888", 301, "银色");
        CleanCarActivity a = book("car_id=" + cid);
        pickTime(a, 0);
        chooseAddress(a, "延庆新城小区", "", 40.465, 115.985);
        a.findViewById(R.id.commit_order).performClick();
        // The server's refusal text is shown, and the booking screen starts nothing.
        TestBackend.idleUntil(() -> "该地址不在服务范围内".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // a new car of a model the server doesn't know: its word is shown and the order can be sent again
        chooseNewCar(a, "速腾", 999, "白色");
        EditText plate = (EditText) a.findViewById(R.id.plate_number);
        plate.setText("京D88889");
        a.findViewById(R.id.commit_order).performClick();
        TestBackend.idleUntil(() -> "请选择车型".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the waiting dialog is closed, so the order can be sent again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chooseNewCar(a, "速腾", 101, "白色");
        plate.setText("京D88889");
        chooseAddress(a, "国贸", "", 39.91, 116.46);
        a.findViewById(R.id.commit_order).performClick();
        next(a, OrderConfirmActivity.class);
    }

    @Test
    public void refusedPreDataClosesTheScreenAfterItsMessage() {
        // Group 9 makes the server refuse the pre-data. The screen shows toast tip8 and an alert
        // with the server's message; its OK button finishes the screen.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CleanCarActivity.class).putExtra("args", "si_group=9");
        CleanCarActivity a = Robolectric.buildActivity(CleanCarActivity.class, in).setup().get();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertToast(a, R.string.tip8);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该城市没有这类服务", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    private static String login(String phone) {
        // Setting the phone in App makes the app treat this user as logged in.
        String token = TestBackend.login(phone);
        App.getInstance().setPhoneNum(phone);
        return token;
    }

    /**
     * args, when given, becomes the "args" extra. The wait ends once the service name is filled,
     * which means the pre-data has loaded.
     */
    private static CleanCarActivity book(String args) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CleanCarActivity.class);
        if (args != null) {
            in.putExtra("args", args);
        }
        CleanCarActivity a = Robolectric.buildActivity(CleanCarActivity.class, in).setup().get();
        TestBackend.idleUntil(() -> text(a, R.id.service_item_name).length() > 0);
        return a;
    }

    // opens the slot wheel, drags it up by `down` rows, OK; returns the slot value kept for the order
    private static String pickTime(CleanCarActivity a, int down) {
        a.findViewById(R.id.service_item_time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) d.findViewById(R.id.wheelview_dialog_date);
        // Passing UNSPECIFIED as the whole spec lets the wheel take its wanted height, 5 item
        // heights, so dividing by 5 gives one row.
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int row = wheel.getMeasuredHeight() / 5;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving up by row × down pixels gives scrollBy steps = round(-row × down / row) = -down.
        // From item 0 with down 1 this makes item 1 current. This relies on every dialog opening
        // its wheel at item 0.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - row * down, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - row * down, 0));
        assertEquals(down, wheel.getCurrentItem());
        d.findViewById(R.id.positiveButton).performClick();
        assertFalse(d.isShowing());
        // The tag holds the slot value sent with the order; the label holds only its display text.
        return (String) a.findViewById(R.id.service_item_time).getTag();
    }

    // what the car chooser gives back for a new car (brand, model, colour)
    private static void chooseNewCar(CleanCarActivity a, String model, int type, String colour) {
        // Answers the car chooser without opening it, using the extras a new-car choice carries.
        a.findViewById(R.id.car_model).performClick();
        Intent pick = next(a, SelectCarActivity.class);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("description", model)
                .putExtra("car_type_id", type).putExtra("select_color", colour));
    }

    // what the address picker gives back for a chosen place
    private static void chooseAddress(CleanCarActivity a, String title, String detail, double lat, double lng) {
        // Edits the LocationInfo the booking screen sent out and returns it. new Intent(pick)
        // copies the request and then swaps in the edited place.
        a.findViewById(R.id.address).performClick();
        Intent pick = next(a, CarAddressActivity.class);
        LocationInfo loc = (LocationInfo) pick.getSerializableExtra("loction");
        loc.setTitle(title);
        loc.setDetail(detail);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra("loction", loc));
    }

    // the home page data, as the app fetches and stores it (the service region among it)
    private static void loadHomeData() {
        // Values for the LOCATION keys, in the same order. The welcome screen then starts the home
        // screen, which stores the service region in preferences.
        String[] here = {"31.23", "121.47", "上海市", "289"};
        for (int i = 0; i < LOCATION.length; i++) {
            System.setProperty("location." + LOCATION[i], here[i]);
        }
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        assertNotNull(App.getSharedPreferences().getString(ShareKeys.sp_name_region, null));
    }

    // the places the replacement has recorded as outside the service region
    private String notServiced() {
        return server.notServicedPlaces();
    }

    /**
     * Saves a car through a form POST (setDoOutput) with the car as JSON in car_info. The car id
     * is read from the answer's result.
     */
    private int addCar(String token, String plate, int type, String colour) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/user/add_my_car?token=" + token)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        JSONObject car = new JSONObject().put("plate_number", plate).put("color", colour).put("car_type_id", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("car_info=" + URLEncoder.encode(car.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("result")
                .getInt("car_id");
    }

    // a started screen gets its own copy of the intent, as on a device
    private static <T extends Activity> T open(Class<T> screen, Intent in) {
        T a = Robolectric.buildActivity(screen, new Intent(in)).setup().get();
        // Runs the work the new screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Hands the finished screen's result code and intent to the caller as the answer to started.
     */
    private static void returnTo(Activity caller, Intent started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a start, then removes it with getNextStartedActivity, so the next call sees the
     * following start.
     */
    private static Intent next(Activity a, Class<?> screen) {
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Compares the latest toast shown anywhere in the app, not only from a.
     */
    private static void assertToast(Activity a, int id) {
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
