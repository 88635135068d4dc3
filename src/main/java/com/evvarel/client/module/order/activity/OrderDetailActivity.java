/*
 * Shows one order fetched by its oid, lays out the screen by the order's status string, and lets
 * the user pay, cancel, comment or complain. onCreate binds the views and then getData requests
 * the order, whose reply goes to showMsg; showMsg fills the fields and, per status, sets
 * rightIndex, the Boolean tags on the two collapsible sections and the visible panels. One shared
 * clickListener routes every tap, and an Alipay result comes back from a worker thread through
 * mHandler. order_status is shared state: showMsg, onActivityResult and commit change it, and
 * back, the left button and cancel hand a status to the caller with RESULT_OK.
 */
package com.evvarel.client.module.order.activity;

import android.app.Activity;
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
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.activity.WebInfoActivity;
import com.evvarel.client.bean.EnumOrderStatus;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.user.bean.OrderStatus;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.lazy.BitmapManager;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseClientActivity {

	/**
	 * showMsg appends server values to most of these, so any text the layout gives them stays in
	 * front as a label, and a second call would append again.
	 */
	private TextView car_type, car_plate_number, cause, address, address_title,
			price, order_state, service_time, linkman, coupons, pay_price,
			public_right, wash_title, washWay, wash_detail;
	/**
	 * Built from the raw status string; EnumOrderStatus.getStatus is called on it before its
	 * getStatus() is shown in order_state. It stays null until a status arrives from the server or
	 * from CHANGE_ORDER_COMMIT.
	 */
	private OrderStatus status;
	/**
	 * Looked up only when a status shows the comment panel (need_comment, or the statuses sent to
	 * alipayJudge's counterpart alreadyJudge); until then it is null, and only need_comment wires
	 * the commit button that reads it.
	 */
	private RatingBar ratingbar_rb;
	private EditText message;
	private TextView commit;
	/**
	 * dialog belongs to getData and cancel, waitDialog to commit and pay; each reply handler
	 * dismisses and nulls its own.
	 */
	private Dialog dialog, waitDialog;
	/**
	 * First read from the "oid" extra, then replaced by the oid in the order reply; every later
	 * request and extra uses this value.
	 */
	private int oid;
	private BitmapManager mBitmapManager;
	/**
	 * main_1 is the view with id main_2 and main_2 the one with id main_4; taps on ids main_1 and
	 * main_3 toggle them, and main_11 and main_22 are their header images.
	 */
	private View main_1, main_2, select_youhui_lin, main_11, main_22;
	/**
	 * The listener keeps these two from being checked together, but both may be unchecked; the pay
	 * button then shows tip12.
	 */
	private CheckBox select_zhifubao, select_youhui;
	/**
	 * payStr holds the Alipay order string from the order reply or from pay(); when it is empty,
	 * the pay button fetches one first.
	 */
	private String payStr, order_status, noticeStr;
	/*
	 * 0为默认 1为去投诉界面 2为‘取消’按钮
	 */
	private int rightIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mBitmapManager = BitmapManager.getInstance(this, true);
		// setUpViews must run before getData, since the reply handler writes into the views and
		// the click listener needs the tags it sets.
		setUpViews();
		getData();
	}

	@Override
	protected void onDestroy() {
		// Stops image loading before the activity is torn down.
		mBitmapManager.stop();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// ORDER_SUCCESS_RESULT is used both for the pay-in-code screen and for the success screen
		// after an Alipay payment; a RESULT_OK from either closes this screen and passes RESULT_OK
		// back to the caller with order_status need_reply, as the order is now paid.
		if (requestCode == Constant.ORDER_SUCCESS_RESULT && resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK, new Intent().putExtra("order_status", "need_reply"));
			this.finish();
		} else if (requestCode == Constant.CHANGE_ORDER_COMMIT && resultCode == Activity.RESULT_OK
				&& data != null) {
			// CHANGE_ORDER_COMMIT carries a new status string back; the label is refreshed here,
			// and order_status is stored so that leaving by back or the left button reports it to
			// the caller.
			order_status = data.getStringExtra("order_status");
			// An empty status is ignored, leaving both the label and order_status's earlier
			// meaning on screen.
			if (!TextUtils.isEmpty(order_status)) {
				if (status == null)
					status = new OrderStatus(order_status);
				else
					status.setStatus(order_status);
				// Called before status.getStatus() is read, in the same order as in showMsg.
				EnumOrderStatus.getStatus(status);
				order_state.setText(status.getStatus());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onBackPressed() {
		// With no known status no result is set here, so the caller gets whatever result the
		// activity already has.
		if (!TextUtils.isEmpty(order_status)) {
			Intent in = new Intent();
			in.putExtra("order_status", order_status);
			this.setResult(Activity.RESULT_OK, in);
		}
		super.onBackPressed();
	}

	/**
	 * 获取订单详情
	 */
	private void getData() {
		Intent in = getIntent();
		if (in != null) {
			// A missing extra gives 0, and the request is still sent with oid=0.
			oid = in.getIntExtra("oid", 0);
		}

		// The token is appended straight after the base URL with no separator, then "&oid=" and
		// the id; for oid 42 the URL ends in "&oid=42".
		StringBuffer sb = new StringBuffer(Configure.url_order_get);
		sb.append(App.getInstance().getToken());
		sb.append("&oid=");
		sb.append(oid);
		// The progress dialog is shown before the request starts; onResult dismisses it whatever
		// the outcome.
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						// Only status 1 counts as success; optInt gives 0 for a missing field, so
						// a reply without status shows error_message instead.
						if (1 == jsobj.optInt("status")) {
							jsobj = jsobj.optJSONObject("result");
							// The server's oid replaces the one from the intent, so pay, cancel
							// and comment use the id the server returned.
							oid = jsobj.optInt("oid");
							showMsg(jsobj);
						} else {
							Tips.tipShort(OrderDetailActivity.this,
									jsobj.optString("error_message"));
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is logged, and the screen stays empty with
						// the network tip.
						e.printStackTrace();
						Tips.tipShort(OrderDetailActivity.this, R.string.tip10);
					}
				}
			}
		}).execute(sb.toString());
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void setUpViews() {
		// Several fields bind to ids with other names (order_state to AlipayTitle, pay_price to
		// temperature, coupons to content); the id decides which view is used.
		car_type = (TextView) findViewById(R.id.car_model);
		car_plate_number = (TextView) findViewById(R.id.car_plate_number);
		cause = (TextView) findViewById(R.id.cause);
		address = (TextView) findViewById(R.id.car_add);
		address_title = (TextView) findViewById(R.id.address);
		washWay = (TextView) findViewById(R.id.service_item_name);
		price = (TextView) findViewById(R.id.price);
		order_state = (TextView) findViewById(R.id.AlipayTitle);
		service_time = (TextView) findViewById(R.id.time);
		linkman = (TextView) findViewById(R.id.tv_contact);
		coupons = (TextView) findViewById(R.id.content);
		pay_price = (TextView) findViewById(R.id.temperature);
		((TextView) findViewById(R.id.public_txt))
				.setText(R.string.order_detail);

		public_right = (TextView) findViewById(R.id.public_right);
		select_zhifubao = (CheckBox) findViewById(R.id.select_zhifubao);
		select_youhui = (CheckBox) findViewById(R.id.select_youhui);
		wash_title = (TextView) findViewById(R.id.add_car_model_text);
		wash_detail = (TextView) findViewById(R.id.add_car_edit);
		select_youhui_lin = findViewById(R.id.select_youhui_lin);
		main_1 = findViewById(R.id.main_2);
		main_2 = findViewById(R.id.main_4);
		main_11 = findViewById(R.id.business_level);
		main_22 = findViewById(R.id.business_logo);
		// The click listener reads these tags as Booleans, so every status leaves one: a status
		// branch that sets none keeps false (section shown).
		main_1.setTag(false);
		main_2.setTag(false);

		// Both boxes share one listener, which keeps them mutually exclusive.
		select_zhifubao.setOnCheckedChangeListener(listener);
		select_youhui.setOnCheckedChangeListener(listener);
		// A tap on either row flips its checkbox, which still goes through onCheckedChanged.
		findViewById(R.id.select_zhifubao_lin).setOnClickListener(clickListener);
		select_youhui_lin.setOnClickListener(clickListener);
		findViewById(R.id.main_1).setOnClickListener(clickListener);
		findViewById(R.id.main_3).setOnClickListener(clickListener);
		findViewById(R.id.public_left).setOnClickListener(clickListener);
	}

	/**
	 * 根据订单状态显示不同页面
	 * 
	 * @param jsobj
	 * @throws JSONException
	 */
	@SuppressWarnings("deprecation")
	private final void showMsg(JSONObject jsobj) throws JSONException {
		// Keeping pay_string lets the pay button call alipay at once instead of requesting it
		// through pay().
		payStr = jsobj.optString("pay_string");
		noticeStr = jsobj.optString("user_notice");
		// Type and color are joined by a space, so "A4" and "black" give "A4 black" after any
		// label text.
		car_type.append(jsobj.optString("car_type"));
		car_type.append(" ");
		car_type.append(jsobj.optString("car_color"));
		car_plate_number.append(jsobj.optString("car_plate_number"));
		service_time.append(jsobj.optString("service_time"));
		cause.append(jsobj.optString("memo"));
		JSONObject payInfo = jsobj.optJSONObject("pay_info");
		// money is the total actually charged; it goes to pay_price here and again onto the pay
		// button for an unpaid order.
		String money = Utils.parsePrice(payInfo.optJSONObject("total")
				.optString("amount"));
		pay_price.append(money);
		// The item total is shown as the original price and struck through below.
		price.append(Utils.parsePrice(payInfo.optJSONObject("item_total")
				.optString("amount")));
		// 原价显示中划线
		price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Only the first coupon is shown, as its title, "：-" and its parsed amount; with no
		// coupons the view keeps its layout text.
		JSONArray jsArr = payInfo.optJSONArray("coupons");
		if (jsArr != null && jsArr.length() > 0) {
			JSONObject cache = jsArr.optJSONObject(0);
			coupons.setText(cache.optString("title"));
			coupons.append("：-");
			coupons.append(Utils.parsePrice(cache.optString("amount")));
		}
		linkman.append(jsobj.optString("phone"));
		String address_str = jsobj.optString("address_part1");
		// With no address_part1 the whole address goes in one view; otherwise part1 fills the
		// address and part2 replaces the address title.
		if (TextUtils.isEmpty(address_str))
			address.setText(jsobj.optString("address"));
		else {
			address.setText(address_str);
			address_title.setText(jsobj.optString("address_part2"));
		}
		// 洗车类型
		jsArr = payInfo.optJSONArray("items");
		if (jsArr != null && jsArr.length() > 0) {
			// payInfo is reused for the first item once pay_info is no longer needed; only that
			// item's name is shown.
			payInfo = jsArr.optJSONObject(0);
			washWay.append(payInfo.optString("name"));
		}

		order_status = jsobj.optString("status");
		// With an empty status no branch runs, rightIndex stays 0 and the right button does
		// nothing.
		if (!TextUtils.isEmpty(order_status)) {
			status = new OrderStatus(order_status);
			EnumOrderStatus.getStatus(status);
			order_state.setText(status.getStatus());
			// 待支付
			if (order_status.equals("unpaid")) {
				findViewById(R.id.main_6).setVisibility(View.VISIBLE);
				TextView cache = (TextView) findViewById(R.id.action_settings);
				// The pay button's text gets the same total as pay_price.
				cache.append(money);
				findViewById(R.id.add_car_model_btn).setOnClickListener(
						clickListener);
				findViewById(R.id.need_pay_layout).setVisibility(View.VISIBLE);
				// Without xiangma_pay the pay-in-code row is hidden; INVISIBLE keeps its space in
				// the layout.
				if (!jsobj.optBoolean("xiangma_pay")) {
					select_youhui_lin.setVisibility(View.INVISIBLE);
				}
				// In this state the right button cancels the order (rightIndex 2).
				public_right.setText("取消");
				public_right.setVisibility(View.VISIBLE);
				public_right.setOnClickListener(clickListener);
				rightIndex = 2;
				// The tag on main_1 and main_2 is read as a Boolean by the click listener. Here
				// false means the section is shown and its next tap hides it.
				main_1.setTag(false);
				main_2.setTag(false);
				// 待接单
			} else if (order_status.equals("need_reply")) {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				// The top panel is shown with its image hidden while the order waits to be
				// accepted.
				findViewById(R.id.imgView).setVisibility(View.INVISIBLE);
				main_1.setTag(false);
				main_2.setTag(false);
				// 待服务
			} else if (order_status.equals("ready_for_service")) {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				TextView bottom_btn = (TextView) findViewById(R.id.bottom_btn);
				ImageView image = (ImageView) findViewById(R.id.image);
				// payInfo is reused for the shop; with no shop the image and bottom text stay as
				// in the layout.
				payInfo = jsobj.optJSONObject("shop");
				if (payInfo != null) {
					String name = payInfo.optString("name");
					// The shop's head image is drawn as a circle a sixth of UI_WIDTH wide, with
					// user_default until it loads.
					mBitmapManager.showCircle(image,
							payInfo.optString("head_image"),
							Constant.UI_WIDTH / 6, R.drawable.user_default);
					image.setBackgroundResource(R.drawable.a_order_7);
					bottom_btn.setTextSize(15);
					// tip38 is filled with the shop name.
					bottom_btn.setText(getString(R.string.tip38, name));
				}
				main_1.setTag(false);
				main_2.setTag(false);
				// 服务中
			} else if (order_status.equals("servicing")) {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				TextView bottom_btn = (TextView) findViewById(R.id.bottom_btn);
				ImageView image = (ImageView) findViewById(R.id.image);
				payInfo = jsobj.optJSONObject("shop");
				if (payInfo != null) {
					String name = payInfo.optString("name");
					mBitmapManager.showCircle(image,
							payInfo.optString("head_image"),
							Constant.UI_WIDTH / 6, R.drawable.user_default);
					image.setBackgroundResource(R.drawable.a_order_7);
					// A reply with no worker yet leaves the worker's name empty.
					payInfo = jsobj.optJSONObject("worker");
					bottom_btn.setTextSize(15);
					// tip39 is filled with the shop name, then the worker name.
					bottom_btn.setText(getString(R.string.tip39, name,
							payInfo == null ? "" : payInfo.optString("name")));
				}
				main_1.setTag(false);
				main_2.setTag(false);
				// 服务之后显示的信息
			} else if (order_status.equals("need_comment")) {
				// need_comment offers a complaint (rightIndex 1) and an editable rating and
				// message with a commit button.
				public_right.setText("投诉");
				public_right.setVisibility(View.VISIBLE);
				public_right.setOnClickListener(clickListener);
				rightIndex = 1;
				findViewById(R.id.main_5).setVisibility(View.VISIBLE);
				ratingbar_rb = (RatingBar) findViewById(R.id.ratingbar_rb);
				message = (EditText) findViewById(R.id.message);
				commit = (TextView) findViewById(R.id.commit);
				commit.setVisibility(View.VISIBLE);
				commit.setOnClickListener(clickListener);
				// With a report, its text goes to wash_detail and its url is kept as wash_title's
				// tag for the link tap; without one the whole ScrollLayout is hidden.
				payInfo = jsobj.optJSONObject("report");
				if (payInfo != null) {
					wash_detail.setText(payInfo.optString("text"));
					wash_title.setTag(payInfo.optString("url"));
					wash_title.setText(getString(R.string.tip34));
					wash_title.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					wash_title.setOnClickListener(clickListener);
				} else {
					findViewById(R.id.ScrollLayout).setVisibility(View.GONE);
				}
				// Tag true means hidden, so both sections start collapsed with the closed header,
				// and the first tap opens each.
				main_1.setTag(true);
				main_2.setTag(true);
				main_1.setVisibility(View.GONE);
				main_2.setVisibility(View.GONE);
				main_11.setBackgroundResource(R.drawable.a_order_4);
				main_22.setBackgroundResource(R.drawable.a_order_4);
				// 已评价
			} else if (order_status.equals("commented")) {
				// commented and the three refund statuses share one read-only view built by
				// alreadyJudge.
				alreadyJudge(jsobj);
				// 申请退款
			} else if (order_status.equals("refund_checking")) {
				alreadyJudge(jsobj);
				// 拒绝退款
			} else if (order_status.equals("refund_rejected")) {
				alreadyJudge(jsobj);
				// 退款完成
			} else if (order_status.equals("refund_complete")) {
				alreadyJudge(jsobj);
				// 服务失败
			} else if (order_status.equals("service_failed")) {
				// The complaint button opens the complaint screen, as in need_comment.
				public_right.setText("投诉");
				public_right.setVisibility(View.VISIBLE);
				public_right.setOnClickListener(clickListener);
				rightIndex = 1;
			}
		}
	}

	/**
	 * 用户已评价
	 * 
	 * @param jsobj
	 * @throws JSONException
	 */
	@SuppressWarnings("deprecation")
	private void alreadyJudge(JSONObject jsobj) throws JSONException {
		if (jsobj != null) {
			// A refund asked for before any comment leaves no comment: no stars and no text.
			JSONObject obj = jsobj.optJSONObject("comment");
			// Same panel and collapsed sections as need_comment, but no commit button is wired, so
			// nothing can be sent.
			findViewById(R.id.main_5).setVisibility(View.VISIBLE);
			main_1.setTag(true);
			main_2.setTag(true);
			main_1.setVisibility(View.GONE);
			main_2.setVisibility(View.GONE);
			main_11.setBackgroundResource(R.drawable.a_order_4);
			main_22.setBackgroundResource(R.drawable.a_order_4);
			ratingbar_rb = (RatingBar) findViewById(R.id.ratingbar_rb);
			message = (EditText) findViewById(R.id.message);
			// Disabling the text and making the bar an indicator turn both into read-only
			// displays.
			message.setEnabled(false);
			// The score is read as an int, so 4 shows four stars; no comment shows zero.
			ratingbar_rb.setRating(obj == null ? 0 : obj.optInt("score"));
			ratingbar_rb.setIsIndicator(true);
			message.setText(obj == null ? "" : obj.optString("body"));
			obj = jsobj.optJSONObject("report");
			if (obj != null) {
				wash_detail.setText(obj.optString("text"));
				wash_title.setTag(obj.optString("url"));
				wash_title.setText(getString(R.string.tip34));
				wash_title.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				wash_title.setOnClickListener(clickListener);
			} else
				findViewById(R.id.ScrollLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * 取消订单
	 */
	private final void cancel() {
		// Reached only from the right button when rightIndex is 2, which the unpaid branch sets.
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		StringBuffer sb = new StringBuffer(Configure.url_cancel);
		sb.append(App.getInstance().getToken());
		sb.append("&oid=");
		sb.append(oid);
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsObj = new JSONObject(result);
						// Three outcomes: status other than 1 shows error_message; result true
						// shows tip6, returns "cancel" as order_status and closes; result false
						// shows tip7.
						if (1 != jsObj.optInt("status"))
							Tips.tipShort(OrderDetailActivity.this,
									jsObj.optString("error_message"));
						else if (jsObj.optBoolean("result")) {
							Tips.tipShort(OrderDetailActivity.this,
									R.string.tip6);
							Intent in = new Intent();
							in.putExtra("order_status", "cancel");
							setResult(Activity.RESULT_OK, in);
							finish();
						} else
							Tips.tipShort(OrderDetailActivity.this,
									R.string.tip7);
					} catch (JSONException e) {
						// A reply that is not JSON is only logged; the screen stays open with no
						// tip.
						e.printStackTrace();
					}
				}
			}
		}).execute(sb.toString());
	}

	/**
	 * 评论
	 * 
	 * @param comit
	 * @param star
	 */
	private final void commit(String comit, int star) {
		// The score is the rating cast to int, so 3.5 stars is sent as 3.
		waitDialog = Utils.createProgressDialog(this);
		waitDialog.show();
		StringBuffer sb = new StringBuffer(Configure.url_comment);
		sb.append(App.getInstance().getToken());
		sb.append("&oid=");
		sb.append(oid);
		sb.append("&comment=");
		try {
			// The comment is URL-encoded as UTF-8, so a space is sent as "+" and other non-ASCII
			// text as percent escapes.
			sb.append(URLEncoder.encode(comit, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("&score=");
		sb.append(star);

		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsObj = new JSONObject(result);
						if (1 != jsObj.optInt("status"))
							Tips.tipShort(OrderDetailActivity.this,
									jsObj.optString("error_message"));
						else if (jsObj.optBoolean("result")) {
							// order_status is set so that back or the left button reports
							// "commented"; the label gets a fixed string, and the panel is locked
							// against a second send.
							order_status = "commented";
							order_state.setText("已评价");
							commit.setVisibility(View.GONE);
							ratingbar_rb.setIsIndicator(true);
							message.setEnabled(false);
						} else
							Tips.tipShort(OrderDetailActivity.this,
									jsObj.optString("error_message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute(sb.toString());
	}

	/**
	 * 获取支付信息并发起支付宝支付
	 */
	private final void pay() {
		// Called only when no pay_string is held yet.
		waitDialog = Utils.createProgressDialog(this);
		waitDialog.show();
		StringBuffer sb = new StringBuffer(Configure.url_pay);
		sb.append(App.getInstance().getToken());
		sb.append("&oid=");
		sb.append(oid);
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsObj = new JSONObject(result);
						if (1 != jsObj.optInt("status"))
							Tips.tipShort(OrderDetailActivity.this,
									jsObj.optString("error_message"));
						else {
							jsObj = jsObj.optJSONObject("result");
							// A success with no result object only closes the dialog.
							if (jsObj != null) {
								noticeStr = jsObj.optString("notice");
								// Storing payStr means a later tap on the pay button skips this
								// request.
								payStr = jsObj.optString("pay_string");
								alipay(payStr);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute(sb.toString());
	}

	/**
	 * 在子线程中调用支付宝支付，结果交给 mHandler 处理
	 * 
	 * @param orderInfo
	 */
	private void alipay(final String orderInfo) {
		// pay returns its result string only when done, so it runs on a new thread, and the result
		// goes to mHandler to be handled on the main thread.
		new Thread() {
			@Override
			public void run() {
				AliPay alipay = new AliPay(OrderDetailActivity.this, mHandler);
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private OnCheckedChangeListener listener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.select_zhifubao:
					// Checking one box unchecks the other; that uncheck fires this listener with
					// isChecked false, which does nothing, so there is no loop.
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

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.main_1:
				// The cast relies on setUpViews having set the tag; true means hidden, so this tap
				// shows the section, uses the open header and flips the tag.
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
			case R.id.commit:
				String cmt = message.getText().toString();
				// An empty comment is refused with tip4; the rating is not checked, so zero stars
				// is sent as 0.
				if (TextUtils.isEmpty(cmt)) {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip4);
					break;
				}
				commit(cmt, (int) ratingbar_rb.getRating());
				break;
			case R.id.add_car_model_btn:
				// The pay-in-code box is checked first; it opens OrderPayInCodeActivity, whose
				// RESULT_OK is handled in onActivityResult.
				if (select_youhui.isChecked()) {
					Intent in = new Intent(OrderDetailActivity.this,
							OrderPayInCodeActivity.class);
					in.putExtra("oid", oid);
					in.putExtra("notice", noticeStr);
					startActivityForResult(in, Constant.ORDER_SUCCESS_RESULT);
				} else if (select_zhifubao.isChecked()) {
					// With no pay string yet, pay() fetches one and starts Alipay itself;
					// otherwise the held string is reused.
					if (payStr == null || payStr.length() <= 0) {
						pay();
					} else
						alipay(payStr);
				} else {
					Tips.tipShort(OrderDetailActivity.this, R.string.tip12);
				}
				break;
			case R.id.add_car_model_text: {
				// The url was stored as the tag by the report branch, the only place this listener
				// is wired.
				String url = (String) wash_title.getTag();
				Intent intent = new Intent(OrderDetailActivity.this,
						WebInfoActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			}
			case R.id.select_zhifubao_lin:
				select_zhifubao.setChecked(!select_zhifubao.isChecked());
				break;
			case R.id.select_youhui_lin:
				select_youhui.setChecked(!select_youhui.isChecked());
				break;
			case R.id.public_left:
				// Unlike onBackPressed, this sets RESULT_OK even when order_status is empty or
				// null.
				Intent in = new Intent();
				in.putExtra("order_status", order_status);
				setResult(RESULT_OK, in);
				finish();
				break;
			case R.id.public_right:
				// rightIndex 0 leaves the tap with no effect.
				if (rightIndex == 1) {
					Intent intent = new Intent();
					intent.putExtra("oid", oid);
					intent.setClass(OrderDetailActivity.this,
							OrderComplaintActivity.class);
					startActivity(intent);
				} else if (rightIndex == 2) {
					cancel();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the main thread when the activity is built, so results posted from the Alipay
	 * thread are handled on it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AlipayResult result = new AlipayResult(msg.obj.toString());
			// A code of 9000 opens OrderSuccessActivity with the notice and oid for
			// ORDER_SUCCESS_RESULT; any other code shows the result's message.
			if ("9000".equals(result.getCode())) {
				Intent intent = new Intent();
				intent.setClass(OrderDetailActivity.this,
						OrderSuccessActivity.class);
				intent.putExtra("notice", noticeStr);
				intent.putExtra("oid", oid);
				startActivityForResult(intent, Constant.ORDER_SUCCESS_RESULT);
			} else {
				Tips.tipShort(OrderDetailActivity.this, result.getMsg());
			}
		};
	};
}
