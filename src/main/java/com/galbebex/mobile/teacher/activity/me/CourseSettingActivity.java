/*
 * Shows the teaching settings screen and opens one of four settings screens (area, time, lesson,
 * exception) when its matching row is tapped. The header's title comes from a string resource, and
 * its back button closes the screen. onCreateImpl sets the layout and runs the xUtils injection
 * that fills header and binds onclick. init reads header, so it depends on that injection having
 * run first.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.exception.ExceptionSetActivity;
import com.galbebex.mobile.teacher.activity.lesson.LessonSetActivity;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class CourseSettingActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_setting);
		// Injection must follow setContentView, because the annotated ids are looked up in the
		// inflated layout.
		ViewUtils.inject(this); // 注入view和事件
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						CourseSettingActivity.this, R.string.teaching_setting));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CourseSettingActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Drops the header reference before the superclass teardown runs.
		header = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.rlTeachArea,
			R.id.rlTeachTime, R.id.rlLessonSet, R.id.rlException })
	public void onclick(View view) {
		// Each row id maps to one target screen. The intents carry no extras, so each screen opens
		// with no input from here.
		switch (view.getId()) {
		case R.id.rlTeachArea:
			Intent intent = new Intent(this, TeachingAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.rlTeachTime:
			Intent intent1 = new Intent(this, TeachingTimeActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlLessonSet:
			Intent intent2 = new Intent(this, LessonSetActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlException:
			Intent intent3 = new Intent(this, ExceptionSetActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}
