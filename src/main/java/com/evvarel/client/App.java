/*
 * Holds app-wide state for the client: a static reference to the running Application, the default
 * SharedPreferences, and the user's token, city and phone number. At startup it also tries to
 * install an HTTP response cache. The token, city-code and phone setters write straight through to
 * preferences. Their getters fall back to preferences whenever the in-memory value is empty.
 * Because `pref` and `mInstance` are assigned only in onCreate, every other method depends on
 * onCreate having run first.
 */
package com.evvarel.client;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evvarel.client.bean.CityBean;
import com.evvarel.client.config.ShareKeys;
import com.evvarel.lazy.BitmapManager;

import java.io.File;

public class App extends Application {
	/**
	 * Null until onCreate runs. After that it stays the single Application object for the process.
	 */
	private static App mInstance = null;

	@Override
	public void onCreate() {
		mInstance = this;
		
		try {
		    // The cache lives in an "http" folder under the app cache directory and is capped at
		    // 10 × 1024 × 1024 = 10,485,760 bytes.
		    File httpCacheDir = new File(getCacheDir(), "http");	
		    long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
			// installed by reflection so that a missing HttpResponseCache class does not break startup
			Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(
				null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
		    // Any failure here is printed and ignored, so startup continues without a cache. This
		    // covers a missing class or method and a failed call.
		    httpResponseCacheNotAvailable.printStackTrace();
		}
		
		// Must be set before any getter or setter below runs, since all of them read or write
		// through it.
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		// onDestory is called only when getInstance returns an instance.
		BitmapManager hehe = BitmapManager.getInstance();
		if (hehe != null) {
			hehe.onDestory();
		}
		super.onLowMemory();
	}
	
	public static App getInstance() {
		return mInstance;
	}
	
	public static SharedPreferences getSharedPreferences() {
		return pref;
	}

	private static SharedPreferences pref;
	
	private String token;
	private String cityCode;
	private String cityName;
	private String phoneNum;
	
	/**
	 * Reloads token, city code and phone from preferences. Their defaults are "", "131" and null.
	 * City name is not stored there, so it is not reloaded.
	 */
	public void initPref() {
		token = pref.getString("sp_name_login_token", "");
		cityCode = pref.getString(ShareKeys.sp_name_city_code, "131");
		phoneNum = pref.getString("mobile", null);
	}
	
	public void setToken(String token) {
		this.token = token;
		// commit writes synchronously, and its boolean result is ignored.
		pref.edit().putString("sp_name_login_token", token).commit();
	}
	
	public String getToken() {
		// An empty stored token leaves `token` empty, so preferences are read again on each call.
		if (TextUtils.isEmpty(token)) {
			token = pref.getString("sp_name_login_token", "");
		}
		return token;
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
		pref.edit().putString(ShareKeys.sp_name_city_code, cityCode).commit();
	}

	public String getCityCode() {
		if (TextUtils.isEmpty(cityCode)) {
			cityCode = pref.getString(ShareKeys.sp_name_city_code, "131");
		}
		return cityCode;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	/**
	 * City name is kept only in memory. When it is empty, a fixed default name is returned and
	 * remembered.
	 */
	public String getCityName() {
		if (TextUtils.isEmpty(cityName)) {
			cityName = "北京";
		}
		return cityName;
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		pref.edit().putString("mobile", phoneNum).commit();
	}

	public String getPhoneNum() {
		if (TextUtils.isEmpty(phoneNum)) {
			// The default is null, so callers can receive null.
			phoneNum = pref.getString("mobile", null);
		}
		return phoneNum;
	}
	
	private CityBean myLocCity;

	/**
	 * Built once from the current name and code. Later calls to setCityCode or setCityName do not
	 * change it until setmCity rebuilds it.
	 */
	public CityBean getmCity() {
		if (myLocCity == null) {
			myLocCity = new CityBean();
			myLocCity.setCity_name(getCityName());
			myLocCity.setCitycode(getCityCode());
		}
		return myLocCity;
	}

	public void setmCity() {
		myLocCity = new CityBean();
		myLocCity.setCity_name(getCityName());
		myLocCity.setCitycode(getCityCode());
	}
	
}
