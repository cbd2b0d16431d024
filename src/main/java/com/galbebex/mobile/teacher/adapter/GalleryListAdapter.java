/*
 * Shows a flat list of GalleryCheck photos as rows of two. getCount and getItem group the list
 * into pairs, and getView binds each pair into a two-column row. Each column loads its image
 * through XUtil and shows the item's status. Its checkbox toggles the item's type between 1 and 0,
 * so selection state lives in the shared GalleryCheck objects rather than in the views. A tap
 * opens GalleryActivity with every photo URL, and a long press asks the hosting
 * GalleryManageActivity to enter delete mode.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.GalleryCheck;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.home.GalleryActivity;
import com.galbebex.mobile.teacher.view.activity.me.GalleryManageActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GalleryCheck> mDatas;
	private int mResource;
	private XUtil xUtil;
	/**
	 * Read only when a row is inflated, to show or hide both checkboxes; it is set once in the
	 * constructor, so every row gets the same visibility.
	 */
	private boolean mCanChecked = false;// 控制是否可以多选

	/**
	 * Items per row; getView binds only columns 0 and 1, so this must stay 2 for every photo to
	 * appear.
	 */
	private int countPerRow = 2;

	private static class ViewHolder {
		// 左右图片
		ImageView ivPhoto0;
		ImageView ivPhoto1;
		TextView tvStatus0;
		TextView tvStatus1;
		CheckBox cb0;
		CheckBox cb1;
		RelativeLayout llPhotoCol0;
		RelativeLayout llPhotoCol1;	
	}

	public GalleryListAdapter(Context context, List<GalleryCheck> data,
			int resource, boolean canChecked) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = data;
		mResource = resource;
		mCanChecked = canChecked;
		this.xUtil = new XUtil();
	}

	@Override
	public int getCount() {
		// Rounds the row count up: 5 photos give 5/2=2 full rows plus 1, so 3 rows; 4 photos give
		// exactly 2; an empty list gives 0.
		return mDatas.size() % countPerRow == 0 ? mDatas.size() / countPerRow
				: mDatas.size() / countPerRow + 1;
	}

	@Override
	public List<GalleryCheck> getItem(int position) {
		// Returns a subList view of mDatas for the row, not a copy. For 5 photos, row 2 starts at
		// 4; it is the last row with 5%2=1 left over, so its end becomes 4+1=5 and it holds one
		// photo. Other rows span countPerRow items.
		int startIndex = position * countPerRow;
		int endIndex = startIndex + countPerRow;
		// 处理尾部数据截取问题
		if (position == getCount() - 1) {
			if (mDatas.size() % countPerRow == 0) {
				endIndex = mDatas.size();
			} else {
				endIndex = startIndex + mDatas.size() % countPerRow;
			}
		}
		return mDatas.subList(startIndex, endIndex);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child views and checkbox visibility are set up once per inflated row and reused
			// through the ViewHolder tag.
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivPhoto0 = (ImageView) convertView
					.findViewById(R.id.ivPhoto0);
			viewHolder.ivPhoto1 = (ImageView) convertView
					.findViewById(R.id.ivPhoto1);
			viewHolder.cb0 = (CheckBox) convertView.findViewById(R.id.cb0);
			viewHolder.cb1 = (CheckBox) convertView.findViewById(R.id.cb1);
			viewHolder.llPhotoCol0 = (RelativeLayout) convertView
					.findViewById(R.id.llPhotoCol0);
			viewHolder.llPhotoCol1 = (RelativeLayout) convertView
					.findViewById(R.id.llPhotoCol1);
			viewHolder.tvStatus0 = (TextView) convertView
					.findViewById(R.id.tvStatus0);
			viewHolder.tvStatus1 = (TextView) convertView
					.findViewById(R.id.tvStatus1);

			if (mCanChecked) {
				viewHolder.cb0.setVisibility(View.VISIBLE);
				viewHolder.cb1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cb0.setVisibility(View.GONE);
				viewHolder.cb1.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final List<GalleryCheck> photoList = getItem(position);

		for (int i = 0, len = photoList.size(); i < len; i++) {
			// Index of this column's photo in the full list, e.g. row 2 column 1 maps to 2*2+1=5.
			final int index = countPerRow * position + i;

			final GalleryCheck checkBox =mDatas.get(index);
		       
		                   
		        
			if (i == 0) {
				viewHolder.llPhotoCol0.setVisibility(View.VISIBLE);
				viewHolder.tvStatus0.setText(checkBox.getStatus());
				xUtil.displayAdImage(mContext, viewHolder.ivPhoto0,checkBox.getUrl());
				// The cast assumes the adapter was built with a GalleryManageActivity context;
				// with any other context a long press throws ClassCastException. Returning true
				// consumes the press so the click listener does not also fire.
				viewHolder.ivPhoto0
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								((GalleryManageActivity) mContext)
										.changeToDeleteMode();
								return true;
							}
						});
				viewHolder.ivPhoto0.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Sends the URLs of every photo in the list, not just this row, together
						// with this item's getIndex value under galleryIndex.
						ArrayList<String> list = new ArrayList<String>();
						for (GalleryCheck gallery : mDatas) {
							list.add(gallery.getUrl());
						}
						Intent galleryIntent = new Intent(mContext,
								GalleryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pictureList", list);
						bundle.putInt("galleryIndex", checkBox.getIndex());
						galleryIntent.putExtras(bundle);
						mContext.startActivity(galleryIntent);
					}
				});

				
				
				viewHolder.cb0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the model's type between 1, shown as checked, and 0; the bind step
						// below reads it back, so a recycled row shows the right check state.
						if(checkBox.getType()==1){
							checkBox.setType(0);
						}else{
							checkBox.setType(1);
						}
					}
				});
				
				// Set on every bind, since the CheckBox may be a recycled one still showing
				// another item's state.
				if(checkBox.getType()==1){
					viewHolder.cb0.setChecked(true);
				}else{
					viewHolder.cb0.setChecked(false);
				}
				
				
				
				
			} else if (i == 1) {
				// Shown again here because the trailing loop sets this column INVISIBLE for a
				// one-photo row, and this view may be reused for a full row.
				viewHolder.llPhotoCol1.setVisibility(View.VISIBLE);
				viewHolder.tvStatus1.setText(checkBox.getStatus());
				xUtil.displayAdImage(mContext, viewHolder.ivPhoto1,checkBox.getUrl());
				viewHolder.ivPhoto1
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								((GalleryManageActivity) mContext)
										.changeToDeleteMode();
								return true;
							}
						});
				viewHolder.ivPhoto1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ArrayList<String> list = new ArrayList<String>();
						for (GalleryCheck gallery : mDatas) {
							list.add(gallery.getUrl());
						}
						Intent galleryIntent = new Intent(mContext,
								GalleryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pictureList", list);
						bundle.putInt("galleryIndex", checkBox.getIndex());
						galleryIntent.putExtras(bundle);
						mContext.startActivity(galleryIntent);
					}
				});
				viewHolder.cb1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(checkBox.getType()==1){
							checkBox.setType(0);
						}else{
							checkBox.setType(1);
						}
					}
				});

                if(checkBox.getType()==1){
                	viewHolder.cb1.setChecked(true);
				}else{
					viewHolder.cb1.setChecked(false);
				}
				
				
				
				
				
			}
		}
 
		
		// Runs only when the row has fewer photos than countPerRow; with one photo, i starts at 2,
		// hides the second column, then stops at 1. INVISIBLE keeps the column's space in the
		// layout.
		for (int i = countPerRow, len = photoList.size(); i > len; i--) {
			// 若某一行不满几列，隐藏相应的列
			if(i == 2){
			    viewHolder.llPhotoCol1.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	

	

}
