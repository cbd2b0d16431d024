/*
 * Loads a local image file into the touch view, downsampling by powers of two so that the longer
 * side is at most 2048 pixels.
 */
package com.galbebex.mobile.teacher.widget.gallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地大图：按路径读文件，过大时按比例缩小后显示
 */
public class FileTouchImageView extends UrlTouchImageView {

	private static final int MAX_SIDE = 2048;

	public FileTouchImageView(Context context) {
		super(context);
	}

	@Override
	public void setUrl(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For example, with a 5000×3000 image, 5000 and 2500 both exceed 2048, so a sample size of
		// 4 gives about 1250×750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
