/*
 * Lists the car models of one brand fetched from the server, then opens the colour picker for the
 * chosen model and relays its result. setUpViews reads the title and brand id from the intent and
 * calls getData. getData shows a progress dialog, requests the models, fills cars and sets the
 * adapter. A tap forwards the launching intent, with the model's name and id added, to
 * SelectCarColorActivity under request code 113. onActivityResult passes a RESULT_OK reply on as
 * this activity's own result and finishes.
 */
package com.evvarel.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.cleancar.bean.CarInfo;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.lazy.BitmapManager;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择具体车型
 *
 */
public class SelectSpecificCarActivity extends BaseClientActivity {

	private TextView center_txt;
	private ListView car_list;
	private CarInfo[] cars;
	private LayoutInflater mLayoutInflater;
	private BitmapManager mBitmapManager;
	/**
	 * Set in getData and cleared once the response arrives, so it is dismissed only once.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_specific_car_model);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the image loader before the activity is torn down.
		mBitmapManager.stop();
		super.onDestroy();
	}

	/**
	 * 获取数据
	 */
	private void getData(String brand_id) {
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		// The token is appended right after the configured URL text, and the brand id follows as
		// "&brand_id=".
		StringBuffer sb = new StringBuffer(Configure.url_car_type_get);
		sb.append(App.getInstance().getToken());
		sb.append("&brand_id=");
		sb.append(brand_id);

		HttpGetAsyncTask task = new HttpGetAsyncTask(new HttpResultListener() {

			@Override
			public void onResult(String result) {
				// Dismissed before any parsing, so every outcome, including errors, clears the
				// spinner.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(SelectSpecificCarActivity.this,
							R.string.tip10);
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						JSONArray jsonArr = jsonObj.optJSONArray("result");
						// A missing array and an empty array both show tip15 and leave cars
						// unchanged.
						if (jsonArr == null) {
							Tips.tipShort(SelectSpecificCarActivity.this,
									R.string.tip15);
						} else {
							int length = jsonArr.length();
							if (length == 0) {
								Tips.tipShort(SelectSpecificCarActivity.this,
										R.string.tip15);
							} else {
								cars = new CarInfo[length];
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject = jsonArr
											.optJSONObject(i);
									CarInfo entry = new CarInfo();
									entry.setCar_type_id(jsonObject
											.optInt("car_type_id"));
									entry.setCar_type_name(jsonObject
											.optString("car_type_name"));
									entry.setImage(jsonObject
											.optString("image"));
									cars[i] = entry;
								}
								CarListAdapter ada = new CarListAdapter();
								car_list.setAdapter(ada);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tips.tipShort(SelectSpecificCarActivity.this, R.string.tip10);
					}
				}
			}
		});
		task.execute(sb.toString());
	}

	/**
	 * 设置控件
	 */
	private void setUpViews() {
		mLayoutInflater = LayoutInflater.from(this);
		mBitmapManager = BitmapManager.getInstance(this, true);
		Intent intent = getIntent();
		center_txt = (TextView) findViewById(R.id.center_txt);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		car_list = (ListView) findViewById(R.id.car_list);
		car_list.setDivider(null);

		car_list.setOnItemClickListener(itemClick);
		if (intent != null) {
			String car_model_name = intent.getStringExtra("description");
			// The brand id is read from the "car_type_id" extra; if it is absent, brand_id is null
			// and StringBuffer.append writes the text "null" into the request.
			String brand_id = getIntent().getStringExtra("car_type_id");
			if (car_model_name != null) {
				center_txt.setText(car_model_name);
			}
			getData(brand_id);
		}
	}

	/**
	 * 点击列表中的项
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CarInfo entry = cars[position];
			// Reuses the launching intent, so the caller's extras travel on while "description"
			// and "car_type_id" are overwritten with this model's name and int id.
			Intent intent = getIntent();
			intent.putExtra("description", entry.getCar_type_name());
			intent.putExtra("car_type_id", entry.getCar_type_id());
			intent.setClass(SelectSpecificCarActivity.this,
					SelectCarColorActivity.class);
			startActivityForResult(intent, 113);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled colour pick, leaves this list open for another
		// choice.
		if (resultCode == RESULT_OK && requestCode == 113) {
			// data is the colour picker's intent, carrying "select_color" along with the extras
			// set on the tap.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class CarListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cars == null ? 0 : cars.length;
		}

		@Override
		public CarInfo getItem(int position) {
			return cars[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// With the holder pattern, findViewById runs only when a row is first inflated;
			// recycled rows get their views from the tag.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = mLayoutInflater.inflate(R.layout.carmodel_list_item,
						null);
				view.setTag(holder);
				holder.car_model_name = (TextView) view
						.findViewById(R.id.car_model_name);
				holder.carImg = (ImageView)view.findViewById(R.id.car_model_pic);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			CarInfo carModel = cars[position];
			holder.car_model_name.setText(carModel.getCar_type_name());
			// Called on every bind, including recycled rows, so each image view is always asked
			// for its current model's image.
			mBitmapManager.showImageView(holder.carImg, carModel.getImage());
			return view;
		}

		private class ViewHolder {
			TextView car_model_name;
			ImageView carImg;
		}
	}
}
