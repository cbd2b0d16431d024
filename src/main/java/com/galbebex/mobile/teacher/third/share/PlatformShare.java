/*
 * Shares a teacher through the system share sheet. It builds a link from the teacher and user ids,
 * formats that link into a string resource, optionally appends the picture address, and hands the
 * text to a chooser. The activity is held until onDestory clears it.
 */
package com.galbebex.mobile.teacher.third.share;

import android.app.Activity;
import android.content.Intent;

import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.XUtil;

/**
 * 分享老师：文字和老师主页的链接交给系统的分享选择框（不接分享 SDK）
 */
public class PlatformShare {

	private Activity activity;

	public PlatformShare(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param picture 头像地址，可为空
	 * @param tid 老师标识
	 * @param uid 用户标识
	 */
	public void shareTeacher(String picture, String tid, String uid) {
		String link = XUtil.setMethod("/info.action?action=index&tid=" + tid + "&uid=" + uid);
		String text = activity.getString(R.string.share_teacher_text, link);
		// A null or empty picture adds nothing, leaving only the formatted resource text.
		if (!StringUtils.isEmpty(picture)) {
			text += "\n" + picture;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_teacher_title));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to_net)));
	}

	/**
	 * 分享 SDK 授权登录的回调；系统分享框没有授权，无需处理
	 */
	public void ssoCallBack(int requestCode, int resultCode, Intent data) {
	}

	public void onDestory() {
		// After this runs, shareTeacher would dereference a null activity, so no share may start
		// later.
		activity = null;
	}
}
