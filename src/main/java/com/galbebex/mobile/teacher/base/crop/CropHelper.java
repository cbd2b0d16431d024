/*
 * Builds gallery, camera and crop intents from a CropParams and turns the returned activity
 * results into CropHandler callbacks. The caller starts an intent with REQUEST_CROP or
 * REQUEST_CAMERA and passes the result to handleResult. A camera shot with cropping enabled is
 * sent on to the crop activity, whose result comes back as REQUEST_CROP. Once the final image is
 * known, onPhotoCropped is called; with compress set, the image is then downsampled and rewritten
 * as JPEG at params.uri before onCompressed.
 */
package com.galbebex.mobile.teacher.base.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图、拍照、裁剪和压缩：生成请求的 Intent，处理返回结果后通过 CropHandler 回调
 * 相册（或裁剪）返回 127，拍照返回 128；结果图片都写到 CropParams.uri
 */
public class CropHelper {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	private static final String CROP_CACHE_FOLDER = "galbebex_crop";

	/**
	 * 缓存目录下新的输出文件
	 */
	public static Uri generateUri() {
		File cacheFolder = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
		cacheFolder.mkdirs();
		// Millisecond time plus a random 0–9999 suffix keeps names distinct between quick calls.
		String name = "crop_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg";
		return Uri.fromFile(new File(cacheFolder, name));
	}

	/**
	 * 从相册选图，需要裁剪时由相册裁剪后写入 params.uri
	 */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
		if (params.enable) {
			putCropExtras(intent, params);
		}
		return intent;
	}

	/**
	 * 拍照，照片写入 params.uri
	 */
	public static Intent buildCameraIntent(CropParams params) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	private static Intent buildCropIntent(Uri source, CropParams params) {
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, params.type);
		return putCropExtras(intent, params);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		return intent.putExtra("crop", params.crop).putExtra("scale", params.scale)
				.putExtra("aspectX", params.aspectX).putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX).putExtra("outputY", params.outputY)
				.putExtra("return-data", params.returnData).putExtra("outputFormat", params.outputFormat)
				.putExtra("noFaceDetection", params.noFaceDetection)
				.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * 处理相册、拍照、裁剪的返回
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		// Any non-OK result, including a cancelled crop after a camera shot, ends in onCancel.
		if (resultCode != Activity.RESULT_OK) {
			handler.onCancel();
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null) {
			handler.onFailed("CropParams is null");
			return;
		}
		Uri source;
		// Camera results use params.uri. Crop results use params.uri when cropping was enabled or
		// no data came back; otherwise they use the image picked in the gallery, taken from data.
		if (requestCode == REQUEST_CAMERA) {
			source = params.uri;
			// 拍的照片先裁剪，裁剪结果按 127 返回
			if (params.enable) {
				// The crop reads and writes the same params.uri. handleIntent must start it for
				// REQUEST_CROP so that its result returns here.
				handler.handleIntent(buildCropIntent(source, params), REQUEST_CROP);
				return;
			}
		} else if (requestCode == REQUEST_CROP) {
			// 裁剪过的图片在 params.uri，否则是选中的图片
			source = params.enable || data == null || data.getData() == null ? params.uri : data.getData();
		} else {
			// Other request codes are ignored.
			return;
		}
		handler.onPhotoCropped(source);
		if (params.compress) {
			try {
				// compress reads the whole source before opening the output, so source and target
				// may both be params.uri.
				compress(params, source);
				handler.onCompressed(params.uri);
			} catch (Exception e) {
				handler.onFailed(e.getMessage());
			}
		}
	}

	/**
	 * 按 compressWidth × compressHeight 缩小后以 JPEG 写入 params.uri
	 */
	private static void compress(CropParams params, Uri source) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		decode(params, source, options);
		options.inSampleSize = 1;
		// Doubles the sample size while another halving still stays at or above the target.
		// Example: 4000×3000 against 800×600 goes to 2, then 4, and stops because 500 < 800 and
		// 375 < 600, so the image decodes at 1000×750. compressWidth and compressHeight must be
		// positive for the loop to end.
		while (options.outWidth / (options.inSampleSize * 2) >= params.compressWidth
				|| options.outHeight / (options.inSampleSize * 2) >= params.compressHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(params, source, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode " + source);
		}
		OutputStream out = new FileOutputStream(new File(params.uri.getPath()));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
		} finally {
			// The stream is closed and the bitmap freed even when compression throws.
			out.close();
			bitmap.recycle();
		}
	}

	private static Bitmap decode(CropParams params, Uri source, BitmapFactory.Options options) throws Exception {
		InputStream in = params.context.getContentResolver().openInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 删除缓存目录下的图片
	 */
	public static void clearCacheDir() {
		File[] files = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER).listFiles();
		// listFiles returns null when the folder is missing; only files directly inside the folder
		// are deleted.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
