/*
 * Shows picture addresses passed in the launching Intent in a swipeable pager, with the picture at
 * galleryIndex first. init() reorders the list, builds a UrlPagerAdapter over it and attaches the
 * adapter to the pager; onDestroy() removes the pager's views.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.gallery.GalleryWidget.BasePagerAdapter;
import com.galbebex.mobile.teacher.view.gallery.GalleryWidget.GalleryViewPager;
import com.galbebex.mobile.teacher.view.gallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
	
	@ViewInject(R.id.viewer)
    private GalleryViewPager viewer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		init();
	}

    public void init(){
    	// Defaults to 0, which keeps the original order; an index above the list size makes the
    	// second loop read past the end and throw.
    	int galleryIndex = getIntent().getIntExtra("galleryIndex", 0);
    	ArrayList<String> pictureList  = getIntent().getStringArrayListExtra("pictureList");
        List<String> items = new ArrayList<String>();
        // 从选中的图片开始排列，之前的图片接在末尾
        for(int i = galleryIndex, len = pictureList.size();i < len;i++){
        	String picture = pictureList.get(i);
        	items.add(picture);
        }
        for (int i = 0;i < galleryIndex;i++) {
        	String picture = pictureList.get(i);
        	items.add(picture);
		}
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
         
            @Override
            public void onItemChange(int currentPosition) {
            }
         
        });
         
        viewer = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps up to three pages on each side of the current page built.
        viewer.setOffscreenPageLimit(3);
        viewer.setAdapter(pagerAdapter);
    }
    
    @Override
	public void onDestroy() {
    	viewer.removeAllViews();
    	viewer = null;
		System.gc();
		super.onDestroy();
	}

}
