/*
 * Declares an empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 上课视频，随 TutorInfo 一起序列化
 */
public class VideoAddress implements Serializable {
	private static final long serialVersionUID = 1L;
}
