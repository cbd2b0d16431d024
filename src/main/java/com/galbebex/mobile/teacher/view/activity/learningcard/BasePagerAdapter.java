/*
 * Fixes the gallery widget's generic pager adapter to LearningCard.Picture, so learning-card
 * pagers can extend it without repeating the type argument.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.content.Context;

import com.galbebex.mobile.teacher.model.business.LearningCard;

import java.util.List;

/**
 * 学情卡大图翻页的基类：图库的翻页基类，每页一张学情卡图片
 */
public class BasePagerAdapter extends com.galbebex.mobile.teacher.widget.gallery.GalleryWidget.BasePagerAdapter<LearningCard.Picture> {

	public BasePagerAdapter(Context context, List<LearningCard.Picture> resources) {
		super(context, resources);
	}
}
