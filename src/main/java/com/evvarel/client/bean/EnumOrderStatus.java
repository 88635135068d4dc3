/*
 * Holds the order status codes and getStatus, which rewrites an OrderStatus in place. The status
 * code is replaced with a Chinese display label and the show flag is set. A null status, or a code
 * that matches none of the constants, leaves the object unchanged.
 */
package com.evvarel.client.bean;

import com.evvarel.client.module.user.bean.OrderStatus;

public class EnumOrderStatus {

	public static final String UNPAID = "unpaid";// 未支付
	public static final String NEED_REPLY = "need_reply";// 待回复
	public static final String READY_FOR_SERVICE = "ready_for_service";// 待服务
	public static final String SERVICING = "servicing";// 服务中
	public static final String NEED_COMMENT = "need_comment";// 需要评价
	public static final String CANCEL = "cancel";// 已经取消
	public static final String REFUND_CHECKING = "refund_checking";// 退款审核中
	public static final String REFUND_REJECTED = "refund_rejected";// 退款被驳回
	public static final String REFUND_COMPLETE = "refund_complete";// 退款完成
	/**
	 * These last four codes have no inline label but are still mapped in getStatus.
	 */
	public static final String COMMENTED = "commented";
	public static final String ARBITRATION = "arbitration";
	public static final String SERVICE_FAILED = "service_failed";
	public static final String COMPLAINTING = "complainting";
	/**
	 * Because the code is overwritten, a second call on the same object finds no match and changes
	 * nothing. show becomes true for need_comment, commented, the three refund states, arbitration
	 * and complainting, and false for the other six codes.
	 */
	public static void getStatus(OrderStatus status){
		if(status != null){
			if(UNPAID.equals(status.getStatus())){
				status.setStatus("待付款");
				status.setShow(false);
			}else if(NEED_REPLY.equals(status.getStatus())){
				status.setStatus("待响应");
				status.setShow(false);
			}else if(READY_FOR_SERVICE.equals(status.getStatus())){
				status.setStatus("准备服务");
				status.setShow(false);
			}else if(SERVICING.equals(status.getStatus())){
				status.setStatus("开始服务");
				status.setShow(false);
			}else if(NEED_COMMENT.equals(status.getStatus())){
				status.setStatus("待评价");
				status.setShow(true);
			}else if(COMMENTED.equals(status.getStatus())){
				status.setStatus("已评价");
				status.setShow(true);
			}else if(CANCEL.equals(status.getStatus())){
				status.setStatus("已取消");
				status.setShow(false);
			}else if(REFUND_CHECKING.equals(status.getStatus())){
				status.setStatus("退款审核中");
				status.setShow(true);
			}else if(REFUND_REJECTED.equals(status.getStatus())){
				status.setStatus("退款申请不通过");
				status.setShow(true);
			}else if(REFUND_COMPLETE.equals(status.getStatus())){
				status.setStatus("已退款");
				status.setShow(true);
			}else if(ARBITRATION.equals(status.getStatus())){
				status.setStatus("仲裁");
				status.setShow(true);
			}else if(SERVICE_FAILED.equals(status.getStatus())){
				status.setStatus("中断服务");
				status.setShow(false);
			}else if(COMPLAINTING.equals(status.getStatus())){
				status.setStatus("已投诉");
				status.setShow(true);
			}
		}
	}
}
