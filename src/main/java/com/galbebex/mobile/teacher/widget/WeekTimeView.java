/*
 * A compound widget that shows 21 check boxes, one for each morning, afternoon and night of the
 * week, lets the host preselect some of them and reports each tap to a listener. init inflates the
 * layout into this LinearLayout, looks up the boxes and stores them in a fixed order. A slot's
 * position in checkBoxArray therefore equals the index that onClick reports and the position that
 * setSelectedDay reads. Whether the boxes can be tapped comes from an XML attribute, which must be
 * read before init applies it.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用星期——时间段选择项
 * 周一至周天
 * 上午、下午、晚上
 */
public class WeekTimeView  extends LinearLayout{
	private CheckBox cbMondayMorning;
	private CheckBox cbTuesdayMorning;
	private CheckBox cbWednesdayMorning;
	private CheckBox cbThursdayMorning;
	private CheckBox cbFridayMorning;
	private CheckBox cbSaturdayMorning;
	private CheckBox cbSundayMorning;
	
	private CheckBox cbMondayAfternoon;
	private CheckBox cbTuesdayAfternoon;
	private CheckBox cbWednesdayAfternoon;
	private CheckBox cbThursdayAfternoon;
	private CheckBox cbFridayAfternoon;
	private CheckBox cbSaturdayAfternoon;
	private CheckBox cbSundayAfternoon;
	
	private CheckBox cbMondayNight;
	private CheckBox cbTuesdayNight;
	private CheckBox cbWednesdayNight;
	private CheckBox cbThursdayNight;
	private CheckBox cbFridayNight;
	private CheckBox cbSaturdayNight;
	private CheckBox cbSundayNight;
	
	private boolean[] checkArray = new boolean[21];
	
	/**
	 * Receives one map per tap and may stay null, in which case taps still toggle the boxes but no
	 * listener is told.
	 */
	private ChooseCallback callback;

	/**
	 * Holds the 21 boxes in slot order: morning 0 to 6, afternoon 7 to 13, night 14 to 20, with
	 * Monday first in each group, so Wednesday afternoon is 7 + 2 = 9.
	 */
	private ArrayList<CheckBox> checkBoxArray = null;

	/**
	 * Defaults to false, so a view built in code with the one-argument constructor shows every box
	 * disabled.
	 */
	private boolean enabled = false;

