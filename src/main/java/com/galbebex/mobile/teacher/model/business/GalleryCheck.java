/*
 * Describes one photo in a gallery list by id, url, selection type, list index and review-status
 * text.
 */
package com.galbebex.mobile.teacher.model.business;

/**
 * 相册里的一张照片：type 为 1 表示删除模式下被选中，index 为它在列表中的位置，status 为审核状态的文字
 */
public class GalleryCheck {

	private String id;
	private String url;
	private int type;
	private int index;
	private String status;

	public GalleryCheck(String id, String url, int type, int index, String status) {
		this.id = id;
		this.url = url;
		this.type = type;
		this.index = index;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	/**
	 * Only type and index have setters, so selection and position can change in place while id,
	 * url and status stay as constructed.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getStatus() {
		return status;
	}
}
