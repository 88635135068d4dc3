/*
 * Drives the order and my-car screens under Robolectric against the BackendServer from
 * TestBackend. Each test logs in its own phone number, books through the app's own async tasks,
 * forces an order's status with server.setOrderStatus, then builds each screen, clicks its views
 * and checks texts, toasts and the intents it starts. Screens are not chained for the test: each
 * next activity is built from the intent the previous one started, and results are fed back with
 * receiveResult to check that each caller closes. The token field is set by book or by a login in
 * the test, and every helper that builds a URL reads it, so a login must come first.
 */
package com.evvarel.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;
import com.alipay.android.app.sdk.AliPay;
import com.evvarel.client.activity.SelectCarActivity;
import com.evvarel.client.activity.WebInfoActivity;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.order.activity.*;
import com.evvarel.client.module.user.activity.AddCarActivity;
import com.evvarel.client.module.user.activity.MyCarListActivity;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.CarAddOrEditAsyncTask;
import com.evvarel.task.HttpGetAsyncTask;
import com.evvarel.task.OrderAddAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Function;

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

/** The order and my-car screens, each job from its first screen, against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The shared backend, used to set order statuses directly without going through the screens.
     */
    private BackendServer server;
    /**
     * Login token appended to each Configure URL; set by book or by a test's own login.
     */
    private String token;

    @Before
    public void setUp() {
        // Fetched before each test so every test uses the same backend instance that TestBackend
        // supplies.
        server = TestBackend.server();
        // the screen width that WelcomeActivity saves at every app start (shop pictures are sized by it)
        Constant.UI_WIDTH = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    @After
    public void tearDown() {
        // Sets the AliPay answer back to false after each test, so only tests that set it true see
        // a paid answer.
        AliPay.setAnswerPaidForTest(false);
    }

    // runs one of the app's HTTP tasks and waits for its reply
    private static String call(Function<HttpResultListener, android.os.AsyncTask<String, ?, String>> task, String url) {
        // One-element arrays act as mutable holders because the listener lambda may only capture
        // effectively final locals.
        String[] out = new String[1];
        boolean[] done = {false};
        task.apply(r -> {
            out[0] = r;
            done[0] = true;
        }).execute(url);
        // The listener sets done, so the wait ends when the reply arrives; out[0] then holds
        // whatever string the task passed in.
        TestBackend.idleUntil(() -> done[0]);
        return out[0];
    }

    private String addCar(String plate, int carTypeId) throws Exception {
        // Car type 101 is what the confirm screen later shows as the car model, so the booked
        // car's details come from the server's data for that id.
        String info = new JSONObject().put("color", "白色").put("plate_number", plate).put("car_type_id", carTypeId).toString();
        String reply = call(l -> new CarAddOrEditAsyncTask(l, info), Configure.url_add_my_car + token);
        // The car id comes back as a string under result; book parses it to an int for the order
        // JSON.
        return new JSONObject(reply).getJSONObject("result").getString("car_id");
    }

    /** Logs phone in, adds a car and books a wash for tomorrow 10:00 as CleanCarActivity does; the raw reply. */
    private String book(String phone) throws Exception {
        token = TestBackend.login(phone);
        // Now plus 86,400,000 ms gives the same time tomorrow; only its yyyy-MM-dd part is kept,
        // and " 10:00" is appended, which the confirm screen's time check relies on.
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // position lists longitude first, then latitude.
        String info = new JSONObject().put("address_part1", "国贸大厦").put("address_part2", "A座地下停车场")
                .put("position", "116.460000,39.910000").put("car_id", Integer.parseInt(addCar("京A12345", 101)))
                .put("city_code", "131").put("deadline2", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow) + " 10:00")
                .put("description", "请洗干净").put("service_item", 1).toString();
        String reply = call(l -> new OrderAddAsyncTask(l, info), Configure.url_add_on_site + token);
        // A status other than 1 fails the test with the raw reply as the message.
        assertEquals(reply, 1, new JSONObject(reply).getInt("status"));
        return reply;
    }

    private int order(String phone, String status) throws Exception {
        // A fresh booking already reads unpaid, so only other statuses need to be forced on the
        // server.
        int oid = new JSONObject(book(phone)).getJSONObject("result").getInt("oid");
        if (!"unpaid".equals(status)) {
            server.setOrderStatus(oid, status);
        }
        return oid;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is attached, so a view that lost
        // its listener fails here instead of passing silently.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void waitToast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Peeking does not consume the intent; getNextStartedActivity then removes it, so a later
        // call sees the following started screen.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), in.getComponent().getClassName());
        return in;
    }

    private static OrderDetailActivity detail(int oid) {
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("oid", oid)).setup().get();
        // The detail screen fills its title only after the order is loaded, so a non-empty title
        // marks the end of loading.
        TestBackend.idleUntil(() -> text(d, R.id.AlipayTitle).length() > 0);
        return d;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String orderStatus(int oid) throws Exception {
        // Reads the status the server now holds, independent of what any screen shows.
        String reply = call(l -> new HttpGetAsyncTask(l), Configure.url_order_get + token + "&oid=" + oid);
        return new JSONObject(reply).getJSONObject("result").getString("status");
    }

    @Test
    public void confirmShowsTheOrderAlipayAnswersUnpaidAndCodePaymentSucceeds() throws Exception {
        String reply = book("13922220001");
        int oid = new JSONObject(reply).getJSONObject("result").getInt("oid");
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent().putExtra("order", reply).putExtra("name", "标准洗车")).setup().get();
        // The confirm screen renders entirely from the booking reply passed as the order extra,
        // with the car model resolved from car type 101.
        assertEquals("车型：大众 速腾 白色", text(confirm, R.id.car_model));
        assertEquals("车牌：京A12345", text(confirm, R.id.car_plate_number));
        assertEquals("国贸大厦", text(confirm, R.id.car_add));
        assertTrue(text(confirm, R.id.time).contains(" 10:00"));
        // Worked prices: 25.00 original minus the 5.00 first-order coupon gives the 20.00 total
        // and the 20.00 actually paid.
        assertEquals("原价：￥25.00", text(confirm, R.id.price));
        assertEquals("新用户首单券：-5.00", text(confirm, R.id.content));
        assertEquals("合计：￥20.00", text(confirm, R.id.action_settings));
        assertEquals("实付：￥20.00", text(confirm, R.id.temperature));

        // With no payment method chosen, committing only shows tip12.
        click(confirm, R.id.commit_order);
        assertEquals(confirm.getString(R.string.tip12), ShadowToast.getTextOfLatestToast());
        // Choosing the zhifubao row while AliPay answers unpaid ends in a cancel toast and starts
        // no screen.
        click(confirm, R.id.select_zhifubao_lin);
        click(confirm, R.id.commit_order);
        waitToast("用户中途取消支付操作");
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // Picking the youhui row clears the zhifubao checkbox, so the two methods exclude each
        // other.
        click(confirm, R.id.select_youhui_lin);
        assertFalse(((android.widget.CheckBox) confirm.findViewById(R.id.select_zhifubao)).isChecked());
        click(confirm, R.id.commit_order);
        Intent payIn = next(confirm, OrderPayInCodeActivity.class);
        assertEquals(oid, payIn.getIntExtra("oid", 0));

        OrderPayInCodeActivity pay = Robolectric.buildActivity(OrderPayInCodeActivity.class, payIn).setup().get();
        EditText code = pay.findViewById(R.id.validate_code);
        // A 7-character code is rejected on the screen with an error on the field, and no new
        // dialog appears, so nothing was sent.
        code.setText("XM4D9F2");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(pay, R.id.commit);
        assertEquals(pay.getString(R.string.code), String.valueOf(code.getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
        // An 8-character code reaches the server, which rejects this one; the next one is
        // accepted.
        code.setText("XM0000AA");
        click(pay, R.id.commit);
        waitToast("响码无效");
        code.setText("XM4D9F2G");
        click(pay, R.id.commit);
        Intent successIn = next(pay, OrderSuccessActivity.class);
        // Paying by code moves the order to need_reply on the server.
        assertEquals("need_reply", orderStatus(oid));

        OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, successIn).setup().get();
        assertEquals("下单成功，服务人员将在预约时段内到达，请保持电话畅通", text(success, R.id.order_suc_response_tip));
        // Confirming the success screen opens the order detail and finishes with RESULT_OK.
        click(success, R.id.commit);
        assertEquals(oid, next(success, OrderDetailActivity.class).getIntExtra("oid", 0));
        assertTrue(success.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());

        // Feeding RESULT_OK back unwinds the stack: the code screen closes, then the confirm
        // screen closes and passes RESULT_OK up.
        shadowOf(pay).receiveResult(successIn, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
        shadowOf(confirm).receiveResult(payIn, Activity.RESULT_OK, null);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void myOrdersListsEachStatusAndATapOpensTheDetail() throws Exception {
        token = TestBackend.login("13922220002");
        // With no orders yet, the list screen only shows the empty toast.
        Robolectric.buildActivity(MyOrderListActivity.class).setup();
        waitToast("暂无订单");
        int unpaid = order("13922220002", "unpaid");
        int done = order("13922220002", "need_comment");
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.order_list);
        TestBackend.idleUntil(() -> lv.getAdapter() != null);
        // The order booked second sits at position 0 and the unpaid one at position 1.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("待评价", ((TextView) row.findViewById(R.id.order_comment_statue)).getText().toString());
        // The score row is visible only for the need_comment order and INVISIBLE for the unpaid
        // one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_score_layout).getVisibility());
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.plate_number)).getText().toString());
        assertEquals("国贸大厦 A座地下停车场", ((TextView) row.findViewById(R.id.address)).getText().toString());
        row = lv.getAdapter().getView(1, null, lv);
        assertEquals("待付款", ((TextView) row.findViewById(R.id.order_comment_statue)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.order_score_layout).getVisibility());
        // Tapping position 1 opens the detail for the unpaid order's oid.
        shadowOf(lv).performItemClick(1);
        Intent open = next(list, OrderDetailActivity.class);
        assertEquals(unpaid, open.getIntExtra("oid", 0));
        // the pay-by-code screen opened from the detail comes back OK, as after a payment: the row reads need_reply
        OrderDetailActivity d = detail(unpaid);
        // Picking youhui and pressing the pay button on the detail opens the code screen, whose OK
        // result the detail passes on to the list.
        click(d, R.id.select_youhui_lin);
        click(d, R.id.add_car_model_btn);
        shadowOf(d).receiveResult(next(d, OrderPayInCodeActivity.class), Activity.RESULT_OK, null);
        shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        row = lv.getAdapter().getView(1, null, lv);
        assertEquals("待响应", ((TextView) row.findViewById(R.id.order_comment_statue)).getText().toString());
        shadowOf(lv).performItemClick(0);
        assertEquals(done, next(list, OrderDetailActivity.class).getIntExtra("oid", 0));
    }

    @Test
    public void unpaidOrderPaysByCodeOrAlipayOrIsCancelled() throws Exception {
        // An unpaid detail shows the pay section and a cancel button in the title bar.
        int oid = order("13922220003", "unpaid");
        OrderDetailActivity d = detail(oid);
        assertEquals("待付款", text(d, R.id.AlipayTitle));
        assertEquals("服务项目：标准洗车", text(d, R.id.service_item_name));
        assertEquals("合计：￥20.00", text(d, R.id.action_settings));
        assertTrue(shown(d, R.id.main_6) && shown(d, R.id.need_pay_layout));
        assertEquals("取消", text(d, R.id.public_right));
        // Paying without choosing a method only shows tip12, as on the confirm screen.
        click(d, R.id.add_car_model_btn);
        assertEquals(d.getString(R.string.tip12), ShadowToast.getTextOfLatestToast());
        click(d, R.id.select_youhui_lin);
        click(d, R.id.add_car_model_btn);
        assertEquals(oid, next(d, OrderPayInCodeActivity.class).getIntExtra("oid", 0));
        // With AliPay answering paid, the zhifubao route skips the code screen and goes straight
        // to the success screen.
        AliPay.setAnswerPaidForTest(true);
        click(d, R.id.select_zhifubao_lin);
        click(d, R.id.add_car_model_btn);
        Intent success = next(d, OrderSuccessActivity.class);
        assertEquals(oid, success.getIntExtra("oid", 0));
        // The success screen's OK result closes the detail.
        shadowOf(d).receiveResult(success, Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());

        OrderDetailActivity d2 = detail(oid);
        // The title-bar button cancels here, and the detail finishes with cancel as order_status
        // in its result.
        click(d2, R.id.public_right);
        waitToast("订单已取消");
        assertTrue(d2.isFinishing());
        assertEquals("cancel", shadowOf(d2).getResultIntent().getStringExtra("order_status"));
        OrderDetailActivity d3 = detail(oid);
        assertEquals("已取消", text(d3, R.id.AlipayTitle));
        // A cancelled order's sections collapse when their headers are clicked, hiding main_2 and
        // main_4.
        click(d3, R.id.main_1);
        assertFalse(shown(d3, R.id.main_2));
        click(d3, R.id.main_3);
        assertFalse(shown(d3, R.id.main_4));
    }

    @Test
    public void acceptedOrdersShowTheShopAndTheWorker() throws Exception {
        // need_reply shows the top layout but leaves imgView invisible.
        int oid = order("13922220004", "need_reply");
        OrderDetailActivity d = detail(oid);
        assertEquals("待响应", text(d, R.id.AlipayTitle));
        assertTrue(shown(d, R.id.layout_top));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.imgView).getVisibility());
        server.setOrderStatus(oid, "ready_for_service");
        d = detail(oid);
        // ready_for_service fills bottom_btn from tip38 with the shop name; servicing uses tip39
        // with the shop and the worker's names.
        assertEquals(d.getString(R.string.tip38, "洁亮汽车美容(国贸店)"), text(d, R.id.bottom_btn));
        server.setOrderStatus(oid, "servicing");
        d = detail(oid);
        assertEquals("开始服务", text(d, R.id.AlipayTitle));
        assertEquals(d.getString(R.string.tip39, "洁亮汽车美容(国贸店)", "王师傅"), text(d, R.id.bottom_btn));
    }

    @Test
    public void servicedOrderTakesStarsAndCommentThenShowsThemReadOnly() throws Exception {
        int oid = order("13922220005", "need_comment");
        OrderDetailActivity d = detail(oid);
        assertEquals("待评价", text(d, R.id.AlipayTitle));
        // need_comment shows the comment section and its commit button while main_2 starts hidden
        // until main_1 is clicked.
        assertTrue(shown(d, R.id.main_5) && shown(d, R.id.commit));
        assertFalse(shown(d, R.id.main_2));
        click(d, R.id.main_1);
        assertTrue(shown(d, R.id.main_2));
        // For this status the title-bar button opens the complaint screen for the same oid.
        click(d, R.id.public_right);
        assertEquals(oid, next(d, OrderComplaintActivity.class).getIntExtra("oid", 0));
        assertEquals("查看洗车报告", text(d, R.id.add_car_model_text));
        click(d, R.id.add_car_model_text);
        // The report button opens a web page whose URL ends with the report path and this oid.
        assertTrue(next(d, WebInfoActivity.class).getStringExtra("url").endsWith("/svc/page/report?oid=" + oid));
        // Committing with no comment text is refused with a toast before any request.
        click(d, R.id.commit);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) d.findViewById(R.id.ratingbar_rb)).setRating(4);
        ((EditText) d.findViewById(R.id.message)).setText("洗得很干净 & 快");
        click(d, R.id.commit);
        OrderDetailActivity commented = d;
        // After a successful comment the same screen retitles itself and hides commit, without
        // being rebuilt.
        TestBackend.idleUntil(() -> "已评价".equals(text(commented, R.id.AlipayTitle)));
        assertFalse(shown(d, R.id.commit));

        String[][] states = {{"commented", "已评价"}, {"refund_checking", "退款审核中"},
                {"refund_rejected", "退款申请不通过"}, {"refund_complete", "已退款"}};
        // Each later status reloads the detail and shows the stored 4 stars and comment read-only,
        // with the message field disabled and commit hidden.
        for (String[] st : states) {
            server.setOrderStatus(oid, st[0]);
            d = detail(oid);
            assertEquals(st[1], text(d, R.id.AlipayTitle));
            EditText message = d.findViewById(R.id.message);
            assertEquals("洗得很干净 & 快", message.getText().toString());
            assertFalse(message.isEnabled());
            assertEquals(4f, ((RatingBar) d.findViewById(R.id.ratingbar_rb)).getRating(), 0f);
            assertFalse(shown(d, R.id.commit));
        }
    }

    @Test
    public void failedServiceOpensTheComplaintAndEveryStatusTogglesItsSections() throws Exception {
        int oid = order("13922220006", "service_failed");
        // service_failed, arbitration and complainting all start with main_2 shown, and clicking
        // main_1 hides it and shows it again.
        for (String st : new String[] {"service_failed", "arbitration", "complainting"}) {
            server.setOrderStatus(oid, st);
            OrderDetailActivity d = detail(oid);
            click(d, R.id.main_1);
            assertFalse(shown(d, R.id.main_2));
            click(d, R.id.main_3);
            assertFalse(shown(d, R.id.main_4));
            click(d, R.id.main_1);
            assertTrue(shown(d, R.id.main_2));
            // Only service_failed shows the complaint button, which opens the complaint screen.
            if ("service_failed".equals(st)) {
                assertEquals("中断服务", text(d, R.id.AlipayTitle));
                assertEquals("投诉", text(d, R.id.public_right));
                click(d, R.id.public_right);
                assertEquals(oid, next(d, OrderComplaintActivity.class).getIntExtra("oid", 0));
            }
        }
    }

    @Test
    public void complaintSendsTheReasonAndNothingWhenEmpty() throws Exception {
        int oid = order("13922220007", "service_failed");
        OrderComplaintActivity c = Robolectric.buildActivity(OrderComplaintActivity.class,
                new Intent().putExtra("oid", oid)).setup().get();
        assertEquals("投诉", text(c, R.id.public_txt));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // An empty reason sends nothing: no dialog appears and the screen stays open.
        click(c, R.id.public_right);
        // Running the main looper first lets any posted dialog appear before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(c.isFinishing());
        ((EditText) c.findViewById(R.id.complaint_cause)).setText("  服务人员迟到一小时 ");
        click(c, R.id.public_right);
        waitToast("投诉已提交");
        assertTrue(c.isFinishing());
    }

    @Test
    public void serviceConfirmRatesAndCommentsOrAsksForARefund() throws Exception {
        int oid = order("13922220008", "need_comment");
        OrderServiceConfirmActivity s = Robolectric.buildActivity(OrderServiceConfirmActivity.class,
                new Intent().putExtra("oid", oid)).setup().get();
        // The rating screen refuses an empty comment, and it shows the rating as a score text, 5
        // giving "5分".
        click(s, R.id.public_right);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) s.findViewById(R.id.order_ratingbar)).setRating(5);
        assertEquals("5分", text(s, R.id.score));
        ((EditText) s.findViewById(R.id.comment_input)).setText("服务很好");
        click(s, R.id.public_right);
        // A sent comment finishes the screen with commented in its result, and the server agrees.
        TestBackend.idleUntil(s::isFinishing);
        assertEquals("commented", shadowOf(s).getResultIntent().getStringExtra("order_status"));
        assertEquals("commented", orderStatus(oid));

        int oid2 = order("13922220008", "need_comment");
        OrderServiceConfirmActivity s2 = Robolectric.buildActivity(OrderServiceConfirmActivity.class,
                new Intent().putExtra("oid", oid2)).setup().get();
        click(s2, R.id.request_refund);
        Intent refundIn = next(s2, RequestRefundActivity.class);
        assertEquals(oid2, refundIn.getIntExtra("oid", 0));
        RequestRefundActivity r = Robolectric.buildActivity(RequestRefundActivity.class, refundIn).setup().get();
        int toasts = ShadowToast.shownToastCount();
        // The first click with an empty cause shows no toast, so after the real submit the count
        // rises by exactly one.
        click(r, R.id.public_right);
        ((EditText) r.findViewById(R.id.refund_cause)).setText("车没有洗");
        click(r, R.id.public_right);
        waitToast("退款申请已提交");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(r.isFinishing());
        // A refund request moves the order to refund_checking.
        assertEquals("refund_checking", orderStatus(oid2));
        OrderDetailActivity refunded = detail(oid2); // never commented
        assertEquals("退款审核中", text(refunded, R.id.AlipayTitle));
        // Since this order was never commented, its detail shows an empty message field.
        assertEquals("", text(refunded, R.id.message));
        // The refund screen's result code reaching the rating screen closes it as well.
        shadowOf(s2).receiveResult(refundIn, shadowOf(r).getResultCode(), null);
        assertTrue(s2.isFinishing());
    }

    // saves the car, waits for the reply's toast and the screen's close 500 ms later; its result code
    private static int save(AddCarActivity a) {
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.public_right);
        // The count taken before the click makes the wait end on the reply's toast, not on an
        // older one.
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("数据保存成功", ShadowToast.getTextOfLatestToast());
        // Advancing the clock 600 ms lets the 500 ms delayed close run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultCode();
    }

    @Test
    public void myCarsAddEditAndDelete() throws Exception {
        token = TestBackend.login("13922220010");
        MyCarListActivity cars = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        ListView lv = cars.findViewById(R.id.my_car_list);
        click(cars, R.id.my_car_list_btn);
        Intent addIn = next(cars, AddCarActivity.class);
        // The add button opens AddCarActivity with no car extra, which means a new car.
        assertNull(addIn.getSerializableExtra("car"));

        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, addIn).setup().get();
        click(add, R.id.public_right);
        // Saving without a model is refused before the plate is checked.
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        click(add, R.id.add_car_model_btn);
        Intent pick = next(add, SelectCarActivity.class);
        // The model picker is opened with Getcar false.
        assertFalse(pick.getBooleanExtra("Getcar", true));
        // Stands in for the picker's answer; the screen joins description and color into the model
        // text.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_color", "黑色")
                .putExtra("description", "丰田 卡罗拉").putExtra("car_type_id", 201));
        assertEquals("丰田 卡罗拉 黑色", text(add, R.id.add_car_model_text));
        EditText plate = add.findViewById(R.id.add_car_edit);
        plate.setText("京12345");
        click(add, R.id.public_right);
        // A plate without a letter after the first character is refused.
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        plate.setText("京B54321");
        // The save's result code goes back to the list, which reloads and shows the new car.
        shadowOf(cars).receiveResult(addIn, save(add), null);
        TestBackend.idleUntil(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("丰田 卡罗拉", ((TextView) row.findViewById(R.id.item_my_car_name)).getText().toString());
        assertEquals("京B54321", ((TextView) row.findViewById(R.id.item_my_car_type)).getText().toString());

        // A long press shows the pop-up with the edit and delete actions.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        assertTrue(shown(cars, R.id.my_car_list_pop));
        click(cars, R.id.my_car_list_edit);
        // The edit screen is started only after the main looper advances 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent editIn = next(cars, AddCarActivity.class);
        AddCarActivity edit = Robolectric.buildActivity(AddCarActivity.class, editIn).setup().get();
        assertEquals("丰田 卡罗拉 黑色", text(edit, R.id.add_car_model_text));
        // The edit screen is filled from the chosen car, model and plate alike.
        assertEquals("京B54321", text(edit, R.id.add_car_edit));
        ((EditText) edit.findViewById(R.id.add_car_edit)).setText("京C11111");
        shadowOf(cars).receiveResult(editIn, save(edit), null);
        TestBackend.idleUntil(() -> "京C11111".equals(((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.item_my_car_type)).getText().toString()));

        // The row View is the one taken before the edit; only position 0 matters to the listener.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        click(cars, R.id.my_car_list_delete);
        TestBackend.idleUntil(() -> lv.getAdapter().getCount() == 0);
        // Asks the server directly so the delete is confirmed there, not only in the list.
        String list = call(l -> new HttpGetAsyncTask(l), Configure.url_my_car_list + token);
        assertEquals(0, new JSONObject(list).getJSONArray("result").length());
    }
}
