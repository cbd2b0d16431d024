/*
 * Holds one system notice as plain fields with getters and setters, plus the id of the status bar
 * notification shown for it.
 */
package com.galbebex.mobile.teacher.model.business;

/**
 * 系统公告（本地表，按类名建表，列名即字段名）：isRead 为 "1" 已读，其他未读
 */
public class SystemMessage {

	private String id;

	private String userId;

	private String msgTitle;

	private String msgContent;

	private String senderName;

	private String sendTime;

	private String msgType;

	/**
	 * Kept as a string rather than a boolean; compare it with "1" to test whether the notice has
	 * been read.
	 */
	private String isRead;

	// 状态栏通知的id
	private int notificationId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * Named setRead but writes isRead; the string is stored as given, so passing "true" leaves the
	 * message counted as unread.
	 */
	public void setRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * Returns 0 until setNotificationId is called.
	 */
	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
}
