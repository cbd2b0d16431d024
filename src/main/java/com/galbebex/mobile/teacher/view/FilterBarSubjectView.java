/*
 * A filter bar that lets the user pick a subject and then a grade from a popup with two lists, and
 * reports the pair as a single id string. The subject and grade lists are parsed with Gson from
 * JSON stored in the SYSTEM_INFORMATION_TEACHER shared preferences when the view is built. A tap
 * on the bar opens the popup with the subject list if isTouch is on. Picking a subject shows the
 * grade list. Picking a grade sets the label to subject-grade, sends schoolSubjectId,schoolYearId
 * to the FilterCallback and closes the popup.
 */
package com.galbebex.mobile.teacher.view;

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
import com.galbebex.mobile.teacher.model.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * FilterBarSubjectView
 */
public class FilterBarSubjectView extends LinearLayout {
    private List<StringMap> subjectList;
    private List<StringMap> gradeList;
    private StringMap selectedSubjectMap;
    private StringMap selectedGradeMap;
    private Context mContext;
    private LinearLayout llSubject;
    private TextView tvInfo;
    private FilterCallback callback;

    private LinearLayout layout;
    private ListView lvRoot;
    private FrameLayout flChild;
    private ListView lvChild;
    
    private PopupWindow mPopWin;
    
    /**
     * Controls whether tapping the bar opens the popup; it starts as true, and setTouch(false)
     * makes the bar read-only.
     */
    private boolean isTouch;
    
    public FilterBarSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterBarSubjectView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    	setTouch(true);
    	
        mContext = context;
        BaseUtil baseUtil = new BaseUtil();
        //获取布局对象
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.widget_filter_subject_bar, this);
        llSubject = (LinearLayout)convertView.findViewById(R.id.llSubject);
        setTvInfo((TextView)convertView.findViewById(R.id.tvInfo));

        // The cast means this view must be created with an Activity context; any other context
        // makes construction throw ClassCastException.
        ScreenMessage sm = baseUtil.getScreenMessage((Activity)context);
        // Captured once for the click listener, so the popup is sized from the screen as measured
        // at construction: full width and half height.
        final int width = sm.getWidth();
        final int height = sm.getHeight();

        llSubject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (isTouch()) {
            		showPopupWindowForSubject(width, height);
            	}
            }
        });
        
        //从sharedpreferences中取出科目和年级信息
        Gson gson = new Gson();
        String subjectStr = baseUtil.getStringSharedPreferences(getContext(), "SYSTEM_INFORMATION_TEACHER", "subject", null);
        // Gson gets only the raw ArrayList class, so each element is parsed into Gson's generic
        // StringMap; if the preference is absent, the null string produces a null list.
        subjectList = gson.fromJson(subjectStr, new ArrayList<StringMap>().getClass());
        
        String gradeStr = baseUtil.getStringSharedPreferences(getContext(), "SYSTEM_INFORMATION_TEACHER", "grade", null);
        gradeList = gson.fromJson(gradeStr, new ArrayList<StringMap>().getClass());
    }

    private void showPopupWindowForSubject(int width, int height) {
		
		// A new layout, adapters and PopupWindow are built on every tap, so no selection or
		// visible grade list carries over from an earlier popup.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		
		lvRoot = (ListView)layout.findViewById(R.id.lvRoot);
		SubjectListAdapter subjectListAdapter = new SubjectListAdapter(mContext, subjectList);
		lvRoot.setAdapter(subjectListAdapter);
		subjectListAdapter.notifyDataSetChanged();
		
		flChild = (FrameLayout)layout.findViewById(R.id.flChild);
        lvChild = (ListView)layout.findViewById(R.id.lvChild);
		
		// INVISIBLE rather than GONE keeps the grade column's space reserved, so the subject list
		// does not resize when grades appear.
		flChild.setVisibility(View.INVISIBLE);
		
		// The popup is focusable, and it is given a background drawable because PopupWindow relies
		// on a background to handle outside touches and dismissal.
		mPopWin = new PopupWindow(layout, width, height/2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llSubject, 5, 1);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView listView = (ListView)parent;
				// The subject is stored in a field because the grade listener needs its
				// schoolSubjectId later; until a grade is chosen, the label shows only the
				// subject.
				selectedSubjectMap = (StringMap) listView.getItemAtPosition(position);
				String subject = (String)selectedSubjectMap.get("subject");
				getTvInfo().setText(subject);
				flChild.setVisibility(View.VISIBLE);
				GradeListAdapter gradeListAdapter = new GradeListAdapter(mContext, gradeList);
				lvChild.setAdapter(gradeListAdapter);
				gradeListAdapter.notifyDataSetChanged();
			}
			
		});
		
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a callback, a grade tap does nothing: the label is not updated and the
				// popup stays open.
				if (callback != null) {
					// The subject text is read back from the label set by the subject listener;
					// the grade list only has rows after a subject tap in the same popup.
					String subject = getTvInfo().getText().toString();
					ListView listView = (ListView)parent;
					selectedGradeMap = (StringMap) listView.getItemAtPosition(position);
					String grade = (String)selectedGradeMap.get("year");
					getTvInfo().setText(subject + "-" + grade);
					// The two ids are joined with a comma; for example, subject id 3 and year id 7
					// give "3,7", with each id written by its own toString.
					callback.onChangeSubject(selectedSubjectMap.get("schoolSubjectId") + "," 
										+ selectedGradeMap.get("schoolYearId"));
					mPopWin.dismiss();
				}
			}
			
		});
	}

    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public interface FilterCallback {
        public void onChangeSubject(String menuId);
    }
	public TextView getTvInfo() {
		return tvInfo;
	}
	public void setTvInfo(TextView tvInfo) {
		this.tvInfo = tvInfo;
	}
	
	/**
	 * Unlike the popup flow, this sets the label directly and does not change the stored
	 * selections or call the callback.
	 */
	public void setTvText(String text) {
		tvInfo.setText(text);
	}
		
	public boolean isTouch() {
		return isTouch;
	}
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
}
