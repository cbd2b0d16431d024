/*
 * Builds one UrlTouchImageView per URL. For the primary page, it hands that page's TouchImageView
 * to the GalleryViewPager, so the pager can read the zoom and edge state.
 */
package com.galbebex.mobile.teacher.widget.gallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.galbebex.mobile.teacher.widget.gallery.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * 网络大图翻页：每页一个 UrlTouchImageView
 */
public class UrlPagerAdapter extends BasePagerAdapter<String> {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The casts hold only when the container is a GalleryViewPager and the page was built by
		// instantiateItem below.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		UrlTouchImageView imageView = new UrlTouchImageView(mContext);
		imageView.setUrl(mResources.get(position));
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(imageView, 0);
		// The returned view is the key object, which matches the identity check in
		// isViewFromObject.
		return imageView;
	}
}
