/*
 * Edits a teacher's weekly teaching slots on a 21-cell grid of 7 days by 3 periods. init sends a
 * list request whose reply marks checkArray and pushes it to WeekTimeView. Checking a cell opens a
 * start/end time dialog, and saving posts an add request and records the returned id in datas.
 * Unchecking a cell asks for confirmation, then looks up that cell's entry in datas and posts a
 * remove request with its id. datas and checkArray are shared state between the query reply, the
 * add reply and the remove reply.
 */
package com.galbebex.mobile.teacher.view.activity.me;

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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.TeachingTimeDialog;
import com.galbebex.mobile.teacher.widget.WeekTimeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachingTimeActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.weekTimeView)
	private WeekTimeView weekTimeView;
	/**
	 * Holds the server's slots plus slots saved in this session, each with an index and an id. The
	 * delete path searches it by index to find the id to remove. It stays null until a list query
	 * or a save succeeds.
	 */
	private List<StringMap> datas;

	/**
	 * One flag per weekly slot, where slot = period * 7 + (day - 1). Monday morning is 0 and
	 * Sunday evening is 20.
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
				tvTitle.setText(ResourceUtil.getStringByID(
						TeachingTimeActivity.this,
						R.string.teaching_time_setting));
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
		
		// The listener is attached right after the list request is sent, before its reply updates
		// the grid.
		addListener();
	}

	/**
	 * 查询教学时间
	 */
	private void queryTeachingTime() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/teachTime.action?action=list"), paramsMap,
				new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;

						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);

						if (resultModel.getCode().equals("200")) {
							// On success datas is replaced by the server list, read as a JSON
							// array of objects.
							datas = (List<StringMap>) resultModel.getDatas();
							
							//为标记数组赋值
							int len = datas.size();
							for (int i = 0; i < len; i++) {
								StringMap map = datas.get(i);
								// week and period come as strings; the mapping below expects week
								// 1 to 7 and period 0 to 2.
								int week = Integer.parseInt((String) map.get("week"));
								int period = Integer.parseInt((String) map.get("period"));
								
								// Uses the same slot layout as checkArray. For example, week 3 and
								// period 1 give 3 + 6 = 9, which onChoose later decodes as 9 / 7 =
								// 1 and 9 % 7 + 1 = 3.
								int index = 0;
								if (period == 0) {
									index = week -1;
								}else if (period == 1) {
									index = week + 6;
								}else if (period == 2) {
									index = week + 13;
								}
								checkArray[index] = true;
								// The index is stored in the map as an Integer, which the delete
								// path casts back to find this entry.
								map.put("index", index);
								weekTimeView.setSelectedDay(checkArray);
							}
						} else {
							baseUtil.makeText(TeachingTimeActivity.this,
									resultModel.getContent());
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
				// The view reports the touched cell through a map holding its index, its CheckBox
				// under cb and its new checked state.
				final int chooseIndex = (Integer) map.get("index");
				// day 为1时代表周一、为7时代表周日。上午、下午、晚上分别对应0、1、2
				final int period = chooseIndex / 7;
				final int day = chooseIndex % 7 + 1;
				final CheckBox cb = (CheckBox) map.get("cb");
				String section = "";
				boolean isChecked = (Boolean) map.get("checked");

				// checked is the box's new state: true means a slot is being added, false that one
				// is being removed.
				if (isChecked) {
					if (period == 0) {
						section = "上午";
					} else if (period == 1) {
						section = "下午";
					} else if (period == 2) {
						section = "晚上";
					}
					// The dialog opens with empty start and end times and with outside touches
					// ignored.
					TeachingTimeDialog dialog = TeachingTimeDialog
							.createBuilder(TeachingTimeActivity.this,
									getSupportFragmentManager())
							.setDialogTitle(section).setStart("").setEnd("")
							.setCancelButtonTitle("返回")
							.setOtherButtonTitles("保存")
							.setCancelableOnTouchOutside(false).show();

					dialog.setDialogListener(new TeachingTimeDialog.DialogListener() {

						@Override
						public void onDismiss(TeachingTimeDialog inputDialog,
								boolean isCancel) {
							// Backing out of the time dialog unchecks the box again, so an unsaved
							// slot is not shown as selected.
							if (isCancel) {
								cb.setChecked(false);
							}
						}

						@Override
						public void onOtherButtonClick(
								TeachingTimeDialog inputDialog, final int index,
								String[] time) {
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put("week", String.valueOf(day));
							paramsMap.put("period", String.valueOf(period));
							// time holds the start at index 0 and the end at index 1, as entered
							// in the dialog.
							paramsMap.put("startTime", time[0]);
							paramsMap.put("endTime", time[1]);
							paramsMap.put("viewName", this.getClass().getName());

							xUtil.sendRequestByPost(
									TeachingTimeActivity.this,
									XUtil.setMethod("/teachTime.action?action=add"),
									paramsMap, new XUtil.PostCallbackIA() {

										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											String jsonData = (String) responseInfo.result;

											Gson gson = new Gson();
											ResultModel resultModel = gson
													.fromJson(jsonData,
															ResultModel.class);

											if (resultModel.getCode().equals("200")) {
												StringMap returnData = (StringMap) resultModel
														.getDatas();
												// The saved slot joins datas, so unchecking it finds
												// its id for the delete path.
												StringMap addMap = new StringMap();
												// chooseIndex goes in as an Integer to match the
												// entries built by the list query.
												addMap.put("index", chooseIndex);
												addMap.put("id", returnData.get("id"));
												if (datas == null) {
													datas = new ArrayList<StringMap>();
												}
												datas.add(addMap);
												
												baseUtil.makeText(TeachingTimeActivity.this, Constant.SAVE_SUCCESS);
											} else {
												baseUtil.makeText(
														TeachingTimeActivity.this,
														resultModel.getContent());
											}
											//无论成功与否，默认都是选中状态
											checkArray[chooseIndex] = true;
										}

										@Override
										public void onFailure(
												HttpException error,
												String msg) {

										}
									});
						}
					});
				} else {

					final String custom = ResourceUtil.getStringByID(
							TeachingTimeActivity.this,
							R.string.contact_custom_service);
					String content = ResourceUtil.getStringByID(
							TeachingTimeActivity.this,
							R.string.call_alert_msg);

					// The delete confirmation takes its title, text and button labels from
					// Constant.
					final ConfirmDialog confirmDialog = new ConfirmDialog(
							TeachingTimeActivity.this,
							Constant.CONFIRM_DELETE_TITLE,
							Constant.CONFIRM_DELETE_CONTENT,
							Constant.BUTTON_DELETE, Constant.BUTTON_CANCEL);
					confirmDialog.setCancelable(false);

					confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							
							// datas is only set after a successful list query or save; when it is null
							// nothing is removed and the checkbox stays unchecked.
							if (datas != null) {
								int len = datas.size();
								for (int i = 0; i < len; i++) {
									// Each entry whose index equals the unchecked slot gets its
									// own remove request, using the id stored at list or save
									// time.
									final StringMap delMap = datas.get(i);
									String id = (String) delMap.get("id");
									final int clickIndex = (Integer) delMap.get("index");
									
									if (clickIndex == chooseIndex) {
										Map<String, Object> paramsMap = new HashMap<String, Object>();
										paramsMap.put("id", id);
										paramsMap.put("viewName", this.getClass().getName());

										xUtil.sendRequestByPost(
												TeachingTimeActivity.this,
												XUtil.setMethod("/teachTime.action?action=remove"),
												paramsMap, new XUtil.PostCallbackIA() {

													@Override
													public <T> void onSuccess(
															ResponseInfo<T> responseInfo) {
														String jsonData = (String) responseInfo.result;

														Gson gson = new Gson();
														ResultModel resultModel = gson
																.fromJson(jsonData,
																		ResultModel.class);

														// On success the slot's flag clears and its entry
														// leaves datas, so a later check of the same slot
														// takes the add path and gets a fresh id.
														if (resultModel.getCode().equals("200")) {
															baseUtil.makeText(
																	TeachingTimeActivity.this,
																	Constant.SAVE_SUCCESS);
															checkArray[clickIndex] = false;
															//须先标识成未选中状态，然后在移除数据
															datas.remove(delMap);
															
														} else {
															baseUtil.makeText(
																	TeachingTimeActivity.this,
																	resultModel.getContent());
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {

													}
												});
									}
									
								}
							}
							
						}

						@Override
						public void doCancel() {
							confirmDialog.dismiss();
							// Cancelling the delete restores the checkbox, because the user had
							// already unchecked it before the dialog appeared.
							cb.setChecked(true);
						}
					});

					confirmDialog.show();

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

		// Closes any loading dialog left open by pending requests before the view references are
		// released.
		xUtil.dimissLoadingDialog();

		header = null;
		weekTimeView = null;

		System.gc();
		super.onDestroy();
	}

}
