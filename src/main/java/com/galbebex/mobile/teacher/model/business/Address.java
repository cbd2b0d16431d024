package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 上课地点，随 TutorInfo 一起序列化
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
}
