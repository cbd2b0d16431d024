/*
 * A layout holding one full-size TouchImageView; setUrl passes that view and the URL to xUtils
 * BitmapUtils, with a default display config, to load the image.
 */
package com.galbebex.mobile.teacher.widget.gallery.TouchView;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 网络大图：通过 BitmapUtils 加载 url 到 TouchImageView
 */
public class UrlTouchImageView extends RelativeLayout {

	protected TouchImageView mImageView;
	protected Context mContext;

	public UrlTouchImageView(Context context) {
		super(context);
		mContext = context;
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	public void setUrl(String imageUrl) {
		// A new BitmapUtils is created on each call.
		new BitmapUtils(mContext).display(mImageView, imageUrl, new BitmapDisplayConfig());
	}
}
