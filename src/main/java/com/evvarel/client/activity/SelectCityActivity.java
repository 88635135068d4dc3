/*
 * Shows the user's located city and a list of cities fetched from the server. The chosen city's
 * code and name are stored in App before the activity finishes with RESULT_OK. initData reads the
 * located city, requests the list with the token, fills citys, and sets hasMyLoc if the located
 * city's code appears. Only then does tapping the located-city row take effect. A list tap stores
 * the tapped entry, while the located row stores myLocCity.
 */
package com.evvarel.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.bean.CityBean;
import com.evvarel.client.config.Configure;
import com.evvarel.client.util.Tips;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 *
 */
public class SelectCityActivity extends BaseClientActivity{
	private TextView my_city;
	private ListView provide_city_list;
	private LayoutInflater mLayoutInflater;
	/**
	 * Stays null until the response is parsed; both the adapter and the item clicks index into it
	 * by list position.
	 */
	private CityBean[]  citys;
	private CityBean myLocCity;
	/**
	 * True only when the fetched list holds the located city's code; it gates choosing the located
	 * city.
	 */
	private boolean hasMyLoc;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_left: finish();break;
			case R.id.my_city_layout:
				// Before the list arrives, taps on the located row do nothing at all, not even a
				// tip.
				if (citys != null) {
					if(hasMyLoc){
						App.getInstance().setCityCode(myLocCity.getCitycode());
						App.getInstance().setCityName(myLocCity.getCity_name());
						setResult(RESULT_OK);
						SelectCityActivity.this.finish();
					} else {
						Tips.tipShort(SelectCityActivity.this, R.string.tip21);
					}
				}
				break;
			}	
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		((TextView) findViewById(R.id.center_txt)).setText("城市选择");
		my_city = (TextView) findViewById(R.id.my_city);
		findViewById(R.id.btn_left).setOnClickListener(onClick);
		findViewById(R.id.my_city_layout).setOnClickListener(onClick);
		provide_city_list = (ListView) findViewById(R.id.provide_city_list);
		provide_city_list.setOnItemClickListener(itemClick);
		
		initData();
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions match citys indices because CityListAdapter draws the array in order.
			CityBean city = citys[position];
			App.getInstance().setCityCode(city.getCitycode());
			App.getInstance().setCityName(city.getCity_name());
			setResult(RESULT_OK);
			SelectCityActivity.this.finish();
		}
	};
	private void initData(){
		// my_city shows this name even when the city is not in the served list.
		myLocCity = App.getInstance().getmCity();
		my_city.setText(myLocCity.getCity_name());
		mLayoutInflater = LayoutInflater.from(this);
		// The token is passed in the query string as "?token=".
		StringBuffer sb = new StringBuffer(Configure.url_city_list);
		sb.append("?token=");
		sb.append(App.getInstance().getToken());	
		
		HttpGetAsyncTask task = new HttpGetAsyncTask(new HttpResultListener() {
			
			@Override
			public void onResult(String result) {
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsobj;
					try {
						jsobj = new JSONObject(result);
						// Any status other than "1" shows the server's error_message; getString
						// throws if that key is absent, which lands in the catch and then the
						// generic tip.
						if ("1".equals(jsobj.optString("status"))) {
							JSONArray jsArr = jsobj.optJSONArray("result");
							if (jsArr != null && jsArr.length() > 0) {
								int size = jsArr.length();
								citys = new CityBean[size];
								String myLocCityCode = myLocCity.getCitycode();
								for (int i = 0; i < size; i++) {
									jsobj = jsArr.optJSONObject(i);
									CityBean mCity= new CityBean();
									mCity.setCity_name(jsobj.optString("name"));
									mCity.setCitycode(jsobj.optString("citycode"));
									// After the first match, later entries skip the comparison.
									if(!hasMyLoc){
										if(mCity.getCitycode().equals(myLocCityCode)){
											hasMyLoc = true;
										}
									}
									citys[i] = mCity;
								}
								if(!hasMyLoc){
									//当前定位城市未开通时显示提示
									findViewById(R.id.is_kaitong).setVisibility(View.VISIBLE);
								}
								CityListAdapter adapter = new CityListAdapter();
								provide_city_list.setAdapter(adapter);
								// Returns here so the generic tip below appears only for an empty
								// response, a parse error, or a missing or empty result array with
								// status "1".
								return;
							}
						} else {
							Tips.tipShort(SelectCityActivity.this, jsobj.getString("error_message"));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Tips.tipShort(SelectCityActivity.this, R.string.tip10);
			}
		});
		
		task.execute(sb.toString());
	}
	
	private class CityListAdapter  extends BaseAdapter{

		@Override
		public int getCount() {
			return citys!=null?citys.length:0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CityBean  city = citys[position];
			if(view == null){
				// A recycled row is reused as passed in, so only its name text is reset on each
				// bind.
				view = mLayoutInflater.inflate(R.layout.city_list_item, null);
			}
			TextView city_name = (TextView) view.findViewById(R.id.city_name);
			city_name.setText(city.getCity_name());
			return view;
		}
		
	}
}
