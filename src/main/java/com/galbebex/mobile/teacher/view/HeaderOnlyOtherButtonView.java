/*
 * A header bar made of a title text view and one extra button, both filled in by the caller
 * through HeaderCallback. Each constructor runs init, which inflates the layout into this
 * LinearLayout and looks up the two views. setCallback must come after construction: it hands both
 * views to the callback at once.
 */
package com.galbebex.mobile.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

/**
 * 只带有其他按钮的标题
 * ***/
public class HeaderOnlyOtherButtonView extends LinearLayout{
	public interface HeaderCallback{
		void setTitle(TextView tvTitle);
		void otherButton(TextView btnOther);
	}
	
	private Context mContext;
	private HeaderCallback callback;
	private TextView tvTitle, btnOther;
	
	public HeaderOnlyOtherButtonView(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public HeaderOnlyOtherButtonView(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		BaseUtil baseUtil = new BaseUtil();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
	
		// Because this view is passed as the root, the inflated children are attached to the
		// header itself, so the lookups below search this view's own subtree.
		View convertView = layoutInflater.inflate(R.layout.header_only_other_button, this);
		tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		
		btnOther = (TextView)convertView.findViewById(R.id.btnOther);
	}
	
	public void setCallback(HeaderCallback callback){
		this.callback = callback;		
		// The callback runs at once rather than on some later event, so the title and button are
		// set up when setCallback is called, and a null callback throws here.
		callback.setTitle(tvTitle);
		callback.otherButton(btnOther);
	}

}
