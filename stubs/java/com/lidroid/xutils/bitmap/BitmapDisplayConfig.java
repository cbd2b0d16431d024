/* Stand-in for xUtils 2's BitmapDisplayConfig (com.lidroid.xutils), written for this project: per-call decoding options for BitmapUtils. */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/** Options for one {@code BitmapUtils.display} call; a null config means the BitmapUtils default. */
public class BitmapDisplayConfig {

    /**
     * Unlike xUtils 2's class, only the bitmap config is kept.
     */
    private Bitmap.Config bitmapConfig;

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }
}
