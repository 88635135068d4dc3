/*
 * Builds a home screen from a cached JSON payload and from the car list. initDate runs once from
 * onCreateView and reads the cached "main_date" JSON from SharedPreferences. It fills the car
 * pager, the marquee text, the weather display and the scenario buttons, stores region and URL
 * strings, and may show an update dialog. onResume either shows a placeholder page or requests a
 * fresh car list, and that list is rebuilt by reqCarList through onResumListener. Every click
 * handler shares one 3-second throttle and routes through HomeActionClick, which picks the screen
 * to open from the action, target and args of a HomeAction.
 */
package com.evvarel.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.R;
import com.evvarel.client.bean.HomeAction;
import com.evvarel.client.bean.HomeFirstEntry;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.config.ShareKeys;
import com.evvarel.client.module.order.activity.OrderDetailActivity;
import com.evvarel.client.module.user.activity.RegVlidateActivity;
import com.evvarel.client.util.Base64Util;
import com.evvarel.client.util.DownLoadApkTask;
import com.evvarel.client.util.Tips;
import com.evvarel.lazy.BitmapManager;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFirstFragment extends Fragment {
	private BitmapManager mBitmapManager;
	private TextView btn_left;
	private TextView center_txt,weather_txt;
	/**
	 * lastClick is shared by every click listener here, so any accepted tap blocks all others for
	 * 3000 ms; lastRefresh is set only when reqCarList receives a non-empty car list.
	 */
	private long lastClick, lastRefresh;
	/**
	 * URL held across a login round trip: HomeActionClick stores it, and onActivityResult opens it
	 * after LOGIN_SUCCESS_RESULT.
	 */
	private String cacheUrl;
	/**
	 * Indexed in step with mViews, so page i of the pager maps to firstEntrys[i]; it is null while
	 * the placeholder page is shown.
	 */
	private HomeFirstEntry[] firstEntrys;
	/**
	 * One slot per scenario button; a slot stays null when its item has no image, and
	 * HomeActionClick ignores null.
	 */
	private HomeAction[] actions;
	private View mainView,weather_img,left_button,right_button;
	/**
	 * Pages handed to MyAdapter; reqCarList always assigns it before setting the adapter, so
	 * getCount never sees it null there.
	 */
	private View[] mViews;
	private ViewPager viewPager;
	private MyAdapter mmMyAdapter;
	private LinearLayout bottom_view;

	/**
	 * Handles the refresh response: only a "status" of "1" passes the "result.car_list" array on
	 * to reqCarList, and an empty body or parse failure leaves the pager as it was.
	 */
	private HttpResultListener onResumListener = new HttpResultListener() {

		@Override
		public void onResult(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsobj = new JSONObject(result);
					String status = jsobj.optString("status");
					if ("1".equals(status)) {
						jsobj = jsobj.optJSONObject("result");
						JSONArray jsArr = jsobj.optJSONArray("car_list");
						reqCarList(jsArr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps arriving within 3 seconds of the last accepted one are dropped, which stops a
			// double tap from opening two screens.
			if (System.currentTimeMillis() - lastClick >= 3000) {
				lastClick = System.currentTimeMillis();
				Intent intent;
				switch (v.getId()) {
				case R.id.btn_left:// 选择城市
					intent = new Intent(getActivity(), SelectCityActivity.class);
					// Request code 111 is matched in onActivityResult to refresh the city label.
					startActivityForResult(intent, 111);
					break;
				case R.id.btn_right:
					intent = new Intent(getActivity(), WebInfoActivity.class);
					startActivity(intent);
					break;
				case R.id.AlipayTitle:// 跳转
					// The tag is the HomeAction that initDate attached from the "word" object; if
					// no word was cached it is null and HomeActionClick does nothing.
					HomeAction home = (HomeAction) center_txt.getTag();
					HomeActionClick(home, 0);
					break;
				case R.id.left_button:
					// The arrows are hidden at the ends by the page listener, so these steps only
					// run where a neighbour page exists.
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					break;
				case R.id.right_button:
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					break;
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater in, ViewGroup con, Bundle sIn) {
		View mview = in.inflate(R.layout.a_main_act_first, con, false);
		btn_left = (TextView) mview.findViewById(R.id.btn_left);
		// The field names and view ids are crossed: weather_txt holds the center_txt view (weather
		// text), and center_txt holds the AlipayTitle view (marquee).
		weather_txt = (TextView) mview.findViewById(R.id.center_txt);
		center_txt = (TextView) mview.findViewById(R.id.AlipayTitle);
		weather_img = mview.findViewById(R.id.image);
		btn_left.setOnClickListener(onClick);
		center_txt.setOnClickListener(onClick);
		mview.findViewById(R.id.btn_right).setOnClickListener(onClick);
		left_button = mview.findViewById(R.id.left_button);
		right_button = mview.findViewById(R.id.right_button);
		left_button.setOnClickListener(onClick);
		right_button.setOnClickListener(onClick);
		mainView = mview.findViewById(R.id.mainView);
		// 加入洗车信息
		viewPager = (ViewPager) mview.findViewById(R.id.viewPager);
		bottom_view = (LinearLayout) mview.findViewById(R.id.bottom_btn);
		mBitmapManager = BitmapManager.getInstance(getActivity(), true);
		// Must run after every view above is bound, because initDate writes into btn_left,
		// center_txt, weather_txt, weather_img, mainView, viewPager and bottom_view.
		initDate();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
                
				// Arrow visibility: a single page hides both, the first page hides only left, the
				// last page hides only right, and any middle page shows both; reqCarList applies
				// the same rules after rebuilding.
				if(mViews!=null && 1 == mViews.length){
					left_button.setVisibility(View.INVISIBLE);
					right_button.setVisibility(View.INVISIBLE);
					return ;
				}
				
				if(arg0==0){
					left_button.setVisibility(View.INVISIBLE);
					right_button.setVisibility(View.VISIBLE);
					return ;
				} 
				
				if(mViews!=null&&arg0==mViews.length-1){
					left_button.setVisibility(View.VISIBLE);
					right_button.setVisibility(View.INVISIBLE);
					return ;
				} 
				   left_button.setVisibility(View.VISIBLE);
				   right_button.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		return mview;
	}

	@Override
	public void onResume() {
		// Without a token the placeholder page is built. With a token the list is requested only
		// if over 15000 ms have passed since lastRefresh, and lastRefresh is 0 until a non-empty
		// list has arrived, so the first resume always requests.
		if (TextUtils.isEmpty(App.getInstance().getToken())) {
			reqCarList(null);
		} else {
			if (System.currentTimeMillis() - lastRefresh > 1000 * 15) {
				StringBuffer sb = new StringBuffer(Configure.url_refresh);
				sb.append(App.getInstance().getToken());
				new HttpGetAsyncTask(onResumListener).execute(sb.toString());
			}
		}
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and only those reach the superclass.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 111:
				// 读取城市的设置
				if (!TextUtils.isEmpty(App.getInstance().getCityName())) {
					btn_left.setText(App.getInstance().getCityName());
				}
				break;
			// After login succeeds, the URL saved by HomeActionClick is opened.
			case Constant.LOGIN_SUCCESS_RESULT:
				if (!TextUtils.isEmpty(cacheUrl)) {
					Intent bIntent = new Intent(getActivity(),
							WebInfoActivity.class);
					bIntent.putExtra("url", cacheUrl);
					startActivity(bIntent);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the bitmap manager obtained in onCreateView.
		mBitmapManager.stop();
		super.onDestroy();
	}

	/**
	 * 初始化下主界面数据
	 */
	private void initDate() {
		// 读取缓存数据显示出来
		final String main_str = App.getSharedPreferences().getString(
				"main_date", null);
		// Nothing is shown when no cached payload exists. A "status" other than "1" shows the
		// payload's "error_message" instead.
		if (!TextUtils.isEmpty(main_str)) {
			// 解析json
			try {
				JSONObject jsobj = new JSONObject(main_str);
				String status = jsobj.getString("status");
				if ("1".equals(status)) {
					JSONObject result = jsobj.getJSONObject("result");
					// A single editor collects the region and URL strings; they are saved together
					// by the commit near the end, so a JSONException thrown earlier, for example
					// by a getString on weather, skips the save.
					SharedPreferences.Editor edit = App.getSharedPreferences()
							.edit();
					// 1.车队列表
					JSONArray jsArr = result.optJSONArray("car_list");
					reqCarList(jsArr);
					// 2.左右跑马灯
					jsobj = result.optJSONObject("word");
					if (jsobj != null) {
						HomeAction home = new HomeAction();
						String word = jsobj.optString("word");
						home.setAction(jsobj.optString("action"));
						home.setTarget(jsobj.optString("target"));
						home.setArgs(jsobj.optString("args"));
						center_txt.setText(word);
						center_txt.setTag(home);
					}
					// 3.天气数据
					jsobj = result.optJSONObject("weather");
					if (jsobj != null) {
						// xuet 下雪
						// yint 阴天
						// qingt 晴天
						// wmt 雾霾
						final String imageStr = jsobj.getString("image");
						final String temp_up = jsobj.getString("temp_up");
						final String temp_down = jsobj.getString("temp_down");
						// For temp_down "3" and temp_up "10" the label reads "温度:3℃~10℃".
						StringBuffer sb = new StringBuffer("温度:");
						sb.append(temp_down).append("℃~").append(temp_up)
								.append("℃");
						weather_txt.setText(sb.toString());
						if (!TextUtils.isEmpty(imageStr)) {
							// The background is picked by substring containment against these
							// lists, checked in the order qingt, yint, yut, wmt, xuet, so the
							// first list containing imageStr wins.
							final String qingtNames = "d00、d01、d18、d53、n00、n01、n18、n53";
							final String yintNames = "d02、n02";
							final String xuetNames = "d13、d14、d15、d16、d17 、d26、d27、d28、n13、n14、n15、n16、n17 、n26、n27、n28";
							final String yutNames = "d03、d04、d05、d06、d07、d08、d09、d10、d11、d12、d19、d21、d22、d23、d24、d25 、n03、n04、n05、n06、n07、n08、n09、n10、n11、n12、n19、n21、n22、n23、n24、n25";
							final String wmtNames = "d00、d01、d18、d53、n00、n01、n18、n53";
							// imageStr is also used as a drawable name; getIdentifier returns 0
							// when none matches, and then the weather icon is left unchanged.
							int imgRes = getResources().getIdentifier(imageStr,
									"drawable",
									getActivity().getPackageName());
							if(imgRes!=0){
								weather_img.setBackgroundResource(imgRes);
							}
							// 按天气设置背景
							if (qingtNames.contains(imageStr)) {
								mainView.setBackgroundResource(R.drawable.qingtian);
							} else if (yintNames.contains(imageStr)) {
								mainView.setBackgroundResource(R.drawable.yintian);
							} else if (yutNames.contains(imageStr)) {
								mainView.setBackgroundResource(R.drawable.xiayu);
							} else if (wmtNames.contains(imageStr)) {
								mainView.setBackgroundResource(R.drawable.wumai);
							} else if (xuetNames.contains(imageStr)) {
								mainView.setBackgroundResource(R.drawable.xiaxue);
							}
						}
					}
					// 3.custom_scenario
					jsArr = result.optJSONArray("scenario");
					if (jsArr != null && jsArr.length() > 0) {
						int size = jsArr.length();
						actions = new HomeAction[size];
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						// Scenario thumbnails are square at 10/27 of UI_WIDTH; for a UI_WIDTH of
						// 1080 that is 1080 * 10 / 27 = 400 pixels.
						final int width = Constant.UI_WIDTH * 10 / 27;
						for (int i = 0; i < size; i++) {
							View mview = inflater.inflate(
									R.layout.a_main_act_first_item2, null);
							mview.setOnClickListener(new mySceneClick(i));
							ImageView image = (ImageView) mview
									.findViewById(R.id.image);
							TextView Title = (TextView) mview
									.findViewById(R.id.AlipayTitle);
							jsobj = jsArr.optJSONObject(i);
							String imageStr = jsobj.optString("image");
							Title.setText(jsobj.optString("title"));
							// The decoded Base64 image and the click action are both set only when
							// "image" is non-empty, so an item without an image shows only its
							// title and does nothing on click.
							if (!TextUtils.isEmpty(imageStr)) {
								Bitmap bt = Base64Util
										.Bytes2Bimap(Base64Util.decode(imageStr));
								bt = ThumbnailUtils.extractThumbnail(bt, width,
										width);
								image.setImageBitmap(bt);
								HomeAction action = new HomeAction();
								action.setAction(jsobj.optString("action"));
								action.setTarget(jsobj.optString("target"));
								action.setArgs(jsobj.optString("args"));
								actions[i] = action;
							}
							bottom_view.addView(mview);
						}

					}
					// The region array is stored as its JSON text under ShareKeys.sp_name_region,
					// and only when it is non-empty.
					jsArr = result.optJSONArray("region");
					if (jsArr != null && jsArr.length() > 0) {
						edit.putString(ShareKeys.sp_name_region,
								jsArr.toString());
					}
					// 4.Home Url
					jsobj = result.optJSONObject("const_strings");
					if (jsobj != null) {
						edit.putString("download_qr_code",
								jsobj.optString("download_qr_code"));
						edit.putString("treasure_box_url",
								jsobj.optString("treasure_box_url"));
						edit.putString("insurance_tip_url",
								jsobj.optString("insurance_tip_url"));
						edit.putString("about_us_url",
								jsobj.optString("about_us_url"));
					}
					// 5.版本信息
					jsobj = result.optJSONObject("check_update");
					// Runs before the commit; it may show the update dialog, or the tip9 toast
					// when the payload needs no update.
					reqVersionOK(jsobj);
					edit.commit();
					// append rather than setText, so the city name is added after whatever text
					// btn_left already has.
					if (!TextUtils.isEmpty(App.getInstance().getCityName())) {
						btn_left.append(App.getInstance().getCityName());
					}
				} else {
					Tips.tipShort(getActivity(),
							jsobj.getString("error_message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 
	 * 车辆列表
	 * */
	private void reqCarList(JSONArray jsArr) {
		// Returns early while the fragment has no activity, because the inflater and the views
		// need one.
		if (getActivity() == null) {
			return;
		}
		double scale = 0.8;
		// Car avatars are 80% of UI_WIDTH; for 1080 that gives (int)(1080 * 0.8) = 864 pixels
		// square.
		int imageSize = (int) (Constant.UI_WIDTH * scale);
		LayoutInflater im = LayoutInflater.from(getActivity());
		JSONObject jsobj;
		// Both arrays are cleared first so an empty list leaves no stale entries for myCarClick.
		mViews = null;
		firstEntrys = null;
		if (jsArr != null && jsArr.length() > 0) {
			// Only a non-empty list restarts the 15-second refresh window checked in onResume.
			lastRefresh = System.currentTimeMillis();
			int size = jsArr.length();
			mViews = new View[size];
			firstEntrys = new HomeFirstEntry[size];
			View mView;
			// Holds the index of the first "servicing" car; it stays -1 when none is servicing.
			int nowWashId = -1;
			for (int i = 0; i < size; i++) {
				mView = im.inflate(R.layout.a_main_act_first_item, null);
				// 调整下size
				View mainView = mView.findViewById(R.id.mainView);
				ViewGroup.LayoutParams lp = mainView.getLayoutParams();
				if (lp != null) {
					lp.width = imageSize;
					lp.height = imageSize;
					mainView.setLayoutParams(lp);
				}
				ImageView image = (ImageView) mView.findViewById(R.id.image);
				TextView title = (TextView) mView
						.findViewById(R.id.AlipayTitle);
				mViews[i] = mView;
				jsobj = jsArr.optJSONObject(i);
				HomeFirstEntry entry = new HomeFirstEntry();
				entry.setCid(jsobj.optInt("cid"));
				entry.setAction(jsobj.optString("action"));
				entry.setImage(jsobj.optString("image"));
				entry.setTarget(jsobj.optString("target"));
				entry.setArgs(jsobj.optString("args"));
				String status = jsobj.optString("status");
				// "init" and "servicing" show the imgView overlay and "serviced" hides it; any
				// other status leaves the layout's default.
				if ("init".equals(status)) {
					mView.findViewById(R.id.imgView).setVisibility(View.VISIBLE);
				} else if ("servicing".equals(status)) {
					if (nowWashId == -1) {
						nowWashId = i;
					}
					mView.findViewById(R.id.imgView).setVisibility(View.VISIBLE);
				} else if ("serviced".equals(status)) {
					mView.findViewById(R.id.imgView).setVisibility(View.INVISIBLE);
				}
				firstEntrys[i] = entry;
				title.setText(jsobj.optString("text"));
				mView.setOnClickListener(new myCarClick(i));
				// 设置成圆形
				mBitmapManager.showCircle(image, entry.getImage(), imageSize,
						R.drawable.a_main_yq2);
			}
			// The adapter is reused when it exists. setAdapter is called either way, so the pager
			// rebuilds its pages from the new mViews.
			if (mmMyAdapter != null) {
				mmMyAdapter.notifyDataSetChanged();
			} else {
				mmMyAdapter = new MyAdapter();
			}
			viewPager.setAdapter(mmMyAdapter);
			// with no car being washed the pager starts on the first one
			nowWashId = Math.max(nowWashId, 0);
			viewPager.setCurrentItem(nowWashId);
			// Example: statuses [serviced, servicing, init] give nowWashId 1 on three pages, so no
			// early return fires and both arrows are shown.
			if (mViews != null && 1 == mViews.length) {
				left_button.setVisibility(View.INVISIBLE);
				right_button.setVisibility(View.INVISIBLE);
				return;
			}
			if (nowWashId == 0) {
				left_button.setVisibility(View.INVISIBLE);
				right_button.setVisibility(View.VISIBLE);
				return ;
			}
			if (mViews != null && nowWashId == (mViews.length -1)) {
				left_button.setVisibility(View.VISIBLE);
				right_button.setVisibility(View.INVISIBLE);
				return ;
			}
			left_button.setVisibility(View.VISIBLE);
			right_button.setVisibility(View.VISIBLE);
		} else {
			// With no cars, one placeholder page shows the default avatar cropped to a circle of
			// imageSize and the "点击下单" label.
			View mView = im.inflate(R.layout.a_main_act_first_item, null);
			View mainView = mView.findViewById(R.id.mainView);
			ViewGroup.LayoutParams lp = mainView.getLayoutParams();
			if (lp != null) {
				lp.width = imageSize;
				lp.height = imageSize;
				mainView.setLayoutParams(lp);
			}
			ImageView image = (ImageView) mView.findViewById(R.id.image);
			TextView title = (TextView) mView.findViewById(R.id.AlipayTitle);
			Bitmap source = BitmapFactory.decodeResource(image.getResources(),
					R.drawable.a_main_yq2);
			source = ThumbnailUtils
					.extractThumbnail(source, imageSize, imageSize);
			image.setImageBitmap(mBitmapManager.createCircleImage(source,
					imageSize));
			mViews = new View[1];
			title.setText("点击下单");
			mViews[0] = mView;
			if (mmMyAdapter != null) {
				mmMyAdapter.notifyDataSetChanged();
			} else {
				mmMyAdapter = new MyAdapter();
			}
			viewPager.setAdapter(mmMyAdapter);
			// Index -1 and firstEntrys left null by the reset make myCarClick take its fallback
			// branch, which opens CleanCarActivity with no extras.
			mView.setOnClickListener(new myCarClick(-1));
		}
	}
	
	/**
	 * Does nothing for a null object. A dialog appears only when need_update is true and
	 * update_url is non-empty; otherwise the tip9 toast is shown.
	 */
	private void reqVersionOK(JSONObject check_update){
		if(check_update!=null){
			boolean need_update = check_update.optBoolean("need_update");
			boolean must_update = check_update.optBoolean("must_update");
			final String update_log = check_update.optString("update_log");
			final String update_url = check_update.optString("update_url");
			if(need_update&&!TextUtils.isEmpty(update_url)){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity()).setTitle("版本升级");
				builder.setMessage(update_log);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 升级
								download(update_url);
							}
						});
				// For a forced update, both the "退出" button and the back key call logout, so the
				// app cannot continue without updating.
				if(must_update){
					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							logout();
						}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
							if (KeyEvent.KEYCODE_BACK == keyCode) {
								logout();
							}
							// Returning false leaves the key event unconsumed.
							return false;
						}
					});
				} else {
					builder.setNegativeButton("取消", null);
				}
				builder.show();
			} else {
				Tips.tipShort(getActivity(), R.string.tip9);
			}
		}
	}

	/**
	 * 下载新版本安装包
	 * */
	private void download(final String dbUrl) {
		// The APK download starts only while external storage is mounted; otherwise a toast asks
		// for an SD card.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			final DownLoadApkTask downLoadApk = new DownLoadApkTask(
					getActivity());
			downLoadApk.execute(dbUrl);
		} else {
			Tips.tipShort(getActivity(), "请先插入SD卡");
		}
	}
	
	private void logout(){
		// Clears the saved login token with a synchronous commit before the process is killed, so
		// the cleared value is already written.
		App.getSharedPreferences().edit().putString("sp_name_login_token", "").commit();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/****
	 * 判断网络状态
	 * 
	 * @return true 有网络
	 */
	private boolean isNetworkConnected() {
		// Returns false when there is no active network, otherwise whether that network reports
		// itself available.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private boolean isUnLogin() {
		String token = App.getInstance().getToken();
		return TextUtils.isEmpty(token);
	}
	
	/**
	 * Dispatches on action: "core" opens an on-site service order or an order detail, "login_url"
	 * opens the target in WebInfoActivity at once, and "url" requires a token first. A carId of 0
	 * is left out of the order intent.
	 */
	private final void HomeActionClick(HomeAction home,int carId) {
		if (home != null) {
			Intent intent;
			if ("core".equals(home.getAction())) {
				if ("add_on_site_service".equals(home.getTarget())) {
					// 立圈逻辑下单
					intent = new Intent(getActivity(), CleanCarActivity.class);
					intent.putExtra("args", home.getArgs());
					if (carId != 0) {
						intent.putExtra("carId", carId);
					}
					startActivity(intent);
				} else if ("order_detail".equals(home.getTarget())) {
					if (!TextUtils.isEmpty(home.getArgs())) { // oid= xxx
						intent = new Intent(getActivity(),
								OrderDetailActivity.class);
						// Args "oid=125" give indexOf 0, substring from 0 + 4 = "125", and an oid
						// of 125.
						intent.putExtra("oid", Integer.valueOf(home.getArgs()
								.substring(home.getArgs().indexOf("oid=") + 4).trim()));
						startActivity(intent);
					}
				}
			} else if ("login_url".equals(home.getAction())) {
				intent = new Intent(getActivity(), WebInfoActivity.class);
				intent.putExtra("url", home.getTarget());
				startActivity(intent);
			} else if ("url".equals(home.getAction())) {
				// Saved before the login check, so onActivityResult can open it once login returns
				// LOGIN_SUCCESS_RESULT.
				cacheUrl = home.getTarget();
				if (isUnLogin()) {
					Tips.tipShort(getActivity(), R.string.tip18);
					intent = new Intent();
					intent.setClass(getActivity(), RegVlidateActivity.class);
					startActivityForResult(intent, Constant.LOGIN_SUCCESS_RESULT);
				} else {
					if (!TextUtils.isEmpty(cacheUrl)) {
						intent = new Intent(getActivity(),
								WebInfoActivity.class);
						intent.putExtra("url", cacheUrl);
						startActivity(intent);
					}
				}
			}
		}
	}


	/*******
	 * @explain 车队跳转
	 * */
	public class myCarClick implements View.OnClickListener {
		/**
		 * Position of the tapped page in firstEntrys, or -1 for the placeholder.
		 */
		private int index;

		public myCarClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The network check comes before the throttle, so an offline tap only shows tip13 and
			// leaves lastClick unchanged.
			if (isNetworkConnected()) {
				if (System.currentTimeMillis() - lastClick >= 3000) {
					lastClick = System.currentTimeMillis();
					if (firstEntrys != null && index < firstEntrys.length) {
						HomeFirstEntry entry = firstEntrys[index];
						// The entry is dispatched as a HomeAction, with its cid as carId for the
						// order intent.
						HomeActionClick(entry,entry.getCid());
					} else {
						// 跳转个勒内容
						Intent intent = new Intent(getActivity(),
								CleanCarActivity.class);
						startActivity(intent);
					}
				}
			} else {
				Tips.tipShort(getActivity(), R.string.tip13);
			}
		}
	}

	/***
	 * @explain 主场景跳转
	 * */
	public class mySceneClick implements View.OnClickListener {
		private int index;

		public mySceneClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (isNetworkConnected()) {
				if (System.currentTimeMillis() - lastClick >= 3000) {
					lastClick = System.currentTimeMillis();
					// Uses the same shared lastClick throttle as the car pages and the title
					// buttons.
					if (actions != null && index < actions.length) {
						HomeAction action = actions[index];
						HomeActionClick(action,0);
					}
				}
			} else {
				Tips.tipShort(getActivity(), R.string.tip13);
			}
		}
	}

	/**
	 * 
	 * @explain viewPager 数据适配器
	 * 
	 * 
	 * */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads mViews at call time, so the count follows whatever reqCarList last assigned.
			return mViews.length;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged, which lets a rebuilt mViews replace the old pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The prebuilt page is added to the container and returned as its own key, which
			// isViewFromObject matches by identity.
			View mView = mViews[position];
			((ViewPager) container).addView(mView, 0);
			return mView;
		}

	}
}
