/*
 * Runs the update flow for one Activity: codes posted to appUpdHandler either open
 * showUpdataDialog or call the matching AppUpdCallback method. downLoadApk checks external
 * storage, downloads the package into APPDIR on a new thread behind a progress dialog, and hands
 * the file to installApk. The installer opens only when the archive's package name and signatures
 * match the installed app. info and callback must be set before the handler or dialog use them.
 */
package com.galbebex.mobile.teacher.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbebex.mobile.teacher.model.update.UpdateInfo;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;

import java.io.File;
import java.util.Arrays;

/**
 * @ClassName: VersionUtil
 * @Description: 版本升级工具
 */
public class VersionUtil {

	/**
	 * Computed once when the class loads; the download file is written directly inside this
	 * directory.
	 */
	public static final String APPDIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/galbebex/";

	/**
	 * Message codes for appUpdHandler; any other code is ignored by its switch.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;

	public UpdateInfo info = null;
	private Activity activity;
	private AppUpdCallback callback;

	public VersionUtil(Activity activity) {
		this.activity = activity;
	}

	// 设置数据回调
	public void setCallback(AppUpdCallback callback) {
		this.callback = callback;
	}

	// 升级客户端

	public Handler appUpdHandler = new Handler() {
		// The Handler has no Looper argument, so it runs on the looper of the thread that built
		// this object and receives posts from the download thread there; a null callback throws
		// NullPointerException.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:
				callback.noNeedUpdate();
				break;
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 无法获取更新信息
				callback.canNotGetAppInfo();
				break;
			case SDCARD_NOMOUNTED:
				// sd卡不可用
				callback.noMountedSdcard();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				callback.downLoadError();
				break;
			}
		}
	};

	/**
	 * 
	 * @MethodName : showUpdataDialog
	 * @Description :弹出对话框通知用户更新程序
	 */
	public void showUpdataDialog() {
		// The description holds "|"-separated notes, each on its own line; "Fix A|Fix B" adds two
		// lines after version and size.
		String[] descs = info.getDescription().split("\\|");
		final StringBuffer strBuf = new StringBuffer();
		strBuf.append("最新版本：").append(info.getVersionName()).append("\n");
		strBuf.append("新版本大小：").append(info.getFileSize()).append("\n");
		for (String string : descs) {
			strBuf.append(string).append("\n");
		}

		final ConfirmDialog confirmDialog = new ConfirmDialog(activity,
				"发现新版本", strBuf.toString(), "立即更新", "以后再说");
		confirmDialog.setCancelable(false);
		confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

			@Override
			public void doConfirm() {
				// Confirming does not call downLoadApk; starting the download is left to
				// callback.dialogOk.
				confirmDialog.dismiss();
				callback.dialogOk();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
				callback.dialogCancel();
				// For a forced update, declining ends the process after the callback has run.
				if (info.isForceUpdate()) {
					System.exit(0);
				}
			}
		});

		confirmDialog.show();
	}

	/**
	 * 
	 * @MethodName : downLoadApk
	 * @Description : 下载新版本
	 */
	public void downLoadApk() {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置进度条水平样式
		pd.setMessage("正在下载更新包");

		// The dialog is shown only from onStart, so on this early return nothing appears and only
		// SDCARD_NOMOUNTED is sent.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 如果没有sd卡，提示无法下载
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			appUpdHandler.sendMessage(msg);
			return;
		}
		
		new Thread() {
			public void run() {
				try {
					// new 下载工具 HttpUtils
					HttpUtils_2 http = new HttpUtils_2();
					http.download(info.getUrl(), APPDIR + "GalbebexTeacher.apk",
							false, true, new RequestCallBack<File>() {

								@Override
								public void onStart() {
									pd.show();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									// total and current are longs turned into ints through their
									// text; values above Integer.MAX_VALUE make parseInt throw
									// NumberFormatException.
									pd.setMax(Integer.parseInt(String
											.valueOf(total)));
									pd.setProgress(Integer.parseInt(String
											.valueOf(current)));
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									pd.dismiss();
									installApk(responseInfo.result);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failure reported here closes the dialog and sends
									// DOWN_ERROR.
									pd.dismiss();
									appUpdHandler.sendEmptyMessage(DOWN_ERROR);
								}
							});
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					appUpdHandler.sendMessage(msg);
					BaseUtil.reportError(activity, e.getMessage());
				}
			};
		}.start();
	}

	/**
	 * 
	 * @MethodName : installApk
	 * @Description : 安装APK
	 */
	private void installApk(File result) {
		// A missing file, or one failing the package and signature check, is deleted and reported
		// as DOWN_ERROR instead of installed.
		if (result == null || !isSignedLikeCurrentApp(result)) {
			if (result != null) {
				result.delete();
			}
			Message msg = new Message();
			msg.what = DOWN_ERROR;
			appUpdHandler.sendMessage(msg);
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
		// the activity then finishes with no transition animation.
		intent.setDataAndType(Uri.fromFile(result),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		NotificationManager manger = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manger.cancel(8888); // 取消通知

		activity.overridePendingTransition(0, 0);
		// 退出程序
		activity.finish();
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean isSignedLikeCurrentApp(File apk) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed or has no signatures fails the check without being
			// compared.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares the signature arrays element by element in order, so count
			// and each signature must match.
			return activity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays 0 when the package lookup fails.
		return versionCode;
	}

	/**
	 * 得到当前版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A missing name and any exception both leave the caller with "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/*
	 * 定义回调方法
	 */
	public interface AppUpdCallback {
		public void noNeedUpdate();

		public void canNotGetAppInfo();

		public void noMountedSdcard();

		public void downLoadError();

		public void dialogOk();

		public void dialogCancel();

	}

}
