/*
 * A filter bar for wallet income lists. On construction it inflates its layout, shows the current
 * year and month, and wires two inputs: tapping the date area opens a DatePickerPopup seeded from
 * the label, and the search box reports its text. All results go out through FilterCallback. A
 * second popup lists income ways and marks the chosen one. While either popup is open, the host
 * window is dimmed and the matching arrow turns green and points up. The host context must be an
 * Activity, because it is cast to one for the screen metrics and for dimming.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterBarForWallet extends LinearLayout {
	
	// 当前窗口的宽度
	private int width;
	
	// 当前窗口的高度
	private int height;
	
	// 上下文
	private Context mContext;

	// 弹出页面
	private PopupWindow mPopWin;
	
	// 赋值
	private FilterCallback callback;
	
	// 日期
	private LinearLayout llDate;
	
	// 方式
	private LinearLayout llWay;
	
    /**
     * Adapter for the way list; each item at a clicked position must be a HashMap whose "type"
     * value is a String, or the click handler fails on the cast or the equals call.
     */
    private Adapter mAdapter;
    
    /**
     * Rows for the way list, cleared and rebuilt on every pick: always four entries in the order
     * -1, 2, 0, 1, each with an isSelected flag.
     */
    private ArrayList<HashMap> mData = new ArrayList<HashMap>();
	
	/**
	 * 日期文本
	 */
	private TextView tvDate;
	
	/**
	 * 搜索框
	 */
	private EmojiEditText etSearch;
	
	private TextView tvWay;
	
	/**
	 * Arrow beside the date label; it is green and rotated 180 degrees only while the date picker
	 * is open.
	 */
	private ImageView ivArrow1;
	
	/**
	 * Arrow beside the way label, with the same green and rotated look while the way popup is
	 * open.
	 */
	private ImageView ivArrow2;

	/**
	 * Until this is called, callback is null and every date, way and search event is dropped.
	 */
	public void setCallback(FilterCallback callback) {
		this.callback = callback;
	}
	
	public FilterBarForWallet(Context context) {   
        super(context);
        this.init(context);
    }   
       
    public FilterBarForWallet(Context context, AttributeSet attrs) {   
        super(context, attrs);
        this.init(context);
    }
    
	private void init(final Context context) { 
		this.mContext = context;
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		
        final Calendar localCalendar = Calendar.getInstance();
        
        final int currentYear = localCalendar.get(Calendar.YEAR);
        
        // Calendar.MONTH is zero-based, so adding 1 makes the label read 1 to 12.
        final int currentMonth = localCalendar.get(Calendar.MONTH) + 1;
        
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.widget_filter_bar_for_wallet, this);
        llDate = (LinearLayout) view.findViewById(R.id.llDate); 
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        etSearch = (EmojiEditText) view.findViewById(R.id.etSearch);
        
        ivArrow1 = (ImageView) view.findViewById(R.id.ivArrow1);
        ivArrow2 = (ImageView) view.findViewById(R.id.ivArrow2);
        
        tvDate.setText(currentYear + "年" + currentMonth + "月");
        
        llDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// Counts the runs of digits taken from the label; only the first two are used.
				int i = 0;
				
				int retrieveYear = localCalendar.get(Calendar.YEAR);
				
				int retrieveMonth = localCalendar.get(Calendar.MONTH);
				
				String date = tvDate.getText().toString();
		        
		        Pattern p = Pattern.compile("\\d+"); 
		        
		        Matcher m = p.matcher(date);
		        // 设置年份、月份
		        while (i < 2 && m.find()) {
		        	if (i == 0) {
		        		retrieveYear=Integer.parseInt(m.group());
		        	}
		        	if (i == 1) {
		        		retrieveMonth=Integer.parseInt(m.group());
		        	}
		            i++;
		        }
		        // These highlight changes are undone both in onDateChange and in onDismiss, so the
		        // label and arrow return to normal however the picker closes.
		        tvDate.setTextColor(getResources().getColor(R.color.lightbluegreen));
		        ivArrow1.setBackgroundResource(R.drawable.ic_arrow_green);
		        ivArrow1.setRotation(180);
				DatePickerPopup datePickerPopup = new DatePickerPopup(
						context, retrieveYear, retrieveMonth, localCalendar.get(Calendar.DAY_OF_MONTH),
						false, new DatePickerPopup.OnDateChangeListener() {

							@Override
							public void onDateChange(int year, int month, int day) {
								tvDate.setTextColor(getResources().getColor(R.color.black));
								ivArrow1.setBackgroundResource(R.drawable.ic_chevron_down);
								ivArrow1.setRotation(0);
								if (callback != null) {
									callback.onChangeDate(year, month, day);
								}
								// The label is rewritten as year and month only, so the next tap
								// parses the picked values back out of it; the day is not kept.
								tvDate.setText(year + "年" + month + "月");
							}
				});
				datePickerPopup.setOutsideTouchable(false);
				// Dims the whole activity window to 0.7 while the picker is shown; onDismiss sets
				// it back to 1.
				setBackgroundAlpha(0.7f);
				datePickerPopup.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
				datePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						setBackgroundAlpha(1f);
						tvDate.setTextColor(getResources().getColor(R.color.black));
						ivArrow1.setBackgroundResource(R.drawable.ic_chevron_down);
						ivArrow1.setRotation(0);
					}
				});
			}
		});
		
		etSearch.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the Enter key's ACTION_UP, so one press reports once. Returning
				// false still lets the EditText handle the key itself.
				if(keyCode==KeyEvent.KEYCODE_ENTER&& event.getAction()==KeyEvent.ACTION_UP){
					String text = etSearch.getText().toString();
					if (callback != null) {
						callback.onInputText(text);
					}
				}
				return false;
			}
		});
		
		etSearch.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box sends an empty string so the caller can drop the text filter
				// without pressing Enter; other edits report nothing until Enter.
				if (s.length() == 0) {
					if (callback != null) {
						callback.onInputText("");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	// 定义一个回调接口
	public interface FilterCallback {
		/**
		 * Receives the year, month and day exactly as the date picker hands them over.
		 */
		public void onChangeDate(int year, int month, int day);
	
		/**
		 * Receives the raw type code of the picked row, such as "-1" or "2", not its label.
		 */
		public void onSelectWay(String way);
		
		public void onInputText(String text);
	}
	
	private void showPopupWindowForWay() {
		FrameLayout flWay = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_income_way, null);
		
		ListView lvWay = (ListView) flWay.findViewById(R.id.lvWay);
		
		// The content is sized to the screen captured in init, but the popup itself is full width
		// and only as tall as its content.
		flWay.setLayoutParams(new LayoutParams(width, height));

		lvWay.setAdapter(mAdapter);
		
		// A focusable popup with a background drawable lets a touch outside it or the back key
		// dismiss it, which runs the dismiss listener below.
		mPopWin = new PopupWindow(flWay, width, LayoutParams.WRAP_CONTENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		
		setBackgroundAlpha(0.7f);
		
		mPopWin.showAsDropDown(llWay, 5, 1);
		tvWay.setTextColor(getResources().getColor(R.color.lightbluegreen));
		ivArrow2.setBackgroundResource(R.drawable.ic_arrow_green);
		ivArrow2.setRotation(180);
		mPopWin.update();
		
		lvWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap map = (HashMap) mAdapter.getItem(position);
				String type = (String) map.get("type");
				// Maps the type code to its label; an unknown code keeps "全部". For example, type
				// "0" gives "我的生源收入".
				String way = "全部";
				if (type.equals("-1")){
					way = "全部";
				} else if (type.equals("2")){
					way = "学咖生源收入";
				} else if (type.equals("0")){
					way = "我的生源收入";
				} else if (type.equals("1")){
					way = "我的推荐收入";
				}
				
				// Passing the list to its own removeAll empties it before the four rows are
				// rebuilt.
				mData.removeAll(mData);
				
				map = new HashMap();
				map.put("type", "-1");
				// At most one row is flagged selected: the one whose code matches the clicked
				// type. An unknown type leaves all four rows unflagged.
				if (type.equals("-1")){
					map.put("isSelected", true);
				} else {
					map.put("isSelected", false);
				}
				mData.add(map);
				
				map = new HashMap();
				map.put("type", "2");
				if (type.equals("2")){
					map.put("isSelected", true);
				} else {
					map.put("isSelected", false);
				}
				mData.add(map);
				
				map = new HashMap();
				map.put("type", "0");
				if (type.equals("0")){
					map.put("isSelected", true);
				} else {
					map.put("isSelected", false);
				}
				mData.add(map);
				
				map = new HashMap();
				map.put("type", "1");
				if (type.equals("1")){
					map.put("isSelected", true);
				} else {
					map.put("isSelected", false);
				}
				mData.add(map);
				
				if (callback != null) {
					callback.onSelectWay(type);
				}
				tvWay.setText(way);
				// Dismissing runs the listener below, which restores the label colour, the arrow
				// and the window alpha.
				mPopWin.dismiss();
			}
		});
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				tvWay.setTextColor(getResources().getColor(R.color.black));
				ivArrow2.setBackgroundResource(R.drawable.ic_chevron_down);
				ivArrow2.setRotation(0);
				setBackgroundAlpha(1f);
			}
		});
	}
	
	// 设置添加屏幕的背景透明度
	public void setBackgroundAlpha(float bgAlpha) {
		// Writes the alpha into the activity window's attributes: 1f is fully opaque and 0.7f dims
		// it. It throws ClassCastException if the view was built with a non-Activity context.
		Activity activity = (Activity) mContext;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		activity.getWindow().setAttributes(lp);
	}
}
