/*
 * Splash screen that turns on push, asks for a single location fix, stores the resolved city and
 * coordinates in shared app state, then sends the welcome HTTP request and moves to the home
 * screen when it answers. onCreate starts the chain through branchData. The location callback
 * calls getNewsFromNet once, guarded by isGetLoction, and the task's result callback opens
 * HomeActivity and finishes this activity. A null or unusable fix still leads on to the network
 * call.
 */
package com.evvarel.client.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.message.PushAgent;
import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.util.Tips;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpWelcomeAsyncTask;

public class WelcomeActivity extends BaseClientActivity{
	
	private LocationClient mLocClient;
	/**
	 * Set after the first callback so that a repeated location delivery does not start a second
	 * welcome request and a second HomeActivity.
	 */
	private boolean isGetLoction = false;//是否已经定位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		//umeng
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
        
        // Shows the app name as a short tip only when the configured base URL starts with the test
        // prefix.
        if(Configure.baseurl.startsWith("http://test1")){
        	Tips.tipShort(this, R.string.app_name);
        }
		branchData();
	}
	
	private void branchData(){
		//先定位城市
		mLocClient = new LocationClient(this) ;
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){
					// The client is stopped as soon as any non-null result arrives, whatever its
					// type.
					mLocClient.stop();
					// City and coordinates are saved only for this location type; any other type
					// leaves the earlier App and Constant values in place.
					if(location.getLocType() == 161){
						if(!TextUtils.isEmpty(location.getCity())){
							// Strips the 市 character, so a city of 北京市 is stored as 北京.
							App.getInstance().setCityName(location.getCity().replace("市", ""));
						}
						if(TextUtils.isEmpty(location.getCityCode())){
							// Falls back to the fixed code 131 when the fix carries no city code.
							App.getInstance().setCityCode("131");
						}else{
							App.getInstance().setCityCode(location.getCityCode());
						}
						App.getInstance().setmCity();
						Constant.Lati = location.getLatitude();
						Constant.Longi = location.getLongitude();
					}
				}
				if(!isGetLoction){
					getNewsFromNet();
					isGetLoction = true;
				}
			}
			
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		// A span of 0 asks for one fix rather than periodic updates.
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 从网络上获取信息
	 */
	private void getNewsFromNet(){
		// Both stay null if the package lookup throws, and are passed to the task anyway.
		String channel_name = null;
		String versionName = null;
		PackageManager packageManage = getPackageManager();
		try {
		  
			ApplicationInfo appInfo = packageManage.getApplicationInfo(  
					getPackageName(), PackageManager.GET_META_DATA);  
			// The channel is read from the UMENG_CHANNEL meta-data entry of the application.
			channel_name = appInfo.metaData.getString("UMENG_CHANNEL");
			PackageInfo packageInfo = packageManage.getPackageInfo(  
					getPackageName(), PackageManager.GET_CONFIGURATIONS);  
			versionName=packageInfo.versionName;//获取版本名
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// HomeSecondAdapter reads this width when it is constructed. A lookup failure above
			// skips these lines and leaves the screen size unset.
			Constant.UI_WIDTH = mDisplayMetrics.widthPixels;
			Constant.UI_HIGHT = mDisplayMetrics.heightPixels;
		  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();  
		}

		// The result string is not inspected: any answer opens HomeActivity. Parameters are sent
		// in channel, version order.
		new HttpWelcomeAsyncTask(new HttpResultListener() {

			@Override
			public void onResult(String result) {
				Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
				startActivity(intent);
				if(Build.VERSION.SDK_INT >= 5){
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
				// Finishing takes the splash off the back stack, so Back from the home screen does
				// not return here.
				finish();
			}
		}).execute(new String[] {channel_name,versionName});
	}
}
