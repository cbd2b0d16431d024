/*
 * Immutable pair of screen width and height in pixels, as created by BaseUtil.getScreenMessage.
 */
package com.galbebex.mobile.teacher.model.sys;

/**
 * 屏幕尺寸：宽、高（像素）
 */
public class ScreenMessage {

	private int width;
	private int height;

	public ScreenMessage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
