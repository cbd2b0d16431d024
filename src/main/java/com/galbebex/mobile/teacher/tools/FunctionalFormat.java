/*
 * Static string and date helpers with no shared state. trimHtmlTag chains replaceHtml, replaceTab,
 * replaceSpace and getChineseCharacter, so markup is reduced to its characters above code 255. The
 * other methods handle empty checks, padding, cutting, boolean text and SimpleDateFormat
 * formatting or parsing, each building its own formatter.
 */
package com.galbebex.mobile.teacher.tools;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: FunctionalFormat
 * @Description: 功能格式化
 */
public class FunctionalFormat {

	/**
	 * Tags go before whitespace so text on both sides of a tag joins, and the last filter drops
	 * ASCII letters and digits too; "<p>Hi 你好</p>" becomes "Hi你好" and then "你好".
	 */
	public static String trimHtmlTag(String content) {
		StringBuffer sb = new StringBuffer();
		String temp = replaceHtml(content);
		temp = replaceTab(temp);
		temp = replaceSpace(temp);
		temp = getChineseCharacter(temp, 1);
		sb.delete(0, sb.length());
		sb.append(temp.trim());
		return sb.toString();
	}

	/**
	 * flag 1 returns every char above 255 in order, any other flag the chars 0 to 255; "a中b" gives
	 * "中" for 1 and "ab" otherwise.
	 */
	public static String getChineseCharacter(String character, int flag) {
		String resultChinese = "";
		String resultEnglish = "";
		for (int i = 0; i < character.length(); i++) {
			if (character.charAt(i) >= 0 && character.charAt(i) <= 255)
				resultEnglish = resultEnglish + character.charAt(i);
			else
				resultChinese = resultChinese + character.charAt(i);
		}
		if (flag == 1)
			return resultChinese;
		else
			return resultEnglish;
	}

	/**
	 * 删除Html标签
	 */
	public static String replaceHtml(String character) {
		// The lazy pattern ends each match at the first '>', so "<b>x</b>" leaves "x"; '.' skips
		// line breaks, so a tag split across lines stays.
		return character.replaceAll("<.*?>", "");
	}

	/**
	 * 删除空白字符
	 */
	public static String replaceTab(String character) {
		// Java's \s covers only ASCII whitespace, which is why replaceSpace is still needed for
		// the full-width space.
		return character.replaceAll("\\s", "");
	}

	/**
	 * 删除空格
	 */
	public static String replaceSpace(String character) {
		// 删除全角空格
		return character.replaceAll("　", "");
	}

