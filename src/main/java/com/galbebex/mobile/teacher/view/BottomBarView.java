/*
 * A two-button bottom bar built by inflating a layout into this LinearLayout. The button labels
 * and text colors come from the bottomBar styled attributes, and a tap on either button area is
 * passed to a Callback registered through setCallback. Attributes are read before init so the
 * inflated TextViews receive those values. The one-argument constructor skips attributes, leaving
 * empty labels and color 0, which is fully transparent text.
 */
package com.galbebex.mobile.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

public class BottomBarView extends LinearLayout {
	/**
	 * Opaque white in ARGB, used when a color attribute is not set.
	 */
	private int defaultColor = 0xffffffff;
	private Context mContext;
	private int textColorForCallButton = 0;
	private int textColorForOtherButton = 0;
	private String textForCallButton = "";
	private String textForOtherButton = "";
	private Callback callback;

	public interface Callback {
		//点击呼叫按钮回调
		public void onClickCall();
		//点击另一按钮回调
        public void onClickOther();

	}

	public BottomBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);
		init(context);
	}

	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
		init(context);
	}

	public BottomBarView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		// Indices 0 to 3 follow the order of the bottomBar styleable entries; a label attribute
		// that is not set yields null from getString.
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.bottomBar);
		textForCallButton = a.getString(0);
		textForOtherButton = a.getString(1);
		textColorForCallButton = a.getColor(2, defaultColor );
		textColorForOtherButton = a.getColor(3, defaultColor );
	}

	protected void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.widget_bottom_bar, this);
		LinearLayout llCall = (LinearLayout)convertView.findViewById(R.id.llCall);
		LinearLayout llOther = (LinearLayout)convertView.findViewById(R.id.llOther);
		TextView tvCall = (TextView)convertView.findViewById(R.id.tvCall);
		TextView tvOther = (TextView)convertView.findViewById(R.id.tvOther);
		tvCall.setTextColor(textColorForCallButton);
        tvOther.setTextColor(textColorForOtherButton);
        tvCall.setText(textForCallButton);
        tvOther.setText(textForOtherButton);
        // The whole button container takes the tap, not just its text; with no callback set the
        // tap is ignored.
        llCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null) {
					callback.onClickCall();
				}
			}
		});
		llOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null) {
					callback.onClickOther();
				}
			}
		});
	}

	/**
	 * Can be called at any time after construction, since both listeners read this field on each
	 * tap.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
