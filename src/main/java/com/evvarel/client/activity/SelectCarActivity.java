/*
 * Lets the user pick a car: either one of their own cars, or a brand from a list loaded from a
 * bundled JSON asset. A background thread reads and sorts the brands and then posts to the
 * handler. The user's own cars come from an intent extra or a network request and are shown as a
 * list header. The two sources can finish in either order, so the flags isallcars and
 * isMyCarHasShow let whichever finishes second set the adapter, after any header has been added.
 * Choosing an own car returns it at once; choosing a brand opens a detail screen whose result is
 * passed back with an add_car flag.
 */
package com.evvarel.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.adapter.CarBrandsAdapter;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.cleancar.bean.CarBrand;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarActivity extends BaseClientActivity {
	/**
	 * Written by the loading thread and read on the main thread through the handler and the click
	 * listener. It stays null if the asset cannot be parsed.
	 */
	private List<CarBrand> carBrands;
	private LayoutInflater mLayoutInflater;
	private ListView car_list;
	private CarBrandsAdapter adapter;
	private Dialog dialog;
	/**
	 * Used both as the handler's message code and as the request code for the brand detail screen.
	 */
	private final int SUCCESS = 90;
	/**
	 * True once the own-car step has finished, whether or not any car was found.
	 */
	private boolean isMyCarHasShow;
	/**
	 * True only when a header row was added, which makes brand clicks subtract one from the
	 * position.
	 */
	private boolean isMyCarNumOverZero; //我的车辆数是否大于0
	/**
	 * Set on the main thread once the brand adapter exists; it tells the own-car callback that it
	 * may set the adapter.
	 */
	private boolean isallcars;
	/**
	 * Read from the Getcar extra, default true. When false, no own cars are loaded and the brands
	 * are shown as soon as they are parsed.
	 */
	private boolean Getcar;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog when the brand load reports back.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
				case SUCCESS:
					if (carBrands != null) {
						adapter = new CarBrandsAdapter(SelectCarActivity.this, carBrands);
						isallcars = true;
						// When own cars are involved, the adapter is set here only if the own-car
						// step already ran; otherwise the own-car callback sets it later.
						if (!Getcar) {
							car_list.setAdapter(adapter);
						} else {
							if (isMyCarHasShow) {
								car_list.setAdapter(adapter);
							}
						}
					}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_model);
		setUpViews();
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		// Parsing runs off the main thread, and its result comes back through the handler.
		new Thread() {
			public void run() {
				parseCarBrands();
			}
		}.start();
		Intent intent = getIntent();
		Getcar = intent.getBooleanExtra("Getcar", true);
		if (Getcar) {
			@SuppressWarnings("unchecked")
			ArrayList<UserMyCarListResult> car_items = (ArrayList<UserMyCarListResult>) intent
					.getSerializableExtra("myCarNet");
			// Own cars are fetched from the server only when the caller did not pass them in.
			if (car_items == null) {
				StringBuffer sb = new StringBuffer(
						Configure.url_my_car_list);
				sb.append(App.getInstance().getToken());
				new HttpGetAsyncTask(new HttpResultListener() {
					@Override
					public void onResult(String result) {
						if (!TextUtils.isEmpty(result)) {
							JSONArray jsonArr;
							ArrayList<UserMyCarListResult> carList = null;
							try {
								JSONObject tJson = new JSONObject(result);
								jsonArr = tJson.optJSONArray("result");
								if (jsonArr != null) {
									int length = jsonArr.length();
									if (length > 0) {
										carList = new ArrayList<UserMyCarListResult>();
										for (int i = 0; i < length; i++) {
											JSONObject resultItem = jsonArr.optJSONObject(i);
											if (resultItem != null) {
												UserMyCarListResult carInfo = new UserMyCarListResult();
												carInfo.setCid(resultItem.optInt("cid", 0));
												carInfo.setDescription(resultItem.optString(
														"description", ""));
												carInfo.setPlate_number(resultItem.optString(
														"plate_number", ""));
												carInfo.setColor(resultItem.optString("color", ""));
												carInfo.setTid(resultItem.optInt("car_type_id", 0));
												carInfo.setIcon(resultItem.optString("icon", ""));
												carInfo.setSmall(resultItem.optString("small", ""));
												carInfo.setLarge(resultItem.optString("large", ""));

												carList.add(carInfo);
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A parse failure or an empty array leaves carList null, so no header
							// is added but the brand list still appears.
							getMycarList(carList);
							isMyCarHasShow = true;
							if (isallcars) {
								// If the brands are not parsed yet, this is skipped and the
								// handler sets the adapter instead.
								car_list.setAdapter(adapter);
							}
						} else {
							Tips.tipShort(SelectCarActivity.this, R.string.tip10);
							// the brands are shown without my cars
							isMyCarHasShow = true;
							if (isallcars) {
								car_list.setAdapter(adapter);
							}
						}
					}
				}).execute(sb.toString());
			} else {
				getMycarList(car_items);
				isMyCarHasShow = true;
				if (isallcars) {
					car_list.setAdapter(adapter);
				}
			}
		}
	}

	// 读取xmb_car.json
		private void parseCarBrands() {
			// Reads the whole asset line by line into one string, dropping the line breaks, then
			// builds one brand for each object under car_brands.
			String carBJsonStr = null;
			try {
				InputStream inputStream = getAssets().open("xmb_car.json");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuffer sb = new StringBuffer();
				for (;;) {
					String s = bufferedReader.readLine();
					if (s == null)
						break;
					sb.append(s);
				}
				bufferedReader.close();
				carBJsonStr = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject car_brands = new JSONObject(carBJsonStr).optJSONObject("car_brands");
				if (car_brands != null) {
					carBrands = new ArrayList<CarBrand>();
					Iterator<String> keys = car_brands.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject item = car_brands.optJSONObject(key);
						if (item != null) {
							CarBrand carBrand = new CarBrand();
							carBrand.primary_brand_id = item.optString("primary_brand_id", "");
							carBrand.primary_brand_name = UnicodeToString(item.optString(
									"primary_brand_name", ""));
							carBrand.primary_brand_letter = item.optString("primary_brand_letter",
									"");
							carBrand.primary_brand_logo_url = item.optString(
									"primary_brand_logo_url", "");
							carBrand.primary_brand_logo_base64 = item.optString(
									"primary_brand_logo_base64", "");
							carBrands.add(carBrand);
						}
					}
				}
				// Sorts by the first letter of primary_brand_letter only. Collections.sort is
				// stable, so brands sharing a letter keep the order the keys came in.
				Collections.sort(carBrands, new CarBrandComparator());
				// Sent only after sorting, and only if nothing above threw.
				handler.obtainMessage(SUCCESS).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	private String UnicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			// The matcher keeps scanning the original text, while replace changes every copy of
			// this escape at once, so a later match of the same escape finds nothing left to
			// replace.
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	/**
	 * Set up view.
	 */
	private void setUpViews() {
		mLayoutInflater = LayoutInflater.from(this);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.center_txt)).setText("选择车型");
		car_list = (ListView) findViewById(R.id.car_list);
		car_list.setOnItemClickListener(itemClick);

	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (carBrands != null) {
				// the header row of own cars shifts the brand positions by one
				int i = isMyCarNumOverZero ? position - 1 : position;
				CarBrand cb = carBrands.get(i);
				Intent intent = new Intent();
				intent.setClass(SelectCarActivity.this, SelectSpecificCarActivity.class);
				intent.putExtra("description", cb.primary_brand_name);
				intent.putExtra("car_type_id", cb.primary_brand_id);
				// The SUCCESS request code ties the detail screen's result back to
				// onActivityResult.
				startActivityForResult(intent, SUCCESS);
			}
		}
	};

	/**
	 * Adds one non-selectable header holding a row for each own car, labeled by plate number. A
	 * null or empty list adds nothing and leaves isMyCarNumOverZero false.
	 */
	private void getMycarList(ArrayList<UserMyCarListResult> carList) {
		if (carList != null && carList.size() > 0) {
			View listHeader = mLayoutInflater.inflate(R.layout.carmodel_list_item_header, null);
			car_list.addHeaderView(listHeader, null, false);
			isMyCarNumOverZero = true;
			LinearLayout my_car_layout = (LinearLayout) listHeader
					.findViewById(R.id.my_car_layout);
			int size = carList.size();
			for (int i=0;i<size;i++) {
				final UserMyCarListResult car = carList.get(i);
				View my_car_item = mLayoutInflater.inflate(
						R.layout.carmodel_list_item_header_item, null);
				TextView mText = (TextView) my_car_item.findViewById(R.id.my_car_item);
				mText.setText(car.getPlate_number());
				my_car_layout.addView(my_car_item);
				// Picking an own car returns its plate, id, color, description and type id to the
				// caller and closes this screen without the add_car flag.
				my_car_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("plate_number", car.getPlate_number());
						intent.putExtra("selectcarid", car.getCid());
						intent.putExtra("select_color", car.getColor());
						intent.putExtra("description", car.getDescription());
						intent.putExtra("car_type_id", car.getTid());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SUCCESS:
					// The detail screen's data is passed on with add_car set to true, which the
					// own-car path never sets.
					data.putExtra("add_car", true);
					setResult(RESULT_OK, data);
					finish();
				break;
			}
		}
	}

	/**
	 * Compares only the first character of primary_brand_letter.
	 */
	public class CarBrandComparator implements Comparator<CarBrand> {
		public int compare(CarBrand lhs, CarBrand rhs) {
			char c1 = lhs.primary_brand_letter.charAt(0);
			char c2 = rhs.primary_brand_letter.charAt(0);
			return (c1 > c2) ? 1 : ((c1 < c2) ? -1 : 0);
		}
	}
}
