/*
 * Shows a placeholder panel for empty results, made of an image, a hint line and a search button,
 * and swaps visibility between that panel and the content views it stands in for. The layout is
 * inflated into the view itself from the constructor, so the hint, button-text and listener
 * setters can be called right after construction.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.List;

public class NoDataView extends LinearLayout {
	
	public interface CallbackListener {
		void onSearch();
	}

	/**
	 * Read when the button is clicked rather than when the listener is installed, so a later call
	 * with null turns clicks into no-ops.
	 */
	private CallbackListener mListener;
	/**
	 * Inflating with this view as root returns the root, so this is the NoDataView itself and show
	 * and hide toggle the whole panel.
	 */
	private View mView;
	private ImageView ivNoData = null;
	private TextView tvHint = null;
	private Button btnSearch = null;
	
	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = createView(context);
		
	}

	private View createView(Context context) {
		BaseUtil baseUtil = new BaseUtil();
        View convertView = LayoutInflater.from(context).inflate(R.layout.widget_no_data, this);
        ivNoData = (ImageView) convertView.findViewById(R.id.ivNoData);
        tvHint = (TextView) convertView.findViewById(R.id.tvHint);
        btnSearch = (Button) convertView.findViewById(R.id.btnSearch);

        // Loads ic_none into the image view with the lower-memory RGB_565 config; the bitmap
        // handed to the callback is ignored here.
        baseUtil.setImageView(context, ivNoData, R.drawable.ic_none,
				Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback(){
					@Override
					public void getBitmap(Bitmap bitmap) {
						
					}});
        return convertView;
    }
	
	public void setHint(String s) {
		tvHint.setText(s);
	}
	
	public void setBtnText(String s) {
		btnSearch.setText(s);
	}
	
	public void setCallbackListener(CallbackListener listener) {
		this.mListener = listener;
		// The button has no click listener until this is first called, so before that it does
		// nothing.
		btnSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onSearch();
			}});
	}
	
	public void show(View toHideView) {
		mView.setVisibility(VISIBLE);
		// INVISIBLE keeps the hidden view's layout space, so the screen does not reflow when the
		// panel appears.
		toHideView.setVisibility(INVISIBLE);
	}
	
	public void show(List<View> toHideViewList) {
		mView.setVisibility(VISIBLE);
		// An empty list only shows the panel; a null list throws NullPointerException after the
		// panel is already visible.
		int len = toHideViewList.size();
		for (int i = 0; i < len; i++)
			toHideViewList.get(i).setVisibility(INVISIBLE);
	}
	
	public void hide(View toShowView) {
		mView.setVisibility(INVISIBLE);
		toShowView.setVisibility(VISIBLE);
	}
	
	public void hide(List<View> toShowViewList) {
		mView.setVisibility(INVISIBLE);
		int len = toShowViewList.size();
		for (int i = 0; i < len; i++)
			toShowViewList.get(i).setVisibility(VISIBLE);
	}
	
	public void visbleButton() {
		btnSearch.setVisibility(View.VISIBLE);
	}

	public void invisbleButton() {
		// GONE, unlike the INVISIBLE used by show and hide, frees the button's space in the
		// layout.
		btnSearch.setVisibility(View.GONE);
	}
}
