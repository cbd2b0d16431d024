/*
 * Wraps an API reply; with no setters, fields are filled by deserialization, and datas stays an
 * untyped Object.
 */
package com.galbebex.mobile.teacher.model.business;

/**
 * 接口返回：code 为 "200" 表示成功，content 为提示，datas 为数据
 */
public class ResultModel {

	private String code;
	private String content;
	private Object datas;

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public Object getDatas() {
		return datas;
	}
}
