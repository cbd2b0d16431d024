/*
 * Loads every school and the schools the teacher already teaches at, shows one checkbox row per
 * school, and on OK posts only the changes as comma-separated lists of ids to add and remove. Each
 * row's state lives in a Check: type follows the checkbox, and isContained records whether the
 * server had that school when the data loaded. The adapter writes type as rows are toggled, and
 * the OK handler compares type with isContained to build the request. init registers the listeners
 * before initData's request, so OK does nothing until a successful load has filled list.
 */
package com.galbebex.mobile.teacher.activity.me;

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

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讲课地点
 */
public class TeachingAreaActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvFilterItem)
	private ListView listView;
	@ViewInject(R.id.btnOk)
	private Button btnOk;
	
	/**
	 * One Check per school, in the order of the server's school list; null until initData succeeds
	 * and again after onDestroy.
	 */
	private List<Check> list;
	/**
	 * Raw maps from the load response, kept only as the source for list.
	 */
	private List<StringMap> teacherSchoolList = null;
	private List<StringMap> schoolList = null;
	private Adapter adapter;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_checkbox);
		// Fills the @ViewInject fields; this must run before init, which uses header, listView and
		// btnOk.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(TeachingAreaActivity.this, R.string.teachPlace));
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
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (list == null)
					return;
				final StringBuffer addBuffer = new StringBuffer();
				final StringBuffer removeBuffer = new StringBuffer();
				int totalCountForChecked = 0;
				// Example: A checked and contained, B checked and not contained, C unchecked and
				// contained gives addBuffer "B," and removeBuffer "C," with two checked in total.
				for (Check check : list) {
					if (check.type == Check.TYPE_CHECKED && check.isContained == false) {
						addBuffer.append(check.id).append(",");
					}
					else if(check.type == Check.TYPE_NOCHECKED && check.isContained == true) {
						removeBuffer.append(check.id).append(",");
					}
					if (check.type == Check.TYPE_CHECKED)
						totalCountForChecked++;
				}
				// Drops the trailing comma left by the loop, so "B," is sent as "B".
				if (addBuffer.length() > 0)
					addBuffer.deleteCharAt(addBuffer.length() - 1);
				if (removeBuffer.length() > 0)
					removeBuffer.deleteCharAt(removeBuffer.length() - 1);
				// At least one school must stay checked; this test comes before the no-change
				// test, so clearing every box is refused even when nothing else changed.
				if (totalCountForChecked == 0) {
					baseUtil.makeText(TeachingAreaActivity.this, Constant.MUST_CHOOSE);
					return;
				}
				// Nothing is posted when every row's type still matches its isContained.
				if (addBuffer.length() <= 0 && removeBuffer.length() <= 0) {
					baseUtil.makeText(TeachingAreaActivity.this, Constant.DATA_NO_CHANGE);
					return;
				}
				Map<String, Object> paramsMap = new HashMap<>();
				paramsMap.put("addId", addBuffer.toString());
				paramsMap.put("removeId", removeBuffer.toString());
				xUtil.sendRequestByPost(TeachingAreaActivity.this, XUtil.setMethod("/teacherSchool.action?action=update"), paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						// A response whose code is not "200" shows the server's content text and
						// leaves every Check as it was.
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// Brings isContained in line with the saved selection, using the same
							// conditions as the loop that built the request.
							for (Check check : list) {
								if (check.type == Check.TYPE_CHECKED && check.isContained == false) {
									check.isContained = true;
								}
								else if(check.type == Check.TYPE_NOCHECKED && check.isContained == true) {
									check.isContained = false;
								}
							}
							baseUtil.makeText(TeachingAreaActivity.this, Constant.SAVE_SUCCESS);
							finish();
						} else {
							baseUtil.makeText(TeachingAreaActivity.this, resultModel.getContent());
						}
					}
					
					// A failed request shows nothing here and leaves list unchanged, so OK can be
					// pressed again.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
			}
		});
		
		
		initData();
		
	}

	private void initData() {
		xUtil.sendRequestByPost(TeachingAreaActivity.this, XUtil.setMethod("/teacherSchool.action"), null, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					// The datas object is read as a map holding the "school" and "teacherSchool"
					// lists.
					StringMap datas = (StringMap) resultModel.getDatas();
					teacherSchoolList = (List<StringMap>) datas.get("teacherSchool");
					schoolList = (List<StringMap>) datas.get("school");
					list = new ArrayList<Check>();
					// For each school, scans the teacher's list for a matching schoolId; a match
					// starts the row checked and contained, otherwise both stay false.
					for (int i = 0, len = schoolList.size(); i < len; i++) {
						StringMap map = schoolList.get(i);
						String schoolId = (String) map.get("schoolId");
						Check checkbox = new Check(schoolId, (String) map.get("schoolName"), Check.TYPE_NOCHECKED, false);
						for (int j = 0, tLen = teacherSchoolList.size(); j < tLen; j++) {
							StringMap tMap = teacherSchoolList.get(j);
							if (schoolId.equals(tMap.get("schoolId"))) {
								checkbox.type = Check.TYPE_CHECKED;
								checkbox.isContained = true;
								break;
							}
						}
						list.add(checkbox);
					}
					// The adapter is created only here, after list exists, because getCount reads
					// list.size().
					adapter = new Adapter();
					listView.setAdapter(adapter);
				} else {
					baseUtil.makeText(TeachingAreaActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}

	@Override
	public void operation() {
		
	}
	
	/**
	 * Per-row state: id and name come from the school map, type is the current UI selection, and
	 * isContained is the loaded server state.
	 */
	class Check {
		public static final int TYPE_CHECKED = 1;
		public static final int TYPE_NOCHECKED = 0;
		String id;
		String name;
		int type;
		boolean isContained;
		public Check(String id, String name, int type, boolean isContained) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.isContained = isContained;
		}
	}
	
	/**
	 * Reads the activity's list directly; getItem and getItemId are not used for selection, which
	 * goes through list.get(index).
	 */
	class Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int index = position;
			// Recycled rows keep their ViewHolder in the view tag, so the child lookups happen
			// only when a row is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TeachingAreaActivity.this).inflate(R.layout.item_checkbox, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rlRow);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Listeners are rebound on every call because a recycled row may now show another
			// position; each captures this call's index.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cbSelect = (CheckBox) v.findViewById(R.id.cbSelect);
					boolean isChecked = cbSelect.isChecked();
					// Toggles the checkbox from a tap anywhere on the row; setChecked also fires
					// the checkbox listener below, which writes the same type.
					if (!isChecked) {
						list.get(index).type = Check.TYPE_CHECKED;
						cbSelect.setChecked(true);
					}
					else {
						list.get(index).type = Check.TYPE_NOCHECKED;
						cbSelect.setChecked(false);
					}
				}
			});
			
			// The new listener is set before the setChecked calls below, so the state restored
			// from list is written back to this row's own Check, not to the position the recycled
			// view showed before.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						list.get(index).type = Check.TYPE_CHECKED;
					}
					else {
						list.get(index).type = Check.TYPE_NOCHECKED;
					}
				}
			});
			viewHolder.textView.setText(list.get(position).name);
			if (list.get(position).type == Check.TYPE_CHECKED)
				viewHolder.checkBox.setChecked(true);
			else
				viewHolder.checkBox.setChecked(false);
			return convertView;
		}
		
	}
	
	class ViewHolder {
		RelativeLayout layout;
		TextView textView;
		CheckBox checkBox;
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog still showing and drops the references to the views and
		// data before the superclass call.
		xUtil.dimissLoadingDialog();
		header = null;
		listView = null;
		btnOk = null;
		list = null;
		teacherSchoolList = null;
		schoolList = null;
		adapter = null;
		System.gc();
		super.onDestroy();
	}

}
