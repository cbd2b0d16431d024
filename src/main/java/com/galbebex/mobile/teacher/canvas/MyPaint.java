/*
 * Lays out a teacher's weekly timetable as a grid and paints it onto an Android canvas.
 * TeacherTime records are sorted by state into five lists of {week, start slot, length} triples.
 * The static isCan, teacherTimeIndex and partTimeIndex grids record, for each half-hour cell,
 * which records cover it. Those statics are shared by every instance and are replaced on each
 * construction or DoMyPaint call. set, nextWeek and lastWeek choose the Monday-to-Sunday week
 * whose date labels are shown. doPaint builds the scrolling body drawable and doPaint2 the fixed
 * header layer; doPaint must run first because it computes bitmapHight, which doPaint2 only reads.
 */
package com.galbebex.mobile.teacher.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galbebex.mobile.teacher.model.business.PartTime;
import com.galbebex.mobile.teacher.model.business.TeacherTime;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 画日历选择框
 */
public class MyPaint {
	/**
	 * Each list holds int[3] triples {week 1..7, start slot, length in slots} built by getInt,
	 * where a slot is half an hour counted from 07:00. The five lists receive states 0, 1, 2, 3
	 * and 4 in their order of declaration.
	 */
	private List<int[]> timeList1 = new ArrayList<int[]>();// 未设置
	private List<int[]> timeList2 = new ArrayList<int[]>();// 已有
	private List<int[]> timeList3 = new ArrayList<int[]>();// 我的
	private List<int[]> timeList4 = new ArrayList<int[]>();// 可用
	private List<int[]> timeList5 = new ArrayList<int[]>();// 教室满
	/**
	 * Column header dates in MM-dd form, filled by set; index 0 stays empty because column 0 holds
	 * the hour labels.
	 */
	private String[] strList = new String[8];
	/**
	 * Indexed like strList, so header column i shows strList[i] above strList2[i].
	 */
	private String[] strList2 = { "", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六", "星期日" };
	// 今天时处于周几 0为未设置 1为星期一
	private int today = 0;
	/**
	 * Any date inside the week currently shown; nextWeek and lastWeek move it by seven days.
	 */
	private Date nowDate;
	// 宫格数
	public final static int cross = 8;
	// 纵向1格为半小时
	public final static int longitudinal = 33;
	/**
	 * Number of rows that fit in the view height. When it is below longitudinal, doPaint scales
	 * bitmapHight up so the grid is taller than the view. The value 13 also turns off the grey
	 * body background in mydraw.
	 */
	public static int longitudinalshow = longitudinal;

	/**
	 * Per cell [day 0..6][slot 0..31]. True only where a state 3 record covers the cell and no
	 * record of another state later set it back to false.
	 */
	public static boolean[][] isCan = new boolean[7][32];
	// 每一格小时所对应的teacherTime的Index
	public static List<Integer>[][] teacherTimeIndex = new ArrayList[7][32];
	// 每一格小时所对应的teacherTime中选中的partTime的Index
	public static List<Integer>[][] partTimeIndex = new ArrayList[7][32];
	/**
	 * teacherTimeIndex and partTimeIndex are filled in step, so position n of both lists in one
	 * cell names one PartTime of one TeacherTime in this list. Only records with states other than
	 * 3 are indexed.
	 */
	public static List<TeacherTime> listTeacherTime = new ArrayList<TeacherTime>();// TeacherTime

	/**
	 * Height of the full grid in pixels; one row is bitmapHight / longitudinal, truncated.
	 */
	public static int bitmapHight;// 日历控件的实际高度
	/**
	 * Vertical offset added to body blocks and hour labels, but not to the header row or today's
	 * column fill.
	 */
	public static int offY;// 日历控件的实际离Y轴的偏移量

	/**
	 * Classifies the records in two passes. State 3 records first mark their cells available; then
	 * every other listed state clears isCan on its cells and records its indexes, so a cell
	 * covered by both ends up unavailable whatever the list order. Finally shows the week
	 * containing the current date.
	 */
	public MyPaint(List<TeacherTime> listTeacherTime) {
		isCan = new boolean[7][32];
		teacherTimeIndex = new ArrayList[7][32];
		partTimeIndex = new ArrayList[7][32];
		// Assigns the shared static, so every MyPaint instance sees the list passed last.
		this.listTeacherTime = listTeacherTime;// 数据初始化
		for (int i = 0; i < listTeacherTime.size(); i++) {
			switch (listTeacherTime.get(i).getState()) {
			case 3:
				getInt(listTeacherTime.get(i), timeList4, true, i);
				break;
			}
		}
		for (int i = 0; i < listTeacherTime.size(); i++) {
			switch (listTeacherTime.get(i).getState()) {
			case 0:
				getInt(listTeacherTime.get(i), timeList1, false, i);
				break;
			case 1:
				getInt(listTeacherTime.get(i), timeList2, false, i);
				break;
			case 2:
				getInt(listTeacherTime.get(i), timeList3, false, i);
				break;
			case 4:
				getInt(listTeacherTime.get(i), timeList5, false, i);
				break;
			default:
				break;
			}
		}
		set(new Date());
	}

	/**
	 * 设置日期
	 */
	public void set(Date date) {
		nowDate = date;
		// 获取当前周的具体日期
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Moves to the Monday of the week (Monday to Sunday) the date falls in. The six adds that
		// follow then give Tuesday through Sunday.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置成每周的第一天为星期一

		Date date1 = c.getTime();
		c.add(Calendar.DATE, 1);
		Date date2 = c.getTime();

		c.add(Calendar.DATE, 1);
		Date date3 = c.getTime();

		c.add(Calendar.DATE, 1);
		Date date4 = c.getTime();

		c.add(Calendar.DATE, 1);
		Date date5 = c.getTime();

		c.add(Calendar.DATE, 1);
		Date date6 = c.getTime();

		c.add(Calendar.DATE, 1);
		Date date7 = c.getTime();

		strList = new String[cross];
		// Compares only month and day against the real current date, not nowDate. If today is the
		// Thursday of the shown week, strList[4] matches and today becomes 4.
		Date now = new Date();
		String currentDate = FunctionalFormat.currentDate("MM-dd", now);// 今天的日期的数据格式
		// Reset first, so a week that does not contain today leaves it at 0, which
		// paintFillAndString reads as no highlight.
		today = 0;
		strList[0] = "";
		strList[1] = FunctionalFormat.currentDate("MM-dd", date1);
		if (currentDate.equals(strList[1])) {
			today = 1;
		}
		strList[2] = FunctionalFormat.currentDate("MM-dd", date2);
		if (currentDate.equals(strList[2])) {
			today = 2;
		}
		strList[3] = FunctionalFormat.currentDate("MM-dd", date3);
		if (currentDate.equals(strList[3])) {
			today = 3;
		}
		strList[4] = FunctionalFormat.currentDate("MM-dd", date4);
		if (currentDate.equals(strList[4])) {
			today = 4;
		}
		strList[5] = FunctionalFormat.currentDate("MM-dd", date5);
		if (currentDate.equals(strList[5])) {
			today = 5;
		}
		strList[6] = FunctionalFormat.currentDate("MM-dd", date6);
		if (currentDate.equals(strList[6])) {
			today = 6;
		}
		strList[7] = FunctionalFormat.currentDate("MM-dd", date7);
		if (currentDate.equals(strList[7])) {
			today = 7;
		}
	}

	/**
	 * 下一周
	 */
	public void nextWeek() {
		Calendar c = Calendar.getInstance();
		c.setTime(nowDate);
		// Moving nowDate by a week and calling set recomputes all seven labels and the today
		// marker.
		c.add(Calendar.DATE, 7);// 加7天就得下一周
		nowDate = c.getTime();
		set(nowDate);
	}

	/**
	 * 上一周
	 */
	public void lastWeek() {
		Calendar c = Calendar.getInstance();
		c.setTime(nowDate);
		c.add(Calendar.DATE, -7);// 减7天就得上一周
		nowDate = c.getTime();
		set(nowDate);
	}

	/**
	 * 根据传入的周几，返回具体日期
	 * 
	 * @param week
	 * @return
	 */
	public Date getWeekDay(int week) {
		// Uses the same Monday snap as set, then adds week - 1 days, so week 3 gives the Wednesday
		// of the shown week. The week == 1 branch gives the same result as adding zero.
		Calendar c = Calendar.getInstance();
		c.setTime(nowDate);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置成每周的第一天为星期一
		Date date1 = null;
		if (week == 1) {
			date1 = c.getTime();
		} else {
			int j = week - 1;
			c.add(Calendar.DATE, j);
			date1 = c.getTime();
		}
		return date1;
	}

	/**
	 * 返回指定日期的空白时间段
	 * 
	 * @return
	 */
	public String getFreeTime(int week) {
		// Builds a text list of the state 3 slots for one weekday (1 = Monday), and returns null
		// when none match.
		String str = null;
		String str2 = "";
		for (int i = 0; i < timeList4.size(); i++) {
			int intweek = timeList4.get(i)[0];
			if (intweek == week) {
				// Each slot is written as a leading comma, start, dash, end and a trailing space,
				// and the first comma is cut off at the end. Slot {2, 4, 2} asked for week 2 gives
				// ",09:00-10:00 " and the result "09:00-10:00 ".
				str2 = str2 + ",";
				str2 = str2 + getTime(timeList4.get(i)[1]) + "-";
				str2 = str2
						+ getTime(timeList4.get(i)[1] + timeList4.get(i)[2])
						+ " ";
			}
		}
		if (str2.length() > 0) {
			str = str2.substring(1, str2.length());
		}
		return str;
	}

	/**
	 * 转换时间（数字模式转时间字符串）
	 * 
	 * @return
	 */
	private String getTime(int time) {
		// Turns a slot index into zero-padded HH:mm: even slots are on the hour, odd ones half
		// past, and slot / 2 hours are added to 07:00. Slot 5 gives 09:30, slot 26 gives 20:00.
		String str2 = null;
		if (time % 2 == 0) {
			str2 = "00";
		} else {
			str2 = "30";
		}
		String str = "";
		// 小时不足两位时补0
		if ((time / 2 + 7) > 9) {
			str += (time / 2 + 7);
		} else {
			str += "0" + (time / 2 + 7);
		}
		String str3 = str + ":" + str2;
		return str3;
	}

	/**
	 * 用于根据获取的数据重新绘制控件数据
	 * 
	 * @param listTeacherTime
	 */
	public void DoMyPaint(List<TeacherTime> listTeacherTime) {
		// Same classification as the constructor, but on fresh lists and fresh static grids, and
		// without calling set, so the week shown and its labels are kept.
		timeList4 = new ArrayList<int[]>();
		timeList1 = new ArrayList<int[]>();
		timeList2 = new ArrayList<int[]>();
		timeList3 = new ArrayList<int[]>();
		timeList5 = new ArrayList<int[]>();
		
		isCan = new boolean[7][32];
		teacherTimeIndex = new ArrayList[7][32];
		partTimeIndex = new ArrayList[7][32];
		MyPaint.listTeacherTime = listTeacherTime;
		for (int i = 0; i < listTeacherTime.size(); i++) {
			switch (listTeacherTime.get(i).getState()) {
			case 3:
				getInt(listTeacherTime.get(i), timeList4, true, i);
				break;
			}
		}
		for (int i = 0; i < listTeacherTime.size(); i++) {
			switch (listTeacherTime.get(i).getState()) {
			case 0:
				getInt(listTeacherTime.get(i), timeList1, false, i);
				break;
			case 1:
				getInt(listTeacherTime.get(i), timeList2, false, i);
				break;
			case 2:
				getInt(listTeacherTime.get(i), timeList3, false, i);
				break;
			case 4:
				getInt(listTeacherTime.get(i), timeList5, false, i);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns each PartTime of one record into a {week, start slot, length} triple and marks or
	 * clears isCan on the covered cells. For records that are not available, it also appends this
	 * record's index and the PartTime's index to each covered cell. Every triple is added to list
	 * even when some of its cells fall outside the grid.
	 */
	private void getInt(TeacherTime teacherTime, List<int[]> list,
			boolean isCan, int teacherTimeIndex) {
		for (int i = 0; i < teacherTime.getPartTimeList().size(); i++) {
			int[] a = new int[3];
			a[0] = teacherTime.getWeek();
			Date d1 = FunctionalFormat.stringToDate(((PartTime) teacherTime
					.getPartTimeList().get(i)).getStartTime(),
					"yyyy-MM-dd HH:mm");
			Date d2 = FunctionalFormat.stringToDate(((PartTime) teacherTime
					.getPartTimeList().get(i)).getEndTime(), "yyyy-MM-dd HH:mm");
			// Only the part of the span below one day counts, since hours come from diff modulo
			// 86400 seconds; for 09:30 to 11:00, diff is 5400, hours 1, minutes 30. The start slot
			// a[1] is hour * 2 - 14, plus one for half past or later, so 09:30 gives 5 and 07:00
			// gives 0.
			long diff = (d2.getTime() - d1.getTime()) / 1000;
			long hours = (diff % (60 * 60 * 24) / (60 * 60));
			long minutes = (diff % (60 * 60) / 60);
			// 计算二维数组对应数值
			a[1] = Integer.parseInt(FunctionalFormat.currentDate("HH", d1)) * 2
					- 14 + Integer.parseInt(FunctionalFormat.currentDate("mm",
					d1)) / 30;
			// Length in half-hour slots, with leftover minutes rounded down: 1 hour 30 minutes
			// gives 3, 45 minutes gives 1.
			a[2] = (int) (hours) * 2 + (int) (minutes / 30);
			// 判断时间是否在选择盒里
			for (int j = 0; j < a[2]; j++) {
				// 判断时间是否合法
				if (a[0] - 1 >= 0 && a[0] - 1 < MyPaint.isCan.length
						&& a[1] + j >= 0
						&& a[1] + j < MyPaint.isCan[a[0] - 1].length) {
					// isCan here is the boolean parameter, which hides the static grid; the grid
					// is reached through MyPaint.isCan. The check above keeps the day in 0..6 and
					// the slot in 0..31.
					if (isCan) {
						MyPaint.isCan[a[0] - 1][a[1] + j] = true;
					} else {
						MyPaint.isCan[a[0] - 1][a[1] + j] = false;
						// Both index lists are created together on a cell's first hit and appended
						// together, so they always have equal lengths.
						if (MyPaint.teacherTimeIndex[a[0] - 1][a[1] + j] == null) {
							MyPaint.teacherTimeIndex[a[0] - 1][a[1] + j] = new ArrayList<Integer>();
							MyPaint.partTimeIndex[a[0] - 1][a[1] + j] = new ArrayList<Integer>();
							MyPaint.teacherTimeIndex[a[0] - 1][a[1] + j].add(teacherTimeIndex);
							partTimeIndex[a[0] - 1][a[1] + j].add(i);
						} else {
							MyPaint.teacherTimeIndex[a[0] - 1][a[1] + j].add(teacherTimeIndex);
							partTimeIndex[a[0] - 1][a[1] + j].add(i);
						}
					}
				} else {
					// A cell out of range is only logged and skipped; the other cells of the same
					// triple are still handled.
					System.out.println("时间违法");
				}
			}
			list.add(a);
		}
	}

	/**
	 * 用于控制滑动，生成左、中、右三屏内容的Drawable
	 * 
	 * @param paint
	 * @param viewTest
	 * @param _offX
	 * @return
	 */
	public Drawable doPaint(final Paint paint, final View viewTest,
			final int _offX) {
		// Multiplies before dividing to keep precision. With a 660 px view and longitudinalshow
		// 13, bitmapHight is 660 * 33 / 13 = 1675; with the default 33 it equals the view height.
		bitmapHight = viewTest.getHeight() * longitudinal / longitudinalshow;
		// Draws three panels one view width apart, so a horizontal drag can show neighbouring
		// weeks. Only the middle one gets isTime true and carries content; the side panels show
		// only the white background.
		Drawable drawable = new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				// 向左移动的bitmap
				mydraw(paint, canvas, viewTest, _offX - viewTest.getWidth(),
						false);
				// 正中间bitmap
				mydraw(paint, canvas, viewTest, _offX, true);
				// 向右移动的bitmap
				mydraw(paint, canvas, viewTest, _offX + viewTest.getWidth(),
						false);
			}
		};
		return drawable;
	}
	
	/**
	 * Header counterpart of doPaint, drawing mydraw2 at the same three offsets. It does not
	 * compute bitmapHight, so it uses the value last set by doPaint.
	 */
	public Drawable doPaint2(final Paint paint, final View viewTest,
			final int _offX) {
		Drawable drawable = new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				// 向左移动的bitmap
				mydraw2(paint, canvas, viewTest, _offX - viewTest.getWidth(),
						false);
				// 正中间bitmap
				mydraw2(paint, canvas, viewTest, _offX, true);
				// 向右移动的bitmap
				mydraw2(paint, canvas, viewTest, _offX + viewTest.getWidth(),
						false);
			}
		};
		return drawable;
	}

