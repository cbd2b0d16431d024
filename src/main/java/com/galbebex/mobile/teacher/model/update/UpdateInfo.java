/*
 * Holds the latest version details with getters only; UpdateInfoParser fills the fields through
 * Gson, so field names must match the keys of the reply's datas object.
 */
package com.galbebex.mobile.teacher.model.update;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {

	private int versionCode;
	private String versionName;
	private String fileSize;
	// 更新说明，各行以 | 分隔
	private String description;
	private String url;
	private boolean forceUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}
}
