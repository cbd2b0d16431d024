/*
 * Holds one withdrawal record as nine values fixed at construction. State is exposed as the raw
 * int and money as a string, so mapping the state to text and parsing the amount are left to
 * callers.
 */
package com.galbebex.mobile.teacher.model.business;

/**
 * 提现记录；state 0：申请提现 1：提现中 2：提现成功 3：提现失败
 */
public class Withdraw {

	private String addTime;
	private String updateTime;
	private String payTime;
	private String serialNumber;
	private int state;
	private String payMethod;
	private String account;
	private String money;
	private String remark;

	/**
	 * Parameter order matches the field order: eight strings around one int in fifth place.
	 */
	public Withdraw(String addTime, String updateTime, String payTime, String serialNumber, int state,
			String payMethod, String account, String money, String remark) {
		this.addTime = addTime;
		this.updateTime = updateTime;
		this.payTime = payTime;
		this.serialNumber = serialNumber;
		this.state = state;
		this.payMethod = payMethod;
		this.account = account;
		this.money = money;
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getState() {
		return state;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public String getAccount() {
		return account;
	}

	public String getMoney() {
		return money;
	}

	public String getRemark() {
		return remark;
	}
}
