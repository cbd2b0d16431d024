/*
 * Serializable record of one order. It holds tutor and student identity, order state, names,
 * prices and payment, timing, a refund flag, sales figures and a new-order prompt flag. The single
 * 23-argument constructor fills every value, and setters can replace each one afterwards. Money
 * amounts, hours, times and counts are kept as Strings, so any arithmetic or formatting is up to
 * the code that reads them.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

public class Order implements Serializable {
	/**
	 * Explicit serialization version; stored data is read back only when this value matches.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 老师姓名
	 */
	private String tutorName;
	/**
	 * 老师id
	 */
	private String tutorId;
	/**
	 * 学生姓名
	 */
	private String studentName;
	/**
	 * 学生手机号码
	 */
	private String studentMobile;
	/**
	 * 学生id
	 */
	private String studentId;
	/**
	 * 订单状态
	 */
	private int orderState;

	/**
	 * 订单名称
	 */
	private String orderName;
	/**
	 * 订单价格
	 */
	private String orderPrice;
	/**
	 * 订单描述
	 */
	private String orderDescription;
	/**
	 * 总金额
	 */
	private String amount;
	/**
	 * 课时数
	 */
	private String classHour;
	/**
	 * 实付款
	 */
	private String actualPayment;
	/**
	 * 购买时间
	 */
	private String buyTime;
	/**
	 * 订单id
	 */
	private String orderID;
	/**
	 * 老师头像地址
	 */
	private String pictureAddress;
	/**
	 * 是否可以退款
	 */
	private String isCanRefund;
	/**
	 * 订单剩余时间
	 */
	private String surplusTime;

	/**
	 * 订单号
	 */
	private String orderNumber;
	/**
	 * 课程主页对象 评价
	 */
	private String evaluate;
	/**
	 * 课程主页对象 销量
	 */
	private String sales;
	/**
	 * 累计营收
	 */
	private String salesMoney;
	/**
	 * 课时
	 */
	private String courseHour;
	/**
	 * 新订单是否提示
	 */
	private boolean isRed;

	/**
	 * Arguments are positional and most are Strings. Swapping two neighbours, such as orderPrice
	 * and orderDescription, still compiles but stores the values in the wrong fields, so callers
	 * must keep this exact order. No other constructor exists, so an Order cannot be created
	 * empty.
	 */
	public Order(String tutorName, String tutorId, String studentName,
			String studentMobile, String studentId, int orderState,
			String orderName, String orderPrice, String orderDescription,
			String amount, String classHour, String actualPayment,
			String buyTime, String orderID, String pictureAddress,
			String isCanRefund, String surplusTime, String orderNumber,
			String evaluate, String sales, String salesMoney,
			String courseHour, boolean isRed) {
		// Calls Object's constructor; it sets no fields.
		super();
		this.tutorName = tutorName;
		this.tutorId = tutorId;
		this.studentName = studentName;
		this.studentMobile = studentMobile;
		this.studentId = studentId;
		this.orderState = orderState;
		this.orderName = orderName;
		this.orderPrice = orderPrice;
		this.orderDescription = orderDescription;
		this.amount = amount;
		this.classHour = classHour;
		this.actualPayment = actualPayment;
		this.buyTime = buyTime;
		this.orderID = orderID;
		this.pictureAddress = pictureAddress;
		this.isCanRefund = isCanRefund;
		this.surplusTime = surplusTime;
		this.orderNumber = orderNumber;
		this.evaluate = evaluate;
		this.sales = sales;
		this.salesMoney = salesMoney;
		this.courseHour = courseHour;
		// The only field set through its setter; setRed just assigns, so the result is the same as
		// a direct assignment.
		this.setRed(isRed);
	}

	/**
	 * Returned as stored text; the class gives it no boolean meaning, and the caller decides how
	 * to read it.
	 */
	public String getIsCanRefund() {
		return isCanRefund;
	}

	public void setIsCanRefund(String isCanRefund) {
		this.isCanRefund = isCanRefund;
	}

	public String getPictureAddress() {
		return pictureAddress;
	}

	public void setPictureAddress(String pictureAddress) {
		this.pictureAddress = pictureAddress;
	}

	public String getTutorName() {
		return tutorName;
	}

	public void setTutorName(String tutorName) {
		this.tutorName = tutorName;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * A plain int with no range check; any state value is accepted.
	 */
	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	/**
	 * amount, orderPrice and actualPayment are independent Strings; nothing here checks that they
	 * agree or are numeric.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getClassHour() {
		return classHour;
	}

	public void setClassHour(String classHour) {
		this.classHour = classHour;
	}

	public String getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(String actualPayment) {
		this.actualPayment = actualPayment;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

	/**
	 * orderID and orderNumber are separate fields; setting one never changes the other.
	 */
	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	/**
	 * Kept as text; this class does not count it down or compare it with any clock.
	 */
	public String getSurplusTime() {
		return surplusTime;
	}

	public void setSurplusTime(String surplusTime) {
		this.surplusTime = surplusTime;
	}

	public String getTutorId() {
		return tutorId;
	}

	public void setTutorId(String tutorId) {
		this.tutorId = tutorId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getSalesMoney() {
		return salesMoney;
	}

	public void setSalesMoney(String salesMoney) {
		this.salesMoney = salesMoney;
	}

	/**
	 * courseHour and classHour are separate fields with separate accessors.
	 */
	public String getCourseHour() {
		return courseHour;
	}

	public void setCourseHour(String courseHour) {
		this.courseHour = courseHour;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * Bean-style boolean accessors: isRed and setRed describe a property named red.
	 */
	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean isRed) {
		this.isRed = isRed;
	}

	public String getStudentMobile() {
		return studentMobile;
	}

	public void setStudentMobile(String studentMobile) {
		this.studentMobile = studentMobile;
	}
}
