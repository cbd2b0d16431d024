/*
 * Serializable record of one payment: amount, state, a text word, transaction serial number and
 * pay time. Every field except word is an int.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

public class Pay implements Serializable{

	/**
	 * An int, so it holds whole numbers only; a fractional amount cannot be stored.
	 */
	private int mountOfMoney;
	private int state;
	private String word;
	/**
	 * An int, so it fits only values up to 2147483647; a longer serial number would not fit.
	 */
	private int transactionSerialNumber;
	/**
	 * An int as well, so the time is held as a single whole number and the class gives it no date
	 * meaning.
	 */
	private int payTime;
	private static final long serialVersionUID = 1L;
	public int getMountOfMoney() {
		return mountOfMoney;
	}
	public void setMountOfMoney(int mountOfMoney) {
		this.mountOfMoney = mountOfMoney;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getTransactionSerialNumber() {
		return transactionSerialNumber;
	}
	public void setTransactionSerialNumber(int transactionSerialNumber) {
		this.transactionSerialNumber = transactionSerialNumber;
	}
	public int getPayTime() {
		return payTime;
	}
	public void setPayTime(int payTime) {
		this.payTime = payTime;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
