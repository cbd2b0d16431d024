/*
 * Shows the signed-in user's system messages from the local database, ten per page, with unread
 * ones first. A pull-to-refresh sends the last update time to the server. The returned messages
 * are split by type into system messages, course reminders, learning cards and order reminders,
 * saved, and the stored update time is moved forward before the list reloads. The fields offset,
 * count and mListItems are shared state. refreshList resets offset and the list and recounts
 * before it reads the first page, while appendList moves offset forward by limit before it reads
 * the next one. A result of OK from the detail screen and the system-message broadcast both lead
 * back to refreshList.
 */
package com.galbebex.mobile.teacher.view.activity.message;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.GalbeBexApplication;
import com.galbebex.mobile.teacher.adapter.MessageListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.SystemMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvMsg)
	private ListView lvMsg;

	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	private MessageListAdapter mAdapter;
	/**
	 * Backs the adapter: queryList appends each page to it in order, refreshList clears it, and a
	 * delete removes one entry, each followed by notifyDataSetChanged where rows changed.
	 */
	private List<SystemMessage> mListItems = new ArrayList<SystemMessage>();
	/**
	 * Passed to startActivityForResult; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static int DETAIL_REQUEST_CODE = 0;

	/**
	 * Start row of the last page read; the paging rule in onLoad compares offset plus limit with
	 * count.
	 */
	private int offset = 0;
	private int limit = 10;
	/**
	 * Total rows stored for the current user, set by queryCount. With count 25, loads run at
	 * offset 10 (10 < 25) and at offset 20 (20 < 25), then stop because 30 is not below 25.
	 */
	private long count = 0l;

	private int sPosition;

	/**
	 * Holds the notice update time that fetchData reads to build startTime and writes after
	 * saving.
	 */
	private GalbeBexApplication appCtx = null;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection finds the annotated
		// views by id in the content view.
		setContentView(R.layout.activity_message_list);
		ViewUtils.inject(this);

		appCtx = (GalbeBexApplication) (this.getApplicationContext());

		// Registered here, in onCreateImpl, so broadcasts reach the activity once it has been
		// created.
		addBrodcastAction();
	}

	@Override
	public void init() {

		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						MessageListActivity.this, R.string.system_msg));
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

		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the message id goes to the detail screen, and no data is passed back on
				// return, so the list is rebuilt from the database instead of being patched.
				sPosition = position;
				SystemMessage msgBean = mListItems.get(position);
				Intent msgDetailIntent = new Intent(MessageListActivity.this,
						MessageDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("id", msgBean.getId());
				msgDetailIntent.putExtras(bundle);

				startActivityForResult(msgDetailIntent, DETAIL_REQUEST_CODE);
			}
		});

		// Setup refresh listener which triggers new data loading
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The 1000 ms delay runs before the network call; the spinner keeps turning until
				// one of fetchData's callbacks stops it.
				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						fetchData();
					}

				}, 1000);
			}
		});

		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						if ((offset + limit) < count) {
							appendList();
						} else {
							// Once every counted row is shown, this only clears the loading
							// indicator and runs no query.
							swipeLayout.setLoading(false);
						}
					}

				}, 0);

			}

			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}

		});

		mAdapter = new MessageListAdapter(this, mListItems, R.layout.item_msg);

		lvMsg.setAdapter(mAdapter);

		// Enables the long-press menu that onCreateContextMenu inflates and onContextItemSelected
		// handles.
		registerForContextMenu(lvMsg);

		// The first fill comes from the local database only; the server is asked for new messages
		// only on a pull-to-refresh.
		refreshList();
	}

	@Override
	public void operation() {
	}

	private void fetchData() {

		// The pattern has minute precision, so one minute is added to the stored time to move
		// startTime past the minute of the last saved message: 10:15 becomes "10:16".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(this.appCtx.getNoticeUpdateTime() + 1000 * 60);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", this.getClass().getName());
		paramsMap.put("startTime", sdf.format(cal.getTime()));

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/message.action?action=all"), paramsMap,
				new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {

						// The response body is read as a JSON string, and only code "200" is
						// handled as data.
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// Gson leaves untyped fields as StringMap, so datas is expected to be
							// an object whose "message" entry is a list of such maps.
							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<StringMap> list = (List<StringMap>) datas
									.get("message");
							SharedPreferences preferences = getSharedPreferences(
									"SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE);
							// Every saved record is tagged with this user id, which defaults to an
							// empty string when none is stored, and queryList and queryCount
							// filter on the same value.
							String userId = preferences.getString("userid", "");
							DbUtils dbUtils = DbUtil
									.create(MessageListActivity.this);

							try {

								List<SystemMessage> systemList = new ArrayList<SystemMessage>();
								List<CalendarCourse> courseList = new ArrayList<CalendarCourse>();
								List<LearningCard> cardList = new ArrayList<LearningCard>();
								List<OrderMessage> orderList = new ArrayList<OrderMessage>();

								String id, msgContent, msgType, sendTime, senderName;
								for (StringMap item : list) {
									id = (String) item.get("id");

									msgContent = (String) item
											.get("msgContent");

									msgType = (String) item.get("msgType");

									sendTime = (String) item.get("sendTime");

									senderName = (String) item.get("senderName");

									// 保存系统消息
									if (msgType.equals("0")) {
										// Type "0" becomes a system message with senderName also
										// used as its title; read is set to "0", so the query's
										// isRead ordering places it among the unread rows.
										SystemMessage msgBean = new SystemMessage();
										msgBean.setId(id);
										msgBean.setUserId(userId);
										msgBean.setMsgTitle(senderName);
										msgBean.setMsgContent(msgContent);
										msgBean.setSenderName(senderName);
										msgBean.setSendTime(sendTime);
										msgBean.setMsgType(msgType);
										msgBean.setRead("0");

										systemList.add(msgBean);
									}

									// Other items without a msgExtras map are skipped.
									if (item.get("msgExtras") instanceof StringMap) {
										// Types 2 to 4 and 11 to 13 are saved only when msgExtras
										// is a map, from which businessId is read as a list of ids
										// and sid as a string.
										StringMap extraData = (StringMap) item
												.get("msgExtras");

										List<String> businessIds = (List<String>) extraData
												.get("businessId");
										String sid = (String) extraData
												.get("sid");

										// 保存课程提醒
										if (msgType.equals("2")
												|| msgType.equals("3")
												|| msgType.equals("4")) {
											// One CalendarCourse is saved per business id, so an
											// entry with three ids yields three course rows of the
											// same type and student.
											int len = businessIds.size();
											for (int i = 0; i < len; i++) {
												CalendarCourse courseBean = new CalendarCourse();
												courseBean.setCourseId(businessIds
														.get(i));
												courseBean.setUserId(userId);
												courseBean.setStudentId(sid);
												courseBean.setMsgType(msgType);

												courseList.add(courseBean);
											}

											// 增加提醒
											if (msgType.equals("2")) {
												// Type "2" also adds one learning card, built from
												// the first business id only.
												LearningCard cardBean = new LearningCard();
												cardBean.setCourseId(businessIds
														.get(0));
												cardBean.setUserId(userId);
												cardBean.setSid(sid);
												cardList.add(cardBean);
											}

										}

										// 保存订单提醒
										if (msgType.equals("11")
												|| msgType.equals("12")
												|| msgType.equals("13")) {
											// An order reminder takes only the first business id
											// as its order id.
											OrderMessage orderBean = new OrderMessage();
											orderBean.setOrderId(businessIds
													.get(0));
											orderBean.setMsgType(msgType);
											orderBean.setUserId(userId);
											orderBean.setSid(sid);
											orderList.add(orderBean);
										}

									}

								}

								// The four lists are written one after another. Any exception in
								// the loop or in a save skips the remaining writes and the update
								// time, goes to reportError, and still closes the database in
								// finally.
								dbUtils.saveOrUpdateAll(systemList);
								dbUtils.saveOrUpdateAll(courseList);
								dbUtils.saveOrUpdateAll(cardList);
								dbUtils.saveOrUpdateAll(orderList);

								// 保存最后的更新时间为最新一条公告的发布时间
								if (list.size() > 0) {
									// The first entry in the response is treated as the newest.
									// Its time is parsed with the same minute pattern so that the
									// next fetch adds one minute to it.
									sendTime = (String) list.get(0).get(
											"sendTime");

									long millis = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm").parse(sendTime)
											.getTime();
									appCtx.setNoticeUpdateTime(millis);
								}
							} catch (Exception e) {
								BaseUtil.reportError(MessageListActivity.this,
										e.getMessage());
							} finally {
								dbUtils.close();
							}

							// Runs after a "200" response even when the save failed, so the list
							// shows whatever reached the database.
							refreshList();
						} else {
							baseUtil.makeText(MessageListActivity.this,
									resultModel.getContent());
						}
						// Stop the refresh indicator
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Stop the refresh indicator
						swipeLayout.setRefreshing(false);
					}

				});
	}

	private void refreshList() {
		// Resetting offset and clearing the list before querying makes the first page replace the
		// old rows, and recounting first gives onLoad a current count.
		offset = 0;
		mListItems.clear();

		queryCount();
		queryList();
	}

	private void appendList() {
		// queryList runs on this thread, so the loading indicator is cleared only after the next
		// page has been appended.
		offset += limit;

		queryList();

		swipeLayout.setLoading(false);
	}

	private void queryList() {
		SharedPreferences preferences = getSharedPreferences(
				"SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE);
		String userId = preferences.getString("userid", "");
		DbUtils dbUtils = DbUtil.create(this);
		Cursor cursor = null;

		List<SystemMessage> list = new ArrayList<SystemMessage>();
		try {
			// 按照isRead排序是为了把未读的公告筛选到最先显示的位置
			String sql = "SELECT * FROM com_galbebex_mobile_teacher_model_business_SystemMessage "
					+ "WHERE userId = ? "
					+ "ORDER BY isRead ASC, sendTime DESC LIMIT ? OFFSET ?";

			cursor = dbUtils.execQuery(new SqlInfo(sql, userId, limit, offset));

			// On an empty result, moveToFirst returns false, nothing is added, and the adapter is
			// not notified.
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);

					SystemMessage message = new SystemMessage();

					String id = cursor.getString(cursor.getColumnIndex("id"));
					String senderName = cursor.getString(cursor
							.getColumnIndex("senderName"));
					String isRead = cursor.getString(cursor
							.getColumnIndex("isRead"));
					String sendTime = cursor.getString(cursor
							.getColumnIndex("sendTime"));
					String msgType = cursor.getString(cursor
							.getColumnIndex("msgType"));
					String msgTitle = cursor.getString(cursor
							.getColumnIndex("msgTitle"));
					String msgContent = cursor.getString(cursor
							.getColumnIndex("msgContent"));
					String dUserId = cursor.getString(cursor
							.getColumnIndex("userId"));
					// Read so that a delete can cancel the status-bar notification tied to this
					// message.
					int notificationId = cursor.getInt(cursor
							.getColumnIndex("notificationId"));

					message.setId(id);
					message.setMsgContent(msgContent);
					message.setMsgTitle(msgTitle);
					message.setMsgType(msgType);
					message.setNotificationId(notificationId);
					message.setRead(isRead);
					message.setSenderName(senderName);
					message.setSendTime(sendTime);
					message.setUserId(dUserId);

					list.add(message);
				}
			}

			if (list.size() > 0) {
				mListItems.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

		} catch (DbException e) {
			BaseUtil.reportError(this, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbUtils != null) {
				dbUtils.close();
			}
		}
	}

	private long queryCount() {
		SharedPreferences preferences = getSharedPreferences(
				"SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE);
		String userId = preferences.getString("userid", "");
		DbUtils dbUtils = DbUtil.create(this);

		List<SystemMessage> list = new ArrayList<SystemMessage>();
		try {
			// If the count query fails, count keeps its previous value and paging goes on using
			// it.
			count = dbUtils.count(Selector.from(SystemMessage.class).where(
					"userId", "=", userId));
		} catch (DbException e) {
			BaseUtil.reportError(this, e.getMessage());
		} finally {
			dbUtils.close();
		}

		return count;
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog that xUtil has showing before the activity is torn down.
		xUtil.dimissLoadingDialog();
		if (mListItems != null) {
			mListItems.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = false;
		if (item.getItemId() == R.id.delete_message) {
			handled = true;
		}

		// The position comes from the long-pressed row and indexes both the adapter and
		// mListItems, which stay in the same order.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		SystemMessage msgBean = (SystemMessage) mAdapter.getItem(position);

		DbUtils dbUtils = DbUtil.create(this);

		try {
			// The row is removed from the database, its notification is cancelled by stored id,
			// and then it is removed from the list. A DbException stops this sequence before the
			// list changes.
			dbUtils.delete(msgBean);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(msgBean.getNotificationId());

			mListItems.remove(position);
			mAdapter.notifyDataSetChanged();

			// Deleting the last shown row closes the screen.
			if (mListItems.size() == 0) {
				finish();
			}
		} catch (DbException e) {
			BaseUtil.reportError(this, e.getMessage());
		} finally {
			dbUtils.close();
		}

		// Returns true for the delete item and defers to the superclass for any other item.
		return handled ? true : super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A result of OK reloads the list, whose pages follow the read state that the detail stored.
		if (resultCode == RESULT_OK) {
			refreshList();
		}
	}

	/**
	 * A broadcast with this action, passed in through the base class's handler, reloads the list
	 * from the database without contacting the server.
	 */
	private void addBrodcastAction() {

		addCanReceiveAction(new Intent("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER"),
				new BaseActivity.OnActionResponse() {

					@Override
					public void onResponse(Intent intent) {
						refreshList();
					}

				});
	}
}
