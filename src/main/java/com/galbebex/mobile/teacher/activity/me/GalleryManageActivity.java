/*
 * Lists the teacher's gallery photos from the picture list endpoint, uploads album or camera
 * photos after cropping, and deletes marked ones. mDatas is shared by the list, upload and delete
 * paths; each item's index matches its position, and type 1 marks it for deletion. Two modes
 * rebind the same back and action buttons: default (back closes, action uploads) and delete (back
 * cancels, action deletes), entered through changeToDeleteMode. A photo flows from
 * onOtherButtonClick through onActivityResult and CropHelper to onCompressed, then upload.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.GalleryListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.crop.CropHandler;
import com.galbebex.mobile.teacher.base.crop.CropHelper;
import com.galbebex.mobile.teacher.base.crop.CropParams;
import com.galbebex.mobile.teacher.substance.GalleryCheck;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师相册管理
 */
public class GalleryManageActivity extends BaseActivity implements
		ActionSheet.ActionSheetListener, CropHandler {

	public static final String TAG = "GalleryManageActivity";

	// 头部
	private LinearLayout btnBack = null;
	private TextView btnOther = null;
	private ImageView ivClose = null;

	private TextView tvCancel = null;
	// 内容
	private ListView lvGallery = null;
	/**
	 * Replaced by a new adapter whenever the mode changes. The fourth constructor argument is true
	 * only in delete mode.
	 */
	private GalleryListAdapter mAdapter = null;

	// 图片列表
	private List<GalleryCheck> mDatas = new ArrayList<GalleryCheck>();
	// 照片裁切
	private CropParams mCropParams;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery_manage);
	}

	@Override
	public void init() {
		// The 16:9 aspect agrees with the 400 by 225 output, since 400 / 16 * 9 = 225.
		mCropParams = new CropParams(this);
		mCropParams.aspectX = 16;
		mCropParams.aspectY = 9;
		mCropParams.outputX = 400;
		mCropParams.outputY = 225;

		btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnOther = (TextView) findViewById(R.id.btnOther);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		lvGallery = (ListView) findViewById(R.id.lvGallery);

		// Default-mode handlers are bound before the list request, so back and upload already
		// respond while it loads.
		bindDefaultEvent();
		// 加载图片列表
		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/picture.action?action=list"),
				null, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						try {
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);

							// Only code "200" fills the list. Any other code shows the server's
							// content text, and the list stays empty.
							if (resultModel.getCode().equals("200")) {
								List<StringMap> mapList = (List<StringMap>) resultModel
										.getDatas();
								StringMap map = null;
								GalleryCheck galleryCheck = null;
								String statusText = null;
								int len = mapList.size();
								for (int i = 0; i < len; i++) {
									map = mapList.get(i);
									// Status "0" gets the not-yet-reviewed label, and any other
									// value gets the approved label. Each item starts with type 0
									// and index i, its position.
									if (((String) map.get("status")).equals("0"))
										statusText = "未审核";
									else
										statusText = "审核通过";
									galleryCheck = new GalleryCheck(
											(String) map.get("id"), (String) map.get("pic"), 0, i,
											statusText);
									mDatas.add(galleryCheck);
								}
								mAdapter = new GalleryListAdapter(
										GalleryManageActivity.this, mDatas, R.layout.item_gallery,
										false);
								lvGallery.setAdapter(mAdapter);
							} else {
								baseUtil.makeText(GalleryManageActivity.this,
										resultModel.getContent());
							}
						} catch (Exception e) {
							// Any cast or parse error lands here and shows the parse-error
							// message. One example is a missing status field, which makes the
							// equals call above throw.
							baseUtil.makeText(GalleryManageActivity.this,
									Constant.RESOVE_DATA_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(GalleryManageActivity.this,
								Constant.NETWORK_ERROR);
					}
				});
	}

	/**
	 * Restores the default-mode listeners, replacing whatever bindDeleteEvent set on the same two
	 * buttons.
	 */
	private void bindDefaultEvent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTheme(R.style.ActionSheetStyleIOS7);
				// With 9 or more photos listed, upload is refused. With 8, the sheet still opens,
				// so one more upload brings the list to 9.
				if (mDatas.size() >= 9)
					baseUtil.makeText(GalleryManageActivity.this, "上传照片已到最大限制个数");
				else
					showActionSheet();
			}
		});

	}

	/**
	 * Delete-mode listeners. Back leaves the mode without calling the server, and the action
	 * button calls delete.
	 */
	private void bindDeleteEvent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindDefaultEvent();
				ivClose.setVisibility(View.VISIBLE);
				tvCancel.setVisibility(View.GONE);
				btnOther.setText(ResourceUtil.getStringByID(
						GalleryManageActivity.this, R.string.upload));

				// Clears every mark, so a later delete starts with nothing selected.
				for (GalleryCheck galleryCheck : mDatas) {
					galleryCheck.setType(0);
				}

				mAdapter = new GalleryListAdapter(GalleryManageActivity.this,
						mDatas, R.layout.item_gallery, false);
				lvGallery.setAdapter(mAdapter);
			}
		});

		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
	}

	/**
	 * Enters delete mode: hides the close icon, shows cancel, relabels the action button and
	 * rebuilds the adapter with the delete flag true. It does all this before swapping the
	 * listeners.
	 */
	public void changeToDeleteMode() {
		ivClose.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
		btnOther.setText(ResourceUtil
				.getStringByID(GalleryManageActivity.this, R.string.delete));
		mAdapter = new GalleryListAdapter(GalleryManageActivity.this, mDatas,
				R.layout.item_gallery, true);
		lvGallery.setAdapter(mAdapter);

		bindDeleteEvent();
	}

	@Override
	public void operation() {

	}

	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		CropHelper.clearCacheDir();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results reach CropHelper; a cancelled picker or camera is ignored here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 127 and 128 are the request codes onOtherButtonClick uses for the album and the
			// camera.
			case 127:
			case 128:
				CropHelper.handleResult(this, requestCode, resultCode, intent);
				if (requestCode == 1) {
					Log.e(TAG, "");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选择照片来源
	 */
	public void showActionSheet() {
		// This activity is the listener, so the choice comes back through onOtherButtonClick.
		// There, index 0 is the album button and 1 is the camera button.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "照相机")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		mCropParams.refreshUri();
		if (index == 0) {
			// Both the album and the camera paths turn on cropping and compression, so the upload
			// is left to onCompressed rather than onPhotoCropped.
			mCropParams.enable = true;
			mCropParams.compress = true;
			Intent intent = CropHelper.buildGalleryIntent(mCropParams);
			startActivityForResult(intent, 127);
		} else if (index == 1) {
			mCropParams.enable = true;
			mCropParams.compress = true;
			Intent intent = CropHelper.buildCameraIntent(mCropParams);
			startActivityForResult(intent, 128);
		}
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d(TAG, "Crop Uri in path: " + uri.getPath());

		// When compression is on, upload waits for onCompressed, so each photo is uploaded once
		// rather than once per callback.
		if (!mCropParams.compress)
			upload(uri);
	}

	@Override
	public void onCompressed(Uri uri) {
		upload(uri);
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "Crop canceled!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailed(String message) {
		Toast.makeText(this, "Crop failed: " + message, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// Starting for result sends the outcome back through onActivityResult with the same
		// request code.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/*
	 * 获取文件真实路径
	 */
	public String getFilePathFromUri(Uri uri) {
		// Asks the content resolver for the MediaStore DATA column of the uri. If no cursor comes
		// back, the uri's own path is treated as a file path.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
				null, null);
		String notFoundText = getResources().getString(
				R.string.cant_find_pictures);

		String picturePath = null;
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();

			// A missing path only triggers a toast, and the caller still gets null back.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFoundText,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			File file = new File(uri.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFoundText,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// The absolute path is returned even when the file does not exist, after the toast.
			picturePath = file.getAbsolutePath();
		}
		return picturePath;
	}

	private void upload(Uri uri) {
		// A null uri sends nothing.
		if (uri != null) {
			String filePath = getFilePathFromUri(uri);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("file", filePath);

			xUtil.sendRequestByPost(this,
					XUtil.setMethod("/picture.action"),
					paramsMap, new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							baseUtil.makeText(GalleryManageActivity.this, "上传成功");
							String jsonData = (String) responseInfo.result;
							try {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(jsonData,
										ResultModel.class);

								if (resultModel.getCode().equals("200")) {
									// On upload, datas is a single map rather than the list the
									// list response carries. It holds the new photo's id and pic
									// url.
									StringMap map = (StringMap) resultModel
											.getDatas();
									String id = (String) map.get("id");
									String url = (String) map.get("pic");

									// The new item takes index mDatas.size() before adding, so
									// with three photos listed it gets 3, keeping indexes equal to
									// positions. It starts as unreviewed.
									GalleryCheck galleryCheck = new GalleryCheck(
											id, url, 0, mDatas.size(), "未审核");
									mDatas.add(galleryCheck);

									// The existing adapter is notified rather than replaced, so it
									// keeps the mode it was built for.
									mAdapter.notifyDataSetChanged();
								} else {
									baseUtil.makeText(GalleryManageActivity.this,
											resultModel.getContent());
								}
							} catch (Exception e) {
								baseUtil.makeText(GalleryManageActivity.this,
										Constant.RESOVE_DATA_ERROR);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(GalleryManageActivity.this,
									Constant.NETWORK_ERROR);
						}
					});
		}
	}

	private void delete() {
		// Collects the ids and items with type 1. deleteList is final so the callback can remove
		// exactly these items.
		List<String> checkedIds = new ArrayList<String>();
		final List<GalleryCheck> deleteList = new ArrayList<GalleryCheck>();
		for (GalleryCheck galleryCheck : mDatas) {
			if (galleryCheck.getType() == 1) {
				checkedIds.add(galleryCheck.getId());
				deleteList.add(galleryCheck);
			}
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The list's toString gives "[12, 15]" for ids 12 and 15, and removing spaces sends
		// "[12,15]". With no selection it sends "[]".
		paramsMap.put("ids", String.valueOf(checkedIds).replaceAll(" ", ""));

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/picture.action?action=delete"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						try {
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);

							// Local items are removed only after the server confirms, so a failed
							// request leaves the list and delete mode as they were.
							if (resultModel.getCode().equals("200")) {
								baseUtil.makeText(GalleryManageActivity.this,
										"删除成功");

								// Same return to default mode as the cancel handler in
								// bindDeleteEvent, so the two must be kept in step.
								bindDefaultEvent();
								ivClose.setVisibility(View.VISIBLE);
								tvCancel.setVisibility(View.GONE);
								btnOther.setText(ResourceUtil.getStringByID(
										GalleryManageActivity.this,
										R.string.upload));
								mDatas.removeAll(deleteList);
								
								GalleryCheck galleryCheck = null;
								int len = mDatas.size();
								// Reindexes after removal. Deleting the item at index 1 from
								// indexes 0, 1, 2 leaves 0, 1, so new uploads continue from the
								// list size.
								for (int i = 0; i < len; i++) {
									galleryCheck = mDatas.get(i);
									galleryCheck.setType(0);
									galleryCheck.setIndex(i);
								}
								
								mAdapter = new GalleryListAdapter(
										GalleryManageActivity.this, mDatas,
										R.layout.item_gallery, false);
								lvGallery.setAdapter(mAdapter);
							} else {
								baseUtil.makeText(GalleryManageActivity.this,
										resultModel.getContent());
							}
						} catch (Exception e) {
							baseUtil.makeText(GalleryManageActivity.this,
									Constant.RESOVE_DATA_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(GalleryManageActivity.this,
								Constant.NETWORK_ERROR);
					}
				});
	}
}
