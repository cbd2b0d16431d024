/*
 * Shows a learning card's pictures full screen in a BigImageViewPager, starting at the position
 * passed in the intent, with an "index/total" title. In edit mode a header button removes the
 * current picture and adds it to deleteList. The back button, a key press, or deleting the last
 * picture returns deleteList to the caller as the RESULT_OK intent and finishes the activity. init
 * relies on header and viewer having been injected by onCreateImpl.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.ArrayList;

public class LearningCardBigImgActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;
	@ViewInject(R.id.viewer)
	private BigImageViewPager viewer;
	private ArrayList<LearningCard.Picture> list; 
	/**
	 * Pictures removed in this session, handed back under "deleteList" so the caller can apply the
	 * deletions.
	 */
	private ArrayList<LearningCard.Picture> deleteList = new ArrayList<LearningCard.Picture>();
	private int currentPosition;
	private CommonPagerAdapter pagerAdapter;
	private boolean isReadMode = true;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_learning_card_big_img);
		ViewUtils.inject(this);
	}

	@Override
	public void operation() {
		// Any failure while reading the intent or wiring views is reported instead of crashing the
		// activity.
		try {
		init();
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		}
	}

	@Override
	public void init() {
		currentPosition = 
				getIntent().getIntExtra("currentPosition", 0);
		isReadMode = getIntent().getBooleanExtra("isReadMode", true);
		// Expects a Bundle extra "bundle" holding a serializable LearningCard.Card under
		// "condition"; a missing one throws, which operation then reports.
		LearningCard.Card temp = 
				(LearningCard.Card) getIntent().getBundleExtra("bundle").getSerializable("condition");
		list = (ArrayList<LearningCard.Picture>) temp.getAppendix();
		
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				// Shows a 1-based page number; for example, position 0 of 4 pictures reads "1/4".
				tvTitle.setText((currentPosition + 1) + "/" + list.size());
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent targetIntent = new Intent(
								LearningCardBigImgActivity.this,LearningCardActivity.class);
						Bundle bundle = new Bundle();  
						bundle.putSerializable("deleteList", deleteList);
						targetIntent.putExtra("bundle", bundle);
						setResult(RESULT_OK, targetIntent);
						finish();
					}
				});
			}

			@Override
			public void otherButton(TextView btnOther) {
				// In read mode, which is the default when the extra is absent, no delete action is
				// set up.
				if (!isReadMode) {
					btnOther.setText("删除");
					btnOther.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View view) {
							try {
							if (list.size() > 0) {
								deleteList.add(list.get(currentPosition));
								list.remove(currentPosition);
								
								// Dropping the pager's child views together with POSITION_NONE in
								// the adapter makes every page rebuild from the shortened list.
								// For example, deleting position 0 of 3 leaves 2 pictures and the
								// title "1/2".
								viewer.removeAllViews();
								pagerAdapter.notifyDataSetChanged();
							} 
							
							// Removing the last picture ends the screen with the same result the
							// back button returns.
							if (list.size() == 0) {
								Intent targetIntent = new Intent(
										LearningCardBigImgActivity.this,LearningCardActivity.class);
								Bundle bundle = new Bundle();  
								bundle.putSerializable("deleteList", deleteList);
								targetIntent.putExtra("bundle", bundle);
								setResult(RESULT_OK, targetIntent);
								
								finish();
							} else {
								TextView tvTitle = (TextView)header.findViewById(R.id.tvTitle);
								tvTitle.setText((currentPosition + 1) + "/" + list.size());
								
							}
							} catch (Exception e) {
								BaseUtil.reportError(LearningCardBigImgActivity.this, e.getMessage());
							}
						}
						
					});
				}
			}
		});
		
		setKeyDownListener(new BaseActivity.OnKeyListener() {

			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				// The handler does not inspect keyCode; every call returns deleteList and
				// finishes.
				Intent targetIntent = new Intent(
						LearningCardBigImgActivity.this,LearningCardActivity.class);
				Bundle bundle = new Bundle();  
				bundle.putSerializable("deleteList", deleteList);
				targetIntent.putExtra("bundle", bundle);
				setResult(RESULT_OK, targetIntent);
				
				finish();
			}
			
		});
		
		pagerAdapter = new CommonPagerAdapter(this,list);
		// Keeps currentPosition in step with the visible page, because the delete button removes
		// whatever index this listener last stored.
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			
			@Override
			public void onItemChange(int position) {
				currentPosition = position;
				TextView tvTitle = (TextView)header.findViewById(R.id.tvTitle);
				tvTitle.setText((position + 1) + "/" + list.size());
			}
		});
		// Keeps up to three pages built on each side of the current one.
		viewer.setOffscreenPageLimit(3);
		viewer.setAdapter(pagerAdapter);
		// Called after setAdapter so the starting position refers to pages the adapter already
		// provides.
		viewer.setCurrentItem(currentPosition);
	}
	
	@Override
	public void onDestroy(){
		try {
			// Clearing the pager's children before releasing the reference; any error is reported
			// and destruction continues.
			viewer.removeAllViews();
			viewer = null;
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		}
		super.onDestroy();
	}
}
