/*
 * Shows the teacher's photos in a list and lets the user add a photo from the gallery or the
 * camera, or delete checked photos, keeping the server in step through POST requests. init loads
 * the list into mDatas and binds the default header handlers. A pick from the action sheet starts
 * an activity with request code 127 or 128, and onActivityResult hands the result to CropHelper.
 * The CropHandler callbacks lead to upload, which posts the file and appends the returned photo.
 * changeToDeleteMode rebuilds the adapter in delete form and rebinds the header buttons, and
 * delete posts the checked ids and restores normal mode on success. mDatas is the one list shared
 * by every adapter and all three requests.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.galbebex.mobile.teacher.model.business.GalleryCheck;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ActionSheet;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <PRE>
 * 相册管理
 * </PRE>
 * 
 */
public class GalleryManageActivity extends BaseActivity implements ActionSheet.ActionSheetListener, CropHandler {

    public static final String TAG = "GalleryManageActivity";

    /**
     * Crop settings handed to CropHelper through getCropParams. They are created in init and reset
     * before each pick, and their compress flag decides whether onPhotoCropped or onCompressed
     * starts the upload.
     */
    private CropParams mCropParams;

    // 标题
    private LinearLayout btnBack = null;
    private TextView btnOther = null;
    private ImageView ivClose = null;
    private TextView tvCancel = null;

    private ListView lvGallery = null;
    private GalleryListAdapter mAdapter = null;