	public void mydraw(Paint paint, Canvas canvas, View viewTest, int _offX,
			boolean isTime) {
		// 根据传入的组件数目设置文字大小
		int fontSize = getFontSize(viewTest);
		paint.setTextSize(fontSize);
		// 填充本周空闲的区域
		Render.drawFill(canvas, 0 + _offX, 0, viewTest.getWidth(), bitmapHight,
				Color.WHITE);//填充背景色
		// The grey base shows wherever no available slot is painted, because paintFillAndString
		// type 0 then paints available slots white on top. With longitudinalshow 13 the grey base
		// is skipped and the body stays white.
		if (isTime && longitudinalshow != 13) {
			Render.drawFill(canvas, 0 + _offX, 0, viewTest.getWidth(),
					bitmapHight, 0xffdcdcdc);//填充可用时段背景色
		}
		// 填充可用时间和不可用时间
		paintFillAndString(0, canvas, _offX, viewTest, isTime, fontSize);
		// The layers from here on apply only to the middle panel and are drawn in order, each over
		// the one before.
		if (isTime) {// 只会绘制一次
			// 填充教师出现时间空闲的区域
			paintFillAndString(1, canvas, _offX, viewTest, isTime, fontSize);
			// 填充时间heard
			for (int i = 0; i < 16; i++) {// 7点到22点共16个整点
				// Label i sits at row 2i + 1, which is slot 2i, the slot starting at (7 + i):00.
				// It is placed in column 0 and shifted by offY.
				Render.drawString(canvas, ((7 + i) + ":00"), _offX
						+ viewTest.getWidth() / 8 / 2, offY
						+ (bitmapHight / longitudinal) * (2 * i + 1), Color.BLACK,
						17, fontSize);
			}
			// Drawn after the labels and without offY, so a label moved into the top row by offY
			// is covered by the header strip.
			if (isTime) {
				// 填充heard的背景(heard的灰色背景，左上角处)
				Render.drawFill(canvas, 0 + _offX, 0, viewTest.getWidth(),
						bitmapHight / longitudinal, 0xffeeeeee);
			}
			// 外框
			Render.drawRect(canvas, 0 + _offX, 0, viewTest.getWidth(),
					bitmapHight, 0xffb7b7b7);
			// 画周heard格
			for (int i = 1; i < cross; i++) {// 从1开始是第一格不画，因为第0格是在字符处上面
				// Column width is width / cross with integer division, so on a 1000 px view the
				// lines sit every 125 px. Any remainder leaves the last column wider.
				Render.drawLine(canvas, _offX + viewTest.getWidth() / cross * i, 0, _offX
						+ viewTest.getWidth() / cross * i, bitmapHight, 0xffc7c7c7);// 画格子竖线
			}
		}
	}

