/*
 * Static helpers: they parse region polygons from JSON, check phone and plate strings with
 * regexes, format a price divided by 100, build a loading dialog, and test whether a point lies
 * inside a polygon with a bounding box check followed by ray casting.
 */
package com.evvarel.client.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.evvarel.client.view.MyLoadDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
	public static ArrayList<ArrayList<LatLng>> getRegionListFromSP(String region)
			throws JSONException {
		// Returns null, not an empty list, for a null or empty string; malformed JSON throws
		// JSONException.
		if (TextUtils.isEmpty(region))
			return null;
		ArrayList<ArrayList<LatLng>> locations = new ArrayList<ArrayList<LatLng>>();
		JSONArray arr = new JSONArray(region);
		LatLng location;
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			JSONArray locs = arr.getJSONArray(i);
			int size = locs.length();
			ArrayList<LatLng> list = new ArrayList<LatLng>();
			for (int k = 0; k < size; k++) {
				String[] loc_str = locs.getString(k).split(",");
				// Each point string holds longitude first, so "120.5,30.2" becomes LatLng(30.2,
				// 120.5); a string without a comma throws.
				location = new LatLng(Double.parseDouble(loc_str[1]), Double.parseDouble(loc_str[0]));
				list.add(location);
			}
			locations.add(list);
		}
		return locations;
	}

	/**
	 * 手机号码验证
	 */
	public static boolean isMobileRight(String mobile) {

		String reg = "^[1]([358][0-9]{1}|59|58|88|89)[0-9]{8}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(mobile);
		// The anchors make find match the whole string: 1, then a second digit of 3, 5 or 8, then
		// nine digits, eleven in all.
		return m.find();
	}

	/**
	 * 车牌号验证
	 */
	public static boolean isCarNumRight(String carnum) {
		String reg = "^[\\u4e00-\\u9fa5]{1}[A-Za-z]{1}[A-Za-z_0-9]{5}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(carnum);
		// Exactly one CJK character, one Latin letter and five letters, digits or underscores,
		// seven characters in all.
		return m.find();
	}

	public static MyLoadDialog createProgressDialog(final Context context) {
		MyLoadDialog pd = new MyLoadDialog(context);
		return pd.createProgressDialog(context, null);
	}

	public static String parsePrice(String price) {
		double iPri = 0;
		try {
			// A null or non-numeric price is logged and treated as 0, giving "0.00"; "1234" gives
			// "12.34".
			iPri = Double.parseDouble(price);
		} catch (Exception e) {
			e.printStackTrace();
		}
		double dPri = iPri / 100;
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(dPri);
	}
	
	public static boolean rectHaveDot(LatLng mLocaton,ArrayList<LatLng> locations){
		if(mLocaton!=null){
		    double lat = mLocaton.latitude;
		    double lon = mLocaton.longitude;
		    LatLng location = locations.get(0);
		    double mid_lon_;
		    double mid_lat_;
		    double min_lon_ = location.longitude;
	        double max_lat_ = location.latitude;
	        double min_lat_ = location.latitude;
	        double max_lon_ = location.longitude;
	        for (LatLng tmpLocation :  locations) {
	            mid_lon_ = tmpLocation.longitude;
	            mid_lat_ = tmpLocation.latitude;
	            if (min_lon_ > mid_lon_)
					min_lon_ = mid_lon_;
	            if (min_lat_ > mid_lat_)
					min_lat_ = mid_lat_;
	            if (max_lat_ < mid_lat_)
					max_lat_ = mid_lat_;
	            if (max_lon_ < mid_lon_)
					max_lon_ = mid_lon_;
	        }
	        boolean flag = false;        
	        if (lon >= min_lon_&& lon <= max_lon_&& lat >= min_lat_&& lat <= max_lat_) {
                // Starting j at the last vertex pairs it with vertex 0, which closes the polygon.
                int j = locations.size() -1;  
                for (int i = 0, len = locations.size(); i < len; i++) { 
                	LatLng iLocation = locations.get(i);
                    double iLat = iLocation.latitude;  
                    double iLon = iLocation.longitude;  
                    
                	LatLng jLocation = locations.get(j);
                    double jLat = jLocation.latitude;  
                    double jLon = jLocation.longitude;  
                    
                    // Each edge that straddles the point's latitude is interpolated to its
                    // crossing longitude. A crossing east of the point toggles flag, so an odd
                    // count means inside.
                    if ((iLat > lat) != (jLat > lat) && (lon  < (lat  - iLat) * (jLon -iLon)/(jLat  - iLat) + iLon )){  
                    	if (flag) {
				            flag = false;
				        } else {
				            flag = true;
				        }
                    }  
                    j = i;  
                }  
	        }        
	        return flag;    
		}
		// A null point is never inside.
		return false;
	}
}
