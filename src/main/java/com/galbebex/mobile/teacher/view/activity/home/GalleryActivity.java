/*
 * Shows a swipeable full-size picture viewer whose pages come from the pictureList extra, starting
 * at the picture given by galleryIndex.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.widget.gallery.GalleryWidget.BasePagerAdapter;
import com.galbebex.mobile.teacher.widget.gallery.GalleryWidget.GalleryViewPager;
import com.galbebex.mobile.teacher.widget.gallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图界面
 */
public class GalleryActivity extends Activity {

	@ViewInject(R.id.viewer)
	private GalleryViewPager viewer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		ViewUtils.inject(this);
		// Any exception during setup is reported through BaseUtil.reportError instead of ending
		// the activity.
		try {
			init();
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		}
	}

	public void init() {

		int galleryIndex = getIntent().getIntExtra("galleryIndex", 0);
		ArrayList<String> pictureList = getIntent().getStringArrayListExtra("pictureList");

		List<String> items = new ArrayList<String>();
		// Rotates the list so the chosen picture comes first and the rest wrap around: [a, b, c,
		// d] with galleryIndex 2 gives [c, d, a, b], and index 0 keeps the order.
		for (int i = galleryIndex, len = pictureList.size(); i < len; i++) {
			String picture = pictureList.get(i);
			items.add(picture);
		}
		for (int i = 0; i < galleryIndex; i++) {
			String picture = pictureList.get(i);
			items.add(picture);
		}

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
			}
		});

		// Keeps three pages on each side of the current one alive.
		viewer.setOffscreenPageLimit(3);
		viewer.setAdapter(pagerAdapter);
	}

	@Override
	public void onDestroy() {
		try {
			// Clears the pager's child views and drops the reference; any failure is reported
			// instead of thrown.
			viewer.removeAllViews();
			viewer = null;
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		}
		super.onDestroy();
	}

}
