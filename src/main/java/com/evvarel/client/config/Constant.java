/*
 * Holds process-wide values as static fields. Some are fixed codes and delays, and some are
 * mutable globals that any class can read and overwrite: the help flag, longitude and latitude,
 * and screen size.
 */
package com.evvarel.client.config;

public class Constant {
	public final static String CharsetName = "UTF-8";
	/***
	 * 判断是否显示干净车指南
	 */
	public static boolean isShowHelp = false;
	public static final int MARK_701 = 701;
	public static final int MARK_700 = 700;
	public static final int MARK_0 = 0;
	/**
	 * Despite the name, this value is -1.
	 */
	public static final int MARK_01 = -1;
	public static final int MARK_1 = 1;
	public static final int MARK_2 = 2;
	/***经度*/
	public static double Longi;
	/***纬度*/
	public static double Lati;
	//post延时时间
	public static final int POST_DELAY = 200;
	
	/**更新订单状态*/
	public static final int CHANGE_ORDER_COMMIT = 111;
	public static final int CHANGE_BUSINESS_BOOK = 112;
	/**订单交易成功*/
	public static final int ORDER_SUCCESS_RESULT = 113;
	/**登陆成功*/
	public static final int LOGIN_SUCCESS_RESULT = 114;
	// 屏幕分辨率
	public static int UI_HIGHT = 0;
	/**
	 * Both screen sizes stay 0 until something assigns them, so reading them earlier yields 0.
	 */
	public static int UI_WIDTH = 0;
}
