/*
 * Holds the key names used for SharedPreferences entries. CleanCarHelpActivity, for example, reads
 * insurance_tip_url and writes sp_show_clean_car_remaind through these constants. A constant's
 * name can differ from the key it stores, as the mobile number key does.
 */
package com.evvarel.client.config;

public class ShareKeys {
	public static final String treasure_box_url = "treasure_box_url";
	public static final String about_us_url = "about_us_url";
	public static final String insurance_tip_url = "insurance_tip_url";
	/***
	 * 下载二维码图片地址
	 */
	public static final String download_qr_code = "download_qr_code";
	/***登陆的手机号*/
	public static final String sp_mobile_number = "mobile";
	/**显示帮助*/
	public static final String sp_show_clean_car_remaind = "sp_show_clean_car_remaind";
	//登录信息
	public static final String sp_name_login_token = "sp_name_login_token";
	/**
	 * Non-final, like sp_name_city_code and lastGetTime, so reassigning it changes which
	 * preference entry all later reads and writes use.
	 */
	public static String sp_name_region = "sp_name_region";
	
	public static String sp_name_city_code = "sp_name_city_code";
	//main_data
	public static final String main_date = "main_date";
	public static final String main_date_ad = "main_date_ad";
	public static final String main_date_icon = "main_date_icon";

	public static String lastGetTime="wel_last_time";
}
