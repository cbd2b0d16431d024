/*
 * Carries one teaching location as an id, a display name and a full address, all fixed at
 * construction and only read afterwards; being Serializable lets it travel inside other serialized
 * objects.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 上课地点，随 TutorInfo 一起序列化；选定的地点随 Intent 返回约课页面
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;

	private String addressId;
	private String addressName;
	private String address;

	public Address(String addressId, String addressName, String address) {
		this.addressId = addressId;
		this.addressName = addressName;
		this.address = address;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getAddress() {
		return address;
	}
}
