/*
 * Lets the user pick where the vehicle is. Typing in the address field runs a Baidu POI search in
 * the current city and fills the list with the results. Picking a result checks its coordinates
 * against service regions loaded from preferences. Inside a region, the coordinates go into the
 * LocationInfo and the screen switches to detail mode to edit a description. Outside, a tip is
 * shown and a log request is sent. `isDetail` tracks the mode: confirming returns the
 * LocationInfo, and back in detail mode returns to search mode.
 */
package com.evvarel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.adapter.CarAddressAdapter;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.config.ShareKeys;
import com.evvarel.client.module.cleancar.bean.LocationInfo;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.task.HttpGetAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class CarAddressActivity extends BaseClientActivity {
	private EditText address;
	private EditText description;
	private ListView list;
	/**
	 * Created in onCreate and destroyed in onDestroy. It delivers results asynchronously to
	 * `poiListener`.
	 */
	private PoiSearch mSearch = null;
	private TextView center_txt,public_right;
	/**
	 * One list backs the adapter for the whole screen. It is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to refresh the view.
	 */
	private ArrayList<PoiInfo> poiInfos;
	private PoiCitySearchOption option;
	private TextView tv_contact;
	/** 是否是详细填写状态 **/
	private boolean isDetail;
	/**
	 * Taken from the "tag" extra only when the screen opens in search mode. onBackPressed puts it
	 * back into `tv_contact`.
	 */
	private String regionStr;
	private LocationInfo loctionInfo;
	/**
	 * Loaded lazily by isInService and kept afterwards. It stays null, and loading is retried,
	 * while the region data cannot be read.
	 */
	private ArrayList<ArrayList<LatLng>> locations;
	private String region;
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.public_left:
				onBackPressed();
				break;

			case R.id.public_right:
				/** 地址 **/
				String cache = address.getText().toString(); 
				/** 详细的地址描述 **/
				String cache2 = description.getText().toString(); 
				// An empty field leaves the existing title or detail untouched, not cleared.
				if (!TextUtils.isEmpty(cache)) {
					loctionInfo.setTitle(cache);
				}
				if (!TextUtils.isEmpty(cache2)) {
					loctionInfo.setDetail(cache2);
				}
				Intent in = getIntent();
				// The launching intent is reused as the result and carries the updated
				// LocationInfo under "loction".
				in.putExtra("loction", loctionInfo);
				setResult(RESULT_OK, in);
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Baidu SDK is initialized before the layout and PoiSearch are created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.car_address);
		center_txt = (TextView) findViewById(R.id.public_txt);
		public_right = (TextView) findViewById(R.id.public_right);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		address = (EditText) findViewById(R.id.address);
		description = (EditText)findViewById(R.id.description);
		list = (ListView) findViewById(R.id.list);
		address.addTextChangedListener(watcher);
		mSearch = PoiSearch.newInstance();
		mSearch.setOnGetPoiSearchResultListener(poiListener);
		poiInfos = new ArrayList<PoiInfo>();
		list.setOnItemClickListener(itemListener);
		findViewById(R.id.public_left).setOnClickListener(click);
		public_right.setOnClickListener(click);
		center_txt.setText("选择车辆位置");
		public_right.setText("确定");
		option = new PoiCitySearchOption();
		option.city(App.getInstance().getCityName());
		region = App.getSharedPreferences().getString(ShareKeys.sp_name_region, null);
		Intent in = getIntent();
		if (in != null) {
			// The caller must supply a LocationInfo under "loction". It is used without a null
			// check, then filled in and returned on confirm.
			loctionInfo = (LocationInfo) in.getSerializableExtra("loction");
			// A non-empty title means a place was already chosen, so the screen opens straight
			// into detail mode.
			if (!TextUtils.isEmpty(loctionInfo.getTitle())) {
				address.setText(loctionInfo.getTitle());
				if (!TextUtils.isEmpty(loctionInfo.getDetail())) {
					description.setText(loctionInfo.getDetail());
					description.setSelection(loctionInfo.getDetail().length());
				}
				address.setEnabled(false);
				tv_contact.setText("备注:(如:海淀区西二旗地铁站停车场E区)");
				center_txt.setText("详细的位置描述");
				description.setVisibility(View.VISIBLE);
				public_right.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
				isDetail = true;
			}else {
				regionStr = in.getStringExtra("tag");
				tv_contact.setText(regionStr);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// In detail mode, back only restores the search view and clears `isDetail`. A second back
		// leaves the screen.
		if (isDetail) {
			address.setEnabled(true);
			tv_contact.setText(regionStr);
			center_txt.setText("选择车辆位置");
			list.setVisibility(View.VISIBLE);
			public_right.setVisibility(View.INVISIBLE);
			description.setVisibility(View.INVISIBLE);
			isDetail = false;
		}else {
			finish();
			super.onBackPressed();
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field empties the results without searching.
			if (s.length() <= 0){
				poiInfos.clear();
				setAdapter();
			}else{
				// Every text change starts a new search. Each reply in poiListener replaces the
				// whole list, so the latest reply to arrive is what shows.
				option.keyword(s.toString());
				mSearch.searchInCity(option);
			}
		}
	};
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			// The list is cleared first, so a reply with no matches leaves it empty rather than
			// stale.
			poiInfos.clear();
			if (result == null || result.getTotalPoiNum()<=0) {
				Tips.tipShort(CarAddressActivity.this, "无匹配的结果");
				setAdapter();
			}else {
				poiInfos.addAll(result.getAllPoi());
				setAdapter();
			}
		}
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PoiInfo poiInfo = poiInfos.get(position);
			// Coordinates are stored only for places inside a service region.
			if (isInService(poiInfo.location)) {
				loctionInfo.setLatitude(poiInfo.location.latitude);
				loctionInfo.setLongitude(poiInfo.location.longitude);
				address.setText(poiInfo.name);
				if (!TextUtils.isEmpty(poiInfo.address)) {
					description.setText(poiInfo.address);
					description.setSelection(poiInfo.address.length());
				}
				address.setEnabled(false);
				tv_contact.setText("备注:(如:海淀区西二旗地铁站停车场E区)");
				center_txt.setText("详细的位置描述");
				description.setVisibility(View.VISIBLE);
				public_right.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
				isDetail = true;
			}else {
				Tips.tipShort(CarAddressActivity.this, "该区域暂不支持服务");
				// The not-served report sends Constant.Lati and Constant.Longi with the place
				// name, which is URL-encoded as UTF-8.
				StringBuffer sb = new StringBuffer(Configure.LOG_NOT_SERVICE);
				sb.append(App.getInstance().getToken());
				sb.append("&position_x=");
				sb.append(Constant.Lati);
				sb.append("&position_y=");
				sb.append(Constant.Longi);
				sb.append("&address=");
				try {
					// UTF-8 is a charset Java always supports, so this catch does not run in
					// practice.
					sb.append(URLEncoder.encode(poiInfo.name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A null listener means the response is ignored.
				new HttpGetAsyncTask(null).execute(sb.toString());
			}
		}
	};
	
	private CarAddressAdapter adapter;
	/**
	 * The adapter is created once on the first call, bound to `poiInfos`. Later calls only notify
	 * it.
	 */
	private void setAdapter(){
		if (adapter == null) {
			adapter = new CarAddressAdapter(poiInfos, this);
			list.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true as soon as Utils.rectHaveDot reports the point inside one of the region shapes.
	 * For example, with three regions where the second matches, the third is never checked. It
	 * returns false when there is no region data or parsing it throws.
	 */
	private boolean isInService(LatLng gp) {
		if (locations == null) {
			/*
			 * 获取本地保存的服务区坐标数据
			 */
			try {
				locations = Utils.getRegionListFromSP(region);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (locations == null) {
				return false;
			}
		}
		int len = locations.size();
		boolean isServer = false;
		for (int i = 0; i < len; i++) {
			if (Utils.rectHaveDot(gp, locations.get(i))) {
				isServer = true;
				break;
			}
		}
		return isServer;
	}
}