	/**
	 * 
	 * @MethodName : validateNull
	 * @Description : 验证字符串是否为空，unull true:null
	 */
	public static boolean validateNull(String args) {

		if (args == null || args.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @MethodName : changeNull
	 * @Description :字符转换null
	 */
	public static String changeNull(String args1, String args2) {

		// The text "null" in any letter case also counts as missing, so ("NULL", "-") returns "-".
		if (args1 == null || args1.length() == 0
				|| args1.equalsIgnoreCase("null")) {
			return args2;
		}
		return args1;
	}

	/* *************************************** 时间处理 ********************************************************* */
	@SuppressLint("SimpleDateFormat")
	public static String currentDate(String format, Date date) {
		// yyyy-MM-dd HH:mm:ss
		SimpleDateFormat ft = new SimpleDateFormat(format);
		String t = ft.format(date);
		return t;
	}

	public static String currentDate(String format, Timestamp timestamp) {
		// yyyy-MM-dd HH:mm:ss
		SimpleDateFormat ft = new SimpleDateFormat(format);
		String t = ft.format(timestamp);
		return t;
	}

	/**
	 * 
	 * @MethodName : rightPad
	 * @Description : 字符右补齐
	 */
	public static String rightPad(String args, int lenth) {

		// When args is already lenth or longer, p is zero or negative and args returns unchanged;
		// ("ab", 5) gives "ab" plus three spaces.
		int p = lenth - args.length();
		for (int i = 0; i < p; i++) {
			args = args + " ";
		}
		return args;
	}

	/**
	 * 
	 * @MethodName : interception
	 * @Description : 字符串截取
	 * @param start
	 *            TRUE 开始位置，FALSE 结尾方向
	 */
	public static String interception(String args, boolean start, int lenth) {
		// start true drops the first lenth chars, false the last lenth; "abcdef" with 2 gives
		// "cdef" or "abcd". A lenth above the length makes substring throw
		// StringIndexOutOfBoundsException.
		int len = args.length();
		int a = len - lenth; // 尾部索引
		if (start) {
			args = args.substring(lenth, len);
		} else {
			args = args.substring(0, a);
		}
		return args;
	}

	/**
	 * 
	 * @MethodName : replaceBoolean
	 * @Description : 字符（文本转换成 逻辑）
	 */
	public static boolean replaceBoolean(String args) {

		// Only exact lower-case "true" maps to true; "TRUE" gives false.
		if (args.equals("true")) {
			return true;
		}
		return false;
	}

	public static Date stringToDate(String datetime, String format) {
		// Concatenation turns null into "null", so only the empty string returns null; a null
		// datetime reaches parse and its exception is caught below.
		if (("" + datetime).equals("")) {
			return null;
		} else {
			if (format == null) {
				format = "yyyy-MM-dd";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date d1 = new Date();
			// d1 starts as the current time, so unparsable text returns now, not null.
			try {
				d1 = sdf.parse(datetime);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return d1;
		}
	}

	@SuppressWarnings("deprecation")
	public static void main(String[] args) {
		// Only prints sample formatting and Calendar arithmetic; the deprecated Date(String)
		// parser is why warnings are suppressed.
		Date date = new Date("2015-1-5 21:22");
		String dateString = null;
		SimpleDateFormat simpleDateFormat = null;

		simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss:SSS");
		dateString = simpleDateFormat.format(date);
		System.out.println(dateString);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		System.out.println("YEAR is = " + String.valueOf(year));

		int MONTH = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, hence the +1.
		System.out.println("MONTH is = " + (MONTH + 1));

		int WEEK = calendar.get(Calendar.DAY_OF_WEEK);
		System.out.println("WEEK is = " + WEEK);

		int DAY_OF_YEAR = calendar.get(Calendar.DAY_OF_YEAR);
		System.out.println("DAY_OF_YEAR is = " + DAY_OF_YEAR);

		int DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
		System.out.println("DAY_OF_MONTH = " + String.valueOf(DAY_OF_MONTH));

		calendar.add(Calendar.HOUR_OF_DAY, 3);
		int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);
		System.out.println("HOUR_OF_DAY + 3 = " + HOUR_OF_DAY);

		int MINUTE = calendar.get(Calendar.MINUTE);
		System.out.println("MINUTE = " + MINUTE);
		calendar.add(Calendar.MINUTE, 15);
		MINUTE = calendar.get(Calendar.MINUTE);
		System.out.println("MINUTE + 15 = " + MINUTE);
		
		calendar.add(Calendar.MINUTE, -30);
		MINUTE = calendar.get(Calendar.MINUTE);
		System.out.println("MINUTE - 30 = " + MINUTE);

		simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss:SS");
		dateString = simpleDateFormat.format(calendar.getTime());
		System.out.println(dateString);
		
		calendar.setTime(new Date());
		dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS")
				.format(calendar.getTime());
		System.out.println(dateString);

		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR, -5); // 现在时间前5个小时
		// Prints a negative, zero or positive number as start is before, equal to or after
		// calendar.
		System.out.println("时间比较："+start.compareTo(calendar));
		start.add(Calendar.HOUR, 7);
		System.out.println("时间比较："+start.compareTo(calendar));
		start.add(Calendar.HOUR, -2);
		System.out.println("时间比较："+start.compareTo(calendar));
	}

}
