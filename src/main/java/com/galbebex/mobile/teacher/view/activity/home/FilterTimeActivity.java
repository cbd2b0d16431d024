/*
 * Lets the user tick any of the seven weekdays and returns the ticked names to the calling screen.
 * init builds an all-unchecked model list first, then wires the list adapter, the header and the
 * OK button. The adapter and both row listeners read and write the same Check list. The OK button
 * reads that list, not the views, to build the result. Backing out finishes with no result, so the
 * caller gets the default canceled code.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView.HeaderCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 授课时段筛选界面
 *
 */
public class FilterTimeActivity extends BaseActivity {
	private HeaderOnlyBackButtonView header;
	private ListView listView;
	private Button btnOk;
	private Adapter adapter;
	/**
	 * The row model holds one Check per weekday, in mStrings order. It is the single source of
	 * selection state.
	 */
	private List<Check> list;
	/**
	 * Weekday labels, Monday first. initData turns each one into an unchecked row.
	 */
	private String[] mStrings = new String[] {  "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_checkbox);
	}

	@Override
	public void init() {
		// This must run before the adapter is attached, because getCount returns list.size() and
		// would throw on a null list.
		initData();
		
		header = (HeaderOnlyBackButtonView) findViewById(R.id.header);
		listView = (ListView) findViewById(R.id.lvFilterItem);
		btnOk = (Button)findViewById(R.id.btnOk);
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		header.setCallback(new HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterTimeActivity.this, R.string.filter));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FilterTimeActivity.this.finish();
					}
				});
			}
		});
		
		// This button is the only path that sets a result.
		btnOk.setOnClickListener( new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilterTimeActivity.this, TeacherListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("filterName","授课时段");
				ArrayList<String> areaList = new ArrayList<String>();
				// Scans the model rather than the rows, so every ticked day counts. Names come out
				// in weekday order, not tap order: ticking 周五 and then 周一 yields [周一, 周五] under
				// the key days. If nothing is ticked, an empty list is still returned with
				// RESULT_OK.
				for(Check checkbox : list){
					if(checkbox.type == Check.TYPE_CHECKED){
						areaList.add(checkbox.name);
					}
				}
				bundle.putStringArrayList("days", areaList);
				intent.putExtras(bundle);	
				FilterTimeActivity.this.setResult(Activity.RESULT_OK, intent);
				FilterTimeActivity.this.finish();
			}
		});		
	}
	
	/**
	 * Builds a fresh model with every day unchecked, so each launch starts with no selection.
	 */
	private void initData() {
		list = new ArrayList<Check>();
		for(int i=0, len=mStrings.length; i<len; i++) {
			Check checkbox = new Check(mStrings[i], Check.TYPE_NOCHECKED);
			list.add(checkbox);
		}
	}
	
	/**
	 * Binds each Check to a recycled item_checkbox row, one row per weekday.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Captured for each call, so the listeners set below write to the position this view
			// shows right now.
			final int index = position;
			ViewHolder viewHolder = null;
			// Inflates a row and caches its three subviews only when there is no view to reuse.
			// Recycled rows get their holder back from the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FilterTimeActivity.this).inflate(R.layout.item_checkbox, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rlRow);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A tap anywhere on the row flips both the checkbox and the model. setChecked also
			// fires the checkbox listener below, which writes the same value again.
			viewHolder.layout.setOnClickListener( new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cbSelect = (CheckBox) v.findViewById(R.id.cbSelect);
					boolean isChecked = cbSelect.isChecked();
					if(!isChecked){
						list.get(index).type = Check.TYPE_CHECKED;
						cbSelect.setChecked(true);
					} else {
						list.get(index).type = Check.TYPE_NOCHECKED;
						cbSelect.setChecked(false);
					}
				}
			});
			// Keeps the model in step when the box itself is tapped.
			viewHolder.checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						list.get(index).type = Check.TYPE_CHECKED;
					} else {
						list.get(index).type = Check.TYPE_NOCHECKED;
					}					
				}
			});
			// Both listeners are replaced before setChecked runs here. So the change event fired
			// while restoring a recycled row writes to the current position, with the value it
			// already holds, instead of altering another row's model.
			viewHolder.textView.setText(list.get(position).name);
			if(list.get(position).type == Check.TYPE_CHECKED){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			
			return convertView;
		}
		
	}

	private static class ViewHolder{
		public CheckBox checkBox;
		public TextView textView;
		public RelativeLayout layout;
	}
	
	/**
	 * Selection state of one day: type is TYPE_CHECKED (1) or TYPE_NOCHECKED (0), and only the OK
	 * handler and the adapter read it.
	 */
	class Check{
		public static final int TYPE_CHECKED = 1;
		public static final int TYPE_NOCHECKED = 0;
		String name;
		int type;
		public Check(String name, int type) {
			super();
			this.name = name;
			this.type = type;
		}
	}

	@Override
	public void operation() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Drops the view, adapter and model references before the superclass teardown.
		header = null;
		listView = null;
		btnOk = null;
		list = null;
		adapter = null;
		mStrings = null;
		System.gc();
		super.onDestroy();
	}
}
