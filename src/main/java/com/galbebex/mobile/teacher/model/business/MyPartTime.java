package com.galbebex.mobile.teacher.model.business;

/**
 * 一天里的一个时间段，由 MyTime 按星期存放
 */
public class MyPartTime {
}
