/*
 * A filter bar with three tappable sections (subject, order and filter). Each section opens a
 * drop-down PopupWindow built from the shared popup_category layout. init inflates the bar, reads
 * the screen size once for popup sizing, and loads the subject and grade lists from JSON in shared
 * preferences. Choices leave only through the FilterCallback; while none is set, taps on list
 * items do nothing and the popup stays open. The layout, list and popup fields are reassigned each
 * time a popup opens, so each listener works on the latest popup.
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
import com.galbebex.mobile.teacher.adapter.CategoryListAdapter;
import com.galbebex.mobile.teacher.adapter.GradeListAdapter;
import com.galbebex.mobile.teacher.adapter.SubjectListAdapter;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterBarView extends LinearLayout{
	
	/**
	 * onChangeSubject receives "subjectId,gradeId" (the grade part is "null" for all subjects);
	 * onChangeOrder receives a row index; onChangeFilter receives the tapped label text.
	 */
	public interface FilterCallback{
		void onChangeSubject(String subjects);
		void onChangeOrder(int orderId, boolean isDefault);
		void onChangeFilter(String filterId);
	}
	
	private Context mContext;
	private LinearLayout layout,llFilterPanel, llSubject, llOrder, llFilter;
	private FrameLayout flRoot, flChild;
	private TextView tvSubject, tvOrder, tvFilter;

	private ListView lvRoot, lvChild;
	private PopupWindow mPopWin;

	private  ArrayList<StringMap> rootItemList;

	private FilterCallback callback;
	
	private List<StringMap> subjectList;
	private List<StringMap> gradeList;
	private StringMap selectedSubjectMap, selectedGradeMap;
	
	/**
	 * Display labels; each label's array index becomes the orderId passed to onChangeOrder, 0
	 * through 6.
	 */
	private String[] orderItems = {"综合排序", "老师等级", "学生数量", "评分", "教龄", "教学时长", "起价费"};
	private String[] filterItems = {"不限条件（默认）", "教师性别", "教师教龄", "授课时段", "授课区域", "价格区间"};
	
	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
    }
    public FilterBarView(Context context) {
    	super(context);
    	init(context);
    }
    private void init(Context context){
    	mContext = context;
		BaseUtil baseUtil = new BaseUtil();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View convertView = layoutInflater.inflate(R.layout.widget_filter_bar, this);
        
        llFilterPanel = (LinearLayout)convertView.findViewById(R.id.llFilterPanel);
        llSubject = (LinearLayout)convertView.findViewById(R.id.llSubject);
        llOrder = (LinearLayout)convertView.findViewById(R.id.llOrder);
        llFilter = (LinearLayout)convertView.findViewById(R.id.llFilter);
        tvSubject = (TextView)convertView.findViewById(R.id.tvSubject);
        tvOrder = (TextView)convertView.findViewById(R.id.tvOrder);
        tvFilter = (TextView)convertView.findViewById(R.id.tvFilter);
        
        // The context is cast to Activity, so this view must be created with an Activity context.
        // The width and height captured here size every popup.
        ScreenMessage sm = baseUtil.getScreenMessage((Activity)context);
        final int width = sm.getWidth(), height = sm.getHeight();

        llSubject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindowForSubject(width, height);
			}
		});
        llOrder.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showPopupWindowForOrder(width, height);
        	}
        });
        llFilter.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showPopupWindowForFilter(width, height);
        	}
        });
		Gson gson = new Gson();
		String jsonStr = baseUtil.getStringSharedPreferences(getContext(), "SYSTEM_INFORMATION_TEACHER","subject",null);
		// Parsing into a raw ArrayList makes Gson return each JSON object as its untyped map,
		// which the click handlers later cast to StringMap.
		subjectList = gson.fromJson(jsonStr, new ArrayList().getClass());
		StringMap sm1 = new StringMap<Object>();
		sm1.put("schoolSubjectId", "0");
		sm1.put("subject", "所有科目");
		// Prepending puts the "所有科目" entry, with id "0", at position 0, and the subject click
		// handler treats that position specially.
		subjectList.add(0, sm1);	//添加“所有科目”	
		
		jsonStr = baseUtil.getStringSharedPreferences(getContext(), "SYSTEM_INFORMATION_TEACHER","grade",null);
		gradeList = gson.fromJson(jsonStr, new ArrayList().getClass());
    }

    /**科目筛选**/
	private void showPopupWindowForSubject(int width, int height){
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		
		SubjectListAdapter subjectListAdapter = new SubjectListAdapter(mContext, subjectList);
		lvRoot.setAdapter(subjectListAdapter);
		subjectListAdapter.notifyDataSetChanged();
		
		flChild = (FrameLayout) layout.findViewById(R.id.flChild);
		lvChild = (ListView) layout.findViewById(R.id.lvChild);
		// The grade column stays hidden until a specific subject is chosen.
		flChild.setVisibility(View.INVISIBLE);
				
		// Each popup is the full screen width and half its height, and is focusable. The
		// background drawable lets touches outside the popup dismiss it.
		mPopWin= new PopupWindow(layout,width,height/2,true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llSubject, 5, 1);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null){
					ListView listView = (ListView)parent;
					selectedSubjectMap = (StringMap)listView.getItemAtPosition(position);
					String subject = (String)selectedSubjectMap.get("subject");
					tvSubject.setText(subject);
					// Position 0 is the prepended "all subjects" entry, so this sends "0,null" and
					// closes without asking for a grade.
					if(position == 0){	//科目中第一项为不限
						callback.onChangeSubject(selectedSubjectMap.get("schoolSubjectId")+",null");
						mPopWin.dismiss();
					} else{
						// For any other subject nothing is sent yet; the grade list appears and
						// the grade click completes the choice.
						flChild.setVisibility(View.VISIBLE);
						GradeListAdapter gradeListAdapter = new GradeListAdapter(mContext,gradeList);
						lvChild.setAdapter(gradeListAdapter);
						gradeListAdapter.notifyDataSetChanged();
					}
				}
			}	
		});
		
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null){
					// tvSubject holds the subject name just set by the root click, so the bar
					// reads "<subject>-<year>" after this.
					String subject = tvSubject.getText().toString();
					
					ListView listView = (ListView)parent;
					selectedGradeMap = (StringMap)listView.getItemAtPosition(position);
					String grade = (String)selectedGradeMap.get("year");
					tvSubject.setText(subject+"-"+grade);
					// selectedSubjectMap is always set here, because the grade column only becomes
					// visible after a root click; for example, subject id 3 and year id 5 send
					// "3,5".
					callback.onChangeSubject(selectedSubjectMap.get("schoolSubjectId")+","+selectedGradeMap.get("schoolYearId"));
					mPopWin.dismiss();
				}
			}
		});	
	}
	
	/**排序**/
	private void showPopupWindowForOrder(int width, int height){
		// The labels are rebuilt into maps under the key "name" on every open, the shape
		// CategoryListAdapter receives.
		rootItemList = new ArrayList<StringMap>();
		int len = orderItems.length;
		for(int i = 0;i<len;i++){
			StringMap items = new StringMap<Object>();
			items.put("name", orderItems[i]);
			rootItemList.add(items);					
		}
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		flRoot = (FrameLayout) layout.findViewById(R.id.flRoot);
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		// The root column is given the full screen height, but the popup window itself is capped
		// at half the height.
		flRoot.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		CategoryListAdapter cla = new CategoryListAdapter(mContext,rootItemList);
		lvRoot.setAdapter(cla);
		cla.notifyDataSetChanged();

		mPopWin= new PopupWindow(layout,width,height/2,true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llOrder, 5, 1);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null){					
					// Sends the row index (0 for 综合排序 up to 6 for 起价费), with isDefault always
					// true.
					callback.onChangeOrder(position, true);
					mPopWin.dismiss();
				}
			}
		});
	}

	/**筛选**/
	private void showPopupWindowForFilter(int width, int height){
		rootItemList = new ArrayList<StringMap>();
		int len = filterItems.length;
		for(int i = 0;i<len;i++){
			StringMap items = new StringMap<Object>();
			items.put("name", filterItems[i]);
			rootItemList.add(items);					
		}
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		flRoot = (FrameLayout) layout.findViewById(R.id.flRoot);
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		flRoot.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		CategoryListAdapter cla = new CategoryListAdapter(mContext,rootItemList);
		lvRoot.setAdapter(cla);
		cla.notifyDataSetChanged();

		mPopWin= new PopupWindow(layout,width,height/2,true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llFilter, 5, 1);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null){
					ListView listView = (ListView)parent;
					StringMap items = (StringMap)listView.getItemAtPosition(position);
					String filterName = (String)items.get("name");
					// The label text itself, such as "教师性别", is passed as filterId, not a numeric
					// id.
					callback.onChangeFilter(filterName);
					mPopWin.dismiss();
				}
			}
		});
	}
	
	/**
	 * Until this is set, all three popups ignore item taps.
	 */
	public void setFilterCallback(FilterCallback callback){
		this.callback = callback;
	}
}
