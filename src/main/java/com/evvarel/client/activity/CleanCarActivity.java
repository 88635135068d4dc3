/*
 * Runs the on-site car service order screen. onCreate loads the pre-order data (service items,
 * time slots, service region text and the user's cars) into fields. The user then fills in car,
 * address, time and service through child activities and a wheel dialog, and their results come
 * back through onActivityResult. Submitting checks the fields in order; when no saved car is
 * chosen, addCar registers one first and, on success, calls commitOrder(false) again with the new
 * car_id. The commit_order view's tag is a busy flag: false while a request runs and true
 * otherwise, and a tap only submits when it is true.
 */
package com.evvarel.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.cleancar.bean.LocationInfo;
import com.evvarel.client.module.order.activity.OrderConfirmActivity;
import com.evvarel.client.module.order.bean.PreDataItem;
import com.evvarel.client.module.user.activity.RegVlidateActivity;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.client.view.MyAlertDialog;
import com.evvarel.client.wheel.WheelView;
import com.evvarel.client.wheel.adapters.ArrayWheelAdapter;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.CarAddOrEditAsyncTask;
import com.evvarel.task.HttpGetAsyncTask;
import com.evvarel.task.OrderAddAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleanCarActivity extends BaseClientActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult. They are cases of the switch in onActivityResult,
	 * so they must stay distinct from each other and from Constant.ORDER_SUCCESS_RESULT.
	 */
	public final int REQUEST_CODE_SELECT_SERVICE = 90;
	public final int ADDRESS_SUCCESS = 91;
	public final int REQUEST_CODE_SELECT_CAR = 99;
	public final int REQUEST_CODE_MOBILE = 98;
	/**
	 * The chosen service location. It is null until the address row is first tapped, and it is
	 * replaced by the location that CarAddressActivity returns.
	 */
	private LocationInfo centerloc;
	private TextView car_model;
	private EditText plate_number;
	private TextView service_item_name;
	private TextView service_item_price;
	private TextView service_item_time;
	private TextView linkman_mobile;
	private TextView address_title;
	private TextView address_detail;
	private EditText message;
	private View commit_order;
	private TextView notice;
	/**
	 * keyss and values are parallel arrays built from service_time2. values[i] is the label shown
	 * in the wheel, and keyss[i] is the key sent as deadline2. Both stay null until a response
	 * holds a non-empty list.
	 */
	private String[] keyss;
	private String[] values;
	// 可选服务项目集合
	private ArrayList<PreDataItem> service_items;
	/**
	 * The user's cars from my_car_list, handed to SelectCarActivity as the myCarNet extra.
	 */
	private ArrayList<UserMyCarListResult> car_items;
	/**
	 * The siid of the chosen service item. A load sets it to the first item, and the service
	 * picker replaces it.
	 */
	private int service_id;
	// 请求的车ID
	private int car_id;
	// 选中车型的id
	private int car_type_id;
	private View select_service_layout;
	/**
	 * The colour returned by SelectCarActivity. With car_type_id it is required before a new car
	 * can be added.
	 */
	private String select_color;
	/**
	 * The progress dialog of the request in flight. Each result handler dismisses it and sets it
	 * to null, so a later handler skips the dismiss.
	 */
	private Dialog waitDialog;
	/**
	 * The cached pre-order data URL. Keeping it lets a repeat call reuse the same query.
	 */
	private String pre_data_url;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_car);
		initViews();
		initPerOrderDate();
		// After 700 ms, main_1 is shown only if an args notice set notice's tag to true. initViews
		// sets the tag to false first, so the cast never sees null.
		commit_order.postDelayed(new Runnable() {
			@Override
			public void run() {
				if((Boolean) notice.getTag()) {
					findViewById(R.id.main_1).setVisibility(View.VISIBLE);
				}
			}
		}, 700L);
	}
	
	@Override
	protected void onResume() {
		// Re-enables submission each time the screen returns to the front, including after
		// OrderConfirmActivity or any picker.
		if(commit_order != null)
			commit_order.setTag(true);
		super.onResume();
	}

	private void initViews() {
		TextView center_txt = (TextView) findViewById(R.id.center_txt);
		 center_txt.setText("上门服务");
		select_service_layout = findViewById(R.id.select_service_layout);
		car_model = (TextView) findViewById(R.id.car_model);
		plate_number = (EditText) findViewById(R.id.plate_number);
		service_item_name = (TextView) findViewById(R.id.service_item_name);
		service_item_price = (TextView) findViewById(R.id.service_item_price);
		service_item_time = (TextView) findViewById(R.id.service_item_time);
		linkman_mobile = (TextView) findViewById(R.id.linkman_mobile);
		notice = (TextView) findViewById(R.id.AlipayTitle);
		address_title = (TextView) findViewById(R.id.business_name);
		address_detail = (TextView) findViewById(R.id.business_logo);
		message = (EditText) findViewById(R.id.message);
		// This tag records whether a notice came in through args; it stays false unless
		// initPerOrderDate sets it.
		notice.setTag(false);
		 commit_order = findViewById(R.id.commit_order);
		 String token = App.getInstance().getToken();
		 String mobile = App.getInstance().getPhoneNum();
		 // With a login token, the stored phone number fills the contact field in black. Without
		 // one, the field keeps its layout text and a tap opens login.
		 if(!TextUtils.isEmpty(token)) {
			 linkman_mobile.setTextColor(getResources().getColor(R.color.c_000000));
			 linkman_mobile.setText(mobile);
		 }
		 findViewById(R.id.btn_left).setOnClickListener(this);
		 findViewById(R.id.address).setOnClickListener(this);
		 select_service_layout.setOnClickListener(this);
		 // Starts the busy flag as idle, so the first tap can submit.
		 commit_order.setTag(true);
		 service_item_time.setOnClickListener(this);
		 commit_order.setOnClickListener(this);
		 linkman_mobile.setOnClickListener(this);
		 car_model.setOnClickListener(this);
		 car_model.requestFocus();
		 // Becomes true only once a location has been picked; commitOrder refuses to submit while
		 // it is false.
		 address_title.setTag(false);
	}

	// 加载服务项目、服务时段和我的车辆列表
	private final void initPerOrderDate() {
		// The URL is built when none is kept. The reload after login clears it first, so the new
		// token is sent.
		if(TextUtils.isEmpty(pre_data_url)) {
			waitDialog = Utils.createProgressDialog(this);
			waitDialog.show();
			// The URL is the base, then the token, then any si_group entry, then the city code.
			// For example, args "si_group=2&notice=Hi" appends "&si_group=2" and then "&citycode="
			// with the current city code.
			StringBuffer sb = new StringBuffer(Configure.url_get_pre_data);
			sb.append(App.getInstance().getToken());
			// "args" is a query-style string such as "si_group=2&car_id=15&notice=text". Only
			// si_group is forwarded to the server. car_id overrides the "carId" extra, and notice
			// is shown locally. An entry without "=" and a value would fail on argss[1].
			String arg = getIntent().getStringExtra("args");
			// Defaults to 0 when the extra is absent, which means no preselected car.
			car_id = getIntent().getIntExtra("carId", 0);
			if(!TextUtils.isEmpty(arg)) {
				String[] args = arg.split("&");
				for(String str : args) {
					String[] argss = str.split("=");
					if(argss[0].equals("si_group")) {
						sb.append("&");
						sb.append(str);
					} else if(argss[0].equals("car_id")) {
						car_id = Integer.valueOf(argss[1]);
					} else if(argss[0].equals("notice")) {
						notice.setText(argss[1]);
						notice.setTag(true);
					}
				}
			}
			sb.append("&citycode=");
			sb.append(App.getInstance().getCityCode());
			pre_data_url = sb.toString();
		}
		HttpGetAsyncTask task = new HttpGetAsyncTask(new HttpResultListener() {
			public void onResult(String str) {
				if(waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				// An empty response is treated as no network; noNetWar closes the screen once its
				// dialog is confirmed.
				if(TextUtils.isEmpty(str)) {
					Tips.tipShort(CleanCarActivity.this, R.string.tip10);
					noNetWar("您的网络不可用,请检查网络!");
				} else {
					try {
						JSONObject jsObj = new JSONObject(str);
						int status = jsObj.optInt("status");
						// Status 1 means success. The result may hold service_item, service_time2,
						// service_region_word and my_car_list, and each is read only if present.
						if(1 == status) {
							jsObj = jsObj.optJSONObject("result");
							JSONArray jsArr = jsObj.optJSONArray("service_item");
							JSONObject jsitem;
							int length;
							int i;
							if(jsArr != null) {
								length = jsArr.length();
								if(length > 0) {
									service_items = new ArrayList<PreDataItem>(length);
									for(i = 0; i < length; i++) {
										jsitem = jsArr.optJSONObject(i);
										PreDataItem item = new PreDataItem();
										item.setAudience(jsitem.optString("audience"));
										item.setDescription(jsitem.optString("description"));
										item.setName(jsitem.optString("name"));
										item.setSiid(jsitem.optInt("siid", 0));
										item.setType(jsitem.optString("type"));
										item.setXiangma_price(jsitem.optString("xiangma_price"));
										// The first item becomes the default choice, so an order
										// can be submitted without opening the service picker.
										if(i == 0) {
											service_id = item.getSiid();
											service_item_name.setText(item.getName());
											service_item_price.setText(Utils.parsePrice(
													item.getXiangma_price()));
										}
										service_items.add(item);
									}
								}
							}
							jsArr = jsObj.optJSONArray("service_time2");
							if(jsArr != null) {
								length = jsArr.length();
								if(length > 0) {
									// The arrays are rebuilt only for a non-empty list; otherwise
									// the earlier arrays, or null, remain.
									keyss = new String[length];
									values = new String[length];
									for(i = 0; i < length; i++) {
										jsitem = jsArr.optJSONObject(i);
										keyss[i] = jsitem.optString("value");
										values[i] = jsitem.optString("label");
									}
								}
							}
							String service_region_word = jsObj.optString("service_region_word");
							// The region text is kept on address_detail's tag and passed as the
							// "tag" extra to CarAddressActivity.
							address_detail.setTag(service_region_word);
							jsArr = jsObj.optJSONArray("my_car_list");
							if(jsArr != null) {
								length = jsArr.length();
								if(length > 0) {
									car_items = new ArrayList<UserMyCarListResult>(length);
									for(int i1 = 0; i1 < length; i1++) {
										jsitem = jsArr.optJSONObject(i1);
										UserMyCarListResult item = new UserMyCarListResult();
										item.setCid(jsitem.optInt("cid"));
										item.setDescription(jsitem.optString("description"));
										item.setColor(jsitem.optString("color"));
										item.setPlate_number(jsitem.optString("plate_number"));
										// When car_id from the extras or args matches a listed
										// car, that car is shown as selected. A known plate fills
										// and locks the plate field; otherwise the field is
										// cleared and left editable.
										if(car_id != 0 && car_id == item.getCid()) {
											car_model.setTextColor(getResources().getColor(R.color.c_000000));
											car_model.setText(item.getDescription() + " "
													+ item.getColor());
											if(!TextUtils.isEmpty(item.getPlate_number())) {
												plate_number.setText(item.getPlate_number());
												plate_number.setEnabled(false);
											} else {
												plate_number.setText("");
												plate_number.setEnabled(true);
											}
										}
										car_items.add(item);
									}
								}
							}
						} else {
							Tips.tipShort(CleanCarActivity.this, R.string.tip8);
							String error_message = jsObj.optString("error_message");
							noNetWar(error_message);
						}
					} catch (JSONException e) {
						// A malformed body is only logged; the progress dialog has already been
						// dismissed above.
						e.printStackTrace();
					}
				}
			}
		});
		task.execute(pre_data_url);
	}

	// 提示信息，确定后关闭页面
	private void noNetWar(String message) {
		// The OK button finishes the activity, so each caller uses this for errors that end the
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.create().show();
	}
	
	// 提交订单按钮事件
	private void commitOrder(final boolean needShow) {
			// Checks run in a fixed order: phone, plate (non-empty and accepted by
			// Utils.isCarNumRight), address, time slot, then car. The first failure shows its tip
			// and nothing is sent.
			String linkman_mobile_str = linkman_mobile.getText().toString();
			if(TextUtils.isEmpty(linkman_mobile_str)) {
				Tips.tipShort(this, R.string.please_input_phone_num);
			} else {
				String plate_number_str = plate_number.getText().toString().trim();
				if(TextUtils.isEmpty(plate_number_str)
						|| !Utils.isCarNumRight(plate_number_str)) {
					Tips.tipShort(this, R.string.input_license_plate);
				} else if(!(Boolean) address_title.getTag()) {
						Tips.tipShort(this, R.string.tip16);
				} else {
					// Holds the key of the chosen time slot, set by the wheel dialog. Null means
					// no slot has been chosen.
					Object obj = service_item_time.getTag();
					if(obj == null) {
						Tips.tipShort(this, R.string.tip17);
					} else {
						String deadline = obj.toString();
						// car_id 0 means no saved car. A new car needs a colour and type from
						// SelectCarActivity, and addCar then calls back here with its id.
						if(car_id == 0) {
							if(TextUtils.isEmpty(select_color) || car_type_id == 0) {
								Tips.tipShort(this, R.string.tip19);
							} else {
								commit_order.setTag(false);
								waitDialog = Utils.createProgressDialog(this);
								waitDialog.show();
								addCar(plate_number_str);
							}
						} else {
							// needShow is false on the call from addCar. Its dialog and busy flag
							// are still active there, so they are not created again.
							if(needShow) {
								commit_order.setTag(false);
								waitDialog = Utils.createProgressDialog(this);
								waitDialog.show();
							}
							JSONObject jsobj = new JSONObject();
							try {
								jsobj.put("address_part1", centerloc.getTitle());
								jsobj.put("address_part2", centerloc.getDetail());
								// Both coordinates are rounded away from zero to six decimals and
								// sent as "longitude,latitude". For example, latitude 31.2304567
								// and longitude 121.4737011 give "121.473702,31.230457".
								BigDecimal bigLat = new BigDecimal(centerloc.getLatitude());
								BigDecimal bigLot = new BigDecimal(centerloc.getLongitude());
								jsobj.put("position", bigLot.setScale(6, BigDecimal.ROUND_UP).toString() + "," 
												+ bigLat.setScale(6, BigDecimal.ROUND_UP).toString());
								jsobj.put("car_id", car_id);
								jsobj.put("city_code", App.getInstance().getCityCode());
								jsobj.put("deadline2", deadline);
								jsobj.put("description", message.getText().toString());
								jsobj.put("service_item", service_id);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							OrderAddAsyncTask task = new OrderAddAsyncTask(new HttpResultListener() {
										public void onResult(String str) {
											// Submission is re-enabled first, whatever the outcome
											// of the order request.
											commit_order.setTag(true);
											if(waitDialog != null) {
												waitDialog.dismiss();
												waitDialog = null;
											}
											if(TextUtils.isEmpty(str)) {
												Tips.tipShort(CleanCarActivity.this, R.string.tip10);
											} else {
												try {
													JSONObject jsobj = new JSONObject(str);
													int status = jsobj.optInt("status");
													if(1 == status) {
														Intent intent = new Intent();
														// The whole order response goes to the confirmation
														// screen, together with the chosen service name.
														intent.putExtra("order", str);
														intent.putExtra("name", service_item_name.getText().toString());
														intent.setClass(CleanCarActivity.this,
																OrderConfirmActivity.class);
														// This request comes back from OrderConfirmActivity.
														// onActivityResult then finishes this screen.
														startActivityForResult(intent,
																Constant.ORDER_SUCCESS_RESULT);
													} else {
														Tips.tipShort(CleanCarActivity.this, 
														jsobj.optString("error_message"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}, jsobj.toString());
							// The order JSON is the task's body, and the URL is url_add_on_site
							// followed by the token.
							task.execute(Configure.url_add_on_site + App.getInstance().getToken());
						}
					}
			}
	  }
}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.address:
			Intent intent = new Intent();
			intent.setClass(this, CarAddressActivity.class);
			// A blank LocationInfo is sent on first use, so CarAddressActivity always receives a
			// location extra.
			if(centerloc == null)
				centerloc = new LocationInfo();
			intent.putExtra("loction", centerloc);
			intent.putExtra("tag", String.valueOf(address_detail.getTag()));
			startActivityForResult(intent, ADDRESS_SUCCESS);
			break;
		case R.id.select_service_layout:
			// The service picker opens only after a load supplied a non-empty service list.
			if(service_items != null) {
				intent = new Intent();
				intent.setClass(this, SelectServiceActivity.class);
				intent.putExtra("service_item", service_items);
				startActivityForResult(intent, REQUEST_CODE_SELECT_SERVICE);
			}
			break;
		case R.id.car_model:
			String token = App.getInstance().getToken();
			// Without a token, a car can't be picked yet: login runs first, and its OK result
			// reloads the pre-order data with the new token.
			if(TextUtils.isEmpty(token)) {
				intent = new Intent();
				intent.setClass(this, RegVlidateActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MOBILE);
			} else {
				intent = new Intent();
				intent.setClass(this, SelectCarActivity.class);
				intent.putExtra("myCarNet", car_items);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CAR);
			}
			break;
		case R.id.linkman_mobile:
			String token1 = App.getInstance().getToken();
			if(TextUtils.isEmpty(token1)) {
				intent = new Intent();
				intent.setClass(this, RegVlidateActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MOBILE);
			}
			break;
		case R.id.service_item_time:
			final MyAlertDialog.Builder builder_date = new MyAlertDialog.Builder(this);
			 builder_date.setTitle("请选择用车时段");
			 View view = getLayoutInflater().inflate(R.layout.dialog_reservation_date, null);
			 final WheelView wheel_date = (WheelView) view.findViewById(R.id.wheelview_dialog_date);
			 wheel_date.setCyclic(false);
			 // The wheel shows the labels; the key at the same index in keyss is what gets stored.
			 wheel_date.setViewAdapter(new ArrayWheelAdapter(this, values));
			 builder_date.setContentView(view);
			 builder_date.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Guards against a missing time-slot list; the index check keeps both
							// arrays in range, as they share one length.
							if(values != null && wheel_date.getCurrentItem() < values.length) {
								service_item_time.setTextColor(getResources().getColor(R.color.c_f25a29));
								service_item_time.setText(values[wheel_date.getCurrentItem()]);
								service_item_time.setTag(keyss[wheel_date.getCurrentItem()]);
							}
							dialog.dismiss();
						}
					});
		   builder_date.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		    MyAlertDialog dialog_date = builder_date.create();
			dialog_date.setCanceledOnTouchOutside(false);
			 dialog_date.show();
			break;
		case R.id.commit_order:
			// Taps while a request is running are ignored, because the busy flag is false then.
			if((Boolean) commit_order.getTag())
				commitOrder(true);
			break;
		}
	}

	// 跳转到其他页面返回时处理方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave the current values untouched.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_MOBILE:
				// After login, the contact number is refreshed. The cached URL is cleared so the
				// reload carries the new token.
				linkman_mobile.setTextColor(getResources().getColor(R.color.c_000000));
				linkman_mobile.setText(App.getInstance().getPhoneNum());
				pre_data_url = null;
				initPerOrderDate();
				break;
			case REQUEST_CODE_SELECT_SERVICE:
				if(data != null) {
					// Takes the service item that SelectServiceActivity picked and updates its
					// name and price.
					PreDataItem item = (PreDataItem) data.getSerializableExtra("select_service");
					service_id = item.getSiid();
					service_item_name.setText(item.getName());
					service_item_price.setText(Utils.parsePrice(item.getXiangma_price()));
				}
				break;
			case REQUEST_CODE_SELECT_CAR:
				if(data != null) {
					// A car returned without an id leaves car_id at 0, so commitOrder registers it
					// with the returned colour and car_type_id.
					car_id = data.getIntExtra("selectcarid", 0);
					select_color = data.getStringExtra("select_color");
					String plate_number_str = data.getStringExtra("plate_number");
					car_model.setTextColor(getResources().getColor(R.color.c_000000));
					car_model.setText(data.getStringExtra("description") + " " + select_color);
					car_type_id = data.getIntExtra("car_type_id", 0);
					if(!TextUtils.isEmpty(plate_number_str)) {
						plate_number.setText(plate_number_str);
						plate_number.setEnabled(false);
					} else {
						plate_number.setText("");
						plate_number.setEnabled(true);
					}
				}
				break;
			case ADDRESS_SUCCESS:
				// Replaces the location and marks the address as set, which unblocks commitOrder's
				// address check.
				centerloc = (LocationInfo) data.getSerializableExtra("loction");
				address_title.setText(getResources().getString(R.string.car_add) + centerloc.getTitle());
				address_detail.setText(getResources().getString(R.string.tip37) + centerloc.getDetail());
				address_title.setTag(true);
				findViewById(R.id.business_level).setVisibility(View.INVISIBLE);
				break;
			// The confirmation screen reported OK, so the order flow is done and this screen
			// closes.
			case Constant.ORDER_SUCCESS_RESULT:
				finish();
				break;
			}
		}
	}
	
	/**
     * 添加新车
     * @param plate_number_str
     */
   private void addCar(String plate_number_str) {
  	 // The new car's body holds its colour, plate and type id.
  	 JSONObject jsonOb = new JSONObject();
  	 try {
			jsonOb.put("color", select_color);
			jsonOb.put("plate_number",plate_number_str);
			jsonOb.put("car_type_id", car_type_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
  	 CarAddOrEditAsyncTask task = new CarAddOrEditAsyncTask(new HttpResultListener() {
  			@Override
  			public void onResult(String str) {
  				if(TextUtils.isEmpty(str)){
  					Tips.tipShort(CleanCarActivity.this, R.string.tip10);
  				}else{
  					try {
  						JSONObject jsobj = new JSONObject(str);
  						String status = jsobj.optString("status");
  						// Status is compared as the string "1", and success also needs a non-zero
  						// car_id in the result. On success commitOrder(false) goes on with the
  						// same dialog and busy flag, and the return skips the reset below.
  						if("1".equals(status)){
  							jsobj = jsobj.optJSONObject("result");
  							car_id = jsobj.optInt("car_id");
  							if(car_id == 0) {
  								Tips.tipShort(CleanCarActivity.this, jsobj.optString("error_message"));
  							} else {
  								commitOrder(false);
  								return;
  							}
  						} else {
  							Tips.tipShort(CleanCarActivity.this, jsobj.optString("error_message"));
  						}
  					} catch (JSONException e) {
  						e.printStackTrace();
  					}
  				}
  				// The car was not added: the dialog goes and the order can be submitted again.
  				commit_order.setTag(true);
  				if(waitDialog != null) {
  					waitDialog.dismiss();
  					waitDialog = null;
  				}
  			}
  		}, jsonOb.toString());	
  	   task.execute(Configure.url_add_my_car + App.getInstance().getToken());
    }
}
