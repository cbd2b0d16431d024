/*
 * Holds the settings for one image crop as public mutable fields, with the constructor filling in
 * defaults: a square 1:1 crop with 300 by 300 output, JPEG output format, compression off, and
 * compression targets of 640 by 854 at quality 90. The constructor also obtains a uri from
 * CropHelper.generateUri, and refreshUri swaps it for a new one.
 */
package com.galbebex.mobile.teacher.base.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

//    image/*: 表示媒体下所有子类型 如图片(image/jpeg、image/png),音频(audio/x-wav)；
//    video: 视频
//    audio: 音频
public class CropParams {
    public static final String CROP_TYPE = "image/*";
    /**
     * Enum toString gives the constant name here, so this holds "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG
            .toString();
    //默认裁切宽高为正方形的
    public static final int DEFAULT_ASPECT = 1;
    public static final int DEFAULT_OUTPUT = 300;

    //压缩宽高
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;


    //压缩图片质量
    public static final int DEFAULT_COMPRESS_QUALITY   = 90;

    public Context context;
    public Uri     uri;
    public String  crop;
    public String  type;
    public String  outputFormat;
    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean rotateToCorrectDirection;
    //是否裁剪前压缩
    public boolean compress;
    //裁切比例大小
    public int aspectX;
    public int aspectY;
    //裁切输出大小
    public int outputX;
    public int outputY;

    //压缩输出大小
    public int compressWidth;
    public int compressHeight;
    public int compressQuality;


    public CropParams(Context context) {
        this.context = context;
        this.type = CROP_TYPE;
        this.outputFormat = OUTPUT_FORMAT;
        // This flag is kept as a string rather than a boolean, unlike the other switches.
        this.crop = "true";
        this.scale = true;
        this.returnData = false;
        this.noFaceDetection = true;
        this.scaleUpIfNeeded = true;
        this.enable = true;
        this.rotateToCorrectDirection = false;
        this.compress = false;

        this.compressQuality = DEFAULT_COMPRESS_QUALITY;
        this.compressWidth = DEFAULT_COMPRESS_WIDTH;
        this.compressHeight = DEFAULT_COMPRESS_HEIGHT;

        this.aspectX = DEFAULT_ASPECT;
        this.aspectY = DEFAULT_ASPECT;

        this.outputX = DEFAULT_OUTPUT;
        this.outputY = DEFAULT_OUTPUT;
        refreshUri();
    }

    /**
     * Each call replaces uri, so anything that kept the earlier uri no longer matches this object.
     */
    public void refreshUri() {
        uri = CropHelper.generateUri();
    }
}
