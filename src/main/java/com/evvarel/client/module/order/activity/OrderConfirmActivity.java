/*
 * Shows an order that has already been placed, read from the "order" JSON extra, and lets the user
 * pay for it through the Alipay SDK or with a code entered on OrderPayInCodeActivity. setUpViews
 * parses that JSON once in onCreate, fills the views and sets the shared fields oid, noticeStr and
 * payStr. The commit button chooses the payment path from two checkboxes that uncheck each other.
 * For Alipay it uses the stored pay string, or first fetches one with pay(). alipay() then runs
 * the SDK on a worker thread and posts its result to mHandler. Both paths start a child screen
 * under ORDER_SUCCESS_RESULT, and a RESULT_OK from that screen is passed on to this screen's
 * caller.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class OrderConfirmActivity extends BaseClientActivity {

    private TextView car_add;

    private TextView address;

    private TextView car_model;

    private TextView car_num;

    private TextView tv_yuyue_service;

    private TextView tv_contact;

    private TextView cause;

    private TextView price;

    private TextView coupons;

    private TextView pay_price;

    private TextView action_settings;

    private TextView service_item_name;

    private View main_1;

    private View main_11;

    private View main_2;

    private View main_22;

    private CheckBox select_zhifubao;

    private CheckBox select_youhui;

    /**
     * Order id from the "oid" key of the order JSON, or 0 when that key is absent. It is sent to
     * the pay request and handed to every child screen.
     */
    private int oid;

    private String noticeStr;

    /**
     * Alipay order string. It is empty when the order JSON had no "pay_string", because optString
     * returns "" rather than null. In that case commit fetches one with pay() first.
     */
    private String payStr;

    private Dialog waitDialog;

    /**
     * Created on the main thread, so handleMessage runs there even though alipay() sends from a
     * worker thread. That makes it safe to touch views and start activities here.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            AlipayResult result = new AlipayResult(msg.obj.toString());
            // Only the result code "9000" leads to the success screen. Any other code just shows
            // the SDK's message, and the order stays payable from this screen.
            if ("9000".equals(result.getCode())) {
                Intent intent = new Intent();
                intent.setClass(OrderConfirmActivity.this,
                        OrderSuccessActivity.class);
                intent.putExtra("notice", noticeStr);
                intent.putExtra("oid", oid);
                // This request code is shared with the code-payment screen, so onActivityResult
                // closes this screen whichever path succeeded.
                startActivityForResult(intent, Constant.ORDER_SUCCESS_RESULT);
            } else {
                Tips.tipShort(OrderConfirmActivity.this, result.getMsg());
            }
        }
    };

    /**
     * Makes the two payment checkboxes exclusive: checking one unchecks the other. Unchecking
     * reaches this listener with isChecked false and changes nothing, so both boxes can end up
     * unchecked.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.select_zhifubao:
                        select_youhui.setChecked(!isChecked);
                        break;
                    case R.id.select_youhui:
                        select_zhifubao.setChecked(!isChecked);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The section toggles work like this. The tag on each section view records whether it is
     * currently hidden. It starts as false in setUpViews, so the first click hides the section and
     * swaps its arrow to a_order_4. The next click shows it again with a_order_5.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_1:
                    // The header with id main_1 toggles the view held in the field main_1, which
                    // setUpViews looked up as R.id.main_2. main_11 is the indicator whose
                    // background changes.
                    if ((Boolean) main_1.getTag()) {
                        main_1.setVisibility(View.VISIBLE);
                        main_11.setBackgroundResource(R.drawable.a_order_5);
                        main_1.setTag(false);
                    } else {
                        main_1.setVisibility(View.GONE);
                        main_11.setBackgroundResource(R.drawable.a_order_4);
                        main_1.setTag(true);
                    }
                    break;

                case R.id.main_3:
                    if ((Boolean) main_2.getTag()) {
                        main_2.setVisibility(View.VISIBLE);
                        main_22.setBackgroundResource(R.drawable.a_order_5);
                        main_2.setTag(false);
                    } else {
                        main_2.setVisibility(View.GONE);
                        main_22.setBackgroundResource(R.drawable.a_order_4);
                        main_2.setTag(true);
                    }
                    break;
                case R.id.btn_left:
                    finish();
                    break;
                // 提交订单
                case R.id.commit_order:
                    // Alipay is tried before the code option. If both were somehow checked, Alipay
                    // would win.
                    if (select_zhifubao.isChecked()) {
                        // No pay string came with the order, so one is requested from the server.
                        // pay() then calls alipay() itself when the reply arrives.
                        if (payStr == null || payStr.length() <= 0) {
                            pay(oid);
                        } else {
                            alipay(payStr);
                        }
                    } else if (select_youhui.isChecked()) {
                        // The code screen gets oid, plus notice so that it can pass notice on to
                        // OrderSuccessActivity.
                        Intent in = new Intent(OrderConfirmActivity.this,
                                OrderPayInCodeActivity.class);
                        in.putExtra("oid", oid);
                        in.putExtra("notice", noticeStr);
                        startActivityForResult(in, Constant.ORDER_SUCCESS_RESULT);
                    } else {
                        // Neither payment option is checked, so nothing is sent.
                        Tips.tipShort(OrderConfirmActivity.this, R.string.tip12);
                    }
                    break;
                case R.id.select_zhifubao_lin:
                    select_zhifubao.setChecked(!select_zhifubao.isChecked());
                    break;
                case R.id.select_youhui_lin:
                    select_youhui.setChecked(!select_youhui.isChecked());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        setUpViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either payment path reports RESULT_OK under ORDER_SUCCESS_RESULT; passing it up lets the
        // caller know the order was paid.
        if (requestCode == Constant.ORDER_SUCCESS_RESULT
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 前端展示页面相关
     */
    private void setUpViews() {
        TextView titleTv = (TextView) findViewById(R.id.center_txt);
        titleTv.setText("订单确认");

        car_add = (TextView) findViewById(R.id.car_add);
        address = (TextView) findViewById(R.id.address);
        car_model = (TextView) findViewById(R.id.car_model);
        car_num = (TextView) findViewById(R.id.car_plate_number);
        tv_yuyue_service = (TextView) findViewById(R.id.time);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        cause = (TextView) findViewById(R.id.cause);
        price = (TextView) findViewById(R.id.price);
        coupons = (TextView) findViewById(R.id.content);
        pay_price = (TextView) findViewById(R.id.temperature);
        service_item_name = (TextView) findViewById(R.id.service_item_name);
        action_settings = (TextView) findViewById(R.id.action_settings);

        findViewById(R.id.need_pay_layout).setVisibility(View.VISIBLE);

        select_zhifubao = (CheckBox) findViewById(R.id.select_zhifubao);
        select_youhui = (CheckBox) findViewById(R.id.select_youhui);

        // Each collapsible section view is paired with the view whose background acts as its
        // open/closed indicator: main_1 with main_11, and main_2 with main_22.
        main_1 = findViewById(R.id.main_2);
        main_2 = findViewById(R.id.main_4);
        main_11 = findViewById(R.id.business_level);
        main_22 = findViewById(R.id.business_logo);

        // Tags must be set before any click, because the click handler unboxes them as Boolean.
        main_1.setTag(false);
        main_2.setTag(false);

        findViewById(R.id.commit_order).setOnClickListener(click);
        findViewById(R.id.btn_left).setOnClickListener(click);
        findViewById(R.id.select_zhifubao_lin).setOnClickListener(click);
        findViewById(R.id.main_1).setOnClickListener(click);
        findViewById(R.id.main_3).setOnClickListener(click);

        select_zhifubao.setOnCheckedChangeListener(listener);
        select_youhui.setOnCheckedChangeListener(listener);

        // If any step below throws JSONException, the views filled before that point keep their
        // values and the rest stay at their layout defaults.
        Intent in = getIntent();
        if (null != in) {
            service_item_name.setText(in.getStringExtra("name"));
            String result = in.getStringExtra("order");
            try {
                JSONObject jsobj = new JSONObject(result).optJSONObject("result");

                oid = jsobj.optInt("oid", 0);
                noticeStr = jsobj.optString("description");
                // Server fields are copied into state here: noticeStr is shown later on the
                // success screen, and payStr decides whether commit needs a round trip.
                payStr = jsobj.optString("pay_string");

                // append is used rather than setText, so the values follow whatever label text the
                // layout already holds in these views.
                car_model.append(jsobj.optString("car_type"));
                car_model.append(" ");
                car_model.append(jsobj.optString("car_color"));
                car_num.append(jsobj.optString("car_plate_number"));
                tv_yuyue_service.append(jsobj.optString("service_time"));
                car_add.setText(jsobj.optString("address_part1"));
                address.setText(jsobj.optString("address_part2"));
                tv_contact.append(jsobj.optString("phone"));
                cause.append(jsobj.optString("memo"));

                // The code-payment row gets a click listener only when the order allows it.
                // Otherwise it is hidden but keeps its space, so select_youhui cannot be toggled
                // through the row.
                boolean xiangma_pay = jsobj.optBoolean("xiangma_pay");
                if (xiangma_pay) {
                    findViewById(R.id.select_youhui_lin).setOnClickListener(
                            click);
                } else {
                    findViewById(R.id.select_youhui_lin).setVisibility(
                            View.INVISIBLE);
                }

                jsobj = jsobj.optJSONObject("pay_info");
                JSONArray jsArr = jsobj.optJSONArray("coupons");
                JSONObject cache;
                // Only the first coupon in the array is shown, formatted as title, then "：-", then
                // the parsed amount. With no coupons the view keeps its layout text.
                if (null != jsArr && jsArr.length() > 0) {
                    cache = jsArr.optJSONObject(0);
                    coupons.setText(cache.optString("title"));
                    coupons.append("："); // 可用优惠券
                    coupons.append("-");
                    coupons.append(Utils.parsePrice(cache.optString("amount")));
                }

                // The item total is shown struck through, as the pre-discount price. The payable
                // "total" amount is written to two views, action_settings and pay_price.
                cache = jsobj.optJSONObject("item_total");
                price.append(Utils.parsePrice(cache.optString("amount")));
                String money = Utils.parsePrice(jsobj.optJSONObject("total").optString("amount"));
                action_settings.append(money);
                pay_price.append(money);
                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 获取支付信息后调用支付宝支付 */
    private void pay(int oid) {
        // The dialog is stored in a field so that the async callback can dismiss it and clear it.
        waitDialog = Utils.createProgressDialog(this);
        waitDialog.show();
        // The session token is appended directly after Configure.url_pay, followed by
        // "&oid=<oid>". For example, oid 42 ends the URL with "&oid=42".
        StringBuffer sb = new StringBuffer(Configure.url_pay);
        sb.append(App.getInstance().getToken());
        sb.append("&oid=");
        sb.append(oid);
        new HttpGetAsyncTask(new HttpResultListener() {

            @Override
            public void onResult(String result) {
                if (null != waitDialog) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                // An empty response is treated as a network failure and shows tip10.
                if (TextUtils.isEmpty(result)) {
                    Tips.tipShort(OrderConfirmActivity.this, R.string.tip10);
                } else {
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        // A status of 1 means success. Any other value shows the server's
                        // error_message instead.
                        if (1 == jsobj.optInt("status")) {
                            jsobj = jsobj.optJSONObject("result");
                            // Overwriting payStr here means a later commit, after an Alipay
                            // failure, skips this request and reuses the fetched string.
                            noticeStr = jsobj.optString("notice");
                            payStr = jsobj.optString("pay_string");

                            alipay(payStr);
                        } else {
                            Tips.tipShort(OrderConfirmActivity.this,
                                    jsobj.optString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tips.tipShort(OrderConfirmActivity.this, R.string.tip10);
                    }
                }
            }
        }).execute(sb.toString());
    }

    /** call alipay sdk pay. 调用SDK支付 */
    private void alipay(final String orderInfo) {
        // 完整的符合支付宝参数规范的订单信息
        new Thread() {
            // The SDK call returns its result string only when the payment flow ends, so it runs
            // on a plain thread instead of the main thread.
            public void run() {
                AliPay alipay = new AliPay(OrderConfirmActivity.this,
                        mHandler);

                // 调用支付接口
                String result = alipay.pay(orderInfo);

                // The raw result string is handed to mHandler, which parses it into an
                // AlipayResult on the main thread.
                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }.start();

    }
}
