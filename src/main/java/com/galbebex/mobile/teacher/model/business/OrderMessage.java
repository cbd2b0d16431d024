/*
 * Maps one unread order notice to the OrderMessage table through xUtils annotations, keyed by
 * orderId and tagged with type, user and sid; only orderId can be read back.
 */
package com.galbebex.mobile.teacher.model.business;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 推送来的订单提醒（本地未读记录），打开订单后删除
 */
@Table(name = "OrderMessage")
public class OrderMessage {

	/**
	 * Not auto-incremented, so setOrderId must be called before the row is saved.
	 */
	@Id(column = "orderId")
	@NoAutoIncrement
	private String orderId;

	// 11 待付款、12 进行中、13 已完成
	@Column(column = "msgType")
	private String msgType;

	@Column(column = "userId")
	private String userId;

	@Column(column = "sid")
	private String sid;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
