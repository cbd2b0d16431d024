/*
 * Collects nine device, app and page strings through setters only; nothing in the class reads them
 * back, and unset fields stay null.
 */
package com.galbebex.mobile.teacher.model.statistic;

/**
 * 随请求头 log 上报的设备与页面统计
 */
public class StatisModel {

	private String mobile;
	private String appid;
	private String model;
	private String os;
	private String source;
	private String udid;
	private String uid;
	private String version;
	private String view;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setView(String view) {
		this.view = view;
	}
}
