/*
 * Wraps one shared HTTP client for the teacher app's GET, POST, download and upload calls, and
 * adds helpers for loading images and the contact list. The POST paths read userid, tid, code and
 * versionName from the "SYSTEM_INFORMATION_TEACHER" preferences and send them as headers, together
 * with a signed "uuid" token from genKeyCode and a JSON "log" header from buildStatisJson. Every
 * request callback passes its result to the caller's PostCallbackIA and sends any exception that
 * callback throws to BaseUtil.reportError. The loading dialog is the only per-instance state, and
 * only sendRequestByPost and dimissLoadingDialog use it. initializeContacts fetches the students,
 * merges them with a fixed service contact, and stores the result in the chat helper's memory and
 * in the database.
 */
package com.galbebex.mobile.teacher.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.GalbeBexApplication;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.statistic.StatisModel;
import com.galbebex.mobile.teacher.view.activity.LoadingDialog;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XUtil {
	/**
	 * Lazily created client shared by every XUtil instance. It is only ever reached through
	 * getSingleInstance.
	 */
	private static HttpUtils_2 HTTP = null;
	/**
	 * Dialog shown by sendRequestByPost while a request runs. A new POST replaces it, so an
	 * instance tracks only its latest dialog.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Caller-side result hook used by every request method here. onSuccess is generic so the same
	 * interface can receive both String responses and File downloads.
	 */
	public static interface PostCallbackIA {
		public <T> void onSuccess(ResponseInfo<T> responseInfo);

		public void onFailure(HttpException error, String msg);
	}

	public void dimissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Exceptions from dismiss are swallowed, so calling this after the window has gone
			// does not crash the caller.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two clients. The timeouts are set
	 * only once, when the client is created.
	 */
	private static synchronized HttpUtils_2 getSingleInstance() {
		if (HTTP == null) {
			HTTP = new HttpUtils_2();
			// Both timeouts are 10000 ms, which is 10 seconds.
			HTTP.configSoTimeout(10000);
			HTTP.configTimeout(10000);
		}
		return HTTP;
	}

	/**
	 * 发送GET请求
	 * 
	 * @param ctx
	 * @param url
	 * @param postCBIA
	 */
	public void sendRequestByGet(final Context ctx, String url,
			final PostCallbackIA postCBIA) {
		getSingleInstance().send(HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Exceptions from the caller's handler stop here and go to reportError, so
						// they never propagate into the HTTP library's callback thread.
						try {
							if (postCBIA != null) {
								postCBIA.onSuccess(responseInfo);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							if (postCBIA != null) {
								postCBIA.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}

	/**
	 * 发送POST请求
	 * 
	 * @param ctx
	 * @param url
	 * @param postCBIA
	 */
	public void sendRequestByPost(final Context ctx, String url,
			Map<String, ?> paramsMap, final PostCallbackIA postCBIA) {
		BaseUtil baUtil = new BaseUtil();
		RequestParams params = new RequestParams();
		String userid = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "userid", "");
		String tid = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "tid", "");
		String code = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "code", "");

		String viewName = null;
		
		params.addHeader("userid", userid);
		params.addHeader("tid", tid);
		params.addHeader("code", code);
		if (paramsMap != null) {
			Set<String> keys = paramsMap.keySet();
			for (String key : keys) {
				// A "file" value, and any value whose key starts with planPic, feedbackPic or
				// workPic, is taken as a local path and sent as a File part. Every other value is
				// cast to String, so a non-String value throws ClassCastException here, before any
				// request is sent.
				if (key.equals("file")) {
					params.addBodyParameter("file", new File((String) paramsMap
							.get(key)));
				} else if (key.startsWith("planPic") || key.startsWith("feedbackPic") || key.startsWith("workPic")) {
					params.addBodyParameter(key,
							new File((String) paramsMap.get(key)));
				} else if (key.equals("viewName")) {
				} else {
					params.addBodyParameter(key, (String) paramsMap.get(key));
				}
			}
			
			viewName = (String) paramsMap.get("viewName");		
		}

		String versionName = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "versionName", "1.0.0");
		// A fresh token is built for each request from the stored version, falling back to "1.0.0"
		// when none is stored.
		params.addHeader("uuid", genKeyCode(versionName));

		if(!TextUtils.isEmpty(viewName)) {
			StringBuffer viewNameBuffer = new StringBuffer(viewName);
			// Keeps the simple class name and drops any inner-class suffix. For example,
			// "a.b.MainActivity$1" is cut to "MainActivity$1" and then to "MainActivity", and that
			// name is looked up in VIEW_NAME_LIST. A name the list lacks yields a null view in the
			// log.
			viewNameBuffer.delete(0, viewNameBuffer.lastIndexOf(".") + 1);
			if(viewNameBuffer.indexOf("$") >= 0) {
				viewNameBuffer.delete(viewNameBuffer.indexOf("$"), viewNameBuffer.length());
			}
			viewName = GalbeBexApplication.VIEW_NAME_LIST.get(viewNameBuffer.toString());
		}
		params.addHeader("log", buildStatisJson(ctx, viewName, userid));

		getSingleInstance().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Starts a Umeng timed event. Both onSuccess and onFailure end it, so each
						// visit is timed from start to its outcome.
						MobclickAgent.onEventBegin(ctx, "Android_http_visit");

						try {
							// ctx must be an Activity for a dialog to appear. Any other Context
							// throws ClassCastException, which is caught and reported, and the
							// request carries on without a dialog.
							Activity activity = (Activity) ctx;
							// Any dialog still open from an earlier POST on this instance is
							// closed before the new one is created, so only one is ever tracked.
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							loadingDialog = new LoadingDialog(activity);
							// The dialog cannot be cancelled, so it stays until the response or
							// failure callback dismisses it.
							loadingDialog.setCancelable(false);
							loadingDialog.show();
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MobclickAgent.onEventEnd(ctx, "Android_http_visit");

						try {
							// The dialog is dismissed before the caller's handler runs, so that
							// handler may open its own UI.
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (postCBIA != null) {
								postCBIA.onSuccess(responseInfo);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MobclickAgent.onEventEnd(ctx, "Android_http_visit");

						try {
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							
							if (postCBIA != null) {
								postCBIA.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}
	
	
	/**
	 * 发送POST请求，不显示加载框
	 * 
	 * @param ctx
	 * @param url
	 * @param postCBIA
	 */
	public void sendRequestByPostSilence(final Context ctx, final String url,
			Map<String, Object> paramsMap, final PostCallbackIA postCBIA) {
		BaseUtil baUtil = new BaseUtil();
		RequestParams params = new RequestParams();
		String userid = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "userid", "");
		String tid = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "tid", "");
		String code = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "code", "");

		params.addHeader("userid", userid);
		params.addHeader("tid", tid);
		params.addHeader("code", code);
		if (paramsMap != null) {
			Set<String> keys = paramsMap.keySet();
			for (String key : keys) {
				// Unlike sendRequestByPost, this method does no file handling: every entry except
				// viewName is cast to String and sent as a plain field, and no dialog or analytics
				// event is used.
				if (key.equals("viewName")) {
				} else {
					params.addBodyParameter(key, (String) paramsMap.get(key));
				}
			}
		}

		String versionName = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "versionName", "1.0.0");
		params.addHeader("uuid", genKeyCode(versionName));

		// paramsMap may be null here, and then the log header carries a null view.
		String viewName = paramsMap != null ? (String) paramsMap.get("viewName") : null;
		if(!TextUtils.isEmpty(viewName)) {
			StringBuffer viewNameBuffer = new StringBuffer(viewName);
			viewNameBuffer.delete(0, viewNameBuffer.lastIndexOf(".") + 1);
			if(viewNameBuffer.indexOf("$") >= 0) {
				viewNameBuffer.delete(viewNameBuffer.indexOf("$"), viewNameBuffer.length());
			}
			viewName = GalbeBexApplication.VIEW_NAME_LIST.get(viewNameBuffer.toString());
		}
		
		params.addHeader("log", buildStatisJson(ctx, viewName, userid));

		getSingleInstance().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (postCBIA != null) {
								postCBIA.onSuccess(responseInfo);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							if (postCBIA != null) {
								postCBIA.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}

	/**
	 * 生成StatisJson
	 * 
	 * @param context
	 * @return
	 */
	private String buildStatisJson(Context context, String view, String uid) {
		// DeviceUtil's static fields are filled on first use, when UDID is still empty. Later
		// calls reuse the cached values.
		if (TextUtils.isEmpty(DeviceUtil.UDID)) {
			DeviceUtil.getDeviceInfo(context);
		}
		
		StatisModel statisModel = new StatisModel();
		statisModel.setMobile(DeviceUtil.TEL);
		statisModel.setAppid(DeviceUtil.APPID);
		statisModel.setModel(DeviceUtil.PHONE_MODEL);
		statisModel.setOs(DeviceUtil.OS);
		// Source is fixed to "teacher" for every record built here.
		statisModel.setSource("teacher");
		statisModel.setUdid(DeviceUtil.UDID);
		statisModel.setUid(uid);
		statisModel.setVersion(DeviceUtil.APP_VERSION);
		statisModel.setView(view);
		
		Gson gson = new Gson();
		String statisJson = gson.toJson(statisModel);

		return statisJson;
	}

	/**
	 * 获取Top Activity
	 * 
	 * @param ctx
	 * @return
	 */
	public String getRunningActivityClassName(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Reads the first entry of the running-task list and returns the class name of its top
		// activity.
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		ComponentName component = cinfo.topActivity;
		return component.getClassName();
	}

	/**
	 * 设置请求网址
	 * 
	 * @param method
	 * @return
	 */
	public static String setMethod(String method) {
		// The "teacher.server" system property overrides the built-in base address. The method
		// name is appended as given, so "/teacherStudent.action" is added straight after the base.
		StringBuffer sb = new StringBuffer(System.getProperty("teacher.server", "http://m.tutor-app.example/teacher"))
				.append(method);
		return sb.toString();
	}

	/**
	 * 生成keyCode
	 * 
	 * @param versionName
	 * @return
	 */
	private String genKeyCode(String versionName) {
		// The token has the form android$<version>$<epoch millis>$<md5>, where the hash covers the
		// first three parts plus a fixed suffix. With version 1.0.0 and time 1000, the hash input
		// is "android$1.0.0$1000" followed by that suffix.
		long time = new Date().getTime();
		StringBuffer _hash = new StringBuffer("android").append("$")
				.append(versionName).append("$").append(time);
		// _hash is converted to a String for the hash, and then the same buffer has the digest
		// appended, so the prefix is not rebuilt.
		String md5 = MD5(_hash + "$KEY_SALT_PLACEHOLDER");
		String keyCode = _hash.append("$").append(md5).toString();

		return keyCode;
	}

	public static String MD5(String md5) {
		MessageDigest md;
		try {
			// If the MD5 algorithm is unavailable, the method returns an empty string instead of
			// throwing.
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = md5.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char is narrowed to its low 8 bits. For ASCII input this equals the string's
			// byte encoding.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a signed byte into 0 to 255, and values below 16 get a
			// leading zero. For example, byte -1 becomes 255, which gives "ff", and byte 5 gives
			// "05". The result is always 32 lowercase hex characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * 下载
	 * 
	 * @param ctx
	 * @param url
	 * @param localPath
	 *            文件保存路径
	 * @param postCBIA
	 */
	public void download(final Context ctx, String url,
			final String localPath, final PostCallbackIA postCBIA) {
		// The file is saved to localPath. The two boolean flags are passed straight to
		// HttpUtils_2.download, and the callback receives a File result.
		getSingleInstance().download(url, localPath, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						try {
							if (postCBIA != null) {
								postCBIA.onSuccess(responseInfo);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							if (postCBIA != null) {
								postCBIA.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}

	/**
	 * 上传文件
	 * 
	 * @param ctx
	 * @param url
	 * @param postCBIA
	 */
	public void upload(final Context ctx, String url, String localPath,
			final PostCallbackIA postCBIA) {
		// Sends no identity headers, token or log header, only the multipart file plus a
		// "platform" field set to "Android".
		RequestParams params = new RequestParams();
		params.setContentType("multipart/form-data");
		params.addBodyParameter("file", new File(localPath));
		params.addBodyParameter("platform", "Android");
		getSingleInstance().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (postCBIA != null) {
								postCBIA.onSuccess(responseInfo);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							if (postCBIA != null) {
								postCBIA.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}

	/**
	 * 展示图片
	 * 
	 * @param view
	 * @param url
	 */
	public void displayImage(Context ctx, ImageView view, String url,
			int sex, int type) {
		// A new BitmapUtils is built on every call, and each one is configured with its own
		// placeholders.
		BitmapUtils bitmapUtils = new BitmapUtils(ctx);
		// type 0 and type 1 each choose a placeholder set by sex, where 0 and 1 are distinct and
		// any other value falls back to default_head3. Any other type sets no placeholder, and the
		// library defaults apply.
		if (type == 0) {
			if (sex == 0) {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head4);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head4);
			} else if (sex == 1) {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head5);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head5);
			} else {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head3);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head3);
			}
		} else if (type == 1) {
			if (sex == 0) {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
			} else if (sex == 1) {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head2);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head2);
			} else {
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_head3);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head3);
			}
		}
		
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
		// but drops transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.display(view, url, bigPicDisplayConfig);
	}

	/**
	 * 展示广告图片
	 * 
	 * @param ctx
	 * @param view
	 * @param url
	 */
	public void displayAdImage(Context ctx, ImageView view, String url) {
		BitmapUtils bitmapUtils = new BitmapUtils(ctx);
		// The same ad drawable is used while loading and on failure.
		bitmapUtils.configDefaultLoadingImage(R.drawable.ad);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ad);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.display(view, url, bigPicDisplayConfig);
	}

	/**
	 * 初始化联系人
	 * 
	 * @param userid
	 * @param tid
	 * @param paramsMap
	 * @param callback
	 */
	public void initializeContacts(final Context ctx, String userid,
			String tid, Map paramsMap, final PostCallbackIA callback) {
		// paramsMap is read without a null check, only for its viewName entry, so callers must
		// pass a map. userid and tid come from the arguments rather than from preferences, but
		// code is still read from preferences.
		String code = new BaseUtil().getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "code", "");

		// Keyed by chat username, so a later entry with the same uid replaces an earlier one. It
		// is final because the response callback fills it.
		final Map<String, User> userlist = new HashMap<String, User>();

		User customUser = new User();
		customUser.setUsername("tutor_service");
		customUser.setNick("客服");
		customUser.setHeader("");
		// The service contact is put in first, so it is kept even when the server returns no
		// students. A student whose uid is "tutor_service" would replace it.
		userlist.put("tutor_service", customUser);

		BaseUtil baUtil = new BaseUtil();
		RequestParams params = new RequestParams();
		params.addHeader("userid", userid);
		params.addHeader("tid", tid);
		params.addHeader("code", code);

		String versionName = baUtil.getStringSharedPreferences(ctx,
				"SYSTEM_INFORMATION_TEACHER", "versionName", "1.0.0");
		params.addHeader("uuid", genKeyCode(versionName));

		String viewName = (String) paramsMap.get("viewName");
		if(!TextUtils.isEmpty(viewName)) {
			StringBuffer viewNameBuffer = new StringBuffer(viewName);
			viewNameBuffer.delete(0, viewNameBuffer.lastIndexOf(".") + 1);
			if(viewNameBuffer.indexOf("$") >= 0) {
				viewNameBuffer.delete(viewNameBuffer.indexOf("$"), viewNameBuffer.length());
			}
			viewName = GalbeBexApplication.VIEW_NAME_LIST.get(viewNameBuffer.toString());
		}
		
		params.addHeader("log", buildStatisJson(ctx, viewName, userid));
		// Requests rows from 0 up to 100000 in one page, so the whole list comes back in a single
		// call.
		params.addBodyParameter("start", "0");
		params.addBodyParameter("rows", "100000");

		getSingleInstance().send(
				HttpMethod.POST,
				setMethod("/teacherStudent.action"),
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String jsonData = responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);

							String code = resultModel.getCode();
							
							// The response is only used when its code is "200". For any other
							// code, neither callback method is called and nothing is stored.
							if (code.equals("200")) {
								@SuppressWarnings("unchecked")
								ArrayList<StringMap> mListItems = (ArrayList<StringMap>) (((StringMap) resultModel
										.getDatas()).get("list"));

								for (StringMap map : mListItems) {
									User commonUser = new User();

									String studentName = (String) map.get("studentName");
									String mobile = (String) map.get("mobile");
									
									commonUser.setUsername((String) map.get("uid"));
									// The nickname falls back to the mobile number when
									// studentName is an empty string.
									if(studentName.equals("")) {
										commonUser.setNick(mobile);
									} else {
										commonUser.setNick(studentName);
									}
									commonUser.setHeader("");
									commonUser.setAvatar((String) map.get("pic"));
									userlist.put((String) map.get("uid"),commonUser);
								}

								// 存入内存
								((DemoHXSDKHelper) HXSDKHelper.getInstance())
										.setContactList(userlist);

								// 存入db
								UserDao dao = new UserDao(ctx);
								
								UserDao commonUserDao = new UserDao(ctx);
								List<User> users = new ArrayList<User>(userlist.values());
								// The merged map's values, including the service contact, are
								// written as one list, and the caller is told about success only
								// after that write.
								dao.saveContactList(users);

								if (callback != null) {
									callback.onSuccess(responseInfo);
								}
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							if (callback != null) {
								callback.onFailure(error, msg);
							}
						} catch (Exception e) {
							BaseUtil.reportError(ctx,e.getMessage());
						}
					}
				});
	}
}
