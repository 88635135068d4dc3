/*
 * Builds the backend endpoint URLs by appending fixed paths to one base URL. The base comes from
 * the system property "backend.baseurl", with a built-in default when it is unset. Every constant
 * is a plain string, computed once when the class initializes. The property must therefore be set
 * before this class is first used. Many URLs end in "?token=" so a caller can append the token
 * value directly, while the rest end at the path with no query string.
 */
package com.evvarel.client.config;

public class Configure {
	/**
	 * Not final, so it can be reassigned, but the final URLs below were already concatenated from
	 * its value at class initialization and keep the old base.
	 */
	public static String baseurl=System.getProperty("backend.baseurl", "http://api.backend.example/svc/api");
	/*************注册用户发送手机验证码*****************************/
	public static final String url_register_send_code = baseurl + "/user/regist_send_code";
	/**************注册验证手机号和验证码****************************/
	public static final String url_register_validate_phone = baseurl +"/user/client_login";
	/**
	 * The trailing "?token=" means the token string is concatenated right after it, and any
	 * further parameters would need a leading "&".
	 */
	public static final String url_modify_my_car = baseurl +"/user/modify_my_car?token=";
	public static final String url_add_my_car = baseurl +"/user/add_my_car?token=";
	/**
	 * Unlike the modify and add car URLs around it, this one carries no token query string.
	 */
	public static final String url_delete_my_car = baseurl +"/user/delete_my_car";
	public static final String url_my_car_list = baseurl +"/user/my_car_list?token=";
	public static final String url_car_type_get = baseurl +"/car_type/get?token=";
	public static final String url_get_me = baseurl +"/user/get_me";
	/**************登陆*****************************************/
	public static final String url_login =baseurl +"/user/login";
	/**************城市*****************************************/
	public static final String url_city_list =baseurl +"/region/get_cities";
	/**************预约*****************************************/
	public static final String url_comfirm_to_store_order =baseurl +"/order/comfirm_to_store_order";
	/**************订单*****************************************/
	public static final String url_my_list =baseurl +"/order/my_list?token=";
	/*************取消订单******************************************/
	public static final String url_cancel =baseurl +"/order/cancel?token=";
	//到店付款
	public static final String url_order_add_to_store =baseurl +"/order/add_to_store";
	//到店扫描
	public static final String url_pay_code =baseurl +"/order/xiangcode_check?token=";
	/**
	 * Follows the same "?token=" convention as the other order URLs, so the token is appended
	 * directly to the end.
	 */
	public static final String url_pay =baseurl +"/order/pay?token=";
	//评价
	public static final String url_comment =baseurl +"/order/comment?token=";
	//退款申请
	public static final String url_order_refund =baseurl +"/order/refund?token=";
	//投诉
	public static final String url_order_complaint =baseurl +"/order/complaint?token=";
	/***************区域********************************************/
	public static final String url_get_region =baseurl +"/region/get_region";
	/***************商家******************************************/
	public static final String url_shop_list =baseurl +"/shop/list";
	//搜索店铺
	public static final String url_shop_search =baseurl +"/shop/search";
	/***************获取商家详细信息*******************************************/
	public static final String url_shop_get =baseurl +"/shop/get";
	//获取商家自身信息
	public static final String url_shop_get_me =baseurl +"/shop/get_me";
	/***************获取预约页面所需数据******************************************/
	public static final String url_get_pre_data =baseurl +"/order/get_pre_data?token=";
	/***************获取对应的单独订单*******************************************/
	public static final String url_order_get =baseurl +"/order/get?token=";
	//到店付订单
	public static final String url_add_on_site =baseurl +"/order/add_on_site?token=";
	/***************上传文件*******************************************/
	public static final String url_upload_file =baseurl +"/helper/upload_file";
	/**
	 * Lives under the same /helper path as upload_file and const_strings, but only this helper URL
	 * expects a token.
	 */
	public static final String url_check_update =baseurl +"/helper/check_update?token=";
	//获取常量
	public static final String url_const_string =baseurl +"/helper/const_strings";
	/**
	 * The comment list sits under the /shop path yet still takes a token, unlike the shop list,
	 * search and get URLs.
	 */
	public static final String url_comment_list = baseurl +"/shop/comment_list?token=";
	public static final String url_shop_bookmark =baseurl +"/shop/bookmark?token=";
	public static final String url_shop_bookmark_list =baseurl +"/shop/bookmark_list?token=";
	//获取套餐列表
	public static final String url_front =baseurl +"/combo/front2?token=";
	//刷新套餐
	public static final String url_refresh =baseurl +"/combo/refresh?token=";
	//发现列表
	public static final String get_discovery =baseurl +"/ad/get_discovery?token=";
	/**
	 * The only URL under the /statics path, and its constant name is upper case unlike the others.
	 */
	public static final String LOG_NOT_SERVICE = baseurl +"/statics/log_not_service_address?token=";
}
