/*
 * Builds one zoomable image page per LearningCard.Picture and tells BigImageViewPager which image
 * is current. A URL beginning with "http" gets a UrlTouchImageView and any other value gets a
 * FileTouchImageView. Because every page reports POSITION_NONE, notifyDataSetChanged rebuilds all
 * pages after the picture list changes.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.widget.gallery.TouchView.FileTouchImageView;
import com.galbebex.mobile.teacher.widget.gallery.TouchView.UrlTouchImageView;

import java.util.List;

public class CommonPagerAdapter extends BasePagerAdapter {

	public CommonPagerAdapter(Context context,List<LearningCard.Picture> resources) {
		super(context,resources);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		try {
		if (mResources.get(position).getUrl().startsWith("http")){
			((BigImageViewPager) container).mCurrentView = ((UrlTouchImageView)object).getImageView();
		} else {
			((BigImageViewPager) container).mCurrentView = ((FileTouchImageView)object).getImageView();
		}
		} catch (Exception e) {
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// The view is added to the pager and also returned as the page key, which is why
		// setPrimaryItem can cast object directly to the view class.
		View view;
		if (mResources.get(position).getUrl().startsWith("http")){
			UrlTouchImageView imageView = new UrlTouchImageView(mContext);
			view = imageView;
			imageView.setUrl(mResources.get(position).getUrl());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			collection.addView(view, 0);
		} else {
			FileTouchImageView imageView = new FileTouchImageView(mContext);
			view = imageView;
			imageView.setUrl(mResources.get(position).getUrl());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			collection.addView(view, 0);
		}
		return view;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Forces every page to be destroyed and recreated on notifyDataSetChanged, so a deleted
	    // picture's page cannot stay on screen.
	    return POSITION_NONE;
	}

}