	/**
	 * Draws the fixed header layer: a grey hour column, a grey top row, the frame, the column
	 * lines, and the date and weekday labels. None of it uses offY, so it stays put while the body
	 * moves.
	 */
	public void mydraw2(Paint paint, Canvas canvas, View viewTest, int _offX,
			boolean isTime) {
		// 根据传入的组件数目设置文字大小
		int fontSize = getFontSize(viewTest);
		paint.setTextSize(fontSize);
		if (isTime) {
			// 填充heard的背景
			Render.drawFill(canvas, 0 + _offX, 0, viewTest.getWidth() / cross,
					bitmapHight, 0xffeeeeee);
		}
		if (isTime) {// 只会绘制一次
			// 外框
			if (isTime) {
				Render.drawFill(canvas, 0 + _offX, 0, viewTest.getWidth(),
						bitmapHight / longitudinal, 0xffeeeeee);
			}
			Render.drawRect(canvas, 0 + _offX, 0, viewTest.getWidth(),
					bitmapHight, 0xffb7b7b7);// 外框的颜色
			// 画周heard格
			for (int i = 1; i < cross; i++) {// 从1开始是第一格不画，因为第0格是在字符处上面
				Render.drawLine(canvas, _offX + viewTest.getWidth() / cross * i, 0, _offX
						+ viewTest.getWidth() / cross * i, bitmapHight, 0xffc7c7c7);// 画格子竖线的颜色
			}
			// 画星期以及日期WeekHeard
			for (int i = 0; i < cross; i++) {
				if (isTime) {
					// 设置日期
					String str = strList[i];
					// The date goes just above the middle of row 0 and the weekday just below it,
					// each moved by half the font size plus 2 px. Index 0 of both arrays is empty,
					// leaving the corner cell blank.
					Render.drawString(canvas, str, _offX + viewTest.getWidth() / cross * i
							+ viewTest.getWidth() / cross / 2,
							bitmapHight / longitudinal / 2 - getFontSize(viewTest) / 2 - 2, Color.BLACK,//给日期的颜色
							3, fontSize);
					// 设置星期
					String s2 = strList2[i];
					Render.drawString(canvas, s2, _offX + viewTest.getWidth() / cross * i
							+ viewTest.getWidth() / cross / 2,
							bitmapHight / longitudinal / 2 + getFontSize(viewTest) / 2 + 2, Color.BLACK,//底部的数据的颜色
							3, fontSize);
				}
			}
			// 画heard格
			Render.drawLine(canvas, 0 + _offX, bitmapHight / longitudinal, _offX
					+ viewTest.getWidth(), bitmapHight / longitudinal, 0xffb7b7b7);//表头的横线
		}
	}

