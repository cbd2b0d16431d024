/*
 * A dialog for one lesson slot in the timetable, built on the widget package's AlertDialog with
 * all three constructor arguments null. setAlertLessonListener adapts the AlertDialogListener
 * callbacks so that listeners receive this AlertLesson instead of the base type.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 课程表上某一时段的说明框：标题为时段状态，内容为起止时间
 */
public class AlertLesson extends AlertDialog {

	public AlertLesson(Context context) {
		super(context, null, null, null);
	}

	public static Builder<AlertLesson> createBuilder(Context context, FragmentManager fragmentManager) {
		// The builder wraps a newly created AlertLesson.
		return new Builder<AlertLesson>(new AlertLesson(context));
	}

	public void setAlertLessonListener(final AlertLessonListener listener) {
		// The listener is called without a null check, so it must not be null.
		setAlertDialogListener(new AlertDialogListener() {
			@Override
			public void onOtherButtonClick(AlertDialog dialog, int index) {
				listener.onOtherButtonClick(AlertLesson.this, index);
			}

			@Override
			public void onDismiss(AlertDialog dialog, boolean isCancel) {
				listener.onDismiss(AlertLesson.this, isCancel);
			}
		});
	}

	public interface AlertLessonListener {
		void onOtherButtonClick(AlertLesson dialog, int index);

		void onDismiss(AlertLesson dialog, boolean isCancel);
	}
}