    /**
     * Backing list for every adapter built here. The index stored in each GalleryCheck follows
     * this list's order, and its size caps uploads at 9.
     */
    private List<GalleryCheck> mDatas = new ArrayList<GalleryCheck>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery_manage);
    }

    @Override
    public void init() {
        mCropParams = new CropParams(this);
        // The 16:9 aspect matches the 400x225 output, since 400/16 = 25 = 225/9.
        mCropParams.aspectX = 16;
        mCropParams.aspectY = 9;
        mCropParams.outputX = 400;
        mCropParams.outputY = 225;
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnOther = (TextView) findViewById(R.id.btnOther);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvCancel = (TextView) findViewById(R.id.tvCancel);

        lvGallery = (ListView) findViewById(R.id.lvGallery);

        // Normal mode: back finishes the activity and the other button opens the photo picker.
        this.bindDefaultEvent();

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("viewName", this.getClass().getName());
        // Loads the existing photos. mDatas is filled and the adapter is created only when the
        // response code is "200", so on failure the list stays empty and mAdapter is not set.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/picture.action?action=list"), paramsMap,
                new XUtil.PostCallbackIA() {

                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        String jsonData = (String) responseInfo.result;
                        try {
                            Gson gson = new Gson();
                            ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                            if (resultModel.getCode().equals("200")) {
                                // Gson turns the untyped datas field into a list of StringMap,
                                // hence the cast. Each entry supplies id, pic and status.
                                List<StringMap> mapList = (List<StringMap>) resultModel.getDatas();
                                int len = mapList.size();
                                for (int i = 0; i < len; i++) {
                                    StringMap map = mapList.get(i);
                                    // Status codes "0", "1" and "2" become display labels (not
                                    // reviewed, approved, rejected). Any other value is shown as
                                    // it is.
                                    String stauts = (String) map.get("status");
                                    if (stauts.equals("0")) {
                                        stauts = "未审核";
                                    } else if (stauts.equals("1")) {
                                        stauts = "审核通过";
                                    } else if (stauts.equals("2")) {
                                        stauts = "审核未通过";
                                    }
                                    // Type 0 marks the item as unchecked, and i records its
                                    // position in the list.
                                    GalleryCheck galleryCheck = new GalleryCheck(
                                            (String) map.get("id"), (String) map.get("pic"), 0, i,
                                            stauts);
                                    mDatas.add(galleryCheck);
                                }
                                mAdapter = new GalleryListAdapter(GalleryManageActivity.this,
                                        mDatas, R.layout.item_gallery, false);
                                lvGallery.setAdapter(mAdapter);
                            } else {
                                baseUtil.makeText(GalleryManageActivity.this,
                                        resultModel.getContent());
                            }
                        } catch (Exception e) {
                            // Any parse or cast error, such as a missing status, shows a generic
                            // error toast and is reported.
                            baseUtil.makeText(GalleryManageActivity.this,
                                    Constant.RESOVE_DATA_ERROR);
                            BaseUtil.reportError(GalleryManageActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        baseUtil.makeText(GalleryManageActivity.this, Constant.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Installs the normal-mode handlers. It also runs when delete mode ends, replacing the
     * delete-mode listeners on the same two views.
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
                // The limit is 9 photos: once 9 are listed, the picker is not shown.
                if (mDatas.size() >= 9) {
                    baseUtil.makeText(GalleryManageActivity.this, "上传照片已到最大限制个数");
                } else {
                    showActionSheet();
                }
            }
        });
    }

    /**
     * Delete-mode handlers. Back leaves delete mode without any request, and the other button asks
     * for confirmation before calling delete.
     */
    private void bindDeleteEvent() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindDefaultEvent();
                ivClose.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                btnOther.setText(ResourceUtil.getStringByID(GalleryManageActivity.this,
                        R.string.upload));
                // Clears every check, so that the next time delete mode is entered nothing is
                // selected.
                for (GalleryCheck galleryCheck : mDatas) {
                    galleryCheck.setType(0);
                }
                // A fresh adapter built with false shows the normal list again.
                mAdapter = new GalleryListAdapter(GalleryManageActivity.this, mDatas,
                        R.layout.item_gallery, false);
                lvGallery.setAdapter(mAdapter);
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(GalleryManageActivity.this,
                        "提示", "确定删除这些照片？", "删除", "返回");
                // Only the two dialog buttons can close it.
                confirmDialog.setCancelable(false);
                confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

                    @Override
                    public void doConfirm() {
                        confirmDialog.dismiss();
                        delete();
                    }

                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }

    @Override
    public void operation() {
    }

    /**
     * <PRE>
     * 回收资源，释放内存
     * </PRE>
     */
    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog and empties the crop cache directory before the activity is
        // torn down.
        this.xUtil.dimissLoadingDialog();// 释放dialog资源
        CropHelper.clearCacheDir();

        // 释放内存
        System.gc();
        super.onDestroy();
    }

    // crop interface
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results for the two codes started in onOtherButtonClick (127 for the
        // gallery, 128 for the camera) are passed to CropHelper, with this activity as the
        // handler. A cancelled pick is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 127:
                case 128:
                    CropHelper.handleResult(this, requestCode, resultCode, intent);
                    if (requestCode == 1) {
                        Log.e(GalleryManageActivity.TAG, "");
                    }
                    break;
            }
        }
    }

    /**
     * Other button 0 is the gallery and 1 is the camera. onOtherButtonClick relies on this order.
     */
    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setTitle("选择照片")
                .setCancelButtonTitle("取消").setOtherButtonTitles("相册", "照相机")
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        mCropParams.refreshUri();
        if (index == 0) {
            // Both sources turn on cropping and compression, so the upload is started from
            // onCompressed and not from onPhotoCropped.
            mCropParams.enable = true;
            mCropParams.compress = true;
            Intent intent = CropHelper.buildGalleryIntent(mCropParams);
            // These request codes must match the cases in onActivityResult.
            this.startActivityForResult(intent, 127);
        } else if (index == 1) {
            mCropParams.enable = true;
            mCropParams.compress = true;
            Intent intent = CropHelper.buildCameraIntent(mCropParams);
            this.startActivityForResult(intent, 128);
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
        // When compression is on, upload happens in onCompressed. This path uploads only when
        // compression is off, so each photo is sent once.
        if (!mCropParams.compress) {
            upload(uri);
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        upload(uri);
    }

    /**
     * A cancelled or failed crop is ignored, and nothing is added to the list.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Lets CropHelper start its own intents. Their results return to onActivityResult, which
        // forwards only codes 127 and 128.
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Turns a Uri into a file path. A content Uri is looked up in the MediaStore DATA column; if
     * the query gives no cursor, the Uri's path is used as a file. When nothing is found a toast
     * is shown, but the value is still returned.
     */
    public String getFilePathFromUri(Uri uri) {
        String result; // 图片路径
        String[] filePathColumn = {
            MediaStore.Images.Media.DATA
        };
        Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
        String cantFindMsg = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            result = cursor.getString(columnIndex);// 获取照片路径
            cursor.close();
            if (result == null || result.equals("null")) {
                baseUtil.makeText(this, cantFindMsg);
            }
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                baseUtil.makeText(this, cantFindMsg);
            }
            result = file.getAbsolutePath();
        }
        return result;
    }

    /**
     * Posts the file path under "file". On code "200", the returned id and pic become a new
     * unreviewed item whose index is mDatas.size(); for example, a fourth photo gets index 3. A
     * null uri does nothing.
     */
    private void upload(Uri uri) {
        if (uri != null) {
            String filePath = getFilePathFromUri(uri);
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("file", filePath);
            paramsMap.put("viewName", this.getClass().getName());
            xUtil.sendRequestByPost(this, XUtil.setMethod("/picture.action"), paramsMap,
                    new XUtil.PostCallbackIA() {

                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            // This toast appears whenever the HTTP call succeeds, before the
                            // response code is checked.
                            baseUtil.makeText(GalleryManageActivity.this, "上传成功");
                            String jsonData = (String) responseInfo.result;
                            // 解析数据
                            try {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                if (resultModel.getCode().equals("200")) {
                                    // Here datas is a single object, so Gson yields one StringMap
                                    // rather than a list.
                                    StringMap datas = (StringMap) resultModel.getDatas();
                                    String id = (String) datas.get("id");
                                    String url = (String) datas.get("pic");
                                    GalleryCheck galleryCheck = new GalleryCheck(id, url, 0, mDatas
                                            .size(), "未审核");
                                    mDatas.add(galleryCheck);
                                    // Only notifies the existing adapter, which already shares
                                    // mDatas.
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    baseUtil.makeText(GalleryManageActivity.this,
                                            resultModel.getContent());
                                }
                            } catch (Exception e) {
                                baseUtil.makeText(GalleryManageActivity.this,
                                        Constant.RESOVE_DATA_ERROR);
                                BaseUtil.reportError(GalleryManageActivity.this, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            baseUtil.makeText(GalleryManageActivity.this, Constant.NETWORK_ERROR);
                        }
                    });
        }
    }

    /**
     * Gathers the items whose type is 1 and sends their ids. The same objects are kept in
     * deleteList, so they are removed from mDatas only after the server confirms.
     */
    private void delete() {
        final List<String> checkedIds = new ArrayList<String>();
        final List<GalleryCheck> deleteList = new ArrayList<GalleryCheck>();
        for (GalleryCheck galleryCheck : mDatas) {
            if (galleryCheck.getType() == 1) {
                checkedIds.add(galleryCheck.getId());
                deleteList.add(galleryCheck);
            }
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // List.toString gives "[a, b]". Removing the spaces sends "[a,b]", and with nothing
        // checked it sends "[]".
        paramsMap.put("ids", String.valueOf(checkedIds).replaceAll(" ", ""));
        paramsMap.put("viewName", this.getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/picture.action?action=delete"), paramsMap,
                new XUtil.PostCallbackIA() {

                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        String jsonData = (String) responseInfo.result;
                        try {
                            Gson gson = new Gson();
                            ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                            if (resultModel.getCode().equals("200")) {
                                baseUtil.makeText(GalleryManageActivity.this, "删除成功");
                                // Restores normal mode in the same way as the delete-mode back
                                // button.
                                bindDefaultEvent();
                                ivClose.setVisibility(View.VISIBLE);
                                tvCancel.setVisibility(View.GONE);
                                btnOther.setText(ResourceUtil.getStringByID(
                                        GalleryManageActivity.this, R.string.upload));
                                // removeAll matches items by equals. The remaining items are then
                                // unchecked and renumbered from 0; for example, deleting the
                                // second of four leaves indexes 0, 1 and 2.
                                mDatas.removeAll(deleteList);
                                int len = mDatas.size();
                                for (int i = 0; i < len; i++) {
                                    GalleryCheck galleryCheck = mDatas.get(i);
                                    galleryCheck.setType(0);
                                    galleryCheck.setIndex(i);
                                }
                                mAdapter = new GalleryListAdapter(GalleryManageActivity.this,
                                        mDatas, R.layout.item_gallery, false);
                                lvGallery.setAdapter(mAdapter);
                            } else {
                                baseUtil.makeText(GalleryManageActivity.this,
                                        resultModel.getContent());
                            }
                        } catch (Exception e) {
                            baseUtil.makeText(GalleryManageActivity.this,
                                    Constant.RESOVE_DATA_ERROR);
                            BaseUtil.reportError(GalleryManageActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        baseUtil.makeText(GalleryManageActivity.this, Constant.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Enters delete mode by hiding the close icon, showing cancel and rebuilding the adapter with
     * true. Delete mode ends through the back handler bound in bindDeleteEvent or after a
     * successful delete.
     */
    public void changeToDeleteMode() {
        ivClose.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        btnOther.setText(ResourceUtil.getStringByID(this, R.string.delete));
        mAdapter = new GalleryListAdapter(GalleryManageActivity.this, mDatas,
                R.layout.item_gallery, true);
        lvGallery.setAdapter(mAdapter);
        // Binding comes last so that the other button deletes instead of uploading.
        bindDeleteEvent();
    }

}
