/*
 * A subject-and-grade filter bar. At construction it reads the subject and grade lists as JSON
 * from shared preferences and records the screen size. Tapping the bar, while isTouch is true,
 * opens a half-screen popup of subjects. Picking a subject shows it in the label and reveals the
 * grade list. Picking a grade then sets the label to "subject-grade", sends
 * "schoolSubjectId,schoolYearId" to the callback and closes the popup. The host context must be an
 * Activity.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.GradeListAdapter;
import com.galbebex.mobile.teacher.adapter.SubjectListAdapter;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterBarSubjectView extends LinearLayout {
	
	// 上下文
	private Context mContext;
	
	// 赋值
	private FilterCallback callback;
	
	// 科目年级主布局
	private LinearLayout llSubject;
	
	// 显示信息文本
	private TextView tvInfo;
	
	// 弹出页面
	private PopupWindow mPopWin;
	
	private LinearLayout layout;

	private ListView lvRoot;

	private FrameLayout flChild;

	private ListView lvChild;
	
	private List<StringMap> gradeList;
	
	private List<StringMap> subjectList;
	
	// 选择的科目
	private StringMap selectedSubjectMap;
	
	// 选择的年级
	private StringMap selectedGradeMap;
	
	// 是否可点击
	private boolean isTouch;

	public FilterBarSubjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public FilterBarSubjectView(Context context) {
		super(context);
		this.init(context);
	}
	
	private void init(final Context context) {
		// Taps start enabled; setTouch(false) makes taps on the bar do nothing.
		setTouch(true);
		this.mContext = context;
		final BaseUtil baseUtil = new BaseUtil();
		
		LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.widget_filter_subject_bar, this);
        llSubject = (LinearLayout) view.findViewById(R.id.llSubject);
        setTvInfo((TextView) view.findViewById(R.id.tvInfo));
		// 屏幕宽度和高度
        ScreenMessage sm = baseUtil.getScreenMessage((Activity) context);
		// The screen size is read once here, and every later popup uses these values.
		final int width = sm.getWidth();
		final int height = sm.getHeight();
        
        llSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTouch()) {
					showPopupWindowForSubject(width, height);
				}
			}
		});
        
        Gson gson = new Gson();
        
        String subjectStr = baseUtil.getStringSharedPreferences(
        		getContext(), "SYSTEM_INFORMATION_TEACHER", "subject", null);
        
        // When the preference is absent, the stored value is null and Gson returns null for a null
        // string, so subjectList stays null.
        subjectList = gson.fromJson(subjectStr, new ArrayList<StringMap>().getClass());
        
        String gradeStr = baseUtil.getStringSharedPreferences(
        		getContext(), "SYSTEM_INFORMATION_TEACHER", "grade", null);
        
        // The grade list is also read once, and the same list is offered for every subject.
        gradeList = gson.fromJson(gradeStr, new ArrayList<StringMap>().getClass());
	}
	
	// 科目年级选择框
	private void showPopupWindowForSubject(final int width, final int height) {
		// Each open inflates a fresh layout and replaces mPopWin, so earlier list and popup
		// references are dropped.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);

		SubjectListAdapter subjectListAdapter= new SubjectListAdapter(mContext, subjectList);

		lvRoot.setAdapter(subjectListAdapter);
		((SubjectListAdapter)subjectListAdapter).notifyDataSetChanged();
		
		flChild = (FrameLayout)layout.findViewById(R.id.flChild);
		
		lvChild = (ListView) layout.findViewById(R.id.lvChild);

		// INVISIBLE rather than GONE keeps the grade pane's space in the layout until a subject is
		// picked.
		flChild.setVisibility(View.INVISIBLE);
		
		// Full screen width and half its height; focusable together with the background drawable
		// so an outside touch or back dismisses it.
		mPopWin = new PopupWindow(layout, width, height/2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llSubject, 5, 1);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				// Kept in a field because the grade click handler needs the subject's
				// schoolSubjectId later.
				selectedSubjectMap = (StringMap) listView.getItemAtPosition(position);
				String subjectName = (String) selectedSubjectMap.get("subject");
				getTvInfo().setText(subjectName);
				flChild.setVisibility(View.VISIBLE);

				GradeListAdapter gradeListAdapter = new GradeListAdapter(mContext, gradeList);

				lvChild.setAdapter(gradeListAdapter);

				((GradeListAdapter)gradeListAdapter).notifyDataSetChanged();
			}
		});
		
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no callback set, grade taps do nothing at all: the label stays, nothing is
				// reported and the popup stays open.
				if (callback != null) {
					// The subject name is read back from the label, which the subject click set.
					String subjectName = getTvInfo().getText().toString();
					ListView listView = (ListView) parent;
					selectedGradeMap = (StringMap) listView.getItemAtPosition(position);
					String gradeName = (String) selectedGradeMap.get("year");
					getTvInfo().setText(subjectName + "-" + gradeName);
					// The ids are joined with a comma: subject id 3 and year id 7 give "3,7".
					callback.onChangeSubject(selectedSubjectMap.get("schoolSubjectId") + "," + selectedGradeMap.get("schoolYearId"));
					mPopWin.dismiss();
				}
			}
		});
	}
	
	/**
	 * 赋值
	 * @param callback
	 */
	public void setFilterCallback(FilterCallback callback) {
		this.callback = callback;
	}

	public TextView getTvInfo() {
		return tvInfo;
	}

	public void setTvInfo(TextView tvInfo) {
		this.tvInfo = tvInfo;
	}
	
	/**
	 * Overwrites the label directly, for example to reset it; it does not clear the stored
	 * selections.
	 */
	public void setTvText(String content) {
		this.tvInfo.setText(content);
	}
	
	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	// 定义一个回调接口
	public interface FilterCallback {
		/**
		 * Receives one string holding the subject id and year id joined by a comma.
		 */
		public void onChangeSubject(String subjectId);
	}
}