	/**
	 * 填充教师时间段空闲的区域
	 * 
	 * @param type
	 * @param canvas
	 * @param _offX
	 */
	private void paintFillAndString(int type, Canvas canvas, int _offX,
			View viewTest, boolean isTime, int fontSize) {
		// Does nothing unless isTime is true. Each branch scans every cell (column 0..7, slot
		// 0..32) and draws the triples whose week equals column + 1 and whose start equals the
		// slot. A triple with week 1..7 and start 0..32 is therefore drawn once, at its start
		// cell, spanning length rows.
		int[] a;
		if (isTime) {
			switch (type) {
			case 0:
				for (int i = 0; i < cross; i++) {
					for (int j = 0; j < longitudinal; j++) {
						a = new int[2];
						a[0] = i;
						a[1] = j;
						// 填充可用时间段
						for (int k = 0; k < timeList4.size(); k++) {
							if (timeList4.get(k)[0] == (a[0] + 1)
									&& timeList4.get(k)[1] == a[1]) {
								// Blocks are placed one column right and one row down to skip the
								// hour column and header row, 1 px in from the line. Width 800 and
								// bitmapHight 660 give 100 px columns and 20 px rows, so {3, 5, 3}
								// fills x = 301 + _offX, y = offY + 120, 100 wide and 60 high.
								Render.drawFill(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList4.get(k)[2],
										0xffffffff);
							}
						}
					}
				}
				break;
			case 1:
				// Draws from bottom to top: grey unset slots; translucent green bands over rows
				// 11-12 and 23-24 (slots 10-11 and 22-23, that is 12:00-13:00 and 18:00-19:00);
				// today's column; then existing, classroom-full and own blocks. Later layers cover
				// earlier ones where they overlap.
				for (int i = 0; i < cross; i++) {
					for (int j = 0; j < longitudinal; j++) {
						a = new int[2];
						a[0] = i;
						a[1] = j;
						// 填充老师课程表时间段(非固定课程)
						for (int k = 0; k < timeList1.size(); k++) {
							if (timeList1.get(k)[0] == (a[0] + 1)
									&& timeList1.get(k)[1] == a[1]) {
								Render.drawFill(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList1.get(k)[2],
										0XFFC7C7c7);// 填充灰色
								Render.drawRect(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList1.get(k)[2],
										0XFF969696);// 画灰色边框
							}
						}
					}
				}
				// 填充列表的中午课程表
				Render.drawFill(canvas, _offX + 0, offY
						+ (bitmapHight / longitudinal) * 11, viewTest.getWidth(),
						(bitmapHight / longitudinal) * 2, 0x88e5ffe5);
				// 填充列表的晚上课程表
				Render.drawFill(canvas, _offX + 0, offY
						+ (bitmapHight / longitudinal) * 23, viewTest.getWidth(),
						(bitmapHight / longitudinal) * 2, 0x88e5ffe5);
				// 填充今天所处背景
				if(today > 0){//大于0 的话就说明今天是可见的
					// today is 1..7, matching that weekday's column, so Monday fills from x =
					// width / 8. The fill spans the full height and ignores offY.
					Render.drawFill(canvas, _offX+ viewTest.getWidth() * today / cross, 0,
							viewTest.getWidth() / cross, bitmapHight, 0x99CCFFFF);// 填充今天色
				}
				for (int i = 0; i < cross; i++) {
					for (int j = 0; j < longitudinal; j++) {
						a = new int[2];
						a[0] = i;
						a[1] = j;
						// 填充已有课程
						for (int k = 0; k < timeList2.size(); k++) {
							if (timeList2.get(k)[0] == (a[0] + 1)
									&& timeList2.get(k)[1] == a[1]) {
								Render.drawFill(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList2.get(k)[2],
										0XFF46BFEC);// 填充已有颜色
								Render.drawRect(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList2.get(k)[2],
										0XFF969696);// 画灰色边框
							}
						}
						// Text runs in a second pass over the same list, so this cell's labels are
						// drawn after all fills that start in it.
						for (int k = 0; k < timeList2.size(); k++) {
							if (timeList2.get(k)[0] == (a[0] + 1)
									&& timeList2.get(k)[1] == a[1]) {
								// A block longer than one slot shows its start time at the top,
								// the title in the middle and its end time 2 px above the bottom.
								// A one-slot block stacks start time and title around its middle,
								// each half a font size off centre. A {2, 4, 3} block shows 9:00,
								// the title and 10:30.
								if (timeList2.get(k)[2] > 1) {
									// 设置时间
									String s1 = getStringTime(timeList2.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1), 0xffffffff,
											17, fontSize);
									String s3 = getTitle(1);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) + timeList2.get(k)[2]
											* (bitmapHight / longitudinal) / 2,
											0xffffffff, 3, fontSize);
									// 设置结束时间
									String s2 = getStringTime(timeList2.get(k)[1]
											+ timeList2.get(k)[2]);
									Render.drawString(canvas, s2, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) - 2
											+ timeList2.get(k)[2]
											* (bitmapHight / longitudinal),
											0xffffffff, 33, fontSize);

								} else {
									// 设置时间
									String s1 = getStringTime(timeList2.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList2.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 - fontSize / 2,
											0xffffffff, 3, fontSize);
									String s3 = getTitle(1);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList2.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 + fontSize / 2, 0xffffffff,
											3, fontSize);
								}
							}
						}
						// 填充教室满时间
						for (int k = 0; k < timeList5.size(); k++) {
							// Classroom-full blocks use the same fill as existing courses and
							// differ only in the title from getTitle(4).
							if (timeList5.get(k)[0] == (a[0] + 1)
									&& timeList5.get(k)[1] == a[1]) {
								Render.drawFill(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList5.get(k)[2],
										0XFF46BFEC);// 填充已有颜色
								Render.drawRect(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList5.get(k)[2],
										0XFF969696);// 画灰色边框
							}
						}
						for (int k = 0; k < timeList5.size(); k++) {
							if (timeList5.get(k)[0] == (a[0] + 1)
									&& timeList5.get(k)[1] == a[1]) {
								if (timeList5.get(k)[2] > 1) {
									// 设置时间
									String s1 = getStringTime(timeList5.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1), 0xffffffff,
											17, fontSize);
									String s3 = getTitle(4);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) + timeList5.get(k)[2]
											* (bitmapHight / longitudinal) / 2,
											0xffffffff, 3, fontSize);
									// 设置结束时间
									String s2 = getStringTime(timeList5.get(k)[1]
											+ timeList5.get(k)[2]);
									Render.drawString(canvas, s2, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) - 2
											+ timeList5.get(k)[2]
											* (bitmapHight / longitudinal),
											0xffffffff, 33, fontSize);

								} else {
									// 设置时间
									String s1 = getStringTime(timeList5.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList5.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 - fontSize / 2,
											0xffffffff, 3, fontSize);
									String s3 = getTitle(4);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList5.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 + fontSize / 2, 0xffffffff,
											3, fontSize);
								}
							}
						}
						// 填充我的课程表
						for (int k = 0; k < timeList3.size(); k++) {
							// Own courses are drawn after the other two lists for the same start
							// cell, so they cover them there; blocks starting in a later cell are
							// still drawn over them.
							if (timeList3.get(k)[0] == (a[0] + 1)
									&& timeList3.get(k)[1] == a[1]) {
								Render.drawFill(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList3.get(k)[2],
										0XFFECA446);// 填充我的课颜色
								Render.drawRect(canvas, viewTest.getWidth()
										/ cross
										* (i + 1)
										+ _offX
										+ 1,
										offY
												+ bitmapHight
												/ longitudinal
												* (j + 1),
										viewTest.getWidth() / cross,
										(bitmapHight / longitudinal)
												* timeList3.get(k)[2],
										0XFF969696);// 画灰色边框
							}
						}
						for (int k = 0; k < timeList3.size(); k++) {
							if (timeList3.get(k)[0] == (a[0] + 1)
									&& timeList3.get(k)[1] == a[1]) {
								if (timeList3.get(k)[2] > 1) {
									// 设置时间
									String s1 = getStringTime(timeList3.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1), 0xffffffff,
											17, fontSize);
									String s3 = getTitle(2);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) + timeList3.get(k)[2]
											* (bitmapHight / longitudinal) / 2,
											0xffffffff, 3, fontSize);
									// 设置结束时间
									String s2 = getStringTime(timeList3.get(k)[1]
											+ timeList3.get(k)[2]);
									Render.drawString(canvas, s2, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2, offY
											+ bitmapHight / longitudinal
											* (j + 1) - 2
											+ timeList3.get(k)[2]
											* (bitmapHight / longitudinal),
											0xffffffff, 33, fontSize);

								} else {
									// 设置时间
									String s1 = getStringTime(timeList3.get(k)[1]);
									Render.drawString(canvas, s1, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList3.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 - fontSize / 2,
											0xffffffff, 3, fontSize);
									String s3 = getTitle(2);
									Render.drawString(canvas, s3, _offX
											+ viewTest.getWidth() / cross
											* (i + 1) + viewTest.getWidth()
											/ cross / 2,
											offY
													+ bitmapHight
													/ longitudinal
													* (j + 1)
													+ timeList3.get(k)[2]
															* (bitmapHight / longitudinal)
													/ 2 + fontSize / 2, 0xffffffff,
											3, fontSize);
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 根据timeSeat的值返回时间string
	 * 
	 * @param timeSeat
	 * @return
	 */
	public String getStringTime(int timeSeat) {
		// Works like getTime but without zero padding: slot 5 gives 9:30 and slot 26 gives 20:00.
		String s = "";// 定义半个小时的数据
		if (timeSeat % 2 == 0) {
			s = "00";
		} else {
			s = "30";
		}
		String s1 = (timeSeat / 2 + 7) + ":" + s;
		return s1;
	}

	/**
	 * 得到外部状态的名字
	 * 
	 * @param state
	 * @return
	 */
	public String getTitle(int state) {
		// Block titles for states 1, 2 and 4; state 0, state 3 and any other value give an empty
		// string.
		String s1 = "";
		switch (state) {
		case 0:
			break;
		case 1:
			s1 = "已有课";
			break;
		case 2:
			s1 = "我的课";
			break;
		case 4:
			s1 = "教室满";
			break;
		default:
			s1 = "";
			break;
		}
		return s1;
	}

	/**
	 * Chosen by view width: 1000 px or more gives 40, 700 to 999 gives 26, and anything narrower
	 * gives 20.
	 */
	private int getFontSize(View viewTest) {
		int fontSize = 20;
		if (viewTest.getWidth() >= 1000) {
			fontSize = 40;
		} else if (viewTest.getWidth() >= 700) {
			fontSize = 26;
		} else if (viewTest.getWidth() >= 500) {
			fontSize = 20;
		} else {
			fontSize = 20;
		}
		return fontSize;
	}
}
