/*
 * Holds a discount package's id, lesson count and unit price as strings; with no constructor
 * arguments or setters, values arrive only through reflection-based mapping such as
 * deserialization.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 课程的优惠套餐：套餐 ID、课时数、单价，随 TutorPrice 一起序列化
 */
public class Preferential implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pid;
	private String duration;
	private String price;

	public String getPid() {
		return pid;
	}

	public String getDuration() {
		return duration;
	}

	public String getPrice() {
		return price;
	}
}
