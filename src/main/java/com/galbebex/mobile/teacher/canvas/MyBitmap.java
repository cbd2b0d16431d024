/*
 * A View that owns a MyPaint built from the teacher's selected times, and uses it to give two
 * other views their backgrounds.
 */
package com.galbebex.mobile.teacher.canvas;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.galbebex.mobile.teacher.model.business.TeacherTime;

import java.util.List;

public class MyBitmap extends View {
	public MyPaint myPaint;

	public MyBitmap(Context context, List<TeacherTime> teacherSelectTime) {
		super(context);
		myPaint = new MyPaint(teacherSelectTime);
	}
	
	/**
	 * 教师选中时间
	 * 
	 * @param paint
	 * @param viewTest
	 * @param viewTest2
	 * @param fontSize
	 * @param _offX
	 */
	public void doPaint(Paint paint,View viewTest,View viewTest2,int fontSize,int _offX) {
		// Both backgrounds come from the same MyPaint, with the same paint and horizontal offset:
		// doPaint's result goes to viewTest and doPaint2's to viewTest2.
		viewTest.setBackgroundDrawable(myPaint.doPaint(paint,viewTest, _offX));
		
		viewTest2.setBackgroundDrawable(myPaint.doPaint2(paint,viewTest2, _offX));
	}
	
}
