/*
 * A base pager adapter over a list of items. It counts the list, removes pages on destroy, matches
 * pages by identity, and reports each change of the primary page once. Subclasses build the pages
 * in instantiateItem.
 */
package com.galbebex.mobile.teacher.widget.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 大图翻页的基类：每页一张图，翻到新的一页时通知 OnItemChangeListener
 */
public class BasePagerAdapter<T> extends PagerAdapter {

	protected final List<T> mResources;
	protected final Context mContext;
	/**
	 * Starts at -1 so the first primary page, usually 0, still counts as a change.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<T> resources) {
		this.mResources = resources;
		this.mContext = context;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager may report the same primary page many times; only a different position reaches
		// the listener.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		// The list is read live, so changes to it need notifyDataSetChanged before the pager sees
		// them.
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	// 翻页的回调
	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}
}
