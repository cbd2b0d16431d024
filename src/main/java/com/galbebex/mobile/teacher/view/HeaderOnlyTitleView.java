/*
 * A header bar holding only a title text view, which the caller fills in through HeaderCallback.
 * Both constructors inflate the layout into this LinearLayout. setCallback then passes the title
 * view to the callback straight away.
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
 * 只带有标题的标题
 * ***/
public class HeaderOnlyTitleView extends LinearLayout{
	public interface HeaderCallback{
		void setTitle(TextView tvTitle);
	}
	
	private Context mContext;
	private HeaderCallback callback;
	private TextView tvTitle;
	
	public HeaderOnlyTitleView(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public HeaderOnlyTitleView(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		BaseUtil baseUtil = new BaseUtil();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// With this view as the root, the inflated layout becomes this header's child, and the
		// returned view is the header itself.
		View convertView = layoutInflater.inflate(R.layout.header_only_title, this);
		tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
	}
	
	public void setCallback(HeaderCallback callback){
		this.callback = callback;		
		// The title is handed over as soon as the callback is set, so a callback set after
		// construction can configure it right away.
		callback.setTitle(tvTitle);
	}

}
