/*
 * Pairs a picture address string with a numeric id. The id defaults to 0 until set, and nothing
 * links the two values.
 */
package com.galbebex.mobile.teacher.model.business;

public class PictureAddress {

	private String pictureAddress;
	private int pictureAddressId;

	public String getPictureAddress() {
		return pictureAddress;
	}

	public void setPictureAddress(String pictureAddress) {
		this.pictureAddress = pictureAddress;
	}

	public int getPictureAddressId() {
		return pictureAddressId;
	}

	public void setPictureAddressId(int pictureAddressId) {
		this.pictureAddressId = pictureAddressId;
	}

}
