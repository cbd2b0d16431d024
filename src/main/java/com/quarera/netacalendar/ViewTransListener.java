/*
 * Implementers receive top, bottom and boolean direction events through three callbacks.
 */
package com.quarera.netacalendar;

public interface ViewTransListener{
	/**
	 * 当前view转变至屏幕最顶端
	 */
	void isTop();
	/**
	 * 当前view转变至屏幕最低端
	 */
	void isBottom();
	/**
	 * 传递滚动方向
	 */
	void transToDir(boolean move);	
}