	public WeekTimeView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Reads the attributes before init because init copies enabled into every box; swapping the
	 * two calls would leave the boxes disabled whatever the XML says.
	 */
	public WeekTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(context, attrs);
		init(context);
	}
	
	
	private void setCustomAttributes(Context mContext, AttributeSet attrs) {
		final TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.weekTime);
		// Index 0 is the first attribute of the weekTime styleable; when the XML omits it the
		// value falls back to false.
		enabled = typedArray.getBoolean(0, false);
	}

	private void init(Context context){
		checkBoxArray = new ArrayList<CheckBox>();
		// Inflating with this as root attaches the layout's children to this view, so convertView
		// is this same view and the lookups below search its children.
		View convertView = LayoutInflater.from(context).inflate(R.layout.widget_week_time, this);
		// Binds the @OnClick method to the listed ids; it has to follow the inflate, since the
		// boxes must already exist to receive the listener.
		ViewUtils.inject(this);
		cbMondayMorning = (CheckBox) convertView.findViewById(R.id.cbMondayMorning);
		cbTuesdayMorning = (CheckBox) convertView.findViewById(R.id.cbTuesdayMorning);
		cbWednesdayMorning = (CheckBox) convertView.findViewById(R.id.cbWednesdayMorning);
		cbThursdayMorning = (CheckBox) convertView.findViewById(R.id.cbThursdayMorning);
		cbFridayMorning = (CheckBox) convertView.findViewById(R.id.cbFridayMorning);
		cbSaturdayMorning = (CheckBox) convertView.findViewById(R.id.cbSaturdayMorning);
		cbSundayMorning = (CheckBox) convertView.findViewById(R.id.cbSundayMorning);
		
		cbMondayAfternoon = (CheckBox) convertView.findViewById(R.id.cbMondayAfternoon);
		cbTuesdayAfternoon = (CheckBox) convertView.findViewById(R.id.cbTuesdayAfternoon);
		cbWednesdayAfternoon = (CheckBox) convertView.findViewById(R.id.cbWednesdayAfternoon);
		cbThursdayAfternoon = (CheckBox) convertView.findViewById(R.id.cbThursdayAfternoon);
		cbFridayAfternoon = (CheckBox) convertView.findViewById(R.id.cbFridayAfternoon);
		cbSaturdayAfternoon = (CheckBox) convertView.findViewById(R.id.cbSaturdayAfternoon);
		cbSundayAfternoon = (CheckBox) convertView.findViewById(R.id.cbSundayAfternoon);
		
		cbMondayNight = (CheckBox) convertView.findViewById(R.id.cbMondayNight);
		cbTuesdayNight = (CheckBox) convertView.findViewById(R.id.cbTuesdayNight);
		cbWednesdayNight = (CheckBox) convertView.findViewById(R.id.cbWednesdayNight);
		cbThursdayNight = (CheckBox) convertView.findViewById(R.id.cbThursdayNight);
		cbFridayNight = (CheckBox) convertView.findViewById(R.id.cbFridayNight);
		cbSaturdayNight = (CheckBox) convertView.findViewById(R.id.cbSaturdayNight);
		cbSundayNight = (CheckBox) convertView.findViewById(R.id.cbSundayNight);
		
		// Applied once at construction and not changed anywhere else in this class, so a disabled
		// grid cannot be tapped and only setSelectedDay can mark its boxes.
		cbMondayMorning .setEnabled(this.enabled);
		cbTuesdayMorning .setEnabled(this.enabled);
		cbWednesdayMorning .setEnabled(this.enabled);
		cbThursdayMorning .setEnabled(this.enabled);
		cbFridayMorning .setEnabled(this.enabled);
		cbSaturdayMorning .setEnabled(this.enabled);
		cbSundayMorning .setEnabled(this.enabled);
		
		cbMondayAfternoon .setEnabled(this.enabled);
		cbTuesdayAfternoon .setEnabled(this.enabled);
		cbWednesdayAfternoon .setEnabled(this.enabled);
		cbThursdayAfternoon .setEnabled(this.enabled);
		cbFridayAfternoon .setEnabled(this.enabled);
		cbSaturdayAfternoon .setEnabled(this.enabled);
		cbSundayAfternoon .setEnabled(this.enabled);
		
		cbMondayNight .setEnabled(this.enabled);
		cbTuesdayNight .setEnabled(this.enabled);
		cbWednesdayNight .setEnabled(this.enabled);
		cbThursdayNight .setEnabled(this.enabled);
		cbFridayNight .setEnabled(this.enabled);
		cbSaturdayNight .setEnabled(this.enabled);
		cbSundayNight .setEnabled(this.enabled);
		
		// Insertion order defines the slot indices and must match the index constants in onClick;
		// reordering one without the other makes callbacks and setSelectedDay point at different
		// boxes.
		checkBoxArray.add(cbMondayMorning);
		checkBoxArray.add(cbTuesdayMorning);
		checkBoxArray.add(cbWednesdayMorning);
		checkBoxArray.add(cbThursdayMorning);
		checkBoxArray.add(cbFridayMorning);
		checkBoxArray.add(cbSaturdayMorning);
		checkBoxArray.add(cbSundayMorning);
		
		checkBoxArray.add(cbMondayAfternoon);
		checkBoxArray.add(cbTuesdayAfternoon);
		checkBoxArray.add(cbWednesdayAfternoon);
		checkBoxArray.add(cbThursdayAfternoon);
		checkBoxArray.add(cbFridayAfternoon);
		checkBoxArray.add(cbSaturdayAfternoon);
		checkBoxArray.add(cbSundayAfternoon);
		
		checkBoxArray.add(cbMondayNight);
		checkBoxArray.add(cbTuesdayNight);
		checkBoxArray.add(cbWednesdayNight);
		checkBoxArray.add(cbThursdayNight);
		checkBoxArray.add(cbFridayNight);
		checkBoxArray.add(cbSaturdayNight);
		checkBoxArray.add(cbSundayNight);
	}
	
	/**
	 * Checks the box at each position whose entry is true and leaves the others as they are, so it
	 * can add selections but never clear one. For example, an array with true at 0 and 14 checks
	 * Monday morning and Monday night. Entries past 20 are harmless while false, but a true one
	 * there makes get throw IndexOutOfBoundsException, and a null array throws
	 * NullPointerException.
	 */
	public void setSelectedDay(boolean[] checkArray){
		int len = checkArray.length;
		for(int i=0;i<len;i++){
			if(checkArray[i]){
				this.checkBoxArray.get(i).setChecked(true);
			}
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public  void setChooseCallback(ChooseCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Handles a tap on any of the 21 boxes. A CheckBox toggles itself before its click listener
	 * runs, so checked in the map is the new state: tapping an unchecked Friday night box sends
	 * index 18 with checked true. The map carries index (Integer slot), checked (Boolean) and cb
	 * (the tapped box).
	 */
	@OnClick({R.id.cbMondayMorning,R.id.cbTuesdayMorning,R.id.cbWednesdayMorning,
		R.id.cbThursdayMorning,R.id.cbFridayMorning,R.id.cbSaturdayMorning,R.id.cbSundayMorning,
		R.id.cbMondayAfternoon,R.id.cbTuesdayAfternoon,R.id.cbWednesdayAfternoon,
		R.id.cbThursdayAfternoon,R.id.cbFridayAfternoon,R.id.cbSaturdayAfternoon,R.id.cbSundayAfternoon,
		R.id.cbMondayNight,R.id.cbTuesdayNight,R.id.cbWednesdayNight,
		R.id.cbThursdayNight,R.id.cbFridayNight,R.id.cbSaturdayNight,R.id.cbSundayNight}
	)
	public void onClick(View v){
		CheckBox cb = (CheckBox) v;
		Map map = new HashMap();
		// Every id in the annotation has a case, so the map is always filled before the callback,
		// with index values in the same order as checkBoxArray.
		switch(cb.getId()){
		case R.id.cbMondayMorning:
			map.put("index", 0);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbTuesdayMorning:
			map.put("index", 1);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbWednesdayMorning:
			map.put("index", 2);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbThursdayMorning:
			map.put("index", 3);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbFridayMorning:
			map.put("index", 4);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSaturdayMorning:
			map.put("index", 5);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSundayMorning:
			map.put("index", 6);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
			
	// Afternoon slots continue at 7, right after Sunday morning at 6.
	case R.id.cbMondayAfternoon:
			map.put("index", 7);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbTuesdayAfternoon:
			map.put("index", 8);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbWednesdayAfternoon:
			map.put("index", 9);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbThursdayAfternoon:
			map.put("index", 10);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbFridayAfternoon:
			map.put("index", 11);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSaturdayAfternoon:
			map.put("index", 12);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSundayAfternoon:
			map.put("index", 13);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
			
	// Night slots start at 14, after Sunday afternoon at 13.
	case R.id.cbMondayNight:
			map.put("index", 14);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbTuesdayNight:
			map.put("index", 15);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbWednesdayNight:
			map.put("index", 16);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbThursdayNight:
			map.put("index", 17);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbFridayNight:
			map.put("index", 18);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSaturdayNight:
			map.put("index", 19);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		case R.id.cbSundayNight:
			map.put("index", 20);
			map.put("checked", cb.isChecked());
			map.put("cb", cb);
			break;
		}
		// A fresh map is built for each tap, so a listener may keep it without later taps
		// overwriting its entries.
		if(callback != null){
			callback.onChoose(map);
		}
	}
	/**
	 * Implemented by the host to learn about each tap; the map is a raw type, so the receiver must
	 * cast index to Integer, checked to Boolean and cb to CheckBox.
	 */
	public interface ChooseCallback{
		void onChoose(Map map);
	}
}
