package com.galbebex.mobile.teacher.base.crop;

import android.content.Intent;
import android.net.Uri;

//接口管理
//1. 裁剪成功, 返回图片裁剪后, 保存真实地址的 Uri
//2. 裁剪失败，返回错误信息
//3. 裁剪取消
//4. 裁剪时输入其他异常
//5. 返回裁剪所需要的参数
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onFailed(String message);

    void onCancel();

    void handleIntent(Intent intent, int requestCode);

    /**
     * Supplies the settings used to build the crop request.
     */
    CropParams getCropParams();


}
