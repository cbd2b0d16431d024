/*
 * Declares an empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 教学经历、成功案例的一条说明，随 TutorInfo 一起序列化
 */
public class Explain implements Serializable {
	private static final long serialVersionUID = 1L;
}
