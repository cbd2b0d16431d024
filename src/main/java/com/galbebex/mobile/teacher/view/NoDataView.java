/*
 * An empty-state panel with an image, a hint text and a button, made visible in place of other
 * views when there is nothing to show. It is built from XML through the attribute constructor,
 * which inflates the layout and loads the placeholder image. The show and hide overloads swap
 * visibility between this panel and the caller's views. setCallbackListener wires the button to
 * the caller's onSearch.
 */
package com.galbebex.mobile.teacher.view;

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

public class NoDataView extends LinearLayout{
	public interface CallbackListener{
		void onSearch();
	}
	private View mView;
	private ImageView ivNoData = null;
	private TextView tvHint = null;
	private Button btnSearch = null;
	
	private CallbackListener mListener;
	
	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// inflate with a non-null root returns that root, so mView is this panel itself, and
		// show/hide toggle the whole panel.
		mView = createView(context);
		
	}
	
	private View createView(Context context){
		final BaseUtil baseUtil = new BaseUtil();
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.widget_no_data, this);

		ivNoData = (ImageView) convertView.findViewById(R.id.ivNoData);
		tvHint = (TextView)convertView.findViewById(R.id.tvHint);
		btnSearch = (Button) convertView.findViewById(R.id.btnSearch);
		
		// Loads the placeholder drawable into the image view through BaseUtil using RGB_565; the
		// bitmap handed back to the callback is not used.
		baseUtil.setImageView(context, ivNoData, R.drawable.ic_none,Bitmap.Config.RGB_565,new BaseUtil.OnGlobalLayoutCallback() {
			@Override
			public void getBitmap(Bitmap mBitmap) {
			}
		});
		
		return convertView;
	}
	
	public void setHint(String hint){
		tvHint.setText(hint);
	}
	
	public void setBtnText(String btnText){
		btnSearch.setText(btnText);
	}
	
	public void setCallbackListener(CallbackListener listener){
		mListener = listener;
		// The click handler reads mListener when the button is clicked, so a later call replaces
		// the listener without stacking handlers.
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onSearch();
				}
			}
		});
		
	}
	
	/**
	 * @param hideView  需要隐藏起来的控件
	 * ***/
	public void show(View hideView){
		// INVISIBLE rather than GONE keeps the hidden view's layout space, so the surrounding
		// layout does not shift.
		mView.setVisibility(View.VISIBLE);
		hideView.setVisibility(View.INVISIBLE);
	}
	
	public void show(List<View> hideViewList){
		mView.setVisibility(View.VISIBLE);
		int len = hideViewList.size();
		for(int i=0;i<len;i++){
			hideViewList.get(i).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reverses show: this panel becomes invisible and the given view visible again.
	 */
	public void hide(View view){
		mView.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}
	
	public void hide(List<View> viewList){
		mView.setVisibility(View.INVISIBLE);
		int len = viewList.size();
		for(int i=0;i<len;i++){
			viewList.get(i).setVisibility(View.VISIBLE);
		}
	}
}
