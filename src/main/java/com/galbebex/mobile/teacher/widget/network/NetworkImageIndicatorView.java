/*
 * Builds a picture carousel with one page per address. setupLayoutByImageUrl creates a
 * center-cropped ImageView for each URL and hands it to a single BitmapUtils, which loads it
 * asynchronously with the given loading and failure images. It then appends the view through the
 * inherited addViewItem. The two-argument overload uses one resource for both images.
 */
package com.galbebex.mobile.teacher.widget.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.galbebex.mobile.teacher.widget.ImageIndicatorView;

import java.util.List;

/**
 * 网络图片轮播：每个 url 一页，通过 BitmapUtils 加载
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param defaultResId 加载中显示的图片
	 * @param urlList 图片地址
	 * @param failResId 加载失败显示的图片
	 */
	public void setupLayoutByImageUrl(int defaultResId, List<String> urlList, int failResId) {
		// A fresh BitmapUtils per call, so the placeholder images configured here belong to this
		// call's loads.
		BitmapUtils bitmapUtils = new BitmapUtils(getContext());
		bitmapUtils.configDefaultLoadingImage(defaultResId);
		bitmapUtils.configDefaultLoadFailedImage(failResId);
		for (String url : urlList) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, url, new BitmapDisplayConfig());
			// Pages are appended in urlList order; an empty list adds nothing.
			addViewItem(imageView);
		}
	}

	public void setupLayoutByImageUrl(List<String> urlList, int defaultResId) {
		setupLayoutByImageUrl(defaultResId, urlList, defaultResId);
	}
}
