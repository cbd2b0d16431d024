/*
 * Lists the schools a teacher can pick as teaching places and ticks those the teacher already has.
 * The data arrives as a JSON string in the launching intent's areaJson extra, not from a request
 * made here. init sets the header title and back action, then initData parses the JSON and builds
 * a check list parallel to the school list for the adapter. onDestroy releases the held
 * references.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.TeachingAreaAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class TeachingAreaActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvAreas)
	private ListView listView;

	/**
	 * The adapter reads checkList and schoolList index for index, so their sizes and order must
	 * match.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private List<StringMap> schoolList = new ArrayList<StringMap>();
	private TeachingAreaAdapter adapter;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teaching_area);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(TeachingAreaActivity.this,
						R.string.teachPlace));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});

		initData();
	}

	private void initData() {

		// The extra is parsed as the same result envelope the server returns, with code, content
		// and datas.
		String jsonData = this.getIntent().getStringExtra("areaJson");
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData,
				ResultModel.class);
		
		if (resultModel.getCode().equals("200")) {
			StringMap datas = (StringMap) resultModel.getDatas();
			// teacherSchool holds the teacher's current schools and school the full choice list;
			// both are lists of maps keyed by schoolId. The next line replaces schoolList,
			// dropping the empty list it was created with.
			List<StringMap> teacherSchoolList = (List<StringMap>) datas.get("teacherSchool");
			schoolList = (List<StringMap>) datas.get("school");
			
			//填充复选框选中列表
			int len = schoolList.size();
			// Each school is compared with every teacher school, so the cost is schools times
			// teacher schools. For example, schools A, B and C with teacher school B give checks
			// false, true, false.
			for (int i = 0; i < len; i++) {
				StringMap map = schoolList.get(i);
				String schoolId = (String) map.get("schoolId");
				boolean isCheck = false;
				int tLen = teacherSchoolList.size();
				for (int j = 0; j < tLen; j++) {
					StringMap tMap = teacherSchoolList.get(j);
					String schoolIdT = (String) tMap.get("schoolId");
					if (schoolId.equals(schoolIdT)) {
						isCheck = true;
						break;
					}
				}
				checkList.add(isCheck);
			}
			
			// The adapter receives both lists plus the row layout, so the tick state comes only
			// from checkList.
			adapter = new TeachingAreaAdapter(this, schoolList, checkList, R.layout.item_teaching_area);
			listView.setAdapter(adapter);
		} else {
			baseUtil.makeText(this, resultModel.getContent());
		}

	}

	@Override
	public void operation() {

	}
	
	@Override
	protected void onDestroy() {
		
		// Any loading dialog still shown through xUtil is dismissed before the activity goes away.
		xUtil.dimissLoadingDialog();
		
		header = null;
		listView =null;
		checkList = null;
		schoolList = null;
		adapter = null;
		
		System.gc();
		super.onDestroy();
	}

}
