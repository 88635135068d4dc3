/*
 * Shows one shop's details: it fetches the shop by id with an HTTP GET, parses the JSON reply into
 * a ShopGetResult, fills the screen's views, and lets the user add or remove a bookmark for the
 * shop. The getResult field is null until a load succeeds, so click handlers and the back path
 * check it before use. The dialog field is shared by the load request and the bookmark request,
 * and each request's callback dismisses it. On leaving, the current bookmark flag is returned to
 * the caller so it can refresh.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.order.bean.CommentInfo;
import com.evvarel.client.module.order.bean.ShopGetResult;
import com.evvarel.client.module.order.bean.ShopGetResultImage;
import com.evvarel.client.module.order.bean.ShopGetResultServiceItem;
import com.evvarel.client.module.order.bean.ShopGetResultTrend;
import com.evvarel.client.util.CircleDataUtil;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.client.view.CircleTimeView;
import com.evvarel.lazy.BitmapManager;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */

public class BusinessDetailActivity extends BaseClientActivity implements
		View.OnClickListener {

	private ImageView left_btn;
	private TextView public_txt;

	private TextView business_name;
	private TextView business_score;
	private RatingBar business_ratingbar;
	private TextView business_level;
	private TextView address;
	private TextView phone;
	private TextView zhekou;
	private TextView trend_info;
	private CircleTimeView mCircleTimeView;
	
	private TextView trend_time;
	private ImageView business_logo;
	private View yuyue;
	private View shangmen;
	private View address_layout;
	private View phone_layout;
	private View trend_layout;
	private View see_all_cmt;
	private View to_business_info;
	private TextView rightTV;

	/**
	 * Shop id taken from the launching Intent's "sid" extra; it is sent both as the load query's
	 * sid and as the bookmark request's shop_id.
	 */
	private String sid;
	/**
	 * Image loader used to fill the logo view; setData, which uses it, runs only from the load
	 * request's callback, and onDestroy stops it.
	 */
	private BitmapManager mBitmapManager;

	private static final int REQUEST_CODE_CHOOSE_CAR = 0;
	/**
	 * Progress dialog for whichever request is in flight; callbacks dismiss it and set it back to
	 * null so a later request starts fresh.
	 */
	private Dialog dialog;
	/**
	 * Parsed shop data, null until a response with status 1 and a "result" object arrives; the
	 * bookmark flag in it is flipped in place after each successful bookmark request.
	 */
	private ShopGetResult getResult;

	/**
	 * Order matters: views are bound in initViews before getData starts the request, because the
	 * response callback writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_details);

		Intent in = getIntent();
		// Only a non-empty "sid" extra is kept; otherwise sid stays null.
		if (!TextUtils.isEmpty(in.getStringExtra("sid"))) {
			sid = in.getStringExtra("sid");
		}
		initViews();
		getData();
		mBitmapManager = BitmapManager.getInstance(this, true);
	}

	@Override
	protected void onDestroy() {
		mBitmapManager.stop();
		super.onDestroy();
	}

	/**
	 * Starts the shop load: shows the progress dialog, sends the GET, and on success parses the
	 * reply into getResult and calls setData.
	 */
	private void getData() {
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		// Builds "<shop url>?token=<token>&sid=<sid>", with the token and id appended exactly as
		// they are.
		StringBuffer sb = new StringBuffer(Configure.url_shop_get);
		sb.append("?token=");
		sb.append(App.getInstance().getToken());
		sb.append("&sid=");
		sb.append(sid);
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				// The dialog is closed first so that every outcome below, including a parse error,
				// removes it.
				if (null != dialog) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(BusinessDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						// Success requires status to equal 1; any other value, including a missing
						// key (optInt gives 0), shows the server's error_message instead.
						if (1 != jsobj.optInt("status")) {
							Tips.tipShort(BusinessDetailActivity.this,
									jsobj.optString("error_message"));
						} else {
							// The shop fields sit under "result"; if that object is absent, tip15
							// is shown and nothing on screen changes.
							jsobj = jsobj.optJSONObject("result");
							if (null == jsobj) {
								Tips.tipShort(BusinessDetailActivity.this,
										R.string.tip15);
							} else {
								// The opt getters return "", false or 0 for absent keys, so a
								// reply missing some fields still builds a ShopGetResult without
								// throwing.
								getResult = new ShopGetResult();
								getResult.setAddress(jsobj
										.optString("address"));
								getResult.setBody(jsobj.optString("body"));
								getResult.setBookmark(jsobj
										.optBoolean("bookmark"));
								getResult.setBusy(jsobj.optBoolean("busy"));
								getResult.setCertification(jsobj
										.optString("certification"));
								getResult.setCity_code(jsobj
										.optString("city_code"));
								getResult.setName(jsobj.optString("name"));
								getResult.setOpen_time(jsobj
										.optString("open_time"));
								getResult.setPhone(jsobj.optString("phone"));
								getResult.setPosition(jsobj
										.optString("position"));
								getResult.setScore(jsobj.optInt("score"));
								getResult
										.setShop_hour(jsobj.optString("shop_hour"));
								getResult.setShop_id(jsobj.optString("shop_id"));
								getResult.setShop_type(jsobj
										.optString("shop_type"));
								getResult.setXiangma_discount(jsobj
										.optString("xiangma_discount"));
								// busy_hour is optional; cache is reused as the current object
								// through the rest of the parse, first for busy_hour and then for
								// each array element.
								JSONObject cache = jsobj.optJSONObject("busy_hour");
								JSONArray jsArr;
								if (null != cache) {
									ShopGetResult.BusyHour mBusyHour = getResult.new BusyHour();
									mBusyHour.setMax_hour(cache
											.optInt("max_hour"));
									mBusyHour.setMin_hour(cache
											.optInt("min_hour"));
									mBusyHour.setMax_notice(cache
											.optString("max_notice"));
									mBusyHour.setMin_notice(cache
											.optString("min_notice"));
									jsArr = cache
											.optJSONArray("time_period");
									// A missing or empty time_period array leaves the busy hour's
									// period list unset rather than empty.
									if (null != jsArr && jsArr.length() > 0) {
										int length = jsArr.length();
										ShopGetResult.BusyHour.TimePeriod[] time_period = new ShopGetResult.BusyHour.TimePeriod[length];
										for (int i = 0; i < length; i++) {
											cache = jsArr.optJSONObject(i);
											ShopGetResult.BusyHour.TimePeriod time_ = mBusyHour.new TimePeriod();
											time_.setNotice(cache
													.optString("notice"));
											time_.setStart(cache.optInt("start"));
											time_.setType(cache
													.optString("type"));
											time_period[i] = time_;
										}
										mBusyHour.setTime_period(time_period);
									}
									getResult.setBusy_hour(mBusyHour);
								}
								// Comments, images, service codes and service items follow the
								// same rule: a missing or empty array leaves that field null,
								// which setData and setCommentView check for.
								jsArr = jsobj
										.optJSONArray("comment");
								if (null != jsArr && jsArr.length() > 0) {
									int length = jsArr.length();
									CommentInfo[] comment = new CommentInfo[length];
									for (int i = 0; i < length; i++) {
										CommentInfo entry = new CommentInfo();
										cache = jsArr.optJSONObject(i);
										entry.setComment(cache
												.optString("comment"));
										entry.setScore(cache.optInt("score"));
										comment[i] = entry;
									}
									getResult.setComment(comment);
								}
								jsArr = jsobj
										.optJSONArray("image");
								if (null != jsArr && jsArr.length() > 0) {
									int length = jsArr.length();
									// Images are kept as an ArrayList, unlike the other lists,
									// because this list is later put whole into an Intent extra
									// for EnvironmentInfoActivity.
									ArrayList<ShopGetResultImage> images = new ArrayList<ShopGetResultImage>(
											length);
									for (int i = 0; i < length; i++) {
										ShopGetResultImage entry = new ShopGetResultImage();
										cache = jsArr.optJSONObject(i);
										entry.setFid(cache.optInt("fid"));
										entry.setIcon(cache.optString("icon"));
										entry.setLarge(cache.optString("large"));
										entry.setSmall(cache.optString("small"));
										images.add(entry);
									}
									getResult.setImage(images);
								}
								jsArr = jsobj
										.optJSONArray("on_site_si");
								if (null != jsArr && jsArr.length() > 0) {
									int length = jsArr.length();
									String[] on_site_si = new String[length];
									for (int i = 0; i < length; i++) {
										on_site_si[i] = jsArr.optString(i);
									}
									getResult.setOn_site_si(on_site_si);
								}
								jsArr = jsobj
										.optJSONArray("to_store_si");
								if (null != jsArr && jsArr.length() > 0) {
									int length = jsArr.length();
									String[] to_store_si = new String[length];
									for (int i = 0; i < length; i++) {
										to_store_si[i] = jsArr.optString(i);
									}
									getResult.setTo_store_si(to_store_si);
								}
								// The trend object is optional; when absent, getTrend stays null
								// and setData hides the trend section.
								cache = jsobj.optJSONObject("trend");
								if (null != cache) {
									ShopGetResultTrend trend = new ShopGetResultTrend();
									trend.setBody(cache.optString("body"));
									trend.setEndtime(cache.optString("endtime"));
									trend.setTitle(cache.optString("title"));
									getResult.setTrend(trend);
								}
								jsArr = jsobj
										.optJSONArray("service_item");
								if (null != jsArr && jsArr.length() > 0) {
									int length = jsArr.length();
									ShopGetResultServiceItem[] items = new ShopGetResultServiceItem[length];
									for (int i = 0; i < length; i++) {
										ShopGetResultServiceItem entry = new ShopGetResultServiceItem();
										cache = jsArr.optJSONObject(i);
										entry.setAudience(cache
												.optString("audience"));
										entry.setDescription(cache
												.optString("description"));
										entry.setName(cache.optString("name"));
										entry.setSiid(cache.optString("siid"));
										entry.setType(cache.optString("type"));
										entry.setXiangma_price(cache
												.optInt("xiangma_price"));
										items[i] = entry;
									}
									getResult.setService_item(items);
								}
								// The screen is filled only after the whole reply has parsed, so a
								// JSONException partway through leaves the views as they were.
								setData();
							}
						}
					} catch (JSONException e) {
						// Only invalid JSON in the reply reaches here, since the opt getters never
						// throw; the user gets the same tip10 message as for an empty reply.
						e.printStackTrace();
						Tips.tipShort(BusinessDetailActivity.this, R.string.tip10);
					}
				}
			}
		}).execute(new String[] { sb.toString() });
	}

	/**
	 * Copies getResult into the views; it assumes getResult is non-null and the views are bound.
	 */
	private void setData() {
		public_txt.setText(getResult.getName());
		business_name.setText(getResult.getName());
		// The icon of the first image, if any, serves as the shop logo.
		if (null != getResult.getImage() && getResult.getImage().size() > 0) {
			ShopGetResultImage pic = getResult.getImage().get(0);
			mBitmapManager.showImageView(business_logo, pic.getIcon());
		}
		if (!TextUtils.isEmpty(getResult.getCertification())) {
			// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
			// to the intrinsic size first; without this the badge would not show.
			Drawable right = getResources().getDrawable(R.drawable.shop_cetificate); 
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
			business_name.setCompoundDrawables(null, null, right, null);
		}
		int score = getResult.getScore();
		// The two service buttons and the busy-hour circle are made visible only when the shop has
		// at least one service item; otherwise they keep their layout visibility.
		if(null != getResult.getService_item() && getResult.getService_item().length > 0){
			shangmen.setVisibility(View.VISIBLE);
			yuyue.setVisibility(View.VISIBLE);
			mCircleTimeView.setVisibility(View.VISIBLE);
			CircleDataUtil util = new CircleDataUtil();
			util.setData(getResult.getBusy_hour(), mCircleTimeView);
		}
		business_ratingbar.setRating(score);
		// A score of 0 shows the business_score text in place of an empty rating bar; any other
		// score shows the bar.
		if (score == 0) {
			business_score.setVisibility(View.VISIBLE);
			business_ratingbar.setVisibility(View.INVISIBLE);
		} else {
			business_score.setVisibility(View.INVISIBLE);
			business_ratingbar.setVisibility(View.VISIBLE);
		}

		business_level.setText(getResult.getShop_type());
		address.setText(getResult.getAddress());
		// The map click is only registered when position holds a comma, which matches the check
		// the click handler itself makes.
		if (null != getResult.getPosition()
				&& getResult.getPosition().contains(",")) {
			address_layout.setOnClickListener(this);
			address.setOnClickListener(this);
		}
		phone.setText(getResult.getPhone());
		
		String discount = getResult.getXiangma_discount();
		// 100 is the fallback when the discount string does not parse as a number, so the label
		// then shows 10.0.
		double discountd = 100.0;
		try {
			discountd = Double.parseDouble(discount);
		} catch (Exception e) {
		}
		// The server value is divided by 10 and rounded up to one decimal, e.g. "85" gives 8.5 and
		// "87.5" gives 8.75, which rounds up to 8.8.
		discountd = discountd / 10.0;
		BigDecimal disBD = BigDecimal.valueOf(discountd);
		zhekou.setText("响马会员享" + disBD.setScale(1, BigDecimal.ROUND_UP).toString() + "折");
		if (null != getResult.getTrend()) {
			trend_info.setText(getResult.getTrend().getTitle());
			trend_time.setText(getResult.getTrend().getEndtime());
			trend_layout.setVisibility(View.VISIBLE);
		}
		setCommentView(getResult.getComment());
		// Besides filling the trend texts, this branch registers the trend_view click that opens
		// the trend detail; with no trend, the whole section is set to GONE.
		if (null != getResult.getTrend()) {// 门店动态
			findViewById(R.id.trend_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.trend_info)).setText(getResult
					.getTrend().getTitle() + "");
			((TextView) findViewById(R.id.trend_time)).setText(getResult
					.getTrend().getEndtime() + "");
			findViewById(R.id.trend_view).setOnClickListener(this);
		} else {
			findViewById(R.id.trend_layout).setVisibility(View.GONE);
		}
		// The header's right button shows the action it will perform: the cancel label when the
		// shop is already bookmarked, the bookmark label otherwise.
		if(getResult.isBookmark()){
			rightTV.setText("取消");
		} else {
			rightTV.setText("收藏");
		}
	}

	/**
	 * 评论区显示
	 * 
	 * @param list
	 */
	private void setCommentView(CommentInfo[] list) {
		// A null or empty list hides the whole comment block; otherwise at most the first three
		// comments are shown.
		if (null != list && list.length > 0) {
			findViewById(R.id.comment_view).setVisibility(View.VISIBLE);
			View com1 = findViewById(R.id.cmt_1);
			View com2 = findViewById(R.id.cmt_2);
			View com3 = findViewById(R.id.cmt_3);
			View line1 = findViewById(R.id.divide_1);
			View line2 = findViewById(R.id.divide_2);
			// Slots two and three and both dividers are hidden first, then shown again by list
			// length; e.g. with 2 comments, cmt_1, divide_1 and cmt_2 are visible while divide_2
			// and cmt_3 stay hidden.
			com2.setVisibility(View.GONE);
			com3.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			if (list.length >= 1) {
				com1.setVisibility(View.VISIBLE);
				TextView content_tv = ((TextView) com1
						.findViewById(R.id.content_tv));
				// Each preview is shown on two lines of text.
				content_tv.setLines(2);
				CommentInfo mCommentInfo = list[0];
				content_tv.setText(mCommentInfo.getComment());
				// If reading the score throws NumberFormatException, the rating bar shows 0 stars.
				int score = 0;
				try {
					score = Integer.valueOf(mCommentInfo.getScore());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				((RatingBar) com1.findViewById(R.id.ratingbar_rb)).setRating((float) score);
			}
			if (list.length >= 2) {
				com2.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				TextView content_tv = ((TextView) com2
						.findViewById(R.id.content_tv));
				content_tv.setLines(2);
				CommentInfo mCommentInfo = list[1];
				content_tv.setText(mCommentInfo.getComment());
				int score = 0;
				try {
					score = Integer.valueOf(mCommentInfo.getScore());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				((RatingBar) com2.findViewById(R.id.ratingbar_rb)).setRating((float) score);
			}
			if (list.length >= 3) {
				com3.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				TextView content_tv = ((TextView) com3
						.findViewById(R.id.content_tv));
				content_tv.setLines(2);
				CommentInfo mCommentInfo = list[2];
				content_tv.setText(mCommentInfo.getComment());
				int score = 0;
				try {
					score = Integer.valueOf(mCommentInfo.getScore());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				((RatingBar) com3.findViewById(R.id.ratingbar_rb)).setRating((float) score);
			}
			// The see-all entry appears only when there are more comments than the three slots can
			// show.
			if (list.length > 3) {
				findViewById(R.id.see_all_cmt).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.comment_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the views and registers the click listener on them; the address and trend_view clicks
	 * are registered later in setData, once the data shows whether they apply.
	 */
	private void initViews() {
		public_txt = (TextView) findViewById(R.id.public_txt);
		left_btn = (ImageView) findViewById(R.id.public_left);
		left_btn.setOnClickListener(this);
		// Placeholder title until setData replaces it with the shop name.
		public_txt.setText("商户详情");
		rightTV = (TextView) findViewById(R.id.public_right);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setOnClickListener(this);

		business_logo = (ImageView) findViewById(R.id.business_logo);
		business_name = (TextView) findViewById(R.id.business_name);
		business_score = (TextView) findViewById(R.id.business_score);
		business_ratingbar = (RatingBar) findViewById(R.id.business_ratingbar);
		business_level = (TextView) findViewById(R.id.business_level);
		address = (TextView) findViewById(R.id.address);
		phone = (TextView) findViewById(R.id.phone);
		zhekou=(TextView) findViewById(R.id.zhekou);
		mCircleTimeView = (CircleTimeView) findViewById(R.id.business_time_statu);
		yuyue = findViewById(R.id.yuyue);
		shangmen = findViewById(R.id.shangmen);
		address_layout = findViewById(R.id.address_layout);
		phone_layout = findViewById(R.id.phone_layout);
		trend_info = (TextView) findViewById(R.id.trend_info);
		trend_time = (TextView) findViewById(R.id.trend_time);
		trend_layout = findViewById(R.id.trend_layout);
		see_all_cmt = findViewById(R.id.see_all_cmt);
		to_business_info = findViewById(R.id.to_business_info);
		yuyue.setOnClickListener(this);
		shangmen.setOnClickListener(this);
		phone_layout.setOnClickListener(this);
		trend_layout.setOnClickListener(this);
		see_all_cmt.setOnClickListener(this);
		to_business_info.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The current bookmark state is returned as RESULT_OK so the calling screen can
		// update its list. Nothing is returned if loading never finished.
		if(null != getResult){
			Intent in = new Intent();
			in.putExtra("bookmark", getResult.isBookmark());
			setResult(RESULT_OK, in);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches by view id; most branches check getResult because the user may tap before the
		// load finishes.
		switch (arg0.getId()) {
		// Both the yuyue button and the see-all entry open the shop's comment list, passing the
		// parsed shop_id.
		case R.id.yuyue:
		case R.id.see_all_cmt:
			Intent intent = new Intent(BusinessDetailActivity.this,
					ShopCommentListActivity.class);
			intent.putExtra("shop_id", getResult.getShop_id());
			startActivity(intent);
			break;
		case R.id.shangmen:
			Tips.tipShort(BusinessDetailActivity.this, "暂未开通");
			break;
		case R.id.address_layout:
		case R.id.address:
			if (null != getResult && null != getResult.getPosition()
					&& getResult.getPosition().contains(",")) {
				// position is read as "longitude,latitude", e.g. "116.4,39.9" gives toLo 116.4 and
				// toLa 39.9; if parsing fails, the value that failed and any after it stay 0.0.
				String[] posArr = getResult.getPosition().split(",");
				Double toLa = 0.0;
				Double toLo = 0.0;
				try {
					toLo = Double.parseDouble(posArr[0]);
					toLa = Double.parseDouble(posArr[1]);
				} catch (Exception e) {
				}
				Intent intent2 = new Intent(this, MapActivity.class);
				intent2.putExtra("taLat", toLa);
				intent2.putExtra("taLon", toLo);
				intent2.putExtra("taName", getResult.getAddress() + "");
				startActivity(intent2);
			}
			break;
		case R.id.phone_layout:
			if (null != getResult && null != getResult.getPhone()) {
				String phone = getResult.getPhone();
				// When several numbers are joined with ";", only the first is dialed, e.g.
				// "123;456" dials 123.
				if(phone.contains(";")){
					phone = phone.split(";")[0];
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to start the call.
				Intent intent1 = new Intent(android.content.Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				startActivity(intent1);
			}
			break;
		case R.id.trend_view:
			if (null != getResult) {
				// trend_view only gets this listener when a trend exists, so the extra holds a
				// trend object here.
				Intent it = new Intent(this, StoreTrendsAcitivity.class);
				it.putExtra("ShopGetResultTrend", getResult.getTrend());
				startActivity(it);
			}
			break;
		case R.id.to_business_info:
			if (null != getResult) {
				Intent intent3 = new Intent();
				// The image list may be null if the shop has no images; it is passed as it is.
				ArrayList<ShopGetResultImage> tempList = getResult.getImage();
				intent3.setClass(this, EnvironmentInfoActivity.class);
				intent3.putExtra("images", tempList);
				intent3.putExtra("description", getResult.getBody());
				startActivity(intent3);
			}
			break;
		// The header back button returns the same bookmark result as onBackPressed, then closes
		// the screen with finish.
		case R.id.public_left:
			if (null != getResult) {
				Intent in = new Intent();
				in.putExtra("bookmark", getResult.isBookmark());
				setResult(RESULT_OK, in);
			}
			finish();
			break;
		case R.id.public_right:
			bookShop();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result on to the superclass; this screen handles no returned results
		// itself.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void bookShop() {
		// nothing to toggle until the shop details have loaded
		if (null == getResult) {
			return;
		}
		// Sends the bookmark change: the URL ends with the token, then shop_id=<sid>, then
		// action=delete if the shop is bookmarked now, or action=add if it is not.
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		StringBuffer sb = new StringBuffer(Configure.url_shop_bookmark);
		sb.append(App.getInstance().getToken());
		sb.append("&shop_id=");
		sb.append(sid);
		if (getResult.isBookmark()) {
			sb.append("&action=delete");
		} else {
			sb.append("&action=add");
		}
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (null != dialog) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(BusinessDetailActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						if (1 != jsobj.optInt("status")) {
							Tips.tipShort(BusinessDetailActivity.this,
									jsobj.optString("error_message"));
						} else {
							// The label and message are chosen from the state before the change,
							// so setBookmarkTurn must run after this check; running it first would
							// show the opposite message.
							if(getResult.isBookmark()){
								Tips.tipShort(BusinessDetailActivity.this, "取消收藏成功");
								rightTV.setText("收藏");
							}else{
								Tips.tipShort(BusinessDetailActivity.this, "收藏成功");
								rightTV.setText("取消");
							}
							// The local flag is flipped only when the server reports status 1, so
							// after a failure the button and the flag still match the previous
							// state.
							getResult.setBookmarkTurn();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tips.tipShort(BusinessDetailActivity.this, R.string.tip10);
					}
				}
			}
		}).execute(new String[] { sb.toString() });
	}
}
