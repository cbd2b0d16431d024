/*
 * Shows a weekly grid of 21 teaching slots (7 days by morning, afternoon and evening), loads the
 * teacher's saved slots into it, and adds or removes a slot when its checkbox changes. checkArray
 * records which slots are selected and is passed to WeekTimeView; datas holds one map per saved
 * slot carrying its grid index and server id. Checking a slot opens a start and end time dialog
 * and posts an add, while unchecking asks for confirmation and posts a remove for the entries
 * whose index matches. init runs the load before it registers the choose callback.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.TeachingTimeDialog;
import com.galbebex.mobile.teacher.view.WeekTimeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授课时间设置
 */
public class TeachingTimeActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.weekTimeView)
	private WeekTimeView weekTimeView;
	
	/**
	 * Saved slot maps; each gets an "index" entry so removal can find it by grid position; null
	 * until the load succeeds or the first add.
	 */
	private List<StringMap> datas;
	/**
	 * One flag per slot at index period * 7 + (week - 1), so 0-6 morning, 7-13 afternoon, 14-20
	 * evening.
	 */
	boolean[] checkArray = new boolean[21];
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teaching_time);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(TeachingTimeActivity.this, R.string.teaching_time_setting));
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
		queryTeachingTime();
		addListener();
	}

	private void queryTeachingTime() {
		xUtil.sendRequestByPost(TeachingTimeActivity.this, XUtil.setMethod("/teachTime.action?action=list"), null, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
					if (resultModel.getCode().equals("200")) {
						datas = (List<StringMap>) resultModel.getDatas();
						for (int i = 0, len = datas.size(); i < len; i++) {
							StringMap map = datas.get(i);
							// week and period arrive as strings; Integer.parseInt throws
							// NumberFormatException on text that is not a number.
							int week = Integer.parseInt((String) map.get("week"));
							int period = Integer.parseInt((String) map.get("period")); // 0:上午， 1:下午， 2:晚上
							int index = 0;
							// Example: week 3 in period 1 gives index 3 + 6 = 9.
							if (period == 0) {
								index = week - 1; // 0-6
							} else if (period == 1) {
								index = week + 6; // 7-13
							} else if (period == 2) {
								index = week + 13; // 14-20
							}
							checkArray[index] = true;
							// Stored back into the server map so the delete handler can match it
							// against chooseIndex.
							map.put("index", index);
							weekTimeView.setSelectedDay(checkArray);
						}
					} else {
						baseUtil.makeText(TeachingTimeActivity.this, resultModel.getContent());
					}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}

	private void addListener() {
		weekTimeView.setChooseCallback(new WeekTimeView.ChooseCallback() {
			
			@Override
			public void onChoose(Map map) {
				// Reverses the slot formula: index 9 gives period 9 / 7 = 1 and day 9 % 7 + 1 = 3.
				final int chooseIndex = (Integer) map.get("index");
				final int period = chooseIndex / 7;
				final int day = (chooseIndex % 7) + 1; // 1-7
				// The checkbox that changed, set back by the dialogs below when the user cancels.
				final CheckBox cb = (CheckBox) map.get("cb");
				String section = "";
				boolean isChecked = (Boolean) map.get("checked");
				// A newly checked slot goes to the add path, and an unchecked one goes to the
				// remove path.
				if (isChecked) {
					if (period == 0)
						section = "上午";
					else if (period == 1)
						section = "下午";
					else if (period == 2)
						section = "晚上";
					// Opens with empty start and end times; only the title changes with the
					// period.
					final TeachingTimeDialog dialog = TeachingTimeDialog.createBuilder(TeachingTimeActivity.this, getSupportFragmentManager())
			                .setDialogTitle(section)
			                .setStart("")
			                .setEnd("")
			                .setCancelButtonTitle("返回")
			                .setOtherButtonTitles("保存")
			                .setCancelableOnTouchOutside(false)
			                .show();
					dialog.setDialogListener(new TeachingTimeDialog.DialogListener() {
						
						@Override
						public void onDismiss(TeachingTimeDialog inputDialog, boolean isCancel) {
							// Cancelling the time dialog unchecks the box again, since nothing was
							// saved.
							if (isCancel)
								cb.setChecked(false);
						}
						
						@Override
						public void onOtherButtonClick(TeachingTimeDialog inputDialog, final int index, final String[] time) {
							Map<String, Object> paramsMap = new HashMap<>();
							paramsMap.put("week", String.valueOf(day));
							paramsMap.put("period", String.valueOf(period));
							// time is read as start at [0] and end at [1].
							paramsMap.put("startTime", time[0]);
							paramsMap.put("endTime", time[1]);
							xUtil.sendRequestByPost(TeachingTimeActivity.this, XUtil.setMethod("/teachTime.action?action=add"), paramsMap, new XUtil.PostCallbackIA() {
								
								@Override
								public <T> void onSuccess(ResponseInfo<T> responseInfo) {
									String jsonData = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
									if (resultModel.getCode().equals("200")) {
										// The new entry holds just the grid index and the id the
										// server returns, which is all the delete handler reads.
										StringMap returnData = (StringMap) resultModel.getDatas();
										StringMap addMap = new StringMap();
										addMap.put("index", chooseIndex);
										addMap.put("id", returnData.get("id"));
										if (datas == null)
											datas = new ArrayList<StringMap>();
										datas.add(addMap);
										baseUtil.makeText(TeachingTimeActivity.this, Constant.SAVE_SUCCESS);
									} else {
										baseUtil.makeText(TeachingTimeActivity.this, resultModel.getContent());
									}
									checkArray[chooseIndex] = true;
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									
								}
							});
						}
					});
				}
				else {
					// Unchecking does not remove at once; the slot is removed only when the delete
					// button is pressed.
					final AlertDialog alertDialog = AlertDialog.createBuilder(TeachingTimeActivity.this, getSupportFragmentManager())
			                .setDialogTitle(Constant.CONFIRM_DELETE_TITLE)
			                .setDialogContent(Constant.CONFIRM_DELETE_CONTENT)
			                .setCancelButtonTitle(Constant.BUTTON_CANCEL)
			                .setOtherButtonTitles(Constant.BUTTON_DELETE)
			                .setCancelableOnTouchOutside(false)
			                .show();
					alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
						
						
						@Override
						public void onOtherButtonClick(AlertDialog inputDialog, int index) {
							// Posts a remove for each saved entry whose index equals the unchecked
							// slot; with no match, or datas still null, nothing is sent.
							if (datas != null) {
								for (int i = 0, len = datas.size(); i < len; i++) {
									final StringMap delMap = datas.get(i);
									String id = (String) delMap.get("id");
									final int clickIndex = (Integer) delMap.get("index");
									if (clickIndex == chooseIndex) {
										final Map<String, Object> paramsMap = new HashMap<>();
										paramsMap.put("id", id);
										xUtil.sendRequestByPost(TeachingTimeActivity.this, XUtil.setMethod("/teachTime.action?action=remove"), paramsMap, new XUtil.PostCallbackIA() {
											
											@Override
											public <T> void onSuccess(ResponseInfo<T> responseInfo) {
												String jsonData = (String) responseInfo.result;
												Gson gson = new Gson();
												ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
												if (resultModel.getCode().equals("200")) {
													baseUtil.makeText(TeachingTimeActivity.this, Constant.SAVE_SUCCESS);
													// On success the slot is cleared in checkArray and
													// its map dropped, so it no longer matches later
													// removals.
													checkArray[clickIndex] = false;
													datas.remove(delMap);
												} else {
													baseUtil.makeText(TeachingTimeActivity.this, resultModel.getContent());
												}
											}
											
											@Override
											public void onFailure(HttpException error, String msg) {
												
											}
										});
									}
								}
							}
						}

						@Override
						public void onDismiss(AlertDialog inputDialog,
								boolean isCancel) {
							// Cancelling the confirmation re-checks the box, because the slot is
							// still saved.
							if (isCancel)
								cb.setChecked(true);
						}
					});
				}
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
		// Dismisses any loading dialog still showing and drops the view references before the
		// superclass call.
		xUtil.dimissLoadingDialog();
		header = null;
		weekTimeView = null;
		System.gc();
		super.onDestroy();
	}

}
