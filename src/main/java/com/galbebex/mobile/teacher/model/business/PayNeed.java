/*
 * Carries an order awaiting payment as four strings set once in the constructor and read through
 * getters. The price stays a string, so any arithmetic needs parsing by the caller. Serializable
 * with a fixed version id.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 待支付的订单：id、名称、描述、实付款，随 Intent 传给支付页面
 */
public class PayNeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderName;
	private String orderDescription;
	private String price;

	public PayNeed(String orderId, String orderName, String orderDescription, String price) {
		this.orderId = orderId;
		this.orderName = orderName;
		this.orderDescription = orderDescription;
		this.price = price;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public String getPrice() {
		return price;
	}
}
