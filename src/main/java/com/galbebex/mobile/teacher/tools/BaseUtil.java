/*
 * Gathers helpers for toasts, logs, SharedPreferences, bitmap decoding, number formatting and
 * input checks. The preference helpers each open a private file by name, and getLoginUserInfo and
 * isLogin build on them to read the saved login. The bitmap helpers decode twice: once for bounds
 * only, then at a power-of-two sample size chosen from the target view or width.
 */
package com.galbebex.mobile.teacher.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 常用工具：提示、日志、错误上报、SharedPreferences 读写
 */
public class BaseUtil {

	private static final String TAG = "galbebex";

	/**
	 * 弹出提示
	 */
	public void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打印日志
	 */
	public void infoLog(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * 上报错误
	 */
	public static void reportError(Context context, String msg) {
		Log.e(TAG, String.valueOf(msg));
		// Sends the same text to the Umeng analytics agent, so the error is collected as well as
		// logged.
		MobclickAgent.reportError(context, String.valueOf(msg));
	}

	/**
	 * 读取字符串
	 */
	public String getStringSharedPreferences(Context context, String name, String key,
			String defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * 保存字符串
	 */
	public void setStringSharedPreferences(Context context, String name, String key,
			String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/**
	 * 保留两位小数，如 "12.5" 得 "12.50"
	 */
	public static String getDecimalTwo(String number) {
		// Throws NumberFormatException for text that is not a number. DecimalFormat rounds half to
		// even and uses the default locale's decimal separator, so the output may contain a comma.
		return new DecimalFormat("0.00").format(Double.parseDouble(number));
	}

	/**
	 * 控件布局完成后，按控件大小解码图片资源并显示，解码出的图片交给回调以便之后回收
	 */
	public void setImageView(final Context context, final ImageView imageView, final int resId,
			final Bitmap.Config config, final OnGlobalLayoutCallback callback) {
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed first so the decode runs on the first layout pass only, not on
						// every later one.
						imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without allocating
						// pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(context.getResources(), resId, options);
						options.inSampleSize = 1;
						int width = imageView.getWidth();
						int height = imageView.getHeight();
						// Doubles the sample size while halving again still covers both view
						// sides. For a 2000x1500 image in a 400x300 view, 1000x750 and 500x375
						// pass but 250x187 fails, so inSampleSize ends at 4. A view of zero size
						// skips the loop and decodes at full size.
						while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
								&& options.outHeight / (options.inSampleSize * 2) >= height) {
							options.inSampleSize *= 2;
						}
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = config;
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
						imageView.setImageBitmap(bitmap);
						if (callback != null) {
							// The bitmap is handed over so the caller can later pass it to
							// recycleBitmap.
							callback.getBitmap(bitmap);
						}
					}
				});
	}

	/**
	 * 回收图片
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// 图片解码完成的回调
	public interface OnGlobalLayoutCallback {
		public void getBitmap(Bitmap bitmap);
	}

	/**
	 * 屏幕宽高（像素）
	 */
	public ScreenMessage getScreenMessage(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new ScreenMessage(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 去掉多余的小数位，最多保留两位，如 "120.0" 得 "120"
	 */
	public static String getDecimal(String number) {
		// Rounds half to even at two places and drops trailing zeros, so "3.456" gives "3.46" and
		// "2.50" gives "2.5".
		return new DecimalFormat("0.##").format(Double.parseDouble(number));
	}

	/**
	 * 保留一位小数，如 "4" 得 "4.0"
	 */
	public static String getDecimalOne(String number) {
		// Rounds half to even, so "4.25", which a double holds exactly, becomes "4.2".
		return new DecimalFormat("0.0").format(Double.parseDouble(number));
	}

	/**
	 * 是否全是数字
	 */
	public boolean isNumeric(String str) {
		// Only ASCII digits count; the empty string, "-1" and "1.5" all return false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 登录信息：账号、userid、tid，未登录时为 null
	 */
	public String[] getLoginUserInfo(Context context) {
		String userid = getStringSharedPreferences(context, "SYSTEM_INFORMATION_TEACHER", "userid", null);
		String tid = getStringSharedPreferences(context, "SYSTEM_INFORMATION_TEACHER", "tid", null);
		// Both userid and tid must be non-empty; a missing account does not block login and comes
		// back as "".
		if (userid == null || userid.length() == 0 || tid == null || tid.length() == 0) {
			return null;
		}
		String account = getStringSharedPreferences(context, "SYSTEM_INFORMATION_TEACHER", "account", "");
		return new String[] { account, userid, tid };
	}

	/**
	 * 像素转 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value: at density 2.0, 101 px gives
		// 50.5 + 0.5 = 51.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 是否已登录（保存了 userid 和 tid）
	 */
	public boolean isLogin(Context context) {
		return getLoginUserInfo(context) != null;
	}

	public void setIntegerSharedPreferences(Context context, String name, String key, int value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public boolean getBooleanSharedPreferences(Context context, String name, String key, boolean defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public void setBooleanSharedPreferences(Context context, String name, String key, boolean value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * 读取整数
	 */
	public int getIntegerSharedPreferences(Context context, String name, String key, int defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	/**
	 * 控件的宽度，未布局时取布局参数里的宽度
	 */
	public int getImageViewSize(ImageView imageView) {
		int width = imageView.getWidth();
		// Before layout the width is 0, so the layout parameter is used instead, and it can be
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
		return width > 0 ? width : imageView.getLayoutParams().width;
	}

	/**
	 * 按宽度缩小解码本地图片
	 */
	public Bitmap compressBitmap(int width, String path, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Only width matters here: for a 3000 px wide file and a width of 720, inSampleSize stops
		// at 4 (750 px), since halving again gives 375. A width of 0 or less decodes at full size.
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 汉字转拼音（小写、无声调，多音字取第一个读音），其他字符保留（字母转小写）
	 */
	public String converterToPinYin(String text) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes "nv".
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
				// 格式组合固定，不会出现
			}
			// Characters with no reading, such as Latin letters and digits, get no array back, so
			// they are lowercased and kept: "张A1" becomes "zhanga1".
			pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(Character.toLowerCase(c)));
		}
		return pinyin.toString();
	}

	/**
	 * 是否手机号码：1 开头的 11 位数字
	 */
	public boolean isMobile(String mobile) {
		// matches needs the whole string to fit, so exactly eleven digits starting with 1 pass,
		// while a leading + or a twelfth digit fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
